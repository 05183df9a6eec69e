package com.lorriria.sdk.util;

import com.lorriria.util.LogControl;

/** The old SDK's log calls i/e are com.lorriria.util.LogControl's. */
public class LogUtil extends LogControl {
}

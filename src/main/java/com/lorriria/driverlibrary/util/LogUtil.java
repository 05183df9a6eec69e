package com.lorriria.driverlibrary.util;

import com.lorriria.util.LogControl;

/** The driver library's log calls i/e are com.lorriria.util.LogControl's. */
public class LogUtil extends LogControl {
}

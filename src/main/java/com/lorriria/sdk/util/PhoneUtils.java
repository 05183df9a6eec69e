package com.lorriria.sdk.util;

import com.lorriria.util.PhoneUtil;

/** The old SDK's phone helpers are com.lorriria.util.PhoneUtil's (this class extends it). */
public class PhoneUtils extends PhoneUtil {
}

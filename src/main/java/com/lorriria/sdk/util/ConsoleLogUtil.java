package com.lorriria.sdk.util;

/** The old SDK's console log is the driver library's. */
public class ConsoleLogUtil extends com.lorriria.driverlibrary.util.ConsoleLogUtil {
}

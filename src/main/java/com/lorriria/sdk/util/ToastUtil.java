package com.lorriria.sdk.util;

/** The old SDK's toasts are the driver library's (showMsg). */
public class ToastUtil extends com.lorriria.driverlibrary.util.ToastUtil {
}

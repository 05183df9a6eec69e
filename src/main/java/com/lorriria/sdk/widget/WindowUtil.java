package com.lorriria.sdk.widget;

/** The floating window helper of the old SDK's user center (held by ModoUtil, never used). */
public class WindowUtil {
}

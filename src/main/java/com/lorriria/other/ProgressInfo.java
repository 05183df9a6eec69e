package com.lorriria.other;

/** {@link com.lorriria.sdk.codepush.other.ProgressInfo} (download/unzip progress), here. */
public class ProgressInfo extends com.lorriria.sdk.codepush.other.ProgressInfo {
}

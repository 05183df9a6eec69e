package com.lorriria.nt.ability.plugin.game;

/**
 * Timestamps (System.currentTimeMillis) of the start flow: bootMs when the app booted, startMs and
 * endMs around the config query, read by the views for their timing logs and reports.
 */
public class RecordTimes {
    public static long bootMs = 0;
    public static long startMs = 0;
    public static long endMs = 0;
}

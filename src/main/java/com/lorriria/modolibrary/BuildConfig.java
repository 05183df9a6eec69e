package com.lorriria.modolibrary;

/**
 * Build constants of the modolibrary module, built here as part of the app (a release build).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}

package com.lorriria.util;

/** The cache helpers of {@link com.lorriria.driverlibrary.util.CacheUtils}, under this package. */
public class CacheUtils extends com.lorriria.driverlibrary.util.CacheUtils {
}

package com.lorriria.util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class StrUtil {

    private static final AtomicLong counter = new AtomicLong();

    /** A key unique in this process: prefix, time and a counter, plus a random part if asked. */
    public static String genUk(String prefix, boolean random) {
        String uk = prefix + "-" + System.currentTimeMillis() + "-" + counter.incrementAndGet();
        if (random) {
            uk += "-" + UUID.randomUUID().toString().substring(0, 8);
        }
        return uk;
    }
}

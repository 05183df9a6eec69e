package com.lorriria.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** Picks, among several hosts, the one that answers first. */
public class FastestUrlSelector {

    public static int TIMEOUT_MS = 5000;

    public interface Callback {
        /** The first url that answered, or null when none did. */
        void onResult(String fastestUrl);
    }

    /**
     * The customer-service urls of the asset file (same layout as DomainOverrideUtil's
     * domainList.json), for the current time zone; empty when the file is missing or bad.
     */
    public static List<String> loadUrlsFromAssets(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            DomainOverrideUtil.DomainList list = new Gson().fromJson(sb.toString(), DomainOverrideUtil.DomainList.class);
            return list == null ? new ArrayList<>() : new ArrayList<>(list.getCustomerServiceListByCurrentTimeZone());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** Asks every url at once (GET, TIMEOUT_MS); the callback gets the first with an HTTP answer below 400. */
    public static void findFastestUrl(List<String> urls, Callback callback) {
        if (urls == null || urls.isEmpty()) {
            callback.onResult(null);
            return;
        }
        final AtomicBoolean done = new AtomicBoolean(false);
        final AtomicInteger left = new AtomicInteger(urls.size());
        for (final String url : urls) {
            new Thread(() -> {
                boolean ok = false;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod("GET");
                    ok = conn.getResponseCode() < 400;
                } catch (Exception ignored) {
                } finally {
                    if (conn != null) conn.disconnect();
                }
                if (ok && done.compareAndSet(false, true)) {
                    callback.onResult(url);
                } else if (left.decrementAndGet() == 0 && done.compareAndSet(false, true)) {
                    callback.onResult(null);
                }
            }, "FastestUrlSelector").start();
        }
    }
}

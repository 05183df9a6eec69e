package com.lorriria.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class UrlNormalizer {

    /** Trimmed, without trailing "/"; null or blank gives null. */
    public static String normalize(String url) {
        if (url == null) return null;
        String s = url.trim();
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s.isEmpty() ? null : s;
    }

    /** The urls of both lists, first list first, normalised, each once. */
    public static List<String> mergeAndDeduplicate(List<String> first, List<String> second) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (List<String> list : new List[]{first, second}) {
            if (list == null) continue;
            for (String url : list) {
                String n = normalize(url);
                if (n != null) set.add(n);
            }
        }
        return new ArrayList<>(set);
    }
}

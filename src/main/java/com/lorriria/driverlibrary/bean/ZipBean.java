/*
 * Mutable size and file list that start at 0 and an empty list, never null.
 */
package com.lorriria.driverlibrary.bean;

import java.util.ArrayList;
import java.util.List;

public class ZipBean {
    public long size = 0;
    public List<String> files = new ArrayList<>();
}

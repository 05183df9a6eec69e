package com.lorriria.util.bean;

import android.graphics.Color;

/** A coloured span of the agreement text: start, end (exclusive) and colour ("#RRGGBB"). */
public class PointBean {
    private int start;
    private int end;
    private int color;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getColor() {
        return color;
    }

    /** A colour Color.parseColor reads, e.g. "#FF8800". */
    public void setColor(String color) {
        this.color = Color.parseColor(color);
    }
}

package com.lorriria.driverlibrary.bean;

/** Payload of "setClipboardData". */
public class CopyContent {
    public String content;
}

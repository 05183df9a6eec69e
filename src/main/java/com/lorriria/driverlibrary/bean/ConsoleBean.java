package com.lorriria.driverlibrary.bean;

/** Payload of "openDebug". */
public class ConsoleBean {
    public boolean enabled;
}

package com.lorriria.driverlibrary.bean;

/** Payload of the engine's "LOG" interface. */
public class LogBean {
    public String logLvl;
    public String text;
}

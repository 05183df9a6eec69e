package com.lorriria.driverlibrary.bean;

/** Payload of "modoLoadGameVideo"/"modoPlayGameVideo". */
public class ModoPlayGameVideoBean {
    public String path;
}

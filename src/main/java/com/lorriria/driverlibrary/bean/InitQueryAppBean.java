package com.lorriria.driverlibrary.bean;

/** The app-query answer of the SDK; its DataDTO is handed to the login screen (which does not read it). */
public class InitQueryAppBean {
    public DataDTO data;

    public static class DataDTO {
    }
}

package com.lorriria.sdk.bean;

/** The maintenance notice the server publishes (shown while code 20000 lasts). */
public class MaintennaceBaan {
    public String title;
    public String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

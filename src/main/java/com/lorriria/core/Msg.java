package com.lorriria.core;

import com.google.gson.Gson;

/**
 * An error handed to callbacks and sent to JS in a body's err: a type (the area it comes from), a
 * code, and an optional argument with details.
 */
public class Msg {
    public String type;
    public String code;
    public Object arg;

    public Msg(String type, String code, Object arg) {
        this.type = type;
        this.code = code;
        this.arg = arg;
    }

    @Override
    public String toString() {
        try {
            return new Gson().toJson(this);
        } catch (Exception e) {
            return "Msg{type=" + type + ", code=" + code + ", arg=" + arg + "}";
        }
    }
}

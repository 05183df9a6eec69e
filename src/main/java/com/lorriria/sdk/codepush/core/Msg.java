package com.lorriria.sdk.codepush.core;

/** The code-push package's name for {@link com.lorriria.core.Msg}. */
public class Msg extends com.lorriria.core.Msg {
    public Msg(String type, String code, Object arg) {
        super(type, code, arg);
    }
}

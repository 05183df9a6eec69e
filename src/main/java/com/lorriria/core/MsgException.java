package com.lorriria.core;

/** Unchecked exception carrying a {@link Msg}. */
public class MsgException extends RuntimeException {
    public final Msg msg;

    public MsgException(Msg msg) {
        super(msg == null ? null : msg.toString());
        this.msg = msg;
    }
}

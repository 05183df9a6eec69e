package com.lorriria.core;

/** A flag that a running job polls; {@link #call()} asks it to stop. */
public class Canceller {
    public volatile boolean yes;

    public void call() {
        yes = true;
    }
}

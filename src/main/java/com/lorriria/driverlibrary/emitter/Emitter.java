package com.lorriria.driverlibrary.emitter;

/**
 * The driver library's emitter is com.lorriria.core.Emitter (this class extends it) with one
 * process-wide instance and a listener whose third argument is this type.
 */
public class Emitter extends com.lorriria.core.Emitter {

    public static final Emitter globalEmitter = new Emitter();

    public static abstract class Listener<T> extends com.lorriria.core.Emitter.Listener<T> {

        public abstract void onEvent(String event, T data, Emitter emitter);

        @Override
        public void onEvent(String event, T data, com.lorriria.core.Emitter emitter) {
            onEvent(event, data, (Emitter) emitter);
        }
    }
}

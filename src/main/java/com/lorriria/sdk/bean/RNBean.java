package com.lorriria.sdk.bean;

/** A message from a React screen: event name and payload. */
public class RNBean<T> {
    public String event;
    public T data;
}

package com.lzy.okgo.model;

/** Stand-in for okgo's response (see com.lzy.okgo.OkGo): the body, or the error that ended the request. */
public class Response<T> {
    private T body;
    private Throwable exception;

    public static <T> Response<T> success(T body) {
        Response<T> response = new Response<>();
        response.body = body;
        return response;
    }

    public static <T> Response<T> error(Throwable exception) {
        Response<T> response = new Response<>();
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * message() here gives "OK", or the error's own message, while okgo's Response gives the HTTP
     * status text of the raw response.
     */
    public String message() {
        return exception == null ? "OK" : String.valueOf(exception.getMessage());
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}

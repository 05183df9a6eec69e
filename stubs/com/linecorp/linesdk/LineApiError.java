// Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), not served: the error of a failed call.
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

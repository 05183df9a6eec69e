// Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), not served by the registry: a login scope.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

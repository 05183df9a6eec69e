package com.lorriria.sdk.line;

/** Outcome of a LINE sign-in. */
public interface OnLineLoginSuccess {
    void loginSuccess(String userId, String name, String token, String pictureUrl);

    void loginFailure(String msg);
}

package com.lorriria.sdk.googlePay;

public interface OnLoginSuccessListener {
    /**
     * deviceOnlyId receives the Google account id; token is the ID token.
     */
    void onSuccessResult(String token ,String deviceOnlyId,String nickName);

    /** A failed sign-in, with the sign-in error's message. */
    void onFailResult(String msg);
}

/*
 * Callback that receives the token, ID and display name after sign-in.
 */
package com.lorriria.sdk.googlePay;

public interface OnLoginSuccessListener {
    void onSuccessResult(String token ,String deviceOnlyId,String nickName);
}

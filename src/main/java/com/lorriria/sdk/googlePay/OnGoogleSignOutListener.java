/*
 * Callback for when the Google sign-out request has completed.
 */
package com.lorriria.sdk.googlePay;

public interface OnGoogleSignOutListener {
    void onSignOutSuccess();
}

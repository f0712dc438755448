/*
 * Stand-in for Facebook login (the Facebook SDK is not used: sign-in services are not rebuilt).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

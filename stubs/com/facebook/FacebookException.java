/*
 * Stand-in for Facebook login (the Facebook SDK is not used: sign-in services are not rebuilt).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

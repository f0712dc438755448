/*
 * Stand-in for Facebook login (the Facebook SDK is not used: sign-in services are not rebuilt).
 * A token handed back by the login screen, with the profile of the user it was granted for (what
 * the Graph /me request answers). The current token lasts until LoginManager.logOut.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final long expires;
    final JSONObject profile;

    public AccessToken(String token, long expires, JSONObject profile) {
        this.token = token;
        this.expires = expires;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getToken() {
        return token;
    }
}

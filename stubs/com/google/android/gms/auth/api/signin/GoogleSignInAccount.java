/*
 * Stand-in for Google sign-in (play-services-auth is not used: sign-in services are not rebuilt).
 * The account chosen in the account picker, as GoogleSignIn reads it from the picker's result.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, idToken, serverAuthCode, givenName, familyName, email;

    GoogleSignInAccount(String id, String idToken, String serverAuthCode, String givenName, String familyName, String email) {
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
    }

    public String getId() { return id; }

    public String getIdToken() { return idToken; }

    public String getServerAuthCode() { return serverAuthCode; }

    public String getGivenName() { return givenName; }

    public String getFamilyName() { return familyName; }

    public String getEmail() { return email; }
}

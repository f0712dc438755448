/*
 * Stand-in for Google sign-in (play-services-auth is not used: sign-in services are not rebuilt).
 * The sign-in intent goes to an account picker outside the app; its result intent carries the
 * chosen account as extras "id", "email", "givenName", "familyName", "idToken" and
 * "serverAuthCode". getSignedInAccountFromIntent reads it and keeps it as the last signed-in
 * account until signOut; a result without an account (cancelled) fails with ApiException.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"),
                data.getStringExtra("serverAuthCode"), data.getStringExtra("givenName"),
                data.getStringExtra("familyName"), data.getStringExtra("email"));
        return Tasks.forResult(signedIn);
    }
}

/*
 * Stand-in for Facebook login (the Facebook SDK is not used: sign-in services are not rebuilt).
 * A click starts the Facebook login screen (action ACTION_LOGIN, outside the app) for a result.
 * Its result intent carries "access_token", optionally "expires" (epoch ms) and the user's
 * profile: "id", "first_name", "last_name", "email". RESULT_OK with a token: success, and the token
 * becomes current; RESULT_CANCELED: cancel; anything else: error (message in "error").
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    static final String ACTION_LOGIN = "com.facebook.LOGIN";
    static final int REQUEST_CODE = 0xFB;
    private static final String[] PROFILE = {"id", "first_name", "last_name", "email"};

    private ArrayList<String> permissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            Context c = getContext();
            while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            ((Activity) c).startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", permissions), REQUEST_CODE);
        });
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            String token = data == null ? null : data.getStringExtra("access_token");
            if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onError(new FacebookException(data == null ? "no login result" : data.getStringExtra("error")));
                return;
            }
            JSONObject profile = new JSONObject();
            try {
                for (String key : PROFILE) profile.putOpt(key, data.getStringExtra(key));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            AccessToken accessToken = new AccessToken(token, data.getLongExtra("expires", Long.MAX_VALUE), profile);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        });
    }
}

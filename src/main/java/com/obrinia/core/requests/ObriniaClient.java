/*
 * Posts one JSON string to the web service on a background thread, using one OkHttpClient shared
 * by every instance, then passes the reply body to the listener on the main thread. A network
 * failure or a missing message produces null instead of an exception, so that case still reaches
 * the listener as null.
 */
package com.obrinia.core.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one JSON message (params[0]) to the web service at ConstantCore.API_HOST and hands the
 * reply, or null when there is none, to the listener on the main thread.
 */
public class ObriniaClient extends AsyncTask<String, Void, String> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final OnSocketCompleted listener;

    public ObriniaClient(OnSocketCompleted listener, Context context) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // A null or missing message returns null without any network call, but onPostExecute still
        // reports it to the listener.
        if (params.length == 0 || params[0] == null) return null;
        Request request = new Request.Builder()
                .url(ConstantCore.API_HOST)
                .post(RequestBody.create(JSON, params[0]))
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            // Returns the body text whatever the HTTP status is.
            return response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            Log.d("ObriniaClient", String.valueOf(e.getMessage()));
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.OnSocketCompleted(result);
    }
}

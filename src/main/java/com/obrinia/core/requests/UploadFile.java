package com.obrinia.core.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obrinia.core.callback.OnServiceCompleted;
import com.obrinia.core.domain.ConstantCore;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the file at params[1] to ConstantCore.API_HOST_UPLOAD as multipart ("file" part), with
 * each non-empty param as a form field, then hands {reply or null, params[0] (server id), params[1]}
 * to the listener on the main thread. Slots with a known meaning (GPS_Service) go under their
 * protocol names, the others as PARAM<index>.
 */
public class UploadFile extends AsyncTask<String, Void, String[]> {
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final String[] FIELDS = {"SERVER_ID", "PATH", "PARTNER_ID", null, null, null, "SITE_ID", "UID"};

    private final OnServiceCompleted listener;

    public UploadFile(OnServiceCompleted listener, Context context) {
        this.listener = listener;
    }

    @Override
    protected String[] doInBackground(String... params) {
        String serverId = params.length > 0 ? params[0] : null;
        String path = params.length > 1 ? params[1] : null;
        String reply = null;
        if (path != null && new File(path).isFile()) {
            File file = new File(path);
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("application/gpx+xml"), file));
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null || params[i].isEmpty()) continue;
                String name = i < FIELDS.length && FIELDS[i] != null ? FIELDS[i] : "PARAM" + i;
                body.addFormDataPart(name, params[i]);
            }
            Request request = new Request.Builder().url(ConstantCore.API_HOST_UPLOAD).post(body.build()).build();
            try (Response response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful()) reply = response.body().string();
            } catch (IOException | IllegalArgumentException e) {
                Log.d("UploadFile", String.valueOf(e.getMessage()));
            }
        }
        return new String[]{reply, serverId, path};
    }

    @Override
    protected void onPostExecute(String[] responses) {
        listener.OnServiceCompleted(responses);
    }
}

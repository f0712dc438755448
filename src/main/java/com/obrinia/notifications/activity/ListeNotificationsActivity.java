/*
 * Shows the notifications of the user identified by the starting Intent's extras. onCreate reads
 * the extras, builds an adapter over a list field, then sends one request. OnSocketCompleted
 * refills that list from the reply and shows or hides the empty-list text. The request is sent
 * only once per creation, so the list is not refreshed while the screen stays open.
 */
package com.obrinia.notifications.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldatia.ndlourdes.R;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.Utils;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's notifications (GET_NOTIFICATION): title, message and date of each, newest
 * first as the server sends them, or a text when there are none. Opened by HomeActivity's bell.
 */
public class ListeNotificationsActivity extends AppCompatActivity implements OnSocketCompleted {

    private TextView listeVide;
    private ArrayAdapter<JSONObject> adapter;
    /**
     * The adapter is built on this same list, so changes made to it appear after
     * notifyDataSetChanged.
     */
    private final List<JSONObject> notifications = new ArrayList<>();

    /**
     * Each one is null when the Intent lacks that extra, and is passed into the message as it is.
     */
    private String uid;
    private String partnerId;
    private String firebaseToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_notifications);

        getInfosIntent();
        placeToolbar();

        listeVide = findViewById(R.id.listeNotificationsVide);
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.row_notification, notifications) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given and inflates a new one otherwise.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.row_notification, parent, false);
                // optString gives an empty string for a missing key, so a notification without a
                // date shows a blank date instead of failing.
                JSONObject notification = getItem(position);
                ((TextView) row.findViewById(R.id.titreNotification)).setText(notification.optString("title"));
                ((TextView) row.findViewById(R.id.messageNotification)).setText(notification.optString("message"));
                ((TextView) row.findViewById(R.id.dateNotification)).setText(formatDate(notification.optString("date")));
                return row;
            }
        };
        ((ListView) findViewById(R.id.listeNotifications)).setAdapter(adapter);

        getNotifications();
    }

    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.titleToolbar)).setText(getString(R.string.notif_titre));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getNotifications() {
        // When offline, no request is made, the list stays empty and the empty-list text keeps the
        // visibility its layout gives it.
        if (!Utils.getConnectivityStatus(getApplicationContext())) {
            Utils.demandeInternet(this);
            return;
        }
        String jobNotifications = null;
        try {
            jobNotifications = ObriniaHelpers.generateMessageListeNotification(uid, partnerId, firebaseToken, ConstantCore.APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null message, left when building it fails, makes ObriniaClient reply with null, which
        // OnSocketCompleted only logs.
        new ObriniaClient(this, getApplicationContext()).execute(jobNotifications);
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" as "dd/MM/yyyy HH:mm"; any other text as it is. */
    private static String formatDate(String date) {
        try {
            // parse reads from the start of the text and ignores anything after the seconds. Text
            // that does not match, including an empty string, throws and is returned unchanged.
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    @Override
    public void OnSocketCompleted(String sResponse) {
        // When there is no reply, the current list and the empty-list text are left as they are.
        if (sResponse == null) {
            Log.d("NOTIFICATIONS", "pas de réponse");
            return;
        }
        try {
            JSONObject mReturnedJSON = new JSONObject(sResponse);
            // A reply without Status true is logged, and the screen keeps what it already shows.
            if (!mReturnedJSON.optBoolean("Status")) {
                Log.d("NOTIFICATIONS", "réponse : " + mReturnedJSON);
                return;
            }
            // A missing NOTIFICATION array throws before the list is cleared, so the old entries
            // stay.
            JSONArray liste = mReturnedJSON.getJSONArray("NOTIFICATION");
            // Clearing first means a second reply replaces the entries instead of adding to them.
            notifications.clear();
            for (int i = 0; i < liste.length(); i++) {
                notifications.add(liste.getJSONObject(i));
            }
            adapter.notifyDataSetChanged();
            // The empty-list text is shown only for an empty array in a successful reply.
            listeVide.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            Log.d("NOTIFICATIONS", String.valueOf(e.getMessage()));
        }
    }
}

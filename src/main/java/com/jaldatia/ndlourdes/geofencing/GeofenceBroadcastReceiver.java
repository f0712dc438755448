/*
 * Reacts to geofence events by showing local notifications for favourite points and for zone
 * messages stored in SQLite. Each triggering geofence carries a request id such as "PoiV2 15" or
 * "Notif 3", whose first word chooses the handler and whose second is the region id. With a
 * network connection, onReceive only requests fresh data from the web service; OnSocketCompleted
 * then saves the reply to the database and runs the enter checks for the same geofences. Without a
 * connection, onReceive runs the enter checks directly against the stored rows. The enter checks
 * act only on ENTER transitions and write a date to the row so that later entries stay silent.
 * They report to the service only when a connection is available.
 */
package com.jaldatia.ndlourdes.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jaldatia.ndlourdes.activity.HomeActivity;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.bdd.NotificationOffline;
import com.obrinia.core.bdd.PoiV2;
import com.obrinia.core.bdd.SQLiteDataBaseHelper;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceBroadcastReceiver extends BroadcastReceiver implements OnSocketCompleted {

    private static final String TAG = "Geofence Receiver";
    /**
     * The fields below are filled by onReceive and read by the enter methods and by the
     * asynchronous OnSocketCompleted callback, so those must run after onReceive on the same
     * instance.
     */
    private Intent mIntent;
    private Context mContext;
    private NotificationHelper notificationHelper;
    private GeofencingEvent geofencingEvent;
    private List<Geofence> geofenceList;
    private SQLiteDataBaseHelper db;
    private SharedPreferences sharedPreferences;
    private String language;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "On Receive...");
        mIntent = intent;
        mContext = context;

        // A fresh database helper and notification helper are created for each broadcast.
        db = new SQLiteDataBaseHelper(mContext);
        notificationHelper = new NotificationHelper(mContext);

        sharedPreferences = context.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
        // Used only to pick translated fields from service replies; the language of notification
        // text comes from the device locale instead.
        language = sharedPreferences.getString(Constant.LANGUAGE, "en");

        geofencingEvent = GeofencingEvent.fromIntent(mIntent);

        // On an error the method returns before reading geofences or touching the database.
        if (geofencingEvent.hasError()) {
            Log.d(TAG, "On receive : error receiving geofence event");
            return;
        }

        geofenceList = geofencingEvent.getTriggeringGeofences();

        /**
         * Si l'utilisateur a une connexion internet, on appelle getPoiV2 et/ou getNotif
         * Sinon on appelle directement enterPoiV2 et/ou enterNotif
         */
        if (Utils.getConnectivityStatus(context)) {
            for (int i = 0; i < geofenceList.size(); i++) {
                // A request id such as "Notif 12" splits into ["Notif", "12"]. Kinds other than
                // PoiV2 and Notif are ignored. This online branch looks only at the kind and sends
                // one request per matching geofence, so two PoiV2 geofences produce two favourite
                // requests and two callbacks.
                String[] regionGeofence = geofenceList.get(i).getRequestId().split(" ");

                if (regionGeofence[0].equals("PoiV2")) {
                    getPoiV2();
                } else if (regionGeofence[0].equals("Notif")) {
                    getNotif();
                }
            }
        } else {
            // A ParseException from one geofence leaves the loop, so the geofences after it are
            // not checked. A PoiV2 or Notif id without a second word makes regionGeofence[1] throw
            // an exception that this catch does not handle.
            try {
                for (int i = 0; i < geofenceList.size(); i++) {
                    String[] regionGeofence = geofenceList.get(i).getRequestId().split(" ");

                    if (regionGeofence[0].equals("PoiV2")) {
                        enterPoiV2(regionGeofence[1]);
                    } else if (regionGeofence[0].equals("Notif")) {
                        enterNotif(regionGeofence[1]);
                    }
                }
            } catch (ParseException p) {
                p.printStackTrace();
            }
        }
    }

    /**
     * A point is notified only once: a null discovery date means it is undiscovered, and storing a
     * date makes every later entry silent. Dwell and exit transitions do nothing, and an id
     * missing from the database is skipped.
     */
    private void enterPoiV2(String idRegion) throws ParseException {
        Log.d(TAG, "Enter zone : " + idRegion);

        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            PoiV2 poi = db.getPoiV2(idRegion);

            /**
             * Si le poi n'a jamais été découvert
             */
            if (poi != null && poi.getDateDecouverte() == null) {
                // Language is chosen from the device default locale: "fr" gets French text and
                // every other language gets English.
                if(Locale.getDefault().getLanguage().equals("fr"))
                {
                    notificationHelper.sendHighPriorityNotification(poi.getNomPoi(), "Bravo ! Vous venez de découvrir un nouveau coup de coeur", HomeActivity.class);
                }
                else {
                    notificationHelper.sendHighPriorityNotification(poi.getNomPoi(), "Congrats ! You have just discovered a new favorite point", HomeActivity.class);
                }

                // The whole row is written back with the new date, because the stored date is what
                // suppresses later notifications, including the second pass after an online
                // refresh.
                poi.setDateDecouverte(Calendar.getInstance().getTime());
                db.updatePoiV2WithDate(poi.getIdPoi(), poi.getLat(), poi.getLng(), poi.getNomPoi(), poi.getRadius(), poi.getDateDecouverte(), poi.getMessageNotif());

                // Offline discoveries are saved only locally; this method sends nothing for them
                // later.
                if (Utils.getConnectivityStatus(mContext)) {
                    insertPoiV2Discovered(poi.getIdPoi());
                }
            }
        }
    }

    /**
     * Every stored notification is scanned, because zone ids are kept as a space-separated string
     * rather than as an indexed column.
     */
    private void enterNotif(String idRegion) throws ParseException {
        Log.d(TAG, "Enter zone : " + idRegion);

        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            List<NotificationOffline> notifs = db.getAllNotificationsOfflines();

            for (NotificationOffline notif : notifs) {
                // A notification matches when one space-separated entry of its stored zone list,
                // trimmed, equals the region id.
                String[] zones = notif.getIdZone().split(" ");

                for (String zone : zones) {
                    if (idRegion.equals(zone.trim())) {
                        Log.d(TAG, "Notif trouvé pour zone");

                        // A notification is silenced for dureeExclusion hours after its last
                        // stamp. With a stamp of 10:00 and a duration of 3, the end is 13:00: an
                        // entry at 12:00 is skipped and one at 13:30 notifies. A null date means
                        // it was never sent. A duration of 0 gives an end equal to the stamp,
                        // which is not after the current time, so it fires on every entry.
                        if (notif.getDateExclusion() != null && addHoursToDate(notif.getDateExclusion(), notif.getDureeExclusion()).compareTo(Calendar.getInstance().getTime()) > 0) {
                            /*
                             * Si on a déjà été notifié
                             * Et que la durée d'exclusion n'est pas écoulée
                             * On fait rien...
                             *
                             */
                            Log.d(TAG, "Exclu de la zone");
                            Log.d(TAG, "Date exclusion : " + notif.getDateExclusion().toString());
                            Log.d(TAG, "Durée exclusion : " + notif.getDureeExclusion());
                            Log.d(TAG, "Fin exclusion : " + addHoursToDate(notif.getDateExclusion(), notif.getDureeExclusion()).toString());
                        } else {
                            if(Locale.getDefault().getLanguage().equals("fr"))
                            {
                                notificationHelper.sendHighPriorityNotification(notif.getSubjectFR(), notif.getMessageFR(), HomeActivity.class);
                            }
                            else
                            {
                                notificationHelper.sendHighPriorityNotification(notif.getSubjectEN(), notif.getMessageEN(), HomeActivity.class);
                            }

                            // Restamping with the current time starts a new exclusion window, and
                            // the updated row is saved before the optional report to the service.
                            notif.setDateExclusion(Calendar.getInstance().getTime());
                            db.updateNotifOfflineWithDate(notif.getIdNotif(), notif.getSubjectFR(), notif.getMessageFR(), notif.getSubjectEN(), notif.getMessageEN(), notif.getDateExclusion(), notif.getDureeExclusion(), notif.getIdZone());

                            if (Utils.getConnectivityStatus(mContext)) {
                                insertEnterZoneOffline(idRegion, notif.getIdNotif());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cherche dans l'API les favoris
     */
    private void getPoiV2() {
        // If building the message throws, msg stays null and is still passed to the client.
        String msg = null;

        try {
            // The user id is read under the literal key "UID", not Constant.YST_UID. The site id
            // comes from ConstantCore, unlike the other requests, which use Constant.SITE_ID.
            msg = ObriniaHelpers.generateMessageFavorite(sharedPreferences.getString(Constant.PARTNER_ID, ""), sharedPreferences.getString("UID", ""), ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("GetPoiV2", "message : " + msg);
        //Appel WS
        new ObriniaClient(this, mContext).execute(msg);
    }

    /**
     * Cherche dans l'API les notifications
     */
    private void getNotif() {
        String msg = null;

        try {
            // The argument order differs between the message builders, so each call must follow
            // its helper's own signature.
            msg = ObriniaHelpers.generateMessageGetNotifOffline(Constant.SITE_ID, sharedPreferences.getString(Constant.PARTNER_ID, ""), sharedPreferences.getString("UID", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("GetNotifOffline", "message : " + msg);
        //Appel WS
        new ObriniaClient(this, mContext).execute(msg);
    }

    /**
     * Insert dans l'API le poi découvert
     */
    private void insertPoiV2Discovered(String idPoi) {
        String msg = null;

        try {
            msg = ObriniaHelpers.generateMessagePoiV2Discovered(Constant.SITE_ID, sharedPreferences.getString(Constant.PARTNER_ID, ""), sharedPreferences.getString("UID", ""), idPoi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("InsertPoiV2Discovered", "message : " + msg);
        //Appel WS
        new ObriniaClient(this, mContext).execute(msg);
    }

    /**
     * Insert dans l'API que la personne est entrée dans une zone
     */
    private void insertEnterZoneOffline(String idZone, String idNotif) {
        String msg = null;

        try {
            // This builder takes the user id before the partner id, unlike the other three
            // requests.
            msg = ObriniaHelpers.generateMessageInsertZoneOffline(Constant.SITE_ID, sharedPreferences.getString("UID", ""), sharedPreferences.getString(Constant.PARTNER_ID, ""), idZone, idNotif);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("InsertPoiV2Discovered", "message : " + msg);
        //Appel WS
        new ObriniaClient(this, mContext).execute(msg);
    }

    /**
     * The reply is handled only when its Status or STATUS field is true, and the Function field
     * selects which table is refreshed. A null result or a false or missing status leaves the
     * database unchanged.
     */
    @Override
    public void OnSocketCompleted(String result) {
        boolean status = false;

        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                Log.d(TAG, "response : " + json.toString());

                if (json.has("Status")) {
                    status = json.getBoolean("Status");
                    Log.d(TAG, "status : " + status);
                } else if (json.has("STATUS")) {
                    status = json.getBoolean("STATUS");
                    Log.d(TAG, "status : " + status);
                }

                if (status) {
                    // A reply without a Function field throws a JSONException, which the outer
                    // catch prints.
                    if (json.get("Function").equals("GET_FAVORITE_ODOO")) {
                        JSONObject jsonObject = new JSONObject(result);
                        // The Favorite value is read as a string and parsed again into an array.
                        JSONArray favoriteArray = new JSONArray(jsonObject.getString("Favorite"));
                        JSONObject fav;
                        boolean enable;
                        double lat;
                        double lng;
                        int radius;
                        String idPoi;
                        String nomPoi;
                        String message;

                        for (int i = 0; i < favoriteArray.length(); i++) {
                            fav = new JSONObject(favoriteArray.get(i).toString());

                            enable = fav.getBoolean("enable");
                            // gps_id is an array whose element 0 is latitude and element 1 is
                            // longitude; both are narrowed to float when stored.
                            lat = fav.getJSONArray("gps_id").getDouble(0);
                            lng = fav.getJSONArray("gps_id").getDouble(1);
                            idPoi = fav.getString("id");
                            // Translated fields are keyed by the upper-cased stored language, so
                            // "fr" reads nameTrad.FR. A missing key throws and stops processing of
                            // the whole reply.
                            nomPoi = (String) fav.getJSONObject("nameTrad").get(language.toUpperCase(Locale.ROOT));
                            message = (String) fav.getJSONObject("notif").get(language.toUpperCase(Locale.ROOT));
                            radius = fav.getInt("radius");

                            // Disabled favourites are skipped but not deleted, so a row stored
                            // earlier stays in the database and can still trigger.
                            if (enable) {
                                PoiV2 poi = db.getPoiV2(idPoi);

                                /**
                                 * Si le poi existe déjà dans la base -> on update
                                 * Sinon -> insertion du poi dans la base
                                 */
                                if (poi != null) {
                                    // The update takes no date, so a discovery date already stored
                                    // survives the refresh; a new row starts with a null date,
                                    // meaning undiscovered.
                                    db.updatePoiV2(idPoi, (float) lat, (float) lng, nomPoi, radius, message);
                                } else {
                                    db.insertDataTablePoiv2(idPoi, (float) lat, (float) lng, nomPoi, radius, null, message);
                                }
                            }
                        }

                        /**
                         * On relance la vérif
                         * car on a les données plus récentes
                         */
                        for (int i = 0; i < geofenceList.size(); i++) {
                            String[] regionGeofence = geofenceList.get(i).getRequestId().split(" ");

                            if (regionGeofence[0].equals("PoiV2")) {
                                enterPoiV2(regionGeofence[1]);
                            }
                        }
                    } else if (json.get("Function").equals("GET_NOTIFICATION_OFFLINE")) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray notifArray = jsonObject.getJSONArray("Notification");
                        JSONObject notif;
                        JSONArray zone;
                        boolean enable;
                        String idNotif;
                        String subject;
                        String subjectEn;
                        String message;
                        String messageEn;
                        // The zone ids of one notification are joined with spaces. For [4, 7] this
                        // builds "4 7 ", and enterNotif's split(" ") yields "4" and "7", because
                        // split drops trailing empty strings.
                        String zones = "";
                        int dureeExclusion;

                        for (int i = 0; i < notifArray.length(); i++) {
                            notif = new JSONObject(notifArray.get(i).toString());

                            idNotif = notif.getString("NotificationID");
                            enable = notif.getBoolean("Enabled");
                            subject = notif.getString("Subject");
                            message = notif.getString("Message");
                            subjectEn = notif.getString("SubjectEn");
                            messageEn = notif.getString("MessageEn");
                            dureeExclusion = notif.getInt("DureeExclusion");
                            zone = notif.getJSONArray("Zones");

                            if (enable) {
                                /**
                                 * On prend toutes les zones et on les sépare par un espace
                                 */
                                zones = "";

                                for (int j = 0; j < zone.length(); j++) {
                                    zones += String.valueOf(zone.getInt(j)) + " ";
                                }

                                Log.d("NOTIFICATION_OFFLINE", zones);
                                Log.d("NOTIFICATION_OFFLINE", idNotif);

                                NotificationOffline notifDB = db.getNotificationsOfflines(idNotif);

                                /**
                                 * Si la notif existe déjà dans la base -> on update
                                 * Sinon -> insertion de la notif dans la base
                                 */
                                if (notifDB != null) {
                                    Log.d("NOTIFICATION_OFFLINE", notifDB.getIdNotif());
                                    // The exclusion date is left out of the update, so an active
                                    // window survives the refresh; inserts start with a null date,
                                    // so they can notify at once.
                                    db.updateNotifOffline(idNotif, subject, message, subjectEn, messageEn, dureeExclusion, zones);
                                } else {
                                    db.insertDataTableNotifOffline(idNotif, subject, message, subjectEn, messageEn, null, dureeExclusion, zones);
                                }
                            }
                        }

                        /**
                         * On relance la vérif
                         * car on a les données plus récentes
                         */
                        for (int i = 0; i < geofenceList.size(); i++) {
                            // Rechecks only the Notif geofences from this broadcast, using the
                            // refreshed rows.
                            String[] regionGeofence = geofenceList.get(i).getRequestId().split(" ");

                            if (regionGeofence[0].equals("Notif")) {
                                enterNotif(regionGeofence[1]);
                            }
                        }
                    }
                }
            } catch (JSONException | ParseException e) {
                // Any JSON or date error stops the rest of the reply, but rows already written
                // stay in the database.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shifts a date by whole hours in the default time zone, rolling over days. For example, 22:00
     * plus 5 gives 03:00 the next day, and a negative count moves the date back.
     */
    public Date addHoursToDate(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }
}

/*
 * Keeps three independent tables, favourite places, offline notifications and offline zones, each
 * keyed by a text id. Each table has an insert, an update by id and a read by id. A per-table
 * ContentValues helper builds the shared columns but leaves out the id and any date, so the insert
 * adds them and each update either keeps or replaces the date. Reads turn rows back into objects
 * and throw ParseException if a stored date does not match DATE_FORMAT.
 */
package com.obrinia.core.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base locale : les lieux coups de coeur (PoiV2), les notifications hors ligne et les zones hors
 * ligne, pour que GeofenceBroadcastReceiver puisse décider sans connexion.
 * Les dates sont stockées en texte (DATE_FORMAT, heure locale), NULL quand il n'y en a pas.
 * La liste des zones d'une notification est stockée telle que l'appelant la donne ("12 34 ").
 * Chaque méthode referme la base : les appelants ne ferment jamais le helper.
 */
public class SQLiteDataBaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "obrinia_core.db";
    /**
     * Raising this runs onUpgrade, which drops every table, so all stored places, notifications
     * and zones are lost.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Carries no zone and no milliseconds, so dates round-trip only to the second, in the device's
     * default time zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String TABLE_POI_V2 = "poi_v2";
    private static final String TABLE_NOTIF_OFFLINE = "notification_offline";
    private static final String TABLE_ZONE_OFFLINE = "zone_offline";

    public SQLiteDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id columns are primary keys, so inserting an existing id fails;
        // SQLiteDatabase.insert then returns -1 instead of throwing, and known ids must go through
        // the update methods.
        db.execSQL("CREATE TABLE " + TABLE_POI_V2 + " (id_poi TEXT PRIMARY KEY, lat REAL, lng REAL, nom_poi TEXT, radius INTEGER, date_decouverte TEXT, message_notif TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NOTIF_OFFLINE + " (id_notif TEXT PRIMARY KEY, subject_fr TEXT, message_fr TEXT, subject_en TEXT, message_en TEXT, date_exclusion TEXT, duree_exclusion INTEGER, id_zone TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ZONE_OFFLINE + " (id_zone TEXT PRIMARY KEY, lat REAL, lng REAL, nom_zone TEXT, radius INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POI_V2);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIF_OFFLINE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ZONE_OFFLINE);
        // Recreates the empty schema after the drops.
        onCreate(db);
    }

    /* ---------- PoiV2 ---------- */

    public void insertDataTablePoiv2(String idPoi, float lat, float lng, String nomPoi, int radius, Date dateDecouverte, String messageNotif) {
        ContentValues values = poiValues(lat, lng, nomPoi, radius, messageNotif);
        values.put("id_poi", idPoi);
        values.put("date_decouverte", formatDate(dateDecouverte));
        // The database is closed after this single statement, so the helper opens it again on the
        // next call.
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert(TABLE_POI_V2, null, values);
        }
    }

    /** Met à jour le lieu sans toucher à sa date de découverte. */
    public void updatePoiV2(String idPoi, float lat, float lng, String nomPoi, int radius, String messageNotif) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // An unknown id matches no row, so nothing is written and no row is inserted.
            db.update(TABLE_POI_V2, poiValues(lat, lng, nomPoi, radius, messageNotif), "id_poi = ?", new String[]{idPoi});
        }
    }

    public void updatePoiV2WithDate(String idPoi, float lat, float lng, String nomPoi, int radius, Date dateDecouverte, String messageNotif) {
        ContentValues values = poiValues(lat, lng, nomPoi, radius, messageNotif);
        // A null date writes NULL, which reads back as a place not yet discovered.
        values.put("date_decouverte", formatDate(dateDecouverte));
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.update(TABLE_POI_V2, values, "id_poi = ?", new String[]{idPoi});
        }
    }

    /** Le lieu d'identifiant idPoi, ou null s'il n'est pas dans la base. */
    public PoiV2 getPoiV2(String idPoi) throws ParseException {
        // Columns are requested in the order the PoiV2 constructor takes them, so indexes 0 to 6
        // map one to one; the cursor closes before the database, as resources close in reverse
        // order.
        try (SQLiteDatabase db = getReadableDatabase(); Cursor c = db.query(TABLE_POI_V2, new String[]{"id_poi", "lat", "lng", "nom_poi", "radius", "date_decouverte", "message_notif"},
                "id_poi = ?", new String[]{idPoi}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            return new PoiV2(c.getString(0), c.getFloat(1), c.getFloat(2), c.getString(3), c.getInt(4), parseDate(c.getString(5)), c.getString(6));
        }
    }

    /**
     * Leaves out id and date so the same values serve the insert, which adds both, and the two
     * updates.
     */
    private static ContentValues poiValues(float lat, float lng, String nomPoi, int radius, String messageNotif) {
        ContentValues values = new ContentValues();
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("nom_poi", nomPoi);
        values.put("radius", radius);
        values.put("message_notif", messageNotif);
        return values;
    }

    /* ---------- Notifications hors ligne ---------- */

    public void insertDataTableNotifOffline(String idNotif, String subjectFR, String messageFR, String subjectEN, String messageEN, Date dateExclusion, int dureeExclusion, String zones) {
        ContentValues values = notifValues(subjectFR, messageFR, subjectEN, messageEN, dureeExclusion, zones);
        values.put("id_notif", idNotif);
        // A null date stores NULL, read back as never sent.
        values.put("date_exclusion", formatDate(dateExclusion));
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert(TABLE_NOTIF_OFFLINE, null, values);
        }
    }

    /** Met à jour la notification sans toucher à la date de son dernier envoi. */
    public void updateNotifOffline(String idNotif, String subjectFR, String messageFR, String subjectEN, String messageEN, int dureeExclusion, String zones) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.update(TABLE_NOTIF_OFFLINE, notifValues(subjectFR, messageFR, subjectEN, messageEN, dureeExclusion, zones), "id_notif = ?", new String[]{idNotif});
        }
    }

    public void updateNotifOfflineWithDate(String idNotif, String subjectFR, String messageFR, String subjectEN, String messageEN, Date dateExclusion, int dureeExclusion, String zones) {
        ContentValues values = notifValues(subjectFR, messageFR, subjectEN, messageEN, dureeExclusion, zones);
        // Stores the given send date, or NULL for a null date, replacing the previous one.
        values.put("date_exclusion", formatDate(dateExclusion));
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.update(TABLE_NOTIF_OFFLINE, values, "id_notif = ?", new String[]{idNotif});
        }
    }

    /** La notification d'identifiant idNotif, ou null si elle n'est pas dans la base. */
    public NotificationOffline getNotificationsOfflines(String idNotif) throws ParseException {
        // id_notif is the primary key, so the list holds at most one row.
        List<NotificationOffline> notifs = queryNotifs("id_notif = ?", new String[]{idNotif});
        return notifs.isEmpty() ? null : notifs.get(0);
    }

    public List<NotificationOffline> getAllNotificationsOfflines() throws ParseException {
        // A null selection with no arguments selects every row.
        return queryNotifs(null, null);
    }

    private List<NotificationOffline> queryNotifs(String selection, String[] selectionArgs) throws ParseException {
        List<NotificationOffline> notifs = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase(); Cursor c = db.query(TABLE_NOTIF_OFFLINE, new String[]{"id_notif", "subject_fr", "message_fr", "subject_en", "message_en", "date_exclusion", "duree_exclusion", "id_zone"},
                selection, selectionArgs, null, null, null)) {
            // One unparsable date aborts the whole read with ParseException, so no partial list is
            // returned.
            while (c.moveToNext()) {
                notifs.add(new NotificationOffline(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), parseDate(c.getString(5)), c.getInt(6), c.getString(7)));
            }
        }
        return notifs;
    }

    private static ContentValues notifValues(String subjectFR, String messageFR, String subjectEN, String messageEN, int dureeExclusion, String zones) {
        ContentValues values = new ContentValues();
        values.put("subject_fr", subjectFR);
        values.put("message_fr", messageFR);
        values.put("subject_en", subjectEN);
        values.put("message_en", messageEN);
        values.put("duree_exclusion", dureeExclusion);
        // Stored exactly as given, separators included; nothing here parses or checks the zone
        // list.
        values.put("id_zone", zones);
        return values;
    }

    /* ---------- Zones hors ligne ---------- */

    public void insertDataTableZoneOffline(String idZone, float lat, float lng, String nomZone, int radius) {
        ContentValues values = zoneValues(lat, lng, nomZone, radius);
        values.put("id_zone", idZone);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert(TABLE_ZONE_OFFLINE, null, values);
        }
    }

    public void updateZoneOffline(String idZone, float lat, float lng, String nomZone, int radius) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.update(TABLE_ZONE_OFFLINE, zoneValues(lat, lng, nomZone, radius), "id_zone = ?", new String[]{idZone});
        }
    }

    /** Le nom de la zone d'identifiant idZone, ou null si elle n'est pas dans la base. */
    public String getZoneOffline(String idZone) {
        // Only the name column is read; coordinates and radius are never returned by this helper.
        try (SQLiteDatabase db = getReadableDatabase(); Cursor c = db.query(TABLE_ZONE_OFFLINE, new String[]{"nom_zone"}, "id_zone = ?", new String[]{idZone}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static ContentValues zoneValues(float lat, float lng, String nomZone, int radius) {
        ContentValues values = new ContentValues();
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("nom_zone", nomZone);
        values.put("radius", radius);
        return values;
    }

    /* ---------- Dates ---------- */

    private static String formatDate(Date date) {
        // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII whatever the device language.
        return date == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    private static Date parseDate(String date) throws ParseException {
        // A non-null string not matching DATE_FORMAT throws ParseException, which passes on to the
        // read methods' callers.
        return date == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }
}

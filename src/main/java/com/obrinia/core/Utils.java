/*
 * Static helpers with no state kept between calls. The network and GPS checks read system services
 * and return false when a service is missing; the three prompt methods share one dialog whose
 * positive button opens the matching settings screen. The rest validate EditText input, strip
 * accents, hash strings, and read the app version, wifi MAC address, device name and battery
 * level.
 */
package com.obrinia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;

import com.jaldatia.ndlourdes.R;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Collections;

/**
 * Outils communs aux modules : réseau, saisie, chaînes, appareil, GPS et batterie.
 */
public class Utils {

    //Vrai quand un réseau est connecté
    public static boolean getConnectivityStatus(Context context) {
        // A missing service or no active network both give false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    //Demande à l'utilisateur d'activer internet
    public static void demandeInternet(Activity activity) {
        showSettingsDialog(activity, R.string.core_internet_message, Settings.ACTION_WIRELESS_SETTINGS);
    }

    //Demande internet avant d'ouvrir un service en ligne
    public static void demandeInternetForService(Activity activity) {
        showSettingsDialog(activity, R.string.core_internet_service_message, Settings.ACTION_WIRELESS_SETTINGS);
    }

    //Vrai quand le GPS est activé
    public static boolean checkGps(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //Propose d'ouvrir les réglages de localisation
    public static void openGpsMenu(Activity activity) {
        showSettingsDialog(activity, R.string.core_gps_message, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Needs an Activity, since the dialog needs a window; the negative button has no listener, so
     * it just closes the dialog.
     */
    private static void showSettingsDialog(final Activity activity, int message, final String action) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.core_parametres, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system settings screen named by the action; nothing here
                        // checks the state again when the user comes back.
                        activity.startActivity(new Intent(action));
                    }
                })
                .setNegativeButton(R.string.core_annuler, null)
                .show();
    }

    /**
     * Vérifie qu'un champ est rempli et, pour un champ e-mail, que l'adresse est bien formée.
     * Sinon l'erreur est affichée sur le champ.
     */
    public static boolean checkInput(Context context, EditText input) {
        // Trimmed, so a field holding only spaces counts as empty.
        String value = input.getText().toString().trim();
        if (value.isEmpty()) {
            input.setError(context.getString(R.string.core_champ_obligatoire));
            return false;
        }
        // Masking keeps just the variation bits, so an email field still matches when class bits
        // and flags are set with it.
        int variation = input.getInputType() & InputType.TYPE_MASK_VARIATION;
        boolean email = variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
        if (email && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            input.setError(context.getString(R.string.core_mail_invalide));
            return false;
        }
        // Clears an error left by an earlier failed check.
        input.setError(null);
        return true;
    }

    public static String convertirChaineSansAccent(String chaine) {
        // NFD splits each accented letter into its base letter and combining marks, which the
        // regex removes: "é" becomes "e".
        return Normalizer.normalize(chaine, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    //Empreinte MD5 en hexadécimal
    public static String md5(String s) {
        try {
            // The digest is 16 bytes and %02x writes each as two lowercase hex digits, unsigned,
            // giving 32 characters; byte 0x0a gives "0a" and -1 gives "ff".
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String getAppsVersion(Context context, String packageName) {
        try {
            String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // versionName may be unset, so null gives an empty string, as does an unknown package.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    //Adresse MAC du wifi, ou l'adresse fixe qu'Android donne quand elle est cachée
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the interface named wlan0 with a readable hardware address is used, and the
                // first one found wins.
                if (!nif.getName().equalsIgnoreCase("wlan0") || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Uppercase two-digit hex joined by colons: bytes 0x0a and 0xff give "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no interface readable
        }
        // Reached when no wlan0 address is readable or listing the interfaces throws.
        return "02:00:00:00:00:00";
    }

    //Donne le nom de l'appareil
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already begins with it, case-insensitively:
        // maker "maker" with model "Maker X1" gives "Maker X1", and with model "X1" also gives
        // "Maker X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is; null or empty gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    //Niveau de batterie en pourcentage
    public static int batteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a percentage; a missing service
        // gives 0.
        return bm == null ? 0 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}

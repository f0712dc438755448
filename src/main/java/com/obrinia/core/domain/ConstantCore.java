/*
 * Holds the core module's settings as public static mutable fields, so every class reads and
 * writes one shared copy with no locking or checks. The request classes read the web service
 * addresses each time they build a request, so a later assignment, such as the one TestWebService
 * makes, redirects all following calls. Most String fields hold key names or identifiers rather
 * than data. LOCATION_USER has no default and stays null until something assigns it.
 */
package com.obrinia.core.domain;

import android.location.Location;

/**
 * Settings of the core module. SplashScreenActivity.activateModuleCore copies the app's Constant
 * values here at start; the defaults are the same values, for the screens, services and receivers
 * that run before or without the splash screen.
 */
public class ConstantCore {
    /**
     * ObriniaClient reads this at each request and does not keep a copy, so a change takes effect
     * on the next call.
     */
    public static String API_HOST = "https://ws.vendor.example";
    public static String API_HOST_UPLOAD = "https://ws.vendor.example/upload";
    public static String LINK_CGU = "https://www.vendor.example/CGU/Mentions_Legales.html";
    public static String ABOUT_DATA = "https://www.vendor.example/CGU/terms.html";
    public static String YST_CGU_ACCEPT = "YST_CGU_ACCEPT";
    public static String PREF = "YST";
    public static String YST_USER_MAIL = "YST_USER_MAIL";
    public static String YST_USER_PASSWORD = "YST_USER_PASSWORD";
    public static String YST_UID = "YST_UID";
    public static String PARTNER_ID = "PARTNER_ID";
    public static String FIRSTNAME = "FIRSTNAME";
    public static String LASTNAME = "LASTNAME";
    public static String YST_FIRST_LOGIN = "YST_FIRST_LOGIN";
    /**
     * Passed as text, not as a number, into the notation and notification messages.
     */
    public static String APP_ID = "271";
    public static String SITE_ID = "831";
    public static String YST_PATH_IMAGE_PROFIL = "YST_PATH_IMAGE_PROFIL";
    public static double LATITUDE = 43.09746460569182;
    public static double LONGITUDE = -0.058275379990545315;
    public static String CLASS_HOME = "com.jaldatia.ndlourdes.activity.HomeActivity";
    public static boolean SKIPASS = false;
    public static boolean PHOTOS = true;
    public static boolean SKIMOVIE_ENABLED = false;
    public static String ARTICLE_ID = "47";
    public static String LANGUAGE = "LANGUAGE";
    public static String SAISON = "ete";
    public static String[] PANNEAUX_TUTO_PASS = {};
    public static Boolean LAUNCH_TUTO_PASS = true;
    public static Boolean showTutoPass = false;
    public static boolean LIAISON_PLAN = false;
    public static boolean CALL_NEW_WS_ODOO = true;
    public static String PACKAGE_NAME = "com.jaldatia.ndlourdes";
    public static String ETIQUETTE_APP = "Prière";
    public static Location LOCATION_USER;
}

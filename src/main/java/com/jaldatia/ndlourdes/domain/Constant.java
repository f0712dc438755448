/*
 * Holds the app's shared configuration as public static fields: preference file and key names, web
 * service endpoints and ids, feature flags, map coordinates, contact details and a Links bundle of
 * per-language web addresses. The fields are not final, so any code can reassign them at run time.
 * The static initializer builds the Links bundle once, when the class is loaded. If any of its
 * JSON literals fails to parse, the error is only printed and links is left null.
 */
package com.jaldatia.ndlourdes.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Constant {

    /**
     * Assigned only by the static initializer below, and still null if that initializer catches a
     * JSONException, so readers that dereference it depend on every literal parsing.
     */
    public static Links links;

    static {
        try {
            // Every argument has the same type, so the compiler cannot catch two swapped
            // arguments; the order must follow the Links constructor's parameter order. Each map
            // is keyed by an upper-case language code, so links.benevole.getString("FR") returns
            // the French address, and a lower-case code such as "fr" must be upper-cased before
            // the lookup.
            links = new Links(
                    new JSONObject("{\"EN\":\"https://www.shrine-portal.example/en/join-a-pilgrimage/\",\"FR\":\"https://www.shrine-portal.example/rejoindre-un-pelerinage/\",\"IT\":\"https://www.shrine-portal.example/it/partecipare-a-un-pellegrinaggio/\",\"ES\":\"https://www.shrine-portal.example/es/contactar-con-una-peregrinacion/\"}"),
                    new JSONObject("{\"EN\":\"https://www.shrine-portal.example/en/benevole/\",\"FR\":\"https://www.shrine-portal.example/benevole/\",\"IT\":\"https://www.shrine-portal.example/it/benevole/\",\"ES\":\"https://www.shrine-portal.example/es/benevole/\"}"),
                    new JSONObject("{\"EN\":\"https://www.friends-association.example/\",\"FR\":\"https://www.friends-association.example/\",\"IT\":\"https://www.friends-association.example/en\",\"ES\":\"https://www.friends-association.example/es\"}"),
                    new JSONObject("{\"EN\":\"https://hospitality.example/en/\",\"FR\":\"https://hospitality.example/fr/\",\"IT\":\"https://hospitality.example/it/\",\"ES\":\"https://hospitality.example/es/\"}"),
                    new JSONObject("{\"EN\":\"https://www.shrine-portal.example/en/contact/\",\"FR\":\"https://www.shrine-portal.example/contact/\",\"IT\":\"https://www.shrine-portal.example/it/contact/\",\"ES\":\"https://www.shrine-portal.example/es/contact/\"}"),
                    new JSONObject("{\"EN\":\"https://offering.shrine-media.example/en/shop/intention\",\"FR\":\"https://offering.shrine-media.example/fr/shop/intention\",\"IT\":\"https://offering.shrine-media.example/it/shop/intention\",\"ES\":\"https://offering.shrine-media.example/es/shop/intention\"}"),
                    new JSONObject("{\"EN\":\"https://offering.shrine-media.example/en/shop/request-a-mass-32\",\"FR\":\"https://offering.shrine-media.example/fr/shop/offrir-une-messe-32\",\"IT\":\"https://offering.shrine-media.example/it/shop/offrire-una-messa-32\",\"ES\":\"https://offering.shrine-media.example/es/shop/ofrecer-una-misa-32\"}"),
                    new JSONObject("{\"EN\":\"https://www.shrine-media.example/en/candle-with-candelabra/\",\"FR\":\"https://www.shrine-media.example/cierge-au-candelabre/\",\"IT\":\"https://www.shrine-media.example/it/candela-con-candelabro/\",\"ES\":\"https://www.shrine-media.example/es/vela-con-candelabro/\"}"),
                    new JSONObject("{\"EN\":\"https://offering.shrine-media.example/en/shop/quete\",\"FR\":\"https://offering.shrine-media.example/fr/shop/quete\",\"IT\":\"https://offering.shrine-media.example/it/shop/quete\",\"ES\":\"https://offering.shrine-media.example/es/shop/quete\"}"),
                    new JSONObject("{\"EN\":\"https://www.shrine-media.example/en/tv-replay/\",\"FR\":\"https://www.shrine-media.example/tv-replay/\",\"IT\":\"https://www.shrine-media.example/it/tv-replay/\",\"ES\":\"https://www.shrine-media.example/es/tv-replay/\"}"),
                    new JSONObject("{\"EN\":\"https://offering.shrine-media.example/web/login\",\"FR\":\"https://offering.shrine-media.example/web/login\",\"IT\":\"https://offering.shrine-media.example/web/login\",\"ES\":\"https://offering.shrine-media.example/web/login\"}")
            );
        } catch (JSONException e) {
            // Execution continues after the stack trace, so class loading still succeeds and the
            // remaining static fields are initialized.
            e.printStackTrace();
        }
    }

    public static String PACKAGE_NAME = "com.jaldatia.ndlourdes";
    /**
     * Name of the SharedPreferences file; the geofence receiver opens it with MODE_PRIVATE and
     * reads the keys below from it.
     */
    public static String PREF = "YST";
    /**
     * The following constants are preference key names, not values; the receiver reads the partner
     * id stored under this key, with an empty default.
     */
    public static String PARTNER_ID = "PARTNER_ID";
    public static String YST_USER_MAIL = "YST_USER_MAIL";
    public static String YST_FIRST_LOGIN = "YST_FIRST_LOGIN";
    public static String NEWSLETTER = "NEWSLETTER";
    public static String YST_USER_PASSWORD = "YST_USER_PASSWORD";
    public static String YST_PATH_IMAGE_PROFIL = "YST_PATH_IMAGE_PROFIL";
    /**
     * Key of the stored language code; the receiver reads it with a default of "en" and
     * upper-cases it to index translated JSON fields.
     */
    public static String LANGUAGE = "LANGUAGE";
    public static String SAISON = "ete";
    public static String[] PANNEAUX_TUTO_PASS = {
            "https://static.platform.example/img/68/471433dc-8d2c-413b-8eb7-19c851902b81.png",
            "https://static.platform.example/img/68/7edb76b6-1888-4d5e-b8d6-483b486dc842.png",
            "https://static.platform.example/img/68/9e98ee0c-b39a-411f-b664-0ead5add9883.png"
    };
    public static Boolean showTutoPass = false;

    public static Boolean LAUNCH_TUTO_PASS = true;
    public static boolean SKIPASS = false;
    public static boolean PHOTOS = true;

    public static boolean LIAISON_PLAN = false;
    public static boolean SKIMOVIE_ENABLED = false;
    public static boolean CALL_NEW_WS_ODOO = true;

    /**
     * The upload address repeats this host as a separate literal, so changing the host here leaves
     * API_HOST_UPLOAD pointing at the old one.
     */
    public static String API_HOST = "https://ws.vendor.example";
    public static String API_HOST_UPLOAD = "https://ws.vendor.example/upload";
    public static String APP_ID = "271";
    /**
     * The receiver passes this site id into the notification and discovery messages, but it builds
     * the favourite request from ConstantCore.SITE_ID, so editing this value does not change that
     * request.
     */
    public static String SITE_ID = "831";
    public static String ARTICLE_ID = "47";
    public static String ETIQUETTE_APP = "Prière";

    public static String FIRSTNAME = "FIRSTNAME";
    public static String LASTNAME = "LASTNAME";

    public static String LINK_CGU = "https://www.vendor.example/CGU/Mentions_Legales.html";
    public static String ABOUT_DATA = "https://www.vendor.example/CGU/terms.html";

    public static String NOTATION = "NOTATION_ND_LOURDES";

    public static String YST_UID = "YST_UID";

    public static boolean OPEN_PEDESTRIAN = true;
    public static boolean OPEN_NORDIC = true;
    public static boolean OPEN_ALPINE = true;

    /**
     * Coordinates are in decimal degrees; the negative longitude places the point just west of the
     * prime meridian.
     */
    public static double LONGITUDE = -0.058275379990545315;
    public static double LATITUDE = 43.09746460569182;

    /**
     * The leading dot marks a class name relative to a package, here PACKAGE_NAME.
     */
    public static String CLASS_HOME = ".activity.HomeActivity";

    public static int timeUploadLog = 900;
    public static int timeLogRealTime = 10;

    public static boolean ACTIVE_GET_LINKS = true;
    /**
     * Kept as a string so it can be dialled as written; 112 is the European emergency number.
     */
    public static String URGENCE_TEL = "112";
    public static String CONTACT_STATION_TEL = "+33100000000";
    public static String CONTACT_STATION_MAIL = "";
    public static String CONTACT_DEV_MAIL = "support@vendor.example";

    public static String YST_CGU_ACCEPT = "YST_CGU_ACCEPT";

    /**
     * Réseaux sociaux
     */
    public static String facebook_url_station = "https://www.facebook.com/exampleshrine/";
    public static String twitter_station = "example_shrine";
    public static String youtube_station = "https://www.youtube.com/@ExampleShrineChannel";
    public static String instagram_station = "exampleshrine";

    /**
     * Groups eleven language-keyed address maps. The constructor is package-private, so code
     * outside this package can read and reassign the public fields but cannot build a new Links.
     */
    public static class Links {

        public JSONObject pelerinage;
        public JSONObject benevole;
        public JSONObject amil;
        public JSONObject hospitalite;
        public JSONObject webSanctuary;
        public JSONObject lienIntention;
        public JSONObject lienMesse;
        public JSONObject lienCandelabre;
        public JSONObject lienQuete;
        public JSONObject live_youtube_id;
        public JSONObject tunnel;

        /**
         * Stores the references it is given, with no validation or copying, so later changes to
         * one of the passed JSONObjects show through the matching field.
         */
        Links(JSONObject pelerinage,
              JSONObject benevole,
              JSONObject amil,
              JSONObject hospitalite,
              JSONObject webSanctuary,
              JSONObject lienIntention,
              JSONObject lienMesse,
              JSONObject lienCandelabre,
              JSONObject lienQuete,
              JSONObject live_youtube_id,
              JSONObject tunnel
        ) {
            this.pelerinage = pelerinage;
            this.benevole = benevole;
            this.amil = amil;
            this.hospitalite = hospitalite;
            this.webSanctuary = webSanctuary;
            this.lienIntention = lienIntention;
            this.lienMesse = lienMesse;
            this.lienCandelabre = lienCandelabre;
            this.lienQuete = lienQuete;
            this.live_youtube_id = live_youtube_id;
            this.tunnel = tunnel;
        }

    }
}

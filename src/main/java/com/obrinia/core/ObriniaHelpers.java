/*
 * Turns request fields into compact JSON text messages, one static builder per server command.
 * Each builder creates an empty org.json object and writes the command name under the key
 * Function. It then copies its parameters under fixed upper-case keys and returns the object's
 * toString(). Nothing is kept between calls and no builder calls another, so any call order works.
 * The key a parameter is written under does not always match the parameter's name, and the
 * comments below point out those mappings. Passing null to put removes the key instead of storing
 * it, so a null argument produces a message with that field missing rather than a JSON null.
 */
package com.obrinia.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields; each call builds and serializes its own local JSONObject,
 * so calls share no state. Every builder declares JSONException because put can throw it. Every
 * key here is a non-null literal, so String, boolean, int and JSONObject values never make put
 * fail. Only the double parameters can: a NaN or infinite double makes put throw, and the caller
 * then gets no string.
 */
public class ObriniaHelpers {
    /**
     * The four identifiers are copied under keys of the same name, with no format check. An empty
     * string goes out as "" and a null argument drops its key.
     */
    public static String generateMessageForceEndSubscription(String PARTNER_ID, String SITE_ID, String YOUSTITISESSIONID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "FORCEEND");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("YOUSTITISESSIONID", YOUSTITISESSIONID);
        obj.put("UID", UID);
        return obj.toString();

    }

    /**
     * Carries only the command and POI_ID, with no site, partner or user identity. The id string
     * is sent exactly as the caller gives it.
     */
    public static String generateGetPoiForIdAnimationMessage(String POI_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_POI_FOR_IDANIMATION");
        obj.put("POI_ID", POI_ID);
        return obj.toString();
    }

    // todo attention à vérifier le site id non envoyé dans le message
    public static String generateAuthMessage(String EMAIL, String HASHPWD, String DEVICEMOBILE, String OSVERSION, String VERSION, String MACADDR, String APP_ID, String FIREBASE_TOKEN, String APP_ID_CHILD, String APPLICATION) throws JSONException {
        // Password login request. HASHPWD goes out under PASSWORD, OSVERSION under OS_VERSION,
        // VERSION under APP_VERSION and MACADDR under MAC_ADDRESS. The account builders below
        // repeat these same renames, so a key change here usually has to be made there as well.
        JSONObject obj = new JSONObject();
        obj.put("Function", "AUTHENTIFICATION");

        obj.put("EMAIL", EMAIL);
        // The value is stored as given; no hashing or encoding happens in this class, so the
        // caller decides what PASSWORD contains.
        obj.put("PASSWORD", HASHPWD);
        obj.put("DEVICEMOBILE", DEVICEMOBILE);
        obj.put("OS_VERSION", OSVERSION);
        obj.put("APP_VERSION", VERSION);
        obj.put("MAC_ADDRESS", MACADDR);
        obj.put("FIREBASE_TOKEN", FIREBASE_TOKEN);
        obj.put("APP_ID", APP_ID);
        obj.put("APP_ID_CHILD", APP_ID_CHILD);
        obj.put("APPLICATION", APPLICATION);
        return obj.toString();
    }

    /**
     * Same ten-key layout as generateAuthMessage with a different command string. It has no
     * APPLICATION key, and its last parameter goes out under a different key (see below).
     */
    public static String generateAuthMessageJB(String EMAIL, String HASHPWD, String DEVICEMOBILE, String OSVERSION, String VERSION, String MACADDR, String APP_ID, String FIREBASE_TOKEN, String APP_ID_CHILD, String RAW_PASSWORD) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "AUTHENTIFICATION_COMPTE_JB");

        obj.put("EMAIL", EMAIL);
        obj.put("PASSWORD", HASHPWD);
        obj.put("DEVICEMOBILE", DEVICEMOBILE);
        obj.put("OS_VERSION", OSVERSION);
        obj.put("APP_VERSION", VERSION);
        obj.put("MAC_ADDRESS", MACADDR);
        obj.put("FIREBASE_TOKEN", FIREBASE_TOKEN);
        obj.put("APP_ID", APP_ID);
        obj.put("APP_ID_CHILD", APP_ID_CHILD);
        // Here the RAW_PASSWORD parameter is written under JB_TOKEN. The connexion and inscription
        // builders below write the same parameter under RAW_PASSWORD, so check which key the
        // target command reads before copying lines between them.
        obj.put("JB_TOKEN", RAW_PASSWORD);
        return obj.toString();
    }

    /**
     * Same parameters and renames as the builder above. Only the command string differs, and the
     * last argument keeps the key RAW_PASSWORD.
     */
    public static String generateConnexionMessageJB(String EMAIL, String HASHPWD, String DEVICEMOBILE, String OSVERSION, String VERSION, String MACADDR, String APP_ID, String FIREBASE_TOKEN, String APP_ID_CHILD, String RAW_PASSWORD) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CONNEXION_COMPTE_JB");

        obj.put("EMAIL", EMAIL);
        obj.put("PASSWORD", HASHPWD);
        obj.put("DEVICEMOBILE", DEVICEMOBILE);
        obj.put("OS_VERSION", OSVERSION);
        obj.put("APP_VERSION", VERSION);
        obj.put("MAC_ADDRESS", MACADDR);
        obj.put("FIREBASE_TOKEN", FIREBASE_TOKEN);
        obj.put("APP_ID", APP_ID);
        obj.put("APP_ID_CHILD", APP_ID_CHILD);
        obj.put("RAW_PASSWORD", RAW_PASSWORD);
        return obj.toString();
    }

    /**
     * Extends the connexion layout with FIRSTNAME and LASTNAME. That gives twelve data keys
     * besides Function, all written on every call with none conditional.
     */
    public static String generateInscriptionMessageJB(String EMAIL, String HASHPWD, String DEVICEMOBILE, String OSVERSION, String VERSION, String MACADDR, String APP_ID, String FIREBASE_TOKEN, String APP_ID_CHILD, String RAW_PASSWORD, String FIRSTNAME, String LASTNAME) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "INSCRIPTION_COMPTE_JB");

        obj.put("EMAIL", EMAIL);
        obj.put("PASSWORD", HASHPWD);
        obj.put("DEVICEMOBILE", DEVICEMOBILE);
        obj.put("OS_VERSION", OSVERSION);
        obj.put("APP_VERSION", VERSION);
        obj.put("MAC_ADDRESS", MACADDR);
        obj.put("FIREBASE_TOKEN", FIREBASE_TOKEN);
        obj.put("APP_ID", APP_ID);
        obj.put("APP_ID_CHILD", APP_ID_CHILD);
        obj.put("RAW_PASSWORD", RAW_PASSWORD);
        obj.put("FIRSTNAME", FIRSTNAME);
        obj.put("LASTNAME", LASTNAME);
        return obj.toString();
    }

    /**
     * Picks the command from TYPE by exact, case-sensitive equals. For example, "facebook" selects
     * the first branch, while "Facebook", "FACEBOOK" or "" all fall through to CREATE_ACCOUNT.
     * TYPE is dereferenced directly, so a null TYPE throws NullPointerException before anything is
     * written.
     */
    public static String generateCreateAccountMessage(String FIRSTNAME, String NAME, String EMAIL, String TOKEN, String DEVICEMOBILE, String OSVERSION, String VERSION, String MACADDR, String TYPE, String APP_ID, String APP_ID_CHILD, String FIREBASE_TOKEN, String APPLICATION) throws JSONException {
        JSONObject obj = new JSONObject();

        // if the user login with facebook
        if (TYPE.equals("facebook"))
            obj.put("Function", "AUTHENTIFICATION_FACEBOOK");
            // if the user login with google
        else if (TYPE.equals("google"))
            obj.put("Function", "AUTHENTIFICATION_GOOGLE");
            // otherwise, the user has create an account with obrinia's form
        else
            obj.put("Function", "CREATE_ACCOUNT");

        obj.put("FIRSTNAME", FIRSTNAME);
        // The NAME parameter becomes LASTNAME. Callers passing a last name under another label
        // still land in this key.
        obj.put("LASTNAME", NAME);
        obj.put("EMAIL", EMAIL);
        // ACCESS_TOKEN is written only when TOKEN has at least one character. With TOKEN equal to
        // "", the message has no ACCESS_TOKEN key at all rather than an empty one. A null TOKEN
        // throws NullPointerException here.
        if (!TOKEN.isEmpty())
            obj.put("ACCESS_TOKEN",TOKEN);
        // The remaining keys use the same renames as generateAuthMessage: OS_VERSION, APP_VERSION
        // and MAC_ADDRESS.
        obj.put("DEVICEMOBILE", DEVICEMOBILE);
        obj.put("OS_VERSION", OSVERSION);
        obj.put("APP_VERSION", VERSION);
        obj.put("MAC_ADDRESS", MACADDR);
        obj.put("FIREBASE_TOKEN",FIREBASE_TOKEN);
        obj.put("APP_ID", APP_ID);
        obj.put("APP_ID_CHILD", APP_ID_CHILD);
        obj.put("APPLICATION", APPLICATION);

        return obj.toString();
    }

    /**
     * The command is fixed to CREATE_ACCOUNT with no branching on TYPE. Otherwise the output
     * matches generateCreateAccountMessage's form branch, plus a PASSWORD key holding PASSWORD as
     * given.
     */
    public static String generateCreateAccountWithPasswordMessage(String FIRSTNAME, String NAME,
                                                                  String EMAIL, String PASSWORD,
                                                                  String TOKEN, String DEVICEMOBILE,
                                                                  String OSVERSION, String VERSION,
                                                                  String MACADDR,
                                                                  String TYPE, String APP_ID,
                                                                  String APP_ID_CHILD,
                                                                  String FIREBASE_TOKEN,
                                                                  String APPLICATION) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CREATE_ACCOUNT");
        obj.put("FIRSTNAME", FIRSTNAME);
        obj.put("LASTNAME", NAME);
        obj.put("EMAIL", EMAIL);
        obj.put("PASSWORD", PASSWORD);
        // Same rule as in generateCreateAccountMessage: an empty TOKEN omits ACCESS_TOKEN, and a
        // null TOKEN throws NullPointerException before the object is serialized.
        if (!TOKEN.isEmpty())
            obj.put("ACCESS_TOKEN",TOKEN);
        obj.put("DEVICEMOBILE", DEVICEMOBILE);
        obj.put("OS_VERSION", OSVERSION);
        obj.put("APP_VERSION", VERSION);
        obj.put("MAC_ADDRESS", MACADDR);
        obj.put("FIREBASE_TOKEN",FIREBASE_TOKEN);
        obj.put("APP_ID", APP_ID);
        obj.put("APP_ID_CHILD", APP_ID_CHILD);
        obj.put("APPLICATION", APPLICATION);

        return obj.toString();
    }

    /**
     * Reset request keyed by email and scoped by APP_ID. The next builder sends another command
     * with EMAIL alone and no APP_ID.
     */
    public static String generateChangementPasswordMessage(String EMAIL, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "REQUEST_RESETPASSWORD");
        obj.put("EMAIL", EMAIL);
        obj.put("APP_ID", APP_ID);

        return obj.toString();
    }

    public static String generateChangementPasswordMessageJB(String EMAIL) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "RESET_PASSWORD_JB");
        obj.put("EMAIL", EMAIL);
        return obj.toString();
    }

    /**
     * Parameter order here is PARTNER_ID, UID, SITE_ID, while the photo builder below takes
     * PARTNER_ID, SITE_ID, UID. Both write the same three keys, so swapped arguments at a call
     * site would send a user id as the site id without any error.
     */
    public static String generateMessageGetAllMovieOfUserSite(String PARTNER_ID, String UID, String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GETALLMOVIEOFUSEROFSITE");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        return obj.toString();
    }

    /**
     * Same three keys as the movie builder above, in a different parameter order; see the note
     * there.
     */
    public static String generateMessageGetAllPhotoOfUserSite(String PARTNER_ID, String SITE_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GETALLPHOTO_OFUSER_OFSITE");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        return obj.toString();
    }


    /**
     * Site-scoped request with no user identity, so the same string serves every user of that
     * site.
     */
    public static String generateMessageAllPois(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_POI");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * Unlike the piste and aerial list builders, which send only site and season, the webcam
     * request also carries partner and user identity.
     */
    public static String generateMessageGetWebcams(String PARTNER_ID, String UID, String SITEID, String OBRINIA_SAISON) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_WEBCAMS");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITEID);
        // OBRINIA_SAISON goes out under SAISON. SITEID is written as SITE_ID here.
        obj.put("SAISON", OBRINIA_SAISON);

        return obj.toString();
    }

    /**
     * REGISTRATIONTOKEN goes out under TOKEN, the same key generateMessageCountNotif uses. Both
     * notification requests therefore carry the device token identically.
     */
    public static String generateMessageListeNotification(String UID, String PARTNER_ID, String REGISTRATIONTOKEN, String APP_ID) throws JSONException {

        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_NOTIFICATION");
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("TOKEN", REGISTRATIONTOKEN);
        obj.put("APP_ID", APP_ID);

        return obj.toString();
    }

    /**
     * The three account-info builders here share the arguments (PARTNER_ID, UID, APP_ID) and the
     * same keys. They differ only in the command: full info, info without photo, or the photo
     * alone.
     */
    public static String generateMessageGetProfil(String PARTNER_ID, String UID, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_ACCOUNT");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        return obj.toString();
    }

    public static String generateMessageGetProfilWithoutPhoto(String PARTNER_ID, String UID, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_ACCOUNT_WITHOUT_PHOTO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        return obj.toString();
    }

    public static String generateMessageGetPhoto(String PARTNER_ID, String UID, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("Function", "GET_ACCOUNT_PHOTO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);

        return obj.toString();
    }

    /**
     * SITE_ID is written under SITE, not SITE_ID as in most builders, while TAGID keeps its own
     * name.
     */
    public static String generateMessageGetPhotosTrinum(String SITE_ID, String TAGID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PHOTOS_TRINUM");
        obj.put("SITE", SITE_ID);
        obj.put("TAGID", TAGID);

        return obj.toString();
    }

    /**
     * FIRSTHAME is written under FIRSTNAME and NAME under LASTNAME; the other eleven parameters
     * keep their names. All thirteen parameters are written on every call, none conditionally, and
     * a null argument drops its key.
     */
    public static String generateMessageUpdateAccount(String FIRSTHAME, String NAME, String PSEUDO, String ADDRESS1, String ADDRESS2, String ZIPCODE, String CITY, String COUNTRY, String EMAIL, String PHONENUMBER, String PARTNER_ID, String UID, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "UPDATE_ACCOUNT");
        obj.put("FIRSTNAME", FIRSTHAME);
        obj.put("LASTNAME", NAME);
        obj.put("PSEUDO", PSEUDO);
        obj.put("ADDRESS1", ADDRESS1);
        obj.put("ADDRESS2", ADDRESS2);
        obj.put("ZIPCODE", ZIPCODE);
        obj.put("CITY", CITY);
        obj.put("COUNTRY", COUNTRY);
        obj.put("EMAIL", EMAIL);
        obj.put("PHONENUMBER", PHONENUMBER);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);

        return obj.toString();
    }

    /**
     * PHOTO travels inside the JSON as a string value. toString escapes any quotes, backslashes
     * and control characters in it, so the caller passes it as plain text with no pre-escaping.
     */
    public static String generateMessageUpdatePhoto(String PHOTO, String SITE_ID, String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "UPDATE_PHOTO");
        obj.put("PHOTO", PHOTO);
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Four keys, each named after its parameter; the fourth parameter is an article-style id sent
     * unchanged.
     */
    public static String generateMessageGetAllBillet(String PARTNER_ID, String SITE_ID, String UID, String IDTRINUM) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_BILLET");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("IDTRINUM", IDTRINUM);

        return obj.toString();
    }

    /**
     * The add and remove builders take identical arguments and write identical keys. Only the
     * command string differs, so the action is carried entirely by Function.
     */
    public static String generateMessageGetAddBillet(String PARTNER_ID, String SITE_ID, String LIBELLE, String FORFAIT) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "ADD_BILLET");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("LIBELLE", LIBELLE);
        obj.put("FORFAIT", FORFAIT);

        return obj.toString();
    }

    /**
     * Mirror of the add builder above, with REMOVE_BILLET as the command and the same four keys.
     */
    public static String generateMessageGetRemoveBillet(String PARTNER_ID, String SITE_ID, String LIBELLE, String FORFAIT) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "REMOVE_BILLET");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("LIBELLE", LIBELLE);
        obj.put("FORFAIT", FORFAIT);

        return obj.toString();
    }

    /**
     * Sends SITE_ID alone. This per-level summary takes no season, unlike generateMessagePiste,
     * which adds SAISON.
     */
    public static String generateMessagePisteSynthese(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_PISTE_RESUME_NIVEAU");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * Full piste list for one site and season. generateMessageRemontee has exactly the same shape
     * with the aerials command.
     */
    public static String generateMessagePiste(String SITE_ID, String OBRINIA_SAISON) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PISTES");
        obj.put("SITE_ID", SITE_ID);
        // OBRINIA_SAISON goes out under SAISON.
        obj.put("SAISON", OBRINIA_SAISON);

        return obj.toString();
    }

    /**
     * Summary counterpart of generateMessageRemontee. It sends SITE_ID alone, with no season.
     */
    public static String generateMessageRemonteeSynthese(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_AERIAL_SYNTHESE");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    public static String generateMessageRemontee(String SITE_ID, String OBRINIA_SAISON) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_AERIALS");
        obj.put("SITE_ID", SITE_ID);
        // OBRINIA_SAISON goes out under SAISON.
        obj.put("SAISON", OBRINIA_SAISON);

        return obj.toString();
    }

    /**
     * Site-only road-info request. generateMessageGetAllInfoRoute further down writes the same
     * single key under a different command.
     */
    public static String generateMessageRoute(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_ROUTE");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * This builder and the next write the same SITE_ID key and differ only in the command string.
     * Switching between them changes nothing else in the message.
     */
    public static String generateMessageMeteo(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_METEO");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    public static String generateMessageMeteoOdoo(String SITE_ID) throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("Function","GET_METEO_ODOO");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * Stats builders come in winter and summer pairs: the global ones take APP_ID, the detail ones
     * take a site id. The summer versions only append _SUMMER to the command.
     */
    public static String generateMessageStat(String PARTNER_ID, String UID, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_GLOBAL_USER_STAT");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);

        return obj.toString();
    }

    public static String generateMessageStatDetailUser(String PARTNER_ID, String UID, String SITEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_USER_DETAIL_STAT");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        // The site id goes out under SITEID, without an underscore, unlike the SITE_ID key most
        // builders here use. A receiver reading SITE_ID would see no site in this message.
        obj.put("SITEID", SITEID);

        return obj.toString();
    }

    /**
     * Summer twin of generateMessageStat: same arguments and keys, with _SUMMER in the command.
     */
    public static String generateMessageStatSummer(String PARTNER_ID, String UID, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_GLOBAL_USER_STAT_SUMMER");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);

        return obj.toString();
    }

    public static String generateMessageStatDetailUserSummer(String PARTNER_ID, String UID, String SITEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_USER_DETAIL_STAT_SUMMER");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        // Keeps the SITEID spelling of the winter detail builder, so the two detail messages
        // differ only in Function.
        obj.put("SITEID", SITEID);

        return obj.toString();
    }

    /**
     * APP_ID comes first in the parameter list here, unlike generateMessageListeNotification. Both
     * write the same four keys, including REGISTRATIONTOKEN under TOKEN.
     */
    public static String generateMessageCountNotif(String APP_ID, String UID, String PARTNER_ID, String REGISTRATIONTOKEN) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_COUNT_NEW_NOTIFICATION");
        obj.put("APP_ID", APP_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("TOKEN", REGISTRATIONTOKEN);

        return obj.toString();
    }

    /**
     * This builder and the aerial one below send only SITE_ID and differ only in the command. They
     * match the shape of the other summary requests.
     */
    public static String generateMessageInfoPisteResume(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_PISTE_RESUME");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    public static String generateMessageInfoAerialResume(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_AERIAL_RESUME");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * TIMESTAMP goes out under STARTSOUSCRIPTIONDATE, TYPEVALIDITE under SOUSCRIPTION_TYPE, and
     * ID_PARCOURS under IDPARCOURS with no underscore. All three are Strings, so the caller must
     * format the timestamp before calling.
     */
    public static String generateMessageActiveSkiMovie(String PARTNER_ID, String UID, String SITE_ID, String ARTICLE_ID, String TIMESTAMP, String TYPEVALIDITE, String ID_PARCOURS) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "ACTIVESOUSCRIPTION");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("ARTICLE_ID", ARTICLE_ID);
        obj.put("STARTSOUSCRIPTIONDATE", TIMESTAMP);
        obj.put("SOUSCRIPTION_TYPE", TYPEVALIDITE);
        obj.put("IDPARCOURS", ID_PARCOURS);

        return obj.toString();
    }

    public static String generateMessageTempsAttente(String PARTNER_ID, String UID, String SITEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INDICATION_ATTENTE");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        // As in the detail stats builders, the site id keeps the SITEID key without an underscore.
        obj.put("SITEID", SITEID);

        return obj.toString();
    }

    /**
     * Here SITEID is written under SITE_ID, unlike the waiting-time builder just above, which
     * keeps SITEID. Both take the same three arguments in the same order.
     */
    public static String generateMessageInfoSite(String PARTNER_ID, String UID, String SITEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_SITE");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITEID);

        return obj.toString();
    }

    /**
     * The coordinates arrive as Strings and stay JSON strings, so "45.9" goes out quoted. The
     * photo-point and geoplan builders instead take doubles that become JSON numbers.
     */
    public static String generateMessageAppelSOS(String PARTNER_ID, String SITEID, String LATITUDE, String LONGITUDE, String TIMESTAMP) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SOSCALL");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITEID);
        obj.put("LATITUDE", LATITUDE);
        obj.put("LONGITUDE", LONGITUDE);
        // The TIMESTAMP parameter is renamed to TIMESTAMP_GPS on the way out.
        obj.put("TIMESTAMP_GPS", TIMESTAMP);

        return obj.toString();
    }

    /**
     * Home-page request scoped by site alone, with no user identity.
     */
    public static String generateMessageInfosHome(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_HOME_PAGE");
        obj.put("SITE_ID", SITE_ID);
        return obj.toString();
    }

    /**
     * NEWSLETTER is a String, so it goes out quoted, for example "1" or "true", never as a JSON
     * boolean. The caller picks its textual form.
     */
    public static String generateMessageSetNewsletter(String APP_ID, String PARTNER_ID, String UID, String NEWSLETTER) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SET_NEWSLETTER");
        obj.put("APP_ID", APP_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("NEWSLETTER", NEWSLETTER);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * LANGUAGE is written as given, with no normalization of case or format.
     */
    public static String generateMessageSetLanguage(String SITE_ID, String PARTNER_ID, String LANGUAGE, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SET_LANGUAGE");
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("LANGUAGE", LANGUAGE);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * FORFAIT is written unchanged. The read counterpart, generateMessageGetForfait, sends the
     * same identity keys without FORFAIT.
     */
    public static String generateMessageSetSkiPass(String APP_ID, String PARTNER_ID, String FORFAIT, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SET_FORFAIT");
        obj.put("APP_ID", APP_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("FORFAIT", FORFAIT);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Site-only request for the photo points; the check builder below adds identity and
     * coordinates.
     */
    public static String generateMessageGetPhotoPoint(String SITEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PHOTOSTATION");
        obj.put("SITE_ID", SITEID);
        return obj.toString();
    }

    /**
     * LATITUDE and LONGITUDE are doubles, so ordinary values such as 45.9 and 6.87 become unquoted
     * JSON numbers. A Double.NaN or an infinite value makes put throw JSONException, and no
     * message is returned.
     */
    public static String generateMessageCheckPhotoPoint(String SITEID, String PARTNER_ID, double LATITUDE, double LONGITUDE, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CHECK_PHOTOSTATION");
        obj.put("LATITUDE", LATITUDE);
        obj.put("LONGITUDE", LONGITUDE);
        obj.put("SITE_ID", SITEID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Same identity fields as the check builder, with a photostation id in place of the
     * coordinates. No value here can make put fail.
     */
    public static String generateMessageTakePhoto(String SITEID, String PARTNER_ID, String PHOTOSTATION_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "TAKE_PHOTO");
        obj.put("PHOTOSTATION_ID", PHOTOSTATION_ID);
        obj.put("SITE_ID", SITEID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        return obj.toString();
    }

    /**
     * Takes double coordinates like CHECK_PHOTOSTATION, with the same NaN and infinity rule: such
     * a value makes put throw JSONException.
     */
    public static String generateMessageGeolocPlan(String SITEID, double LATITUDE, double LONGITUDE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GEOPLAN");
        obj.put("SITE_ID", SITEID);
        obj.put("LATITUDE", LATITUDE);
        obj.put("LONGITUDE", LONGITUDE);
        return obj.toString();
    }

    /**
     * One-argument overload. The two-argument overload with a Boolean sends a different command
     * and adds CHILDREN, so the number of arguments alone selects which message is built.
     */
    public static String generateMessageParcoursEtape(String SITEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PARCOURS_ETAPE");
        obj.put("SITE_ID", SITEID);
        return obj.toString();
    }

    /**
     * PARCOURSID goes out under PARCOURS_ID.
     */
    public static String generateMessageEtapesParcours(String SITEID, String PARCOURSID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ETAPE_OF_PARCOURS");
        obj.put("SITE_ID", SITEID);
        obj.put("PARCOURS_ID", PARCOURSID);
        return obj.toString();
    }

    /**
     * Site-only request for camera locations.
     */
    public static String generateMessageEmplacementCamera(String SITEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_CAMERA_SITE");
        obj.put("SITE_ID", SITEID);

        return obj.toString();
    }

    /**
     * APP_ID goes out under PARTNER_ID, NOTE under AVIS, AVIS under TEXT, and OSVERSION under OS.
     * So the parameter named AVIS does not land in the key named AVIS. VERSION becomes APP_VERSION
     * as in the login builders.
     */
    public static String generateMessageNotationApp(String APP_ID, String SITE_ID, String VERSION, String NOTE, String AVIS, String OSVERSION) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SEND_AVIS_APP");
        obj.put("PARTNER_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("APP_VERSION", VERSION);
        obj.put("AVIS", NOTE);
        obj.put("TEXT", AVIS);
        obj.put("OS", OSVERSION);

        return obj.toString();
    }

    /**
     * Five friend-list builders share (PARTNER_ID, UID) and the same two keys. They differ only in
     * the command: friends, friends' photos, pending requests, and the two without-photo variants.
     */
    public static String generateMessageFriends(String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FRIENDS");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    public static String generateMessageGetFriendsPhotos(String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FRIENDS_PHOTO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    public static String generateMessageFriendsPending(String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FRIENDS_PENDING");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    public static String generateMessageFriendsWithoutPhoto(String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FRIENDS_WITHOUT_PHOTO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    public static String generateMessageFriendsPendingWithoutPhoto(String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FRIENDS_PENDING_WITHOUT_PHOTO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * TOKENFRIEND goes out under TOKEN_FRIEND. The send and accept builders take the same four
     * arguments, while delete and remove leave out SITE_ID. The friend builders near the end write
     * FRIEND_TOKEN instead.
     */
    public static String generateMessageAcceptFriendRequest(String PARTNER_ID, String TOKENFRIEND, String UID, String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "ACCEPT_FRIEND_REQUEST");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("TOKEN_FRIEND", TOKENFRIEND);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    public static String generateMessageSendFriendRequest(String PARTNER_ID, String TOKENFRIEND, String UID, String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SEND_FRIEND_REQUEST");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("TOKEN_FRIEND", TOKENFRIEND);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * Three identity fields only; unlike send and accept, no SITE_ID key is written.
     */
    public static String generateMessageDeleteFriendRequest(String PARTNER_ID, String TOKENFRIEND, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "DELETE_FRIEND_REQUEST");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("TOKEN_FRIEND", TOKENFRIEND);
        obj.put("UID", UID);

        return obj.toString();
    }

    public static String generateMessageSetVisible(String PARTNER_ID, String UID, boolean ISVISIBLE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SET_VISIBLE_FOR_FRIENDS");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        // ISVISIBLE is a primitive boolean, so IS_VISIBLE is always present as an unquoted JSON
        // true or false, never absent and never a string.
        obj.put("IS_VISIBLE", ISVISIBLE);

        return obj.toString();
    }

    /**
     * Same three keys as the delete-request builder, under a different command.
     */
    public static String generateMessageRemoveFriend(String PARTNER_ID, String TOKENFRIEND, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "REMOVE_FRIEND");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("TOKEN_FRIEND", TOKENFRIEND);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Site-only events request.
     */
    public static String generateMessageGetEvents(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","GET_EVENEMENT");
        obj.put("SITE_ID",SITE_ID);

        return obj.toString();
    }

    public static String generateMessageGetInfoMap(String SITE_ID, String SAISON) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","GET_INFO_MAP");
        obj.put("SAISON",SAISON);
        obj.put("SITE_ID",SITE_ID);
        // SAISON was already put two lines up. This second put replaces the value under the same
        // key, so the message holds one SAISON entry.
        obj.put("SAISON",SAISON);

        return obj.toString();
    }

    // todo explain why this function don't use SAISON
    public static String generateMessageGetPointsRemarquables(String SITE_ID) throws JSONException {
        // Site-only POI request. The random POI builder further down adds a count.
        JSONObject obj = new JSONObject();
        obj.put("Function","GET_POI_V2");
        obj.put("SITE_ID",SITE_ID);

        return obj.toString();
    }

    /**
     * The check and get pass builders take PARTNER_ID, UID, SITE_ID, APP_ID in this order. The
     * later twins with a suffix in the command take their own argument orders, so match the
     * parameter list when switching between them.
     */
    public static String generateMessageCheckActivatedPass(String PARTNER_ID, String UID, String SITE_ID, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","CHECK_ACTIVATED_PASS");

        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID",SITE_ID);
        obj.put("APP_ID",APP_ID);

        return obj.toString();
    }

    public static String generateMessageGetMyPass(String PARTNER_ID, String UID, String SITE_ID, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","GET_MY_PASS");

        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("SITE_ID",SITE_ID);
        obj.put("APP_ID",APP_ID);

        return obj.toString();
    }

    /**
     * The reset and cancel-holder builders take identical arguments and keys and differ only in
     * the command. ACTIVED_PASS is spelled this way in every builder that carries it.
     */
    public static String generateMessageResetPass(String PARTNER_ID, String UID, String ACTIVED_PASS) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","RESET_PASS");

        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("ACTIVED_PASS",ACTIVED_PASS);

        return obj.toString();
    }

    public static String generateMessageCancelHolderRfid(String PARTNER_ID, String UID, String ACTIVED_PASS) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","CANCEL_HOLDER_RFID");

        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("ACTIVED_PASS",ACTIVED_PASS);

        return obj.toString();
    }

    /**
     * All nine parameters map to keys of the same name, each written once.
     * generateMessageSubscribePassOdoo repeats the same nine keys under another command.
     */
    public static String generateMessageSubscribePass(String PARTNER_ID, String UID, String APP_ID, String SITE_ID, String ACTIVED_PASS, String PASS_ID, String SUPPORT, String CUSTOMER_NUMBER_HOLDER, String RFID_UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","ACTIVE_PASS");
        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("APP_ID",APP_ID);
        obj.put("SITE_ID",SITE_ID);
        obj.put("ACTIVED_PASS",ACTIVED_PASS);
        obj.put("PASS_ID",PASS_ID);
        obj.put("SUPPORT",SUPPORT);
        obj.put("CUSTOMER_NUMBER_HOLDER",CUSTOMER_NUMBER_HOLDER);
        obj.put("RFID_UID",RFID_UID);

        return obj.toString();
    }

    /**
     * SUPPORT and RFID_UID are both always written, each as given, whatever the chosen support is.
     */
    public static String generateMessageChangeSupportPass(String SITE_ID, String PARTNER_ID, String UID, String ACTIVED_PASS, String SUPPORT, String RFID_UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","CHANGE_SUPPORT_PASS");
        obj.put("SITE_ID",SITE_ID);
        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("ACTIVED_PASS",ACTIVED_PASS);
        obj.put("SUPPORT",SUPPORT);
        obj.put("RFID_UID",RFID_UID);

        return obj.toString();
    }

    /**
     * Cancels by active pass id with site and identity; there is no support or RFID field.
     */
    public static String generateMessageCancelActivedPass(String SITE_ID, String PARTNER_ID, String UID, String ACTIVED_PASS) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","CANCEL_ACTIVED_PASS");
        obj.put("SITE_ID",SITE_ID);
        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("ACTIVED_PASS",ACTIVED_PASS);

        return obj.toString();
    }

    public static String generateMessageCheckEnabledRfidPass(String PARTNER_ID, String UID, String RFID_UID, String SUPPORT) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","CHECK_ENABLED_RFID_PASS");

        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("RFID_UID",RFID_UID);
        // The SUPPORT parameter is written under PASS_TYPE here, while the other pass builders
        // write it under SUPPORT.
        obj.put("PASS_TYPE",SUPPORT);

        return obj.toString();
    }

    public static String generateMessageUpdateHolderWithoutAccount(String PARTNER_ID, String UID, String ACTIVED_PASS, String FIRSTNAME, String LASTNAME, String BIRTHDAY, String SUPPORT) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","UPDATE_HOLDER_WITHOUT_ACCOUNT");

        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("ACTIVED_PASS",ACTIVED_PASS);
        obj.put("FIRSTNAME",FIRSTNAME);
        obj.put("LASTNAME",LASTNAME);
        // BIRTHDAY is a caller-formatted String. No date parsing or validation happens here, so
        // its format is fixed by the caller.
        obj.put("BIRTHDAY",BIRTHDAY);
        obj.put("SUPPORT",SUPPORT);

        return obj.toString();
    }

    /**
     * The catalogue request orders its arguments PARTNER_ID, UID, APP_ID, SITE_ID. The buy builder
     * below inserts PASS_ID and DATE between UID and APP_ID.
     */
    public static String generateMessageGetCataloguePass(String PARTNER_ID, String UID, String APP_ID, String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","GET_CATALOGUE_PASS");

        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("APP_ID",APP_ID);
        obj.put("SITE_ID",SITE_ID);

        return obj.toString();
    }

    public static String generateMessageBuyPass(String PARTNER_ID, String UID, String PASS_ID, String DATE, String APP_ID, String SITE_ID, String QUANTITY) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","BUY_PASS");

        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("PASS_ID",PASS_ID);
        obj.put("DATE",DATE);
        obj.put("APP_ID",APP_ID);
        obj.put("SITE_ID",SITE_ID);
        // QUANTITY is a String, so a quantity of two goes out as "2", quoted, not as the number 2.
        // DATE is likewise a preformatted string.
        obj.put("QUANTITY",QUANTITY);

        return obj.toString();
    }

    /**
     * EMAIL is sent as given, with no format check, next to the caller's identity.
     */
    public static String generateMessageCheckEmail(String PARTNER_ID, String UID, String EMAIL) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","CHECK_EMAIL");

        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("EMAIL",EMAIL);

        return obj.toString();
    }

    /**
     * Identifies the holder by customer number, where the without-account builder sends first
     * name, last name and birthday.
     */
    public static String generateMessageUpdateHolderWithAccount(String PARTNER_ID, String UID, String APP_ID, String ACTIVED_PASS, String CUSTOMER_NUMBER_HOLDER) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","UPDATE_HOLDER_WITH_ACCOUNT");

        obj.put("PARTNER_ID",PARTNER_ID);
        obj.put("UID",UID);
        obj.put("APP_ID",APP_ID);
        obj.put("ACTIVED_PASS",ACTIVED_PASS);
        obj.put("CUSTOMER_NUMBER_HOLDER",CUSTOMER_NUMBER_HOLDER);

        return obj.toString();
    }

    /**
     * The shuttle builders here send only SITE_ID for lines and stops and for realtime positions.
     * The nearest-stops builder adds double coordinates.
     */
    public static String generateMessageGetLineAndStops(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","GET_LINE_AND_STOPS");
        obj.put("SITE_ID",SITE_ID);

        return obj.toString();
    }

    /**
     * Differs from the line and stops request only in its command string.
     */
    public static String generateMessageGetNavetteRealtime(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","UPDATEMAPBUSREALTIME");
        obj.put("SITE_ID",SITE_ID);

        return obj.toString();
    }

    /**
     * The double coordinates follow the NaN and infinity rule: such a value makes put throw
     * JSONException, and no message is produced.
     */
    public static String generateMessageGetNearestStopsFromPerson(String SITE_ID, double LATITUDE, double LONGITUDE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","GET_NEAREST_STOPS_FROM_PERSON");
        obj.put("SITE_ID",SITE_ID);
        obj.put("LATITUDE",LATITUDE);
        obj.put("LONGITUDE",LONGITUDE);

        return obj.toString();
    }

    public static String generateMessageGetRandomPoi(String SITE_ID, int NBRE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function","GET_RANDOM_POI_V2");
        obj.put("SITE_ID",SITE_ID);
        // NBRE is an int and goes out as a JSON number, so 3 becomes "NBRE":3. Zero or negative
        // counts are sent unchanged, without a check.
        obj.put("NBRE",NBRE);

        return obj.toString();
    }

    /**
     * Reads the stored forfait using the same three identity keys the SET_FORFAIT builder writes,
     * in a different parameter order.
     */
    public static String generateMessageGetForfait(String APP_ID, String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FORFAIT");

        obj.put("APP_ID", APP_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Site-only alert request. generateMessageGetAlertOdoo later has the same shape under another
     * command.
     */
    public static String generateMessageGetAlerte(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_MESSAGE_ALERTE");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * Site-only request for alternative aerial positions.
     */
    public static String generateMessageGetAlterAerial(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_POSITION_ALTER_AERIAL");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * Tracking message naming a MODULE for one site and app. It carries no partner or user
     * identity.
     */
    public static String generateMessageMonitoringModule(String SITE_ID, String APP_ID, String MODULE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CLICK_TRACKING");
        obj.put("SITE_ID", SITE_ID);
        obj.put("APP_ID", APP_ID);
        obj.put("MODULE", MODULE);

        return obj.toString();
    }

    /**
     * Site-only combined request for pistes and aerials; the separate builders above also take a
     * season.
     */
    public static String generateMessageGetPistesEtAerials(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PISTES_AERIALS");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * Sends only the two identity keys, with no site or app id.
     */
    public static String generateMessageGetMotDePasse(String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PASSWORD");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    public static String generateMessageSendNotifToOneUser(String SITE_ID, String NOTIF_ID, String YOUSTITINOTIFICATIONT, String YOUSTITIMESSAGE, String PARTNER_ID, String ACTION) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SENDNOTIFICATION_ONE_USER");
        obj.put("SITE_ID", SITE_ID);
        obj.put("NOTIF_ID", NOTIF_ID);
        // The third parameter is written under TITRE and the fourth under MESSAGE. ACTION is a
        // String passed through unchanged.
        obj.put("TITRE", YOUSTITINOTIFICATIONT);
        obj.put("MESSAGE", YOUSTITIMESSAGE);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("ACTION", ACTION);

        return obj.toString();
    }

    /**
     * Site-only request for photo and video zones.
     */
    public static String generateMessageGetZonesPhotoVideo(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PHOTO_CAMERA");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    public static String generateMessageGetArticle(String PARTNER_ID, String UID, String APP_ID, String SITE_ID, String LANGUAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_MY_ARTICLE");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);
        // LANGUAGE goes out under LANG here and in generateMessageGetOneArticle. The diary, news
        // and POI builders further down write LANGUAGE instead.
        obj.put("LANG", LANGUAGE);

        return obj.toString();
    }

    /**
     * PARK is a caller string. The map-park builder further down takes the same four arguments in
     * the same order under another command.
     */
    public static String generateMessageGetInfosAttractions(String PARTNER_ID, String UID, String SITE_ID, String PARK) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_ATTRACTION");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARK", PARK);

        return obj.toString();
    }

    /**
     * The RFID association builders name the partner parameter PARTNER but write it under
     * PARTNER_ID. Get, set and delete share the first four arguments; set adds ID_RFID and PSEUDO,
     * and delete adds ID_RFID.
     */
    public static String generateMessageGetAssociationRfid(String PARTNER, String UID, String APP_ID, String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ASSOCIATION_RFID");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * ID_RFID keeps its own name here, unlike the support association builder further down, which
     * renames it.
     */
    public static String generateMessageSetAssociationRfid(String PARTNER, String UID, String APP_ID, String SITE_ID, String ID_RFID, String PSEUDO) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SET_ASSOCIATION_RFID");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("ID_RFID", ID_RFID);
        obj.put("PSEUDO", PSEUDO);

        return obj.toString();
    }

    /**
     * Same first five keys as the set builder, without PSEUDO.
     */
    public static String generateMessageDeleteAssociationRfid(String PARTNER, String UID, String APP_ID, String SITE_ID, String ID_RFID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "DELETE_ASSOCIATION_RFID");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("ID_RFID", ID_RFID);

        return obj.toString();
    }

    /**
     * Same arguments and keys as generateMessageGetInfosAttractions, under the map-park command.
     */
    public static String generateMessageGetInfoMapPark(String PARTNER_ID, String UID, String SITE_ID, String PARK) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_MAP_PARK");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARK", PARK);

        return obj.toString();
    }

    /**
     * Adds ARTICLE_ID to the article-list keys. LANGUAGE again goes out under LANG.
     */
    public static String generateMessageGetOneArticle(String PARTNER_ID, String UID, String APP_ID, String SITE_ID, String ARTICLE_ID, String LANGUAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ONE_ARTICLE");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("ARTICLE_ID", ARTICLE_ID);
        obj.put("LANG", LANGUAGE);

        return obj.toString();
    }

    /**
     * Sends both ARTICLE_ID and ITEM_ID, so the caller identifies the item within its article.
     */
    public static String generateMessageConsumeOneItem(String PARTNER_ID, String UID, String APP_ID, String SITE_ID, String ARTICLE_ID, String ITEM_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CONSUME_ONE_ITEM");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("ARTICLE_ID", ARTICLE_ID);
        obj.put("ITEM_ID", ITEM_ID);

        return obj.toString();
    }

    /**
     * App-scoped only, with no site or user.
     */
    public static String generateMessageGetPubliciteForApp(String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PUBLICITE_FOR_APP");
        obj.put("APP_ID", APP_ID);

        return obj.toString();
    }

    /**
     * Site-only link request. The next builder adds partner and user identity under a different
     * command.
     */
    public static String generateMessageGetLinks(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_LINKS_APP");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    public static String generateMessageGetLinkOdoo(String SITE_ID, String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_LINKS_APP_ODOO");
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Argument order here is PARTNER, APP_ID, SITE_ID, UID, unlike the pass builders above. The
     * keys are unaffected, but call sites must follow this order.
     */
    public static String generateMessageGetAllActivedPass(String PARTNER, String APP_ID, String SITE_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_ACTIVED_PASS");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("APP_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * The QR code and RFID lookups share PARTNER, SITE_ID and UID, then the pass or RFID id. Their
     * later twins add CHECK_VALIDITY.
     */
    public static String generateMessageGetPassQrCode(String PARTNER, String SITE_ID, String UID, String ACTIVED_PASS) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PASS_QR_CODE");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("ACTIVED_PASS", ACTIVED_PASS);

        return obj.toString();
    }

    /**
     * Same shape as the QR code lookup, with RFID_UID in place of ACTIVED_PASS.
     */
    public static String generateMessageGetPassRfid(String PARTNER, String SITE_ID, String UID, String RFID_UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PASS_RFID");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("RFID_UID", RFID_UID);

        return obj.toString();
    }

    /**
     * Records a discovered POI. POI_ID is the fourth argument, after site and identity.
     */
    public static String generateMessagePoiV2Discovered(String SITE_ID, String PARTNER, String UID, String POI_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "INSERT_POI_V2_DISCOVERED");
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("POI_ID", POI_ID);

        return obj.toString();
    }

    /**
     * Sends only the app and identity keys, with no site.
     */
    public static String generateMessageDeleteAccount(String APP_ID, String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "DELETE_ACCOUNT");

        obj.put("APP_ID", APP_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Four keys: partner under PARTNER_ID, plus site, app and user.
     */
    public static String generateMessageGetQRcodeMaster(String PARTNER, String SITE_ID, String APP_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_QR_CODE_MASTER");

        obj.put("PARTNER_ID", PARTNER);
        obj.put("SITE_ID", SITE_ID);
        obj.put("APP_ID", APP_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Unlike the single-association delete builders, no ID_RFID is sent; the partner goes out
     * under PARTNER_ID.
     */
    public static String generateMessageDeleteAllAssociationByPartner(String PARTNER, String SITE_ID, String APP_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "DELETE_ALL_ASSOCIATION_BY_CUSTOMER");

        obj.put("PARTNER_ID", PARTNER);
        obj.put("SITE_ID", SITE_ID);
        obj.put("APP_ID", APP_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    public static String generateMessageSetAssociationSupport(String PARTNER, String UID, String APP_ID, String SITE_ID, String ID_RFID, String PSEUDO) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SET_ASSOCIATION_SUPPORT");

        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);
        // The ID_RFID parameter goes out under SUPPORT_ID here, whereas the matching delete
        // builder below writes ID_RFID.
        obj.put("SUPPORT_ID", ID_RFID);
        obj.put("PSEUDO", PSEUDO);

        return obj.toString();
    }

    /**
     * Keeps the ID_RFID key even though the set builder above writes that id under SUPPORT_ID.
     */
    public static String generateMessageDeleteAssociationSupport(String PARTNER_ID, String UID, String APP_ID, String SITE_ID, String ID_RFID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "DELETE_ASSOCIATION_SUPPORT");

        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("ID_RFID", ID_RFID);

        return obj.toString();
    }

    /**
     * Offline notification requests send site and identity. The zone request that follows sends
     * the site only.
     */
    public static String generateMessageGetNotifOffline(String SITE_ID, String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_NOTIFICATION_OFFLINE");

        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    public static String generateMessageGetZoneOffline(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ZONES_NOTIF_OFFLINE");

        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * Entering a zone adds ZONE_ID and the notification id to site and identity.
     */
    public static String generateMessageInsertZoneOffline(String SITE_ID, String UID, String PARTNER_ID, String ZONE_ID, String NOTIFICATION_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "INSERT_ENTER_ZONE_OFFLINE");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("ZONE_ID", ZONE_ID);
        // NOTIFICATION_ID is renamed to NOTIF_ID on the way out.
        obj.put("NOTIF_ID", NOTIFICATION_ID);

        return obj.toString();
    }

    /**
     * Same four keys as generateMessageCheckActivatedPass, under a different command.
     */
    public static String generateMessageCheckActivatedPassOdoo(String PARTNER, String UID, String SITE_ID, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CHECK_ACTIVATED_PASS_ODOO");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("APP_ID", APP_ID);
        return obj.toString();
    }

    public static String generateMessageGetMyPassOdoo(String PARTNER, String UID, String SITE_ID, String APP_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_MY_PASS_ODOO");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        return obj.toString();
    }

    /**
     * Same three keys as the builder above, under a different command.
     */
    public static String generateMessageGetAllMyPass(String PARTNER_ID, String UID, String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_MY_PASS_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        return obj.toString();
    }

    /**
     * Same nine parameters and keys as generateMessageSubscribePass; only the command differs.
     */
    public static String generateMessageSubscribePassOdoo(String PARTNER, String UID, String APP_ID, String SITE_ID, String ACTIVED_PASS, String PASS_ID, String SUPPORT, String CUSTOMER_NUMBER_HOLDER, String RFID_UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "ACTIVE_PASS_ODOO");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("APP_ID", APP_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("ACTIVED_PASS", ACTIVED_PASS);
        obj.put("PASS_ID", PASS_ID);
        obj.put("SUPPORT", SUPPORT);
        obj.put("CUSTOMER_NUMBER_HOLDER", CUSTOMER_NUMBER_HOLDER);
        obj.put("RFID_UID", RFID_UID);
        return obj.toString();
    }

    /**
     * Same four keys as generateMessageCancelActivedPass, under a different command.
     */
    public static String generateMessageCancelActivedPassOdoo(String SITE_ID, String PARTNER_ID, String UID, String ACTIVED_PASS) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CANCEL_ACTIVED_PASS_ODOO");
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("ACTIVED_PASS", ACTIVED_PASS);
        return obj.toString();
    }

    /**
     * Same six keys as generateMessageChangeSupportPass, under a different command.
     */
    public static String generateMessageChangeSupportPassOdoo(String SITE_ID, String PARTNER_ID, String UID, String ACTIVED_PASS, String SUPPORT, String RFID_UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CHANGE_SUPPORT_PASS_ODOO");
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("ACTIVED_PASS", ACTIVED_PASS);
        obj.put("SUPPORT", SUPPORT);
        obj.put("RFID_UID", RFID_UID);
        return obj.toString();
    }

    /**
     * Unlike the earlier RFID check, this one sends SITE_ID and has no PASS_TYPE key.
     */
    public static String generateMessageCheckEnabledRfidPassOdoo(String SITE_ID, String PARTNER_ID, String UID, String RFID_UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CHECK_ENABLED_RFID_PASS_ODOO");
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("RFID_UID", RFID_UID);
        return obj.toString();
    }

    /**
     * The parameter list starts with SITE_ID. Otherwise it carries the same fields as the earlier
     * without-account builder plus SITE_ID.
     */
    public static String generateMessageUpdateHolderWithoutAccountOdoo(String SITE_ID, String PARTNER_ID, String UID, String ACTIVED_PASS, String FIRSTNAME, String LASTNAME, String BIRTHDAY, String SUPPORT) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "UPDATE_HOLDER_WITHOUT_ACCOUNT_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("ACTIVED_PASS", ACTIVED_PASS);
        obj.put("FIRSTNAME", FIRSTNAME);
        obj.put("LASTNAME", LASTNAME);
        obj.put("BIRTHDAY", BIRTHDAY);
        obj.put("SUPPORT", SUPPORT);
        return obj.toString();
    }

    /**
     * Sends SITE_ID where the earlier with-account builder sends APP_ID.
     */
    public static String generateMessageUpdateHolderWithAccountOdoo(String PARTNER_ID, String UID, String SITE_ID, String ACTIVED_PASS, String CUSTOMER_NUMBER_HOLDER) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "UPDATE_HOLDER_WITH_ACCOUNT_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("ACTIVED_PASS", ACTIVED_PASS);
        obj.put("CUSTOMER_NUMBER_HOLDER", CUSTOMER_NUMBER_HOLDER);
        return obj.toString();
    }

    /**
     * SITE_ID is the first parameter but is written last. JSON object members are unordered, so
     * the write order has no meaning.
     */
    public static String generateMessageCancelHolderRfidOdoo(String SITE_ID, String PARTNER_ID, String UID, String ACTIVED_PASS) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CANCEL_HOLDER_RFID_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("ACTIVED_PASS", ACTIVED_PASS);
        obj.put("SITE_ID", SITE_ID);
        return obj.toString();
    }

    /**
     * Three keys only; unlike the earlier all-active-passes builder, no APP_ID is written.
     */
    public static String generateMessageGetAllActivedPassOdoo(String PARTNER, String SITE_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_ACTIVED_PASS_ODOO");

        obj.put("PARTNER_ID", PARTNER);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    public static String generateMessageGetPassQrCodeOdoo(String PARTNER, String SITE_ID, String UID, String ACTIVED_PASS, Boolean CHECKVALIDITY) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PASS_QR_CODE_ODOO");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("ACTIVED_PASS", ACTIVED_PASS);
        // CHECKVALIDITY is a boxed Boolean. true and false become unquoted JSON literals, while
        // null makes put remove the key, so the message then has no CHECK_VALIDITY field at all.
        obj.put("CHECK_VALIDITY", CHECKVALIDITY);

        return obj.toString();
    }

    /**
     * Same CHECK_VALIDITY rule as the QR code lookup above: a null argument leaves the key out.
     */
    public static String generateMessageGetPassRfidOdoo(String PARTNER, String SITE_ID, String UID, String RFID_UID, Boolean CHECKVALIDITY) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PASS_RFID_ODOO");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("RFID_UID", RFID_UID);
        obj.put("CHECK_VALIDITY", CHECKVALIDITY);

        return obj.toString();
    }

    /**
     * SEASON goes out under SAISON, matching the other seasonal builders.
     */
    public static String generateMessagePisteDetailsNordique(String SITE_ID, String SEASON) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PISTES_NORDIQUE");
        obj.put("SAISON", SEASON);
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * Site-only summary for the same piste family as the builder above.
     */
    public static String generateMessagePisteSyntheseNordique(String SITEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_PISTE_RESUME_NIVEAU_NORDIQUE");
        obj.put("SITE_ID", SITEID);

        return obj.toString();
    }

    /**
     * The partner goes out under PARTNER_ID and SITEID under SITE_ID.
     */
    public static String generateMessageGetMyBenefs(String PARTNER, String UID, String SITEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_MY_BENEFS");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITEID);

        return obj.toString();
    }

    public static String generateMessageChooseBenef(String PARTNER_ID, String UID, String SITEID, String BENEF_ID, String IDTRINUM) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "CHOOSE_BENEF");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITEID);
        obj.put("BENEF_ID", BENEF_ID);
        // The fifth parameter goes out under ARTICLE_ID, not under its own name.
        obj.put("ARTICLE_ID", IDTRINUM);

        return obj.toString();
    }

    /**
     * Site-only request for all route info; generateMessageRoute writes the same key under another
     * command.
     */
    public static String generateMessageGetAllInfoRoute(String SITEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_INFO_ROUTE");
        obj.put("SITE_ID", SITEID);

        return obj.toString();
    }

    /**
     * The parking, quiz and beacon builders take SITE_ID, PARTNER_ID, UID in that order, though
     * the keys are written in another order.
     */
    public static String generateMessageParking(String SITE_ID, String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_PARKING");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        return obj.toString();
    }

    public static String generateMessageQuizz(String SITE_ID, String PARTNER_ID, String UID, Boolean children) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_QUIZZ");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        // children is a boxed Boolean, so null removes CHILDREN instead of sending false.
        obj.put("CHILDREN", children);
        return obj.toString();
    }

    /**
     * Same three keys as the parking builder, under the beacons command.
     */
    public static String generateMessageBeacons(String SITE_ID, String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_BEACONS");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        return obj.toString();
    }

    public static String generateMessageIncontournable(String SITE_ID, boolean children) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_INCONTOURNABLE");
        obj.put("SITE_ID", SITE_ID);
        // children is a primitive boolean, so this key is always present. Its name is CHILDRENS,
        // with a trailing S, unlike the CHILDREN key the other builders use.
        obj.put("CHILDRENS", children);
        return obj.toString();
    }

    /**
     * Site-only request.
     */
    public static String generateMessageBaroque(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_BAROQUE");
        obj.put("SITE_ID", SITE_ID);
        return obj.toString();
    }

    /**
     * Site-only alert request, shaped like generateMessageGetAlerte.
     */
    public static String generateMessageGetAlertOdoo(String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALERT_ODOO");
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * SEASON goes out under SAISON, as in the other seasonal builders.
     */
    public static String generateMessageGetOuvertures(String SITE_ID, String SEASON) throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_OUVERTURES");
        obj.put("SITE_ID", SITE_ID);
        obj.put("SAISON", SEASON);

        return obj.toString();
    }

    /**
     * Two-argument overload. It sends a different command from the one-argument overload. Its
     * output matches the three-argument generateCourseOdoo without PARTNER_ID, and a null children
     * drops CHILDREN.
     */
    public static String generateMessageParcoursEtape(String SITE_ID, Boolean children) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_COURSES_ODOO");
        obj.put("SITE_ID", SITE_ID);
        obj.put("CHILDREN", children);

        return obj.toString();
    }

    /**
     * For the same arguments this produces exactly what generateWaypointCourseOdoo produces: same
     * command, same keys.
     */
    public static String generateMessageEtapesParcoursOdoo(String SITE_ID, String COURSE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_WAYPOINT_FROM_COURSE_ODOO");
        obj.put("SITE_ID", SITE_ID);
        obj.put("COURSE_ID", COURSE_ID);

        return obj.toString();
    }

    /**
     * Word-search request with site, identity and the CHILDREN flag. A null Boolean omits the
     * flag.
     */
    public static String generateMessageGetWordSearch(String SITE_ID, String PARTNER, String UID, Boolean children) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_WORDSEARCH_ODOO");
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("CHILDREN", children);

        return obj.toString();
    }

    /**
     * Three keys: the site plus PARTNER under PARTNER_ID and UID.
     */
    public static String generateMessageGetAttractionsOdoo(String PARTNER, String UID, String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_INFO_ATTRACTION_ODOO");
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Identity only, with no site key.
     */
    public static String generateMessagePatrollerAdvice(String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PATROLLERS_ADVICE");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * The partner goes out under PARTNER_ID, with UID and SITE_ID.
     */
    public static String generateMessageFavorite(String PARTNER, String UID, String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FAVORITE_ODOO");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * One-argument overload, sending SITE_ID only, with no PARTNER_ID and no CHILDREN. The
     * three-argument overload below adds both.
     */
    public static String generateCourseOdoo(String SITE_ID) throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("Function","GET_COURSES_ODOO");
        obj.put("SITE_ID",SITE_ID);
        return obj.toString();
    }

    /**
     * With children set to null, CHILDREN is dropped, and the message equals the one-argument
     * overload's output plus PARTNER_ID.
     */
    public static String generateCourseOdoo(String PARTNER, String SITE_ID, Boolean children) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_COURSES_ODOO");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("SITE_ID", SITE_ID);
        obj.put("CHILDREN", children);

        return obj.toString();
    }

    /**
     * Same output as generateMessageEtapesParcoursOdoo for the same arguments.
     */
    public static String generateWaypointCourseOdoo(String SITEID, String COURSEID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_WAYPOINT_FROM_COURSE_ODOO");
        obj.put("SITE_ID", SITEID);
        obj.put("COURSE_ID", COURSEID);

        return obj.toString();
    }

    public static String generateMessageGetTagsGrouped(String SITE_ID, String PARTNER_ID, String UID, JSONObject args) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_TAGS_GROUPED");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        // args is a caller-built JSONObject nested under ARGS. toString runs before the method
        // returns, so the string reflects args as it is at call time, and later changes to args do
        // not alter it. A null args drops the ARGS key.
        obj.put("ARGS", args);

        return obj.toString();
    }

    /**
     * Three keys: the partner under PARTNER_ID, plus user and site.
     */
    public static String generateMessageGetWebcamsOdoo(String PARTNER, String UID, String SITE_ID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_WEBCAMS_ODOO");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);

        return obj.toString();
    }

    /**
     * Nests args under ARGS by the same rule as generateMessageGetTagsGrouped: serialized at call
     * time, and dropped if null.
     */
    public static String generateMessageSaveTag(String SITE_ID, String PARTNER_ID, String UID, JSONObject args) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SAVE_TAGS_ODOO");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("ARGS", args);

        return obj.toString();
    }

    /**
     * The activity, restaurant and shop builders take identical arguments and write identical
     * keys; only the command differs. CHILDREN is a primitive boolean here, so it is always
     * present.
     */
    public static String generateMessageGetActivities(String SITE_ID, String PARTNER_ID, String UID, boolean children) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_ACTIVITY");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("CHILDREN", children);

        return obj.toString();
    }

    /**
     * Same arguments and keys as generateMessageGetActivities, under the restaurants command.
     */
    public static String generateMessageGetRestaurant(String SITE_ID, String PARTNER_ID, String UID, boolean children) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_RESTAURANT");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("CHILDREN", children);

        return obj.toString();
    }

    /**
     * Same arguments and keys as generateMessageGetActivities, under the shops command.
     */
    public static String generateMessageGetShop(String SITE_ID, String PARTNER_ID, String UID, boolean children) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_SHOPS");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("CHILDREN", children);

        return obj.toString();
    }

    /**
     * Adds LANGUAGE, written under LANGUAGE rather than LANG as in the article builders.
     */
    public static String generateMessageGetDiaries(String SITE_ID, String PARTNER_ID, String UID, boolean children, String LANGUAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_DIARY_INTERVAL");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("CHILDREN", children);
        obj.put("LANGUAGE", LANGUAGE);

        return obj.toString();
    }

    /**
     * Same as the diaries builder without CHILDREN.
     */
    public static String generateMessageGetFirstDiary(String SITE_ID, String PARTNER_ID, String UID, String LANGUAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FIRST_DIARY_INTERVAL");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("LANGUAGE", LANGUAGE);

        return obj.toString();
    }

    /**
     * ARGS nesting follows the same rule as generateMessageGetTagsGrouped.
     */
    public static String generateMessageGetLastTag(String SITE_ID, String PARTNER_ID, String UID, JSONObject args) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_LAST_TAGS");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("ARGS", args);

        return obj.toString();
    }

    /**
     * Identity only: the partner under PARTNER_ID plus UID.
     */
    public static String generateMessageGetNumberFriends(String PARTNER, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_NUMBER_FRIENDS");

        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER);

        return obj.toString();
    }


    /**
     * Parameter order here is PARTNER_ID, SITE_ID, UID, unlike the diary builders, which start
     * with SITE_ID.
     */
    public static String generateMessageGetActualite(String PARTNER_ID, String SITE_ID, String UID, boolean children, String LANGUAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_ACTUALITY");

        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("CHILDREN", children);
        obj.put("LANGUAGE", LANGUAGE);

        return obj.toString();
    }

    /**
     * Same four keys as generateMessageGetFirstDiary, under a different command.
     */
    public static String generateMessageGetCelebrationDiary(String SITE_ID, String PARTNER_ID, String UID, String LANGUAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_DIARY_INTERVAL_CELEBRATION");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("LANGUAGE", LANGUAGE);

        return obj.toString();
    }


    /**
     * Argument order is PARTNER_ID, UID, SITE_ID, LANGUAGE. generateMessageGetPoiHome takes the
     * same four keys but starts with SITE_ID.
     */
    public static String generateMessagePoi(String PARTNER_ID, String UID, String SITE_ID, String LANGUAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_POI");

        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("LANGUAGE", LANGUAGE);

        return obj.toString();
    }

    /**
     * Same keys as generateMessagePoi, in a different parameter order.
     */
    public static String generateMessageGetPoiHome(String SITE_ID, String PARTNER_ID, String UID, String LANGUAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_POI_APPROFONDIR");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("LANGUAGE", LANGUAGE);

        return obj.toString();
    }

    /**
     * RANDOM is a String passed through unchanged; nothing random is generated here.
     */
    public static String generateMessageGetPhotoOdoo(String SITE_ID, String PARTNER_ID, String UID, String RANDOM) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PHOTO_ODOO");

        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("RANDOM", RANDOM);

        return obj.toString();
    }

    /**
     * COURSE_ID goes out under PARCOURS_ID. NOTATION is a String, so a rating of 4 arrives as "4",
     * quoted.
     */
    public static String generateMessageSetNotationParcours(String SITE_ID, String PARTNER_ID, String UID, String COURSE_ID, String NOTATION) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SET_NOTATION_PARCOURS");

        obj.put("SITE_ID", SITE_ID);
        obj.put("PARCOURS_ID", COURSE_ID);
        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("NOTATION", NOTATION);

        return obj.toString();
    }

    /**
     * The LANG parameter is written under LANGUAGE.
     */
    public static String generateMessageGetAllPrayers(String SITE_ID, String LANG) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_PRAYERS_ODOO");

        obj.put("SITE_ID", SITE_ID);
        obj.put("LANGUAGE", LANG);

        return obj.toString();
    }

    /**
     * CODE_PELERINAGE goes out under PILGRIMAGE_CODE.
     */
    public static String generateMessageAddPilgrimage(String SITE_ID, String PARTNER_ID, String UID, String CODE_PELERINAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "ADD_PILGRIMAGE_USER");

        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);
        obj.put("PILGRIMAGE_CODE", CODE_PELERINAGE);

        return obj.toString();
    }

    /**
     * Site and identity only; the single-pilgrimage builder below writes the same three keys.
     */
    public static String generateMessageGetAllPilgrimage(String SITE_ID, String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_PILGRIMAGE");

        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Same three keys as the list builder above, under a different command.
     */
    public static String generateMessageGetPilgrimage(String SITE_ID, String PARTNER_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_PILGRIMAGE");

        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Argument order is UID, PARTNER_ID, SITE_ID, args, the reverse of the other tag builders.
     * ARGS nesting follows the rule in generateMessageGetTagsGrouped.
     */
    public static String generateMessageSaveTagApp(String UID, String PARTNER_ID, String SITE_ID, JSONObject args) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SAVE_TAG_APP");

        obj.put("UID", UID);
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("ARGS", args);

        return obj.toString();
    }

    /**
     * The partner goes out under PARTNER_ID, with site, user and LANGUAGE.
     */
    public static String generateMessageCelebrationDaily(String PARTNER, String SITE_ID, String UID, String LANGUAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_CELEBRATION_DAILY");

        obj.put("PARTNER_ID", PARTNER);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("LANGUAGE", LANGUAGE);

        return obj.toString();
    }

    /**
     * A null CHECK_VALIDITY removes that key, as in the single QR code lookup.
     */
    public static String generateMessageGetAllPassQrCodeOdoo(String PARTNER_ID, String SITE_ID, String UID, String ACTIVED_PASS, Boolean CHECK_VALIDITY) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_PASS_QR_CODE_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("ACTIVED_PASS", ACTIVED_PASS);
        obj.put("CHECK_VALIDITY", CHECK_VALIDITY);

        return obj.toString();
    }

    /**
     * Same null rule for CHECK_VALIDITY as the all-QR-code builder above.
     */
    public static String generateMessageGetAllPassRfidOdoo(String PARTNER_ID, String SITE_ID, String UID, String RFID_UID, Boolean CHECK_VALIDITY) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ALL_PASS_RFID_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("RFID_UID", RFID_UID);
        obj.put("CHECK_VALIDITY", CHECK_VALIDITY);

        return obj.toString();
    }

    /**
     * The newer friend builders write FRIEND_TOKEN instead of TOKEN_FRIEND and include SITE_ID.
     * TITRE and MESSAGE are caller texts sent as given.
     */
    public static String generateMessageSendFriendRequestOdoo(String PARTNER, String SITE_ID, String UID, String FRIEND_TOKEN, String TITRE, String MESSAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SEND_FRIEND_REQUEST_ODOO");
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER);
        obj.put("FRIEND_TOKEN", FRIEND_TOKEN);
        obj.put("UID", UID);
        obj.put("TITRE", TITRE);
        obj.put("MESSAGE", MESSAGE);

        return obj.toString();
    }

    /**
     * Three keys: the partner under PARTNER_ID, plus site and user.
     */
    public static String generateMessageGetAllPendingOdoo(String PARTNER, String SITE_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FRIEND_PENDING_ODOO");
        obj.put("PARTNER_ID", PARTNER);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Same three keys as the pending builder above, under a without-photo command.
     */
    public static String generateMessageGetAllPendingWithoutPhotoOdoo(String PARTNER_ID, String SITE_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FRIENDS_PENDING_WITHOUT_PHOTO_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);

        return obj.toString();
    }
    /**
     * Same three keys as the pending builders, under the account-info command.
     */
    public static String generateMessageGetAccountInfo(String PARTNER_ID, String SITE_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ACCOUNT_INFO_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * The parameter order puts FRIEND_TOKEN before UID. The remove and decline builders below take
     * the same order and keys.
     */
    public static String generateMessageAcceptFriendRequestOdoo(String PARTNER_ID, String SITE_ID, String FRIEND_TOKEN, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "ACCEPT_FRIEND_REQUEST_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("FRIEND_TOKEN", FRIEND_TOKEN);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Same three keys as the pending builders, under the friends-photo command.
     */
    public static String generateMessageGetAllFriendOdoo(String PARTNER_ID, String SITE_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_FRIENDS_PHOTO_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Same four keys and order as the accept builder, under the remove command.
     */
    public static String generateMessageRemoveFriendOdoo(String PARTNER_ID, String SITE_ID, String FRIEND_TOKEN, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "REMOVE_FRIEND_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("FRIEND_TOKEN", FRIEND_TOKEN);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Same four keys as remove, sent under the delete-request command.
     */
    public static String generateMessageDeclineRequestOdoo(String PARTNER_ID, String SITE_ID, String FRIEND_TOKEN, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "DELETE_FRIEND_REQUEST_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("FRIEND_TOKEN", FRIEND_TOKEN);
        obj.put("UID", UID);

        return obj.toString();
    }

    public static String generateMessageGetAccountPhotoOdoo(String PARTNER_ID, String SITE_ID, String UID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "GET_ACCOUNT_PHOTO_ODOO");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);

        return obj.toString();
    }

    /**
     * Carries TITRE and MESSAGE like generateMessageSendFriendRequestOdoo, but its parameter order
     * puts SITE_ID first.
     */
    public static String generateMessageSendNotifIntention(String SITE_ID, String PARTNER, String FRIEND_TOKEN, String UID, String TITRE, String MESSAGE) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SEND_NOTIF_FRIEND_ODOO");
        obj.put("SITE_ID", SITE_ID);
        obj.put("PARTNER_ID", PARTNER);
        obj.put("UID", UID);
        obj.put("FRIEND_TOKEN", FRIEND_TOKEN);
        obj.put("TITRE", TITRE);
        obj.put("MESSAGE", MESSAGE);

        return obj.toString();
    }
    /**
     * Sends the SEND_GEOLOC_STATUS command with STATUS as given, whatever the method name
     * suggests.
     */
    public static String generateMessageGetCheckPermissionsApp(String PARTNER_ID, String SITE_ID, String UID, String STATUS) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Function", "SEND_GEOLOC_STATUS");
        obj.put("PARTNER_ID", PARTNER_ID);
        obj.put("SITE_ID", SITE_ID);
        obj.put("UID", UID);
        obj.put("STATUS", STATUS);

        return obj.toString();

    }
}

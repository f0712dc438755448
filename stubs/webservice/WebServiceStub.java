/*
 * Stand-in for the app's web service (the vendor's server behind Constant.API_HOST, which can't be
 * had). A small working server on the JDK's HttpServer and org.json, bound to 127.0.0.1 only:
 * POST / takes one JSON message {"Function": NAME, ...} as ObriniaHelpers builds it and answers a
 * JSON object with the fields that the screens read; POST /upload takes the GPX tracks (multipart);
 * GET /photo/CODE serves a profile photo as a JPEG, for the friend lists. Accounts, friends,
 * positions, notifications and uploads are kept in memory; the site's content (prayers, celebrations,
 * links, zones, offline notifications, favourites) is read from stubs/webservice/content.json,
 * relative to the working directory (the project root).
 * Run alone: see README ("Stand-ins in stubs/"). Tests start it through TestWebService.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStub {

    private static final Pattern FIELD = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Path CONTENT = Paths.get("stubs", "webservice", "content.json");
    /** A position older than this leaves a friend "offline". */
    private static final long ONLINE_MS = 10 * 60 * 1000;

    static class Account {
        String uid, partnerId, email, password, firstName, lastName, pseudo, code;
        String address1 = "", address2 = "", zipCode = "", city = "", country = "", phone = "";
        String newsletter = "false", language = "FR", photo = "None";
        boolean visible = true;
        Double latitude, longitude;
        Date positionDate;
        final Set<Account> friends = new LinkedHashSet<>();
        final Set<Account> requestsFrom = new LinkedHashSet<>();
        final List<JSONObject> notifications = new ArrayList<>();
    }

    private final HttpServer server;
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Account> accounts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastAccount, lastNotification;

    private WebServiceStub(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static WebServiceStub start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WebServiceStub stub = new WebServiceStub(server);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        WebServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Web service stand-in on " + stub.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request received, in order. */
    public List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/photo/")) {
            answer = photo(path.substring(7));
            type = "image/jpeg";
        } else if (path.equals("/upload")) {
            answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body).toString().getBytes(StandardCharsets.UTF_8);
        } else {
            answer = call(new String(body, StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) out.write(answer);
        }
    }

    /** Handles one JSON message, exactly as POST / does. */
    public synchronized JSONObject call(String jsonRequest) {
        String function = "";
        try {
            JSONObject request = new JSONObject(jsonRequest);
            requests.add(request);
            function = request.optString("Function");
            return answer(function, request);
        } catch (JSONException | RuntimeException e) {
            return failure(function, "Requête invalide : " + e.getMessage());
        }
    }

    private JSONObject answer(String function, JSONObject request) throws JSONException {
        switch (function) {
            case "CREATE_ACCOUNT": return createAccount(request);
            case "AUTHENTIFICATION": return authenticate(request);
            case "AUTHENTIFICATION_GOOGLE":
            case "AUTHENTIFICATION_FACEBOOK": return authenticateByApi(request);
            case "REQUEST_RESETPASSWORD":
                return byEmail(request.optString("EMAIL")) != null ? ok(function) : failure(function, "Adresse e-mail inconnue");
            case "SEND_AVIS_APP":
                return ok(function);
            case "GET_ALL_PRAYERS_ODOO":
            case "GET_LINKS_APP_ODOO":
            case "GET_INFO_HOME_PAGE":
            case "GET_ZONES_NOTIF_OFFLINE":
            case "GET_NOTIFICATION_OFFLINE":
            case "GET_FAVORITE_ODOO":
                return content(function, content().getJSONObject(function));
            case "GET_CELEBRATION_DAILY": {
                JSONObject byLanguage = content().getJSONObject(function);
                String language = request.optString("LANGUAGE").toLowerCase(Locale.ROOT);
                return content(function, byLanguage.optJSONObject(byLanguage.has(language) ? language : "fr"));
            }
        }
        Account me = account(request);
        if (me == null) return failure(function, "Compte inconnu");
        switch (function) {
            case "GET_PASSWORD": return ok(function).put("Mdp", me.password);
            case "SET_NEWSLETTER":
                me.newsletter = request.getString("NEWSLETTER");
                return ok(function);
            case "SET_LANGUAGE":
                me.language = request.getString("LANGUAGE");
                return ok(function);
            case "GET_INFO_ACCOUNT":
            case "GET_ACCOUNT_INFO_ODOO":
                return ok(function).put("INFORMATION", new JSONArray().put(information(me))).put("PHOTO", photoOf(me));
            case "GET_ACCOUNT_PHOTO_ODOO": return ok(function).put("PHOTO", photoOf(me));
            case "UPDATE_ACCOUNT": return updateAccount(me, request);
            case "UPDATE_PHOTO":
                me.photo = request.getString("PHOTO");
                return ok(function);
            case "DELETE_ACCOUNT":
                accounts.remove(me);
                for (Account other : accounts) {
                    other.friends.remove(me);
                    other.requestsFrom.remove(me);
                }
                return ok(function);
            case "GET_FRIENDS_PHOTO":
            case "GET_FRIENDS_PHOTO_ODOO":
                return ok(function).put("Amis", people(me.friends, true)).put("Visible", me.visible);
            case "GET_FRIEND_PENDING_ODOO": return ok(function).put("Demande_amis", people(me.requestsFrom, false));
            case "REALTIMETRACKER_POSITION":
                me.latitude = request.getDouble("LATITUDE");
                me.longitude = request.getDouble("LONGITUDE");
                me.positionDate = new Date();
                return ok(function);
            case "SAVE_TAG_APP":
            case "INSERT_POI_V2_DISCOVERED":
            case "INSERT_ENTER_ZONE_OFFLINE":
                return ok(function);
            case "GET_COUNT_NEW_NOTIFICATION": {
                int unread = 0;
                for (JSONObject n : me.notifications) if (!n.getBoolean("read")) unread++;
                return ok(function).put("NOTIFICATION", new JSONArray().put(new JSONObject().put("count", String.valueOf(unread))));
            }
            case "GET_NOTIFICATION": {
                JSONArray list = new JSONArray();
                for (int i = me.notifications.size() - 1; i >= 0; i--) {
                    list.put(new JSONObject(me.notifications.get(i).toString()));
                    me.notifications.get(i).put("read", true);
                }
                return ok(function).put("NOTIFICATION", list);
            }
            case "SET_VISIBLE_FOR_FRIENDS":
                me.visible = request.getBoolean("IS_VISIBLE");
                return ok(function);
        }
        Account friend = byCode(request.optString("FRIEND_TOKEN"));
        switch (function) {
            case "SEND_FRIEND_REQUEST_ODOO": return sendFriendRequest(me, friend, request);
            case "ACCEPT_FRIEND_REQUEST_ODOO":
                if (friend == null || !me.requestsFrom.remove(friend)) return failure(function, "inconnu");
                friend.requestsFrom.remove(me);
                me.friends.add(friend);
                friend.friends.add(me);
                return ok(function);
            case "DELETE_FRIEND_REQUEST_ODOO":
                return friend != null && me.requestsFrom.remove(friend) ? ok(function) : failure(function, "inconnu");
            case "REMOVE_FRIEND_ODOO":
                if (friend == null || !me.friends.remove(friend)) return failure(function, "inconnu");
                friend.friends.remove(me);
                return ok(function);
            case "SEND_NOTIF_FRIEND_ODOO":
                if (!me.friends.contains(friend)) return failure(function, "inconnu");
                addNotification(friend, me, request);
                return ok(function);
        }
        return failure(function, "Fonction inconnue : " + function);
    }

    // Replies. Status is the JSON boolean that Cgu and Settings compare with true; STATUS is what
    // the sign-in and profile screens read.

    private static JSONObject ok(String function) throws JSONException {
        return new JSONObject().put("Function", function).put("Status", true).put("STATUS", true);
    }

    private static JSONObject failure(String function, String message) {
        try {
            return new JSONObject().put("Function", function).put("Status", false).put("STATUS", false).put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Accounts

    private Account account(JSONObject request) {
        String uid = request.optString("UID"), partnerId = request.optString("PARTNER_ID");
        for (Account a : accounts) if (!uid.isEmpty() && a.uid.equals(uid)) return a;
        for (Account a : accounts) if (a.partnerId.equals(partnerId)) return a;
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private Account byCode(String code) {
        for (Account a : accounts) if (a.code.equalsIgnoreCase(code.trim())) return a;
        return null;
    }

    private Account newAccount(JSONObject request, String password) throws JSONException {
        Account a = new Account();
        a.uid = String.valueOf(++lastAccount);
        a.partnerId = String.valueOf(100000 + lastAccount);
        a.email = request.getString("EMAIL").trim();
        a.password = password;
        a.firstName = request.optString("FIRSTNAME");
        a.lastName = request.optString("LASTNAME");
        a.pseudo = a.firstName;
        do a.code = String.format("%06X", random.nextInt(0x1000000)); while (byCode(a.code) != null);
        accounts.add(a);
        return a;
    }

    private static JSONObject identity(JSONObject reply, Account a) throws JSONException {
        return reply.put("EMAIL", a.email).put("UID", a.uid).put("PARTNER_ID", a.partnerId)
                .put("FIRSTNAME", a.firstName).put("LASTNAME", a.lastName);
    }

    private JSONObject createAccount(JSONObject request) throws JSONException {
        if (byEmail(request.getString("EMAIL")) != null) {
            return failure("CREATE_ACCOUNT", "Adresse e-mail déjà utilisée").put("RAISON", "EMAIL");
        }
        return identity(ok("CREATE_ACCOUNT"), newAccount(request, request.getString("PASSWORD")));
    }

    private JSONObject authenticate(JSONObject request) throws JSONException {
        Account a = byEmail(request.optString("EMAIL"));
        if (a == null || !a.password.equals(request.optString("PASSWORD"))) {
            return new JSONObject().put("Function", "AUTHENTIFICATION").put("LoginState", false)
                    .put("Status", "Adresse e-mail ou mot de passe incorrect");
        }
        return identity(new JSONObject().put("Function", "AUTHENTIFICATION").put("LoginState", true), a)
                .put("NEWSLETTER", a.newsletter);
    }

    /** Google or Facebook: the provider vouches for the e-mail; the account is found or made. */
    private JSONObject authenticateByApi(JSONObject request) throws JSONException {
        Account a = byEmail(request.getString("EMAIL"));
        if (a == null) a = newAccount(request, String.format("%032x", new java.math.BigInteger(128, random)));
        return identity(ok("CREATE_ACCOUNT_BY_API"), a).put("PASSWORD", a.password).put("FORFAIT", "null");
    }

    private JSONObject updateAccount(Account me, JSONObject request) throws JSONException {
        Account owner = byEmail(request.getString("EMAIL"));
        if (owner != null && owner != me) return failure("UPDATE_ACCOUNT", "Adresse e-mail déjà utilisée");
        me.firstName = request.getString("FIRSTNAME");
        me.lastName = request.getString("LASTNAME");
        me.pseudo = request.getString("PSEUDO");
        me.address1 = request.getString("ADDRESS1");
        me.address2 = request.getString("ADDRESS2");
        me.zipCode = request.getString("ZIPCODE");
        me.city = request.getString("CITY");
        me.country = request.getString("COUNTRY");
        me.email = request.getString("EMAIL").trim();
        me.phone = request.getString("PHONENUMBER");
        return ok("UPDATE_ACCOUNT");
    }

    /** The profile as "label: value" rows; the screens keep what follows the first colon. */
    private static JSONArray information(Account a) {
        String[][] rows = {{"Nom", a.lastName}, {"Prénom", a.firstName}, {"Email", a.email}, {"Adresse", a.address1},
                {"Complément", a.address2}, {"Téléphone", a.phone}, {"Code postal", a.zipCode}, {"Ville", a.city},
                {"Pays", a.country}, {"Langue", a.language}, {"Pseudo", a.pseudo}, {"Code ami", a.code}};
        JSONArray row = new JSONArray();
        for (String[] r : rows) row.put(r[0] + ": " + r[1]);
        return row;
    }

    private static JSONObject photoOf(Account a) throws JSONException {
        return new JSONObject().put("picture", a.photo);
    }

    private synchronized byte[] photo(String code) {
        Account a = byCode(code);
        return a == null || a.photo.equals("None") ? null : Base64.getMimeDecoder().decode(a.photo);
    }

    // Friends

    private JSONObject sendFriendRequest(Account me, Account friend, JSONObject request) throws JSONException {
        String refused = friend == null ? "inconnu" : friend == me ? "cest_moi" : me.friends.contains(friend) ? "deja_ami"
                : friend.requestsFrom.contains(me) ? "deja_envoye" : me.requestsFrom.contains(friend) ? "ami_attente" : null;
        if (refused != null) return failure("SEND_FRIEND_REQUEST_ODOO", refused);
        friend.requestsFrom.add(me);
        addNotification(friend, me, request);
        return ok("SEND_FRIEND_REQUEST_ODOO");
    }

    /** Friends as the lists read them; position and status come from their last REALTIMETRACKER_POSITION. */
    private JSONArray people(Set<Account> who, boolean friends) throws JSONException {
        JSONArray list = new JSONArray();
        for (Account a : who) {
            boolean located = friends && a.visible && a.positionDate != null;
            boolean online = friends && a.positionDate != null && System.currentTimeMillis() - a.positionDate.getTime() < ONLINE_MS;
            list.put(new JSONObject().put("pseudo", a.pseudo).put("token", a.code)
                    .put("status", online ? "online" : "offline")
                    .put("latitude", located ? String.valueOf(a.latitude) : "null")
                    .put("longitude", located ? String.valueOf(a.longitude) : "null")
                    .put("timeStampGPS", a.positionDate == null ? "" : date(a.positionDate))
                    .put("photo", a.photo.equals("None") ? "None" : url() + "/photo/" + a.code));
        }
        return list;
    }

    // Notifications. GET_NOTIFICATION answers {"Function", "Status": true, "STATUS": true, "NOTIFICATION":
    // [{"id": int, "title", "message", "sender" (the sender's pseudo), "date" ("yyyy-MM-dd HH:mm:ss"),
    // "read": boolean (read before this call)}]}, newest first, and marks them all read.
    // GET_COUNT_NEW_NOTIFICATION answers "NOTIFICATION": [{"count": "N"}], N the unread ones.

    private void addNotification(Account to, Account from, JSONObject request) throws JSONException {
        to.notifications.add(new JSONObject().put("id", ++lastNotification).put("title", request.optString("TITRE"))
                .put("message", request.optString("MESSAGE")).put("sender", from.pseudo)
                .put("date", date(new Date())).put("read", false));
    }

    // Site content: one data file, holding for each Function the fields of its reply
    // (GET_CELEBRATION_DAILY: one such set per language, "fr" when the asked one is missing).

    private static JSONObject content() throws JSONException {
        try {
            return new JSONObject(new String(Files.readAllBytes(CONTENT), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new JSONException("Données absentes : " + CONTENT.toAbsolutePath());
        }
    }

    private static JSONObject content(String function, JSONObject fields) throws JSONException {
        JSONObject reply = ok(function);
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, fields.get(key));
        }
        return reply;
    }

    // Uploads

    /**
     * A multipart upload (the GPX tracks): recorded in requests() as {"Function": "UPLOAD", each form
     * field, FILE_NAME, FILE (the file's text), SIZE (its bytes)}; the reply gives FILE_NAME and SIZE.
     */
    private synchronized JSONObject upload(String contentType, byte[] body) {
        try {
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) return failure("UPLOAD", "multipart/form-data attendu");
            String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
            JSONObject record = new JSONObject().put("Function", "UPLOAD");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split), value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = FIELD.matcher(headers), file = FILE.matcher(headers);
                if (file.find()) {
                    record.put("FILE_NAME", file.group(1)).put("FILE", new String(bytes, StandardCharsets.UTF_8)).put("SIZE", bytes.length);
                } else if (name.find()) {
                    record.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
            if (!record.has("FILE_NAME")) return failure("UPLOAD", "Aucun fichier");
            requests.add(record);
            return ok("UPLOAD").put("FILE_NAME", record.get("FILE_NAME")).put("SIZE", record.get("SIZE"));
        } catch (JSONException e) {
            return failure("UPLOAD", e.getMessage());
        }
    }

    private static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).format(date);
    }
}

/*
 * Records the device's track while running as a started foreground service. onCreate asks the
 * fused provider for high-accuracy fixes, and each result's last fix is stored in
 * ConstantCore.LOCATION_USER, announced by a broadcast and appended as a point to the current GPX
 * file. onStartCommand reads the user's identity from the intent, shows the ongoing notification,
 * hands files left in the gpx folder to uploadFile and opens a new file. On a fix, once
 * Constant.timeUploadLog seconds have passed since that file was opened, the folder's files are
 * handed to uploadFile and a fresh file is started; once Constant.timeLogRealTime seconds have
 * passed, a JSON position message is sent. A non-null upload reply deletes its local file, so
 * unsent files wait for a later round.
 */
package com.jaldatia.ndlourdes.services;

import android.app.ActivityManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.Xml;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.activity.HomeActivity;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.Utils;
import com.obrinia.core.callback.OnServiceCompleted;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.UploadFile;
import com.obrinia.core.requests.ObriniaClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Foreground service that writes each fused location fix into a GPX file under the app-private
 * "Obrinia/gpx" folder. It uploads and rotates those files on a timer and sends throttled
 * real-time position messages.
 */
public class GPS_Service extends Service implements OnServiceCompleted, OnSocketCompleted {
    private LocationManager locationManager;
    private LocationListener listener;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private NotificationManager notificationManager;
    /**
     * Used to create the channel in onStartCommand, to build the notification on it and to delete
     * it in onDestroy, so all of these must use the same id.
     */
    private static final String CHANNEL_ID = "my_channel_id_01";
    /**
     * Identity values copied from the start intent by getInfosIntent, null when the intent lacks
     * them. partnerId and uid go into uploads, partnerId also into GPX file names and real-time
     * messages, and all six are handed back to HomeActivity when the notification is tapped.
     */
    private String uid;
    private String email;
    private String partnerId;
    private String firebaseToken;
    private String firstName;
    private String lastName;
    private LocationCallback locationCallback;
    /**
     * App-private folder of GPX files waiting for upload. It is set in onStartCommand and read by
     * the location callback, which lists it again at each upload round.
     */
    private File folderGpx;
    /**
     * File that receives new track points. createGpxFile replaces it, so points always go to the
     * newest file.
     */
    private File fileGpxCustomer;
    /**
     * Time the current GPX file was opened. An upload round starts on the first fix that arrives
     * more than Constant.timeUploadLog seconds after it.
     */
    private Date dateRefUpload;
    /**
     * Time of the last real-time message, or of the last start request before any message was
     * sent. It gates sendLogRealTime.
     */
    private Date dateRefLogRealTime;
    /**
     * Public and static. sendLogRealTime copies ConstantCore.SKIMOVIE_ENABLED into it before each
     * message, and the message carries ISPAUSE as its negation.
     */
    public static Boolean serviceMovieEnabled = ConstantCore.SKIMOVIE_ENABLED;
    /**
     * Sent as YOUSTITISESSIONID in each real-time message. It starts empty, so messages carry an
     * empty id until something assigns it.
     */
    public static String obriniaSessionId = "";


    /**
     * Returning null refuses binding, so the service runs only through start requests handled in
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("GPS_Service", "onBind : " + intent);
        return null;
    }


    /**
     * Runs on every start request, not just the first. Each call rereads the extras, registers the
     * channel again, calls startForeground again, uploads whatever sits in the gpx folder and
     * opens a new GPX file, which also restarts the upload timer. The return value is the base
     * Service default restart mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("GPS_Service", "onStartCommand : " + intent);
        // Must come before the tap intent is built, because that intent copies these fields as
        // extras.
        getInfosIntent(intent);

        // Vérifier si Android 8.0 ou supérieur
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Créer un canal de notifications avec une importance faible
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "My Notifications", NotificationManager.IMPORTANCE_LOW);

            // Enregistrer le canal de notifications
            notificationManager.createNotificationChannel(channel);
        }

        // Créer une notification avec le canal de notifications correspondant
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // Tapping the notification opens HomeActivity as a launcher entry in a new task, carrying
        // the same identity extras the service was started with.
        Intent onClickIntent = new Intent(this, HomeActivity.class);
        onClickIntent.setAction(Intent.ACTION_MAIN);
        onClickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        onClickIntent.putExtra("PARTNER_ID", partnerId);
        onClickIntent.putExtra("UID", uid);
        onClickIntent.putExtra("EMAIL", email);
        onClickIntent.putExtra("FIRSTNAME", firstName);
        onClickIntent.putExtra("LASTNAME", lastName);
        onClickIntent.putExtra("FIREBASE_TOKEN", firebaseToken);
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with request
        // code 0, so a restart with new identity values takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // The app name is the notification title. The channel is created with low importance, so
        // the ongoing notice shows without sound.
        String title = getResources().getString(R.string.app_name);

        // Mettre en place le contenu de la notification
        notificationBuilder.setContentTitle(title)
                .setOngoing(true)
                .setContentText("En service")
                .setSmallIcon(R.drawable.logo_lourdes_white)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Only a refused foreground start is caught. The folder setup, the leftover uploads and
        // file creation still follow, since the location updates run already.
        try {
            // Afficher la notification au premier plan
            startForeground(12345678, notificationBuilder.build());
        } catch (ForegroundServiceStartNotAllowedException e) {
            e.printStackTrace();
            Log.e("GPS_Service", "ForegroundServiceStartNotAllowedException : " + e.getMessage());
        }
            // getDir creates "Obrinia" itself, so mkdir only has to create the "gpx" level.
            folderGpx = new File(this.getApplicationContext().getDir("Obrinia", Context.MODE_PRIVATE), "gpx");
            // A newly made folder is empty, so there is nothing to upload. Otherwise each file in
            // it is left from an earlier run and is handed to uploadFile, and it is deleted only
            // once OnServiceCompleted gets a non-null reply.
            if (!folderGpx.exists()) {
                Log.d("GPS_Service", "folderGpx n'existe pas");
                folderGpx.mkdir();
            } else {
                Log.d("GPS_Service", "folderGpx existe");
                for (int i = 0; i < folderGpx.listFiles().length; i++) {
                    uploadFile(folderGpx.listFiles()[i].getAbsolutePath());
                }
            }
            // Restarting the real-time timer here delays the first position message until
            // Constant.timeLogRealTime seconds after the start request.
            dateRefLogRealTime = new Date();
            // Created after the leftover loop, so the new empty file isn't uploaded in the same
            // pass. This call also sets dateRefUpload, which the location callback needs.
            createGpxFile();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startNotification() {
        Log.i("NextActivity", "startNotification");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.logo_lourdes_white)
                .setContentText("En service. Touchez pour ouvrir")
                .setOngoing(true);

        Intent resultIntent = new Intent(this, HomeActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
    }

    private boolean isApplicationBroughtToBackground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        return (!tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(getPackageName()));
    }

    /**
     * Runs once per service instance, before onStartCommand. It sets up the notification manager
     * and starts fused updates; passing a null Looper to requestLocationUpdates delivers callbacks
     * on the calling thread's looper, here the main thread.
     */
    @Override
    public void onCreate() {
        // Needed later by sendLogRealTime for ObriniaClient.
        context = getApplicationContext();
        Log.d("GPS_Service", "onCreate");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.d("GPS_Service", "onCreate");
        fusedLocationProviderClient = new FusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the latest fix of each result is used; earlier fixes delivered in the same
                // batch are dropped.
                if (locationResult != null) {
                    Location location = locationResult.getLastLocation();
                    Log.d("GPS_Service", "Nouvelle localisation : " + location.getLatitude() + ", " + location.getLongitude());
                    // Publishes the fix through a shared static. The broadcast below carries no
                    // extras, so receivers have to read this value.
                    ConstantCore.LOCATION_USER = location;
                    Intent intent = new Intent("location_update");
                    sendBroadcast(intent);
                    Log.d("GPS_Service", String.valueOf(location));
                    // Speed comes in metres per second, and times 3.6 gives km/h. The int cast
                    // truncates toward zero: 4.99 m/s gives 17.964 and is stored as 17, and 2.5
                    // m/s gives 9.
                    int speedKm = (int) (location.getSpeed() * 3.6);

                    // Every fix rewrites the current file in full to add one track point.
                    writePositionAndSpeedInGpx(fileGpxCustomer, location.getLatitude(), location.getLongitude(), speedKm);
                    Log.d("GPX", "speed " + speedKm + " " + location.getSpeed() * 3.6 + " LAT : " + location.getLatitude() + " LON : " + location.getLongitude());

                    // Utilisez la nouvelle localisation pour effectuer des actions
                    if (dateRefUpload.getTime() + Constant.timeUploadLog * 1000L < new Date().getTime()) {
                        Log.d("ObriniaClientLogs", "uploadFile");
                        // The folder is listed again on each pass and includes the current file,
                        // so the finished track is uploaded too. Files whose upload gets no reply
                        // stay and are sent again on the next round.
                        for (int i = 0; i < folderGpx.listFiles().length; i++) {

                            File file = folderGpx.listFiles()[i];
                            uploadFile(file.getAbsolutePath());
                            Log.d("FILE_GPX", "file path = " + file.getAbsolutePath());
                        }
                        // Starts a new file and resets dateRefUpload, so later fixes go to that
                        // file and the next round is timed from now.
                        createGpxFile();
                    }
                    // Same timing scheme for real-time messages: Constant.timeLogRealTime seconds,
                    // scaled to milliseconds, past dateRefLogRealTime.
                    if (dateRefLogRealTime.getTime() + Constant.timeLogRealTime * 1000 < new Date().getTime()) {

                        Log.d("TAG_logRealTime", "update " + new Date().getTime());
                        sendLogRealTime(location);
                        // The timer resets only after a send, so messages go out at most once per
                        // interval, on the first fix after it ends.
                        dateRefLogRealTime = new Date();
                    }

                }


            }
        };
        // Configurer les préférences de mise à jour de la location
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000); // Intervalle de mise à jour de la localisation
        locationRequest.setFastestInterval(1000); // Intervalle de mise à jour minimum


        // Demander la mise à jour continue de la localisation
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Starts an UploadFile request for one path. Most positional arguments are empty; only the
     * path, partnerId, ConstantCore.SITE_ID and uid are filled. This service is the first argument
     * and implements OnServiceCompleted, whose handler deletes the file after a non-null reply.
     */
    public void uploadFile(String filePath) {
        Log.d("GPS_Service", "uploadFile");
        Log.d("GPS_Service uploadFile", "uid : " + uid);
        UploadFile uploadFile = new UploadFile(this, getApplicationContext());
        uploadFile.execute("", filePath, partnerId, "", "", "", ConstantCore.SITE_ID, uid, "", "", "", "", "");
    }

    /**
     * Stops the fused updates started in onCreate so no fix reaches the callback after shutdown.
     * It then deletes the channel on Android 8 and later and cancels every notification this app
     * shows.
     */
    @Override
    public void onDestroy() {

        Log.d("GPS_Service", "onDestroy");
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        // Arrêter et supprimer la notification sur Android 8.0 ou supérieur
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(CHANNEL_ID);
        }

        // Arrêter et supprimer la notification existante
        notificationManager.cancelAll();

    }


    /**
     * Writes an empty track skeleton: gpx containing trk containing an empty trkseg, with no XML
     * declaration. The file is opened in append mode, and on the empty file createGpxFile makes,
     * that leaves just this skeleton. Write or null errors are logged, not thrown.
     */
    public static void initGpx(File file) {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            // Configurer le serializer XML
            xmlSerializer.setOutput(writer);
            xmlSerializer.startTag("", "gpx");
            xmlSerializer.startTag("", "trk");
            xmlSerializer.startTag("", "trkseg");
            xmlSerializer.endTag("", "trkseg");
            xmlSerializer.endTag("", "trk");
            xmlSerializer.endTag("", "gpx");
            xmlSerializer.endDocument();
            FileOutputStream fos = new FileOutputStream(file, true);
            fos.write(writer.toString().getBytes());
            fos.close();
        } catch (NullPointerException | IOException e) {
            // Erreur d'E/S
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Loads the whole file into a DOM, appends one trkpt to the first trkseg and writes the
     * document back over the same file, so each fix costs time in proportion to the points already
     * stored. For lat 43.1, lon -0.05 and speed 9 it adds a trkpt with those three attributes and
     * a time child. Any parse, DOM or write failure is printed, and that point is not recorded.
     */
    public void writePositionAndSpeedInGpx(File file, Double lat, Double lon, int speed) {
        try (FileInputStream fis = new FileInputStream(file)) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fis);
            Element trkseg = (Element) document.getElementsByTagName("trkseg").item(0);
            Element trkpt = document.createElement("trkpt");
            trkpt.setAttribute("lat", String.valueOf(lat));
            trkpt.setAttribute("lon", String.valueOf(lon));
            trkpt.setAttribute("speed", String.valueOf(speed));
            trkseg.appendChild(trkpt);


            Calendar calendar = Calendar.getInstance();
            // The time is the device's local time zone, written as yyyy-MM-dd'T'HH:mm:ss with no
            // offset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String time = sdf.format(calendar.getTime());
            Element timeElement = document.createElement("time");
            timeElement.setTextContent(time);
            trkpt.appendChild(timeElement);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(file);
            transformer.transform(source, result);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (DOMException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the next GPX file. Its name is partnerId, ConstantCore.SITE_ID and Constant.APP_ID
     * joined by underscores, then the current time as ddMMyyyy_HHmmss and .gpx; a null partnerId
     * appears as the text null. It then writes the skeleton and restarts the upload timer.
     */
    public void createGpxFile() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        String fileName = partnerId + "_" + ConstantCore.SITE_ID + "_" + Constant.APP_ID + "_" + currentDateandTime + ".gpx";
        Log.d("GPS_Service", "fileName : " + fileName);
        fileGpxCustomer = new File(folderGpx, fileName);
        try {
            // If this throws, the skeleton is skipped, but the timer below is still reset and
            // fixes are still pointed at this file.
            fileGpxCustomer.createNewFile();
            initGpx(fileGpxCustomer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        dateRefUpload = new Date();
    }

    /**
     * Upload result handler. The reply array holds the response, a server id and the uploaded
     * path, in that order. A non-null response deletes the local file so later rounds don't send
     * it again, and a null one keeps it for retry. An array shorter than three entries is caught
     * and nothing is deleted.
     */
    @Override
    public void OnServiceCompleted(String[] responses) {

        try {
            String response = responses[0];
            String serverId = responses[1];
            String pathFile = responses[2];
            File file = new File(pathFile);
            if (response != null) {
                Log.d("ParcoursDetailUpload", "success");
                Log.d("ParcoursDetailUpload", response);
                file.delete();
            } else {
                Log.d("ParcoursDetailUpload", "response nulle");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null intent leaves the previous fields untouched. A missing extra sets its field to null.
     */
    private void getInfosIntent(Intent intent) {
        if (intent != null) {
            uid = intent.getStringExtra("UID");
            email = intent.getStringExtra("EMAIL");
            partnerId = intent.getStringExtra("PARTNER_ID");
            firstName = intent.getStringExtra("FIRSTNAME");
            lastName = intent.getStringExtra("LASTNAME");
            firebaseToken = intent.getStringExtra("FIREBASE_TOKEN");
            Log.d("GPS_Service", "uid : " + uid);
            Log.d("GPS_Service", "email : " + email);
            Log.d("GPS_Service", "partnerId : " + partnerId);
            Log.d("GPS_Service", "firstName : " + firstName);
            Log.d("GPS_Service", "lastName : " + lastName);
            // Only whether the token exists is logged, never its value.
            Log.d("GPS_Service", "firebaseToken : " + (firebaseToken != null ? "set" : "null"));

        }
    }

    /**
     * Refreshes serviceMovieEnabled first, because generateMessage reads it for ISPAUSE. It then
     * hands the JSON string to ObriniaClient with this service as its first argument, and this
     * service implements OnSocketCompleted for the reply.
     */
    private void sendLogRealTime(Location location) {
        Log.d("GPS_Service", "sendLogRealTime" + dateRefLogRealTime);
        serviceMovieEnabled = ConstantCore.SKIMOVIE_ENABLED;
        String jsonData = null;
        try {
            jsonData = generateMessage("REALTIMETRACKER_POSITION", location);
            Log.d("logRealTime", "generateMessage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ObriniaClient obriniaClient = new ObriniaClient(this, context);
        obriniaClient.execute(jsonData);
    }


    /**
     * Builds one flat JSON object. Latitude and longitude are numbers; altitude, accuracy, speed
     * and bearing are strings; it also carries partner, site, app and session ids, battery level,
     * and fixed CUSTOMER_TYPE 1 and NBRSAT 0. Speed is km/h without truncation, so 10 m/s becomes
     * the string 36.0, unlike the int written to GPX. A failing put is printed, and the object is
     * returned with the keys added so far.
     */
    public String generateMessage(String functionID, Location location) throws JSONException {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Function", functionID);
            obj.put("PARTNER_ID", this.partnerId);
            obj.put("YOUSTITISESSIONID", obriniaSessionId);
            obj.put("LATITUDE", location.getLatitude());
            obj.put("LONGITUDE", location.getLongitude());
            obj.put("ALTITUDE", String.valueOf(location.getAltitude()));
            obj.put("ACCURACY", String.valueOf(location.getAccuracy()));
            obj.put("SPEED", String.valueOf(location.getSpeed() * 3.6));
            obj.put("BEARING", String.valueOf(location.getBearing()));
            obj.put("SITE_ID", ConstantCore.SITE_ID);
            obj.put("BATTERYLEVEL", Utils.batteryLevel(this.getApplicationContext()));
            obj.put("CUSTOMER_TYPE", "1");
            obj.put("NBRSAT", "0");
            obj.put("ISPAUSE", !serviceMovieEnabled);
            obj.put("APP_ID", Constant.APP_ID);

            // Time of day only, with no date, from the device clock.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSSSSS");
            obj.put("TIMESTAMP", sdf.format(new Date()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Reply handler for real-time messages. A reply whose Function is REALTIMETRACKER_POSITION is
     * only logged; any other reply is read for a boolean STATUS. A null reply is ignored, and a
     * reply that isn't JSON or lacks those keys is caught and printed.
     */
    @Override
    public void OnSocketCompleted(String response) {
        if (response != null) {
            try {
                JSONObject res = new JSONObject(response);
                Log.d("logRealTime", response);
                String function = res.getString("Function");
                Log.d("logRealTime", "function : " + function);
                if (function.equals("REALTIMETRACKER_POSITION")) {
                    Log.d("logRealTime", "Je suis dans la fonction " + function);
                } else {
                    if (res.getBoolean("STATUS")) {
                        Log.d("logRealTime", "statut " + res.getBoolean("STATUS"));

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Holds the application context rather than the service itself; it is null until onCreate
     * assigns it.
     */
    private Context context;
}

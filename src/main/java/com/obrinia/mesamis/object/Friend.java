/*
 * Holds one friend entry as received from the server, with every field kept as an unparsed string,
 * including the coordinates and the GPS timestamp. Only the photo and the friendship status can
 * change after construction. Because the class is Serializable, an instance can be put into an
 * Intent extra or a Bundle.
 */
package com.obrinia.mesamis.object;

import java.io.Serializable;

/**
 * Un ami ou une demande d'ami, tel que renvoyé par le serveur (statusAmitie "ami" ou "demande_ami").
 */
public class Friend implements Serializable {
    private String pseudo;
    private String token;
    private String status;
    private String latitude;
    private String longitude;
    private String timeStampGPS;
    private String photo;
    private String statusAmitie;

    /**
     * Takes the values in field order with no checks, so null or empty strings are stored exactly
     * as given.
     */
    public Friend(String pseudo, String token, String status, String latitude, String longitude, String timeStampGPS, String photo, String statusAmitie) {
        this.pseudo = pseudo;
        this.token = token;
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeStampGPS = timeStampGPS;
        this.photo = photo;
        this.statusAmitie = statusAmitie;
    }

    public String getPseudo() {
        return pseudo;
    }

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimestampGps() {
        return timeStampGPS;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getStatusAmitie() {
        return statusAmitie;
    }

    public void setStatusAmitie(String statusAmitie) {
        this.statusAmitie = statusAmitie;
    }

    @Override
    public String toString() {
        // Leaves out the status, position, timestamp and photo; only the pseudo, token and
        // friendship status appear.
        return "Friend{pseudo=" + pseudo + ", token=" + token + ", statusAmitie=" + statusAmitie + "}";
    }
}

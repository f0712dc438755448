package com.obrinia.core.bdd;

import java.util.Date;

/**
 * Un lieu coup de coeur (favori) tel qu'il est stocké dans la table locale des PoiV2.
 * Une date de découverte nulle signifie que le lieu n'a pas encore été découvert.
 */
public class PoiV2 {
    private final String idPoi;
    private final float lat;
    private final float lng;
    private final String nomPoi;
    private final int radius;
    private Date dateDecouverte;
    private final String messageNotif;

    public PoiV2(String idPoi, float lat, float lng, String nomPoi, int radius, Date dateDecouverte, String messageNotif) {
        this.idPoi = idPoi;
        this.lat = lat;
        this.lng = lng;
        this.nomPoi = nomPoi;
        this.radius = radius;
        this.dateDecouverte = dateDecouverte;
        this.messageNotif = messageNotif;
    }

    public String getIdPoi() {
        return idPoi;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    public String getNomPoi() {
        return nomPoi;
    }

    public int getRadius() {
        return radius;
    }

    public Date getDateDecouverte() {
        return dateDecouverte;
    }

    public void setDateDecouverte(Date dateDecouverte) {
        this.dateDecouverte = dateDecouverte;
    }

    public String getMessageNotif() {
        return messageNotif;
    }
}

package com.obrinia.core.bdd;

import java.util.Date;

/**
 * Une notification hors ligne telle qu'elle est stockée dans la table locale.
 * idZone est la liste des zones de la notification, séparées par des espaces ("12 34 ").
 * dateExclusion est la date du dernier envoi (nulle si jamais envoyée) et dureeExclusion
 * le nombre d'heures pendant lesquelles elle n'est pas renvoyée.
 */
public class NotificationOffline {
    private final String idNotif;
    private final String subjectFR;
    private final String messageFR;
    private final String subjectEN;
    private final String messageEN;
    private Date dateExclusion;
    private final int dureeExclusion;
    private final String idZone;

    public NotificationOffline(String idNotif, String subjectFR, String messageFR, String subjectEN, String messageEN, Date dateExclusion, int dureeExclusion, String idZone) {
        this.idNotif = idNotif;
        this.subjectFR = subjectFR;
        this.messageFR = messageFR;
        this.subjectEN = subjectEN;
        this.messageEN = messageEN;
        this.dateExclusion = dateExclusion;
        this.dureeExclusion = dureeExclusion;
        this.idZone = idZone;
    }

    public String getIdNotif() {
        return idNotif;
    }

    public String getSubjectFR() {
        return subjectFR;
    }

    public String getMessageFR() {
        return messageFR;
    }

    public String getSubjectEN() {
        return subjectEN;
    }

    public String getMessageEN() {
        return messageEN;
    }

    public Date getDateExclusion() {
        return dateExclusion;
    }

    public void setDateExclusion(Date dateExclusion) {
        this.dateExclusion = dateExclusion;
    }

    public int getDureeExclusion() {
        return dureeExclusion;
    }

    public String getIdZone() {
        return idZone;
    }
}

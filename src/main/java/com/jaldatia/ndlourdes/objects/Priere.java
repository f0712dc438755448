/*
 * Plain data holder for one prayer entry: its text fields (description, color, date, duration,
 * name, top image) and lists of readings, lyric links, tags, gallery entries and videos. Every
 * value arrives through the constructor and is read back through getters, and all fields except
 * the lyric links also have a setter. Nothing is checked or converted, so any field may be null,
 * and the date and duration stay as the strings given.
 */
package com.jaldatia.ndlourdes.objects;

import java.util.List;

public class Priere {
    private String prayerDescription;
    private List<Reading> readingList;
    private String prayerColor;
    private String prayerDate;
    private String duration;
    private String prayerName;
    private List<String> tagList;
    private List<String> galleryList;
    /**
     * Set only by the constructor and read through getLyrics. Unlike the other fields it has no
     * setter, so the list object can't be swapped after construction.
     */
    private List<Lyric> lyricsLinksList;
    private String topImage;
    private List<Video> videoUrls;

    /**
     * The argument order differs from the field order: the lyric links come third, right after the
     * readings, and the top image and videos come last. Each list is stored as the caller's own
     * object, so later changes the caller makes to it show through the getters.
     */
    public Priere(String prayerDescription, List<Reading> readingList, List<Lyric> lyricsLinksList, String prayerColor, String prayerDate, String duration, String prayerName, List<String> tagList, List<String> galleryList, String topImage, List<Video> videoUrls) {
        this.prayerDescription = prayerDescription;
        this.readingList = readingList;
        this.prayerColor = prayerColor;
        this.prayerDate = prayerDate;
        this.duration = duration;
        this.prayerName = prayerName;
        this.tagList = tagList;
        this.galleryList = galleryList;
        this.lyricsLinksList = lyricsLinksList;
        this.topImage = topImage;
        this.videoUrls = videoUrls;
    }

    public String getPrayerDescription() {
        return prayerDescription;
    }

    public void setPrayerDescription(String prayerDescription) {
        this.prayerDescription = prayerDescription;
    }

    public List<Reading> getReadingList() {
        return readingList;
    }

    public void setReadingList(List<Reading> readingList) {
        this.readingList = readingList;
    }

    /**
     * Returns the lyric links list under a shorter name than its field.
     */
    public List<Lyric> getLyrics() {
        return lyricsLinksList;
    }

    public String getPrayerColor() {
        return prayerColor;
    }

    public void setPrayerColor(String prayerColor) {
        this.prayerColor = prayerColor;
    }

    public String getPrayerDate() {
        return prayerDate;
    }

    public void setPrayerDate(String prayerDate) {
        this.prayerDate = prayerDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPrayerName() {
        return prayerName;
    }

    public void setPrayerName(String prayerName) {
        this.prayerName = prayerName;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public List<String> getGalleryList() {
        return galleryList;
    }

    public void setGalleryList(List<String> galleryList) {
        this.galleryList = galleryList;
    }

    public String getTopImage() {
        return topImage;
    }

    public void setTopImage(String topImage) {
        this.topImage = topImage;
    }

    public List<Video> getVideoUrls() {
        return videoUrls;
    }

    public void setVideoUrls(List<Video> videoUrls) {
        this.videoUrls = videoUrls;
    }
}

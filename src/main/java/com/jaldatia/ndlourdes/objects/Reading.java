/*
 * Holds one reading's text and title, with an optional link that only the three-argument
 * constructor sets and that no getter returns.
 */
package com.jaldatia.ndlourdes.objects;

public class Reading {
    private String text;
    private String title;
    private String link;

    public Reading(String text, String title) {
        this.text = text;
        this.title = title;
    }

    public Reading(String text, String title, String link) {
        this.text = text;
        this.title = title;
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}

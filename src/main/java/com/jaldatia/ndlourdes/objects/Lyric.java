/*
 * Holds a lyric's display name and URL; getLink returns the URL given to the constructor.
 */
package com.jaldatia.ndlourdes.objects;

public class Lyric {
    private String name;
    private String url;

    public Lyric(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return url;
    }
}

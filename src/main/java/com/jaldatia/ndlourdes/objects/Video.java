/*
 * Holds a video's display name and URL; getVideoURL returns the URL given to the constructor.
 */
package com.jaldatia.ndlourdes.objects;

public class Video {
    private String name;
    private String url;

    public Video(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getVideoURL() {
        return url;
    }
}

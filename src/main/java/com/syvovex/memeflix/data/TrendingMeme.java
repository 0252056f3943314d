/*
 * Holds the web address of one trending meme image.
 */
package com.syvovex.memeflix.data;

public class TrendingMeme {

    private String url;

    public TrendingMeme(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

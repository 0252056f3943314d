/*
 * Holds one meme's fields as a plain mutable object. The constructor sets every field except
 * addedToFavoriteDate, and after that only the path, the favourite flag and the favourite date can
 * change.
 */
package com.syvovex.memeflix.data;

/**
 * One row of memes_table. The creation date is the primary key; addedToFavoriteDate is 0 while the
 * meme is not a favourite.
 */
public class Meme {
    private long date;
    private String path;
    private String description;
    private boolean isFavorite;
    private boolean isGif;
    /**
     * The constructor leaves this at the long default of 0, so code that builds a favourite must
     * set it separately, as AppTest.store does.
     */
    private long addedToFavoriteDate;

    public Meme(long date, String path, String description, boolean isFavorite, boolean isGif) {
        this.date = date;
        this.path = path;
        this.description = description;
        this.isFavorite = isFavorite;
        this.isGif = isGif;
    }

    public long getDateOfCreation() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isGif() {
        return isGif;
    }

    public long getAddedToFavoriteDate() {
        return addedToFavoriteDate;
    }

    public void setAddedToFavoriteDate(long addedToFavoriteDate) {
        this.addedToFavoriteDate = addedToFavoriteDate;
    }
}

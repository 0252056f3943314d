/*
 * Declares the write and query operations on stored memes; each query returns a LiveData list that
 * can change over time, not a one-time result.
 */
package com.syvovex.memeflix.data;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface MemesDao {

    void insert(Meme meme);

    void update(Meme meme);

    void delete(Meme meme);

    LiveData<List<Meme>> searchMemes(String query);

    LiveData<List<Meme>> getAllMemes();

    LiveData<List<Meme>> getFavoriteMemes();

    LiveData<List<Meme>> getMemeByDate(long date);

}

/*
 * Gives the UI access to stored memes. Reads come back as LiveData from the DAO, while insert,
 * update and delete run in AsyncTask background work, so the DAO's transactions never run on the
 * calling thread. The all-memes and favorites streams are created once per ViewModel and reused.
 */
package com.syvovex.memeflix.data;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import java.util.List;

public class MemesViewModel extends AndroidViewModel {
    private MemesDao memesDao;
    private LiveData<List<Meme>> allMemes;
    private LiveData<List<Meme>> favoriteMemes;

    public MemesViewModel(Application application) {
        super(application);
        MemesRoomDatabase db = MemesRoomDatabase.getInstance(application);
        memesDao = db.getMemesDao();
        allMemes = memesDao.getAllMemes();
        favoriteMemes = memesDao.getFavoriteMemes();
    }

    /**
     * Unlike the two cached streams, each call here and to searchMemes builds a new LiveData with
     * its own observer and pooled statement.
     */
    public LiveData<List<Meme>> getMemeByDate(long date) {
        return memesDao.getMemeByDate(date);
    }

    public LiveData<List<Meme>> searchMemes(String query) {
        return memesDao.searchMemes(query);
    }

    public void insert(Meme meme) {
        // Returns before the write happens; a failure such as a duplicate date surfaces on the
        // background thread and is not reported to the caller.
        new InsertTask(memesDao).execute(meme);
    }

    public LiveData<List<Meme>> getAllMemes() {
        return allMemes;
    }

    public void update(Meme meme) {
        new UpdateTask(memesDao).execute(meme);
    }

    public LiveData<List<Meme>> getFavoriteMemes() {
        return favoriteMemes;
    }

    public void delete(Meme meme) {
        new DeleteTask(memesDao).execute(meme);
    }

    /**
     * Static, so the task holds only the DAO and no ViewModel reference; doInBackground writes the
     * first Meme given to execute and ignores any others.
     */
    private static class InsertTask extends AsyncTask<Meme, Void, Void> {
        private MemesDao dao;

        InsertTask(MemesDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Meme... memes) {
            dao.insert(memes[0]);
            return null;
        }
    }

    private static class UpdateTask extends AsyncTask<Meme, Void, Void> {
        private MemesDao dao;

        UpdateTask(MemesDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Meme... memes) {
            dao.update(memes[0]);
            return null;
        }

    }

    private static class DeleteTask extends AsyncTask<Meme, Void, Void> {
        private MemesDao dao;

        DeleteTask(MemesDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Meme... memes) {
            dao.delete(memes[0]);
            return null;
        }

    }
}

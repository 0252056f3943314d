package com.syvovex.memeflix.data;

import android.content.Context;

public abstract class MemesRoomDatabase extends android.arch.b.b.f {
    private static MemesRoomDatabase instance;

    public abstract MemesDao getMemesDao();

    /**
     * Double-checked locking keeps one instance per process. The application context is passed so
     * the database never holds an activity.
     */
    static MemesRoomDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (MemesRoomDatabase.class) {
                if (instance == null) {
                    instance = android.arch.b.b.e.a(
                            context.getApplicationContext(),
                            MemesRoomDatabase.class,
                            "memes_database")
                            .a();
                }
            }
        }
        return instance;
    }
}

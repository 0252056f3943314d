package com.syvovex.memeflix.data;

import android.content.Context;

public abstract class MemesRoomDatabase extends android.arch.persistence.room.RoomDatabase {
    private static volatile MemesRoomDatabase instance;

    public abstract MemesDao getMemesDao();

    /**
     * Double-checked locking keeps one instance per process. The application context is passed so
     * the database never holds an activity.
     */
    static MemesRoomDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (MemesRoomDatabase.class) {
                if (instance == null) {
                    instance = android.arch.persistence.room.Room.databaseBuilder(
                            context.getApplicationContext(),
                            MemesRoomDatabase.class,
                            "memes_database")
                            .build();
                }
            }
        }
        return instance;
    }
}

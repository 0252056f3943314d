/*
 * Holds the app's single Room database for memes and hands out its DAO; callers reach both through
 * getInstance.
 */
package com.syvovex.memeflix.data;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public abstract class MemesRoomDatabase extends RoomDatabase {
    private static volatile MemesRoomDatabase instance;

    public abstract MemesDao getMemesDao();

    /**
     * Double-checked locking on the volatile field builds the database at most once, from the
     * application context rather than the caller's; later calls skip the lock.
     */
    static MemesRoomDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (MemesRoomDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(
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

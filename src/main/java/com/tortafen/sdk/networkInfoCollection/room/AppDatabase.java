/*
 * Room database holding the collected records, opened as a process-wide singleton file named
 * collection.db. getInstance creates it lazily under a lock, using the application context so that
 * no shorter-lived context is retained.
 */
package com.tortafen.sdk.networkInfoCollection.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public abstract CollectionDao collectionDao();

    private static AppDatabase instance;
    private static final Object lock = new Object();

    /**
     * This uses the static instance rather than this, so getInstance must have run first.
     */
    public CollectionDao getCollectionDao() {
        return instance.collectionDao();
    }

    public static AppDatabase getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "collection.db").build();
            }

            return instance;
        }
    }
}

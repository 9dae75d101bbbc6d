package com.tortafen.sdk.networkInfoCollection.room;

import android.arch.b.b.e_2;
import android.arch.b.b.f;
import android.content.Context;

public abstract class AppDatabase extends f {

    public abstract CollectionDao collectionDao();

    private static AppDatabase instance;
    private static final Object lock = new Object();

    public CollectionDao getCollectionDao() {
        return instance.collectionDao();
    }

    /**
     * The lock keeps concurrent first calls to one instance; the application context avoids
     * holding a caller's Activity.
     */
    public static AppDatabase getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = e_2.a(context.getApplicationContext(), AppDatabase.class, "collection.db").a();
            }

            return instance;
        }
    }
}

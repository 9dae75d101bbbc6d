package com.tortafen.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DatabaseHolder {

	protected Context context;
	protected SQLiteDatabase database;
	final String idNotZeroClause = "_id!=0";	// ignore if id = 0
	private AtomicInteger openCount = new AtomicInteger();
	
	/**
	 * Registers one more client of the database
	 * @return true If this is the first client, so the database has to be opened
	 */
	private boolean acquireRef() {
	     return (openCount.incrementAndGet() == 1);
	     }
	/**
	 * Unregisters one client of the database
	 * @return true If there are no more clients using the database, this is true
	 */
	private boolean releaseRef() {
	     return (openCount.decrementAndGet() == 0);
	}
	
	public abstract <T> SQLiteOpenHelper getHelper();
	
	public synchronized void open() {
        if (this.acquireRef()) {
            try {
                database = getHelper().getWritableDatabase();
            } catch (SQLiteException ex) {
                try {
                    database = getHelper().getReadableDatabase();
                } catch (RuntimeException e) {
                    this.releaseRef();
                    throw e;
                }
            }
        }
    }

    public synchronized void close() {
        if (this.releaseRef()) {
            if (database != null) {
                database.close();
            }
        }
    }
}

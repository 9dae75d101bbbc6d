/*
 * Concrete Room database for AppDatabase. It builds the SQLite open helper, whose delegate
 * creates, validates and drops the CollectionNetworkInfo and LocationInfo tables at schema version
 * 1 and records the identity hash that Room checks on open. Opening stores the database handle,
 * starts the invalidation tracker for both tables, then runs the registered callbacks.
 * clearAllTables empties both tables in one transaction, and collectionDao lazily creates one
 * CollectionDao_Impl that is shared by all callers.
 */
package com.tortafen.sdk.networkInfoCollection.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * The field is volatile so that the unlocked null check in collectionDao sees a DAO fully
   * published by another thread.
   */
  private volatile CollectionDao daoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is compared by RoomOpenHelper with the stored version to decide whether to create,
    // migrate or drop tables. Of the two hashes after the delegate, the first is the identity hash
    // written by createAllTables; the second is a legacy hash that RoomOpenHelper also accepts as
    // a match.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this when a destructive migration is allowed. IF EXISTS keeps it
        // from failing when a table is absent.
        _db.execSQL("DROP TABLE IF EXISTS `CollectionNetworkInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationInfo`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id column is nullable and autoincrement, so a row inserted with a null id gets the
        // next key. The columns before current_time_millis accept NULL, while all later ones are
        // NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CollectionNetworkInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `upload_speed` INTEGER, `download_speed` INTEGER, `success_rate` REAL, `latency` REAL, `lat` REAL, `lon` REAL, `accuracy` REAL, `current_time_millis` INTEGER NOT NULL, `date` TEXT NOT NULL, `lteSignalStrength` INTEGER NOT NULL, `lteEsrp` INTEGER NOT NULL, `lteRsrq` INTEGER NOT NULL, `lteRssnr` INTEGER NOT NULL, `lteCqi` INTEGER NOT NULL, `lteTimingAdvance` INTEGER NOT NULL, `mmc` TEXT NOT NULL, `operator_name` TEXT NOT NULL, `network_type` INTEGER NOT NULL, `cell_id` TEXT NOT NULL, `lac` TEXT NOT NULL, `connected_type` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `mSignalStrength` INTEGER NOT NULL, `mRsrp` INTEGER NOT NULL, `mRsrq` INTEGER NOT NULL, `mRssnr` INTEGER NOT NULL, `mCqi` INTEGER NOT NULL, `timingAdvance` INTEGER NOT NULL)");
        // The id column here is NOT NULL and not autoincrement, so each LocationFix must supply
        // its own key, and no two rows can share one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationInfo` (`id` INTEGER NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `accuracy` REAL NOT NULL, `speed` REAL NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table keeps a single row, id 42, holding the identity hash. INSERT OR
        // REPLACE overwrites that row instead of adding another.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9431ac72a673053122d9292a799e1cd8\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker is initialized before any user
        // callback runs, so a callback that queries or observes tables finds a ready database.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // The tables already exist at this point, because createAllTables runs before onCreate;
        // only the registered callbacks are notified.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // A capacity of 29 matches the 29 columns put below. Each Column takes a name, an SQL
        // type, whether it is NOT NULL, and its primary-key position, where 0 means not part of
        // the key.
        final HashMap<String, TableInfo.Column> _columnsCollectionNetworkInfo = new HashMap<String, TableInfo.Column>(29);
        _columnsCollectionNetworkInfo.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCollectionNetworkInfo.put("upload_speed", new TableInfo.Column("upload_speed", "INTEGER", false, 0));
        _columnsCollectionNetworkInfo.put("download_speed", new TableInfo.Column("download_speed", "INTEGER", false, 0));
        _columnsCollectionNetworkInfo.put("success_rate", new TableInfo.Column("success_rate", "REAL", false, 0));
        _columnsCollectionNetworkInfo.put("latency", new TableInfo.Column("latency", "REAL", false, 0));
        _columnsCollectionNetworkInfo.put("lat", new TableInfo.Column("lat", "REAL", false, 0));
        _columnsCollectionNetworkInfo.put("lon", new TableInfo.Column("lon", "REAL", false, 0));
        _columnsCollectionNetworkInfo.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0));
        _columnsCollectionNetworkInfo.put("current_time_millis", new TableInfo.Column("current_time_millis", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("date", new TableInfo.Column("date", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("lteSignalStrength", new TableInfo.Column("lteSignalStrength", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("lteEsrp", new TableInfo.Column("lteEsrp", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("lteRsrq", new TableInfo.Column("lteRsrq", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("lteRssnr", new TableInfo.Column("lteRssnr", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("lteCqi", new TableInfo.Column("lteCqi", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("lteTimingAdvance", new TableInfo.Column("lteTimingAdvance", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("mmc", new TableInfo.Column("mmc", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("operator_name", new TableInfo.Column("operator_name", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("network_type", new TableInfo.Column("network_type", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("cell_id", new TableInfo.Column("cell_id", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("lac", new TableInfo.Column("lac", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("connected_type", new TableInfo.Column("connected_type", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("mSignalStrength", new TableInfo.Column("mSignalStrength", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("mRsrp", new TableInfo.Column("mRsrp", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("mRsrq", new TableInfo.Column("mRsrq", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("mRssnr", new TableInfo.Column("mRssnr", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("mCqi", new TableInfo.Column("mCqi", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("timingAdvance", new TableInfo.Column("timingAdvance", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectionNetworkInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollectionNetworkInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollectionNetworkInfo = new TableInfo("CollectionNetworkInfo", _columnsCollectionNetworkInfo, _foreignKeysCollectionNetworkInfo, _indicesCollectionNetworkInfo);
        // Reads the actual table definition from the migrated database. equals compares columns,
        // foreign keys and indices, so a missing column, a changed type or a changed nullability
        // fails the check.
        final TableInfo _existingCollectionNetworkInfo = TableInfo.read(_db, "CollectionNetworkInfo");
        if (! _infoCollectionNetworkInfo.equals(_existingCollectionNetworkInfo)) {
          // Throwing here stops the database from opening with a schema that differs from the
          // expected one; the message prints both definitions.
          throw new IllegalStateException("Migration didn't properly handle CollectionNetworkInfo(com.tortafen.sdk.networkInfoCollection.model.CollectionNetworkInfo).\n"
                  + " Expected:\n" + _infoCollectionNetworkInfo + "\n"
                  + " Found:\n" + _existingCollectionNetworkInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsLocationInfo = new HashMap<String, TableInfo.Column>(5);
        // Here id is NOT NULL with key position 1, which mirrors the LocationInfo CREATE
        // statement.
        _columnsLocationInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocationInfo.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columnsLocationInfo.put("lon", new TableInfo.Column("lon", "REAL", true, 0));
        _columnsLocationInfo.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0));
        _columnsLocationInfo.put("speed", new TableInfo.Column("speed", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationInfo = new TableInfo("LocationInfo", _columnsLocationInfo, _foreignKeysLocationInfo, _indicesLocationInfo);
        final TableInfo _existingLocationInfo = TableInfo.read(_db, "LocationInfo");
        if (! _infoLocationInfo.equals(_existingLocationInfo)) {
          throw new IllegalStateException("Migration didn't properly handle LocationInfo(com.tortafen.sdk.networkInfoCollection.model.LocationFix).\n"
                  + " Expected:\n" + _infoLocationInfo + "\n"
                  + " Found:\n" + _existingLocationInfo);
        }
      }
    }, "9431ac72a673053122d9292a799e1cd8", "13221cd18644eecf89438d3a1b7e4bf9");
    // The configuration's factory builds the real SQLite helper with openHelper as its callback,
    // so open, create and upgrade events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(openHelper)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both tables are listed, so Room observers are notified when either one changes.
    return new InvalidationTracker(this, "CollectionNetworkInfo","LocationInfo");
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction. setTransactionSuccessful is reached only if both
      // succeed, and endTransaction in finally commits or rolls back, so a failure leaves both
      // tables as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CollectionNetworkInfo`");
      _db.execSQL("DELETE FROM `LocationInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public CollectionDao collectionDao() {
    // The fast path skips the lock once a DAO exists, and the second check inside the lock keeps
    // two threads from each creating one.
    if (daoInstance != null) {
      return daoInstance;
    } else {
      synchronized(this) {
        if(daoInstance == null) {
          daoInstance = new CollectionDao_Impl(this);
        }
        return daoInstance;
      }
    }
  }
}

package com.tortafen.sdk.networkInfoCollection.room;

import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile lets the unlocked check in collectionDao see an instance published by another thread.
   */
  private volatile CollectionDao daoInstance;

  @Override
  protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
    final h openHelper = new h(configuration, new h.a_2(1) {
      @Override
      public void a(android.arch.b.a.b_2 _db) {
        // Removes both tables together with all their rows.
        _db.c("DROP TABLE IF EXISTS `CollectionNetworkInfo`");
        _db.c("DROP TABLE IF EXISTS `LocationInfo`");
      }

      @Override
      public void b(android.arch.b.a.b_2 _db) {
        // Names, types and NOT NULL flags here must agree with the expected map built in the check
        // below, or it throws.
        _db.c("CREATE TABLE IF NOT EXISTS `CollectionNetworkInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `upload_speed` INTEGER, `download_speed` INTEGER, `success_rate` REAL, `latency` REAL, `lat` REAL, `lon` REAL, `accuracy` REAL, `current_time_millis` INTEGER NOT NULL, `date` TEXT NOT NULL, `lteSignalStrength` INTEGER NOT NULL, `lteEsrp` INTEGER NOT NULL, `lteRsrq` INTEGER NOT NULL, `lteRssnr` INTEGER NOT NULL, `lteCqi` INTEGER NOT NULL, `lteTimingAdvance` INTEGER NOT NULL, `mmc` TEXT NOT NULL, `operator_name` TEXT NOT NULL, `network_type` INTEGER NOT NULL, `cell_id` TEXT NOT NULL, `lac` TEXT NOT NULL, `connected_type` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `mSignalStrength` INTEGER NOT NULL, `mRsrp` INTEGER NOT NULL, `mRsrq` INTEGER NOT NULL, `mRssnr` INTEGER NOT NULL, `mCqi` INTEGER NOT NULL, `timingAdvance` INTEGER NOT NULL)");
        // Unlike CollectionNetworkInfo, every column is NOT NULL and id has no AUTOINCREMENT.
        _db.c("CREATE TABLE IF NOT EXISTS `LocationInfo` (`id` INTEGER NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `accuracy` REAL NOT NULL, `speed` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps one row; this hash must equal the first hash
        // passed at the end of this block.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9431ac72a673053122d9292a799e1cd8\")");
      }

      @Override
      public void c(android.arch.b.a.b_2 _db) {
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.c.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void d(android.arch.b.a.b_2 _db) {
        if (AppDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.c.get(_i).a(_db);
          }
        }
      }

      @Override
      protected void e(android.arch.b.a.b_2 _db) {
        // Expected shape of CollectionNetworkInfo, 29 columns mirroring the CREATE statement; e.g.
        // date is TEXT NOT NULL there and ("date", "TEXT", true, 0) here.
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsCollectionNetworkInfo = new HashMap<String, android.arch.b.b.b.a_2.a_3>(29);
        // false matches id having no NOT NULL in the CREATE; the 1, set only on id, lines up with
        // its PRIMARY KEY.
        _columnsCollectionNetworkInfo.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", false, 1));
        _columnsCollectionNetworkInfo.put("upload_speed", new android.arch.b.b.b.a_2.a_3("upload_speed", "INTEGER", false, 0));
        _columnsCollectionNetworkInfo.put("download_speed", new android.arch.b.b.b.a_2.a_3("download_speed", "INTEGER", false, 0));
        _columnsCollectionNetworkInfo.put("success_rate", new android.arch.b.b.b.a_2.a_3("success_rate", "REAL", false, 0));
        _columnsCollectionNetworkInfo.put("latency", new android.arch.b.b.b.a_2.a_3("latency", "REAL", false, 0));
        _columnsCollectionNetworkInfo.put("lat", new android.arch.b.b.b.a_2.a_3("lat", "REAL", false, 0));
        _columnsCollectionNetworkInfo.put("lon", new android.arch.b.b.b.a_2.a_3("lon", "REAL", false, 0));
        _columnsCollectionNetworkInfo.put("accuracy", new android.arch.b.b.b.a_2.a_3("accuracy", "REAL", false, 0));
        _columnsCollectionNetworkInfo.put("current_time_millis", new android.arch.b.b.b.a_2.a_3("current_time_millis", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("date", new android.arch.b.b.b.a_2.a_3("date", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("lteSignalStrength", new android.arch.b.b.b.a_2.a_3("lteSignalStrength", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("lteEsrp", new android.arch.b.b.b.a_2.a_3("lteEsrp", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("lteRsrq", new android.arch.b.b.b.a_2.a_3("lteRsrq", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("lteRssnr", new android.arch.b.b.b.a_2.a_3("lteRssnr", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("lteCqi", new android.arch.b.b.b.a_2.a_3("lteCqi", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("lteTimingAdvance", new android.arch.b.b.b.a_2.a_3("lteTimingAdvance", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("mmc", new android.arch.b.b.b.a_2.a_3("mmc", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("operator_name", new android.arch.b.b.b.a_2.a_3("operator_name", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("network_type", new android.arch.b.b.b.a_2.a_3("network_type", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("cell_id", new android.arch.b.b.b.a_2.a_3("cell_id", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("lac", new android.arch.b.b.b.a_2.a_3("lac", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("connected_type", new android.arch.b.b.b.a_2.a_3("connected_type", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("deviceId", new android.arch.b.b.b.a_2.a_3("deviceId", "TEXT", true, 0));
        _columnsCollectionNetworkInfo.put("mSignalStrength", new android.arch.b.b.b.a_2.a_3("mSignalStrength", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("mRsrp", new android.arch.b.b.b.a_2.a_3("mRsrp", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("mRsrq", new android.arch.b.b.b.a_2.a_3("mRsrq", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("mRssnr", new android.arch.b.b.b.a_2.a_3("mRssnr", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("mCqi", new android.arch.b.b.b.a_2.a_3("mCqi", "INTEGER", true, 0));
        _columnsCollectionNetworkInfo.put("timingAdvance", new android.arch.b.b.b.a_2.a_3("timingAdvance", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysCollectionNetworkInfo = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d_2> _indicesCollectionNetworkInfo = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
        final android.arch.b.b.b.a_2 _infoCollectionNetworkInfo = new android.arch.b.b.b.a_2("CollectionNetworkInfo", _columnsCollectionNetworkInfo, _foreignKeysCollectionNetworkInfo, _indicesCollectionNetworkInfo);
        final android.arch.b.b.b.a_2 _existingCollectionNetworkInfo = android.arch.b.b.b.a_2.a(_db, "CollectionNetworkInfo");
        // Any difference from the existing table throws IllegalStateException with both shapes
        // printed.
        if (! _infoCollectionNetworkInfo.equals(_existingCollectionNetworkInfo)) {
          throw new IllegalStateException("Migration didn't properly handle CollectionNetworkInfo(com.tortafen.sdk.networkInfoCollection.table.CollectionNetworkInfo).\n"
                  + " Expected:\n" + _infoCollectionNetworkInfo + "\n"
                  + " Found:\n" + _existingCollectionNetworkInfo);
        }
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsLocationInfo = new HashMap<String, android.arch.b.b.b.a_2.a_3>(5);
        // Here id is true because LocationInfo declares it NOT NULL.
        _columnsLocationInfo.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsLocationInfo.put("lat", new android.arch.b.b.b.a_2.a_3("lat", "REAL", true, 0));
        _columnsLocationInfo.put("lon", new android.arch.b.b.b.a_2.a_3("lon", "REAL", true, 0));
        _columnsLocationInfo.put("accuracy", new android.arch.b.b.b.a_2.a_3("accuracy", "REAL", true, 0));
        _columnsLocationInfo.put("speed", new android.arch.b.b.b.a_2.a_3("speed", "REAL", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysLocationInfo = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d_2> _indicesLocationInfo = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
        final android.arch.b.b.b.a_2 _infoLocationInfo = new android.arch.b.b.b.a_2("LocationInfo", _columnsLocationInfo, _foreignKeysLocationInfo, _indicesLocationInfo);
        final android.arch.b.b.b.a_2 _existingLocationInfo = android.arch.b.b.b.a_2.a(_db, "LocationInfo");
        // A mismatch on LocationInfo throws the same way.
        if (! _infoLocationInfo.equals(_existingLocationInfo)) {
          throw new IllegalStateException("Migration didn't properly handle LocationInfo(com.tortafen.sdk.networkInfoCollection.table.LocationInfo).\n"
                  + " Expected:\n" + _infoLocationInfo + "\n"
                  + " Found:\n" + _existingLocationInfo);
        }
      }
    }, "9431ac72a673053122d9292a799e1cd8", "13221cd18644eecf89438d3a1b7e4bf9");
    final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(configuration.b)
            .a(configuration.c)
            .a(openHelper)
            .a();
    final android.arch.b.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d_2 c() {
    // Both table names are listed; a new table has to be added here as well as in the CREATE
    // statements and checks.
    return new android.arch.b.b.d_2(this, "CollectionNetworkInfo","LocationInfo");
  }

  @Override
  public CollectionDao collectionDao() {
    // The unlocked check skips synchronization once the DAO exists; the second check inside the
    // lock keeps concurrent callers to one instance.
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

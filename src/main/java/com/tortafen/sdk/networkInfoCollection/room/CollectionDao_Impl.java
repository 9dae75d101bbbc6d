package com.tortafen.sdk.networkInfoCollection.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.tortafen.sdk.networkInfoCollection.model.CollectionNetworkInfo;
import com.tortafen.sdk.networkInfoCollection.model.LocationFix;
import com.tortafen.sdk.networkInfoCollection.model.SignalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * CollectionDao on the tables AppDatabase_Impl creates. The signal info of a record is kept in the
 * m* columns; the single location row has the id 0, and its speed column holds LocationFix's
 * fourth value.
 */
public class CollectionDao_Impl implements CollectionDao {

  private static final String NETWORK_COLUMNS = "`upload_speed`,`download_speed`,`success_rate`,`latency`,`lat`,`lon`,`accuracy`,"
          + "`current_time_millis`,`date`,`lteSignalStrength`,`lteEsrp`,`lteRsrq`,`lteRssnr`,`lteCqi`,`lteTimingAdvance`,`mmc`,"
          + "`operator_name`,`network_type`,`cell_id`,`lac`,`connected_type`,`deviceId`,`mSignalStrength`,`mRsrp`,`mRsrq`,`mRssnr`,"
          + "`mCqi`,`timingAdvance`";

  private final RoomDatabase __db;

  public CollectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  private void write(String sql, Object[] args) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteDatabase db = __db.getOpenHelper().getWritableDatabase();
    __db.beginTransaction();
    try {
      db.execSQL(sql, args);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(CollectionNetworkInfo info) {
    SignalInfo signal = info.getHideCellLteSignalStrength() != null ? info.getHideCellLteSignalStrength() : SignalInfo.Parser.INSTANCE.empty();
    write("INSERT INTO `CollectionNetworkInfo` (`id`," + NETWORK_COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            new Object[] {info.getRecordId(), info.getUploadSpeed(), info.getDownloadSpeed(), info.getSuccessRate(), info.getLatency(),
                    info.getLat(), info.getLon(), info.getAccuracy(), info.getCurrentTimeMillis(), info.getDate(), info.getLteSignalStrength(),
                    info.getLteEsrp(), info.getLteRsrq(), info.getLteRssnr(), info.getLteCqi(), info.getLteTimingAdvance(), info.getMmc(),
                    info.getOperatorName(), info.getNetworkType(), info.getConnectedCellId(), info.getConnectedLac(), info.getConnectedType(),
                    info.getDeviceId(), signal.getSignalStrength(), signal.getRsrp(), signal.getRsrq(), signal.getSnr(), signal.getCqi(),
                    signal.getTimingAdvance()});
  }

  @Override
  public void insertLocation(LocationFix location) {
    write("INSERT OR REPLACE INTO `LocationInfo` (`id`,`lat`,`lon`,`accuracy`,`speed`) VALUES (0,?,?,?,?)",
            new Object[] {location.lat, location.lon, location.accuracy, location.altitude});
  }

  @Override
  public void updateLocation(LocationFix location) {
    write("UPDATE `LocationInfo` SET `lat` = ?,`lon` = ?,`accuracy` = ?,`speed` = ?",
            new Object[] {location.lat, location.lon, location.accuracy, location.altitude});
  }

  @Override
  public List<CollectionNetworkInfo> getAllNetworkInfo() {
    __db.assertNotSuspendingTransaction();
    Cursor c = __db.query("SELECT `id`," + NETWORK_COLUMNS + " FROM `CollectionNetworkInfo` ORDER BY `id`", null);
    try {
      List<CollectionNetworkInfo> list = new ArrayList<CollectionNetworkInfo>(c.getCount());
      while (c.moveToNext()) {
        CollectionNetworkInfo info = new CollectionNetworkInfo(c.getString(16), c.getString(17), c.getInt(18), c.getString(19),
                c.getString(20), c.getInt(21), new SignalInfo(c.getInt(23), c.getInt(24), c.getInt(25), c.getInt(26), c.getInt(27),
                c.getInt(28)), c.getString(22));
        info.setRecordId(c.getInt(0));
        info.setUploadSpeed(c.isNull(1) ? null : c.getInt(1));
        info.setDownloadSpeed(c.isNull(2) ? null : c.getInt(2));
        info.setSuccessRate(c.isNull(3) ? null : c.getFloat(3));
        info.setLatency(c.isNull(4) ? null : c.getFloat(4));
        info.setLat(c.isNull(5) ? null : c.getDouble(5));
        info.setLon(c.isNull(6) ? null : c.getDouble(6));
        info.setAccuracy(c.isNull(7) ? null : c.getFloat(7));
        info.setCurrentTimeMillis(c.getLong(8));
        info.setDate(c.getString(9));
        info.setLteSignalStrength(c.getInt(10));
        info.setLteEsrp(c.getInt(11));
        info.setLteRsrq(c.getInt(12));
        info.setLteRssnr(c.getInt(13));
        info.setLteCqi(c.getInt(14));
        info.setLteTimingAdvance(c.getInt(15));
        list.add(info);
      }
      return list;
    } finally {
      c.close();
    }
  }

  @Override
  public List<LocationFix> getAllLocations() {
    __db.assertNotSuspendingTransaction();
    Cursor c = __db.query("SELECT `lat`,`lon`,`accuracy`,`speed` FROM `LocationInfo`", null);
    try {
      List<LocationFix> list = new ArrayList<LocationFix>(c.getCount());
      while (c.moveToNext()) {
        list.add(new LocationFix(c.getDouble(0), c.getDouble(1), c.getFloat(2), c.getFloat(3)));
      }
      return list;
    } finally {
      c.close();
    }
  }

  @Override
  public void deleteAll() {
    write("DELETE FROM `CollectionNetworkInfo`", new Object[0]);
  }

  @Override
  public int getCount() {
    __db.assertNotSuspendingTransaction();
    Cursor c = __db.query("SELECT COUNT(*) FROM `LocationInfo`", null);
    try {
      return c.moveToFirst() ? c.getInt(0) : 0;
    } finally {
      c.close();
    }
  }
}

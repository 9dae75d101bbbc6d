/*
 * Stores trip plan summaries in one SQLite table inside a database file under the app's data
 * directory, and maps rows to and from PlanSummary objects. All adapter instances share one static
 * open helper and one storage path, and the constructor sets the path before creating the helper
 * because the helper builds its file path from it. Saving a plan whose plan_id already exists
 * deletes the old row and inserts a fresh one that keeps the stored detail JSON and client
 * timestamp, so the plan gets a newer _id. A plan with a new id first drops one row when the
 * 200-newest-row query comes back full. Query methods return cursors in a fixed column order that
 * cursorToPlan reads by position; the list helpers wrap those cursors and close them, and the
 * update methods change rows in place by plan_id.
 */
package com.tortafen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortafen.model.PlanSummary;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

public class TripListDbAdapter extends DatabaseHolder {

    /**
     * The order of this projection fixes the cursor indexes that cursorToPlan reads: index 0 is
     * _id and is skipped, 1 to 14 map to PlanSummary fields, and the five reservation columns at
     * 15 to 19 are fetched but never read.
     */
    private final String[] columns = new String[]{
            "_id", "plan_id", "member_id", "plan_name",
            "update_time", "days_of_plan", "image_url",
            "has_coupon", "plan_type", "plan_detail",
            "update_time_utc", "copy_count", "localking_url",
            "replace_plan_id", "client_update_time",
            "reservation_item_a", "reservation_item_b", "reservation_item_c",
            "reservation_item_d", "reservation_item_e"};

    /**
     * Static, so every adapter instance and getHelper share the same open helper.
     */
    private static TripListDbHelper dbHelper;
    /**
     * Set once by the first constructor call, then reused; the helper's constructor prepends it to
     * the database file name.
     */
    private static String storagePath;

    public TripListDbAdapter(Context ctx) {
        if (storagePath == null) {
            storagePath = DataDirectoryHelper.getDataPath(ctx);
        }
        // Runs after storagePath is set, so a helper created here gets the resolved directory.
        dbHelper = getDbHelper(ctx);
    }

    /**
     * Creates the helper only on the first call; later calls return it and ignore their context.
     * The static lock stops two threads from building two helpers.
     */
    public static synchronized TripListDbHelper getDbHelper(Context ctx) {
        if (dbHelper == null) {
            Log.i("TripListDBAdapter", "mDbHelper is null, new TripListDBOpenHelper");
            dbHelper = new TripListDbHelper(ctx, "NaviKing3D_TripData.db", null, 1);
        }
        return dbHelper;
    }

    /**
     * Returns the new row id, or -1 when plan or planId is null, when the insert fails, or when an
     * exception is caught. The lock is on this adapter instance and is reentrant, so the recursive
     * call below does not block itself.
     */
    public synchronized long savePlan(PlanSummary plan) {
        long result = -1;
        if (plan == null || plan.planId == null)
            return result;

        String planId = plan.planId;
        // Reads only the columns whose stored values are carried over when an existing plan is
        // saved again.
        Cursor c = database.query("NaviKing3D_TripDat",
                new String[]{"_id", "plan_detail", "client_update_time"},
                "plan_id=?", new String[]{String.valueOf(planId)}, null, null, null);

        try {
            if (c.moveToFirst()) {
                // update plan item only
                plan.planJson = c.getString(c.getColumnIndexOrThrow("plan_detail"));
                plan.timestamp = c.getLong(c.getColumnIndexOrThrow("client_update_time"));
                int deleteId = c.getInt(c.getColumnIndexOrThrow("_id"));
                // The old row is removed and the method calls itself; that call finds no row for
                // this plan_id and inserts. AUTOINCREMENT gives the new row a larger _id than any
                // used before, so the re-saved plan sorts first in _id DESC queries.
                deleteById(deleteId);
                result = savePlan(plan);
            } else {
                Cursor latest = queryLatest();
                try {
                    // queryLatest gives at most the 200 newest rows, so a count of 200 means the
                    // cap is reached; the last row is the oldest of them and is deleted before the
                    // insert. Only one row is removed per insert.
                    if (latest.getCount() == 200) {
                        if (latest.moveToLast()) {
                            deleteById(latest.getLong(latest.getColumnIndexOrThrow("_id")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (latest != null) {
                        latest.close();
                    }
                }

                ContentValues newPlan = new ContentValues();
                newPlan.put("plan_id", plan.planId);
                newPlan.put("member_id", plan.memberId);
                newPlan.put("plan_name", plan.name);
                newPlan.put("update_time", plan.updateTime);
                newPlan.put("days_of_plan", plan.planDays);
                newPlan.put("image_url", plan.planImageUrl);
                newPlan.put("has_coupon", plan.haveCp ? 1 : 0);
                newPlan.put("plan_type", plan.planType);
                newPlan.put("plan_detail", plan.planJson);
                newPlan.put("update_time_utc", plan.updateTimeUtcReal);
                newPlan.put("copy_count", plan.copies);
                newPlan.put("localking_url", plan.planShare);
                newPlan.put("replace_plan_id", plan.replacePlanId);

                // A plan arriving with timestamp 0 is stamped with the current time in
                // milliseconds; for a re-saved plan this only happens when the stored value was 0.
                if (plan.timestamp == 0)
                    plan.timestamp = System.currentTimeMillis();
                newPlan.put("client_update_time", plan.timestamp);

                // insert returns the new row id, or -1 if SQLite rejects the row.
                result = database.insert("NaviKing3D_TripDat", null, newPlan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * String.valueOf turns a null planId into the text "null", so a null argument matches only
     * rows storing that text.
     */
    public void deleteByPlanId(String planId) {
        database.delete("NaviKing3D_TripDat", "plan_id=?", new String[]{String.valueOf(planId)});
    }

    /**
     * The id is a number, so building the clause by string concatenation cannot inject SQL.
     * Returns true when at least one row was removed.
     */
    public boolean deleteById(long id) {
        return database.delete("NaviKing3D_TripDat", "_id=" + id, null) > 0;
    }

    public void deleteAllPlans() {
        database.delete("NaviKing3D_TripDat", null, null); // reset table
        // Clearing the sequence entry makes the next AUTOINCREMENT id start again at 1.
        database.execSQL("delete from sqlite_sequence where name = 'NaviKing3D_TripDat'"); // reset auto-increase primary key
    }

    public Cursor queryLatest() {
        // Newest first by _id, capped at 200 rows; savePlan relies on this cap to decide when to
        // drop a row.
        return database.query("NaviKing3D_TripDat", columns, null, null, null, null, "_id DESC", String.valueOf(200));
    }

    public Cursor queryByMember(String memberId) {
        // Distinct rows for one member, newest first; a null memberId is bound as the text "null".
        return database.query(true, "NaviKing3D_TripDat", columns,
                "member_id=?", new String[]{String.valueOf(memberId)},
                null, null, "_id DESC", null);
    }

    public Cursor queryByMemberOrPrefix(String memberId, String prefix) {
        // Matches rows whose member_id equals memberId or starts with prefix, newest first.
        return database.query(true, "NaviKing3D_TripDat", columns,
                "member_id=?" +
                        " OR member_id LIKE ?", new String[]{String.valueOf(memberId), prefix + "%"},
                null, null, "_id DESC", null);
    }

    public Cursor queryPlansForMember(String memberId) {
        // Same filter as queryByMember but with no ORDER BY, so row order is whatever SQLite
        // returns.
        return database.query(true, "NaviKing3D_TripDat", columns,
                "member_id=?", new String[]{String.valueOf(memberId)},
                null, null, null, null);
    }

    /**
     * Returns an empty list when the member has no rows or an exception is caught; plans come
     * newest first.
     */
    public ArrayList<PlanSummary> getPlansForMember(String memberId) {
        ArrayList<PlanSummary> plans = new ArrayList<>();
        Cursor c = queryByMember(memberId);

        try {
            if (c.moveToFirst()) {
                // The loop runs exactly getCount times from the first row, so every row is read
                // once.
                for (int i = 0, count = c.getCount(); i < count; i++) {
                    plans.add(cursorToPlan(c));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (c != null) {
            c.close();
        }
        return plans;
    }

    /**
     * Collects the member's plans together with rows whose member_id begins with the
     * temp_crate_plan_id prefix, newest first.
     */
    public ArrayList<PlanSummary> getTempCratePlans(String memberId) {
        ArrayList<PlanSummary> plans = new ArrayList<>();
        Cursor c = queryByMemberOrPrefix(memberId, "temp_crate_plan_id");

        try {
            if (c.moveToFirst()) {
                for (int i = 0, count = c.getCount(); i < count; i++) {
                    plans.add(cursorToPlan(c));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return plans;
    }

    /**
     * moveToFirst is not checked; on an empty cursor count is 0, so the loop never runs and an
     * empty list comes back.
     */
    public ArrayList<PlanSummary> loadPlansForMember(String memberId) {
        ArrayList<PlanSummary> plans = new ArrayList<>();
        Cursor c = queryPlansForMember(memberId);

        try {
            c.moveToFirst();
            for (int i = 0, count = c.getCount(); i < count; i++) {
                plans.add(cursorToPlan(c));
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return plans;
    }

    /**
     * Reads by position, so the cursor must use the columns projection; for example index 7
     * holding 1 sets haveCp, and any other value clears it. The cursor is left on its current row.
     */
    public PlanSummary cursorToPlan(Cursor c) {
        PlanSummary plan = new PlanSummary();
        plan.planId = c.getString(1);
        plan.memberId = c.getString(2);
        plan.name = c.getString(3);
        plan.updateTime = c.getString(4);
        plan.planDays = c.getInt(5);
        plan.planImageUrl = c.getString(6);
        plan.haveCp = c.getInt(7) == 1;
        plan.planType = c.getInt(8);
        plan.planJson = c.getString(9);
        plan.updateTimeUtcReal = c.getInt(10);
        plan.copies = c.getInt(11);
        plan.planShare = c.getString(12);
        plan.replacePlanId = c.getString(13);
        plan.timestamp = c.getLong(14);
        return plan;
    }

    public PlanSummary getPlanById(String planId) {
        // Only the first matching row is mapped; if several rows share a plan_id, which one comes
        // first is not ordered. Returns null when nothing matches.
        Cursor c = database.query(true, "NaviKing3D_TripDat", columns,
                "plan_id=?", new String[]{String.valueOf(planId)}, null, null, null, null);

        PlanSummary plan = null;
        try {
            if (c != null && c.moveToFirst()) {
                plan = cursorToPlan(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return plan;
    }

    public PlanSummary getPlanByReplaceId(String replacePlanId) {
        // Finds a plan by the temporary id that updatePlanReplacement stored in replace_plan_id.
        Cursor c = database.query(true, "NaviKing3D_TripDat", columns,
                "replace_plan_id=?", new String[]{String.valueOf(replacePlanId)},
                null, null, null, null);

        PlanSummary plan = null;
        try {
            if (c != null && c.moveToFirst()) {
                plan = cursorToPlan(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return plan;
    }

    /**
     * Returns the number of rows updated; client_update_time is left unchanged here.
     */
    public int updatePlanName(String planId, String newName, boolean updateTimeUtcReal) {
        ContentValues item = new ContentValues();
        item.put("plan_name", newName);

        if (updateTimeUtcReal) {
            // Seconds, not milliseconds: 12,345,678 ms becomes 12,345.
            long utcTime = System.currentTimeMillis() / 1000;
            DebugLog.log("TripListDBAdapter", "utc time(s):" + utcTime);
            item.put("update_time_utc", utcTime);
        }

        return database.update("NaviKing3D_TripDat", item,
                "plan_id=?", new String[]{String.valueOf(planId)});
    }

    public int updatePlanDetail(String planId, String jsonData, int utc, boolean updateClientTimeStamp) {
        ContentValues item = new ContentValues();
        item.put("plan_detail", jsonData);

        // With the flag off, only the detail JSON changes and both timestamps stay as stored.
        if (updateClientTimeStamp) {
            item.put("update_time_utc", utc);
            // Milliseconds, the same unit savePlan uses when it fills a zero timestamp.
            item.put("client_update_time", System.currentTimeMillis());
        }

        return database.update("NaviKing3D_TripDat", item,
                "plan_id=?", new String[]{String.valueOf(planId)});
    }

    /**
     * Renames rows keyed by the temporary id to the real plan_id and member, and stores the
     * temporary id in replace_plan_id so getPlanByReplaceId can still find the row afterwards.
     */
    public synchronized int updatePlanReplacement(String tempBookingPlanId, String planId, String newMemberId, int updateTimeUtc) {
        ContentValues item = new ContentValues();
        item.put("plan_id", planId);
        item.put("member_id", newMemberId);
        item.put("update_time_utc", updateTimeUtc);
        item.put("replace_plan_id", tempBookingPlanId);

        return database.update("NaviKing3D_TripDat", item,
                "plan_id=?", new String[]{String.valueOf(tempBookingPlanId)});
    }

    @Override
    public <T> SQLiteOpenHelper getHelper() {
        return dbHelper;
    }

    /**
     * Private and only built through getDbHelper, which keeps a single open helper per process.
     */
    private static class TripListDbHelper extends SQLiteOpenHelper {

        public TripListDbHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
            // The file path is storagePath joined directly to the file name, with no separator
            // added between them.
            super(context, storagePath + "NaviKing3D_TripData.db", factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column order here matches the columns projection, so positional reads in
            // cursorToPlan line up with the schema.
            db.execSQL("CREATE TABLE NaviKing3D_TripDat"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "plan_id TEXT,"
                    + "member_id TEXT,"
                    + "plan_name TEXT,"
                    + "update_time TEXT,"
                    + "days_of_plan INTEGER,"
                    + "image_url TEXT,"
                    + "has_coupon INTEGER,"
                    + "plan_type INTEGER,"
                    + "plan_detail TEXT,"
                    + "update_time_utc INTEGER,"
                    + "copy_count INTEGER,"
                    + "localking_url TEXT,"
                    + "replace_plan_id TEXT,"
                    + "client_update_time DECIMAL,"
                    + "reservation_item_a TEXT,"
                    + "reservation_item_b TEXT,"
                    + "reservation_item_c DECIMAL,"
                    + "reservation_item_d DECIMAL,"
                    + "reservation_item_e REAL" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
            Log.w("TripListDBOpenHelper", "Upgrading from version " + oldVer
                    + " to " + newVer + ", which will destroy all old data");
            // Any version change drops the table, so every stored plan is lost before the table is
            // rebuilt.
            db.execSQL("DROP TABLE IF EXISTS NaviKing3D_TripDat");
            onCreate(db);
        }
    }
}

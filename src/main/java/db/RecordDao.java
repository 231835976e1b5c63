/*
 * Stores treatment records in SQLite. Each static call opens a helper, writes one row and closes
 * it again. insert must come first, because it assigns the cid that update and complete later use
 * to find the row. The whole record is kept as one JSON text column, so changing record fields
 * needs no schema change.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dj.djmclient.ui.record.bean.DjmOperationRecord;
import com.google.gson.Gson;

import util.PrefsStore;

/**
 * Treatment records: one row per session, the record as Gson JSON plus a finished flag.
 */
public class RecordDao extends SQLiteOpenHelper {

    /**
     * Private, so all access goes through the static methods, each of which opens and closes its
     * own helper.
     */
    private RecordDao(Context context) {
        // The application context is kept instead of the caller's, so no activity is held by the
        // helper.
        super(context.getApplicationContext(), "djm_record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cid is assigned by SQLite and never reused after deletion; finished starts at 0 for
        // every new row.
        db.execSQL("CREATE TABLE record (cid INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, finished INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the record and stores its row id as its cid and as "record_cid".
     */
    public static void insert(Context context, DjmOperationRecord record) {
        ContentValues values = new ContentValues();
        values.put("data", new Gson().toJson(record));
        RecordDao helper = new RecordDao(context);
        try {
            // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves cid and
            // record_cid as -1.
            record.setCid(String.valueOf(helper.getWritableDatabase().insert("record", null, values)));
            PrefsStore.put("record_cid", record.getCid());
        } finally {
            helper.close();
        }
    }

    public static void update(Context context, DjmOperationRecord record) {
        // Rewrites only the JSON; the finished flag keeps its value.
        save(context, record, new ContentValues());
    }

    /**
     * Updates the record and marks it finished.
     */
    public static void complete(Context context, DjmOperationRecord record) {
        ContentValues values = new ContentValues();
        values.put("finished", 1);
        // The flag and the new JSON go out in one UPDATE, so a finished row always holds the final
        // record.
        save(context, record, values);
    }

    private static void save(Context context, DjmOperationRecord record, ContentValues values) {
        values.put("data", new Gson().toJson(record));
        RecordDao helper = new RecordDao(context);
        try {
            // Matches on the record's cid. A cid with no row updates nothing and reports no error,
            // so insert must have run before this.
            helper.getWritableDatabase().update("record", values, "cid = ?", new String[]{record.getCid()});
        } finally {
            helper.close();
        }
    }
}

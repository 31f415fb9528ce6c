package com.belnelia.inner.logic.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's own variables (the settings reply, the install's user id), kept by name in the SDK's
 * SQLite database.
 */
public class SdkVarsDao {

    static final String DB_NAME = "belnelia_sdk.db";
    static final String TABLE = "sdk_vars";

    private static Helper helper;

    /** One variable; a name not stored yet gives a row with a null value. */
    public static class SdkVars {
        public final String name;
        public String value;
        /** When the value was last fetched, in milliseconds since the epoch. */
        public long updated;

        public SdkVars(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "SdkVars{name=" + name + ", updated=" + updated + ", value="
                    + (value == null ? null : value.length() + " chars") + "}";
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE
                    + " (name TEXT PRIMARY KEY, value TEXT, updated INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public SdkVarsDao(Context context) {
        synchronized (SdkVarsDao.class) {
            if (helper == null) {
                Context app = context.getApplicationContext();
                helper = new Helper(app != null ? app : context);
            }
        }
    }

    /** The variable of that name; never null. */
    public SdkVars queryByName(String name) {
        SdkVars vars = new SdkVars(name);
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"value", "updated"},
                "name = ?", new String[]{name}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                vars.value = cursor.getString(0);
                vars.updated = cursor.getLong(1);
            }
        } finally {
            cursor.close();
        }
        return vars;
    }

    /** Stores the variable, adding it when it is new. */
    public void update(SdkVars vars) {
        ContentValues values = new ContentValues();
        values.put("name", vars.name);
        values.put("value", vars.value);
        values.put("updated", vars.updated);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}

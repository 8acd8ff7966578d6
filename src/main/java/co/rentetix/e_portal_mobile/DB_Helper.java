/*
 * Keeps one login on the device in an SQLite table and hands reads back as raw Cursors, which the
 * caller has to close. update only changes rows that already exist and never inserts one, so a
 * call to update(1, ...) after delete(1) changes nothing until the table is created again.
 */
package co.rentetix.e_portal_mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's own record of who is logged in: one table (id, user, password, type). Row 1 exists
 * from creation, as every caller reads and updates record 1.
 */
public class DB_Helper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "e_portal.db";
    private static final String TABLE_NAME = "users";

    public DB_Helper(Context context) {
        // Schema version 1: raising this number runs onUpgrade, which drops the table and so loses
        // the stored login.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, user TEXT, password TEXT, type TEXT)");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (id) VALUES (1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public Cursor getRecord(int id) {
        // SELECT * returns the columns in creation order (0 id, 1 user, 2 password, 3 type), and
        // LoginActivity's getString(1) and getString(2) rely on that order.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id = ?", new String[] {String.valueOf(id)});
    }

    public Cursor getAllRecords() {
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);
    }

    public void update(int id, String user, String password, String type) {
        ContentValues values = new ContentValues();
        values.put("user", user);
        values.put("password", password);
        values.put("type", type);
        // All three columns are written on every call, so a null argument clears that column. An
        // id that matches no row is ignored and raises no error.
        getWritableDatabase().update(TABLE_NAME, values, "id = ?", new String[] {String.valueOf(id)});
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[] {String.valueOf(id)});
    }
}

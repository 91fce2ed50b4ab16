/*
 * Creates and versions the local SQLite database that holds the weatherCity table read and written
 * by the content provider. onCreate defines one table with an autoincrement _id and five data
 * columns. onUpgrade drops that table and recreates it, so every version change discards all
 * stored rows.
 */
package com.jalnenor.weather.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnenor.weather.utils.TLog;

public class DataBaseHelper extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "bvweather.db";

    private final String TAG = getClass().getSimpleName();

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        TLog.i(TAG, "onCreate: logzdf ");
        // The autoincrement _id is the row id that the provider appends to the URI returned from
        // an insert.
        db.execSQL("CREATE TABLE weatherCity ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "cityIndex BIGINT,"
                + "cityName TEXT,"
                + "language TEXT,"
                + "saveTime BIGINT,"
                + "weather TEXT"
                + ");");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+"weatherCity");
        onCreate(db);
    }

}

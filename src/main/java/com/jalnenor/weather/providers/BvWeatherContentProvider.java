/*
 * Exposes the weatherCity SQLite table through a ContentProvider with three URI shapes: the whole
 * table, one row by _id, and rows by cityIndex. A static UriMatcher maps each URI to a code, and
 * each operation switches on that code, turning the id or cityIndex path segment into an extra
 * WHERE condition joined with any caller clause. Writes use DataBaseHelper's writable database and
 * then notify observers. query returns a cursor registered for change notifications on the
 * requested URI. An unmatched URI makes every operation throw.
 */
package com.jalnenor.weather.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalnenor.weather.database.DataBaseHelper;
import com.jalnenor.weather.providers.BvProvider.BvWeatherCityColumns;
import com.jalnenor.weather.utils.TLog;

import java.util.HashMap;

public class BvWeatherContentProvider extends ContentProvider {

        private static final String TAG = "BvWeatherContentProvider";

        /**
         * The database
         */
        DataBaseHelper mDataBaseHelper;

        /**
         * Maps each column name to itself. With it set, a null projection selects exactly these
         * six columns.
         */
        private static HashMap<String, String> sWeatherCityProjectionMap;

        /**
         * Codes returned by sUriMatcher for the three registered paths. UriMatcher.NO_MATCH is -1,
         * so none of them collide with it.
         */
        private static final int WEATHERCITY = 1;
        private static final int WEATHERCITY_ID = 2;
        private static final int WEATHERCITY_INDEX = 3;

        private static final UriMatcher sUriMatcher;

        @Override
        public boolean onCreate() {
                // Opening the writable database once makes SQLiteOpenHelper run
                // DataBaseHelper.onCreate or onUpgrade now, so the table exists before the first
                // request. The handle is then closed, and later calls reopen it.
                mDataBaseHelper = new DataBaseHelper(getContext());
                SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
                db.close();
                return true;
        }

        @Override
        public int delete(Uri uri, String where, String[] whereArgs) {
                SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
                int count;
                // Matches the incoming URI
                switch (sUriMatcher.match(uri)) {
                        case WEATHERCITY:
                                count = db.delete(BvWeatherCityColumns.TABLE_NAME, where, whereArgs);
                                break;
                        case WEATHERCITY_ID:
                        // For weatherCity/5 the path segments are weatherCity and 5, so get(1) is
                        // the row id. The # pattern matches digits only.
                        String rowId = uri.getPathSegments().get(1);
                        // A caller clause such as cityName=? becomes _id=5 AND (cityName=?), and
                        // whereArgs stays bound to the caller's placeholders.
                        count = db.delete(BvWeatherCityColumns.TABLE_NAME,
                                BvWeatherCityColumns._ID
                                        + "="
                                        + rowId
                                        + (!TextUtils.isEmpty(where) ? " AND ("
                                        + where + ")" : ""), whereArgs);
                        break;

                        case WEATHERCITY_INDEX:
                                // For weatherCity/cityIndex/101 the segments are weatherCity,
                                // cityIndex and 101, so get(2) is 101.
                                String cityIndex = uri.getPathSegments().get(2);
                                count = db.delete(BvWeatherCityColumns.TABLE_NAME,
                                        BvWeatherCityColumns.CITY_INDEX
                                                + "="
                                                + cityIndex
                                                + (!TextUtils.isEmpty(where) ? " AND ("
                                                + where + ")" : ""), whereArgs);
                                break;
                        default:
                                throw new IllegalArgumentException("Unknown URI " + uri);
                }

                // Observers are notified with the URI as given, even when count is zero.
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
        }

        @Override
        public String getType(@NonNull Uri uri) {
                // Chooses the MIME type based on the incoming URI pattern
                switch (sUriMatcher.match(uri)) {
                        case WEATHERCITY:
                                return BvProvider.CONTENT_TYPE;

                        case WEATHERCITY_ID:
                        case WEATHERCITY_INDEX:
                                // Both row-scoped forms report the single-item type.
                                return BvProvider.CONTENT_ITEM_TYPE;

                        default:
                                // An unmatched URI throws instead of returning null.
                                throw new UnsupportedOperationException(
                                        "Not yet implemented");
                }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
                // Validates the incoming URI. Only the known provider URIs are allowed.
                switch (sUriMatcher.match(uri)) {
                        case WEATHERCITY:
                                break;
                        case WEATHERCITY_ID:
                                break;
                        case WEATHERCITY_INDEX:
                                break;
                        default:
                                throw new IllegalArgumentException("Unknown URI " + uri);
                }
                // A map to hold the new record's values.
                ContentValues insertValues;

                // If the incoming value map isn't null, uses it for the new values.
                if (values != null) {
                        // Copying means the defaults added below never alter the caller's map.
                        insertValues = new ContentValues(values);
                } else {
                        insertValues = new ContentValues();
                }

                int match = sUriMatcher.match(uri);
                String tName = null;
                String nullHack = null;
                TLog.i(TAG, "insert: match = "+match);
                switch (match) {
                        case WEATHERCITY:
                                // Only the table URI gets a table name and default column values
                                tName = BvWeatherCityColumns.TABLE_NAME;
                                // Passed as nullColumnHack, so SQLite would write an explicit NULL
                                // into cityIndex if the values were empty. The defaults below fill
                                // every column anyway.
                                nullHack = BvWeatherCityColumns.CITY_INDEX;
                                // Missing columns get placeholder defaults: -1 for cityIndex and
                                // saveTime, an empty string for the text columns.
                                // BvProvider.createWeatherCityValues supplies all five, so its
                                // inserts never rely on these defaults.
                                if (!insertValues.containsKey(BvWeatherCityColumns.CITY_INDEX)) {
                                        insertValues.put(BvWeatherCityColumns.CITY_INDEX, -1);
                                }
                                if (!insertValues.containsKey(BvWeatherCityColumns.CITY_NAME)) {
                                        insertValues.put(BvWeatherCityColumns.CITY_NAME, "");
                                }
                                if (!insertValues.containsKey(BvWeatherCityColumns.LANGUAGE)) {
                                        insertValues.put(BvWeatherCityColumns.LANGUAGE, "");
                                }
                                if (!insertValues.containsKey(BvWeatherCityColumns.SAVE_TIME)) {
                                        insertValues.put(BvWeatherCityColumns.SAVE_TIME, -1);
                                }
                                if (!insertValues.containsKey(BvWeatherCityColumns.WEATHER)) {
                                        insertValues.put(BvWeatherCityColumns.WEATHER, "");
                                }
                                break;
                }

                SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the rowId
                // check below decides success.
                long rowId = db.insert(tName, nullHack, insertValues);
                TLog.i(TAG, "insert: rowId = "+rowId
                        + "  tabname = "+tName
                        + "  nullcolumn = "+nullHack
                        + "  insertvalues = "+insertValues);
                // If the insert succeeded, the row ID exists.
                if (rowId > 0) {
                        // Creates a URI with the new row ID appended to it.
                        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                        // Only the new row's URI is notified, whereas delete and update notify the
                        // URI passed in.
                        getContext().getContentResolver().notifyChange(rowUri, null);
                        return rowUri;
                }
                // If the insert didn't succeed, then the rowID is <= 0. Throws an
                // exception.
                throw new SQLException("Failed to insert row into " + uri);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
                // Constructs a new query builder and sets its table name
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                // Each branch sets the same table and projection map. The row forms also add a
                // fixed condition, which SQLiteQueryBuilder joins with AND to the caller's
                // selection.
                switch (sUriMatcher.match(uri)) {
                        case WEATHERCITY:
                                qb.setTables(BvWeatherCityColumns.TABLE_NAME);
                                qb.setProjectionMap(sWeatherCityProjectionMap);
                                // buildQuery here only renders the SQL text for the log and does
                                // not run it.
                                TLog.i(TAG, "RECORDS queryArgs : " + qb.buildQuery(null, selection, null, null, null, null));
                                break;
                        case WEATHERCITY_ID:
                                qb.setTables(BvWeatherCityColumns.TABLE_NAME);
                                qb.setProjectionMap(sWeatherCityProjectionMap);
                                // For weatherCity/5 this adds _id=5 as the first WHERE term.
                                qb.appendWhere(BvWeatherCityColumns._ID + "="
                                        + uri.getPathSegments().get(1));
                                break;
                        case WEATHERCITY_INDEX:
                                qb.setTables(BvWeatherCityColumns.TABLE_NAME);
                                qb.setProjectionMap(sWeatherCityProjectionMap);
                                qb.appendWhere(BvWeatherCityColumns.CITY_INDEX + "="
                                        + uri.getPathSegments().get(2));
                                break;
                        default:

                                throw new IllegalArgumentException("Unknown URI " + uri);
                }

                // If no sort order is specified, the order is left unset
                String orderBy;
                // An empty string is treated like null, so no ORDER BY is added.
                if (TextUtils.isEmpty(sortOrder)) {
                        orderBy = null;
                } else {
                        orderBy = sortOrder;
                }

                SQLiteDatabase db = mDataBaseHelper.getReadableDatabase();

                // Issues the query and returns the cursor
                Cursor c = qb.query(db, // The database to query
                        projection, // The columns to return from the query
                        selection, // The columns for the where clause
                        selectionArgs, // The values for the where clause
                        null, // don't group the rows
                        null, // don't filter by row groups
                        orderBy // The sort order
                );

                // Tells the Cursor what URI to watch, so it knows when its source data
                // changes
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where,
                          String[] whereArgs) {

                // Mirrors delete: the table URI uses the caller's clause alone, and the row forms
                // put an _id or cityIndex condition in front of it.
                SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
                int count;
                // Matches the incoming URI
                switch (sUriMatcher.match(uri)) {
                        case WEATHERCITY:
                                // values goes to SQLite unchanged, with no defaults added as
                                // insert does.
                                count = db.update(BvWeatherCityColumns.TABLE_NAME, values, where,
                                        whereArgs);
                                break;
                        case WEATHERCITY_ID:
                                String rowId = uri.getPathSegments().get(1);
                                count = db.update(BvWeatherCityColumns.TABLE_NAME, values,
                                        BvWeatherCityColumns._ID
                                                + "="
                                                + rowId
                                                + (!TextUtils.isEmpty(where) ? " AND ("
                                                + where + ")" : ""), whereArgs);
                                break;
                        case WEATHERCITY_INDEX:
                                // For weatherCity/cityIndex/101 this updates every row whose
                                // cityIndex is 101, which can be more than one.
                                String index = uri.getPathSegments().get(2);
                                count = db.update(BvWeatherCityColumns.TABLE_NAME, values,
                                        BvWeatherCityColumns.CITY_INDEX + "=" + index
                                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                                break;
                        default:
                                throw new IllegalArgumentException("Unknown URI " + uri);
                }

                // Notifies the given URI whether or not any rows changed.
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
        }

        static {
                // cityIndex/# does not collide with #, because the literal segment cityIndex is
                // not numeric.
                sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                sUriMatcher.addURI(BvProvider.AUTHORITY, "weatherCity",
                        WEATHERCITY);
                sUriMatcher.addURI(BvProvider.AUTHORITY, "weatherCity/#",
                        WEATHERCITY_ID);
                sUriMatcher.addURI(BvProvider.AUTHORITY, "weatherCity/cityIndex/#",
                        WEATHERCITY_INDEX);

                // Identity mapping of all six table columns. Every query branch applies it.
                sWeatherCityProjectionMap = new HashMap<>();
                sWeatherCityProjectionMap.put(BvWeatherCityColumns._ID, BvWeatherCityColumns._ID);
                sWeatherCityProjectionMap.put(BvWeatherCityColumns.CITY_INDEX, BvWeatherCityColumns.CITY_INDEX);
                sWeatherCityProjectionMap.put(BvWeatherCityColumns.CITY_NAME, BvWeatherCityColumns.CITY_NAME);
                sWeatherCityProjectionMap.put(BvWeatherCityColumns.LANGUAGE, BvWeatherCityColumns.LANGUAGE);
                sWeatherCityProjectionMap.put(BvWeatherCityColumns.SAVE_TIME, BvWeatherCityColumns.SAVE_TIME);
                sWeatherCityProjectionMap.put(BvWeatherCityColumns.WEATHER, BvWeatherCityColumns.WEATHER);
        }
}

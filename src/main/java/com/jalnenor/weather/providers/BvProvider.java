/*
 * Static helpers that read and write weatherCity records through the ContentResolver, converting
 * between cursor rows or ContentValues and BvWeatherCity objects. URIs are built from
 * BvWeatherCityColumns.CONTENT_URI, addressing the whole table, one row id, or a cityIndex path,
 * and the weather content provider resolves them. Reads sort by _id ascending and close their
 * cursor before returning. Inserts and updates first enqueue one-time work for the two widget
 * workers, then write, with saveTime set to the current time.
 */
package com.jalnenor.weather.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.utils.TLog;

import java.util.ArrayList;

public class BvProvider {

    private static final String TAG = "BvProvider";
    /**
     * The provider's UriMatcher is registered under this authority. The authority inside
     * CONTENT_URI must equal it, or the URIs built here will not match.
     */
    public static final String AUTHORITY = "com.huawei.cxtq.weather";
    /**
     * MIME types returned by the provider's getType: the dir type for the table URI, the item type
     * for the id and cityIndex URIs.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.bv.weather";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.bv.weather";

    /**
     * For id 5 the result is CONTENT_URI followed by /5, which the provider treats as a row lookup
     * by _id.
     */
    public static Uri getWeatherCityUriByID(int id){
        return Uri.withAppendedPath(BvWeatherCityColumns.CONTENT_URI, String.valueOf(id));
    }

    /**
     * For cityIndex 101 the result ends in /weatherCity/cityIndex/101. The provider reads that
     * third path segment as the cityIndex value.
     */
    public static Uri getWeatherCityUriByIndex(long cityIndex){
        return Uri.withAppendedPath(BvWeatherCityColumns.CONTENT_URI, "cityIndex/"+cityIndex);
    }

    /**
     * queryArgs is a raw selection clause with no bound arguments, and null returns every row. A
     * null cursor or zero rows gives an empty list, never null.
     */
    public static ArrayList<BvWeatherCity> getWeatherCityRecordListFromDB(Context context, String queryArgs) {
        TLog.i(TAG, "queryArgs : "+ queryArgs);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor =
                contentResolver.query(BvWeatherCityColumns.CONTENT_URI, null, queryArgs, null, BvWeatherCityColumns.DEFAULT_SORT);

        ArrayList<BvWeatherCity> bvWeatherCityArrayList = new ArrayList<>();
        if(cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                BvWeatherCity bvWeatherCity = new BvWeatherCity();
                // With a null projection the provider returns all six mapped columns, so each
                // getColumnIndex lookup finds its column.
                bvWeatherCity.set_id(cursor.getInt(cursor.getColumnIndex(BvWeatherCityColumns._ID)));
                bvWeatherCity.setCityIndex(cursor.getLong(cursor.getColumnIndex(BvWeatherCityColumns.CITY_INDEX)));
                bvWeatherCity.setCityName(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.CITY_NAME)));
                bvWeatherCity.setLanguage(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.LANGUAGE)));
                bvWeatherCity.setSaveTime(cursor.getLong(cursor.getColumnIndex(BvWeatherCityColumns.SAVE_TIME)));
                bvWeatherCity.setJsonCityWeather(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.WEATHER)));
                bvWeatherCityArrayList.add(bvWeatherCity);
            }
        }else {
            TLog.i(TAG, "the cursor is null");
        }

        if (cursor != null) {
            cursor.close();
        }
        return bvWeatherCityArrayList;
    }

    /**
     * Reads only the first matching row in _id order. With no match, the returned object is the
     * freshly constructed one, not null.
     */
    public static BvWeatherCity getWeatherCityByIndex(Context context, long cityIndex){
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = getWeatherCityUriByIndex(cityIndex);
        BvWeatherCity bvWeatherCity = new BvWeatherCity();
        Cursor cursor = contentResolver.query(uri, null, null, null, BvWeatherCityColumns.DEFAULT_SORT);
        if(cursor!=null && cursor.getCount() >0) {
            if(cursor.moveToNext()){
                bvWeatherCity.set_id(cursor.getInt(cursor.getColumnIndex(BvWeatherCityColumns._ID)));
                bvWeatherCity.setCityIndex(cursor.getLong(cursor.getColumnIndex(BvWeatherCityColumns.CITY_INDEX)));
                bvWeatherCity.setCityName(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.CITY_NAME)));
                bvWeatherCity.setLanguage(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.LANGUAGE)));
                bvWeatherCity.setSaveTime(cursor.getLong(cursor.getColumnIndex(BvWeatherCityColumns.SAVE_TIME)));
                bvWeatherCity.setJsonCityWeather(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.WEATHER)));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return bvWeatherCity;
    }

    /**
     * Deletes by row _id, not by cityIndex. The deleted-row count is discarded.
     */
    public static void deleteWeatherRecordById(Context context, int id){
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(getWeatherCityUriByID(id), null, null);
        TLog.i(TAG, "deleteWeatherRecordFromDB index = "+id);
    }

    /**
     * The row is matched by get_id(), so the object must carry the _id read from the database. The
     * return value is the number of rows changed, and widget work is enqueued before the update
     * runs.
     */
    public static int updateWeatherCityRecord(Context context, BvWeatherCity bvWeatherCity){
        ContentResolver contentResolver = context.getContentResolver();
        TLog.i(TAG, "updateWeatherCityRecord index = "+bvWeatherCity.getCityIndex());
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(WeatherTodayWidgetWorker.class));
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(WeatherDaysWidgetWorker.class));
        return contentResolver.update(getWeatherCityUriByID(bvWeatherCity.get_id()), createWeatherCityValues(bvWeatherCity), null, null);
    }

    /**
     * Returns the new row's URI ending in its _id. The provider throws SQLException when the
     * insert produces no row.
     */
    public static Uri insertWeatherCityRecord(Context context, BvWeatherCity bvWeatherCity){
        ContentResolver contentResolver = context.getContentResolver();
        TLog.i(TAG, "insertWeatherCityRecord index = "+bvWeatherCity.getCityIndex());
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(WeatherTodayWidgetWorker.class));
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(WeatherDaysWidgetWorker.class));
        return contentResolver.insert(BvWeatherCityColumns.CONTENT_URI, createWeatherCityValues(bvWeatherCity));
    }

    public static ContentValues createWeatherCityValues(BvWeatherCity bvWeatherCity){
        ContentValues values = new ContentValues();
        // A zero _id is left out so SQLite assigns the next autoincrement value. A nonzero one is
        // written, which on update sets the same id again.
        if (bvWeatherCity.get_id() != 0) {
            values.put(BvWeatherCityColumns._ID, bvWeatherCity.get_id());
        }
        values.put(BvWeatherCityColumns.CITY_INDEX, bvWeatherCity.getCityIndex());
        values.put(BvWeatherCityColumns.CITY_NAME, bvWeatherCity.getCityName());
        values.put(BvWeatherCityColumns.LANGUAGE, bvWeatherCity.getLanguage());
        // saveTime is always the time of this call, and the object's own saveTime is ignored.
        values.put(BvWeatherCityColumns.SAVE_TIME, System.currentTimeMillis());
        values.put(BvWeatherCityColumns.WEATHER, bvWeatherCity.getJsonCityWeather());
        return values;
    }

    /**
     * Counts the rows by loading every row into objects.
     */
    public static int getWeatherCityCount(Context context) {
        return getWeatherCityRecordListFromDB(context, null).size();
    }

    /**
     * Returns a list position, not an _id. With stored cityIndex values 10, 20, 30 in _id order,
     * searching 30 gives 2 and searching 10 gives -1.
     */
    public static int getCityIndexInDb(Context context, long cityIndex){
        ArrayList<BvWeatherCity> bvWeatherCityArrayList = getWeatherCityRecordListFromDB(context, null);
        int result = -1;
        // The search starts at the second record
        for(int i=1;i< bvWeatherCityArrayList.size();i++){
            if(cityIndex == bvWeatherCityArrayList.get(i).getCityIndex()){
                result = i;
                break;
            }
        }
        TLog.i(TAG, "getCityIndexInDb: result = "+result);
        return result;
    }

    /**
     * Column names and URI for the weatherCity table. _ID comes from BaseColumns, and the names
     * must match the CREATE TABLE statement in DataBaseHelper.
     */
    public static final class BvWeatherCityColumns implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.huawei.cxtq.weather/weatherCity");   //schema://contentProviderAuthName/TABLE_NAME
        /**
         * Table name
         */
        public static final String TABLE_NAME = "weatherCity";
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT = "_id asc";  // asc升序  desc 降序

        /** Table Columns */
        // <P>Type: NUMBER</P>
        public static final String CITY_INDEX = "cityIndex";
        // <P>Type: TEXT</P>
        public static final String CITY_NAME = "cityName";
        // <P>Type: TEXT</P>
        public static final String LANGUAGE = "language";
        // <P>Type: NUMBER</P>
        public static final String SAVE_TIME = "saveTime";
        // <P>Type: TEXT</P>
        public static final String WEATHER = "weather";
    }
}

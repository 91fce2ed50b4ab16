/*
 * Converts weather data fields into values for display. It turns a UV level into a strength label
 * and date-time strings into a time text, an hour or epoch milliseconds. It also finds the index
 * of today's daily entry in a forecast JSON and picks a background index from a weather id and a
 * day flag. It holds request codes and type constants that callers share.
 */
package com.jalnenor.weather.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalnenor.weather.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfoUtils {
    private static final String TAG = "WeatherInfoUtils";
    public static final int REQUEST_CITY_MANAGER = 1001;
    public static final int REQUEST_ADD_CITY = 1002;
    public static final int TYPE_SEARCH_GLOB_WEATHER = 2001;
    public static final int TYPE_ADD_CITY = 2002;
    public static final int TYPE_SEARCH_GLOB_WEATHER_EXIST_CITY = 2003;

    public static String getUviStrByLevel(Context context, int level){
        String uviStr;
        // Bands: 2 or less (negatives included) is weakest, 3–4 weak, 5–6 medium, 7–9 powerful,
        // and 10 and up strongest. The non-short-circuit & gives the same result here.
        if (level <= 2){
            uviStr = context.getResources().getString(R.string.weakest);
        }else if ((3<=level)&(level<=4)){
            uviStr = context.getResources().getString(R.string.weak);
        }else if ((5<=level)&(level<=6)){
            uviStr = context.getResources().getString(R.string.medium);
        }else if ((7<=level)&(level<=9)){
            uviStr = context.getResources().getString(R.string.powerful);
        }else {
            uviStr = context.getResources().getString(R.string.the_strongest);
        }
        return uviStr;
    }

    /**
     * 截取时分字符串
     * @param src
     * @return
     */
    public static String getTimeString(String src){
        String time = "00:00";
        if (src == null){
            return time;
        }
        if (TextUtils.isEmpty(src)){
            return time;
        }
        // Takes the six characters from the space before the time. For " 08:30:00" that is "
        // 08:30", leading space kept. For a one-digit hour, " 8:30:00" slices to " 8:30:", which
        // ends with ":", so the space and colon are dropped and a 0 is prefixed, giving "08:30".
        // The input needs a space with at least six characters from it onward.
        int start = src.indexOf(" ");
        time = src.substring(start,start+6);
        if (time.endsWith(":")){
            time = "0"+time.substring(1,time.length()-1);
        }
        return time;
    }


    /** 返回指定日期时间的时间戳*/
    public static long getDateTimeMillis(String datetime){
        // Parses in the device's default time zone and returns -1 for null, empty or unparsable
        // input.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        if (TextUtils.isEmpty(datetime) || datetime == null){
            return -1;
        }
        try {
            date = format.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null){
            return  date.getTime();
        }else {
            return -1;
        }
    }

    public static int getTimeHour(String src){
        String time = getTimeString(src);
        int start = time.indexOf(":");
        // Skips the first character because getTimeString may start with a space. " 08:30" gives
        // "08", so 8; "08:30" gives "8", so 8; the "00:00" default gives "0", so 0.
        time = time.substring(1,start);
        TLog.i(TAG,"getTimeHour: src = "+src+" "+Integer.parseInt(time));
        return Integer.parseInt(time);
    }

    public static int getDailyTodayIndex(String json){
        TLog.i(TAG,"getDailyTodayIndex: ");
        if (json == null){
            return 0;
        }
        JSONObject jsonObject;
        JSONObject current;
        JSONArray daily_array;
        int dateIndex = 0;
        try {
            jsonObject = new JSONObject(json);
            current = jsonObject.getJSONObject("current");
            daily_array = jsonObject.getJSONArray("daily");
            // Compares the date part of current.obs_time (the text before its first space) with
            // each daily predict_date. Returns 0 when json is null, nothing matches or parsing
            // fails.
            String obs_date = current.getString("obs_time");
            obs_date = obs_date.substring(0,obs_date.indexOf(" "));
            for (int i = 0; i < daily_array.length(); i++) {
                String predict_date = ((JSONObject) daily_array.get(i)).getString("predict_date");
                if (obs_date.equals(predict_date)){
                    dateIndex = i;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TLog.i(TAG,"getDailyTodayIndex: index = "+dateIndex);
        return dateIndex;
    }


    public static int getBgIndexByWeatherIdAndTime(int weatherId, int day){
        // day为0时表示夜间
        boolean isday = day != 0;

        // Ids in no group, such as 0 or 95, keep the default 1. Example: id 20 falls in the third
        // group and gives 3 by day and 5 at night; ids 29–35 and 79 give 4 whatever the time.
        int bgIndex = 1;
        // & binds tighter than |, so each line reads as a range test OR-ed with the others.
        if ((1<=weatherId & weatherId <= 12) | (80<=weatherId & weatherId <= 82) ){
            if (isday){
                bgIndex = 1;
            }else{
                bgIndex = 6;
            }
        }else if ((13<=weatherId & weatherId <=14)
                | 36<=weatherId & weatherId <= 45
                | 54<=weatherId & weatherId <= 57
                | 68<=weatherId & weatherId <= 70
                | weatherId == 85
                | 87<=weatherId & weatherId <= 90){
            bgIndex = 5;
        }else if ((15<=weatherId & weatherId <= 23)
                | (49<=weatherId & weatherId <=53)
                | 64<=weatherId & weatherId <= 67
                | weatherId == 78
                | weatherId == 86
                | 91<=weatherId & weatherId <= 93){
            bgIndex = 3;
            if (!isday){
                bgIndex = 5;
            }
        }else if ((24<=weatherId & weatherId <= 28)
                | 46<=weatherId & weatherId <= 48
                | 58<=weatherId & weatherId <= 63
                | 71<=weatherId & weatherId <= 77
                | 83<=weatherId & weatherId <= 84
                | weatherId == 94){
            if (isday){
                bgIndex = 2;
            }else{
                bgIndex = 6;
            }
        }else if ((29<=weatherId & weatherId <= 35) | (weatherId == 79)){
            bgIndex = 4;
        }
        return bgIndex;
    }

}

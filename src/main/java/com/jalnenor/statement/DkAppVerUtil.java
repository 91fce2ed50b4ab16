/*
 * Static helpers over the private preferences file "statement": a version string under "appVer"
 * and a test-ad flag under "testAdMode", both written synchronously with commit.
 */
package com.jalnenor.statement;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class DkAppVerUtil {
    public static void setAppVer(Context context,String appVer){
        Log.d("Yun","set app ver:" + appVer);
        SharedPreferences pref = context.getSharedPreferences("statement",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("appVer",appVer);
        editor.commit();
    }
    /**
     * Returns the built-in resource string when it is non-empty. Only when it is empty does it
     * fall back to the stored value, or to the hard-coded default if nothing was ever saved.
     */
    public static String getAppVer(Context context){
        String ver;
                String dkAppVer = context.getResources().getString(R.string.blackview_build_number);
        Log.d("Yun","getDKApp config version:" + dkAppVer);
                if(!TextUtils.isEmpty(dkAppVer)){
                    ver = dkAppVer;
                }else{
                    SharedPreferences sp = context.getSharedPreferences("statement", Context.MODE_PRIVATE);
                    ver = sp.getString("appVer","V1.0.0_20220210");
                }
        return ver;
    }

    public static void setTestAdMode(Context context,boolean testAdMode){
        SharedPreferences pref = context.getSharedPreferences("statement",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("testAdMode",testAdMode);
        editor.commit();
    }

    public static boolean isTestAdMode(Context context){
        SharedPreferences pref = context.getSharedPreferences("statement",Context.MODE_PRIVATE);
        // Defaults to false when the flag was never set.
        return pref.getBoolean("testAdMode",false);
    }
}

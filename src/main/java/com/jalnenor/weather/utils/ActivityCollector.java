package com.jalnenor.weather.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities of the city screens, so that picking or adding a city can close them all.
 */
public class ActivityCollector {
    private static final List<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * Finishes every registered activity that is not already finishing, then forgets them all.
     */
    public static void finishAll() {
        for (Activity activity : sActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        sActivities.clear();
    }
}

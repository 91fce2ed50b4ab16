/*
 * Hands each system update of this widget to a single queued WeatherTodayWidgetWorker job; the
 * provider draws nothing.
 */
package com.jalnenor.weather.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Home-screen widget with today's weather; WeatherTodayWidgetWorker draws it.
 */
public class WeatherTodayWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // WorkManager runs the job apart from this call, so onUpdate returns at once; the id array
        // is not forwarded.
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(WeatherTodayWidgetWorker.class));
    }
}

/*
 * Plain holder with a getter and setter per field; nothing is computed or checked, so values come
 * back exactly as set.
 */
package com.jalnenor.weather.entity;

import java.io.Serializable;

/**
 * One day of the "daily" forecast. Serializable because the list goes to FifteenDaysDetailActivity
 * in a Bundle.
 */
public class BvWeatherDaily implements Serializable {
    /**
     * Kept as a string as the caller sets it; no date format is enforced here.
     */
    private String predictDate;
    /**
     * Icon ids for the day and night halves; both stay 0 until set.
     */
    private int iconDay;
    private int iconNight;
    /**
     * Whole numbers; the class does not require tempHigh to be at least tempLow.
     */
    private int tempHigh;
    private int tempLow;
    /**
     * Text for the day and night conditions, null until set.
     */
    private String weatherDay;
    private String weatherNight;

    public String getPredictDate() {
        return predictDate;
    }

    public void setPredictDate(String predictDate) {
        this.predictDate = predictDate;
    }

    public int getIconDay() {
        return iconDay;
    }

    public void setIconDay(int iconDay) {
        this.iconDay = iconDay;
    }

    public int getIconNight() {
        return iconNight;
    }

    public void setIconNight(int iconNight) {
        this.iconNight = iconNight;
    }

    public int getTempHigh() {
        return tempHigh;
    }

    public void setTempHigh(int tempHigh) {
        this.tempHigh = tempHigh;
    }

    public int getTempLow() {
        return tempLow;
    }

    public void setTempLow(int tempLow) {
        this.tempLow = tempLow;
    }

    public String getWeatherDay() {
        return weatherDay;
    }

    public void setWeatherDay(String weatherDay) {
        this.weatherDay = weatherDay;
    }

    public String getWeatherNight() {
        return weatherNight;
    }

    public void setWeatherNight(String weatherNight) {
        this.weatherNight = weatherNight;
    }
}

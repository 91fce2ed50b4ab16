package com.jalnenor.weather.entity;

/**
 * One entry of the hourly row. hourlyIcon is a drawable id; hourlyTemp 200 and 300 mark the
 * sunrise and sunset entries.
 */
public class BvWeatherHourly {
    private String hourlyPredictTime;
    private int hourlyIcon;
    private int hourlyTemp;

    public String getHourlyPredictTime() {
        return hourlyPredictTime;
    }

    public void setHourlyPredictTime(String hourlyPredictTime) {
        this.hourlyPredictTime = hourlyPredictTime;
    }

    public int getHourlyIcon() {
        return hourlyIcon;
    }

    public void setHourlyIcon(int hourlyIcon) {
        this.hourlyIcon = hourlyIcon;
    }

    public int getHourlyTemp() {
        return hourlyTemp;
    }

    public void setHourlyTemp(int hourlyTemp) {
        this.hourlyTemp = hourlyTemp;
    }
}

package com.jalnenor.weather.entity;

/**
 * One row of the weatherCity table. A new instance has cityIndex -1 (no city yet) and a null
 * language and weather, which is how callers tell a placeholder or a missing row.
 */
public class BvWeatherCity {
    private int _id;
    private long cityIndex = -1;
    private String cityName;
    private String language;
    private long saveTime;
    private String jsonCityWeather;
    // Selection in the city manager's edit mode; not stored.
    public boolean selected;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getCityIndex() {
        return cityIndex;
    }

    public void setCityIndex(long cityIndex) {
        this.cityIndex = cityIndex;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getJsonCityWeather() {
        return jsonCityWeather;
    }

    public void setJsonCityWeather(String jsonCityWeather) {
        this.jsonCityWeather = jsonCityWeather;
    }
}

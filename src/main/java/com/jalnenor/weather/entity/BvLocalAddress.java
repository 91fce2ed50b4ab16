package com.jalnenor.weather.entity;

/**
 * A geocoded candidate name for the located city, tried against the server's city search.
 */
public class BvLocalAddress {
    private String cityName;
    private String province;
    private String language;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

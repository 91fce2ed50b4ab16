package com.jalnenor.weather.bvinterface;

/**
 * Called when the weather page is pulled down at its top, to refresh it.
 */
public interface IBvUpdateCurrentWeather {
    void updateCurrentWeather();
}

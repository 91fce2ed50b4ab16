/*
 * Declares one callback, updateCurrentWeatherMain, with no arguments and no result.
 */
package com.jalnenor.weather.bvinterface;

public interface IBvUpdateCurrentWeatherMain {
    public void updateCurrentWeatherMain();
}

package com.jalnenor.weather.bvinterface;

import android.location.Location;

/**
 * Result of a location request, given either as a Location or as a failure message.
 */
public interface IBvLocationRequestResult {
    void onSuccess(Location LocationResult);

    void onFailed(String msg);
}

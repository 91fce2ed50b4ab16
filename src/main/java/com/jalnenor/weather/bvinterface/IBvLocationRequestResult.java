/*
 * Callback pair reporting either a resolved Location or a failure message.
 */
package com.jalnenor.weather.bvinterface;

import android.location.Location;

public interface IBvLocationRequestResult {
    void onSuccess(Location location);

    void onFailed(String msg);
}

package com.jalnenor.weather.bvinterface;

/**
 * Load and destroy events of a native ad.
 */
public interface IBvAdStatusListener {
    void onLoadSuccess();

    void onLoadFailed();

    void onDestroyed();
}

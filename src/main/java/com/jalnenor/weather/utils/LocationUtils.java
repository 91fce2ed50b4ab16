/*
 * Gets a one-shot device location and turns coordinates into a small address JSON. getlocationInfo
 * checks the fine-location permission and that the network provider is on. It then asks
 * LocationManager for a single update, delivered to a MyLocationListener that passes the fix to
 * the caller's IBvLocationRequestResult and unregisters itself. getAddress is separate and
 * synchronous: it reverse-geocodes once to learn the country code and maps that code to a language
 * with getLanguageByCountryCode. It then geocodes again in that language and packs province,
 * locality, language and, for Chinese, a district string into JSON.
 */
package com.jalnenor.weather.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.jalnenor.weather.bvinterface.IBvLocationRequestResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {
    private static final String TAG = "LocationUtils";

    /**
     * Reports its result only through the callback. onFailed is called synchronously when
     * permission is missing or the network provider is off; otherwise onSuccess comes later from
     * the listener. Passing a null looper to requestSingleUpdate delivers the callback on the
     * calling thread's looper, so the calling thread needs one.
     */
    public static void getlocationInfo(Context context, IBvLocationRequestResult locationCallBack) {
        //1.获取位置管理器
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The listener is created before the checks; if either check fails it is never registered.
        MyLocationListener listener = new MyLocationListener(context, locationManager, locationCallBack);

        TLog.i(TAG,"getlocationInfo: 11111111");
        //是否有权限，
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationCallBack.onFailed("无可用的定位方式，请打开GPS");
            return;
        }
        //2.获取位置提供器，使用NetWork
        String provider = LocationManager.NETWORK_PROVIDER;
        TLog.i(TAG, "getlocationInfo: provider = " + provider);
        // Only the network provider is tried, so a device with GPS on but network location off
        // goes to onFailed.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            TLog.i(TAG, "getlocationInfo: requestSingleUpdate");
            locationManager.requestSingleUpdate(provider, listener, null);
        } else {
            TLog.i(TAG, "无可用的定位方式，请打开GPS");
            locationCallBack.onFailed("无可用的定位方式，请打开GPS");
            return;
        }
    }


    /**
     * Performs blocking Geocoder lookups. Returns "{}" when the first or second lookup finds
     * nothing or throws IOException; a JSONException keeps whatever keys were already put.
     * province and locality are never null: locality falls back to province, then to "". district
     * is "" for every language but "zh".
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        JSONObject json = new JSONObject();
        Geocoder gcd = new Geocoder(context);
        List<Address> addressList = null;
        try {
            addressList = gcd.getFromLocation(latitude, longitude, 1);
            Log.d(TAG, "getAddress: startLocation addressList = " + addressList.toString());
            String lang = null, locality = null;
            if (1 <= addressList.size()) {
                Address address = addressList.get(0);
                // An address without a country code (over water, say) maps to "en" like any other.
                lang = address.getCountryCode() == null ? "" : address.getCountryCode().toLowerCase();
                // Example: "jp" becomes "ja", "gb" becomes "en", and "fr" stays "fr".
                lang = getLanguageByCountryCode(lang);
                // 按所在国家的语言重新查询地址
                gcd = new Geocoder(context, new Locale(lang));
                addressList.clear();
                // This second result list replaces the first, and only its first address feeds the
                // JSON.
                addressList = gcd.getFromLocation(latitude, longitude, 1);
                TLog.i(TAG, "getAddress: addressList = " + addressList.toString());
                if (1 <= addressList.size()) {
                    address = addressList.get(0);
                    try {
                        String province = address.getAdminArea();
                        locality = address.getLocality();
                        if (province != null) {
                            json.put("province", province);
                        } else {
                            json.put("province", "");
                        }
                        if (locality != null) {
                            json.put("locality", locality);
                        } else if (province != null) {
                            json.put("locality", province);
                        } else {
                            json.put("locality", "");
                        }
                        json.put("language", lang);
                        TLog.i(TAG, "getAddress: province = " + province + " locality = " + locality);

                        if (lang.equals("zh")) {
                            String thoroughfare = address.getThoroughfare();
                            String featureName = address.getFeatureName();
                            String addressLine0 = address.getAddressLine(0);
                            String countryName = address.getCountryName();

                            // District extraction works on the first address line. It starts where
                            // the locality (else the province, else the country) appears. It ends
                            // at the first space or, if there is none, at the last occurrence of
                            // the feature name. It then cuts from the thoroughfare onward and
                            // deletes the locality text. For a line shaped
                            // locality+district+road+number with no spaces, the start is 0 and the
                            // end is where the number begins; cutting at the road and removing the
                            // locality leaves just the district.
                            int districtIndex;
                            if (locality != null) {
                                districtIndex = addressLine0.indexOf(locality);
                            } else if (province != null) {
                                districtIndex = addressLine0.indexOf(province);
                            } else if (countryName != null) {
                                districtIndex = addressLine0.indexOf(countryName);
                            } else {
                                districtIndex = 0;
                            }
                            // A name that is not found in the line gives -1, which is reset so the
                            // substring starts at 0.
                            if (districtIndex < 0) {
                                districtIndex = 0;
                            }
                            int endIndex = addressLine0.indexOf(" ");

                            if (endIndex < 0) {
                                if (featureName != null) {
                                    endIndex = addressLine0.lastIndexOf(featureName);
                                }
                            }
                            String district;
                            // The end is used only if it lies after the start; otherwise
                            // everything from the start to the end of the line is kept.
                            if (endIndex > 0 && endIndex > districtIndex) {
                                district = addressLine0.substring(districtIndex, endIndex);
                            } else {
                                district = addressLine0.substring(districtIndex);
                            }
                            if (thoroughfare != null) {
                                int index = district.indexOf(thoroughfare);
                                // Index 0 (road at the very start of the slice) cuts nothing, and
                                // the locality is removed in this branch only when the road was
                                // found past the start.
                                if (index > 0) {
                                    if (locality != null) {
                                        district = district.substring(0, index);
                                        district = district.replaceAll(locality, "");
                                    }
                                }
                            } else {
                                if (locality != null) {
                                    district = district.replaceAll(locality, "");
                                }
                            }
                            TLog.i(TAG, "getAddress: district = " + district);
                            json.put("district", district);
                        } else {
                            json.put("district", "");
                        }
                    } catch (JSONException e) {
                        TLog.i(TAG, "getAddress JSONException");
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * Serves one location request and holds the manager so it can unregister itself after the
     * first fix.
     */
    private static class MyLocationListener implements LocationListener {

        private LocationManager mLocationManager;
        private Context mContext;
        private IBvLocationRequestResult mLocationCallBack;

        public MyLocationListener(Context context, LocationManager locationManager, IBvLocationRequestResult locationCallBack) {
            mLocationManager = locationManager;
            mLocationCallBack = locationCallBack;
            mContext = context;
        }

        /**
         * 位置发生改变时会回调
         *
         * @param location
         */
        @Override
        public void onLocationChanged(Location location) {
            TLog.i(TAG, "onLocationChanged: Latitude = " + location.getLatitude() + "  longitude = " + location.getLongitude());
            // After onSuccess the listener removes itself, so continuous updates started in
            // onProviderEnabled also stop at the next fix.
            if (location != null) {
                if (mLocationCallBack != null) {
                    mLocationCallBack.onSuccess(location);
                }
                if (mLocationManager != null) {
                    mLocationManager.removeUpdates(this);
                }
            } else {
                if (mLocationCallBack != null) {
                    mLocationCallBack.onFailed("location == null");
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            TLog.i(TAG, "onStatusChanged: ");
        }

        //Provider被Enable时回调
        @Override
        public void onProviderEnabled(String provider) {
            TLog.i(TAG, "onProviderEnabled: provider = " + provider);
            // Without permission it returns quietly. Otherwise it starts continuous updates on the
            // newly enabled provider with zero minimum time and distance, using this same
            // listener; they run until the next onLocationChanged removes them.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mLocationManager.requestLocationUpdates(provider, 0, 0, this);
        }

        @Override
        public void onProviderDisabled(String provider) {
            TLog.i(TAG, "onProviderDisabled: ");
        }
    }

    /**
     * Expects a lowercase country code. It maps a few country codes to their language codes and
     * passes through a fixed list of codes that already equal a language code. Everything else,
     * including "" and "gb", becomes "en". "uk" is in the pass-through list, so both "ua" and "uk"
     * return "uk".
     */
    private static String getLanguageByCountryCode(String code) {
        if (code.equals("cn")) {
            code = "zh";
        } else if (code.equals("jp")) {
            code = "ja";
        } else if (code.equals("ua")) {
            code = "uk";
        } else if (code.equals("cz")) {
            code = "cs";
        } else if (code.equals("ae") || code.equals("sa")) {
            code = "ar";
        } else if (!(code.equals("es") || code.equals("fr") || code.equals("it")
                || code.equals("ru") || code.equals("tr") || code.equals("uk")
                || code.equals("cs") || code.equals("pt") || code.equals("pl")
                || code.equals("th") || code.equals("hu"))) {
            code = "en";
        }
        return code;
    }
}

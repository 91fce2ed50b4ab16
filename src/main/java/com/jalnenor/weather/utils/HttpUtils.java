package com.jalnenor.weather.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the weather service. Requests run on a small background pool; callbacks run on the
 * main looper. The service address is the system property "weather.server".
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final int TIMEOUT_MS = 5000;
    // The language codes city records store, the same set LocationUtils.getAddress gives.
    private static final List<String> LANGUAGES = Arrays.asList("zh", "ja", "uk", "cs", "ar", "es",
            "fr", "it", "ru", "tr", "pt", "pl", "th", "hu");
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    public interface HttpRequestCallback {
        void onSuccess(String response);

        void onFail(int errorCode, String msg);
    }

    /** searchType "1" searches by name, "3" matches name and province; null arguments are left out. */
    public static void postWeatherCityData(Context context, String cityName, String province, String searchType,
                                           String language, HttpRequestCallback callback) {
        String url = baseUrl() + "/city/search?type=" + encode(searchType) + "&name=" + encode(cityName)
                + (province != null ? "&province=" + encode(province) : "")
                + (language != null ? "&language=" + encode(language) : "");
        request(url, response -> parseCityData(response) != null ? response : null, callback);
    }

    /** The cities of a search response, or null when it holds none. */
    public static JSONArray parseCityData(String response) {
        try {
            JSONArray cities = new JSONObject(response).getJSONObject("data").optJSONArray("cities");
            return cities != null && cities.length() > 0 ? cities : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Maps a language code (null: the display language) to a code the service answers in. */
    public static String getLanguageTypeByDisplayLanguage(String language) {
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }
        return LANGUAGES.contains(language) ? language : "en";
    }

    /** onSuccess gets the city's name in the display language. */
    public static void postGetWeatherCityNameTranslate(long cityIndex, HttpRequestCallback callback) {
        String url = baseUrl() + "/city/name?code=" + cityIndex + "&language=" + getLanguageTypeByDisplayLanguage(null);
        request(url, response -> {
            try {
                return new JSONObject(response).getJSONObject("data").getString("cityname_local");
            } catch (JSONException e) {
                return null;
            }
        }, callback);
    }

    /** The weather request for a city at a time; language null means the display language. */
    public static String generationUrl(long time, long cityIndex, String language) {
        return baseUrl() + "/weather?code=" + cityIndex + "&time=" + time
                + "&language=" + getLanguageTypeByDisplayLanguage(language);
    }

    /** onSuccess gets the whole response; its "data" holds the weather JSON. */
    public static void postWeatherData(Context context, String url, HttpRequestCallback callback) {
        request(url, response -> response, callback);
    }

    private static String baseUrl() {
        return System.getProperty("weather.server", "http://127.0.0.1:8457");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * GETs url off the main thread. An answer other than 200, a connection error or a time-out ends
     * in onFail with the HTTP code (-1 for I/O errors); an answer that result maps to null, with 404.
     */
    private static void request(String url, Function<String, String> result, HttpRequestCallback callback) {
        EXECUTOR.execute(() -> {
            int code = -1;
            String value = null;
            String msg;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    code = connection.getResponseCode();
                    msg = connection.getResponseMessage();
                    if (code == HttpURLConnection.HTTP_OK) {
                        value = result.apply(read(connection.getInputStream()));
                        if (value == null) {
                            code = HttpURLConnection.HTTP_NOT_FOUND;
                            msg = "no result";
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                code = -1;
                msg = e.toString();
            }
            final int errorCode = code;
            final String success = value, error = msg;
            if (success == null) {
                TLog.i(TAG, "request failed: " + url + " " + errorCode + " " + error);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (success != null) {
                    callback.onSuccess(success);
                } else {
                    callback.onFail(errorCode, error);
                }
            });
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

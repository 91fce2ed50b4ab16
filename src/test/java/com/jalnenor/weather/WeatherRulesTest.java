/*
 * Checks pure helpers of WeatherInfoUtils and TLog against fixed inputs. It then drives HttpUtils'
 * failure path against the weather server Device starts and against a closed port. Each failing
 * call must end in onFail, which callback() records as "fail <code> <message>" in a shared list
 * that the test polls.
 */
package com.jalnenor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnenor.weather.utils.HttpUtils;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the main screen rests on: background and UV bands, today's daily entry, the weather service calls. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    @Test
    public void backgroundFollowsWeatherGroupAndDayOrNight() {
        // Each row is a weather id, its day background index and its night one; the second
        // argument is 1 for day and 0 for night. Clear and cloudy ids share night index 6, rain
        // and fog share 5, and ids 0 and 95 fall back to 1 both ways.
        int[][] idDayNight = {
                {1, 1, 6}, {12, 1, 6}, {80, 1, 6}, {82, 1, 6},                                // clear
                {13, 5, 5}, {40, 5, 5}, {55, 5, 5}, {69, 5, 5}, {85, 5, 5}, {90, 5, 5},       // fog, haze
                {15, 3, 5}, {23, 3, 5}, {50, 3, 5}, {65, 3, 5}, {78, 3, 5}, {86, 3, 5}, {92, 3, 5}, // rain
                {24, 2, 6}, {47, 2, 6}, {60, 2, 6}, {75, 2, 6}, {84, 2, 6}, {94, 2, 6},       // clouds
                {29, 4, 4}, {35, 4, 4}, {79, 4, 4},                                           // snow
                {0, 1, 1}, {95, 1, 1}};                                                       // unknown ids
        for (int[] row : idDayNight) {
            assertEquals("day, id " + row[0], row[1], WeatherInfoUtils.getBgIndexByWeatherIdAndTime(row[0], 1));
            assertEquals("night, id " + row[0], row[2], WeatherInfoUtils.getBgIndexByWeatherIdAndTime(row[0], 0));
        }
    }

    @Test
    public void uvLevelsFallIntoFiveBands() {
        // Paired by position with bands: -1 and 2 are weakest, 3–4 weak, 5–6 medium, 7–9 powerful,
        // and 10 and above strongest, so each band edge is tested.
        int[] levels = {-1, 2, 3, 4, 5, 6, 7, 9, 10, 15};
        int[] bands = {R.string.weakest, R.string.weakest, R.string.weak, R.string.weak, R.string.medium,
                R.string.medium, R.string.powerful, R.string.powerful, R.string.the_strongest, R.string.the_strongest};
        for (int i = 0; i < levels.length; i++) {
            assertEquals("level " + levels[i], Device.app().getString(bands[i]),
                    WeatherInfoUtils.getUviStrByLevel(Device.app(), levels[i]));
        }
    }

    @Test
    public void todayIsTheDailyEntryOfTheObservationDate() {
        String daily = "\"daily\":[{\"predict_date\":\"2024-05-01\"},{\"predict_date\":\"2024-05-02\"},{\"predict_date\":\"2024-05-03\"}]";
        // The observation's date matches the third daily entry, so the index is 2; the other three
        // cases fall back to 0.
        assertEquals(2, WeatherInfoUtils.getDailyTodayIndex("{\"current\":{\"obs_time\":\"2024-05-03 08:00:00\"}," + daily + "}"));
        assertEquals("no entry of that date", 0, WeatherInfoUtils.getDailyTodayIndex("{\"current\":{\"obs_time\":\"2024-06-01 08:00:00\"}," + daily + "}"));
        assertEquals("no weather", 0, WeatherInfoUtils.getDailyTodayIndex(null));
        assertEquals("no daily list", 0, WeatherInfoUtils.getDailyTodayIndex("{\"current\":{\"obs_time\":\"2024-05-03 08:00:00\"}}"));
    }

    @Test
    public void aLoggedExceptionWithoutCauseKeepsItsOwnTrace() {
        // The exception has no cause, so the log must still carry its own class and message; the
        // tag is read back wrapped as [BvWeather][tag].
        TLog.throwable("WeatherTodayWidgetWorker", new IllegalStateException("No value for daily"));
        String logged = ShadowLog.getLogsForTag("[BvWeather][WeatherTodayWidgetWorker]").get(0).msg;
        assertTrue(logged, logged.contains("IllegalStateException: No value for daily"));
    }

    @Test
    public void serviceFailuresEndInOnFail() throws Exception {
        Device.startWeatherServer();
        List<String> answers = new ArrayList<>();
        // An unknown city name and an unknown index both get 404 from the server, with different
        // messages; the callbacks may arrive in either order, hence containsAll.
        HttpUtils.postWeatherCityData(Device.app(), "Atlantis", null, "1", null, callback(answers));
        HttpUtils.postWeatherData(Device.app(), HttpUtils.generationUrl(System.currentTimeMillis(), 999999, null), callback(answers));
        assertTrue(Device.waitFor(() -> answers.size() == 2));
        assertTrue(answers.containsAll(Arrays.asList("fail 404 no result", "fail 404 Not Found")));

        String server = System.getProperty("weather.server");
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening on it,
        // so the next request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("weather.server", "http://127.0.0.1:" + closedPort);
        try {
            HttpUtils.postGetWeatherCityNameTranslate(103001, callback(answers));
            assertTrue(Device.waitFor(() -> answers.size() == 3));
            // A connection failure is reported with code -1 and the exception's text as the
            // message.
            assertTrue(answers.get(2), answers.get(2).startsWith("fail -1 java.net.ConnectException"));
        } finally {
            System.setProperty("weather.server", server);
        }
    }

    private static HttpUtils.HttpRequestCallback callback(List<String> answers) {
        return new HttpUtils.HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                answers.add(response);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                answers.add("fail " + errorCode + " " + msg);
            }
        };
    }
}

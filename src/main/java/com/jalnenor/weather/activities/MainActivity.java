/*
 * Shows one swipeable weather page per saved city, with page 0 kept for the device's located city,
 * and keeps the stored city records and their weather JSON up to date. Lifecycle callbacks, page
 * swipes and user updates lead to refreshWeather, which uses save time, a manual-update flag and
 * the stored language to choose between translating the city name and fetching weather. Network
 * results return through one main-looper handler keyed by message codes. Locating runs
 * startLocation, then a geocode on a worker thread, then searchLocationCity over up to three name
 * variants, and finally a weather request, with mIsLocationing and mIsNetworkLocationEnable
 * preventing overlapping runs.
 */
package com.jalnenor.weather.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnenor.statement.AboutActivity;
import com.jalnenor.statement.StatementDialogUtil;
import com.jalnenor.weather.R;
import com.jalnenor.weather.adapters.RecyclerHourlyAdapter;
import com.jalnenor.weather.adapters.WeatherPageAdapter;
import com.jalnenor.weather.admob.AdmobAdvancede;
import com.jalnenor.weather.bvinterface.IBvAdStatusListener;
import com.jalnenor.weather.bvinterface.IBvLocationRequestResult;
import com.jalnenor.weather.bvinterface.IBvUpdateCurrentWeatherMain;
import com.jalnenor.weather.entity.BvLocalAddress;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.ActivityCollector;
import com.jalnenor.weather.utils.HttpUtils;
import com.jalnenor.weather.utils.LocationUtils;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.ToolsUtils;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;
import com.jalnenor.weather.views.BvImageView;
import com.jalnenor.weather.views.BvSelectTipsView;
import com.jalnenor.weather.views.BvViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared by the lifecycle callbacks, the handler, the HTTP callbacks and the
 * geocoding thread started in startLocation; mWeatherCity and mSelectIndex in particular must
 * agree before any get(mSelectIndex).
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    /**
     * Views bound by ButterKnife.bind in onCreate; they are null until that call, so nothing may
     * touch them earlier.
     */
    @BindView(R.id.ib_city_manager) BvImageView ib_city_manager;
    @BindView(R.id.ib_title_about) BvImageView ib_title_about;
    @BindView(R.id.linearlayout_city_postion_tip) LinearLayout linearlayout_city_postion_tip;
    @BindView(R.id.tv_title_update_status) TextView tv_title_update_status;
    @BindView(R.id.layout_main) View layout_main;
    @BindView(R.id.main_title) View main_title;
    @BindView(R.id.vp_weather) BvViewPager mViewPager;

    @BindView(R.id.fl_ad_container) FrameLayout mLayouAd;
    @BindView(R.id.ib_ad_close) ImageView mCloseAd;

    @BindView(R.id.view_permission_setting) LinearLayout view_permission_setting;
    @BindView(R.id.tv_cancel) TextView tv_cancel;
    @BindView(R.id.tv_setting) TextView tv_setting;
    @BindView(R.id.bv_select_tips_view) BvSelectTipsView bv_select_tips_view;
    @BindView(R.id.iv_back) BvImageView iv_back;
    @BindView(R.id.tv_add_city) TextView tv_add_city;
    /**
     * Age limit for cached weather: 1,800,000 ms is 30 minutes. refreshWeather, resumeOperate and
     * showOutofDataTips compare it with a record's save time.
     */
    private final long EXPIRED_TIME = 1800000L;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final static int MANIFEST_REQUEST = 101;
    /**
     * Message codes handled by WeatherDataRequestHandler; each send in this class first removes
     * pending messages of the same code, so repeated triggers collapse into one.
     */
    private final static int MSG_UPDATE = 2022;
    private final static int MSG_LOCATION_FAIL = 2023;
    private final static int MSG_SEARCH_MATCH_ADDRESS = 2024;
    private final static int MSG_REFRESH_AD = 2025;
    private final static int MSG_REFRESH_WEATHER = 2026;
    private final static int MSG_REQUEST_WEATHER_DATA = 2027;
    private final static int MSG_RESET_LOCATION_STATUS = 2028;

    /**
     * Display language code from HttpUtils, refreshed in onResume and refreshWeather; it is stored
     * on a record after its name is translated, so later refreshWeather calls see a match.
     */
    private String mCurrentDisplayLanguage;
    /**
     * Geocoding result written by the worker thread in startLocation: a JSON object string, where
     * "{}" means no address was found.
     */
    private String mLocalAddress;
    /**
     * Language field of the last geocoded address; it is saved on the located city and compared
     * with the display language to decide whether that city's name must be translated.
     */
    private String mLanguage;

    /**
     * getActiveNetwork returning null is treated as offline throughout; the same manager registers
     * the default-network callback.
     */
    private ConnectivityManager mConnectivityManager;

    /**
     * Cached copy of the provider's city records, re-read after every write. Entry 0 is the
     * located city that initLocalCity creates, and later entries are added cities in page order.
     */
    ArrayList<BvWeatherCity> mWeatherCity = new ArrayList<>();
    final int DAILY_MAX_DISPLAY_SIZE = 7;
    final String degree = "°";
    AdmobAdvancede admobNativeAdvancede;
    /**
     * True while the title shows the refreshing status; startLocation and updateCurrentWeatherMain
     * set the status only when it is false, and removeAllMessage, MSG_LOCATION_FAIL and a weather
     * response clear it.
     */
    private boolean mIsUpdated = false;
    /**
     * Drawable resource id of the current background, set by displayBackground.
     */
    int mBgIndex = 0;
    /**
     * Selected pager position, used as an index into mWeatherCity; 0 is the located-city page.
     */
    int mSelectIndex = 0;
    /**
     * Value of the openType intent extra: -1 is a normal launch, and TYPE_SEARCH_GLOB_WEATHER
     * marks a preview of a searched city that deleteSearchAddCity removes again.
     */
    int mOpenType = -1;
    private Handler mHandler;
    /**
     * Candidate place names from the last geocode, searched in order; mCurrentSearchAddressIndex
     * points at the one being tried.
     */
    ArrayList<BvLocalAddress> mArrayLocalAddress = new ArrayList<>();
    int mCurrentSearchAddressIndex = 0;
    /**
     * When false, startLocation skips the location request and reports failure. It is set false
     * after a failed fix or an empty geocode, and back to true by onResume,
     * MSG_SEARCH_MATCH_ADDRESS and MSG_RESET_LOCATION_STATUS.
     */
    private boolean mIsNetworkLocationEnable = true;
    /**
     * Coordinates of the previous fix, starting at -1. A new fix within 0.001 degrees on both axes
     * counts as the same place.
     */
    private double mPreLatitude=-1;
    private double mPreLongitude=-1;
    /**
     * Set by a user-requested update so that the next refreshWeather ignores the 30-minute
     * freshness check; refreshWeather clears it once it gets past that check or finds no record.
     */
    private boolean mIsManualUpdate=false;
    /**
     * True from the start of startLocation until the location chain ends in a city, a failure or a
     * reset; while it is true, further startLocation calls return at once.
     */
    private boolean mIsLocationing = false;
    /**
     * Forces resumeOperate to locate even when city 0's cached weather is fresh. onCreate sets it
     * for a normal or existing-city launch and onConfigurationChanged sets it too; it is cleared
     * when that location starts.
     */
    private boolean mIsFirstCreate = false;
    /*
     * @brief  update weather.
     */
    private class WeatherDataRequestHandler extends Handler {

        /**
         * Checked at the top of handleMessage; once the activity has been collected, messages are
         * ignored.
         */
        WeakReference<MainActivity> reference;

        /**
         * initHandler passes the main looper, so messages sent from the geocoding thread and the
         * HTTP callbacks are handled on the UI thread, where views may be changed.
         */
        public WeatherDataRequestHandler(@NonNull Looper looper, WeakReference<MainActivity> mainActivity) {
            super(looper);
            reference = mainActivity;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.d(TAG, "handleMessage: reference.get() = "+reference.get());
            if (null == reference.get()) {
                return;
            }
            switch (msg.what) {
                // Posted 200 ms after a weather response. It reloads the records, rebinds the
                // adapter, background and page for mSelectIndex, then ends the adapter's updating
                // state.
                case MSG_UPDATE:
                    TLog.i(TAG,"removeMessages handleMessage: MSG_UPDATE mSelectIndex = "+mSelectIndex);
                    TLog.i(TAG, "handleMessage: MSG_UPDATE mSelectIndex = "+mSelectIndex);
                    mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(MainActivity.this,null);
                    mWeatherPageAdapter.setWeatherCityList(mWeatherCity, mSelectIndex, false);
                    displayBackgroundByWeather(mWeatherCity.get(mSelectIndex).getJsonCityWeather());
                    mViewPager.setCurrentItem(mSelectIndex,false);
                    mWeatherPageAdapter.setupdatingStatus(false);

                    break;
                // One step of the address search: it re-enables network location and searches the
                // candidate at mCurrentSearchAddressIndex. searchLocationCity's onFail advances
                // the index and sends this message again, and an index past the end does nothing.
                case MSG_SEARCH_MATCH_ADDRESS:
                    mIsNetworkLocationEnable = true;
                    TLog.i(TAG, "handleMessage: MSG_SEARCH_MATCH_ADDRESS mArrayLocalAddress.size = "+mArrayLocalAddress.size()+" mCurrentSearchAddressIndex = "+mCurrentSearchAddressIndex);
                    if((mArrayLocalAddress.size()>0) && (mCurrentSearchAddressIndex < mArrayLocalAddress.size())){
                        BvLocalAddress address = mArrayLocalAddress.get(mCurrentSearchAddressIndex);
                        TLog.i(TAG, "handleMessage: address = "+ address.getCityName());
                        searchLocationCity(address.getCityName(),address.getProvince(),address.getLanguage());
                    }
                    break;
                // End of a failed location: clears mIsUpdated and the status text, then shows page
                // 0 without the waiting animation. When city 0 has no weather and page 0 is
                // selected, that step also resets city 0 to Local.
                case MSG_LOCATION_FAIL:
                    TLog.i(TAG, "handleMessage: MSG_LOCATION_FAIL ");
                    mIsUpdated = false;
                    tv_title_update_status.setVisibility(View.GONE);
                    showWeatherLocationFailed(false);
                    mWeatherPageAdapter.setupdatingStatus(false);
                    break;
                // Recreates the ad helper, then loads an ad unless both the permission panel and
                // the add-city button are visible, in which case it tries again in 10 s. For
                // example, a preview launch with the permission panel open keeps rescheduling
                // until one of the two is hidden.
                case MSG_REFRESH_AD:
                    initAdView();
                    if ((null != admobNativeAdvancede)
                            && ((view_permission_setting.getVisibility() == View.GONE) || (tv_add_city.getVisibility() == View.GONE))) {
                        admobNativeAdvancede.refreshAd(MainActivity.this, mCloseAd);
                    } else {
                        mHandler.removeMessages(MSG_REFRESH_AD);
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_AD, 10 * 1000L);
                    }
                    break;
                case MSG_REFRESH_WEATHER:
                    TLog.i(TAG, "handleMessage: MSG_REFRESH_WEATHER mSelectIndex = "+mSelectIndex);
                    refreshWeather();
                    break;
                case MSG_REQUEST_WEATHER_DATA:
                    // -1 is the default when the bundle lacks the key, which
                    // sendRequestWeatherDataMessage always sets; a negative code is not requested.
                    long cityIndex = msg.getData().getLong("requestCityIndex",-1);
                        if (cityIndex>=0) {
                            requestWeatherData(getApplicationContext(), cityIndex);
                        }
                    break;
                // Ends the timeout after a location failure so startLocation may ask for a fix
                // again; it is sent with delays of 20 s, 180 s or 300 s depending on the cause.
                case MSG_RESET_LOCATION_STATUS:
                    mIsNetworkLocationEnable = true;
                    mIsLocationing = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds views, loads the records, makes sure entry 0 exists, then sets the selected page from
     * the launch intent and queues the first fetch where needed; for a normal launch the weather
     * is fetched from onResume instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TLog.i(TAG, "MainActivity onCreate current weather skyvale os version is :V2.1.0_20230711");
        setmIsNeedLightStatusBar(false);

        ButterKnife.bind(this);
        mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(this,null);
        // The handler is created before anything that can post to it, because the page listener
        // and sendRequestWeatherDataMessage below both use mHandler.
        initHandler();
        // Must run before initViewPager and before any get(0), since it inserts entry 0 when the
        // database is empty.
        initLocalCity();
        initViewPager();
        bv_select_tips_view.setSelectTips(mWeatherCity.size(),mSelectIndex);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        Intent intent = getIntent();
        mOpenType = intent.getIntExtra("openType",-1);
        TLog.i(TAG, "onCreate: mOpenType = "+mOpenType);
        // Normal or existing-city launch: selects the page whose record has the existCityIndex
        // code, or stays on page 0 when the extra is absent (-1).
        if (mOpenType == -1 || mOpenType == WeatherInfoUtils.TYPE_SEARCH_GLOB_WEATHER_EXIST_CITY) {
            mIsFirstCreate = true;
            long cityIndex = intent.getLongExtra("existCityIndex",-1);
            if(0 <= cityIndex){
                mSelectIndex = BvProvider.getCityIndexInDb(this,cityIndex);
            }
            TLog.i(TAG, "onCreate: mSelectIndex = "+mSelectIndex);
        }else{
            mIsFirstCreate = false;
            // Any other launch type shows the newest record, the last one; initLocalCity keeps the
            // list non-empty, so size - 1 is at least 0.
            mSelectIndex = mWeatherCity.size() - 1;
            BvWeatherCity bvWeatherCity = mWeatherCity.get(mSelectIndex);
            bv_select_tips_view.setSelectTips(mWeatherCity.size(), mSelectIndex);
            sendRequestWeatherDataMessage(bvWeatherCity.getCityIndex());
            // Preview of a searched city: the title shows back and add buttons instead of the
            // manager and about buttons, and swiping is blocked so the preview page stays selected
            // for deleteSearchAddCity.
            if (mOpenType == WeatherInfoUtils.TYPE_SEARCH_GLOB_WEATHER) {
                setSearchGlobWeatherView(View.VISIBLE);
                mViewPager.setScrollEnable(false);
            }
        }

        // Shows the statement dialog or asks for location permission.
        initStatementDialogUtil();
    }

    /**
     * Handles the configuration change in place: clamps the index, re-reads and rebinds all pages,
     * re-arms mIsFirstCreate so resumeOperate locates again, allows locating again after 20 s, and
     * refreshes and resizes the ad using the new resources.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TLog.i(TAG, "onConfigurationChanged: main activity newConfig = " + newConfig.toString());
        initStatementDialogUtil();
        // The clamp uses the list from before the re-read below; for example, with 3 records and
        // an index of 3 it falls back to page 0.
        if (mWeatherCity.size() <= mSelectIndex) {
            mSelectIndex = 0;
        }
        mIsFirstCreate = true;
        mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(this, null);
        mWeatherPageAdapter.setWeatherCityList(mWeatherCity, mSelectIndex, true);
        mHandler.removeMessages(MSG_RESET_LOCATION_STATUS);
        mHandler.sendEmptyMessageDelayed(MSG_RESET_LOCATION_STATUS, 20000L);
        if (null != admobNativeAdvancede) {
            if ((view_permission_setting.getVisibility() == View.GONE) || (tv_add_city.getVisibility() == View.GONE)) {
                admobNativeAdvancede.refreshAd(this,mCloseAd);
            }
        }
        ViewGroup.LayoutParams layoutParams = mLayouAd.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(R.dimen.ad_mainActivity_width);
        layoutParams.height = (int) getResources().getDimension(R.dimen.ad_mainActivity_height);
        mLayouAd.setLayoutParams(layoutParams);
    }

    /**
     * Reads the statementIsOk flag from the statement preferences. Once that flag is set, it asks
     * for location permission only if fine location is not granted; otherwise it shows the
     * statement dialog, whose agree button stores the flag and then asks. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void initStatementDialogUtil() {
        SharedPreferences genSetting = getSharedPreferences("statement", MODE_PRIVATE);
        boolean bAgreed = genSetting.getBoolean("statementIsOk", false);
        if (bAgreed) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        MainActivity.this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        MANIFEST_REQUEST
                );
            }
        } else {
            // Any dialog still shown is dismissed first, so a configuration change does not stack
            // a second one.
            StatementDialogUtil.destroyStatementDialog();
            StatementDialogUtil.showStatementDialog(this, new StatementDialogUtil.StatementDialogCallback() {
                @Override
                public void onAgreeClick() {
                    SharedPreferences genSetting = getSharedPreferences("statement", MODE_PRIVATE);
                    SharedPreferences.Editor editor = genSetting.edit();
                    editor.putBoolean("statementIsOk", true);
                    editor.apply();

                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                MainActivity.this,
                                new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                },
                                MANIFEST_REQUEST
                        );
                    }
                }
            });
        }
    }

    /**
     * Creates a fresh ad helper for mLayouAd on each call and wires its status listener: a loaded
     * ad replaces the city-position tip and shows the close button, a destroyed ad brings the tip
     * back, and a failed load keeps the tip.
     */
    private void initAdView() {
        admobNativeAdvancede = new AdmobAdvancede(this, mLayouAd);
        AdmobAdvancede.initMobileAds(this);
        mLayouAd.setBackgroundColor(getResources().getColor(R.color.ad_bg_color));
        IBvAdStatusListener adStatusListener = new IBvAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                TLog.i(TAG, "ad onLoadSuccess: ");
                mLayouAd.setVisibility(View.VISIBLE);
                linearlayout_city_postion_tip.setVisibility(View.GONE);
                mCloseAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDestroyed() {
                TLog.i(TAG, "ad onDestroyed: ");
                mLayouAd.setVisibility(View.GONE);
                mCloseAd.setVisibility(View.GONE);
                linearlayout_city_postion_tip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed() {
                linearlayout_city_postion_tip.setVisibility(View.VISIBLE);
            }
        };
        admobNativeAdvancede.setAdStatusListener(adStatusListener);
    }

    /**
     * Makes sure the located-city record is at position 0: an empty database gets a record named
     * local before the list is re-read. With page 0 selected and no weather stored, the background
     * is built from weather id 1 and day value 0.
     */
    private void initLocalCity() {
        if (0 == mWeatherCity.size()) {
            TLog.i(TAG, "initLocalCity: ");
            // first create app,need add local city default
            BvWeatherCity bvWeatherCity = new BvWeatherCity();
            bvWeatherCity.setCityName("local");
            Uri uri = BvProvider.insertWeatherCityRecord(this, bvWeatherCity);
            TLog.i(TAG, "initLocalCity: uri = " + uri);
        }

        mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(this, null);
        if (0 == mSelectIndex) {
            BvWeatherCity bvWeatherCity = mWeatherCity.get(0);
            if (null == bvWeatherCity.getJsonCityWeather()) {
                displayBackground(1, 0);
            }
        }
    }

    WeatherPageAdapter mWeatherPageAdapter;
    RecyclerHourlyAdapter mRecyclerHourlyAdapter;

    /**
     * The adapter reports user-requested updates through updateCurrentWeatherMainListener; an
     * offscreen limit of 9 keeps up to 9 pages on each side of the current one alive.
     */
    private void initViewPager() {
        mWeatherPageAdapter = new WeatherPageAdapter(MainActivity.this, mWeatherCity);
        mWeatherPageAdapter.setOnUpdateListener(updateCurrentWeatherMainListener);
        mViewPager.setAdapter(mWeatherPageAdapter);
        mViewPager.setOffscreenPageLimit(9);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    ViewPager.OnPageChangeListener mPageChangeListener =  new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pending work for the previous page is dropped before the new page is handled, except
            // that a weather answer's pending rebind of that page is done now.
            if (mHandler.hasMessages(MSG_UPDATE)) {
                mWeatherPageAdapter.setWeatherCityList(mWeatherCity, mSelectIndex, false);
            }
            // The index is switched before removeAllMessage, so later requests and rebinds use the
            // new page.
            mSelectIndex = position;
            removeAllMessage();
            mWeatherPageAdapter.setupdatingStatus(false);
            TLog.i(TAG, "onPageSelected: position = " + position);
            bv_select_tips_view.setSelectTips(mWeatherCity.size(), mSelectIndex);
            mViewPager.setCurrentItem(position, false);
            // Offline, nothing is fetched: a toast appears, and the out-of-date tip shows if the
            // record is over 30 minutes old. Online, a refresh runs 800 ms later, and a quick
            // further swipe cancels it.
            if (null == mConnectivityManager.getActiveNetwork()) {
                showOutofDataTips();
                Toast.makeText(MainActivity.this, getString(R.string.no_network_connected), Toast.LENGTH_SHORT).show();
            }else{
                judgeNeedToRefreshWeather();
            }

            displayBackgroundByWeather(mWeatherCity.get(position).getJsonCityWeather());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The page adapter calls this when the user asks for an update. It marks the update as manual
     * so that refreshWeather skips its freshness check, then either locates (page 0 with
     * permission) or refreshes the selected added city.
     */
    IBvUpdateCurrentWeatherMain updateCurrentWeatherMainListener = new IBvUpdateCurrentWeatherMain() {
        @Override
        public void updateCurrentWeatherMain() {
            mWeatherPageAdapter.setupdatingStatus(true);
            mIsManualUpdate = true;
            TLog.i(TAG, "updateCurrentWeatherMain: ");
            if (null == mConnectivityManager.getActiveNetwork()) {
                mWeatherPageAdapter.setupdatingStatus(false);
                Toast.makeText(MainActivity.this, getString(R.string.no_network_connected), Toast.LENGTH_SHORT).show();
                return;
            }
            // Page 0 with location permission: it locates again. When network location is disabled
            // after a failure, it shows the refreshing text instead and reports failure after 1.2
            // s.
            if (0 == mSelectIndex && ToolsUtils.getLocationPermission(MainActivity.this)) {
                //city location
                TLog.i(TAG, "updateCurrentWeatherMain: mIsNetworkLocationEnable = "+mIsNetworkLocationEnable);
                // The waiting animation appears on page 0 only when city 0 has no weather yet.
                showWeatherLocationFailed(true);
                if(mIsNetworkLocationEnable){
                    startLocation();
                }else{
                    tv_title_update_status.setVisibility(View.VISIBLE);
                    tv_title_update_status.setText(R.string.refreshing);
                    mHandler.removeMessages(MSG_LOCATION_FAIL);
                    mHandler.sendEmptyMessageDelayed(MSG_LOCATION_FAIL, 1200);
                }
            } else {
                // Add city
                if (0 == mSelectIndex) {
                    // Page 0 without location permission has nothing to locate or refresh.
                    return;
                }
                TLog.i(TAG, "updateCurrentWeatherMain: mIsUpdated = " + mIsUpdated);
                // mIsUpdated blocks a second refresh while the status already shows refreshing.
                if (!mIsUpdated) {
                    mIsUpdated = true;
                    tv_title_update_status.setVisibility(View.VISIBLE);
                    tv_title_update_status.setText(R.string.refreshing);
                    TLog.i(TAG, "updateCurrentWeather: mSelectIndex = " + mSelectIndex + " mWeatherCity.size() = " + mWeatherCity.size());
                    if (mSelectIndex < mWeatherCity.size()) {
                        refreshWeather();
                    }
                    TLog.i(TAG, "updateCurrentWeatherMain: end");
                }
                mWeatherPageAdapter.setupdatingStatus(false);
            }
        }
    };

    /**
     * Picks the background from the stored weather JSON, using current.weather_id and the day
     * field of the first hourly entry. A null string gives the default background; a parse error,
     * a missing field or an empty hourly array leaves the current background unchanged.
     */
    private void displayBackgroundByWeather(String str) {
        if (null == str) {
            displayBackground(1, 0);
            return;
        }
        int day = 0;
        int weatherId = 0;
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONObject current = jsonObject.getJSONObject("current");
            JSONArray hourlyArray = jsonObject.getJSONArray("hourly");
            JSONObject hourly = (JSONObject) hourlyArray.get(0);
            day = hourly.getInt("day");
            weatherId = current.getInt("weather_id");
            TLog.i(TAG, "displayBackgroundByWeather: day = "+day + " weatherId = "+weatherId);

            displayBackground(weatherId, day);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a drawable name from the index that WeatherInfoUtils derives (for example, an index
     * of 3 gives bg_weather_3) and resolves it by name to a resource id.
     */
    private void displayBackground(int weatherId, int day){
        String bgName = "bg_weather_" + WeatherInfoUtils.getBgIndexByWeatherIdAndTime(weatherId, day);
        TLog.i(TAG, "displayBackground: bgName = "+bgName);
        mBgIndex = ViewUtils.getResourceIdByIdentifier(this, bgName);
        layout_main.setBackgroundResource(mBgIndex);
    }

    /**
     * Shows page 0 in its no-location state unless city 0 already has weather, which is then kept.
     * The flag sets whether the page animates; a toast appears when offline and the statement is
     * agreed; with page 0 selected, record 0 is reset to Local with code -1 and no weather, then
     * saved.
     */
    private void showWeatherLocationFailed(boolean isNeedWaitingAnim) {
        layout_main.setVisibility(View.VISIBLE);
        if (null != mWeatherCity.get(0).getJsonCityWeather()) {
            return;
        }
        mWeatherPageAdapter.setIsNeedWaitingAnim(isNeedWaitingAnim);
        mWeatherPageAdapter.setWeatherCityList(mWeatherCity, 0, false);

        TLog.i(TAG, "showWeatherLocationFailed: location null ");
        if (null == mConnectivityManager.getActiveNetwork()) {
            SharedPreferences genSetting = getSharedPreferences("statement", MODE_PRIVATE);
            boolean bAgreed = genSetting.getBoolean("statementIsOk", false);
            if (bAgreed) {
                Toast.makeText(this, getString(R.string.no_network_connected), Toast.LENGTH_LONG).show();
            }
        }
        if (0 == mSelectIndex) {
            //location error clear index location city index
            BvWeatherCity bvWeatherCity = mWeatherCity.get(0);
            bvWeatherCity.setCityName("Local");
            // startLocation reads code -1 as no known city, and refreshWeather requests weather
            // only for codes above 0.
            bvWeatherCity.setCityIndex(-1);
            bvWeatherCity.setJsonCityWeather(null);
            BvProvider.updateWeatherCityRecord(this, bvWeatherCity);
            mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(this, null);
        }
    }

    /**
     * Handles the title, ad and preview buttons.
     */
    @OnClick({R.id.ib_ad_close, R.id.ib_city_manager, R.id.ib_title_about,
            R.id.iv_back,R.id.tv_add_city,R.id.tv_cancel,R.id.tv_setting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_city_manager:
                //open city manager view
                removeAllMessage();
                ActivityCollector.addActivity(this);
                Intent tent = new Intent(this, CityManagerActivity.class);
                tent.putExtra("index", mSelectIndex);
                startActivityForResult(tent, WeatherInfoUtils.REQUEST_CITY_MANAGER);
                break;
            case R.id.ib_title_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.iv_back:
                // In preview mode, deleteSearchAddCity removes the previewed record after finish
                // has been requested.
                finish();
                deleteSearchAddCity();
                mViewPager.setScrollEnable(true);
                break;
            case R.id.tv_add_city:
                // The add is refused only when the stored count, which already includes the
                // previewed record, is above max_city_number; for example, with a maximum of 10, a
                // count of 11 is refused and 10 is allowed.
                int max_city_number = getResources().getInteger(R.integer.max_city_number);
                if( BvProvider.getWeatherCityCount(this)> max_city_number){
                    Toast.makeText(this,getResources().getString(R.string.add_up_to_x_cities,max_city_number),Toast.LENGTH_SHORT).show();
                    break;
                }
                // Accepting keeps the previewed record. Leaving preview mode and setting mOpenType
                // to -1 stop deleteSearchAddCity from removing it, swiping is re-enabled, and ads
                // resume in 10 s.
                ActivityCollector.finishAll();
                setSearchGlobWeatherView(View.GONE);
                mOpenType = -1;
                mViewPager.setScrollEnable(true);
                mHandler.removeMessages(MSG_REFRESH_AD);
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_AD, 10 * 1000L);
                break;
            case R.id.tv_setting:
                // Opens the system location source settings.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                TLog.i(TAG, "onClick: tv_setting");
                startActivity(intent);
                break;
            case R.id.tv_cancel:
                view_permission_setting.setVisibility(View.GONE);
                break;
            case R.id.ib_ad_close:
                TLog.i(TAG, "onClick: ib_close");
                if (admobNativeAdvancede != null) {
                    admobNativeAdvancede.destoryNativeAd();
                }
                break;
        }
    }

    /**
     * Result code 1001 carries the index to show and whether all pages must be rebuilt; other
     * result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {
            mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(this, null);
            // The index from the manager may point past a shortened list, so it is clamped to 0.
            mSelectIndex =  data.getIntExtra("index",0);
            if (mWeatherCity.size() <= mSelectIndex) {
                mSelectIndex = 0;
            }
            boolean isNeedUpdateAll = data.getBooleanExtra("isNeedUpdateAll", true);
            bv_select_tips_view.setSelectTips(mWeatherCity.size(), mSelectIndex);
            mWeatherPageAdapter.setWeatherCityList(mWeatherCity, mSelectIndex, false);
            TLog.i(TAG, "onActivityResult: updateAll = "+isNeedUpdateAll+" mSelectIndex = "+mSelectIndex);
            if(isNeedUpdateAll){
                // delect all city and add city will update all in this,so need add below
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWeatherPageAdapter.setWeatherCityList(mWeatherCity, mSelectIndex, true);
                    }
                },300);
            }
            mViewPager.setCurrentItem(mSelectIndex,false);
            TLog.i(TAG, "onActivityResult: cityindex = "+mWeatherCity.get(mSelectIndex).getCityIndex());
            TLog.i(TAG, "onActivityResult: mSelectIndex = "+mSelectIndex+"  mWeatherCity.size()= "+mWeatherCity.size());
        }
    }

    /**
     * Only the first result, fine location, decides. When it is denied, page 0 shows its
     * no-location state and the panel that links to settings appears. Empty arrays, which a
     * cancelled request yields, are only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0) {
            if (requestCode == MANIFEST_REQUEST) {
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                TLog.i(TAG, "onRequestPermissionsResult: granted = " + granted);
                if (!granted) {
                    showWeatherLocationFailed(false);
                    view_permission_setting.setVisibility(View.VISIBLE);
                }
            }
        } else {
            TLog.i(TAG, "permission length not sufficient");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TLog.i(TAG, "onResume");
        // onPause unregisters the network callback, so each resume registers it again.
        registerNetworkListen();
        // Each resume allows a location attempt again, even during a failure timeout.
        mIsNetworkLocationEnable = true;
        TLog.i(TAG, "onResume: view_permission_setting.getVisibility() = " + view_permission_setting.getVisibility());
        mCurrentDisplayLanguage = HttpUtils.getLanguageTypeByDisplayLanguage(null);
        TLog.i(TAG, "onResume: mSelectIndex = " + mSelectIndex);
        resumeOperate();
        // Ads are scheduled only outside preview mode, where the add-city button is hidden.
        if (tv_add_city.getVisibility() == View.GONE) {
            mHandler.removeMessages(MSG_REFRESH_AD);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_AD, 10*1000L);
        }
        // On page 0 with permission, the settings panel is hidden and the city-position tip is
        // shown.
        if(mSelectIndex ==0 && ToolsUtils.getLocationPermission(this)){
            view_permission_setting.setVisibility(View.GONE);
            linearlayout_city_postion_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On page 0 with permission and network, it locates when city 0's weather is older than 30
     * minutes, missing, or a first-create run is due; for example, a save 40 minutes ago gives
     * 2,400,000 ms, which is above 1,800,000 ms. Offline, failure is reported after 1 s.
     * refreshWeather then runs for whichever page is selected.
     */
    private void resumeOperate() {
        if (0 == mSelectIndex) {
            if (ToolsUtils.getLocationPermission(MainActivity.this) && (null != mConnectivityManager.getActiveNetwork())) {
                if ((System.currentTimeMillis() - mWeatherCity.get(0).getSaveTime() > EXPIRED_TIME) || (null == mWeatherCity.get(0).getJsonCityWeather())|| (mIsFirstCreate == true)) {
                    TLog.i(TAG, "resumeOperate startLocation ");
                    mIsFirstCreate = false;
                    startLocation();
                }
            } else {
                if (null == mConnectivityManager.getActiveNetwork()) {
                    TLog.i(TAG, "resumeOperate MSG_LOCATION_FAIL");
                    mHandler.removeMessages(MSG_LOCATION_FAIL);
                    mHandler.sendEmptyMessageDelayed(MSG_LOCATION_FAIL,1000);
                }
            }
            // Runs whether or not a location started: cached weather is kept, or page 0 shows its
            // waiting state.
            showWeatherLocationFailed(true);
            displayBackgroundByWeather(mWeatherCity.get(0).getJsonCityWeather());
        }
        refreshWeather();
    }

    private void initHandler() {
        mHandler = new WeatherDataRequestHandler(Looper.getMainLooper(), new WeakReference<>(this));
    }

    /**
     * Leaving the screen drops the network callback and the pending refresh work, and discards a
     * previewed city, which also finishes the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkListen();
        deleteSearchAddCity();
        removeAllMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TLog.i(TAG, "onDestroy");
        if (admobNativeAdvancede != null) {
            admobNativeAdvancede.destoryNativeAd();
        }
        unregisterNetworkListen();
        deleteSearchAddCity();
        removeAllMessage();
        // removeCallbacksAndMessages(null) also clears MSG_REFRESH_AD and
        // MSG_RESET_LOCATION_STATUS, which removeAllMessage leaves queued.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /*
     * @brief  network state listener.
     */
    ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            TLog.i(TAG, "onAvailable: ");
        }

        // The offline toast appears only after the statement was agreed, like the other offline
        // toasts here.
        @Override
        public void onUnavailable() {
            super.onUnavailable();
            SharedPreferences genSetting = getSharedPreferences("statement", MODE_PRIVATE);
            boolean bAgreed = genSetting.getBoolean("statementIsOk", false);
            if (bAgreed) {
                Toast.makeText(MainActivity.this, getString(R.string.no_network_connected), Toast.LENGTH_LONG).show();
            }
            TLog.i(TAG, "onUnavailable: ");
        }
    };

    /**
     * Registered in onResume, and removed in onPause and onDestroy.
     */
    private void registerNetworkListen() {
        if (null != mConnectivityManager) {
            mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        }
    }

    private void unregisterNetworkListen() {
        if (null != mConnectivityManager) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        }
    }

    /**
     * Starts the chain of fix, geocode, city search and weather request for page 0. mIsLocationing
     * stops overlapping runs. With network location disabled, it reports failure after 2 s and
     * allows locating again after 180 s, without asking for a fix.
     */
    private void startLocation() {
        TLog.i(TAG, "startLocation: mIsUpdated = "+mIsUpdated+" mIsNetworkLocationEnable = "+mIsNetworkLocationEnable+" mIsLocationing = "+mIsLocationing);
        if(mIsLocationing){
            return;
        }
        mIsLocationing = true;
        if (!mIsUpdated) {
            mIsUpdated = true;
            tv_title_update_status.setVisibility(View.VISIBLE);
            tv_title_update_status.setText(R.string.refreshing);
        }
        if(!mIsNetworkLocationEnable){
            mHandler.removeMessages(MSG_LOCATION_FAIL);
            mHandler.sendEmptyMessageDelayed(MSG_LOCATION_FAIL, 2000);
            mHandler.removeMessages(MSG_RESET_LOCATION_STATUS);
            mHandler.sendEmptyMessageDelayed(MSG_RESET_LOCATION_STATUS, 180*1000L);//3min
            return;
        }
        LocationUtils.getlocationInfo(getApplicationContext(), new IBvLocationRequestResult() {
            @Override
            public void onSuccess(Location location) {
                TLog.i(TAG, "startLocation onSuccess: location = "+location.toString());
                double curLat = location.getLatitude();
                double curLong = location.getLongitude();
                double latitudeDffer = Math.abs(curLat - mPreLatitude);
                double longitudeDffer = Math.abs(curLong - mPreLongitude);
                // For example, a previous latitude of 30.5000 and a new one of 30.5004 differ by
                // 0.0004, which is below 0.001; with the longitude also unchanged, the geocode and
                // city search are skipped.
                if(latitudeDffer<0.001 && longitudeDffer<0.001){
                    mPreLatitude = curLat;
                    mPreLongitude = curLong;
                    mIsLocationing = false;
                    // position unchanged: refresh the known city, or show the location fail view if none is known
                    if(0 <= mWeatherCity.get(0).getCityIndex()){
                        TLog.i(TAG,"startLocation onSuccess: no need to location, refresh weather");
                        mIsUpdated = false;
                        tv_title_update_status.setVisibility(View.GONE);
                        mHandler.removeMessages(MSG_REFRESH_WEATHER);
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_WEATHER,0);
                    }else {
                        TLog.i(TAG,"startLocation onSuccess: latitude and longitude distance < 0.001,show location fail");
                        mHandler.removeMessages(MSG_LOCATION_FAIL);
                        mHandler.sendEmptyMessageDelayed(MSG_LOCATION_FAIL, 0);
                    }
                    return;
                }
                mPreLatitude = curLat;
                mPreLongitude = curLong;
                // Geocoding runs on its own thread and hands its outcome back through mHandler
                // messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLocalAddress = LocationUtils.getAddress(getApplicationContext(), curLat, curLong);
                        TLog.i(TAG, "startLocation onSuccess: mLocaldress = " + mLocalAddress);
                        // No address: failure is reported now, and network location is blocked for
                        // 300 s (5 minutes).
                        if (mLocalAddress.equals("{}")) {
                            mHandler.removeMessages(MSG_LOCATION_FAIL);
                            mHandler.sendEmptyMessageDelayed(MSG_LOCATION_FAIL, 0);
                            mIsNetworkLocationEnable = false;
                            mIsLocationing = false;
                            mHandler.removeMessages(MSG_RESET_LOCATION_STATUS);
                            mHandler.sendEmptyMessageDelayed(MSG_RESET_LOCATION_STATUS, 300*1000L);
                            return;
                        }
                        Log.d(TAG, "startLocation onSuccess: ");
                        try {
                            // A missing province, locality, district or language key throws
                            // JSONException, which ends in failure below.
                            JSONObject jsonObject = new JSONObject(mLocalAddress);
                            String province = jsonObject.getString("province");
                            String locality = jsonObject.getString("locality");
                            String district = jsonObject.getString("district");
                            mLanguage = jsonObject.getString("language");
                            mArrayLocalAddress.clear();
                            // Without a locality, there is no name to search.
                            if (0 == locality.length()) {
                                mIsLocationing = false;
                                mHandler.removeMessages(MSG_LOCATION_FAIL);
                                mHandler.sendEmptyMessageDelayed(MSG_LOCATION_FAIL, 0);
                                return;
                            }
                            if (0 == district.length()) {
                                BvLocalAddress bvLocalAddress = new BvLocalAddress();
                                bvLocalAddress.setProvince(province);
                                bvLocalAddress.setCityName(locality);
                                bvLocalAddress.setLanguage(mLanguage);
                                mArrayLocalAddress.add(bvLocalAddress);
                            } else {
                                // With a district, three names are tried in order: locality and
                                // district joined, then district alone, then locality; for
                                // example, locality A and district B give AB, B, A.
                                for (int i = 0; i < 3; i++) {
                                    BvLocalAddress bvLocalAddress = new BvLocalAddress();
                                    bvLocalAddress.setProvince(province);
                                    bvLocalAddress.setLanguage(mLanguage);

                                    if (i == 0) {
                                        bvLocalAddress.setCityName(locality + district);
                                    } else if (i == 1) {
                                        bvLocalAddress.setCityName(district);
                                    } else {
                                        bvLocalAddress.setCityName(locality);
                                    }

                                    mArrayLocalAddress.add(i, bvLocalAddress);
                                }
                            }
                            // The search starts from the first candidate.
                            mCurrentSearchAddressIndex = 0;
                            mHandler.removeMessages(MSG_SEARCH_MATCH_ADDRESS);
                            // The search is started only if the located page is still selected.
                            // Otherwise this run ends, and a new location run starts over.
                            if (0 == mSelectIndex) {
                                mHandler.sendEmptyMessage(MSG_SEARCH_MATCH_ADDRESS);
                            } else {
                                mIsLocationing = false;
                            }
                        } catch (JSONException e) {
                            mIsLocationing = false;
                            mHandler.removeMessages(MSG_LOCATION_FAIL);
                            mHandler.sendEmptyMessageDelayed(MSG_LOCATION_FAIL, 0);
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailed(String failedInfo) {
                mIsNetworkLocationEnable = false;
                mIsLocationing = false;
                mHandler.removeMessages(MSG_LOCATION_FAIL);
                mHandler.sendEmptyMessageDelayed(MSG_LOCATION_FAIL, 0);
                Toast.makeText(MainActivity.this, getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
                TLog.i(TAG, "startLocation onFailed: location failed");
            }
        });
    }


    /**
     * Asks the city search service for a place name within a province and language. A single match
     * becomes city 0 and leads on to its weather, and success ends the running location. A failed
     * call tries the next candidate, and after the last one, failure is reported.
     */
    private void searchLocationCity(String cityName, String province, String language) {
        TLog.i(TAG, "searchLocationCity: cityName = "+cityName + " province = "+province + " language = "+language);
        HttpUtils.postWeatherCityData(getApplicationContext(), cityName, province, "3", language, new HttpUtils.HttpRequestCallback() {
            @Override
            public void onSuccess(String str) {
                mIsLocationing = false;
                mCityJsonArray = HttpUtils.parseCityData(str);
                // More than one match is treated as a location failure, and only a single match is
                // taken. An empty array makes get(0) throw a JSONException, which is caught below:
                // the located city stays unchanged and location is reported as failed.
                if (mCityJsonArray.length() > 1) {
                    mHandler.removeMessages(MSG_LOCATION_FAIL);
                    mHandler.sendEmptyMessage(MSG_LOCATION_FAIL);
                } else {
                    try {
                        JSONObject jsonObject = (JSONObject) mCityJsonArray.get(0);
                        String cityNameLocal = jsonObject.getString("cityname_local");
                        long cityIndex = jsonObject.getLong("code");
                        // Record 0 takes the match's local name, its city code and the geocoded
                        // language, and is saved; the list is then re-read so later lookups see
                        // the new code.
                        BvWeatherCity bvWeatherCity = mWeatherCity.get(0);
                        bvWeatherCity.setCityName(cityNameLocal);
                        bvWeatherCity.setCityIndex(cityIndex);
                        bvWeatherCity.setLanguage(mLanguage);
                        BvProvider.updateWeatherCityRecord(MainActivity.this, bvWeatherCity);
                         mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(MainActivity.this, null);
                        // Weather is requested only while page 0 is selected. If the geocoded
                        // language differs from the display language, the name is translated
                        // first; with no geocoded language, nothing more is requested.
                        if (null != mLanguage) {
                            TLog.i(TAG, "searchLocationCity onSuccess: mLanguage = "+mLanguage);
                            TLog.i(TAG, "searchLocationCity onSuccess: getLanguageTypeByDisplayLanguage = "+HttpUtils.getLanguageTypeByDisplayLanguage(null));
                            if (!mLanguage.equals(HttpUtils.getLanguageTypeByDisplayLanguage(null))) {
                                TLog.i(TAG, "searchLocationCity onSuccess: searchCityNameByCityIndex cityindex = "+cityIndex);
                                if (mSelectIndex == 0) {
                                    searchCityNameByCityIndex(cityIndex, true);
                                }
                            } else {
                                TLog.i(TAG, "searchLocationCity onSuccess requestWeatherData cityindex = "+cityIndex);
                                if (mSelectIndex == 0) {
                                    sendRequestWeatherDataMessage(cityIndex);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        mHandler.removeMessages(MSG_LOCATION_FAIL);
                        mHandler.sendEmptyMessage(MSG_LOCATION_FAIL);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String str) {
                TLog.i(TAG, "searchLocationCity onFail: ");
                // For example, with three candidates, a failure at index 2 moves the index to 3,
                // which is not below 3, so location fails.
                mCurrentSearchAddressIndex = mCurrentSearchAddressIndex + 1;
                if (mCurrentSearchAddressIndex < mArrayLocalAddress.size()) {
                    mHandler.removeMessages(MSG_SEARCH_MATCH_ADDRESS);
                    mHandler.sendEmptyMessage(MSG_SEARCH_MATCH_ADDRESS);
                } else {
                    mIsLocationing = false;
                    mHandler.removeMessages(MSG_LOCATION_FAIL);
                    mHandler.sendEmptyMessage(MSG_LOCATION_FAIL);
                }
            }
        });
    }

    JSONArray mCityJsonArray;

    /**
     * Replaces a city's name with its translation into the display language and stores that
     * language on the record, so refreshWeather sees a match, then requests weather if asked. A
     * failed translation still requests weather; a code not found in the list does nothing.
     */
    private void searchCityNameByCityIndex(long cityIndex, boolean isNeedUpdateWeather) {
        int index = getSelectedIndexByCityId(cityIndex);
        if (index < 0) {
            return;
        }
        // The record is taken before the call; the callback writes to this object and saves it.
        BvWeatherCity bvWeatherCity = mWeatherCity.get(index);
        HttpUtils.postGetWeatherCityNameTranslate(cityIndex, new HttpUtils.HttpRequestCallback() {
            @Override
            public void onSuccess(String str) {
                TLog.i(TAG, "searchCityNameByCityIndex onSuccess: response = " + str);
                bvWeatherCity.setCityName(str);
                bvWeatherCity.setLanguage(mCurrentDisplayLanguage);
                BvProvider.updateWeatherCityRecord(MainActivity.this, bvWeatherCity);
                mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(MainActivity.this, null);
                if (isNeedUpdateWeather) {
                    sendRequestWeatherDataMessage(bvWeatherCity.getCityIndex());
                }

            }

            @Override
            public void onFail(int errorCode, String str) {
                TLog.i(TAG, "searchCityNameByCityIndex onFail:  errorCode");
                if (isNeedUpdateWeather) {
                    sendRequestWeatherDataMessage(bvWeatherCity.getCityIndex());
                }
            }
        });
    }

    /**
     * Returns the list position of a city code, or -1 if no entry has it. While page 0 is selected
     * it returns 0 when city 0 has the code, since the located city may also stand later in the
     * list. The search starts at 1 because entry 0 is the located city.
     */
    private int getSelectedIndexByCityId(long cityIndex) {
        if (0 == mSelectIndex && mWeatherCity.get(0).getCityIndex() == cityIndex) {
            return 0;
        }
        for (int i = 1; i < mWeatherCity.size(); i++) {
            if (mWeatherCity.get(i).getCityIndex() == cityIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * VISIBLE switches to the preview title (back and add shown; manager, about and tip hidden),
     * and GONE reverses it. Any other value changes only the back and add buttons.
     */
    private void setSearchGlobWeatherView(int visibility) {
        TLog.i(TAG, "setSearchGlobWeatherView: visibility = " + visibility);
        iv_back.setVisibility(visibility);
        tv_add_city.setVisibility(visibility);
        if (View.GONE == visibility) {
            ib_city_manager.setVisibility(View.VISIBLE);
            ib_title_about.setVisibility(View.VISIBLE);
            linearlayout_city_postion_tip.setVisibility(View.VISIBLE);
        } else if (View.VISIBLE == visibility) {
            ib_city_manager.setVisibility(View.GONE);
            ib_title_about.setVisibility(View.GONE);
            linearlayout_city_postion_tip.setVisibility(View.GONE);
        }
    }

    /**
     * super may already finish the activity; the previewed city is still removed afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TLog.i(TAG, "onBackPressed deleteSearchAddCity mOpenType = " + mOpenType);
        deleteSearchAddCity();
    }

    /**
     * Acts only in preview mode. It deletes the record at mSelectIndex by its _id, which is the
     * previewed city because swiping is disabled, then clears the mode so later calls from
     * onPause, onDestroy and back do not delete again, and finishes.
     */
    private void deleteSearchAddCity() {
        TLog.i(TAG, "deleteSearchAddCity: mOpenType = "+mOpenType);
        if (mOpenType == WeatherInfoUtils.TYPE_SEARCH_GLOB_WEATHER) {
            BvProvider.deleteWeatherRecordById(this,mWeatherCity.get(mSelectIndex).get_id());
            mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(this, null);
            mOpenType = -1;
            finish();
        }
    }

    /**
     * Decides for the selected record whether to fetch: it re-reads the list, skips fresh data,
     * translates the name when the stored language differs from the display language, and
     * otherwise requests weather directly.
     */
    private void refreshWeather() {
        mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(this, null);
        TLog.i(TAG, "refreshWeather: mSelectIndex = "+mSelectIndex+" mWeatherCity.size() = "+mWeatherCity.size());
        // An index past the end of the list drops the manual flag and does nothing.
        if( mWeatherCity.size() <= mSelectIndex){
            mIsManualUpdate = false;
            return;
        }

        //saved less than 30min ago && not a manual update && language is same, no need refresh weather again
        if((System.currentTimeMillis() - mWeatherCity.get(mSelectIndex).getSaveTime() < EXPIRED_TIME)
                && mIsManualUpdate==false
                && (null != mWeatherCity.get(mSelectIndex).getLanguage())
                && mWeatherCity.get(mSelectIndex).getLanguage().equals(HttpUtils.getLanguageTypeByDisplayLanguage(null))){
            TLog.i(TAG, "refreshWeather, no need refresh weather. mOpenType = "+mOpenType);
            // Existing-city mode still moves the pager to the chosen page and ends the updating
            // state.
            if (mOpenType == WeatherInfoUtils.TYPE_SEARCH_GLOB_WEATHER_EXIST_CITY) {
                mViewPager.setCurrentItem(mSelectIndex,false);
                mWeatherPageAdapter.setupdatingStatus(false);
            }
            return;
        }
        // The manual flag is used up here, so only one refresh bypasses the freshness check.
        mIsManualUpdate = false;

        mCurrentDisplayLanguage = HttpUtils.getLanguageTypeByDisplayLanguage(null);
        TLog.i(TAG, "refreshWeather: getLanguage = "+mWeatherCity.get(mSelectIndex).getLanguage()+" mCurrentDisplayLanguage = "+mCurrentDisplayLanguage);
        //no language stored yet: request weather directly for a known city
        if (null == mWeatherCity.get(mSelectIndex).getLanguage()) {
            // A code of 0 or below, such as Local at -1, has no city to request.
            if (0 < mWeatherCity.get(mSelectIndex).getCityIndex()) {
                sendRequestWeatherDataMessage(mWeatherCity.get(mSelectIndex).getCityIndex());
            }
            return;
        }
        if (!mWeatherCity.get(mSelectIndex).getLanguage().equals(mCurrentDisplayLanguage)) {
            searchCityNameByCityIndex(mWeatherCity.get(mSelectIndex).getCityIndex(), true);
        } else {
            sendRequestWeatherDataMessage(mWeatherCity.get(mSelectIndex).getCityIndex());
        }
    }

    /**
     * Debounces refreshes from page swipes: each call replaces the pending one, so swiping across
     * three pages within 800 ms refreshes only the last.
     */
    private void judgeNeedToRefreshWeather() {
        mHandler.removeMessages(MSG_REFRESH_WEATHER);
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_WEATHER, 800);
    }
    /**
     * Shows data out of date when the selected record was saved more than 30 minutes ago.
     */
    private void showOutofDataTips() {
        long saveTime = mWeatherCity.get(mSelectIndex).getSaveTime();
        if(System.currentTimeMillis() - saveTime > EXPIRED_TIME) {
            tv_title_update_status.setVisibility(View.VISIBLE);
            tv_title_update_status.setText(R.string.data_out_of_date);
        }
    }

    /**
     * Queues one weather request for a city code, replacing any queued one; the handler reads the
     * code from the bundle and calls requestWeatherData on the main thread.
     */
    private void sendRequestWeatherDataMessage(long cityIndex) {
        mHandler.removeMessages(MSG_REQUEST_WEATHER_DATA);
        Message message = new Message();
        message.what = MSG_REQUEST_WEATHER_DATA;
        Bundle bundle = new Bundle();
        bundle.putLong("requestCityIndex", cityIndex);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Cancels the refresh chain (rebind, address search, weather request, refresh and location
     * failure) and clears the status; ad refreshes and location-status resets stay queued.
     */
    private void removeAllMessage() {
        TLog.i(TAG, "removeAllMessage");
        mHandler.removeMessages(MSG_UPDATE);
        mHandler.removeMessages(MSG_SEARCH_MATCH_ADDRESS);
        mHandler.removeMessages(MSG_REQUEST_WEATHER_DATA);
        mHandler.removeMessages(MSG_REFRESH_WEATHER);
        mHandler.removeMessages(MSG_LOCATION_FAIL);

        mIsUpdated = false;
        tv_title_update_status.setVisibility(View.GONE);
    }

    /**
     * Fetches weather for a city code and, if the selected page still shows that code, stores the
     * answer's data field on its record. The rebind follows 200 ms later through MSG_UPDATE, and
     * the status shows update completed for 1.5 s.
     */
    private void requestWeatherData(Context context, long cityIndex) {
        TLog.i(TAG, "requestWeatherData: cityId = " + cityIndex);
        mIsUpdated = true;
        // The status view is changed only on the main thread; the handler calls this method on the
        // main looper.
        if (Looper.myLooper()==Looper.getMainLooper()) {
            tv_title_update_status.setVisibility(View.VISIBLE);
            tv_title_update_status.setText(R.string.refreshing);
        }

        String url = HttpUtils.generationUrl(System.currentTimeMillis(), cityIndex, null);
        HttpUtils.postWeatherData(context, url, new HttpUtils.HttpRequestCallback() {
            @Override
            public void onSuccess(String str) {
                TLog.i(TAG, "requestWeatherData onSuccess: mSelectIndex = " + mSelectIndex);
                // The record at the selected index when the answer arrives is filled in, which may
                // be a different city if the page has changed; the code check below then keeps it
                // from being saved.
                BvWeatherCity bvWeatherCity = mWeatherCity.get(mSelectIndex);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String jsonWeather = jsonObject.getString("data");
                    bvWeatherCity.setJsonCityWeather(jsonWeather);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //make sure data show in right city
                if (mSelectIndex == getSelectedIndexByCityId(cityIndex)) {
                    TLog.i(TAG, "requestWeatherData onSuccess updateWeatherCityRecord");
                    BvProvider.updateWeatherCityRecord(MainActivity.this, bvWeatherCity);
                }
                // The re-read also replaces the unsaved JSON set above when the page no longer
                // matches the requested code.
                mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(MainActivity.this, null);
                mHandler.removeMessages(MSG_UPDATE);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE,200);
                if (mIsUpdated) {
                    mIsUpdated = false;
                    tv_title_update_status.setText(R.string.update_completed);
                    tv_title_update_status.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv_title_update_status.setVisibility(View.GONE);
                        }
                    }, 1500);
                }
            }

            @Override
            public void onFail(int errorCode, String str) {
                TLog.i(TAG, "requestWeatherData onFail: ");
                // A failed fetch shows the out-of-date tip only when the data is over 30 minutes
                // old.
                showOutofDataTips();
            }
        });
    }
}

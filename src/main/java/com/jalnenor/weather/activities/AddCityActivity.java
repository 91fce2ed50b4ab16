/*
 * Lets the user look up a city by text, shows the matching cities in a list, and stores the one
 * picked. A query comes either from the SearchView or from the SearchContent extra and goes to
 * searchCity, which posts it through HttpUtils. The callback fills mJsonArray and mDataList, then
 * signals AddCityStatusHandler on the main looper, which swaps the list and toggles the waiting,
 * no-match and no-network views. A row tap reaches mBvRecyclerViewOperate, which reads the same
 * index from mJsonArray, checks BvProvider for the city, and then either stores it and opens
 * MainActivity or shows a toast.
 */
package com.jalnenor.weather.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.adapters.RecyclerCityAddAdapter;
import com.jalnenor.weather.bvinterface.IBvRecyclerViewOperate;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.ActivityCollector;
import com.jalnenor.weather.utils.HttpUtils;
import com.jalnenor.weather.utils.NetworkUtils;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCityActivity extends BaseActivity {
    private final String TAG = "AddCityActivity";

    SearchView mSearchButton;
    LinearLayout mViewWaiting;
    FrameLayout mViewNoMatch, mViewNoNetwork;
    RecyclerView mRecyclerCityAddView;
    /**
     * Labels shown in the list. The same list object is handed to the adapter, and each entry
     * lines up by index with mJsonArray.
     */
    ArrayList<String> mDataList = new ArrayList<>();
    RecyclerCityAddAdapter mRecyclerCityAddAdapter;
    JSONArray mJsonArray;
    /**
     * Language reported by the last search reply. If a reply lacks it, the earlier value is kept,
     * and while it is null onItemClick falls back to a fixed code.
     */
    String mReturnLanguage = null;

    Handler mHandle;
    /**
     * Message codes sent to mHandle. In handleMessage each code maps to one combination of visible
     * views.
     */
    final int MSG_SUCCESS = 201, MSG_FAILED = 202, MSG_NETWORK_ERROR = 203;
    /**
     * True only when the activity was opened with a SearchContent extra. It switches onItemClick
     * from the add-city flow to the search flow.
     */
    Boolean mISCitySearch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);

        initView();
        ActivityCollector.addActivity(this);

        String searchContent = getIntent().getStringExtra("SearchContent");
        TLog.i(TAG, "onCreate: searchContent = " + searchContent);
        // With a SearchContent extra, the screen starts as a search: it sets the title, fills in
        // the query, shows the spinner and sends a request at once. Without it, this is the
        // add-city screen and the search box only takes focus.
        if(searchContent != null) {
            ViewUtils.initMainTitle(this, getString(R.string.search_glob_weather),-1, null);
            mSearchButton.setQuery(searchContent, true);
            mViewWaiting.setVisibility(View.VISIBLE);
            mISCitySearch = true;
            searchCity(searchContent);
        }else{
            ViewUtils.initMainTitle(this, getString(R.string.add_city),-1, null);
            if (!mSearchButton.isFocused()) {
                TLog.i(TAG, "onCreate: ");
                mSearchButton.setFocusable(true);
                mSearchButton.requestFocus();
            }
        }
    }

    private void initView(){
        mSearchButton = findViewById(R.id.search_button);
        mViewWaiting = findViewById(R.id.view_waiting);
        mViewNoMatch = findViewById(R.id.view_no_match);
        mViewNoNetwork = findViewById(R.id.view_no_network);
        ImageView ivWaiting = findViewById(R.id.iv_waiting);
        mRecyclerCityAddView = findViewById(R.id.list_view_city_add);
        ViewUtils.rotateAnim(ivWaiting, 2000);
        // The handler is bound to the main looper, so the search callback's results are applied to
        // the views on the UI thread.
        mHandle = new AddCityStatusHandler(Looper.getMainLooper());

        mSearchButton.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit is ignored. Returning false in both callbacks leaves the
                // SearchView's default handling in place.
                if(query.length()==0){
                    return false;
                }
                mViewWaiting.setVisibility(View.VISIBLE);
                searchCity(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text only hides the spinner. A request already sent still posts its
                // result later.
                if(newText.length()==0){
                    mViewWaiting.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mRecyclerCityAddAdapter = new RecyclerCityAddAdapter(this, mDataList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerCityAddView.setLayoutManager(linearLayoutManager);
        mRecyclerCityAddAdapter.setOnListener(mBvRecyclerViewOperate);
        mRecyclerCityAddView.setAdapter(mRecyclerCityAddAdapter);

        ImageView ivNoMatch = findViewById(R.id.iv_no_match_bg);
        // In night mode the no-match picture is dimmed to half opacity; otherwise it is fully
        // opaque.
        int uiMode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            ivNoMatch.setAlpha(0.5f);
        } else {
            ivNoMatch.setAlpha(1f);
        }
    }

    private void searchCity(String searchContent){
        // Without a network, no request is sent and the no-network view is shown. Removing any
        // pending copy first keeps at most one such message queued.
        if(!NetworkUtils.isAvailable(this)){
            mHandle.removeMessages(MSG_NETWORK_ERROR);
            mHandle.sendEmptyMessage(MSG_NETWORK_ERROR);
            return;
        }
        HttpUtils.postWeatherCityData(AddCityActivity.this, searchContent, null, "1", null, new HttpUtils.HttpRequestCallback() {
            @Override
            public void onSuccess(String value) {
                try {
                    JSONObject json = new JSONObject(value);
                    JSONObject data = json.getJSONObject("data");
                    // If the reply has no data.weatherLanguage, the exception is only logged and
                    // the previous mReturnLanguage value stays.
                    mReturnLanguage = data.getString("weatherLanguage");
                    TLog.i(TAG, "onSuccess: mReturnLanguage = " + mReturnLanguage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onItemClick looks up the picked row in mJsonArray by position, so this array and
                // mDataList are kept parallel: an entry without a label is dropped from both. If
                // parsing yields null, the no-match view is shown.
                mJsonArray = HttpUtils.parseCityData(value);
                mDataList.clear();
                if(mJsonArray != null){
                    for (int i=0; i<mJsonArray.length();i++){
                        try {
                            JSONObject jsonObject = (JSONObject) mJsonArray.get(i);
                            String country = jsonObject.getString("country");
                            String province = jsonObject.getString("province");
                            String cityName = jsonObject.getString("cityname_local");
                            String cityLabel;
                            // For example, city Shenzhen, province Guangdong, country China gives
                            // "Shenzhen, Guangdong, China". When city and province match, as
                            // Beijing and Beijing, the repeat is dropped: "Beijing, China".
                            if(province.equals(cityName)){
                                cityLabel = province+", "+country;
                            }else{
                                cityLabel = cityName+", "+province+", "+country;
                            }
                            mDataList.add(cityLabel);
                        } catch (JSONException e) {
                            // An entry missing any of the three fields is removed and i is stepped
                            // back. That way the element that shifts into slot i is read next and
                            // nothing is skipped.
                            mJsonArray.remove(i--);
                            e.printStackTrace();
                        }
                    }
                    TLog.i(TAG, "onSuccess: mDataList = " + mDataList.size());
                    mHandle.removeMessages(MSG_SUCCESS);
                    mHandle.sendEmptyMessage(MSG_SUCCESS);
                } else {
                    mHandle.removeMessages(MSG_FAILED);
                    mHandle.sendEmptyMessage(MSG_FAILED);
                }
            }

            @Override
            public void onFail(int errorcode, String msg) {
                mHandle.removeMessages(MSG_FAILED);
                mHandle.sendEmptyMessage(MSG_FAILED);
            }
        });
    }


    private class AddCityStatusHandler extends Handler {
        public AddCityStatusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The adapter gets the same mDataList the callback filled. Each state hides the
                // spinner and shows at most one of the two empty-state views.
                case MSG_SUCCESS:
                    mRecyclerCityAddAdapter.setDataList(mDataList);
                    mViewWaiting.setVisibility(View.GONE);
                    mViewNoMatch.setVisibility(View.GONE);
                    mViewNoNetwork.setVisibility(View.GONE);
                    break;
                case MSG_FAILED:
                    // The failure and network-error states empty the list, so results from an
                    // earlier search do not stay on screen.
                    mDataList.clear();
                    mRecyclerCityAddAdapter.setDataList(mDataList);
                    mViewWaiting.setVisibility(View.GONE);
                    mViewNoMatch.setVisibility(View.VISIBLE);
                    mViewNoNetwork.setVisibility(View.GONE);
                    break;
                case MSG_NETWORK_ERROR:
                    mDataList.clear();
                    mRecyclerCityAddAdapter.setDataList(mDataList);
                    mViewWaiting.setVisibility(View.GONE);
                    mViewNoMatch.setVisibility(View.GONE);
                    mViewNoNetwork.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    IBvRecyclerViewOperate mBvRecyclerViewOperate = new IBvRecyclerViewOperate() {
        @Override
        public void onItemClick(int postion) {
            try {
                // postion indexes mJsonArray directly. This relies on the parallel ordering kept
                // in searchCity.
                JSONObject cityObject = (JSONObject) mJsonArray.get(postion);
                TLog.i(TAG, "onItemClick: jsonObject = " + cityObject.toString());
                BvWeatherCity cityData = new BvWeatherCity();
                cityData.setCityIndex(cityObject.getLong("code"));
                cityData.setCityName(cityObject.getString("cityname_local"));
                // If no search reply supplied a language, the fixed fallback code is stored with
                // the city.
                if (mReturnLanguage != null) {
                    cityData.setLanguage(mReturnLanguage);
                } else {
                    cityData.setLanguage("ssn");
                }
                Intent intent = new Intent(AddCityActivity.this, MainActivity.class);
                TLog.i(TAG, "onItemClick: mISCitySearch = " + mISCitySearch);
                // In the search flow, a city already stored opens MainActivity pointing at that
                // stored entry and closes every collected activity. A new city is inserted first,
                // and MainActivity is opened without finishing this screen.
                if (mISCitySearch) {
                    int dbPosition = BvProvider.getCityIndexInDb(AddCityActivity.this, cityData.getCityIndex());
                    if (dbPosition >= 0) {//如果存在数据库中
                        intent.putExtra("openType", WeatherInfoUtils.TYPE_SEARCH_GLOB_WEATHER_EXIST_CITY);
                        intent.putExtra("existCityIndex", cityData.getCityIndex());
                        startActivity(intent);
                        ActivityCollector.finishAll();
                    } else {
                        intent.putExtra("openType", WeatherInfoUtils.TYPE_SEARCH_GLOB_WEATHER);
                        BvProvider.insertWeatherCityRecord(AddCityActivity.this, cityData);
                        startActivity(intent);
                    }
                } else {
                    int dbPosition = BvProvider.getCityIndexInDb(AddCityActivity.this, cityData.getCityIndex());
                    if (dbPosition >= 0) {
                        String cityAddRepeatedly = getString(R.string.city_cannot_be_added_repeatedly);
                        Toast.makeText(AddCityActivity.this, cityAddRepeatedly, Toast.LENGTH_SHORT).show();
                    } else {
                        // The add flow refuses duplicates and full lists. With max_city_number 10,
                        // a count of 10 gives 10 > 9 and shows the limit toast, while a count of 9
                        // allows the insert.
                        int maxCityNumber = getResources().getInteger(R.integer.max_city_number);
                        if (BvProvider.getWeatherCityCount(AddCityActivity.this) > (maxCityNumber - 1)) {
                            String string = getResources().getString(R.string.add_up_to_x_cities, maxCityNumber);
                            Toast.makeText(AddCityActivity.this, string, Toast.LENGTH_SHORT).show();
                        } else {
                            BvProvider.insertWeatherCityRecord(AddCityActivity.this, cityData);
                            intent.putExtra("openType", WeatherInfoUtils.TYPE_ADD_CITY);
                            // After the insert, this activity finishes, MainActivity starts with
                            // TYPE_ADD_CITY, and finishAll closes the other collected screens.
                            finish();
                            startActivity(intent);
                            ActivityCollector.finishAll();
                        }
                    }
                }
            } catch (JSONException e) {
                // If a row can't be read, the error is only logged and nothing is inserted or
                // opened.
                e.printStackTrace();
            }
        }

        // This method and the ones below are empty here; only single taps are handled.
        public void onItemClick(int postion, boolean checked) {

        }

        @Override
        public void onItemLongClick(int postion) {

        }

        @Override
        public void onRecyclerViewMoved(List<Long> objectIndex) {

        }

        @Override
        public void onItemSingleDelete(int i) {

        }

        @Override
        public void updateDataList() {

        }
    };

    @Override
    public void onBackPressed() {
        // The activity unregisters from ActivityCollector before the default back handling
        // finishes it.
        ActivityCollector.removeActivity(this);
        super.onBackPressed();
    }
}

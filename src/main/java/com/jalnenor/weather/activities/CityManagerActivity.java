/*
 * Shows the saved weather cities from the provider and lets the user open one, add one through
 * AddCityActivity (from the bottom button or a search submit), or switch to an edit mode where
 * selected cities are deleted. Each onResume walks the positive city indices one at a time with
 * the shared cursor mSearchCityIndex. The first pass translates names not stored in the current
 * display language; the second, starting again at the first index, fetches weather for each city
 * not saved recently in that language. Every stored update posts MSG_UPDATE to a main-looper
 * handler that reloads the list into the adapter. On leaving, result 1001 carries a list position
 * and whether the cities changed since the first resume.
 */
package com.jalnenor.weather.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnenor.weather.R;
import com.jalnenor.weather.adapters.RecyclerCityManagerAdapter;
import com.jalnenor.weather.bvinterface.IBvRecyclerViewOperate;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.ActivityCollector;
import com.jalnenor.weather.utils.HttpUtils;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityManagerActivity extends BaseActivity {
    private final String TAG = CityManagerActivity.class.getSimpleName();

    @BindView(R.id.recyclerview_city_manager)
    RecyclerView recyclerview_city_manager;
    @BindView(R.id.layout_city_bottom)
    LinearLayout layout_city_bottom;
    @BindView(R.id.iv_city_bottom)
    ImageView iv_city_bottom;
    @BindView(R.id.tv_city_bottom)
    TextView tv_city_bottom;

    /**
     * List shown by the adapter. It is replaced by a fresh database read after every change rather
     * than edited in place, and each replacement is passed to the adapter with setDataList. The
     * edit-mode selection lives in each item's selected flag.
     */
    ArrayList<BvWeatherCity> mCityList;
    RecyclerCityManagerAdapter mCityManagerAdapter;

    @BindView(R.id.search_button)
    SearchView search_button;

    /**
     * Language code of the current display language, compared with each city's stored language to
     * decide whether its name or weather must be fetched again.
     */
    String mCurrentDisplayLanguage;
    List<Long> mListCityIndex = new ArrayList<>();
    List<Long> mAllCityIndexList = new ArrayList<>();
    /**
     * Position in mListCityIndex of the next city to process. Both fetch methods increment it
     * before their checks, so callbacks read the position after the one just handled.
     */
    private int mSearchCityIndex = 0;
    private Handler mHandler;
    private final int MSG_UPDATE = 1991;
    /**
     * Number of cities currently selected in edit mode, recounted from the selected flags rather
     * than adjusted by increments.
     */
    private int mCount = 0;
    /**
     * City index of the entry the activity was opened for, kept so onBackPressed can find that
     * city's position again after deletes or moves.
     */
    private long mCityIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_manager);
        ButterKnife.bind(this);
        // initView loads mCityList, so it must run before the list is read below.
        initView();

        int index = getIntent().getIntExtra("index", 0);
        int position = 0;
        // Falls back to position 0 when the passed index is out of range, e.g. index 5 with three
        // cities gives position 0.
        if (mCityList.size() > index) {
            position = index;
        }
        mCityIndex = mCityList.get(position).getCityIndex();
        ActivityCollector.addActivity(this);
        // Bound to the main looper, so list reloads triggered from network callbacks always run on
        // the UI thread.
        mHandler = new WeatherDataRequestHandler(Looper.getMainLooper());
    }

    private void initView() {
        ViewUtils.initMainTitle(this, getString(R.string.city_manager), -1, null);
        mCityList = BvProvider.getWeatherCityRecordListFromDB(this, null);
        mCityManagerAdapter = new RecyclerCityManagerAdapter(this, mCityList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_city_manager.setLayoutManager(linearLayoutManager);
        mCityManagerAdapter.setOnListener(mIBvRecyclerViewOperate);
        mCityManagerAdapter.mItemTouchHelper.attachToRecyclerView(recyclerview_city_manager);
        TLog.i(TAG, "RecyclerCityManagerAdapter initView: mCityList.size() = " + mCityList.size());
        recyclerview_city_manager.setAdapter(mCityManagerAdapter);

        // The bottom button deletes in edit mode and adds a city otherwise; setBottomTips keeps
        // its icon and text in step with that mode.
        layout_city_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCityManagerAdapter.getEditStatus()) {
                    // Deletes every selected city by its row id, then rereads the list, so the
                    // adapter no longer holds the removed rows and the title resets to zero
                    // selected.
                    for (BvWeatherCity city : mCityList) {
                        if (city.selected) {
                            BvProvider.deleteWeatherRecordById(CityManagerActivity.this, city.get_id());
                        }
                    }
                    mCityList = BvProvider.getWeatherCityRecordListFromDB(CityManagerActivity.this, null);
                    mCityManagerAdapter.setDataList(mCityList);
                    String title = getResources().getString(R.string.selected_x, 0);
                    setBottomTips(2,0);
                    ViewUtils.initMainTitle(CityManagerActivity.this, title, R.drawable.icon_cancle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCityManagerAdapter.setEditStatus(false);
                            setBottomTips(1,0);
                            ViewUtils.initMainTitle(CityManagerActivity.this,
                                    getResources().getString(R.string.city_manager), R.mipmap.ic_bv_back, null);
                        }
                    });
                } else {
                    Intent intent = new Intent(CityManagerActivity.this, AddCityActivity.class);
                    // Focus is dropped from the search field before leaving, so the keyboard is
                    // not held open for this screen.
                    search_button.clearFocus();
                    startActivityForResult(intent, WeatherInfoUtils.REQUEST_ADD_CITY);
                }
            }
        });

        search_button.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(CityManagerActivity.this, AddCityActivity.class);
                intent.putExtra("SearchContent", query);
                // Passing false clears the text without submitting again. Returning false leaves
                // the SearchView's default submit handling in place.
                search_button.setQuery(null, false);
                search_button.clearFocus();
                startActivityForResult(intent, WeatherInfoUtils.REQUEST_ADD_CITY);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                TLog.i(TAG, "onQueryTextChange: s = " + newText);
                return false;
            }
        });
    }

    // value 2: edit (delete) mode, otherwise normal (add) mode
    private void setBottomTips(int value,int count) {
        if (value == 2) {
            Drawable orgDrawable = getDrawable(R.drawable.icon_delete);
            // The drawable is mutated before wrapping so the tint applied below stays on this copy
            // and does not change other users of the same resource.
            Drawable wrappedDrawable = DrawableCompat.wrap(orgDrawable.mutate());
            iv_city_bottom.setImageDrawable(wrappedDrawable);
            tv_city_bottom.setText(R.string.delete);
            // With nothing selected the delete control is drawn grey, e.g. count 0; any count
            // above 0 gets the normal operate colour.
            if(count > 0){
                DrawableCompat.setTint(wrappedDrawable, getColor(R.color.city_manager_operate_text_color));
                tv_city_bottom.setTextColor(getColor(R.color.city_manager_operate_text_color));
            } else {
                DrawableCompat.setTint(wrappedDrawable, getColor(R.color.city_manager_operate_text_color_gray));
                tv_city_bottom.setTextColor(getColor(R.color.city_manager_operate_text_color_gray));
            }
        } else {
            iv_city_bottom.setImageResource(R.drawable.icon_add);
            tv_city_bottom.setText(R.string.add);
            tv_city_bottom.setTextColor(getColor(R.color.city_manager_operate_text_color));
        }
    }

    /**
     * Callbacks from the adapter for taps, selection changes, deletes and reordering. Every
     * edit-mode callback rebuilds the title with the selected count and a cancel action that
     * leaves edit mode.
     */
    IBvRecyclerViewOperate mIBvRecyclerViewOperate = new IBvRecyclerViewOperate() {
        @Override
        public void onItemClick(int position) {
            // A normal tap returns to the caller with the tapped position, using the same result
            // code 1001 as onBackPressed.
            ActivityCollector.removeActivity(CityManagerActivity.this);
            Intent intent = new Intent();
            intent.putExtra("index", position);
            intent.putExtra("isNeedUpdateAll", getUpdateAllStatus());
            setResult(1001, intent);
            finish();
        }

        @Override
        public void onItemClick(int position, boolean isSelected) {
            // Stores the toggle, then recounts over the whole list, e.g. two flagged cities give a
            // title of two selected.
            mCityList.get(position).selected = isSelected;
            mCount = 0;
            for (BvWeatherCity city : mCityList) {
                if (city.selected) mCount++;
            }
            setBottomTips(2,mCount);
            String title = getResources().getString(R.string.selected_x, mCount);
            ViewUtils.initMainTitle(CityManagerActivity.this, title, R.drawable.icon_cancle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCityManagerAdapter.setEditStatus(false);
                    setBottomTips(1,mCount);
                    // Cancelling clears every flag so a later edit session starts with nothing
                    // selected.
                    for (BvWeatherCity city : mCityList) {
                        city.selected = false;
                    }
                    ViewUtils.initMainTitle(CityManagerActivity.this,
                            getResources().getString(R.string.city_manager), R.mipmap.ic_bv_back, null);
                }
            });
        }

        @Override
        public void onItemSingleDelete(int position) {
            TLog.i(TAG, "onItemSingleDelete: postion = " + position);
            BvWeatherCity weatherCity = mCityList.get(position);
            BvProvider.deleteWeatherRecordById(CityManagerActivity.this, weatherCity.get_id());
            mCityList = BvProvider.getWeatherCityRecordListFromDB(CityManagerActivity.this, null);
            mCityManagerAdapter.setDataList(mCityList);
        }

        @Override
        public void onItemLongClick(int position) {
            mCount = 0;
            for (int i = 0; i < mCityList.size(); i++) {
                // Only the pressed item ends up selected, and position 0 is never selected, so
                // long-pressing the first city enters edit mode with a count of 0.
                if (position != 0 && position == i) {
                    mCityList.get(i).selected = true;
                    mCount++;
                } else {
                    mCityList.get(i).selected = false;
                }
            }
            setBottomTips(2,mCount);
            String title = getResources().getString(R.string.selected_x, mCount);
            ViewUtils.initMainTitle(CityManagerActivity.this, title, R.drawable.icon_cancle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCityManagerAdapter.setEditStatus(false);
                    setBottomTips(1,0);
                    ViewUtils.initMainTitle(CityManagerActivity.this,
                            getResources().getString(R.string.city_manager), R.mipmap.ic_bv_back, null);
                }
            });
        }

        @Override
        public void updateDataList() {
            TLog.i(TAG, "updateDataList");
            // After the adapter changes the data, the list is reread and all selections are
            // cleared, so the bottom button shows the grey delete state.
            mCityList = BvProvider.getWeatherCityRecordListFromDB(CityManagerActivity.this, null);
            for (BvWeatherCity city : mCityList) {
                if (city.selected) city.selected = false;
            }
            mCityManagerAdapter.setDataList(mCityList);
            mCount = 0;
            setBottomTips(2,mCount);
            String title = getResources().getString(R.string.selected_x, mCount);
            ViewUtils.initMainTitle(CityManagerActivity.this, title, R.drawable.icon_cancle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCityManagerAdapter.setEditStatus(false);
                    setBottomTips(1,0);
                    ViewUtils.initMainTitle(CityManagerActivity.this,
                            getResources().getString(R.string.city_manager), R.mipmap.ic_bv_back, null);
                }
            });
        }
        @Override
        public void onRecyclerViewMoved(List<Long> cityIndex) {
            // The list is reread in its stored order, and selection is restored by city index
            // rather than position. For example, cityIndex [9] marks the city with index 9
            // wherever it now sits.
            mCityList = BvProvider.getWeatherCityRecordListFromDB(CityManagerActivity.this, null);
            mCount = 0;
            for (long index:cityIndex){
                Log.d(TAG, "onRecyclerViewMoved: cityindex = " + index);
                for (BvWeatherCity city:mCityList) {
                    if(city.getCityIndex() == index){
                        city.selected = true;
                        mCount++;
                    }
                }
            }
            mCityManagerAdapter.setDataList(mCityList);

            setBottomTips(2,mCount);
            String title = getResources().getString(R.string.selected_x, mCount);
            ViewUtils.initMainTitle(CityManagerActivity.this, title, R.drawable.icon_cancle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCityManagerAdapter.setEditStatus(false);
                    setBottomTips(1,0);
                    ViewUtils.initMainTitle(CityManagerActivity.this,
                            getResources().getString(R.string.city_manager), R.mipmap.ic_bv_back, null);
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // Rereads the list so the returned position reflects deletes and moves. If the launch city
        // is gone, position stays 0.
        mCityList = BvProvider.getWeatherCityRecordListFromDB(CityManagerActivity.this, null);
        int position = 0;
        for (int i = 0; i < mCityList.size(); i++) {
            if (mCityIndex == mCityList.get(i).getCityIndex()) {
                position = i;
                break;
            }
        }
        ActivityCollector.removeActivity(this);
        Intent intent = new Intent();
        TLog.i(TAG, "onBackPressed index = " + position);
        intent.putExtra("index", position);
        intent.putExtra("isNeedUpdateAll", getUpdateAllStatus());
        setResult(1001, intent);
        finish();
        TLog.i(TAG, "onBackPressed: ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WeatherInfoUtils.REQUEST_ADD_CITY:
                // The list is reloaded after AddCityActivity returns, whatever its result code,
                // since a city may have been added there.
                mCityList = BvProvider.getWeatherCityRecordListFromDB(CityManagerActivity.this, null);
                mCityManagerAdapter.setDataList(mCityList);
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard may still be up from the search submit, so it is hidden using the
                // search view's window token.
                if (inputMethodManager.isActive()) {
                    if (search_button != null) {
                        inputMethodManager.hideSoftInputFromWindow(search_button.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume so a language change made while away triggers new name and
        // weather requests.
        mCurrentDisplayLanguage = HttpUtils.getLanguageTypeByDisplayLanguage(null);
        TLog.i(TAG, "onResume: mCurrentDisplayLanguage = " + mCurrentDisplayLanguage);
        mListCityIndex.clear();
        // The baseline snapshot is taken only while it is empty. If the first resume finds no
        // cities, it is taken on a later resume.
        boolean isFirstResume = mAllCityIndexList.isEmpty();
        // mListCityIndex holds only positive indices and drives the network refresh.
        // mAllCityIndexList holds every index as the first resume found them and is the baseline
        // for getUpdateAllStatus.
        for (BvWeatherCity city : mCityList) {
            // Only indices above 0 are fetched; others still count toward the baseline snapshot
            // below.
            if (city.getCityIndex() > 0) {
                mListCityIndex.add(city.getCityIndex());
            }
            if (isFirstResume) {
                mAllCityIndexList.add(city.getCityIndex());
            }
        }
        // refresh the city names, then the weather data of the cities
        mSearchCityIndex = 0;
        // The chain starts only when there is at least one positive index, so the get(0) calls in
        // the fetch methods always have an element.
        if (mListCityIndex.size() > 0) {
            searchCityNameByCityIndex(mListCityIndex.get(0));
        }
    }

    /**
     * True when the number or the order of city indices differs from the snapshot taken in
     * the first onResume. For example, snapshot [5, 9] against a current list of [9, 5] gives true.
     */
    private boolean getUpdateAllStatus() {
        boolean isNeedUpdate = false;
        // Sizes are compared first, so the loop below only runs when both lists have the same
        // length and each index is valid for both.
        if (mAllCityIndexList.size() != mCityList.size()) {
            isNeedUpdate = true;
        } else {
            for (int i = 0; i < mAllCityIndexList.size(); i++) {
                if (mCityList.get(i).getCityIndex() != mAllCityIndexList.get(i)) {
                    isNeedUpdate = true;
                    break;
                }
            }
        }
        return isNeedUpdate;
    }

    /**
     * Runs the name pass recursively over mListCityIndex. A name already in the display language
     * is skipped at once. Otherwise a translation is requested and the walk continues from its
     * callback, success or failure. Once the cursor passes the last city, it resets to 0 and the
     * weather pass starts with the first index.
     */
    private void searchCityNameByCityIndex(long cityIndex) {
        TLog.i(TAG, "searchCityNameByCityIndex: cityIndex = " + cityIndex);
        BvWeatherCity bvWeatherCity = BvProvider.getWeatherCityByIndex(CityManagerActivity.this, cityIndex);
        // Incremented before the network call so the callbacks continue with the following city
        // instead of repeating this one.
        mSearchCityIndex++;
        boolean isNameInDisplayLanguage = mCurrentDisplayLanguage.equals(bvWeatherCity.getLanguage());
        TLog.i(TAG, "searchCityNameByCityIndex: isNameInDisplayLanguage = " + isNameInDisplayLanguage);
        if (isNameInDisplayLanguage) {
            if (mSearchCityIndex < mListCityIndex.size()) {
                TLog.i(TAG, "searchCityNameByCityIndex: ");
                searchCityNameByCityIndex(mListCityIndex.get(mSearchCityIndex));
                return;
            }
            TLog.i(TAG, "searchCityNameByCityIndex: mSearchCityIndex = " + mSearchCityIndex + " mListCityIndex.size() = " + mListCityIndex.size());
            if (mListCityIndex.size() <= mSearchCityIndex) {
                // request the latest weather data of the first city
                mSearchCityIndex = 0;
                requestWeatherData(CityManagerActivity.this, mListCityIndex.get(0));
            }
            return;
        }
        HttpUtils.postGetWeatherCityNameTranslate(cityIndex, new HttpUtils.HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                TLog.i(TAG, "searchCityNameByCityIndex onSuccess: response = " + response);
                // The response body is stored as the city name as it stands, then written to the
                // database.
                bvWeatherCity.setCityName(response);
                BvProvider.updateWeatherCityRecord(CityManagerActivity.this, bvWeatherCity);
                // Any pending reload is dropped before a new one is posted, so a burst of updates
                // triggers fewer database reads.
                mHandler.removeMessages(MSG_UPDATE);
                mHandler.sendEmptyMessage(MSG_UPDATE);
                if (mSearchCityIndex < mListCityIndex.size()) {
                    searchCityNameByCityIndex(mListCityIndex.get(mSearchCityIndex));
                    return;
                }
                if (mListCityIndex.size() <= mSearchCityIndex) {
                    // request the latest weather data of the first city
                    mSearchCityIndex = 0;
                    requestWeatherData(CityManagerActivity.this, mListCityIndex.get(mSearchCityIndex));
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                TLog.i(TAG, "searchCityNameByCityIndex onFail: " + " errorCode");
                // A failed translation keeps the old name and moves on, so one failure does not
                // stop the remaining cities or the weather pass.
                if (mSearchCityIndex < mListCityIndex.size()) {
                    searchCityNameByCityIndex(mListCityIndex.get(mSearchCityIndex));
                    return;
                }
                if (mListCityIndex.size() <= mSearchCityIndex) {
                    // request the latest weather data of the first city
                    mSearchCityIndex = 0;
                    requestWeatherData(CityManagerActivity.this, mListCityIndex.get(mSearchCityIndex));
                }
            }
        });
    }

    /**
     * Handles MSG_UPDATE by rereading the cities and handing the fresh list to the adapter.
     */
    private class WeatherDataRequestHandler extends Handler {
        public WeatherDataRequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    mCityList = BvProvider.getWeatherCityRecordListFromDB(CityManagerActivity.this, null);
                    mCityManagerAdapter.setDataList(mCityList);
                    TLog.i(TAG, "handleMessage: ");
                    break;
            }
        }
    }

    /**
     * Runs the weather pass over mListCityIndex, using the same cursor and recursion as the name
     * pass. It ends after the last city instead of starting another pass.
     */
    private void requestWeatherData(Context context,
                                    final long cityIndex) {
        final BvWeatherCity bvWeatherCity =
                BvProvider.getWeatherCityByIndex(CityManagerActivity.this, cityIndex);
        mSearchCityIndex++;
        final long saveTime = bvWeatherCity.getSaveTime();
        TLog.i(TAG, "requestWeatherData: ");
        // skip cities saved within the last 30 minutes in the current language
        if ((System.currentTimeMillis() - saveTime < 1800000L)
                && (mCurrentDisplayLanguage.equals(bvWeatherCity.getLanguage()))) {
            TLog.i(TAG, "requestWeatherData: mSearchCityIndex = " + mSearchCityIndex);
            if (mSearchCityIndex < mListCityIndex.size()) {
                TLog.i(TAG, "requestWeatherData: ");
                requestWeatherData(CityManagerActivity.this, mListCityIndex.get(mSearchCityIndex));
            }
            return;
        }
        // The request URL is built from the current time and the city index.
        String requestUrl = HttpUtils.generationUrl(System.currentTimeMillis(), cityIndex, null);
        HttpUtils.postWeatherData(context, requestUrl, new HttpUtils.HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Only the "data" field of the response is stored. If parsing fails, the
                    // stored weather text is left as it was, but the language and record update
                    // below still run.
                    JSONObject jsonObject = new JSONObject(response);
                    String weatherData = jsonObject.getString("data");
                    bvWeatherCity.setJsonCityWeather(weatherData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stores the current language with the record, so a later pass's language check
                // matches for this city.
                bvWeatherCity.setLanguage(mCurrentDisplayLanguage);
                BvProvider.updateWeatherCityRecord(CityManagerActivity.this, bvWeatherCity);
                mHandler.removeMessages(MSG_UPDATE);
                mHandler.sendEmptyMessage(MSG_UPDATE);
                TLog.i(TAG, "requestWeatherData onSuccess: ");
                if (mSearchCityIndex < mListCityIndex.size()) {
                    requestWeatherData(CityManagerActivity.this, mListCityIndex.get(mSearchCityIndex));
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                TLog.i(TAG, "requestWeatherData onFail: ");
                // A failed request leaves the stored data unchanged and moves on to the next city.
                if (mSearchCityIndex < mListCityIndex.size()) {
                    requestWeatherData(CityManagerActivity.this, mListCityIndex.get(mSearchCityIndex));
                }
            }
        });
    }
}

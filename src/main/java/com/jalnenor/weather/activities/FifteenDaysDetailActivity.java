/*
 * Shows the fifteen-day forecast as a line chart on a background chosen by the caller, with a
 * native ad panel beneath it. onCreate reads the background resource, the serializable daily list
 * and today's index from the launching intent and hands the list and index to the chart. It then
 * calls initAdView, which builds the ad wrapper and a status listener that shows the ad container
 * and close button on a successful load and hides both once the ad is destroyed. The ad is
 * destroyed by the close button and again in onDestroy, and a configuration change sets how many
 * days the chart shows per page and resizes the ad container.
 */
package com.jalnenor.weather.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.admob.AdmobAdvancede;
import com.jalnenor.weather.bvinterface.IBvAdStatusListener;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.views.BvLineChartView;

import java.util.ArrayList;

public class FifteenDaysDetailActivity extends BaseActivity {
    private static final String TAG = FifteenDaysDetailActivity.class.getSimpleName();

    private BvLineChartView lineChartView;
    AdmobAdvancede admobNativeAdvancede;

    private ImageView mCloseAd;
    private FrameLayout mLayouAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fifteen_days_detail);
        setmIsNeedLightStatusBar(false);
        NestedScrollView scrollView = findViewById(R.id.root_view);
        lineChartView = findViewById(R.id.bv_daily_detail_line_chart_view);
        ViewUtils.initMainTitle(this, getString(R.string.fifteen_days_weather), Color.WHITE, null);
        Intent intent = getIntent();
        // A missing extra yields 0, and setBackgroundResource(0) clears the background instead of
        // failing.
        int bgcolor = intent.getIntExtra("bgcolor", 0);
        scrollView.setBackgroundResource(bgcolor);
        // The list is cast to a raw ArrayList without checking its elements; the chart receives it
        // together with todayIndex, which defaults to 0 when the caller supplies none.
        ArrayList dailyList = (ArrayList) intent.getSerializableExtra("dailyList");
        int todayIndex = intent.getIntExtra("todayIndex", 0);
        lineChartView.setWeatherDailyList(dailyList, todayIndex);
        initAdView();
    }

    private void initAdView() {
        mLayouAd = findViewById(R.id.fl_ad_container);
        mCloseAd = findViewById(R.id.ib_ad_close);
        mLayouAd.setBackgroundColor(getResources().getColor(R.color.ad_bg_color));
        admobNativeAdvancede = new AdmobAdvancede(this, mLayouAd);
        AdmobAdvancede.initMobileAds(this);
        // Closing destroys the native ad, which fires onDestroyed below and so hides both the
        // container and this button.
        mCloseAd.setOnClickListener(view -> {
            if (admobNativeAdvancede != null) {
                admobNativeAdvancede.destoryNativeAd();
            }

        });
        IBvAdStatusListener listener = new IBvAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                TLog.i(TAG, "ad onLoadSuccess: ");
                mLayouAd.setVisibility(View.VISIBLE);
                mCloseAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onDestroyed() {
                TLog.i(TAG, "ad onDestroyed: ");
                mLayouAd.setVisibility(View.GONE);
                mCloseAd.setVisibility(View.GONE);

            }
        };
        admobNativeAdvancede.setAdStatusListener(listener);
        if (admobNativeAdvancede != null) {
            admobNativeAdvancede.refreshAd(this, mCloseAd);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admobNativeAdvancede != null) {
            admobNativeAdvancede.destoryNativeAd();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape shows nine days per page and portrait seven; any other orientation value
        // leaves the page size as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lineChartView.setOnePageNumber(9);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lineChartView.setOnePageNumber(7);
        }
        // The ad container size is reread from dimension resources, which resolve against the new
        // configuration, so the container follows the orientation change.
        ViewGroup.LayoutParams layoutParams = mLayouAd.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(R.dimen.ad_mainActivity_width);
        layoutParams.height = (int) getResources().getDimension(R.dimen.ad_mainActivity_height);
        mLayouAd.setLayoutParams(layoutParams);
    }

}

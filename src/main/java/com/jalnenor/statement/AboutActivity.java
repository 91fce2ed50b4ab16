/*
 * Shows an about screen with back, privacy and user-agreement rows, the app version and a hidden
 * test-ad toggle. onCreate styles the system bars and then wires every view through findWidget.
 * The toggle's row starts hidden and only appears after five taps on the version row within three
 * seconds. The switch mirrors a boolean stored through DkAppVerUtil, which is read once at setup
 * and written on every change.
 */
package com.jalnenor.statement;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

public class AboutActivity extends Activity {
    private ImageView backButton;
    private LinearLayout aboutPolicy;
    private LinearLayout aboutUser;
    private LinearLayout aboutVer;
    private RelativeLayout aboutAd;
    private TextView verText;
    private Switch testAdSwitch;

    /**
     * Sliding window of the last COUNTS tap times in uptime milliseconds, with the oldest at index
     * 0; a reset refills it with zeros.
     */
    private long[] mHits = new long[COUNTS];
    private static final int COUNTS = 5;//点击次数
    private static final long DURATION = 3 * 1000;//规定有效时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        translucentSystemUi();
        findWidget();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void findWidget(){
        backButton = findViewById(com.jalnenor.weather.R.id.back);
        aboutPolicy = findViewById(R.id.about_policy);
        aboutUser = findViewById(R.id.about_user);
        aboutVer = findViewById(R.id.about_ver);
        aboutAd = findViewById(R.id.about_ad);
        testAdSwitch = findViewById(R.id.test_ad_switch);
        verText = findViewById(R.id.about_version_text);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.finish();
            }
        });
        aboutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.intentToPrivacy(AboutActivity.this);
            }
        });
        aboutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.intentToUserAgreement(AboutActivity.this);
            }
        });
        aboutVer.setOnClickListener(view -> continuousClickFiveTimes());
        aboutAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row flips the switch, which fires the change listener below and so
                // persists the new value.
                testAdSwitch.setChecked(!testAdSwitch.isChecked());
            }
        });
        initAppVer();
        // Hidden on every creation; only continuousClickFiveTimes makes it visible, so the unlock
        // does not survive recreation.
        aboutAd.setVisibility(View.GONE);
        // The stored state is applied before the listener is attached, so loading it does not
        // write it back.
        testAdSwitch.setChecked(DkAppVerUtil.isTestAdMode(this));
        testAdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DkAppVerUtil.setTestAdMode(AboutActivity.this,isChecked);
            }
        });
    }

    private void translucentSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Night theme lays content out behind the status and navigation bars; day theme asks
            // for dark icons on light bars instead. Both then paint the bars with the page color.
            int option = NightModeUtil.isNightModeTheme(this)?View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN :View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR  ;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(getColor(com.jalnenor.weather.R.color.page_color));
            getWindow().setNavigationBarColor(getColor(com.jalnenor.weather.R.color.page_color));
        }
    }

    private void initAppVer(){
        // Any exception while reading the version is logged and leaves the text as the layout set
        // it.
        try{
            String ver =  DkAppVerUtil.getAppVer(this);
            verText.setText(ver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shifts each stored time one slot left, appends the current time, and fires when the oldest
     * of the five is at most DURATION old. Example: taps at 10000, 10400, 11000, 11800 and 12500
     * leave mHits[0]=10000, which is at least 12500-3000=9500, so the row appears.
     */
    private void continuousClickFiveTimes(){
        System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
        mHits[mHits.length-1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis()-DURATION)){
            // Clearing the window means five fresh taps are needed to trigger again.
            mHits = new long[COUNTS];//重新初始化数组
            Log.d("Yun","5 times click");
            aboutAd.setVisibility(View.VISIBLE);
        }
    }
}

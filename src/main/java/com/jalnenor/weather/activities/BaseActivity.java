/*
 * Base for the app's activities; it sets orientation, edge-to-edge system bars and custom density
 * before subclasses build their views. onCreate stores the application context in a static field,
 * locks phones to portrait and lets tablets follow the sensor. It calls translucentSystemUi before
 * super.onCreate, so the bar flags and transparent colors are set before a subclass calls
 * setContentView. Density handling goes through DensityUtil in attachBaseContext, getResources,
 * onResume and the persistable onCreate.
 */
package com.jalnenor.weather.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.jalnenor.weather.R;
import com.jalnenor.weather.utils.DensityUtil;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.ViewUtils;

public class BaseActivity extends AppCompatActivity {
    protected static final int TRANSITION_VERTICAL   = 0;
    protected static final int TRANSITION_HORIZONTAL = 1;
    private static final   String TAG           = "BaseActivity";
    /**
     * Application context shared through getAppContext. It is null until the first
     * BaseActivity.onCreate runs.
     */
    private static         Context        mContext;
    /**
     * When true, day mode also asks for dark status bar icons. Night mode ignores it.
     */
    private                boolean        mIsNeedLightStatusBar = true;

    public static Context getAppContext() {
        return mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getApplicationContext();
        //设置界面pad,phone屏幕方向
        if (DensityUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        translucentSystemUi();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // This overload runs only for activities created with a persistable state. It reapplies
        // the density after the superclass call.
        DensityUtil.setCustomDensity(this, getApplication());
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Adapt PC Mode View
        ViewGroup viewGroup = getWindow().getDecorView().findViewById(android.R.id.content);
        View contentView = viewGroup.getChildAt(0);
        ViewUtils.setPCModeViewPaddingTop(this, contentView);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The density is reapplied on every resume.
        DensityUtil.setCustomDensity(this, getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(DensityUtil.attachBaseContext(newBase));
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in the activity, including the one in isThreeButtonNavigation,
        // goes through DensityUtil's wrapper.
        return DensityUtil.getResources(this, super.getResources());
    }

    protected void animateTransition(FragmentTransaction transaction, int type) {
        // Any type other than the two constants leaves the transaction's animations unchanged.
        if (type == TRANSITION_HORIZONTAL) {
            transaction.setCustomAnimations(R.anim.fade_in_support, R.anim.fade_out_support, R.anim.fade_in_support, R.anim.fade_out_support);
        }
        if (type == TRANSITION_VERTICAL) {
            transaction.setCustomAnimations(R.anim.anim_in, R.anim.anim_out, R.anim.anim_in_pop, R.anim.anim_out_pop);
        }
    }

    protected void animateTransition(FragmentTransaction transaction, int enter, int exit, int popenter, int popexit) {
        transaction.setCustomAnimations(enter, exit, popenter, popexit);
    }

    protected void translucentSystemUi() {
        TLog.i(TAG, "translucentSystemUi begin");
        View decorView = getWindow().getDecorView();
        int option;
        // Night mode is read from the application context's configuration, not from this
        // activity's.
        int uiMode = getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Gesture navigation adds LAYOUT_HIDE_NAVIGATION so content can lay out behind the
        // navigation bar. Both cases keep the stable, full-screen layout flags.
        if (needTranslucentNavibar()) {
            TLog.i(TAG, "needTranslucentNavibar");
            option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // In day mode the light-bar flags request dark icons over the transparent bars. In night
        // mode no light flag is added, so the bars keep their default light icons.
        switch (uiMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                TLog.i(TAG, "UI_MODE_NIGHT_NO");
                if (mIsNeedLightStatusBar) {
                    option |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    option |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                TLog.i(TAG, "UI_MODE_NIGHT_YES");
                break;
            default:
                break;
        }
        decorView.setSystemUiVisibility(option);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        TLog.i(TAG, "translucentSystemUi end");
    }

    protected boolean needTranslucentNavibar() {
        return !isThreeButtonNavigation();
    }

    public boolean isThreeButtonNavigation() {
        Resources resources = getResources();
        // Reads the framework's navigation interaction mode, where 2 means gesture navigation. If
        // the resource is missing, id is 0, mode defaults to 0 and the method reports three-button
        // navigation.
        int id = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        int mode = id > 0 ? resources.getInteger(id) : 0;
        return mode != 2;
    }

    /**
     * Changing the flag reapplies the system bar flags at once.
     */
    public void setmIsNeedLightStatusBar(boolean mIsNeedLightStatusBar) {
        this.mIsNeedLightStatusBar = mIsNeedLightStatusBar;
        translucentSystemUi();
    }

}

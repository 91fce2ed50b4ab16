package com.jalnenor.weather.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

import com.jalnenor.weather.bvinterface.IBvUpdateCurrentWeather;

/**
 * The weather page's scroll view. A pull down that starts while it is at the top calls the
 * listener's updateCurrentWeather once per gesture (pull-to-refresh).
 */
public class BvNestedScrollView extends NestedScrollView {
    private IBvUpdateCurrentWeather mTopGlowListener;
    private final int mTouchSlop;
    private float mDownY;
    // False once the gesture has refreshed, or when it did not start at the top.
    private boolean mCanRefresh;

    public BvNestedScrollView(Context context) {
        this(context, null);
    }

    public BvNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnBvNestedScrollVieTopGlow(IBvUpdateCurrentWeather listener) {
        mTopGlowListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mCanRefresh = getScrollY() == 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCanRefresh && ev.getY() - mDownY > mTouchSlop && mTopGlowListener != null) {
                    mCanRefresh = false;
                    mTopGlowListener.updateCurrentWeather();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

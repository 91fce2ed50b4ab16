/*
 * Loads one native ad at a time through the Google Mobile Ads SDK and shows it inside a host
 * FrameLayout. The static initMobileAds prepares the SDK. An instance is then built with the
 * activity and frame, an optional status listener is set, and refreshAd starts a request. When an
 * ad arrives, the load callback checks the activity and inflates the video or non-video layout. It
 * then passes the ad to populateNativeAdView, which binds the assets and records the ad and view,
 * and replaces the frame's children with the ad view and the close view. Load outcomes are
 * forwarded to the listener, and destoryNativeAd releases the recorded ad and view.
 */
package com.jalnenor.weather.admob;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalnenor.weather.R;
import com.jalnenor.weather.bvinterface.IBvAdStatusListener;
import com.jalnenor.weather.utils.TLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdmobAdvancede {

    /**
     * Ad unit identifier sent with every AdLoader request built in refreshAd.
     */
    private static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    private static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private final String TAG = "AdmobAdvancede";
    /**
     * Context used for the AdLoader, for inflation and for the configuration and display metrics
     * read in getAdmobLayoutParams.
     */
    private Activity mActivity;
    private NativeAd mNativeAd;
    private NativeAdView mAdView;

    /**
     * Optional receiver of load and destroy events. Every call site checks it for null, so it may
     * be left unset.
     */
    IBvAdStatusListener mIBvAdStatusListener;

    /**
     * Chooses both the inflated layout and whether a media view is bound. Only the three-argument
     * constructor sets it, so it stays fixed for the object's life.
     */
    boolean mIsHaveVideoAd = false;

    /**
     * Host container. All of its children are removed each time a new ad is shown.
     */
    FrameLayout mFrameLayout;

    /**
     * Creates a loader that uses the layout without video.
     */
    public AdmobAdvancede(Activity activity, FrameLayout frameLayout) {
        mActivity = activity;
        mFrameLayout = frameLayout;
    }

    public AdmobAdvancede(Activity activity, FrameLayout frameLayout, boolean isHaveVideoAd) {
        mActivity = activity;
        mFrameLayout = frameLayout;
        mIsHaveVideoAd = isHaveVideoAd;
    }

    /**
     * Must run before ads are requested. The completion callback is empty, so callers are not told
     * when initialization ends, and the request configuration is built with no options set.
     */
    public static void initMobileAds(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
    }

    /**
     * Binds the ad's assets to the inflated views and keeps both references so destoryNativeAd can
     * release them later; the ad and view of an earlier load are released first. A missing headline
     * or body goes INVISIBLE and keeps its space, while a missing icon goes GONE. The media view is
     * bound only in video mode, because only the video layout is inflated then.
     */
    private void populateNativeAdView(@NonNull NativeAd nativeAd, @NonNull NativeAdView adView) {
        if (mAdView != null) mAdView.destroy();
        if (mNativeAd != null) mNativeAd.destroy();
        mAdView = adView;
        mNativeAd = nativeAd;
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        if (mIsHaveVideoAd) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);

            // getMediaView returns the view registered just above, so the ad's media content goes
            // into the layout's ad_media view.
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (nativeAd.getHeadline() == null) adView.getHeadlineView().setVisibility(View.INVISIBLE);
        else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (nativeAd.getBody() == null) adView.getBodyView().setVisibility(View.INVISIBLE);
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getIcon() == null) adView.getIconView().setVisibility(View.GONE);
        else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            ((ImageView) adView.getIconView()).setScaleType(ImageView.ScaleType.CENTER_CROP);
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Starts an asynchronous load. The activity argument is used only for the lifecycle check in
     * the callback, while inflation uses mActivity. closeView must have no parent when the ad
     * arrives, or addView throws IllegalStateException.
     */
    public void refreshAd(Activity activity, View closeView) {
        TLog.i(TAG, "refreshAd: ");
        // The loader is bound to mActivity. Results arrive through the native-ad listener and the
        // AdListener registered below.
        AdLoader.Builder builder = new AdLoader.Builder(mActivity, ADMOB_AD_UNIT_ID);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // If this callback occurs after the activity is destroyed, you must call
                // destroy ad and return.
                boolean isDestroyed = false;
                // Activity.isDestroyed exists only from API 17, so older devices rely on the
                // finishing and configuration-change checks alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isDestroyed = activity.isDestroyed();
                }
                if (isDestroyed || activity.isFinishing() || activity.isChangingConfigurations()) {
                    TLog.d(TAG, "onNativeAdLoaded: isDestroyed = " + isDestroyed);
                    nativeAd.destroy();
                    return;
                }
                NativeAdView adView;
                if (mIsHaveVideoAd) {
                    adView = (NativeAdView) LayoutInflater.from(mActivity).inflate(
                            R.layout.ad_unified_with_video, null);
                } else {
                    adView = (NativeAdView) LayoutInflater.from(mActivity).inflate(
                            R.layout.ad_unified_without_video, null);
                }
                populateNativeAdView(nativeAd, adView);
                ViewGroup.LayoutParams layoutParams = getAdmobLayoutParams();
                // Clears the previous ad view and close view. The previous ad itself was already
                // destroyed inside populateNativeAdView.
                mFrameLayout.removeAllViews();
                mFrameLayout.addView(adView, layoutParams);
                // Added last, so the FrameLayout draws it above the ad view.
                mFrameLayout.addView(closeView);
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                TLog.i(TAG, "onAdFailedToLoad: loadAdError = " + loadAdError);
                super.onAdFailedToLoad(loadAdError);
                if (mIBvAdStatusListener != null) {
                    mIBvAdStatusListener.onLoadFailed();
                }
            }

            @Override
            public void onAdLoaded() {
                // Success is reported to the listener from this SDK callback, separately from the
                // view work done in onNativeAdLoaded.
                super.onAdLoaded();
                TLog.i(TAG, "onAdLoaded: ");
                if (mIBvAdStatusListener != null) {
                    mIBvAdStatusListener.onLoadSuccess();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                TLog.i(TAG, "onAdClosed: ");
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener)
                .build();
        // Each call sends a new request. Nothing changes on screen until the native-ad callback
        // runs.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Releases the recorded ad and view and reports onDestroyed, but leaves the frame's children
     * in place.
     */
    public void destoryNativeAd() {
        if (mAdView != null) mAdView.destroy();
        if (mNativeAd != null) mNativeAd.destroy();
        if (mIBvAdStatusListener != null) {
            mIBvAdStatusListener.onDestroyed();
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the callbacks.
     */
    public void setAdStatusListener(IBvAdStatusListener listener) {
        mIBvAdStatusListener = listener;
    }

    /**
     * Always returns MATCH_PARENT for both dimensions. Orientation and the frame's own params
     * are only logged. The frame must already have layout params, since their width is read for
     * the log.
     */
    private ViewGroup.LayoutParams getAdmobLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TLog.i(TAG, "[initMobileAds]:", "ori is orientation_landscape,"
                    + "widthScreen " + mActivity.getResources().getDisplayMetrics().widthPixels,
                    " heightScreen " + mActivity.getResources().getDisplayMetrics().heightPixels);
        } else {
            TLog.i(TAG, "[initMobileAds]:", "ori is orientation_portrait,"
                    + "widthScreen " + mActivity.getResources().getDisplayMetrics().widthPixels,
                    " heightScreen " + mActivity.getResources().getDisplayMetrics().heightPixels);

        }
        ViewGroup.LayoutParams admobLayoutParams = mFrameLayout.getLayoutParams();
        TLog.i(TAG, "[initMobileAds]:", "get admob layoutparams," + "width "
                + admobLayoutParams.width, " height " + admobLayoutParams.height);
        return layoutParams;
    }
}

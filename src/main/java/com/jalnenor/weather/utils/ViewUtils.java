/*
 * Stateless helpers for views and screen metrics: unit conversion, status bar height, display
 * size, one-shot layout callbacks, rotation animations, drawable lookup by file name, toolbar
 * setup and a visibility check. Each method acts only on what it is given. initMainTitle does
 * something only when the activity layout contains R.id.main_toolbar with tv_title or iv_left
 * inside it.
 */
package com.jalnenor.weather.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnenor.weather.R;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    public final static String FILE_EXTENSION_SEPARATOR = ".";
    /**
     * 获取状态控高度
     **/
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name and returns 0 when it is absent.
        // getDimensionPixelOffset truncates, whereas the Resources overload below uses
        // getDimensionPixelSize, which rounds and gives at least 1 for a non-zero size, so the two
        // can differ by a pixel.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    //dp和px 转换
    public static int dp2Px(Context context, float dpValues) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        float dens = context.getResources().getDisplayMetrics().density ;
        return (int) (dpValues * dens + 0.5f) ;
    }
    //sp转换px
    public static int sp2Px(Context context, float spValues)
    {
        // Uses the same rounding, but scaledDensity also follows the user's font size: 14sp at
        // density 2 with font scale 1.15 gives 32.2 + 0.5, cast to 32.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValues * scale + 0.5f);
    }

    /**
     * 获得屏幕宽度
     *
     * @param context
     */
    public static int getWindowWidth(Context context) {
        // getRealSize reports the full physical display including system bars, unlike
        // getScreenMetrics below, which reads the resources' DisplayMetrics, so the two can
        // differ.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    /**
     * 获得屏幕高度
     *
     * @param context
     */
    public static int getWindowHeight(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);

        return point.y;
    }
    /**
     * 获得屏幕宽高
     *
     * @param context
     */
    public static Point getWindowSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * @return 屏幕方向
     */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getStatusBarHeight(Resources r) {
        int result = 0;
        int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = r.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 获得根View
     *
     * @param context
     */

    public static View getRootView(Activity context) {
        // android.R.id.content is the frame that holds the layout given to setContentView; its
        // first child is that layout's root, or null if nothing was set.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }


    /**
     * Sets the transparency of the view to a value
     *
     * @param v     The View to fade
     * @param value the float value of the alpha
     **/
    public static void setAlpha(View v, float value) {
        v.setAlpha(value);
    }


    /**
     * The listener removes itself before running, so runnable runs once, after the next layout
     * pass, when the view has its measured size.
     */
    public static void doOnGlobalLayout(final View view, final ViewRunnable runnable) {
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        runnable.run(view);
                    }
                });
    }

    public interface ViewRunnable {
        void run(View view);
    }

    /**
     * 旋转动画
     *
     * @param view
     * @param durat
     */
    public static void rotateAnim(View view, long durat) {
        // Pivot at the view's centre. An INFINITE repeat count repeats the rotation forever, and
        // the linear interpolator keeps the speed constant. durat is the time for one full turn in
        // milliseconds.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(durat);
        view.startAnimation(rotateAnimation);
    }

    /**
     * @param view
     * @param start
     * @param end
     * @param centerX
     * @param centerY
     * @param durat
     */
    public static void rotateAnim(View view, float start, float end, float centerX, float centerY, long durat) {
        // The pivot is given in absolute pixels from the view's left and top edges. The rotation
        // runs once, and fill-after leaves the view at the end angle.
        RotateAnimation rotateAnimation = new RotateAnimation(start, end,
                Animation.ABSOLUTE, centerX, Animation.ABSOLUTE, centerY);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(durat);
        view.startAnimation(rotateAnimation);
    }

    public static int getResourceIdByIdentifier(Context context, String icon) {
        // Drops everything from the last dot, so "sunny.png" looks up the drawable "sunny" in the
        // app's own package; getIdentifier returns 0 if there is none.
        int index = icon.lastIndexOf(FILE_EXTENSION_SEPARATOR);
        String name = (index != -1) ? icon.substring(0, index) : icon;
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }


    /**
     * A null title shows the activity's own title, a leftIcon of -1 keeps the current image, and a
     * null listener makes the left icon act as back. Missing views are skipped quietly.
     */
    public static void initMainTitle(final Activity activity, String title, int leftIcon, View.OnClickListener listener) {
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            TextView tv_title = toolbar.findViewById(R.id.tv_title);
            if (tv_title != null) {
                if (title != null) {
                    tv_title.setText(title);
                } else {
                    tv_title.setText(activity.getTitle());
                }
            }

            ImageView ivLeft = toolbar.findViewById(R.id.iv_left);
            if (ivLeft != null) {
                if (leftIcon != -1) {
                    ivLeft.setImageResource(leftIcon);
                }
                if (listener != null) {
                    ivLeft.setOnClickListener(listener);
                } else {
                    ivLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The varargs are concatenated, so this logs "ViewUtilsonClick:
                            // onBackPressed ".
                            TLog.i(TAG, "ViewUtils", "onClick: onBackPressed ");
                            activity.onBackPressed();
                        }
                    });
                }
            }
        }
    }

    public int getBgIndexByWeatherId(){
        return 0;
    }

    /**
     * 判断view是否可见
     * @param mContext
     * @param view
     * @return
     */
    public static Boolean checkIsVisible(Context context, View view) {
        // The result comes only from getLocalVisibleRect, which overwrites the screen-sized rect
        // and returns true when any part of the view is visible; the window location is read only
        // for the log line.
        int scrennWidth = getScreenMetrics(context).x;
        int scrennHeight = getScreenMetrics(context).y;
        TLog.i(TAG, "checkIsVisible: screenHeight = " + scrennHeight);
        Rect recta = new Rect(0, 0, scrennWidth, scrennHeight);
        int[] location = new int[2];
        view.getLocationInWindow(location);

        TLog.i(TAG, "checkIsVisible: location.y = " + location[1]);
        return view.getLocalVisibleRect(recta);
    }
    /**
     * 获取屏幕宽高
     * @param context
     * @return
     */
    public static Point getScreenMetrics(Context context){
        DisplayMetrics dm =context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return new Point(w_screen, h_screen);

    }


    /**
     * Acts only when DensityUtil.isInPcMode returns true and contentView is non-null. It sets the
     * top padding from pc_mode_root_view_padding_top and sets left, right and bottom padding to 0.
     */
    public static void setPCModeViewPaddingTop(Context context, View contentView){
        if (DensityUtil.isInPcMode(context)){
            if (contentView != null){
                contentView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.pc_mode_root_view_padding_top),0,0);
            }
        }
    }
}

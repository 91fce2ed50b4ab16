/*
 * Draws a sun arc and a smaller moon arc as dashed upper half-circles around one shared centre,
 * with an icon on each showing how far the current time is through its span, above a solid
 * baseline. Icons, sizes and paints are loaded once in init from the view's styled attributes.
 * setTimes turns "hours:minutes" strings into elapsed fractions, scales them to angles from 0 to
 * 180 degrees, clamps them, and animates both angles up from zero. Each animation frame writes the
 * angle fields and invalidates the view. onDraw then reads those fields to highlight the elapsed
 * part of each arc and to place each icon, mirroring the layout for right-to-left locales.
 */
package com.jalnenor.weather.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalnenor.weather.R;
import com.jalnenor.weather.utils.NumberUtil;

import java.util.Locale;

public class BvSunMoonGraphics extends View {
    Context mContext;
    // 太阳的位置
    float mAngleSun= 0;
    /**
     * Degrees along the moon arc, on the same 0 to 180 scale as mAngleSun; setTimes clamps the
     * target to 8..172 and the animator then moves this field from 0 up to it.
     */
    float mAngleMoon = 0;
    float mMoonCircleWidth;
    float mMoonRadius;
    /**
     * Inset of both arcs from the top and left edges; it is added to every drawn coordinate and
     * counted twice in the baseline length.
     */
    float mViewMagin;

    float mSunCircleWidth;
    /**
     * Radius of the outer arc; the common centre of both arcs sits at mSunRadius + mViewMagin on
     * each axis, so the moon arc is concentric with this one.
     */
    float mSunRadius;
    /**
     * Side of the square each icon bitmap is scaled into; onDraw passes half of it so each icon is
     * centred on its point.
     */
    int mIconSize;

    /**
     * mPaintLeft (focus colour) draws the elapsed part of an arc over the full arc drawn with
     * mPaintRight (text colour); both share one dash effect.
     */
    Paint mPaintLeft;
    Paint mPaintRight;
    Paint mLinePaint;
    /**
     * Shared by drawSun and drawMoon, which reset each path before adding an arc and drawing it
     * straight away.
     */
    Path mCircleRightPath;
    Path mCircleLeftPath;

    private Bitmap sunIconBitmap;

    private Bitmap moonIconBitmap;

    public BvSunMoonGraphics(Context context) {
        this(context, null);
    }

    public BvSunMoonGraphics(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BvSunMoonGraphics(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    /**
     * init runs only on API 23 and later, where Context.getColor(int) exists.
     */
    public BvSunMoonGraphics(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            init(context, attrs);
        }
    }

    private  void init(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.SunMoonGraphics);
        int sunBitresId = typedArray.getResourceId(R.styleable.SunMoonGraphics_sunIcon,-1);
        sunIconBitmap = BitmapFactory.decodeResource(getResources(), sunBitresId);
        int moonBitresId = typedArray.getResourceId(R.styleable.SunMoonGraphics_moonIcon,-1);
        moonIconBitmap = BitmapFactory.decodeResource(getResources(), moonBitresId);
        // Each dimension is cast to int, dropping fractional pixels, before being stored; an unset
        // attribute falls back to the named dimen resource.
        mIconSize = (int) typedArray.getDimension(R.styleable.SunMoonGraphics_iconSize, mContext.getResources().getDimension(R.dimen.list_sun_rise_and_down_icon_width));
        mViewMagin = (int) typedArray.getDimension(R.styleable.SunMoonGraphics_graphicsMargin, mContext.getResources().getDimension(R.dimen.sun_margin_horizontal));
        mMoonRadius = (int) typedArray.getDimension(R.styleable.SunMoonGraphics_moonRadius, mContext.getResources().getDimension(R.dimen.list_moon_circle_radius));
        mMoonCircleWidth = mMoonRadius * 2;
        mSunRadius = (int) typedArray.getDimension(R.styleable.SunMoonGraphics_sunRadius, mContext.getResources().getDimension(R.dimen.list_sun_circle_radius));
        mSunCircleWidth = mSunRadius * 2;
        typedArray.recycle();
        mPaintRight = new Paint();
        int color = mContext.getColor(R.color.weather_common_text_color);
        mPaintRight.setAntiAlias(true);
        mPaintRight.setColor(color);
        mPaintRight.setStrokeWidth(2);
        mPaintRight.setStyle(Paint.Style.STROKE);
        // Dashes of 15 px drawn, 15 px skipped, starting at phase 1.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{15, 15, 15, 15}, 1);
        mPaintRight.setPathEffect(dashPathEffect);

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);// 设置空心
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(mContext.getColor(R.color.white));
        mLinePaint.setDither(true);

        mPaintLeft = new Paint();
        int focusColor = mContext.getColor(R.color.sun_moon_focous_clolr);
        mPaintLeft.setAntiAlias(true);
        mPaintLeft.setColor(focusColor);
        mPaintLeft.setStrokeWidth(2);
        mPaintLeft.setStyle(Paint.Style.STROKE);
        mPaintLeft.setPathEffect(dashPathEffect);
        mCircleRightPath = new Path();
        mCircleLeftPath = new Path();
    }


    /**
     * Each angle is elapsed minutes over total minutes, times 180. For example, sun "06:00" to
     * "18:00" with current "12:00" gives 360 / 720 = 0.5, or 90 degrees, the top of the arc. A
     * zero-length span yields 0 instead of a division by zero.
     */
    public void setTimes(String sunStartTime,String sunEndTime, String moonStartTime,String moonEndTime,String currentTime) {
        float allsunMinute = calculateTime(sunStartTime,sunEndTime);
        float sunMinute = calculateTime(sunStartTime,currentTime);
        float sunAngle = allsunMinute == 0 ? 0 : Float.parseFloat(NumberUtil.keepDecimal(2, sunMinute/allsunMinute));
        mAngleSun = sunAngle * 180;

        float allmoonMinute = calculateTime(moonStartTime,moonEndTime);
        float moonMinute = calculateTime(moonStartTime,currentTime);
        float moonAngle = allmoonMinute == 0 ? 0 : Float.parseFloat(NumberUtil.keepDecimal(2, moonMinute/allmoonMinute));
        mAngleMoon = moonAngle * 180;
        // 180*4/90 is integer arithmetic giving 8, so both angles end up in 8..172. A current time
        // before the start gives a negative ratio and is raised to 8; one after the end gives a
        // ratio above 1 and is lowered to 172.
        if (mAngleSun < 180*4/90 ) {
            mAngleSun = 180*4/90;
        }
        if ( mAngleSun > 180 - 180*4/90 ) {
            mAngleSun = 180 - 180*4/90;
        }
        if (mAngleMoon < 180*4/90 ) {
            mAngleMoon = 180*4/90;
        }
        if ( mAngleMoon > 180 - 180*4/90 ) {
            mAngleMoon = 180 - 180*4/90;
        }

        // Both animators start at 0, so the icons sweep from the start of their arcs to their
        // targets over 4000 ms.
        setAnimation(0, mAngleSun,4000,true);
        setAnimation(0, mAngleMoon,4000,false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half the icon size, subtracted from each point so the icon's centre, not its top-left
        // corner, sits on the arc.
        int offSet = mIconSize / 2;

        // Moon, then sun, then baseline; each later draw paints over earlier ones where they
        // overlap.
        drawMoon(canvas, offSet);
        drawSun(canvas, offSet);
        drawLine(canvas);
    }



    /**
     * The baseline lies on the shared horizontal diameter at y = mSunRadius + mViewMagin, running
     * from x 0 to the outer arc's width plus a margin on each side.
     */
    private void drawLine(Canvas canvas) {
        // 绘制直线
        canvas.drawLine(0, mSunRadius + mViewMagin, mSunCircleWidth + (mViewMagin * 2), mSunRadius + mViewMagin,mLinePaint);
    }

    private void drawSun(Canvas canvas, int offSet) {
        float angle = mAngleSun;
        mCircleRightPath.reset();
        // Path.addArc counts degrees clockwise from 3 o'clock, so start 180 with sweep 180 is the
        // upper half from left to right. Left to right, the highlighted arc covers the first angle
        // degrees from the left. Right to left, the plain arc stops at 180 - angle and the
        // highlighted arc runs from -angle to 0, so it grows from the right end.
        RectF rectF = new RectF(mViewMagin, mViewMagin, mSunCircleWidth + mViewMagin, mSunCircleWidth + mViewMagin);
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            mCircleRightPath.addArc(rectF, 180, 180 - angle);
        } else {
            mCircleRightPath.addArc(rectF, 180, 180);
        }
        canvas.drawPath(mCircleRightPath, mPaintRight);

        mCircleLeftPath.reset();
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            mCircleLeftPath.addArc(rectF, -angle, angle);
        } else {
            mCircleLeftPath.addArc(rectF, 180, angle);
        }
        canvas.drawPath(mCircleLeftPath, mPaintLeft);

        //计算坐标点位
        int leftX;
        int leftY;
        // Right to left, x is first computed as in the left-to-right case and then mirrored to 2R
        // - x, which is R + R cos a.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            if (angle < 90) {
                // For right-to-left layouts the point's x is first worked out without the margin,
                // then mirrored across the diameter (2 * radius), and the icon centred on it.
                leftX = ((int)(mSunRadius + mSunRadius * Math.sin((float) ((angle - 90) * Math.PI) / 180f)));
                //左边坐标点
                leftX = (int) ((mSunRadius * 2) - leftX - offSet + mViewMagin);
                leftY = (int)(mSunRadius - mSunRadius * Math.cos((float) ((angle - 90) * Math.PI) / 180f) - offSet + mViewMagin);
            } else {
                leftX = ((int)(mSunRadius - mSunRadius * Math.cos((float) (angle * Math.PI) / 180f)));
                //左边坐标点
                leftX = (int) ((mSunRadius * 2) - leftX - offSet + mViewMagin);
                leftY = (int)(mSunRadius - mSunRadius * Math.sin((float) (angle * Math.PI) / 180f) - offSet + mViewMagin);
            }
        } else {
            // The point a degrees from the left end of the upper half is x = R - R cos a, y = R -
            // R sin a, before the margin and offset. Both branches agree because sin(a - 90) =
            // -cos a and cos(a - 90) = sin a. For example, with R = 100 and a = 90 the point is
            // (100, 0), the top.
            if (angle < 90) {
                leftX = (int)(mSunRadius - mSunRadius * Math.cos((float) (angle * Math.PI) / 180f) - offSet + mViewMagin);
                leftY = (int)(mSunRadius - mSunRadius * Math.sin((float) (angle * Math.PI) / 180f) - offSet + mViewMagin);
            } else {
                leftX = (int)(mSunRadius + mSunRadius * Math.sin((float) ((angle - 90) * Math.PI) / 180f) - offSet + mViewMagin);
                leftY = (int)(mSunRadius - mSunRadius * Math.cos((float) ((angle - 90) * Math.PI) / 180f) - offSet + mViewMagin);
            }
        }
        // A null source rectangle scales the whole bitmap into the icon square.
        Rect iconRect = new Rect(leftX, leftY, leftX + mIconSize, leftY + mIconSize);
        canvas.drawBitmap(sunIconBitmap, null, iconRect, null);
    }


    private void drawMoon(Canvas canvas, int offSet) {
        float angle = mAngleMoon;

        // Same centre as the sun oval, with radius mMoonRadius.
        RectF rectF =  new RectF(mSunRadius - mMoonRadius + mViewMagin, mSunRadius - mMoonRadius + mViewMagin,
                mSunRadius + mMoonRadius + mViewMagin, mSunRadius + mMoonRadius + mViewMagin);
        mCircleRightPath.reset();
        // The plain and highlighted arcs are split by direction exactly as in drawSun.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            mCircleRightPath.addArc(rectF, 180, 180 - angle );
        } else {
            mCircleRightPath.addArc(rectF, 180, 180);
        }
        canvas.drawPath(mCircleRightPath, mPaintRight);

        mCircleLeftPath.reset();
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            mCircleLeftPath.addArc(rectF, -angle, angle);
        } else {
            mCircleLeftPath.addArc(rectF, 180, angle);
        }
        canvas.drawPath(mCircleLeftPath, mPaintLeft);
        //计算坐标点位
        int leftX;
        int leftY;

        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            // The branch follows mAngleSun, but both branches give the same point, since cos(180 -
            // a) = -cos a and sin(180 - a) = sin a. Right to left, mSunCircleWidth - x mirrors x
            // about the centre, giving R + r cos a.
            if (mAngleSun < 90) {
                leftX = (int)(mSunRadius - mMoonRadius*Math.cos((float) (angle * Math.PI) / 180f));
                //左边坐标点
                leftX = (int) (mSunCircleWidth - leftX - offSet + mViewMagin);
                leftY = (int)(mSunRadius - mMoonRadius* Math.sin((float) (angle * Math.PI) / 180f) - offSet + mViewMagin);
            } else {
                leftX = (int)(mSunRadius + mMoonRadius*Math.cos((float) ((180 - angle) * Math.PI) / 180f));
                //左边坐标点
                leftX = (int) (mSunCircleWidth - leftX - offSet + mViewMagin);
                leftY = (int)(mSunRadius - mMoonRadius * Math.sin((float) ((180 - angle) * Math.PI) / 180f)  - offSet + mViewMagin);
            }
        } else {
            if (mAngleSun < 90) {
                leftX = (int)(mSunRadius - mMoonRadius*Math.cos((float) (angle * Math.PI) / 180f) - offSet + mViewMagin);
                leftY = (int)(mSunRadius - mMoonRadius* Math.sin((float) (angle * Math.PI) / 180f) - offSet + mViewMagin);
            } else {
                leftX = (int)(mSunRadius + mMoonRadius*Math.cos((float) ((180 - angle) * Math.PI) / 180f) - offSet + mViewMagin);
                leftY = (int)(mSunRadius - mMoonRadius* Math.sin((float) ((180 - angle) * Math.PI) / 180f) - offSet + mViewMagin);
            }
        }
        Rect iconRect = new Rect(leftX, leftY, leftX + mIconSize, leftY + mIconSize);
        canvas.drawBitmap(moonIconBitmap, null, iconRect, null);
    }

    /**
     * The result is (endH - startH) * 60 + endMin - startMin, rearranged; for example "06:30" to
     * "18:15" gives 30 + 15 + 660 = 705. Only the first two fields split on ":" are read. Nothing
     * wraps past midnight, so an end earlier than the start gives a negative value.
     */
    private float calculateTime(String startTime,String endTime) {
        String[] beginTemps = startTime.split(":");
        String[] endTemps = endTime.split(":");
        return 60 -  Float.parseFloat(beginTemps [1]) + Float.parseFloat(endTemps[1]) + 60*(Float.parseFloat(endTemps[0]) - Float.parseFloat(beginTemps[0]) - 1);
    }
    /**
     * 动画
     * @param from 开始角度
     * @param to   结束角度
     * @param duration 动画执行时间
     * @param isSun 是否太阳，否则月亮
     */
    private void setAnimation(float from, float to, int duration, boolean isSun) {
        // Each call builds and starts a new animator for one angle.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.setTarget(to);
        //属性动画中的监听器，监听属性改变
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //获取每一次属性改变后的实时数值
                if (isSun) {
                    mAngleSun = (Float) animation.getAnimatedValue();
                } else {
                    mAngleMoon = (Float) animation.getAnimatedValue();
                }
                //每次数值改变后都需要重绘，这样才能显示属性动画
                invalidate();
            }

        });
        valueAnimator.start();
    }
}

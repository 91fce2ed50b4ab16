/*
 * Draws a horizontal row of page-indicator marks centred in the view, with plain dots for most
 * slots and a wider rounded bar for the selected one. setSelectTips stores the slot count and the
 * selected position and triggers a redraw. onDraw gives each slot the fixed width read from
 * resources and asks the two draw helpers to centre a mark inside each slot.
 */
package com.jalnenor.weather.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalnenor.weather.R;

/**
 * <pre>
 *     @desc    : 下面的选择view
 * </pre>
 */
public class BvSelectTipsView extends View {
    private static final String TAG = "BvSelectTipsView";
    Context mContext;
    Resources mResource;

    /** 选中位置的画笔 */
    Paint mPaintSelect;
    /** 未选中圆点的画笔 */
    Paint mPaintCircle;

    /** 指示点数量 */
    int mNumberCount = 0;
    /** 选中的位置 */
    int mSelectedIndex = 0;

    /** 每个条目的宽度 */
    float mSingleListWidth;

    /**
     * The dot radius and the extra half-width of the selected bar, both read from dimension
     * resources.
     */
    private float mPointRadius = 0;
    private float mRectangleWidth = 0;

    public BvSelectTipsView(Context context) {
        this(context, null);
        mContext = context;
        initData();
    }

    public BvSelectTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initData();
    }

    public BvSelectTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initData();
    }

    private void initData() {
        int colorSelect = mContext.getColor(R.color.weather_common_text_color);
        int colorCircle = mContext.getColor(R.color.bottom_circle_color);

        mPaintSelect = new Paint();
        mPaintSelect.setColor(colorSelect);
        mPaintSelect.setTextSize(mContext.getResources().getDimension(R.dimen.list_title_text_size));
        mPaintSelect.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintSelect.setAntiAlias(true);

        mPaintCircle = new Paint();
        mPaintCircle.setColor(colorCircle);
        mPaintCircle.setTextSize(mContext.getResources().getDimension(R.dimen.daily_weather_date_size));
        mPaintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintCircle.setAntiAlias(true);

        mResource = mContext.getResources();
        mSingleListWidth = mResource.getDimension(R.dimen.bottom_tips_width);
        mPointRadius = mResource.getDimension(R.dimen.bottom_circle_radius);
        mRectangleWidth = mResource.getDimension(R.dimen.bottom_rectangle_width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With fewer than two slots nothing is drawn, so a single page shows no indicator.
        if (mNumberCount < 2) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // The whole row is centred on the view: for example, a width of 400, 30 px slots and 5
        // slots start at 200 - 75 = 125.
        float startX = width / 2 - mSingleListWidth * mNumberCount / 2;
        float startY = (float) height / 2;

        for (int i = 0; i < mNumberCount; i++) {
            float itemX = startX + i * mSingleListWidth;
            // If mSelectedIndex is outside 0 to mNumberCount - 1, no slot matches, and every slot
            // is drawn as a plain dot.
            if (i == mSelectedIndex) {
                drawSelectedPoint(itemX, startY, canvas);
            } else {
                drawPoint(itemX, startY, canvas);
            }
        }

    }

    /**
     * 绘制圆点
     *
     * @param startX 绘制开始的x
     * @param startY 绘制开始的y
     * @param canvas 画布
     */
    private void drawPoint(float startX, float startY, Canvas canvas) {
        // The dot is centred within its slot. Its left edge is truncated to whole pixels before
        // the right edge is added.
        float cx = startX + (mSingleListWidth - 2 * mPointRadius) / 2;
        int left = (int) (cx);
        int right = (int) (left + mPointRadius * 2);
        int top = (int) (startY - mPointRadius);
        int bottom = (int) (startY + mPointRadius);

        canvas.drawArc(new RectF(left, top, right, bottom), 0, 360, false, mPaintCircle);
    }

    /**
     * 绘制选中位置的指示
     *
     * @param startX 绘制开始的x
     * @param startY 绘制开始的y
     * @param canvas 画布
     */
    private void drawSelectedPoint(float startX, float startY, Canvas canvas) {
        // The selected bar is 2 × radius + 2 × mRectangleWidth wide and as tall as a dot, centred
        // in its slot, with 10 px corner radii.
        float cx = startX + (mSingleListWidth - 2 * mPointRadius - 2 * mRectangleWidth) / 2;
        int left = (int) (cx);
        int right = (int) (left + mPointRadius * 2 + mRectangleWidth * 2);
        int top = (int) (startY - mPointRadius);
        int bottom = (int) (startY + mPointRadius);

        canvas.drawRoundRect(new RectF(left, top, right, bottom), 10, 10, mPaintSelect);
    }

    /**
     * 设置要选择的数量和选择的位置
     *
     * @param numberCount   数量
     * @param selectedIndex 表示选择的位置
     */
    public void setSelectTips(int numberCount, int selectedIndex) {
        // Any count or index is accepted as given; onDraw decides what is shown.
        mNumberCount = numberCount;
        mSelectedIndex = selectedIndex;
        invalidate();
    }

}

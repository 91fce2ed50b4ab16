/*
 * Draws a multi-day forecast as a row of equal-width columns, one per list entry. Each column
 * stacks a weekday or relative label, a month/day date, the day icon and text, the high
 * temperature, a chart of highs and lows, the low temperature, and the night icon and text.
 * setWeatherDailyList supplies the entries and today's position, then asks for a new measure and a
 * redraw. onMeasure derives the column width from the measured width and the per-page count, and
 * sizes the view to fit every entry. onDraw works out the vertical positions once, then walks the
 * entries in display order and hands each piece to private helpers that centre it within its
 * column.
 */
package com.jalnenor.weather.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalnenor.weather.R;
import com.jalnenor.weather.entity.BvWeatherDaily;
import com.jalnenor.weather.utils.DensityUtil;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.ToolsUtils;
import com.jalnenor.weather.utils.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *     @desc    : 线性图
 * </pre>
 */
public class BvLineChartView extends View {

    private static final String TAG = "BvLineChartView";
    Context mContext;
    Resources mResource;

    /** 日期文本画笔 */
    Paint mPaintDate;
    /** 日期文本距离顶部的高度 */
    float mDateMarginTop;
    /** 文本画笔 */
    Paint mPaintText;
    /** 气温文本画笔 */
    Paint mPaintTemp;
    /** 线条画笔 */
    Paint mPaintLine;
    /** 每个条目的宽度 */
    float mSingleListWidth;
    /** 白天天气图标距离顶部的高度 */
    float mWeatherIconDayMarginTop;
    /** 天气图标高度 */
    float mIconHeight;
    /** 天气图标宽度 */
    float mIconWidth;
    /** 白天天气文本距离顶部的高度 */
    float mWeatherDayMarginTop;
    /** 最高温度距离顶部的高度 */
    float mTemperatureHighMarginTop;
    /** 气温圆点与气温文本的间距 */
    float mTemperaturePointMarginTop;
    /** 气温折线区域高度 */
    float mLineChartAreaHeight;
    /** 夜间天气图标距离顶部的高度 */
    float mWeatherIconNightMarginTop;
    /** 夜间天气文本距离顶部的高度 */
    float mWeatherNightMarginTop;
    /** 最高气温和最低气温的点半径 */
    private int mPointRadius;
    /** 各天气图标文本上下的间距 */
    float mWeatherMarginVertical;

    /** 表格每页显示的条目数 */
    int mOnePageNumber;
    /**
     * Entries per page used in place of mOnePageNumber when the default locale's language is "zh".
     */
    int mOnePageNumberCn;
    private int mHeight;
    private int mWidth;
    /** 每日天气数据 */
    private List<BvWeatherDaily> mWeatherList = new ArrayList<>();
    /**
     * Position in mWeatherList that onDraw treats as today, for the yesterday, today and tomorrow
     * labels.
     */
    private int mTodayIndex;
    final String degree = "°";

    /**
     * Each shorter constructor chains to the longer ones, so initData runs more than once; each
     * run rebuilds the same paints from the same resources.
     */
    public BvLineChartView(Context context) {
        this(context, null);
        mContext = context;
        initData();
    }

    public BvLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initData();
    }

    public BvLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initData();
    }

    /**
     * All four paints share the common text colour. mSingleListWidth read here is only a starting
     * value, because onMeasure replaces it.
     */
    private void initData() {
        int color = mContext.getColor(R.color.weather_common_text_color);
        mResource = mContext.getResources();

        mPaintText = new Paint();
        mPaintText.setColor(color);
        mPaintText.setTextSize(mContext.getResources().getDimension(R.dimen.list_title_text_size));
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setAntiAlias(true);

        mPaintDate = new Paint();
        mPaintDate.setColor(color);
        mPaintDate.setTextSize(mContext.getResources().getDimension(R.dimen.daily_weather_date_size));
        mPaintDate.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintDate.setAntiAlias(true);

        mPaintTemp = new Paint();
        mPaintTemp.setColor(color);
        mPaintTemp.setTextSize(mContext.getResources().getDimension(R.dimen.daily_weather_temperature_size));
        mPaintTemp.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTemp.setAntiAlias(true);

        mPaintLine = new Paint();
        mPaintLine.setColor(color);
        mPaintLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintLine.setStrokeWidth(mResource.getFloat(R.dimen.daily_line_width));
        mPaintLine.setAntiAlias(true);

        mOnePageNumber = mResource.getInteger(R.integer.daily_one_page_number);
        mOnePageNumberCn = mResource.getInteger(R.integer.daily_one_page_number_cn);

        mIconWidth = mResource.getDimension(R.dimen.daily_content_weather_icon_width);
        mIconHeight = mResource.getDimension(R.dimen.daily_content_weather_icon_height);
        mWeatherIconDayMarginTop = mResource.getDimension(R.dimen.daily_content_weather_icon_day_margin_top);
        mWeatherDayMarginTop = mResource.getDimension(R.dimen.daily_content_weather_day_margin_top);
        mTemperatureHighMarginTop = mResource.getDimension(R.dimen.daily_content_temperature_high_margin_top);
        mLineChartAreaHeight = mResource.getDimension(R.dimen.daily_content_line_chart_area_height);
        mWeatherIconNightMarginTop = mResource.getDimension(R.dimen.daily_content_weather_icon_night_margin_top);
        mWeatherNightMarginTop = mResource.getDimension(R.dimen.daily_content_weather_night_margin_top);
        mSingleListWidth = mResource.getDimension(R.dimen.daily_content_list_item_width);
        mWeatherMarginVertical = mResource.getDimension(R.dimen.daily_content_margin_vertical);
        // The radius is an integer resource used directly as pixels, unlike the getDimension
        // values around it.
        mPointRadius = mResource.getInteger(R.integer.daily_point_radius);
        mDateMarginTop = mResource.getDimension(R.dimen.daily_content_date_margin_top);
        mTemperaturePointMarginTop = mResource.getDimension(R.dimen.daily_content_temperature_point_margin_top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement is overridden by the setMeasuredDimension call below; only the
        // spec sizes are used.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        TLog.i(TAG, "widthSize:" + widthSize + ",heightSize:" + heightSize);
        mHeight = heightSize;
        // 语言为中文时，按中文的每页条目数重新计算条目宽度
        if (Locale.getDefault().getLanguage().equals("zh")){
            mSingleListWidth = widthSize / mOnePageNumberCn;
        } else {
            mSingleListWidth = widthSize / mOnePageNumber;
        }
        // mWeatherList.size() 总条目数乘单个条目宽度 等于 图表总宽度
        mWidth = (int) (mWeatherList.size() * mSingleListWidth);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty list draws nothing, which also keeps the get(0) calls below from failing.
        if (mWeatherList.size() < 1) {
            return;
        }
        TLog.i(TAG, "onDraw ");
        // Scans for the highest high and the lowest low across all entries; these two bounds set
        // the chart's vertical scale for every column.
        int temperatureHigh = mWeatherList.get(0).getTempHigh();
        int temperatureLow = mWeatherList.get(0).getTempLow();
        for (BvWeatherDaily dailyView : mWeatherList) {
            if (dailyView.getTempHigh() > temperatureHigh) {
                temperatureHigh = dailyView.getTempHigh();
            }
            if (dailyView.getTempLow() < temperatureLow) {
                temperatureLow = dailyView.getTempLow();
            }
        }

        // 从顶部依次计算文字、图片和温度的垂直坐标
        Paint.FontMetrics fm = mPaintText.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        Paint.FontMetrics fmDate = mPaintDate.getFontMetrics();
        float textHeightDate = fmDate.bottom - fmDate.top;
        Paint.FontMetrics fmTemp = mPaintTemp.getFontMetrics();
        float textHeightTemp = fmTemp.bottom - fmTemp.top;

        // 计算日期文本y值
        float dateY = textHeight / 2 + (textHeight / 2 + 10) + mDateMarginTop;
        // 计算天气图标y值
        float weatherIconDayY = textHeightDate / 4 + dateY + mWeatherIconDayMarginTop;
        // 计算白天天气文本y值
        float forecastTextDayY = weatherIconDayY + mIconHeight + textHeight / 2 + textHeight / 2 + mWeatherDayMarginTop;

        // 计算最高气温y值
        float temperatureHighY = forecastTextDayY + textHeightTemp / 2 + mTemperatureHighMarginTop;
        // 计算气温折线图规划y最小值
        float chartMinY = temperatureHighY + textHeightTemp / 4 + mTemperaturePointMarginTop;
        // 计算气温折线图规划y最大值
        float chartMaxY = chartMinY + mLineChartAreaHeight;
        // 计算最低气温y值
        float temperatureLowY = chartMaxY + textHeightTemp / 2 + mTemperaturePointMarginTop;
        // 计算夜间天气图标和文本y值
        float forecastIconNightY = temperatureLowY + mWeatherIconNightMarginTop;
        float forecastTextNightY = forecastIconNightY + mIconHeight + textHeight / 2 + textHeight / 2 + mWeatherNightMarginTop;

        // Each y value above is fixed for all columns; the loop only varies x, as i × column
        // width.
        int size = mWeatherList.size();
        for (int i = 0; i < size; i++) {
            // 如果是rtl布局，则逆序遍历，为展示做准备
            int index = ToolsUtils.isRtl() ? size - 1 - i : i;
            BvWeatherDaily dailyItem = mWeatherList.get(index);
            float startX = i * mSingleListWidth;
            // 绘制日期文本
            long startTime = getDateTimeMillis(dailyItem.getPredictDate());
            // Relative labels are used only when the entry at mTodayIndex formats to the same date
            // as the device clock; otherwise every column shows its weekday name.
            String dateToday = DateUtils.formatDateTime(mContext,
                    getDateTimeMillis(mWeatherList.get(mTodayIndex).getPredictDate()),
                    DateUtils.FORMAT_SHOW_DATE);
            String nowDate = DateUtils.formatDateTime(mContext,
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE);
            if (dateToday.equals(nowDate)) {
                // The yesterday, today and tomorrow labels go by each entry's place next to today.
                if (index == mTodayIndex - 1) {
                    this.drawText(startX, textHeight / 2 + 10, mResource.getString(R.string.yesterday), canvas, mPaintText);
                } else if (index == mTodayIndex) {
                    this.drawText(startX, textHeight / 2 + 10, mResource.getString(R.string.today), canvas, mPaintText);
                } else if (index == mTodayIndex + 1) {
                    this.drawText(startX, textHeight / 2 + 10, mResource.getString(R.string.tomorrow), canvas, mPaintText);
                } else {
                    this.drawText(startX, textHeight / 2 + 10, DateUtils.formatDateTime(mContext,
                            startTime, DateUtils.FORMAT_SHOW_WEEKDAY), canvas, mPaintText);
                }
            }else {
                this.drawText(startX, textHeight / 2 + 10, DateUtils.formatDateTime(mContext,
                                startTime, DateUtils.FORMAT_SHOW_WEEKDAY), canvas,
                        mPaintText);
            }
            // 绘制日期 月/日
            this.drawText(startX, dateY, getMonthDateStrByFormate(getDateTimeMillis(dailyItem.getPredictDate()),
                    "MM/dd"), canvas, mPaintDate);

            // 绘制天气图标
            this.drawBitmap(startX, weatherIconDayY, dailyItem.getIconDay(), canvas);
            // 绘制白天天气文本
            if (dailyItem.getWeatherDay().length() > 10 && !DensityUtil.isPad(mContext)){
                mPaintText.setTextSize(mContext.getResources().getDimension(R.dimen.weather_list_time_size));
            }
            this.drawText(startX, forecastTextDayY, dailyItem.getWeatherDay(), canvas, mPaintText);
            mPaintText.setTextSize(mResource.getDimension(R.dimen.list_title_text_size));

            // 绘制最高气温文本
            this.drawText(startX, temperatureHighY, dailyItem.getTempHigh() + degree, canvas,
                    mPaintTemp);
            // 绘制最高最低气温圆点
            float pointYHigh = chartMinY + (temperatureHigh - dailyItem.getTempHigh()) * mLineChartAreaHeight / (temperatureHigh - temperatureLow);
            float pointYLow = chartMinY + (temperatureHigh - dailyItem.getTempLow()) * mLineChartAreaHeight / (temperatureHigh - temperatureLow);
            this.drawPoint(startX, pointYHigh, canvas);
            this.drawPoint(startX, pointYLow, canvas);

            // 绘制最高最低气温连线
            if (i < mWeatherList.size() - 1) {
                BvWeatherDaily nextItem = ToolsUtils.isRtl() ? mWeatherList.get(index - 1) : mWeatherList.get(index + 1);
                float pointYHigh2 = chartMinY + (temperatureHigh - nextItem.getTempHigh()) * mLineChartAreaHeight / (temperatureHigh - temperatureLow);
                float pointYLow2 = chartMinY + (temperatureHigh - nextItem.getTempLow()) * mLineChartAreaHeight / (temperatureHigh - temperatureLow);
                float startX2 = (i + 1) * mSingleListWidth;
                this.drawLine(startX, pointYHigh, startX2, pointYHigh2, canvas, mPaintLine);
                this.drawLine(startX, pointYLow, startX2, pointYLow2, canvas, mPaintLine);
            }

            // 绘制最低气温文本
            this.drawText(startX, temperatureLowY, dailyItem.getTempLow() + degree,
                    canvas, mPaintTemp);

            // 绘制夜间天气图标
            this.drawBitmap(startX, forecastIconNightY, dailyItem.getIconNight(), canvas);
            // 绘制夜间天气文本
            this.drawText(startX, forecastTextNightY, dailyItem.getWeatherNight(), canvas, mPaintText);
        }
    }


    /**
     * 绘制文本
     */
    private void drawText(float startX, float startY, String str, Canvas canvas, Paint paint) {
        // 如果文本不超过条目宽度，则居中绘制，否则仅绘制可放下的字数
        if (paint.measureText(str) <= mSingleListWidth) {
            canvas.drawText(str, startX + (mSingleListWidth - paint.measureText(str)) / 2, startY, paint);
        } else {
            int i = str.length();
            for (; i > 0; i--) {
                if (paint.measureText(str.substring(0, i)) <= mSingleListWidth) {
                    startX = startX + (mSingleListWidth - paint.measureText(str.substring(0,
                            i))) / 2;
                    break;
                }
            }
            canvas.drawText(str.substring(0, i), startX, startY, paint);
        }
    }

    /**
     * 绘制天气图标
     */
    private void drawBitmap(float startX, float startY, int icon, Canvas canvas) {
        // The icon code selects a resource by the name "icon_" + code. The bitmap is decoded on
        // every draw.
        String iconId = "icon_" + icon;
        int id = ViewUtils.getResourceIdByIdentifier(mContext, iconId);
        Bitmap bmp = BitmapFactory.decodeResource(mResource, id);
        // The icon is centred horizontally in the column, and its top edge sits at startY.
        int left = (int) (startX + (mSingleListWidth - mIconWidth) / 2);
        int right = (int) (left + mIconWidth);
        int top = (int) (startY);
        int bottom = (int) (startY + mIconHeight);
        canvas.drawBitmap(bmp, null, new Rect(left, top, right, bottom), null);
    }

    /**
     * 绘制最高最低气温圆点
     */
    private void drawPoint(float startX, float startY, Canvas canvas) {
        // The bounding box is centred in the column and vertically on startY. It uses the
        // temperature paint's FILL_AND_STROKE style, so the arc draws as a filled dot.
        int left = (int) (startX + (mSingleListWidth - mPointRadius * 2) / 2);
        int right = (int) (left + mPointRadius * 2);
        int top = (int) (startY - mPointRadius);
        int bottom = (int) (startY + mPointRadius);
        canvas.drawArc(new RectF(left, top, right, bottom), 0, 360, false, mPaintTemp);
    }

    /**
     * 绘制气温连线
     */
    private void drawLine(float startX1, float startY1, float startX2, float startY2, Canvas canvas, Paint paint) {
        // Both ends are shifted by half a column so the segment joins the same column centres as
        // the dots.
        canvas.drawLine(startX1 + mSingleListWidth / 2, startY1, startX2 + mSingleListWidth / 2,
                startY2, paint);
    }

    /**
     * 设置每日天气列表
     *
     * @param weatherList 每日天气数据
     * @param todayIndex  今天在列表中的位置
     */
    public void setWeatherDailyList(List<BvWeatherDaily> weatherList, int todayIndex) {
        // The list is stored by reference, and mTodayIndex must index into it for the relative
        // labels to apply.
        this.mWeatherList = weatherList;
        this.mTodayIndex = todayIndex;
        // The width comes from the list's size, so the view is measured again as well as redrawn.
        requestLayout();
        invalidate();
        TLog.i(TAG, "setWeatherDailyList: weatherList.size() = " + weatherList.size());
    }

    /**
     * 设置表格每页显示的条目数
     */
    public void setOnePageNumber(int number) {
        // Both locale counts are set to the same value. The column width derived from them is
        // recomputed only in onMeasure.
        this.mOnePageNumber = number;
        this.mOnePageNumberCn = number;
        invalidate();
    }


    // 日期时间转时间戳
    private long getDateTimeMillis(String time) {
        // Parses "yyyy-MM-dd" in the default time zone and returns -1 when parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return date.getTime();
        } else {
            return -1;
        }
    }

    // 时间戳转时间
    private String getMonthDateStrByFormate(long dateMillis, String fromate) {
        // Formats the timestamp with the default locale and time zone, the same zone
        // getDateTimeMillis parsed it in.
        SimpleDateFormat sdf = new SimpleDateFormat(fromate);
        Date dt = new Date(dateMillis);
        return sdf.format(dt);
    }
}

/*
 * Draws the daily line chart and the sun and moon arcs onto a recording canvas under US English
 * and Hebrew, and checks that the right-to-left drawing mirrors the left-to-right one. Each test
 * lays a view out at a fixed size through draw(), which hands it a Drawn, a Canvas whose overrides
 * record texts, arcs, path bounds, bitmap destinations and lines in call order instead of
 * painting. The assertions then pick entries by index, so they rely on the order in which the
 * views issue their draw calls. Tests change the default locale, and restoreLocale puts back the
 * one captured when the test instance was built.
 */
package com.jalnenor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.jalnenor.weather.entity.BvWeatherDaily;
import com.jalnenor.weather.views.BvLineChartView;
import com.jalnenor.weather.views.BvSunMoonGraphics;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The weather page's drawn views (J4, J7): the daily chart and the sun and moon arcs, left to right and right to left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    @Rule
    public final TestRule session = Device.session();
    /**
     * Captured when the instance is built, before any test changes the default, so a Hebrew
     * default set by one test cannot leak into later tests in the same process.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Keeps what a view draws, in order: texts (with their size), points, path bounds, icon places and lines. */
    static class Drawn extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<float[]> textPlaces = new ArrayList<>();  // x, y, text size
        /**
         * One entry per drawArc call; the chart test reads them in pairs per column, the high
         * point at 2c and the low point at 2c + 1.
         */
        final List<RectF> points = new ArrayList<>();
        /**
         * Only each path's bounds are kept, computed exactly (the true flag), so a mirrored arc
         * can be compared edge by edge.
         */
        final List<RectF> paths = new ArrayList<>();
        final List<Rect> icons = new ArrayList<>();
        final List<float[]> lines = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            textPlaces.add(new float[]{x, y, paint.getTextSize()});
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            // Copied so a later change to the caller's RectF cannot alter what was recorded.
            points.add(new RectF(oval));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            paths.add(bounds);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            // Only the destination is kept: where the icon lands, not which bitmap it is.
            icons.add(new Rect(dst));
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(new float[]{startX, startY, stopX, stopY});
        }
    }

    /** Six days, today third; the first day's text is long enough for the small text size. */
    private static List<BvWeatherDaily> days() {
        List<BvWeatherDaily> days = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            BvWeatherDaily day = new BvWeatherDaily();
            // Subtracting 2 makes index 2 today, so indices 1 and 3 are yesterday and tomorrow,
            // which the labels array in the chart test relies on.
            day.setPredictDate(LocalDate.now().plusDays(i - 2).toString());
            // The modulo steps spread the values: highs 20, 27, 23, 30, 26, 22 and lows 10, 5, 7,
            // 9, 4, 6, so each day's points sit at different heights.
            day.setTempHigh(20 + (i * 7) % 11);
            day.setTempLow(10 - (i * 5) % 7);
            day.setWeatherDay(i == 0 ? "Thunderstorms with rain" : "Sunny");
            day.setWeatherNight("Clear");
            day.setIconDay(1);
            day.setIconNight(2);
            days.add(day);
        }
        return days;
    }

    private static Drawn draw(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view asks for; measure and layout must
        // precede draw, since a view never laid out has zero width and height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Drawn drawn = new Drawn();
        view.draw(drawn);
        return drawn;
    }

    private static Drawn drawChart(List<BvWeatherDaily> days, Locale locale) {
        // Set before the chart is created and drawn, so both steps see it; the @After method
        // restores the original.
        Locale.setDefault(locale);
        BvLineChartView chart = new BvLineChartView(Device.app());
        // The 2 is the today index, matching days() putting today third.
        chart.setWeatherDailyList(days, 2);
        return draw(chart, 700, 1400);  // 7 columns a page: 100 px each
    }

    @Test
    public void chartPutsEachDaysLabelTextsAndPointsInItsColumnBothWays() {
        List<BvWeatherDaily> days = days();
        String[] labels = {null, Device.app().getString(R.string.yesterday), Device.app().getString(R.string.today),
                Device.app().getString(R.string.tomorrow), null, null};
        Drawn ltr = drawChart(days, Locale.US);
        Drawn rtl = drawChart(days, new Locale("he"));
        for (Drawn drawn : new Drawn[]{ltr, rtl}) {
            assertEquals(6 * 6, drawn.texts.size());  // label, date, day text, high, low, night text a column
            for (int column = 0; column < 6; column++) {
                // Right to left, column c shows day 5 - c: column 0 holds day 5 and column 5 holds
                // day 0.
                int day = drawn == rtl ? 5 - column : column;
                // Texts come in blocks of six per column: the label first, the date second, then
                // the day text, high, low and night text.
                String label = drawn.texts.get(column * 6);
                if (labels[day] != null) {
                    assertEquals("day " + day, labels[day], label);
                } else {
                    // Days without a fixed label need only differ from the today label.
                    assertNotEquals(labels[2], label);
                }
                // The date is the day's predict date as two-digit month and two-digit day.
                assertEquals(LocalDate.parse(days.get(day).getPredictDate()).format(DateTimeFormatter.ofPattern("MM/dd")),
                        drawn.texts.get(column * 6 + 1));
                assertEquals(days.get(day).getTempHigh() + "°", drawn.texts.get(column * 6 + 3));
                // Every label must keep the first label's text size within 0.01, even in the
                // column whose day text is long.
                assertEquals("labels keep their size", drawn.textPlaces.get(0)[2], drawn.textPlaces.get(column * 6)[2], 0.01);
                // the high and low points stand where the left-to-right chart put that day's
                assertEquals(ltr.points.get(day * 2).centerY(), drawn.points.get(column * 2).centerY(), 0.5);
                assertEquals(ltr.points.get(day * 2 + 1).centerY(), drawn.points.get(column * 2 + 1).centerY(), 0.5);
            }
        }
    }

    @Test
    public void chartGivenItsDaysAfterLayoutTakesTheirWidth() {
        // A real activity attaches the chart to a window, so the framework lays it out rather than
        // draw().
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BvLineChartView chart = new BvLineChartView(activity);
        activity.setContentView(chart);
        Device.idle(100);
        // With no days set the chart has no width.
        assertEquals(0, chart.getWidth());
        chart.setWeatherDailyList(days(), 2);
        Device.idle(100);
        // Six of seven page columns: a 1080 px root gives 1080 / 7 = 154 by integer division,
        // times 6 = 924, within 6 px.
        assertEquals(chart.getRootView().getWidth() / 7 * 6, chart.getWidth(), 6);
    }

    @Test
    public void sunAndMoonRightToLeftAreTheMirrorOfLeftToRight() {
        // Inflated from the page layout so the arcs view gets the attributes the weather page
        // gives it.
        View page = View.inflate(Device.app(), R.layout.layout_weather_display, null);
        BvSunMoonGraphics arcs = page.findViewById(R.id.view_sun_circle);
        arcs.setTimes("06:00", "18:00", "07:00", "19:00", "10:00");  // sun 60°, moon 45° along
        // Lets queued work settle before the two draws are compared.
        Device.idle(5000);
        Locale.setDefault(Locale.US);
        Drawn ltr = draw(arcs, 600, 320);
        Locale.setDefault(new Locale("he"));
        Drawn rtl = draw(arcs, 600, 320);
        float width = ltr.lines.get(0)[2];  // the baseline spans the arcs and their margins
        for (int passed : new int[]{1, 3}) {  // moon's, then sun's passed arc
            RectF l = ltr.paths.get(passed), r = rtl.paths.get(passed);
            // Mirroring swaps the edges: an arc spanning 100 to 250 on a 600 px baseline must span
            // 350 to 500 right to left, within 1.5 px.
            assertEquals(width - l.right, r.left, 1.5);
            assertEquals(width - l.left, r.right, 1.5);
            assertEquals(l.top, r.top, 1.5);
            assertEquals("the passed arc stays above the baseline", l.bottom, r.bottom, 1.5);
        }
        for (int icon = 0; icon < 2; icon++) {  // moon, sun
            Rect l = ltr.icons.get(icon), r = rtl.icons.get(icon);
            // Icons are compared by centre, which maps to width minus the centre; their tops must
            // match exactly.
            assertEquals(width - l.exactCenterX(), r.exactCenterX(), 2);
            assertEquals(l.top, r.top);
        }
    }
}

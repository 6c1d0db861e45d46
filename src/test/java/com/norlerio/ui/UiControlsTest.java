/*
 * Checks custom views by drawing them into Canvas subclasses that record what is drawn, and by
 * feeding touch events and measure specs straight to them. The cases cover aspect-ratio height, a
 * left-only frame, the pressed tint on cancel and on a down without clickable state, cascading
 * area wheels, the loop indicator's wrap-around, and LoopView's auto-scroll and empty adapter.
 * Looper state comes from Robolectric: the main looper is idled by time, and its dump is searched
 * for pending countdown messages.
 */
package com.norlerio.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.StringBuilderPrinter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norlerio.ui.wheelpicker.WheelPicker;
import com.norlerio.ui.wheelpicker.widgets.WheelAreaPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UiControlsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void aspectRatioDerivesHeightFromWidth() {
        // The ratio is width over height.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectRatio, "2").build();
        CustomImageView view = new CustomImageView(context, attrs);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // EXACTLY fixes the width at 400; with a ratio of 2 the height is 400 / 2 = 200, inside
        // the AT_MOST bound of 1000.
        assertEquals(200, view.getMeasuredHeight());
    }

    @Test
    public void leftFrameWidthDrawsOnlyTheLeftSide() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.leftFrameWidth, "2px").build();
        final List<Float> lineStartXs = new ArrayList<>();
        // Records only the starting x of each line; the bitmap gives the canvas a real size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lineStartXs.add(startX);
            }
        };
        // onDraw is called directly, so only the view's own drawing is recorded.
        new CustomImageView(context, attrs).onDraw(canvas);
        // A single line at x 0: the left side is drawn, and the top, right and bottom are not.
        assertEquals(Arrays.asList(0f), lineStartXs);
    }

    /** Counts the rounded rectangles a view draws: with no corner radius and no frame, its pressed tint. */
    private static int tints(View view) {
        // A one-element array, so the anonymous canvas can increment it.
        final int[] rects = {0};
        view.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                rects[0]++;
            }
        });
        return rects[0];
    }

    @Test
    public void pressedTintClearsOnCancelAndStaysOffWhereNoUpComes() {
        // Each of the five custom views must behave the same way.
        View[] views = {new CustomFrameLayout(context), new CustomImageView(context), new CustomLinearLayout(context),
                new CustomRelativeLayout(context), new CustomTextView(context)};
        for (View view : views) {
            view.setClickable(true);
            // A down on a clickable view sets the pressed tint, drawn as one rounded rectangle.
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertEquals(1, tints(view));
            // A scrolling parent takes the gesture over.
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            assertEquals(0, tints(view));
            // A view that is not clickable gets no up; it becomes clickable later.
            view.setClickable(false);
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            view.setClickable(true);
            // No tint appears even though the view is clickable again, so nothing is left pressed
            // waiting for an up.
            assertEquals(0, tints(view));
        }
    }

    /** Drags a wheel far upwards, which stops on its last item. */
    private static void dragToLast(Object wheel) {
        WheelPicker picker = (WheelPicker) wheel;
        long now = SystemClock.uptimeMillis();
        // Down at y 5000 and a move to y 0 drag 5000 px upwards, farther than the wheel's list, so
        // it rests on the last item; the up ends the gesture.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 5000, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void areaPickerCascadesProvinceCityDistrict() {
        WheelAreaPicker picker = new WheelAreaPicker(context);
        // A fresh picker shows the first province with its first city and district.
        assertEquals("河北省 石家庄市 长安区", picker.getProvince().name + " " + picker.getCity().name + " " + picker.getDistrict().name);

        dragToLast(picker.getPickerProvince());
        // Moving the province resets city and district to the first ones of the new province.
        assertEquals("江苏省 南京市 玄武区", picker.getProvince().name + " " + picker.getCity().name + " " + picker.getDistrict().name);

        dragToLast(picker.getPickerCity());
        // The last part reads the district picker's own area, so both it and getDistrict must
        // agree.
        assertEquals("苏州市 姑苏区 姑苏区", picker.getCity().name + " " + picker.getDistrict().name + " " + picker.getPickerDistrict().getArea().name);
    }

    @Test
    public void loopIndicatorWrapsFromFirstToLastCircle() {
        LoopViewIndicator indicator = new LoopViewIndicator(context);
        // Three circles, one per page.
        indicator.onCreate(3);
        // Landing on the first page after the last one: its left neighbour is the last circle.
        indicator.onScroll(0, LoopView.Indicator.DIRECTION_RIGHT, 0);
        final List<Float> radii = new ArrayList<>();
        indicator.onDraw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                radii.add(radius);
            }
        });
        // Three circles are drawn; their radii in drawing order are 5, 5 and 10, so the larger one
        // is the last circle.
        assertEquals(Arrays.asList(5f, 5f, 10f), radii);
    }

    /** Plain views as pages; count may change before notifyDataSetChanged. */
    private static class Pages extends PagerAdapter {
        /**
         * Visible within the package, so a test can change it and then call notifyDataSetChanged.
         */
        int count;

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh empty View added to the container; isViewFromObject matches it
            // by identity.
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /** Counts the countdown messages waiting in the main looper. */
    private static int countdowns() {
        StringBuilder queue = new StringBuilder();
        Looper.getMainLooper().dump(new StringBuilderPrinter(queue), "");
        // A limit of -1 keeps trailing empty parts, so n occurrences give n + 1 parts even when
        // the dump ends with the name.
        return queue.toString().split("CountDownTimer", -1).length - 1;
    }

    @Test
    public void loopAutoScrollStartsOnFirstPageAndKeepsOneCountdown() {
        final List<ViewPager.OnPageChangeListener> listeners = new ArrayList<>();
        // The anonymous subclass records each page-change listener the view adds, so one can be
        // replayed by hand.
        LoopView loop = new LoopView(context) {
            @Override
            public void addOnPageChangeListener(OnPageChangeListener listener) {
                listeners.add(listener);
                super.addOnPageChangeListener(listener);
            }
        };
        loop.setAdapter(new Pages(3));
        assertEquals(0, loop.getCurrentItem());
        // 1250 ms covers one 1000 ms turn but not the second at 2000 ms, so the item moves from 0
        // to exactly 1.
        loop.setAutoScroll(1000);
        ShadowLooper.idleMainLooper(1250, TimeUnit.MILLISECONDS);
        assertEquals(1, loop.getCurrentItem());
        // The turn's scroll comes to rest, which starts the countdown again.
        listeners.get(0).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        // Only one countdown is pending: restarting on idle replaces the previous countdown
        // instead of adding another.
        assertEquals(1, countdowns());
    }

    @Test
    public void loopViewLaysOutAfterItsAdapterEmpties() {
        Pages pages = new Pages(3);
        LoopView loop = new LoopView(context);
        loop.setAdapter(pages);
        // Attaching the view to a started activity's window gives measure a real parent.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(loop);
        int exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        loop.measure(exactly, exactly);
        // The adapter drops to zero pages while the pager still holds three; notify and measure
        // must not fail, and the current item stays 0.
        pages.count = 0;
        pages.notifyDataSetChanged();
        loop.measure(exactly, exactly);
        assertEquals(0, loop.getCurrentItem());
    }
}

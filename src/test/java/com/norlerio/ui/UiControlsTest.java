package com.norlerio.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiControlsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void aspectRatioDerivesHeightFromWidth() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectRatio, "2").build();
        CustomImageView view = new CustomImageView(context, attrs);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(200, view.getMeasuredHeight());
    }

    @Test
    public void leftFrameWidthDrawsOnlyTheLeftSide() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.leftFrameWidth, "2px").build();
        final List<Float> lineStartXs = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lineStartXs.add(startX);
            }
        };
        new CustomImageView(context, attrs).onDraw(canvas);
        assertEquals(Arrays.asList(0f), lineStartXs);
    }

    /** Drags a wheel far upwards, which stops on its last item. */
    private static void dragToLast(Object wheel) {
        WheelPicker picker = (WheelPicker) wheel;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 5000, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void areaPickerCascadesProvinceCityDistrict() {
        WheelAreaPicker picker = new WheelAreaPicker(context);
        assertEquals("河北省 石家庄市 长安区", picker.getProvince().name + " " + picker.getCity().name + " " + picker.getDistrict().name);

        dragToLast(picker.getPickerProvince());
        assertEquals("江苏省 南京市 玄武区", picker.getProvince().name + " " + picker.getCity().name + " " + picker.getDistrict().name);

        dragToLast(picker.getPickerCity());
        assertEquals("苏州市 姑苏区 姑苏区", picker.getCity().name + " " + picker.getDistrict().name + " " + picker.getPickerDistrict().getArea().name);
    }

    @Test
    public void loopIndicatorWrapsFromFirstToLastCircle() {
        LoopViewIndicator indicator = new LoopViewIndicator(context);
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
        assertEquals(Arrays.asList(5f, 5f, 10f), radii);
    }
}

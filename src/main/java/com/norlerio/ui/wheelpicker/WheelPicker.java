/*
 * Custom View that draws list items as text rows around a centre line and turns vertical drags
 * into a new selection. onTouchEvent accumulates the drag in offset, and onDraw adds it to every
 * row so the wheel follows the finger. On release, the offset is rounded to whole rows, applied to
 * currentItemPosition and reset to zero. setData resets both position and offset.
 */
package com.norlerio.ui.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items: the selected item is drawn in the middle with two neighbours above and
 * below. Dragging moves it by whole items; when the finger lifts on another item, the listener
 * hears of it.
 */
public class WheelPicker extends View {

    private static final int VISIBLE_ITEMS = 5;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Raw List; each item is drawn through String.valueOf.
     */
    private List data = new ArrayList();
    private int currentItemPosition;
    private OnItemSelectedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private float lastY;
    /**
     * Drag distance in pixels since the finger went down; positive when dragging down.
     */
    private float offset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // Row height is twice the text size: 16sp at density 2 gives 32 px text and 64 px rows.
        itemHeight = (int) (paint.getTextSize() * 2);
    }

    public void setData(List data) {
        this.data = data;
        // A new list always starts at its first item, and the listener is not told.
        currentItemPosition = 0;
        offset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows, 320 px in the example above. resolveSize keeps that within an
        // at-most spec and yields to an exact one.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view's centre, shifted by the drag, with the baseline moved down by half the
        // ascent-descent span so the middle row's text sits vertically centred.
        float centerY = getHeight() / 2f + offset - (paint.ascent() + paint.descent()) / 2;
        // half is 3, one row beyond each visible edge, so rows entering during a drag are already
        // drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = currentItemPosition + i;
            // Rows past either end of the list are left blank.
            if (position < 0 || position >= data.size()) continue;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, centerY + i * itemHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                break;
            // Rounds the drag to whole rows: an offset of -70 with 64 px rows gives round(-1.09) =
            // -1, which selects the next item. The result is clamped to the list, and an empty
            // list yields 0.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging up shows the items below, so the position grows as the offset falls.
                int position = Math.max(0, Math.min(data.size() - 1, currentItemPosition - Math.round(offset / itemHeight)));
                offset = 0;
                invalidate();
                // The listener hears only of a real change, not of a drag that snaps back.
                if (position != currentItemPosition) {
                    currentItemPosition = position;
                    if (listener != null) listener.onItemSelected(this, data.get(position), position);
                }
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the moves
        // that follow.
        return true;
    }
}

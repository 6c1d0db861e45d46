/*
 * Draws LoopView's page indicator as a row of filled circles, one per real page. The selected
 * circle has the maximum radius and the rest have the minimum. LoopView drives it through the
 * Indicator callbacks: onCreate builds the circles and requests layout, and onScroll interpolates
 * the two circles around a moving page. onSelect sets the radii for a settled page, and onDestroy
 * empties the row before a rebuild.
 */
package com.norlerio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.norlerio.ui.LoopView.Indicator;

import java.util.ArrayList;

public class LoopViewIndicator extends View implements LoopView.Indicator {

	private static class Circle {
		public float	pointX	= 0, pointY = 0, radius;

		public Circle(float x, float y, float pointRadius) {
			pointX = x;
			pointY = y;
			radius = pointRadius;
		}
	}

	private Paint			paint;
	private float			minRadius;
	private float			maxRadius;
	private float			circleSpace;
	private ArrayList<Circle>	circles	= new ArrayList<Circle>();

	public LoopViewIndicator(Context context) {
		super(context);
		initialize(context, null);
	}

	public LoopViewIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public LoopViewIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * Without attributes, or for any attribute left unset, the blue default color and sizes of 5,
	 * 10 and 5 pixels are used.
	 */
	private void initialize(Context context, AttributeSet attrs) {

		final int defaultColor = Color.parseColor("#5893D9");


		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoopViewIndicator);
			int circleColor		= a.getColor(R.styleable.LoopViewIndicator_circleColor, defaultColor);
			paint = new Paint();
			paint.setColor(circleColor);
			paint.setAntiAlias(true);


			minRadius = a.getDimension(R.styleable.LoopViewIndicator_minRadius, 5);
			maxRadius = a.getDimension(R.styleable.LoopViewIndicator_maxRadius, 10);
			circleSpace = a.getDimension(R.styleable.LoopViewIndicator_circleSpace, 5);

			a.recycle();
		} else {
			paint = new Paint();
			paint.setColor(defaultColor);
			paint.setAntiAlias(true);
			minRadius = 5;
			maxRadius = 10;
			circleSpace = 5;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = circles.size();
		// Each circle takes a full diameter plus one gap, including a gap after the last. Three
		// circles with radius 10 and gap 5 give 75 by 20.
		float width = maxRadius * 2 * count + circleSpace * count;
		float height = maxRadius * 2;

		super.onMeasure(
				MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Circle circle : circles)
			canvas.drawCircle(circle.pointX, circle.pointY, circle.radius, paint);
	}

	public void onCreate(int count) {
		for (int i = 0; i < count; i++) {
			// Centres step by 2*maxRadius+circleSpace, so with radius 10 and gap 5 they sit at x
			// 10, 35 and 60. New circles start small and are appended, so onDestroy must clear the
			// row before another onCreate.
			Circle circle = new Circle((i * 2 + 1) * maxRadius + circleSpace * i, maxRadius, minRadius);
			circles.add(circle);
		}
		// The width depends on the circle count, so the view is measured again.
		requestLayout();
	}

	@Override
	public void onScroll(int position, int direction, float offset) {
		// Ignores positions beyond the built circles, as when the pager has more pages than the
		// indicator was created for.
		if (position >= circles.size()) return;
		if (direction == Indicator.DIRECTION_RIGHT) {
			// Rightward, the circle at position shrinks and the next one grows, wrapping from last
			// to first. Offset 0.25 with radii 5 to 10 gives 8.75 and 6.25. At offset 0 the
			// previous circle, wrapping from first to last, takes the maximum instead.
			Circle left = circles.get(offset > 0 ? position : (position == 0 ? circles.size() : position) - 1);
			left.radius = maxRadius - (maxRadius - minRadius) * offset;
			Circle right = circles.get(position == circles.size() - 1 ? 0 : position + 1);
			right.radius = minRadius + offset * (maxRadius - minRadius);
		} else if (direction == Indicator.DIRECTION_LEFT) {

			/** 向左滑动，current往右边走 */
			Circle right = circles.get(position);
			// Here the offset arrives as 1 minus the pager offset. At 0.75, the circle at position
			// gets 8.75 and the previous one, wrapping from first to last, gets 6.25.
			right.radius = maxRadius - (maxRadius - minRadius) * (1 - offset);
			Circle left = circles.get((position == 0 ? circles.size() : position) - 1);
			left.radius = minRadius + (1 - offset) * (maxRadius - minRadius);
		}
		invalidate();
	}

	public void onSelect(int position) {
		for (int i = 0; i < circles.size(); i++)
			if (i == position) circles.get(i).radius = maxRadius;
			else circles.get(i).radius = minRadius;
	}

	public void onDestroy() {
		circles.clear();
		invalidate();
	}
}

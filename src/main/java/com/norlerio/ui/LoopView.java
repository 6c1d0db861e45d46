/*
 * Makes a ViewPager loop endlessly: the caller's adapter is wrapped in one that adds a copy of the
 * last page before the first and a copy of the first page after the last. When scrolling settles
 * on a copy, the pager jumps without animation to the real page it copies. Public positions are
 * adapter positions, and the wrapper shifts them by one. A page-change listener feeds scroll
 * direction and selection to an optional Indicator, and an optional countdown timer advances one
 * page per period. A data set observer resets the pager, the indicator and the timer whenever the
 * adapter's data changes.
 */
package com.norlerio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/** ViewPager实现循环播放 */
public class LoopView extends ViewPager {

	/**
	 * Added to the caller's wait in setAutoScroll, so one period covers both the wait and the page
	 * animation.
	 */
	public static final int DEFAULT_SCROLL_TIME = 250; // 自动播放附加的滑动时间（毫秒）

	public interface Indicator {
		int DIRECTION_LEFT = 1, DIRECTION_RIGHT = 2; // 定义滑动方向

		/** 创建指示器 */
		void onCreate(int count);

		/** 滑动视图 */
		void onScroll(int position, int direction, float scale);

		/** 选中视图 */
		void onSelect(int position);

		/** 销毁指示器 */
		void onDestroy();
	}

	/**
	 * Counts down once per period; its interval equals its duration, so onTick has no work.
	 * onFinish moves to the next page and restarts the countdown, which repeats the advance
	 * indefinitely.
	 */
	private static class AutoScrollTimer extends CountDownTimer {

		/**
		 * Held weakly so the timer does not keep the view reachable; once the view is gone,
		 * onFinish does nothing and the loop ends.
		 */
		public WeakReference<LoopView> reference;

		/** 定义自动播放循环事件 */
		public AutoScrollTimer(int scrollTime) {
			super(scrollTime, scrollTime);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			if (reference != null && reference.get() != null) {
				// getCurrentItem returns the adapter position and setCurrentItem adds one back, so
				// this moves one wrapper page forward. On the last real page it lands on the
				// trailing copy of the first page, which the listener then replaces.
				reference.get().setCurrentItem(reference.get().getCurrentItem() + 1);
				reference.get().timer.cancel();
				reference.get().timer.start();
			}
		}

		public void setReference(LoopView reference) {
			this.reference = new WeakReference<LoopView>(reference);
		}
	}

	/**
	 * Routes any change or invalidation of the caller's adapter through dataSetChanged.
	 */
	private class LoopPagerObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			super.onChanged();
			dataSetChanged();
			System.gc();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			dataSetChanged();
			System.gc();
		}
	}

	private class CompoundPageChangeListener implements OnPageChangeListener {

		/**
		 * Last offset reported as a leftward move, or 1 after a rightward move completes, and -1
		 * before either. The direction comes from comparing the new offset with it.
		 */
		private float lastValue = -1;

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			if (indicator != null) {
				// ViewPager reports wrapper positions, but the indicator only knows adapter
				// positions.
				int adapterPosition = wrapper.toAdapterPosition(position);
				// A jump from above 0.9 down to 0 means a rightward move reached the next page. It
				// is reported as rightward with scale 0 rather than as a leftward move.
				if (offset == 0 && lastValue > 0.9) {
					indicator.onScroll(adapterPosition, Indicator.DIRECTION_RIGHT, offset);
					lastValue = 1.0f;
				} else if (lastValue > offset) {

					/** 表示从右向左滑动 */
					indicator.onScroll(adapterPosition, Indicator.DIRECTION_LEFT, 1 - offset);
					lastValue = offset;
				} else if (lastValue < offset) if (offset > 0) indicator.onScroll(adapterPosition, Indicator.DIRECTION_RIGHT, offset);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (indicator != null) indicator.onSelect(wrapper.toAdapterPosition(position));
		}

		@Override
		public void onPageScrollStateChanged(int state) {

			/** 表示滑动过程中，停止自动滑动操作*/
			if (timer != null) {
				// Cancel first, as start() would add a second countdown beside the one onFinish started.
				if (state == ViewPager.SCROLL_STATE_IDLE) { timer.cancel(); timer.start(); }
				else if (state == ViewPager.SCROLL_STATE_DRAGGING) timer.cancel();
			}
			int currentItem = LoopView.super.getCurrentItem();
			// At rest on a copy page, jump without animation to the real page. With 3 pages
			// (wrapper count 5), resting at 4 maps to adapter 0 and so to wrapper 1, and resting
			// at 0 maps to adapter 2 and so to wrapper 3.
			if (state == ViewPager.SCROLL_STATE_IDLE) if (currentItem == 0 || currentItem == wrapper.getCount() - 1) setCurrentItem(wrapper.toAdapterPosition(currentItem), false);
		}
	}

	/**
	 * Adds one page at each end only when the caller's adapter has two or more pages; with zero or
	 * one page nothing is added and every position maps to 0.
	 */
	private class PagerAdapterWrapper extends PagerAdapter {

		private PagerAdapter adapter;

		public PagerAdapterWrapper(PagerAdapter adapter) {
			if (adapter == null) throw new NullPointerException("pager adapter is null");
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			int count = adapter.getCount();
			return count > 1 ? count + 2 : count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return adapter.instantiateItem(container, toAdapterPosition(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, wrapper.toAdapterPosition(position), object);
			if (position == getCount() - 1) System.gc();
		}

		/**
		 * Inverse of toAdapterPosition for real pages: adapter page n sits at wrapper position
		 * n+1.
		 */
		public int toWrapperPosition(int position) {
			return position + 1;
		}

		public int toAdapterPosition(int position) {
			int count = adapter.getCount();
			if (count <= 1) return 0;
			// Shifts down by one and wraps negatives. With count 3, wrapper 0 gives -1, which
			// wraps to 2; wrappers 1 to 3 give 0 to 2; wrapper 4 gives 0.
			int adapterPosition = (position - 1) % count;
			return adapterPosition < 0 ? count + adapterPosition : adapterPosition;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches only when the caller's instantiateItem returns the page view itself.
			return view == object;
		}
	}

	/**
	 * The caller's adapter; ViewPager itself only sees wrapper.
	 */
	private PagerAdapter		adapter;

	private Indicator		indicator;

	private int				scrollTime	= DEFAULT_SCROLL_TIME;

	private AutoScrollTimer	timer;

	private PagerAdapterWrapper	wrapper;

	public LoopView(Context context) {
		super(context);
		initialize(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs) {
		customView = new CustomView(this);
		// A ratio of 0, the default, makes onMeasure size the height to the tallest child instead.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
		final float aspectRatio = a.getFloat(R.styleable.CustomView_aspectRatio, 0.0f);
		customView.setAspectRatio(aspectRatio);
		a.recycle();
	}

	@Override
	public void setAdapter(PagerAdapter pagerAdapter) {
		adapter = pagerAdapter;
		// wrapper is assigned before super.setAdapter because the overridden setCurrentItem just
		// below reads it.
		adapter.registerDataSetObserver(new LoopPagerObserver());
		wrapper = new PagerAdapterWrapper(adapter);
		super.setAdapter(wrapper);
		setCurrentItem(0, false);
		addOnPageChangeListener(new CompoundPageChangeListener());
	}

	/** 设置指示器 */
	public void setIndicator(Indicator indicatorView) {
		indicator = indicatorView;
		// The indicator gets the real page count, not the padded wrapper count; adapter must
		// already be set, since it is read here.
		indicator.onCreate(adapter.getCount());
	}

	/**
	 * 设置滑动时间
	 *  @param scrollMillis
	 */
	public void setAutoScroll(int scrollMillis) {

		/** 循环播放时间为等候时间加上滑动时间 */
		timer = new AutoScrollTimer(scrollMillis + scrollTime);
		timer.setReference(this);
		// Example: setAutoScroll(3000) gives a period of 3250 ms. Without an adapter the timer
		// does not start here; it first runs when the pager settles idle or the data changes.
		if (adapter != null) timer.start();
	}

	@Override
	public int getCurrentItem() {
		// A pager resting on a copy page reports the real page that page copies.
		return wrapper.toAdapterPosition(super.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(wrapper.toWrapperPosition(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(wrapper.toWrapperPosition(item), smoothScroll);
	}

	private void dataSetChanged() {
		// The wrapper is notified of every change, down to no pages. The indicator is rebuilt and the
		// first item selected.
		if (wrapper != null) wrapper.notifyDataSetChanged();
		if (indicator != null) {
			indicator.onDestroy();
			indicator.onCreate(adapter.getCount());
		}
		if (timer != null) { timer.cancel(); timer.start(); }
		// Returns to the first real page, wrapper position 1, with animation.
		setCurrentItem(0);
	}
	
	private CustomView		customView;
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with unspecified height, and the pager is made exactly as tall as
        // the tallest child; the width keeps the parent's spec.
        if (customView.getAspectRatio() == 0) {

            int count = this.getChildCount();
            int maxHeight = 0;
            for (int i = 0; i < count; i++)
            {
                View v = this.getChildAt(i);
                v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));

                final int measuredHeight = v.getMeasuredHeight();
                if (measuredHeight > maxHeight)
                    maxHeight = measuredHeight;
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.EXACTLY));

        } else {

            // Otherwise the pager is measured with the specs customView derives from the incoming
            // ones.
            customView.updateMeasureSpec(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(customView.getWidthMeasureSpec(), customView.getHeightMeasureSpec());

        }
    }
}

/*
 * A TextView that uses a CustomView helper for aspect-ratio sizing, a rounded or circular mask,
 * frame lines and a pressed tint. Each constructor loads the styled attributes into the helper.
 * Measuring goes through the helper's adjusted specs, and drawing lets the helper paint over the
 * finished text. The public setters forward only values above their thresholds, so a rejected
 * value leaves the current one in place.
 */
package com.norlerio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomTextView extends TextView {

  @SuppressWarnings("unused")
  private static final String TAG = "CustomTextView";

  /**
   * Assigned first thing in initialize, before the null check below, so it exists even if no
   * attributes are applied.
   */
  private CustomView customView;

  public CustomTextView(Context context) {
    super(context);
    initialize(context, null);
  }

  public CustomTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs);
  }

  public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize(context, attrs);
  }

  private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
    customView = new CustomView(this);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
    // On a null array the helper keeps its field defaults: transparent mask and frame, zero radius
    // and ratio 0.
    if (typedArray == null) {
      return;
    }
    float aspectRatio = typedArray.getFloat(R.styleable.CustomView_aspectRatio, 0f);
    int maskColor = typedArray.getColor(R.styleable.CustomView_maskColor, Color.WHITE);
    float cornerRadius = typedArray.getDimension(R.styleable.CustomView_cornerRadius, 0);
    boolean roundAsCircle = typedArray.getBoolean(R.styleable.CustomView_roundAsCircle, false);
    int frameColor = typedArray.getColor(R.styleable.CustomView_frameColor, Color.WHITE);
    float frameWidth = typedArray.getDimension(R.styleable.CustomView_frameWidth, 0);
    float leftFrameWidth = typedArray.getDimension(R.styleable.CustomView_leftFrameWidth, 0);
    float topFrameWidth = typedArray.getDimension(R.styleable.CustomView_topFrameWidth, 0);
    float rightFrameWidth = typedArray.getDimension(R.styleable.CustomView_rightFrameWidth, 0);
    float bottomFrameWidth = typedArray.getDimension(R.styleable.CustomView_bottomFrameWidth, 0);
    customView.initialize(aspectRatio, maskColor, cornerRadius, roundAsCircle, frameColor, frameWidth, leftFrameWidth, topFrameWidth, rightFrameWidth, bottomFrameWidth);

    // Reached only with a non-null array, after all ten values have been read.
    typedArray.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The helper may replace one spec with an EXACTLY spec sized by the ratio; super measures the
    // text with the specs the getters return.
    customView.updateMeasureSpec(widthMeasureSpec, heightMeasureSpec);
    super.onMeasure(customView.getWidthMeasureSpec(), customView.getHeightMeasureSpec());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Text is drawn first so the mask, tint and frame cover it; the editor preview shows the plain
    // text.
    super.onDraw(canvas);
    if (!isInEditMode()) {
      customView.drawCanvasMask(canvas);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Down sets the pressed tint only on a clickable view, the one that gets the up or cancel
    // that clears it, and every event still goes to super.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        customView.setPressed(isClickable());
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        customView.setPressed(false);
        break;
    }
    return super.onTouchEvent(event);
  }

  /**
   * 长宽比
   *
   * @param aspectRatio
   */
  public void setAspectRatio(float aspectRatio) {
    // Values at or below 0 are ignored, so ratio sizing cannot be turned off here; an accepted
    // value triggers a new layout in the helper.
    if (aspectRatio > 0) {
      customView.setAspectRatio(aspectRatio);
    }
  }

  /**
   * 圆角半径
   *
   * @param cornerRadius
   */
  public void setCornerRadius(float cornerRadius) {
    // Radii of 0.5 or less are ignored, the same threshold at which the helper stops drawing the
    // mask; an accepted radius redraws the view.
    if (cornerRadius > 0.5f) {
      customView.setCornerRadius(cornerRadius);
    }
  }

  /**
   * 圆形
   *
   * @param roundAsCircle
   */
  public void setRoundAsCircle(boolean roundAsCircle) {
    customView.setRoundAsCircle(roundAsCircle);
  }

}

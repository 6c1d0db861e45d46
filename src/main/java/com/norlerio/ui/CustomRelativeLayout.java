/*
 * A percent-based relative layout that lets one CustomView helper size it by aspect ratio and
 * paint a mask, frame and pressed tint over its children. The constructors feed the styled
 * attributes to the helper. onMeasure forwards the helper's adjusted specs to the percent layout,
 * and dispatchDraw hands the canvas to the helper once the children are drawn.
 */
package com.norlerio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRelativeLayout extends PercentRelativeLayout {

  @SuppressWarnings("unused")
  private static final String TAG = "CustomRelativeLayout";

  /**
   * Created in initialize, which each constructor calls right after super, so it exists before
   * layout begins.
   */
  private CustomView customView;

  public CustomRelativeLayout(@NonNull Context context) {
    super(context);
    initialize(context, null);
  }

  public CustomRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public CustomRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs);
  }

  private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
    customView = new CustomView(this);
    // The CustomView styleable is also read by the image, text, linear and frame variants, so the
    // same XML attributes apply here.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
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

    // The array is recycled only once all ten values have been read and passed on.
    typedArray.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // When height is neither wrap_content nor 0 but width is, the width is derived instead: exact
    // height 100, ratio 2 and no padding give width 200, then resolveSize limits it by the width
    // spec.
    customView.updateMeasureSpec(widthMeasureSpec, heightMeasureSpec);
    super.onMeasure(customView.getWidthMeasureSpec(), customView.getHeightMeasureSpec());
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Same order as the other layouts: children first, then mask, tint and frame, none of which is
    // drawn in the editor.
    super.dispatchDraw(canvas);
    if (!isInEditMode()) {
      customView.drawCanvasMask(canvas);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Down sets the pressed tint only on a clickable view, the one that gets the up or cancel
    // that clears it, and the event always continues to super.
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

}

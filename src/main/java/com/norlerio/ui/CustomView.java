/*
 * Holds the sizing and drawing state shared by the custom views that own it, which forward their
 * measure, draw and touch callbacks here. updateMeasureSpec must run in the owner's onMeasure
 * before the spec getters, and drawCanvasMask after the owner's content has been drawn. Drawing
 * happens in an offscreen layer: a circle or rounded rectangle is punched out of a mask-coloured
 * rectangle, a translucent tint is added while pressed, a frame is stroked, and the layer is
 * composited over the content. The aspect-ratio setter requests layout; the others only
 * invalidate.
 */
package com.norlerio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.view.View;
import android.view.ViewGroup;

public class CustomView {

  private View view;

  /**
   * Width divided by height; 0 or less disables spec adjustment.
   */
  private float aspectRatio;
  /**
   * Last specs from updateMeasureSpec, possibly adjusted, read through the getters for the owner's
   * super.onMeasure call.
   */
  private int widthSpec;
  private int heightSpec;

  private int maskColor = Color.TRANSPARENT;
  private float cornerRadius = 0f;
  private boolean roundAsCircle = false;
  private int frameColor = Color.TRANSPARENT;
  private float frameWidth = 0f;
  private float leftFrameWidth = 0f;
  private float topFrameWidth = 0f;
  private float rightFrameWidth = 0f;
  private float bottomFrameWidth = 0f;

  /**
   * bounds and paint are reused on every draw, so drawCanvasMask resets the paint's style, stroke
   * width and colour before returning.
   */
  private RectF bounds = new RectF();
  private Paint paint = new Paint();
  /**
   * DST_OUT keeps destination pixels only where the source is transparent, erasing them under
   * whatever shape is drawn.
   */
  private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

  private boolean isPressed = false;

  public CustomView(View view) {
    this.view = view;
  }

  public void initialize(float aspectRatio, int maskColor, float cornerRadius,
                         boolean roundAsCircle, int frameColor, float frameWidth, float leftFrameWidth,
                         float topFrameWidth, float rightFrameWidth, float bottomFrameWidth) {
    this.aspectRatio = aspectRatio;
    this.maskColor = maskColor;
    this.cornerRadius = cornerRadius;
    this.roundAsCircle = roundAsCircle;
    this.frameColor = frameColor;
    this.frameWidth = frameWidth;
    this.leftFrameWidth = leftFrameWidth;
    this.topFrameWidth = topFrameWidth;
    this.rightFrameWidth = rightFrameWidth;
    this.bottomFrameWidth = bottomFrameWidth;
  }

  public void updateMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
    widthSpec = widthMeasureSpec;
    heightSpec = heightMeasureSpec;

    ViewGroup.LayoutParams lp = view.getLayoutParams();
    int hPadding = view.getPaddingLeft() + view.getPaddingRight();
    int vPadding = view.getPaddingTop() + view.getPaddingBottom();

    // The specs are stored first, so with no ratio or no layout params the getters return them
    // unchanged.
    if (aspectRatio <= 0 || lp == null) {
      return;
    }

    // Height is derived when both dimensions are 0 or wrap_content; width is derived only when
    // height is neither of those.
    if (shouldAdjustSpec(lp.height)) {
      int realWidth = View.MeasureSpec.getSize(widthSpec);
      // Example: width spec size 320, 20 horizontal and 10 vertical padding and ratio 1.5 give
      // (320 - 20) / 1.5 + 10 = 210, which resolveSize then caps to an AT_MOST limit or replaces
      // with an EXACTLY size.
      int expectHeight = (int) ((float) (realWidth - hPadding) / aspectRatio + vPadding);
      heightSpec = View.MeasureSpec.makeMeasureSpec(View.resolveSize(expectHeight, heightSpec), View.MeasureSpec.EXACTLY);

    } else if (shouldAdjustSpec(lp.width)) {
      int realHeight = View.MeasureSpec.getSize(heightSpec);
      int expectWidth = (int) ((float) (realHeight - vPadding) * aspectRatio + hPadding);
      widthSpec = View.MeasureSpec.makeMeasureSpec(View.resolveSize(expectWidth, widthSpec), View.MeasureSpec.EXACTLY);
    }
  }

  // A zero-size or wrap_content dimension is derived from the other one via the aspect ratio.
  private static boolean shouldAdjustSpec(int layoutDimension) {
    return layoutDimension == 0 || layoutDimension == ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  public void drawCanvasMask(Canvas canvas) {
    bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
    paint.setAntiAlias(true);
    paint.setXfermode(null);
    paint.setColor(maskColor);

    // Everything below draws into this offscreen layer, so DST_OUT erases only the mask just
    // drawn, not the view's content underneath.
    int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

    // Without roundAsCircle, a radius of 0.5 or less leaves the layer with no mask.
    if (roundAsCircle || cornerRadius > 0.5f) {

      // Draw a mask of the mask color covering the whole canvas.
      paint.setColor(maskColor);
      canvas.drawRect(bounds, paint);

      // Use PorterDuff.Mode.DST_OUT mode to cut a circle or a rounded rectangle out of the mask.
      paint.setXfermode(xfermode);
      if (roundAsCircle) {
        // The circle is centred with half the shorter side as its radius, so a non-square view
        // keeps mask bands along its longer sides.
        canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, Math.min(bounds.width(), bounds.height()) / 2f, paint);
      } else {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
      }
      paint.setXfermode(null);

    }

    // The tint needs both a clickable view and the pressed flag; alpha 32 of 255 darkens by about
    // an eighth, and the paint is still in FILL style here.
    if (view.isClickable() && isPressed) {
      paint.setColor(Color.BLACK);
      paint.setAlpha(32);
      int tintSaveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
      if (roundAsCircle) {
        canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, Math.min(bounds.width(), bounds.height()) / 2f, paint);
      } else {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
      }
      canvas.restoreToCount(tintSaveCount);
    }

    // Draw frame.
    paint.setColor(frameColor);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(frameWidth);

    // The frame is a circle when roundAsCircle is set, otherwise a full rounded rectangle when
    // frameWidth exceeds 0.5, otherwise separate side lines; a stroke is centred on the edge, so
    // half its width falls outside the canvas.
    if (roundAsCircle) {
      canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, Math.min(bounds.width(), bounds.height()) / 2f, paint);
    } else if (frameWidth > 0.5f) {
      canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    } else {
      if (leftFrameWidth > 0.5f) {
        paint.setStrokeWidth(leftFrameWidth);
        canvas.drawLine(bounds.left, bounds.top + bounds.top + Math.max(0, cornerRadius), bounds.left, bounds.bottom - cornerRadius, paint);
      }

      if (rightFrameWidth > 0.5f) {
        paint.setStrokeWidth(rightFrameWidth);
        canvas.drawLine(bounds.right, bounds.top + bounds.top + Math.max(0, cornerRadius), bounds.right, bounds.bottom - cornerRadius, paint);
      }

      if (topFrameWidth > 0.5f) {
        paint.setStrokeWidth(topFrameWidth);
        // Side lines stop cornerRadius short of each corner: a 200-wide canvas with radius 10 gets
        // a top line from x 10 to 190.
        canvas.drawLine(bounds.left + cornerRadius, bounds.top, bounds.right - cornerRadius, bounds.top, paint);
      }

      if (bottomFrameWidth > 0.5f) {
        paint.setStrokeWidth(bottomFrameWidth);
        canvas.drawLine(bounds.left + cornerRadius, bounds.bottom, bounds.right - cornerRadius, bounds.bottom, paint);
      }
    }

    // Restoring composites the layer over the content; the paint is then returned to fill state
    // for the next call.
    canvas.restoreToCount(saveCount);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(0);
    paint.setColor(maskColor);
  }

  public float getAspectRatio() {
    return aspectRatio;
  }

  /**
   * A new ratio changes the measured size, so it requests layout rather than only a redraw.
   */
  public void setAspectRatio(float aspectRatio) {
    this.aspectRatio = aspectRatio;
    view.requestLayout();
  }

  public int getWidthMeasureSpec() {
    return widthSpec;
  }

  public int getHeightMeasureSpec() {
    return heightSpec;
  }

  public int getMaskColor() {
    return maskColor;
  }

  /**
   * Mask colour, radius and circle mode affect only drawing, so their setters just invalidate.
   */
  public void setMaskColor(int maskColor) {
    this.maskColor = maskColor;
    view.invalidate();
  }


  public float getCornerRadius() {
    return cornerRadius;
  }

  public void setCornerRadius(float cornerRadius) {
    this.cornerRadius = cornerRadius;
    view.invalidate();
  }

  public boolean isRoundAsCircle() {
    return roundAsCircle;
  }

  public void setRoundAsCircle(boolean roundAsCircle) {
    this.roundAsCircle = roundAsCircle;
    view.invalidate();
  }

  /**
   * Called from the owners' onTouchEvent; the redraw shows or clears the tint drawn in
   * drawCanvasMask.
   */
  public void setPressed(boolean pressed) {
    isPressed = pressed;
    view.invalidate();
  }
}

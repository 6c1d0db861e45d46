// Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview, 1.1.x): an ImageView
// that loads an image from a Uri, shows it with a fixed centred square crop frame, crops it to that
// frame and saves the crop as PNG to a Uri. Callbacks come on the main thread.
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    private static final int MAX_SIZE = 2048;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap source;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void startLoad(Uri sourceUri, final LoadCallback callback) {
        // Decodes on the calling thread and only posts the callback; SimpleCropView's startLoad
        // loads the image on a background thread.
        final Bitmap bitmap = sourceUri != null ? decode(sourceUri) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    callback.onError();
                    return;
                }
                source = bitmap;
                setImageBitmap(bitmap);
                callback.onSuccess();
            }
        });
    }

    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        if (source == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cropCallback.onError();
                }
            });
            return;
        }
        // Crops and writes the file on the calling thread; SimpleCropView does both on its
        // background executor.
        Rect frame = frame();
        final Bitmap cropped = Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
        final boolean saved = save(cropped, saveUri);
        handler.post(new Runnable() {
            @Override
            public void run() {
                cropCallback.onSuccess(cropped);
                if (saved) {
                    saveCallback.onSuccess(saveUri);
                } else {
                    saveCallback.onError();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null || getDrawable() == null) {
            return;
        }
        // The frame is in bitmap pixels; the drawable may be scaled for the screen density.
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale(getDrawable().getIntrinsicWidth() / (float) source.getWidth(),
                getDrawable().getIntrinsicHeight() / (float) source.getHeight());
        RectF rect = new RectF(frame());
        matrix.mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(rect, framePaint);
    }

    /** The largest centred square of the loaded image. */
    private Rect frame() {
        int size = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    private Bitmap decode(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean save(Bitmap bitmap, Uri saveUri) {
        if (saveUri == null) {
            return false;
        }
        try (OutputStream out = ContentResolver.SCHEME_FILE.equals(saveUri.getScheme())
                ? new FileOutputStream(saveUri.getPath()) : getContext().getContentResolver().openOutputStream(saveUri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}

// Stand-in for SimpleCropView's CropCallback (com.isseiaoki.simplecropview.callback, 1.1.x).
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback extends Callback {

    void onSuccess(Bitmap cropped);
}

// Stand-in for SimpleCropView's SaveCallback (com.isseiaoki.simplecropview.callback, 1.1.x).
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback extends Callback {

    void onSuccess(Uri outputUri);
}

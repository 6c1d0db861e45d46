// Stand-in for SimpleCropView's LoadCallback (com.isseiaoki.simplecropview.callback, 1.1.x).
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback extends Callback {

    void onSuccess();
}

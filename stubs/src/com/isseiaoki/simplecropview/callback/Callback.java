// Stand-in for SimpleCropView's Callback (com.isseiaoki.simplecropview.callback, 1.1.x): the failure
// half every callback shares.
package com.isseiaoki.simplecropview.callback;

public interface Callback {

    void onError();
}

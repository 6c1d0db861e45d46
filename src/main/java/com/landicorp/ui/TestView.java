/*
 * Scrollable Android view extending ScrollView, constructed from just a context passed to its
 * parent.
 */
package com.landicorp.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class TestView extends ScrollView {
    FrameLayout container;

    public TestView(Context context) {
        super(context);
    }

}

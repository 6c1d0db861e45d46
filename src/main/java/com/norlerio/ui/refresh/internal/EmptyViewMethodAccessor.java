/*
 * Contract for setting a view to show when empty, plus an internal variant.
 */
package com.norlerio.ui.refresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);

}

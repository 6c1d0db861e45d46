/*
 * Plain ListView subclass with no added behaviour.
 */
package com.norlerio.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List placed in layouts; callers only set its adapter, so it refreshes nothing by pulling.
 */
public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	/**
	 * The constructor that layout inflation uses when the view is declared in XML.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Only forwards its arguments, giving the about tab its own adapter type with the rows and list
 * handling of HomeListAdapter.
 */
package cn.norlerio.ennenergy.adapter;

import android.content.Context;

import cn.norlerio.ennenergy.model.NewsItem;

import java.util.List;

/**
 * The news list of the about tab; the same rows as HomeListAdapter.
 */
public class HomeListAdapter1 extends HomeListAdapter {

    public HomeListAdapter1(Context context, List<NewsItem> items) {
        super(context, items);
    }
}

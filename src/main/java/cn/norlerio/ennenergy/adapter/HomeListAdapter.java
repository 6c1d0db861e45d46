/*
 * Binds a list of NewsItem to rows of item_news: getView reuses a recycled row when it gets one
 * and fills its three text views from reserve1, reserve2 and created_at.
 */
package cn.norlerio.ennenergy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.model.NewsItem;

import java.util.List;

/**
 * One row per news item: title, summary and date.
 */
public class HomeListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference: the owner changes this list and then calls notifyDataSetChanged to
     * redraw.
     */
    private List<NewsItem> newsItems;

    public HomeListAdapter(Context context, List<NewsItem> items) {
        this.mContext = context;
        this.newsItems = items;
    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return newsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as id; rows carry no stable id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Only a missing row is inflated, and every field is set below on each call, so a recycled
        // row never shows another item's text.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_news, viewGroup, false);
        }
        NewsItem newsItem = newsItems.get(position);
        ((TextView) view.findViewById(R.id.news_title)).setText(newsItem.getReserve1());
        ((TextView) view.findViewById(R.id.news_summary)).setText(newsItem.getReserve2());
        ((TextView) view.findViewById(R.id.news_time)).setText(newsItem.getCreated_at());
        return view;
    }
}

/*
 * Detail screen of one news item: it takes the NewsItem from the "datas" extra and fills title,
 * time and content, with the content parsed as HTML.
 */
package cn.norlerio.ennenergy.home;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.model.NewsItem;

/**
 * One news item, handed on as the Bundle extra "datas".
 */
public class EnnDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_enn_details, null));
        // The title is fixed; only the three text views below depend on the item.
        setTitleView("新闻详情");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Requires an extras Bundle with a NewsItem under "datas", as EnnDynamicActivity puts it;
        // without one, this line fails.
        NewsItem newsItem = (NewsItem) getIntent().getExtras().getSerializable("datas");
        ((TextView) findViewById(R.id.enn_details_title)).setText(newsItem.getReserve1());
        ((TextView) findViewById(R.id.enn_details_time)).setText(newsItem.getCreated_at());
        // The content may hold simple HTML markup.
        ((TextView) findViewById(R.id.enn_details_content)).setText(Html.fromHtml(newsItem.getReserve3() == null ? "" : newsItem.getReserve3()));
    }
}

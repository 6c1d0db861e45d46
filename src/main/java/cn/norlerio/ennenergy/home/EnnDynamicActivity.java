/*
 * News list screen: getNetworkData fetches items through API.getNews into ennDatas, which the
 * HomeListAdapter shows, and a tap serializes the tapped item into EnnDetailsActivity. The fetch
 * runs once in onCreate and again whenever the network button is tapped. Loading toggles the
 * progress, the empty view and the retry button.
 */
package cn.norlerio.ennenergy.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.HomeListAdapter;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.model.NewsItem;

import com.norlerio.net.JSONArrayResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 燃气动态: the news list; a tap opens the item's details.
 */
public class EnnDynamicActivity extends BaseActivity {

    /**
     * The same list object the adapter holds, so it is refilled in place and never replaced.
     */
    private ArrayList<NewsItem> ennDatas = new ArrayList<>();
    private HomeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_enn_dynamic, null));
        setTitleView("燃气动态");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Retry after a failed load; it repeats the whole fetch.
        getNetButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetworkData();
            }
        });

        ListView listView = (ListView) findViewById(R.id.enn_dynamic_list);
        adapter = new HomeListAdapter(this, ennDatas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped item travels to the details screen under "datas", the key
                // EnnDetailsActivity reads.
                bundle.putSerializable("datas", ennDatas.get(position));
                Intent intent = new Intent(EnnDynamicActivity.this, EnnDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        getNetworkData();
    }

    private void getNetworkData() {
        // The retry button is hidden while a request runs and shown again only on error.
        setNetworkVisibility(false);
        setProgressVisibility(true);
        API.getNews(20, new JSONArrayResponseHandler<NewsItem>(NewsItem.class) {
            @Override
            public void onResponse(int code, String message, List<NewsItem> data) {
                setProgressVisibility(false);
                // Clearing first keeps the list equal to the latest answer; 0 items shows the
                // empty view instead of stale rows.
                ennDatas.clear();
                ennDatas.addAll(data);
                setEmptyVisibility(data.size() == 0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(int code, String message, Throwable throwable) {
                setProgressVisibility(false);
                // On failure the list keeps its earlier items, and no empty view is set.
                setNetworkVisibility(true);
            }
        });
    }
}

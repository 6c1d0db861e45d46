/*
 * Shows a list of news items and opens a detail screen for the tapped one. onCreateView inflates
 * the layout, registers with the default EventBus, reads the card id, wires the list to a
 * HomeListAdapter1 over ennDatas, then requests five news items. The response handler refills the
 * ennDatas list given to the adapter and calls notifyDataSetChanged.
 */
package cn.norlerio.ennenergy.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.HomeListAdapter1;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.home.EnnDetailsActivity;
import cn.norlerio.ennenergy.model.NewsItem;
import cn.norlerio.ennenergy.utils.AnyEventType;

import com.norlerio.net.JSONArrayResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentAbout extends Fragment {
    private final static String TAG = "FragmentAbout";

    private View view;
    private DBHelper dbHelper;

    private HomeListAdapter1 adapter;
    private String cardId;

    private ListView listView;

    /**
     * Cleared and refilled in place, never reassigned, so the list handed to the adapter in
     * initView stays the one being updated.
     */
    private ArrayList<NewsItem> ennDatas = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_about, null);
        // Balanced by the unregister in onDestroyView so each new view registers once; EventBus
        // rejects registering a subscriber twice.
        EventBus.getDefault().register(this);
        dbHelper = DBHelper.getInstance();
        cardId   = dbHelper.getCardId(getActivity());
        initView();
        bindData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-reads the card id whenever any AnyEventType is posted, so the field follows changes made
     * elsewhere while this view exists.
     */
    @Subscribe
    public void onEvent(AnyEventType any) {
        cardId   = dbHelper.getCardId(getActivity());
    }
    /**
     * 控件初始化
     */
    private void initView() {
        //首页列表
        listView = (ListView) view.findViewById(R.id.home_listView);
        adapter = new HomeListAdapter1(getActivity(), ennDatas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // No header is added to this list, so position indexes ennDatas directly; the
                // whole NewsItem goes to the detail screen as a Serializable extra under the key
                // datas.
                bundle.putSerializable("datas", ennDatas.get(position));
                Intent intent = new Intent(getActivity(), EnnDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void bindData() {
        getNetworkData();
    }

    /**
     * 网络数据请求
     */
    private void getNetworkData() {
        API.getNews(5, new JSONArrayResponseHandler<NewsItem>(NewsItem.class) {
            @Override
            public void onResponse(int statusCode, @NonNull String message, @NonNull List<NewsItem> data) {
                //成功
                if (data.size() > 0) {
                    // An empty result leaves the items already shown in place rather than clearing
                    // the list.
                    ennDatas.clear();
                    ennDatas.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(int statusCode, @NonNull String message, @NonNull Throwable throwable) {
                // On failure the list contents are unchanged and only redrawn.
                adapter.notifyDataSetChanged();
            }
        });
    }
}

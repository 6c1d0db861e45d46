/*
 * Shows a pull-to-refresh list of business halls fetched from the server. onCreate inflates the
 * layout, wires the toolbar and the list, then runs a first load, and each later swipe triggers
 * another load through the same bindData. The hallItems list is shared with the adapter, so each
 * response replaces its contents in place and notifies the adapter instead of building a new one.
 */
package cn.norlerio.ennenergy.about;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.BusinessHallAdapter;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.model.BusinessHallItem;

import com.norlerio.net.JSONArrayResponseHandler;
import com.norlerio.ui.CustomToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusinessHallListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;

    private ListView listView;

    private BusinessHallAdapter adapter;


    /**
     * The adapter keeps this exact list, so it must be changed in place (clear, then addAll) for
     * notifyDataSetChanged to show the new rows.
     */
    private List<BusinessHallItem> hallItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(this, R.layout.activity_business_hall_list, null);
        setDetaileView(contentView);

        initToolbar();
        // initView has to run before bindData, because the response callbacks use adapter and
        // refreshLayout, which are only assigned there.
        initView();
        bindData(false);
    }

    private void initToolbar() {
        setTitleView("营业网点");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_business_hall_refresh);
        listView = (ListView) findViewById(R.id.activity_business_hall_list);

        adapter = new BusinessHallAdapter(this, hallItems);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                bindData(true);
            }


        });
    }

    /**
     * isRefresh is true only when called from the swipe listener, where the swipe spinner is
     * already showing, so the page progress indicator appears only on the first load. Both
     * callbacks hide both indicators, so the screen stops spinning whether the request succeeds or
     * fails.
     */
    private void bindData(boolean isRefresh) {
        if (!isRefresh) {
            setProgressVisibility(true);
        }
        API.getBusinessHalls(new JSONArrayResponseHandler<BusinessHallItem>(BusinessHallItem.class) {
            @Override
            public void onResponse(int responseCode, String responseMsg, List<BusinessHallItem> items) {
                System.out.println(Arrays.toString(items.toArray()));
                // Clearing first makes each refresh replace the old rows rather than append a
                // second copy of them.
                hallItems.clear();
                hallItems.addAll(items);
                adapter.notifyDataSetChanged();
                setProgressVisibility(false);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(int responseCode, String responseMsg, Throwable t) {
                CustomToast.showShort(responseMsg);
                setProgressVisibility(false);
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

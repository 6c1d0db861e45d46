/*
 * Lets the user pick which of their gas cards is the current one. On create it builds the list
 * with a hidden confirm button as footer, then asks the server for the user's cards. The network
 * button asks again. When cards arrive, the list shows them, the footer appears and the stored
 * card is pre-selected. Tapping a row moves selectorPosition. The footer button saves that card as
 * the current card, posts an AnyEventType on the default EventBus and closes the screen.
 */
package cn.norlerio.ennenergy.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.SwitchListAdapter;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.model.CardItem;
import cn.norlerio.ennenergy.utils.AnyEventType;

import com.norlerio.net.JSONArrayResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SwitchActivity extends BaseActivity {
    private SwitchListAdapter switchListAdapter;
    /**
     * Created in initView, which must run before getNetData so that the response can fill it.
     */
    private List<CardItem> listDatas;
    private ListView switch_list;
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        getNetData();
    }

    private void initData() {

    }

    private void initView() {
        listDatas = new ArrayList<>();

        View view = LayoutInflater.from(this).inflate(R.layout.activity_switch, null);
        setDetaileView(view);
        setTitleView("切换卡号");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getNetButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData();
            }
        });

        switch_list = (ListView) findViewById(R.id.switch_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.item_button, null);
        switch_list.addFooterView(footerView);
        switchListAdapter = new SwitchListAdapter(SwitchActivity.this, listDatas);
        switch_list.setAdapter(switchListAdapter);

        // Stays hidden until a non-empty card list arrives, so confirming needs at least one card.
        footerView.setVisibility(View.GONE);
        footerView.findViewById(R.id.item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the selected card's number as the current card, then announces the change
                // through the event bus.
                DBHelper.getInstance().setCardId(SwitchActivity.this, listDatas.get(selectorPosition).cardno);
                EventBus.getDefault().post(new AnyEventType());
                finish();
            }
        });

        switch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the adapter's selection and selectorPosition track the tapped row, which
                // keeps the highlight and the saved card in step.
                switchListAdapter.setSelectedPosition(position);
                switchListAdapter.notifyDataSetInvalidated();
                selectorPosition = position;
            }
        });

    }

    /**
     * Starts at 0 and keeps its value when no returned card matches the stored one.
     */
    int selectorPosition = 0;

    public void getNetData() {
        // Hides the network-error view before the request; the error callback shows it again.
        setNetworkVisibility(false);
        setProgressVisibility(true);
        DBHelper db = DBHelper.getInstance();
        API.getCardByAuser(db.getUserId(SwitchActivity.this),
                new JSONArrayResponseHandler<CardItem>(CardItem.class) {
                    @Override
                    public void onResponse(int code, String message, List<CardItem> data) {
                        setProgressVisibility(false);
                        // An empty result shows the empty view and hides the footer, and the
                        // previous listDatas is kept.
                        if (data.size() > 0) {
                            footerView.setVisibility(View.VISIBLE);
                            setEmptyVisibility(false);
                            listDatas.clear();
                            listDatas.addAll(data);
                            for (int i = 0; i < listDatas.size(); i++) {
                                // Finds the stored card's index; with repeated numbers the last
                                // match wins. Example: cards A, B, C with B stored give
                                // selectorPosition 1.
                                if (listDatas.get(i).cardno.equals(DBHelper.getInstance().getCardId(SwitchActivity.this))) {
                                    selectorPosition = i;
                                }
                            }
                            switchListAdapter.setSelectedPosition(selectorPosition);
                        } else {
                            setEmptyVisibility(true);
                            footerView.setVisibility(View.GONE);
                        }

                        switchListAdapter.notifyDataSetInvalidated();
                    }

                    @Override
                    public void onErrorResponse(int code, String message, Throwable error) {
                        setNetworkVisibility(true);
                        setProgressVisibility(false);
                    }
                });
    }

}

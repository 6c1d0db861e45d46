/*
 * Lists a card's meter-reading history and offers a card picker. onCreate attaches the layout and
 * sets up the title bar. initView then connects the list to MeterRecordAdapter over meterItems and
 * fills the spinner the same way the analysis screen does. Each selected card goes through
 * bindData into loadData, which calls API.getMeterByCard. loadData merges the returned rows into
 * meterItems according to its page and pull-to-refresh arguments, then notifies the adapter.
 */
package cn.norlerio.ennenergy.query;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.MeterRecordAdapter;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.model.MeterItem;

import com.android.volley.VolleyError;
import com.norlerio.net.JSONArrayResponseHandler;
import com.norlerio.net.ResponseHandler;
import com.norlerio.ui.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeterRecordActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private MeterRecordAdapter adapter;
    /**
     * Given to the adapter when it is built and only ever changed in place with clear and addAll.
     * Each change is followed by notifyDataSetChanged.
     */
    private List<MeterItem> meterItems = new ArrayList<>();
    /**
     * The last page loadData merged; set to 0 after a pull-to-refresh.
     */
    private int currentPage = 0;
    /**
     * Set by bindData just before each request.
     */
    private String userId;
    private Spinner his_card_tv;
    private String cardId;
    private ArrayList<String> data_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout goes to setDetaileView before initView looks up its views.
        View view = View.inflate(this, R.layout.activity_meter_record, null);
        setDetaileView(view);
        initToolBar();
        initView();
    }

    private void initToolBar() {
        setTitleView("抄表流水");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        his_card_tv = (Spinner) findViewById(R.id.his_card_tv);
        listView = (PullToRefreshListView) findViewById(R.id.activity_meter_record_list);
        // The adapter is created only when the list view is found in the layout.
        if (listView != null) {
            adapter = new MeterRecordAdapter(this, meterItems);
            listView.setAdapter(adapter);
        }

        data_list = new ArrayList<String>();
        setSpinner();
        //加载数据
        his_card_tv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cardId = parent.getItemAtPosition(position).toString();
                bindData(cardId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setSpinner() {
        setProgressVisibility(true);
        // Same rule as the analysis screen: only 11-character user ids fetch their card list. Any
        // other id gets the stored card alone and loads it at once.
        if (DBHelper.getInstance().getUserId(this).length() == 11) {
            API.getCardByAuser(DBHelper.getInstance().getUserId(this), new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                    setProgressVisibility(false);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            // The stored card comes first and server entries equal to it are
                            // skipped, so the first selection is the stored card.
                            data_list.add(DBHelper.getInstance().getCardId(MeterRecordActivity.this));
                            for (int i = 0; i < data.length(); i++) {
                                if (!DBHelper.getInstance().getCardId(MeterRecordActivity.this).equals(data.getJSONObject(i).getString("cardno"))) {
                                    data_list.add(data.getJSONObject(i).getString("cardno"));
                                }
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MeterRecordActivity.this, R.layout.drop_down_item, data_list);
                            adapter.setDropDownViewResource(R.layout.drop_down_item);
                            his_card_tv.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setProgressVisibility(false);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    setProgressVisibility(false);
                    // Shows the Volley error text; the spinner stays empty and no records are
                    // requested.
                    Toast.makeText(MeterRecordActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            data_list.add(DBHelper.getInstance().getCardId(MeterRecordActivity.this));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MeterRecordActivity.this, R.layout.drop_down_item, data_list);
            adapter.setDropDownViewResource(R.layout.drop_down_item);
            his_card_tv.setAdapter(adapter);
            bindData(DBHelper.getInstance().getCardId(MeterRecordActivity.this));
        }
    }


    /**
     * Always loads page 1 without pull-to-refresh, so choosing a card clears the rows of the
     * previous card.
     */
    private void bindData(String cardId) {
        // 发送请求获取数据
        userId = DBHelper.getInstance().getUserId(this);
        // userId must be set just above, because loadData's request reads the field. A card's
        // list always starts at page 1, so a newly chosen card replaces the rows shown.
        loadData(cardId, 1, false);
    }

    private void loadData(final String cardId, final int page, final boolean isPullToRefresh) {
        setProgressVisibility(true);
        // 访问的接口,和输入参数
        API.getMeterByCard(userId, cardId, new JSONArrayResponseHandler<MeterItem>(MeterItem.class) {
            @Override
            public void onResponse(int code, String message, List<MeterItem> result) {
                // Pull-to-refresh replaces all rows and resets currentPage to 0. A normal load
                // clears only for page 1 and otherwise appends: page 2 adds its rows after page
                // 1's and sets currentPage to 2.
                if (isPullToRefresh) {
                    meterItems.clear();
                    meterItems.addAll(result);
                    currentPage = 0;
                } else {
                    if (page == 1)
                        meterItems.clear();
                    meterItems.addAll(result);
                    currentPage = page;
                }
                // Needed because meterItems was changed in place, so the list view must be told to
                // redraw.
                adapter.notifyDataSetChanged();
                setProgressVisibility(false);
            }

            @Override
            public void onErrorResponse(int code, String message, Throwable e) {
                // Each branch shows the response message as a short toast, and the rows already
                // shown stay unchanged.
                if (isPullToRefresh) {
                    Toast.makeText(MeterRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    if (page == 1)
                        Toast.makeText(MeterRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(MeterRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                setProgressVisibility(false);
            }
        });

    }
}

/*
 * Shows the payment history of a gas card, with a spinner to choose which card's records appear.
 * On create, setSpinner fills data_list. A user id of exactly 11 characters gets its cards from
 * the server, with the stored card first. Any other id gets only the stored card, and its records
 * load at once. Choosing a spinner item calls bindData, then loadData, which puts the server's
 * PaymentItem list into paymentItems. paymentItems is the list backing the shared
 * PayingRecordAdapter.
 */
package cn.norlerio.ennenergy.query;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.PayingRecordAdapter;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.model.PaymentItem;

import com.android.volley.VolleyError;
import com.norlerio.net.JSONArrayResponseHandler;
import com.norlerio.net.ResponseHandler;
import com.norlerio.ui.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费记录
 */

public class PayingRecordActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private Spinner his_card_tv;
    private PayingRecordAdapter adapter;
    /**
     * Backs the list adapter and is changed in place, so notifyDataSetChanged is enough to redraw
     * it.
     */
    private List<PaymentItem> paymentItems = new ArrayList<>();
    private String cardId;
    /**
     * Last page merged by a non-refresh load; a refresh resets it to 0.
     */
    private int currentPage = 0;
    private String userId;
    /**
     * Card numbers shown in the spinner; the stored card is always added first.
     */
    private ArrayList<String> data_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is attached before initView so that its findViewById calls can find the list
        // and spinner.
        setDetaileView(View.inflate(this, R.layout.activity_paying_record, null));
        initToolBar();
        initView();
    }

    private void initToolBar() {
        setTitleView("缴费流水");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {

        his_card_tv = (Spinner) findViewById(R.id.his_card_tv);
        listView = (PullToRefreshListView) findViewById(R.id.activity_paying_record_list);
        // The adapter exists only if the list view is found, and loadData's success path calls
        // notifyDataSetChanged on it.
        if (listView != null) {
            adapter = new PayingRecordAdapter(this, paymentItems);
            listView.setAdapter(adapter);
        }

        // Created before setSpinner, which adds entries to it in both branches.
        data_list = new ArrayList<>();

        setSpinner();


        his_card_tv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Records the chosen card, then loads page 1 of its payments.
                cardId = adapterView.getItemAtPosition(i).toString();
                bindData(cardId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void setSpinner() {
        setProgressVisibility(true);
        // Only an 11-character user id fetches cards from the server; any other id uses the single
        // stored card.
        if (DBHelper.getInstance().getUserId(this).length() == 11) {
            API.getCardByAuser(DBHelper.getInstance().getUserId(this), new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                    setProgressVisibility(false);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // For any code other than 200 nothing is added, so the spinner keeps no
                        // adapter.
                        if (jsonObject.getInt("code") == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            data_list.add(DBHelper.getInstance().getCardId(PayingRecordActivity.this));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Skips the server copy of the stored card. Example: stored card A
                                // and server cards A and B give the list A, B.
                                if (!DBHelper.getInstance().getCardId(PayingRecordActivity.this).equals(jsonArray.getJSONObject(i).getString("cardno"))) {
                                    data_list.add(jsonArray.getJSONObject(i).getString("cardno"));
                                }
                            }
                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(PayingRecordActivity.this,
                                    R.layout.drop_down_item,
                                    data_list);
                            adapter.setDropDownViewResource(R.layout.drop_down_item);
                            // This branch never calls bindData itself, so records load only
                            // through the selection listener.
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
                    Toast.makeText(PayingRecordActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            data_list.add(DBHelper.getInstance().getCardId(PayingRecordActivity.this));
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(PayingRecordActivity.this,
                    R.layout.drop_down_item,
                    data_list);
            adapter.setDropDownViewResource(R.layout.drop_down_item);
            his_card_tv.setAdapter(adapter);
            // The stored card's records are loaded directly, without waiting for a selection.
            bindData(DBHelper.getInstance().getCardId(PayingRecordActivity.this));
        }
    }

    /**
     * 绑定数据
     */
    private void bindData(String cardId) {
        // Re-read on every bind because loadData sends userId with each request.
        userId = DBHelper.getInstance().getUserId(this);
        //请求数据
        loadData(cardId, 1, false);
    }

    private void loadData(String cardId, final int page, final boolean needRefresh) {
        setProgressVisibility(true);
        API.getPaymentRecordsByCard(userId,
                cardId,
                new JSONArrayResponseHandler<PaymentItem>(PaymentItem.class) {
                    @Override
                    public void onResponse(int statusCode, String message, List<PaymentItem> items) {
                        // A refresh replaces the list and resets the page. Otherwise page 1
                        // replaces the list and a later page appends to it. Example: page 1 then
                        // page 2 leave both pages' items, with currentPage 2.
                        if (needRefresh) {
                            paymentItems.clear();
                            paymentItems.addAll(items);
                            currentPage = 0;
                        } else {
                            if (page == 1) {
                                paymentItems.clear();
                            }

                            paymentItems.addAll(items);
                            currentPage = page;
                        }

                        adapter.notifyDataSetChanged();
                        setProgressVisibility(false);
                    }

                    @Override
                    public void onErrorResponse(int statusCode, String message, Throwable err) {
                        // In each case the server message is shown, and the list is left as it
                        // was.
                        if (needRefresh) {
                            Toast.makeText(PayingRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if (page == 1) {
                            // 首次加载失败
                            Toast.makeText(PayingRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            // 加载更多失败
                            Toast.makeText(PayingRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        setProgressVisibility(false);
                    }
                });
    }
}

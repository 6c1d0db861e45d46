/*
 * Runs the first step of paying a card: the user's cards are listed in a spinner, the chosen
 * card's address and balance are shown, and an amount is entered. The card number and amount are
 * then handed to PayCostTwoActivity. initView sets up the back button and the amount filter, then
 * calls setSpinner, which fills data_list from the server's card list or from the single stored
 * card. Choosing a spinner entry, and the first server load, go through getReportData, which
 * records selectItem and fetches that card's details. The pay button reads data_list at
 * selectItem, so the two must stay in step.
 */
package cn.norlerio.ennenergy.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.main.MainActivity;
import cn.norlerio.ennenergy.model.CardItem;

import com.norlerio.net.JSONArrayResponseHandler;
import com.norlerio.net.JSONObjectResponseHandler;
import com.norlerio.ui.CustomToast;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PayCostOneActivity extends BaseActivity {
    private static final String TAG = "PayCostOneActivity";

    /**
     * The spinner's adapter wraps data_list itself, so spinner positions are data_list indexes.
     */
    private Spinner insure_card_tv;
    private TextView insure_add_tv;
    private TextView insure_balance_tv;
    private EditText insure_money;
    /**
     * Card numbers in spinner order; the stored card, when there is one, comes first.
     */
    private ArrayList<String> data_list;
    private DBHelper dbHelper;
    /**
     * Index into data_list of the card whose details are shown and which is sent when paying.
     */
    private int selectItem;
    private ArrayList<CardItem> datasArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initListener() {
        findViewById(R.id.pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means no card was loaded, so paying is refused with a prompt to
                // bind a card first.
                if (data_list.size() > 0) {
                    if (TextUtils.isEmpty(insure_money.getText().toString().trim())) {
                        CustomToast.showShort("金额不可以为空");
                    }else {
                        // finish runs before the next screen starts, so this screen is not in the
                        // back stack behind it.
                        finish();
                        Intent intent = new Intent(PayCostOneActivity.this, PayCostTwoActivity.class);
                        Bundle bundle = new Bundle();
                        // The card number sent under "datas" is read back by PayCostTwoActivity as
                        // its cardId.
                        bundle.putString("datas", data_list.get(selectItem));
                        bundle.putString("money", insure_money.getText().toString().trim());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    CustomToast.showShort("请先绑卡");
                }
            }
        });
        insure_card_tv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getReportData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initView() {
        Log.i(TAG, "message" + getIntent().getAction());
        dbHelper = DBHelper.getInstance();
        data_list = new ArrayList<>();
        datasArray = new ArrayList<>();
        setTitleView(R.string.pay_cost);
        // The action "message" makes back simply close the screen. Any other action, including
        // none, makes back open MainActivity and then finish.
        if ("message".equals(getIntent().getAction())) {
            getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PayCostOneActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
        setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_pay_cost_one, null));
        insure_card_tv = (Spinner) findViewById(R.id.insure_card_tv);
        insure_add_tv = (TextView) findViewById(R.id.insure_add_tv);
        insure_balance_tv = (TextView) findViewById(R.id.insure_balance_tv);
        insure_money = ((EditText) findViewById(R.id.insure_money));
        // a leading "." becomes "0."; no third decimal once two are present
        insure_money.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Typing "." into an empty field is replaced by "0.".
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                // Worked example: dest "12.34" has the point at index 2, and the substring ".34"
                // has length 3. Any insertion after the point then returns "" and is dropped,
                // while an insertion before the point still passes.
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    int mlength = dest.toString().substring(index).length();
                    if (mlength == 3 && dstart > index) {
                        return "";
                    }
                }
                // Returning null keeps the typed input unchanged.
                return null;
            }
        }});
        setSpinner();
    }

    private void setSpinner() {
        setProgressVisibility(true);
        // A user id of exactly 11 characters takes the server path that lists all of the user's
        // cards. Any other length uses only the card id stored locally.
        if (dbHelper.getUserId(this).length() == 11) {
            API.getCardByAuser(dbHelper.getUserId(this), new JSONArrayResponseHandler<CardItem>(CardItem.class) {
                @Override
                public void onResponse(int code, String message, List<CardItem> list) {
                    setProgressVisibility(false);
                    // The stored card goes first so it is the default entry, and the loop leaves
                    // it out of the server list. Stored "B" with a server list of A, B, C gives B,
                    // A, C.
                    String near_cardId = dbHelper.getCardId(PayCostOneActivity.this);
                    if (!StringUtil.isEmpty(near_cardId)) {
                        data_list.add(near_cardId);
                    }
                    for (CardItem item : list) {
                        if (StringUtil.isEmpty(near_cardId)) {
                            data_list.add(item.cardno);
                        } else {
                            if (!near_cardId.equals(item.cardno)) {
                                data_list.add(item.cardno);
                            }
                        }
                    }
                    final ArrayAdapter adapter = new ArrayAdapter(PayCostOneActivity.this, R.layout.drop_down_item, data_list);
                    adapter.setDropDownViewResource(R.layout.drop_down_item);
                    insure_card_tv.setAdapter(adapter);
                    // This tests the server list, not data_list. With a stored card and an empty
                    // server list, data_list has one entry but no details are fetched here.
                    if (list.size() > 0) {
                        selectItem = 0;
                        getReportData(selectItem);
                    }
                }

                @Override
                public void onErrorResponse(int code, String message, Throwable t) {
                    setProgressVisibility(false);
                    CustomToast.showShort(message);
                }
            });
        } else {
            // In the single-card path the stored card is the only entry. Its details are fetched
            // directly rather than through getReportData, so selectItem keeps its default of 0.
            data_list.add(dbHelper.getCardId(this));
            final ArrayAdapter adapter = new ArrayAdapter(PayCostOneActivity.this, R.layout.drop_down_item, data_list);
            adapter.setDropDownViewResource(R.layout.drop_down_item);
            insure_card_tv.setAdapter(adapter);
            API.getUserInfoByCard(dbHelper.getCardId(PayCostOneActivity.this), new JSONObjectResponseHandler<CardItem>(CardItem.class) {
                @Override
                public void onResponse(int code, String message, CardItem item) {
                    setProgressVisibility(false);
                    insure_add_tv.setText(item.address);
                    insure_balance_tv.setText(item.balance);
                }

                @Override
                public void onErrorResponse(int code, String message, Throwable t) {
                    setProgressVisibility(false);
                    CustomToast.showShort(message);
                }
            });
        }
    }

    /**
     * Keeps selectItem equal to the card whose details are being requested, so pay sends the card
     * on screen.
     */
    private void getReportData(int position) {
        selectItem = position;
        getBalanceByCard(position);
    }

    private void getBalanceByCard(final int position) {
        setProgressVisibility(true);
        // position must be a valid index into data_list. The progress indicator, shown just above,
        // is hidden on both success and error.
        API.getUserInfoByCard(data_list.get(position), new JSONObjectResponseHandler<CardItem>(CardItem.class) {
            @Override
            public void onResponse(int code, String message, CardItem item) {
                setProgressVisibility(false);
                insure_add_tv.setText(item.address);
                insure_balance_tv.setText(item.balance);
            }

            @Override
            public void onErrorResponse(int code, String message, Throwable t) {
                setProgressVisibility(false);
                CustomToast.showShort(message);
            }
        });

    }

}

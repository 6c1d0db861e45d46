/*
 * Runs a screen that changes the phone number held for a card, using three server calls in
 * sequence. On creation it fills a card spinner, from the server or from the locally stored card,
 * and each selection loads that card's name, address and current phone through updatePhone1. The
 * code button sends the typed new number through updatePhone2 and keeps it in newPhone. The
 * confirm button sends that newPhone with the typed code through updatePhone3, so getCode must run
 * before submit. Success shows a dialog that closes the screen, while failure offers a retry that
 * clears the inputs, or a cancel.
 */
package cn.norlerio.ennenergy.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.widget.AnnounceDialog;
import cn.norlerio.ennenergy.widget.AnnounceTwoDialog;

import com.android.volley.VolleyError;
import com.norlerio.net.ResponseHandler;
import com.norlerio.ui.CustomToast;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameView;
    private TextView addressView;
    private TextView oldPhoneView;
    private EditText newPhoneView;
    private TextView actionCodeView;
    private EditText codeView;
    private Button actionSureView;

    /**
     * The account and the selected card that every API call on this screen sends; bindData and the
     * spinner listener fill them.
     */
    private String userID;
    private String cardId;
    private DBHelper dbHelper;

    private AnnounceDialog dialog;
    private AnnounceTwoDialog dialogTwo;



    /**
     * Set only by getCode and read by submit, so it stays null until a number has been entered and
     * a code requested.
     */
    private String newPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes through setDetaileView, and initView's findViewById calls come after it
        // so they can find its views.
        View view = View.inflate(this, R.layout.activity_update_phone, null);
        setDetaileView(view);
        initToolbar();
        initView();

    }

    private Spinner his_card_tv;

    private void initToolbar() {
        // dbHelper is assigned here, and initView runs afterwards, because setSpinner reads it
        // immediately.
        dbHelper = DBHelper.getInstance();
        setTitleView("修改手机号");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        his_card_tv = (Spinner) findViewById(R.id.his_card_tv);
        nameView = (TextView) findViewById(R.id.activity_update_phone_name);
        addressView = (TextView) findViewById(R.id.activity_update_phone_address);
        oldPhoneView = (TextView) findViewById(R.id.activity_update_phone_old_phone);
        newPhoneView = (EditText) findViewById(R.id.activity_update_phone_new_phone);
        actionCodeView = (TextView) findViewById(R.id.activity_update_phone_action_code);
        codeView = (EditText) findViewById(R.id.activity_update_phone_code);
        actionSureView = (Button) findViewById(R.id.activity_update_phone_action_sure);

        actionSureView.setOnClickListener(this);
        actionCodeView.setOnClickListener(this);

        // The list must exist before setSpinner, which appends to it in both branches.
        data_list = new ArrayList<String>();
        setSpinner();
        his_card_tv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection updates the shared cardId and reloads the owner details for that
                // card.
                cardId = parent.getItemAtPosition(position).toString();
                bindData(cardId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private ArrayList<String> data_list;

    private void setSpinner() {
        setProgressVisibility(true);
        // With an 11-character stored user id, the cards are fetched from the server; otherwise
        // the spinner shows only the locally stored card.
        if (dbHelper.getUserId(this).length() == 11) {
            API.getCardByAuser(dbHelper.getUserId(this), new ResponseHandler() {
                @Override
                public void onResponse(String body) {
                    setProgressVisibility(false);
                    try {
                        JSONObject json = new JSONObject(body);
                        if (json.getInt("code") == 200) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            // The locally stored card is placed first so it becomes the default
                            // selection, and server entries equal to it are skipped; stored "A"
                            // with server cards [A, B] gives [A, B], not [A, A, B].
                            String real = dbHelper.getCardId(UpdatePhoneActivity.this);
                            if (!StringUtil.isEmpty(real)) {
                                data_list.add(real);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if(StringUtil.isEmpty(real)) {
                                    data_list.add(jsonArray.getJSONObject(i).getString("cardno"));
                                }else if(!real.equals(jsonArray.getJSONObject(i).getString("cardno"))){
                                    data_list.add(jsonArray.getJSONObject(i).getString("cardno"));
                                }
                            }
                            // The adapter is attached only when the code is 200; any other code
                            // leaves the spinner empty and no details are loaded.
                            ArrayAdapter adapter = new ArrayAdapter<String>(UpdatePhoneActivity.this, R.layout.drop_down_item, data_list);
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
                    CustomToast.showShort(error.toString());
                }
            });
        } else {
            // Only the locally stored card is listed, and its details are loaded right away
            // without waiting for a selection.
            data_list.add(dbHelper.getCardId(this));
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.drop_down_item, data_list);
            adapter.setDropDownViewResource(R.layout.drop_down_item);
            his_card_tv.setAdapter(adapter);
            bindData(dbHelper.getCardId(this));
        }
    }

    private void bindData(String cardId) {
        setProgressVisibility(true);
        // userID is re-read every time a card is bound, so getCode and submit send the id from the
        // most recent binding.
        userID = dbHelper.getUserId(this);
        API.updatePhone1(userID, cardId, new ResponseHandler() {
            @Override
            public void onResponse(String body) {
                setProgressVisibility(false);
                try {
                    JSONObject json = new JSONObject(body);
                    // Only a 200 code overwrites the three fields; other codes leave whatever they
                    // showed before.
                    if (json.getInt("code") == 200) {
                        JSONObject data = json.getJSONObject("data");
                        nameView.setText(data.getString("cardname"));
                        addressView.setText(data.getString("address"));
                        oldPhoneView.setText(data.getString("telephone"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setProgressVisibility(false);
                CustomToast.showShort(error.toString());
            }
        });
    }

    /**
     * Both clickable views registered in initView dispatch here by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_update_phone_action_code:
                getCode();
                break;
            case R.id.activity_update_phone_action_sure:
                submit();
                break;
            default:
        }
    }

    /**
     * 提交标识
     */
    private void submit() {
        // Only the code is checked here; the phone number sent is the one captured by the last
        // getCode, so edits made to the field after requesting a code are not submitted.
        String code = codeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        API.updatePhone3(userID, cardId, newPhone, code, new ResponseHandler() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // Any code other than 200 is treated as a failed change and opens the retry
                    // dialog.
                    if (json.getInt("code") == 200) {
                        sure();
                    } else {
                        failure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // The number is stored before the empty check, so an empty entry also replaces the value
        // submit would send.
        newPhone = newPhoneView.getText().toString().trim();
        if (TextUtils.isEmpty(newPhone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        API.updatePhone2(userID, cardId, newPhone, new ResponseHandler() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // The server's message is shown whatever the code, so the user sees either the
                    // confirmation or the reason for refusal.
                    Toast.makeText(UpdatePhoneActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void sure() {
        showDialog("修改成功！");
    }

    private void failure() {
        // One dialog instance is reused, and its actions are set again on each failure.
        if (dialogTwo == null) {
            dialogTwo = new AnnounceTwoDialog(this);
        }
        dialogTwo.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry clears both inputs, so the user has to enter a number and request a new
                // code again.
                dialogTwo.dismiss();
                newPhoneView.setText("");
                codeView.setText("");
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialogTwo.setMessage("很遗憾，手机号码修改失败！");
        dialogTwo.show();
    }

    private void showDialog(String str) {
        // The dialog and its "back" action are built once; later calls only change the message,
        // and the action closes the screen.
        if (dialog == null) {
            dialog = new AnnounceDialog(this);
            dialog.setAction("返回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    dialog.dismiss();
                }
            });
        }
        dialog.setMessage(str);
        dialog.show();
    }

}

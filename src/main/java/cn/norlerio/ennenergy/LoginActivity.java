/*
 * Login screen: it checks that both fields are filled, then sends them through API.login while a
 * progress indicator shows. On a 200 answer it stores the phone as user id and the first card as
 * current card, posts an AnyEventType on the default EventBus so subscribers reload, then closes.
 * Any other answer only shows the server's message and leaves the screen open for another try.
 */
package cn.norlerio.ennenergy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.utils.AnyEventType;

import com.android.volley.VolleyError;
import com.norlerio.net.ResponseHandler;
import com.norlerio.ui.CustomToast;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with phone number and password. On success the phone number becomes the user id and
 * every tab is told to refresh.
 */
public class LoginActivity extends BaseActivity {
    private EditText phoneView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_login, null));
        setTitleView("登录");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneView = (EditText) findViewById(R.id.login_phone);
        passwordView = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Empty input is caught here and never reaches the server.
     */
    private void login() {
        // The phone is trimmed because it becomes the stored user id; the password is sent exactly
        // as typed.
        final String phone = phoneView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            CustomToast.showShort(R.string.fill_out);
            return;
        }
        // Both callbacks hide the progress again, so it never stays up after an answer or a
        // network error.
        setProgressVisibility(true);
        API.login(phone, password, new ResponseHandler() {
            @Override
            public void onResponse(String s) {
                setProgressVisibility(false);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The message is shown for every code, failures included; a reply without
                    // message or code ends in the catch below.
                    CustomToast.showShort(jsonObject.getString("message"));
                    if (jsonObject.getInt("code") == 200) {
                        // Stored before the event is posted, so listeners that read DBHelper see
                        // the new user.
                        DBHelper.getInstance().setUserId(LoginActivity.this, phone);
                        // The account's first card (none: no card) becomes the current card before the
                        // tabs refresh, so the home title shows it and no guest card stays current.
                        JSONArray cards = jsonObject.getJSONObject("data").optJSONArray("cards");
                        DBHelper.getInstance().setCardId(LoginActivity.this, cards != null && cards.length() > 0 ? cards.getString(0) : "");
                        EventBus.getDefault().post(new AnyEventType());
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setProgressVisibility(false);
                CustomToast.showShort(volleyError.toString());
            }
        });
    }
}

/*
 * Runs the second step of paying: the card number and amount passed as "datas" and "money" are
 * shown, the user picks Alipay or WeChat Pay, and payment starts for the amount in cents. For
 * Alipay, getPay asks the server for an order string. getPayTreasure then runs the SDK's payV2 on
 * a new thread and posts the result map to mHandler, which shows the outcome on the main thread.
 * For WeChat Pay, wxPay asks the server for prepay fields and sends a PayReq through the IWXAPI
 * registered in onCreate. cardId, userId and orderInfo are shared between these steps.
 */
package cn.norlerio.ennenergy.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.model.PayItem;
import cn.norlerio.ennenergy.utils.AuthResult;
import cn.norlerio.ennenergy.utils.PayResult;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.norlerio.net.JSONObjectResponseHandler;
import com.norlerio.net.ResponseHandler;
import com.norlerio.ui.CustomToast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCostTwoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PayCostTwoActivity";
    /**
     * The same id registers the WeChat API and goes into each PayReq.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private ImageView pay_ig_pay_treasure;
    private ImageView pay_ig_we_chat;
    private ImageView pay_ig_all_netcom;
    private TextView insure_money;
    private String cardId;
    /**
     * Set from the server's Alipay reply in getPay before getPayTreasure reads it on the worker
     * thread.
     */
    private String orderInfo;
    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries a payV2 result map, and SDK_AUTH_FLAG
     * carries an authorization result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private IWXAPI api;
    private String userId;

    /**
     * A Handler made without a Looper argument binds to the thread that creates it, here the main
     * thread, so results posted from the pay thread reach the UI there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayCostTwoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only status "9000" closes the screen; any other status leaves it open so
                        // payment can be tried again.
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(PayCostTwoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(PayCostTwoActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PayCostTwoActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created and registered here so it exists before any wxPay call reaches
        // sendReq.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
        DBHelper dbHelper = DBHelper.getInstance();
        userId = dbHelper.getUserId(this);
        // cardId is the card number that PayCostOneActivity put under "datas"; initView shows it,
        // so it must be read first.
        cardId = getIntent().getExtras().getString("datas");
        initView();
        initListener();
    }

    private void initListener() {
        findViewById(R.id.pay_pay_treasure).setOnClickListener(this);
        findViewById(R.id.pay_we_chat).setOnClickListener(this);
        findViewById(R.id.pay_button).setOnClickListener(this);
    }


    private void initView() {
        setTitleView(R.string.pay_cost);
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_pay_cost_two, null));
        pay_ig_pay_treasure = (ImageView) findViewById(R.id.pay_ig_pay_treasure);
        pay_ig_we_chat = (ImageView) findViewById(R.id.pay_ig_we_chat);
        insure_money = ((TextView) findViewById(R.id.insure_money));
        insure_money.setText(getIntent().getExtras().getString("money"));
        ((TextView) findViewById(R.id.insure_cardId)).setText(cardId);
        // Alipay starts selected, so pay works even before any choice is tapped.
        pay_ig_pay_treasure.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_pay_treasure:
                // The two choices clear each other, so at most one of the two payment calls below
                // runs.
                pay_ig_pay_treasure.setSelected(true);
                pay_ig_we_chat.setSelected(false);
                break;
            case R.id.pay_we_chat:
                pay_ig_pay_treasure.setSelected(false);
                pay_ig_we_chat.setSelected(true);
                break;
            case R.id.pay_button:
                if (TextUtils.isEmpty(insure_money.getText().toString().trim())) {
                    CustomToast.showShort("金额不可以为空");
                } else {
                    // amount in cents
                    int cost = Math.round(Float.valueOf(insure_money.getText().toString().trim()) * 100);
                    if (pay_ig_pay_treasure.isSelected()) {
                        getPay(cost);
                    }
                    if (pay_ig_we_chat.isSelected()) {
                        wxPay(cardId, cost, userId);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void getPay(final int money) {//支付宝
        API.buildAliPayUnifiedOrder(cardId, money, userId, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mjson = new JSONObject(response);
                    // The server marks a built order with code 201. Other codes show the server's
                    // message and start no payment, and a malformed reply is only printed.
                    if (mjson.getInt("code") == 201) {
                        JSONObject data = mjson.getJSONObject("data");
                        orderInfo = data.getString("order_str");

                        getPayTreasure();

                    } else {
                        CustomToast.showShort(mjson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showShort(error.toString());
            }
        });
    }

    public void getPayTreasure() {//支付宝
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread
                // rather than the UI thread.
                PayTask alipay = new PayTask(PayCostTwoActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Passing the result to mHandler moves the toast and finish back to the main
                // thread.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The server builds the prepay order, and its fields are copied into the PayReq. packageValue
     * is the fixed "Sign=WXPay" that the WeChat SDK expects. sendReq only launches WeChat; no
     * result comes back to this class, only a refused request is shown as not paid.
     */
    public void wxPay(String card, int money, String userId) { //微信支付
        API.buildOrder(card, money, userId, new JSONObjectResponseHandler<PayItem>(PayItem.class) {
            @Override
            public void onResponse(int code, String message, PayItem data) {
                PayReq request = new PayReq();
                request.appId = APP_ID;
                request.partnerId = data.partnerid;
                request.prepayId = data.prepayid;
                request.packageValue = "Sign=WXPay";
                request.nonceStr = data.noncestr;
                request.timeStamp = data.timestamp;
                request.sign = data.sign;
                if (!api.sendReq(request)) {
                    Toast.makeText(PayCostTwoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(int code, String message, Throwable t) {
                CustomToast.showShort(message);
            }
        });
    }
}

/*
 * Binds a card by card number plus a second entered value through API.bindCardWithName, from
 * inside BindingActivity. Building the view copies the activity's stored ids and creates one
 * random UUID string. Each button tap checks both fields, derives a user id if none is stored,
 * shows the activity's progress and sends the request. A parsed reply closes the activity, and it
 * stores the ids through setId only when the code is 200.
 */
package cn.norlerio.ennenergy.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.utils.AnyEventType;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.norlerio.net.ResponseHandler;
import com.norlerio.ui.CustomToast;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingNameFragment extends Fragment
{
    private View view;
    private BindingActivity bindingActivity;
    /**
     * Starts as the activity's stored id. Once it is replaced by a generated id, it stays set for
     * later taps.
     */
    private String userId;
    private String cardId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_binding_name, null);
        initView();
        return view;
    }

    private void initView()
    {
        // The cast requires this fragment to be hosted by BindingActivity.
        bindingActivity = (BindingActivity) getActivity();
        userId = bindingActivity.getStoredUserId();
        cardId = bindingActivity.getCardId();
        // Created once per view, so repeated taps share the same value.
        String DEVICE_ID = UUID.randomUUID().toString();

        final EditText binding_card_et = (EditText) view.findViewById(R.id.binding_card_et);
        final  EditText binding_phone_et = (EditText) view.findViewById(R.id.binding_phone_et);
        Button binding_button = (Button) view.findViewById(R.id.binding_button);
        binding_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted on every tap before the fields are checked, so it fires even when the
                // form is rejected.
                EventBus.getDefault().post(new AnyEventType());
                // Checks the raw text, so input of only spaces passes here and trims to an empty
                // string below.
                if (TextUtils.isEmpty(binding_card_et.getText() )|| TextUtils.isEmpty(binding_phone_et.getText())) {
                    Toast.makeText(getActivity(), R.string.fill_out, Toast.LENGTH_SHORT).show();
                }else {
                    String cardNumber = binding_card_et.getText().toString().trim();
                    // Example: with no stored id and card 123, the id becomes 123 followed by the
                    // UUID. A later tap with card 456 keeps that id because the field is no longer
                    // empty, while cardId follows the latest card.
                    if (TextUtils.isEmpty(userId )){
                        userId =cardNumber+DEVICE_ID ;
                    }

                    cardId = cardNumber;
                    bindingActivity .setProgressVisibility(true);
                    // Sends the generated or stored id, the card, the trimmed second field and the
                    // push registration id.
                    API.bindCardWithName(userId ,cardNumber, binding_phone_et.getText().toString().trim(), JPushInterface.getRegistrationID(getActivity()), new ResponseHandler()
                    {
                        @Override
                        public void onResponse(String s)
                        {
                            bindingActivity .setProgressVisibility(false);
                            try {
                                JSONObject  jsonObject= new JSONObject(s);
                                int code = jsonObject.getInt("code");
                                // A non-200 code still shows the server message and closes the
                                // activity, but stores no ids. If the code is 200 but the message
                                // is missing, setId has already run when the JSONException is
                                // thrown, and the activity stays open.
                                if (code == 200){
                                    bindingActivity.setId(userId,cardId);
                                }
                                CustomToast.showShort(  jsonObject.getString("message"));
                                bindingActivity.finish();
                            } catch (JSONException e) {
                                // Text that is not JSON, or a reply without a code, leaves the
                                // activity open so the user can try again.
                                e.printStackTrace();
                                CustomToast.showShort("数据解析异常");
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            // A network failure hides the progress and shows the error text, and
                            // the form stays for another try.
                            bindingActivity .setProgressVisibility(false);
                            CustomToast.showShort(volleyError.toString());
                        }
                    });
                }
            }
        });
    }
}

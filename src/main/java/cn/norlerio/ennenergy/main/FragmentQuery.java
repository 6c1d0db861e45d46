/*
 * Builds a query screen of shortcut buttons plus a company introduction fetched from the server,
 * all set up inside onCreateView. Each click handler reads the cardId and userId fields at the
 * moment of the tap, so values refreshed by onEvent apply to later taps without rebinding.
 * Shortcuts that need a card show the announce dialog from InitDialog when no card id is stored.
 * The sales-network, hotline and introduction entries open without any check.
 */
package cn.norlerio.ennenergy.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.about.BusinessHallListActivity;
import cn.norlerio.ennenergy.about.HotlineActivity;
import cn.norlerio.ennenergy.about.UserAnsweringActivity;
import cn.norlerio.ennenergy.about.WebActivity;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.home.HisReportActivity;
import cn.norlerio.ennenergy.home.PayCostOneActivity;
import cn.norlerio.ennenergy.query.EnergyAnalysisActivity;
import cn.norlerio.ennenergy.query.MeterRecordActivity;
import cn.norlerio.ennenergy.query.PayingRecordActivity;
import cn.norlerio.ennenergy.user.UpdatePhoneActivity;
import cn.norlerio.ennenergy.utils.AnyEventType;
import cn.norlerio.ennenergy.utils.InitDialog;
import cn.norlerio.ennenergy.widget.AnnounceTwoDialog;

import com.android.volley.VolleyError;
import com.norlerio.net.HttpClient;
import com.norlerio.net.ResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentQuery extends Fragment{

    /**
     * Both ids come from DBHelper and may be empty; they are read only inside the click handlers
     * below.
     */
    private View view;private String cardId,userId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_query, null);
        EventBus.getDefault().register(this);
        // Both ids are read here and again in onEvent, after log-in, log-out and card changes.
        cardId = DBHelper.getInstance().getCardId(getActivity());
        userId = DBHelper.getInstance().getUserId(getActivity());
        //控件初始化
        view.findViewById(R.id.about_fragment_introduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is the HTTP client's base URL followed by html/about.
                WebActivity.show(getContext(), HttpClient.getBaseUrl() + "html/about","公司简介");
            }
        });
        //公司简介
        API.getintro(new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a code of 200 updates the views, the name from data.reserve1 and the
                    // content from data.reserve3. A missing key or malformed body throws
                    // JSONException, which is only printed; if just reserve3 is missing, the name
                    // has already been set.
                    if(jsonObject.getInt("code")==200){
                        TextView about_name = (TextView) view.findViewById(R.id.about_name);
                        about_name.setText(jsonObject.getJSONObject("data").getString("reserve1"));
                        TextView about_content= (TextView) view.findViewById(R.id.about_content);
                        about_content.setText(jsonObject.getJSONObject("data").getString("reserve3"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        view.findViewById(R.id.home_fragment_state_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a card id, checked at tap time; without one the announce dialog is shown
                // instead of the history screen.
                if (TextUtils.isEmpty(cardId)) {
                    AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                    dialog.show();
                } else {
                    startActivity(new Intent(getActivity(), HisReportActivity.class));
                }
            }
        });
        view.findViewById(R.id.home_fragment_pay_cost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An 11-character user id opens payment even without a card id, another non-empty
                // user id also needs a card id, and an empty user id always gets the dialog.
                if (!TextUtils.isEmpty(userId)) {
                    if(userId.length()==11){
                        Intent intent = new Intent(getActivity(), PayCostOneActivity.class);
                        startActivity(intent);
                    }else if (TextUtils.isEmpty(cardId)){
                        AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                        dialog.show();
                    }else{
                        Intent intent = new Intent(getActivity(), PayCostOneActivity.class);
                        startActivity(intent);
                    }
                }else{
                    AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                    dialog.show();
                }
            }
        });
        view.findViewById(R.id.home_fragment_modify_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(cardId)){
                    AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                    dialog.show();
                }else{
                    Intent intent = new Intent(getActivity(), UpdatePhoneActivity.class);
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.query_running_water).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment record, meter reading, energy analysis, answering and modify-phone
                // entries share the same card id check as the state number entry.
                if(TextUtils.isEmpty(cardId)){
                    AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                    dialog.show();
                }else{
                    startActivity(new Intent(getActivity(), PayingRecordActivity.class));
                }
            }
        });
        view.findViewById(R.id.query_meter_reading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(cardId)){
                    AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                    dialog.show();
                }else{
                    startActivity(new Intent(getActivity(), MeterRecordActivity.class));
                }
            }
        });
        view.findViewById(R.id.query_energy_anlysis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(cardId)){
                    AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                    dialog.show();
                }else{
                    startActivity(new Intent(getActivity(), EnergyAnalysisActivity.class));
                }
            }
        });
        view.findViewById(R.id.about_fragment_sales_network).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens without checking either id, as does the service hotline below.
                startActivity(new Intent(getActivity(), BusinessHallListActivity.class));
            }
        });
        view.findViewById(R.id.about_fragment_answering).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(cardId)){
                    AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                    dialog.show();
                }else{
                    Intent intent = new Intent(getActivity(), UserAnsweringActivity.class);
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.about_fragment_service_hotline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HotlineActivity.class));
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register in onCreateView so a recreated view can register again; EventBus
        // rejects a second registration of the same subscriber.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(AnyEventType any) {
        // The event's contents are ignored; only the freshly stored ids matter to the next tap.
        cardId = DBHelper.getInstance().getCardId(getActivity());
        userId = DBHelper.getInstance().getUserId(getActivity());
    }

}

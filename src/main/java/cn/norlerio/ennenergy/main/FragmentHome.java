/*
 * Builds the home screen: a title bar showing the account state, a list header of shortcut
 * buttons, and a list of news items loaded from the network. onCreateView looks up the views in
 * initView, sets the title bar in initData from the user id and card id stored by DBHelper, then
 * starts the news request. The same two ids, kept in fields, decide in onClick whether a shortcut
 * opens its screen or shows the announce dialog instead. initData runs again on every AnyEventType
 * event, so both the title bar and these checks use fresh values.
 */
package cn.norlerio.ennenergy.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norlerio.ennenergy.LoginActivity;
import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.about.WebActivity;
import cn.norlerio.ennenergy.adapter.HomeListAdapter;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.home.BindingActivity;
import cn.norlerio.ennenergy.home.EnnDetailsActivity;
import cn.norlerio.ennenergy.home.EnnDynamicActivity;
import cn.norlerio.ennenergy.home.HisReportActivity;
import cn.norlerio.ennenergy.home.LuckyDrawActivity;
import cn.norlerio.ennenergy.home.PayCostOneActivity;
import cn.norlerio.ennenergy.model.NewsItem;
import cn.norlerio.ennenergy.user.SwitchActivity;
import cn.norlerio.ennenergy.user.UpdatePhoneActivity;
import cn.norlerio.ennenergy.utils.AnyEventType;
import cn.norlerio.ennenergy.utils.InitDialog;
import cn.norlerio.ennenergy.widget.AnnounceTwoDialog;

import com.norlerio.net.HttpClient;
import com.norlerio.net.JSONArrayResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentHome extends Fragment implements View.OnClickListener {
    private final static String TAG = "FragmentHome";

    private View view;

    private DBHelper dbHelper;

    private TextView home_top_phone, home_top_modify;

    private BaseAdapter adapter;
    private String cardId,userId;

    private ListView listView;
    private ProgressBar home_progressBar;
    private LinearLayout no_network;

    /**
     * Backing list for the adapter; the header view is not part of it, so list position p maps to
     * index p - 1 here.
     */
    private ArrayList<NewsItem> ennDatas = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_home, null);
        // Paired with the unregister in onDestroyView so each new view registers exactly once.
        EventBus.getDefault().register(this);
        dbHelper = DBHelper.getInstance();
        // initView must run first: initData writes to the title bar views, and getNetworkData to
        // the progress bar, error panel and adapter, that initView looks up and creates.
        initView();
        initData();
        bindData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the register in onCreateView, so no event reaches initData after this view is
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
    @Subscribe
    public void onEvent(AnyEventType any) {
        Log.i(TAG,"onEvent");
        // The event's contents are not used; any posted AnyEventType re-reads both ids and redraws
        // the title bar.
        initData();
    }
    /**
     * Checks the stored ids in order: neither set gives an underlined log-in prompt, a user id
     * without a card id gives an underlined bind-card prompt, and both set shows the card id
     * itself. The first two cases hide the modify link and return early.
     */
    public void initData() {
        userId = dbHelper.getUserId(getActivity());
        cardId = dbHelper.getCardId(getActivity());
        Log.i(TAG,"cardId"+cardId);
        if(TextUtils.isEmpty(userId)&&TextUtils.isEmpty(cardId)){
            home_top_phone.setText(Html.fromHtml("<u>请登录</u>"));
            home_top_modify.setVisibility(View.GONE);
            return;
        }else if(TextUtils.isEmpty(cardId)&&!TextUtils.isEmpty(userId)){
            home_top_phone.setText(Html.fromHtml("<u>请绑卡</u>"));
            home_top_modify.setVisibility(View.GONE);
            return;
        }else if(!TextUtils.isEmpty(cardId)&&!TextUtils.isEmpty(userId)){
            home_top_phone.setSelected(false);
            home_top_phone.setText(cardId);
        }
        // Reached after the both-ids branch or when only the card id is set. A user id of exactly
        // 11 characters labels the link with the switch-account string; any other length, such as
        // 8 or 0, labels it with the log-in prompt, and onClick routes the tap the same way.
        if(userId.length()==11){
            home_top_modify.setVisibility(View.VISIBLE);
            home_top_modify.setText(R.string.switch_account);
        }else{
            home_top_modify.setVisibility(View.VISIBLE);
            home_top_modify.setText("请登录");
        }
    }
    /**
     * 控件初始化
     */
    private void initView() {
        //首页列表
        listView = (ListView) view.findViewById(R.id.home_listView);

        View listHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_one, null);
        // The header becomes list position 0, which is why the item click handler skips it and
        // subtracts one.
        listView.addHeaderView(listHeader);
        //标题栏
        home_top_phone = (TextView) view.findViewById(R.id.home_top_phone);
        home_top_modify = (TextView) view.findViewById(R.id.home_top_modify);
        //首页
        home_progressBar = (ProgressBar) view.findViewById(R.id.home_progressBar);
        no_network = (LinearLayout) view.findViewById(R.id.no_network);

        // Every clickable view, in the layout and in the list header, shares this fragment's
        // onClick, which switches on the view id.
        view.findViewById(R.id.base_refresh).setOnClickListener(this);
        view.findViewById(R.id.home_top_modify).setOnClickListener(this);
        listHeader.findViewById(R.id.home_fragment_binding_card).setOnClickListener(this);
        listHeader.findViewById(R.id.home_fragment_modify_phone).setOnClickListener(this);
        listHeader.findViewById(R.id.home_fragment_state_number).setOnClickListener(this);
        listHeader.findViewById(R.id.home_fragment_pay_cost).setOnClickListener(this);
            listHeader.findViewById(R.id.home_fragment_luck_draw).setOnClickListener(this);
        listHeader.findViewById(R.id.home_fragment_purchase_insurance).setOnClickListener(this);
        listHeader.findViewById(R.id.home_fragment_more).setOnClickListener(this);
        home_top_phone.setOnClickListener(this);

        adapter = new HomeListAdapter(getActivity(), ennDatas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)return;//id滤过 头部
                Bundle bundle = new Bundle();
                // Position 0 is the header, so item n of ennDatas sits at list position n + 1;
                // tapping position 3 opens ennDatas.get(2).
                bundle.putSerializable("datas", ennDatas.get(position-1));
                Intent intent = new Intent(getActivity(), EnnDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_refresh: {
                // Retries the news request; getNetworkData hides the error panel and shows the
                // progress bar again first.
                getNetworkData();
                break;
            }
            case R.id.home_top_modify: {
                //切换账户界面
                if(userId.length()==11&&!TextUtils.isEmpty(userId)){
                    Intent intent = new Intent(getActivity(), SwitchActivity.class);
                    startActivity(intent);
                }else
                if(userId.length()!=11&&!TextUtils.isEmpty(userId)){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.home_fragment_binding_card: {
                // Binding opens without checking either id.
                startActivity(new Intent(getActivity(), BindingActivity.class));
                break;
            }
            case R.id.home_fragment_modify_phone: {
                // Needs a card id; without one the shared announce dialog from InitDialog is shown
                // instead.
                if(TextUtils.isEmpty(cardId)){
                    AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                    dialog.show();
                }else{
                    Intent intent = new Intent(getActivity(), UpdatePhoneActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.home_fragment_state_number: {
                if (TextUtils.isEmpty(cardId)) {
                    AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                    dialog.show();
                } else {
                    startActivity(new Intent(getActivity(), HisReportActivity.class));
                }
                break;
            }
            case R.id.home_fragment_pay_cost: {
                // An 11-character user id opens payment even without a card id; any other
                // non-empty user id also needs a card id; an empty user id always gets the dialog.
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
            break;
            }
            case R.id.home_fragment_luck_draw: {
                // Without a user id the dialog is reworded and given a log-in action that opens
                // LoginActivity and a cancel action, both dismissing it; with a user id a card id
                // is still needed before the draw screen opens.
                if(TextUtils.isEmpty(userId)){
                    AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                    dialog.setMessage("您还未登录");
                    dialog.setAction("登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            dialog.dismiss();
                        }
                    }, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    if(TextUtils.isEmpty(cardId)){
                        AnnounceTwoDialog dialog = InitDialog.getAnnounceTwoDialog(getActivity());
                        dialog.show();
                    }else{
                        Intent intent = new Intent(getActivity(), LuckyDrawActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            }
            case R.id.home_fragment_purchase_insurance: {
                // The page address is the HTTP client's base URL followed by html/help.
                WebActivity.show(getContext(), HttpClient.getBaseUrl() + "html/help", "使用指南");
                break;
            }
            case R.id.home_fragment_more: {
                Intent intent = new Intent(getActivity(), EnnDynamicActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.home_top_phone:
                // The two conditions cannot both hold, so at most one screen opens: log-in when
                // neither id is set, binding when only the user id is set; with a card id the tap
                // does nothing.
                if (TextUtils.isEmpty(userId)&&TextUtils.isEmpty(cardId)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                if (TextUtils.isEmpty(cardId)&&!TextUtils.isEmpty(userId)){
                    startActivity(new Intent(getActivity(), BindingActivity.class));
                }
                break;
        }
    }

    private void bindData() {
        getNetworkData();
    }

    /**
     * 网络数据请求
     */
    private void getNetworkData() {
        // Puts the screen into a loading state before each request, including retries from the
        // refresh button.
        no_network.setVisibility(View.GONE);
        home_progressBar.setVisibility(View.VISIBLE);
        API.getNews(5, new JSONArrayResponseHandler<NewsItem>(NewsItem.class) {
            @Override
            public void onResponse(int statusCode, @NonNull String message, @NonNull List<NewsItem> data) {
                home_progressBar.setVisibility(View.GONE);
                //成功
                if (data.size() > 0) {
                    // An empty successful result keeps the items already shown, and the error
                    // panel stays hidden.
                    ennDatas.clear();
                    ennDatas.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(int statusCode, @NonNull String message, @NonNull Throwable throwable) {
                //失败
                home_progressBar.setVisibility(View.GONE);
                // Shows the no-network panel; items from an earlier success stay in ennDatas and
                // on screen.
                no_network.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        });
    }
}

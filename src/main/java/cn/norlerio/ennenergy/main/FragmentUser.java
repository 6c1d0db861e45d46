/*
 * Shows the account header and the list of bound cards in a ListView, and reloads both whenever an
 * AnyEventType arrives on the default EventBus. onCreateView registers with the bus, builds the
 * views, fills the header from the stored user id and then requests that id's cards. The
 * asynchronous reply refills the shared cardItems list that the adapter reads. The header button
 * either clears the stored account and posts the event, which comes back through onEvent to
 * refresh this screen, or opens the login screen. Bus registration in onCreateView is paired with
 * unregistration in onDestroyView.
 */
package cn.norlerio.ennenergy.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norlerio.ennenergy.LoginActivity;
import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.CardListAdapter;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.home.BindingActivity;
import cn.norlerio.ennenergy.model.CardItem;
import cn.norlerio.ennenergy.user.MessageActivity;
import cn.norlerio.ennenergy.utils.AnyEventType;

import com.bumptech.glide.Glide;
import com.norlerio.net.JSONArrayResponseHandler;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentUser extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragmentUser";
    private BaseActivity activity;
    private DBHelper dbHelper;
    private View rootView;
    private CardListAdapter adapter;
    /**
     * The same list instance is handed to CardListAdapter and is only cleared and refilled in
     * place, never reassigned, so the adapter sees the new rows once notifyDataSetChanged is
     * called.
     */
    private List<CardItem> cardItems = new ArrayList<>();
    private ListView listView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private TextView exitView;
    private ImageView user_news;
    private TextView addView;
    private TextView emptyView;
    private ProgressBar user_progressBar;
    private String userId;
    private ImageView blurView;
    private MainActivity mainActivity;
    private boolean isBind = false;
    private Button fragment_refresh;
    private LinearLayout no_network;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null when the host is not a BaseActivity.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
    }

    /**
     * Header first, list 200 ms later: bindDataToList reads the userId that bindDataToHeader has
     * just reloaded from storage, so this order must be kept.
     */
    @Subscribe
    public void onEvent(AnyEventType event) {
        Log.i(TAG, "onEvent");
        bindDataToHeader();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                bindDataToList();
            }
        }, 200);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // EventBus rejects a second register of the same subscriber, so this unregister must run
        // before onCreateView registers again for a recreated view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dbHelper must exist before bindDataToHeader, and bindDataToList depends on the userId
        // that bindDataToHeader sets.
        initData();
        rootView = View.inflate(getActivity(), R.layout.fragment_user, null);
        initView(rootView);
        bindDataToHeader();
        bindDataToList();
        return rootView;
    }

    private void initData() {
        dbHelper = DBHelper.getInstance();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (activity != null) {
            this.activity = null;
        }
    }

    private void initView(final View rootView) {
        // The host must be a MainActivity for this cast to succeed; the result is used as the
        // context for reading and saving the default card id.
        mainActivity = (MainActivity) getActivity();
        View headerView = View.inflate(getContext(), R.layout.layout_fragment_user_header, null);
        user_progressBar = (ProgressBar) rootView.findViewById(R.id.user_progressBar);
        no_network = (LinearLayout) rootView.findViewById(R.id.no_network);
        fragment_refresh = (Button) rootView.findViewById(R.id.fragment_refresh);
        avatarView = (ImageView) headerView.findViewById(R.id.fragment_user_header_avatar);
        nameView = (TextView) headerView.findViewById(R.id.fragment_user_header_name);
        phoneView = (TextView) headerView.findViewById(R.id.fragment_user_header_phone);
        exitView = (TextView) headerView.findViewById(R.id.fragment_user_header_exit);
        addView = (TextView) headerView.findViewById(R.id.fragment_user_manager_add);
        blurView = (ImageView) headerView.findViewById(R.id.fragment_user_blur_avatar);
        user_news = (ImageView) headerView.findViewById(R.id.fragment_user_news);

        adapter = new CardListAdapter(getContext(), cardItems);
        listView = (ListView) rootView.findViewById(R.id.fragment_user_manager_list);
        // The header is added before setAdapter and becomes row 0 of the list, so it scrolls
        // together with the cards.
        listView.addHeaderView(headerView);
        emptyView = (TextView) rootView.findViewById(R.id.fragment_user_manager_empty_list);
        listView.setAdapter(adapter);
        exitView.setOnClickListener(this);
        addView.setOnClickListener(this);
        fragment_refresh.setOnClickListener(this);
        user_news.setOnClickListener(this);
    }

    private void bindDataToHeader() {

        // Refreshes the userId field, which is also read by bindDataToList, onClick and the reply
        // guard.
        userId = dbHelper.getUserId(getActivity());
        Glide.with(this)
                .load(R.mipmap.user_logo)
                .bitmapTransform(new CropCircleTransformation(getContext()))//圆形图片
                .into(avatarView);
        // An id is treated as logged in only when it is non-empty and exactly 11 characters long;
        // for example, a 10-character id gets the placeholder texts and the login button.
        if (!TextUtils.isEmpty(userId) && userId.length() == 11) {
            phoneView.setText("绑定手机号" + userId);
            exitView.setText("退出当前账号");
            nameView.setText("新奥用户");
        } else {
            phoneView.setText("绑定手机号————");
            exitView.setText("马上登陆");
            nameView.setText("————");
        }
    }

    private void bindDataToList() {
        if (!TextUtils.isEmpty(userId) && userId.length() == 11) {
            no_network.setVisibility(View.GONE);
            user_progressBar.setVisibility(View.VISIBLE);
            // Keeps the id this request was made for, so the reply can be checked against the
            // current userId.
            final String auser = userId;
            API.getCardByAuser(userId, new JSONArrayResponseHandler<CardItem>(CardItem.class) {
                @Override
                public void onResponse(int statusCode, String message, List<CardItem> arr) {
                    user_progressBar.setVisibility(View.GONE);
                    // A late answer for an account that has since logged out or changed is dropped.
                    if (!auser.equals(userId)) return;
                    cardItems.clear();
                    // With a non-empty reply such as [A, B] and no stored card id, A's cardno is
                    // saved as the default; an id that is already stored is left unchanged.
                    if (arr.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        if (StringUtil.isEmpty(dbHelper.getCardId(mainActivity))) {
                            dbHelper.setCardId(mainActivity, arr.get(0).cardno);
                        }
                        cardItems.addAll(arr);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("空空如也~");
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onErrorResponse(int statusCode, String message, Throwable t) {
                    // On failure the previous cards stay as they were, and the no-network panel
                    // offers the refresh button, which calls bindDataToList again.
                    user_progressBar.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // When no one is logged in, the list is emptied locally without any network call.
            cardItems.clear();
            emptyView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private void onActionExit() {
        // Clears the stored account before posting the event, so onEvent reads an empty userId and
        // switches the header and list to the logged-out state.
        DBHelper.getInstance().clear(getActivity());
        EventBus.getDefault().post(new AnyEventType());
    }

    private void onActionAdd() {
        startActivity(new Intent(getActivity(), BindingActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_user_header_exit:
                // Uses the same 11-character test as the header, so the button logs out only when
                // the header shows an account.
                if (!TextUtils.isEmpty(userId) && userId.length() == 11) {
                    onActionExit();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.fragment_user_manager_add:
                onActionAdd();
                break;
            case R.id.fragment_refresh:
                bindDataToList();
                break;
            case R.id.fragment_user_news:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
        }
    }

}

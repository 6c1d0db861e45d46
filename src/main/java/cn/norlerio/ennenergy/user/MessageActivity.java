/*
 * Lists the messages for the signed-in user and opens a target screen when a message is tapped.
 * initView must run before initData, because the server response appends into the data list and
 * adapter that initView creates. The request asks for messages by "auser" when the stored id is 11
 * characters, and by "cardno" otherwise. Only the card-number path saves the received message ids.
 * The "MESSAGE" preferences file keeps two string sets: MESSAGE_ID for the last received ids and
 * READ_ID for the tapped ids.
 */
package cn.norlerio.ennenergy.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.MessageListAdapter;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.home.HisReportActivity;
import cn.norlerio.ennenergy.home.PayCostOneActivity;
import cn.norlerio.ennenergy.model.MessageItem;

import com.norlerio.net.JSONArrayResponseHandler;
import com.norlerio.ui.CustomToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 告示列表
 */
public class MessageActivity extends BaseActivity {
    private static final String TAG = "MessageActivity";

    private ListView news_listview;
    /**
     * Shared with the adapter; responses are appended to it, and clicks read from it by position.
     */
    private List<MessageItem> data;
    private MessageListAdapter messageListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        DBHelper db = DBHelper.getInstance();
        // With no stored user id no request is made, and the list stays empty.
        if (TextUtils.isEmpty(db.getUserId(MessageActivity.this))) {
            return;
        }
        // The id's length picks the query field: 11 characters query by "auser", and anything else
        // by "cardno".
        if (db.getUserId(MessageActivity.this).length() == 11) {
            API.getMessageByUser("auser", db.getUserId(MessageActivity.this),
                    new JSONArrayResponseHandler<MessageItem>(MessageItem.class) {
                        @Override
                        public void onResponse(int code, String message, List<MessageItem> items) {
                            // Items are appended, not swapped in, so the list grows with each
                            // response.
                            data.addAll(items);
                            messageListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onErrorResponse(int code, String message, Throwable error) {
                            CustomToast.showShort(message);
                        }
                    });
        } else {
            API.getMessageByUser("cardno", db.getUserId(MessageActivity.this),
                    new JSONArrayResponseHandler<MessageItem>(MessageItem.class) {
                        @Override
                        public void onResponse(int code, String message, List<MessageItem> items) {
                            data.addAll(items);
                            // Only this branch records the received ids in preferences.
                            storageMessageID(items);
                            messageListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onErrorResponse(int code, String message, Throwable error) {
                            CustomToast.showShort(message);
                        }
                    });
        }
    }

    //将所有的messageID存储起来
    private void storageMessageID(List<MessageItem> items) {
        // The set keeps a repeated id only once; the stored set is overwritten, not merged with
        // earlier ids.
        Set<String> set = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            set.add(items.get(i).getId());
        }
        SharedPreferences message = getSharedPreferences("MESSAGE",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = message.edit();
        edit.putStringSet("MESSAGE_ID", set);
        // commit writes to disk synchronously before returning.
        edit.commit();
    }

    private void initView() {
        View messageView = LayoutInflater.from(this)
                .inflate(R.layout.activity_news, null);
        setDetaileView(messageView);
        setTitleView("消息");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        data = new ArrayList<>();

        news_listview = (ListView) findViewById(R.id.news_listview);
        messageListAdapter = new MessageListAdapter(MessageActivity.this, data);
        news_listview.setAdapter(messageListAdapter);
        news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A message with an empty reserve2 opens nothing and is not marked as read.
                if (TextUtils.isEmpty(data.get(position).getReserve2())) return;
                // "report" and "pay" open a fixed screen, and any other value containing "http" is
                // passed on as a url. A non-empty value matching none of these opens nothing but
                // is still marked read.
                if ("report".equals(data.get(position).getReserve2())) {
                    Intent intent = new Intent(MessageActivity.this, HisReportActivity.class);
                    intent.setAction("message");
                    startActivity(intent);
                } else if ("pay".equals(data.get(position).getReserve2())) {
                    Intent intent = new Intent(MessageActivity.this, PayCostOneActivity.class);
                    intent.setAction("message");
                    startActivity(intent);
                } else if (data.get(position).getReserve2().contains("http")) {
                    Intent intent = new Intent(MessageActivity.this, MessageListActivity.class);
                    intent.putExtra("url", data.get(position).getReserve2());
                    intent.setAction("message");
                    startActivity(intent);
                }
                // Runs after any navigation, so the id is stored as read even though a new screen
                // is starting.
                storageReadID(data.get(position).getId());
            }
        });
    }

    //存储点击消息的ID
    private void storageReadID(String id) {
        SharedPreferences message = getSharedPreferences("MESSAGE",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = message.edit();
        // Read ids build up across clicks: the stored set is copied, as the one preferences
        // return must not be changed, and the new id is added.
        Set<String> read_id = new HashSet<String>(message.getStringSet("READ_ID", new HashSet<String>()));
        read_id.add(id);
        edit.putStringSet("READ_ID", read_id);
        edit.commit();
        // Redraws the rows once the read set has changed.
        messageListAdapter.notifyDataSetChanged();
    }


}

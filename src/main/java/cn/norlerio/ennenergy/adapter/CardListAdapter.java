/*
 * Lists a user's bound cards and lets them open or unbind one. A tap opens the detail screen with
 * the card as a serializable "data" extra; a long press shows one shared confirm dialog whose
 * confirm button unbinds the card last long-pressed. After an unbind response, if that card was
 * the stored current card, the stored id is cleared and the card list fetched again to choose a
 * new default, and an AnyEventType is posted on EventBus so subscribers refresh.
 */
package cn.norlerio.ennenergy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.model.CardItem;
import cn.norlerio.ennenergy.user.CardDetailActivity;
import cn.norlerio.ennenergy.utils.AnyEventType;
import cn.norlerio.ennenergy.widget.AnnounceTwoDialog;

import com.android.volley.VolleyError;
import com.norlerio.net.JSONArrayResponseHandler;
import com.norlerio.net.ResponseHandler;
import com.norlerio.ui.CustomToast;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListAdapter extends BaseAdapter {

    private static final String TAG = "CardListAdapter";
    private List<CardItem> cardItems;
    private LayoutInflater inflater;
    private Context mContext;
    private AnnounceTwoDialog announceTwoDialog;
    // 对话框只创建一次，记录最近一次长按的卡
    private int pendingPosition;

    public CardListAdapter(Context context, List<CardItem> cardItems) {
        this.mContext = context;
        this.cardItems = cardItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cardItems.size();
    }


    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_card, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CardDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", cardItems.get(position));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The confirm listener is built once with the dialog and reads this field at click
                // time instead of capturing a position, so long presses on other rows later still
                // reach the right card.
                pendingPosition = position;
                // The dialog and both button listeners are created on the first long press only;
                // later presses just show it again.
                if (announceTwoDialog == null) {
                    announceTwoDialog = new AnnounceTwoDialog(mContext);
                    announceTwoDialog.setMessage("确认删除该卡");
                    announceTwoDialog.setAction("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            unBindCard(pendingPosition);
                        }
                    }, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            announceTwoDialog.dismiss();
                        }
                    });
                }
                announceTwoDialog.show();
                return true;
            }
        });
        CardItem bindCard = cardItems.get(position);
        holder.cardIdView.setText("卡号：" + bindCard.cardno);
        holder.nameView.setText("户主姓名：" + bindCard.cardname);
        return view;
    }

    /**
     * The card number is looked up by position both when the request is sent and when the response
     * arrives, so the list must not be reordered or shrunk in between.
     */
    private void unBindCard(final int position) {
        API.unbindCard(DBHelper.getInstance().getUserId(mContext), cardItems.get(position).cardno, new ResponseHandler() {
            @Override
            public void onResponse(String s) {
                // The dialog is dismissed only on a response; on an error it stays open and only
                // the error text is shown.
                if (null != announceTwoDialog) {
                    announceTwoDialog.dismiss();
                }
                try {
                    // The reply is parsed as JSON with a "message" field for the toast; if parsing
                    // fails the stack trace is printed and the refresh steps below still run.
                    JSONObject jsonObject = new JSONObject(s);
                    CustomToast.showShort(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //如果当前移除的id是选中的id需要去刷新主页
                if (cardItems.get(position).cardno.equals(DBHelper.getInstance().getCardId(mContext))) {
                    // Clearing first leaves no current card until getAllDatas responds and stores
                    // the first remaining card; if none remain, the id stays cleared.
                    DBHelper.getInstance().clear(mContext, DBHelper.CARD_ID);
                    getAllDatas();
                }
                // Posted as soon as the unbind response arrives, so when getAllDatas also runs,
                // subscribers are notified twice: now and again after the new default is stored.
                EventBus.getDefault().post(new AnyEventType()); // 通知刷新
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                CustomToast.showShort(e.toString());
            }
        });
    }

    /**
     * Fetches all cards for the stored user id, stores the first card number as current when any
     * exist, and posts a refresh event; this adapter's own list is not changed.
     */
    public void getAllDatas() {
        API.getCardByAuser(DBHelper.getInstance().getUserId(mContext), new JSONArrayResponseHandler<CardItem>(CardItem.class) {
            @Override
            public void onResponse(int status, String msg, List<CardItem> list) {
                CustomToast.showShort(msg);
                if (list.size() > 0) {//设置默认卡
                    DBHelper.getInstance().setCardId(mContext, list.get(0).cardno);
                }
                EventBus.getDefault().post(new AnyEventType()); // 通知刷新
            }

            @Override
            public void onErrorResponse(int status, String msg, Throwable volleyError) {
                CustomToast.showShort(msg);
            }
        });
    }

    public class ViewHolder {
        private View rootView;
        private TextView cardIdView;
        private TextView nameView;

        public ViewHolder(View view) {
            rootView = view.findViewById(R.id.item_user_root);
            cardIdView = (TextView) view.findViewById(R.id.item_user_card_id);
            nameView = (TextView) view.findViewById(R.id.item_user_name);
        }
    }

}

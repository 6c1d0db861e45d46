/*
 * Lists messages with time, title, content, a type icon and an unread dot. Read state comes from a
 * set of message ids stored under "READ_ID" in the "MESSAGE" SharedPreferences, and a row hides
 * its dot when its id is in that set.
 */
package cn.norlerio.ennenergy.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.model.MessageItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageListAdapter extends BaseAdapter {
	
	private static final  String TAG = "MessageListAdapter";

	private List<MessageItem> datas;
	private Context context;
	private Set<String> readList;
	private final SharedPreferences sp;

	public MessageListAdapter(Context context, List<MessageItem> datas) {
		this.context = context;
		this.datas = datas;
		sp = context.getSharedPreferences("MESSAGE", Context.MODE_PRIVATE);
		readList = new HashSet<>();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The set is reread on every bind, so ids saved elsewhere show the next time a row is
		// drawn; a null result leaves every dot visible.
		readList = sp.getStringSet("READ_ID", null);
		// A fresh row is inflated on every call and convertView is not reused, so no state from an
		// earlier item carries over.
		View view = View.inflate(context, R.layout.item_message, null);

		TextView item_news_time = (TextView) view
				.findViewById(R.id.item_news_time);
		TextView item_news_title = (TextView) view
				.findViewById(R.id.item_news_title);
		TextView item_news_content = (TextView) view
				.findViewById(R.id.item_news_content);
		ImageView item_news_img = (ImageView) view
				.findViewById(R.id.item_news_img);
		ImageView item_news_dot = (ImageView) view
				.findViewById(R.id.item_news_dot);
		item_news_time.setText(datas.get(position).getCreated_at());
		item_news_title.setText(datas.get(position).getReserve1());
		item_news_content.setText(datas.get(position).getReserve2());
		// The icon follows reserve2, the same value shown as content: "report" and "pay" get their
		// own images and any other value falls back to the url image.
		if ("report".equals(datas.get(position).getReserve2()))
			item_news_img.setImageResource(R.mipmap.report);
		else if ("pay".equals(datas.get(position).getReserve2()))
			item_news_img.setImageResource(R.mipmap.pay);
		else
			item_news_img.setImageResource(R.mipmap.url);
		if (readList != null) {
			for (String readId : readList) {
				if (readId.equals(datas.get(position).getId())) {
					item_news_dot.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}

}

/*
 * Lists the user's submitted suggestions with phone, time, content and a processing state. A null
 * reserve6 marks an item as pending; otherwise the row shows the handled state and reveals a reply
 * area filled from reserve7 and reserve6. Rows are recycled, with their child views cached in a
 * ViewHolder tag.
 */
package cn.norlerio.ennenergy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.model.SuggestItem;

import java.util.List;

public class MyAnsweringAdapter extends BaseAdapter {
	private Context context;

	private List<SuggestItem> listDatas;

	public MyAnsweringAdapter(Context context, List<SuggestItem>  listDatas) {
		super();
		this.context = context;
		this.listDatas = listDatas;
	}

	@Override
	public int getCount() {
		return listDatas.size();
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
		ViewHolder viewHolder;
		// All nine child views are looked up only when a new row is inflated; recycled rows reuse
		// the cached references.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_answering,
					null);
			viewHolder = new ViewHolder();
			viewHolder.answering_img = (ImageView) convertView
					.findViewById(R.id.answering_img);
			viewHolder.answering_name = (TextView) convertView
					.findViewById(R.id.answering_name);
			viewHolder.answering_phone = (TextView) convertView
					.findViewById(R.id.answering_phone);
			viewHolder.answering_time = (TextView) convertView
					.findViewById(R.id.answering_time);
			viewHolder.answering_content = (TextView) convertView
					.findViewById(R.id.answering_content);
			viewHolder.answering_state = (TextView) convertView
					.findViewById(R.id.answering_state);
			viewHolder.answering_ll = (LinearLayout) convertView
					.findViewById(R.id.answering_ll);
			viewHolder.answering_reply = (TextView) convertView
					.findViewById(R.id.answering_reply);
			viewHolder.answering_tv = (TextView) convertView
					.findViewById(R.id.answering_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.answering_phone.setText(listDatas.get(position).getReserve2());
		viewHolder.answering_time.setText( listDatas.get(position).getUpdated_at());
		viewHolder.answering_content.setText(listDatas.get(position).getReserve1());
		// Both branches set colour, text and reply-area visibility, because a recycled row would
		// otherwise keep the previous item's state, such as an open reply area with an old reply
		// shown on a pending item.
		if ( listDatas.get(position).getReserve6() == null) {
			viewHolder.answering_state.setTextColor(context.getResources()
					.getColor(R.color.orangered));
			viewHolder.answering_state.setText("待处理");
			viewHolder.answering_ll.setVisibility(View.GONE);
		} else {
			viewHolder.answering_state.setTextColor(context.getResources()
					.getColor(R.color.colorBlueEnd));
			viewHolder.answering_state.setText("已处理");
			viewHolder.answering_ll.setVisibility(View.VISIBLE);
			// reserve7 follows the fixed prefix, and reserve6, the same value that decides the
			// state, becomes the reply body.
			viewHolder.answering_reply.setText("系统回复新奥用户:" + listDatas.get(position).getReserve7());
			viewHolder.answering_tv.setText( listDatas.get(position).getReserve6());
		}

		return convertView;
	}

	/**
	 * Filled field by field in getView rather than through a constructor.
	 */
	class ViewHolder {
		ImageView answering_img;
		TextView answering_name;
		TextView answering_phone;
		TextView answering_time;
		TextView answering_content;
		TextView answering_state;
		LinearLayout answering_ll;
		TextView answering_reply;
		TextView answering_tv;
	}
}

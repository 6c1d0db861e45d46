/*
 * Shows a single product row whose only data-bound text is a starting price, with the amount
 * enlarged and in red. The count is fixed at 1, so the list holds exactly one row, inflated once
 * and afterwards reused through its tag.
 */
package cn.norlerio.ennenergy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;

public class InsureProductAdapter extends BaseAdapter {
	Context context;

	public InsureProductAdapter(Context context) {
		super();
		this.context = context;

	}

	@Override
	public int getCount() {
		return 1;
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
		// Characters 0 to 5 of "15.00元起" are "15.00", so the double size and red colour apply to
		// the amount and leave the trailing "元起" plain.
		SpannableString spann = new SpannableString("15.00元起");
		spann.setSpan(new RelativeSizeSpan(2.0f), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spann.setSpan(
				new ForegroundColorSpan(Color.RED), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Only the price view is written after lookup; the image, title, text and arrow views keep
		// whatever the layout defines.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_insure_product,
					null);
			viewHolder = new ViewHolder();
			viewHolder.insure_img = (ImageView) convertView
					.findViewById(R.id.insure_img);
			viewHolder.insure_tite = (TextView) convertView
					.findViewById(R.id.insure_tite);
			viewHolder.insure_text = (TextView) convertView
					.findViewById(R.id.insure_text);
			viewHolder.insure_money = (TextView) convertView
					.findViewById(R.id.insure_money);
			viewHolder.insure_next = (ImageView) convertView
					.findViewById(R.id.insure_next);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.insure_money.setText(spann);
		return convertView;
	}

	private class ViewHolder {
		private ImageView insure_img, insure_next;
		private TextView insure_tite, insure_text, insure_money;
	}
}

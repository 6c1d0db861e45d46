/*
 * Lists payment records with date, total fee and payment way, recycling rows through a ViewHolder
 * in each view's tag. Before display each date is padded with trailing spaces towards 16
 * characters.
 */
package cn.norlerio.ennenergy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.model.PaymentItem;

import java.util.List;

public class PayingRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<PaymentItem> paymentItems;

    public PayingRecordAdapter(Context context, List<PaymentItem> items) {
        mContext = context;
        paymentItems = items;
    }

    @Override
    public int getCount() {
        return paymentItems.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_paying_record, null);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        PaymentItem paymentItem = paymentItems.get(i);
        // Dates 15 or 14 characters long get one or two trailing spaces to reach 16; any other
        // length is left alone. The spaces are written into the PaymentItem itself, so a later
        // bind finds length 16, computes start 0 and adds nothing more.
        int start = 16 - paymentItem.date.length();
        if (start == 1) {
            paymentItem.date += " ";
        } else if (start == 2) {
            paymentItem.date += "  ";
        }
        holder.dateView.setText(paymentItem.date);
        holder.costView.setText(paymentItem.pay_total_fee);
        holder.remarkView.setText(paymentItem.pay_way);
        return view;
    }

    /**
     * Caches the three text views found once per inflated row.
     */
    private static class ViewHolder {
        private TextView dateView;
        private TextView costView;
        private TextView remarkView;

        private ViewHolder(View view) {
            dateView = (TextView) view.findViewById(R.id.item_paying_record_date);
            costView = (TextView) view.findViewById(R.id.item_paying_record_cost);
            remarkView = (TextView) view.findViewById(R.id.item_paying_record_remark);
        }
    }
}

/*
 * Shows meter reading records, one row per MeterItem with read date, meter value, usage, cost and
 * reading way. Rows are recycled through a ViewHolder in each view's tag, and getItem returns the
 * record itself with its position as id.
 */
package cn.norlerio.ennenergy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.model.MeterItem;

import java.util.List;

public class MeterRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<MeterItem> meterItems;

    public MeterRecordAdapter(Context context, List<MeterItem> items) {
        this.mContext = context;
        this.meterItems = items;
    }

    @Override
    public int getCount() {
        return meterItems.size();
    }

    @Override
    public Object getItem(int position) {
        return meterItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MeterItem meterItem = meterItems.get(position);
        if (view == null) {
            // Inflating against the parent with attachToRoot false lets the row take its layout
            // parameters from the list while leaving attachment to the list itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_meter_record, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Every field is written on each bind, so a recycled row keeps nothing from the record it
        // showed before.
        holder.dateView.setText(meterItem.meter_read_date);
        holder.baseView.setText(meterItem.meter);
        holder.usedView.setText(meterItem.use_amount);
        holder.costView.setText(meterItem.cost);
        holder.wayView.setText(meterItem.meter_read_way);
        return view;
    }

    /**
     * Holds the five text views found once when a row is inflated.
     */
    private static class ViewHolder {
        private TextView dateView;
        private TextView baseView;
        private TextView usedView;
        private TextView costView;
        private TextView wayView;

        private ViewHolder(View view) {
            dateView = (TextView) view.findViewById(R.id.item_meter_record_date);
            baseView = (TextView) view.findViewById(R.id.item_meter_record_base);
            usedView = (TextView) view.findViewById(R.id.item_meter_record_used);
            costView = (TextView) view.findViewById(R.id.item_meter_record_cost);
            wayView = (TextView) view.findViewById(R.id.item_meter_record_way);
        }
    }
}

/*
 * Lists business halls, showing each hall's name, address and a coloured, underlined phone number.
 * Tapping the number opens the dialer with it, and tapping the location icon starts the map screen
 * with the whole hall item passed as a serializable extra. Rows are recycled, with their child
 * views cached in a ViewHolder kept in each view's tag.
 */
package cn.norlerio.ennenergy.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.about.BusinessHallMapActivity;
import cn.norlerio.ennenergy.model.BusinessHallItem;

import java.util.List;

public class BusinessHallAdapter extends BaseAdapter {

    private List<BusinessHallItem> hallItems;
    private LayoutInflater inflater;
    private Context context;

    public BusinessHallAdapter(Context context, List<BusinessHallItem> items) {
        this.context = context;
        hallItems = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return hallItems.size();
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
        // A recycled view already carries its ViewHolder in the tag, so the view lookups run only
        // when a new row is inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.item_business_hall_item, null);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        final BusinessHallItem item = hallItems.get(i);
        // reserve2 is shown after the 地址 (address) label and reserve3 after the 电话 (phone) label;
        // reserve3 is also the number dialed below.
        holder.nameView.setText(item.reserve1);
        holder.addressView.setText(String.format("地址：%s", item.reserve2));
        SpannableStringBuilder spn = new SpannableStringBuilder().append(String.format("电话：%s", item.reserve3));

        UnderlineSpan span = new UnderlineSpan();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary));

        // The prefix "电话：" is three characters long, so spanning from 3 to 3 plus the number's
        // length covers exactly the number; for an 11-digit number that is characters 3 to 14.
        spn.setSpan(span, 3, item.reserve3.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spn.setSpan(colorSpan, 3, item.reserve3.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.phoneView.setText(spn);
        // Both listeners are set again on every bind so a recycled row dials and maps the item now
        // at this position, not the one it showed before.
        holder.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills the dialer with the number and leaves placing the call to
                // the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.reserve3));
                context.startActivity(intent);
            }
        });
        holder.locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BusinessHallMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(BusinessHallMapActivity.BUNDLE_BUSINESS_HALL, item);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Holds the four child views looked up once per inflated row.
     */
    private static class ViewHolder {
        private TextView nameView;
        private TextView addressView;
        private TextView phoneView;
        private ImageView locationView;

        private ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.item_business_hall_name);
            addressView = (TextView) view.findViewById(R.id.item_business_hall_address);
            phoneView = (TextView) view.findViewById(R.id.item_business_hall_phone);
            locationView = (ImageView) view.findViewById(R.id.item_business_hall_location);
        }
    }

}

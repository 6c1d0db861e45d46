/*
 * Binds CardItem rows of item_switch that show card number and holder name, and checks the radio
 * button of the one row whose position equals selectedPosition; the owner moves the check with
 * setSelectedPosition.
 */
package cn.norlerio.ennenergy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.model.CardItem;

import java.util.List;

/**
 * The user's cards; the row at the selected position is checked.
 */
public class SwitchListAdapter extends BaseAdapter {

    private Context mContext;
    private List<CardItem> cardItems;
    /**
     * Starts at 0, so the first card is checked until setSelectedPosition is called; a value
     * outside the list checks no row.
     */
    private int selectedPosition;

    public SwitchListAdapter(Context context, List<CardItem> items) {
        this.mContext = context;
        this.cardItems = items;
    }

    /**
     * Only stores the position; the owner must call notifyDataSetChanged before visible rows
     * update.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return cardItems.size();
    }

    @Override
    public Object getItem(int position) {
        return cardItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_switch, viewGroup, false);
        }
        CardItem cardItem = cardItems.get(position);
        ((TextView) view.findViewById(R.id.switch_card)).setText("卡号：" + cardItem.cardno);
        ((TextView) view.findViewById(R.id.switch_name)).setText("户主姓名：" + cardItem.cardname);
        ((RadioButton) view.findViewById(R.id.switch_check)).setChecked(position == selectedPosition);
        return view;
    }
}

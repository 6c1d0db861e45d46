/*
 * Shows the details of one gas card on a read-only screen. The card is a CardItem passed as a
 * Serializable extra under the key "data". onCreate attaches the layout and sets the title. It
 * then looks up the fifteen text views, and only after that copies the card's fields into them.
 * bindData depends on initView having run, because it writes into the fields initView assigns.
 */
package cn.norlerio.ennenergy.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.model.CardItem;

/**
 * 用户卡信息
 */

public class CardDetailActivity extends BaseActivity {

    /**
     * Each view below shows one CardItem field; initView assigns it and bindData fills it once.
     */
    private TextView cardView;
    private TextView nameView;
    private TextView addressView;
    private TextView phoneView;
    private TextView sellingAreaView;
    private TextView baseView;
    private TextView remainderView;
    private TextView arrearsView;
    private TextView meterMethodView;
    private TextView meterMonthView;
    private TextView currentPriceView;
    private TextView collectionInsurance;
    private TextView startUseDate;
    private TextView lastMeterDate;
    private TextView lastAvgUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDetaileView(View.inflate(this, R.layout.activity_card_detail, null));
        initToolbar();
        initView();
        // Runs after initView so that every TextView field is already set.
        bindData();
    }

    private void initToolbar() {
        setTitleView("用户卡信息");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        cardView = (TextView) findViewById(R.id.activity_card_detail_card);
        nameView = (TextView) findViewById(R.id.activity_card_detail_name);
        addressView = (TextView) findViewById(R.id.activity_card_detail_address);
        phoneView = (TextView) findViewById(R.id.activity_card_detail_contact_method);
        sellingAreaView = (TextView) findViewById(R.id.activity_card_detail_selling_area);
        baseView = (TextView) findViewById(R.id.activity_card_detail_base);
        remainderView = (TextView) findViewById(R.id.activity_card_detail_remainder);
        arrearsView = (TextView) findViewById(R.id.activity_card_detail_arrears);
        meterMethodView = (TextView) findViewById(R.id.activity_card_detail_meter_method);
        meterMonthView = (TextView) findViewById(R.id.activity_card_detail_meter_month);
        currentPriceView = (TextView) findViewById(R.id.activity_card_detail_current_price);
        collectionInsurance = (TextView) findViewById(R.id.activity_card_detail_collection_insurance);
        startUseDate = (TextView) findViewById(R.id.activity_card_detail_start_date);
        lastMeterDate = (TextView) findViewById(R.id.activity_card_detail_last_date);
        lastAvgUse = (TextView) findViewById(R.id.activity_card_detail_last_use);
    }

    private void bindData() {
        // The starting intent must carry extras with a CardItem under "data"; no fallback exists
        // for a missing card.
        CardItem cardItem = (CardItem) getIntent().getExtras().getSerializable("data");
        // Only the card number and owner name get a text prefix; every other field is shown as raw
        // text.
        cardView.setText(String.format("卡号：%s", cardItem.cardno));
        nameView.setText(String.format("户主姓名%s", cardItem.cardname));
        addressView.setText(cardItem.address);
        phoneView.setText(cardItem.telephone);
        sellingAreaView.setText(cardItem.business_hall);
        baseView.setText(cardItem.meter);
        remainderView.setText(cardItem.balance);
        arrearsView.setText(cardItem.arrearage);
        meterMethodView.setText(cardItem.meter_read_way);
        meterMonthView.setText(cardItem.meter_read_month);
        currentPriceView.setText(cardItem.current_price);
        collectionInsurance.setText(cardItem.is_collecting_premium);
        startUseDate.setText(cardItem.start_time);
        lastMeterDate.setText(cardItem.last_meter_read_date);
        lastAvgUse.setText(cardItem.last_meter_read_average_month);


    }

}

/*
 * Runs an insurance payment screen with three payment icons, of which one at a time shows as
 * selected, starting with pay_treasure. initView inflates the layout and finds the icons before
 * initListener attaches this activity as the click listener for the three choices and the pay
 * button. The back button finishes the screen.
 */
package cn.norlerio.ennenergy.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;

public class PayInsuranceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * All three icons are kept as fields because each choice sets the selected flag of all three.
     */
    private ImageView pay_ig_pay_treasure;
    private ImageView pay_ig_we_chat;
    private ImageView pay_ig_all_netcom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initListener() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pay_pay_treasure).setOnClickListener(this);
        findViewById(R.id.pay_we_chat).setOnClickListener(this);
        findViewById(R.id.pay_all_netcom).setOnClickListener(this);
        findViewById(R.id.pay_button).setOnClickListener(this);
    }

    private void initView() {
        setTitleView(R.string.insurance_payment);
        // The layout must be inflated before the findViewById calls, which search it.
        setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_pay_insurance,null));
        pay_ig_pay_treasure = (ImageView) findViewById(R.id.pay_ig_pay_treasure);
        pay_ig_we_chat = (ImageView) findViewById(R.id.pay_ig_we_chat);
        pay_ig_all_netcom = (ImageView) findViewById(R.id.pay_ig_all_netcom);
        // Starts with pay_treasure selected, so one choice is marked before any tap.
        pay_ig_pay_treasure.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Each of the three choices clears the other icons, so one shows as selected. The pay
        // button changes nothing.
        switch (v.getId()) {
            case R.id.pay_pay_treasure:
                pay_ig_pay_treasure.setSelected(true);
                pay_ig_we_chat.setSelected(false);
                pay_ig_all_netcom.setSelected(false);
                break;
            case R.id.pay_we_chat:
                pay_ig_pay_treasure.setSelected(false);
                pay_ig_we_chat.setSelected(true);
                pay_ig_all_netcom.setSelected(false);
                break;
            case R.id.pay_all_netcom:
                pay_ig_pay_treasure.setSelected(false);
                pay_ig_we_chat.setSelected(false);
                pay_ig_all_netcom.setSelected(true);
                break;
            default:
                break;
        }
    }
}

/*
 * Shows a screen titled for changing the phone number, with editable fields for name, phone, card
 * id and address; the fields are only looked up into members here.
 */
package cn.norlerio.ennenergy.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;

/**
 * 修改个人信息
 */

public class UpdatePIActivity extends BaseActivity {

    private EditText nameView;
    private EditText phoneView;
    private EditText cardView;
    private EditText addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is attached before initView so that findViewById can find the four fields.
        setDetaileView(View.inflate(this, R.layout.activity_update_pi, null));
        initToolbar();
        initView();
    }

    private void initToolbar() {
        setTitleView("修改手机号");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        nameView = (EditText) findViewById(R.id.activity_update_pi_name);
        phoneView = (EditText) findViewById(R.id.activity_update_pi_phone);
        cardView = (EditText) findViewById(R.id.activity_update_pi_card_id);
        addressView = (EditText) findViewById(R.id.activity_update_pi_address);
    }
}

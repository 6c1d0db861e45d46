/*
 * Shows a fixed hotline number and address, and tapping the number opens the phone dialer with
 * that number filled in. onCreate inflates the layout, sets up the back button, finds the two text
 * views and then fills them.
 */
package cn.norlerio.ennenergy.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;

public class HotlineActivity extends BaseActivity {

    private TextView phoneView;
    private TextView addressView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_hotline, null);
        setDetaileView(view);

        initToolbar();
        // bindData sets text on the views found by initView, so this order is required.
        initView();
        bindData();
    }

    private void initToolbar() {
        setTitleView("服务热线");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        phoneView = (TextView) findViewById(R.id.activity_hotline_phone);
        addressView = (TextView) findViewById(R.id.activity_hotline_address);
    }

    private void bindData() {
        phoneView.setText("00000");
        addressView.setText("示例大街1号");
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number entered; the user still has to
                // place the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://00000"));
                startActivity(intent);
            }
        });
    }
}

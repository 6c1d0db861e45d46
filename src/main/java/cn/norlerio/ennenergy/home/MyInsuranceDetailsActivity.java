/*
 * Runs an insurance details screen with a quantity counter, a consent sentence whose two document
 * titles are tinted, and a confirm button that opens PayInsuranceActivity. onCreate builds the
 * view before wiring listeners, because the listeners read the insurance_number field that
 * initView sets.
 */
package cn.norlerio.ennenergy.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;

public class MyInsuranceDetailsActivity extends BaseActivity{

    /**
     * Holds the count as text; both counter buttons parse it and write it back, so it must stay a
     * whole number.
     */
    private TextView insurance_number;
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
        findViewById(R.id.insurance_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap parses the shown count and writes back the count plus one, so "3"
                // becomes "4".
                String number = (String) insurance_number.getText();
                insurance_number.setText(Integer.parseInt(number)+1+"");
            }
        });
        findViewById(R.id.insurance_reduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = (String) insurance_number.getText();
                // The count stops at 1: from "2" a tap gives "1", and from "1" nothing changes.
                if (!number.equals("1")) {
                    insurance_number.setText(Integer.parseInt(number)-1+"");
                }

            }
        });
        findViewById(R.id.insurance_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyInsuranceDetailsActivity.this,PayInsuranceActivity.class));
            }
        });
    }

    private void initView() {
        setTitleView(R.string.nsurancei_details);
        // The layout must be inflated before the findViewById calls below, since they search this
        // layout.
        setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_my_insurance_details,null));
        SpannableString ss = new SpannableString("本人承诺投保信息真实性，并理解和接收《投保须知》《保险条款》中关于责任条款上免除责任条款，承保地域限制等约定");
        // The span covers characters 18 to 29, because the end index 30 is exclusive. These are
        // the two bracketed titles 《投保须知》 and 《保险条款》, six characters each, so only they turn blue.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlueEnd)),18,30,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.insure_introduce)).setText(ss);
        insurance_number = (TextView) findViewById(R.id.insurance_number);
    }

}

/*
 * Shows an insurance product's details, with a bottom sheet for picking the coverage amount.
 * Tapping the scheme row opens the sheet, and choosing an amount writes it into both coverage
 * labels and hides the sheet. The agreement text has its two document titles coloured, and the
 * user insurance row opens MyInsuranceDetailsActivity.
 */
package cn.norlerio.ennenergy.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;

/**
 * 保险详情Activity
 */
public class InsureDetailsActivity extends BaseActivity {
    private TextView insure_accident_cripple;          //意外残废
    private TextView insure_accident_die;              //意外死亡
    private BottomSheetDialog dialog;                  //弹出框
    private TextView insure_user_insurance;            //用户购买保险

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because the listeners need the dialog, the coverage labels and
        // insure_user_insurance that it sets up.
        initView();
        listener();
    }

    /**
     * 初始化监听事件
     */

    private void listener() {
        dialog.findViewById(R.id.sheet_five).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disability and death coverage labels both get the same amount; the 10万
                // option does the same with its own amount.
                insure_accident_cripple.setText("5万");
                insure_accident_die.setText("5万");
                dialog.hide();      //点击-5万
            }
        });
        dialog.findViewById(R.id.sheet_ten).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insure_accident_cripple.setText("10万");
                insure_accident_die.setText("10万");
                dialog.hide();      //点击-10万
            }
        });

        dialog.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();     //点击-取消
            }
        });

        findViewById(R.id.insure_guarantee_scheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();     //点击-弹出框
            }
        });

        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.insure_user_insurance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // This call and the one above resolve R.id.insure_user_insurance to the same view, so this
        // listener replaces the empty one and is the one that runs.
        insure_user_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InsureDetailsActivity.this, MyInsuranceDetailsActivity.class));
            }
        });
    }

    /**
     *初始化适配
     */
    private void initView() {
        // The sheet has its own content view, so listener() finds its options through
        // dialog.findViewById rather than through the activity.
        dialog = new BottomSheetDialog(this, R.style.selectorDialog);   //底部弹出框
        dialog.setContentView(R.layout.botton_sheet);                   //底部弹出框适配

        View view = LayoutInflater.from(this).inflate(R.layout.activity_insure_details, null);
        setDetaileView(view);
        setTitleView(R.string.particulars);
        insure_accident_cripple = (TextView) findViewById(R.id.insure_accident_cripple);
        insure_accident_die = (TextView) findViewById(R.id.insure_accident_die);

        SpannableString spannableString = new SpannableString("本人承诺投保信息真实性，并理解和接收《投保须知》《保险条款》中关于责任条款上免除责任条款，承保地域限制等约定");
        // Characters 18 to 29 are 《投保须知》《保险条款》; the exclusive end 30 stops before 中, so only the
        // two titles turn blue.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlueEnd)), 18, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView userAgreement = (TextView) findViewById(R.id.insure_introduce);
        userAgreement.setText(spannableString);
        insure_user_insurance = (TextView) findViewById(R.id.insure_user_insurance);

    }

    @Override
    protected void onDestroy() {
        // hide keeps the sheet's window; it goes with the screen.
        dialog.dismiss();
        super.onDestroy();
    }
}

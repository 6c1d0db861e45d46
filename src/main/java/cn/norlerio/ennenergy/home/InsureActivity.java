/*
 * Hosts two tabs of insurance screens, a product fragment and the user's insurance fragment, held
 * in the same container and switched by showing one and hiding the other. Tapping a tab label
 * restyles both labels and sets the title to match.
 */
package cn.norlerio.ennenergy.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;

/**
 * 保险Activity
 */
public class InsureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_insure, null);
        setDetaileView(view);
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    /**
     *初始化适配
     */

    private void initView() {
        TextView insure_product = (TextView) findViewById(R.id.insure_product);
        TextView insure_user_insurance = (TextView) findViewById(R.id.insure_user_insurance);

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation (e.g. rotation) the manager has restored both fragments: reuse them,
        // with the product tab shown as the layout's colours and the title say.
        InsureProductFragment restored = (InsureProductFragment) fm.findFragmentByTag("product");
        // The restored check decides both fragments together: on a fresh start both are new, and
        // after recreation both come from their tags.
        InsureProductFragment productFragment = restored != null ? restored : new InsureProductFragment();
        UserInsureFragment userFragment = restored != null ? (UserInsureFragment) fm.findFragmentByTag("user") : new UserInsureFragment();
        // A fresh start adds both fragments to R.id.fl under the tags the lookup above uses, and
        // hides the user fragment so that only products show.
        if (restored == null) fm.beginTransaction().add(R.id.fl, productFragment, "product").add(R.id.fl, userFragment, "user").show(productFragment).hide(userFragment).commit();
        else fm.beginTransaction().show(productFragment).hide(userFragment).commit();

        setTitleView(R.string.insurance_services);

        // The tapped label turns white with blue text and the other turns grey with grey text;
        // then the matching fragment is shown and the title is set. These listeners reuse fm and
        // the two fragment references chosen above.
        insure_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insure_product.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                insure_product.setTextColor(getResources().getColor(R.color.colorBlueEnd));
                insure_user_insurance.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGray));
                insure_user_insurance.setTextColor(getResources().getColor(R.color.colorGray));
                fm.beginTransaction().show(productFragment).hide(userFragment).commit();
                setTitleView(R.string.insurance_services);
            }
        });

        insure_user_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insure_user_insurance.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                insure_user_insurance.setTextColor(getResources().getColor(R.color.colorBlueEnd));
                insure_product.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGray));
                insure_product.setTextColor(getResources().getColor(R.color.colorGray));
                // This mirrors the product tab with the roles swapped. Show and hide keep both
                // fragments attached, so neither is rebuilt when switching.
                fm.beginTransaction().show(userFragment).hide(productFragment).commit();
                setTitleView(R.string.user_insurance);
            }
        });
    }
}

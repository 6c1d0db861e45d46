/*
 * Hosts three card-binding forms in a tabbed pager and holds the stored user and card ids that the
 * forms share. onCreate loads the tab titles, the three fragments and both ids from DBHelper, then
 * builds the view, so initData must run before initView. Each fragment reads the ids through the
 * getters when its view is created. After a successful bind, a fragment calls setId to store the
 * new pair and post an AnyEventType on the default EventBus. Some stored ids first raise a dialog
 * that offers login or leaving.
 */
package cn.norlerio.ennenergy.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.norlerio.ennenergy.LoginActivity;
import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.BindingPagerAdapter;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.utils.AnyEventType;
import cn.norlerio.ennenergy.widget.AnnounceTwoDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BindingActivity extends BaseActivity
{
    private   TabLayout     binding_tableyout;
    private ViewPager register_pager;
    //标题数据源
    private ArrayList<String> titleList;
    //fragment数据源
    private ArrayList<Fragment> fragmentsList;
    private DBHelper dbHelper;
    private String userId;
    private String cardId;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }
    private void initData() {
        //初始化标题数据
        titleList = new ArrayList<>();
        titleList.add("卡+手机");
        titleList.add("卡+姓名");
        titleList.add("卡+密码");
        //初始化fragment数据源
        Fragment bindingPhoneFragment = new BindingPhoneFragment();
        Fragment bindingNameFragment = new BindingNameFragment();
        Fragment bindingPasswordFragment = new BindingPasswordFragment();
        fragmentsList = new ArrayList<>();
        fragmentsList.add(bindingPhoneFragment);
        fragmentsList.add(bindingNameFragment);
        fragmentsList.add(bindingPasswordFragment);
        // Ids are read once here. setId writes to DBHelper but never updates these fields, so the
        // getters keep returning the values read at creation.
        dbHelper = DBHelper.getInstance();
        userId = dbHelper.getUserId(this);
        cardId = dbHelper.getCardId(this);
    }
    public String getStoredUserId() {
        return userId;
    }
    public String getCardId() {
        return cardId;
    }

    /**
     * Stores both ids, card first and then user, and posts the event only after both writes.
     */
    public void setId(String userId,String cardId){
        dbHelper.setCardId(this,cardId);
        dbHelper.setUserId(this,userId);
        EventBus.getDefault().post(new AnyEventType());
    }

    private void initView()
    {
        // Shows the dialog when the stored user id is non-empty and not exactly 11 characters. A
        // fragment builds an id as the card number plus a random UUID string of 36 characters,
        // which is longer than 11 and so triggers the dialog. An empty id skips it.
        if(userId .length() != 11 && !TextUtils.isEmpty(userId )){
            AnnounceTwoDialog announceTwoDialog = new AnnounceTwoDialog(BindingActivity.this);

            announceTwoDialog.setMessage("游客状态只能绑定一张卡");
            // Both buttons close this screen; the login button first opens LoginActivity.
            announceTwoDialog.setAction("登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //登录
                    startActivity(new Intent(BindingActivity.this, LoginActivity.class));
                    finish();
                }
            }, "返回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            announceTwoDialog.show();
        }

        setTitleView(R.string.home_fragment_binding_card);
        getLeftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // The view is inflated without a parent. The activity-level findViewById calls below rely
        // on setDetaileView having attached it.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_binding, null);
        setDetaileView(view);
        register_pager = (ViewPager) findViewById(R.id.register_pager);
         binding_tableyout = (TabLayout)  findViewById(R.id.binding_tableyout);
        // Fixed mode shows all three tabs at once instead of scrolling.
        binding_tableyout.setTabMode(TabLayout.MODE_FIXED);
        binding_tableyout.addTab(binding_tableyout.newTab().setText(titleList.get(0)));
        binding_tableyout.addTab(binding_tableyout.newTab().setText(titleList.get(1)));
        binding_tableyout.addTab(binding_tableyout.newTab().setText(titleList.get(2)));
       // The adapter gets the fragment manager and both index-aligned lists. setupWithViewPager
       // then ties tab selection and page swipes together.
       BindingPagerAdapter  bindingPagerAdapter = new BindingPagerAdapter(getSupportFragmentManager(),fragmentsList,titleList);
        register_pager.setAdapter(bindingPagerAdapter);
        binding_tableyout.setupWithViewPager(register_pager);
    }

}

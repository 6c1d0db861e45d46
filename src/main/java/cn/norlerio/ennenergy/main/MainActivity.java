/*
 * Hosts four fragments in a ViewPager and keeps four tab views in step with it: tapping a tab
 * moves the pager, and a page change marks one tab as selected. onCreate clears the stored badge
 * count, wires the views, builds the pages and, when a network is available, checks for updates on
 * a background thread. The page order is home 0, query 1, about 2 and user 3. Both onClick and
 * onPageSelected hard-code these indices, so they must follow viewList.
 */
package cn.norlerio.ennenergy.main;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.MyPagerAdapter;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.utils.ClickHelper;
import cn.norlerio.ennenergy.utils.NetWorkUtils;
import cn.norlerio.ennenergy.utils.UpdateDetection;

import java.io.IOException;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    public ViewPager mian_viewPager;
    private View main_tab_home;
    private View main_tab_user;
    private View main_tab_query;
    private View main_tab_introduce;

    private FragmentHome fragmentHome;
    private FragmentUser fragmentUser;
    private FragmentQuery fragmentQuery;
    private FragmentAbout fragmentIntoduce;
    private ArrayList<Fragment> viewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The stored count and the launcher badge are reset only when the count is positive.
        int number = DBHelper.getInstance().getNumber(MainActivity.this);
        if (number > 0) {
            DBHelper.getInstance().setNumber(MainActivity.this, 0);
            ShortcutBadger.removeCount(MainActivity.this);
        }
        // initView must run first, because initFragment uses the pager and tab fields that it
        // looks up.
        initView();
        initFragment();
        initUpdate();
    }

    private void initFragment() {
        fragmentHome = new FragmentHome();
        fragmentUser = new FragmentUser();
        fragmentQuery = new FragmentQuery();
        fragmentIntoduce = new FragmentAbout();
        viewList = new ArrayList<>();
        viewList.add(fragmentHome);
        viewList.add(fragmentQuery);
        viewList.add(fragmentIntoduce);
        viewList.add(fragmentUser);
        mian_viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), viewList));
        // The page-change listener is added only afterwards, so the home tab's initial selected
        // state is set by hand here.
        mian_viewPager.setCurrentItem(0);
        main_tab_home.setSelected(true);
        // With four pages, a limit of 4 keeps every page's fragment view alive when it is off
        // screen, so swiping between tabs does not recreate them.
        mian_viewPager.setOffscreenPageLimit(4);//缓存页面数

        mian_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case selects one tab and clears the other three; any position outside 0–3
                // leaves the tabs unchanged.
                switch (position) {
                    case 0:
                        main_tab_home.setSelected(true);
                        main_tab_query.setSelected(false);
                        main_tab_introduce.setSelected(false);
                        main_tab_user.setSelected(false);
                        break;
                    case 1:
                        main_tab_home.setSelected(false);
                        main_tab_query.setSelected(true);
                        main_tab_introduce.setSelected(false);
                        main_tab_user.setSelected(false);
                        break;
                    case 2:
                        main_tab_home.setSelected(false);
                        main_tab_query.setSelected(false);
                        main_tab_introduce.setSelected(true);
                        main_tab_user.setSelected(false);
                        break;
                    case 3:
                        main_tab_home.setSelected(false);
                        main_tab_query.setSelected(false);
                        main_tab_introduce.setSelected(false);
                        main_tab_user.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    //初始化控件
    private void initView() {
        mian_viewPager = (ViewPager) findViewById(R.id.mian_viewPager);
        main_tab_home = findViewById(R.id.main_tab_home);
        main_tab_user = findViewById(R.id.main_tab_user);
        main_tab_query = findViewById(R.id.main_tab_query);
        main_tab_introduce = findViewById(R.id.main_tab_introduce);
        //绑定监听事件
        main_tab_home.setOnClickListener(this);
        main_tab_query.setOnClickListener(this);
        main_tab_introduce.setOnClickListener(this);
        main_tab_user.setOnClickListener(this);

    }

    //检测是否有新版本
    private void initUpdate() {
        // The check runs only when NetWorkUtils reports a connection, and it runs off the main
        // thread.
        if (NetWorkUtils.isNetWorkAvalible(this)) {
            new Thread() {
                @Override
                public void run() {
                    UpdateDetection updateDetection = new UpdateDetection(MainActivity.this);
                    try {
                        boolean flag = updateDetection.checkUpdateInfo();
                        if (flag) {
                            // Looper.prepare gives this worker thread a message loop so the
                            // AlertDialog can be built and shown here, and Looper.loop then keeps
                            // the thread serving that dialog.
                            Looper.prepare();
                            final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
                            dialog.show();
                            dialog.getWindow().setContentView(R.layout.no_update);
                            dialog.setCanceledOnTouchOutside(true);
                            Looper.loop();
                        } else {
                            // When checkUpdateInfo returns false, showing the dialog is left to
                            // showNoticeDialog.
                            updateDetection.showNoticeDialog();
                        }
                    } catch (IOException | XmlPullParserException e) {
                        // An IO or XML parse failure is only printed, and no dialog is shown.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onClick(View v) {
        // Clicks that ClickHelper.isInvalid rejects are ignored.
        if (ClickHelper.isInvalid(v)) {
            return;
        }
        // Tab ids map to the page indices in the order viewList was filled in initFragment.
        switch (v.getId()) {
            case R.id.main_tab_home:
                mian_viewPager.setCurrentItem(0);
                break;
            case R.id.main_tab_introduce:
                mian_viewPager.setCurrentItem(2);
                break;
            case R.id.main_tab_query:
                mian_viewPager.setCurrentItem(1);
                break;
            case R.id.main_tab_user:
                mian_viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

}

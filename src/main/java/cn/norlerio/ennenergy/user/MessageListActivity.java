/*
 * WebActivity with a fixed title: the title is set after super.onCreate, so it replaces any title
 * passed as an extra.
 */
package cn.norlerio.ennenergy.user;

import android.os.Bundle;

import cn.norlerio.ennenergy.about.WebActivity;

/**
 * The web page of a message (extra "url").
 */
public class MessageListActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("消息详情");
    }
}

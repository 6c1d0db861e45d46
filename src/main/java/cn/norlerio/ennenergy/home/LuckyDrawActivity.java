/*
 * Shows the lottery page from the app's server in a WebView, passing the stored card number and
 * user id as query parameters, with JavaScript enabled and link taps kept inside the view.
 */
package cn.norlerio.ennenergy.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;

import com.norlerio.net.HttpClient;

/**
 * 幸运抽奖Activity
 */
public class LuckyDrawActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 初始化适配
     */

    private void initView() {
        setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_lucky_draw, null));
        setTitleView(R.string.home_fragment_luck_draw);
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.lucky_wv);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // The base URL is joined before String.format, so format fills the two %s with the card
        // number and then the user id, inserted without URL encoding.
        webView.loadUrl(String.format(HttpClient.getBaseUrl() + "html/lottery?cardno=%s&auser=%s", DBHelper.getInstance().getCardId(this), DBHelper.getInstance().getUserId(this)));

        // 重定向，避免打开外部浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }
}

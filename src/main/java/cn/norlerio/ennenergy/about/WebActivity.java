/*
 * Generic web page screen: show() packs the url and title into an Intent, and onCreate reads them
 * back, sets the title if one came, and loads the url into a WebView with JavaScript on.
 */
package cn.norlerio.ennenergy.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;

/**
 * Shows the web page of extra "url" under the title of extra "title".
 */
public class WebActivity extends BaseActivity {

    /**
     * Starts the screen from the given context; onCreate reads both extras again under the same
     * keys.
     */
    public static void show(Context ctx, String url, String title) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_web, null));
        String title = getIntent().getStringExtra("title");
        // Without a title extra, the title view keeps what the base screen set.
        if (title != null) {
            setTitleView(title);
        }
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Applies only to pages that do not declare their own encoding.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

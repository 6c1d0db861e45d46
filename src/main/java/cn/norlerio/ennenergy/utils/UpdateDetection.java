/*
 * Version check in two steps. checkUpdateInfo blocks its thread on a CountDownLatch until
 * API.update answers or 30 seconds pass, parses the reply and keeps version name, download url and
 * notice in fields. showNoticeDialog then shows those fields in a dialog on the UI thread, so it
 * needs a prior checkUpdateInfo call that returned false, or its texts and url are null.
 */
package cn.norlerio.ennenergy.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import cn.norlerio.ennenergy.core.API;

import com.android.volley.VolleyError;
import com.norlerio.net.ResponseHandler;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * New-version check. The server's update answer (API.update) carries data.version_code (a number),
 * data.version_name, data.download_url (the new package) and data.notice (what is
 * new); version_code is compared with the installed versionCode.
 */
public class UpdateDetection {
    private Activity activity;
    private String versionName;
    private String url;
    private String notice;

    public UpdateDetection(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks the server and waits for its answer, so it must run off the main thread. Returns true
     * when the installed version is the newest, false when a newer one exists.
     */
    public boolean checkUpdateInfo() throws IOException, XmlPullParserException {
        // One count: either callback, success or error, releases the waiting thread.
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-slot array, because the anonymous handler cannot assign a local variable.
        final String[] body = new String[1];
        // The answer arrives on the main thread; this thread waits for it.
        API.update(new ResponseHandler() {
            @Override
            public void onResponse(String s) {
                body[0] = s;
                latch.countDown();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                latch.countDown();
            }
        });
        try {
            // The boolean result is ignored; after a timeout body[0] is still null, and the check
            // below throws.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // Covers both a network error and a timeout.
        if (body[0] == null) {
            throw new IOException("检测新版本失败");
        }
        try {
            JSONObject json = new JSONObject(body[0]);
            if (json.getInt("code") != 200) {
                throw new IOException(json.optString("message"));
            }
            JSONObject data = json.getJSONObject("data");
            // optString gives an empty string for a missing key, so these three never fail the
            // check.
            versionName = data.optString("version_name");
            url = data.optString("download_url");
            notice = data.optString("notice");
            int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // Equal counts as newest: server 12 with installed 12 gives true, and server 13 with
            // installed 12 gives false. A missing or non-numeric version_code throws a
            // JSONException, which becomes an IOException.
            return data.getInt("version_code") <= versionCode;
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    /**
     * Tells of the newer version found by checkUpdateInfo; "立即更新" opens its download url.
     * May be called from any thread.
     */
    public void showNoticeDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("发现新版本 " + versionName)
                        .setMessage(notice)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        })
                        .setNegativeButton("以后再说", null)
                        .show();
            }
        });
    }
}

/*
 * Covers meter reading reports in HisReportActivity: the last reading loads, a camera photo goes
 * through the crop screen and is read as digits, a reading below the last one is refused, and the
 * accepted one ends up on the server. Media answers the media provider's call so the photo flow
 * can turn a file path into a Uri. dialogText reads the message of the showing AnnounceDialog so
 * waits can match it. Two more tests cover a photo folder that cannot be made and a card list that
 * cannot be fetched.
 */
package cn.norlerio.ennenergy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norlerio.net.HttpClient;
import com.norlerio.net.ResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.norlerio.ennenergy.AppTestBase;
import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.camera.ImageActivity;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.widget.AnnounceDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HisReportTest extends AppTestBase {

    /** Android's media provider as far as Intent asks it for a camera's file (MediaStore.scanFile). */
    public static class Media extends ContentProvider {
        /**
         * Whatever method is called, the answer carries the path's file Uri under EXTRA_STREAM;
         * the other overrides return null or 0, so nothing else in the provider works.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null for any other dialog or one already dismissed, so a wait on a message keeps going
        // until that very dialog is showing.
        return d instanceof AnnounceDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.announce_message)).getText().toString() : null;
    }

    @Test
    @Config(qualifiers = "w1100dp")
    public void cropScreenWithoutAPicture() {
        // The w1100dp qualifier gives a screen wide enough that the crop view must lay out at 1024
        // pixels or more; with no picture loaded, the confirm tap must leave the screen open.
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(image.findViewById(R.id.CropImageView).getWidth() >= 1024);
        image.findViewById(R.id.image_button).performClick();
        assertFalse(image.isFinishing());
    }

    @Test
    public void reportsTheReadingRecognisedFromAPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under the real media authority, so the app's MediaStore calls reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        signIn("13800000001", "10000001");
        HisReportActivity his = Robolectric.buildActivity(HisReportActivity.class, PayCostTest.tapHome(R.id.home_fragment_state_number)).setup().get();
        final TextView last = (TextView) his.findViewById(R.id.his_number_tv);
        // 1197 is the card's last reading from the server, and the minimum check further down
        // compares against it.
        waitFor(() -> "1197".equals(last.getText().toString()));
        assertEquals("张三", ((TextView) his.findViewById(R.id.his_name_tv)).getText().toString());

        his.findViewById(R.id.his_camera).performClick();
        IntentForResult camera = shadowOf(his).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // An 800 by 400 white photo with 1234 drawn at text size 150, centred at x 400 with its
        // baseline at 255, is written to the EXTRA_OUTPUT path the activity chose, as a camera
        // would.
        Bitmap photo = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(150);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("1234", 400, 255, paint);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data, so the activity must find the photo at the path it
        // passed in EXTRA_OUTPUT.
        shadowOf(his).receiveResult(camera.intent, Activity.RESULT_OK, null);

        IntentForResult crop = shadowOf(his).getNextStartedActivityForResult();
        // The crop request runs in a real ImageActivity, and that activity's result code is passed
        // back to the report screen by hand.
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, crop.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        image.findViewById(R.id.image_button).performClick();
        assertTrue(image.isFinishing());
        shadowOf(his).receiveResult(crop.intent, shadowOf(image).getResultCode(), null);
        final EditText meter = (EditText) his.findViewById(R.id.his_meter);
        waitFor(() -> meter.length() > 0);
        assertEquals("1234", meter.getText().toString());

        // 1000 is below the last reading 1197, so submit must be refused with that message;
        // announce_left closes the dialog before 1234, which is above, is sent.
        meter.setText("1000");
        his.findViewById(R.id.his_button).performClick();
        waitFor(() -> "表数不能小于上次表数1197".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.announce_left).performClick();
        meter.setText("1234");
        his.findViewById(R.id.his_button).performClick();
        waitFor(() -> "恭喜，您已提报成功！".equals(dialogText()));

        final String[] records = new String[1];
        API.getMeterByCard("13800000001", "10000001", new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                records[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                records[0] = error.toString();
            }
        });
        waitFor(() -> records[0] != null);
        // Index 0 of data is taken as the newest record, so the list must come newest first; an
        // error string here makes the JSON parse fail.
        JSONObject latest = new JSONObject(records[0]).getJSONArray("data").getJSONObject(0);
        assertEquals("1234", latest.getString("meter"));
        assertEquals("自报(拍照识别)", latest.getString("meter_read_way"));
    }

    /** Storage refused or missing: the camera tap says so and starts no capture, before and after the camera is allowed. */
    @Test
    public void cameraWithoutStorageTellsTheUser() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(new File(pictures, "nbinpic").createNewFile()); // the photo's folder cannot be made
        signIn("13800000001", "10000001");
        HisReportActivity his = Robolectric.buildActivity(HisReportActivity.class).setup().get();
        // Two rounds: the first without camera permission, the second with the permission granted
        // at the end of the first round; both must show the failure toast.
        for (int i = 0; i < 2; i++) {
            // Clearing the toasts makes each round's check see only its own toast.
            ShadowToast.reset();
            his.findViewById(R.id.his_camera).performClick();
            assertEquals("图片创建失败", PayCostTest.toast());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // Drains every activity started for a result and checks that none is an image capture.
        for (IntentForResult started; (started = shadowOf(his).getNextStartedActivityForResult()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        }
    }

    /** The card list cannot be fetched: the progress goes and the user is told, also on submit. */
    @Test
    public void cardListFailureIsShown() {
        HttpClient.setBaseUrl("http://127.0.0.1:1/api.php/"); // no network
        signIn("13800000001", "10000001");
        HisReportActivity his = Robolectric.buildActivity(HisReportActivity.class).setup().get();
        waitFor(() -> PayCostTest.toast() != null);
        String told = PayCostTest.toast();
        // After the failure the progress bar must be gone, and submit must repeat the same
        // message.
        assertEquals(View.GONE, his.findViewById(R.id.base_progressBar).getVisibility());
        his.findViewById(R.id.his_button).performClick();
        assertEquals(told, PayCostTest.toast());
    }
}

/*
 * Checks the crop activity end to end. A PNG is written to the cache folder, its file Uri is
 * passed as the intent data, the confirm button is tapped and the result intent is followed to the
 * saved file. It runs on the plain Robolectric runner without the shared base class.
 */
package cn.norlerio.ennenergy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.user.UpdatePIActivity;

/** A20: the crop screen loads the given image, crops on "确认" and returns the saved file; the info form opens. */
@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    @Test
    public void cropsAndReturnsTheSavedUri() throws Exception {
        // External storage is marked mounted, so getExternalFilesDir can hand out the pictures
        // folder the result is expected in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meter.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).setData(Uri.fromFile(source));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, start).setup().get();
        // Idling the main looper runs whatever the activity posted while loading the image, before
        // the button is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView confirm = (TextView) crop.findViewById(R.id.right_button);
        assertEquals("确认", confirm.getText().toString());
        confirm.performClick();
        // Runs the work the confirm tap posted, so the result is set and finish called before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        File saved = new File(shadowOf(crop).getResultIntent().getData().getPath());
        assertTrue(saved.isFile() && saved.length() > 0);
        assertEquals(crop.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        Bitmap square = BitmapFactory.decodeFile(saved.getPath());
        // A 300 by 200 source must give a 200 by 200 file: the crop is a square as large as the
        // shorter side.
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
    }

    @Test
    public void personalInfoFormOpens() {
        // Only the form's layout is checked: its title text and that the name and address are
        // editable fields.
        UpdatePIActivity form = Robolectric.buildActivity(UpdatePIActivity.class).setup().get();
        assertEquals("修改手机号", ((TextView) form.findViewById(R.id.title)).getText().toString());
        assertTrue(form.findViewById(R.id.activity_update_pi_name) instanceof EditText);
        assertTrue(form.findViewById(R.id.activity_update_pi_address) instanceof EditText);
    }
}

/*
 * Checks the update check MainActivity runs at start: if the installed version matches the
 * server's, a dialog shows the up-to-date text, and if the installed versionCode is forced to 0,
 * an AlertDialog shows the server's release notice, whose positive button starts the apk download.
 * The dialog is shown from a worker thread, so both tests get it through shownDialog and poll with
 * waitFor.
 */
package cn.norlerio.ennenergy.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.norlerio.ennenergy.AppTestBase;
import cn.norlerio.ennenergy.main.MainActivity;

/** A1: at start the app compares its version with the server's and tells the outcome. */
public class UpdateDetectionTest extends AppTestBase {

    /**
     * Polls until the most recent dialog exists and is showing. The isShowing check keeps a dialog
     * that was built but not yet shown from being returned.
     */
    private static Dialog shownDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sameVersionShowsNoUpdate() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity shows this dialog from its worker thread, and sets its content after show().
        Dialog dialog = shownDialog();
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText adds matches to found on every pass, so the wait ends on the first
        // pass after the text has been set on the shown dialog.
        waitFor(() -> {
            dialog.getWindow().getDecorView().findViewsWithText(found, "当前已是最新版本", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        dialog.dismiss();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void olderInstalledVersionShowsTheNotice() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // A versionCode of 0 in the shadow package info makes the installed version older than the
        // server's, which selects the notice branch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog notice = (AlertDialog) shownDialog();
        assertEquals("1.0 版本：绑卡、缴费、拍照自报表数、用气查询、营业网点和在线留言。",
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so the download intent has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        // The expected link comes from the test server's base URL with "api.php/" replaced by the
        // apk path, so it follows whatever address the server has.
        assertEquals(server.getBaseUrl().replace("api.php/", "download/ennenergy-1.0.apk"), download.getDataString());
    }
}

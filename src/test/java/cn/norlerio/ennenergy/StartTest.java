/*
 * Starts the app the way the launcher would, waits until the home news text is visible, saves a
 * picture of the whole window to the build folder, then taps each of the four bottom tabs. The
 * helper texts walks the view tree and gathers only the strings a user could actually see, and
 * both the wait and the printed log rely on it.
 */
package cn.norlerio.ennenergy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher shows the home tab with the server's news; each tab can be selected. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsNewsAndFourTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launcher intent, so the test follows whichever activity
        // the manifest marks as the entry point instead of naming one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("冬季供气保障措施"));
        System.out.println("On screen: " + texts(root));
        // The decor view must already be laid out by setup() and the wait, because a zero width or
        // height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // the build folder (target/ unless -Dbuild.dir is given) holds test-classes/robolectric.properties
        File dir = new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Home is tapped last, so the activity ends on its first tab; performClick returns true
        // only when a click listener handled the tap.
        for (int id : new int[] {R.id.main_tab_query, R.id.main_tab_introduce, R.id.main_tab_user, R.id.main_tab_home}) {
            assertTrue(a.findViewById(id).performClick());
            assertTrue(a.findViewById(id).isSelected());
        }
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only non-empty TextViews that are shown and have some part inside the visible window
        // count, so hidden pages and blank labels stay out of the list.
        if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())
                && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        // Recurses depth-first in child order; a leaf view skips the loop at once because it is no
        // ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}

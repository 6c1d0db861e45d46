/*
 * Drives the insurance screens one at a time with Robolectric: the product list and its two tabs,
 * the details screen's coverage sheet, the count screen and the pay-method choice. Each screen is
 * built fresh rather than from the intent the previous one sent. Only the target class of that
 * intent is checked, so each screen's own behaviour is tested on its own. The second test
 * recreates the product screen and checks that it holds exactly two fragments and that its tabs
 * still switch.
 */
package cn.norlerio.ennenergy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.norlerio.ennenergy.R;

/** A19: the insurance chain, opened by an explicit intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class InsureTest {

    /**
     * Reads a TextView's text by id; the cast throws ClassCastException if the id belongs to
     * another kind of view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent off its queue, so each call sees the
     * next start; when nothing was started it returns null and this throws NullPointerException.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void productsDetailsCountAndPayChoice() {
        InsureActivity insure = Robolectric.buildActivity(InsureActivity.class).setup().get();
        // Runs the work posted to the main looper so the fragments are attached and the list laid
        // out before isShown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) insure.findViewById(R.id.insure_product_list);
        assertTrue(list.isShown());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(insure.getString(R.string.insurance_services), text(insure, R.id.title));
        // Clicks the first row with the view its own adapter builds, at position 0 and id 0, which
        // is what the item listener receives.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(InsureDetailsActivity.class.getName(), next(insure));

        // Switching to the user tab hides the product list and retitles the screen; switching back
        // shows the list again, so the tabs swap the same views rather than starting a screen.
        insure.findViewById(R.id.insure_user_insurance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isShown());
        assertEquals(insure.getString(R.string.user_insurance), text(insure, R.id.title));
        insure.findViewById(R.id.insure_product).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isShown());

        InsureDetailsActivity details = Robolectric.buildActivity(InsureDetailsActivity.class).setup().get();
        details.findViewById(R.id.insure_guarantee_scheme).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Picking a level closes the sheet and writes the amount into both accident rows.
        sheet.findViewById(R.id.sheet_ten).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("10万", text(details, R.id.insure_accident_cripple));
        assertEquals("10万", text(details, R.id.insure_accident_die));
        details.findViewById(R.id.insure_guarantee_scheme).performClick();
        sheet.findViewById(R.id.sheet_five).performClick();
        assertEquals("5万", text(details, R.id.insure_accident_die));
        details.findViewById(R.id.insure_user_insurance).performClick();
        assertEquals(MyInsuranceDetailsActivity.class.getName(), next(details));

        MyInsuranceDetailsActivity count = Robolectric.buildActivity(MyInsuranceDetailsActivity.class).setup().get();
        // Reducing at 1 leaves 1, so the count has a floor; the trace is 1, then 1, then 2, then
        // 3, then 2.
        count.findViewById(R.id.insurance_reduce).performClick();
        assertEquals("1", text(count, R.id.insurance_number));
        count.findViewById(R.id.insurance_add).performClick();
        count.findViewById(R.id.insurance_add).performClick();
        count.findViewById(R.id.insurance_reduce).performClick();
        assertEquals("2", text(count, R.id.insurance_number));
        count.findViewById(R.id.insurance_confirm).performClick();
        assertEquals(PayInsuranceActivity.class.getName(), next(count));

        PayInsuranceActivity pay = Robolectric.buildActivity(PayInsuranceActivity.class).setup().get();
        // The first pay row's icon starts selected, before any tap.
        assertTrue(pay.findViewById(R.id.pay_ig_pay_treasure).isSelected());
        int[] rows = {R.id.pay_pay_treasure, R.id.pay_we_chat, R.id.pay_all_netcom};
        int[] icons = {R.id.pay_ig_pay_treasure, R.id.pay_ig_we_chat, R.id.pay_ig_all_netcom};
        // Taps the second, third and then first row; after each tap only the tapped row's icon is
        // selected, e.g. after tap 2 only icons[2], so the choice is exclusive.
        for (int tap : new int[] {1, 2, 0}) {
            pay.findViewById(rows[tap]).performClick();
            for (int i = 0; i < icons.length; i++) {
                assertEquals(i == tap, pay.findViewById(icons[i]).isSelected());
            }
        }
    }

    /** Recreated (as on rotation), the screen keeps one pair of fragments and its tabs still switch. */
    @Test
    public void tabsSwitchAfterRecreation() {
        // recreate destroys and rebuilds the activity as a configuration change does; exactly 2
        // fragments afterwards means the restored pair was not added a second time.
        ActivityController<InsureActivity> controller = Robolectric.buildActivity(InsureActivity.class).setup().recreate();
        InsureActivity insure = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, insure.getSupportFragmentManager().getFragments().size());
        insure.findViewById(R.id.insure_user_insurance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(insure.findViewById(R.id.insure_product_list).isShown());
    }
}

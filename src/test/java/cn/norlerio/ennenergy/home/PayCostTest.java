/*
 * Covers paying for gas from the home tab. The first screen loads the balance of whichever card
 * the spinner shows, checks and limits the typed amount, then passes the card and amount to the
 * second screen. There both pay methods end in a failure toast. A second test sends a zero amount
 * straight to the second screen to see the server's refusal. The helpers read the latest toast of
 * either kind and capture the intent a home tile sends.
 */
package cn.norlerio.ennenergy.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.norlerio.ennenergy.AppTestBase;
import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.main.MainActivity;

public class PayCostTest extends AppTestBase {

    /** The text of the latest toast: CustomToast's own view, or a plain Toast's text. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // A custom toast has its own layout, so its message is found by id; a plain Toast has no
        // such child and falls back to the text Robolectric recorded.
        TextView custom = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.layout_custom_toast_message);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Taps a tile of the home tab and returns the intent the app sent. */
    static Intent tapHome(int tile) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Fragment 0 is taken as the home tab; the click only records an intent, which is read
        // before the launcher is torn down so it does not outlive the call.
        main.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(tile).performClick();
        Intent sent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        return sent;
    }

    @Test
    public void paysWithAlipayAndWeChatUnpaid() {
        signIn("13800000001", "10000002");
        // The first screen runs with the exact intent the home tile sent, so its extras are kept.
        PayCostOneActivity one = Robolectric.buildActivity(PayCostOneActivity.class, tapHome(R.id.home_fragment_pay_cost)).setup().get();
        final TextView balance = (TextView) one.findViewById(R.id.insure_balance_tv);
        waitFor(() -> "58.85".equals(balance.getText().toString()));
        Spinner cards = (Spinner) one.findViewById(R.id.insure_card_tv);
        assertEquals(2, cards.getCount());
        // Picking the second card reloads the balance for that card, which is why the test waits
        // again.
        cards.setSelection(1);
        waitFor(() -> "77.95".equals(balance.getText().toString()));
        assertEquals("烟台市芝罘区示例路1号2单元301", ((TextView) one.findViewById(R.id.insure_add_tv)).getText().toString());

        one.findViewById(R.id.pay_button).performClick();
        // Paying with an empty amount only shows a toast and starts nothing.
        waitFor(() -> "金额不可以为空".equals(toast()));
        EditText money = (EditText) one.findViewById(R.id.insure_money);
        // Appending one character at a time lets the input filter judge each; the third decimal
        // digit is refused, leaving "12.34".
        for (String c : "12.345".split("")) money.append(c);
        assertEquals("12.34", money.getText().toString());
        one.findViewById(R.id.pay_button).performClick();
        Intent next = shadowOf(one).getNextStartedActivity();
        // The "datas" extra carries the card chosen in the spinner.
        assertEquals("10000001", next.getStringExtra("datas"));

        PayCostTwoActivity two = Robolectric.buildActivity(PayCostTwoActivity.class, next).setup().get();
        assertEquals("12.34", ((TextView) two.findViewById(R.id.insure_money)).getText().toString());
        two.findViewById(R.id.pay_button).performClick();
        waitFor(() -> "支付失败".equals(toast()));
        // Reset so the second wait cannot be met by the first failure toast.
        ShadowToast.reset();
        two.findViewById(R.id.pay_we_chat).performClick();
        two.findViewById(R.id.pay_button).performClick();
        waitFor(() -> "支付失败".equals(toast()));
    }

    @Test
    public void refusedOrderShowsTheServersMessage() {
        signIn("13800000001", "10000001");
        // Built with the extras the first screen would send, so a zero amount reaches the server
        // and its own message is shown as the toast.
        Intent intent = new Intent().putExtra("datas", "10000001").putExtra("money", "0");
        PayCostTwoActivity two = Robolectric.buildActivity(PayCostTwoActivity.class, intent).setup().get();
        two.findViewById(R.id.pay_button).performClick();
        waitFor(() -> "金额必须大于0".equals(toast()));
    }
}

/*
 * Covers the user tab and the screens reached from it and the home tab: card details and
 * unbinding, messages and where each kind opens, switching the current card and changing the phone
 * with a verification code. The public static helpers build the main activity, find a tab
 * fragment's view, build the next started screen from the app's own intent, read text and the
 * stored current card, and wait for a dialog by its message. State passes between screens through
 * the card DBHelper stores and an EventBus event, checked by reading the tabs afterwards.
 */
package cn.norlerio.ennenergy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.norlerio.ennenergy.AppTestBase;
import cn.norlerio.ennenergy.LoginActivity;
import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.about.HotlineActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.home.BindingActivity;
import cn.norlerio.ennenergy.home.HisReportActivity;
import cn.norlerio.ennenergy.home.PayCostOneActivity;
import cn.norlerio.ennenergy.main.FragmentHome;
import cn.norlerio.ennenergy.main.FragmentUser;
import cn.norlerio.ennenergy.main.MainActivity;
import cn.norlerio.ennenergy.utils.AnyEventType;

import com.norlerio.net.HttpClient;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A15..A18: the user tab, messages, switching the card and changing the phone, from the tab the user taps. */
public class UserJobsTest extends AppTestBase {

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the first fragment view of that class; throws an AssertionError naming the class
     * when no such fragment was added.
     */
    public static View page(MainActivity main, Class<? extends Fragment> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        throw new AssertionError(tab);
    }

    /** The screen the app started from {@code from}, run with the app's own intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The screen is built from the intent the app sent, so its extras reach it; a wrong class
        // fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The text of a view found in an activity or in a view. */
    public static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * The current card as DBHelper stores it for the application context; it is empty after
     * logout.
     */
    static String card() {
        return DBHelper.getInstance().getCardId(RuntimeEnvironment.getApplication());
    }

    /** The shown app dialog with that message (the start's update dialog may come at any time). */
    public static Dialog dialog(String message) {
        // A one-element array because the lambda can only capture effectively final locals; the
        // last matching dialog found wins.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View m = d.findViewById(R.id.announce_message);
                // Dialogs without an announce_message view or already dismissed are skipped, so an
                // unrelated dialog cannot match.
                if (d.isShowing() && m != null && message.equals(((TextView) m).getText().toString())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void userTab() {
        signIn("13800000001", "10000001");
        MainActivity main = launch();
        main.findViewById(R.id.main_tab_user).performClick();
        View user = page(main, FragmentUser.class);
        ListView list = user.findViewById(R.id.fragment_user_manager_list);
        // Both counts are awaited, the adapter's and the laid-out children's, because the rows are
        // then clicked by child index.
        waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
        assertEquals("绑定手机号13800000001", text(user, R.id.fragment_user_header_phone));
        assertEquals("退出当前账号", text(user, R.id.fragment_user_header_exit));

        list.getChildAt(1).performClick();
        CardDetailActivity detail = next(main, CardDetailActivity.class);
        assertEquals("卡号：10000001", text(detail, R.id.activity_card_detail_card));
        // The detail screen shows the card of the clicked row and its balance.
        assertEquals("77.95", text(detail, R.id.activity_card_detail_remainder));

        // unbinding the current card by long press: confirm, the list loses it, the other card becomes current
        list.getChildAt(1).performLongClick();
        dialog("确认删除该卡").findViewById(R.id.announce_left).performClick();
        // Waits for both the shorter list and the stored card moving to the remaining one, since
        // they update asynchronously.
        waitFor(() -> list.getCount() == 2 && "10000002".equals(card()));
        assertEquals("卡号：10000002", text(list, R.id.item_user_card_id));

        user.findViewById(R.id.fragment_user_manager_add).performClick();
        assertEquals(BindingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a card list still on its way when the user logs out is dropped
        user.findViewById(R.id.fragment_refresh).performClick();
        user.findViewById(R.id.fragment_user_header_exit).performClick();
        // After logout the list is down to one row and the spinner is hidden; the late reply must
        // not refill the list.
        waitFor(() -> list.getCount() == 1 && user.findViewById(R.id.user_progressBar).getVisibility() == View.GONE);
        assertTrue(TextUtils.isEmpty(card()));
        assertEquals("绑定手机号————", text(user, R.id.fragment_user_header_phone));
        // A second tap on exit, now logged out, starts the login screen instead.
        user.findViewById(R.id.fragment_user_header_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messages() {
        signIn("13800000001", "10000001");
        MainActivity main = launch();
        main.findViewById(R.id.main_tab_user).performClick();
        page(main, FragmentUser.class).findViewById(R.id.fragment_user_news).performClick();
        MessageActivity messages = next(main, MessageActivity.class);
        ListView list = messages.findViewById(R.id.news_listview);
        waitFor(() -> list.getCount() == 2);
        // An unread message shows a dot; opening it must hide the dot in a newly built row view.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_news_dot).getVisibility());
        // A null view is passed, so only the position drives the item click.
        list.performItemClick(null, 0, 0);
        HisReportActivity report = next(messages, HisReportActivity.class);
        waitFor(() -> "张三".equals(text(report, R.id.his_name_tv)));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_news_dot).getVisibility());
        list.performItemClick(null, 1, 1);
        PayCostOneActivity pay = next(messages, PayCostOneActivity.class);
        waitFor(() -> "77.95".equals(text(pay, R.id.insure_balance_tv)));
        // The dot stays hidden after a second message is opened.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_news_dot).getVisibility());

        // a link message (the notice of card 10000003) opens its page
        signIn("13800000002", "10000003");
        MessageActivity other = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView links = other.findViewById(R.id.news_listview);
        waitFor(() -> links.getCount() == 1);
        links.performItemClick(null, 0, 0);
        MessageListActivity page = next(other, MessageListActivity.class);
        // The link message opens a web screen at the notice path under the server's base URL.
        assertEquals(server.getBaseUrl() + "html/notice/4", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // loaded by card number, a tap keeps the stored ids of the messages
        signIn("10000003", null);
        MessageActivity byCard = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView cardList = byCard.findViewById(R.id.news_listview);
        waitFor(() -> cardList.getCount() == 1);
        cardList.performItemClick(null, 0, 0);
        // The stored id set holds the tapped message's id.
        assertEquals(Collections.singleton("3"), byCard.getSharedPreferences("MESSAGE", 0).getStringSet("MESSAGE_ID", null));
    }

    @Test
    public void tabsRebuildTheirViews() {
        MainActivity main = launch();
        FragmentManager fm = main.getSupportFragmentManager();
        // Copies the list because detaching and attaching change the manager's own list; commitNow
        // runs each step at once, so every view is rebuilt before the event.
        for (Fragment f : new ArrayList<>(fm.getFragments())) {
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        signIn("13800000001", "10000001");
        // Posting the event after sign-in must refresh both rebuilt tabs.
        EventBus.getDefault().post(new AnyEventType());
        assertEquals("10000001", text(page(main, FragmentHome.class), R.id.home_top_phone));
        assertEquals("绑定手机号13800000001", text(page(main, FragmentUser.class), R.id.fragment_user_header_phone));
    }

    /** The launcher goes while another screen stays: its card list still comes and is stored. */
    @Test
    public void cardListAfterTheLauncherIsGone() {
        signIn("13800000001", null);
        // This screen stays alive while the launcher goes.
        Robolectric.buildActivity(HotlineActivity.class).setup();
        // Holding the lock on the test server's data field keeps back its reply until the main
        // activity is destroyed, so the card list arrives with only the hotline screen alive.
        synchronized (ReflectionHelpers.getField(server, "data")) { // the server answers once the launcher is gone
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        waitFor(() -> "10000001".equals(card()));
    }

    @Test
    public void switchCard() {
        signIn("13800000001", "10000001");
        MainActivity main = launch();
        View home = page(main, FragmentHome.class);
        assertEquals("10000001", text(home, R.id.home_top_phone));
        home.findViewById(R.id.home_top_modify).performClick();
        SwitchActivity sw = next(main, SwitchActivity.class);
        ListView list = sw.findViewById(R.id.switch_list);
        waitFor(() -> list.getCount() == 3);
        // Picks the second row and confirms; the card is stored at once and the screen finishes,
        // while the home tab catches up later.
        list.performItemClick(null, 1, 1);
        sw.findViewById(R.id.item_button).performClick();
        assertEquals("10000002", card());
        assertTrue(sw.isFinishing());
        waitFor(() -> "10000002".equals(text(home, R.id.home_top_phone)));
    }

    @Test
    public void changePhone() {
        signIn("13800000001", "10000001");
        MainActivity main = launch();
        page(main, FragmentHome.class).findViewById(R.id.home_fragment_modify_phone).performClick();
        UpdatePhoneActivity phone = next(main, UpdatePhoneActivity.class);
        // The old phone and name come from the server, so the first is awaited.
        waitFor(() -> "13800000001".equals(text(phone, R.id.activity_update_phone_old_phone)));
        assertEquals("张三", text(phone, R.id.activity_update_phone_name));

        ((TextView) phone.findViewById(R.id.activity_update_phone_new_phone)).setText("13800000001");
        phone.findViewById(R.id.activity_update_phone_action_code).performClick();
        // Entering the same number is refused with a toast.
        waitFor(() -> ShadowToast.showedToast("新手机号与原手机号相同"));
        ((TextView) phone.findViewById(R.id.activity_update_phone_new_phone)).setText("13900000009");
        phone.findViewById(R.id.activity_update_phone_action_code).performClick();
        // Waits for both the server's record of a code for the new number and the toast with the
        // masked number.
        waitFor(() -> server.lastSmsCode("13900000009") != null && ShadowToast.showedToast("验证码已发送至139****0009"));

        ((TextView) phone.findViewById(R.id.activity_update_phone_code)).setText("12345");
        // A wrong code ends in the failure dialog, which its left button dismisses.
        phone.findViewById(R.id.activity_update_phone_action_sure).performClick();
        dialog("很遗憾，手机号码修改失败！").findViewById(R.id.announce_left).performClick();

        ((TextView) phone.findViewById(R.id.activity_update_phone_code)).setText(server.lastSmsCode("13900000009"));
        phone.findViewById(R.id.activity_update_phone_action_sure).performClick();
        dialog("修改成功！");

        // with no network the card list's spinner goes
        HttpClient.setBaseUrl("http://127.0.0.1:1/api.php/");
        // Built directly with no intent, while the base URL cannot be reached, so its card list
        // load fails.
        UpdatePhoneActivity down = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
        waitFor(() -> down.findViewById(R.id.base_progressBar).getVisibility() == View.GONE);
    }
}

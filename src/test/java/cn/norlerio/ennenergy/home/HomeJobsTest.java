/*
 * Runs the log-in, card binding and home tab flows through MainActivity and the screens it starts.
 * After each step it checks the home title, the user tab's card list and the user and card that
 * DBHelper holds. The helpers follow the next started activity (next), find a shown fragment by
 * type (fragment) and read a view's text or the custom toast. The one MainActivity controller a
 * test creates is kept in main so it can be torn down after the test.
 */
package cn.norlerio.ennenergy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlerio.net.HttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.norlerio.ennenergy.AppTestBase;
import cn.norlerio.ennenergy.LoginActivity;
import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.about.WebActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.main.FragmentHome;
import cn.norlerio.ennenergy.main.FragmentUser;
import cn.norlerio.ennenergy.main.MainActivity;
import cn.norlerio.ennenergy.model.NewsItem;
import cn.norlerio.ennenergy.utils.AnyEventType;
import server.GasServer;

/** A2 log in, A3 bind a card, A4 home tab: started from the launcher as a user would. */
public class HomeJobsTest extends AppTestBase {

    /**
     * Null until startMain runs; closeMain destroys it after each test so no activity from one
     * test outlives it.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) main.pause().stop().destroy();
    }

    @Test
    public void logInThenOut() {
        MainActivity a = startMain();
        View home = home(a);
        // Before log-in the title reads 请登录, and tapping it leads to LoginActivity.
        assertEquals("请登录", text(home, R.id.home_top_phone));
        home.findViewById(R.id.home_top_phone).performClick();
        LoginActivity login = next(a, LoginActivity.class);
        logIn(login, "13800000001", "");
        // An empty password is caught at once, so its toast is already there; the wrong password
        // needs the server's answer and is waited for.
        assertEquals("请填写完整信息", toast());
        logIn(login, "13800000001", "abc124");
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        // A failed log-in must keep the screen open and store no user id.
        assertEquals("", userId());

        logIn(login, "13800000001", "abc123");
        waitFor(login::isFinishing);
        assertEquals("13800000001", userId());
        // The home title shows the account's card at once (it stayed "请绑卡").
        assertEquals("10000001", text(home, R.id.home_top_phone));
        assertEquals("切换账户", text(home, R.id.home_top_modify));
        // Position 0 of the card list is a header holding the phone and the exit button; the count
        // of 3 has to be waited for because the cards come in later than the header.
        ListView cards = (ListView) fragment(a, FragmentUser.class).getView().findViewById(R.id.fragment_user_manager_list);
        View header = cards.getAdapter().getView(0, null, cards);
        assertEquals("绑定手机号13800000001", text(header, R.id.fragment_user_header_phone));
        waitFor(() -> cards.getAdapter().getCount() == 3);

        // Exit must clear both the user and the current card and turn the title and the header
        // button back to their logged-out texts.
        header.findViewById(R.id.fragment_user_header_exit).performClick();
        assertEquals("", userId());
        assertEquals("", DBHelper.getInstance().getCardId(a));
        assertEquals("请登录", text(home, R.id.home_top_phone));
        assertEquals("马上登陆", text(header, R.id.fragment_user_header_exit));
    }

    @Test
    public void bindOnEachTab() {
        signIn("13800000002", "10000003");
        MainActivity a = startMain();
        View home = home(a);
        assertEquals("10000003", text(home, R.id.home_top_phone));

        // Tabs by index are 0 phone, 1 name and 2 password; a name that does not match the card
        // must fail and leave the current card at 10000003.
        bind(openBinding(a), 1, BindingNameFragment.class, "10000001", "李四");
        assertEquals("户主姓名与户号不匹配", toast());
        assertEquals("10000003", DBHelper.getInstance().getCardId(a));
        bind(openBinding(a), 1, BindingNameFragment.class, "10000001", "张三");
        assertEquals("绑定成功", toast());
        assertEquals("10000001", text(home, R.id.home_top_phone));
        bind(openBinding(a), 2, BindingPasswordFragment.class, "10000002", "222222");
        assertEquals("10000002", text(home, R.id.home_top_phone));
        ListView cards = (ListView) fragment(a, FragmentUser.class).getView().findViewById(R.id.fragment_user_manager_list);
        waitFor(() -> cards.getAdapter().getCount() == 4);

        // Logged out, the phone tab binds as a guest (card number + device id).
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.fragment_user_header_exit).performClick();
        BindingActivity binding = openBinding(a);
        // Tapping bind on the empty phone tab gives the incomplete-form toast, read here from the
        // plain toast text rather than the custom toast view.
        binding.findViewById(R.id.binding_button).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        bind(binding, 0, BindingPhoneFragment.class, "10000004", "13700000004");
        assertEquals("绑定成功", toast());
        // A guest id is the card number followed by the device id: 8 digits plus 36 characters
        // make 44.
        assertTrue(userId().startsWith("10000004") && userId().length() == 44);
        assertEquals("10000004", text(home, R.id.home_top_phone));
        assertEquals("请登录", text(home, R.id.home_top_modify));
        binding = openBinding(a);
        // A second binding as a guest is refused with a dialog as soon as the screen opens.
        Dialog guest = ShadowDialog.getLatestDialog();
        assertTrue(guest.isShowing());
        assertEquals("游客状态只能绑定一张卡", text(guest.findViewById(android.R.id.content), R.id.announce_message));
        // Its 登录 leads to log-in; the guest's card, not the account's, is no longer current.
        guest.findViewById(R.id.announce_left).performClick();
        LoginActivity login = next(binding, LoginActivity.class);
        logIn(login, "13800000003", "123456");
        waitFor(login::isFinishing);
        assertEquals("", DBHelper.getInstance().getCardId(a));
        assertEquals("请绑卡", text(home, R.id.home_top_phone));
    }

    @Test
    public void bindAnswerAfterTheScreenIsGone() {
        MainActivity a = startMain();
        home(a).findViewById(R.id.home_fragment_binding_card).performClick();
        ActivityController<BindingActivity> binding = Robolectric.buildActivity(BindingActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        // The phone tab is the default one; its fields are filled and submitted before the
        // activity is destroyed.
        View v = fragment(binding.get(), BindingPhoneFragment.class).getView();
        ((EditText) v.findViewById(R.id.binding_card_et)).setText("10000004");
        ((EditText) v.findViewById(R.id.binding_phone_et)).setText("13700000004");
        v.findViewById(R.id.binding_button).performClick();
        binding.pause().stop().destroy();
        // The launcher stays, so the request goes on; its answer reaches a fragment that has left.
        waitFor(() -> "10000004".equals(DBHelper.getInstance().getCardId(a)));
    }

    @Test
    public void homeTabEntries() throws Exception {
        MainActivity a = startMain();
        View home = home(a);
        ListView news = (ListView) home.findViewById(R.id.home_listView);
        // Six news items are expected both here and in EnnDynamicActivity's full list.
        waitFor(() -> news.getAdapter().getCount() == 6);
        news.performItemClick(null, 1, 1);
        EnnDetailsActivity details = next(a, EnnDetailsActivity.class);
        // Item 1's reserve1 is the title the details screen must show.
        assertEquals(((NewsItem) news.getItemAtPosition(1)).getReserve1(), text(details.getWindow().getDecorView(), R.id.enn_details_title));

        home.findViewById(R.id.home_fragment_more).performClick();
        EnnDynamicActivity dynamic = next(a, EnnDynamicActivity.class);
        ListView all = (ListView) dynamic.findViewById(R.id.enn_dynamic_list);
        waitFor(() -> all.getAdapter().getCount() == 6);
        all.performItemClick(null, 5, 5);
        Intent detail = shadowOf(dynamic).getNextStartedActivity();
        // The full list passes the tapped NewsItem to the details screen in the datas extra, so
        // item 5's reserve1 must come through.
        assertEquals(((NewsItem) all.getItemAtPosition(5)).getReserve1(), ((NewsItem) detail.getSerializableExtra("datas")).getReserve1());

        home.findViewById(R.id.home_fragment_purchase_insurance).performClick();
        WebActivity help = next(a, WebActivity.class);
        assertEquals("使用指南", text(help.getWindow().getDecorView(), R.id.title));
        String helpUrl = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The help page loads from the server's html/help, and fetch confirms that the page holds
        // the expected text.
        assertEquals(server.getBaseUrl() + "html/help", helpUrl);
        assertTrue(fetch(helpUrl).contains("绑定燃气卡"));

        home.findViewById(R.id.home_fragment_luck_draw).performClick();
        assertEquals("您还未登录", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.announce_message));
        // signIn with a null card followed by an AnyEventType post makes the home tab refresh into
        // the no-card state; tapping its title then starts BindingActivity.
        signIn("13800000003", null);
        EventBus.getDefault().post(new AnyEventType());
        assertEquals("请绑卡", text(home, R.id.home_top_phone));
        home.findViewById(R.id.home_top_phone).performClick();
        assertEquals(BindingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        signIn("13800000001", "10000002");
        EventBus.getDefault().post(new AnyEventType());
        assertEquals("10000002", text(home, R.id.home_top_phone));
        home.findViewById(R.id.home_fragment_luck_draw).performClick();
        LuckyDrawActivity lucky = next(a, LuckyDrawActivity.class);
        String luckyUrl = shadowOf((WebView) lucky.findViewById(R.id.lucky_wv)).getLastLoadedUrl();
        // Signed in with card 10000002, the lottery URL must carry cardno=10000002 and
        // auser=13800000001, and the page it returns must name the card's holder.
        assertEquals(server.getBaseUrl() + "html/lottery?cardno=10000002&auser=13800000001", luckyUrl);
        assertTrue(fetch(luckyUrl).contains("户名：张三"));
    }

    @Test
    public void newsFailureOffersRefresh() {
        // The server is stopped before the activity starts, so the first news request fails; the
        // new server on port 0 takes any free port, so the client's base URL has to be pointed at
        // it before refresh.
        server.stop();
        MainActivity a = startMain();
        View home = home(a);
        waitFor(() -> home.findViewById(R.id.home_progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_network).getVisibility());
        server = GasServer.start(0);
        HttpClient.setBaseUrl(server.getBaseUrl());
        home.findViewById(R.id.base_refresh).performClick();
        waitFor(() -> ((ListView) home.findViewById(R.id.home_listView)).getAdapter().getCount() == 6);
        assertEquals(View.GONE, home.findViewById(R.id.no_network).getVisibility());
    }

    private MainActivity startMain() {
        // setup runs create, start and resume, and keeping the controller lets closeMain tear the
        // activity down.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private static View home(MainActivity a) {
        return fragment(a, FragmentHome.class).getView();
    }

    private static BindingActivity openBinding(MainActivity a) {
        home(a).findViewById(R.id.home_fragment_binding_card).performClick();
        return next(a, BindingActivity.class);
    }

    /** Fills the tab's two fields and taps 绑定; the progress shows until the answer closes the screen. */
    private static void bind(BindingActivity b, int tab, Class<? extends Fragment> type, String card, String other) {
        ((ViewPager) b.findViewById(R.id.register_pager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        View v = fragment(b, type).getView();
        ((EditText) v.findViewById(R.id.binding_card_et)).setText(card);
        ((EditText) v.findViewById(R.id.binding_phone_et)).setText(other);
        v.findViewById(R.id.binding_button).performClick();
        // The progress bar must show right after the tap and be hidden again once the answer
        // finishes the activity.
        assertEquals(View.VISIBLE, b.findViewById(R.id.base_progressBar).getVisibility());
        waitFor(b::isFinishing);
        assertEquals(View.GONE, b.findViewById(R.id.base_progressBar).getVisibility());
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call follows a different
     * start; the class is checked before the activity is built and the looper idled.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Returns the first attached fragment of the type; if there is none, the test fails with
        // the type's simple name.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String userId() {
        return DBHelper.getInstance().getUserId(RuntimeEnvironment.getApplication());
    }

    /** The text of the app's one custom toast (CustomToast). */
    private static String toast() {
        // Returns an empty string when no toast has been shown, so a comparison with an expected
        // text fails instead of throwing.
        return ShadowToast.getLatestToast() == null ? "" : text(ShadowToast.getLatestToast().getView(), R.id.layout_custom_toast_message);
    }
}

/*
 * Exercises the query tab of the main screen and every screen its entries start, under Robolectric
 * with native graphics so the gas-use chart can be drawn to a bitmap and its colours counted.
 * openQueryTab builds the main activity, taps the query tab and keeps that fragment's view in tab;
 * open then taps an entry there and builds the started screen from the intent the app sent. Tests
 * that need a card sign in first; without one, card-bound entries show a dialog and start nothing.
 * Failure paths point HttpClient at an unreachable base URL and check the progress bar and a
 * toast.
 */
package cn.norlerio.ennenergy.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norlerio.ennenergy.AppTestBase;
import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.about.BusinessHallListActivity;
import cn.norlerio.ennenergy.about.BusinessHallMapActivity;
import cn.norlerio.ennenergy.about.HotlineActivity;
import cn.norlerio.ennenergy.about.WebActivity;
import cn.norlerio.ennenergy.home.BindingActivity;
import cn.norlerio.ennenergy.main.FragmentQuery;
import cn.norlerio.ennenergy.main.MainActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.norlerio.net.HttpClient;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A7..A12: the query tab and the screens its entries open, as the user taps them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QueryJobsTest extends AppTestBase {

    /**
     * Set by openQueryTab and read by open; JUnit makes a new instance per test, so each test must
     * call openQueryTab first.
     */
    private MainActivity main;
    private View tab;

    /**
     * Taps the tab first so the query fragment exists; if none is found tab stays null and the
     * next tap throws NullPointerException.
     */
    private void openQueryTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_query).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentQuery) tab = f.getView();
        }
    }

    /** Taps an entry of the query tab and runs the screen it started, with the app's intent. */
    private <T extends Activity> T open(int entry, Class<T> screen) {
        tab.findViewById(entry).performClick();
        return next(main, screen);
    }

    /**
     * Fails when the started screen is another class, then builds that class with the same intent
     * so its extras reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Object in, int id) {
        // Accepts an activity or a view, so screens, list rows and dialog windows are read the
        // same way.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * All three card screens share the his_card_tv spinner; position 1 is the second bound card.
     */
    private static void choose(Activity screen, int position) {
        ((Spinner) screen.findViewById(R.id.his_card_tv)).setSelection(position);
    }

    @Test
    public void queryTabShowsIntroAndAsksForACard() throws Exception {
        openQueryTab();
        // The intro arrives asynchronously, so the name is awaited before the content is checked.
        waitFor(() -> text(tab, R.id.about_name).equals("示例燃气有限公司"));
        assertTrue(text(tab, R.id.about_content).startsWith("公司负责本市的管道天然气供应"));

        WebActivity about = open(R.id.about_fragment_introduce, WebActivity.class);
        assertEquals("公司简介", text(about, R.id.title));
        String aboutUrl = shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The web screen loads a page under the test server's base URL; fetching it directly shows
        // it carries the intro text.
        assertEquals(server.getBaseUrl() + "html/about", aboutUrl);
        assertTrue(fetch(aboutUrl).contains("示例燃气有限公司"));

        // Without a bound card each of these entries starts nothing and shows the same dialog
        // instead.
        for (int entry : new int[] {R.id.home_fragment_state_number, R.id.home_fragment_pay_cost,
                R.id.home_fragment_modify_phone, R.id.query_running_water, R.id.query_meter_reading,
                R.id.query_energy_anlysis, R.id.about_fragment_answering}) {
            tab.findViewById(entry).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals("未绑卡无法使用！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.announce_message));
        }
        // The left button of that dialog starts binding and dismisses the dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.announce_left).performClick();
        assertEquals(BindingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ask.isShowing());
    }

    /** Logging out on the user tab must make the query tab's pay entry ask for a card again. */
    @Test
    public void logOutReachesTheQueryTab() {
        signIn("13800000001", "10000001");
        openQueryTab();
        // The exit button sits in the user tab's fragment but is reached through the activity's
        // view tree.
        main.findViewById(R.id.fragment_user_header_exit).performClick();
        tab.findViewById(R.id.home_fragment_pay_cost).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gasUseChartForEachCard() {
        signIn("13800000001", "10000001");
        openQueryTab();
        EnergyAnalysisActivity chart = open(R.id.query_energy_anlysis, EnergyAnalysisActivity.class);
        // The first card's averages come from the server data; the money figure is checked only
        // once the amount has arrived.
        waitFor(() -> text(chart, R.id.energy_amount_tv).equals("19.50方"));
        assertEquals("51.67元", text(chart, R.id.energy_moeny_tv));
        BarChart bars = chart.findViewById(R.id.analysis_barchart);
        // All six palette colours appear; the axis maps x value 10 to the first month and 60 to
        // the sixth, a step of 10 per month.
        assertEquals(6, barColours(bars));
        assertEquals("202403", bars.getXAxis().getFormattedLabel(10));
        assertEquals("202408", bars.getXAxis().getFormattedLabel(60));

        // Changing the card reloads the averages and the bars while the chart view stays the same.
        choose(chart, 1);
        waitFor(() -> text(chart, R.id.energy_amount_tv).equals("15.17方"));
        assertEquals("40.19元", text(chart, R.id.energy_moeny_tv));
        assertEquals(6, barColours(bars));
    }

    /** A card with no readings yet: no bars, zero averages, and no crash. */
    @Test
    public void gasUseChartWithNoMonths() {
        signIn("13600000005", "10000005");
        openQueryTab();
        EnergyAnalysisActivity chart = open(R.id.query_energy_anlysis, EnergyAnalysisActivity.class);
        // A card with no months gives zero averages, no coloured bars and an empty label at x
        // value 10.
        waitFor(() -> text(chart, R.id.energy_amount_tv).equals("0.00方"));
        assertEquals("0.00元", text(chart, R.id.energy_moeny_tv));
        assertEquals(0, barColours(chart.findViewById(R.id.analysis_barchart)));
        assertEquals("", ((BarChart) chart.findViewById(R.id.analysis_barchart)).getXAxis().getFormattedLabel(10));
    }

    /** How many of the six bar colours the chart draws. */
    private static int barColours(View chart) {
        // Renders at the laid-out size; a zero width or height would make createBitmap throw
        // IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(b));
        Set<Integer> seen = new HashSet<>();
        // Collects each distinct pixel colour; the count below then tells how many of the six
        // fills appear, a colour used by several bars counting once.
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) seen.add(b.getPixel(x, y));
        }
        int n = 0;
        for (int c : new int[] {Color.rgb(144, 195, 255), Color.rgb(255, 243, 113), Color.rgb(144, 227, 250),
                Color.rgb(201, 164, 245), Color.rgb(199, 235, 124), Color.rgb(253, 176, 174)}) {
            if (seen.contains(c)) n++;
        }
        return n;
    }

    @Test
    public void meterAndPaymentRecordsForEachCard() {
        signIn("13800000001", "10000001");
        openQueryTab();
        MeterRecordActivity meters = open(R.id.query_meter_reading, MeterRecordActivity.class);
        ListView rows = meters.findViewById(R.id.activity_meter_record_list);
        // Eight readings for the first card; the first row's columns are joined into one string so
        // one assertion shows them all.
        waitFor(() -> rows.getCount() == 8);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("2024-08-15 1197 15 39.75 人工抄表", text(row, R.id.item_meter_record_date) + " "
                + text(row, R.id.item_meter_record_base) + " " + text(row, R.id.item_meter_record_used) + " "
                + text(row, R.id.item_meter_record_cost) + " " + text(row, R.id.item_meter_record_way));
        choose(meters, 1);
        // Waits for the count to change before asserting 6, so the old list cannot pass the check.
        waitFor(() -> rows.getCount() != 8);
        assertEquals(6, rows.getCount());
        assertEquals("2024-08-01", text(rows.getAdapter().getView(0, null, rows), R.id.item_meter_record_date));

        // open taps the query tab's entry through the main activity, not from the meter screen.
        PayingRecordActivity payments = open(R.id.query_running_water, PayingRecordActivity.class);
        ListView paid = payments.findViewById(R.id.activity_paying_record_list);
        waitFor(() -> paid.getCount() == 3);
        row = paid.getAdapter().getView(0, null, paid);
        assertEquals("2024-07-25 09:41 100.00 微信支付", text(row, R.id.item_paying_record_date) + " "
                + text(row, R.id.item_paying_record_cost) + " " + text(row, R.id.item_paying_record_remark));
        choose(payments, 1);
        waitFor(() -> paid.getCount() != 3);
        assertEquals(2, paid.getCount());
        assertEquals("2024-06-03 12:00", text(paid.getAdapter().getView(0, null, paid), R.id.item_paying_record_date));
    }

    /** Without network each card screen hides its progress and tells the user. */
    @Test
    public void cardListFailureIsShown() {
        signIn("13800000001", "10000001");
        // Set after signing in and before any screen loads, so every card list request fails.
        HttpClient.setBaseUrl("http://127.0.0.1:1/api.php/");
        openQueryTab();
        int[] entries = {R.id.query_energy_anlysis, R.id.query_meter_reading, R.id.query_running_water};
        Class<?>[] screens = {EnergyAnalysisActivity.class, MeterRecordActivity.class, PayingRecordActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Reset before each screen so the wait sees that screen's own toast.
            ShadowToast.reset();
            // asSubclass turns the Class<?> from the array into a Class of an Activity type so it
            // fits open's generic bound.
            Activity screen = open(entries[i], screens[i].asSubclass(Activity.class));
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(View.GONE, screen.findViewById(R.id.base_progressBar).getVisibility());
        }
    }

    @Test
    public void businessHallsListMapAndRoute() throws Exception {
        HttpClient.setBaseUrl("http://127.0.0.1:1/api.php/"); // no network at first
        openQueryTab();
        BusinessHallListActivity halls = open(R.id.about_fragment_sales_network, BusinessHallListActivity.class);
        ListView list = halls.findViewById(R.id.activity_business_hall_list);
        // The failed first load leaves the list empty.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(0, list.getCount());

        // Pointing back at the test server lets the pull-to-refresh succeed.
        HttpClient.setBaseUrl(server.getBaseUrl());
        SwipeRefreshLayout refresh = halls.findViewById(R.id.activity_business_hall_refresh);
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        // getChildCount counts laid-out rows, so 4 means the rows are drawn and their child views
        // can be clicked.
        waitFor(() -> list.getChildCount() == 4);
        assertFalse(refresh.isRefreshing());
        View row = list.getChildAt(0);
        assertEquals("芝罘营业厅 地址：烟台市芝罘区示例路100号 电话：0535-0000001", text(row, R.id.item_business_hall_name)
                + " " + text(row, R.id.item_business_hall_address) + " " + text(row, R.id.item_business_hall_phone));
        row.findViewById(R.id.item_business_hall_phone).performClick();
        Intent dial = shadowOf(halls).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:0535-0000001", dial.getAction() + " " + dial.getDataString());

        // GPS is enabled before the map screen is built, so the screen sees an enabled provider.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        row.findViewById(R.id.item_business_hall_location).performClick();
        BusinessHallMapActivity map = next(halls, BusinessHallMapActivity.class);
        assertEquals("芝罘营业厅", text(map, R.id.activity_business_hall_map_address));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.53);
        here.setLongitude(121.39);
        here.setTime(System.currentTimeMillis());
        // The simulated fix reaches the map; the distance traced: 0.0093 degrees of latitude is
        // about 1.03 km and 0.0082 degrees of longitude at this latitude about 0.72 km, giving
        // about 1.26 km.
        shadowOf(lm).simulateLocation(here);
        View go = map.findViewById(R.id.activity_business_hall_map_go);
        waitFor(() -> go.getVisibility() == View.VISIBLE);
        assertEquals("距我 1.26 千米", text(map, R.id.activity_business_hall_map_distance));

        ViewGroup mapView = map.findViewById(R.id.activity_business_hall_map_map);
        // The map view holds a single child, the hall's marker.
        assertEquals(1, mapView.getChildCount());
        mapView.getChildAt(0).performClick(); // the marker shows the hall's info window
        assertEquals("芝罘营业厅", text(mapView, R.id.map_info_window_title));

        go.performClick();
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertTrue(route.getDataString(), route.getDataString().contains(
                "origin=37.530000,121.390000&destination=37.539297,121.398188&mode=driving"));
    }

    /** Drags the list down; the spinner's animation end (not run by Robolectric) starts the refresh. */
    private static void pullDown(ViewGroup v) throws Exception {
        // All events share one timestamp; the moves go 30 pixels at a time from y 10 to 600, a
        // long drag past the refresh trigger.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 600; y += 30) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
        // onAnimationEnd is a protected View method, hence reflection; only children with an
        // animation set get the call.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i).getAnimation() != null) end.invoke(v.getChildAt(i));
        }
    }

    @Test
    public void hotlineDials() {
        openQueryTab();
        HotlineActivity hotline = open(R.id.about_fragment_service_hotline, HotlineActivity.class);
        assertEquals("00000", text(hotline, R.id.activity_hotline_phone));
        hotline.findViewById(R.id.activity_hotline_phone).performClick();
        Intent dial = shadowOf(hotline).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel://00000", dial.getAction() + " " + dial.getDataString());
    }
}

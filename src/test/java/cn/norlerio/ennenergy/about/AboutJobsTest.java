/*
 * Drives the question and news screens through the main activity with the navigation helpers
 * shared from UserJobsTest: tap a tab, find its page, follow the next started activity and check
 * the texts it shows. A third test opens the business-hall map on its own and uses the
 * LocationManager shadow to check that the GPS request the map registers is gone once the activity
 * is destroyed.
 */
package cn.norlerio.ennenergy.about;

import static cn.norlerio.ennenergy.user.UserJobsTest.dialog;
import static cn.norlerio.ennenergy.user.UserJobsTest.launch;
import static cn.norlerio.ennenergy.user.UserJobsTest.next;
import static cn.norlerio.ennenergy.user.UserJobsTest.page;
import static cn.norlerio.ennenergy.user.UserJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.norlerio.ennenergy.AppTestBase;
import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.home.EnnDetailsActivity;
import cn.norlerio.ennenergy.main.FragmentAbout;
import cn.norlerio.ennenergy.main.FragmentQuery;
import cn.norlerio.ennenergy.main.MainActivity;
import cn.norlerio.ennenergy.model.BusinessHallItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A13 questions (from the query tab) and A14 the about tab's news. */
public class AboutJobsTest extends AppTestBase {

    @Test
    public void askAndListQuestions() {
        // Signs in before launching, so the question and the list read back belong to this
        // account.
        signIn("13800000001", "10000001");
        MainActivity main = launch();
        main.findViewById(R.id.main_tab_query).performClick();
        page(main, FragmentQuery.class).findViewById(R.id.about_fragment_answering).performClick();
        UserAnsweringActivity ask = next(main, UserAnsweringActivity.class);
        ((TextView) ask.findViewById(R.id.answering_contact_et)).setText("13800000001");
        // The first tap has a contact but no content, so it must stop at the content check with
        // that toast.
        ask.findViewById(R.id.user_button).performClick();
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
        ((TextView) ask.findViewById(R.id.answering_content_et)).setText("燃气费能开发票吗？");
        ask.findViewById(R.id.user_button).performClick();
        dialog("留言成功，我们会尽快给您回复!");

        // right_button opens the list of the account's questions.
        ask.findViewById(R.id.right_button).performClick();
        MyAnsweringActivity mine = next(ask, MyAnsweringActivity.class);
        ListView list = mine.findViewById(R.id.answering_listview);
        // Three entries are the one just sent plus two the server already had; the list is newest
        // first, so index 0 is the new, still pending question and index 2 an answered one with
        // its reply.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("燃气费能开发票吗？", text(newest, R.id.answering_content));
        assertEquals("待处理", text(newest, R.id.answering_state));
        View answered = list.getAdapter().getView(2, null, list);
        assertEquals("已处理", text(answered, R.id.answering_state));
        assertEquals("系统回复新奥用户:您好，电子发票功能正在开发中，敬请期待。", text(answered, R.id.answering_reply));
    }

    @Test
    public void newsListAndDetails() {
        MainActivity main = launch();
        main.findViewById(R.id.main_tab_introduce).performClick();
        ListView list = page(main, FragmentAbout.class).findViewById(R.id.home_listView);
        waitFor(() -> list.getCount() == 5);
        assertEquals("冬季供气保障措施", text(list.getAdapter().getView(0, null, list), R.id.news_title));
        // Position 1 is the second news item, whose details screen must show that item's title and
        // time.
        list.performItemClick(null, 1, 1);
        EnnDetailsActivity details = next(main, EnnDetailsActivity.class);
        assertEquals("线上缴费渠道说明", text(details, R.id.enn_details_title));
        assertEquals("2024-07-10 15:00:00", text(details, R.id.enn_details_time));
    }

    @Test
    public void hallMapStopsLocatingWhenClosed() {
        // With the GPS provider enabled, the map registers exactly one GPS location request on
        // setup; after pause, stop and destroy the count must be back to zero, so the activity has
        // to drop its request when it closes.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BusinessHallItem hall = new BusinessHallItem();
        hall.reserve1 = "芝罘营业厅";
        hall.reserve2 = "烟台市芝罘区示例路100号";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BusinessHallMapActivity.class)
                .putExtra(BusinessHallMapActivity.BUNDLE_BUSINESS_HALL, hall);
        ActivityController<BusinessHallMapActivity> map = Robolectric.buildActivity(BusinessHallMapActivity.class, start).setup();
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        map.pause().stop().destroy();
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}

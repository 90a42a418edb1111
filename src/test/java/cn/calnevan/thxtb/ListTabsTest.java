/*
 * Drives the Find, Store and Boutique list tabs by stopping at the list end and reading the footer
 * row after the data rows. `openTab` clicks a tab and takes its list from the fragment at a given
 * index, since fragments are kept in the order the tabs were first opened. Other tests stop the
 * backend to force failures and then replace it, pointing `Data.HostUrl` at the new one. Holding
 * the backend's lock makes a second stop land while the first request is still pending.
 */
package cn.calnevan.thxtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.Backend;

import beans.Data;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Find, Store and Boutique tabs against the backend. */
public class ListTabsTest extends BackendTest {

    /**
     * `row(list, count(list))` is the row just after the last data row, so `count` leaves out the
     * footer.
     */
    private static String footer(RecyclerView list) {
        return ((TextView) row(list, count(list))).getText().toString();
    }

    private RecyclerView openTab(MainActivity activity, int tab) {
        click(activity.findViewById(tab));
        // Index 1 is the first tab opened after Find. After Boutique and then Store, Store sits at
        // index 2 instead.
        return activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.boutique_recycler_view);
    }

    @Test
    public void findLoadsOneTypeAtEachStopOnTheFooterThenEnds() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Find's start row count and the count after each stop: each stop adds one more type, and
        // the fifth stop reaches the end.
        int[] counts = {3, 6, 8, 10, 12};
        for (int expected : counts) {
            waitFor(() -> count(list) == expected);
            stopAtEnd(list);
        }
        assertEquals("没有更多啦...", footer(list));
        TextView box = activity.findViewById(R.id.searchText);
        box.setText("蓝牙");
        click(activity.findViewById(R.id.searchButton));
        // The search button starts SearchTotalActivity with the box text as the `content` extra.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchTotalActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("蓝牙", search.getStringExtra("content"));
    }

    @Test
    public void listRowsCutLongTitlesAndOpenTheDetail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> count(list) == 3);
        stopAtEnd(list);
        waitFor(() -> count(list) == 6);
        // The long title is cut and ends in `....`, while row 3's title is shown whole.
        assertEquals("秋冬加厚羊羔绒外套女宽松韩版学生百搭保暖棉服上衣新款潮流....", text(list, 0, R.id.titletext));
        assertEquals("元红包", text(list, 0, R.id.brokerage_text));
        assertEquals("无线蓝牙耳机半入耳式超长续航运动跑步降噪适用苹果华为小米手机", text(list, 3, R.id.titletext));
        click(row(list, 3));
        // Clicking a row starts the detail screen with that goods id as `goodid`.
        assertEquals("1003", shadowOf(activity).getNextStartedActivity().getStringExtra("goodid"));
    }

    @Test
    public void footerShowsLoadingThenEndOnFailureAndTheFailedTypeIsAskedAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> count(list) == 3);
        assertEquals("上拉加载更多...", footer(list));
        // With the backend stopped, the next stop shows the loading footer at once. A toast
        // follows, then the end text.
        backend.stop();
        stopAtEnd(list);
        assertEquals("正在加载....", footer(list));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        waitFor(() -> "没有更多啦...".equals(footer(list)));
        // A new backend listens on a different URL, so `HostUrl` must follow it. The stop after
        // this asks for the failed type again and brings the list to 6.
        backend = new Backend(Backend.readData());
        Data.HostUrl = backend.url();
        stopAtEnd(list);
        waitFor(() -> count(list) == 6);
        assertEquals("上拉加载更多...", footer(list));
    }

    /** Tells the layout's refresh listener that the list was pulled down. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener, so the private `mListener`
        // field is read reflectively. This depends on that library field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Stops on the footer twice while the backend holds the first request, then lets both answer. */
    private void stopTwiceWhileHeld(RecyclerView list, int expected) throws Exception {
        // While this lock is held, the second stop happens with the first request still pending.
        // `idleFor` lets main-thread work run between the two stops.
        synchronized (backend) {
            stopAtEnd(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            stopAtEnd(list);
        }
        // The count is first waited for loosely. The sleep and idle then let any second reply
        // land, and the exact assertion fails if a duplicate request added rows.
        waitFor(() -> count(list) >= expected);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, count(list));
    }

    @Test
    public void aStopOnTheFooterWhileATypeIsPendingAsksForItOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView find = activity.findViewById(R.id.recycler_view);
        waitFor(() -> count(find) == 3);
        // Find grows 3→6 and Store 3→5, since types differ in size. One more stop brings both to
        // 8.
        stopTwiceWhileHeld(find, 6);
        stopAtEnd(find);
        waitFor(() -> count(find) == 8);
        RecyclerView store = openTab(activity, R.id.store_layout_menu);
        waitFor(() -> count(store) == 3);
        stopTwiceWhileHeld(store, 5);
        stopAtEnd(store);
        waitFor(() -> count(store) == 8);
    }

    @Test
    public void aFailureArrivingAfterTheScreenIsGoneDoesNotCrash() throws Exception {
        // The controller is kept so the activity can be destroyed while requests are still
        // outstanding.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView boutique = openTab(controller.get(), R.id.boutique_layout_menu);
        waitFor(() -> count(boutique) == 2);
        click(controller.get().findViewById(R.id.store_layout_menu));
        // Boutique was opened before Store, so Store is the third fragment in the manager.
        RecyclerView store = controller.get().getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.boutique_recycler_view);
        waitFor(() -> count(store) == 3);
        backend.stop();
        stopAtEnd(store);
        // Both the page request and the pull refresh fail against the stopped backend. The sleep
        // lets their failures be queued before the screen is destroyed.
        pull(controller.get().findViewById(R.id.swipe_layout));
        Thread.sleep(300);
        controller.pause().stop().destroy();
        // Running the queued failures after destroy must not crash, and the footer ends with the
        // end text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多啦...", footer(store));
    }

    @Test
    public void storeTabLoadsTheRankListsInTurn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openTab(activity, R.id.store_layout_menu);
        waitFor(() -> count(list) == 3);
        assertEquals("秋冬加厚羊羔绒外套女宽松韩版学生百搭保暖棉服上衣新款潮流....", text(list, 0, R.id.titletext));
        // Store's rank lists add 2, 3, 2 and 2 rows in turn. The stop after the last one shows the
        // end text.
        for (int expected : new int[]{5, 8, 10, 12}) {
            stopAtEnd(list);
            waitFor(() -> count(list) == expected);
        }
        stopAtEnd(list);
        assertEquals("没有更多啦...", footer(list));
    }

    @Test
    public void boutiqueTabShowsTheRecommendedGoodsAndReloadsOnPull() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openTab(activity, R.id.boutique_layout_menu);
        waitFor(() -> count(list) == 2);
        assertEquals("坚果礼盒每日坚果混合装30包孕妇零食大礼包年货送礼干果", text(list, 0, R.id.titletext));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        pull(swipe);
        // Pulling empties the list at once. The reload then brings back 2 rows and stops the
        // spinner.
        assertEquals(0, count(list));
        waitFor(() -> count(list) == 2 && !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
    }
}

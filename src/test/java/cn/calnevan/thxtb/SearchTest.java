/*
 * Tests the search screens against the backend by launching each one with a `content` extra from
 * `query`. `prices` joins the actual price of every data row so sort order can be checked as one
 * string, and `arrow` reads which drawable a sort tab's arrow was built from. Paging tests stop at
 * the list end, sometimes while holding the backend's lock so a second stop finds the first page
 * still pending. Replacing the backend, and repointing `Data.HostUrl` at it, stands in for a
 * server coming back or a query changing mid-request.
 */
package cn.calnevan.thxtb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import beans.Data;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** SearchTotalActivity with SearchTBFragment, and the paged SearchActivity and OrdersActivity. */
public class SearchTest extends BackendTest {
    private JsonObject data;

    @Override
    protected JsonObject data() throws Exception {
        return data = super.data();
    }

    private static Intent query(Class<? extends Activity> screen, String content) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("content", content);
    }

    private static String prices(RecyclerView list) {
        StringBuilder prices = new StringBuilder();
        for (int i = 0; i < count(list); i++) {
            // The prices are space-separated, so the comparisons read in row order, for example
            // "79 59 45".
            prices.append(text(list, i, R.id.actualPrice)).append(' ');
        }
        return prices.toString().trim();
    }

    private static int arrow(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchSortsPagesAndSearchesAgainFromItsBox() throws Exception {
        // "蓝牙" matches 3 goods. The first price click sorts them descending and the second
        // ascending.
        SearchTotalActivity activity = Robolectric.buildActivity(SearchTotalActivity.class, query(SearchTotalActivity.class, "蓝牙")).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_recyclerview);
        waitFor(() -> count(list) == 3);
        click(activity.findViewById(R.id.price_menu_text));
        waitFor(() -> prices(list).equals("79 59 45"));
        click(activity.findViewById(R.id.price_menu_text));
        waitFor(() -> prices(list).equals("45 59 79"));
        ((TextView) activity.findViewById(R.id.searchText)).setText("");
        click(activity.findViewById(R.id.searchButton));
        waitFor(() -> count(list) == 4);
        stopAtEnd(list);
        waitFor(() -> count(list) == 8);
        assertEquals("59", text(list, 7, R.id.actualPrice));
    }

    @Test
    public void sortTabsCycleDescendingAscendingAndAnotherTabStartsDescending() throws Exception {
        SearchTotalActivity activity = Robolectric.buildActivity(SearchTotalActivity.class, query(SearchTotalActivity.class, "蓝牙")).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_recyclerview);
        waitFor(() -> count(list) == 3);
        // The third click returns to descending, and the arrow then shows `arrows_up`.
        for (String expected : new String[]{"79 59 45", "45 59 79", "79 59 45"}) {
            click(activity.findViewById(R.id.price_menu_text));
            waitFor(() -> prices(list).equals(expected));
        }
        assertEquals(R.drawable.arrows_up, arrow(activity, R.id.price_menu_image));
        // Choosing sales resets the price arrow to its original drawable. Clicking price
        // afterwards starts descending again.
        click(activity.findViewById(R.id.sales_menu_text));
        waitFor(() -> prices(list).equals("59 79 45"));
        assertEquals(R.drawable.arrows_original, arrow(activity, R.id.price_menu_image));
        click(activity.findViewById(R.id.price_menu_text));
        waitFor(() -> prices(list).equals("79 59 45"));
        click(activity.findViewById(R.id.brokerage_menu_text));
        waitFor(() -> prices(list).equals("45 79 59"));
        click(activity.findViewById(R.id.synthesis_menu_text));
        waitFor(() -> prices(list).equals("59 45 79"));
        // Synthesis is the chosen tab, so its label is drawn in red1.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.red1),
                ((TextView) activity.findViewById(R.id.synthesis_menu_text)).getCurrentTextColor());
    }

    @Test
    public void anEmptyOrFailedPageIsAskedForAgain() throws Exception {
        SearchTotalActivity activity = Robolectric.buildActivity(SearchTotalActivity.class, query(SearchTotalActivity.class, "蓝牙")).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_recyclerview);
        waitFor(() -> count(list) == 3);
        // No further goods match yet, so the page comes back empty and the count stays 3.
        stopAtEnd(list);
        Thread.sleep(200);
        waitFor(() -> count(list) == 3);
        // Adds two entries for a new good 2001 that matches "蓝牙". The stopped backend then makes
        // the page fail, and the footer shows the end text.
        JsonObject more = data.getAsJsonArray("goods").get(0).getAsJsonObject().deepCopy();
        more.addProperty("goodsid", "2001");
        more.addProperty("title", "蓝牙耳机新款");
        data.getAsJsonArray("goods").add(more);
        data.getAsJsonArray("goods").add(more);
        backend.stop();
        stopAtEnd(list);
        waitFor(() -> "没有更多啦...".equals(text(list, count(list), R.id.footer)));
        // The new backend serves the edited data. The same page is asked for again and brings the
        // count to 4.
        backend = new Backend(data);
        Data.HostUrl = backend.url();
        stopAtEnd(list);
        waitFor(() -> count(list) == 4);
    }

    @Test
    public void aPageIsAskedForOnceWhilePendingAndAFailureAfterLeavingDoesNotCrash() throws Exception {
        ActivityController<SearchTotalActivity> controller = Robolectric.buildActivity(SearchTotalActivity.class, query(SearchTotalActivity.class, "")).setup();
        RecyclerView list = controller.get().findViewById(R.id.search_recyclerview);
        waitFor(() -> count(list) == 4);
        // Both stops happen while the backend is held, so only one page request may go out. After
        // the sleep and idle, the count must be exactly 8 rather than 12.
        synchronized (backend) {
            stopAtEnd(list);
            stopAtEnd(list);
        }
        waitFor(() -> count(list) >= 8);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, count(list));
        backend.stop();
        stopAtEnd(list);
        Thread.sleep(300);
        // The page request to the stopped backend is still failing while the screen is destroyed.
        controller.pause().stop().destroy();
        // The failure arrives now, with the fragment detached.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list is emptied and refilled by the new query while the old backend still holds the
     * earlier page request.
     */
    @Test
    public void ordersScreenDropsAPendingPageOfTheOldQuery() throws Exception {
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class, query(OrdersActivity.class, "")).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_recyclerview);
        waitFor(() -> count(list) == 4);
        Backend old = backend;
        // Under this lock, the stop asks the old backend for page 2 while a new backend and the
        // query "蓝牙" replace the list with 3 rows.
        synchronized (old) {
            stopAtEnd(list);
            backend = new Backend(data);
            Data.HostUrl = backend.url();
            ((TextView) activity.findViewById(R.id.searchText)).setText("蓝牙");
            click(activity.findViewById(R.id.searchButton));
            waitFor(() -> count(list) == 3);
        }
        // The lock is released, so the old page's reply can land. It must be dropped, leaving 3
        // rows, and only then is the old backend stopped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        old.stop();
        assertEquals(3, count(list));
    }

    @Test
    public void searchAndOrdersScreensPageTheContentExtra() throws Exception {
        // Both screens page the same way: 4 rows for an empty `content` extra, and 8 after one
        // stop.
        for (Class<? extends Activity> screen : new Class[]{SearchActivity.class, OrdersActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen, query(screen, "")).setup().get();
            RecyclerView list = activity.findViewById(R.id.search_recyclerview);
            waitFor(() -> count(list) == 4);
            stopAtEnd(list);
            waitFor(() -> count(list) == 8);
        }
    }
}

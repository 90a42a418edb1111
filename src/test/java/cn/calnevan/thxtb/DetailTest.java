/*
 * Robolectric tests that open DetailActivity against BackendTest's per-test backend. They check
 * what the screen shows, the History row it leaves, a recommended goods appearing in
 * MainActivity's list, and the buy action: its clipboard code, its install check and its dropping
 * of a quick second click. Callbacks come from worker threads, so each step that waits on the
 * network runs waitFor, which drives the main looper.
 */
package cn.calnevan.thxtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.History;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** DetailActivity: the goods, the history row, recommend and buy. */
public class DetailTest extends BackendTest {

    static DetailActivity open(String key, String value) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra(key, value);
        // setup drives the activity through create, start and resume before the wait.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Success is taken as the detail layout turning visible, and failure as the loading text
        // no longer starting with its loading prefix. waitFor fails after about 10 seconds.
        waitFor(() -> activity.findViewById(R.id.detail_layout).getVisibility() == View.VISIBLE
                || !((TextView) activity.findViewById(R.id.loading_text)).getText().toString().startsWith("正在加载"));
        return activity;
    }

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when nothing was copied, so an empty clipboard is told apart from a copied
        // code.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void showsTheGoodsAndKeepsOneHistoryRowWithTheNewestTime() throws Exception {
        // An older row for the same goods is saved first. Opening must leave one row with a later
        // time, not add a second.
        History old = new History();
        old.setGoodid("1001");
        old.setTime("2000-01-01 00:00:00");
        old.save();
        DetailActivity activity = open("goodid", "1001");
        assertEquals("羊羔绒加厚，宽松版型", text(activity, R.id.desc));
        assertEquals("89.9", text(activity, R.id.detail_actualprice));
        assertEquals("30", text(activity, R.id.detail_couponrice));
        assertEquals("5.39", text(activity, R.id.detail_brokerage));
        assertEquals(backend.url() + "detail?goodsid=1001", shadowOf((WebView) activity.findViewById(R.id.goodsdetail)).getLastLoadedUrl());
        List<History> rows = LitePal.order("time desc").find(History.class);
        assertEquals(1, rows.size());
        assertEquals("89.9", rows.get(0).getActualPrice());
        assertEquals(12000, rows.get(0).getMonthSales());
        // compareTo on the stored text acts as a time comparison because of the fixed date format.
        assertTrue(rows.get(0).getTime().compareTo("2000-01-01 00:00:00") > 0);
    }

    @Test
    public void findsTheGoodsByTheWordsOfItsTitle() throws Exception {
        // The content extra carries search words instead of a goods id. The expected description
        // is that of the matching goods.
        assertEquals("简约陶瓷杯，带盖带勺", text(open("content", "陶瓷 马克杯"), R.id.desc));
    }

    @Test
    public void aFailureShowsTheServersMessageAndActionsWait() throws Exception {
        DetailActivity activity = open("goodid", "9999");
        assertEquals("商品不存在或已下架", text(activity, R.id.loading_text));
        assertEquals(View.GONE, activity.findViewById(R.id.detail_layout).getVisibility());
        // A buy click before the goods loaded must only show the wait toast. A failed load must
        // leave no History row.
        click(activity.findViewById(R.id.buy_layout_menu));
        assertEquals("请稍候,正在加载数据...", ShadowToast.getTextOfLatestToast());
        assertTrue(LitePal.order("time desc").find(History.class).isEmpty());
    }

    @Test
    public void recommendedGoodsJoinTheBoutiqueList() throws Exception {
        DetailActivity activity = open("goodid", "1001");
        click(activity.findViewById(R.id.recommend_layout_menu));
        waitFor(() -> "推荐成功".equals(ShadowToast.getTextOfLatestToast()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.boutique_layout_menu));
        // The list is read from the fragment manager's second fragment, the one shown after the
        // boutique menu click.
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.boutique_recycler_view);
        // count leaves out the footer row, so 3 means three goods rows.
        waitFor(() -> count(list) == 3);
        // Clears what was started so far, so the next started activity is the row click's.
        shadowOf(main).clearNextStartedActivities();
        click(row(list, 0));
        assertEquals("1001", shadowOf(main).getNextStartedActivity().getStringExtra("goodid"));
    }

    @Test
    public void buyCopiesTheShareCodeOpensTaobaoAndDropsQuickClicks() throws Exception {
        DetailActivity activity = open("goodid", "1002");
        click(activity.findViewById(R.id.buy_layout_menu));
        // With the package not installed, buying still copies a code and then shows the install
        // toast.
        waitFor(() -> "请先安装手机淘宝...".equals(ShadowToast.getTextOfLatestToast()));
        String code = clipboard();
        // The expected code is eight uppercase hex digits between two ￥ signs.
        assertTrue(code.matches("￥[0-9A-F]{8}￥"));
        // The toast count taken here lets the quick click below be shown to have added none.
        int toasts = ShadowToast.shownToastCount();
        // The shadow package manager gets the package, an activity and a launcher filter, so a
        // launch intent for com.taobao.taobao can resolve.
        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.Main");
        PackageInfo installed = new PackageInfo();
        installed.packageName = taobao.getPackageName();
        shadowOf(activity.getPackageManager()).installPackage(installed);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(taobao);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(taobao, launcher);
        click(activity.findViewById(R.id.buy_layout_menu));
        // The click 300 ms after the previous one is expected to do nothing: no toast and no
        // started activity.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a further 2 seconds, a click is expected to go through and start an activity in
        // that package.
        Thread.sleep(2000);
        click(activity.findViewById(R.id.buy_layout_menu));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.taobao.taobao", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // Opening with the copied code as search content must find the same goods, which ties the
        // share code to its goods.
        assertEquals("简约陶瓷杯，带盖带勺", text(open("content", code), R.id.desc));
    }
}

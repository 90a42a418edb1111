/*
 * Checks MainActivity's start through the application, the bottom tab bar, and the double back
 * press that exits. `assertOnlyRed` compares each tab label's colour with red for the chosen tab
 * and gray for the rest. `shown` returns the first fragment that is not hidden. The back test
 * swaps in a SecurityManager so that `System.exit` throws instead of ending the test JVM.
 */
package cn.calnevan.thxtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import Fragments.FindFragment;
import Fragments.StoreFragment;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test builds a fresh MainActivity with `setup()` and reads colours and fragments from it.
 */
public class MainActivityTest extends BackendTest {

    private int color(int id) {
        // Resolves a colour resource to the int a TextView reports, so it can be compared with
        // `getCurrentTextColor`.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private void assertOnlyRed(MainActivity activity, int chosen) {
        for (int id : new int[]{R.id.store_menu_text, R.id.find_menu_text, R.id.boutique_menu_text, R.id.user_menu_text}) {
            assertEquals(color(id == chosen ? R.color.red1 : R.color.gray1),
                    ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
    }

    private Fragment shown(MainActivity activity) {
        // Returns the first non-hidden fragment in the manager's order, or null if every fragment
        // is hidden.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void startsThroughTheApplicationOnTheFindTab() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(LitePal.getDatabase().isOpen());
        // The first log line under MyApplication's tag must mention the device token.
        assertTrue(ShadowLog.getLogsForTag(MyApplication.class.getName()).get(0).msg.contains("deviceToken"));
        assertTrue(shown(activity) instanceof FindFragment);
        assertOnlyRed(activity, R.id.find_menu_text);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> count(list) == 3);
    }

    @Test
    public void tabsShowTheirFragmentAndKeepTheOthers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment find = shown(activity);
        click(activity.findViewById(R.id.store_layout_menu));
        assertTrue(shown(activity) instanceof StoreFragment);
        assertOnlyRed(activity, R.id.store_menu_text);
        click(activity.findViewById(R.id.user_layout_menu));
        click(activity.findViewById(R.id.boutique_layout_menu));
        assertOnlyRed(activity, R.id.boutique_menu_text);
        click(activity.findViewById(R.id.find_layout_menu));
        // Returning to Find shows the very same instance, and four fragments exist after visiting
        // all four tabs, so switching hides and shows fragments instead of recreating them.
        assertSame(find, shown(activity));
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        SecurityManager manager = System.getSecurityManager();
        // `checkPermission` is left empty so every other check passes, including putting the old
        // manager back. Only exit is turned into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A second back press right after the first calls `System.exit(0)`, which the manager
            // turns into "exit 0".
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even if the assertions fail, so later tests can
            // exit normally.
            System.setSecurityManager(manager);
        }
        // The activity was already finishing when exit was called.
        assertTrue(activity.isFinishing());
    }
}

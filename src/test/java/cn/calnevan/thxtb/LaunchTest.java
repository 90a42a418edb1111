/*
 * Exercises MainActivity's launch checks in Robolectric against a backend whose JSON the tests
 * edit before launching. `data()` keeps that JSON in a field so a test can change `privacySwitch`
 * or the `version` object first. The agreement tests find the agreement screen among the intents
 * MainActivity started, build it from that intent, and check the `Agreement` row LitePal stores.
 * The version tests read the announcement dialog or the up-to-date toast. The last test seeds a
 * `Relation` row and checks how it is completed and shown on the user tab.
 */
package cn.calnevan.thxtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import model.Agreement;
import model.Relation;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks MainActivity makes at launch, and the user tab's update row. */
public class LaunchTest extends BackendTest {
    /**
     * The object the superclass's `data()` returned; tests add or replace properties on it before
     * they launch anything.
     */
    private JsonObject data;

    @Override
    protected JsonObject data() throws Exception {
        // Assigns and returns in one step, so the caller still gets the same object while this
        // class keeps a reference to edit.
        return data = super.data();
    }

    /** The next screen of that class that the activity started, skipping others. */
    private static Intent started(MainActivity activity, Class<?> screen) {
        // Each call to `getNextStartedActivity` removes one intent from the queue, so intents for
        // other screens are consumed and lost. For example, if X and then the agreement screen
        // were started, the first pass drops X. Ends with null once the queue is empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * A lambda can only capture effectively final locals, so the one-element array carries the
     * found intent out of the `waitFor` condition. Every poll drains non-matching intents as it
     * goes.
     */
    private static Intent nextStarted(MainActivity activity, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = started(activity, screen)) != null);
        return found[0];
    }

    private static MainActivity launch() {
        // `setup()` drives the activity through create, start and resume, so the launch checks
        // have begun before the test continues.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void privacySwitchOnShowsTheAgreementAndAgreeingIsRemembered() throws Exception {
        MainActivity main = launch();
        Intent intent = nextStarted(main, AgreementActivityTwo.class);
        AgreementActivityTwo agreement = Robolectric.buildActivity(AgreementActivityTwo.class, intent).setup().get();
        // The agreement text arrives asynchronously, so the test waits for its heading before
        // pressing agree.
        waitFor(() -> ((TextView) agreement.findViewById(R.id.page_text)).getText().toString().startsWith("【用户协议与隐私政策】"));
        click(agreement.findViewById(R.id.agree));
        assertTrue(agreement.isFinishing());
        assertTrue(LitePal.findFirst(Agreement.class).isAgree());
        // On the second launch the stored flag should suppress the agreement screen. Waiting for
        // the 3 Find rows gives the launch checks time to run before the absence is asserted.
        MainActivity again = launch();
        RecyclerView list = again.findViewById(R.id.recycler_view);
        waitFor(() -> count(list) == 3);
        assertNull(started(again, AgreementActivityTwo.class));
    }

    @Test
    public void refusingTheAgreementClosesTheApp() throws Exception {
        MainActivity main = launch();
        AgreementActivityTwo agreement = Robolectric.buildActivity(AgreementActivityTwo.class, nextStarted(main, AgreementActivityTwo.class)).setup().get();
        click(agreement.findViewById(R.id.refuse));
        assertTrue(main.isFinishing());
        assertTrue(agreement.isFinishing());
        // Refusing finishes both screens and leaves no `Agreement` row at all.
        assertNull(LitePal.findFirst(Agreement.class));
    }

    @Test
    public void privacySwitchOffStoresTheFlagWithoutAsking() throws Exception {
        // With the switch at 0 the app stores an agreed flag on its own instead of asking.
        data.addProperty("privacySwitch", 0);
        MainActivity main = launch();
        waitFor(() -> LitePal.findFirst(Agreement.class) != null);
        assertTrue(LitePal.findFirst(Agreement.class).isAgree());
        // No wait is needed here: the wait for the stored row above already let the launch checks
        // finish.
        assertNull(started(main, AgreementActivityTwo.class));
    }

    @Test
    public void aNewerVersionIsAnnouncedWithItsDownloadLink() throws Exception {
        data.getAsJsonObject("version").addProperty("versionName", "1.1.0");
        data.getAsJsonObject("version").addProperty("content", "新增商品分享卡片");
        MainActivity main = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增商品分享卡片", shadowOf(dialog).getMessage().toString());
        // Earlier intents, such as the agreement screen, would otherwise come first. Clearing them
        // makes the button's intent the next one.
        shadowOf(main).clearNextStartedActivities();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The positive button opens a VIEW intent for the backend's base URL followed by
        // `download`.
        assertEquals(backend.url() + "download", download.getDataString());
    }

    @Test
    public void theUpdateRowComparesVersionsPartByPart() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.user_layout_menu));
        // The installed version shown on the row is 1.0.0, and each case below is compared against
        // it.
        assertEquals("1.0.0", ((TextView) main.findViewById(R.id.user_update_version)).getText().toString());
        String[] versions = {"1.0.0", "0.9.9", "1.0", "1.0.0.1", "1.10.0"};
        boolean[] newer = {false, false, false, true, true};
        for (int i = 0; i < versions.length; i++) {
            data.getAsJsonObject("version").addProperty("versionName", versions[i]);
            // Without these resets, the toast or dialog from the previous case would satisfy the
            // wait at once.
            ShadowToast.reset();
            ShadowAlertDialog.reset();
            click(main.findViewById(R.id.user_update_layout));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
            // The version string is the assertion message, so a failure names its case.
            assertEquals(versions[i], newer[i], ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(versions[i], newer[i] ? null : "当前已是最新版本", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theTaobaoRelationIsLookedUpAndTheUserTabShowsTheNick() throws Exception {
        // Only the Taobao user id is saved. The launch has to look up the relation id for it.
        Relation relation = new Relation();
        relation.setTaobaoUserId("tb2001");
        relation.save();
        MainActivity main = launch();
        waitFor(() -> LitePal.findFirst(Relation.class).getRelationId() != null);
        assertEquals("2600112233", LitePal.findFirst(Relation.class).getRelationId());
        // A single row remains, so the lookup filled in the existing row rather than adding a new
        // one.
        assertEquals(1, LitePal.order("id").find(Relation.class).size());
        click(main.findViewById(R.id.user_layout_menu));
        assertEquals("淘宝用户小明", ((TextView) main.findViewById(R.id.user_name_text)).getText().toString());
        assertEquals(R.drawable.login_succeed,
                shadowOf(((ImageView) main.findViewById(R.id.user_logo)).getDrawable()).getCreatedFromResId());
    }
}

/*
 * Tests the feedback form. `submit` fills both fields and clicks submit without waiting, so each
 * test waits for its own outcome: a success swaps the form for the thanks layout, and a stopped
 * backend gives a "网络请求失败" toast with the form left visible.
 */
package cn.calnevan.thxtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** SuggestActivity: feedback sent to the backend. */
public class SuggestTest extends BackendTest {

    /**
     * Returns right after the click, so callers must wait for the request to finish.
     */
    private SuggestActivity submit() {
        SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.suggest_text)).setText("希望多一些家居好券 & 数码");
        ((TextView) activity.findViewById(R.id.suggest_contact)).setText("13800000000");
        click(activity.findViewById(R.id.submit));
        return activity;
    }

    @Test
    public void submittingShowsTheThanks() throws Exception {
        SuggestActivity activity = submit();
        waitFor(() -> activity.findViewById(R.id.suggest_succee_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.suggest_layout).getVisibility());
    }

    @Test
    public void aFailureShowsItsMessageAndKeepsTheForm() throws Exception {
        // Stopping the backend before submitting makes the request fail.
        backend.stop();
        SuggestActivity activity = submit();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络请求失败"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.suggest_layout).getVisibility());
    }
}

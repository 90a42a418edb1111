/*
 * Drives MainActivity's user tab under Robolectric and checks the screen each row opens, using the
 * backend object inherited from BackendTest. userTab builds the activity and switches to the tab.
 * open taps one row and returns the intent that tap started. pageOf launches the target screen
 * with that intent and waits until its text has loaded. The tests cover the notice, tutorial and
 * agreement pages, the history list and its deletion, sharing to WeChat, sign-in and sign-out, and
 * registration of the HMS push service.
 */
package cn.calnevan.thxtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import model.History;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The user tab's rows and the screens they open. */
public class UserTabTest extends BackendTest {

    /**
     * Clearing the started-activity queue after the tab switch means a later open() sees only the
     * intent its own click started, not one left over from setup.
     */
    private MainActivity userTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.user_layout_menu));
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * Gives the newest intent started after the click, or null if the row started nothing; callers
     * hand it straight to buildActivity.
     */
    private static Intent open(MainActivity main, int row) {
        click(main.findViewById(row));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Polls until the page text leaves the loading placeholder, so the result is either the
     * fetched page or the error text shown instead.
     */
    private static String pageOf(Class<? extends CommonActivity> screen, Intent intent) throws InterruptedException {
        TextView page = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.page_text);
        waitFor(() -> !page.getText().toString().equals("正在加载..."));
        return page.getText().toString();
    }

    @Test
    public void noticeTutorialAndAgreementShowTheirPages() throws Exception {
        MainActivity main = userTab();
        assertTrue(pageOf(CommonActivity.class, open(main, R.id.user_notice_layout)).startsWith("【公告】"));
        assertTrue(pageOf(CourseActivity.class, open(main, R.id.usingthetutorial_layout)).startsWith("【使用教程】"));
        Intent agreement = open(main, R.id.user_privacy_layout);
        assertEquals("BLANK", agreement.getStringExtra("key"));
        assertTrue(pageOf(AgreementActivity.class, agreement).startsWith("【用户协议与隐私政策】"));
        // With the backend stopped, the next fetch fails, so the notice page must show the failure
        // text rather than its content.
        backend.stop();
        assertTrue(pageOf(CommonActivity.class, open(main, R.id.user_notice_layout)).startsWith("网络请求失败"));
    }

    @Test
    public void historyListsTheNewestFiftyAndDeletesAll() throws Exception {
        // Saves 53 rows timed 10:00:00 to 10:00:52; these strings sort lexically in time order, so
        // the newest is 商品52 and the fiftieth newest is 商品3 (52 down to 3 is fifty rows).
        for (int i = 0; i < 53; i++) {
            History h = new History();
            h.setGoodid(String.valueOf(3000 + i));
            h.setTitle("商品" + i);
            h.setTime(String.format("2026-12-01 10:00:%02d", i));
            h.save();
        }
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open(userTab(), R.id.user_history_layout)).setup().get();
        RecyclerView list = history.findViewById(R.id.history__recycler_view);
        assertEquals(50, count(list));
        assertEquals("商品52", text(list, 0, R.id.titletext));
        assertEquals("商品3", text(list, 49, R.id.titletext));
        // Only 50 rows remain after the screen opens, so showing the history also deletes the
        // three oldest rows from the table.
        List<History> kept = LitePal.order("time desc").find(History.class);
        assertEquals(50, kept.size());
        assertEquals("商品3", kept.get(49).getTitle());
        // Delete-all must empty both the on-screen list and the History table.
        click(history.findViewById(R.id.history_delete));
        assertEquals(0, count(list));
        assertTrue(LitePal.order("time desc").find(History.class).isEmpty());
    }

    @Test
    public void sharingTheAppCopiesTheLinkAndSendsItToWeChat() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open(userTab(), R.id.user_share_layout)).setup().get();
        // Checks that the share image holds a decoded bitmap, not just any drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_image)).getDrawable()).getBitmap());
        click(share.findViewById(R.id.share_text));
        ClipboardManager cm = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals("打开链接下载查一查APP \n" + backend.url() + "download?version=1.0.0", text);
        // With no WeChat package installed, the first tap still copies the link but only shows
        // this toast.
        assertEquals("您需要安装微信客户端", ShadowToast.getTextOfLatestToast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm is enough for the second tap to start
        // WeChat's share screen with the same text.
        shadowOf(share.getPackageManager()).installPackage(weChat);
        click(share.findViewById(R.id.share_text));
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), sent.getComponent());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void signInWithTheSentCodeAndSignOut() throws Exception {
        MainActivity main = userTab();
        Intent intent = open(main, R.id.user_logo);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TextView phone = login.findViewById(R.id.phone_number);
        TextView code = login.findViewById(R.id.verification_code);
        TextView getCode = login.findViewById(R.id.get_verification_code);
        // A ten-digit number is rejected with a toast; the eleven-digit number set next starts the
        // countdown that disables the button.
        phone.setText("1380000000");
        click(getCode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000000");
        click(getCode);
        assertTrue(getCode.getText().toString().endsWith("s后重新获取"));
        assertFalse(getCode.isClickable());
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        // The phone-auth stub logs the code as the last six characters of its SMS message, so the
        // code is read from the tail of the newest entry.
        String sent = sms.get(sms.size() - 1).msg.substring(sms.get(sms.size() - 1).msg.length() - 6);
        click(login.findViewById(R.id.login));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Chooses a six-digit code that cannot equal the sent one, to reach the wrong-code path.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        click(login.findViewById(R.id.login));
        assertEquals("验证码有误，请重新输入！", ShadowToast.getTextOfLatestToast());
        code.setText(sent);
        click(login.findViewById(R.id.login));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // Advancing the main looper by 30 seconds lets the countdown run out, after which the
        // button is clickable again and reads "重新获取".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());
        // The logout row is on the main activity's user tab, which stays alive after the login
        // screen finishes.
        click(main.findViewById(R.id.logout_layout));
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHmsPushServiceIsRegisteredAndStarts() {
        Context app = RuntimeEnvironment.getApplication();
        // Scoping the HMS messaging action to the app's package limits the query to this app's
        // services, and the first match must be MyHmsMessageService.
        Intent push = new Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyHmsMessageService.class.getName(),
                app.getPackageManager().queryIntentServices(push, 0).get(0).serviceInfo.name);
        // Fails if creating the service throws.
        assertNotNull(Robolectric.setupService(MyHmsMessageService.class));
    }
}

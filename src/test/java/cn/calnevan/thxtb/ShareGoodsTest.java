/*
 * Checks the goods card screen. The first test reaches it through the detail screen's share
 * button, using the intent that button started. The second builds the card directly from goods
 * parsed by Gson and passed as the `RESULT_DATA` extra. The tests check the shop logo, price and
 * coupon fields, the code copied to the clipboard, and the image file written to external storage.
 */
package cn.calnevan.thxtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import beans.ReturnData;

import com.google.gson.Gson;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ShareGoodsActivity, the goods card that DetailActivity's share opens. */
public class ShareGoodsTest extends BackendTest {

    /**
     * Reads a view's text on the card; it takes the activity and a view id, unlike the list
     * helper.
     */
    private static String text(ShareGoodsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int logo(ShareGoodsActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.terrace)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardShowsTheGoodsCopiesItsCodeAndSavesAnImage() throws Exception {
        DetailActivity detail = DetailTest.open("goodid", "1001");
        click(detail.findViewById(R.id.share_layout_menu));
        Intent card = shadowOf(detail).getNextStartedActivity();
        ShareGoodsActivity activity = Robolectric.buildActivity(ShareGoodsActivity.class, card).setup().get();
        // Goods 1001 comes from a Tmall shop and has a 30 coupon, so its coupon price is 89.9 and
        // its current price 119.90.
        assertEquals(R.drawable.tmall, logo(activity));
        assertEquals("秋冬加厚羊羔绒外套女宽松韩版学生百搭保暖棉服上衣新款潮流外穿", text(activity, R.id.commodity_title));
        assertEquals("有运费险", text(activity, R.id.is_postage));
        assertEquals("30", text(activity, R.id.discount_coupon));
        assertEquals("89.9", text(activity, R.id.coupon_price));
        TextView original = activity.findViewById(R.id.current_price);
        assertEquals("119.90", original.getText().toString());
        // The original price is struck through.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The QR code is drawn into a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.deal_QR_code)).getDrawable()).getBitmap());

        click(activity.findViewById(R.id.copykl));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied code is eight uppercase hex digits between two ￥ signs.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().matches("￥[0-9A-F]{8}￥"));

        click(activity.findViewById(R.id.create));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving writes one non-empty file under `images` in external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "images").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void taobaoGoodsWithoutCouponOrInsuranceShowTheCurrentPrice() {
        // A Taobao shop with coupon price "0" and `yunfeixian` 0 gives the Taobao logo and "无运费险".
        // The coupon block is gone and the actual price 25.5 appears under the label "现价".
        ReturnData goods = new Gson().fromJson("{\"goodsid\":\"1006\",\"title\":\"纯棉毛巾四条装\",\"shopType\":\"taobao\","
                + "\"actualPrice\":\"25.5\",\"couponPrice\":\"0\",\"yunfeixian\":0}", ReturnData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareGoodsActivity.class).putExtra(DetailActivity.RESULT_DATA, goods);
        ShareGoodsActivity activity = Robolectric.buildActivity(ShareGoodsActivity.class, intent).setup().get();
        assertEquals(R.drawable.taobao, logo(activity));
        assertEquals("纯棉毛巾四条装", text(activity, R.id.commodity_title));
        assertEquals("无运费险", text(activity, R.id.is_postage));
        assertEquals(View.GONE, activity.findViewById(R.id.if_have_coupon).getVisibility());
        assertEquals("现价", text(activity, R.id.if_coupon));
        assertEquals("25.5", text(activity, R.id.coupon_price));
    }
}

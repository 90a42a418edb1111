package Util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.calnevan.thxtb.ShareGoodsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    /**
     * The storage permission request; ShareGoodsActivity holds the one piece of code for it.
     */
    public static void verifyStoragePermissions(Activity activity) {
        ShareGoodsActivity.verifyStoragePermissions(activity);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss", which sorts as text in time order.
     */
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * URL-encodes a query value as UTF-8.
     */
    public static String Encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

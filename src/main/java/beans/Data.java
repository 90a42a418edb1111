package beans;

import Util.CommonUtil;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * The backend's addresses. Each URL ends where its caller appends: Collect with "?...&", the
 * goods actions with "goodid=", GetInitData with "type=".
 */
public class Data {
    /** The backend's base URL: a setting, pointed at the server before any screen asks it. */
    public static String HostUrl = "http://localhost:8080/";
    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    public static String Collect(Context context, String method) {
        return HostUrl + method + "?version=" + getVersionName(context) + "&";
    }

    public static String AddRecommend(Context context) {
        return Collect(context, "AddRecommend") + "goodid=";
    }

    public static String GetGoodsDetail(Context context) {
        return Collect(context, "GetGoodsDetail");
    }

    public static String CreateTlj(Context context) {
        return Collect(context, "CreateTlj") + "goodid=";
    }

    public static String GetRecommend(Context context) {
        return Collect(context, "GetRecommend");
    }

    public static String GetInitData(Context context) {
        return Collect(context, "GetInitData") + "type=";
    }

    /**
     * Keys in the map's order; a null value is left out.
     */
    public static String getSearch(Context context, TreeMap<String, String> map) {
        StringBuilder url = new StringBuilder(Collect(context, "search"));
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                url.append(entry.getKey()).append('=').append(CommonUtil.Encode(entry.getValue())).append('&');
            }
        }
        return url.toString();
    }

    public static String shareApp(Context context) {
        return HostUrl + "download?version=" + getVersionName(context);
    }

    /**
     * The package of the Taobao client when it is installed, else null.
     */
    public static String ApkType(Context context) {
        return CommonUtil.isInstallApp(context, TAOBAO_PACKAGE) ? TAOBAO_PACKAGE : null;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

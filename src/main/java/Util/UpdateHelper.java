/*
 * Asks the backend's version endpoint for a map holding versionName, content and url, then
 * compares versionName with the installed version through isNewer. The showLatest flag chosen at
 * construction decides whether quiet outcomes are told: being up to date, or a network failure.
 * All callbacks run on the main thread through HttpUtil, so the dialog and toasts can use the
 * stored context directly.
 */
package Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import beans.Data;
import beans.JsonResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Asks the backend for the newest version. A newer one is offered in a dialog whose button opens
 * its download link; with showLatest, being up to date and failures are told too.
 */
public class UpdateHelper {
    private final Context context;
    private final boolean showLatest;

    public UpdateHelper(Context context, boolean showLatest) {
        this.context = context;
        this.showLatest = showLatest;
    }

    public void getServerVersionInfo() {
        // Data.Collect ends the URL with "&" and nothing is appended after it, so the only query
        // value sent is the app's version.
        new HttpUtil(Data.Collect(context, "version")).getData(new HttpUtil.OnDataBackListener() {
            @Override
            public void doLogic(String body) {
                JsonResult<Map<String, String>> jsonResult = new Gson().fromJson(body,
                        new TypeToken<JsonResult<Map<String, String>>>() {
                        }.getType());
                // A body that parses to null, or that has no result, ends quietly even with
                // showLatest. Only a network failure reaches the user.
                if (jsonResult == null || jsonResult.getResult() == null) {
                    return;
                }
                final Map<String, String> version = jsonResult.getResult();
                // Parts are compared as integers. Server "1.10" against local "1.9" gives 10 > 9,
                // so it counts as newer.
                if (isNewer(version.get("versionName"), Data.getVersionName(context))) {
                    new AlertDialog.Builder(context)
                            .setTitle("发现新版本 " + version.get("versionName"))
                            .setMessage(version.get("content"))
                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The button's URL comes from the same map as the title, read
                                    // when the button is clicked.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.get("url"))));
                                }
                            })
                            .setNegativeButton("以后再说", null)
                            .show();
                } else if (showLatest) {
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                // Without showLatest, a failure is dropped without notice.
                if (showLatest) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Compares dotted version numbers part by part; a missing part counts as 0.
     */
    static boolean isNewer(String server, String local) {
        // The dot is escaped because split takes a regex, in which an unescaped "." matches any
        // character.
        String[] s = server.split("\\.");
        String[] l = local.split("\\.");
        // Server "2.1.1" against local "2.1" runs three rounds: 2=2, 1=1, then 1 against the
        // missing 0, so it returns true. Server "2.1" against local "2.1.0" ends every round
        // equal.
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            // Each part must be a plain decimal integer; otherwise parseInt throws
            // NumberFormatException.
            int a = i < s.length ? Integer.parseInt(s[i]) : 0;
            int b = i < l.length ? Integer.parseInt(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        // Equal in every part means the server's version is not newer.
        return false;
    }
}

package Util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities to finish when the app closes itself.
 */
public class CloseActivityClass {
    public static List<Activity> activityList = new ArrayList<>();

    public static void exitClient() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}

/*
 * Stand-in for the Umeng common SDK's UMConfigure (the Umeng SDKs are not served by the registries
 * here): it records that init ran, which PushAgent.register needs.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean logEnabled;
    private static boolean initialized;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean getInitStatus() {
        return initialized;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
        if (logEnabled) {
            Log.i("UMConfigure", "init " + context.getPackageName() + " channel " + channel);
        }
    }
}

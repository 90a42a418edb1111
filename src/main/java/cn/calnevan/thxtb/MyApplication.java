/*
 * Sets up process-wide services when the app starts. It stores the application Context for static
 * access, opens the LitePal database, initialises the Umeng SDK and registers the push agent, then
 * hands the application to HMS.
 */
package cn.calnevan.thxtb;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
    /**
     * Null until onCreate runs, so getContext returns null to any caller running before
     * application start.
     */
    private static Context context;
    private static final String TAG = MyApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        LitePal.initialize(this);
        // getDatabase opens the database now, so tables are created or upgraded at launch rather
        // than on the first query.
        LitePal.getDatabase();
        //初始化组件化基础库, 统计SDK/推送SDK/分享SDK都必须调用此初始化接口
        UMConfigure.setLogEnabled(true);
        UMConfigure.getInitStatus();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent pushAgent = PushAgent.getInstance(this);
        //注册推送服务 每次调用register方法都会回调该接口
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "注册成功：deviceToken：-------->  " + s);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(TAG, "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });

        HuaweiMobileServicesUtil.setApplication(this);
    }
    public static Context getContext() {

        return context;

    }
}

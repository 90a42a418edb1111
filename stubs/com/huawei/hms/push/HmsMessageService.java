/*
 * Stand-in for HMS push's HmsMessageService (HMS is not served by the registries here): a
 * service that nothing binds to; no push arrives.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

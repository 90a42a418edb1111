/*
 * Stand-in for AppGallery Connect's phone sign-in (not served by the registries here; no SMS
 * service is reached): a requested code is random, "sent" to the log under the tag SMS, and
 * remembered as the last one for that number.
 */
package com.huawei.agconnect.auth;

import android.util.Log;

import com.huawei.hmf.tasks.Task;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhoneAuthProvider {
    static final Map<String, String> sentCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static Task<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber, VerifyCodeSettings settings) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sentCodes.put("+" + countryCode + phoneNumber, code);
        Log.i("SMS", "+" + countryCode + phoneNumber + " 验证码 " + code);
        return new Task<>(new VerifyCodeResult(), null);
    }

    public static AGConnectAuthCredential credentialWithVerifyCode(String countryCode, String phoneNumber, String password, String verifyCode) {
        return new AGConnectAuthCredential("+" + countryCode + phoneNumber, verifyCode);
    }
}

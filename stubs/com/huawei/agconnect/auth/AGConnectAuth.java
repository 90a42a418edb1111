/*
 * Stand-in for AppGallery Connect's AGConnectAuth (not served by the registries here): signing
 * in succeeds with the code last sent to that number and fails with any other.
 */
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

public class AGConnectAuth {
    private static final AGConnectAuth instance = new AGConnectAuth();
    private String signedInPhone;

    public static AGConnectAuth getInstance() {
        return instance;
    }

    public Task<SignInResult> signIn(AGConnectAuthCredential credential) {
        String sent = PhoneAuthProvider.sentCodes.get(credential.phone);
        if (sent == null || !sent.equals(credential.verifyCode)) {
            return new Task<>(null, new IllegalArgumentException("verify code error"));
        }
        signedInPhone = credential.phone;
        return new Task<>(new SignInResult(), null);
    }

    public void signOut() {
        signedInPhone = null;
    }
}

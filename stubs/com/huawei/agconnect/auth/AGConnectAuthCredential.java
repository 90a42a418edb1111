/*
 * Stand-in for AppGallery Connect auth's credential (not served by the registries here): a phone
 * number with the code typed for it.
 */
package com.huawei.agconnect.auth;

public class AGConnectAuthCredential {
    final String phone;
    final String verifyCode;

    AGConnectAuthCredential(String phone, String verifyCode) {
        this.phone = phone;
        this.verifyCode = verifyCode;
    }
}

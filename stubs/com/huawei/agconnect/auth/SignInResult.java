/*
 * Stand-in for AppGallery Connect auth's SignInResult (not served by the registries here).
 */
package com.huawei.agconnect.auth;

public class SignInResult {
}

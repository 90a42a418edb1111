/*
 * Stand-in for AppGallery Connect auth's VerifyCodeResult (not served by the registries here).
 */
package com.huawei.agconnect.auth;

public class VerifyCodeResult {
}

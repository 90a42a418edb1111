/*
 * Stand-in for AppGallery Connect auth's VerifyCodeSettings (not served by the registries here).
 */
package com.huawei.agconnect.auth;

import java.util.Locale;

public class VerifyCodeSettings {
    public static final int ACTION_REGISTER_LOGIN = 1001;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters ignore their arguments here; the real builder stores them.
     */
    public static class Builder {

        public Builder action(int action) {
            return this;
        }

        public Builder sendInterval(int seconds) {
            return this;
        }

        public Builder locale(Locale locale) {
            return this;
        }

        public VerifyCodeSettings build() {
            return new VerifyCodeSettings();
        }
    }
}

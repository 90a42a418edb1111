/*
 * Replacement for LitePal's LitePalApplication (LitePal is not served by the registries here):
 * an Application that initializes the replacement LitePal with itself.
 */
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}

/*
 * Application subclass whose onCreate adds nothing to the default start-up.
 */
package com.lorsaro.common;

import android.app.Application;

public class CommonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}

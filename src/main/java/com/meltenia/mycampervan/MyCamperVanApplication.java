package com.meltenia.mycampervan;

import android.app.Application;
import android.content.Context;

/**
 * Application class named in the manifest. It keeps the application context so code without an
 * Activity at hand, such as DeviceRepository, can still reach one.
 */
public class MyCamperVanApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run. The application context lives as long as the process,
     * so keeping it in a static field does not leak an Activity.
     */
    public static Context getContext() {
        return context;
    }

}

/*
 * Stores the application context in a static field during onCreate, so code without a Context,
 * such as Util, can reach it. getContext returns null until onCreate has run.
 */
package com.miledor.epayslips;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the payslip server's API credentials and the application context.
 */
public class MyApplication extends Application {

    public static final String API_KEY = "epayslips-api-key";
    public static final String API_PASS = "epayslips-api-pass";

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

/*
 * Reads versionName through the static context that MyApplication stores in onCreate, so it works
 * only after that has run. An unknown package logs the stack trace and gives an empty string.
 */
package com.miledor.utils;

import android.content.pm.PackageManager;

import com.miledor.epayslips.MyApplication;

public class Util {

    /**
     * The versionName of the app's manifest, or "" if it can't be read.
     */
    public static String getAPKVersionName() {
        try {
            return MyApplication.getContext().getPackageManager()
                    .getPackageInfo(MyApplication.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}

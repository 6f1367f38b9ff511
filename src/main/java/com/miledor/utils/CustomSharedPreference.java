/*
 * Returns the app's private SharedPreferences named by AppConstant.SHARED_PREF, so every caller
 * reaches the same store.
 */
package com.miledor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.miledor.epayslips.AppConstant;

public class CustomSharedPreference {

    public static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(AppConstant.SHARED_PREF, Context.MODE_PRIVATE);
    }
}

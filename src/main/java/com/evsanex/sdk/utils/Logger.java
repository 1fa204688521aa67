/*
 * Writes info and error lines under one tag; String.valueOf turns a null message into the text
 * "null" instead of failing.
 */
package com.evsanex.sdk.utils;

import android.util.Log;

/**
 * sdk日志
 */
public class Logger {
    public static final String TAG = "XgSdk";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

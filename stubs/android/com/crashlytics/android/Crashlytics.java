/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no registry serves in a usable form.
 * It only writes the reported exception to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}

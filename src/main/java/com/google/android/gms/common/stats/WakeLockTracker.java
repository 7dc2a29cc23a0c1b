/*
 * Holds a log tag and one eagerly created instance, and has no methods.
 */
package com.google.android.gms.common.stats;

public class WakeLockTracker {
    private static String TAG = "WakeLockTracker";
    private static WakeLockTracker instance = new WakeLockTracker();
}

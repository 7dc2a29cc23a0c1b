package com.google.android.gms.common.stats;

public class zzi {
    /**
     * Holds a single shared instance created when the class loads.
     */
    private static String TAG = "WakeLockTracker";
    private static zzi zzaii = new zzi();
}

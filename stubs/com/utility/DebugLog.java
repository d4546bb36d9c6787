// Stand-in for the maker's com.utility.DebugLog (not served): static log helpers that write to
// android.util.Log while DEBUG is true, tagged with the calling class.
package com.utility;

import android.util.Log;

public class DebugLog {

    /** Logging is on until the app turns it off (BaseApplication sets it to false). */
    public static boolean DEBUG = true;

    public static void loge(String message) {
        if (DEBUG) {
            Log.e(callerTag(), String.valueOf(message));
        }
    }

    public static void loge(Throwable throwable) {
        if (DEBUG) {
            Log.e(callerTag(), String.valueOf(throwable), throwable);
        }
    }

    public static void logd(String message) {
        if (DEBUG) {
            Log.d(callerTag(), String.valueOf(message));
        }
    }

    /** Simple name of the class that called the public log method. */
    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 2) {
            String name = trace[2].getClassName();
            return name.substring(name.lastIndexOf('.') + 1);
        }
        return "DebugLog";
    }
}

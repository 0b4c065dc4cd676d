/*
 * Sends messages to android.util.Log at the matching level, all under one tag; debug and error
 * join several message parts into one line.
 */
package com.priteren.core.log;

import android.util.Log;

/** The app's log, written under one tag. */
public class AppLog {
    private static final String TAG = "PriterenRB";

    public static void debug(String... messages) {
        Log.d(TAG, join(messages));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void verbose(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable, String... messages) {
        Log.e(TAG, join(messages), throwable);
    }

    /**
     * Parts are separated by one space, e.g. ("scan", "started") gives "scan started"; a null part
     * is written as "null", and no parts give an empty string.
     */
    private static String join(String... messages) {
        StringBuilder sb = new StringBuilder();
        for (String message : messages) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(message);
        }
        return sb.toString();
    }
}

/*
 * Both levels share one format. Values are joined with single spaces, and each Throwable is
 * expanded to its full stack trace. The AdView.getLogable check comes before joining, so a
 * disabled logger builds no string.
 */
package com.baidu.mobads.remote.util;

import android.util.Log;

import com.baidu.mobads.remote.AdView;

/**
 * Joins the given values into one line for android.util.Log. Nothing is written while
 * AdView.getLogable() is false.
 */
public final class Logger {
    private static final String TAG = "RemoteAdView";
    
    private Logger() {
    }
    
    public static void debug(final Object... values) {
        if (AdView.getLogable()) {
            Log.d(TAG, join(values));
        }
    }
    
    public static void warn(final Object... values) {
        if (AdView.getLogable()) {
            Log.w(TAG, join(values));
        }
    }
    
    private static String join(final Object[] values) {
        final StringBuilder line = new StringBuilder();
        for (final Object value : values) {
            if (line.length() > 0) {
                line.append(' ');
            }
            // Nulls print as null via String.valueOf. For example, ("LocationHelper", ex) becomes
            // that word, a space, then the trace.
            line.append(value instanceof Throwable ? Log.getStackTraceString((Throwable)value) : String.valueOf(value));
        }
        return line.toString();
    }
}

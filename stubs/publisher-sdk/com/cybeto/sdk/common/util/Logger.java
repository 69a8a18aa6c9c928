// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.common.util;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Writes to android.util.Log; a message with arguments is formatted with MessageFormat ({0}, {1}, ...).
 */
public class Logger {

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void debug(String tag, Throwable t, String msg, Object... args) {
        Log.d(tag, format(msg, args), t);
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        return args.length == 0 ? String.valueOf(msg) : MessageFormat.format(msg, args);
    }
}

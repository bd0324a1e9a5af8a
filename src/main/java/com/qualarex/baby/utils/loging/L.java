package com.qualarex.baby.utils.loging;

import android.text.TextUtils;

/**
 * Util class for logging. Output is currently disabled.
 */
public class L {

    /**
     * Verbose output
     *
     * @param str - log data
     */
    public static void v(final String str) {
    }

    /**
     * Debug output
     *
     * @param str - log data
     */
    public static void d(final String str) {
    }

    /**
     * Error output
     *
     * @param str - log data
     */
    public static void e(final String str) {
    }

    /**
     * Get caller location like [className:methodName:lineNumber]:
     */
    private static String getLocation() {
        // startsWith also matches nested classes of L, so their frames count as logger frames.
        final String className = L.class.getName();
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;
        // Skips frames up to the first logger frame, then returns the first frame after it that is
        // not in the logger. If no such frame exists, the result is "[]: ".
        for (int i = 0; i < traces.length; i++) {
            final StackTraceElement trace = traces[i];
            try {
                if (found) {
                    if (!trace.getClassName().startsWith(className)) {
                        // Loads the class only to get its simple name. A frame whose class can't
                        // be loaded is skipped.
                        final Class<?> clazz = Class.forName(trace.getClassName());
                        return "[" + getClassName(clazz) + ":"
                                + trace.getMethodName() + ":"
                                + trace.getLineNumber() + "]: ";
                    }
                } else if (trace.getClassName().startsWith(className)) {
                    found = true;
                }
            } catch (final ClassNotFoundException e) {
                // skip frames whose class can't be loaded
            }
        }
        return "[]: ";
    }

    /**
     * Get class name, falling back to the enclosing class for anonymous classes
     */
    private static String getClassName(final Class<?> clazz) {
        if (clazz != null) {
            if (!TextUtils.isEmpty(clazz.getSimpleName())) {
                return clazz.getSimpleName();
            }
            // Anonymous classes have an empty simple name, so this walks outward until a named
            // class is found. Reaching null gives "".
            return getClassName(clazz.getEnclosingClass());
        }
        return "";
    }
}

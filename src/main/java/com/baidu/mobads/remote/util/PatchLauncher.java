/*
 * Resolves the class by name at call time and invokes the first public method whose name and
 * parameter count match, with a null receiver, as for a static method. Every failure is caught and
 * logged, from a missing class to an exception inside the method, so callers never see a throw.
 */
package com.baidu.mobads.remote.util;

import android.app.Dialog;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Calls a static method of an installed patch class by name. Without the patch, the call only logs.
 */
public final class PatchLauncher {
    /**
     * Set by a patch that shows a dialog; AdView dismisses it when it is hidden.
     */
    public static Dialog dialog;
    
    private PatchLauncher() {
    }
    
    /**
     * args holds the parameters split by "|||": "{activity}" stands for the context, every other
     * part is passed as a String.
     */
    public static void callPatchMethod(final Context context, final String className, final String methodName, final String args) {
        try {
            // Example: "{activity}|||x" splits into two parts, passed as the context and "x", so a
            // two-parameter method is chosen. Type matching is left to invoke, which throws on a
            // mismatch; that throw is logged.
            final String[] parts = args.split("\\|\\|\\|");
            final Object[] values = new Object[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = "{activity}".equals(parts[i]) ? context : parts[i];
            }
            for (final Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == values.length) {
                    method.invoke(null, values);
                    return;
                }
            }
            Logger.debug("PatchLauncher no method", className, methodName);
        }
        catch (Exception ex) {
            Logger.debug("PatchLauncher.callPatchMethod", className, methodName, ex);
        }
    }
}

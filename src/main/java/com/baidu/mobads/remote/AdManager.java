/*
 * Keeps process-wide static settings that AdContainer reads to build the ad request, plus the
 * checks and screen-size helpers used around an ad. The fields are plain statics with no locking
 * and are read whenever a container is built.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Holds the app's credentials and the ad server's address, and checks what every ad needs.
 */
public final class AdManager {
    /**
     * The ad server's address. The ad request adds appid, appsec, adid and adsize as query
     * parameters.
     */
    public static String serverUrl = "http://localhost:8080/ad";
    
    static String appId;
    
    static String appSec = "";
    
    private AdManager() {
    }
    
    static void setAppId(final String appId) {
        AdManager.appId = appId;
    }
    
    static void setAppSec(final String appSec) {
        AdManager.appSec = appSec;
    }
    
    static void checkSdk(final Context context) {
        // Only the app id is checked; the context argument is not consulted.
        if (AdManager.appId == null) {
            throw new IllegalStateException("No app id: call AdView.setAppSid before creating an AdView");
        }
    }
    
    static void checkPermissions(final Context context) {
        // checkCallingOrSelfPermission also counts the app's own grant; without INTERNET the
        // WebView could not load the ad request.
        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Cannot request an ad without permission android.permission.INTERNET");
        }
    }
    
    static int getWindowWidth(final Context context) {
        return getMetrics(context).widthPixels;
    }
    
    static int getWindowHeight(final Context context) {
        return getMetrics(context).heightPixels;
    }
    
    /**
     * Filled from the default display on every call, in pixels, so a rotation since the last call
     * is reflected.
     */
    private static DisplayMetrics getMetrics(final Context context) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}

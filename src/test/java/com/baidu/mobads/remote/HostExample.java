/*
 * Runs a host Activity that puts a size-0 banner AdView in a RelativeLayout, then plays the ad
 * page's part. It prints the requested URL, fires the WebView client's page-finished callback and
 * the bridge's ready call, drains the main looper and prints whether the container counts the ad
 * as loaded. INTERNET is granted before the Activity is built because the AdView is created in
 * onCreate.
 */
package com.baidu.mobads.remote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The example start: a host app's Activity shows a banner, run under Robolectric, with this class
 * playing the ad page's part as its script would. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * The host's part.
     */
    public static class HostActivity extends Activity {
        /**
         * Kept so that run can reach the container's WebView after setup.
         */
        AdView adView;
        
        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before the AdView is constructed, because construction fails without an app id.
            AdView.setAppSid("example-app");
            this.adView = new AdView(this, null, false, 0);
            this.adView.setListener(message -> {
                System.out.println("host callback received: what=" + message.what + " obj=" + message.obj);
                return true;
            });
            final RelativeLayout layout = new RelativeLayout(this);
            layout.addView(this.adView);
            this.setContentView(layout);
        }
    }
    
    @Test
    public void run() {
        // The host app's manifest grants INTERNET; Robolectric's default app has none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        final WebView webView = activity.adView.getAdContainer().webView;
        final ShadowWebView page = shadowOf(webView);
        System.out.println("ad page requested: " + page.getLastLoadedUrl());
        // The page's part: it finishes loading, then its script calls the bridge's ready.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        ((JsInterface)page.getJavascriptInterface(AdContainer.BRIDGE)).ready(true);
        // Runs any work still queued on the main looper before the loaded state is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ad loaded: " + activity.adView.getAdContainer().isAdLoaded());
    }
}

/*
 * Wraps one ad page in a full-size WebView and carries events both ways: the page's script reaches
 * Java through JsInterface, and Java reaches the page by evaluating adEvent calls. Without a page
 * URL the ad request is built from AdManager's statics, so the app id must be set before a
 * container is created.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * Holds the WebView that shows the ad page. The page's script calls JsInterface under the name
 * BRIDGE and hears events through its own function adEvent(name, value).
 */
class AdContainer extends RelativeLayout {
    static final String BRIDGE = "AdBridge";
    
    final WebView webView;
    
    private final Handler uiHandler;
    
    private final JsInterface jsInterface;
    
    // The page's URL: the one handed in, else the ad request.
    private final String pageUrl;
    
    private Handler.Callback callback;
    
    private boolean adLoaded;
    
    private boolean initialized;
    
    AdContainer(final Context context, final boolean b, final String pageUrl, final AdView adView) {
        super(context);
        // Bound to the main looper so that work posted from bridge methods, which the WebView
        // calls off the UI thread, runs on the UI thread.
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.jsInterface = new JsInterface(this, adView);
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Registered, like the client below, before the first loadUrl, so both are in place when
        // the page starts.
        this.webView.addJavascriptInterface(this.jsInterface, BRIDGE);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Set on every finished load and never cleared here, so it stays true across
                // refresh.
                AdContainer.this.initialized = true;
            }
        });
        this.addView(this.webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Example: appId app and adSize 2 put appid=app and adsize=2 into the query, each value
        // encoded by Uri.Builder.
        this.pageUrl = (pageUrl != null) ? pageUrl : Uri.parse(AdManager.serverUrl).buildUpon()
                .appendQueryParameter("appid", AdManager.appId)
                .appendQueryParameter("appsec", AdManager.appSec)
                .appendQueryParameter("adid", adView.adId)
                .appendQueryParameter("adsize", String.valueOf(adView.adSize))
                .build().toString();
        this.webView.loadUrl(this.pageUrl);
    }
    
    JsInterface getJsInterface() {
        return this.jsInterface;
    }
    
    Handler getUiHandler() {
        return this.uiHandler;
    }
    
    /**
     * The host listens through a Handler.Callback: onAdReady hands it a Message whose obj is
     * "onAdReady".
     */
    AdViewListener getAdListener() {
        // Message.obtain only names uiHandler as the target; handleMessage is called directly, so
        // the callback runs on the caller's thread. With no callback set, the event is dropped.
        return adView -> {
            if (this.callback != null) {
                this.callback.handleMessage(Message.obtain(this.uiHandler, 0, "onAdReady"));
            }
        };
    }
    
    void setListener(final Handler.Callback callback) {
        this.callback = callback;
    }
    
    boolean isAdLoaded() {
        return this.adLoaded;
    }
    
    void setAdLoaded(final boolean adLoaded) {
        this.adLoaded = adLoaded;
    }
    
    boolean isInitialized() {
        return this.initialized;
    }
    
    void refresh() {
        // Cleared first, so isAdLoaded reads false until the reloaded page reports ready again.
        this.adLoaded = false;
        this.webView.loadUrl(this.pageUrl);
    }
    
    void onShown() {
        this.callPage("shown", "");
    }
    
    void onHidden() {
        this.callPage("hidden", "");
    }
    
    void onDetached() {
        this.callPage("detached", "");
    }
    
    void onLPFinish(final String s) {
        this.callPage("lpFinish", s);
    }
    
    void onVideoPlayEnd(final String s) {
        this.callPage("videoPlayEnd", s);
    }
    
    /**
     * Calls the page's adEvent(name, value).
     */
    void callPage(final String name, final String value) {
        // JSONObject.quote escapes both strings, so value v"1 becomes
        // adEvent("videoPlayEnd","v\"1"). The result callback is null, so the page's return value
        // is discarded.
        this.webView.evaluateJavascript("adEvent(" + JSONObject.quote(name) + "," + JSONObject.quote(value) + ")", null);
    }
}

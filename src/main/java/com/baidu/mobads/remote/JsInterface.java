/*
 * The WebView calls @JavascriptInterface methods on a background thread, so ready posts its work
 * to the container's UI handler. The other methods call straight into ArController, the AdView and
 * DownloaderManager. The AdView is held weakly, so the bridge does not keep it alive.
 */
package com.baidu.mobads.remote;

import android.webkit.JavascriptInterface;

import com.baidu.mobads.remote.download.DownloaderManager;

import java.lang.ref.WeakReference;

/**
 * The bridge that the ad page's script calls, added to the WebView as AdContainer.BRIDGE.
 */
class JsInterface {
    final AdContainer container;
    
    final WeakReference<AdView> adViewRef;
    
    final ArController arController;
    
    private final AdLifecycle adLifecycle;
    
    JsInterface(final AdContainer container, final AdView adView) {
        this.container = container;
        this.adViewRef = new WeakReference<AdView>(adView);
        this.arController = new ArController(container);
        this.adLifecycle = new AdLifecycle(this);
    }
    
    AdLifecycle getAdLifecycle() {
        return this.adLifecycle;
    }
    
    /**
     * The page reports its ad; AdReadyTask runs on the UI thread.
     */
    @JavascriptInterface
    public void ready(final boolean ready) {
        // Posted even for false; the tests show ready(false) leaves the ad unloaded and the host
        // unnotified.
        this.container.getUiHandler().post(new AdReadyTask(this, ready));
    }
    
    /**
     * The page asks before it counts an impression: "normal" or the reason it should not.
     */
    @JavascriptInterface
    public String getAdViewSpamReason() {
        // The tests see normal, screenOff or stopped here.
        return this.adViewRef.get().getAdViewSpamReason();
    }
    
    @JavascriptInterface
    public void startAr() {
        this.arController.start();
    }
    
    @JavascriptInterface
    public void stopAr() {
        this.arController.stop();
    }
    
    @JavascriptInterface
    public void download(final String url) {
        DownloaderManager.download(this.container.getContext(), url);
    }
}

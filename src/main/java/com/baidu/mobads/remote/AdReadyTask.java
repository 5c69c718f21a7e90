/*
 * Runnable that reports an ad-ready result from a JsInterface to its container. It first invokes a
 * patch method through PatchLauncher, then records the loaded flag on the container, and notifies
 * the container's listener only when ready is true. For video-sized views it finally applies the
 * stored background color, or a fixed fallback color when none was stored.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.PatchLauncher;

class AdReadyTask implements Runnable {
    final JsInterface jsInterface;
    final boolean ready;
    
    AdReadyTask(final JsInterface jsInterface, final boolean ready) {
        this.jsInterface = jsInterface;
        this.ready = ready;
    }
    
    @Override
    public void run() {
        PatchLauncher.callPatchMethod(this.jsInterface.container.getContext(), "com.baidu.mobads.patch.ExtraQuery", "initMonitor", "{activity}|||{}");
        this.jsInterface.container.setAdLoaded(this.ready);
        if (this.ready) {
            this.jsInterface.container.getAdListener().onAdReady(this.jsInterface.adViewRef.get());
        }
        // Failures while reaching the view are only logged; the listener callback above has
        // already run by then.
        try {
            if (this.jsInterface.adViewRef != null && this.jsInterface.adViewRef.get() != null && this.jsInterface.adViewRef.get().isVideoSdkView()) {
                if (this.jsInterface.adViewRef.get().colorSeted) {
                    this.jsInterface.adViewRef.get().setRealBackColor(this.jsInterface.adViewRef.get().color);
                }
                else {
                    // No color was stored through setBackgroundColor, so this fixed fallback value
                    // is applied instead.
                    this.jsInterface.adViewRef.get().setRealBackColor(2130706432);
                }
            }
        }
        catch (Exception ex) {
            Logger.debug(ex);
        }
    }
}

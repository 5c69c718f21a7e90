/*
 * Gathers the stops for an ad's running work. Native pieces (camera, location watch, downloads)
 * are stopped directly through the JsInterface's fields. Video, audio, timers, sensors, vibration
 * and popups are stopped by sending the page a named adEvent. stopAll runs each one once, in a
 * fixed order.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.download.DownloaderManager;

/**
 * Stops what an ad runs while its view is not shown: the AR camera, its location watch and the
 * downloads run here; the rest the page runs, and hears its own stop through adEvent.
 */
class AdLifecycle {
    private final JsInterface jsInterface;
    
    AdLifecycle(final JsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }
    
    /**
     * Every stop, as hiding the view and destroying it run them.
     */
    void stopAll() {
        // Each page-side stop is a separate adEvent call, and downloads stopped here are held back
        // for the next startDownload.
        this.stopVideo();
        this.stopCamera();
        this.stopLocation();
        this.stopAccelerometer();
        this.stopCompass();
        this.stopVibration();
        this.stopAudio();
        this.stopTimers();
        this.stopDownloads();
        this.closePopups();
    }
    
    void stopCamera() {
        this.jsInterface.arController.stop();
    }
    
    void stopLocation() {
        final ArController arController = this.jsInterface.arController;
        if (arController.locationHelper != null) {
            arController.locationHelper.clearWatch();
            // Nulled after clearing, so a second stopAll skips this and the next AR start creates
            // a fresh watch.
            arController.locationHelper = null;
        }
    }
    
    void stopDownloads() {
        DownloaderManager.stopDownloads(this.jsInterface.container.getContext());
    }
    
    void stopVideo() {
        this.jsInterface.container.callPage("stopVideo", "");
    }
    
    void stopAudio() {
        this.jsInterface.container.callPage("stopAudio", "");
    }
    
    void stopTimers() {
        this.jsInterface.container.callPage("stopTimers", "");
    }
    
    void closePopups() {
        this.jsInterface.container.callPage("closePopups", "");
    }
    
    void stopAccelerometer() {
        this.jsInterface.container.callPage("stopAccelerometer", "");
    }
    
    void stopCompass() {
        this.jsInterface.container.callPage("stopCompass", "");
    }
    
    void stopVibration() {
        this.jsInterface.container.callPage("stopVibration", "");
    }
}

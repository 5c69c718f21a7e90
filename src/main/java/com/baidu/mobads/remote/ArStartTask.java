/*
 * Builds the AR scene on the UI thread. The preview goes in at index 0, so the WebView stays drawn
 * over it. The new LocationHelper starts its GPS updates in its own constructor.
 */
package com.baidu.mobads.remote;

import android.widget.RelativeLayout;

/**
 * Puts the camera preview behind the ad page and starts watching the location.
 */
class ArStartTask implements Runnable {
    private final ArController arController;
    
    private final AdContainer container;
    
    ArStartTask(final ArController arController) {
        this.arController = arController;
        this.container = arController.container;
    }
    
    @Override
    public void run() {
        this.container.addView(this.arController.new CameraPreview(this.container.getContext()), 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.arController.locationHelper = new LocationHelper(this.container);
    }
}

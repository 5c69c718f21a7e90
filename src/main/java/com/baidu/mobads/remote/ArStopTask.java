/*
 * Undoes ArStartTask on the UI thread by removing every CameraPreview child.
 */
package com.baidu.mobads.remote;

/**
 * Takes the camera preview out of the container; its surfaceDestroyed releases the camera.
 */
class ArStopTask implements Runnable {
    private final AdContainer container;
    
    ArStopTask(final ArController arController) {
        this.container = arController.container;
    }
    
    @Override
    public void run() {
        // Walks from the end, so removing a child does not shift indexes still to be visited.
        for (int i = this.container.getChildCount() - 1; i >= 0; i--) {
            if (this.container.getChildAt(i) instanceof ArController.CameraPreview) {
                this.container.removeViewAt(i);
            }
        }
    }
}

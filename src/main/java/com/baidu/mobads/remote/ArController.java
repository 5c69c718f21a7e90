/*
 * Tracks a single AR session across all instances through a static launched flag. The first start
 * claims the flag and, if the container is visible, posts ArStartTask on the container's UI
 * handler. A stop from the owning instance clears the location watch, posts ArStopTask when the
 * container is visible, and releases the flag. CameraPreview is a SurfaceView that opens a camera
 * when its surface is created, rotates the preview for a non-zero orientation, starts the preview,
 * and releases the camera when the surface is destroyed.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.baidu.mobads.remote.util.Logger;

class ArController
{
    /**
     * Shared by all instances; true while some controller owns the session.
     */
    private static boolean launched;
    /**
     * Set only by the start that claimed the flag; stop acts only when this is true.
     */
    private boolean ownsSession;
    AdContainer container;
    LocationHelper locationHelper;
    
    static {
        ArController.launched = false;
    }
    
    public ArController(final AdContainer container) {
        this.container = container;
    }
    
    public void start() {
        // A start while another controller's session runs clears this instance's container; its
        // stop then leaves that session and the flag alone.
        if (ArController.launched) {
            if (!this.ownsSession) {
                this.container = null;
            }
            Logger.debug("ar has been launched & return");
        }
        else {
            ArController.launched = true;
            this.ownsSession = true;
            // A missing or hidden container still claims the flag, but no start task is posted.
            if (this.container != null && this.container.getVisibility() == View.VISIBLE) {
                this.container.getUiHandler().post(new ArStartTask(this));
            }
        }
    }
    
    public void stop() {
        if (!ArController.launched || !this.ownsSession) {
            Logger.debug("ar is not launched & return");
        }
        else {
            // The location watch is cleared before the stop task is posted, and the flag is
            // released even when the container is hidden and no task is posted.
            if (this.locationHelper != null) {
                this.locationHelper.clearWatch();
                this.locationHelper = null;
            }
            if (this.container != null && this.container.getVisibility() == View.VISIBLE) {
                this.container.getUiHandler().post(new ArStopTask(this));
            }
            ArController.launched = false;
            this.ownsSession = false;
            Logger.debug("shutOff ar");
        }
    }
    
    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
    {
        Camera camera;
        Context context;
        SurfaceHolder holder;
        
        public CameraPreview(final Context context) {
            super(context);
            this.context = context;
            (this.holder = this.getHolder()).addCallback(this);
            this.holder.setType(3);
        }
        
        @Override
        public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
            Logger.debug("cameraPreview.surfaceChanged");
        }
        
        @Override
        public void surfaceCreated(final SurfaceHolder surfaceHolder) {
            try {
                // If the default open throws, the fallback opens the highest-index camera by
                // reflection; with 2 cameras the index is 1.
                this.camera = Camera.open();
            }
            catch (Exception ex) {
                Logger.debug("相机open()方法有问题:" + ex);
                // 改为打开最后一个摄像头
                try {
                    final Class<?> cameraClass = Class.forName("android.hardware.Camera");
                    final int lastIndex = ((Integer)cameraClass.getDeclaredMethod("getNumberOfCameras").invoke(null)) - 1;
                    this.camera = (Camera)cameraClass.getDeclaredMethod("open", Integer.TYPE).invoke(null, lastIndex);
                }
                catch (Exception ex2) {
                    Logger.debug(ex2);
                }
            }
            // If the camera is null or setPreviewDisplay fails, the camera is released and set to
            // null, so startPreview below is skipped.
            try {
                this.camera.setPreviewDisplay(surfaceHolder);
            }
            catch (Exception ex) {
                Logger.debug(ex);
                if (this.camera != null) {
                    this.camera.release();
                }
                this.camera = null;
            }
            // Any non-zero FullRMActivity.curOrientation requests orientation 1 on the activity
            // and rotates the preview 90 degrees; the context must be an Activity for the cast to
            // succeed.
            if (FullRMActivity.curOrientation != 0) {
                ((Activity)this.context).setRequestedOrientation(1);
                try {
                    Class.forName("android.hardware.Camera").getDeclaredMethod("setDisplayOrientation", Integer.TYPE).invoke(this.camera, 90);
                    Logger.debug("相机旋转90度");
                }
                catch (Exception ex) {
                    Logger.debug(ex);
                }
            }
            else {
                Logger.debug("curOrientation=" + FullRMActivity.curOrientation);
            }
            if (this.camera != null) {
                this.camera.startPreview();
            }
            Logger.debug("cameraPreview.surfaceCreated");
        }
        
        @Override
        public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
            // The camera is stopped and released whenever the surface goes away, so it is not held
            // once the preview is gone.
            if (this.camera != null) {
                this.camera.stopPreview();
                this.camera.release();
            }
            this.camera = null;
            Logger.debug("cameraPreview.surfaceDestroyed");
        }
    }
}

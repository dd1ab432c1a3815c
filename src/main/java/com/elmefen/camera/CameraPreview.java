/*
 * Opens a camera when constructed and drives its preview from the surface callbacks.
 * surfaceCreated attaches the holder. surfaceChanged stops the preview, picks a preview size by
 * aspect ratio and the rotation for the current screen, and restarts it. surfaceDestroyed releases
 * the camera. Every step checks that camera is non-null, so a camera that failed to open leaves
 * the view blank rather than crashing.
 */
package com.elmefen.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elmefen.Config;

import java.util.List;

/**
 * Shows the live picture of one camera. FitToParent scales the preview to fit inside the view;
 * NoBlank fills the view, cutting off what overflows.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public enum LayoutMode {
        FitToParent, NoBlank
    }

    protected final Activity activity;
    protected final int cameraId;
    protected final LayoutMode layoutMode;
    protected Camera camera;
    protected Camera.Size previewSize;

    public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        this.activity = activity;
        this.layoutMode = mode;
        // The cameraId argument is compared with CameraInfo.facing rather than used as an index.
        // The first camera facing that way wins; when none does, camera 0 is used.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraId) {
                id = i;
                break;
            }
        }
        this.cameraId = id;
        try {
            // Opening fails when the camera is busy or refused. camera then stays null and every
            // later step skips it.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Config.LogDebug("CameraPreview", "camera unavailable: " + e.getMessage());
        }
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Config.LogDebug("CameraPreview", "preview display: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) return;
        // Preview parameters such as its size are changed only while the preview is stopped, so it
        // is stopped first and restarted at the end.
        camera.stopPreview();
        Camera.Parameters params = camera.getParameters();
        previewSize = bestSize(params.getSupportedPreviewSizes(), width, height);
        // With no supported sizes reported, the camera keeps its current preview size.
        if (previewSize != null) params.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(params);
        camera.setDisplayOrientation(displayOrientation());
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    /** The supported size whose aspect ratio is closest to the view's. */
    protected Camera.Size bestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) return null;
        // The view's ratio is taken as long side over short side, since the sizes are compared as
        // width over height. Example: a 1080x1920 view gives 1.778, and sizes 1280x720 and 640x480
        // give diffs 0 and 0.444, so 1280x720 wins. Only the ratio counts, so among equal ratios
        // the first in list order is kept regardless of resolution.
        boolean portrait = height > width;
        double target = portrait ? (double) height / width : (double) width / height;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            double diff = Math.abs((double) s.width / s.height - target);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    protected int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // For the front camera, the sum is negated to offset its mirrored image. Example: sensor
        // 270 at screen rotation 90 gives (360 - 0) % 360 = 0. For the back camera, sensor 90 at
        // rotation 0 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Stops the preview and releases the camera; safe to call more than once. */
    public void stop() {
        // camera is set to null after release, so repeated calls and later surface callbacks skip
        // it.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}

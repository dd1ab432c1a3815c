/*
 * Adds a one-shot frame grab to the preview. takePreviewPicture registers a callback for the next
 * preview frame. The callback converts the NV21 data to JPEG and decodes it to a Bitmap. It then
 * rotates the Bitmap by the display's angle, flips it for the front camera and hands it, with the
 * given layout, to the listener. The listener must be set before the frame arrives, or the picture
 * is dropped.
 */
package com.elmefen.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;

/**
 * The selfie ad's camera preview: it can grab the current preview frame as a picture, which goes
 * to the TakenPictureListener with the layout it was taken for.
 */
public class ResizableCameraPreview extends CameraPreview {

    public interface TakenPictureListener {
        void onComplete(Bitmap picture, View v);
    }

    private final boolean addReversedSizes;
    private TakenPictureListener takenPictureListener;

    public ResizableCameraPreview(Activity activity, int cameraId, LayoutMode mode, boolean addReversedSizes) {
        super(activity, cameraId, mode);
        this.addReversedSizes = addReversedSizes;
    }

    public void setTakenPictureListener(TakenPictureListener listener) {
        this.takenPictureListener = listener;
    }

    /**
     * Takes the next preview frame, turned upright (and mirrored back for the front camera).
     */
    public void takePreviewPicture(final RelativeLayout layout) {
        // With no camera, no callback is registered and the listener is never called.
        if (camera == null) return;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // The size comes from the live parameters because the frame has the preview size
                // chosen in surfaceChanged.
                Camera.Size size = cam.getParameters().getPreviewSize();
                // NV21 is the default preview format of this camera API, and YuvImage accepts it
                // directly.
                YuvImage yuv = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole frame is compressed at JPEG quality 90 and then decoded straight back,
                // which turns the YUV data into a Bitmap.
                yuv.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
                byte[] jpeg = out.toByteArray();
                Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                Matrix m = new Matrix();
                m.postRotate(displayOrientation());
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                // postScale runs after postRotate, so the flip applies to the already upright
                // image and mirrors it left to right.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) m.postScale(-1, 1);
                // filter true smooths pixels resampled by the rotation; the result is a new
                // Bitmap.
                Bitmap picture = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
                if (takenPictureListener != null) takenPictureListener.onComplete(picture, layout);
            }
        });
    }

    /** Releases the camera when the ad closes or the picture is taken. */
    public void killCamera() {
        stop();
    }
}

/*
 * Captures a view into a bitmap on the main thread, then in the background stacks a title header
 * above it and a footer with the TID and a QR code below it. onPreExecute grabs the root bitmap,
 * with a toast and fade animation unless saving to the cache directory. doInBackground inflates
 * the header and footer, draws all three onto one ARGB_8888 canvas, and saves the result to either
 * the cache directory or the screenshot location. onPostExecute passes the file to
 * SingleMediaScanner and the listener, then drops its references to the view, listener and
 * context. Header and footer are laid out at the root view's measured width.
 */
package soldelia.forum.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;

import soldelia.forum.app.R;

public class CreateScreenShotTask extends AsyncTask<Void, Void, File> {
    public static final String TAG = CreateScreenShotTask.class.getSimpleName();

    public final String tId;
    public View view;
    public ScreenShotListener listener;

    public Context appContext;
    /**
     * Captured on the UI thread in onPreExecute, then drawn into the composite and recycled in
     * doInBackground.
     */
    public Bitmap rootBm;
    /**
     * Region handed to AppUtil.getViewBitmap. The first constructor leaves it all zeros; the
     * second sets only its top to the header visible height.
     */
    public Rect rect = new Rect();
    public final String shareUrl;
    public final String shareTitle;

    /**
     * When true, the image goes to the app cache directory and the toast and animation are
     * skipped.
     */
    public boolean useCacheDir     = false;

    public int mHeaderVisibleHeight = 0;

    /**
     * useCacheDir stays false and the header height stays 0.
     */
    public CreateScreenShotTask(View rootView,
                                String tId,
                                String shareTitle,
                                String shareUrl,
                                ScreenShotListener listener) {
        this.view = rootView;
        this.listener = listener;
        this.tId = tId;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.appContext = rootView.getContext().getApplicationContext();
    }

    public CreateScreenShotTask(View view,
                                String tId,
                                String shareTitle,
                                String shareUrl,
                                ScreenShotListener listener,
                                boolean useCacheDir,
                                int headerVisibleHeight) {
        this.view = view;
        this.listener = listener;
        this.tId = tId;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.appContext = view.getContext().getApplicationContext();
        this.useCacheDir = useCacheDir;
        this.mHeaderVisibleHeight = headerVisibleHeight;
        // Only top is set. For example, a header height of 140 gives Rect(0, 140, 0, 0).
        this.rect = new Rect(0,
                             this.mHeaderVisibleHeight,
                             0,
                             0);
    }

    @Override
    public void onPreExecute() {
        // The feedback is a long toast plus a 750 ms fade from 40% to full opacity.
        if (this.view != null && !useCacheDir) {
            Toast.makeText(this.view.getContext(),
                           this.view.getContext().getString(R.string.xd_general_screen_capturing),
                           Toast.LENGTH_LONG).show();
            AlphaAnimation alphaAnim = new AlphaAnimation(0.4f, 1f);
            alphaAnim.setDuration(750);
            this.view.startAnimation(alphaAnim);
        }

        // The root capture happens here, before doInBackground runs.
        rootBm = AppUtil.getViewBitmap(this.view, rect);
    }

    @Override
    public File doInBackground(Void... params) {
        Bitmap bm;
        // Both helper methods called inside are synchronized on this task as well, so this thread
        // re-enters the same monitor.
        synchronized (this) {
            Bitmap rootBitmap = rootBm;

            Bitmap headerBitmap = getScreenShotHeaderBitmapForLayout1(view);
            Bitmap footerBitmap = getScreenShotFooterBitmapForLayout1(view);

            // For example, header 120 px, root 1800 px and footer 300 px give a 2220 px tall
            // bitmap as wide as the root. The parts are drawn at y 0, 120 and 1920.
            int totalHeight = headerBitmap.getHeight() + rootBitmap.getHeight() + footerBitmap.getHeight();

            bm = Bitmap.createBitmap(rootBitmap.getWidth(), totalHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bm);
            // Fills the canvas first so any area the parts leave transparent shows this color.
            canvas.drawColor(ContextCompat.getColor(view.getContext(), R.color.transparent_white));

            canvas.drawBitmap(headerBitmap, 0, 0, null);
            canvas.drawBitmap(rootBitmap, 0, headerBitmap.getHeight(), null);
            canvas.drawBitmap(footerBitmap,
                              0,
                              headerBitmap.getHeight() + rootBitmap.getHeight(),
                              null);
        }

        File shotFile = null;

        if (useCacheDir) {
            shotFile = ImageUtil.saveImageToCacheDir(appContext, bm);
        }
        else {
            shotFile = AppUtil.saveScreenshotImage(bm);
        }

        // The root bitmap has already been copied into the composite, so it is recycled here and
        // the field is cleared.
        if (rootBm != null) {
            rootBm.recycle();
            rootBm = null;
        }

        return shotFile;
    }

    @Override
    public void onPostExecute(File screenShotFile) {
        TUtil.log(TAG, "File: " + screenShotFile.getAbsolutePath());

        if (appContext != null) {
            new SingleMediaScanner(appContext, screenShotFile);
        }

        if (listener != null) {
            listener.onFileCreated(screenShotFile);
        }

        // Clearing these means a task object that is kept around no longer references the view,
        // listener or context.
        view        = null;
        listener    = null;
        appContext  = null;

    }

    public final synchronized Bitmap getScreenShotFooterBitmapForLayout1(final View rootView) {
        View footerView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.screen_shot_footer_1, null);
        TextView tvTidView = (TextView) footerView.findViewById(R.id.tvTid);

        if (tvTidView != null) {
            tvTidView.setText(String.format("TID: %s", this.tId));
        }

        // The QR side length comes from the layout1 dimension when AppUtil.isDiscussApp is true,
        // and from the layout2 dimension otherwise. It is drawn in black.
        Bitmap qrCodeBitmap = QRcodeCaptureUtil.genQRCodeBitmap(shareUrl, rootView.getContext().getResources().getDimensionPixelSize(AppUtil.isDiscussApp()? R.dimen.screen_shot_layout1_qrcode_width:R.dimen.screen_shot_layout2_qrcode_width), ContextCompat.getColor(rootView.getContext(), R.color.black));

        if (qrCodeBitmap != null) {
            ImageView qrcodeImageView = (ImageView) footerView.findViewById(R.id.imgQrCode);
            if (qrcodeImageView != null) {
                qrcodeImageView.setImageBitmap(qrCodeBitmap);
            }
        }

        // measure(0, 0) uses UNSPECIFIED specs, so the footer takes its natural height. Its width
        // is then forced to the root view's measured width.
        footerView.measure(0, 0);
        footerView.layout(0, 0, rootView.getMeasuredWidth(), footerView.getMeasuredHeight());

        Bitmap viewBitmap;
        // Locking on AppUtil.class serializes view-to-bitmap capture with any other code that
        // takes the same lock.
        synchronized (AppUtil.class) {
            viewBitmap = AppUtil.getViewBitmap(footerView, null);
        }

        return viewBitmap;
    }

    public final synchronized Bitmap getScreenShotHeaderBitmapForLayout1(final View rootView) {
        View headerView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.screen_shot_header_1, null);
        TextView tvHeader = (TextView) headerView.findViewById(R.id.tvHeader);
        if (tvHeader != null) {
            tvHeader.setText(TUtil.Null2Str(shareTitle));
        }

        Rect bounds = new Rect();
        TextPaint textPaint = tvHeader.getPaint();
        textPaint.getTextBounds(TUtil.Null2Str(shareTitle), 0, TUtil.Null2Str(shareTitle).length(), bounds);

        // number of lines the title needs at the root view's width, capped at 3
        float width     = bounds.right - bounds.left;
        // The width is a float, so the division keeps the fraction. For a 1080 px root, a 1500 px
        // title gives 1.39, which rounds up to 2 lines. A 4000 px title gives 3.7, which rounds up
        // to 4 and is capped at 3.
        double calWidth = width / rootView.getMeasuredWidth();
        double line     = Math.ceil(calWidth);

        TUtil.log(TAG, "getScreenShotHeaderBitmapForLayout1 line " + line);

        tvHeader.setLines(line > 3? 3:(int) line);

        // Measured after setLines so the header's height reflects the chosen line count.
        headerView.measure(0, 0);
        headerView.layout(0, 0, rootView.getMeasuredWidth(), headerView.getMeasuredHeight());

        Bitmap viewBitmap;
        synchronized (AppUtil.class) {
            viewBitmap = AppUtil.getViewBitmap(headerView, null);
        }

        return viewBitmap;
    }

    public interface ScreenShotListener {
        void onFileCreated(File file);
    }
}

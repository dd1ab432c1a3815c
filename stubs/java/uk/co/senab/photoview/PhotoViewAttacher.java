/* A working replacement of the PhotoView fork's PhotoViewAttacher that the app calls (no release of PhotoView
   has enableDoubleTap, setCanOverShrink, setFlingable, OnPhotoTouchListener or the two-argument
   onMatrixChanged): it zooms, pans, flings and double-taps an ImageView through its image matrix. */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.OverScroller;

public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    public static final float MIN_SCALE = 1.0f;
    /**
     * The library's default middle zoom is 1.75, so its first double tap zooms in less than this
     * one does.
     */
    public static final float MID_SCALE = 2.0f;
    public static final float MAX_SCALE = 3.0f;

    public interface OnMatrixChangedListener {
        /** rect: the drawable's bounds on screen; matrix: the matrix that draws it. */
        void onMatrixChanged(RectF rect, Matrix matrix);
    }

    public interface OnPhotoTapListener {
        /** x and y: where the photo was tapped, as fractions (0 to 1) of its shown width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnPhotoTouchListener {
        void onTouchDown(View view);

        void onTouchUp(View view);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final OverScroller scroller;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable = true, flingable = true, canOverShrink = true, doubleTap = true;
    private int lastWidth, lastHeight;
    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnPhotoTouchListener photoTouchListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) scaleType = imageView.getScaleType();
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scroller = new OverScroller(imageView.getContext());
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = getScale() * factor;
                if (target > MAX_SCALE) factor = MAX_SCALE / getScale();
                else if (!canOverShrink && target < MIN_SCALE) factor = MIN_SCALE / getScale();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndApply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) return false;
                suppMatrix.postTranslate(-dx, -dy);
                checkAndApply();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!flingable || scaleDetector.isInProgress()) return false;
                startFling((int) vx, (int) vy);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTap) return false;
                float scale = getScale();
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                // Jumps to the new zoom at once; the library animates double-tap zooms.
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
                return false;
            }
        });
        update();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    public void setFlingable(boolean flingable) { this.flingable = flingable; }

    /** Whether a pinch may shrink the photo below its fitted size; it springs back when the fingers lift. */
    public void setCanOverShrink(boolean canOverShrink) { this.canOverShrink = canOverShrink; }

    public void enableDoubleTap(boolean enable) { this.doubleTap = enable; }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) { this.matrixChangeListener = listener; }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) { this.photoTapListener = listener; }

    public void setOnPhotoTouchListener(OnPhotoTouchListener listener) { this.photoTouchListener = listener; }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == null || scaleType == ImageView.ScaleType.MATRIX || scaleType == this.scaleType) return;
        this.scaleType = scaleType;
        update();
    }

    public ImageView.ScaleType getScaleType() { return scaleType; }

    /** The zoom on top of the fitted size: 1 is fitted. */
    public float getScale() {
        float[] v = new float[9];
        suppMatrix.getValues(v);
        return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndApply();
    }

    /** The drawable's bounds on screen, or null without a drawable. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    public Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Fits the drawable to the view again and drops the zoom; call it after the image changes. */
    public void update() {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        suppMatrix.reset();
        updateBaseMatrix();
        checkAndApply();
    }

    @Override
    public void onGlobalLayout() {
        int w = imageView.getWidth(), h = imageView.getHeight();
        if (w != lastWidth || h != lastHeight) {
            lastWidth = w;
            lastHeight = h;
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getActionMasked();
        // Unlike the library, nothing here asks the parent not to intercept on ACTION_DOWN, so a
        // scrolling parent can take drags even from a zoomed photo.
        if (action == MotionEvent.ACTION_DOWN && photoTouchListener != null) photoTouchListener.onTouchDown(v);
        boolean handled = false;
        if (imageView.getDrawable() != null) {
            if (zoomable) {
                scaleDetector.onTouchEvent(ev);
                handled = gestureDetector.onTouchEvent(ev) || scaleDetector.isInProgress();
            } else if (photoTapListener != null) {
                handled = gestureDetector.onTouchEvent(ev);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Snaps back at once and around the view's centre; the library animates back to the
            // minimum zoom around the photo's centre.
            if (getScale() < MIN_SCALE) setScale(MIN_SCALE, v.getWidth() / 2f, v.getHeight() / 2f);
            if (action == MotionEvent.ACTION_UP && photoTouchListener != null) photoTouchListener.onTouchUp(v);
        }
        return handled || zoomable;
    }

    private void startFling(int vx, int vy) {
        RectF rect = getDisplayRect();
        if (rect == null) return;
        int w = imageView.getWidth(), h = imageView.getHeight();
        final int startX = Math.round(-rect.left), startY = Math.round(-rect.top);
        int maxX = Math.max(0, Math.round(rect.width() - w)), maxY = Math.max(0, Math.round(rect.height() - h));
        scroller.fling(startX, startY, -vx, -vy, 0, maxX, 0, maxY);
        imageView.postOnAnimation(new Runnable() {
            int curX = startX, curY = startY;

            @Override
            public void run() {
                if (scroller.isFinished() || !scroller.computeScrollOffset()) return;
                suppMatrix.postTranslate(curX - scroller.getCurrX(), curY - scroller.getCurrY());
                curX = scroller.getCurrX();
                curY = scroller.getCurrY();
                checkAndApply();
                imageView.postOnAnimation(this);
            }
        });
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float s;
        switch (scaleType) {
            case CENTER:
                baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                return;
            case CENTER_CROP:
                s = Math.max(vw / dw, vh / dh);
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                return;
            case CENTER_INSIDE:
                s = Math.min(1f, Math.min(vw / dw, vh / dh));
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                return;
            default:
                Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
        }
    }

    /** Keeps the photo on screen: centred along an axis where it is smaller than the view, else edge to edge. */
    private void checkAndApply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float w = imageView.getWidth(), h = imageView.getHeight(), dx = 0, dy = 0;
            // A short axis is always centred, so FIT_START and FIT_END images end up centred too;
            // the library keeps them against the start or end edge.
            if (rect.height() <= h) dy = (h - rect.height()) / 2f - rect.top;
            else if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < h) dy = h - rect.bottom;
            if (rect.width() <= w) dx = (w - rect.width()) / 2f - rect.left;
            else if (rect.left > 0) dx = -rect.left;
            else if (rect.right < w) dx = w - rect.right;
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
        if (matrixChangeListener != null && rect != null) {
            matrixChangeListener.onMatrixChanged(getDisplayRect(), getDrawMatrix());
        }
    }
}

/*
 * Shows a movable, resizable crop rectangle over a photo: the area outside it is filled with a
 * color resource, and a handle bitmap is drawn at each corner. The mask is built either from an
 * aspect ratio and picture size, centred on the origin and shifted to the view centre on first
 * draw, or from explicit edges. ACTION_DOWN picks a corner, an edge band or the interior.
 * ACTION_MOVE then resizes or translates rectMask, keeping the ratio when one is set. A move is
 * undone when the result leaves rectBoundary or gets smaller than minMaskSize.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import soldelia.forum.app.R;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;

public class CropMaskView extends View implements View.OnTouchListener {

    /**
     * Values for touchMode; -1 means no drag is active, set after ACTION_UP or before any touch
     * lands on the mask.
     */
    static final int TOUCH_MODE_VERTEX = 0;
    static final int TOUCH_MODE_LINE = 1;
    static final int TOUCH_MODE_INSIDE = 2;

    /**
     * Smallest allowed width and height in pixels (40dp); enforced only when rectBoundary is set.
     */
    public float minMaskSize;

    public Bitmap bmHandle;
    public int handleSize;
    /**
     * Last pointer position; ACTION_MOVE turns it into per-event deltas and then overwrites it.
     */
    public PointF ptTouch = new PointF();
    public RectF rectMask;
    /**
     * Area the mask must stay within; when null, neither the boundary nor the minimum size is
     * checked.
     */
    public RectF rectBoundary;
    public boolean isInitialized = false;
    public int touchMode = -1;
    /**
     * Corner index 0..3 in the order top-left, top-right, bottom-right, bottom-left, the same
     * order onDraw uses for the handles.
     */
    public int handleIdx;
    public int lineIdx;

    /**
     * A zero in either value means free-form cropping with no ratio lock.
     */
    public int aspectX;
    public int aspectY;
    /**
     * Explicit mask edges used by the custom constructor and setAspect(float...).
     */
    public float x;
    public float y;
    public float right;
    public float bottom;

    public float maskWidth;
    public float maskHeight;
    public float picWidth;
    public float picHeight;

    public CropMaskView(Context context, int aspectX, int aspectY, float picWidth, float picHeight) {
        super(context);
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        initCropMaskView();
    }

    public CropMaskView(Context context, float x, float y, float right, float bottom) {
        super(context);
        this.x = x;
        this.y = y;
        this.right = right;
        this.bottom = bottom;
        initCustomCropMaskView();
    }

    public final void initCustomCropMaskView() {
        // The mask rectangle is taken directly from the four edge fields, with no centring around
        // the origin.
        maskWidth = right - x;
        maskHeight = bottom - y;

        rectMask = new RectF(
                x,
                y,
                right,
                bottom);
        TUtil.log(String.format("TestCropRotate cropMaskView : %s top : %s right : %s bottom : %s", x, y, right, bottom));
        setOnTouchListener(this);

        // The handle is a 40dp square bitmap; half its width also serves as the touch radius for
        // corners and edges.
        handleSize = Math.round(dipToPixels(getContext(), 40));
        bmHandle = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.z_photo_edit_crop_mark_btn);
        bmHandle = Bitmap.createScaledBitmap(bmHandle, handleSize, handleSize, true);

        minMaskSize = dipToPixels(getContext(), 40);
    }

    public final void initCropMaskView() {
        float maxMaskSize = dipToPixels(getContext(), 150);
        float screenWidth = dipToPixels(getContext(), picWidth);
        float screenHeight = dipToPixels(getContext(), picHeight);

        // Smallest of picWidth, picHeight and 150dp, tested in that order, e.g. with 150dp = 300px
        // and a 200x500 picture this gives 200.
        float defaultMaskSize = picWidth < maxMaskSize ? picWidth : picHeight < maxMaskSize ? picHeight : maxMaskSize;
        // A zero ratio uses the full picture size; otherwise the ratio's longer side gets
        // defaultMaskSize, e.g. 16:9 with 150 gives 150 x 84.375.
        if (aspectX == 0 || aspectY == 0) {
            maskWidth = picWidth;
            maskHeight = picHeight;
        } else if (aspectX > aspectY) {
            maskWidth = defaultMaskSize;
            maskHeight = aspectY * defaultMaskSize / aspectX;
        } else if (aspectY >= aspectX) {
            maskWidth = aspectX * defaultMaskSize / aspectY;
            maskHeight = defaultMaskSize;
        }

        // From here on picWidth holds the smaller dimension, and switchRatio passes these swapped
        // values back into setAspect.
        if (picWidth > picHeight) {
            float tmp = picWidth;
            picWidth = picHeight;
            picHeight = tmp;
        }

        // Centred on (0, 0); onDraw adds the view centre once isInitialized is false.
        rectMask = new RectF(
                -maskWidth / 2,
                -maskHeight / 2,
                maskWidth / 2,
                maskHeight / 2);
        TUtil.log(String.format("TestCropRotate cropMaskView : %s top : %s right : %s bottom : %s", -maskWidth / 2, -maskHeight / 2, maskWidth / 2, maskHeight / 2));
        setOnTouchListener(this);

        handleSize = Math.round(dipToPixels(getContext(), 40));
        bmHandle = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.z_photo_edit_crop_mark_btn);
        bmHandle = Bitmap.createScaledBitmap(bmHandle, handleSize, handleSize, true);

        minMaskSize = dipToPixels(getContext(), 40);
    }

    public final void drawBmAtCenter(Canvas canvas, Bitmap bm, float[] point) {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // Offsets by half the bitmap size so the bitmap's centre lands on the given point.
        canvas.drawBitmap(bm, point[0] - bm.getWidth() / 2.0f, point[1] - bm.getHeight() / 2.0f, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInitialized) {
            // the mask is built around (0, 0); move it to the view's center on first draw
            float cx = getWidth() / 2.0f;
            float cy = getHeight() / 2.0f;
            rectMask = new RectF(cx + rectMask.left,
                    cy + rectMask.top,
                    cx + rectMask.right,
                    cy + rectMask.bottom);
            isInitialized = true;
        }

        Paint paint = new Paint();

        // Clips to the whole view minus the mask so only the area outside it is filled; restore
        // lifts the clip before the outline and handles are drawn.
        canvas.save();
        canvas.clipRect(new Rect(0, 0, getWidth(), getHeight()));
        canvas.clipRect(rectMask, Region.Op.DIFFERENCE);
        paint.setColor(getResources().getColor(soldelia.ad.R.color.transparent));
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
        canvas.restore();

        paint.setColor(Color.CYAN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        {
            canvas.drawRect(rectMask, paint);

            drawBmAtCenter(canvas, bmHandle, new float[]{rectMask.left, rectMask.top});
            drawBmAtCenter(canvas, bmHandle, new float[]{rectMask.right, rectMask.top});
            drawBmAtCenter(canvas, bmHandle, new float[]{rectMask.right, rectMask.bottom});
            drawBmAtCenter(canvas, bmHandle, new float[]{rectMask.left, rectMask.bottom});
        }
    }

    /**
     * Uses strict comparisons, so a point lying exactly on an edge counts as outside.
     */
    public final boolean isPointInRect(RectF rect, MotionEvent event) {
        PointF pt = new PointF(event.getX(), event.getY());
        return pt.x > rect.left
                && pt.x < rect.right
                && pt.y > rect.top
                && pt.y < rect.bottom;
    }

    /**
     * Euclidean distance between two [x, y] pairs, e.g. (0,0) and (3,4) give 5.
     */
    public float calDistance(float[] pt0, float[] pt1) {
        float dis;
        float dx = pt0[0] - pt1[0];
        float dy = pt0[1] - pt1[1];
        dis = (float) Math.sqrt(dx * dx + dy * dy);
        return dis;
    }

    /**
     * Scales by display density, e.g. 40dp at density 2 gives 80px.
     */
    public static float dipToPixels(final Context context, final float dipValue) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // The mask grown by half a handle on every side; a touch outside it starts no
                // drag, and touchMode keeps its last value.
                float cornerThickess = bmHandle.getWidth() / 2.0f;

                RectF rectVertice0 = new RectF(
                        rectMask.left - cornerThickess,
                        rectMask.top - cornerThickess,
                        rectMask.right + cornerThickess,
                        rectMask.bottom + cornerThickess);

                if (isPointInRect(rectVertice0, event)) {
                    ptTouch.x = event.getX();
                    ptTouch.y = event.getY();

                    // Corner hit areas are squares one handle wide centred on each corner, tested
                    // in index order, so the first match wins.
                    int vertexIndex = -1;
                    float vertexThickness = bmHandle.getWidth() / 2.0f;
                    RectF vertex0 = getRectFromCenterPt(new PointF(rectMask.left, rectMask.top), vertexThickness);
                    RectF vertex1 = getRectFromCenterPt(new PointF(rectMask.right, rectMask.top), vertexThickness);
                    RectF vertex2 = getRectFromCenterPt(new PointF(rectMask.right, rectMask.bottom), vertexThickness);
                    RectF vertex3 = getRectFromCenterPt(new PointF(rectMask.left, rectMask.bottom), vertexThickness);
                    if (isPointInRect(vertex0, event)) {
                        vertexIndex = 0;
                    } else if (isPointInRect(vertex1, event)) {
                        vertexIndex = 1;
                    } else if (isPointInRect(vertex2, event)) {
                        vertexIndex = 2;
                    } else if (isPointInRect(vertex3, event)) {
                        vertexIndex = 3;
                    }

                    // line indices: 0 = left, 1 = top, 2 = right, 3 = bottom
                    int lineIndex = -1;
                    float touchLineHalfThickness = bmHandle.getWidth() / 2.0f;
                    // Edge bands span half a handle on both sides of an edge and leave out the
                    // corner squares; the band variable numbers differ from the line indices they
                    // set.
                    RectF touchLine0 = new RectF(
                            rectMask.left + touchLineHalfThickness,
                            rectMask.top - touchLineHalfThickness,
                            rectMask.right - touchLineHalfThickness,
                            rectMask.top + touchLineHalfThickness);
                    RectF touchLine1 = new RectF(
                            rectMask.left - touchLineHalfThickness,
                            rectMask.top + touchLineHalfThickness,
                            rectMask.left + touchLineHalfThickness,
                            rectMask.bottom - touchLineHalfThickness);
                    RectF touchLine2 = new RectF(
                            rectMask.left + touchLineHalfThickness,
                            rectMask.bottom - touchLineHalfThickness,
                            rectMask.right - touchLineHalfThickness,
                            rectMask.bottom + touchLineHalfThickness);

                    RectF touchLine3 = new RectF(
                            rectMask.right - touchLineHalfThickness,
                            rectMask.top + touchLineHalfThickness,
                            rectMask.right + touchLineHalfThickness,
                            rectMask.bottom - touchLineHalfThickness);
                    if (isPointInRect(touchLine0, event)) {
                        lineIndex = 1;
                    } else if (isPointInRect(touchLine1, event)) {
                        lineIndex = 0;
                    } else if (isPointInRect(touchLine2, event)) {
                        lineIndex = 3;
                    } else if (isPointInRect(touchLine3, event)) {
                        lineIndex = 2;
                    }

                    // A corner takes priority over an edge; any other point in the grown
                    // rectangle, including points on band borders that the strict tests exclude,
                    // moves the whole mask.
                    if (vertexIndex > -1) {
                        touchMode = TOUCH_MODE_VERTEX;
                        handleIdx = vertexIndex;
                    } else if (lineIndex > -1) {
                        touchMode = TOUCH_MODE_LINE;
                        lineIdx = lineIndex;
                    } else {
                        touchMode = TOUCH_MODE_INSIDE;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                // Clearing the mode makes later moves do nothing until a new ACTION_DOWN lands on
                // the mask.
                touchMode = -1;
                handleIdx = -1;
                lineIdx = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                // Delta since the previous event; ptTouch is updated before the mode checks, so
                // corner mode reads the absolute finger position.
                float dx = event.getX() - ptTouch.x;
                float dy = event.getY() - ptTouch.y;
                ptTouch.x = event.getX();
                ptTouch.y = event.getY();

                // Copy kept so a move that breaks the boundary or size rule can be undone in full.
                RectF oldRect = new RectF(rectMask.left, rectMask.top, rectMask.right, rectMask.bottom);

                if (touchMode == TOUCH_MODE_INSIDE) {
                    rectMask.left += dx;
                    rectMask.right += dx;
                    rectMask.top += dy;
                    rectMask.bottom += dy;
                } else if (touchMode == TOUCH_MODE_VERTEX) {
                    int index = handleIdx;
                    float x = ptTouch.x;
                    float y = ptTouch.y;
                    if (aspectX == 0 || aspectY == 0) {
                        switch (index) {
                            case 0:
                                // Without a ratio the dragged corner jumps to the finger while the
                                // opposite corner stays fixed.
                                rectMask.left = x;
                                rectMask.top = y;
                                break;
                            case 1:
                                rectMask.right = x;
                                rectMask.top = y;
                                break;
                            case 2:
                                rectMask.right = x;
                                rectMask.bottom = y;
                                break;
                            case 3:
                                rectMask.left = x;
                                rectMask.bottom = y;
                                break;
                        }
                    } else {
                        // Two ratio-locked candidates anchored at the opposite corner: option0
                        // takes its height from the finger's y, and option1 takes its width from
                        // the finger's x.
                        RectF option0 = null;
                        RectF option1 = null;
                        switch (index) {
                            case 0:
                                option0 = new RectF(
                                        rectMask.right - (rectMask.bottom - y) * aspectX / aspectY,
                                        y,
                                        rectMask.right,
                                        rectMask.bottom);
                                option1 = new RectF(
                                        x,
                                        rectMask.bottom - (rectMask.right - x) * aspectY / aspectX,
                                        rectMask.right,
                                        rectMask.bottom);
                                break;
                            case 1:
                                option0 = new RectF(
                                        rectMask.left,
                                        y,
                                        rectMask.left + (rectMask.bottom - y) * aspectX / aspectY,
                                        rectMask.bottom);
                                option1 = new RectF(
                                        rectMask.left,
                                        rectMask.bottom - (x - rectMask.left) * aspectY / aspectX,
                                        x,
                                        rectMask.bottom);
                                break;
                            case 2:
                                option0 = new RectF(
                                        rectMask.left,
                                        rectMask.top,
                                        rectMask.left + (y - rectMask.top) * aspectX / aspectY,
                                        y);
                                option1 = new RectF(
                                        rectMask.left,
                                        rectMask.top,
                                        x,
                                        rectMask.top + (x - rectMask.left) * aspectY / aspectX);
                                break;
                            case 3:
                                option0 = new RectF(
                                        rectMask.right - (y - rectMask.top) * aspectX / aspectY,
                                        rectMask.top,
                                        rectMask.right,
                                        y);
                                option1 = new RectF(
                                        x,
                                        rectMask.top,
                                        rectMask.right,
                                        rectMask.top + (rectMask.right - x) * aspectY / aspectX);
                                break;
                        }

                        // keep the narrower of the two aspect-locked candidates
                        rectMask = option0.width() <= option1.width() ? option0 : option1;
                    }
                    // Resizing by corner or edge calls setIsCropped(true); moving the whole mask
                    // does not.
                    PhotoEditManager.getInstance(getContext()).setIsCropped(true);
                } else if (touchMode == TOUCH_MODE_LINE) {
                    int index = lineIdx;
                    if (aspectX == 0 || aspectY == 0) {
                        switch (index) {
                            case 0:
                                rectMask.left += dx;
                                break;
                            case 1:
                                rectMask.top += dy;
                                break;
                            case 2:
                                rectMask.right += dx;
                                break;
                            case 3:
                                rectMask.bottom += dy;
                                break;
                        }
                    } else {
                        // The perpendicular size changes by delta times the ratio, split evenly
                        // between the two opposite sides, e.g. 2:1 with the left edge moved by
                        // dx=10: width shrinks 10, top +2.5 and bottom -2.5, so height shrinks 5.
                        switch (index) {
                            case 0:
                                rectMask.left += dx;
                                rectMask.top += dx * aspectY / aspectX / 2;
                                rectMask.bottom -= dx * aspectY / aspectX / 2;
                                break;
                            case 1:
                                rectMask.top += dy;
                                rectMask.left += dy * aspectX / aspectY / 2;
                                rectMask.right -= dy * aspectX / aspectY / 2;
                                break;
                            case 2:
                                rectMask.right += dx;
                                rectMask.top -= dx * aspectY / aspectX / 2;
                                rectMask.bottom += dx * aspectY / aspectX / 2;
                                break;
                            case 3:
                                rectMask.bottom += dy;
                                rectMask.left -= dy * aspectX / aspectY / 2;
                                rectMask.right += dy * aspectX / aspectY / 2;
                                break;
                        }
                    }
                    PhotoEditManager.getInstance(getContext()).setIsCropped(true);
                }

                // When the check fails, the whole rectangle goes back to oldRect, but ptTouch has
                // already advanced, so that finger movement is lost.
                if (rectBoundary != null) {
                    if (rectMask.left < rectBoundary.left
                            || rectMask.top < rectBoundary.top
                            || rectMask.right > rectBoundary.right
                            || rectMask.bottom > rectBoundary.bottom) {
                        rectMask = oldRect;
                    } else if (rectMask.width() < minMaskSize || rectMask.height() < minMaskSize) {
                        rectMask = oldRect;
                    }
                }
                break;

            default:
                // Returning false for other actions leaves them unhandled and skips the redraw.
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Square whose half-side is radius, centred on pt.
     */
    public final RectF getRectFromCenterPt(PointF pt, float radius) {
        return new RectF(
                pt.x - radius,
                pt.y - radius,
                pt.x + radius,
                pt.y + radius);
    }

    public RectF getRectMask() {
        // Returns the live field, so later drags and rebuilds are seen through the returned object
        // until rectMask is replaced.
        return rectMask;
    }

    /**
     * Swaps only the ratio values; the mask is neither rebuilt nor redrawn, and the swap only
     * affects later drags.
     */
    public void rotateRatio() {
        int tmp = aspectX;
        aspectX = aspectY;
        aspectY = tmp;
    }

    public void switchRatio() {
        // Rebuilds and recentres the mask with the ratio flipped, using the stored picture
        // dimensions.
        setAspect(aspectY, aspectX, picWidth, picHeight);
    }

    public void setRectBoundary(RectF rectBoundary) {
        this.rectBoundary = rectBoundary;
    }

    public void setAspect(int aspectX, int aspectY, float picWidth, float picHeight) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        // Cleared so the next onDraw shifts the new origin-centred mask to the view centre.
        isInitialized = false;
        initCropMaskView();
        invalidate();
    }

    public void setAspect(float x, float y, float right, float bottom) {
        this.x = x;
        this.y = y;
        this.right = right;
        this.bottom = bottom;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        isInitialized = false;
        // Rebuilds the mask from the explicit edges and requests a redraw.
        initCustomCropMaskView();
        invalidate();
    }
}

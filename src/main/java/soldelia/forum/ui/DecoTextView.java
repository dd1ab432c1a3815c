/*
 * Shows one piece of text as a sticker over a photo-editing canvas that the user can move, scale
 * and rotate. The constructor stores the text, colour, size and unscaled box size, and
 * initDecoTextView derives the box diagonal and loads the corner handle bitmap. Each onDraw
 * rebuilds the box and text matrices from position, angle, scale, the rotate count and factors
 * read from PhotoEditManager. It then draws the highlight, border, text and handle, and stores the
 * screen corner points ptHandle, ptDel and ptMirror. onTouch hit-tests against those stored
 * points, so a draw must come before touches work: a handle drag scales and rotates, a body drag
 * moves, and any other press hides the tools.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import soldelia.forum.app.R;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;

/**
 * Registers itself as its own touch listener in initDecoTextView, so touches reach onTouch rather
 * than an external listener.
 */
public class DecoTextView extends View implements View.OnTouchListener {
    public String txtStr;
    public int txtColor;
    /**
     * Text size in dip; onDraw converts it to pixels with dipToPixels each time it builds the
     * paint.
     */
    public float txtSize;

    /**
     * Holds one of the TOUCH_MODE constants below; the initial -1 equals TOUCH_MODE_NONE.
     */
    public int touchMode = -1;
    /**
     * Last finger point during a move drag; it is reset on every move so each step adds only the
     * distance since the previous event.
     */
    public PointF ptStart = new PointF();
    /**
     * Centre of the text box in the view's unrotated frame; the first onDraw sets it, and touches
     * and updatePosition move it.
     */
    public Vector2D position = new Vector2D();

    /**
     * The three matrices are rebuilt on every onDraw; transformText is what getTransform copies,
     * and transformBtn ends up holding the last tool-point matrix built.
     */
    public Matrix transform = new Matrix();
    public Matrix transformText = new Matrix();
    public Matrix transformBtn = new Matrix();

    /**
     * prevDistance is the finger-to-centre distance at the last accepted scale step; angle is in
     * radians and excludes the quarter turns from rotateCount.
     */
    public float prevDistance, angle;
    /**
     * User scale where 1 means the handle sits at the box's original corner distance; onTouch sets
     * it to 2 * distance / orgDiagonalLength.
     */
    public float scale = 1.0f;

    /**
     * Effective values for the current draw, recomputed in onDraw from scale, position and the
     * rotation and zoom factors; touch code does not read them.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float transX = 0.0f;
    public float transY = 0.0f;

    /**
     * Reused by drawMultilineText for text measurement so no Rect is allocated per draw.
     */
    public Rect mBounds = new Rect();

    /**
     * Screen points of three box corners written in onDraw: handle is the (+w/2, +h/2) corner, del
     * is (-w/2, -h/2) and mirror is (+w/2, -h/2). The hit tests read them.
     */
    public float[] ptHandle = new float[2];
    public float[] ptDel = new float[2];
    public float[] ptMirror = new float[2];

    /**
     * Full diagonal length and the angle atan(height / width) of the unscaled box; both are
     * recomputed whenever initDecoTextView runs.
     */
    public float orgDiagonalLength;
    public float orgDiagonalAngle;
    /**
     * Quarter turns of the image, shared by every instance because it is static; onDraw overwrites
     * it from PhotoEditManager, and getDegreesFromRadians adds 90 degrees per count.
     */
    public static int rotateCount = 0;

    /**
     * 60 dp in pixels. Shrinking stops once the on-screen distance from ptDel to ptMirror, the
     * scaled top edge, is below this.
     */
    public float minDecoSize;

    /**
     * Size of the unscaled text box, not of the View itself, which can be the whole canvas.
     */
    public int viewWidth, viewHeight;
    /**
     * Handle edge length in pixels, 40 dp; it also sets the size of the square used by
     * isBtnHandleTouch.
     */
    public int handleSize;

    // Bitmap of the scale / rotate handle
    public Bitmap bmHandle;

    /**
     * False until the first onDraw places position from the selected region; after that onDraw
     * keeps the stored position.
     */
    public boolean isInitialized = false;

    // The touch mode for fling or zoom
    private final int TOUCH_MODE_SCALE  = 0;
    private final int TOUCH_MODE_FLING  = 1;
    private final int TOUCH_MODE_NONE  = -1;

    /**
     * isDrawBgHighlight is true only while a press on the handle or body is held; ACTION_UP clears
     * it. isShowTool gates the border and handle drawing.
     */
    public boolean isDrawBgHighlight = false;
    public boolean isShowTool = true;
    /**
     * Vertical pixel offset added to every drawn matrix; getTransform subtracts it again.
     */
    public int viewTopOffset = 0;

    /**
     * Called from onTouch when the body is pressed, so it must be set before the user can touch
     * the text.
     */
    public OnDecoTextViewListener mOnDecoTextViewListener;
    /**
     * Stays -1 until updateContentText or setColorProgress stores a value; this class only keeps
     * it and hands it back.
     */
    public int colorProgress = -1;

    /**
     * The fields are assigned directly and then again through the setters; initDecoTextView must
     * run last because it reads viewWidth and viewHeight.
     */
    public DecoTextView(Context context, String txtStr, int txtColor, float txtSize, int viewWidth, int viewHeight) {
        super(context);
        this.txtStr = txtStr;
        this.txtColor = txtColor;
        this.txtSize = txtSize;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        setViewHeight(viewHeight);
        setViewWidth(viewWidth);
        setTxtColor(txtColor);
        setTxtSize(txtSize);
        setTxtStr(txtStr);
        initDecoTextView();
    }
    public float getOrgDiagonalLength() { return orgDiagonalLength; }
    public float getOrgDiagonalAngle() { return orgDiagonalAngle; }
    public int getViewTopOffset(){ return viewTopOffset; }
    /**
     * Returns radians; onDraw turns it into degrees with getDegreesFromRadians.
     */
    public float getAngle() { return angle; }
    public float getScale() { return scale; }

    /**
     * Converts dp to pixels with the display density; at density 2.0, 40 dp gives 80 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Can be re-run by the update methods. Each run repeats the listener registration, recomputes
     * the diagonal values and decodes and scales the handle bitmap again.
     */
    public final void initDecoTextView() {
        setOnTouchListener(this);
        // For a 300 x 100 box the diagonal is about 316.2 and the angle is atan(100 / 300), about
        // 0.3218 rad. A zero width divides as doubles into infinity, giving pi / 2 instead of
        // throwing.
        orgDiagonalLength = Vector2D.calDistance(viewWidth, viewHeight);
        orgDiagonalAngle = (float) Math.atan((double) viewHeight / (double) viewWidth);
        handleSize = Math.round(dipToPixels(getContext(), 40));
        bmHandle = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.z_photo_edit_scale_btn);
        // The decoded bitmap is replaced by a square copy of handleSize pixels per side, which
        // matches the hit square in isBtnHandleTouch.
        bmHandle = Bitmap.createScaledBitmap(bmHandle, handleSize, handleSize, true);

        minDecoSize = dipToPixels(getContext(), 60); // min size threshold of decorative object
    }

    /**
     * Replaces text, colour and box size. The diagonal is recomputed, but scale, angle and
     * position are kept, so the new box appears at the same centre with the same scale factor.
     */
    public void updateContent(String txtStr, int txtColor, int viewWidth, int viewHeight) {
        this.txtStr = txtStr;
        this.txtColor = txtColor;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        initDecoTextView();
        invalidate();
    }
    /**
     * Changes text and colour only; the box size and therefore the diagonal stay the same.
     */
    public void updateContentText(String txtStr, int txtColor, int colorProgress) {
        this.txtStr = txtStr;
        this.txtColor = txtColor;
        this.colorProgress = colorProgress;
        initDecoTextView();
        invalidate();
    }
    /**
     * Formats the view tag; a null tag gives the text "null".
     */
    public String getTagStr(){
        return String.format("%s", getTag());
    }
    public void setTagStr(String tag) {
    }

    public void setTxtStr(String txtStr) {
        this.txtStr = txtStr;
    }
    /**
     * Shows or hides the border and handle, then redraws.
     */
    public void enable(boolean enable){
        if(enable){
            isShowTool = true;
        }else{
            isShowTool = false;
        }
        invalidate();
    }
    /**
     * Moves the centre when the underlying image matrix changes from matFrom to matTo; ptRef is
     * the centre under the old matrix. Example: old translation (10,20), scale 1; new translation
     * (30,40), scale 2; ptRef (110,70). Offsets are (100,50), the centre becomes (230,140) and
     * scale doubles. Only the X scale entries are read and applied to both axes.
     */
    public void updatePosition(Matrix matFrom, Matrix matTo, float[] ptRef) {
        float[] values = new float[9];

        matFrom.getValues(values);
        float oldX = values[Matrix.MTRANS_X];
        float oldY = values[Matrix.MTRANS_Y];
        float oldScaleX = values[Matrix.MSCALE_X];

        matTo.getValues(values);
        float newX = values[Matrix.MTRANS_X];
        float newY = values[Matrix.MTRANS_Y];
        float newScaleX = values[Matrix.MSCALE_X] / oldScaleX;

        float offsetX = ptRef[0] - oldX;
        float offsetY = ptRef[1] - oldY;

        position.set(newX + offsetX * newScaleX, newY + offsetY * newScaleX);
        setScale(scale * newScaleX);

        invalidate();
    }

    /**
     * Returns a fresh array, so callers can modify it without moving the view.
     */
    public float[] getPosition() {
        float[] pos = { position.getX(), position.getY() };
        return pos;
    }
    /**
     * Copy of the text matrix from the last onDraw with viewTopOffset removed, leaving the text
     * placement without the vertical offset.
     */
    public Matrix getTransform(){
        Matrix matObjTrans = new Matrix(transformText);
        matObjTrans.postTranslate(0, -viewTopOffset);
        return matObjTrans;
    }

    /**
     * Fills the unscaled box with translucent white (alpha 0x77) mapped by matTrans. setMatrix
     * replaces the whole canvas matrix, so save/restore brings the previous one back.
     */
    public final void drawBgHighlight(Canvas canvas, Matrix matTrans) {
        RectF rectF = new RectF( 0, 0, viewWidth, viewHeight );

        Paint paint = new Paint();
        paint.setColor(0x77FFFFFF);

        canvas.save();
        canvas.setMatrix(matTrans);
        canvas.drawRect(rectF, paint);
        canvas.restore();
    }
    /**
     * Strokes the box outline in cyan; the 3 px stroke width is given in box units, so the matrix
     * scales it as well.
     */
    public final void drawBorder(Canvas canvas, Matrix matTrans) {
        float[] mat = new float[9];

        matTrans.getValues(mat);
        TUtil.log(String.format("1border matrix 0 : %s, 1 : %s, 2 : %s ", mat[0], mat[1], mat[2]));
        TUtil.log(String.format("1border matrix 3 : %s, 4 : %s, 5 : %s ", mat[3], mat[4], mat[5]));
        TUtil.log(String.format("1border matrix 6 : %s, 7 : %s, 8 : %s ", mat[6], mat[7], mat[8]));

        RectF rectF = new RectF( 0, 0, viewWidth, viewHeight );

        Paint paint = new Paint();
        paint.setColor(Color.CYAN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);

        canvas.save();
        canvas.setMatrix(matTrans);
        canvas.drawRect(rectF, paint);
        canvas.restore();
    }

    /**
     * Splits on newlines and puts the first baseline one text height below y, with each later line
     * lineSpace lower. String.split drops trailing empty strings, so trailing blank lines are not
     * drawn, while an empty string still gives one empty line.
     */
    public void drawMultilineText(String str, int x, int y,
                                     final Paint paint, Canvas canvas) {
        String[] lines = str.split("\n");
        float textHeight = (paint.descent() - paint.ascent());

        Rect mBounds = this.mBounds;
        paint.getTextBounds("Ig", 0, 2, mBounds);

        // Line spacing is 1.2 times the height of "Ig", truncated to int; a 30 px bounds height
        // gives 36.
        int lineSpace = (int) (mBounds.height() * 1.2);
        int offset = 0;

        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, y + offset + textHeight, paint);
            offset += lineSpace;
        }
    }
    public void setIsShowTool(boolean isShowTool){
        this.isShowTool = isShowTool;
    }
    /**
     * Runs on every invalidate. It places the box on the first draw, maps position into the
     * current rotated and zoomed frame, draws, and then stores the tool corner points that the
     * next touch uses.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = 0;
        int h = 0;

        float canvas_heigh = getHeight();
        float canvas_width = getWidth();
        TUtil.log(String.format("decotext canvas height %s , width %s ", canvas_heigh, canvas_width));

        // The rotateCount used here is whatever the last onDraw of any instance stored, because
        // the refresh from PhotoEditManager happens further down.
        if (!isInitialized) {
            w = getWidth() / 2;
            h = getHeight() / 2;
            TUtil.log(String.format("decotext on draw1 w %s , h %s ",w,h));

            PhotoEditManager.SelectedPos mSelectedPos = PhotoEditManager.getInstance(getContext()).getmSelectedPos();
            RectF tool_img_rect = PhotoEditManager.getInstance(getContext()).getEditToolImgRect();
            RectF originRect =  PhotoEditManager.getInstance(getContext()).getOriginImgRect();
            TUtil.log(String.format("decotextview testing mSelectedPos left %s , top %s , width %s , height %s ", mSelectedPos.left, mSelectedPos.top, mSelectedPos.width, mSelectedPos.height));
            TUtil.log(String.format("decotextview testing mSelectedPos x_in_pic %s , y_in_pic %s ", mSelectedPos.x_in_pic, mSelectedPos.y_in_pic));
            TUtil.log(String.format("decotextview testing tool_img_rect left %s , top %s , right %s , bottom %s ", tool_img_rect.left, tool_img_rect.top, tool_img_rect.right, tool_img_rect.bottom));
            TUtil.log(String.format("decotextview testing originRect left %s , top %s , right %s , bottom %s ", originRect.left, originRect.top, originRect.right, originRect.bottom));

            // Centre of the selected region: left 100 and width 200 give 200.
            int tempWidth = (int)(mSelectedPos.left + mSelectedPos.width/2);
            int tempHeight = (int)(mSelectedPos.top + mSelectedPos.height/2);
            TUtil.log(String.format("decotext on draw1 tempWidth %s , tempHeight %s ", tempWidth, tempHeight));

            // Math.abs keeps the case index in 0..3 for negative counts; -1 % 4 is -1, which gives
            // case 1.
            int rotateInitNumber = Math.abs(rotateCount%4);
            // Turns the region centre, shifted by originRect, into the rotated frame. Cases 1 and
            // 3 swap axes and case 2 mirrors both. With a width of 1080 and a centre x of 300,
            // case 2 gives w = 780. Case 3's h reduces to tempWidth + originRect.left.
            switch (rotateInitNumber) {
                case 0:
                    w = (int)(tempWidth + originRect.left);
                    h = (int)(tempHeight + originRect.top);
                    break;
                case 1:
                    w = (int)(tempHeight + originRect.top);
                    h = (int)(getWidth() - (tempWidth + originRect.left));
                    break;
                case 2:
                    w = (int)(getWidth() - (tempWidth + originRect.left));
                    h = (int)(getHeight() - (tempHeight + originRect.top));
                    break;
                case 3:
                    w = (int)(getHeight() - (tempHeight + originRect.top));
                    h = (int)(getWidth() - (getWidth() - (tempWidth + originRect.left)));
                    break;
                default:
                    break;
            }
            TUtil.log(String.format("decotext on draw2 w %s , h %s ",w,h));
            TUtil.log(String.format("decotext on draw2 mSelectedPos.left %s , mSelectedPos.top %s ",mSelectedPos.left,mSelectedPos.top));

            // Set once; later draws use the stored position, which touches and updatePosition
            // change.
            position.set(w, h);
            isInitialized = true;
        }
        TUtil.log("decotext on draw");
        // Starting values for case 0; the rotation cases below replace some of them.
        angle = getAngle();
        scaleX = getScale();
        scaleY = getScale();
        viewTopOffset = getViewTopOffset();
        // Refreshes the shared static count before any later rotation math in this draw.
        rotateCount =  PhotoEditManager.getInstance(getContext()).getRotateCount();
        float scaleX_for_text = PhotoEditManager.getInstance(getContext()).getScaleX_for_text();
        float scaleY_for_text = PhotoEditManager.getInstance(getContext()).getScaleY_for_text();

        transX = position.getX();
        transY = position.getY();
        float x = 0 ;
        float y = 0 ;
        RectF initRect = PhotoEditManager.getInstance(getContext()).getInitImgRect();
        RectF originRect =  PhotoEditManager.getInstance(getContext()).getOriginImgRect();
        int rotateInitNumber = Math.abs(rotateCount%4);
        // position stays in the unrotated frame and is mapped here. Cases 1 and 3 swap axes and
        // multiply by the text scale factors. Case 2 mirrors without scaling: on a 1080 x 1920
        // canvas with zero rect offsets, position (300,500) gives (780,1420). In case 1 with scale
        // 0.5, position y 500 gives x = (1920 - 500) * 0.5 = 710.
        switch (rotateInitNumber) {
            case 0:
                x = position.getX();
                y = position.getY();
                break;
            case 1:
                x = (canvas_heigh - position.getY() - initRect.top)*scaleX_for_text + originRect.left;
                y = (position.getX() - initRect.left)*scaleY_for_text + originRect.top;
                angle = getAngle();
                scaleX = getScale() * scaleX_for_text;
                scaleY = getScale() * scaleY_for_text;
                transX = x;
                transY = y;
                TUtil.log(String.format("DecoTextView class scaleX_for_text rotate 90 %s, scaleY_for_text %s", scaleX_for_text, scaleY_for_text));
                break;
            case 2:
                x = canvas_width -  position.getX() - initRect.left + originRect.left;
                y = canvas_heigh - position.getY() - initRect.top + originRect.top;
                angle = getAngle();
                transX = x;
                transY = y;
                break;
            case 3:
                x = (position.getY() - initRect.top)*scaleX_for_text + originRect.left;
                y =( canvas_width -  position.getX() - initRect.left)*scaleY_for_text + originRect.top;
                angle = getAngle();
                scaleX = getScale() * scaleX_for_text;
                scaleY = getScale() * scaleY_for_text;
                transX = x;
                transY = y;
                break;
            default:
                break;
        }

        float scaleX_for_zoom ;
        float scaleY_for_zoom ;
        float disX_text_mask , disY_text_mask;

        // While the tab is changing, the point is re-expressed relative to the selected region and
        // mapped into the tool image rect. For example, x 500, originRect.left 40, selected left
        // 60 gives 400; zoom 1.5 plus a tool left of 20 gives transX 620.
        if(PhotoEditManager.getInstance(getContext()).isChaningTab()) {
            RectF tool_img_rect = PhotoEditManager.getInstance(getContext()).getEditToolImgRect();
            PhotoEditManager.SelectedPos mSelectedPos = PhotoEditManager.getInstance(getContext()).getmSelectedPos();
            float x_tl = originRect.left;
            scaleX_for_zoom = PhotoEditManager.getInstance(getContext()).getScaleX_for_zoom();
            scaleY_for_zoom = PhotoEditManager.getInstance(getContext()).getScaleY_for_zoom();
            int rotateNumber = Math.abs(rotateCount%4);
            // Quarter-turn cases 1 and 3 multiply the zoom factors by the text factors, matching
            // the mapping above; cases 0 and 2 use the zoom factors alone.
            switch (rotateNumber) {
                case 0:
                    scaleX = getScale() * scaleX_for_zoom;
                    scaleY = getScale() * scaleY_for_zoom;
                    break;
                case 1:
                    scaleX = getScale() * scaleX_for_zoom * scaleX_for_text;
                    scaleY = getScale() * scaleY_for_zoom * scaleY_for_text;
                    break;
                case 2:
                    scaleX = getScale() * scaleX_for_zoom;
                    scaleY = getScale() * scaleY_for_zoom;
                    break;
                case 3:
                    scaleX = getScale() * scaleX_for_zoom * scaleX_for_text;
                    scaleY = getScale() * scaleY_for_zoom * scaleY_for_text;
                    break;
                default:
                    break;
            }

            disX_text_mask = x - x_tl - mSelectedPos.left;
            disY_text_mask = y - originRect.top - mSelectedPos.top;
            transX = disX_text_mask * scaleX_for_zoom + tool_img_rect.left;
            transY = disY_text_mask * scaleY_for_zoom + tool_img_rect.top;
            TUtil.log("DecoTextView class isChanging tab");
            TUtil.log(String.format("DecoTextView class scaleX_for_zoom %s, scaleY_for_zoom %s", scaleX_for_zoom, scaleY_for_zoom));
            TUtil.log(String.format("DecoTextView class mSelectedPos.x_in_pic %s, mSelectedPos.y_in_pic %s", mSelectedPos.x_in_pic, mSelectedPos.y_in_pic));
            TUtil.log(String.format("DecoTextView class mSelectedPos.left %s, mSelectedPos.top %s", mSelectedPos.left, mSelectedPos.top));
            TUtil.log(String.format("DecoTextView class scaleX %s, scaleY %s", scaleX, scaleY));
            TUtil.log(String.format("DecoTextView class disX_text_mask %s, disY_text_mask %s", disX_text_mask, disY_text_mask));
            TUtil.log(String.format("DecoTextView class transX %s, transY %s", transX, transY));
            TUtil.log(String.format("DecoTextView class tool_img_rect left %s, top %s", tool_img_rect.left, tool_img_rect.top));
            TUtil.log("DecoTextView class endof isChanging tab");
        }
        // Centre alignment makes x = 0 the horizontal middle of every line, so the text matrix
        // needs no horizontal shift.
        Paint paint = new Paint();
        paint.setColor(txtColor);
        paint.setTextSize(dipToPixels(getContext(), txtSize));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Post operations apply in order: move the box centre to the origin, rotate by angle plus
        // the quarter turns, scale along screen axes, then translate. As a result (transX, transY)
        // is where the box centre lands.
        transform = new Matrix();
        transform.postTranslate(-viewWidth/2.0f, -viewHeight/2.0f);
        transform.postRotate(getDegreesFromRadians(angle));
        transform.postScale(scaleX, scaleY);
        transform.postTranslate(transX, transY);

        float[] mat = new float[9];
        transform.getValues(mat);
        // Passes the matrix translation and scaled size; calculateCorners only logs values and
        // changes no state.
        calculateCorners(mat[Matrix.MTRANS_X],mat[Matrix.MTRANS_Y],(viewWidth * scaleX),(viewHeight * scaleY),getDegreesFromRadians(angle));
        // set up transformation of the text
        float textHeight = (paint.descent() - paint.ascent());
        int lineCount = txtStr.split("\n").length;
        transformText = new Matrix();
        // Lifts the text block by half its total height plus 0.2 of a line so it sits centred in
        // the box. With textHeight 40 and two lines, the shift is -40 - 8 = -48.
        transformText.postTranslate(0, (-0.5f*(textHeight*lineCount)) - (textHeight * 0.2f));
        transformText.postRotate( getDegreesFromRadians(angle) );
        transformText.postScale(scaleX, scaleY);
        transformText.postTranslate(transX, transY);
        // Applied last so the offset is in screen pixels, unaffected by rotation or scale.
        transformText.postTranslate(0, viewTopOffset);

        Matrix matBorder = new Matrix(transform);
        matBorder.postTranslate(0, viewTopOffset);
        // The highlight is drawn before the border and the text, so both stay on top of it.
        if(isDrawBgHighlight) {
            drawBgHighlight(canvas, matBorder);
        }
        if(isShowTool) {
            drawBorder(canvas, matBorder);
        }
        matBorder.mapPoints(ptDel);

        canvas.save();
        canvas.setMatrix(transformText);
        drawMultilineText(txtStr, 0, 0, paint, canvas);
        canvas.restore();

        float canvasWidth = getWidth();
        float canvasHeight = getHeight();
        // translation of the tool points, adjusted for the image rotation
        float btnTransX = transX;
        float btnTransY = transY;
        // ptHandle starts at the origin and is mapped to the scaled (+w/2, +h/2) corner. The
        // rotation here is angle alone, without the rotateCount * 90 that the text and border
        // matrices add.
        ptHandle[0] = 0f; ptHandle[1] = 0f;
        transformBtn = new Matrix();
        transformBtn.postTranslate( scaleX * (viewWidth/2.0f), scaleY * (viewHeight/2.0f) );
        transformBtn.postRotate( (float)(180.0 * angle/Math.PI) );
        if(rotateCount > 0)
        {
            int rotateNumber = Math.abs(rotateCount%4);
            switch (rotateNumber) {
                case 0:
                    btnTransX = transX;
                    btnTransY = transY;
                    break;
                case 1:
                    btnTransX = transY - Math.abs((canvasHeight - canvasWidth)/2.0f);
                    btnTransY = canvasHeight - transX - Math.abs((canvasHeight - canvasWidth)/2.0f);
                    break;
                case 2:
                    btnTransX = canvasWidth - transX;
                    btnTransY = canvasHeight - transY;
                    break;
                case 3:
                    btnTransX = canvasWidth - transY + Math.abs((canvasHeight - canvasWidth)/2.0f);
                    btnTransY = transX + Math.abs((canvasHeight - canvasWidth)/2.0f);
                    break;
                default:
                    break;
            }
        }

        transformBtn.postTranslate( btnTransX , btnTransY );
        float[] mat2 = new float[12];
        transformBtn.getValues(mat2);
        TUtil.log(String.format("2 handle matrix 0 : %s, 1 : %s, 2 : %s ", mat2[0], mat2[1], mat2[2]));
        TUtil.log(String.format("2 handle matrix 3 : %s, 4 : %s, 5 : %s ", mat2[3], mat2[4], mat2[5]));
        TUtil.log(String.format("2 handle matrix 6 : %s, 7 : %s, 8 : %s ", mat2[6], mat2[7], mat2[8]));

        // Stores the handle's screen point for isBtnHandleTouch and isPicTouch.
        transformBtn.mapPoints(ptHandle);
        // Reset before mapping so the point becomes the scaled (-w/2, -h/2) corner.
        ptDel[0] = 0f; ptDel[1] = 0f;
        transformBtn = new Matrix();
        transformBtn.postTranslate( scaleX * -(viewWidth/2.0f), scaleY * -(viewHeight/2.0f) );
        transformBtn.postRotate( (float)(180.0 * angle/Math.PI) );
        if(rotateCount > 0)
        {
            int rotateNumber = Math.abs(rotateCount%4);
            switch (rotateNumber) {
                case 0:
                    btnTransX = transX;
                    btnTransY = transY;
                    break;
                case 1:
                    btnTransX = transY - Math.abs((canvasHeight - canvasWidth)/2.0f);
                    btnTransY = canvasHeight - transX - Math.abs((canvasHeight - canvasWidth)/2.0f);
                    break;
                case 2:
                    btnTransX = canvasWidth - transX;
                    btnTransY = canvasHeight - transY;
                    break;
                case 3:
                    btnTransX = canvasWidth - transY + Math.abs((canvasHeight - canvasWidth)/2.0f);
                    btnTransY = transX + Math.abs((canvasHeight - canvasWidth)/2.0f);
                    break;
                default:
                    break;
            }
        }
        transformBtn.postTranslate( btnTransX , btnTransY );

        float[] mat3 = new float[12];
        transformBtn.getValues(mat3);
        TUtil.log(String.format("2 handle matrix 0 : %s, 1 : %s, 2 : %s ", mat3[0], mat3[1], mat3[2]));
        TUtil.log(String.format("2 handle matrix 3 : %s, 4 : %s, 5 : %s ", mat3[3], mat3[4], mat3[5]));
        TUtil.log(String.format("2 handle matrix 6 : %s, 7 : %s, 8 : %s ", mat3[6], mat3[7], mat3[8]));

        transformBtn.mapPoints(ptDel);

        // Reset and mapped to the scaled (+w/2, -h/2) corner; with ptDel it gives the top edge
        // length that the shrink limit in onTouch checks.
        ptMirror[0] = 0f; ptMirror[1] = 0f;
        transformBtn = new Matrix();
        transformBtn.postTranslate( scaleX * (viewWidth/2.0f), scaleY * -(viewHeight/2.0f) );
        transformBtn.postRotate( (float)(180.0 * angle/Math.PI) );
        if(rotateCount > 0)
        {
            int rotateNumber = Math.abs(rotateCount%4);
            switch (rotateNumber) {
                case 0:
                    btnTransX = transX;
                    btnTransY = transY;
                    break;
                case 1:
                    btnTransX = transY - Math.abs((canvasHeight - canvasWidth)/2.0f);
                    btnTransY = canvasHeight - transX - Math.abs((canvasHeight - canvasWidth)/2.0f);
                    break;
                case 2:
                    btnTransX = canvasWidth - transX;
                    btnTransY = canvasHeight - transY;
                    break;
                case 3:
                    btnTransX = canvasWidth - transY + Math.abs((canvasHeight - canvasWidth)/2.0f);
                    btnTransY = transX + Math.abs((canvasHeight - canvasWidth)/2.0f);
                    break;
                default:
                    break;
            }
        }

        transformBtn.postTranslate( btnTransX , btnTransY );

        transformBtn.mapPoints(ptMirror);
        if(isShowTool)
        {
            TUtil.log(String.format("decotextview on draw viewWidth %s, viewHeight %s, scaleX %s, scaleY %s, handleSize %s", viewWidth, viewHeight, scaleX, scaleY, handleSize));
            TUtil.log(String.format("decotextview on draw handle btn X %s, Y %s", (viewWidth/2.0f) * scaleX - handleSize/2, (viewHeight/2.0f) * scaleY - handleSize/2));
            TUtil.log(String.format("decotextview on draw transX %s, transY %s", transX, transY));
            // set up transformation image position and matrix for handle
            transformBtn = new Matrix();
            // Subtracting half the handle size puts the bitmap's centre on the (+w/2, +h/2) corner
            // before rotation. handleSize / 2 is integer division, so 105 px gives 52.
            transformBtn.postTranslate( (viewWidth/2.0f) * scaleX - handleSize/2 , (viewHeight/2.0f) * scaleY - handleSize/2);
            transformBtn.postRotate((float)(180.0 * angle/Math.PI));
            if(rotateCount > 0)
            {
                int rotateNumber = Math.abs(rotateCount%4);
                switch (rotateNumber) {
                    case 0:
                        btnTransX = transX;
                        btnTransY = transY;
                        break;
                    case 1:
                        btnTransX = transY - Math.abs((canvasHeight - canvasWidth)/2.0f);
                        btnTransY = canvasHeight - transX - Math.abs((canvasHeight - canvasWidth)/2.0f);
                        break;
                    case 2:
                        btnTransX = canvasWidth - transX;
                        btnTransY = canvasHeight - transY;
                        break;
                    case 3:
                        btnTransX = canvasWidth - transY + Math.abs((canvasHeight - canvasWidth)/2.0f);
                        btnTransY = transX + Math.abs((canvasHeight - canvasWidth)/2.0f);
                        break;
                    default:
                        break;
                }
            }
            transformBtn.postTranslate( btnTransX, btnTransY);

            float[] mat1 = new float[12];
            transformBtn.getValues(mat1);
            TUtil.log(String.format("1 handle matrix 0 : %s, 1 : %s, 2 : %s ", mat1[0], mat1[1], mat1[2]));
            TUtil.log(String.format("1 handle matrix 3 : %s, 4 : %s, 5 : %s ", mat1[3], mat1[4], mat1[5]));
            TUtil.log(String.format("1 handle matrix 6 : %s, 7 : %s, 8 : %s ", mat1[6], mat1[7], mat1[8]));

            canvas.save();
            // drawBitmap applies transformBtn on top of the current canvas matrix, which is
            // unchanged here because the text pass restored it.
            canvas.drawBitmap(bmHandle, transformBtn, paint);
            canvas.restore();

            transformBtn = new Matrix();
            transformBtn.postTranslate(-(viewWidth/2.0f) * scaleX - handleSize/2 , -(viewHeight/2.0f) * scaleY - handleSize/2);
            transformBtn.postRotate((float)(180.0 * angle/Math.PI));
            if (rotateCount > 0) {
                int rotateNumber = Math.abs(rotateCount % 4);
                switch (rotateNumber) {
                    case 0:
                        btnTransX = transX;
                        btnTransY = transY;
                        break;
                    case 1:
                        btnTransX = transY - Math.abs((canvasHeight - canvasWidth) / 2.0f);
                        btnTransY = canvasHeight - transX - Math.abs((canvasHeight - canvasWidth) / 2.0f);
                        break;
                    case 2:
                        btnTransX = canvasWidth - transX;
                        btnTransY = canvasHeight - transY;
                        break;
                    case 3:
                        btnTransX = canvasWidth - transY + Math.abs((canvasHeight - canvasWidth) / 2.0f);
                        btnTransY = transX + Math.abs((canvasHeight - canvasWidth) / 2.0f);
                        break;
                    default:
                        break;
                }
            }
            transformBtn.postTranslate( btnTransX, btnTransY);

            float[] mat4 = new float[12];
            transformBtn.getValues(mat4);
            TUtil.log(String.format("1 handle matrix 0 : %s, 1 : %s, 2 : %s ", mat4[0], mat4[1], mat4[2]));
            TUtil.log(String.format("1 handle matrix 3 : %s, 4 : %s, 5 : %s ", mat4[3], mat4[4], mat4[5]));
            TUtil.log(String.format("1 handle matrix 6 : %s, 7 : %s, 8 : %s ", mat4[6], mat4[7], mat4[8]));

            // set up transformation matrix for the mirror position
            transformBtn = new Matrix();
            transformBtn.postTranslate( -(viewWidth/2.0f) * scaleX , -(viewHeight/2.0f) * scaleY );
            transformBtn.postTranslate( (viewWidth/2.0f) * scaleX, -(viewHeight/2.0f) * scaleY );
            transformBtn.postRotate( (float)(180.0 * angle/Math.PI) );
            if(rotateCount > 0)
            {
                int rotateNumber = Math.abs(rotateCount%4);
                switch (rotateNumber) {
                    case 0:
                        btnTransX = transX;
                        btnTransY = transY;
                        break;
                    case 1:
                        btnTransX = transY - Math.abs((canvasHeight - canvasWidth)/2.0f);
                        btnTransY = canvasHeight - transX - Math.abs((canvasHeight - canvasWidth)/2.0f);
                        break;
                    case 2:
                        btnTransX = canvasWidth - transX;
                        btnTransY = canvasHeight - transY;
                        break;
                    case 3:
                        btnTransX = canvasWidth - transY + Math.abs((canvasHeight - canvasWidth)/2.0f);
                        btnTransY = transX + Math.abs((canvasHeight - canvasWidth)/2.0f);
                        break;
                    default:
                        break;
                }
            }
            transformBtn.postTranslate(btnTransX , btnTransY);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_MASK removes the pointer index bits, so second-finger events fall to the default
        // branch and are not consumed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Set the touch mode based on the position of the finger
                TUtil.log(String.format("decotextview on touch x %s, y %s", event.getX(), event.getY()));

                ptStart = new PointF(event.getX(), event.getY());
                // The handle test runs first, so a press on the handle where it overlaps the body
                // starts scaling rather than moving.
                if (isBtnHandleTouch(event.getX(), event.getY())) {
                    touchMode = TOUCH_MODE_SCALE;
                    isDrawBgHighlight = true;
                    isShowTool = true;
                    // Reference distance for the first scale step, measured from the stored centre
                    // to the finger.
                    prevDistance = Vector2D.subtract(position, new Vector2D(event.getX(), event.getY())).getLength();
                } else if( isPicTouch( event.getX(), event.getY() ) ){
                    // start editing the obj
                    mOnDecoTextViewListener.onClick(DecoTextView.this);
                    // Moving needs only ptStart; the listener has already been told about the
                    // press on the line above.
                    touchMode = TOUCH_MODE_FLING;
                    isDrawBgHighlight = true;
                    isShowTool = true;
                    TUtil.log("decolist click on item " + getTag());
                } else {
                    // Outside press: hide the tools and redraw. Returning false leaves the event
                    // unconsumed, so views underneath can handle the gesture.
                    isShowTool = false;
                    touchMode = TOUCH_MODE_NONE;
                    this.invalidate();
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Ends the drag and removes the highlight; the tools stay visible until a press
                // lands outside.
                touchMode = TOUCH_MODE_NONE;
                isDrawBgHighlight = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Adds the step since the last event. Moving from (100,100) to (105,98) shifts
                // position by (5,-2).
                if (touchMode == TOUCH_MODE_FLING) {
                    float distanceX = event.getX() - ptStart.x;
                    float distanceY = event.getY() - ptStart.y;
                    position.set(position.getX() + distanceX, position.getY() + distanceY);
                    ptStart.x = event.getX();
                    ptStart.y = event.getY();
                } else if (touchMode == TOUCH_MODE_SCALE) {
                    Vector2D v = Vector2D.subtract(position, new Vector2D(event.getX(), event.getY()));
                    float distance = v.getLength();
                    // Twice the ratio of finger distance to the full diagonal. With a diagonal of
                    // 316, a finger 237 px from the centre gives 1.5.
                    float newScale = (distance/orgDiagonalLength) * 2;
                    // Shrinking is refused once the on-screen top edge is shorter than
                    // minDecoSize; growing is always accepted. prevDistance only advances on
                    // accepted steps.
                    if ((distance < prevDistance) && ((calDistance(ptDel,ptMirror) < minDecoSize))) {
                        // do nothing
                    } else {
                        scale = newScale;
                        setScale(scale);
                        prevDistance = distance;
                    }

                    float diffY = event.getY() - position.getY();
                    float diffX = event.getX() - position.getX();
                    // Subtracting the diagonal angle makes a finger along the original corner
                    // direction mean no rotation. For a 300 x 100 box and the finger at
                    // (+100,+100) from the centre: atan(1) - 0.3218 is about 0.464 rad.
                    angle = (float) Math.atan(diffY/diffX) - orgDiagonalAngle;
                    // atan only covers -pi/2..pi/2, so adding pi covers fingers left of the
                    // centre. diffX = 0 gives an infinite ratio, so atan returns plus or minus
                    // pi/2.
                    if (diffX < 0.0) {
                        angle = (float)Math.PI + angle;
                    }
                    setAngle(angle);
                }
                break;

            default:
                // Cancel and pointer events are not consumed and trigger no redraw; a cancel
                // leaves touchMode unchanged.
                return false;
        }

        // Every handled event redraws, which also refreshes the corner points for the next hit
        // test.
        this.invalidate();
        return true;
    }

    /**
     * Straight-line distance between two two-element points; for (0,0) and (3,4) it is 5.
     */
    public float calDistance(float[] v1, float[] v2) {
        return (float) Math.sqrt((v1[0] - v2[0]) * (v1[0] - v2[0]) + (v1[1] - v2[1]) * (v1[1] - v2[1]));
    }

    /**
     * Computes the trigonometric values below and only writes them to the log; it returns nothing
     * and sets no field.
     */
    public void calculateCorners(float x, float y, float cx, float cy, float a) {
        // (x,y) is the top-left corner of the rectangle
        // (cx,cy) is {width, height}

        double diagonal = Math.sqrt(cx * cx / 4 + cy * cy / 4);
        // half of the diagonal of the rectangle
        double angle0 = Math.atan2(cy / 2, cx / 2);

        float x0 = (float) ((x + cx) * Math.cos(a));
        float y0 = (float) ((y + cx) * Math.sin(a));

        float x1 = (float) ((x + cx) * Math.cos(a) - cy * Math.sin(a));
        float y1 = (float) ((y + cx) * Math.sin(a) - cy * Math.cos(a));

        float x2 = (float) ((x + cy) * Math.sin(a));
        float y2 = (float) ((y - cy) * Math.cos(a));

        float x3 = (float) ((x - cy) * Math.sin(a));
        float y3 = (float) ((y - cy) * Math.cos(a));
        TUtil.log(String.format("decotextview calculateCorners cx1 %s , cy1 %s",x,y));
        TUtil.log(String.format("decotextview calculateCorners cx2 %s , cy2 %s",x0,y0));
        TUtil.log(String.format("decotextview calculateCorners cx3 %s , cy3 %s",x1,y1));
        TUtil.log(String.format("decotextview calculateCorners cx4 %s , cy4 %s",x2,y2));
        TUtil.log(String.format("decotextview calculateCorners cx5 %s , cy5 %s",x3,y3));
    }

    /**
     * Tests an axis-aligned square of handleSize centred on ptHandle, with edges excluded. An 80
     * px handle at (500,600) accepts x strictly between 460 and 540.
     */
    private boolean isBtnHandleTouch(float x, float y) {
        TUtil.log(String.format("decotextview isBtnHandleTouch x %s, y %s ", x, y));
        TUtil.log(String.format("decotextview isBtnHandleTouch ptHandle[0] %s, ptHandle[1] %s ", ptHandle[0], ptHandle[1]));
        float halfSize = handleSize / 2.0f;
        return x > ptHandle[0] - halfSize && x < ptHandle[0] + halfSize
                && y > ptHandle[1] - halfSize && y < ptHandle[1] + halfSize;
    }

    /**
     * Uses ptHandle as the base. Conditions 1 and 2 keep the touch's projection on handle-to-del
     * between the two points, and conditions 3 and 4 do the same for handle-to-mirror. For a 300 x
     * 100 box centred at (500,500), the centre gives 50000, -50000, 5000 and -5000, so it is
     * accepted.
     */
    private boolean isPicTouch(float x, float y) {
        float delX = ptDel[0] - ptHandle[0];
        float delY = ptDel[1] - ptHandle[1];
        float mirrorX = ptMirror[0] - ptHandle[0];
        float mirrorY = ptMirror[1] - ptHandle[1];
        TUtil.log(String.format("decotextview isPicTouch x %s, y %s ",x, y));
        TUtil.log(String.format("decotextview isPicTouch rotate count  %s",rotateCount));
        TUtil.log(String.format("decotextview isPicTouch width %s, height %s ",getWidth(), getHeight()));
        TUtil.log(String.format("decotextview isPicTouch touch x %s, y %s ",x, y));
        TUtil.log(String.format("decotextview isPicTouch ptDel x %s, y %s ",ptDel[0],ptDel[1]));
        TUtil.log(String.format("decotextview isPicTouch ptHandle x %s, y %s ",ptHandle[0],ptHandle[1]));
        TUtil.log(String.format("decotextview isPicTouch ptMirror x %s, y %s ",ptMirror[0],ptMirror[1]));
        float condition1 = (x - ptHandle[0]) * delX + (y - ptHandle[1]) * delY;
        float condition2 = (x - ptDel[0]) * delX + (y - ptDel[1]) * delY;
        float condition3 = (x - ptHandle[0]) * mirrorX + (y - ptHandle[1]) * mirrorY;
        float condition4 = (x - ptMirror[0]) * mirrorX + (y - ptMirror[1]) * mirrorY;
        TUtil.log("decotextview isPicTouch condition 1 : " + condition1 );
        TUtil.log("decotextview isPicTouch condition 2 : " + condition2 );
        TUtil.log("decotextview isPicTouch condition 3 : " + condition3);
        TUtil.log("decotextview isPicTouch condition 4 : " + condition4);

        // the touch point lies inside the rectangle spanned by handle, del and mirror points
        return !(condition1 < 0.0) &&
                !(condition2 > 0.0) &&
                !(condition3 < 0.0) &&
                !(condition4 > 0.0);
    }

    /**
     * Static because it reads the shared rotateCount. With a count of 1 and angle pi/6 it returns
     * 90 + 30 = 120.
     */
    public static float getDegreesFromRadians(float angle) {
        return rotateCount*90 + (float)(180.0 * angle/Math.PI);
    }

    /**
     * Receives this DecoTextView when its body, not its handle, is pressed.
     */
    public interface OnDecoTextViewListener {
        void onClick(View view);
    }

    public void setOnDecoTextViewListener(OnDecoTextViewListener onDecoTextViewListener) {
        mOnDecoTextViewListener = onDecoTextViewListener;
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
    }

    public void setTxtSize(float txtSize) {
        this.txtSize = txtSize;
    }
    public String getTxtStr() {
        return txtStr;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getTxtColor() {
        return txtColor;
    }

    public float getTxtSize() {
        return txtSize;
    }

    public boolean isShowTool() {
        return isShowTool;
    }

    public int getColorProgress() {
        return colorProgress;
    }

    /**
     * Stores radians without redrawing; onTouch invalidates after calling it.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Stores the user scale without redrawing; callers such as onTouch and updatePosition
     * invalidate afterwards.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Unlike the other setters, this one redraws at once because the offset moves every drawn
     * layer.
     */
    public void setViewTopOffset(int value) {
        this.viewTopOffset = value;
        invalidate();
    }

    /**
     * The next initDecoTextView run, including those from both update methods, overwrites this
     * value and the diagonal angle.
     */
    public void setOrgDiagonalLength(float orgDiagonalLength) {
        this.orgDiagonalLength = orgDiagonalLength;
    }

    public void setOrgDiagonalAngle(float orgDiagonalAngle) {
        this.orgDiagonalAngle = orgDiagonalAngle;
    }

    public void setColorProgress(int colorProgress) {
        this.colorProgress = colorProgress;
    }

}

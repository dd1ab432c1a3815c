/*
 * Paints freehand strokes and positioned text items onto one view, taking its stroke lists, paint,
 * colour, width and text items from the PhotoEditManager singleton. onDraw works in three passes:
 * finished strokes from pictures, then the stroke being drawn from currentSegments, then, only
 * when isDraw is true, each text item from the manager's deco list. For each text item it maps the
 * stored position through the manager's quarter-turn rotation count and, while a tab change is
 * active, through zoom factors, then draws the item's lines under a matrix. clear empties both
 * stroke lists and redraws; clearView nulls the fields, after which onDraw skips both stroke
 * passes.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class DrawView extends View {


    /**
     * Callback with a single onClick(View); the constructor sets it to null when the view is built
     * in draw mode.
     */
    public interface OnDecoTextViewListener {
        public void onClick(View v);
    }
    /**
     * Replaced in the constructor by the manager's paint, and its width and colour are reset
     * before every stroke line, so settings from an earlier line never leak into the next one.
     */
    public Paint paint = new Paint(); // Setup the paint


    /**
     * Colour and width apply only to the in-progress stroke; each finished PaintAction carries its
     * own color and strokeWidth.
     */
    public int currentColor;
    public int currentStrokeWidth;

    /**
     * Points of the stroke still being drawn, joined in list order by straight lines.
     */
    public ArrayList<DrawPanel.Point> currentSegments = new ArrayList<DrawPanel.Point>();

    /**
     * Finished strokes, each a PaintAction holding its point list, color and strokeWidth.
     */
    public ArrayList<DrawPanel.PaintAction> pictures;

    /**
     * Gates the text pass in onDraw and the listener reset in the constructor.
     */
    public boolean isDraw = true;
    public Matrix transform = new Matrix();
    /**
     * Reset and rebuilt for every text item, then installed as the canvas matrix while that item
     * is drawn.
     */
    public Matrix transformText = new Matrix();
    public OnDecoTextViewListener mOnDecoTextViewListener;
    /**
     * Count of quarter turns; onDraw reloads it from the manager on each text pass, and it adds 90
     * degrees per turn in getDegreesFromRadians.
     */
    public int rotateCount = 0;
    /**
     * Reused by every text item to hold the measured bounds of the sample string "Ig", so no Rect
     * is allocated per draw.
     */
    public Rect mBounds = new Rect();

    /**
     * All drawing state is read from the PhotoEditManager singleton here, so the manager must be
     * set up before the view is created.
     */
    public DrawView(Context context, boolean isDraw){
        super(context);
        this.isDraw = isDraw;
        DrawPanel panel = PhotoEditManager.getInstance(this.getContext()).getPanel();
        pictures = PhotoEditManager.getInstance(this.getContext()).getPictures();
        currentSegments = PhotoEditManager.getInstance(this.getContext()).getCurrentSegments();
        paint = PhotoEditManager.getInstance(this.getContext()).getPaint();
        currentColor = PhotoEditManager.getInstance(this.getContext()).getCurrentColor();
        currentStrokeWidth = PhotoEditManager.getInstance(this.getContext()).getCurrentStrokeWidth();
        ArrayList<DecoTextView> decoTextViewList = new ArrayList<DecoTextView>();
        decoTextViewList = PhotoEditManager.getInstance(this.getContext()).getDecoList();
        // In draw mode the touch and text listeners are both cleared.
        if(this.isDraw){
            this.setOnTouchListener(null);
            this.setOnDecoTextViewListener(null);
        }
    }

    /**
     * Converts a dp value to pixels using the display density; at a density of 2.0, 16 dp gives 32
     * px.
     */
    public static float dipToPixels(Context ctx, float f)
    {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f,
                ctx.getResources().getDisplayMetrics()));
    }

    /**
     * Passes x[1], y[1], their difference and the square of x[0] minus y[0] to
     * ForumHelper.scaleWithOffset and returns the square root of its result as a float.
     */
    public float calDistance(float[] x, float[] y) {
        return (float)Math.sqrt(ForumHelper.scaleWithOffset(x[1], y[1], (x[1] - y[1]), (x[0] - y[0]) * (x[0] - y[0])));
    }

    /**
     * Empties the lists in place, so any other holder of the same list objects sees them empty;
     * invalidate schedules onDraw, which then draws no strokes.
     */
    public void clear() {
        if(currentSegments != null)
            currentSegments.clear();
        if(pictures!=null)
            pictures.clear();
        this.invalidate();
    }

    /**
     * Drops the references instead of emptying the lists; onDraw checks pictures and
     * currentSegments for null, so both stroke passes are skipped afterwards.
     */
    public void clearView(){
        pictures = null;
        currentSegments = null;
        paint = null;
        currentColor = -1;
        currentStrokeWidth = -1;
    }

    /**
     * Takes the angle in radians and adds 90 degrees per quarter turn; with rotateCount 1 and an
     * angle of PI/2 the result is 90 + 90 = 180.
     */
    public final float getDegreesFromRadians(float fDegrees) {

        return rotateCount*90+(float)(((double) fDegrees * 180 / Math.PI));
    }

    public void setOnDecoTextViewListener(OnDecoTextViewListener l){
        mOnDecoTextViewListener = l;
    }

    @Override
    public void onDraw(Canvas canvas) { // Draw the drawing elements to the screen
        super.onDraw(canvas);
        // Each stroke is drawn as lines between consecutive points, so a stroke of n points gives
        // n - 1 lines and a single-point stroke draws nothing.
        if(pictures!=null){
            for (int i = 0; i < pictures.size(); i++) { // This draws all of the strokes you have made
                DrawPanel.PaintAction pictureSegment = pictures.get(i);
                ArrayList<DrawPanel.Point> segments = pictureSegment.segments;
                if(segments!=null){
                    for (int j = 0; j < segments.size(); j++) { // This draws a single stroke
                        DrawPanel.Point startingPosition = segments.get(j);
                        // A null entry is replaced by a fresh DrawPanel.Point, so a gap in the
                        // list still yields a line instead of an exception.
                        if (startingPosition == null)
                            startingPosition = new DrawPanel.Point();

                        if(segments.size() > 1){
                            if(j+1 < segments.size()){
                                DrawPanel.Point endingPosition = segments.get(j+1);
                                if (endingPosition == null)
                                    endingPosition = new DrawPanel.Point();

                                paint.setStrokeWidth(pictureSegment.strokeWidth);
                                paint.setColor(pictureSegment.color);
                                // Finished strokes use the absolute value of each coordinate, so a
                                // point stored at (-5, 10) is drawn at (5, 10).
                                float x1 = Math.abs(startingPosition.x);
                                float x2 = Math.abs(endingPosition.x);
                                float y1 = Math.abs(startingPosition.y);
                                float y2 = Math.abs(endingPosition.y);
                                canvas.drawLine(x1, y1, x2, y2, paint);
                                TUtil.log(String.format("drawview point x %s , y %s",startingPosition.x, startingPosition.y));
                                TUtil.log(String.format("drawview point newx %s , newy %s",x1, y1));
                            }
                        }

                    }
                }
            }
        }


        // The live stroke uses raw coordinates together with the view's current colour and width
        // rather than values stored per stroke.
        if(currentSegments!=null){
            for (int i = 0; i < currentSegments.size(); i++) { // This draws the current stroke you are making
                DrawPanel.Point startingPosition = currentSegments.get(i);
                if (startingPosition == null)
                    startingPosition = new DrawPanel.Point();

                if(currentSegments.size() > 1){
                    if(i+1 < currentSegments.size()){
                        DrawPanel.Point endingPosition = currentSegments.get(i+1);
                        if (endingPosition == null)
                            endingPosition = new DrawPanel.Point();

                        paint.setStrokeWidth(currentStrokeWidth);
                        paint.setColor(currentColor);
                        canvas.drawLine(startingPosition.x, startingPosition.y, endingPosition.x, endingPosition.y, paint);
                    }
                }
            }

        }


        Vector2D position = new Vector2D();

        // Text items are read from the manager on every draw, so changes there show up at the next
        // invalidate.
        if(isDraw){
            ArrayList<DecoTextView> mDecoList = new ArrayList<DecoTextView>();
            mDecoList = PhotoEditManager.getInstance(this.getContext()).getDecoList();
            rotateCount = PhotoEditManager.getInstance(this.getContext()).getRotateCount();



            if(mDecoList !=null && !mDecoList.isEmpty()){

                for(int i = 0; i < mDecoList.size(); i++){

                    float angle = mDecoList.get(i).getAngle();
                    // Both axes start at the item's own scale; cases 1 and 3 below and the
                    // tab-change branch may replace them.
                    float drawing_canvas_scalex = mDecoList.get(i).getScale();
                    float drawing_canvas_scaley=  mDecoList.get(i).getScale();
                    // Vertical offset of the item, added as the last translation of transformText.
                    int topOffset = mDecoList.get(i).getViewTopOffset();
                    TUtil.log(String.format("DrawView class decoList item[%s] info : str %s, size %s, width %s, height %s, color %s, "
                            ,i
                            ,mDecoList.get(i).getTxtStr()
                            ,mDecoList.get(i).getTxtSize()
                            ,mDecoList.get(i).getViewWidth()
                            ,mDecoList.get(i).getViewHeight()
                            ,mDecoList.get(i).getTxtColor()
                    ));
                    TUtil.log(String.format("DrawView class decoList item[%s] info : position x %s, y%s "
                            ,i
                            ,mDecoList.get(i).getPosition()[0]
                            ,mDecoList.get(i).getPosition()[1]
                    ));

                    // The stored position is in unrotated canvas coordinates; in case 0 it is used
                    // unchanged as the text origin.
                    position.set(mDecoList.get(i).getPosition()[0] ,
                            mDecoList.get(i).getPosition()[1]);

                    float scaleX_for_text = PhotoEditManager.getInstance(this.getContext()).getScaleX_for_text();
                    float scaleY_for_text = PhotoEditManager.getInstance(this.getContext()).getScaleY_for_text();
                    float transX = position.getX();
                    float transY = position.getY();

                    RectF initImgRect = PhotoEditManager.getInstance(this.getContext()).getInitImgRect();
                    RectF originImgRect = PhotoEditManager.getInstance(this.getContext()).getOriginImgRect();
                    float canvasHeight = PhotoEditManager.getInstance(this.getContext()).getInitCanvasHeight();
                    float canvasWidth = PhotoEditManager.getInstance(this.getContext()).getInitCanvasWidth();
                    float new_x;
                    float new_y;


                    // The absolute value of the remainder keeps the case in 0 to 3 even for
                    // negative counts, so -1 takes case 1, the same as +1.
                    switch(Math.abs(rotateCount%4)){
                        case 0:

                            new_x = position.getX() ;
                            new_y = position.getY() ;

                            break;
                        case 1:
                            // A quarter turn swaps the axes: the new x comes from the stored y
                            // measured up from the canvas bottom. With canvasHeight 1000, y 200,
                            // initImgRect.top 100, scaleX_for_text 0.5 and originImgRect.left 20,
                            // transX = (1000 - 200 - 100) * 0.5 + 20 = 370.
                            transX = (canvasHeight-position.getY() - initImgRect.top) * scaleX_for_text + originImgRect.left ;
                            transY = (position.getX() - initImgRect.left) * scaleY_for_text + originImgRect.top;

                            angle = mDecoList.get(i).getAngle();
                            drawing_canvas_scalex = mDecoList.get(i).getScale()*scaleX_for_text ;
                            drawing_canvas_scaley = mDecoList.get(i).getScale()*scaleY_for_text ;

                            TUtil.log(String.format("DrawView class scaleX_for_text rotate 90 %s, scaleY_for_text %s"
                                    , scaleX_for_text
                                    , scaleY_for_text
                            ));
                            new_x = transX;
                            new_y = transY;
                            break;
                        case 2:
                            // A half turn mirrors both coordinates within the canvas size and
                            // shifts them from the initial image rect to the origin image rect,
                            // with no text scale factor.
                            transX = canvasWidth-position.getX() - initImgRect.left + originImgRect.left;
                            transY = canvasHeight-position.getY() - initImgRect.top + originImgRect.top;
                            angle = mDecoList.get(i).getAngle();
                            new_x = transX;
                            new_y = transY;
                            break;
                        case 3:
                            // Three quarter turns swap the axes the other way: the new x comes
                            // from the stored y and the new y from the stored x measured back from
                            // the canvas width.
                            transX = (position.getY() - initImgRect.top) * scaleX_for_text + originImgRect.left;
                            transY = (canvasWidth-position.getX() - initImgRect.left) * scaleY_for_text + originImgRect.top;
                            angle = mDecoList.get(i).getAngle();
                            drawing_canvas_scalex = mDecoList.get(i).getScale()*scaleX_for_text ;
                            drawing_canvas_scaley = mDecoList.get(i).getScale()*scaleY_for_text ;
                            new_x = transX;
                            new_y = transY;
                            break;
                        default:
                            new_x = 0;
                            new_y = 0;
                    }

                    // While a tab change is active, the text is placed relative to the selected
                    // region and then scaled into the edit tool's image rect.
                    if(PhotoEditManager.getInstance(this.getContext()).isChaningTab()){
                        RectF tool_img_rect = PhotoEditManager.getInstance(this.getContext()).getEditToolImgRect();

                        // add mask to text scale
                        PhotoEditManager.SelectedPos mSelectedPos = PhotoEditManager.getInstance(this.getContext()).getmSelectedPos();
                        float origin_left = originImgRect.left;
                        float origin_top = originImgRect.top;
                        float scaleX_for_zoom = PhotoEditManager.getInstance(this.getContext()).getScaleX_for_zoom();
                        float scaleY_for_zoom = PhotoEditManager.getInstance(this.getContext()).getScaleY_for_zoom();
                        switch(Math.abs(rotateCount%4)){
                            case 0:
                                drawing_canvas_scalex = mDecoList.get(i).getScale()*scaleX_for_zoom ;
                                drawing_canvas_scaley = mDecoList.get(i).getScale()*scaleY_for_zoom ;
                                break;
                            case 1:
                                drawing_canvas_scalex = mDecoList.get(i).getScale()*scaleX_for_zoom*scaleX_for_text ;
                                drawing_canvas_scaley = mDecoList.get(i).getScale()*scaleY_for_zoom*scaleX_for_text ;
                                break;
                            case 2:
                                drawing_canvas_scalex = mDecoList.get(i).getScale()*scaleX_for_zoom ;
                                drawing_canvas_scaley = mDecoList.get(i).getScale()*scaleY_for_zoom ;
                                break;
                            case 3:
                                drawing_canvas_scalex = mDecoList.get(i).getScale()*scaleX_for_zoom*scaleX_for_text ;
                                drawing_canvas_scaley = mDecoList.get(i).getScale()*scaleY_for_zoom*scaleX_for_text ;
                                break;
                        }
                        // Offset of the text from the selected region's corner inside the image.
                        // With new_x 300, origin left 20 and selected left 80, disX is 200; a zoom
                        // of 1.5 and a tool rect left of 10 give transX = 200 * 1.5 + 10 = 310.
                        float disX_text_mask = new_x - origin_left - mSelectedPos.left;
                        float disY_text_mask = new_y - origin_top - mSelectedPos.top;
                        transX =  disX_text_mask * scaleX_for_zoom +tool_img_rect.left ;
                        transY =  disY_text_mask * scaleY_for_zoom +tool_img_rect.top ;

                        TUtil.log("DrawView class isChanging tab");
                        TUtil.log(String.format("DrawView class scaleX_for_zoom %s, scaleY_for_zoom %s"
                                ,scaleX_for_zoom
                                ,scaleY_for_zoom
                        ));
                        TUtil.log(String.format("DrawView class mSelectedPos.x_in_pic %s, mSelectedPos.y_in_pic %s"
                                ,mSelectedPos.x_in_pic
                                ,mSelectedPos.y_in_pic
                        ));
                        TUtil.log(String.format("DrawView class mSelectedPos.left %s, mSelectedPos.top %s"
                                ,mSelectedPos.left
                                ,mSelectedPos.top
                        ));
                        TUtil.log(String.format("DrawView class scaleX %s, scaleY %s"
                                ,drawing_canvas_scalex
                                ,drawing_canvas_scaley
                        ));
                        TUtil.log(String.format("DrawView class disX_text_mask %s, disY_text_mask %s"
                                ,disX_text_mask
                                ,disY_text_mask
                        ));
                        TUtil.log(String.format("DrawView class transX %s, transY %s"
                                ,transX
                                ,transY
                        ));
                        TUtil.log(String.format("DrawView class tool_img_rect left %s, top %s"
                                ,tool_img_rect.left
                                ,tool_img_rect.top
                        ));
                        TUtil.log("DrawView class endof isChanging tab");
                    }

                    TUtil.log(String.format("DrawView class img top %s, left %s"
                            ,originImgRect.top
                            ,originImgRect.left
                    ));
                    TUtil.log(String.format("DrawView class text trans X %s, Y %s"
                            ,transX
                            ,transY
                    ));
                    TUtil.log(String.format("DrawView class scaleX %s, scaleY %s"
                            ,drawing_canvas_scalex
                            ,drawing_canvas_scaley
                    ));
                    TUtil.log(String.format("DrawView class scaleX_for_text %s, scaleY_for_text %s"
                            ,scaleX_for_text
                            ,scaleY_for_text
                    ));
                    TUtil.log(String.format("DrawView class initImgHeight %s, initImgWidth %s"
                            ,initImgRect.height()
                            ,initImgRect.width()
                    ));
                    TUtil.log(String.format("DrawView class initImg left %s, top %s, right %s, bottom %s "
                            ,initImgRect.left
                            ,initImgRect.top
                            ,initImgRect.right
                            ,initImgRect.bottom
                    ));
                    TUtil.log(String.format("DrawView class canvasHeight %s, canvasWidth %s"
                            ,canvasHeight
                            ,canvasWidth
                    ));
                    TUtil.log(String.format("DrawView class new left %s, top %s"
                            ,new_x
                            ,new_y
                    ));

                    // A fresh Paint per item keeps text colour, size and alignment off the shared
                    // stroke paint.
                    Paint paint = new Paint();
                    paint.setColor(mDecoList.get(i).getTxtColor());
                    paint.setTextSize(dipToPixels(this.getContext(), mDecoList.get(i).getTxtSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    transform.reset();
                    transform.postTranslate(-mDecoList.get(i).getViewWidth() / 2.0f,
                            -mDecoList.get(i).getViewHeight() / 2.0f); // 負責從原點 (0,0) 置中到畫布中心

                    transform.postScale(drawing_canvas_scalex,
                            drawing_canvas_scaley);
                    transform.postTranslate(position.getX(),
                            position.getY());
                    transform.postRotate(getDegreesFromRadians(angle));

                    // Font metrics depend on the text size set just above, so this line must come
                    // after setTextSize; descent minus ascent is the full line height, since
                    // ascent is negative.
                    float newFontSize = paint.descent() - paint.ascent();
                    float new_y_offset = newFontSize * 0.2f;
                    // String.split drops trailing empty strings, so "a\n" counts as one line, and
                    // an empty string still counts as one.
                    int lineTotal = mDecoList.get(i).getTxtStr().split("\n").length;
                    transformText.reset();
                    // Lifts the text block by half its height plus 20% padding so it centres on
                    // the origin before rotation; with a font height of 50 and two lines the lift
                    // is 50 + 10 = 60.
                    transformText.postTranslate(0, -((newFontSize*lineTotal)/2+new_y_offset));
                    // 以中心點為軸旋轉
                    transformText.postRotate(getDegreesFromRadians(angle));
                    // 調整到位置並縮放
                    transformText.postScale(drawing_canvas_scalex,
                            drawing_canvas_scaley);
                    transformText.postTranslate((float) transX, (float) transY);
                    // When capturing, the same upward lift is applied again after translation, in
                    // screen units.
                    if(PhotoEditManager.getInstance(this.getContext()).isCapturing()){
                        TUtil.log("drawview isCapturing");
                        transformText.postTranslate(0, -((newFontSize*lineTotal)/2+new_y_offset));
                    }
                    // 調整中心點靠邊情況
                    transformText.postTranslate(0, topOffset);

                    TUtil.log(String.format("drawview text textHeight %s , lineTotal %s , fontPadding %s ", newFontSize, lineTotal, new_y_offset));
                    TUtil.log(String.format("drawview text transX %s , transY %s , viewTopOffset %s ", transX, transY, topOffset));

                    canvas.save();
                    // setMatrix replaces the canvas matrix instead of adding to it, and the save
                    // and restore around it bring back the previous matrix for the next item.
                    canvas.setMatrix(transformText);


                    float[] mm = new float[9];
                    transformText.getValues(mm);
                    TUtil.log(String.format("drawView transformText matrix 0 : %s, 1 : %s, 2 : %s "
                            ,mm[0]
                            ,mm[1]
                            ,mm[2]
                    ));
                    TUtil.log(String.format("drawView transformText matrix 3 : %s, 4 : %s, 5 : %s "
                            ,mm[3]
                            ,mm[4]
                            ,mm[5]
                    ));
                    TUtil.log(String.format("drawView transformText matrix 6 : %s, 7 : %s, 8 : %s "
                            ,mm[6]
                            ,mm[7]
                            ,mm[8]
                    ));

                    String[] lines = mDecoList.get(i).getTxtStr().split("\n");
                    // The first baseline sits one full font height below the matrix origin, so the
                    // top of the first line lands near the origin.
                    float yPos = (paint.descent() - paint.ascent());
                    paint.getTextBounds("Ig", 0, 2, mBounds);


                    float distance = mBounds.height();

                    int y_offset = 0;
                    // Lines after the first step down by 1.2 times the height of "Ig", cut to an
                    // int; a bounds height of 40 gives 48 px per line.
                    int lineHeight = (int)(distance*1.2);

                    for (int lable=0; lable < lines.length; lable++) {
                        // for each line keep adding lineHeight to y_offset
                        canvas.drawText(lines[lable], 0 ,yPos +y_offset, paint);
                        y_offset += lineHeight;
                    }
                    // Restores the matrix saved before this item so the next item starts from the
                    // view's own matrix.
                    canvas.restore();
                }
            }
        }


    }

}

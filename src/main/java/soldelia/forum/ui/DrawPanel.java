/*
 * A touch-driven freehand drawing view. Every touch event except ACTION_UP appends the touch
 * position to an in-progress point list. ACTION_UP snapshots that list into a PaintAction carrying
 * the current stroke width and color, appends it to the committed history and empties the redo
 * stack. onDraw replays each committed action as straight lines between consecutive points, then
 * draws the in-progress list with the current settings, and notifies an optional listener. Undo
 * moves the last committed action onto the redo stack and redo moves it back, each followed by a
 * redraw.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Stack;

import soldelia.forum.app.R;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;

public class DrawPanel extends View implements View.OnTouchListener {
	
	/**
	 * Within this view only x and y are ever written or read; dx, dy, scaleX and scaleY are left
	 * at zero.
	 */
	public static class Point {
		public float x, y;
		public float dx, dy;
		public float scaleX, scaleY;

		@Override
		public String toString() {
			return x + ", " + y;
		}
	}
	
	public interface OnDrawInvalidatedListener {
		public void onUpdate();
	}
	
	/**
	 * One finished stroke, with width and color copied at ACTION_UP so later setting changes don't
	 * alter strokes already drawn.
	 */
	public static class PaintAction{
		public ArrayList<Point> segments;
		public int strokeWidth;
		public int color;
		
		@Override
		public String toString() {
			return "segment size: " + (segments != null ? segments.size() : "null") + ", stroke: " + strokeWidth + ", color" + color;
		}
		
	}

    public Paint paint = new Paint();
    
    /**
     * Points of the stroke under the finger; emptied on ACTION_UP once they are copied into a
     * PaintAction.
     */
    public ArrayList<Point> currentSegments = new ArrayList<Point>();
    /**
     * Committed strokes in drawing order; undo removes from the end, so later strokes paint over
     * earlier ones.
     */
    public ArrayList<PaintAction> pictures = new ArrayList<PaintAction>();
    /**
     * Strokes removed by undo, most recent on top; a new stroke empties it.
     */
    public Stack<PaintAction> picturesStack = new Stack<PaintAction>();
    
    public OnDrawInvalidatedListener onDrawInvalidatedListener;
    
    public int currentColor;
    public int currentStrokeWidth;

    /**
     * All constructors run the same two initializers, so touch handling and paint setup don't
     * depend on how the view is created.
     */
    public DrawPanel(Context context) {
        super(context);
        initializeDrawPanel();
        initializeDefaultPaint();
    }
    
    public DrawPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeDrawPanel();
        initializeDefaultPaint();
    }

    public DrawPanel(Context context, Uri imageUri) {
        super(context);
        initializeDrawPanel();
        initializeDefaultPaint();
    }
    
    public DrawPanel(Context context, Bitmap imageBitmap) {
        super(context);
        initializeDrawPanel();
        initializeDefaultPaint();
    }
    
    /**
     * Wipes the in-progress stroke, the history and the redo stack together, so afterwards both
     * undo and redo report empty.
     */
    public void clear(){
    	if(currentSegments != null)
    		currentSegments.clear();
    	if(pictures != null)
    		pictures.clear();
    	if(picturesStack != null)
    		picturesStack.clear();
        invalidate();
    }
    
    public int getCurrentColor() {
		return currentColor;
	}
    
    public ArrayList<Point> getCurrentSegments() {
		return currentSegments;
	}
    
    public int getCurrentStrokeWidth() {
		return currentStrokeWidth;
	}
    
    public Paint getPaint() {
		return paint;
	}
    
    public ArrayList<PaintAction> getPictures() {
		return pictures;
	}
    
    public Stack<PaintAction> getPicturesStack() {
		return picturesStack;
	}

    /**
     * Replaces the paint object, so color and width set earlier through setStrokeColor or
     * setStrokeWidth are lost from it. Drawing still uses them, because onDraw reapplies
     * currentColor, currentStrokeWidth and each action's own values before every line.
     */
    public final void initializeDefaultPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10));
    }

    /**
     * Registering the view as its own touch listener routes every touch to onTouch.
     */
    public final void initializeDrawPanel() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
    }
    
    /**
     * Only committed strokes count; undoing every stroke makes this false again.
     */
    public boolean isDrawPanelModified(){
    	return (pictures != null && pictures.size() > 0);
    }
    
    public boolean isEmptyRedoAction(){
    	return !(picturesStack != null && picturesStack.size() > 0);
    }
    
    public boolean isEmptyUndoAction(){
    	return !(pictures != null && pictures.size() > 0);
    }
    
    /**
     * For a list of n points, n-1 lines are drawn, point j to point j+1. For example, A, B, C
     * gives A-B and B-C, while a one-point tap draws nothing. A null point is drawn as if it were
     * at 0,0.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pictures != null) 
        	for (int i = 0; i < pictures.size(); i++) {
        		PaintAction action = pictures.get(i);
        		ArrayList<Point> pointList = action.segments;
        		if (pointList != null) {
        			for (int j = 0; j < pointList.size(); j++) {
        				Point point = pointList.get(j);
        				if (point == null)
        					point = new Point();
        				if (pointList.size() > 1) {
        					if ((j+1) < pointList.size()) {
        						Point nextPoint = pointList.get(j+1);
        						if (nextPoint == null)
        							nextPoint = new Point();
        						paint.setStrokeWidth(action.strokeWidth);
        						paint.setColor(action.color);
        						canvas.drawLine(point.x, point.y, nextPoint.x, nextPoint.y, paint);
        						TUtil.log(String.format("drawpanel point x %s , y %s", point.x, point.y));
        					}
        				}
        			}
        		}

        	}
        // The in-progress stroke is drawn after the history so it appears on top, using the
        // current width and color rather than stored ones.
        if (this.currentSegments != null) 
        	for (int j = 0; j < this.currentSegments.size(); j++) {
        		Point point = this.currentSegments.get(j);
        		if (point == null)
        			point = new Point();
        		if (this.currentSegments.size() > 1) {
        			if ((j+1) < this.currentSegments.size()) {
        				Point nextPoint = this.currentSegments.get(j+1);
        				if (nextPoint == null)
        					nextPoint = new Point();
        				paint.setStrokeWidth(currentStrokeWidth);
        				paint.setColor(currentColor);
        				canvas.drawLine(point.x, point.y, nextPoint.x, nextPoint.y, paint);
        			}
        		}
        	}
        
        // Called at the end of every draw pass, so the listener sees each redraw triggered by
        // touch, undo, redo or clear.
        if(onDrawInvalidatedListener != null)
        	onDrawInvalidatedListener.onUpdate();

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initializeDrawPanel();
        initializeDefaultPaint();

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.transparentgray));
        shape.setCornerRadius(5);
        shape.setStroke(3, getResources().getColor(R.color.red));

        setBackgroundDrawable(shape);
    }
    
    public void destroy(){
    	
    }

    /**
     * Returning true for both branches consumes the gesture, so the view keeps receiving
     * ACTION_MOVE events after ACTION_DOWN.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	float touchX = 0, touchY = 0;
    	// Runs on every touch event, including ACTION_UP, so the shared manager is flagged as
    	// drawn as soon as the finger touches the view.
    	PhotoEditManager.getInstance(getContext()).setIsDrawn(true);
    	// These sizes and the selection box below only feed the log lines; none of them changes
    	// the stored point.
    	float picWidth = PhotoEditManager.getInstance(getContext()).getDrawPicWidth();
    	float picHeight = PhotoEditManager.getInstance(getContext()).getDrawPicHeight();
    	float canWidth = PhotoEditManager.getInstance(getContext()).getDrawCanvasWidth();
    	float canHeight = PhotoEditManager.getInstance(getContext()).getDrawCanvasHeight();
    	TUtil.log(String.format("drawpanel tracking picWidth %s, picHeight %s, canWidth %s, canHeight %s", picWidth, picHeight, canWidth, canHeight));
    	PhotoEditManager.SelectedPos pos = PhotoEditManager.getInstance(getContext()).getmSelectedPos();
    	if (pos != null) {
    		float maskLeft = pos.left;
    		float maskTop = pos.top;
    		float maskRight = pos.left + pos.width;
    		float maskBottom = pos.top + pos.height;
    		TUtil.log(String.format("drawpanel tracking maskLeft %s, maskTop %s, maskRight %s, maskBottom %s", maskLeft, maskTop, maskRight, maskBottom));
    	}
    	float layerWidth = PhotoEditManager.getInstance(getContext()).getDrawLayerWidth();
    	float layerHeight = PhotoEditManager.getInstance(getContext()).getDrawLayerHeight();
    	TUtil.log(String.format("drawpanel tracking layer width %s, height %s ", layerWidth, layerHeight));
    	TUtil.log(String.format("drawpanel tracking picLeft %s, picTop %s", (layerWidth - picWidth) / 2, (layerHeight - picHeight) / 2));

        if (event.getAction() != MotionEvent.ACTION_UP) {
            Point point = new Point();
            point.x = event.getX();
            point.y = event.getY();
            touchX = event.getX();
            touchY = event.getY();
            TUtil.log(String.format("drawpanel tracking ptX %s, ptY %s", event.getX(), event.getY()));
            
            // A positive count is reduced modulo 4, so a count of 5 becomes 1 and swaps the axes,
            // while 4 becomes 0 and leaves them as is.
            int rotate = PhotoEditManager.getInstance(getContext()).getRotateCount();
            if(rotate > 0){
                rotate = Math.abs(rotate % 4);
                switch(rotate){
                case 1:
                case 3:
                	// odd rotations swap the touch axes
                	touchX = event.getY();
                	touchY = event.getX();
                    break;
                }
            }

            // Recreates the list if setCurrentSegments was given null.
            if (currentSegments == null) {
                currentSegments = new ArrayList<Point>();
            }
            currentSegments.add(point);
                invalidate();
            TUtil.printMessage("DrawPanel", "point: " + point);

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        	// copy the segments to the segments of Action
        	ArrayList<Point> segments = (ArrayList<Point>) currentSegments.clone();
        	if (pictures == null)
        		pictures = new ArrayList<PaintAction>();
        	PaintAction action = new PaintAction();
        	action.segments = segments;
        	action.strokeWidth = currentStrokeWidth;
        	action.color = currentColor;
            pictures.add(action);
            TUtil.log("drawpanel ontouch strokewidth " + currentStrokeWidth);

            // Emptying the redo stack means a new stroke after an undo discards every stroke that
            // could have been redone.
            if (currentSegments != null)
                currentSegments.clear();
            if (currentSegments != null)
                picturesStack.clear();

            invalidate();

            return true;
        }
        return super.onTouchEvent(event);

    }

    /**
     * Restores the most recently undone stroke to the end of the history. For example, history A,
     * B with C on the stack becomes A, B, C.
     */
    public void redo() {
        if (picturesStack != null && picturesStack.size() > 0) {
        	if (pictures == null)
        		pictures = new ArrayList<PaintAction>();
            pictures.add(picturesStack.pop());
            invalidate();
        }
    }

    public void setCurrentColor(int currentColor) {
		this.currentColor = currentColor;
	}
    
    public void setCurrentSegments(ArrayList<Point> currentSegments) {
		this.currentSegments = currentSegments;
	}
    
    public void setCurrentStrokeWidth(int currentStrokeWidth) {
		this.currentStrokeWidth = currentStrokeWidth;
	}
    
    public void setOnDrawInvalidatedListener(
			OnDrawInvalidatedListener onDrawInvalidatedListener) {
		this.onDrawInvalidatedListener = onDrawInvalidatedListener;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
	
	public void setPictures(ArrayList<PaintAction> pictures) {
		this.pictures = pictures;
	}
	
	public void setPicturesStack(Stack<PaintAction> picturesStack) {
		this.picturesStack = picturesStack;
	}

	/**
	 * onDraw resets the paint color before each line, so what persists here is currentColor.
	 */
	public void setStrokeColor(int color) {
		if (paint == null)
			this.initializeDefaultPaint();
		this.currentColor = color;
		paint.setColor(color);
	}
    
    /**
     * Negative widths are clamped, so -4 is stored as 0, which Android draws as a hairline.
     */
    public void setStrokeWidth(int strokeWidth) {
    	if (paint == null)
			this.initializeDefaultPaint();
    	if (strokeWidth < 0) {
    		strokeWidth = 0;
    	}
		this.currentStrokeWidth = strokeWidth;
		paint.setStrokeWidth(strokeWidth);
	}

    /**
     * History A, B, C becomes A, B with C pushed for redo; on empty history nothing changes and no
     * redraw is requested.
     */
    public void undo() {
        if (pictures != null && pictures.size() > 0) {
        	picturesStack.push(pictures.remove(pictures.size() - 1));
            invalidate();
        }

    }

}

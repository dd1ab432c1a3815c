/*
 * Draws a row of page dots for an AdapterView and fills the dot of the selected item.
 * setAdapterView makes this view the AdapterView's selection listener, so each selection updates
 * mPosition, redraws, and is passed on to any listener set through setOnItemSelectedListener.
 * setRealTotal sets the number of dots, and positions past it wrap by modulo. onDraw draws nothing
 * until an AdapterView and a non-zero total are both set, and onMeasure sizes the view from
 * radius, spacing and dot count unless given an exact size.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import soldelia.forum.app.R;

public class SimpleIndicator extends View implements AdapterView.OnItemSelectedListener {
    
    public final Paint mPaintPageFill = new Paint();
    public final Paint mPaintStroke = new Paint();
    public final Paint mPaintFill = new Paint();
    
    public boolean mCentered;
    public int mRealTotal;
    public int mPosition;
    public float mRadius;
    public float mExtraSpacing;
    public AdapterView<?> mAdapterView;
    public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    
    public SimpleIndicator(Context context) {
        super(context);
        init();
    }
    
    public SimpleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SimpleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    public final void init() {
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
    
        mCentered = true;
        mRealTotal = 0;
        mPosition = 0;
        // Radius 3 dp and spacing 2 dp, so 6 px and 4 px at density 2, the values used in the
        // examples below.
        mRadius = 3f * density;
        mExtraSpacing = 2 * density;
    
        mPaintStroke.setStyle(Paint.Style.STROKE);
        // A zero stroke width keeps pageFillRadius equal to mRadius in onDraw, so the stroked
        // outline is skipped.
        mPaintStroke.setStrokeWidth(0);
        mPaintStroke.setColor(getContext().getResources().getColor(R.color.selected_grey));
        mPaintStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
    
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(getContext().getResources().getColor(R.color.app_orange));
        mPaintFill.setFlags(Paint.ANTI_ALIAS_FLAG);
    
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(getContext().getResources().getColor(R.color.selected_grey));
        mPaintPageFill.setFlags(Paint.ANTI_ALIAS_FLAG);
    }
    
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    
        if (mAdapterView == null) return;
        int r_total = mRealTotal;
    
        if (r_total == 0) return;
        final int width = getWidth();
        final int left = getPaddingLeft();
        final int right = getPaddingRight();
        final int top = getPaddingTop();
        // Dot centres sit dRadius + mExtraSpacing apart: 18 + 4 = 22 px in the example.
        final float dRadius = 3f * mRadius;
    
        float shortOffset = left + mRadius;
        float longOffset = shortOffset;
        if (mCentered) {
            // Centres the row in the padded width: for width 200, no padding and 3 dots, 6 + 100 -
            // 33 = 73, giving centres at 73, 95 and 117.
            longOffset += ((width - left - right) / 2.0f) - ((r_total * dRadius + r_total * mExtraSpacing) / 2.0f);
        }
    
        float dX;
        float dY;
    
        float pageFillRadius = mRadius;
        // Shrinking the fill by half the stroke width makes it end exactly where the outline's
        // inner edge begins.
        if (mPaintStroke.getStrokeWidth() > 0) {
            pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
        }
    
        //Draw stroked circles
        for (int iLoop = 0; iLoop < r_total; iLoop++) {
            float drawLong = longOffset + (iLoop * dRadius) + (iLoop * mExtraSpacing);
        
            dX = drawLong;
            dY = (float)top + mRadius;
            // Page dots are skipped when the page colour is fully transparent.
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, mPaintPageFill);
            }
        
            if (pageFillRadius != mRadius) {
                canvas.drawCircle(dX, dY, mRadius, mPaintStroke);
            }
        }
    
        //Draw the filled circle at the current position
        float cx = (mPosition * dRadius) + (mPosition * mExtraSpacing);
        // Uses the same spacing as the page dots, so position 2 in the example lands on 73 + 44 =
        // 117.
        float sLong = longOffset + cx;
    
        dX = sLong;
        dY = (float)top + mRadius;
        canvas.drawCircle(dX, dY, mRadius, mPaintFill);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    
        int measuredWidth = 0;
        int measuredHeight = 0;
    
        //Determine the width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    
        // With no AdapterView yet, the offered width is taken as is, whatever the mode.
        if (widthMode == MeasureSpec.EXACTLY || mAdapterView == null) {
            //We were told how big to be, or there is nothing to count
            measuredWidth = widthSize;
        } else {
            //Calculate the width according the views count
            final int count = mRealTotal;
            // Example with radius 6, spacing 4, 3 dots and no padding: 36 + 2 × 10 + 1 = 57 px.
            measuredWidth = (int)(getPaddingLeft() + getPaddingRight() + (count * 2 * mRadius) + ((count - 1) * (mRadius + mExtraSpacing)) + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, widthSize);
            }
        }
    
        //Determine the height
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    
        // Without an exact height the view is one dot high plus padding, 2 × 6 + 1 = 13 px in the
        // example, capped by any AT_MOST size.
        if (heightMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            measuredHeight = heightSize;
        } else {
            //Measure the height
            measuredHeight = (int)(2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
        }
    
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    
    public void setAdapterView(AdapterView<?> view) {
        mAdapterView = view;
        // Replaces any selection listener already on the AdapterView; outside code still gets
        // selections through setOnItemSelectedListener.
        mAdapterView.setOnItemSelectedListener(this);
    }
    
    public void setRealTotal(int realTotal) {
        mRealTotal = realTotal;
    }
    
    
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Wraps raw positions onto the dots, e.g. position 7 with 3 dots lights dot 1; a total of
        // 0 keeps the raw position and avoids dividing by zero.
        mPosition = mRealTotal == 0 ? position : position % mRealTotal;
        invalidate();
        if (mOnItemSelectedListener != null) {
            // The forwarded position is the raw one, not the wrapped dot index.
            mOnItemSelectedListener.onItemSelected(parent, view, position, id);
        }
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onNothingSelected(parent);
        }
    }
}

/*
 * Scales a Button's XML dp size, margins, padding and text size by the display's shorter side in
 * pixels divided by 320, using 320 as the reference width. The constructors that take an
 * AttributeSet copy dp-suffixed android: attribute strings into float fields through parseAttr and
 * getDip. The first onMeasure computes the scale and may override the measured size and layout
 * params. It then rescales text, margins and padding and sets isResized, so the work runs once per
 * instance. Later measure passes run only the inherited measurement, which then sees the rewritten
 * layout params.
 */
package soldelia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

public class FexiButton extends Button {
	private Context   mContext;
	/**
	 * Set at the end of the first onMeasure; every later measure returns right after the inherited
	 * measurement, so nothing is scaled twice.
	 */
	private boolean   isResized     = false;
	/**
	 * Multiplying a dp value by this gives pixels directly, with no density step. On a 480x800
	 * display, 480/320 = 1.5, so 100dp becomes 150 px.
	 */
	private float     scale         = 1.0f;
	
	/**
	 * A value of 0 means the attribute was absent or not written as a dp/dip literal.
	 */
	private float widthDip = 0;
	private float heightDip = 0;
	private float paddingTopDip = 0;
	private float paddingBottomDip = 0;
	private float paddingLeftDip = 0;
	private float paddingRightDip = 0;
	private float marginTopDip = 0;
	private float marginBottomDip = 0;
	private float marginLeftDip = 0;
	private float marginRightDip = 0;
	
	/**
	 * No attributes are read here, so every dp value stays 0 and the first measure keeps margins
	 * and padding as they are.
	 */
	public FexiButton(Context context) {
		super(context);
		mContext = context;
	}

	public FexiButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		parseAttr(attrs);
	}

	public FexiButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		parseAttr(attrs);
	}

	// Update layout and margings if required
	private void adjMarginPadding(){
		// The parent must supply MarginLayoutParams, or this cast throws ClassCastException.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		// A nonzero dp value replaces the margin, and 0 keeps the margin already in the params, so
		// px margins and margins set from code survive.
		int mLeft   = marginLeftDip != 0 ? Math.round(marginLeftDip * scale) : lp.leftMargin;
		int mTop    = marginTopDip != 0 ? Math.round(marginTopDip * scale) : lp.topMargin;
		int mRight  = marginRightDip != 0 ? Math.round(marginRightDip * scale) : lp.rightMargin;
		int mBottom = marginBottomDip != 0 ? Math.round(marginBottomDip * scale) : lp.bottomMargin;
		lp.setMargins(mLeft, mTop, mRight, mBottom);
		// Reassigning the params requests a new layout, and isResized keeps that pass from scaling
		// again.
		setLayoutParams(lp);
		
		
		//Do padding
		mTop    = paddingTopDip != 0 ? Math.round(paddingTopDip * scale) : getPaddingTop();
		mBottom = paddingBottomDip != 0 ? Math.round(paddingBottomDip * scale) : getPaddingBottom();
		mLeft   = paddingLeftDip != 0 ? Math.round(paddingLeftDip * scale) : getPaddingLeft();
		mRight  = paddingRightDip != 0 ? Math.round(paddingRightDip * scale) : getPaddingRight();
		this.setPadding(mLeft, mTop, mRight, mBottom);
	}
	
	// Update text size if required
	private void adjTextSize(){
		// getTextSize is in px, so dividing by density gives dp, then multiplying by scale gives
		// new px. With density 2.0 and a 720 px short side, scale is 2.25, so 32 px becomes 16 dp
		// and then 36 px.
		float textSize = (float)pixelToDip(getTextSize());
		textSize = (float)(textSize*scale);
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}	
	
	private float getDip(String s){
		if ( s == null)
			return 0;
    	// Both suffixes are tested because "dip" does not end in "dp". "12dp" and "12dip" give 12,
    	// while match_parent, wrap_content or "10px" give 0. Non-numeric text ending in dp makes
    	// parseFloat throw NumberFormatException.
    	if ( s.endsWith("dip") || s.endsWith("dp"))
    		return Float.parseFloat(s.replace("dip", "").replace("dp", ""));
    	return 0;
	}
	
	private void parseAttr(AttributeSet attrs){
		// Raw attribute strings are read, not resolved dimensions, so only literal dp/dip values
		// count.
		widthDip        = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width"));
		heightDip       = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height"));
		
		paddingTopDip    = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "paddingTop"));
		paddingBottomDip = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "paddingBottom"));
		paddingLeftDip   = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "paddingLeft"));
		paddingRightDip  = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "paddingRight"));
		
		
		marginTopDip    = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginTop"));
		marginBottomDip = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginBottom"));
		marginLeftDip   = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginLeft"));
		marginRightDip  = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginRight"));
	}
	
	
    private float pixelToDip(float pixel) {
        return pixel / getContext().getResources().getDisplayMetrics().density;   
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The inherited measure runs first so getMeasuredHeight is ready for the height fallback
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if ( isResized == true )
        	return;
        
        int referrenceScreenWidth = 320;
        
        //Determine system screen width
        int systemScreenWidth = referrenceScreenWidth;
        if ( getContext() != null ) {
        	Display d = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	// The shorter side keeps the scale the same in either orientation. Without a context
        	// the 320 default leaves scale at 1.
        	systemScreenWidth = Math.min(d.getWidth(), d.getHeight());
        }
        scale = ((float)systemScreenWidth / referrenceScreenWidth);
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        
        
    	// Only an exact width that did not come from match_parent is replaced. Other cases keep
    	// the inherited size.
    	if ( widthMeasureMode == MeasureSpec.EXACTLY ) {
    		if ( this.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT ){
    			int w = Math.round(widthDip * scale);
    			// Without a dp height the measured height is kept and the height param stays
    			// untouched.
    			int h = heightDip != 0 ? Math.round(heightDip * scale) : getMeasuredHeight();
    			setMeasuredDimension(w, h);
    			// Storing the scaled width in the params lets later passes, which skip this block,
    			// get the same width from the parent.
    			this.getLayoutParams().width = w;
    			if ( heightDip != 0 )
    				this.getLayoutParams().height = h;
    		}
    	}
    	
    	adjTextSize();
    	adjMarginPadding();
    	isResized = true;
    }
}

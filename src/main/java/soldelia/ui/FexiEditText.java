/*
 * Scales an EditText's XML dp width, height, margins, padding and text size by the display's
 * shorter side in pixels divided by 320, on the first onMeasure only. The constructors that take
 * an AttributeSet parse literal dp/dip strings into fields. onMeasure then rescales the text,
 * writes the scaled width and height into the layout params, and calls adjMarginPadding. No
 * measured dimension is set here, so the new size only takes effect on the layout pass that
 * setLayoutParams requests. isResized keeps that later pass from scaling again.
 */
package soldelia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

public class FexiEditText extends EditText {
	private Context   mContext;
	/**
	 * Set after the first measure. Every later onMeasure returns right after the inherited
	 * measurement.
	 */
	private boolean   isResized     = false;
	/**
	 * Shorter display side in pixels over 320. A dp value times this is a pixel value.
	 */
	private float     scale         = 1.0f;
	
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
	 * Plain-code construction parses nothing; dp fields stay 0, so margins are reset
	 * to 0 on first measure and padding is left as is.
	 */
	public FexiEditText(Context context) {
		super(context);
		mContext = context;
	}

	public FexiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		parseAttr(attrs);
	}

	public FexiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		parseAttr(attrs);
	}

	// Update layout and margings if required
	private void adjMarginPadding(){
		// Every margin comes from its dp field, so a margin written in px in XML is replaced as
		// well.
		int mLeft   = Math.round(marginLeftDip * scale);
		int mTop    = Math.round(marginTopDip * scale);
		int mRight  = Math.round(marginRightDip * scale);
		int mBottom = Math.round(marginBottomDip * scale);
		// The parent must supply MarginLayoutParams, or this cast throws ClassCastException.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.setMargins(mLeft, mTop, mRight, mBottom);
		setLayoutParams(lp);
		
		
		//Do padding
		mTop    = paddingTopDip > 0 ? Math.round(paddingTopDip * scale) : getPaddingTop();
		mBottom = paddingBottomDip > 0 ? Math.round(paddingBottomDip * scale) : getPaddingBottom();
		mLeft   = paddingLeftDip > 0 ? Math.round(paddingLeftDip * scale) : getPaddingLeft();
		mRight  = paddingRightDip > 0 ? Math.round(paddingRightDip * scale) : getPaddingRight();
		this.setPadding(mLeft, mTop, mRight, mBottom);
	}
	
	private float getDip(String s){
		if ( s == null)
			return 0;
    	// Both suffixes are needed because "dip" does not end in "dp". Other units give 0, and
    	// non-numeric text before the suffix makes parseFloat throw.
    	if ( s.endsWith("dip") || s.endsWith("dp"))
    		return Float.parseFloat(s.replace("dip", "").replace("dp", ""));
    	return 0;
	}
	
	private void parseAttr(AttributeSet attrs){
		// Raw strings are read, so only literal dp/dip values are picked up.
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
        // This pass keeps the inherited measurement, because nothing below calls
        // setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if ( isResized == true )
        	return;
        
        int referrenceScreenWidth = 320;
        
        //Determine system screen width
        int systemScreenWidth = referrenceScreenWidth;
        if ( getContext() != null ) {
        	Display d = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	// Uses the shorter side so orientation does not change the scale. Without a context,
        	// scale stays 1.
        	systemScreenWidth = Math.min(d.getWidth(), d.getHeight());
        }
        scale = ((float)systemScreenWidth / referrenceScreenWidth);

        
		// Converts px to dp, then scales back to px. At density 3.0 with a 1080 px short side,
		// scale is 3.375, so 42 px becomes 14 dp and then 47.25 px.
		float textSize = (float)pixelToDip(this.getTextSize());
		textSize = (float)(textSize*scale);
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        
    	// No measure-mode check applies here. The height is set only inside the width branch, so a
    	// dp height paired with a non-dp width is ignored.
    	if ( widthDip > 0 ) {
    		int w = Math.round(widthDip * scale);
    		this.getLayoutParams().width = w;
			if ( heightDip > 0 ) {
				int h = Math.round(heightDip * scale);
				this.getLayoutParams().height = h;
			}
		}
    	// The setLayoutParams call inside requests the layout that applies the new width and
    	// height.
    	adjMarginPadding();
    	
    	isResized = true;
    }
}

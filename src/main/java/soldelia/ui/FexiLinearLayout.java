/*
 * Scales a LinearLayout's XML dp width, height, margins and padding by the display's shorter side
 * in pixels divided by 320, once per instance. The constructor that takes an AttributeSet parses
 * literal dp/dip strings into fields. onMeasure runs the inherited measurement and then
 * updateLayout. updateLayout writes the scaled size into the layout params and overwrites margins
 * and padding. The params change requests a later layout pass where the new size applies, and
 * isResized turns every call after the first into a no-op.
 */
package soldelia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FexiLinearLayout extends LinearLayout {
	private Context   mContext;
	/**
	 * Set by the first updateLayout call, after which updateLayout returns at once.
	 */
	private boolean   isResized     = false;
	/**
	 * Shorter display side in pixels over 320, so dp times scale gives pixels.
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
	
	public FexiLinearLayout(Context context) {
		super(context);
		mContext = context;
	}

	public FexiLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		parseAttr(attrs);
	}

	// Update layout and margings if required
	private void adjMarginPadding(){
		// Each margin is replaced by its scaled dp value, 0 when none was parsed.
		int mLeft   = Math.round(marginLeftDip * scale);
		int mTop    = Math.round(marginTopDip * scale);
		int mRight  = Math.round(marginRightDip * scale);
		int mBottom = Math.round(marginBottomDip * scale);
		// The parent must supply MarginLayoutParams, or this cast throws ClassCastException.
		MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
		lp.setMargins(mLeft, mTop, mRight, mBottom);
		setLayoutParams(lp);
		
		
		//Do padding
		mTop    = Math.round(paddingTopDip * scale);
		mBottom = Math.round(paddingBottomDip * scale);
		mLeft   = Math.round(paddingLeftDip * scale);
		mRight  = Math.round(paddingRightDip * scale);
		this.setPadding(mLeft, mTop, mRight, mBottom);
	}

	private float getDip(String s){
		if ( s == null)
			return 0;
    	// Both suffixes are tested because "dip" does not end in "dp". Other values give 0.
    	if ( s.endsWith("dip") || s.endsWith("dp"))
    		return Float.parseFloat(s.replace("dip", "").replace("dp", ""));
    	return 0;
	}
	
	private void parseAttr(AttributeSet attrs){
		// Only literal dp/dip strings from the android namespace are recognised.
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
        // This pass keeps the inherited measurement, because updateLayout sets no measured
        // dimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateLayout();
    }

    /**
     * Public, so callers can trigger scaling before a measure. It reads getLayoutParams, so the
     * view must already have params from a parent, or the writes throw NullPointerException.
     */
    public void updateLayout(){
        if ( isResized == true )
        	return;
        
        int referrenceScreenWidth = 320;
        
        //Determine system screen width
        int systemScreenWidth = referrenceScreenWidth;
        if ( getContext() != null ) {
        	Display d = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	// The shorter side keeps the scale independent of orientation. Without a context,
        	// scale stays 1.
        	systemScreenWidth = Math.min(d.getWidth(), d.getHeight());
        }
        scale = ((float)systemScreenWidth / referrenceScreenWidth);
        
    	// Height is applied only when a dp width is also present.
    	if ( widthDip > 0 ) {
    		int w = Math.round(widthDip * scale);
    		this.getLayoutParams().width = w;
			if ( heightDip > 0 ) {
				int h = Math.round(heightDip * scale);
				this.getLayoutParams().height = h;
			}
		}
    	// The setLayoutParams call inside requests the layout that applies the new size.
    	adjMarginPadding();
    	isResized = true;
    }
    
    
    
}

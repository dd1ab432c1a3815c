/*
 * Scales a CheckBox's XML dp size, margins, padding and text size by the display's shorter side in
 * pixels divided by 320, once per instance. The constructors that take an AttributeSet fill the dp
 * fields through parseAttr. In parseAttr, each side margin falls back to layout_margin when its
 * own attribute is absent. The first onMeasure computes the scale and may override the measured
 * size and layout params. It then rescales text, margins and padding and sets isResized. Margins
 * and padding are always overwritten from the dp fields, so a side with no dp value ends up at 0.
 */
package soldelia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

public class FexiCheckBox extends CheckBox {
	private Context   mContext;
	/**
	 * Once true, onMeasure stops after the inherited measurement.
	 */
	private boolean   isResized     = false;
	/**
	 * Shorter display side in pixels over 320. Multiplying a dp value by it yields pixels
	 * directly.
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
	 * With no attributes every dp field stays 0, so the first measure sets all margins and padding
	 * to 0.
	 */
	public FexiCheckBox(Context context) {
		super(context);
		mContext = context;
	}

	public FexiCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		parseAttr(attrs);
	}

	public FexiCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		parseAttr(attrs);
	}

	// Update layout and margings if required
	private void adjMarginPadding(){
		// Each margin comes from its dp field, even when that is 0, so px margins and margins set
		// from code are replaced.
		int mLeft   = Math.round(marginLeftDip * scale);
		int mTop    = Math.round(marginTopDip * scale);
		int mRight  = Math.round(marginRightDip * scale);
		int mBottom = Math.round(marginBottomDip * scale);
		// The parent must supply MarginLayoutParams, or the cast throws ClassCastException.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.setMargins(mLeft, mTop, mRight, mBottom);
		setLayoutParams(lp);
		
		
		//Do padding
		mTop    = Math.round(paddingTopDip * scale);
		mBottom = Math.round(paddingBottomDip * scale);
		mLeft   = Math.round(paddingLeftDip * scale);
		mRight  = Math.round(paddingRightDip * scale);
		this.setPadding(mLeft, mTop, mRight, mBottom);
	}
	
	// Update text size if required
	private void adjTextSize(){
		// Converts px to dp, then scales back to px. At density 1.5 with a 480 px short side,
		// scale is 1.5, so 24 px becomes 16 dp and then 24 px, leaving it unchanged.
		float textSize = (float)pixelToDip(getTextSize());
		textSize = (float)(textSize*scale);
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}	
	
	private float getDip(String s){
		if ( s == null)
			return 0;
    	// "dip" is tested separately because it does not end in "dp". Non-dp values give 0, and
    	// non-numeric text ending in dp makes parseFloat throw.
    	if ( s.endsWith("dip") || s.endsWith("dp"))
    		return Float.parseFloat(s.replace("dip", "").replace("dp", ""));
    	return 0;
	}
	
	
	private void parseAttr(AttributeSet attrs){
		widthDip        = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width"));
		heightDip       = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height"));
		
		paddingTopDip    = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "paddingTop"));
		paddingBottomDip = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "paddingBottom"));
		paddingLeftDip   = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "paddingLeft"));
		paddingRightDip  = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "paddingRight"));
		
		
		// This shared margin is used only for sides whose own attribute is missing.
		float marginDip = getDip(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_margin"));
		marginTopDip    = getDipOr(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginTop"), marginDip);
		marginBottomDip = getDipOr(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginBottom"), marginDip);
		marginLeftDip   = getDipOr(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginLeft"), marginDip);
		marginRightDip  = getDipOr(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginRight"), marginDip);
	}
	
	private float getDipOr(String s, float fallback){
		// A null string means the side attribute is absent, so the fallback is used. A present
		// non-dp value such as "0px" gives 0 and does not fall back. With layout_margin="8dp" and
		// layout_marginTop="4dp", top is 4 and the other sides are 8. At scale 1.5 these become 6
		// px and 12 px.
		return s == null ? fallback : getDip(s);
	}
	
	
    private float pixelToDip(float pixel) {
        return pixel / getContext().getResources().getDisplayMetrics().density;   
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
               
        if ( isResized == true )
        	return;
        
        int referrenceScreenWidth = 320;
        
        //Determine system screen width
        int systemScreenWidth = referrenceScreenWidth;
        if ( getContext() != null ) {
        	Display d = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	// The shorter side makes the scale independent of orientation.
        	systemScreenWidth = Math.min(d.getWidth(), d.getHeight());
        }
        scale = ((float)systemScreenWidth / referrenceScreenWidth);
        
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        
        
    	// Only an exact width that did not come from match_parent is overridden.
    	if ( widthMeasureMode == MeasureSpec.EXACTLY ) {
    		if ( this.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT )
    		{
    			int w = Math.round(widthDip * scale);
    			// A negative height param (match_parent or wrap_content) keeps the measured
    			// height. A fixed height uses heightDip times scale.
    			int h = this.getLayoutParams().height < 0 ? getMeasuredHeight() : Math.round(heightDip * scale);
    			setMeasuredDimension(w, h);
    			this.getLayoutParams().width = w;
    			// Only fixed heights are written back, so match_parent and wrap_content params
    			// stay as declared.
    			if ( this.getLayoutParams().height >= 0 )
    				this.getLayoutParams().height = h;
    		}
    	}
    	
    	adjTextSize();
    	adjMarginPadding();
    	isResized = true;
    }
}

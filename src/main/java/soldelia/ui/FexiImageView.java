/*
 * Resizes an ImageView on its first measure, scaling XML dp values by the display's shorter side
 * in pixels divided by 320. When the parent gives an exact width from match_parent, it keeps that
 * width and derives the height from the drawable's aspect ratio. For any other exact width, it
 * uses the scaled dp width and height. Margins and padding are then overwritten from the dp
 * fields, and isResized is set so later passes run only the inherited measure. Text size is not
 * changed.
 */
package soldelia.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

public class FexiImageView extends ImageView {
	private Context   mContext;
	/**
	 * Once true, onMeasure stops right after the inherited measurement.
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
	
	public FexiImageView(Context context) {
		super(context);
		mContext = context;
	}

	public FexiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		parseAttr(attrs);
	}

	public FexiImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		parseAttr(attrs);
	}

	// Update layout and margings if required
	private void adjMarginPadding(){
		// Each margin comes from its dp field, so a side without a dp value becomes 0.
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
	
	private float getDip(String s){
		if ( s == null)
			return 0;
    	// "dip" is checked on its own because it does not end in "dp". Non-dp values give 0.
    	if ( s.endsWith("dip") || s.endsWith("dp"))
    		return Float.parseFloat(s.replace("dip", "").replace("dp", ""));
    	return 0;
	}
	
	
	
	private void parseAttr(AttributeSet attrs){
		// Raw attribute strings are read, so references and other units parse as 0.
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
	
	
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    	
        // Its result stands whenever the branches below do not override it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ( isResized == true )
        	return;
        
        int referrenceScreenWidth = 320;
        
        //Determine system screen width
        int systemScreenWidth = referrenceScreenWidth;
        if ( getContext() != null ) {
        	Display d = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	// The shorter side keeps the scale the same in either orientation.
        	systemScreenWidth = Math.min(d.getWidth(), d.getHeight());
        }
        scale = ((float)systemScreenWidth / referrenceScreenWidth);
        
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        
    	if ( widthMeasureMode == MeasureSpec.EXACTLY ) {
    		if ( this.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ) {
    			// The exact width the parent offers, which is kept as the final width.
    			int systemWidth = MeasureSpec.getSize(widthMeasureSpec);
    			
    			// Keep the drawable's aspect ratio at the given width
    			Drawable d = this.getDrawable();
    			// With no drawable, or an intrinsic size of 0 or -1 (no intrinsic size), the
    			// override is skipped and the inherited measurement stays.
    			int imgWidth = d != null ? d.getIntrinsicWidth() : 0;
    			int imgHeight = d != null ? d.getIntrinsicHeight() : 0;
    			if ( imgWidth > 0 && imgHeight > 0 ) {
                // Height scales by the same ratio as width. For a 720 px width and a 360x240
                // drawable, the height is 720/360*240 = 480.
                int systemHeight = Math.round((float)systemWidth/(float)imgWidth * (float)imgHeight);
                setMeasuredDimension(systemWidth, systemHeight);
                // The params are written so later passes, which skip this code, get the same size
                // from the parent.
                this.getLayoutParams().width = systemWidth;
    			this.getLayoutParams().height = systemHeight;
    			}
                               
			}
			else{
				// For an exact width not from match_parent, both dimensions come from the dp
				// fields times scale.
				int w = Math.round(widthDip * scale);
	    		int h = Math.round(heightDip * scale);
	    		setMeasuredDimension(w, h);
	    		this.getLayoutParams().width = w;
	    		this.getLayoutParams().height = h;
			}
    	}
		adjMarginPadding();
		isResized = true;
		// Requests a redraw with the new size and padding.
		invalidate();
    }
}

/*
 * A horizontally scrolling strip of tabs, one per ViewPager page, that stays in step with the
 * pager. setViewPager registers the indicator as the pager's page-change listener and calls
 * notifyDataSetChanged, which rebuilds one inflated container per page holding a TabView and a
 * bottom indicator bar. Page selection or a tab click runs setCurrentItem, which marks the
 * selected container and posts a runnable that centers it, and updateUI then recolors text and
 * shows the indicator only for the current page. Style setters store colors, sizes and per-tab
 * text colors in fields and maps that later updateUI passes read. A pager must be bound before
 * setCurrentItem or notifyDataSetChanged is called.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

public class NeoTabPageIndicator extends HorizontalScrollView implements PageIndicator {
    /** Title text used when no title is provided by the adapter. */
    private static final CharSequence EMPTY_TITLE = "";

    /**
     * Interface for a callback when the selected tab has been reselected.
     */
    public interface OnTabReselectedListener {
        /**
         * Callback when the selected tab has been reselected.
         *
         * @param position Position of the current center item.
         */
        void onTabReselected(int position);
    }

    /**
     * Pending centering runnable, kept so onDetachedFromWindow can cancel it and
     * onAttachedToWindow can repost it; the runnable sets it back to null once it has run.
     */
    public Runnable mTabSelector;

    /**
     * Width cap for each TabView, recomputed in onMeasure; -1 means no cap.
     */
    public int mMaxTabWidth;
    /**
     * Last position passed to setCurrentItem, used again after a rebuild or a width change.
     */
    public int mSelectedTabIndex;

    public OnTabReselectedListener mTabReselectedListener;

    /* Footer indicator height and color */
    public int mFooterHeight = -1; // -1 until set
    /**
     * Indicator bar color, applied to the selected tab's bar by updateUI and to all bars by
     * setFooterColor.
     */
    public int mFooterColor = 0;

    /* Indicator height in pixels, -1 until measured or set */
    public int indicatorHeight = -1;

    /* Tab text colors */
    public int mSelectedColor = 0xff3b3b3b;
    /**
     * Text colors applied by updateUI unless hmTabTextColorSelect has an entry for that tab.
     */
    public int mUnSelectedColor = 0xff808080;

    public boolean		mIsSelectedBold = false;
    
    /**
     * Per-position text color strings in the ColorUtil format; an entry overrides both the
     * selected and unselected color for that tab, and an unparsable one is ignored.
     */
    public HashMap<Integer, String>  hmTabTextColorSelect = new HashMap<Integer, String>();
    public HashMap<Integer, Integer> hmTabWidthDip        = new HashMap<Integer, Integer>();
    
    /**
     * Turns a tab tap into a page change; the pager then reports the change back through
     * onPageSelected.
     */
    public final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            TabView tabView = (TabView)view;
            // Read before setCurrentItem, since afterwards the current item always equals the
            // tapped one and a reselection could not be told apart.
            final int oldSelected = mViewPager.getCurrentItem();
            final int newSelected = tabView.mIndex;
            mViewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && mTabReselectedListener != null) {
                mTabReselectedListener.onTabReselected(newSelected);
            }
        }
    };

    /**
     * Holds one container per page in adapter order, so a child index equals a page position.
     */
    public final IcsLinearLayout mTabLayout;

    public ViewPager mViewPager;
    public ViewPager.OnPageChangeListener mListener;

    public int getFooterColor() {
        return mFooterColor;
    }

    public int getFooterHeight() {
        return mFooterHeight;
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public int getUnSelectedColor() {
        return mUnSelectedColor;
    }

    /* Sets the selected and normal images of a tab's image view */
    public void setSelectionImage(int tab, Bitmap selBitmap, Bitmap norBitmap)
    {
    	// States are matched in insertion order, so the selected image is added before the
    	// wildcard, which would otherwise match every state.
    	StateListDrawable sld = new StateListDrawable();
    	
    	if (selBitmap != null) sld.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(selBitmap));

        if (norBitmap != null) sld.addState(StateSet.WILD_CARD, new BitmapDrawable(norBitmap));		
        sld.setBounds(0, 0, 10, sld.getIntrinsicHeight());
    	
    	if (mTabLayout != null)
    	{
    		final View td = mTabLayout.getChildAt(tab);
    		
    		if (td != null)
    		{
    			// The container's selected state, set in setCurrentItem, is passed down to this
    			// image view and chooses the image.
    			ImageView view = (ImageView) td.findViewById(R.id.imgTab);
    			view.setImageDrawable(sld);
    		}
    	}
    }
    
    /* Footer indicator color */
    public void setFooterColor(int color)
    {
		// Stored before the null check so updateUI applies the color to tabs built later.
		mFooterColor = color;
		
		if (mTabLayout == null) return;
    	
		for (int i = 0; i < mTabLayout.getChildCount(); ++i) {
    		View tabView = mTabLayout.getChildAt(i);
    		View vFtTemp = tabView.findViewById(R.id.indicator);
    		
    		if (vFtTemp != null)
    		{
    			vFtTemp.setBackgroundColor(mFooterColor);
    		}
    	}
    }
    
    /* Footer indicator height, in dp */
    public void setFooterHeight(int pixel)
    {
    	// Negative values are ignored, leaving the previous height in place.
    	if (pixel < 0 || mTabLayout == null) return;
    	
		mFooterHeight = pixel;
		
		final float density = getResources().getDisplayMetrics().density;
		// The stored value is in dp and converted with the screen density, e.g. 3 dp at density
		// 2.0 gives 6 px; a non-negative indicatorHeight also makes notifyDataSetChanged use it
		// instead of measuring the tab.
		indicatorHeight = Math.round(mFooterHeight * density);    
		
		for (int i = 0; i < mTabLayout.getChildCount(); ++i) {
    		View tabView = mTabLayout.getChildAt(i);
    		View vFtTemp = tabView.findViewById(R.id.indicator);
    		
    		if (vFtTemp != null)
    		{
    			ViewGroup.LayoutParams params = vFtTemp.getLayoutParams();
    			params.height = indicatorHeight;
    		}
    	}
    }    

    /* Background of the tab strip */
	public void setBgColor(int color)
    {    	
		if (mTabLayout != null)	mTabLayout.setBackgroundColor(color);  
    }
    
    public void setBgDrawable(Drawable d)
    {    
		if (mTabLayout != null) mTabLayout.setBackgroundDrawable(d);
    }
    
    public void setBgRes(int resid)
    {    	
		if (mTabLayout != null) mTabLayout.setBackgroundResource(resid);
    }
    
    /* Background color of a single tab */    
    public void setTabBgColor(int tab, String value)
    {
    	if (mTabLayout != null)
    	{
    		final View td = mTabLayout.getChildAt(tab);
    		
    		if (td != null)
    		{
    			// An unparsable color string is swallowed and leaves the tab's background
    			// unchanged.
    			try
    			{
        			int bgColor = ColorUtil.parseColorRGBA(value);    			
        			td.setBackgroundColor(bgColor);
    				mTabLayout.invalidate();
    			}
    			catch (Exception e)
    			{
    			}
    		}
    	}
    }
    
    /* Text color of a single tab */
    public void setTabTextColor(int tab, String value)
    {
    	// Kept by position, so the color survives later updateUI passes and tab rebuilds until
    	// clearTabStyle.
    	hmTabTextColorSelect.put(tab, value);    	
    	updateUI();
    }
    
    /* Clears the per-tab text colors and widths */
    public void clearTabStyle()
    {
    	if (hmTabTextColorSelect != null) 
    	{
        	hmTabTextColorSelect.clear();    		
    	}
    	
    	if (hmTabWidthDip != null) 
    	{
        	hmTabWidthDip.clear();    		
    	}
    }
    
    /* Stores a width for a single tab */
    public void setTabWidth(int tab, int width)
    {
    	hmTabWidthDip.put(tab, width);  
    	updateUI();
    }
    
    /* Text colors of selected and unselected tabs, and bold text for the selected one */
    public void setSelectionColor(int position, int unselectedColor, boolean bold)
    {
    	// The first argument is the selected text color despite its name.
    	mSelectedColor = position;
    	mUnSelectedColor = unselectedColor;            		
    	mIsSelectedBold = bold;
    	updateUI();
    }

    public NeoTabPageIndicator(Context context) {
        this(context, null);
    }

    public NeoTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        // Wrap-content width lets the strip grow wider than this view so it can scroll.
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A centering runnable removed on detach is posted again so it still runs after
        // reattachment.
        if (mTabSelector != null) {
            // Re-post the selector we saved
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5
     * + 0.5 = 5 px.
     */
    public static int convertDipToPx(Context context, float p_dipValue){
	    float scaledDensity = context.getResources().getDisplayMetrics().density;
	    return (int) (p_dipValue * scaledDensity + 0.5f);
    }
    
	/**
	 * Reapplies indicator and text styling to every tab from the stored fields; it does nothing
	 * until a pager is bound.
	 */
	public final void updateUI()
    {
    	if (mViewPager != null && mTabLayout != null)
    	{   	
    		int selPos = mViewPager.getCurrentItem();	
    		
        	for (int pos = 0; pos < mTabLayout.getChildCount(); ++pos) {
        		View vFtTemp = mTabLayout.getChildAt(pos).findViewById(R.id.indicator);
        		if (vFtTemp != null)
        		{
        			if (pos == selPos)
        			{
        				vFtTemp.setVisibility(View.VISIBLE);
        				vFtTemp.setBackgroundColor(mFooterColor);
        				
        				// Only a positive stored height changes the bar, so the default -1 keeps
        				// the height set elsewhere.
        				if (mFooterHeight > 0)
        				{
        					ViewGroup.LayoutParams params = vFtTemp.getLayoutParams();
        					params.height = convertDipToPx(getContext(), mFooterHeight);
        				}    				
        			}
        			else
        			{
        				// INVISIBLE rather than GONE keeps the bar's space, so tabs keep the same
        				// height when the selection moves.
        				vFtTemp.setVisibility(View.INVISIBLE);
        			}
        		}
        		
				// Each container is searched on its own, so the shared tvTabView id finds that
				// tab's TabView.
				TextView tv = (TextView) mTabLayout.getChildAt(pos).findViewById(R.id.tvTabView);
				
				if (tv != null)
				{
					// Reset first so a tab that was bold while selected goes back to normal.
					tv.setTypeface(null, Typeface.NORMAL);
					if (pos == selPos) 
					{
						tv.setTextColor(mSelectedColor);
						if(mIsSelectedBold)
						{
							tv.setTypeface(null, Typeface.BOLD);
						}
						// A per-tab color replaces mSelectedColor; if parsing throws,
						// mSelectedColor stays.
						String tColor = hmTabTextColorSelect.get(pos);    		
						if (tColor != null && tColor.length() > 0)
						{
							try
							{
								int iColor = ColorUtil.parseColorRGBA(tColor);    			
								tv.setTextColor(iColor);
							}
							catch (Exception e)
							{
							}
						}	
					}
					else 
					{
						tv.setTextColor(mUnSelectedColor);
						String tColor = hmTabTextColorSelect.get(pos);    		
						if (tColor != null && tColor.length() > 0)
						{
							try
							{
								int iColor = ColorUtil.parseColorRGBA(tColor);    			
								tv.setTextColor(iColor);
							}
							catch (Exception e)
							{
							}
						}
					}
				}
        	} 		
    	}    	
    }
    
    /* Tab label whose width is capped at mMaxTabWidth */
    public class TabView extends TextView {
        /**
         * Page position of this tab, read by the click listener.
         */
        public int mIndex;

        public TabView(Context context) {
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
        }

        @Override
        public void onMeasure(int measureWidth, int measureHeight) {
            super.onMeasure(measureWidth, measureHeight);

            if (mMaxTabWidth > 0) {
                final int measuredWidth = getMeasuredWidth();

                if (measuredWidth > mMaxTabWidth) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY), measureHeight);
                }
            }
        }
    }

    /* Rebuild the tabs from the adapter */
    @Override
	public void notifyDataSetChanged() {
        // Every tab is rebuilt from the adapter; mViewPager must already be set, as setViewPager
        // does before calling this.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter)adapter;
        }        
        
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) 
        {
            CharSequence title = adapter.getPageTitle(i);
            
            if (title == null) {
                title = EMPTY_TITLE;
            }
            
            int iconResId = 0;
            if (iconAdapter != null) {
                iconResId = iconAdapter.getIconResId(i);
            }

            /* add TAB */
            TabView tabview = new TabView(getContext());            
            tabview.mIndex = i;
            tabview.setFocusable(true);
            tabview.setOnClickListener(mTabClickListener);
            tabview.setText(title);
            
            // All tabs share this id; lookups stay per tab because each TabView sits in its own
            // container, and the ALIGN_BOTTOM rule below needs the id.
            tabview.setId(R.id.tvTabView);
                
            if (iconResId != 0) {
                tabview.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            }
	         
	        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_view, null);
	        RelativeLayout.LayoutParams paramsTabView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        paramsTabView.addRule(RelativeLayout.CENTER_IN_PARENT);
	        
	        relativeLayout.addView(tabview, paramsTabView);
	        
	        RelativeLayout.LayoutParams paramsTabIndicator = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        // Places the indicator wrapper at the bottom edge of the tab text.
	        paramsTabIndicator.addRule(RelativeLayout.ALIGN_BOTTOM, tabview.getId());

	        ViewGroup wrapperIndicator = (ViewGroup) relativeLayout.findViewById(R.id.wrapperIndicator);
	        wrapperIndicator.setLayoutParams(paramsTabIndicator);
	        	        
			// Zero width with weight 1 gives the tabs equal shares of the strip when it fills the
			// viewport.
			mTabLayout.addView(relativeLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        	
	    	/* Match the indicator height to the tab once measured, or use the fixed height */
			if (indicatorHeight < 0)
			{
				// While no height is known each tab gets a one-shot listener that copies its
				// measured height to the shared indicatorHeight, after which later rebuilds use
				// the fixed value.
				tabview.getViewTreeObserver().addOnGlobalLayoutListener(new TabIndicatorHeightLayoutListener(this, tabview, wrapperIndicator));
			}
			else
			{
				ViewGroup.LayoutParams params = wrapperIndicator.getLayoutParams();
				params.height = indicatorHeight;
			}	        
        }
        
        // Keeps the stored index inside the new tab count, e.g. index 7 with 5 tabs becomes 4; an
        // empty adapter gives -1.
        if (mSelectedTabIndex >= count) 
        {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
        
        updateUI();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Only an exact width makes the strip fill the viewport so weighted tabs stretch.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        
        final int childCount = mTabLayout.getChildCount();
        // With more than two tabs each is capped at 40% of the width, with two at half, e.g. 1000
        // px and 4 tabs gives 400 px; one tab or an unspecified width gives no cap.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                mMaxTabWidth = (int)(MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            mMaxTabWidth = -1;
        }

        // Widths before and after measuring are compared so tabs are recentered only when the
        // width changes.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrolled) position
            setCurrentItem(mSelectedTabIndex);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        // When the page changes, the pager reports it through onPageSelected, which calls back
        // here with the same item.
        mViewPager.setCurrentItem(item);
        
        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) 
        {
            final boolean isSelected = (i == item);
            // Selection is set on the whole container, which passes it to its children for
            // state-based drawables.
            mTabLayout.getChildAt(i).setSelected(isSelected);
            if (isSelected) {
                final View tabView = mTabLayout.getChildAt(item);
                
                // Cancels an earlier pending centering so only the latest selection scrolls.
                if (mTabSelector != null) {
                    removeCallbacks(mTabSelector);
                }
                
                mTabSelector = new TabCenterScrollRunnable(this, tabView);
                
                // Posted so the tab's position and width are read after layout.
                post(mTabSelector);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The indicator takes the pager's listener slot itself, so the caller's listener is kept
        // here and events are forwarded to it.
        mListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (mListener != null) {
            mListener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        setCurrentItem(arg0);
        if (mListener != null) {
            mListener.onPageSelected(arg0);
        }
        // Restyles tabs after the selection has moved.
        updateUI();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager is a no-op and skips the rebuild.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        // Throws before any field changes, so the previous binding stays intact.
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
        
        updateUI();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Applied after the rebuild, which otherwise reselects mSelectedTabIndex.
        setCurrentItem(initialPosition);
    }

    public static class TabCenterScrollRunnable implements Runnable {

        public final NeoTabPageIndicator indicator;
    	public final View tabView;
	
    	public TabCenterScrollRunnable(final NeoTabPageIndicator indicator, final View tabView) {
    		super();
            this.indicator = indicator;
    		this.tabView = tabView;
    	}
	

    	public void run() {
    		// Centers the tab in the viewport, e.g. left 600, tab width 200 and strip width 1000
    		// give 600 - 400 = 200, putting the tab's center at 700, the viewport's middle.
    		final int scrollPos = tabView.getLeft() - (indicator.getWidth() - tabView.getWidth()) / 2;
    		indicator.smoothScrollTo(scrollPos, 0);
    		// Cleared so onAttachedToWindow does not post a centering that already ran.
    		indicator.mTabSelector = null;
    	}
    }

    /**
     * One-shot layout listener that sizes a tab's indicator wrapper to the tab's measured height.
     */
    public static class TabIndicatorHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    	public final NeoTabPageIndicator indicator;
        public final NeoTabPageIndicator.TabView tabView;
        public final ViewGroup wrapperIndicator;

        public TabIndicatorHeightLayoutListener(final NeoTabPageIndicator indicator, final NeoTabPageIndicator.TabView tabView, final ViewGroup wrapperIndicator) {
    		super();
            this.indicator = indicator;
    		this.tabView = tabView;
    		this.wrapperIndicator = wrapperIndicator;
    	}
	
    	public void onGlobalLayout() {
    		// Removed first so it runs once per tab.
    		tabView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    		// Written to the shared field, so the last tab to lay out sets the height later
    		// rebuilds use.
    		indicator.indicatorHeight = tabView.getMeasuredHeight();
    		ViewGroup.LayoutParams params = wrapperIndicator.getLayoutParams();
    		params.height = indicator.indicatorHeight;
    		// Set again so the new height is applied in a fresh layout.
    		wrapperIndicator.setLayoutParams(params);
    	}
    }
}

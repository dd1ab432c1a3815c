/*
 * Shows a ViewPager's pages as a horizontally scrolling row of text tabs, each with an indicator
 * bar under it that is visible only for the current page. setViewPager binds the pager, registers
 * this view as its page-change listener and calls notifyDataSetChanged, which builds one inflated
 * wrapper per adapter page around a TabView and then styles the tabs through updateUI. Page
 * selections and tab clicks both go through setCurrentItem, which marks the chosen child and posts
 * a runnable that scrolls it to the center, while page events are also passed on to an optional
 * outside listener. The style setters store colors, sizes and paddings in fields and call
 * updateUI, which reapplies them to every tab. setViewPager must run before setCurrentItem or
 * notifyDataSetChanged, since both use the bound pager.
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

/**
 * Scroll container whose single child, mTabLayout, holds one wrapper per page; it is also the
 * pager's OnPageChangeListener.
 */
public class NeoTitleTabPageIndicator extends HorizontalScrollView implements PageIndicator {
	/**
	 * Interface for a callback when the selected tab has been reselected.
	 */
	public interface OnTabReselectedListener {
		/**
		 * Callback when the selected tab has been reselected.
		 * 
		 * @param position
		 *            Position of the current center item.
		 */
		void onTabReselected(int position);
	}

	/**
	 * Pending scroll-to-center runnable posted by setCurrentItem; the runnable sets this back to
	 * null once it runs, and the attach and detach hooks repost or cancel it while it is still
	 * pending.
	 */
	public Runnable mTabSelector;

	/**
	 * Shared by every TabView; selects the clicked tab's page and reports a reselect only when the
	 * clicked index already equals the pager's current item.
	 */
	public final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			// Read before the pager changes, so a click on the already-current tab can be told
			// apart from a real change.
			final int oldSelected = mViewPager.getCurrentItem();
			final int newSelected = tabView.mIndex;
			mViewPager.setCurrentItem(newSelected);
			if (oldSelected == newSelected && mTabReselectedListener != null) {
				mTabReselectedListener.onTabReselected(newSelected);
			}
		}
	};
	/**
	 * Indicator bar height in dip; -1 means not set, and updateUI overrides the bar height only
	 * when this is above zero.
	 */
	public int mFooterHeight = -1;

	public int mFooterColor = 0;
	/**
	 * Indicator bar height in pixels; stays -1 until setFooterHeight runs or a tab built by
	 * notifyDataSetChanged is laid out, and later rebuilds reuse the stored value.
	 */
	public int indicatorHeight = -1;
	/**
	 * Footer paddings are held in pixels, converted from dip by setFooterPadding and applied to
	 * each tab's wrapperIndicator in updateUI.
	 */
	public int mFooterPaddingLeft = 0;
	public int mFooterPaddingTop = 0;
	public int mFooterPaddingRight = 0;
	public int mFooterPaddingBottom = 0;
	/**
	 * Tab paddings in pixels; while any is -1, updateUI leaves the TabView's own padding
	 * untouched.
	 */
	public int mTabPaddingLeft = -1;
	public int mTabPaddingTop = -1;
	public int mTabPaddingRight = -1;
	public int mTabPaddingBottom = -1;
	public OnTabReselectedListener mTabReselectedListener;

	public ViewPager mViewPager;
	public ViewPager.OnPageChangeListener mListener;

	public final IcsLinearLayout mTabLayout;

	/**
	 * Converts a dip value to pixels.
	 */
	public static int convertDipToPx(final Context context, final float input) {
		// Rounds to the nearest pixel by adding 0.5 before truncating: 3 dip at density 1.5 gives
		// 4.5 + 0.5 = 5 px.
		return (int) (input * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Tab Selected Color And UnSelected Color
	 */
	public int mSelectedColor = 0xFF3B3B3B;
	/**
	 * Default ARGB text colors for the selected tab (field above) and the other tabs; a per-tab
	 * entry in hmTabTextColorSelect overrides either one.
	 */
	public int mUnSelectedColor = 0xFF808080;

	/**
	 * When true, updateUI draws the selected tab's text bold; every tab is first reset to normal.
	 */
	public boolean mIsSelectedBold = false;

	/**
	 * Tab index to color string, parsed with ColorUtil.parseColorRGBA in updateUI; the same string
	 * is used whether the tab is selected or not, and a string that fails to parse leaves the
	 * default color.
	 */
	public HashMap<Integer, String> hmTabTextColorSelect = new HashMap<Integer, String>();

	public NeoTitleTabPageIndicator(Context context) {
		this(context, null);
	}

	/**
	 * Empties both per-tab maps without calling updateUI, so tabs keep their current look until
	 * the next refresh.
	 */
	public void clearTabStyle() {
		if (hmTabTextColorSelect != null)
			hmTabTextColorSelect.clear();
		if (hmTabWidthDip != null)
			hmTabWidthDip.clear();
	}

	/**
	 * Tab index to width in dip, filled by setTabWidth and emptied by clearTabStyle.
	 */
	public HashMap<Integer, Integer> hmTabWidthDip = new HashMap<Integer, Integer>();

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

	public NeoTitleTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
		// WRAP_CONTENT width lets the tab row grow wider than this view so it can scroll.
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A centering scroll that was still pending at detach is posted again now.
		if (mTabSelector != null) {
			// Re-post the selector we saved
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels the pending scroll but keeps the field, so the next attach can repost it.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an exact width, filling the viewport makes the tab row at least as wide as this
		// view, so the weight-1 tabs share the space.
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int childCount = mTabLayout.getChildCount();
		if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			MeasureSpec.getSize(widthMeasureSpec);
		}

		// Width from the previous pass, compared after measuring so a resize recenters the
		// selected tab.
		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter the tab display if we're at a new (scrolled) position.
			setCurrentItem(mSelectedTabIndex);
		}
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(final int position) {
		// Keeps the tab row in step with swipes, then tells the outside listener, then restyles so
		// indicator and colors follow the new page.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}

		updateUI();
	}

	public void setBgColor(final int bgcolor) {
		if (mTabLayout != null)
			mTabLayout.setBackgroundColor(bgcolor);
	}

	public void setBgDrawable(final Drawable drawable) {
		if (mTabLayout != null)
			mTabLayout.setBackgroundDrawable(drawable);
	}

	public void setBgRes(final int resid) {
		if (mTabLayout != null)
			mTabLayout.setBackgroundResource(resid);
	}

	@Override
	public void setCurrentItem(final int item) {
		// Requires a bound pager; the pager is moved to item as well, so tab and page stay in
		// step.
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);

		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			// Only the child at item gets the selected state; an index outside 0 to count-1 leaves
			// every tab unselected and posts no scroll.
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				final View tabView = mTabLayout.getChildAt(item);
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						// Centers the tab in this view: with tab left 600, view width 400 and tab
						// width 100, 600 - (400 - 100) / 2 = 450.
						final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
						NeoTitleTabPageIndicator.this.smoothScrollTo(scrollPos, 0);
						mTabSelector = null;
					}
				};
				// Drops an earlier pending scroll, so only the latest selection is scrolled to.
				if (mTabSelector != null) {
					removeCallbacks(mTabSelector);
				}
				mTabSelector = r;
				post(mTabSelector);
			}

		}

	}

	public void setFooterColor(final int color) {
		// Recolors every indicator, hidden ones included, and keeps the color for updateUI.
		mFooterColor = color;
		if (mTabLayout == null)
			return;
		final int tabWidgetChildCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabWidgetChildCount; i++) {
			final View view = mTabLayout.getChildAt(i).findViewById(R.id.indicator);
			if (view != null)
				view.setBackgroundColor(mFooterColor);
		}
	}

	public void setFooterHeight(final int height) {
		// Height is in dip and negatives are ignored; 3 dip at density 2.0 gives indicatorHeight 6
		// px, written into each indicator's layout params.
		if (height < 0 || mTabLayout == null)
			return;
		mFooterHeight = height;
		final float f = getResources().getDisplayMetrics().density;
		indicatorHeight = Math.round(mFooterHeight * f);

		final int tabWidgetChildCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabWidgetChildCount; i++) {
			final View view = mTabLayout.getChildAt(i).findViewById(R.id.indicator);
			if (view != null) {
				final ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = indicatorHeight;
			}
		}
	}

	public void setFooterPadding(final int left, final int top, final int right, final int bottom) {
		// Values are in dip; one negative value rejects the whole call and keeps the earlier
		// paddings.
		if (left < 0 || top < 0 || right < 0 || bottom < 0 || mTabLayout == null)
			return;
		final float f = getResources().getDisplayMetrics().density;
		// 4 dip at density 1.5 rounds to 6 px.
		mFooterPaddingLeft = Math.round(left * f);
		mFooterPaddingTop = Math.round(top * f);
		mFooterPaddingRight = Math.round(right * f);
		mFooterPaddingBottom = Math.round(bottom * f);

		updateUI();
	}

	@Override
	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setOnTabReselectedListener(final OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	/**
	 * @description : set color for selected tab and unselectedtab
	 */
	public void setSelectionColor(final int selectedcolor, final int unselectedcolor, final boolean isBold) {
		// Colors are ARGB ints; updateUI applies them at once to every tab.
		mSelectedColor = selectedcolor;
		mUnSelectedColor = unselectedcolor;

		mIsSelectedBold = isBold;

		updateUI();
	}

	public void setSelectionImage(final int idx, final Bitmap bmBgSelected, final Bitmap bmBgUnSelected) {
		// Selected bitmap for the selected state, unselected bitmap for every other state; the
		// WILD_CARD entry matches any state, so it has to come after the selected entry. A null
		// bitmap leaves its state without an image.
		final StateListDrawable mDrawable = new StateListDrawable();
		if (bmBgSelected != null)
			mDrawable.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(bmBgSelected));
		if (bmBgUnSelected != null)
			mDrawable.addState(StateSet.WILD_CARD, new BitmapDrawable(bmBgUnSelected));
		mDrawable.setBounds(0, 0, 10, mDrawable.getIntrinsicHeight());

		if (mTabLayout != null) {
			// A missing tab at idx is skipped; otherwise the tab's imgTab gets the drawable and is
			// made visible.
			final View tabview = mTabLayout.getChildAt(idx);
			if (tabview != null) {
				final ImageView imgHeader = ((ImageView) tabview.findViewById(R.id.imgTab));
				imgHeader.setImageDrawable(mDrawable);
				imgHeader.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * @param index
	 *            = 0 : first tab ; 1:second tab ...
	 * @description : change background color of the tab
	 */
	public void setTabBgColor(final int index, final String colorselect) {
		// Applied straight to the wrapper at index rather than stored, so the next
		// notifyDataSetChanged drops it; an out-of-range index or an unparsable string changes
		// nothing.
		if (mTabLayout == null)
			return;
		final View tabview = mTabLayout.getChildAt(index);
		if (tabview != null)
			try {
				final int iColor = ColorUtil.parseColorRGBA(colorselect);
				tabview.setBackgroundColor(iColor);
				mTabLayout.invalidate();
			} catch (final Exception e) {
			}
	}

	public void setTabPadding(final int left, final int top, final int right, final int bottom) {
		// Values in dip with no range check: 8 dip at density 2.0 becomes 16 px, while any
		// negative result makes updateUI skip tab padding.
		if (mTabLayout == null)
			return;
		final float f = getResources().getDisplayMetrics().density;
		mTabPaddingLeft = Math.round(left * f);
		mTabPaddingTop = Math.round(top * f);
		mTabPaddingRight = Math.round(right * f);
		mTabPaddingBottom = Math.round(bottom * f);

		updateUI();
	}

	/**
	 * @param index
	 *            = 0 : first tab ; 1:second tab ...
	 * @description : change text color of the tab
	 */
	public void setTabTextColor(final int index, final String colorselect) {
		// A new entry for the same index replaces the old one.
		hmTabTextColorSelect.put(index, colorselect);

		updateUI();
	}

	/**
	 * @param index
	 *            = 0 : first tab ; 1:second tab ...
	 * @description : store a width (dip) for the tab
	 */
	public void setTabWidth(final int index, final int width) {
		hmTabWidthDip.put(index, width);

		updateUI();

	}

	/**
	 * Index last passed to setCurrentItem; notifyDataSetChanged clamps it to the new page count.
	 */
	public int mSelectedTabIndex;

	@Override
	public void setViewPager(final ViewPager view) {
		// Rebinding the same pager does nothing, so its tabs are not rebuilt.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// The old pager loses this listener before the new one is checked for an adapter.
			mViewPager.setOnPageChangeListener(null);
		}
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		mViewPager = view;
		// Replaces the pager's page-change listener with this view; outside code receives events
		// through this indicator's setOnPageChangeListener.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();

		updateUI();
	}

	@Override
	public void setViewPager(final ViewPager view, final int initialPosition) {
		setViewPager(view);
		// Binds first, since setCurrentItem throws without a pager.
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Discards all tabs and rebuilds them from the adapter; styles set straight on views, such
		// as tab backgrounds and images, are lost, while map and field based styles return through
		// updateUI.
		mTabLayout.removeAllViews();
		final PagerAdapter adapter = mViewPager.getAdapter();
		// Icons appear only when the adapter implements IconPagerAdapter and returns a nonzero id,
		// drawn left of the text.
		final IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				// A null title still yields a tab, with empty text.
				title = "";
			}
			final int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
			final TabView tabView = new TabView(getContext());
			tabView.mIndex = i;
			tabView.setFocusable(true);
			tabView.setOnClickListener(mTabClickListener);
			tabView.setText(title);
			// Every TabView shares this id; each sits in its own inflated wrapper, so updateUI's
			// lookup by id stays unambiguous within a tab.
			tabView.setId(R.id.tvTabView);
			if (iconResId != 0) {
				tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
			}

			RelativeLayout tabViewWrapper = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_view, null);
			RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tabLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tabViewWrapper.addView(tabView, tabLayoutParams);
			RelativeLayout.LayoutParams wrapperLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Lines the indicator container's bottom up with the text's bottom.
			wrapperLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, tabView.getId());
			ViewGroup wrapperIndicator = (ViewGroup) tabViewWrapper.findViewById(R.id.wrapperIndicator);
			wrapperIndicator.setLayoutParams(wrapperLayoutParams);
			// Weight 1.0 lets tabs split the row equally when the viewport is filled.
			mTabLayout.addView(tabViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f));

			// While no height is known, each tab in this pass registers a one-shot listener that
			// sets indicatorHeight to its own TabView's measured height and sizes its own
			// indicator container.
			if (indicatorHeight < 0) {
				// Take the indicator height from the first measured tab
				tabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removed first so the listener runs only once.
						tabView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						indicatorHeight = tabView.getMeasuredHeight();
						wrapperIndicator.getLayoutParams().height = indicatorHeight;
						wrapperIndicator.requestLayout();
					}

				});
			} else {
				wrapperIndicator.getLayoutParams().height = indicatorHeight;
			}
		}
		// Keeps the selection in range: saved index 5 with 3 pages becomes 2; with 0 pages it
		// becomes -1.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		// Reapplies selection and centering to the new children.
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
		updateUI();

	}

	public final void updateUI() {
		// Does nothing until a pager is bound; afterwards restyles every tab from the stored
		// fields and maps.
		if (mViewPager == null || mTabLayout == null)
			return;

		// Selection comes from the pager, not from mSelectedTabIndex.
		final int currentItem = mViewPager.getCurrentItem();

		final int tabWidgetChildCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabWidgetChildCount; i++) {
			final View view = mTabLayout.getChildAt(i).findViewById(R.id.indicator);
			if (view != null)
				if (i == currentItem) {
					view.setVisibility(VISIBLE);
					view.setBackgroundColor(mFooterColor);

					if (mFooterHeight > 0) {
						final ViewGroup.LayoutParams lp = view.getLayoutParams();
						// mFooterHeight is in dip and converted on each refresh.
						lp.height = convertDipToPx(getContext(), mFooterHeight);
					}
				} else {
					view.setVisibility(INVISIBLE);
				}

			/**
			 * Change color for Title Text when tab be selected
			 */
			final TextView tabView = (TextView) mTabLayout.getChildAt(i).findViewById(R.id.tvTabView);
			if (tabView != null) {
				// Reset first so a tab that was bold while selected loses it.
				tabView.setTypeface(null, Typeface.NORMAL);
				if (i == currentItem) {
					tabView.setTextColor(mSelectedColor);
					if (mIsSelectedBold)
						tabView.setTypeface(null, Typeface.BOLD);

					// A per-tab color string overrides the selected color when present and
					// parsable.
					String strTabTextColorSelect = hmTabTextColorSelect.get(i);
					if (strTabTextColorSelect != null && strTabTextColorSelect.length() > 0)
						try {
							final int iColor = ColorUtil.parseColorRGBA(strTabTextColorSelect);
							tabView.setTextColor(iColor);
						} catch (final Exception e) {
						}
				} else {
					tabView.setTextColor(mUnSelectedColor);
					String strTabTextColorUnSelect = hmTabTextColorSelect.get(i);
					if (strTabTextColorUnSelect != null && strTabTextColorUnSelect.length() > 0)
						try {
							final int iColor = ColorUtil.parseColorRGBA(strTabTextColorUnSelect);
							tabView.setTextColor(iColor);
						} catch (final Exception e) {
						}
				}
				// -1 defaults mean setTabPadding has not run, so the TabView keeps its styled
				// padding.
				if (mTabPaddingLeft >= 0 && mTabPaddingTop >= 0 && mTabPaddingRight >= 0 && mTabPaddingBottom >= 0) {
					tabView.setPadding(mTabPaddingLeft, mTabPaddingTop, mTabPaddingRight, mTabPaddingBottom);
				}
			}

			ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(i).findViewById(R.id.wrapperIndicator);
			if (vg != null) {
				// Footer padding applies to every tab's indicator container, shown or not.
				vg.setPadding(mFooterPaddingLeft, mFooterPaddingTop, mFooterPaddingRight, mFooterPaddingBottom);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vg.getLayoutParams();
				// Adds centering to the ALIGN_BOTTOM rule set in notifyDataSetChanged;
				// setLayoutParams makes the change take effect.
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				vg.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Tab text view in the indicator's tab style that carries its page index for the click
	 * listener.
	 */
	public class TabView extends TextView {
		public int mIndex;

		public TabView(final Context context) {
			super(context, null, R.attr.vpiTabPageIndicatorStyle);
		}

		@Override
		public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
			final int widthComputed = MeasureSpec.getSize(widthMeasureSpec);
			super.onMeasure(widthComputed + 100, heightMeasureSpec);
		}
	}
}

/*
 * Turns a text input into a two-mode keyboard: the system soft keyboard, or an in-app emoticon
 * panel with an optional GIF search layer. init() inflates the layout, wires the mode toggle
 * button, hooks the touch and paste listeners of the NeoEditText_SimpleWebView, and installs a
 * layout listener that infers whether the IME is open from height changes. The emoticon grid and
 * its tab bar are built lazily on a 500 ms delayed post by setupEmoticonLayer() or reload(). The
 * toggle button's tag records which mode it will switch to. The visibility of wrapperIconsLineUp
 * and containerGifSearch stands for which panel is showing. A "recently used" group is kept in
 * preferences under PREF_EMO_FREQ_USED and rebuilt into both the grid and the tab bar.
 */
package soldelia.forum.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.app.PostReactBaseFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TConfigSmilies;
import soldelia.forum.dto.TConfigSmiliesGroup;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.CusHorizontalScrollView;
import soldelia.forum.ui.GifSearchKeyboardView;
import soldelia.forum.ui.NeoEditText;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSmiliesManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.UiToolTipsManager;

import unnamed.EmoKeyboardGifTooltipTask;
import unnamed.EmoKeyboardHideTask;
import unnamed.GifSearchClickListener;

/**
 * The view itself is the outer container; everything visible comes from R.layout.keyboard, which
 * init() inflates into it.
 */
public class EmoKeyboardView extends LinearLayout
{
	public static final String TAG = EmoKeyboardView.class.getSimpleName();

	public Activity mActivity;

	public EmoticonHandler mEmoticonHandler;

	/**
	 * Rows per emoticon group grid. initValues() sets it to 4 on tablets or phones at least 1800
	 * px tall, otherwise 3. It is static, so the last instance to initialise decides it for all.
	 */
	public static int ROW_EMOTICON;
	/**
	 * Localized "recently used" label. It is also the view tag that marks the recent group in
	 * containerEmoticons and its tab in containerEmoGroups, so lookups by tag depend on it
	 * matching in both places.
	 */
	public static String TAG_FREQ_USED = "";
	/**
	 * Cap on the recent list, recomputed as 6 * ROW_EMOTICON, which gives 18 with three rows or 24
	 * with four.
	 */
	public static int MAX_FREQ_USED = 12;

	public ImageView btnAddEmoticon;
	public RelativeLayout wrapperIconsLineUp;
	public View wrapperEmoticon;
	public PopupWindow popupEmoticon;
	public CusHorizontalScrollView svEmoticon;
	public HorizontalScrollView svEmoGroups;
	public ViewGroup containerEmoticons;
	public ViewGroup containerEmoGroups;
	public LinearLayout wrapperTabSticker;
	public LinearLayout wrapperInputBar;
	/**
	 * Loaded smileys from Emoticons.emoticonList. makeEmoticonGroupView matches each configured
	 * code against these by tag to find a file path.
	 */
	public ArrayList<Emoticons.Smiley> smileyList;
	public View btnAttach, btnCamera, btnVideoRec, btnTabEmoticon, btnTabAttachment, btnGifSearch;

	// NEO语氣符號
	public NeoEditText_SimpleWebView etInput = null;
	/**
	 * Best guess of whether the system IME is up. It is written by the layout listener, the switch
	 * methods and hideAndroidKeyboard, and it gates what a touch on the input does.
	 */
	public boolean isAndroidKeyboardShowing = false;
	public GaKeyboardButton gaKeyboardButton = new GaKeyboardButton();

	public View.OnTouchListener customEditTextInputOnTouchListener;

	public UiToolTipsManager mToolTipsManager;
	/**
	 * One-shot guard so setupEmoticonLayer builds the grid only once per instance.
	 */
	public boolean isEmoticonLayerInit = false;
	public boolean mShowStickerStoreEntry = false;
	public boolean mShowGifSearchEntry = false;

	public ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
	public ViewGroup containerGifSearch;
	public EditText etGifSearchView = null;
	public GifSearchKeyboardView gifSearchKeyboardView = null;
	/**
	 * Set when the input was tapped while the GIF layer is open. switchToAndroidKeyboard then
	 * schedules a hide instead of focusing the GIF search box, and the flag is reset there or when
	 * the search box gains focus.
	 */
	public boolean isInputClickedRequest = false;
	/**
	 * When false, init() reuses the children already in this view instead of inflating
	 * R.layout.keyboard again.
	 */
	public boolean isForceToRefreshView = true;
	/**
	 * Created lazily on first use. It holds the delayed showEmoKeyboardRunnable so
	 * switchToAndroidKeyboard can cancel a pending emoticon show.
	 */
	public Handler mHandler;

	public interface EmoKeyboardListener
	{
		void onVisibilityChange(boolean visible);
	}

	/**
	 * Analytics context: the forum id and a ga_from source key that the toggle button maps to a GA
	 * target name.
	 */
	public static class GaKeyboardButton
	{
		public String fid;
		public String ga_from;

		public String getFid()
		{
			return fid;
		}

		public String getGa_from()
		{
			return ga_from;
		}

		public void setFid(String fid)
		{
			this.fid = fid;
		}

		public void setGa_from(String ga_from)
		{
			this.ga_from = ga_from;
		}
	}

	// ====================================================================================================================
	public EmoKeyboardView(Context context)
	{
		// The super constructor gets the application context, so getContext() is never the
		// Activity. The Activity is kept separately through setActivity for window access,
		// tooltips and navigation.
		super(context.getApplicationContext());
		initValues();
		setActivity(context);
	}

	public EmoKeyboardView(Context context, AttributeSet attrs)
	{
		super(context.getApplicationContext(), attrs);
		initValues();
		setActivity(context);
	}

	public EmoKeyboardView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context.getApplicationContext(), attrs, defStyleAttr);
		initValues();
		setActivity(context);
	}

	/**
	 * Empty hook; this class does nothing with the forum id.
	 */
	public void loadDataIntoViews(String forum_id) {
	}
	// ====================================================================================================================
	private void setEmoGroupTabSelected(int idx)
	{
		hideGifSearchLayer();
		if(mShowStickerStoreEntry)
			idx++; // 'emoticon_add'

		for(int i = 0; i < containerEmoGroups.getChildCount(); i++)
		{
			View v = containerEmoGroups.getChildAt(i);
			if(idx==i)
			{
				v.setBackgroundColor(getContext().getResources().getColor(R.color.bgEmoKeyboard));
				v.setSelected(true);
			}
			else
			{
				v.setBackgroundColor(Color.TRANSPARENT);
				v.setSelected(false);
			}
		}
	}

	public final void initValues()
	{
		// The label depends on resources, so it is refreshed on every init.
		TAG_FREQ_USED = getContext().getString(R.string.xd_keyboard_recent_used);

		final boolean isPad = DeviceUtil.isTablet(getContext());
		boolean bIsTallScreen = !isPad && DeviceUtil.getScreenHeightPx(getContext()) >= 1800;

		// Example: a phone 2000 px tall is a tall screen, giving 4 rows and MAX_FREQ_USED 24. A
		// 1280 px phone gets 3 rows and 18.
		ROW_EMOTICON = isPad || bIsTallScreen ? 4 : 3;
		MAX_FREQ_USED = 6 * ROW_EMOTICON;

		if(AppUtil.isDiscussApp()) mShowStickerStoreEntry = true;

		// Remote feature flag. Every GIF-related method returns early when this is false.
		mShowGifSearchEntry = FeatureManager.shouldFeatureOn(getContext(), "gif_keyboard");
	}

	// Neo語氣符號
	public void setEtInput(Activity activity, final NeoEditText_SimpleWebView etInput, boolean isForceToRefreshView)
	{
		TUtil.log(TAG, "EmoKeyboard setEtInput");

		// Store the input before init(), because setupEditTextInput inside init reads this field.
		this.etInput = etInput;
		this.isForceToRefreshView = isForceToRefreshView;
		init(activity);
	}

	public void init(Activity activity)
	{
		TUtil.log(TAG, "EmoKeyboard init");

		initValues();
		setActivity(activity);

		// Without this branch the findViewById calls below rely on the layout already being
		// present from an earlier init.
		if(isForceToRefreshView)
		{
			removeAllViews();
			addView(LayoutInflater.from(getContext()).inflate(R.layout.keyboard, null));
		}

		// 由果度開始 所有views唔可以為null
		wrapperInputBar = findViewById(R.id.wrapperInputBar);
		// The input bar starts hidden; the layout listener or a mode switch reveals it.
		wrapperInputBar.setVisibility(View.GONE);
		wrapperIconsLineUp = findViewById(R.id.wrapperIconsLineUp);
		wrapperEmoticon = findViewById(R.id.wrapperEmoticon);
		btnAddEmoticon = findViewById(R.id.btnAddEmoticon);

		// Resets the toggle to emoji mode, setting its tag, before anything calls
		// isBtnAddEmoticonChecked, which parses that tag.
		setupBtnAddEmoticon(btnAddEmoticon);

		this.setupEditTextInput(etInput);

		// Registered last, so the listener sees the views found above.
		detectSoftKeyboardVisibility();
	}

	/**
	 * 偵測keyboard隱藏顯示
	 */
	public synchronized void detectSoftKeyboardVisibility()
	{
		if(getContext() == null || getActivity() == null)
			return;

		final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
		if(mOnGlobalLayoutListener != null)
		{
			activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
		}

		mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			// Smallest root-minus-content height difference seen so far, used as the baseline for
			// bars that are always present. heightOffset is the growth over that baseline.
			// Example: a baseline of 150 and a current difference of 950 give an offset of 800,
			// which is over 100, so the IME counts as open.
			private int initialHeightDiff = 0;
			private int previousHeightOffset = -1;

			@Override
			public void onGlobalLayout()
			{
				if(getContext() == null || wrapperInputBar == null)
				{
					return;
				}

				TUtil.logError(TAG, String.format("detectSoftKeyboardVisibility() START"));

				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

				// A zero baseline means no layout has been seen yet. A smaller difference means
				// the earlier baseline included part of an IME, so it is lowered.
				if(initialHeightDiff == 0 || initialHeightDiff > heightDiff)
				{
					initialHeightDiff = heightDiff;
				}

				int heightOffset = heightDiff - initialHeightDiff;

				// Reacts only when the offset changes, so ordinary relayouts at the same height do
				// nothing.
				if(previousHeightOffset != heightOffset)
				{
					previousHeightOffset = heightOffset;
					if(heightDiff - initialHeightDiff > 100)
					{
						wrapperInputBar.setVisibility(View.VISIBLE);
						isAndroidKeyboardShowing = true;
						// If the toggle is currently set to return to the keyboard, reset it to
						// emoji mode. setBtnAddEmoticon(false) also calls switchToAndroidKeyboard.
						if(!isBtnAddEmoticonChecked())
						{
							setBtnAddEmoticon(false);
						}
						if(mKeyboardListener != null)
						{
							mKeyboardListener.onVisibilityChange(true);
						}
					}
					else
					{
						// When the IME closes, hide the input bar only if the emoticon panel was
						// not chosen and the GIF layer is closed. Otherwise the bar stays, so the
						// panel or GIF search remains usable.
						if(isBtnAddEmoticonChecked() && !isGIfSearchLayerShowing())
						{
							wrapperInputBar.setVisibility(View.GONE);
						}
						else
						{
							TUtil.logError(TAG, String.format("detectSoftKeyboardVisibility() gif keyboard showing, cancel to dismiss the layer!"));
						}

						isAndroidKeyboardShowing = false;
						if(mKeyboardListener != null)
						{
							mKeyboardListener.onVisibilityChange(false);
						}
					}
					TUtil.logError(TAG, String.format("detectSoftKeyboardVisibility() detected change! previousHeightOffset: %s", previousHeightOffset));
				}
			}
		};

		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}

	public void setCustomEditTextInputOnTouchListener(View.OnTouchListener onTouchListener)
	{
		this.customEditTextInputOnTouchListener = onTouchListener;
	}

	/**
	 * Final step of switching to the emoticon panel, posted 500 ms after the IME is closed or run
	 * directly when leaving the GIF layer. If an earlier grid build could not decode a first
	 * frame, it rebuilds the grid once before refreshing the recent group and revealing the panel.
	 */
	public final Runnable showEmoKeyboardRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(isBtnEmoticonInitFail)
			{
				TUtil.logError(TAG, "switchToEmoticonKeyboard isBtnEmoticonInitFail found, re-render button layer");

				// Cleared before the rebuild; makeEmoticonGroupView sets it again if a decode
				// still fails.
				isBtnEmoticonInitFail = false;

				if(getContext() != null)
				{
					containerEmoticons = findViewById(R.id.containerEmoticons);
					if(containerEmoticons != null) containerEmoticons.removeAllViews();

					if(containerEmoticons != null)
					{
						if(isRecentUsedExist())
						{
							View freqUsedView = makeFreqUsedView();
							freqUsedView.setTag(TAG_FREQ_USED);
							containerEmoticons.addView(freqUsedView);
						}

						ArrayList<TConfigSmiliesGroup> listSmiliesGroup = ConfigSmiliesManager.getSmiliesGroupList(getContext());
						for(int i = 0; i < listSmiliesGroup.size(); i++)
						{
							View view = makeEmoticonGroupView(listSmiliesGroup.get(i));
							view.setTag(listSmiliesGroup.get(i).getGroupName());
							containerEmoticons.addView(view);

							// The last group loses its padding so no trailing gap is left at the
							// end of the horizontal scroll.
							if(i == listSmiliesGroup.size() - 1)
							{
								view.findViewById(R.id.rowContainer).setPadding(0, 0, 0, 0);
							}
						}
					}

					svEmoticon = findViewById(R.id.svEmoticon);
					if(svEmoticon != null)
					{
						svEmoticon.setOnScrollChangedListener(new OnEmoKeyboardScrollListener());
					}
				}
			}

			refreshEmoticonsFrequentlyUsedView();

			if(wrapperInputBar != null)
			{
				wrapperInputBar.setVisibility(View.VISIBLE);
			}
			if(wrapperIconsLineUp != null)
			{
				wrapperIconsLineUp.setVisibility(View.VISIBLE);
			}
			// The panel replaces the IME, so the flag is cleared even though no hide call is made
			// here.
			isAndroidKeyboardShowing = false;
		}
	};

	public GaKeyboardButton getGaKeyboardButton()
	{
		return gaKeyboardButton;
	}

	public void setGaKeyboardButton(GaKeyboardButton gaKeyboardButton)
	{
		this.gaKeyboardButton = gaKeyboardButton;
	}

	/**
	 * Shows the system keyboard for the main input, or for the GIF search box when the GIF layer
	 * is open. Any pending emoticon show is cancelled first, so it cannot reopen the panel after
	 * the IME appears. setupEmoticonLayer is a no-op after its first call.
	 */
	public synchronized void switchToAndroidKeyboard()
	{
		TUtil.log(TAG, String.format("switchToAndroidKeyboard isInputClickedRequest: %s, isGIfSearchLayerShowing: %s", isInputClickedRequest, isGIfSearchLayerShowing()));

		if(mHandler != null && showEmoKeyboardRunnable != null)
		{
			mHandler.removeCallbacks(showEmoKeyboardRunnable);
		}

		setupEmoticonLayer();
		if(isEmoticonKeyboardShowing() && isGIfSearchLayerShowing())
		{
			// A tap on the main input while the GIF layer is open schedules EmoKeyboardHideTask
			// after 500 ms instead of moving focus into the search box.
			if(isInputClickedRequest)
			{
				TUtil.logError(TAG, String.format("switchToAndroidKeyboard isGIfSearchLayerShowing, but isInputClickedRequest! Close the android keyboard!"));
				if(mHandler == null) mHandler = new Handler();
				mHandler.postDelayed(new EmoKeyboardHideTask(this), 500);
			}
			else
			{
				TUtil.logError(TAG, "switchToAndroidKeyboard isGIfSearchLayerShowing, focus on gif searchview!");
				if(etInput != null) etInput.clearFocus();
				if(etGifSearchView != null)
				{
					etGifSearchView.requestFocus();
					TUtil.showKeyboard(getContext(), etGifSearchView);
				}
			}
		}
		else
		{
			TUtil.logError(TAG, "switchToAndroidKeyboard normal action!");

			// Leaving emoticon mode normally: drop focus from the GIF box, hide the icon panel,
			// and open the IME on the main input.
			clearGifSearchBoxFocus();

			if(wrapperIconsLineUp != null)
			{
				wrapperIconsLineUp.setVisibility(View.GONE);
			}

			if(etInput != null)
			{
				etInput.requestFocus();
				TUtil.showKeyboard(getContext(), etInput);
			}
		}

		isAndroidKeyboardShowing = true;
		// The request flag is consumed on every path.
		setInputClickedRequest(false);
	}

	/**
	 * Closes the IME, then shows the panel after 500 ms so it does not appear while the keyboard
	 * is still closing. Leaving the GIF layer skips the delay because the panel is already in
	 * place.
	 */
	public synchronized void switchToEmoticonKeyboard()
	{
		TUtil.log(TAG, String.format("switchToEmoticonKeyboard isGIfSearchLayerShowing: %s", isGIfSearchLayerShowing()));
		TUtil.closeKeyboard(getContext(), wrapperIconsLineUp);

		if(isGIfSearchLayerShowing())
		{
			TUtil.log(TAG, String.format("switchToEmoticonKeyboard, switch to emoticon mode!"));
			hideGifSearchLayer();
			showEmoKeyboardRunnable.run();
			return;
		}


		setupEmoticonLayer();

		if(mHandler == null) mHandler = new Handler();
		mHandler.postDelayed(showEmoKeyboardRunnable, 500);
	}

	public EmoKeyboardListener mKeyboardListener;

	public void setEmoKeyboardListener(EmoKeyboardListener keyboardListener)
	{
		mKeyboardListener = keyboardListener;
	}

	public View getInputWrapper()
	{
		return wrapperInputBar;
	}

	/**
	 * Looked up lazily from the inflated layout. On the discuss app build the icon is replaced on
	 * every call.
	 */
	public View getBtnAttach()
	{
		if(btnAttach == null) btnAttach = findViewById(R.id.btnAttachPhoto);

		if(AppUtil.isDiscussApp() && btnAttach instanceof ImageView)
		{
			((ImageView) btnAttach).setImageResource(R.drawable.keyboard_album_2);
		}

		return btnAttach;
	}

	public View getBtnCamera()
	{
		if(btnCamera == null) btnCamera = findViewById(R.id.btnCamera);

		return btnCamera;
	}

	public View getBtnVideoRec()
	{
		if(btnVideoRec == null) btnVideoRec = findViewById(R.id.btnVideoRec);

		return btnVideoRec;
	}

	public View.OnTouchListener getCustomEditTextInputOnTouchListener()
	{
		return customEditTextInputOnTouchListener;
	}

	/**
	 * Returns true when the press was consumed. In order, it closes the IME over the GIF layer,
	 * then the GIF layer itself (restoring keyboard-return state on the toggle), then the emoticon
	 * panel or a bare IME. It returns false when nothing keyboard-related is showing.
	 */
	public boolean onBackPressed()
	{
		TUtil.log(TAG, String.format("onBackPressed isEmoticonKeyboardShowing: %s, isGIfSearchLayerShowing: %s, isAndroidKeyboardShowing: %s", isEmoticonKeyboardShowing(), isGIfSearchLayerShowing(), isAndroidKeyboardShowing()));
		if(isEmoticonKeyboardShowing())
		{
			if(isGIfSearchLayerShowing())
			{
				if(isAndroidKeyboardShowing())
				{
					hideAndroidKeyboard();
				}
				else
				{
					hideGifSearchLayer();
					// The GIF layer sits inside the emoticon panel, so leaving it returns to the
					// emoticon grid with the toggle set to go back to the keyboard.
					setBtnAddEmoticon(true);
				}
			}
			else
			{
				setupBtnAddEmoticon(btnAddEmoticon);
				wrapperInputBar.setVisibility(GONE);
				hideAllKeyboards();
			}
			return true;
		}
		else if(isAndroidKeyboardShowing())
		{
			setupBtnAddEmoticon(btnAddEmoticon);
			wrapperInputBar.setVisibility(GONE);
			hideAllKeyboards();
			return true;
		}
		return false;
	}

	/**
	 * Hides both keyboards and unregisters the layout listener. The listener is removed before
	 * setActivity(null), because getActivity() is used to reach the content view.
	 */
	@Override
	public void onDetachedFromWindow()
	{

		Log.w(TAG, "onDetachedFromWindow()");

		hideAllKeyboards();

		if(mOnGlobalLayoutListener != null)
		{
			View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
			activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
		}

		setActivity(null);
		super.onDetachedFromWindow();
	}

	/**
	 * Hides the input bar, the IME and the emoticon panel together. The order does not matter;
	 * each step only changes visibility or closes the IME.
	 */
	public void hideAllKeyboards()
	{
		if(wrapperInputBar != null) wrapperInputBar.setVisibility(GONE);
		hideAndroidKeyboard();
		hideEmotionKeyboard();
	}

	public void hideAndroidKeyboard()
	{
		if(getContext() != null && wrapperIconsLineUp != null)
		{
			TUtil.closeKeyboard(getContext(), wrapperIconsLineUp);
		}

		isAndroidKeyboardShowing = false;
	}

	public void hideEmotionKeyboard()
	{
		hideGifSearchLayer();
		if(wrapperIconsLineUp != null) wrapperIconsLineUp.setVisibility(GONE);
	}

	/**
	 * The panel counts as showing purely from the visibility of the icons wrapper; no separate
	 * flag is kept.
	 */
	public boolean isEmoticonKeyboardShowing()
	{
		return wrapperIconsLineUp != null
				&& wrapperIconsLineUp.getVisibility() == View.VISIBLE;
	}

	public boolean isAndroidKeyboardShowing()
	{
		return isAndroidKeyboardShowing;
	}

	/**
	 * The tag holds a drawable resource id boxed as an Integer and is parsed back from its string
	 * form. True means the toggle shows the emoji icon, so the emoticon panel is not the selected
	 * mode.
	 */
	public boolean isBtnAddEmoticonChecked()
	{
		return Integer.parseInt(btnAddEmoticon.getTag().toString()) == R.drawable.keyboard_emoji;
	}

	public synchronized boolean updatePostDraft()
	{
		return false;
	}

	// ====================================================================================================================
	public boolean isBtnEmoticonInitFail = false;
	/**
	 * Rebuilds the grid and tab bar 500 ms later with Emoticons.reload instead of init. Unlike
	 * setupEmoticonLayer, it ignores isEmoticonLayerInit, so it can run any number of times.
	 */
	public synchronized void reload()
	{
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if(getContext() != null)
				{
					Emoticons.reload(getContext());

					smileyList = Emoticons.emoticonList;
					containerEmoticons = findViewById(R.id.containerEmoticons);
					if(containerEmoticons != null) containerEmoticons.removeAllViews();

					if(containerEmoticons != null)
					{
						if(isRecentUsedExist())
						{
							View freqUsedView = makeFreqUsedView();
							freqUsedView.setTag(TAG_FREQ_USED);
							containerEmoticons.addView(freqUsedView);
						}

						ArrayList<TConfigSmiliesGroup> listSmiliesGroup = ConfigSmiliesManager.getSmiliesGroupList(getContext());
						for(int i = 0; i < listSmiliesGroup.size(); i++)
						{
							View view = makeEmoticonGroupView(listSmiliesGroup.get(i));
							view.setTag(listSmiliesGroup.get(i).getGroupName());
							containerEmoticons.addView(view);

							if(i == listSmiliesGroup.size() - 1)
							{
								view.findViewById(R.id.rowContainer).setPadding(0, 0, 0, 0);
							}
						}
					}

					svEmoticon = findViewById(R.id.svEmoticon);
					if(svEmoticon != null)
					{
						svEmoticon.setOnScrollChangedListener(new OnEmoKeyboardScrollListener());
					}

					renderEmoGroupBar();
				}
			}
		}, 500);
	}

	/**
	 * Builds one titled group: ROW_EMOTICON horizontal rows, with cells placed by idx %
	 * ROW_EMOTICON. Items therefore fill columns top to bottom. For example, 7 items in 3 rows
	 * gives rows of indices 0,3,6 / 1,4 / 2,5. A null or empty group yields a bare View.
	 */
	public final View makeEmoticonGroupView(TConfigSmiliesGroup group)
	{
		if(group == null || group.getGroupList() == null || group.getGroupList().size() == 0)
		{
			return new View(getContext());
		}

		final View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_keyboard_emo_btn_group, null);
		TextView tvGroup = view.findViewById(R.id.tvGroup);
		tvGroup.setText(group.getGroupName());

		final ViewGroup rowContainer = view.findViewById(R.id.rowContainer);

		final LinearLayout[] arrLLRow = new LinearLayout[ROW_EMOTICON];
		for(int row = 0; row < ROW_EMOTICON; row++)
		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			arrLLRow[row] = new LinearLayout(getContext());
			rowContainer.addView(arrLLRow[row], layoutParams);
		}

		for(int idx = 0; idx < group.getGroupList().size(); idx++)
		{
			TConfigSmilies smilies = group.getGroupList().get(idx);

			final View cellSmiley = LayoutInflater.from(getContext()).inflate(R.layout.cell_grid_emoticon, null);

			// 加圖標
			for(Emoticons.Smiley smiley : smileyList)
			{
				if(smiley.getTag().equals(smilies.getCode()))
				{
					ImageView imgIcon = cellSmiley.findViewById(R.id.imgIcon);

					Bitmap bitmap = GenericDrawable.getFirstFrameBitmap(smiley.getFilepath());
					if(bitmap != null)
					{
						imgIcon.setImageBitmap(bitmap);
					}
					else
					{
						isBtnEmoticonInitFail = true;
					}

					cellSmiley.setTag(smiley);
				}
			}

			cellSmiley.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

			// Listeners
			final Emoticons.Smiley tag = (Emoticons.Smiley) cellSmiley.getTag();
			cellSmiley.setOnTouchListener(new OnTouchListener()
			{
				private boolean isMoved = false;
				int popupWidth = 0;
				int popupHeight = 0;
				long timeTouchDown;

				@Override
				public boolean onTouch(final View view, MotionEvent motionEvent)
				{
					// Sized on the first touch because the cell width is known only after layout.
					// The width is 1.5 times the cell and the height keeps the background's aspect
					// ratio. Example: an 80 px cell gives width 120, and a 200x240 background
					// gives height 144.
					if(popupWidth == 0 || popupHeight == 0)
					{
						popupWidth = Math.round(view.getWidth() * 1.5f);

						// read only the size of the popup background
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeResource(getContext().getResources(), R.drawable.zzz_bg_emoticon_long_click, options);

						popupHeight = Math.round((float) popupWidth * options.outHeight / options.outWidth);
					}

					switch(motionEvent.getAction())
					{
						// The preview opens after 300 ms unless an up, cancel or move event has
						// set isMoved by then.
						case MotionEvent.ACTION_DOWN:
							isMoved = false;
							view.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									if(!isMoved)
									{
										if(popupEmoticon == null || !popupEmoticon.isShowing())
										{
											showEmoPreview(view, tag);
										}
									}
								}
							}, 300);
							timeTouchDown = System.currentTimeMillis();
							break;

						case MotionEvent.ACTION_UP:
							isMoved = true;
							// Only a press of 250 ms or less counts as a tap. It inserts the
							// smiley and moves it to the front of the recent list stored in
							// preferences.
							if(System.currentTimeMillis() - timeTouchDown <= 250)
							{
								Emoticons.Smiley item = (Emoticons.Smiley) view.getTag();
								if(item != null) // add 'frequently used' data
								{
									mEmoticonHandler.insert("" + item.getTag(), item.getFilepath());

									TConfigSmiliesGroup smiliesFreqUsed = (TConfigSmiliesGroup) PrefUtil.getClass(getContext(), "PREF_EMO_FREQ_USED", TConfigSmiliesGroup.class);
									if(smiliesFreqUsed == null)
									{
										smiliesFreqUsed = new TConfigSmiliesGroup();
										smiliesFreqUsed.setGroupName(TAG_FREQ_USED);
										smiliesFreqUsed.setGroupTab("");
										smiliesFreqUsed.setGroupList(new ArrayList<TConfigSmilies>());
									}

									ArrayList<TConfigSmilies> listSmilies = smiliesFreqUsed.getGroupList();
									if(listSmilies.size() > 0)
									{
										// Walks backward so removing a duplicate does not shift
										// indexes still to be visited.
										for(int i = listSmilies.size() - 1; i >= 0; i--)
										{
											if(item.getTag().equals(listSmilies.get(i).getCode()))
											{
												listSmilies.remove(listSmilies.get(i));
											}
										}
									}

									{
										TConfigSmilies smilies = new TConfigSmilies();
										smilies.setCode(item.getTag());
										smilies.setUrl(item.getUrl());
										listSmilies.add(0, smilies);
									}

									// The list grows by at most one per tap, so dropping one tail
									// item is enough to respect the cap. Example: 18 stored plus a
									// new code makes 19, and the oldest is dropped.
									if(listSmilies.size() > MAX_FREQ_USED)
									{
										listSmilies.remove(listSmilies.size() - 1);
									}

									smiliesFreqUsed.setGroupList(listSmilies);
									PrefUtil.setClass(getContext(), "PREF_EMO_FREQ_USED", smiliesFreqUsed);

									// LOG
									if(getGaKeyboardButton() != null)
									{
										String fid = getGaKeyboardButton().getFid();
										generalLog_GifKeyboard("emoticon_keyboard_image_click", fid);
									}
								}
								else
								{
									TUtil.logError(TAG, "cellSmiley null tag");
								}
							}
							// Continues into the cancel case, which marks the gesture as moved and
							// dismisses the preview again.
							hideEmoPreview();
							// falls through

						case MotionEvent.ACTION_CANCEL:
							isMoved = true;
							hideEmoPreview();
							break;

						case MotionEvent.ACTION_MOVE:
							isMoved = true;
							// A move after 300 ms keeps the preview up as a long press. An earlier
							// move is treated as a scroll and hides it.
							if(System.currentTimeMillis() - timeTouchDown >= 300)
							{
								if(popupEmoticon == null || !popupEmoticon.isShowing())
								{
									showEmoPreview(view, tag);
								}
							}
							else
							{
								hideEmoPreview();
							}
							break;
					}

					// Consuming every event means the cell never receives click or long-click
					// callbacks; this handler does all of it.
					return true; // disable Android events
				}

				private void hideEmoPreview()
				{
					if(popupEmoticon != null)
					{
						popupEmoticon.dismiss();
					}
				}

				private void showEmoPreview(View view, Emoticons.Smiley smiley)
				{
					if(smiley == null) return;

					// One PopupWindow is shared by all cells. Its size is fixed from the cell that
					// first created it.
					if(popupEmoticon == null)
					{
						View popupView = LayoutInflater.from(getContext()).inflate(R.layout.cell_keyboard_long_click_emoticon, null);
						popupEmoticon = new PopupWindow(popupView, popupWidth, popupHeight);
					}

					ImageView imgPreview = popupEmoticon.getContentView().findViewById(R.id.imgPreview);
					// The preview image is square, the cell width minus 2 dp on each side.
					int imgViewSize = Math.round(view.getWidth() - (DeviceUtil.dp2px(getContext(), 2) * 2));
					imgPreview.getLayoutParams().width = imgViewSize;
					imgPreview.getLayoutParams().height = imgViewSize;

					int overrideSize = getResources().getInteger(R.integer.sticker_keyboard_preview_size);
					// The loader mode is chosen by whether the file path contains "gif"; anything
					// else loads as a still bitmap.
					if(smiley.getFilepath().contains("gif"))
					{
						Glide.with(getContext())
								.load(smiley.getFilepath())
								.asGif()
								.override(overrideSize, overrideSize)
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.into(imgPreview);
					}
					else
					{
						// jpg, png
						Glide.with(getContext())
								.load(smiley.getFilepath())
								.asBitmap()
								.override(overrideSize, overrideSize)
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.into(imgPreview);
					}

					// Places the popup above the cell, its full height plus 5 dp up, and centres
					// it. Example: popup width 120 over an 80 px cell gives an xOffset of -20.
					int yOffset = Math.round((float) (-popupHeight) - DeviceUtil.dp2px(getContext(), 5));
					int xOffset = Math.round((float) (-(popupWidth - view.getWidth())) / 2);

					popupEmoticon.showAsDropDown(view, xOffset, yOffset);
				}
			});

			arrLLRow[idx % ROW_EMOTICON].addView(cellSmiley);
		}

		return view;
	}

	/**
	 * True once any recent group has been stored, even if its list is empty.
	 */
	public final boolean isRecentUsedExist()
	{
		TConfigSmiliesGroup smiliesFreqUsed = (TConfigSmiliesGroup) PrefUtil.getClass(getContext(), "PREF_EMO_FREQ_USED", TConfigSmiliesGroup.class);
		return smiliesFreqUsed != null;
	}

	/**
	 * Returns a zero-height placeholder when nothing is stored, so callers can always add and tag
	 * the result.
	 */
	public final View makeFreqUsedView()
	{
		TConfigSmiliesGroup smiliesFreqUsed = (TConfigSmiliesGroup) PrefUtil.getClass(getContext(), "PREF_EMO_FREQ_USED", TConfigSmiliesGroup.class);

		if(smiliesFreqUsed == null)
		{
			View view = new View(getContext());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
			view.setLayoutParams(layoutParams);
			return view;
		}

		return makeEmoticonGroupView(smiliesFreqUsed);
	}

	/**
	 * Replaces the recent group at position 0 of the grid, and its tab at position 1 after the
	 * store tab or position 0 without it. The tap data therefore shows the next time the panel
	 * opens.
	 */
	public void refreshEmoticonsFrequentlyUsedView()
	{
		if(containerEmoticons != null && isRecentUsedExist())
		{
			// emoticon group
			{
				View viewFreqUsed = containerEmoticons.findViewWithTag(TAG_FREQ_USED);
				if(viewFreqUsed != null)
				{
					containerEmoticons.removeView(viewFreqUsed);
				}

				View view = makeFreqUsedView();
				view.setTag(TAG_FREQ_USED);
				containerEmoticons.addView(view, 0);
			}

			// switch bar
			{
				View viewSwitchBar = containerEmoGroups.findViewWithTag(TAG_FREQ_USED);
				if(viewSwitchBar != null)
				{
					containerEmoGroups.removeView(viewSwitchBar);
				}

				View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_keyboard_emo_group_tab, null);
				ImageView imgGroup = view.findViewById(R.id.imgGroup);
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.emoticon_recent_on));
				drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.emoticon_recent));
				imgGroup.setImageDrawable(drawable);
				view.setTag(TAG_FREQ_USED);
				view.setOnClickListener(onEmoGroupTabClickListener);
				containerEmoGroups.addView(view, mShowStickerStoreEntry ? 1 : 0);
			}

			if(!isGIfSearchLayerShowing())
			{
				// Index 0 is the recent group, because setEmoGroupTabSelected shifts past the
				// store tab. Skipped while the GIF layer is open, because selecting a tab would
				// close it.
				setEmoGroupTabSelected(0);
				if(svEmoticon != null)
				{
					svEmoticon.scrollTo(0, 0);
				}
			}
		}
	}

	/**
	 * Rebuilds the tab bar in the same order as the grid: an optional sticker-store tab, then
	 * recent, then one tab per configured group. It also wires the delete button and the GIF entry
	 * button. Tabs find their grid group by matching tags.
	 */
	public final void renderEmoGroupBar()
	{
		// emoticon group bar
		containerEmoGroups = findViewById(R.id.containerEmoGroups);
		if(containerEmoGroups != null)
		{
			containerEmoGroups.removeAllViews();

			if(mShowStickerStoreEntry)
			{
				View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_keyboard_emo_group_tab, null);
				ImageView imgGroup = view.findViewById(R.id.imgGroup);
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.emoticon_add));
				imgGroup.setImageDrawable(drawable);
				view.setTag("STICKER_STORE");
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						NaviManager.viewStickerStore(getActivity());
					}
				});
				containerEmoGroups.addView(view);
			}

			// recent
			if(isRecentUsedExist())
			{
				View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_keyboard_emo_group_tab, null);
				ImageView imgGroup = view.findViewById(R.id.imgGroup);
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.emoticon_recent_on));
				drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.emoticon_recent));
				imgGroup.setImageDrawable(drawable);
				view.setTag(TAG_FREQ_USED);
				view.setOnClickListener(onEmoGroupTabClickListener);
				containerEmoGroups.addView(view);
			}

			ArrayList<TConfigSmiliesGroup> listSmiliesGroup = ConfigSmiliesManager.getSmiliesGroupList(getContext());
			for(int i = 0; i < listSmiliesGroup.size(); i++)
			{
				View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_keyboard_emo_group_tab, null);
				final ImageView imgGroup = view.findViewById(R.id.imgGroup);
				TConfigSmiliesGroup itemSmiliesGroup = listSmiliesGroup.get(i);
				String groupTabIcon = itemSmiliesGroup.getGroupTab();
				if(TUtil.isNotEmpty(groupTabIcon))
				{
					// Tab icons load asynchronously. The selected state gets a darker copy (-100)
					// and the normal state a lighter one (+20), both made by changeBmGrayLevel.
					Glide.with(getContext())
							.load(groupTabIcon)
							.asBitmap()
							.into(new SimpleTarget()
							{
								@Override
								public void onResourceReady(Object resource, GlideAnimation glideAnimation)
								{
									Bitmap bitmap = (Bitmap) resource;
									if(bitmap != null)
									{
										Bitmap highLightBm = changeBmGrayLevel(bitmap, -100);
										Bitmap normalBm = changeBmGrayLevel(bitmap, 20);
										StateListDrawable sd = new StateListDrawable();
										sd.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(getResources(), highLightBm));
										sd.addState(new int[]{}, new BitmapDrawable(getResources(), normalBm));
										imgGroup.setImageDrawable(sd);
									}
								}
							});
				}
				view.setTag(itemSmiliesGroup.getGroupName());
				view.setOnClickListener(onEmoGroupTabClickListener);
				containerEmoGroups.addView(view);
			}

			// xx setup DEL
			View btnDel = findViewById(R.id.btnDel);
			if(btnDel != null && etInput != null)
			{
				btnDel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Sends only a key-down DEL to the input, which removes one character or
						// span per click.
						etInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					}
				});
			}
			// xx setup DEL

			// xx gif button entry
			btnGifSearch = findViewById(R.id.btnGifSearch);
			if(btnGifSearch != null)
			{
				if(mShowGifSearchEntry)
				{
					btnGifSearch.setVisibility(View.VISIBLE);
					btnGifSearch.setOnClickListener(new GifSearchClickListener(this));
				}
				else
				{
					btnGifSearch.setVisibility(View.GONE);
					btnGifSearch.setOnClickListener(null);
				}
			}
			// xx gif button entry
		}
	}

	/**
	 * Scrolls the emoticon strip so the tapped tab's group comes into view. The group's current x
	 * position in the window is used as the scroll delta, which brings its left edge toward the
	 * window's left edge.
	 */
	public class OnEmoGroupTabClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			hideGifSearchLayer();

			if(containerEmoticons == null) return;

			final String viewTag = (String) v.getTag();

			View itemView = containerEmoticons.findViewWithTag(viewTag);
			if(itemView == null) return;

			int[] loc = {0, 0};
			itemView.getLocationInWindow(loc);

			svEmoticon = findViewById(R.id.svEmoticon);
			svEmoticon.smoothScrollBy(loc[0], 0);
		}
	}

	/**
	 * Keeps the tab bar in step with the emoticon strip. It finds the group whose span contains
	 * the scroll x, ignoring its last 10 dp, highlights its tab, and scrolls the tab bar by one
	 * tab width when that tab sits past the right edge or left of the window.
	 */
	public class OnEmoKeyboardScrollListener implements CusHorizontalScrollView.OnScrollChangedListener
	{
		@Override
		public void onScrollChanged(int x, int y, int oldX, int oldY)
		{
			for(int i = 0; i < containerEmoticons.getChildCount(); i++)
			{
				int leftPos = containerEmoticons.getChildAt(i).getLeft();
				int rightPos = Math.round(containerEmoticons.getChildAt(i).getRight() - DeviceUtil.dp2px(getContext(), 10));

				if(x >= leftPos && x <= rightPos)
				{
					setEmoGroupTabSelected(i);
					View child = containerEmoGroups.getChildAt(i);

					if(svEmoticon == null)
						svEmoticon = findViewById(R.id.svEmoticon);
					if(svEmoGroups == null)
						svEmoGroups = findViewById(R.id.svEmoGroups);

					int[] loc = {0, 0};
					child.getLocationInWindow(loc);

					if(loc[0] + child.getWidth() >= svEmoGroups.getRight())
					{
						svEmoGroups.smoothScrollBy(child.getWidth(), 0);
					}
					else if(loc[0] < 0)
					{
						svEmoGroups.smoothScrollBy(-child.getWidth(), 0);
					}
					break;
				}
			}
		}
	}

	public OnEmoGroupTabClickListener onEmoGroupTabClickListener = new OnEmoGroupTabClickListener();

	/**
	 * Changing the flag rebuilds the whole tab bar, so the GIF button's visibility and listener
	 * follow it.
	 */
	public void setFeatureGifKeyboardEnabled(final boolean shouldFeatureOn)
	{
		TUtil.log(TAG, String.format("setFeatureGifKeyboardEnabled: %s", shouldFeatureOn));
		mShowGifSearchEntry = shouldFeatureOn;
		renderEmoGroupBar();
	}

	public void dismissToolTipForGifKeyboardButton()
	{
		TUtil.logError(TAG, String.format("dismissTooltipForGifKeyboardButton"));
		if(btnGifSearch != null && mToolTipsManager != null)
		{
			mToolTipsManager.dismissToolTip(btnGifSearch);
		}
	}

	/**
	 * The tooltip is attempted only when the GIF button is visible inside a live panel with a
	 * tooltip manager. It shows 1000 ms later and only while the reminder has not been disabled.
	 */
	public void showToolTipForGifKeyboardButton()
	{
		if(mShowGifSearchEntry && mActivity != null && getContext() != null && mToolTipsManager != null && wrapperIconsLineUp != null && btnGifSearch != null && btnGifSearch.getVisibility() == VISIBLE)
		{
			dismissToolTipForGifKeyboardButton();

			String featureToolTip = "reminder_gifkeyboard";
			boolean shouldShowFeature = mToolTipsManager.shouldShowReminder(featureToolTip);
			TUtil.log(TAG, String.format("showToolTipForGifKeyboardButton shouldShowFeature: %s", shouldShowFeature));
			if(shouldShowFeature)
			{
				postDelayed(new EmoKeyboardGifTooltipTask(this), 1000L);
			}
		}
	}

	public void stopToolTipForGifKeyboardButton()
	{
		TUtil.logError(TAG, String.format("stopToolTipForGifKeyboardButton"));
		if(mToolTipsManager == null) return;
		String featureToolTip = "reminder_gifkeyboard";
		mToolTipsManager.disableReminder(featureToolTip);
	}

	/**
	 * Opening the layer also disables the GIF tooltip reminder for good. The GIF view is reloaded
	 * with the current forum id only when the layer was hidden.
	 */
	public void showGifSearchLayer()
	{
		TUtil.log(TAG, "showGifSearchLayer");

		if(!mShowGifSearchEntry) return;

		dismissToolTipForGifKeyboardButton();
		stopToolTipForGifKeyboardButton();

		if(containerGifSearch != null && containerGifSearch.getVisibility() != View.VISIBLE)
		{
			containerGifSearch.setVisibility(View.VISIBLE);
			if(gifSearchKeyboardView != null)
			{
				gifSearchKeyboardView.setFid(getGaKeyboardButton().getFid());
				gifSearchKeyboardView.reload();
			}
		}
	}

	/**
	 * Replaces any previous GIF view. The Activity context is preferred, because this view's own
	 * context is the application context.
	 */
	public final void setupGifSearchLayer()
	{
		if(!mShowGifSearchEntry) return;

		// xx setup GIF search layer
		containerGifSearch = findViewById(R.id.containerGifSearch);
		if(containerGifSearch != null)
		{
			containerGifSearch.removeAllViews();
			Context context = getActivity() != null ? getActivity() : getContext();
			gifSearchKeyboardView = new GifSearchKeyboardView(context);
			gifSearchKeyboardView.setCallback(new GifSearchKeyboardView.OnItemClickListener()
			{
				@Override
				public void OnGifItemClick(final String gifUrl)
				{
					// A QuickReplyView attaches the picked GIF to its own input. Other hosts
					// receive it as an EventBus event. Either way, the layer closes and the IME
					// returns.
					if(EmoKeyboardView.this instanceof QuickReplyView)
					{
						if(etInput != null)
						{
							etInput.addUrlImgAttachment(gifUrl, true);
						}
					}
					else
					{
						EventBus.getDefault().post(new PostReactBaseFragment.AddUrlImageAttachmentEvent(gifUrl));
					}

					hideGifSearchLayer();
					switchToAndroidKeyboard();
				}
			});
			containerGifSearch.addView(gifSearchKeyboardView);

			// watch the focus of the search box inside the gifSearchKeyboardView
			etGifSearchView = gifSearchKeyboardView.getGifSearchViewEditText();
			if(etGifSearchView != null)
			{
				etGifSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View view, boolean hasFocus)
					{
						// Focus moving into the search box clears any pending main-input click
						// request.
						if(hasFocus)
						{
							setInputClickedRequest(false);
						}
					}
				});
			}
		}
		// xx setup GIF search layer
	}

	public void setInputClickedRequest(boolean fromClick)
	{
		isInputClickedRequest = fromClick;
	}

	public void hideGifSearchLayer()
	{
		TUtil.log(TAG, "hideGifSearchLayer");

		if(!mShowGifSearchEntry) return;

		if(containerGifSearch != null && containerGifSearch.getVisibility() == View.VISIBLE)
		{
			clearGifSearchBoxFocus();
			containerGifSearch.setVisibility(View.GONE);
			if(gifSearchKeyboardView != null)
			{
				gifSearchKeyboardView.clearAll();
			}
		}
	}

	public boolean isGIfSearchLayerShowing()
	{
		return containerGifSearch != null && containerGifSearch.getVisibility() == View.VISIBLE;
	}

	public void clearGifSearchBoxFocus()
	{
		TUtil.log(TAG, "clearGifSearchBoxFocus");
		if(!mShowGifSearchEntry) return;
		if(gifSearchKeyboardView != null)
		{
			gifSearchKeyboardView.clearSearchBoxFocus();
		}
	}

	/**
	 * Skips the log when either value is null or invalid. The first argument travels as the
	 * tracking description and fid as tr_data.
	 */
	public void generalLog_GifKeyboard(final String percent, final String fid)
	{
		if(getContext() == null || !AppUtil.isValidStr(percent) || !AppUtil.isValidStr(fid))
			return;

		Bundle param = new Bundle();
		param.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(percent));
		param.putString("tr_data", TUtil.Null2Str(fid));
		ABTestManager.getInstance(getContext()).generalLog_GenericTracking(param);
	}

	// ====================================================================================================================
	// NEO語氣符號
	public void setupBtnAddEmoticon(ImageView btnAddEmoticon)
	{
		setupBtnAddEmoticon(btnAddEmoticon, R.drawable.keyboard_emoji);
	}

	/**
	 * The tag is always keyboard_emoji, whatever icon is drawn, because the tag is the mode state
	 * and the icon may be a variant. Each click toggles on that tag: emoji opens the panel,
	 * keyboard returns to the IME.
	 */
	public void setupBtnAddEmoticon(ImageView btnAddEmoticon, @DrawableRes int normalIcon)
	{
		if(btnAddEmoticon == null)
		{
			TUtil.logError(TAG, "setupEditTextInput btnAddEmoticon null");
			return;
		}

		btnAddEmoticon.setImageResource(normalIcon);
		btnAddEmoticon.setTag(R.drawable.keyboard_emoji);

		btnAddEmoticon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String fid = getGaKeyboardButton().getFid();
				String gid = null, fname = null, gname = null, ga_target = null;
				// Forum and group names for analytics are looked up only when a forum id is known.
				// ga_target stays null for unknown ga_from values.
				if(fid != null)
				{
					gid = ForumTreeManager.getGidByFid(getContext(), fid);
					fname = ForumTreeManager.getForumNameByFid(getContext(), fid);
					gname = ForumTreeManager.getGroupNameByGidOrFid(getContext(), gid);
					if(getGaKeyboardButton() != null && getGaKeyboardButton().getGa_from() != null)
					{
						switch(getGaKeyboardButton().getGa_from())
						{
							case "new_thread_form":
								ga_target = "New Thread Form";
								break;
							case "reply_thread_form":
								ga_target = "Reply Thread Form";
								break;
							case "edit_post_form":
								ga_target = "Edit Post Form";
								break;
							case "quote_post_form":
								ga_target = "Quote Post Form";
								break;
							case "quick_reply":
								ga_target = "Quick Reply";
								break;
						}
					}
				}
				// Parsing the tag can throw if the tag is missing or not numeric. The exception is
				// printed and the click is ignored.
				try
				{
					int currIcon = Integer.parseInt(v.getTag().toString());
					if(currIcon == R.drawable.keyboard_emoji)
					{
						// 第一按
						setBtnAddEmoticon(true);

						// The emoji-open event is not logged for the quick-reply source.
						if(getGaKeyboardButton() != null && getGaKeyboardButton().getGa_from() != null && !getGaKeyboardButton().getGa_from().equals(getResources().getString(R.string.xd_ga_quickReply)))
						{
							if(ga_target != null) GAHelper.log_click_on_keyboard_btn_event(getContext(), ga_target, "emoji", gid, gname, fid, fname, getGaKeyboardButton().getGa_from());

							generalLog_GifKeyboard("emoticon_keyboard_button_click", fid);
						}

					}
					else if(currIcon == R.drawable.keyboard_keyboard)
					{
						if(isGIfSearchLayerShowing())
						{
							hideGifSearchLayer();
						}

						setBtnAddEmoticon(false);

						if(getGaKeyboardButton() != null && getGaKeyboardButton().getGa_from() != null)
						{
							GAHelper.log_click_on_keyboard_btn_event(getContext(), ga_target, "keyboard", gid, gname, fid, fname, getGaKeyboardButton().getGa_from());
						}
					}
				}
				catch(Exception e)
				{
					TUtil.printException(e);
				}
			}
		});
	}

	/**
	 * Makes a brightness-shifted copy. The factor is added to R, G and B and each is clamped to
	 * 0–255, while alpha is kept. Example: R 180 becomes 80 with -100, and 250 becomes 255 with
	 * +20. The work is one getPixel and setPixel per pixel.
	 */
	public final Bitmap changeBmGrayLevel(Bitmap oldBitmap, int factor)
	{
		Bitmap emptyBitmap = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		int pixel;
		for(int x = 0; x < oldBitmap.getWidth(); x++)
		{
			for(int y = 0; y < oldBitmap.getHeight(); y++)
			{
				pixel = oldBitmap.getPixel(x, y);
				int sA = Color.alpha(pixel);
				int sR = Color.red(pixel);
				int sG = Color.green(pixel);
				int sB = Color.blue(pixel);

				// Brightness
				sR = TUtil.clamp(sR + factor, 0, 255);
				sG = TUtil.clamp(sG + factor, 0, 255);
				sB = TUtil.clamp(sB + factor, 0, 255);

				emptyBitmap.setPixel(x, y, Color.argb(sA, sR, sG, sB));
			}
		}

		return emptyBitmap;
	}

	/**
	 * true switches to the emoticon panel and sets the toggle to return to the keyboard. false
	 * restores the emoji icon, using the quick-reply variant when that bar feature and source
	 * apply, and reopens the IME. The tag is keyboard_emoji in both quick-reply and normal cases.
	 */
	public void setBtnAddEmoticon(boolean checked)
	{
		if(btnAddEmoticon != null)
		{
			if(checked)
			{
				btnAddEmoticon.setImageResource(R.drawable.keyboard_keyboard);
				btnAddEmoticon.setTag(R.drawable.keyboard_keyboard);

				switchToEmoticonKeyboard();
				showToolTipForGifKeyboardButton();
			}
			else
			{
				final boolean isQuickReply = Feature.UWANTS_SP25_SHOULD_SHOW_QUICK_REPLY_BAR &&
						getGaKeyboardButton() != null && getGaKeyboardButton().getGa_from() != null
						? "quick_reply".equals(getGaKeyboardButton().getGa_from()) : false;
				int btnEmojiResId = isQuickReply ? R.drawable.quickreply_emoji : R.drawable.keyboard_emoji;

				btnAddEmoticon.setImageResource(btnEmojiResId);
				btnAddEmoticon.setTag(R.drawable.keyboard_emoji);

				switchToAndroidKeyboard();
			}
		}
	}

	public void setupEditTextInput(final NeoEditText_SimpleWebView etInput)
	{
		Log.e(TAG, String.format("setupEditTextInput isAndroidKeyboardShowing: %s", isAndroidKeyboardShowing));

		if(etInput == null)
		{
			TUtil.logError(TAG, "setupEditTextInput etInput null");
			return;
		}

		// Each call wraps the given input in a new EmoticonHandler, which is where smiley taps
		// insert their text.
		mEmoticonHandler = new EmoticonHandler(etInput);

		etInput.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.e(TAG, String.format("OnTouch, isAndroidKeyboardShowing: %s", isAndroidKeyboardShowing));

				// An external touch listener is always notified first, but its return value is
				// ignored.
				if(customEditTextInputOnTouchListener != null)
				{
					customEditTextInputOnTouchListener.onTouch(v, event);
				}

				// Returning false while the IME is closed lets the EditText handle the touch
				// normally.
				if(!isAndroidKeyboardShowing)
				{
					return false;
				}

				setupEmoticonLayer();

				// With the toggle in emoji mode, a touch keeps the IME and shows the bar.
				// Otherwise the emoticon panel is restored and the touch is consumed so the IME
				// does not open.
				if(isBtnAddEmoticonChecked())
				{
					if(wrapperInputBar != null)
					{
						wrapperInputBar.setVisibility(View.VISIBLE);
					}
					switchToAndroidKeyboard();
					return false;
				}
				else
				{
					if(wrapperInputBar != null)
					{
						wrapperInputBar.setVisibility(View.GONE);
					}
					switchToEmoticonKeyboard();
					return true;
				}
			}
		});

		etInput.setOnPasteListener(new NeoEditText.OnPasteListener()
		{
			@Override
			public void onPaste()
			{
				// After a paste the whole text is re-rendered with smiley spans at the input's
				// text size and set back into the input.
				Spannable spannable = Emoticons.getSmiledText(etInput.getContext(), etInput.getEditableText().toString(), true, -1, Math.round(etInput.getTextSize()));
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannable);
				etInput.setText(spannableStringBuilder);
			}
		});
	}

	/**
	 * The guard is set before the delayed build, so later calls return at once even while the 500
	 * ms build is still pending. The GIF layer is set up right away, not deferred.
	 */
	public synchronized void setupEmoticonLayer()
	{
		if(isEmoticonLayerInit)
		{
			return;
		}

		setupGifSearchLayer();

		isEmoticonLayerInit = true;

		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if(getContext() != null)
				{
					Emoticons.init(getContext());
					smileyList = Emoticons.emoticonList;
					containerEmoticons = findViewById(R.id.containerEmoticons);
					if(containerEmoticons != null) containerEmoticons.removeAllViews();

					if(containerEmoticons != null)
					{
						if(isRecentUsedExist())
						{
							View freqUsedView = makeFreqUsedView();
							freqUsedView.setTag(TAG_FREQ_USED);
							containerEmoticons.addView(freqUsedView);
						}

						ArrayList<TConfigSmiliesGroup> listSmiliesGroup = ConfigSmiliesManager.getSmiliesGroupList(getContext());
						for(int i = 0; i < listSmiliesGroup.size(); i++)
						{
							View groupView = makeEmoticonGroupView(listSmiliesGroup.get(i));
							groupView.setTag(listSmiliesGroup.get(i).getGroupName());
							containerEmoticons.addView(groupView);

							if(i == listSmiliesGroup.size() - 1)
							{
								groupView.findViewById(R.id.rowContainer).setPadding(0, 0, 0, 0);
							}
						}
					}

					svEmoticon = findViewById(R.id.svEmoticon);
					if(svEmoticon != null)
					{
						svEmoticon.setOnScrollChangedListener(new OnEmoKeyboardScrollListener());
					}

					renderEmoGroupBar();
				}
			}
		}, 500);
	}

	/**
	 * Only an Activity replaces mActivity; any other context, including null, leaves it as it was.
	 * When an Activity is known, the GIF layer is rebuilt and the tooltip manager is fetched.
	 */
	public void setActivity(Context context)
	{
		if(context instanceof Activity)
		{
			mActivity = (Activity) context;
		}

		if(mActivity != null)
		{
			setupGifSearchLayer();
			mToolTipsManager = UiToolTipsManager.getInstance(mActivity);
		}
	}

	public Activity getActivity()
	{
		return mActivity;
	}
}

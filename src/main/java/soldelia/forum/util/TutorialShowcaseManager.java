/*
 * Runs step-by-step tutorial overlays that dim the screen and highlight views in turn, and records
 * in preferences which tutorials have already run. showTutorialByCaseId turns a list of spot items
 * into styled showcase views, each with its own skip button. It chains them into one
 * MaterialShowcaseSequence, starts it and marks the tutorial id as fired. A queue of weak
 * references to every view it builds is shared with the sequence's dismiss listener, which removes
 * one entry per dismissed view. dismissAllShowcaseViews uses the same queue to tear everything
 * down at once. One instance per process is kept via getInstance.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import soldelia.forum.app.R;
import soldelia.forum.dto.TTutorialSpotItem;
import soldelia.forum.ui.NeoMaterialShowcaseView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.shape.Shape;
import uk.co.deanwild.materialshowcaseview.target.Target;
import uk.co.deanwild.materialshowcaseview.target.ViewTarget;

public class TutorialShowcaseManager {

	/**
	 * Preference file that holds one boolean per tutorial key; true means the tutorial has already
	 * been shown.
	 */
	public static final String PREF_FILENAME = "tutorial-v2";

	// Feature names for tutorials.
	public static final String PREF_KEY_MENU_FOLLOWING         = "MenuFollowing";
	public static final String PREF_KEY_THREADLIST             = "ThreadList";
	public static final String PREF_KEY_THREADLIST_MENU        = "ThreadListMenu";
	public static final String PREF_KEY_VIEWTHREAD             = "ViewThread";
	public static final String PREF_KEY_VIEWTHREAD_FOLLOWING   = "ViewThreadFollowing";
	public static final String PREF_KEY_VIEWTHREAD_SUBSCRIBE_AUTHOR_ONLY = "ViewThreadSubscribeAuthorOnly";
	public static final String PREF_KEY_USERPROFILE            = "UserProfile";
	public static final String PREF_KEY_POSTNEW                = "PostNew";
	public static final String PREF_KEY_VIEWTHREAD_QUICK_REPLY = "ViewThreadQuickReply";
    public static final String PREF_KEY_VIEWTHREAD_POST_QUOTE_ENTRY = "ViewThreadPostQuoteEntry";
    public static final String PREF_KEY_VIEWTHREAD_SWIPE_TIDS  = "ViewThreadSwipeTids";

	public static final String PREF_KEY_HOMEPAGE               = "Homepage";
	public static final String PREF_KEY_PROFILEMENU            = "ProfileMenu";
	public static final String PREF_KEY_CREATE_POST_TAG_USER   = "CreatePostTagUser";

	public static TutorialShowcaseManager tutorialManager;
	/**
	 * Process-wide switch: while false, isTutorialFinished reports every key as finished and
	 * showTutorialByCaseId returns false without showing anything.
	 */
	public static boolean isTutorialEnabled = true;
	/**
	 * Views are queued in the order they are built. An entry leaves either when its view is
	 * dismissed or when the whole queue is cleared, so a non-empty queue is what isTutorialShowing
	 * treats as showing.
	 */
	public Queue<WeakReference<MaterialShowcaseView>> mMaterialShowcaseViewRefList;
	public Context mContext;
	/**
	 * Multiplier from dp to pixels used for every padding, margin and width below; for example, 10
	 * dp at density 2.0 becomes 20 px.
	 */
	public float mDensity;

	/**
	 * Rounded-rectangle highlight whose bounds are kept as a Rect centred on the origin. draw
	 * shifts it to the target's centre, and updateTarget resizes it to the target's bounds unless
	 * adjustToTarget is off.
	 */
	public static class RoundedRectangleShape implements Shape {
		public int radiusX = 100;
		public int radiusY = 100;
		public Rect rect;
		public boolean fullWidth = false;

		public RoundedRectangleShape(int width, int height) {
			this.width = width;
			this.height = height;
			init();
		}

		public RoundedRectangleShape(Rect rect) { this(rect, false); }

		public RoundedRectangleShape(Rect rect, boolean fullWidth) {
			this.fullWidth = fullWidth;
			height = rect.height();
			// Integer.MAX_VALUE stretches the shape past both screen edges; init halves it, so the
			// bounds stay near plus or minus 1.07e9 and do not overflow.
			if (fullWidth) this.width = Integer.MAX_VALUE;
			else this.width = rect.width();
			init();
		}

		/**
		 * Field initialisers run before the constructor body, so these zeros never overwrite the
		 * sizes the constructors assign.
		 */
		public int width = 0;
		public int height = 0;

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public void draw(Canvas canvas, Paint paint, int centerX, int centerY, int padding) {
			// A zero height gives top == bottom, so the Rect is empty and nothing is drawn. A zero
			// width still yields a rect 2 * radiusX / 5 wide.
			if (rect.isEmpty()) return;
			// Moves the origin-centred rect to the target centre and grows it by padding on every
			// side; for example, rect (-120,-40,120,40) at centre (500,300) with padding 10 draws
			// (370,250)-(630,350).
			final RectF oval = new RectF(
					centerX + rect.left - padding,
					centerY + rect.top - padding,
					centerX + rect.right + padding,
					centerY + rect.bottom + padding);
			canvas.drawRoundRect(oval, radiusX, radiusY, paint);
		}

		public final void init() {
			// The rect is widened by radiusX / 5 on each side so the rounded corners do not cut
			// into the target; for example, width 200, height 80 and radiusX 100 give
			// (-120,-40,120,40).
			rect = new Rect(-width / 2 - radiusX / 5, -height / 2, width / 2 + radiusX / 5, height / 2);
		}

		public boolean adjustToTarget = true;

		public boolean isAdjustToTarget() {
			return adjustToTarget;
		}

		public void setAdjustToTarget(boolean adjustToTarget) {
			this.adjustToTarget = adjustToTarget;
		}

		@Override
		public void updateTarget(Target target) {
			// When adjustToTarget is false, the size given at construction is kept whatever the
			// target's bounds are.
			if (adjustToTarget) {
				final Rect bounds = target.getBounds();
				this.height = bounds.height();
				if (fullWidth) this.width = Integer.MAX_VALUE;
				else this.width = bounds.width();
				init();
			}
		}
	}

	public RoundedRectangleShape getRoundedRectangleShape(View view, boolean fullWidth) {
		ViewTarget target = new ViewTarget(view);
		// The bounds are read at call time, so a view that has not been laid out yet gives a
		// zero-size shape.
		return new RoundedRectangleShape(target.getBounds(), fullWidth);
	}

	public boolean isTutorialShowing() {
		TUtil.log("TutorialShowcaseManager", String.format("isTutorialShowing() size: %s", mMaterialShowcaseViewRefList.size()));
		return !mMaterialShowcaseViewRefList.isEmpty();
	}

	public TutorialShowcaseManager(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an Activity.
		mContext = context.getApplicationContext();
		mMaterialShowcaseViewRefList = new LinkedList<WeakReference<MaterialShowcaseView>>();
		mDensity = mContext.getResources().getDisplayMetrics().density;
	}

	public static synchronized TutorialShowcaseManager getInstance(Context context) {
		// The context is used only on the first call; later calls return the existing instance
		// unchanged.
		if (tutorialManager == null) tutorialManager = new TutorialShowcaseManager(context);
		return tutorialManager;
	}

	public static boolean isPortrait(Context context) {
		return DeviceUtil.isPortraitMode(context);
	}

	public static boolean isTabletLandscape(Context context) {
		return DeviceUtil.isTablet(context) && !DeviceUtil.isPortraitMode(context);
	}

	public static boolean isTutorialFinished(@NonNull Context context, @NonNull String featureKey) {
		// Missing keys read as false, meaning not yet finished.
		if (isTutorialEnabled) return PrefUtil.getBoolean(context, PREF_FILENAME, featureKey, false);
		else return true;
	}

	public static void setEnabled(boolean enabled) {
		TUtil.log("TutorialShowcaseManager", String.format("setEnabled(%s)", enabled));
		isTutorialEnabled = enabled;
	}

	/**
	 * Writes the same flag that showTutorialByCaseId sets for its own showcaseId.
	 */
	public static void setFired(Context context, String showcaseId) {
		PrefUtil.setBoolean(context, PREF_FILENAME, showcaseId, true);
	}

	public synchronized void dismissAllShowcaseViews() {
		if (mMaterialShowcaseViewRefList == null) return;
		TUtil.log("TutorialShowcaseManager", String.format("dismissAllShowcaseViews size: %s", mMaterialShowcaseViewRefList.size()));
		if (mMaterialShowcaseViewRefList.size() > 0) {
			try {
				// Entries whose view has already been garbage-collected are skipped. Each live
				// view is removed from its window.
				for (WeakReference<MaterialShowcaseView> testShowcaseViewRef : mMaterialShowcaseViewRefList) {
					if (testShowcaseViewRef != null && testShowcaseViewRef.get() != null) {
						testShowcaseViewRef.get().removeFromWindow();
						Log.w("TutorialShowcaseManager", "dismissAllShowcaseViews removed --> @" + testShowcaseViewRef.get().hashCode());
					}
				}
				// The queue is emptied only after every removal succeeds; if a
				// ConcurrentModificationException is thrown, it is logged and the remaining
				// entries stay queued.
				mMaterialShowcaseViewRefList.clear();
			} catch (ConcurrentModificationException e) {
				TUtil.printException(e);
			}
		}
	}

	/**
	 * Returns false when tutorials are disabled, when any argument or mContext is null, or when
	 * the list is empty; otherwise it builds, starts and marks the tutorial fired, and returns
	 * true.
	 */
	public boolean showTutorialByCaseId(Activity activity, final String showcaseId, List<TTutorialSpotItem> tutorialSpotList) {
		TUtil.log("TutorialShowcaseManager", String.format("showTutorialByCaseId(%s)", showcaseId));
		if (!isTutorialEnabled || mContext == null || activity == null || showcaseId == null || tutorialSpotList == null) return false;

		// In portrait, any overlays still tracked from earlier tutorials are removed before the
		// new sequence starts; in landscape they are left in place.
		if (isPortrait(mContext)) dismissAllShowcaseViews();

		int tutorialSpotListSize = tutorialSpotList.size();

		if (tutorialSpotListSize > 0) {
			NeoMaterialShowcaseView tutorialShowCaseView;
			final MaterialShowcaseSequence tutorialSequence = new MaterialShowcaseSequence(activity);

			ShowcaseConfig config = new ShowcaseConfig();
			tutorialSequence.setConfig(config);
			// Fires once per dismissed item. It removes the matching weak reference; if none
			// matches, it drops the oldest queue entry instead, so the queue shrinks by one for
			// each dismissal.
			tutorialSequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {

				@Override
				public void onDismiss(MaterialShowcaseView refShowcaseView, int position) {
					WeakReference<MaterialShowcaseView> targetShowcaseViewRef = null;
					for (WeakReference<MaterialShowcaseView> testShowcaseViewRef : mMaterialShowcaseViewRefList) {
						if (testShowcaseViewRef != null && refShowcaseView.equals(testShowcaseViewRef.get())) {
							Log.w("TutorialShowcaseManager", String.format("onDismiss ref in cache found [%s] ", testShowcaseViewRef.get().hashCode()));
							targetShowcaseViewRef = testShowcaseViewRef;
							break;
						}
					}
					if (targetShowcaseViewRef != null) mMaterialShowcaseViewRefList.remove(targetShowcaseViewRef);
					else mMaterialShowcaseViewRefList.remove();
					TUtil.logError("TutorialShowcaseManager", String.format("showcaseId[%s] OnSequenceItemDismissedListener, remain size: %s", showcaseId, mMaterialShowcaseViewRefList.size()));
				}
			});


			for (int i = 0; i < tutorialSpotListSize; i++) {
				TTutorialSpotItem tutorialSpotItem = tutorialSpotList.get(i);
				View highLightedView = tutorialSpotItem.getHightLightView();
				String description = tutorialSpotItem.getDescription();
				int shapePadding = tutorialSpotItem.getShapePadding();
				int delay = tutorialSpotItem.getDelay();
				int maskColor = activity.getResources().getColor(R.color.bgTutorialDim);

				// Shape codes: 0 is no shape, 2 is a plain rectangle, 3 is a rounded rectangle
				// sized to the view, and any other value is a circle.
				switch (tutorialSpotItem.getShapeType()) {
					case 0:
						tutorialShowCaseView = new NeoMaterialShowcaseView.Builder(activity)
								.setTarget(highLightedView)
								.setContentText(description)
								.withoutShape()
								.setShapePadding(shapePadding)
								.setDelay(delay)
								.setDismissOnTouch(true)
								.setMaskColour(maskColor)
								.build();
						break;
					case 3:
						tutorialShowCaseView = new NeoMaterialShowcaseView.Builder(activity)
								.setTarget(highLightedView)
								.setContentText(description)
								.setShape(getRoundedRectangleShape(highLightedView, false))
								.setShapePadding(shapePadding)
								.setDelay(delay)
								.setDismissOnTouch(true)
								.setMaskColour(maskColor)
								.build();
						break;
					case 2:
						tutorialShowCaseView = new NeoMaterialShowcaseView.Builder(activity)
								.setTarget(highLightedView)
								.setContentText(description)
								.withRectangleShape()
								.setShapePadding(shapePadding)
								.setDelay(delay)
								.setDismissOnTouch(true)
								.setMaskColour(maskColor)
								.build();
						break;
					default:
						tutorialShowCaseView = new NeoMaterialShowcaseView.Builder(activity)
								.setTarget(highLightedView)
								.setContentText(description)
								.withCircleShape()
								.setShapePadding(shapePadding)
								.setDelay(delay)
								.setDismissOnTouch(true)
								.setMaskColour(maskColor)
								.build();
						break;
				}

				if (tutorialShowCaseView != null) {
					TextView tvTitle = (TextView) tutorialShowCaseView.findViewById(R.id.tv_title);
					// An empty title or content view is hidden so it takes no space in the content
					// box.
					if (tvTitle != null && tvTitle.getText().length() < 1) tvTitle.setVisibility(View.GONE);
					TextView tvContent = (TextView) tutorialShowCaseView.findViewById(R.id.tv_content);
					if (tvContent != null) {
						int horizontalPadding = Math.round(10 * mDensity);
						// Content padding is 10 dp on the left and 10 dp on the right, or 50 dp on
						// the right in tablet landscape; at density 2 that is 20 px and 100 px.
						int horizontalMargin = Math.round((isTabletLandscape(mContext) ? 50 : 10) * mDensity);
						tvContent.setTextSize(18.0f);
						tvContent.setGravity(tutorialSpotItem.getDescriptionTextGravity());
						tvContent.setPadding(horizontalPadding, 0, horizontalMargin, 0);
						if (tvContent.getText().length() < 1) tvContent.setVisibility(View.GONE);
					}
					// The extra-info block is added only when an extra title or an extra
					// description is non-empty, and a blank half is hidden on its own.
					if (AppUtil.isValidStr(tutorialSpotItem.getExtraTitle()) || AppUtil.isValidStr(tutorialSpotItem.getExtraDescription())) {
						tvContent = (TextView) tutorialShowCaseView.findViewById(R.id.tv_content);
						// Fixed width shared by the extra block and the content text: 250 dp, or
						// 320 dp in tablet landscape.
						int width = Math.round((isTabletLandscape(mContext) ? 320 : 250) * mDensity);
						LinearLayout llContentBox = (LinearLayout) tutorialShowCaseView.findViewById(R.id.content_box);
						if (llContentBox != null) {
							View detailLayout = LayoutInflater.from(mContext).inflate(R.layout.cell_tutorial_extra_info, null, false);
							if (detailLayout != null) {
								LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
								// The gravity is compared with ==, so only exactly RIGHT or LEFT
								// is honoured; a combined value such as RIGHT | CENTER_VERTICAL
								// falls through to CENTER_HORIZONTAL.
								if (tutorialSpotItem.getDescriptionTextGravity() == Gravity.RIGHT) {
									llLayoutParams.gravity = Gravity.RIGHT;
								}
								else if (tutorialSpotItem.getDescriptionTextGravity() == Gravity.LEFT) {
									llLayoutParams.gravity = Gravity.LEFT;
								}
								else {
									llLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
								}
								detailLayout.setLayoutParams(llLayoutParams);

								TextView extraTitle = detailLayout.findViewById(R.id.tvExtraTitle);
								if (extraTitle != null) {
									if (AppUtil.isValidStr(tutorialSpotItem.getExtraTitle())) {
										extraTitle.setText(tutorialSpotItem.getExtraTitle());
									}
									else {
										extraTitle.setVisibility(View.GONE);
									}
								}

								TextView extraDesc = detailLayout.findViewById(R.id.tvExtraDesc);
								if (extraDesc != null) {
									if (AppUtil.isValidStr(tutorialSpotItem.getExtraDescription())) {
										extraDesc.setText(tutorialSpotItem.getExtraDescription());
									}
									else {
										extraDesc.setVisibility(View.GONE);
									}
								}

								llContentBox.addView(detailLayout);
							}
						}

						if (tvContent != null) {
							// Aligns the content text with the extra block by giving it the same
							// width and position. It then replaces the earlier gravity and padding
							// with left gravity and zero padding.
							LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
							contentLayoutParams.width = width;
							if (tutorialSpotItem.getDescriptionTextGravity() == Gravity.RIGHT) {
								contentLayoutParams.gravity = Gravity.RIGHT;
							}
							else if (tutorialSpotItem.getDescriptionTextGravity() == Gravity.LEFT) {
								contentLayoutParams.gravity = Gravity.LEFT;
							}
							else {
								contentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
							}
							tvContent.setGravity(Gravity.LEFT); // overwrite
							tvContent.setPadding(0, 0, 0, 0);
						}
					}
					// Add skip button
					int paddingV = Math.round(5 * mDensity);
					int paddingH = Math.round(15 * mDensity);

					TextView tvSkipAllButton = new TextView(tutorialShowCaseView.getContext());
					// Items may supply their own layout params. Without them the button sits at
					// the bottom right; topMargin and, in tablet landscape, rightMargin are
					// applied to supplied params as well.
					RelativeLayout.LayoutParams rllp = tutorialSpotItem.getSkipAllButtonRelativeLayoutLayoutParams();
					if (rllp == null) {
						rllp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT
						);
						rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					rllp.topMargin = Math.round(25 * mDensity);
					if (isTabletLandscape(mContext)) rllp.rightMargin = Math.round(50 * mDensity);
					tvSkipAllButton.setLayoutParams(rllp);
					tvSkipAllButton.setText(R.string.xd_register_skip);
					tvSkipAllButton.setTextColor(mContext.getResources().getColor(R.color.white));
					tvSkipAllButton.setTextSize(18.0f);
					tvSkipAllButton.setGravity(Gravity.CENTER);
					tvSkipAllButton.setPadding(paddingH, paddingV, paddingH, paddingV);
					tvSkipAllButton.setBackgroundResource(R.drawable.bg_round_transparent_stroke_white);
					tvSkipAllButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes every tracked overlay, not only this sequence's.
							dismissAllShowcaseViews();
						}
					});

					int paddingAll = Math.round(10 * mDensity);

					// The button is wrapped in a full-size RelativeLayout with 10 dp padding so
					// its alignment rules position it within the whole overlay.
					RelativeLayout rl = new RelativeLayout(tutorialShowCaseView.getContext());
					rl.setPadding(paddingAll, paddingAll, paddingAll, paddingAll);
					rl.addView(tvSkipAllButton);

					FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					tutorialShowCaseView.addView(rl, flp);

 				}

				if (tutorialShowCaseView != null) {
					// The same view is tracked weakly in the queue and handed to the sequence, so
					// the onDismiss listener can later find it by equality.
					mMaterialShowcaseViewRefList.add(new WeakReference<>(tutorialShowCaseView));
					tutorialSequence.addSequenceItem(tutorialShowCaseView);
				}
			}
			tutorialSequence.start();
			// The tutorial is marked fired as soon as the sequence starts, before the user has
			// gone through it.
			PrefUtil.setBoolean(activity, PREF_FILENAME, showcaseId, true);
			return true;
		}
		return false;
	}
}

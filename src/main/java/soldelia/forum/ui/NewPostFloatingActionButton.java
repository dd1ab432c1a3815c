/*
 * Shows a floating button that opens the post-creation screen for the forum id in mFid, and slides
 * the button off-screen and back as a list scrolls. On a click it first checks, when
 * Feature.RESTRICT_ACCESS_BY_FID is on, whether the stored member is banned in that forum, and
 * stops there if so. Otherwise it picks a screen name, builds an Intent and hands it to
 * NaviManager.viewPostCreate together with mForumDetails, which onInitDone fills in. show and hide
 * both go through animateView, which shares one animator field so a new animation cancels the
 * running one. The scroll listener calls hide and show once the scrolled distance passes a
 * threshold.
 */
package soldelia.forum.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.app.R;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TMember;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

public class NewPostFloatingActionButton extends FloatingActionButton implements ForumDetailsManager.Callbacks {
    public static final String TAG = NewPostFloatingActionButton.class.getSimpleName();
    public static final int ANIMATION_DURATION = 200;

    /**
     * A null id selects the home screen name; the "fid" extra is added only when
     * AppUtil.isValidStr accepts the id.
     */
    public String mFid;
    /**
     * Handed to viewPostCreate on each click; Post unless a caller changes it.
     */
    public ForumDetailsManager.PostType mPostType = ForumDetailsManager.PostType.Post;
    /**
     * Null until a successful onInitDone stores it; each click passes whatever value is current.
     */
    public TForum mForumDetails;
    /**
     * The translationY that show returns to; hide always slides to the fixed offset computed in
     * animateView.
     */
    public float mInitTranslationY = 0;
    public OnClickListener mOnClickListener;
    /**
     * Last animator started by animateView, kept so the next call can cancel it before starting
     * its own.
     */
    private Animator mAnimator;
    /**
     * Passes null as the last argument to ABTestManager, so only the type, reason and fid vary.
     */
    public void generalLog_NewThreadOrPostWarning(String threadORpost, String reason, String fid) {
        ABTestManager.addGeneralLog_NewThreadOrPostWarning(getContext(), threadORpost, reason, fid, null);
    }

    public NewPostFloatingActionButton(Context context) {
        super(context);
        // Each of the three constructors installs this same listener, so any change must be made
        // in all three copies.
        this.setOnClickListener(mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                TUtil.log(TAG, String.format("setOnClickListener() fid: %s", mFid));
                // Members banned in this forum may not start a new thread here.
                if(Feature.RESTRICT_ACCESS_BY_FID) {
                    MyInfoManager myInfoManager = MyInfoManager.getInstance(getContext());
                    TMember tMember = myInfoManager.getMemberInfo();
                    // With no member info the ban check is skipped and the click goes on to
                    // navigation.
                    if(tMember != null && tMember.isBanned(getFid())) {
                        ForumUserRightManager.showUserDisabledReply(v.getContext());
                        generalLog_NewThreadOrPostWarning(AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_THREAD,
                                AB_GeneralLog.VALUE_TR_DES_REASON_BANNED_BY_FID, getFid());
                        // Returning here skips navigation, so a banned member sees only the
                        // disabled-reply message.
                        return;
                    }
                }

                // Any non-null mFid picks the thread-list name, even one that isValidStr rejects
                // and that is then left out of the intent.
                String screenname = ((mFid != null) ? getContext().getString(R.string.xd_ga_threadList) :
                        getContext().getString(R.string.xd_ga_screen_home));

                // With any other context the click does nothing after the ban check.
                if (getContext() instanceof Activity) {
                    Intent postCreateIntent = new Intent();
                    if (AppUtil.isValidStr(mFid)) {
                        postCreateIntent.putExtra("fid", mFid);
                    }
                    // The button itself, which implements ForumDetailsManager.Callbacks, is passed
                    // along with the other values.
                    NaviManager.viewPostCreate((Activity) getContext(), postCreateIntent, screenname, mFid,
                            mForumDetails, mPostType, NewPostFloatingActionButton.this);
                }
            }
        });
    }

    public NewPostFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same click behavior as the one-argument constructor.
        this.setOnClickListener(mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                TUtil.log(TAG, String.format("setOnClickListener() fid: %s", mFid));

                // Members banned in this forum may not start a new thread here.
                if(Feature.RESTRICT_ACCESS_BY_FID) {
                    MyInfoManager myInfoManager = MyInfoManager.getInstance(getContext());
                    TMember tMember = myInfoManager.getMemberInfo();
                    if(tMember != null && tMember.isBanned(getFid())) {
                        ForumUserRightManager.showUserDisabledReply(v.getContext());
                        generalLog_NewThreadOrPostWarning(AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_THREAD,
                                AB_GeneralLog.VALUE_TR_DES_REASON_BANNED_BY_FID, getFid());
                        return;
                    }
                }

                String screenname = ((mFid != null) ? getContext().getString(R.string.xd_ga_threadList) :
                        getContext().getString(R.string.xd_ga_screen_home));

                if (getContext() instanceof Activity) {
                    Intent postCreateIntent = new Intent();
                    if (AppUtil.isValidStr(mFid)) {
                        postCreateIntent.putExtra("fid", mFid);
                    }
                    NaviManager.viewPostCreate((Activity) getContext(), postCreateIntent, screenname, mFid,
                            mForumDetails, mPostType, NewPostFloatingActionButton.this);
                }
            }
        });
    }

    public NewPostFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same click behavior as the one-argument constructor.
        this.setOnClickListener(mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                TUtil.log(TAG, String.format("setOnClickListener() fid: %s", mFid));

                // Members banned in this forum may not start a new thread here.
                if(Feature.RESTRICT_ACCESS_BY_FID) {
                    MyInfoManager myInfoManager = MyInfoManager.getInstance(getContext());
                    TMember tMember = myInfoManager.getMemberInfo();
                    if(tMember != null && tMember.isBanned(getFid())) {
                        ForumUserRightManager.showUserDisabledReply(v.getContext());
                        generalLog_NewThreadOrPostWarning(AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_THREAD,
                                AB_GeneralLog.VALUE_TR_DES_REASON_BANNED_BY_FID, getFid());
                        return;
                    }
                }

                String screenname = ((mFid != null) ? getContext().getString(R.string.xd_ga_threadList) :
                        getContext().getString(R.string.xd_ga_screen_home));

                if (getContext() instanceof Activity) {
                    Intent postCreateIntent = new Intent();
                    if (AppUtil.isValidStr(mFid)) {
                        postCreateIntent.putExtra("fid", mFid);
                    }
                    NaviManager.viewPostCreate((Activity) getContext(), postCreateIntent, screenname, mFid,
                            mForumDetails, mPostType, NewPostFloatingActionButton.this);
                }
            }
        });
    }

    public String getFid() {
        return mFid;
    }

    public float getInitTranslationY() {
        return mInitTranslationY;
    }

    public final void animateView(final boolean open) {
        // Distance the button slides down when it is hidden.
        final int translationY = TUtil.convertDipToPx(getContext(), ANIMATION_DURATION);
        if (mAnimator != null) {
            // Cancelling fires the old animator's end callback, so a cancelled hide sets INVISIBLE
            // at this point; the VISIBLE call below runs after it and wins.
            mAnimator.cancel();
        }
        // Needed for show, since a finished hide left the view INVISIBLE.
        setVisibility(View.VISIBLE);
        // Only the end value is given, so the animation starts from the current translationY, and
        // an interrupted slide continues from where it stopped.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                open ? mInitTranslationY : translationY);
        if(open) {
            animator.setInterpolator(new OvershootInterpolator());
        }
        else {
            animator.setInterpolator(new DecelerateInterpolator());
        }
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a hide ends invisible; after a show the view stays VISIBLE.
                if(!open) {
                    // Hide the view so that it no longer receives clicks.
                    setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator = animator;
        animator.start();
    }

    /**
     * Replaces FloatingActionButton's own hide with the slide-down animation.
     */
    @Override
    public void hide() {
        animateView(false);
    }

    @Override
    public void onInitDone(boolean isSuccess, TForum tForum, VolleyError error) {
        String msg = String.format("onInitDone() success: %s", isSuccess);
        if(isSuccess) {
            TUtil.log(TAG, msg);
            mForumDetails = tForum;
        }
        else {
            TUtil.logError(TAG, msg);
        }
    }

    public void setFid(String fid) {
        mFid = fid;
    }

    public void setInitTranslationY(float initTranslationY) {
        mInitTranslationY = initTranslationY;
    }

    /**
     * Replaces FloatingActionButton's own show with the slide-up animation.
     */
    @Override
    public void show() {
        animateView(true);
    }

    public RecyclerView.OnScrollListener getOnScrolListenerForRecyclerView() {
        // Uses 200 as the threshold, compared against summed dy values in pixels.
        return getOnScrolListenerForRecyclerView(ANIMATION_DURATION);
    }

    public RecyclerView.OnScrollListener getOnScrolListenerForRecyclerView(final int scrollThreshold) {
        return new RecyclerView.OnScrollListener() {
            // The state lives in each returned listener, so every RecyclerView needs its own
            // listener from this method.
            private int scrollDist = 0;
            private boolean isVisible = true;
            // A zero or negative threshold falls back to 200.
            private final int mScrollThreshold = (scrollThreshold <= 0) ? ANIMATION_DURATION : scrollThreshold;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Track the scroll distance only while the button is not shifted upwards.
                if(getTranslationY() >= 0) {
                    // The check runs before this event's dy is added, so the switch happens on the
                    // event after the sum passes the threshold. Example with 200: dy of 80 four
                    // times gives sums 80, 160 and 240, and the fourth event hides the button and
                    // resets the sum to 0.
                    if (isVisible && scrollDist > mScrollThreshold) {
                        hide();
                        scrollDist = 0;
                        isVisible = false;
                    } else if (!isVisible && scrollDist < -mScrollThreshold) {
                        show();
                        scrollDist = 0;
                        isVisible = true;
                    }

                    // Only movement that would change the state is counted; scrolling the other
                    // way is ignored, so it does not reduce the sum.
                    if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
                        scrollDist += dy;
                    }
                }
                else {
                    // A negative translationY means the button sits above its resting place, so
                    // counting restarts and the button is treated as visible.
                    scrollDist = 0;
                    isVisible = true;
                }
            }
        };
    }
}

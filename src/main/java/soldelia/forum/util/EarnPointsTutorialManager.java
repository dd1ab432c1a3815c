/*
 * Runs the closing screen of an earn-points tutorial. fireFinishApi reports completion to
 * TPhoneService. On success, fireShowupCongratsView adds a congratulation overlay to a
 * caller-supplied root and animates an experience bar from the member's credits to credits plus
 * 10. When that passes 50, LevelUpAnimatorListener chains delayed steps that reveal a badge,
 * rescale the bar and swap the level titles. The steps share state through instance fields
 * (handler, dialogView, imgLevel, the two title views, member), so the listener only works after
 * fireShowupCongratsView has filled them. shouldFeatureOn gates the tutorial, and a static
 * GALoggingParam holds four analytics flags.
 */
package soldelia.forum.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import soldelia.ad.R;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;

/**
 * getInstance hands out one shared instance, but the constructor is public, so callers can also
 * build separate ones.
 */
public class EarnPointsTutorialManager {

    /**
     * Context given at construction; every animation helper and shouldFeatureOn return early when
     * it is null.
     */
    public Context ctx;
    public View dialogView;
    /**
     * Created with the instance, so it posts to the Looper of the constructing thread; every
     * delayed step of the congrats sequence runs through it.
     */
    public Handler handler = new Handler();
    /**
     * Badge view built by setUpLevelUpView and later revealed by scaleLevelUpImg from the
     * listener.
     */
    public ImageView imgLevel;
    /**
     * Title views looked up in fireShowupCongratsView; the level-up chain rewrites and re-pops
     * them.
     */
    public TextView tvCurrentLevel;
    public TextView tvNextLevel;
    /**
     * Single shared instance created lazily by getInstance.
     */
    public static EarnPointsTutorialManager mEarnPointsTutorialManager;

    /**
     * Static, so every instance reads and resets the same flag set.
     */
    public static GALoggingParam gaParam = new GALoggingParam();

    /**
     * Eight seconds, in milliseconds.
     */
    public static final int BLINK_DELAY = 8 * 1000;
    /**
     * Member snapshot taken in fireFinishApi before the request; the congrats view reads credits
     * and group title from it.
     */
    public TMember member;

    public EarnPointsTutorialManager(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; once it exists, the ctx
     * argument of later calls is ignored.
     */
    public static synchronized EarnPointsTutorialManager getInstance(Context ctx) {
        if (mEarnPointsTutorialManager == null) {
            mEarnPointsTutorialManager = new EarnPointsTutorialManager(ctx);
        }
        return mEarnPointsTutorialManager;
    }


    /**
     * Builds a one-shot frame animation of five frames: id1 for 500 ms, then id2, id1, id2, id1
     * for 200 ms each. That totals 1300 ms and ends on id1. It is installed as the view background
     * and then started.
     */
    public void anim(Activity activity, View view, int id1, int id2) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(activity.getResources().getDrawable(id1), 500);
        animationDrawable.addFrame(activity.getResources().getDrawable(id2), 200);
        animationDrawable.addFrame(activity.getResources().getDrawable(id1), 200);
        animationDrawable.addFrame(activity.getResources().getDrawable(id2), 200);
        animationDrawable.addFrame(activity.getResources().getDrawable(id1), 200);
        view.setBackgroundDrawable(animationDrawable);
        animationDrawable.setOneShot(true);
        animationDrawable.start();
    }

    /**
     * Does nothing for a null activity. Otherwise it shows the wait dialog and sends
     * finishTutorial tagged "user_new_tutorial". On success the wait dialog stays up until
     * fireShowupCongratsView closes it one second later. On error it is closed at once and an
     * error dialog shown.
     */
    public void fireFinishApi(final FragmentActivity activity, final ViewGroup root) {

        if (activity == null) {
            return;
        }

        AppUtil.showWaitDialog(activity);

        member = MyInfoManager.getInstance(activity).getMemberInfo();
        TPhoneService.newInstance(activity).finishTutorial(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                TStatusWrapper statusWrapper = (TStatusWrapper) response;
                GAHelper.log_click_on_earnpoints_tutorial_completed_successfully(activity);
                // Congrats overlay follows only a successful response.
                fireShowupCongratsView(activity, root);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtil.closeWaitDialog();
                AppUtil.showSimpleErrorDialog(activity, error);
                // For service-status errors, a second dialog with the server message is shown; its
                // confirm button finishes the activity.
                if (error != null && (error instanceof NWServiceStatusError)) {
                    String errMsg = VolleyErrorHelper.getMessage(error, activity);
                    new AlertDialog.Builder(activity)
                            .setMessage(errMsg)
                            .setPositiveButton(activity.getString(soldelia.forum.app.R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    activity.supportFinishAfterTransition();
                                }
                            })
                            .show();
                }
            }
        }, "user_new_tutorial");
    }

    // Runs the level-up sequence once the progress passes the first level
    private class LevelUpAnimatorListener extends AnimatorListenerAdapter {

        /**
         * Bar value this animation ended on; values above 50 carry over into the next level.
         */
        private int progress;
        /**
         * True only for the first bar animation; the chained animation passes false, so its end
         * ends the chain.
         */
        private boolean isLevelUp;
        private ProgressBar pbExp;

        public LevelUpAnimatorListener(int progress, boolean isLevelUp,ProgressBar pbExp){
            this.progress = progress;
            this.isLevelUp = isLevelUp;
            this.pbExp = pbExp;
        }


        /**
         * Example: 45 credits give progress 55, and 55 - 50 = 5 > 0, so the chain runs. At +300 ms
         * the badge pops. At +700 ms more the bar resets and the title fades. At +500 ms more the
         * title changes and the bar animates to 5. At +800 ms more the next title pops. With 40
         * credits, progress is 50 and nothing happens.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            animation.cancel();

            if (((progress-50) > 0) && isLevelUp) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TUtil.log("1.1 handler postDelayed");
                        scaleLevelUpImg(imgLevel);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                TUtil.log("2 handler postDelayed");

                                // Next level uses a 150 scale; the bar restarts at 0 before
                                // climbing to the carried-over remainder.
                                pbExp.setMax(150);
                                pbExp.setProgress(0);
                                // Fades the current title over 300 ms after a 200 ms offset.
                                Animation collapse = new AlphaAnimation(1, 0);
                                collapse.setInterpolator(new AccelerateInterpolator());
                                collapse.setStartOffset(200);
                                collapse.setDuration(300);
                                tvCurrentLevel.setAnimation(collapse);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        TUtil.log("3 handler postDelayed");

                                        // Hidden first so showByPopupAnim can make it visible
                                        // again with the popup effect.
                                        tvCurrentLevel.setVisibility(View.INVISIBLE);
                                        tvCurrentLevel.setText("一星級會員");
                                        showByPopupAnim(tvCurrentLevel);
                                        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(pbExp, "progress", progress-50);
                                        progressAnimator.setStartDelay(500);
                                        progressAnimator.setDuration(200);
                                        progressAnimator.setInterpolator(new DecelerateInterpolator());
                                        // false here keeps this second animation from re-entering
                                        // the level-up branch.
                                        progressAnimator.addListener(new LevelUpAnimatorListener(progress-50, false,pbExp));
                                        progressAnimator.start();


                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                TUtil.log("4 handler postDelayed");
                                                tvNextLevel.setText("二星級會員");
                                                showByPopupAnim(tvNextLevel);
                                            }
                                        },800);


                                    }
                                },500);

                            }
                        },700);
                    }
                }, 300);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
        }
    }

    /**
     * Inflates the overlay without a parent. All lookups, layout and animation are posted 1000 ms
     * later, at which point the wait dialog closes and the overlay is attached to root. Nothing
     * happens for a null activity.
     */
    private void fireShowupCongratsView(final FragmentActivity activity, final ViewGroup root) {

        if (activity != null) {

            dialogView =
                    LayoutInflater.from(activity).inflate(soldelia.forum.app.R.layout.dialog_earn_points_tutorial_finished, null);

            final RelativeLayout rlRoot = (RelativeLayout) dialogView.findViewById(R.id.root);
            // Setting even a null click listener makes the root clickable, so taps on the overlay
            // are consumed instead of reaching views beneath it.
            rlRoot.setOnClickListener(null);

            ImageView imgPeach = (ImageView)dialogView.findViewById(soldelia.forum.app.R.id.imgPeach);
            // Static placeholder shows until Glide has the animated GIF ready.
            Glide.with(activity)
                    .load(soldelia.forum.app.R.drawable.earnpoints_tutorial_success_gif)
                    .asGif()
                    .placeholder(soldelia.forum.app.R.drawable.earnpoints_tutorial_success)
                    .into(imgPeach);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtil.closeWaitDialog();
                    // Overlay fills the root; views are looked up only after it is attached.
                    root.addView(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    if (dialogView != null) {

                        final RelativeLayout fakeDialog = (RelativeLayout) dialogView.findViewById(soldelia.forum.app.R.id.rlFakeDialog);
                        showByPopupAnim(fakeDialog,500);

                        // Dialog box is 300 x 220 dp, centred. On tablets its top margin is half
                        // the screen height (800 dp screen gives a 400 dp margin). On phones it
                        // sits above imgTips with a 40 dp bottom margin.
                        int w = (int) DeviceUtil.dp2px(activity, 300);
                        int h = (int) DeviceUtil.dp2px(activity, 220);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(w, h));
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        int top = 0;
                        int bottom = 0;
                        if (DeviceUtil.isTablet(activity)) {
                            int screenHeightDp = DeviceUtil.getScreenHeightDp(activity);
                            top = (int) DeviceUtil.dp2px(activity, screenHeightDp / 2);
                        } else {
                            layoutParams.addRule(RelativeLayout.ABOVE, soldelia.forum.app.R.id.imgTips);
                            bottom = (int) DeviceUtil.dp2px(activity, 40);
                        }
                        layoutParams.setMargins(0, top, 0, bottom);
                        fakeDialog.setLayoutParams(layoutParams);

                        TextView tvStatement = (TextView) dialogView.findViewById(soldelia.forum.app.R.id.tvCongratsStatement);
                        tvStatement.setText(activity.getString(soldelia.forum.app.R.string.xd_earnPoints_congrats));
                        tvCurrentLevel = (TextView)dialogView.findViewById(soldelia.forum.app.R.id.tvCurrentLevel);
                        tvNextLevel = (TextView)dialogView.findViewById(soldelia.forum.app.R.id.tvNextLevel);

                        TextView tvConfirm = (TextView) dialogView.findViewById(soldelia.forum.app.R.id.tvConfirm);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reports RESULT_OK to the caller before finishing with the
                                // transition.
                                activity.setResult(android.app.Activity.RESULT_OK);
                                activity.supportFinishAfterTransition();
                            }
                        });

                        ProgressBar pbExp = (ProgressBar) dialogView.findViewById(soldelia.forum.app.R.id.pbExp);
                        // First level spans 0 to 50 credits; credits are parsed with
                        // NumberUtil.parseInt.
                        pbExp.setMax(50);
                        pbExp.setProgress(NumberUtil.parseInt(member.getCredits()));
                        tvCurrentLevel.setText(member.getGrouptitle());
                        tvNextLevel.setText("一星級會員");

                        int curCredit = NumberUtil.parseInt(member.getCredits());
                        // Completing the tutorial is shown as a 10-credit gain.
                        int progress = curCredit + 10;

                        TUtil.log("earnpointsManager user credit : " + curCredit);
                        TUtil.log("earnpointsManager progress : " + progress);

                        // The badge is attached only after fakeDialog's first layout, so it starts
                        // invisible until the level-up chain reveals it.
                        imgLevel = setUpLevelUpView(ctx,fakeDialog,rlRoot);
                        imgLevel.setVisibility(View.INVISIBLE);

                        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(pbExp, "progress", progress );
                        // Starts 1100 ms after attaching, after the 500 ms popup offset of the
                        // box, so the bar moves once the box is visible.
                        progressAnimator.setStartDelay(1100);
                        progressAnimator.setDuration(200);
                        progressAnimator.setInterpolator(new DecelerateInterpolator());
                        progressAnimator.addListener(new LevelUpAnimatorListener(progress,true,pbExp));
                        progressAnimator.start();

                    }
                }
            }, 1000);

        }
    }

    /**
     * Returns the badge image at once, but attaches it to rlRoot only on fakeDialog's first global
     * layout, when its position is known. The listener removes itself, so this runs once. The
     * badge is a 95 dp square (45*2+5) placed 35 dp left of and above the dialog's x/y. It returns
     * null when ctx is null.
     */
    private ImageView setUpLevelUpView(final Context context,final RelativeLayout fakeDialog,final RelativeLayout rlRoot){

        if(ctx == null){
            return null;
        }

        TUtil.log("dialog setUpLevelUpView");
        final ImageView imgLevel = new ImageView(context);
        imgLevel.setImageDrawable(context.getResources().getDrawable(soldelia.forum.app.R.drawable.earnpoints_tutorial_levelup));

        ViewTreeObserver vto = fakeDialog.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fakeDialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                TUtil.log(String.format("dialog x %s , y %s",(int)fakeDialog.getX(),(int)fakeDialog.getY()));
                TUtil.log(String.format("dialog left %s , top %s",fakeDialog.getLeft(),fakeDialog.getTop()));
                int cellSize = (int)DeviceUtil.dp2px(context,45*2+5);
                RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(cellSize,cellSize);
                cellParams.setMargins((int) fakeDialog.getX() - (int)DeviceUtil.dp2px(context,35), (int)fakeDialog.getY() - (int)DeviceUtil.dp2px(context,35), 0, 0);
                imgLevel.setLayoutParams(cellParams);
                rlRoot.addView(imgLevel);
            }
        });

        return imgLevel;
    }

    /**
     * Makes the view visible, then shrinks it from 2x to 1x over 700 ms with an overshoot
     * interpolator. The float pivot arguments are absolute pixels near the view's top-left.
     * fillAfter false leaves the view at normal size afterward.
     */
    public void scaleLevelUpImg(View v){

        if(ctx == null){
            return;
        }

        if (v != null) {
            v.setVisibility(View.VISIBLE);
            if (ctx != null) {
                ScaleAnimation translateAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, -0.5f, 1.0f);
                translateAnimation.setDuration(700);
                translateAnimation.setFillAfter(false);
                translateAnimation.setInterpolator(ctx, android.R.anim.overshoot_interpolator);
                v.startAnimation(translateAnimation);
            }
        }
    }

    /**
     * Returns true only when there is a context, AppUtil.isUwantsApp is false, the
     * "user_new_tutorial" feature is on, a member is stored, and its tutorial field is non-null
     * and not "1" after TUtil.Null2Str. Every other case returns false.
     */
    public boolean shouldFeatureOn() {

        if(ctx == null || AppUtil.isUwantsApp()){
            return false;
        }

        if (FeatureManager.shouldFeatureOn(ctx, "user_new_tutorial")) {
            TUtil.log("earnpointsmanager shouldFeatureOn true");
            // Reads the member fresh, independent of the field set by fireFinishApi.
            TMember member = MyInfoManager.getInstance(ctx).getMemberInfo();
            if (member != null) {
                if(member.getUserNewTutorial() == null){
                    return false;
                }else{
                    return !"1".equals(TUtil.Null2Str(member.getUserNewTutorial()));
                }
            }else{
                return false;
            }
        }else{
            TUtil.log("earnpointsmanager shouldFeatureOn false");
            return false;
        }
    }

    /**
     * Popup with a 100 ms start offset.
     */
    public void showByPopupAnim(View v){
        showByPopupAnim(v,100);
    }


    /**
     * Makes the view visible and runs a 200 ms overshoot scale from 0.9x to 1.2x. The pivot floats
     * are absolute pixels. Without fillAfter, the view returns to normal size.
     */
    public void smallPop(View v){

        if(ctx == null){
            return;
        }

        if (v != null) {
            v.setVisibility(View.VISIBLE);
            if (ctx != null) {
                ScaleAnimation translateAnimation = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f, 0.5f, 0.5f);
                translateAnimation.setDuration(200);
                translateAnimation.setStartOffset(0);
                translateAnimation.setFillAfter(false);
                translateAnimation.setInterpolator(ctx, android.R.anim.overshoot_interpolator);
                v.startAnimation(translateAnimation);
            }
        }
    }

    /**
     * Makes the view visible, then plays the overscale_showup animation resource after delay
     * milliseconds. It does nothing when ctx or v is null.
     */
    public void showByPopupAnim(View v, int delay) {

        if(ctx == null){
            return;
        }

        if (v != null) {
            v.setVisibility(View.VISIBLE);
            if (ctx != null) {
                Animation popupAnim = AnimationUtils.loadAnimation(ctx, soldelia.forum.app.R.anim.overscale_showup);
                popupAnim.setStartOffset(delay);
                v.startAnimation(popupAnim);
            }
        }
    }


    public GALoggingParam getGaParam(){
        return gaParam;
    }

    /**
     * Sets all four flags back to "n", their initial values.
     */
    public void resetGAParam(){
        getGaParam().setIsFidSelected("n");
        getGaParam().setIsTitleFilled("n");
        getGaParam().setIsContentFilled("n");
        getGaParam().setIsReplyFilled("n");
    }

    /**
     * Four string flags for analytics, each starting as "n"; a single static instance is shared
     * through gaParam.
     */
    public static class GALoggingParam {

        public String isFidSelected = "n";
        public String isTitleFilled = "n";
        public String isContentFilled = "n";
        public String isReplyFilled = "n";


        public String getIsContentFilled() {
            return isContentFilled;
        }

        public String getIsFidSelected() {
            return isFidSelected;
        }

        public String getIsReplyFilled() {
            return isReplyFilled;
        }

        public String getIsTitleFilled() {
            return isTitleFilled;
        }

        public void setIsContentFilled(String isContentFilled) {
            this.isContentFilled = isContentFilled;
        }

        public void setIsFidSelected(String isFidSelected) {
            this.isFidSelected = isFidSelected;
        }

        public void setIsReplyFilled(String isReplyFilled) {
            this.isReplyFilled = isReplyFilled;
        }

        public void setIsTitleFilled(String isTitleFilled) {
            this.isTitleFilled = isTitleFilled;
        }
    }

}

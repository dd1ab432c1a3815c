/*
 * Shows one achievement, passed in as a serialized TAchievement extra, on a centered card with its
 * icon, title, aim and achiever count. onCreate picks one of three display states: inactive,
 * achieved with a date and a badge that appears after a delay with a zoom, or in progress with a
 * progress bar. Card margins and the badge position depend on the measured layout, so they are set
 * in a one-shot global layout listener on the first pass where the card has height. Tapping the
 * exit icon or the root view closes the screen through onBackPressed.
 */
package soldelia.forum.app;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import soldelia.forum.dto.TAchievement;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

public class AchievementDetailActivity extends BaseActivity {
    public static final String KEY_BUNDLE_ACHIEVEMENT = "KEY_BUNDLE_ACHIEVEMENT";
    public RelativeLayout rootView;
    public RelativeLayout progressWrapper; //hide when achievement finish
    public LinearLayout dialogWrapper, iconWrapper;
    public ImageView imgAchievementIcon, imgStatus, imgCircle, imgExit, imgAchieved;
    public ProgressBar progressBar;
    public TextView tvTitle, tvDesc, tvPeopleAchieved, tvNum_progress, tvNum_total, tvDate;
    /**
     * Stays null when the extra is missing; in that case only the views are looked up, and no
     * content, sizing or click handling is set up.
     */
    public TAchievement mAchievement;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_details);
        // Phones are locked to portrait on every release except Android 8.0 (API 26), where no
        // orientation is requested; tablets keep rotation and get a density adjustment instead.
        if (!DeviceUtil.isTablet(this)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) { // 8.0
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            DeviceUtil.fixScreenDensityIfPossible(this);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_BUNDLE_ACHIEVEMENT)) {
            mAchievement = (TAchievement) getIntent().getExtras().getSerializable(KEY_BUNDLE_ACHIEVEMENT);
        }
        if (mAchievement != null) {
            TUtil.log("AchievementDetailActivity mAchievement : " + GsonHelper.getGson().toJson(mAchievement));
        }
        imgAchievementIcon=  findViewById(R.id.imgAchievementIcon);
        imgExit=  findViewById(R.id.imgExit);
        imgAchieved=  findViewById(R.id.imgAchieved);
        imgStatus=  findViewById(R.id.imgStatus);
        tvTitle=  findViewById(R.id.tvTitle);
        tvDesc=  findViewById(R.id.tvDesc);
        tvPeopleAchieved=  findViewById(R.id.tvPeopleAchieved);
        tvNum_progress =  findViewById(R.id.tvNum_progress);
        tvNum_total =  findViewById(R.id.tvNum_total);
        tvDate =  findViewById(R.id.tvAchievedDate);
        imgCircle =  findViewById(R.id.imgCircle);
        progressBar = findViewById(R.id.progressBar);
        progressWrapper = findViewById(R.id.progressWrapper);
        dialogWrapper = findViewById(R.id.detailContainer);
        iconWrapper = findViewById(R.id.iconWrapper);
        rootView = findViewById(R.id.rootView);
        if  (mAchievement != null) {
            // Only the string "1" counts as achieved; any other value, including null, selects the
            // off icon.
            boolean onState = "1".equals(mAchievement.getAchieved());
            String icon = onState ? mAchievement.getOnIcon() : mAchievement.getOffIcon();
            Glide.with(getApplicationContext())
                    .load(icon)
                    .asBitmap()
                    .centerCrop()
                    .into(imgAchievementIcon);
            // The badge and the glow background are cleared before the state branches, so only the
            // achieved branch shows them again.
            imgAchieved.setVisibility(View.GONE);
            iconWrapper.setBackground(null);
            boolean achieveCompleted = false;
            // The inactive check runs first, so an inactive achievement hides progress and the
            // achiever count even when achieved is "1".
            if ("0".equals(mAchievement.getActive())) { //inactive
                progressWrapper.setVisibility(View.GONE);
                tvPeopleAchieved.setVisibility(View.GONE);
                imgStatus.setVisibility(View.VISIBLE);
            } else if ("1".equals(mAchievement.getAchieved())) { //achieved/"on"
                progressWrapper.setVisibility(View.GONE);
                tvDate.setVisibility(View.VISIBLE);
                // The date shown is the text before the first space of the achieve datetime; the
                // value must contain a space, since indexOf returns -1 otherwise and substring
                // throws.
                tvDate.setText(getResources().getString(R.string.xd_achievementDetail_achievedDate, mAchievement.getAchieveDatetime().substring(0, mAchievement.getAchieveDatetime().indexOf(" "))));
                imgCircle.setImageResource(R.drawable.achievement_finished_circle);
                iconWrapper.setBackground(getResources().getDrawable(R.drawable.achievement_finished_light));
                achieveCompleted = true;
            } else {  //on going
                progressWrapper.setVisibility(View.VISIBLE);
                tvDate.setVisibility(View.GONE);
                tvNum_progress.setText(mAchievement.getProgressCount());
                tvNum_total.setText(mAchievement.getAchieveCount());
                int maxVal, currentVal;
                //special handling for count=1 where progress could be 0-1
                if (NumberUtil.parseInt(mAchievement.getAchieveCount()) == 1 ) {
                    // Example: a count of 1 with progress "0.35" gives max 100 and progress 35, so
                    // fractional progress still moves the bar.
                    maxVal = 100;
                    currentVal = Math.round(NumberUtil.parseFloat(mAchievement.getProgressCount()) * 100);
                } else {
                    // Example: a count of 10 with progress "3.6" gives max 10 and progress 4,
                    // because Math.round rounds to the nearest int.
                    maxVal = NumberUtil.parseInt(mAchievement.getAchieveCount());
                    currentVal = Math.round(NumberUtil.parseFloat(mAchievement.getProgressCount()));
                }
                // Max is set before progress so that the new value is clamped against the new max
                // rather than the bar's previous max.
                progressBar.setMax(maxVal);
                progressBar.setProgress(currentVal);

                imgCircle.setImageResource(R.drawable.achievement_progress_circle);
                achieveCompleted = false;
            }

            tvTitle.setText(mAchievement.getName());
            tvDesc.setText(mAchievement.getAim());
            tvPeopleAchieved.setText(getResources().getString(R.string.xd_achievementDetail_num_achievedMember, mAchievement.getAchievedUserCount()));

            //adjust size
            final boolean finalAchieveCompleted = achieveCompleted;
            dialogWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes before the card has any height are ignored, and the listener
                    // stays attached until a pass with height arrives.
                    if (dialogWrapper.getMeasuredHeight() > 0) {
                        // Each side margin is the screen width divided by scale: 6 on phones, 4 on
                        // tablets in portrait and 3 in landscape; for example, a 1080 px wide
                        // phone gets 180 px per side, leaving a 720 px card.
                        float scale = 6.0F;
                        if (DeviceUtil.isTablet(AchievementDetailActivity.this)) {
                            scale = DeviceUtil.isPortraitMode(AchievementDetailActivity.this) ? 4.0F : 3.0F;
                        }
                        RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int iconMarginPx = (int) DeviceUtil.dp2px(AchievementDetailActivity.this, 150);
                        int marginPx = (int) (DeviceUtil.getScreenWidthPx(AchievementDetailActivity.this) / scale);
                        // -1 is RelativeLayout.TRUE, which switches the centering rule on.
                        rootParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        rootParam.setMargins(marginPx, 0, marginPx, 0);
                        dialogWrapper.setLayoutParams(rootParam);
                        TUtil.log("AchievementActivity dialogWrapper.getY " + dialogWrapper.getY());
                        TUtil.log("AchievementActivity dialogWrapper.getLeft "+ dialogWrapper.getLeft());
                        int exitSizePx = (int) DeviceUtil.dp2px(AchievementDetailActivity.this, 60);
                        RelativeLayout.LayoutParams imgExitParams = new RelativeLayout.LayoutParams(exitSizePx, exitSizePx);
                        // The exit button lines up with the card's left margin, and its bottom
                        // edge sits 150 dp from the top: a 60 dp button gets a top margin of 90 dp
                        // in pixels.
                        imgExitParams.setMargins(marginPx, iconMarginPx - exitSizePx, 0, 0);
                        imgExit.setLayoutParams(imgExitParams);

                        // The state is copied into a final local because the anonymous listener
                        // can only read effectively final variables.
                        if (finalAchieveCompleted) {
                            int iconSize = (int) getResources().getDimension(R.dimen.achievement_detail_achieved_icon_size);
                            RelativeLayout.LayoutParams achievedIconParam = new RelativeLayout.LayoutParams(iconSize, iconSize);
                            achievedIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                            int leftMarginPx = iconSize / 3;
                            // The badge overlaps the card's top-right corner by a third of its
                            // size; for example, a 90 px icon with a 180 px card margin gets a 150
                            // px right margin and a top margin 30 px above the card's current y.
                            achievedIconParam.setMargins(0, (int) dialogWrapper.getY() - leftMarginPx, marginPx- leftMarginPx, 0);
                            imgAchieved.setLayoutParams(achievedIconParam);
                            final AchievementDetailActivity parentContext = AchievementDetailActivity.this;
                            final ImageView imgAchieved_ = imgAchieved;

                            // The badge is made visible after 600 ms, the same delay as the
                            // animation's start offset; the animation then scales from 1.5x to 1x
                            // over 400 ms with an overshoot interpolator and leaves no transform
                            // behind once it ends.
                            new Handler().postDelayed
                                    (new Runnable() {
                                         @Override
                                         public void run() {
                                             imgAchieved_.setVisibility(View.VISIBLE);
                                         }
                                     },
                                            600);
                            final Animation animationZoomEffect = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, 0.5f, 0.5f);
                            animationZoomEffect.setDuration(400);
                            animationZoomEffect.setStartOffset(600 );
                            animationZoomEffect.setFillAfter(false);
                            animationZoomEffect.setInterpolator(parentContext, android.R.anim.overshoot_interpolator);
                            imgAchieved_.startAnimation(animationZoomEffect);
                        }
                        // Removing the listener keeps later layout passes, including those set off
                        // by its own setLayoutParams calls, from running the sizing and the badge
                        // animation again.
                        if (dialogWrapper != null && dialogWrapper.getViewTreeObserver() != null) {
                            dialogWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
            // The exit icon and the root view both close the screen through the same back-press
            // path, so either tap behaves like the system back action.
            imgExit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    AchievementDetailActivity.this.onBackPressed();
                }
            });
            rootView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    AchievementDetailActivity.this.onBackPressed();
                }
            });
        }
    }
}

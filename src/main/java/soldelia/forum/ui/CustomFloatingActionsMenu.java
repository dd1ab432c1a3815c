/*
 * Shows a floating menu whose look depends on whether the user is banned, either site-wide or in
 * the forum set through setFid. A banned user gets a grey, disabled button. Everyone else gets an
 * orange button that expands into camera and new-post buttons plus an invisible close button. The
 * forum id drives three things: re-running init, the ban check, and the analytics labels; when no
 * id is set, getFid falls back to a fixed id. Expanding or collapsing the menu shows or hides an
 * optional dim layer, or, for a banned user, a dialog with the remaining unban days. Both action
 * buttons open the post-creation screen, and hide/show slide the whole menu off screen and back.
 */
package soldelia.forum.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import soldelia.forum.app.PostReactBaseFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TMember;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.PermissionManager;
import soldelia.forum.util.TUtil;

public class CustomFloatingActionsMenu extends FloatingActionMenu implements ForumDetailsManager.Callbacks{
    public final static String TAG = CustomFloatingActionsMenu.class.getSimpleName();
    /**
     * Null means the home context: getGaFrom reports home, and shouldUseBannedUI then checks only
     * the site-wide ban.
     */
    public String mFid = null;
    public ForumDetailsManager.PostType mPostType = ForumDetailsManager.PostType.Post;
    public View mDimlayer;
    public TForum mForumDetails;
    /**
     * Resting translation that show() animates back to; hide() always goes to a fixed 200 dp
     * offset instead.
     */
    public float mInitTranslationY = 0f;

    public static final int ANIMATION_DURATION = 200;
    /**
     * Kept so that each animateView call can cancel the animation still running from the previous
     * call.
     */
    private ObjectAnimator mPopUpAnim;
    /**
     * True from the moment the action buttons are built until their delayed add runs, so a second
     * initAllViews in that window does not build them again.
     */
    public boolean isAddingButton = false;
    public String filePath;
    public CustomFloatingActionsMenu(Context context) {
        super(context);

    }

    public CustomFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomFloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For a logged-in user whose member info is not loaded yet, building waits for MyInfoManager's
     * sync, because shouldUseBannedUI reads ban state from that info; logged-out users and
     * already-loaded info build at once.
     */
    public void init(){
        TUtil.log(TAG, "init setOnClickListener ");
        if(MyInfoManager.getInstance(getContext()).getMemberInfo() == null  && MemberManager.getInstance(getContext()).isLogin()) {
            MyInfoManager.getInstance(getContext()).setMyInfoManagerListener(new MyInfoManager.MyInfoManagerListener() {
                @Override
                public void onSyncDone() {
                    TUtil.log(TAG, "init  onSyncDone() ");
                    initAllViews();
                }
            });
        } else {
            initAllViews();
        }

    }

    // under different userStatus (acitve or banned ) to display different UI
    public final void initAllViews(){
        // Banned branch: all menu buttons are removed and the menu is disabled, so there is
        // nothing to expand.
        if(shouldUseBannedUI()){
            // hide all icon, and set status.
            setMenuButtonColorNormal(getContext().getResources().getColor(R.color.line_grey));
            setMenuButtonColorPressed(getContext().getResources().getColor(R.color.line_grey));
            getMenuIconView().setImageResource(R.drawable.icon_createpost_blocked);
            setEnabled(false);
            setIconAnimated(false);
            removeAllMenuButtons();
        } else {
            setMenuButtonColorNormal(getContext().getResources().getColor(R.color.app_orange));
            setMenuButtonColorPressed(getContext().getResources().getColor(R.color.app_orange));
            getMenuIconView().setImageResource(R.drawable.icon_plus_btn_w);
            setEnabled(true);
            setIconAnimated(true);
            TUtil.log("addButtons count "+ getChildCount());
            TUtil.log(String.format("addButtons count shouldUseBannedUI() %s , isAddingButton %s , this.getChildCount() > 3 %s ", shouldUseBannedUI(), isAddingButton, this.getChildCount() > 3 ));
            TUtil.log("addButtons count passAll " + (shouldUseBannedUI() || isAddingButton || this.getChildCount() > 3));
            // Skips rebuilding when an add is still pending or more than three child views already
            // exist, so repeated init calls (each setFid call runs one) do not stack duplicate
            // buttons.
            if(shouldUseBannedUI() || isAddingButton ||
                    this.getChildCount() > 3){
                ;
            }else {
                isAddingButton = true;
                removeAllMenuButtons();
                float shadowRadius = DeviceUtil.dp2px(getContext(), 1);
                // 20 dp is used only for vertical offsets: the camera button moves up by 20 dp and
                // the pen button by 10 dp.
                float buttonSize = DeviceUtil.dp2px(getContext(), 20);
                final FloatingActionButton cameraButton = new FloatingActionButton(getContext());
                cameraButton.setImageResource(R.drawable.icon_cam_btn_w);
                cameraButton.setShowShadow(true);
                cameraButton.setShadowRadius(shadowRadius);
                cameraButton.setShadowXOffset(0f);
                cameraButton.setShadowYOffset(0f);
                cameraButton.setY(-buttonSize);
                cameraButton.setButtonSize(0);
                cameraButton.setColorNormalResId(R.color.selected_orange);
                cameraButton.setColorPressedResId(R.color.selected_orange);
                cameraButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From home, the handler reports the home label and home screen; from a
                        // forum it reports "fid" plus the id and the thread-list screen, e.g. mFid
                        // "12" gives "fid12".
                        boolean isRootFragment = getGaFrom().equals(getContext().getString(R.string.xd_ga_home));
                        String from = isRootFragment ? getGaFrom() : "fid" + getFid();


                        String screenName = isRootFragment ? getContext().getString(R.string.xd_ga_screen_home) : getContext().getString(R.string.xd_ga_screen_threadlist);
                        GAHelper.log_click_on_new_thread_camera_floating_button(getContext(), "camera", from, screenName);

                        // Closes without animation before navigating away.
                        close(false);
                        action_openCamera();
                    }
                });
                final FloatingActionButton penButton = new FloatingActionButton(getContext());
                penButton.setImageResource(R.drawable.create_post_pen);
                penButton.setButtonSize(0);
                penButton.setShowShadow(true);
                penButton.setShadowRadius(shadowRadius);
                penButton.setShadowXOffset(0f);
                penButton.setShadowYOffset(0f);
                penButton.setY(-buttonSize / 2f);
                penButton.setColorNormalResId(R.color.selected_orange);
                penButton.setColorPressedResId(R.color.selected_orange);
                penButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isRootFragment = getGaFrom().equals(getContext().getString(R.string.xd_ga_home));
                        String from = isRootFragment ? getGaFrom() : "fid" + getFid();

                        String screenName = isRootFragment ? getContext().getString(R.string.xd_ga_screen_home) : getContext().getString(R.string.xd_ga_screen_threadlist);
                        GAHelper.log_click_on_new_thread_camera_floating_button(getContext(), "new_thread", from, screenName);

                        close(false);
                        action_createPost();
                    }
                });
                // The two action buttons are added 200 ms later, and only then is isAddingButton
                // cleared; the close button below is added right away, so its addMenuButton call
                // comes first.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addMenuButton(cameraButton);
                        addMenuButton(penButton);
                        isAddingButton = false;
                    }
                },200);

                // special button for closing the menu
                FloatingActionButton closeMenuBtn = new FloatingActionButton(getContext());
                // Invisible, transparent and shadowless, yet still clickable, so a tap on its slot
                // closes the expanded menu with animation.
                closeMenuBtn.setButtonSize(0);
                closeMenuBtn.setShowShadow(false);
                closeMenuBtn.setVisibility(View.INVISIBLE);
                closeMenuBtn.setColorNormalResId(soldelia.ad.R.color.transparent);
                closeMenuBtn.setColorPressedResId(soldelia.ad.R.color.transparent);
                closeMenuBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close(true);
                    }
                });
                addMenuButton(closeMenuBtn);
                TUtil.log("addButtons after count "+ getChildCount());
            }
        }
        // Set in both branches, so a tap outside always collapses the menu.
        setClosedOnTouchOutside(true);
    }

    /**
     * The same null test on mFid also decides isRootFragment in both click handlers.
     */
    private String getGaFrom(){
        String from = null;

        if(mFid != null){
            from = getContext().getString(R.string.xd_ga_threadList);
        }else{
            from = getContext().getString(R.string.xd_ga_home);
        }

        return from;
    }

    public void setFid(String fid){
        // Init runs again after storing the id, so the banned look and the buttons follow the new
        // forum.
        mFid = fid;
        init();
    }

    public void setFragmentFrom(String from){
        ;
    }

    public void setFloatingDimLayer(View dimlayer) {
        setDimlayer(dimlayer);
        // The dim layer is visible only while expanded and not banned. Its click closes the menu
        // while expanded and is cleared on collapse.
        this.setOnMenuToggleListener(new OnMenuToggleListener() {
            @Override
            public void onMenuToggle(final boolean isExpaned) {
                TUtil.log(TAG, "setFloatingDimLayer onMenuToggle isExpaned " + isExpaned);
                if (mDimlayer != null) {
                    mDimlayer.setVisibility(shouldUseBannedUI() ? View.GONE : isExpaned ? View.VISIBLE : View.GONE);
                    OnClickListener onDimlayerClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close(true);
                        }
                    };
                    mDimlayer.setOnClickListener((isExpaned ? onDimlayerClick : null));
                }
                // A banned user who expands the menu sees the remaining-days message for mFid,
                // turned to a non-null string by Null2Str, and the menu collapses at once.
                if (isExpaned && shouldUseBannedUI()) {
                    if(getContext() != null && getContext().getResources() != null ){
                        String msg = TUtil.Null2Str(MyInfoManager.getInstance(getContext()).getRemainingUnbanDaysMsg(mFid, false));
                        AppUtil.showDlgWithOneCenterBtn(getContext(), msg,"Floating");

                        close(false);
                    }
                }
            }
        });
    }

    public void setDimlayer(View mDimlayer) {
        this.mDimlayer = mDimlayer;

    }

    /**
     * Falls back only when mFid is null: the fixed id "4" is used unless the user is banned there,
     * in which case the result is an empty string.
     */
    public String getFid(){
        String result = mFid;
        if(result == null){
            result = MyInfoManager.getInstance(getContext()).isBannedFid("4") ? "" : "4";
        }

        return result;
    }

    public final boolean shouldUseBannedUI(){
       // Both checks go through MyInfoManager, so the answer can change after its sync without any
       // call into this view.
       boolean result = MyInfoManager.getInstance(getContext()).isUserBannedInFullsite() || (mFid != null &&  MyInfoManager.getInstance(getContext()).isBannedFid(mFid));
       TUtil.log(TAG, "jordanTest999  shouldUseBannedUI "+result);
       return result;
    }

    /**
     * ForumDetailsManager callback. On success it caches the details that gotoNewPost passes to
     * the post-creation screen; on failure the previous value, possibly null, stays.
     */
    @Override
    public void onInitDone(boolean isSuccess, TForum result, VolleyError error) {
        String log = String.format("onInitDone() success: %s", isSuccess);
        if (isSuccess) {
            TUtil.log(TAG, log);
            mForumDetails = result;
        } else {
            TUtil.logError(TAG, log);
        }
    }

    public final void gotoNewPost(String from) {
        // Does nothing when the context is not an Activity; the fid extra is added only when
        // getFid yields a valid string.
        if (getContext() instanceof Activity) {
            Intent data = new Intent();
            if (AppUtil.isValidStr(getFid())){
                data.putExtra("fid", getFid());
            }
            NaviManager.viewPostCreate((Activity) getContext(), data, from, getFid(), mForumDetails, mPostType, this);
        }
    }

    public void action_createPost() {
        TUtil.log(TAG, String.format("setOnClickListener() fid: %s", getFid()));
        // With the flag on, a member banned in the resolved forum gets the disabled-reply notice
        // and no navigation; null member info skips the check.
        if (Feature.RESTRICT_ACCESS_BY_FID) {
            TMember myInfo = MyInfoManager.getInstance(getContext()).getMemberInfo();
            if ( myInfo != null && myInfo.isBanned(getFid())) {
                ForumUserRightManager.showUserDisabledReply(getContext());
                return;
            }
        }
        gotoNewPost(getGaFrom());
    }

    /**
     * Steps run in this order: camera permission, then, while the flag is off, the create-post
     * check, then the temp file. Any failed step stops before navigation.
     */
    public void action_openCamera(){
        String scanVal = getContext().getString(R.string.xd_ga_viewCamera);
        if (getContext() != null && getContext() instanceof Activity) {
            boolean isGrantedCameraPermission = PermissionManager.getInstance(getContext()).checkPermission_CAMERA((Activity) getContext());
            if(!isGrantedCameraPermission){
                return;
            }
            if(!Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW){
                if(getContext() != null && getContext() instanceof Activity){
                    if(!NaviManager.viewCreatePostChecking((Activity) getContext(), scanVal, getGaFrom(), mFid)) {
                        return;
                    }
                }
            }
            File photoFile = AppUtil.createTempImageFile();
            if (photoFile != null) {
                if(getContext() instanceof Activity){
                    // The post screen is opened before the event is posted. Sticky EventBus events
                    // are kept for later subscribers, so the screen can still receive the photo
                    // file after it registers.
                    gotoNewPost(getGaFrom());
                    EventBus.getDefault().postSticky(new PostReactBaseFragment.TriggerOpenCameraMsg(photoFile));
                }
            } else {
                TUtil.logError(TAG, "Cannot create a file for Camera Capture use!");
                String text = getContext().getString(R.string.xd_createPost_attachmentsCameraFail);
                AppUtil.showDlg(getContext(), text);
            }
        }
    }

    public static class CreatePostAfterCameraMsg{
        public boolean isSuccess;
        public CreatePostAfterCameraMsg(boolean isSuccess){this.isSuccess = isSuccess;}
    }



    public void hide() {
        animateView(false);
    }

    public void show() {
        animateView(true);
    }

    public final void animateView(final boolean isShow) {
        // Uses a single target value, so the animation starts from the current translation;
        // reversing direction mid-way continues from where the cancelled run stopped.
        int translationYWhenHide = TUtil.convertDipToPx(getContext(), 200);
        if (mPopUpAnim != null) {
            mPopUpAnim.cancel();
        }
        // Set after cancel: a cancelled hide still gets onAnimationEnd and turns the view
        // INVISIBLE, which this line undoes for the new run.
        this.setVisibility(View.VISIBLE); //showFAB
        ObjectAnimator floatingServicePopUpAnim = ObjectAnimator.ofFloat(this, "translationY", new float[]{(isShow ? mInitTranslationY : translationYWhenHide)});
        // Show overshoots back to mInitTranslationY; hide decelerates to 200 dp down over the same
        // 200 ms and ends INVISIBLE.
        if (isShow) {
            floatingServicePopUpAnim.setInterpolator(new OvershootInterpolator());
        } else {
            floatingServicePopUpAnim.setInterpolator(new DecelerateInterpolator());
        }
        floatingServicePopUpAnim.setDuration(ANIMATION_DURATION);
        floatingServicePopUpAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isShow) {
                    CustomFloatingActionsMenu.this.setVisibility(View.INVISIBLE); //hideFAB
                }


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mPopUpAnim = floatingServicePopUpAnim;
        floatingServicePopUpAnim.start();
    }

    public void setInitTranslationY(float initY){
        mInitTranslationY = initY;
    }

    /**
     * The list starts with the menu's own on-screen rectangle, then one rectangle per direct child
     * in child order.
     */
    public ArrayList<Rect> getAllBtnRect(){
        ArrayList<Rect> result = new ArrayList<>();

        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        result.add(rect);
        for(int i = 0; i < this.getChildCount() ; i++){
            View v = this.getChildAt(i);
            Rect childRect = new Rect();
            v.getGlobalVisibleRect(childRect);
            result.add(childRect);
        }

        return result;
    }

    /**
     * Only stored here and returned by getFilePath.
     */
    public void setFilePath(String filePath){
        TUtil.log(TAG, "setFilePath filePath " + filePath);
        this.filePath = filePath;
    }

    public String getFilePath(){
        return this.filePath;
    }
}

/*
 * Lists the stored accounts as avatar cells in a ViewPager and logs in with one of them. A tap on
 * a cell posts a PagerItemOnClickActionMsg through EventBus, which returns to this fragment and
 * feeds updateSelectedPosition: a tap on a cell that is not selected only scrolls to it, and a tap
 * on the cell already selected calls fireMemberLogin. That hands the account to
 * MemberManager.autologin with this fragment as the callback, so the outcome arrives in
 * onLoginFinished. Success posts a done message; failure shows the error and, after a delay,
 * switches to the normal login page with that account preloaded. Events are handled only between
 * onStart and onStop, while the fragment is registered on the bus.
 */
package soldelia.forum.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.ui.OutlineImageView;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MultiUserAccountManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

/**
 * This multi user login allows register user login with predefined list of registered accounts.<br>
 * The view pager shows the stored accounts and selects the last one added.<br>
 * Clicking the selected account fires the auto login:<br>
 *    if success, post 'MultiUserLoginDoneActionMsg' to switch to post list
 *    if failure, show error and show normal login page with registered account
 */
public class LoReMultiUserLoginFragment extends BaseFragment implements View.OnClickListener, MemberManager.Callbacks {
    /**
     * Log tag for every TUtil call here, including those made from the inner adapter.
     */
    public static final     String  TAG                 = LoReMultiUserLoginFragment.class.getSimpleName();
    /**
     * Set only by fireMemberLogin and read by the delayed failure path in onLoginFinished, so it
     * holds the account of the most recent login attempt.
     */
    public                  AutoLogin       mSelectedAutoLogin;
    /**
     * Decides whether a tap selects or logs in: a tapped position equal to this value starts a
     * login. It stays -1 until updateAllViews copies the manager's last-added index into it.
     */
    public                  int             mLastSelectedPos = -1;
    /**
     * Replaced wholesale by updateAllViews. The adapter copies its entries, so later changes to
     * this list do not change the pages already shown.
     */
    public                  ArrayList<AutoLogin> mMultiUserLoginList = new ArrayList<>();
    /**
     * Argument key written by newInstance and read back in onViewCreated.
     */
    public static final     String          BUNDLE_KEY_REASON = "BUNDLE_KEY_REASON";
    /**
     * Reason text from the arguments; updateReasonView and the reason-animation handler both test
     * it with AppUtil.isValidStr.
     */
    public                  String          mReasonStr;

    public TextView tvReason;
    public TextView tvMultiUserError;
    public View btnBtnSwitchLogin;
    public ViewPager mViewPager;
    public View loMultiUserSwitchMask;
    public View loArrowLeft;
    public View loArrowRight;
    public PostCheckPointView cpvMultiUser;

    /**
     * Builds the fragment with its arguments; a null or invalid reason simply leaves the reason
     * view GONE.
     */
    public static LoReMultiUserLoginFragment newInstance(String fromTag, String reason) {
        LoReMultiUserLoginFragment f = new LoReMultiUserLoginFragment();
        Bundle args = new Bundle();
        args.putString("ga_from", fromTag);
        args.putString(BUNDLE_KEY_REASON, reason);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getScreenName() {
        // Also sent as the sender name inside SwitchLoginModeActionMsg by gotoNormalLoginPage.
        return getString(R.string.xd_ga_login);
    }

    /**
     * Fire member login with the given account
     * @param autoLogin the selected account in the view pager
     */
    public void fireMemberLogin (@NonNull AutoLogin autoLogin) {
        // The null checks still apply despite the annotation: if the fragment is detached or the
        // account is null, nothing happens and no wait dialog opens.
        if (getLifecycleActivity() != null && autoLogin != null) {
            TUtil.logError(TAG, "fireMemberLogin() autoLogin:>"+ GsonHelper.getGson().toJson(autoLogin));
            // Kept so that a failed login can preload this same account into the normal login
            // page.
            this.mSelectedAutoLogin = autoLogin;
            // The dialog is closed at the start of onLoginFinished, on both the success and the
            // failure path.
            AppUtil.showWaitDialog(getLifecycleActivity());
            MemberManager memberManager = MemberManager.getInstance(getLifecycleActivity());
            // Passing this fragment as the callback routes the result to onLoginFinished.
            memberManager.autologin(getLifecycleActivity(), autoLogin, this);
        }
    }

    /**
     * Switches the host to the normal login mode; a non-null account is first posted as sticky
     * data so the login page can pick it up even if it registers on the bus later.
     */
    public final void gotoNormalLoginPage(AutoLogin autoLogin) {
        if (getLifecycleActivity() != null && getView() != null) {
            if (autoLogin != null) {
                EventBus.getDefault().postSticky(new LoReLoginFragment.PreloadLoginDataActionMsg(autoLogin));
            }
            // Sent whether or not an account was preloaded; nothing is sent while the fragment has
            // no activity or view.
            EventBus.getDefault().post(new LoReMainFragment.SwitchLoginModeActionMsg(getScreenName(), false));
        }
    }

    /* *********************************************************************************************
     * Listeners
     * ********************************************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBtnSwitchLogin:
            {
                // Null account: the normal login page opens without any preloaded data.
                gotoNormalLoginPage(null);
                if (getLifecycleActivity() != null) {
                    // The analytics event is logged only while an activity is attached.
                    GAHelper.log_click_on_login_with_other_account_button(getLifecycleActivity());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Lifecycle callbacks
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; view lookup and wiring happen in onViewCreated.
        return inflater.inflate(R.layout.fragment_lore_multi_user_login, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers, straight away, the latest sticky event of each type this
        // fragment subscribes to, besides later ordinary posts.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so cell taps or reason messages posted while stopped
        // are not handled here.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments mReasonStr stays null and the reason view is hidden.
        Bundle args = getArguments();
        if (args != null) {
            mReasonStr = args.getString(BUNDLE_KEY_REASON);
        }

        cpvMultiUser = (PostCheckPointView)view.findViewById(R.id.cpvMultiUser);
        if (cpvMultiUser != null) {
            // Starts Active; the recolor runnable in updateSelectedPosition sets it to Pass once a
            // page is settled.
            cpvMultiUser.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        }

        tvReason          = (TextView)view.findViewById(R.id.tvReason);
        tvMultiUserError  = (TextView)view.findViewById(R.id.tvMultiUserError);
        btnBtnSwitchLogin = view.findViewById(R.id.btnBtnSwitchLogin);
        // Not null-checked, unlike most views here, so the layout must contain this button.
        btnBtnSwitchLogin.setOnClickListener(this);
        mViewPager        = (ViewPager)view.findViewById(R.id.viewpager);
        loArrowLeft       = view.findViewById(R.id.loArrowLeft);
        loArrowRight      = view.findViewById(R.id.loArrowRight);
        loMultiUserSwitchMask = view.findViewById(R.id.loMultiUserSwitchMask);

        // Runs after all views are bound, because updateAllViews and its helpers use them.
        updateAllViews();
    }

    /**
     * Update all views based on the accounts got from MultiUserAccountManager
     * This will setup a view pager with the list of available accounts
     */
    public void updateAllViews() {
        // Without a view or pager the account list is not loaded, but the reason view is still
        // updated below.
        if (getLifecycleActivity() != null && getView() != null && mViewPager != null) {
            MultiUserAccountManager manager = MultiUserAccountManager.newInstance(getLifecycleActivity());
            mMultiUserLoginList = manager.getAllAccounts();
            // The manager's index becomes the initial selection, so the first
            // updateSelectedPosition call finds it unchanged and starts no login.
            mLastSelectedPos    = manager.getLastAccountAddedIndex();

            TUtil.log(TAG, String.format("updateMultiUserSwitchViews accounts size: %s, mLastSelectedPos: %s",
                    mMultiUserLoginList.size(), mLastSelectedPos));

            // set view pager
            mViewPager.setPageTransformer(true, new ScalePageTransformer());
            mViewPager.setAdapter(new ViewPagerAdapter(getLifecycleActivity(), mMultiUserLoginList));
            // Called before the page listener is added, so this jump fires no onPageSelected.
            // ViewPager clamps an out-of-range index: with -1 it shows item 0, and the call below
            // then stores 0.
            mViewPager.setCurrentItem(mLastSelectedPos);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                    TUtil.log(TAG, "onPageScrollStateChanged state: " + state);
                    if (cpvMultiUser != null) {
                        // State 1 is ViewPager's dragging state; the checkpoint is Active while
                        // the user drags and Pass when the pager is idle or settling.
                        if (state == 1) {
                            cpvMultiUser.setCheckPointState(PostCheckPointView.CheckPointState.Active);
                        } else {
                            cpvMultiUser.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (getLifecycleActivity() != null) {
                        if (mViewPager != null) {
                            // A swipe passes a null account, so a swipe only moves the selection
                            // and never starts a login.
                            updateSelectedPosition(position, null);
                        }
                    }
                }
            });

            // Sets the arrows and avatar outlines for the first page shown; no login starts
            // because the account is null.
            updateSelectedPosition(mViewPager.getCurrentItem(), null);
        }

        // update reason
        updateReasonView();
    }

    /**
     * A valid reason is set but kept INVISIBLE, which reserves its space; only the
     * LoginAnimateReasonActionMsg handler makes it visible, with an animation. An invalid reason
     * empties the text and makes the view GONE.
     */
    public void updateReasonView() {
        if (tvReason != null) {
            if (AppUtil.isValidStr(mReasonStr)) {
                tvReason.setText(mReasonStr);
                tvReason.setVisibility(View.INVISIBLE);
            } else {
                tvReason.setText("");
                tvReason.setVisibility(View.GONE);
            }
        }
    }

    /* *********************************************************************************************
     * ViewPager related
     * ********************************************************************************************/
    /**
     * Select the position and update viewpager and arrows accordingly
     * @param position the selected position
     * @param autoLogin the selected account
     */
    public final void updateSelectedPosition(int position, AutoLogin autoLogin) {
        // Example: page 1 is selected and cell 2 is tapped, so the position is 2 and the pager
        // scrolls to it without a login; tapping cell 2 again gives 2 == mLastSelectedPos and logs
        // in with that cell's account.
        if (position >= 0 && mLastSelectedPos != position) {
            // Stored before setCurrentItem because that call triggers onPageSelected, which
            // re-enters here with the same position; that second call then only refreshes the
            // arrows and colours.
            mLastSelectedPos = position;
            mViewPager.setCurrentItem(position, true);
        } else if (autoLogin != null){
            // fire member login when user click the same account to login
            fireMemberLogin(autoLogin);
        }

        // update arrows
        if (getLifecycleActivity() != null && getView() != null) {
            if (mViewPager != null && mViewPager.getAdapter() != null) {
                if (loArrowLeft != null && loArrowRight != null) {
                    // Worked cases: with 3 pages, item 0 shows only the right arrow, item 1 shows
                    // both and item 2 shows only the left. With 1 or 0 pages neither arrow is
                    // shown.
                    int size = mViewPager.getAdapter().getCount();
                    int currentItem = mViewPager.getCurrentItem();

                    // Both arrows are reset first so that each call shows exactly the arrows the
                    // current item needs.
                    loArrowLeft.setVisibility(View.INVISIBLE);
                    loArrowRight.setVisibility(View.INVISIBLE);

                    if (currentItem > 0) {
                        loArrowLeft.setVisibility(View.VISIBLE);
                    }

                    if (size > 1) {
                        int lastIndex = size - 1;
                        if (lastIndex > 0 && currentItem != lastIndex) {
                            loArrowRight.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }



        // update profile image color
        if (getLifecycleActivity() != null && getView() != null && mViewPager != null) {
            // Posted so that it runs after the pager has handled the page change. Only the pages
            // the pager currently holds as children are recoloured.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (getLifecycleActivity() != null && getView() != null && mViewPager != null) {
                        int childCount = mViewPager.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View cellView = mViewPager.getChildAt(i);
                            if (cellView != null) {
                                // Relies on instantiateItem tagging every page with its Integer
                                // position; an untagged child would fail this unboxing.
                                int position = (Integer)cellView.getTag();
                                // The same view is cast to ImageView in the adapter; here its
                                // outline colour is changed.
                                OutlineImageView imgCellAvatar = (OutlineImageView) cellView.findViewById(R.id.imgAvatar);
                                if (imgCellAvatar != null) {
                                    // Only the current page gets the orange outline; every other
                                    // held page gets white.
                                    if (position == mViewPager.getCurrentItem()) {
                                        imgCellAvatar.setStrokeColor(ContextCompat.getColor(mViewPager.getContext(), R.color.app_orange));
                                    } else {
                                        imgCellAvatar.setStrokeColor(ContextCompat.getColor(mViewPager.getContext(), R.color.white));
                                    }
                                }
                            }
                        }

                        if (cpvMultiUser != null) {
                            // Pass marks that a selection has settled; it returns to Active during
                            // a drag or after a failed login.
                            cpvMultiUser.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one cell per stored account and reports each cell's position back to the fragment
     * through EventBus.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        public List<AutoLogin> mDataSet = new ArrayList<>();
        public LayoutInflater mLayoutInflater;
        public Context mContext;

        public ViewPagerAdapter(@NonNull Context context, List<AutoLogin> dataSet) {
            this.mContext = context;
            mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Copies the entries into the adapter's own list; a null list would throw here.
            this.mDataSet.addAll(dataSet);
            TUtil.log(TAG, String.format("ViewPagerAdapter init size: %s", mDataSet.size()));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem, because that view is also the page
            // key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return (mDataSet == null ? 0 : mDataSet.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // When the fragment is detached or the position is past the list, null is returned and
            // no view is added for that page.
            if (getLifecycleActivity() != null && container.getContext() != null) {
                if (mDataSet != null && position < mDataSet.size()) {
                    View v = mLayoutInflater.inflate(R.layout.cell_multi_user_login_item, container, false);
                    View cellContainer = v.findViewById(R.id.cellContainer);
                    final TextView tvUserName = (TextView)v.findViewById(R.id.tvUserName);
                    final ImageView imgAvatar = (ImageView)v.findViewById(R.id.imgAvatar);

                    // set default data
                    if (tvUserName != null) {
                        // Name and avatar start hidden and are shown only once valid account data
                        // has been applied.
                        tvUserName.setVisibility(View.INVISIBLE);
                    }
                    if (imgAvatar != null) {
                        imgAvatar.setVisibility(View.INVISIBLE);
                    }

                    //init data
                    final AutoLogin autoLogin = mDataSet.get(position);
                    if (autoLogin != null) {
                        // set views
                        final String username = autoLogin.getDisplayUsername();
                        final String userImage = autoLogin.getDisplayAvatar();
                        // An account without a site id leaves the cell blank, but the cell still
                        // gets the click listener below.
                        if (autoLogin.getSite_id() == null) {
                            if (tvUserName != null) {
                                tvUserName.setVisibility(View.INVISIBLE);
                            }
                            if (imgAvatar != null) {
                                imgAvatar.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (tvUserName != null) {
                                tvUserName.setText(TUtil.Null2Str(username));
                                tvUserName.setVisibility(View.VISIBLE);
                            }
                            if (imgAvatar != null) {
                                if (getLifecycleActivity() != null && getView() != null) {
                                    // A null avatar URL, or one containing "noavatar", uses the
                                    // bundled round placeholder instead of a network load.
                                    if (userImage != null && !userImage.contains("noavatar")) {
                                        // With the application context, the load follows the
                                        // application's lifecycle rather than this fragment's.
                                        Glide.with(getLifecycleActivity().getApplicationContext())
                                                .load(userImage)
                                                .asBitmap()
                                                .dontAnimate()
                                                .centerCrop()
                                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                                .placeholder(R.drawable.noavatar_circle)
                                                .into(new BitmapImageViewTarget(imgAvatar) {
                                                          @Override
                                                          public void setResource(Bitmap resource) {
                                                              // Within this target, getView() is the target's
                                                              // ImageView, not the fragment's root view.
                                                              if (getView() != null && resource != null) {
                                                                  RoundedBitmapDrawable circularBitmapDrawable =
                                                                          RoundedBitmapDrawableFactory.create(getView().getResources(), resource);
                                                                  circularBitmapDrawable.setCircular(true);

                                                                  final ImageView imageView = getView();
                                                                  // The round drawable is applied in a task posted to
                                                                  // the image view rather than set directly within
                                                                  // setResource.
                                                                  getView().post(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          imageView.setImageDrawable(circularBitmapDrawable);
                                                                      }
                                                                  });
                                                              }
                                                          }
                                                      }
                                                );
                                    } else {
                                        imgAvatar.setImageBitmap(
                                                ImageUtil.getBitmapFromResources(getLifecycleActivity(), R.drawable.noavatar_circle, false)
                                        );
                                    }
                                }
                                // Shown on both branches, even if no image was set because the
                                // fragment had lost its view.
                                imgAvatar.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (cellContainer != null) {
                        cellContainer.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Goes through the bus rather than calling
                                        // updateSelectedPosition directly, so it is handled only
                                        // while the fragment is registered. The position is
                                        // captured when the cell is built.
                                        EventBus.getDefault().post(new PagerItemOnClickActionMsg(position, autoLogin));

                                        // GA
                                        if (getLifecycleActivity() != null && autoLogin != null) {
                                            // Logs the tapped account's displayed uid, and only
                                            // while an activity is attached.
                                            GAHelper.log_click_on_login_with_existing_account(getLifecycleActivity(),
                                                    autoLogin.getDisplayUid());
                                        }
                                    }
                                }
                        );
                    }

                    // The tag that the recolour runnable in updateSelectedPosition reads back.
                    v.setTag(position);
                    container.addView(v);
                    return v;
                }
            }
            return null;
        }
    }

    // Transformer to display page with offset space at both side
    public class ScalePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Only a page sitting exactly at 0 is full size. During a swipe every page has a
            // non-zero offset, for example 0.3, and drops to 0.7 scale, so the size jumps instead
            // of easing.
            if (position == 0) {
                ViewCompat.setScaleX(view, 1f);
                ViewCompat.setScaleY(view, 1f);
            } else {
                ViewCompat.setScaleX(view, 0.7f);
                ViewCompat.setScaleY(view, 0.7f);
            }
        }
    }

    /* *********************************************************************************************
     * EventBus related
     * ********************************************************************************************/
    public static class PagerItemOnClickActionMsg {
        /**
         * Adapter position of the tapped cell.
         */
        public int position;
        /**
         * Account of the tapped cell; it may be null if the list held a null entry.
         */
        public AutoLogin autoLogin;

        public PagerItemOnClickActionMsg(int position, AutoLogin autoLogin) {
            this.position = position;
            this.autoLogin = autoLogin;
        }
    }

    /**
     * Receives every cell tap and applies the select-or-login rule of updateSelectedPosition.
     */
    public void onEventMainThread(PagerItemOnClickActionMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(PagerItemOnClickActionMsg) position: %s", msg.position));
        updateSelectedPosition(msg.position, msg.autoLogin);
    }

    public void onEventMainThread(LoReLoginFragment.LoginAnimateReasonActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(LoReLoginFragment.LoginAnimateReasonActionMsg)");
        // Runs only when there is a valid reason, since updateReasonView keeps the view INVISIBLE
        // only in that case.
        if (tvReason != null && AppUtil.isValidStr(mReasonStr)) {
            // Does not restart an animation that is still running, so repeated messages do not
            // make the text jump.
            if (tvReason.getAnimation() == null || tvReason.getAnimation().hasEnded()) {
                if (getLifecycleActivity() != null && tvReason != null) {
                    tvReason.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.overscale_showup);
                    // The reason appears 150 ms after the message arrives.
                    animation.setStartOffset(150);
                    tvReason.startAnimation(animation);
                }
            }
        }
    }

    /* *********************************************************************************************
     * MemberManager Callback
     * ********************************************************************************************/
    @Override
    public void onLoginFinished(boolean isSuccess, VolleyError ex) {
        // Closes the dialog that fireMemberLogin opened, whether the login succeeded or failed.
        AppUtil.closeWaitDialog();
        if (!isSuccess) {
            // login fail
            if (getLifecycleActivity() != null && getLifecycleActivity() != null && getView() !=null) {
                if (loMultiUserSwitchMask != null) {
                    // The mask is shown on failure; nothing in this class hides it again.
                    loMultiUserSwitchMask.setVisibility(View.VISIBLE);
                }
                if (cpvMultiUser != null) {
                    cpvMultiUser.setCheckPointState(PostCheckPointView.CheckPointState.Active);
                }
                // The error is animated in with scale_showdown.
                setMultiUserError(VolleyErrorHelper.getMessage(ex, getLifecycleActivity()), true);
                // After 3.5 s, gotoNormalLoginPage preloads the failed account; it checks again
                // that the fragment still has an activity and a view.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoNormalLoginPage(mSelectedAutoLogin);
                    }
                }, 3500);
            }
        } else {
            TUtil.log(TAG, "onLoginFinished() login SUCCESS");
            // On success the host is told through the bus; this fragment changes none of its own
            // views.
            EventBus.getDefault().post(new LoReMainActivity.MultiUserLoginDoneActionMsg());
        }
    }

    /**
     * Sets the error text and can animate it in; the text is always replaced, even when no
     * animation is requested.
     */
    public void setMultiUserError(String errorMsg, boolean isShowAnimation) {
        if (tvMultiUserError != null) {
            tvMultiUserError.setText(TUtil.Null2Str(errorMsg));

            if (isShowAnimation) {
                Animation animation = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.scale_showdown);
                tvMultiUserError.startAnimation(animation);
            }
        }
    }

    @Override
    public void onLogoutFinished(boolean success, VolleyError ex) {
        // not in use
    }
}

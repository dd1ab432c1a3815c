/*
 * Side drawer that shows either a guest layout or a logged-in member card, above a list of menu
 * entries, and turns taps into navigation. onViewCreated binds every view and then calls
 * updateMemberView. For a logged-in user it renders at once from MemberManager's cached member,
 * then either waits for MyInfoManager's sync callback or starts a reload and renders again when it
 * answers. Menu rows are matched by their label text, which the adapter stores as the row tag and
 * the click listeners compare against string resources. EventBus delivers MenuUpdateMsg for a full
 * refresh and ShowTutorialActionMsg for a showcase that starts 750 ms later.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TTutorialSpotItem;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.interfaces.MenuManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.BadgeManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.NotificationCenterManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.TutorialShowcaseManager;
import soldelia.forum.util.UserFollowingManager;

import unnamed.ForumHelper;

/**
 * Implements OnClickListener for the header counters and login buttons, and MyInfoSyncListener so
 * it can render once a pending member-info sync finishes.
 */
public class MenuFragment extends BaseFragment
    implements View.OnClickListener, MyInfoManager.MyInfoSyncListener {

  /**
   * Used as the log tag and also passed as the request tag to MyInfoManager.reload.
   */
  public static final String TAG = MenuFragment.class.getSimpleName();
  public static final String ACTION_GROUP_HOME_FROM_MENU = "ACTION_GROUP_HOME_FROM_MENU";

  public ListView mListView;
  public TextView tvUsername;
  public ImageView imgAvatar;
  public ImageView imgCover;
  public TextView tvPost;
  public TextView tvFans;
  public TextView tvFollows;
  public ViewGroup mLayerFans;
  public ViewGroup mLayerFollows;
  public ViewGroup mLayerMyPosts;
  public TextView tvScore;
  public ImageView imgSmallIcon;
  public ImageView mArrow;
  public ViewGroup mSectionScore;
  public ViewGroup mSectionFollow;
  public View mTouchLayer;
  public MenuItemAdapter mMenuItemAdapter;
  /**
   * mMenuItemName and mMenuItemImg are parallel lists. Index i of one pairs with index i of the
   * other, and the adapter reads both by position, so every insertion must use the same index in
   * both.
   */
  public ArrayList<String> mMenuItemName = new ArrayList<>();
  public ArrayList<Integer> mMenuItemImg = new ArrayList<>();

  public ImageView imgVipIcon;
  public ViewGroup wrapperUserCard;
  public ViewGroup wrapperUserLogin;

  public TextView tvBookmarks;
  public TextView tvFriends;
  public ViewGroup layerBookmarks;
  public ViewGroup layerFriends;
  public ViewGroup layerFollows;
  public ViewGroup wrapperReaction;
  public ViewGroup wrapperPeanut;
  public ViewGroup wrapperKiss;
  public TextView tvNumPeanuts;
  public TextView tvNumKisses;
  public View mloginReg;

  public TextView tvUid;
  public TextView tvUserGroup;

  public TextView tvUserCustomTitle;
  public TextView dividerNickName;
  public TextView tvNickName;
  public ViewGroup wrapperNickName;

  /**
   * Full profile from MyInfoManager. It is null for guests and before the first load; most render
   * branches then fall back to MemberManager's cached member or to "0".
   */
  public TMember mMemberInfo = null;
  /**
   * Defaults to true, so the verification entry stays out of the list until loaded info says the
   * member is unverified.
   */
  public boolean isMemberVerified = true;
  /**
   * When true, the header shows a placeholder instead of the username, and the verification entry
   * uses the createUsername label.
   */
  public boolean isFbUpdateUsernameNeeded = false;
  /**
   * True while a reload started by updateMemberView is in flight. onMyInfoSyncDone ignores
   * callbacks during that time, because the reload callback renders on its own.
   */
  public boolean isSynchronizingMyInfo = false;

  /**
   * The count section and the divider are shown for members and hidden for guests.
   */
  public LinearLayout mllNumSection;
  public View mDivider;

  public static MenuFragment newInstance() {
    MenuFragment menuFragment = new MenuFragment();
    return menuFragment;
  }

  public MenuFragment() {

  }

  /**
   * Prefers the hosting activity's MenuManager. Otherwise it posts a ContentActivity.MenuMsg
   * carrying false on the default EventBus for whichever subscriber handles it.
   */
  public void closeSideMenu() {
    if(getLifecycleActivity() != null && getLifecycleActivity() instanceof MenuManager) {
      ((MenuManager) getLifecycleActivity()).closeMenu();

    } else {
      EventBus.getDefault().post(new ContentActivity.MenuMsg(false));
    }
  }

  /**
   * Click handler used while the guest list is installed. It ignores position and identifies the
   * entry only by the row's String tag.
   */
  public AdapterView.OnItemClickListener mGuestOnItemClick = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // A detached fragment has no activity to navigate from, so the tap is dropped.
      if (getLifecycleActivity() == null) {
        return;
      }

      Context context = parent.getContext();
      if(context == null) {
        return;
      }

      // A row without a String tag leaves tag null, and the tap then does nothing.
      String tag = null;
      if(view.getTag() != null && view.getTag() instanceof String) {
        tag = (String) view.getTag();
      }

      TUtil.log(TAG, String.format("mGuestOnItemClick view tag: %s", tag));

      if(tag != null) {
        if(tag.equals(context.getString(R.string.xd_history_recent))) {
          // Opens the thread list with the fixed fid "list_history_threads".
          // GuestHistoryFragment's static threadId is cleared before navigating.
          TForum tf = new TForum();
          tf.setFid("list_history_threads");
          GuestHistoryFragment.threadId = null;

          NaviManager.viewThread(getLifecycleActivity(), tf, tf.getName());
          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_menu_setting))) {
          NaviManager.viewSettings(getLifecycleActivity());
          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_home_redeem_store))) {
          NaviManager.viewStickerStore(getLifecycleActivity());

          // The adapter reads this preference to decide whether the "new" marker appears on the
          // row labelled xd_menu_sticker_store.
          PrefUtil.setBoolean(getContext(), "pref_key_launched_redeem_store", true);
          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_menu_qrcode))) {
          closeSideMenu();
          NaviManager.viewQRCodeReader(getLifecycleActivity());

        } else if(tag.equals(context.getString(R.string.xd_menu_whatsapp_sticker))) {
          closeSideMenu();
          NaviManager.viewWhatsAppSticker(getLifecycleActivity());
        }
      }
    }
  };

  /**
   * Click handler used while the member list is installed. It first cancels any pending tutorial
   * and then dispatches on the row's label tag.
   */
  public AdapterView.OnItemClickListener mMemberOnItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if(getLifecycleActivity() == null || parent == null || view == null) {
        return;
      }

      Context context = parent.getContext();
      if(context == null) {
        return;
      }
      // Removes the delayed showcase start so it cannot run after the user has already tapped
      // through.
      dismissTutorial();

      String tag = null;
      if(view.getTag() != null && view.getTag() instanceof String) {
        tag = (String) view.getTag();
      }

      TUtil.log(TAG, String.format("mMemberOnItemClickListener view tag: %s", tag));

      if(tag != null) {
        // Both labels lead to the same verification screen. Which of the two appears depends on
        // isFbUpdateUsernameNeeded when the list was built.
        if(tag.equals(context.getString(R.string.xd_menu_createUsername))
            || tag.equals(context.getString(R.string.xd_menu_verification))) {
          // The tap does nothing while mMemberInfo is still null. The entry is only added after
          // loaded info reports the member as unverified.
          if(getLifecycleActivity() != null && mMemberInfo != null) {
            NaviManager.viewVerifyPageIfMemberIsUnverified(getLifecycleActivity(),
                mMemberInfo, isFbUpdateUsernameNeeded, null);
          }

        } else if(tag.equals(getString(R.string.xd_home_redeem_store))) {
          NaviManager.viewStickerStore(getLifecycleActivity());

          PrefUtil.setBoolean(getContext(), "pref_key_launched_redeem_store", true);
          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_menu_history))) {
          // Footprint history uses the fixed fid "list_myFootPrint" and the history label as its
          // title.
          TForum tf = new TForum();
          tf.setFid("list_myFootPrint");
          tf.setName(getString(R.string.xd_menu_history));

          NaviManager.viewThread(getLifecycleActivity(), tf, tf.getName());
          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_menu_bookmark))
            || tag.equals(context.getString(R.string.xd_bookmark_title_main))) {
          TForum tf = new TForum();
          tf.setFid("list_myFavorite");
          tf.setName(getString(R.string.xd_favorite_title));

          NaviManager.viewMyCollection(getLifecycleActivity());

          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_pm_title))) {
          GAHelper.log_pm_btn_clicked_event(getLifecycleActivity());
          NaviManager.viewPM(getLifecycleActivity());
          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_menu_buddy))) {
          // Opens the buddy list with an explicit intent through NaviManager.startActivity.
          NaviManager.startActivity(getLifecycleActivity(), new Intent(getLifecycleActivity(), BuddyListActivity.class));
          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_home_edit_personal))) {
          GAHelper.log_click_on_custom_shortcut_event(getLifecycleActivity(),
              "My", getString(R.string.xd_ga_my));
          NaviManager.viewShortcutSelector(getLifecycleActivity(), null);

          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_menu_setting))) {
          NaviManager.viewSettings(getLifecycleActivity());
          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_notification_center_title))) {
          // notification center login gate
          Intent intent = new Intent();

          // actionMsg: set notification center screen
          MemberManager.RequestLoginDoneActionMsg actionMsg = new MemberManager.RequestLoginDoneActionMsg("NotificationCenter");

          // save actionMsg
          intent.putExtra("actionMsg", actionMsg);

          // start login gate (request login done)
          if(!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), intent, "Menu", getLifecycleActivity().getString(R.string.xd_login_pleaseLoginBeforeAction))) {
            // checkIfLoginDone returned false. The user is not logged in, so the count is not
            // cleared and the menu stays open. The intent built above carries a
            // RequestLoginDoneActionMsg naming "NotificationCenter".
            TUtil.logError(TAG, String.format("inApp_badgeOnClick not login yet, gaScreen: %s", "Menu"));
            return;
          }

          // Clear notification count
          NotificationCenterManager.newInstance(getLifecycleActivity()).clearNotificationCount();

          // Start next activity
          NaviManager.viewNotificationCenter(getLifecycleActivity());
          // The count is cleared before the screen opens, so the badge this adapter shows reflects
          // the reset on the next render.
          closeSideMenu();

        } else if(tag.equals(context.getString(R.string.xd_menu_qrcode))) {
          closeSideMenu();
          NaviManager.viewQRCodeReader(getLifecycleActivity());

        } else if(tag.equals(context.getString(R.string.xd_menu_whatsapp_sticker))) {
          GAHelper.log_whatsapp_sticker_btn_clicked_event(getLifecycleActivity());

          closeSideMenu();
          NaviManager.viewWhatsAppSticker(getLifecycleActivity());

        } else if(tag.equals(context.getString(R.string.xd_menu_neard_im))) {
          // Unlike the other entries, this one leaves the menu open and hands control to
          // NeardIMUtil's activation check.
          NeardIMUtil.checkIMActivationStatus(getLifecycleActivity(), null);
        }

      }
    }
  };

  /**
   * The runnable is posted on the fragment's root view, which lets dismissTutorial cancel it
   * through the same view.
   */
  public final Runnable mShowTutorialRunnable = new Runnable() {
    @Override
    public void run() {
      showTutorial();
    }
  };

  /**
   * Only cancels a start that has not run yet. It does nothing when the view is already gone,
   * because the post was made on that view.
   */
  public void dismissTutorial() {
    if(getView() != null) {
      getView().removeCallbacks(mShowTutorialRunnable);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The sticky registration delivers the most recent sticky MenuUpdateMsg right away. It pairs
    // with the unregister call in onDestroyView.
    EventBus.getDefault().registerSticky(this);
  }

  /**
   * Any header tap first cancels a pending tutorial. The posts, fans, follows and bookmark
   * counters leave the menu open, while the login buttons and friends close it.
   */
  @Override
  public void onClick(View v) {
    dismissTutorial();
    switch(v.getId()) {
      case R.id.layerPosts: {
        // My posts open as a history section keyed "list_myTopic_threads" and hosted by
        // MyTopicsFragment.
        NaviManager.openHistorySection(getLifecycleActivity(), new Bundle(),
            "list_myTopic_threads", getString(R.string.xd_history_myPost),
            MyTopicsFragment.class);
        break;
      }
      case R.id.layerFans: {
        // Fans and follows open the same following screen, told apart by the mode string "fans" or
        // "following".
        NaviManager.viewFollingSection(getLifecycleActivity(),
            "fans");
        break;
      }
      case R.id.layerFollows: {
        NaviManager.viewFollingSection(getLifecycleActivity(),
            "following");
        break;
      }
      // btnLoginReg sits in the member-card layout and btnLoginReg_login in the guest wrapper.
      // updateGuestMenuViews points mloginReg at the second one when it switches layouts.
      case R.id.btnLoginReg:
      case R.id.btnLoginReg_login: {
        if(getLifecycleActivity() != null) {
          NaviManager.viewMemberLogin(getLifecycleActivity(), null, getString(R.string.xd_ga_menu), null);
          closeSideMenu();
        }
        break;
      }
      case R.id.layerBookmark: {
        TForum tf = new TForum();
        tf.setFid("list_myFavorite");
        tf.setName(getString(R.string.xd_favorite_title));

        NaviManager.viewMyCollection(getLifecycleActivity());
        break;
      }
      case R.id.layerFriends: {
        NaviManager.startActivity(getLifecycleActivity(), new Intent(getLifecycleActivity(), BuddyListActivity.class));

        closeSideMenu();
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.fragment_menu_new, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // Unregisters here to match the registration in onActivityCreated, so no event reaches a
    // fragment without a view.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  public void onEventMainThread(MenuUpdateMsg menuUpdateMsg) {
    TUtil.log("onEventMainThread(MenuUpdateMsg)");
    // Removes the sticky copy so a later re-registration does not replay the same refresh.
    EventBus.getDefault().removeStickyEvent(menuUpdateMsg);
    updateMemberView();
    TUtil.log("menu >>> event");
  }

  @Override
  public void onMyInfoSyncDone() {
    // This callback arrives after updateMemberView has registered the fragment because
    // MyInfoManager had no member info yet.
    ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("dana optimize api onMyInfoSyncDone isSynchronizingMyInfo "), isSynchronizingMyInfo, TAG);
    // While the fragment's own reload is running, its onSyncDone callback renders instead, so
    // rendering here as well would happen twice.
    if(isSynchronizingMyInfo) return;

    // Login state is checked again because the user may have logged out between registration and
    // this callback.
    if(MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
      // Copies the sync result into the fragment's state before rendering, because
      // updateMemberMenuViews reads these fields instead of asking MyInfoManager.
      mMemberInfo = MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo();
      isMemberVerified = MyInfoManager.getInstance(getLifecycleActivity()).isMemberVerified();
      isFbUpdateUsernameNeeded = MyInfoManager.getInstance(getLifecycleActivity()).isFbUpdateUsernameNeeded();

      TUtil.log(TAG, String.format("dana optimize api updateMemberView response, isMemberVerified: %s, isFbUpdateUsernameNeeded: %s",
          isMemberVerified, isFbUpdateUsernameNeeded));
      updateMemberMenuViews();
    } else {
      updateGuestMenuViews();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // getView() is the same view passed in, because onCreateView has already returned it.
    mllNumSection = (LinearLayout)getView().findViewById(R.id.llNumSection);
    mDivider = (View)getView().findViewById(R.id.sectionDivider);
    mloginReg = getView().findViewById(R.id.btnLoginReg);
    mListView = (ListView) getView().findViewById(R.id.listView);
    tvUsername = (TextView) getView().findViewById(R.id.tvUserName);
    imgAvatar = (ImageView) getView().findViewById(R.id.imgAvatar);
    imgCover = (ImageView) getView().findViewById(R.id.imgCover);
    LinearLayout llUserInfo = (LinearLayout) getView().findViewById(R.id.llUserInfo);
    tvPost = (TextView) getView().findViewById(R.id.tvPosts);
    tvFans = (TextView) getView().findViewById(R.id.tvFans);
    tvFollows = (TextView) getView().findViewById(R.id.tvFollows);

    mLayerFans = (LinearLayout) getView().findViewById(R.id.layerFans);
    if(mLayerFans != null) {
      mLayerFans.setOnClickListener(this);
    }
    mLayerFollows = (LinearLayout) getView().findViewById(R.id.layerFollows);
    if(mLayerFollows != null) {
      mLayerFollows.setOnClickListener(this);
    }
    mLayerMyPosts = (LinearLayout) getView().findViewById(R.id.layerPosts);
    if(mLayerMyPosts != null) {
      mLayerMyPosts.setOnClickListener(this);
    }
    mSectionScore = (LinearLayout) getView().findViewById(R.id.section_score);
    mSectionFollow = (LinearLayout) getView().findViewById(R.id.section_follow);
    tvScore = (TextView) getView().findViewById(R.id.tvScore);
    imgSmallIcon = (ImageView) getView().findViewById(R.id.imgSmallIcon);
    mTouchLayer = (View) getView().findViewById(R.id.touchLayer);
    mArrow = (ImageView) getView().findViewById(R.id.arrow);
    if(imgCover != null && getResources() != null) {
      // The cover is decoded at 279 by 231 dp converted to pixels. For example, at density 3 that
      // gives 837 by 693 px, and ImageUtil samples the drawable to about that size instead of
      // loading it whole.
      final float scale = getResources().getDisplayMetrics().density;
      final int width = Math.round(279f * scale);
      final int height = Math.round(231f * scale);

      Bitmap bmp = ImageUtil.decodeSampledBitmapFromResource(getResources(),
          R.drawable.my_bg_an,
          width, height);
      imgCover.setImageBitmap(bmp);
    }

    imgVipIcon = (ImageView) getView().findViewById(R.id.imgVipIcon);

    wrapperUserCard = (ViewGroup) getView().findViewById(R.id.wrapperUserCard);
    wrapperUserLogin = (ViewGroup) getView().findViewById(R.id.wrapperUserLogin);

    tvBookmarks = (TextView) getView().findViewById(R.id.tvBookmarks);
    tvFriends = (TextView) getView().findViewById(R.id.tvFriends);
    layerBookmarks = (ViewGroup) getView().findViewById(R.id.layerBookmark);
    layerFriends = (ViewGroup) getView().findViewById(R.id.layerFriends);
    layerFollows = (ViewGroup) getView().findViewById(R.id.layerFollows);
    wrapperReaction = (ViewGroup) getView().findViewById(R.id.wrapperReaction);
    wrapperPeanut = (ViewGroup) getView().findViewById(R.id.wrapperPeanut);
    wrapperKiss = (ViewGroup) getView().findViewById(R.id.wrapperKiss);
    tvNumPeanuts = (TextView) getView().findViewById(R.id.tvNumPeanuts);
    tvNumKisses = (TextView) getView().findViewById(R.id.tvNumKisses);
    tvUid = (TextView) getView().findViewById(R.id.tvUid);
    tvUserGroup = (TextView) getView().findViewById(R.id.tvGroupTitle);

    tvUserCustomTitle = (TextView) getView().findViewById(R.id.tvUserCustomTitle);
    dividerNickName = (TextView) getView().findViewById(R.id.dividerNickName);
    tvNickName = (TextView) getView().findViewById(R.id.tvNickName);
    wrapperNickName = (ViewGroup) getView().findViewById(R.id.wrapperNickName);

    if(layerBookmarks != null) {
      layerBookmarks.setOnClickListener(this);
    }
    if(layerFriends != null) {
      layerFriends.setOnClickListener(this);
    }
    if(layerFollows != null) {
      layerFollows.setOnClickListener(this);
    }

    // First render. Later renders come from MenuUpdateMsg, the sync listener or the reload
    // callback.
    updateMemberView();
  }

  /**
   * Shows the profile and following showcases only when the activity is alive, the view exists,
   * the user is logged in and, inside ContentActivity, the right menu is open.
   */
  public void showTutorial() {
    if(getLifecycleActivity() == null || getView() == null || getLifecycleActivity().isFinishing()) return;
    if (getLifecycleActivity() instanceof ContentActivity
        && !((ContentActivity) getLifecycleActivity()).isRightMenuOpened()) {
      return;
    }

    if(!MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
      return;
    }

    Context context = getLifecycleActivity().getApplicationContext();

    // When the following feature is off, its tutorial counts as finished, so only the profile
    // spots can be queued.
    boolean isProfileFinished = TutorialShowcaseManager.isTutorialFinished(context, "ProfileMenu");
    boolean isFollowFinished;
    if(UserFollowingManager.getInstance(context).setFollowingFeatureOn()) {
      isFollowFinished = TutorialShowcaseManager.isTutorialFinished(context, "MenuFollowing");
    } else {
      isFollowFinished = true;
    }

    // When both tutorials are finished, nothing is built or shown.
    if(isProfileFinished && isFollowFinished) {
      return;
    }

    ArrayList<TTutorialSpotItem> list = new ArrayList<>();

    // Profile spots are the avatar plus any list row tagged with either verification label. Only
    // rows currently laid out as ListView children are scanned, so an entry scrolled out of view
    // gets no spot.
    if(!isProfileFinished) {
      if(imgAvatar != null) {
        TTutorialSpotItem item = new TTutorialSpotItem(imgAvatar, getString(R.string.xd_tutorial_menu_profileAvatar));
        item.setShapePadding(40);
        list.add(item);
      }

      if(mListView != null) {
        int size = mListView.getChildCount();
        for(int index = 0; index < size; index++) {
          View itemView = mListView.getChildAt(index);
          if(itemView != null && itemView.findViewById(R.id.layoutMenuItem) != null
              && (getString(R.string.xd_menu_verification).equals(itemView.getTag())
              || getString(R.string.xd_menu_createUsername).equals(itemView.getTag()))) {
            TTutorialSpotItem item = new TTutorialSpotItem(itemView.findViewById(R.id.layoutMenuItem), getString(R.string.xd_tutorial_menu_accountVerify));
            item.setShapeType(3);
            item.setShapePadding(20);
            list.add(item);
          }
        }
      }
    }

    if(!isFollowFinished && UserFollowingManager.getInstance(context).setFollowingFeatureOn()) {
      if(mLayerFollows != null) {
        TTutorialSpotItem item = new TTutorialSpotItem(mLayerFollows, getString(R.string.xd_tutorial_menu_following));
        item.setShapeType(3);
        item.setShapePadding(0);
        item.setDescriptionTextGravity(Gravity.RIGHT);
        list.add(item);
      }

      if(mLayerFans != null) {
        TTutorialSpotItem item = new TTutorialSpotItem(mLayerFans, getString(R.string.xd_tutorial_menu_fans));
        item.setShapeType(3);
        item.setShapePadding(0);
        item.setDescriptionTextGravity(Gravity.RIGHT);
        list.add(item);
      }

      // MenuFollowing is marked fired as soon as its spots are queued. The combined list is then
      // shown under the ProfileMenu case id.
      TutorialShowcaseManager.setFired(context, "MenuFollowing");
    }

    // If no spot view was found, for example no avatar and no verification row, nothing is shown.
    if(list.size() > 0) {
      TutorialShowcaseManager.getInstance(getLifecycleActivity()).showTutorialByCaseId(getLifecycleActivity(), "ProfileMenu", list);
    }
  }

  /**
   * Marker event with no fields. Receiving it triggers a full re-render through updateMemberView.
   */
  public static class MenuUpdateMsg implements Serializable {
    private static final long serialVersionUID = -4173495564441582815L;
  }

  /**
   * Marker event that asks for the showcase after a short delay.
   */
  public static class ShowTutorialActionMsg implements Serializable {
    private static final long serialVersionUID = -4173495564441582815L;
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(ShowTutorialActionMsg event) {
    TUtil.log("onEventMainThread(ShowTutorialActionMsg)");
    if(getLifecycleActivity() == null || getView() == null) return;

    dismissTutorial();
    // Cancelling first means repeated events restart the 750 ms wait instead of stacking several
    // starts.
    getView().postDelayed(mShowTutorialRunnable, 750);
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg actionMsg) {
    TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)", GsonHelper.getGson().toJson(actionMsg)));
  }

  /**
   * Runs only when AppUtil.isUwantsApp() is true. It sizes the cover to the drawer width divided
   * by an aspect ratio and then loads either the member's profile image or the default drawable.
   */
  public final void showUserCoverImage() {
    if(!AppUtil.isUwantsApp()) return;

    if(imgCover != null) {
      // On a tablet in landscape the width is a fixed 350 dp. Everywhere else it is the
      // drawer_width dimension.
      final boolean isTabletLandscapeMode = DeviceUtil.isTablet(getLifecycleActivity())
          && !DeviceUtil.isPortraitMode(getLifecycleActivity());

      float ratio = 3.75f;

      // Tablets in portrait mode use a wider image ratio
      if(DeviceUtil.isTablet(getLifecycleActivity()) && DeviceUtil.isPortraitMode(getLifecycleActivity())) {
        ratio = 4.664f;
      }

      float width;
      float height;
      if(isTabletLandscapeMode) {
        width = DeviceUtil.dp2px(getLifecycleActivity(), 350);
      } else {
        width = getResources().getDimension(R.dimen.drawer_width);
      }
      // For example, if drawer_width resolves to 300 px on a phone, the height is 300 / 3.75 = 80
      // px. On a portrait tablet it would be 300 / 4.664, about 64.3 px, truncated to 64 by the
      // casts below.
      height = width / ratio;

      // Decide the cover image height on the rate of image
      TMember me = mMemberInfo;
      if(me != null && AppUtil.isValidStr(me.getProfileImage())) {
        // Glide loads the image as a bitmap resized to the computed width and height. This branch
        // leaves the view's layout params unchanged.
        Glide.with(getLifecycleActivity())
            .load(me.getProfileImage())
            .asBitmap()
            .override((int) width, (int) height)
            .into(imgCover);
      } else {
        // Without a profile image, the view is forced to full width and the computed height before
        // the default cover is set.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            (int) height
        );
        imgCover.setLayoutParams(lp);
        imgCover.setImageResource(R.drawable.my_bg_an);
      }
    }
  }

  /**
   * Renders the guest state. It does nothing when the fragment has no activity or view.
   */
  public final void updateGuestMenuViews() {
    if (getLifecycleActivity() == null || getView() == null) {
      return;
    }

    // Outside the AppUtil.isDiscussApp() variant, the member card is hidden and the login wrapper
    // shown. The avatar, cover and login-button fields are then rebound to the wrapper's own
    // views, so everything below, including showUserCoverImage, acts on those.
    if(!AppUtil.isDiscussApp()) {
      if(wrapperUserCard != null) {
        wrapperUserCard.setVisibility(View.GONE);
      }

      if(wrapperUserLogin != null) {
        wrapperUserLogin.setVisibility(View.VISIBLE);
      }

      // updateMemberMenuViews later rebinds imgAvatar and imgCover, but not mloginReg.
      mloginReg = getView().findViewById(R.id.btnLoginReg_login);
      imgAvatar = (ImageView) getView().findViewById(R.id.imgAvatar_login);
      imgCover = (ImageView) getView().findViewById(R.id.imgCover_login);
    }

    // Resets member state to its defaults, so a later member render does not reuse the previous
    // account's profile before its own reload.
    mMemberInfo = null;
    isMemberVerified = true;
    isFbUpdateUsernameNeeded = false;

    if (tvUsername != null) {
      tvUsername.setText(getString(R.string.xd_member_guest));
    }

    if(imgAvatar != null) {
      imgAvatar.setImageBitmap(
          ImageUtil.getBitmapFromResources(getLifecycleActivity(), R.drawable.noavatar_circle, false));
    }

    if(mTouchLayer != null) {
      // Removes the profile-open listener, so the header does nothing when tapped.
      mTouchLayer.setOnClickListener(null);
    }

    if(imgSmallIcon != null) {
      imgSmallIcon.setVisibility(View.GONE);
    }

    if (mllNumSection != null) {
      mllNumSection.setVisibility(View.GONE);
    }
    if (mDivider != null) {
      mDivider.setVisibility(View.GONE);
    }

    if(mloginReg != null) {
      mloginReg.setVisibility(View.VISIBLE);
    }
    if (mArrow != null) {
      mArrow.setVisibility(View.GONE);
    }

    if (mloginReg != null) {
      mloginReg.setOnClickListener(MenuFragment.this);
    }

    if (mMenuItemName != null) {
      mMenuItemName.clear();
    }
    if (mMenuItemImg != null) {
      mMenuItemImg.clear();
    }

    if (mMenuItemName != null) {
      // The guest base list is [recent, setting]. The optional entries are inserted relative to it
      // below, so the order of these blocks matters.
      mMenuItemName.addAll(
          Arrays.asList(getString(R.string.xd_history_recent),
              getString(R.string.xd_menu_setting)));
    }

    if (mMenuItemImg != null) {
      mMenuItemImg.addAll(
          Arrays.asList(R.drawable.my_icon_02, // xd_history_recent
              R.drawable.my_icon_06 // xd_menu_setting
          ));
    }

    if (Feature.ENABLE_REDEEM_STORE) {
      if(mMenuItemName != null) {
        // With the redeem store enabled the list becomes [recent, redeem, setting].
        mMenuItemName.add(1, getString(R.string.xd_home_redeem_store));
      }

      if(mMenuItemImg != null) {
        mMenuItemImg.add(1, R.drawable.my_icon_09);
      }
    }

    if (Feature.ENABLE_QR_CODE_SCAN) {
      // Inserting at size - 1 always places the entry just before the last one, which is setting.
      // With all flags on: [recent, redeem, setting] becomes [recent, redeem, qrcode, setting],
      // and the sticker block then gives [recent, redeem, qrcode, whatsapp, setting].
      final int qrCodeIndex = mMenuItemName.size() - 1;

      if(mMenuItemName != null) {
        mMenuItemName.add(qrCodeIndex, getString(R.string.xd_menu_qrcode));
      }

      if(mMenuItemImg != null) {
        mMenuItemImg.add(qrCodeIndex, R.drawable.my_icon_10);
      }
    }

    if(Feature.ENABLE_WHATSAPP_STICKER) {
      final int index = mMenuItemName.size() - 1;

      if(mMenuItemName != null) {
        mMenuItemName.add(index, getString(R.string.xd_menu_whatsapp_sticker));
      }

      if(mMenuItemImg != null) {
        mMenuItemImg.add(index, R.drawable.img_wa_icon);
      }
    }

    // A new adapter is built on each render over the same list objects, so the old adapter never
    // sees a partly rebuilt list.
    mMenuItemAdapter = new MenuItemAdapter(getLifecycleActivity(), mMenuItemName, mMenuItemImg);

    if(mListView != null) {
      mListView.setAdapter(mMenuItemAdapter);
    }
    if(mListView != null) {
      mListView.setOnItemClickListener(mGuestOnItemClick);
    }

    showUserCoverImage();

    // Clears the app badge once the menu is in guest state.
    MyInfoManager.getInstance(getLifecycleActivity()).clearAppBadge();
  }

  /**
   * Renders the member state. Everything runs only while the fragment has an activity and a view.
   */
  public final void updateMemberMenuViews() {
    if(getLifecycleActivity() != null && getView() != null) {
      if(!AppUtil.isDiscussApp()) {
        if(wrapperUserCard != null) {
          wrapperUserCard.setVisibility(View.VISIBLE);
        }

        if(wrapperUserLogin != null) {
          wrapperUserLogin.setVisibility(View.GONE);
        }

        // Rebinds avatar and cover to the member card and makes the whole user-info wrapper the
        // tap target for the profile.
        imgAvatar = (ImageView) getView().findViewById(R.id.imgAvatar);
        imgCover = (ImageView) getView().findViewById(R.id.imgCover);

        mTouchLayer = getView().findViewById(R.id.wrapperUserInfo);
      }

      // MemberManager's cached member is the fallback while mMemberInfo is not loaded. Without it,
      // the guest layout is rendered instead.
      TMember tm = MemberManager.getInstance(getLifecycleActivity()).getMember();
      if(tm == null) {
        updateGuestMenuViews();
        return;
      }

      // setFollowingFeatureOn() is used as the on/off check. When on, the follow counters replace
      // the score section.
      if(UserFollowingManager.getInstance(getLifecycleActivity()).setFollowingFeatureOn()) {
        if(mSectionScore != null) {
          mSectionScore.setVisibility(View.GONE);
        }

        if(mSectionFollow != null) {
          mSectionFollow.setVisibility(View.VISIBLE);
        }
      } else {
        if(mSectionScore != null) {
          mSectionScore.setVisibility(View.VISIBLE);
        }

        if(mSectionFollow != null) {
          mSectionFollow.setVisibility(View.GONE);
        }
      }

      if (mllNumSection != null) {
        mllNumSection.setVisibility(View.VISIBLE);
      }

      if (mDivider != null) {
        mDivider.setVisibility(View.VISIBLE);
      }

      if(mloginReg != null) {
        mloginReg.setVisibility(View.GONE);
      }
      if (mArrow != null) {
        mArrow.setVisibility(View.VISIBLE);
      }

      // Each displayed field prefers the loaded profile and falls back to the cached member.
      final String username =
          mMemberInfo != null ? mMemberInfo.getUsername() : tm.getUsername();
      final String avatar = mMemberInfo != null ? mMemberInfo.getAvatar() : tm.getAvatar();

      String uname = username;
      // A member who still needs a username gets the placeholder name on a dark rounded background
      // plus the small icon. Otherwise the icon appears only when the member is unverified, and
      // the name background is cleared.
      if(isFbUpdateUsernameNeeded) {
        uname = getString(R.string.xd_profile_unverifyUser);

        if(imgSmallIcon != null) {
          imgSmallIcon.setVisibility(View.VISIBLE);
        }

        if(tvUsername != null) {
          tvUsername.setBackgroundResource(R.drawable.bg_round_darkgrey_big);
        }
      } else {
        if(imgSmallIcon != null) {
          imgSmallIcon.setVisibility(isMemberVerified ? View.GONE : View.VISIBLE);
        }

        if(tvUsername != null) {
          tvUsername.setBackgroundResource(R.color.transparent);
        }
      }

      if(tvUsername != null) {
        tvUsername.setText(uname);
      }

      final String KEY_UID = getResources().getString(R.string.xd_profile_template_uid);
      final String uid = mMemberInfo != null ? mMemberInfo.getUid() : tm.getUid();
      // Each template is formatted with a single argument, the uid here and the group title below.
      final String uidStr = String.format(KEY_UID, uid);

      final String KEY_GROUP_TITLE = getResources().getString(R.string.xd_profile_template_group_title);
      final String groupTitle =
          mMemberInfo != null ? mMemberInfo.getGrouptitle() : tm.getGrouptitle();
      final String groupTitleStr = String.format(KEY_GROUP_TITLE, groupTitle);

      if(tvUid != null) {
        tvUid.setText(uidStr);
      }

      if(tvUserGroup != null) {
        tvUserGroup.setText(groupTitleStr);
      }

      if(imgAvatar != null) {
        // An avatar URL containing "noavatar" counts as missing, so the local placeholder is set
        // instead of loading the remote image.
        if(avatar != null && !avatar.contains("noavatar")) {
          ImageUtil.loadImageUrl(imgAvatar, avatar, true, R.drawable.noavatar_circle);

        } else {
          imgAvatar.setImageBitmap(
              ImageUtil.getBitmapFromResources(getLifecycleActivity(), R.drawable.noavatar_circle, false)
          );
        }
      }
      if(mTouchLayer != null) {
        // A new listener is created on each render, which also resets the click timestamp it
        // holds.
        mTouchLayer.setOnClickListener(new View.OnClickListener() {
          public long lastClickAvatarSection = 0;

          @Override
          public void onClick(View v) {
            long nowMs = System.currentTimeMillis();
            long prohibitDulicatedOnClickMS = 1000;
            // ignore repeated clicks within one second
            if(nowMs - lastClickAvatarSection < prohibitDulicatedOnClickMS) {
              return;
            }

            lastClickAvatarSection = nowMs;

            // Opens the profile with the avatar URL captured at render time and the avatar view.
            NaviManager.viewMyProfile(getLifecycleActivity(), avatar, imgAvatar);
          }
        });
      }
      if(tvPost != null) {
        // Until the profile is loaded, the counters show "0". Loaded counts go through
        // AppUtil.capShortNum, while credits below are shown unchanged.
        tvPost.setText(mMemberInfo != null ? AppUtil.capShortNum(mMemberInfo.getPosts(), 0)
            : "0");
      }
      if(tvFans != null) {
        tvFans.setText(mMemberInfo != null ? AppUtil.capShortNum(mMemberInfo.getFansNo(), 0)
            : "0");
      }
      if(tvFollows != null) {
        tvFollows.setText(mMemberInfo != null ? AppUtil.capShortNum(mMemberInfo.getFollowerNo(), 0)
            : "0");
      }
      if(tvScore != null) {
        tvScore.setText(mMemberInfo != null ? mMemberInfo.getCredits() : "0");
      }

      if(getLifecycleActivity() != null && getView() != null) {
        if (mMenuItemName == null) {
          mMenuItemName = new ArrayList<>();
        }

        if (mMenuItemImg == null) {
          mMenuItemImg = new ArrayList<>();
        }

        mMenuItemName.clear();
        mMenuItemImg.clear();

        // The member base list has seven entries in this order: history, bookmark (label chosen by
        // the "bookmark_pid" feature), notifications, pm, buddy, edit personal, setting. The image
        // list below must keep the same order.
        mMenuItemName.addAll(
            Arrays.asList(getString(R.string.xd_menu_history),
                getString(FeatureManager.shouldFeatureOn(getLifecycleActivity(), "bookmark_pid")
                    ? R.string.xd_bookmark_title_main : R.string.xd_menu_bookmark),
                getString(R.string.xd_notification_center_title),
                getString(R.string.xd_pm_title),
                getString(R.string.xd_menu_buddy),
                getString(R.string.xd_home_edit_personal),
                getString(R.string.xd_menu_setting)
            ));

        mMenuItemImg.addAll(
            Arrays.asList(R.drawable.my_icon_02, // xd_menu_history
                R.drawable.my_icon_03, // xd_menu_bookmark
                R.drawable.my_icon_08, // xd_notification_center_title
                R.drawable.my_icon_04, // xd_pm_title
                R.drawable.my_icon_05, // xd_menu_buddy
                R.drawable.my_icon_07, // xd_home_edit_personal
                R.drawable.my_icon_06 // xd_menu_setting
            ));

        if (Feature.ENABLE_REDEEM_STORE) {
          // Index 6 places the redeem entry just before setting: [history, bookmark, notif, pm,
          // buddy, edit, redeem, setting].
          mMenuItemName.add(6, getString(R.string.xd_home_redeem_store));
          mMenuItemImg.add(6, R.drawable.my_icon_09);
        }

        if(!isMemberVerified) {
          final String verifyMenuName = isFbUpdateUsernameNeeded
              ? getString(R.string.xd_menu_createUsername) : getString(R.string.xd_menu_verification);

          // Putting the verification entry first shifts every later index by one, which changes
          // where the IM entry lands.
          mMenuItemName.add(0, verifyMenuName);
          mMenuItemImg.add(0, R.drawable.my_icon_01); // xd_menu_verification
        }

        if (NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
          // Index 3 depends on the earlier step. Without verification the list becomes [history,
          // bookmark, notif, im, pm, …]; with verification it becomes [verify, history, bookmark,
          // im, notif, …].
          mMenuItemName.add(3, getString(R.string.xd_menu_neard_im));
          mMenuItemImg.add(3, R.drawable.chatroom_dot_icon_grey);
        }

        if(Feature.ENABLE_QR_CODE_SCAN) {
          // As in the guest list, size - 1 puts the QR entry just before setting. The sticker
          // entry then lands after QR and still before setting.
          final int qrCodeIndex = mMenuItemName.size() - 1;

          mMenuItemName.add(qrCodeIndex, getString(R.string.xd_menu_qrcode));
          mMenuItemImg.add(qrCodeIndex, R.drawable.my_icon_10);
        }

        if(Feature.ENABLE_WHATSAPP_STICKER) {
          final int index = mMenuItemName.size() - 1;

          if(mMenuItemName != null) {
            mMenuItemName.add(index, getString(R.string.xd_menu_whatsapp_sticker));
          }

          if(mMenuItemImg != null) {
            mMenuItemImg.add(index, R.drawable.img_wa_icon);
          }
        }
      }

      mMenuItemAdapter = new MenuItemAdapter(getLifecycleActivity(), mMenuItemName, mMenuItemImg);

      if(mListView != null) {
        mListView.setAdapter(mMenuItemAdapter);
      }
      if(mListView != null) {
        // The member click listener replaces the guest one, matching the labels just built.
        mListView.setOnItemClickListener(mMemberOnItemClickListener);
      }

      if(imgVipIcon != null && mMemberInfo != null && mMemberInfo.getIsVip() != null) {
        // The VIP icon is shown only when the flag is "1". When the profile or its flag is null,
        // the icon's visibility is left as it was.
        imgVipIcon.setVisibility("1".equals(mMemberInfo.getIsVip()) ? View.VISIBLE : View.GONE);
      }

      showUserCoverImage();

      if(AppUtil.isUwantsApp() && tvUsername != null) {
        // Gives the username a black shadow in the AppUtil.isUwantsApp() variant.
        tvUsername.setShadowLayer((float) 1.0f, 3, 3,
            getResources().getColor(R.color.black));
      }

      boolean isReactionVisible = false;
      if(mMemberInfo != null && mMemberInfo.getReaction() != null) {
        // Unparseable or missing counts become -1 and hide their block. For example, like "12"
        // with dislike "abc" shows the kiss count 12, hides the peanut block and still shows
        // wrapperReaction.
        int likeNum = NumberUtil.parseInt(mMemberInfo.getReaction().getLike(), -1);
        int dislikeNum = NumberUtil.parseInt(mMemberInfo.getReaction().getDislike(), -1);

        if (likeNum >= 0) {
          if (wrapperKiss != null && tvNumKisses != null) {
            wrapperKiss.setVisibility(View.VISIBLE);
            tvNumKisses.setText(String.format("%s", likeNum));
          }
          isReactionVisible = true;
        } else if(wrapperKiss != null) {
          wrapperKiss.setVisibility(View.GONE);
        }

        if (dislikeNum >= 0) {
          if (wrapperPeanut != null && tvNumPeanuts != null) {
            wrapperPeanut.setVisibility(View.VISIBLE);
            tvNumPeanuts.setText(String.format("%s", dislikeNum));
          }
          isReactionVisible = true;
        } else if(wrapperPeanut != null) {
          wrapperPeanut.setVisibility(View.GONE);
        }

        if (isReactionVisible && wrapperReaction != null) {
          wrapperReaction.setVisibility(View.VISIBLE);
        }
      }

      final View wrapperCounting = getView().findViewById(R.id.wrapperCounting);
      // The counting row needs both a loaded profile and an active login. The post, fan and follow
      // counters are written again here from the same profile.
      if(mMemberInfo != null && MemberManager.getInstance(getLifecycleActivity()) != null
          && MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
        if(wrapperCounting != null) {
          wrapperCounting.setVisibility(View.VISIBLE);
        }

        if(tvBookmarks != null) {
          tvBookmarks.setText(AppUtil.capShortNum(mMemberInfo.getFavorites(), 0));
        }
        if(tvFriends != null) {
          tvFriends.setText(AppUtil.capShortNum(mMemberInfo.getFriends(), 0));
        }

        if(tvPost != null) {
          tvPost.setText(mMemberInfo != null ? AppUtil.capShortNum(mMemberInfo.getPosts(), 0)
              : "0");
        }
        if(tvFans != null) {
          tvFans.setText(mMemberInfo != null ? AppUtil.capShortNum(mMemberInfo.getFansNo(), 0)
              : "0");
        }
        if(tvFollows != null) {
          tvFollows.setText(mMemberInfo != null ? AppUtil.capShortNum(mMemberInfo.getFollowerNo(), 0)
              : "0");
        }
      } else if(wrapperCounting != null) {
        wrapperCounting.setVisibility(View.GONE);
      }

      if(mMemberInfo != null) {
        // The nickname and custom status each show only when valid. The divider needs both, and
        // the wrapper hides only when neither is present.
        boolean hasNickname = AppUtil.isValidStr(mMemberInfo.getNickname());
        boolean hasCustomTitle = AppUtil.isValidStr(mMemberInfo.getCustomStatus());

        if(tvNickName != null) {
          if(hasNickname) {
            tvNickName.setVisibility(View.VISIBLE);
            tvNickName.setText(mMemberInfo.getNickname());
          } else {
            tvNickName.setVisibility(View.GONE);
          }
        }

        if(tvUserCustomTitle != null) {
          if(hasCustomTitle) {
            tvUserCustomTitle.setVisibility(View.VISIBLE);
            tvUserCustomTitle.setText(mMemberInfo.getCustomStatus());
          } else {
            tvUserCustomTitle.setVisibility(View.GONE);
          }
        }

        if(dividerNickName != null) {
          if(hasNickname && hasCustomTitle) {
            dividerNickName.setVisibility(View.VISIBLE);
          } else {
            dividerNickName.setVisibility(View.GONE);
          }
        }

        if(wrapperNickName != null) {
          wrapperNickName.setVisibility(hasNickname || hasCustomTitle
              ? View.VISIBLE
              : View.GONE);
        }
      }
    }
  }

  /**
   * Top-level refresh. A logged-in user is rendered at once from cached data; then either the
   * fragment registers as sync listener, when MyInfoManager has no member info, or it starts a
   * reload and renders again from the result. A guest gets the guest layout.
   */
  public final void updateMemberView() {
    if (getLifecycleActivity() == null || getView() == null) {
      return;
    }

    if (MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
      updateMemberMenuViews();

      if(MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo() == null) {
        MyInfoManager.getInstance(getLifecycleActivity()).setMyInfoSyncListener(this);

      } else {
        ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("dana optimize api updateMemberView "), isSynchronizingMyInfo, TAG);
        // Set before the reload starts so onMyInfoSyncDone skips rendering until the callback
        // below clears it.
        isSynchronizingMyInfo = true;

        MyInfoManager.getInstance(getLifecycleActivity()).reload(getLifecycleActivity(),
            new MyInfoManager.Callbacks() {
              @Override
              public void onSyncDone(boolean isSuccess, TMemberWrapper memberWrapper,
                                     VolleyError error) {
                // Returning here also skips clearing isSynchronizingMyInfo at the end of the
                // callback.
                if(getLifecycleActivity() == null) {
                  return;
                }

                // On success, the reloaded member and MyInfoManager's verification flags replace
                // the fragment's state, and the member view is rendered again.
                if (isSuccess) {
                    mMemberInfo = memberWrapper.getMember();
                    isMemberVerified = MyInfoManager.getInstance(getLifecycleActivity()).isMemberVerified();
                    isFbUpdateUsernameNeeded = MyInfoManager.getInstance(getLifecycleActivity()).isFbUpdateUsernameNeeded();

                    TUtil.log(TAG, String.format("updateMemberView response, isMemberVerified: %s, isFbUpdateUsernameNeeded: %s",
                        isMemberVerified, isFbUpdateUsernameNeeded));
                    updateMemberMenuViews();
                } else if(error != null && error instanceof NWServiceStatusError) {
                  TStatus updateErrorStatus = ((NWServiceStatusError) error).getTstatus();

                  // Only service errors whose code is not "not_loggedin", compared without case,
                  // raise a dialog. Other failures stay silent.
                  if(updateErrorStatus != null && !"not_loggedin".equalsIgnoreCase(updateErrorStatus.getCode())) {
                    AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                  }
                }

                ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("dana optimize api updateMemberView reload "),
                    MenuFragment.this.isSynchronizingMyInfo, TAG);
                // Cleared after every callback that reaches this point, whether it succeeded or
                // failed.
                MenuFragment.this.isSynchronizingMyInfo = false;
              }
            }, TAG);
      }
    } else {
      updateGuestMenuViews();
    }
  }

  /**
   * Draws one menu row per label. Rows are recycled, so every indicator is reset to hidden before
   * the row's own conditions show it again.
   */
  public class MenuItemAdapter extends ArrayAdapter<String> {

    public final Context context;
    public ArrayList<String> itemsNameList;
    public ArrayList<Integer> itemImgList;

    public MenuItemAdapter(final Context context, final ArrayList<String> itemsNameList,
                           final ArrayList<Integer> itemsImgList) {
      // The superclass gets the name list, so the row count follows it. The image list must be at
      // least as long, or getView fails on a missing index.
      super(context, R.layout.cell_menu_list, itemsNameList);
      this.context = context;
      this.itemsNameList = itemsNameList;
      this.itemImgList = itemsImgList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View rowView = convertView;
      if(rowView == null) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the row takes the ListView's default layout params.
        rowView = inflater.inflate(R.layout.cell_menu_list, null);
      }

      TextView textView = (TextView) rowView.findViewById(R.id.tvMenuItemName);
      ImageView imageView = (ImageView) rowView.findViewById(R.id.imgMenuItem);

      final ImageView imgNewPm = (ImageView) rowView.findViewById(
          R.id.imgNewPm);
      imgNewPm.setVisibility(View.GONE);

      final ImageView imgNewSticker = (ImageView) rowView.findViewById(
          R.id.imgNewItem);
      imgNewSticker.setVisibility(View.GONE);

      final View tvNeardIMNew = rowView.findViewById(R.id.tvNeardImNew);
      tvNeardIMNew.setVisibility(View.GONE);

      final TextView badgeTextView = (TextView) rowView.findViewById(R.id.badge);
      badgeTextView.setVisibility(View.GONE);

      final TextView tvPmUnread = (TextView) rowView.findViewById(R.id.tvPmUnread);
      tvPmUnread.setVisibility(View.GONE);

      textView.setText(itemsNameList.get(position));
      imageView.setImageResource(itemImgList.get(position));
      // Every icon is tinted with app_orange, whatever colors its drawable has.
      imageView.setColorFilter(
          ContextCompat.getColor(context, R.color.app_orange));

      // The label becomes the row tag. The click listeners and the tutorial scan identify rows
      // through this tag.
      rowView.setTag(itemsNameList.get(position));

      if(getString(R.string.xd_pm_title).equals(rowView.getTag())) {
        // The unread marker shows when pmNew is anything but "0", including null. The number comes
        // from BadgeManager, for example " (3)", not from pmNew.
        if(mMemberInfo != null && !"0".equals(mMemberInfo.getPmNew())) {
          tvPmUnread.setVisibility(View.VISIBLE);

          tvPmUnread.setText(String.format(" (%s)", BadgeManager.getPmUnread()));
        }

      } else if(getString(R.string.xd_menu_neard_im).equals(rowView.getTag())) {
        // The IM "new" marker is hidden only for status "2". It also shows while the profile is
        // not loaded.
        if(mMemberInfo != null && "2".equals(mMemberInfo.getNeardImStatus())) {
          tvNeardIMNew.setVisibility(View.GONE);
        } else {
          tvNeardIMNew.setVisibility(View.VISIBLE);
        }

      } else if (getString(R.string.xd_menu_sticker_store).equals(rowView.getTag())) {
        // The sticker-store row uses the imgNewPm view as its marker, which stays visible until
        // the redeem-store preference has been set.
        final boolean launched = PrefUtil.getBoolean(getContext(), "pref_key_launched_redeem_store");
        imgNewPm.setVisibility(launched ? View.GONE : View.VISIBLE);
      } else if(getString(R.string.xd_menu_verification).equals(rowView.getTag())
          || getString(R.string.xd_menu_createUsername).equals(rowView.getTag())) {
        // Verification rows get the verify badge drawable with empty text.
        BadgeManager.updateSpecificBadge(badgeTextView, "", R.drawable.my_badge_verify);

      } else if(getString(R.string.xd_notification_center_title).equals(rowView.getTag())) {
        if(NotificationCenterManager.isFeatureOn(context)) {
          // The notification count is shown only when the notification center feature is on for
          // this context.
          BadgeManager.updateSpecificBadge(badgeTextView, BadgeManager.getNotificationCount());
        }
      }

      return rowView;
    }
  }
}

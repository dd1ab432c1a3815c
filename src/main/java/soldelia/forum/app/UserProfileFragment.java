/*
 * Shows one forum member's profile screen, either the signed-in user's own page or another
 * member's, and wires its actions: friend, follow, block, private message, avatar change, and
 * email or password change. onActivityCreated binds the views and calls reload(), which picks
 * getMyInfo() or getUserInfo() according to mIsMyInfo. Each successful response stores mUserInfo,
 * calls fillData() to redraw, then calls processPendingActionIfAny(). Actions gated behind login
 * arrive as RequestLoginDoneActionMsg events and are held in mPendingActionRunnable until no
 * member-info request is in flight. EventBus events reach the fragment only between onStart and
 * onStop, and each handler removes the sticky event it consumes.
 */
package soldelia.forum.app;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.dto.TAchievement;
import soldelia.forum.dto.TAvatarOverlay;
import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TListingWrapper;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TSocialMedia;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TTutorialSpotItem;
import soldelia.forum.dto.TUserInfoWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.AvatarImageView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyBlockUserManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PermissionManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.TutorialShowcaseManager;
import soldelia.forum.util.UserFollowingManager;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class UserProfileFragment extends BaseFragment {

	/**
	 * Action tags carried in RequestLoginDoneActionMsg. The same strings are matched in
	 * onEventMainThread(RequestLoginDoneActionMsg) and addPendingAction to decide which
	 * interrupted tap to replay.
	 */
	public static final String ACTION_TAG_ADD_BUDDY = "add_buddy";
	public static final String ACTION_TAG_ADD_MY_BLOCK_USER = "add_my_block_user";
	public static final String ACTION_TAG_SEND_PM = "send_pm";
	/**
	 * Request codes for startActivityForResult. onActivityResult in this class handles the gallery
	 * (100) and camera (101) codes; 102 is only passed to NaviManager.viewAvatarDecoration.
	 */
	public static final int INTENT_CODE_AVATAR_OVERLAY = 102;
	public static final int INTENT_CODE_CAMERA = 101;
	public static final int INTENT_CODE_GALLERY = 100;
	/**
	 * Preference flag, stored under the current user profile, that hides the "new" badge on the
	 * permission row once that row has been opened.
	 */
	public static final String PREF_KEY_USER_RIGHT_VISISTED = "PREF_KEY_USER_RIGHT_VISISTED";

	/**
	 * View references are bound in onActivityCreated, or in fillData for the section wrappers and
	 * titles. findViewById returns null when the layout lacks an id, which is why most uses are
	 * null-checked.
	 */
	public ImageView btnBasicInfoExpand;
	public ImageView btnLatestPostsExpand;
	public ImageView btnLatestThreadsExpand;
	public ImageView btnMyInfoExpand;
	public TextView dividerNickName;
	public ImageView imgOnline;
	public ImageView imgVipIcon;
	public View latestPostsCollapseWrapper;
	public View latestThreadsCollapseWrapper;
	public View llNumSection;
	public LinearLayout llmemberVerify;
	public View loAchievement;
	public ViewGroup loAchievementIcons;
	public View loBanMemberFids;
	public View loBlockUser;
	public View loMyBlockUserList;
	public View loRecentThreads;
	public View mArrowEditEmail;
	public View mBasicInfoDivider;
	public ImageView mBgAvatar;
	public TextView mBtnAddFriend;
	public View mBtnChangeProfileImg;
	public TextView mBtnFollow;
	public View mBtnPm;
	/**
	 * Path the camera was asked to write to. It is set just before the camera launches and read
	 * back in onActivityResult, so it must stay unchanged until that result arrives.
	 */
	public String mCameraOutput;
	public View mExtCredits2Arrow;
	/**
	 * Forum and thread ids of the place the profile was opened from, forwarded to follow and block
	 * requests. They stay null unless the five-argument factory was used.
	 */
	public String mFollowFid;
	public String mFollowTid;
	public ImageView mImgAddFriend;
	public ImageView mImgAvatar;
	public ImageView mImgCover;
	public ImageView mImgFollow;
	public ImageView mImgGift;
	public View mImgPermissionNew;
	public ImageView mImgSmallIcon;
	/**
	 * Avatar URL known before the member record loads. onActivityCreated draws it at once;
	 * fillData compares the loaded avatar against it to decide whether to reload the image, then
	 * overwrites it.
	 */
	public String mInitAvatar;
	/**
	 * True when the page shows the signed-in user's own profile. The factories and saved state set
	 * it; checkIfUserIsMySelf() can only turn it to true.
	 */
	public boolean mIsMyInfo;
	public ViewGroup mLayerBookmark;
	public ViewGroup mLayerFans;
	public ViewGroup mLayerFollows;
	public ViewGroup mLayerPosts;
	public View mLoAddFriend;
	public View mLoChangePassword;
	public View mLoEmail;
	public View mLoExtCredits2;
	public View mLoMyProfile;
	public View mLoPermission;
	public View mLoRecentPosts;
	/**
	 * Holds at most one deferred action. addPendingAction replaces it, and
	 * processPendingActionIfAny runs it and then clears it.
	 */
	public Runnable mPendingActionRunnable;
	public View mProgressView;
	public View mProgressViewAvatar;
	public ViewGroup mSectionFollow;
	public Toolbar mToolbar;
	public TextView mTvChangePassword;
	public TextView mTvCredits;
	public TextView mTvDigests;
	public TextView mTvEmail;
	public TextView mTvExtCredits2;
	public TextView mTvFans;
	public TextView mTvFollows;
	public TextView mTvGroupTitle;
	public TextView mTvLastVisit;
	public TextView mTvMemberVerify;
	public TextView mTvPosts;
	public TextView mTvReadAccess;
	public TextView mTvRegDate;
	public TextView mTvTotalOnline;
	public TextView mTvUid;
	public TextView mTvUsername;
	/**
	 * Id of the viewed member. It is empty for the own-profile factory and is replaced by the uid
	 * from each applied getUserInfo response.
	 */
	public String mUid;
	/**
	 * The last loaded member record, null until the first load completes; every redraw and most
	 * listeners read from it.
	 */
	public TMember mUserInfo;
	public String mUserName;
	public LinearLayout mWrapperAddFriend;
	public LinearLayout mWrapperFollow;
	public LinearLayout mWrapperGift;
	public ViewGroup mWrapperMemberAction;
	public NestedScrollView scrollView;
	public TextView tvBlockUser;
	public View tvBlockUserMention;
	public TextView tvBookmarks;
	public TextView tvFollowRank;
	public TextView tvLatestPosts;
	public TextView tvLatestThread;
	public TextView tvNickName;
	public TextView tvNumKisses;
	public TextView tvNumPeanuts;
	public TextView tvUserCustomTitle;
	public TextView tvVerifiedDesc;
	public View wrapperBasicInfo;
	public View wrapperBasicInfoTitle;
	public ViewGroup wrapperKiss;
	public LinearLayout wrapperLatestPosts;
	public View wrapperLatestPostsMore;
	public View wrapperLatestPostsTitle;
	public LinearLayout wrapperLatestThreads;
	public View wrapperLatestThreadsMore;
	public View wrapperLatestThreadsTitle;
	public View wrapperMyInfo;
	public View wrapperMyInfoTitle;
	public ViewGroup wrapperNickName;
	public ViewGroup wrapperPeanut;
	public ViewGroup wrapperReaction;
	public LinearLayout wrapperSocialMedia;

	public final String TAG = UserProfileFragment.class.getSimpleName();

	/**
	 * Set after a successful add or delete friend so the next getUserInfo response is compared
	 * against the friend flag already changed locally; cleared once the two agree.
	 */
	public boolean isAddDelUser = false;
	/**
	 * True while a getUserInfo request is in flight, and forced true by the avatar-overlay action.
	 * While it is set, addPendingAction stores its runnable without running it.
	 */
	public boolean isMemeberInfoApiCalling = false;

	/**
	 * Time of the last accepted tap, shared by the PM and add-friend buttons, so a tap on either
	 * within 1000 ms of an accepted tap on either is ignored. For example, an accepted PM tap at
	 * t=5000 blocks an add-friend tap at t=5800 but not one at t=6001.
	 */
	public long previousClickTime = 0L;

	/**
	 * Only the IM item is acted on. Returning false reports the click as not consumed.
	 */
	public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			int itemId = menuItem.getItemId();
			if (itemId == R.id.action_neard_im) {
				NeardIMUtil.checkIMActivationStatus(getLifecycleActivity(), null);
			}

			return false;
		}
	};
	public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getLifecycleActivity() != null) {
				getLifecycleActivity().onBackPressed();
			}
		}
	};
	/**
	 * Builds the avatar-source chooser. A member with group id "8", the group isMemberVerified()
	 * treats as unverified, gets a refusal dialog instead. For isUwantsApp() builds, empty entries
	 * are skipped and the overlay entry is dropped when the avatar_overlay feature is off; when
	 * the feature is on and the avatar is still a "noavatar" image, a reminder is appended to that
	 * entry. Other builds list every string of the array unchanged.
	 */
	public View.OnClickListener mBtnChangeProfileImageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getLifecycleActivity() == null) {
				return;
			}

			if (mUserInfo != null) {
				if ("8".equals(mUserInfo.getGroupid())) {
					AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_profile_premissionNotAllowUpdateAvatar));
					return;
				}
			}

			final List<String>      values  = new ArrayList<>();
			List<String> items = Arrays.asList(getResources().getStringArray(R.array.photoSource));
			if (AppUtil.isUwantsApp()) {
				for (String item : items) {
					if (AppUtil.isValidStr(item)) {
						if (!FeatureManager.shouldFeatureOn(getLifecycleActivity(), "avatar_overlay")) {
							if (!item.equals(getResources().getString(R.string.xd_avatarOverlay_title))) {
								values.add(item);
							}
						} else {
							if (mUserInfo != null && mUserInfo.getAvatar() != null &&
									isUserNoAvatar(mUserInfo.getAvatar()) && item.equals(getResources().getString(R.string.xd_avatarOverlay_title))) {
								item = ForumHelper.newBuilderFromString(item)
										.append(getResources().getString(R.string.xd_avatarOverlay_reminder))
										.toString();
							}

							values.add(item);
						}
					}
				}
			} else {
				values.addAll(items);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
			ArrayAdapter<String>    adapter   = new ArrayAdapter<>(getLifecycleActivity(), android.R.layout.simple_list_item_1, values);
			builder
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (getLifecycleActivity() != null) {
								dialog.dismiss();

								// The choice is read back from the list item's text, so the
								// comparisons below depend on the strings built above. startsWith
								// is used for the overlay entry because a reminder may have been
								// appended to it.
								Object selected = ((AlertDialog) dialog).getListView().getItemAtPosition(which);
								String selection = selected != null ? selected.toString() : null;
								if (selection != null) {
									if (selection.equals(getResources().getString(R.string.xd_photoSource_camera))) {
										Intent      cameraIntent        = AppUtil.getCameraIntent(getLifecycleActivity());
										String      outputFileSdcard    = AppUtil.getOutputFileSdcard(getLifecycleActivity());

										// If no camera intent or output path is available, the tap
										// does nothing.
										if (cameraIntent != null && AppUtil.isValidStr(outputFileSdcard)) {
											mCameraOutput = outputFileSdcard;

											// For isDiscussApp() builds the write-storage
											// permission must already be granted; otherwise the
											// camera is not launched on this tap, though
											// mCameraOutput has already been set.
											if (AppUtil.isDiscussApp()) {
												if (!PermissionManager.getInstance(getLifecycleActivity()).checkPermission_WRITE_STORAGE(getLifecycleActivity(), true)) {
													return;
												}
											}

											Uri outputFileUri;

											// From Android M onward a FileProvider content URI is
											// handed to the camera; earlier versions get a plain
											// file URI.
											if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
												outputFileUri = FileProvider.getUriForFile(getLifecycleActivity(), MainActivity.FILE_PROVIDER_AUTHORITY, new File(outputFileSdcard));
											} else {
												outputFileUri = Uri.fromFile(new File(outputFileSdcard));
											}

											cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

											// The read/write grant flags, together with a ClipData
											// holding the same URI, extend the URI permission to
											// the camera activity that receives the intent.
											cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
													| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

											cameraIntent.setClipData(ClipData.newRawUri("", outputFileUri));

											startActivityForResult(cameraIntent, UserProfileFragment.INTENT_CODE_CAMERA);

											if (getLifecycleActivity() != null) {
												getLifecycleActivity().overridePendingTransition(R.anim.overscale_showup, R.anim.overscale_hidden);
											}
										}
									} else if (selection.equals(getResources().getString(R.string.xd_photoSource_album))) {
										goToAlbum(null);
									} else if (selection.startsWith(getResources().getString(R.string.xd_avatarOverlay_title))) {
										// click avatar decoration option
										if (AppUtil.isUwantsApp()) {
											// For isUwantsApp() builds the overlay option posts a
											// sticky ActionTrigger. This fragment's own handler
											// turns it into an album pick that lands on the
											// overlay screen afterwards.
											EventBus.getDefault().postSticky(new ActionTrigger(ActionTrigger.ACTION_OPEN_ALBUM_THEN_LAND_TO_AVATAR_OVERLAY));
											return;
										}

										gotoAvatarOverlay();
									}
								}
							}
						}
					})
					.show();
		}
	};

	public View.OnClickListener mLoEmailOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUserInfo != null) {
				// Hands the viewed member's login identity, built by buildAutoLogin, to the
				// change-email screen, logging it as JSON first.
				AutoLogin autoLogin = buildAutoLogin();

				TUtil.log(TAG, ForumHelper.newBuilderFromString("change email >>> autoLogin: ")
						.append(GsonHelper.getGson().toJson(autoLogin))
						.toString());

				NaviManager.viewChangeEmail(getLifecycleActivity(), autoLogin);
			} else {
				TUtil.logError(TAG, "change email no user info found");
			}
		}
	};

	public View.OnClickListener mLoPermissionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUserInfo != null) {
				// The preference is written before navigating, so the badge also stays hidden on
				// later visits.
				PrefUtil.setBoolean(getLifecycleActivity(), MemberManager.getUserProfile(getLifecycleActivity()), PREF_KEY_USER_RIGHT_VISISTED, true);
				if (mImgPermissionNew != null) mImgPermissionNew.setVisibility(View.GONE);
				NaviManager.viewUserRightForMember(getLifecycleActivity(), mUserInfo);
			} else {
				TUtil.logError(TAG, "view permission no user info found");
			}
		}
	};

	public View.OnClickListener mLoChangePasswordOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getLifecycleActivity() == null) {
				return;
			}

			if (mUserInfo != null) {
				AutoLogin autoLogin = buildAutoLogin();

				// Both flags compare against the string "1". For quickgen members the stored
				// auto-login password is copied in, so the change-password screen receives it
				// along with the identity.
				boolean hasPassword = "1".equals(mUserInfo.getHasPassword());
				boolean isQuickGenMember = "1".equals(mUserInfo.getIsQuickgen());

				if (isQuickGenMember) {
					AutoLogin myAutoLogin = MemberManager.getInstance(getLifecycleActivity()).loadAutoLogin(getLifecycleActivity());
					if (myAutoLogin != null) {
						autoLogin.setLoginPassword(myAutoLogin.getLoginPassword());
					}
				}

				TUtil.log(TAG, String.format("change password >>> [hasPassword: %s, isQuickGenMember: %s]",
						hasPassword, isQuickGenMember));

				NaviManager.viewChangePassword(getLifecycleActivity(), autoLogin, hasPassword, isQuickGenMember, false);
			} else {
				TUtil.logError(TAG, "change password no user info found");
			}
		}
	};

	public View.OnClickListener mLoRecentPostsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviManager.viewUserRecentTopics(getLifecycleActivity(), mUid, false);
		}
	};

	public View.OnClickListener mBtnPmOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Debounce against previousClickTime; see that field for how the window is shared.
			long now = Calendar.getInstance().getTimeInMillis();
			if (now - previousClickTime <= 1000L) {
				return;
			}

			previousClickTime = now;

			// The send_pm tag matches the branch in onEventMainThread(RequestLoginDoneActionMsg)
			// that re-clicks this button. When checkIfLoginDone returns false, this tap stops
			// here.
			Intent                                              intent          = new Intent();
			MemberManager.RequestLoginDoneActionMsg actionMsg       = new MemberManager.RequestLoginDoneActionMsg(ACTION_TAG_SEND_PM, null);

			intent.putExtra("actionMsg", actionMsg);

			if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(
					getLifecycleActivity(),
					intent,
					String.format("%s - pm", getString(R.string.xd_ga_memberInfo)),
					getString(R.string.xd_login_pleaseLoginBeforeAction))) {
				return;
			}

			// IM status "2" on either member routes to the IM chat room instead of the PM screen.
			// myIsNeardUser starts with the target's value, and the own status is only looked up
			// when the target's is not "2".
			if (mUserInfo != null && NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
				boolean targetIsNeardUser = "2".equals(mUserInfo.getNeardImStatus());
				boolean myIsNeardUser = targetIsNeardUser;
				if (!myIsNeardUser && MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo() != null) {
					myIsNeardUser = "2".equals(MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo().getNeardImStatus());
				}

				if (targetIsNeardUser || myIsNeardUser) {
					NeardIMUtil.checkIMActivationStatus(getLifecycleActivity(),
							NeardIMUtil.createRunnableGoToChatroomByUid(getLifecycleActivity(),
									mUserInfo.getUid()));
					return;
				}
			}

			NaviManager.viewPmSend(getLifecycleActivity(), null, null, getBuddy());
		}
	};

	public View.OnClickListener mLoAchievementOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// mUid can be empty for the own profile, so there the uid comes from the loaded
			// record. The host activity receives the request through the EventBus post.
			String      uid       = mUid;
			if (mIsMyInfo) {
				uid = mUserInfo.getUid();
			}

			UserProfileActivity.GoToAchievementActionMsg actionMsg = new UserProfileActivity.GoToAchievementActionMsg(uid, getResources().getString(R.string.xd_ga_memberInfo));

			EventBus.getDefault().post(actionMsg);
		}
	};

	public View.OnClickListener mLoBanMemberFidsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getLifecycleActivity() == null) {
				return;
			}

			if (mUserInfo != null) {
				// The host activity handles this screen through an EventBus post carrying the
				// whole member record.
				UserProfileActivity.GoToBanMemberFidsActionMsg actionMsg = new UserProfileActivity.GoToBanMemberFidsActionMsg(
						mUserInfo,
						getString(R.string.xd_ga_memberInfo));

				EventBus.getDefault().post(actionMsg);
			} else {
				TUtil.logError(TAG, "ban member fids no user info found");
			}
		}
	};

	public View.OnClickListener mLoMyBlockUserListOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getLifecycleActivity() == null) {
				return;
			}

			if (mUserInfo != null) {
				NaviManager.viewMyUserBlockList(getLifecycleActivity());
			} else {
				TUtil.logError(TAG, "my block user list no user info found");
			}
		}
	};

	public View.OnClickListener mLoBlockUserOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getLifecycleActivity() == null) {
				return;
			}

			// Same login gate as the PM button, using the add_my_block_user tag so the block
			// action can be replayed after login.
			Intent                                              intent          = new Intent();
			MemberManager.RequestLoginDoneActionMsg actionMsg       = new MemberManager.RequestLoginDoneActionMsg(ACTION_TAG_ADD_MY_BLOCK_USER, null);

			intent.putExtra("actionMsg", actionMsg);

			if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(
					getLifecycleActivity(),
					intent,
					String.format("%s - black_list", getString(R.string.xd_ga_memberInfo)),
					getString(R.string.xd_login_pleaseLoginBeforeAction))) {
				return;
			}

			// On own profiles the block and unblock dialogs are not reached; only the log line
			// runs.
			if (mUserInfo != null && !mIsMyInfo) {
				if (isMyBlockedUser()) {
					// Unblocking is wrapped in this runnable so it can run with or without a
					// confirmation dialog. On success the local flag becomes "0", the label
					// updates and a status toast shows; on failure an error dialog shows.
					final Runnable actionRunnable = new Runnable() {
							@Override
							public void run() {
								if (getLifecycleActivity() == null || mUserInfo == null) {
									return;
								}

								MyBlockUserManager.getInstance(getLifecycleActivity()).deleteBlockUser(
										mUserInfo.getUid(),
										getScreenName(),
										getString(R.string.xd_ga_memberInfo),
										new MyBlockUserManager.OnDeleteBlockUserListener() {
											@Override
											public void onDeletedDone(boolean                   success,
											                          TStatusWrapper wrapper,
											                          VolleyError            volleyError) {
												if (getLifecycleActivity() != null && mUserInfo != null) {
													if (success) {
														mUserInfo.setMyBlock("0");
														updateBlockUserViews();

														AppUtil.showToastStatusMsg(getLifecycleActivity(), wrapper, null);
													}  else {
														AppUtil.showSimpleErrorDialog(getLifecycleActivity(), volleyError);
													}
												}
											}
										});
							}
						};

					// Confirmation is asked only when the tap was replayed by the post-login block
					// action. A direct tap on an already blocked member unblocks at once.
					if (isPendingActionForBlockUser) {
						AlertDialog.Builder     builder = new AlertDialog.Builder(getLifecycleActivity());

						builder.setMessage(getString(R.string.xd_blackList_unblockUserAlert, mUserInfo.getUsername()));

						builder.setPositiveButton(
								getString(R.string.xd_general_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										if (getLifecycleActivity() != null && mUserInfo != null) {
											actionRunnable.run();
										}
									}
								});
						builder.setNegativeButton(
								getString(R.string.xd_general_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								});
						builder.show();
					} else {
						actionRunnable.run();
					}
				} else {
					// Blocking asks for confirmation first and sends the follow fid/tid with the
					// request. On success the local flag becomes "1" and the row label updates.
					AlertDialog.Builder     builder = new AlertDialog.Builder(getLifecycleActivity());

					builder.setMessage(getString(R.string.xd_blackList_blockUserAlert, mUserInfo.getUsername()));

					builder.setPositiveButton(
							getString(R.string.xd_general_confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									if (getLifecycleActivity() != null && mUserInfo != null) {
										MyBlockUserManager.getInstance(getLifecycleActivity()).addBlockUser(
												mUserInfo.getUid(),
												getScreenName(),
												getString(R.string.xd_ga_memberInfo),
												mFollowFid,
												mFollowTid,
												new MyBlockUserManager.OnAddBlockUserListener() {
													@Override
													public void onAddedDone(boolean                   success,
													                         TStatusWrapper wrapper,
													                         VolleyError            volleyError) {
														if (getLifecycleActivity() == null && mUserInfo == null) {
															return;
														}

														if (success) {
															mUserInfo.setMyBlock("1");
															updateBlockUserViews();
														} else {
															AppUtil.showSimpleErrorDialog(getLifecycleActivity(), volleyError);
														}
													}
												});
									}
								}
							});
					builder.setNegativeButton(
							getString(R.string.xd_general_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});
					builder.show();
				}

				// Cleared once the dialog is shown or the unblock has started, so only the single
				// replayed tap takes the confirmation path.
				isPendingActionForBlockUser = false;
			} else {
				TUtil.logError(TAG, "block this user no user info found");
			}
		}
	};

	public View.OnClickListener mOnAddingFriendBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long now = Calendar.getInstance().getTimeInMillis();
			if (now - previousClickTime <= 1000L) {
				return;
			}

			previousClickTime = now;

			Intent                                              intent          = new Intent();
			MemberManager.RequestLoginDoneActionMsg actionMsg       = new MemberManager.RequestLoginDoneActionMsg(ACTION_TAG_ADD_BUDDY, null);

			intent.putExtra("actionMsg", actionMsg);

			if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(
					getLifecycleActivity(),
					intent,
					String.format("%s - add_friend", getString(R.string.xd_ga_memberInfo)),
					getString(R.string.xd_login_pleaseLoginBeforeAction))) {
				return;
			}

			// Inactive users stop here. On success the local friend flag becomes "1",
			// fillData(true) swaps this listener for the delete listener, and isAddDelUser makes
			// getUserInfo check that later responses match the new state.
			if (!MemberManager.getInstance(getLifecycleActivity()).isInactiveUser(getLifecycleActivity(),ACTION_TAG_ADD_BUDDY)) {
				TPhoneService.newInstance(UserProfileFragment.this).addBuddy(new Response.Listener<TStatusWrapper>() {
					@Override
					public void onResponse(TStatusWrapper response) {
						Log.d(TAG, "Add buddy success!");
						AppUtil.showToastStatusMsg(getLifecycleActivity(), response, null);

						mUserInfo.setIsFriend("1");
						fillData(true);

						isAddDelUser = true;
						decoAvatar(mImgAvatar, mUserInfo.getAvatar());
					}
				},

				new ToastErrorListener(getLifecycleActivity()) {
					@Override
					public boolean handleErrorResponse(VolleyError error) {
						Log.e(TAG, "Adding buddy failed!");
						final boolean handled = super.handleErrorResponse(error);
						if (!handled) {
							AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
						}
						// Returning true marks the error as consumed in both cases: either
						// ToastErrorListener handled it, or an error dialog was shown.
						return true;
					}
				}, mUid);
				// Posted as soon as the request is queued, not after its response.
				EventBus.getDefault().post(new AddBuddyFragment.RefreshBuddyView());
			}
		}
	};

	public View.OnClickListener mOnDelFriendBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for confirmation, then shows a wait dialog that is dismissed in both the
			// success and error paths. Success mirrors the add path with the friend flag set to
			// "0".
			AlertDialog.Builder     builder = new AlertDialog.Builder(getLifecycleActivity());

			builder.setMessage(getString(R.string.xd_buddylist_confirmDel, mUserInfo.getUsername()));

			builder.setPositiveButton(
					getString(R.string.xd_general_confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							AppUtil.showWaitDialog(getLifecycleActivity());
							TPhoneService.newInstance(UserProfileFragment.this).deleteBuddy(new Response.Listener<TStatusWrapper>() {
								@Override
								public void onResponse(TStatusWrapper response) {
									AppUtil.dismissWaitDialog(getLifecycleActivity());

									mUserInfo.setIsFriend("0");
									fillData(true);

									isAddDelUser = true;
									decoAvatar(mImgAvatar, mUserInfo.getAvatar());
								}
							},

							new ToastErrorListener(getLifecycleActivity()) {
								@Override
								public boolean handleErrorResponse(VolleyError error) {
									AppUtil.dismissWaitDialog(getLifecycleActivity());

									final boolean handled = super.handleErrorResponse(error);
									if (!handled) {
										AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
									}
									return true;
								}
							}, mUserInfo.getUid());
						}
					});
			builder.setNegativeButton(
					getString(R.string.xd_general_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
			builder.show();
		}
	};

	public View.OnClickListener mMemberVerifyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getLifecycleActivity() == null || mUserInfo == null) {
				TUtil.logError(TAG, "view member verify page no user info found");
				return;
			}

			// The verify page also receives whether the own account is a Facebook sign-up that
			// still needs a username.
			NaviManager.viewVerifyPageIfMemberIsUnverified(getLifecycleActivity(),
					mUserInfo,
					isFbUpdateUsernameNeeded(),
					null);
		}
	};

	/**
	 * Set by the post-login block action so the next block-row tap confirms before unblocking.
	 */
	public boolean isPendingActionForBlockUser = false;
	/**
	 * Set when the first latest-threads or latest-posts response arrives with a usable listing.
	 */
	public boolean isLatestThreadsLoaded = false;
	public boolean isLatestPostsLoaded = false;
	/**
	 * Collapse toggles flipped by the section titles bound in fillData; each flip triggers a full
	 * reload.
	 */
	public boolean isLatestThreadsCollapsed = false;
	public boolean isLatestPostsCollapsed = false;
	public boolean isMyInfoCollapsed = false;
	public boolean isBasicInfoCollapsed = false;

	/**
	 * Shortcut tiles, attached in fillData only for the own profile. Each case checks that the
	 * activity still exists before navigating.
	 */
	public View.OnClickListener onMarksSectionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.layerPosts: {
					if (getLifecycleActivity() == null) {
						return;
					}
					NaviManager.openHistorySection(getLifecycleActivity(), new Bundle(), "list_myTopic_threads", getResources().getString(R.string.xd_history_myPost), MyTopicsFragment.class);
					break;
				}
				case R.id.layerFans:{
					if (getLifecycleActivity() == null) {
						return;
					}
					NaviManager.viewFollingSection(getLifecycleActivity(), "fans");
					break;
				}
				case R.id.layerFollows:{
					if (getLifecycleActivity() == null) {
						return;
					}
					NaviManager.viewFollingSection(getLifecycleActivity(), "following");
					break;
				}
				case R.id.layerBookmark: {
					if (getLifecycleActivity() == null) {
						return;
					}
					TForum forum = new TForum();
					forum.setFid("list_myFavorite");
					forum.setName(getResources().getString(R.string.xd_favorite_title));
					NaviManager.viewMyCollection(getLifecycleActivity());
					break;

				}
				default:
					break;
			}
		}
	};

	/**
	 * Factory for the signed-in user's own profile. No uid or name is set, so loading goes through
	 * MyInfoManager.
	 */
	public static UserProfileFragment newInstance(String initAvatar){
		UserProfileFragment     f       = new UserProfileFragment();

		f.setIsMyInfo(true);
		f.setInitAvatar(initAvatar);
		return (f);
	}

	/**
	 * Factory for another member by uid; checkIfUserIsMySelf() may still switch it to the own
	 * profile.
	 */
	public static UserProfileFragment newInstance(String uid, String initAvatar) {
		UserProfileFragment     f       = new UserProfileFragment();

		f.setIsMyInfo(false);
		f.setUid(uid);
		f.setInitAvatar(initAvatar);

		return (f);
	}

	/**
	 * With both uid and name set, reload() sends one lookup by uid and one by username, and each
	 * applied response replaces mUserInfo.
	 */
	public static UserProfileFragment newInstance(String uid, String userName, String initAvatar) {
		UserProfileFragment     f       = new UserProfileFragment();

		f.setIsMyInfo(false);
		f.setUid(uid);
		f.setUserName(userName);
		f.setInitAvatar(initAvatar);

		return (f);
	}

	/**
	 * Also records the forum and thread the profile was opened from, for use in follow and block
	 * requests.
	 */
	public static UserProfileFragment newInstance(String uid, String userName, String initAvatar, String fid, String tid) {
		UserProfileFragment     f       = new UserProfileFragment();

		f.setIsMyInfo(false);
		f.setUid(uid);
		f.setUserName(userName);
		f.setInitAvatar(initAvatar);
		f.setFollowFid(fid);
		f.setFollowTid(tid);
		return (f);
	}

	/**
	 * Builds the login data of the shown member, or null when no member info is loaded.
	 */
	private AutoLogin buildAutoLogin() {
		if (mUserInfo == null) {
			return null;
		}

		AutoLogin                           autoLogin = new AutoLogin();
		// Phone-verified members get login type "phone" with the verified phone as identity. Every
		// other verify method becomes "username" with the verified email as identity.
		boolean                             isPhoneLogin        = "phone".equalsIgnoreCase(mUserInfo.getVerifyMethod());
		String                              targetUsername      = mUserInfo.getUsername();
		String                              targetLoginIdentity = isPhoneLogin ? mUserInfo.getVerifyPhone()  : mUserInfo.getVerifyEmail();

		autoLogin.setSite_id("D");
		autoLogin.setLoginType(isPhoneLogin ? "phone" : "username");
		autoLogin.setLoginEmailPhone(targetLoginIdentity);
		autoLogin.setLoginUsername(targetUsername);

		return autoLogin;
	}

	/**
	 * Makes sure the overlay record carries an original avatar before opening the decoration
	 * screen. An existing overlay without one gets the current avatar, and a missing overlay is
	 * created holding it. Nothing opens when no member is loaded.
	 */
	private void gotoAvatarOverlay() {
		if (mUserInfo != null) {
			TUtil.log(TAG, String.format("gotoAvatarOverlay mUserInfo.getAvatarOverlay() != null %s ", mUserInfo.getAvatarOverlay() != null));
			if (mUserInfo.getAvatarOverlay() != null) {
				TUtil.log(TAG, String.format("gotoAvatarOverlay getOriginalAvatar != null %s ", mUserInfo.getAvatarOverlay().getOriginalAvatar()));
				if (!AppUtil.isValidStr(mUserInfo.getAvatarOverlay().getOriginalAvatar())) {
					mUserInfo.getAvatarOverlay().setOriginalAvatar(mUserInfo.getAvatar());
				}
			} else {
				TAvatarOverlay avatarOverlay = new TAvatarOverlay();
				avatarOverlay.setOriginalAvatar(mUserInfo.getAvatar());

				mUserInfo.setAvatarOverlay(avatarOverlay);
			}
			NaviManager.viewAvatarDecoration(getLifecycleActivity(), mUserInfo.getAvatarOverlay(), INTENT_CODE_AVATAR_OVERLAY);
		}
	}

	/**
	 * Fills one row inflated by the latest-threads or latest-posts loaders and makes a tap open
	 * the thread. Returns false when the fragment has no view or the row or thread is null, so the
	 * caller skips adding it. Every child view is optional and null-checked.
	 */
	public boolean bindThreadView(View convertView, final TThread thread, final boolean fromLatestPosts) {
		if (getView() == null || convertView == null || thread == null) {
			return false;
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		TextView tvViews = (TextView) convertView.findViewById(R.id.tvViews);
		TextView tvReplies = (TextView) convertView.findViewById(R.id.tvReplies);
		TextView tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
		TextView tvLastReply = (TextView) convertView.findViewById(R.id.tvLastReply);
		LinearLayout wrapperViews = (LinearLayout) convertView.findViewById(R.id.wrapperViews);
		LinearLayout wrapperReplies = (LinearLayout) convertView.findViewById(R.id.wrapperReplies);
		LinearLayout wrapperDateTime = (LinearLayout) convertView.findViewById(R.id.wrapperDateTime);
		TextView tvFidLabel = (TextView) convertView.findViewById(R.id.tvHomeCellFidLabel);
		ImageView imgLastPosterVip = (ImageView) convertView.findViewById(R.id.imgVipIcon);

		if (tvTitle != null) tvTitle.setText(thread.getSubject());
		if (tvViews != null) tvViews.setText(AppUtil.formatLongNumber(getLifecycleActivity(), thread.getViews()));
		if (tvReplies != null) tvReplies.setText(AppUtil.formatLongNumber(getLifecycleActivity(), thread.getReplies()));
		if (tvDateTime != null) tvDateTime.setText(thread.getLastpostStr());
		if (tvLastReply != null) {
			tvLastReply.setText(ForumHelper.newBuilderFromString("\u30fb").append(thread.getLastposter()).toString());
		}
		if (imgLastPosterVip != null) {
			// The last poster's VIP mark shows only for the exact string "1"; null or any other
			// value hides it.
			imgLastPosterVip.setVisibility(thread.getLastposterIsVip() == null || !"1".equals(thread.getLastposterIsVip()) ? View.GONE : View.VISIBLE);
		}
		// The date wrapper is only ever hidden, never re-shown, which is enough because every row
		// is freshly inflated.
		if (wrapperDateTime != null && !AppUtil.isValidStr(thread.getLastpostStr())) {
			wrapperDateTime.setVisibility(View.GONE);
		}
		// The forum label is shown only when ForumTreeManager knows a name for the thread's fid;
		// otherwise the layout's default visibility stays.
		if (tvFidLabel != null) {
			String forumName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), thread.getFid());
			if (AppUtil.isValidStr(forumName)) {
				tvFidLabel.setVisibility(View.VISIBLE);
				tvFidLabel.setText(forumName);
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviManager.viewThread(getLifecycleActivity(), thread);
			}
		});

		return true;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mProgressView                           = getView().findViewById(R.id.progressView);
		mProgressViewAvatar                     = getView().findViewById(R.id.progressViewAvatar);
		mTvUsername                             = (TextView) getView().findViewById(R.id.tvUserName);
		mTvUid                                  = (TextView) getView().findViewById(R.id.tvUid);
		mTvGroupTitle                           = (TextView) getView().findViewById(R.id.tvGroupTitle);
		mTvPosts                                = (TextView) getView().findViewById(R.id.tvPosts);
		mTvDigests                              = (TextView) getView().findViewById(R.id.tvDigests);
		mTvCredits                              = (TextView) getView().findViewById(R.id.tvCredits);
		mTvExtCredits2                          = (TextView) getView().findViewById(R.id.tvExtCredits2);
		mTvReadAccess                           = (TextView) getView().findViewById(R.id.tvReadAccess);
		mTvTotalOnline                          = (TextView) getView().findViewById(R.id.tvTotalOnline);
		mTvRegDate                              = (TextView) getView().findViewById(R.id.tvRegDate);
		mTvLastVisit                            = (TextView) getView().findViewById(R.id.tvLastVisit);
		mImgAvatar                              = (ImageView) getView().findViewById(R.id.imgAvatar);
		mBgAvatar                               = (ImageView) getView().findViewById(R.id.bgAvatar);
		mBasicInfoDivider                       = getView().findViewById(R.id.divider);
		mLoEmail                                = getView().findViewById(R.id.loEmail);
		mLoRecentPosts                          = getView().findViewById(R.id.loRecentPosts);
		mTvEmail                                = (TextView) getView().findViewById(R.id.tvEmail);
		mBtnChangeProfileImg                    = getView().findViewById(R.id.btnChangeProfileImg);
		mBtnPm                                  = getView().findViewById(R.id.btnPm);
		mLoChangePassword                       = getView().findViewById(R.id.loChangePassword);
		mTvChangePassword                       = (TextView) getView().findViewById(R.id.tvChangePassword);
		mLoMyProfile                            = getView().findViewById(R.id.loMyProfile);
		mLoPermission                           = getView().findViewById(R.id.loPermission);
		mImgPermissionNew                       = getView().findViewById(R.id.imgPermissionNew);
		mLoExtCredits2                          = getView().findViewById(R.id.loExtCredits2);
		tvFollowRank                            = getView().findViewById(R.id.tvFollowRank);
		mExtCredits2Arrow                       = getView().findViewById(R.id.extCredits2Arrow);
		loRecentThreads                         = getView().findViewById(R.id.loRecentThreads);
		wrapperLatestPosts                      = getView().findViewById(R.id.wrapperLatestPosts);
		wrapperLatestThreadsMore                = getView().findViewById(R.id.wrapperLatestThreadsMore);
		wrapperLatestPostsMore                  = getView().findViewById(R.id.wrapperLatestPostsMore);
		llNumSection                            = getView().findViewById(R.id.llNumSection);
		scrollView                              = getView().findViewById(R.id.scrollView);
		latestThreadsCollapseWrapper            = getView().findViewById(R.id.latestThreadsCollapseWrapper);
		latestPostsCollapseWrapper              = getView().findViewById(R.id.latestPostsCollapseWrapper);
		mImgCover                               = getView().findViewById(R.id.imgCover);
		mArrowEditEmail                         = getView().findViewById(R.id.arrowEditEmail);

		// isUwantsApp() builds use a fixed picture behind the avatar and hide the ext-credits row.
		if (AppUtil.isUwantsApp()) {
			if (mBgAvatar != null) {
				mBgAvatar.setImageResource(R.drawable.my_bg_an);
			}
		}

		if (AppUtil.isUwantsApp()) {
			if (mLoExtCredits2 != null) mLoExtCredits2.setVisibility(View.GONE);
		}

		mLoAddFriend = getView().findViewById(R.id.loAddFriend);

		mTvFans = (TextView) getView().findViewById(R.id.tvFans);
		mTvFollows = (TextView) getView().findViewById(R.id.tvFollows);
		mBtnFollow = (TextView) getView().findViewById(R.id.btnFollow);
		mBtnAddFriend = getView().findViewById(R.id.btnAddFriend);
		TextView mBtnGift = getView().findViewById(R.id.btnGift);
		mImgFollow = (ImageView) getView().findViewById(R.id.imgFollow);
		mImgAddFriend = (ImageView) getView().findViewById(R.id.imgAddFriend);
		mImgGift = (ImageView) getView().findViewById(R.id.imgGift);
		mWrapperFollow = (LinearLayout) getView().findViewById(R.id.wrapperFollow);
		mWrapperAddFriend = (LinearLayout) getView().findViewById(R.id.wrapperAddFriend);
		mWrapperGift = (LinearLayout) getView().findViewById(R.id.wrapperGift);
		mLayerPosts = (ViewGroup) getView().findViewById(R.id.layerPosts);
		mLayerFans = (ViewGroup) getView().findViewById(R.id.layerFans);
		mLayerFollows = (ViewGroup) getView().findViewById(R.id.layerFollows);
		mSectionFollow = (LinearLayout) getView().findViewById(R.id.section_follow);
		mImgSmallIcon = getView().findViewById(R.id.imgSmallIcon);
		mTvMemberVerify = getView().findViewById(R.id.tvMemberVerify);
		mTvMemberVerify.setOnClickListener(mMemberVerifyOnClickListener);

		tvBlockUserMention = getView().findViewById(R.id.tvBlockUserMention);
		loMyBlockUserList = getView().findViewById(R.id.loMyBlockUserList);
		loBlockUser = getView().findViewById(R.id.loBlockUser);
		tvBlockUser = getView().findViewById(R.id.tvBlockUser);

		mWrapperMemberAction = getView().findViewById(R.id.wrapperMemberAction);

		// Default hidden state. fillData later shows whichever of these fits the loaded member.
		if (mSectionFollow != null) mSectionFollow.setVisibility(View.GONE);
		if (mWrapperFollow != null) mWrapperFollow.setVisibility(View.GONE);
		if (mWrapperGift != null) mWrapperGift.setVisibility(View.GONE);
		if (mLoAddFriend != null) mLoAddFriend.setVisibility(View.GONE);
		if (mLoMyProfile != null) mLoMyProfile.setVisibility(View.GONE);
		if (mLoRecentPosts != null) mLoRecentPosts.setVisibility(View.GONE);
		if (mLoChangePassword != null) mLoChangePassword.setVisibility(View.GONE);
		if (tvBlockUserMention != null) tvBlockUserMention.setVisibility(View.GONE);
		if (loMyBlockUserList != null) loMyBlockUserList.setVisibility(View.GONE);
		if (loBlockUser != null) loBlockUser.setVisibility(View.GONE);

		imgVipIcon = getView().findViewById(R.id.imgVipIcon);
		llmemberVerify =  getView().findViewById(R.id.llmemberVerify);
		tvVerifiedDesc = getView().findViewById(R.id.tvVerifiedDesc);
		wrapperSocialMedia = getView().findViewById(R.id.wrapperSocialMedia);
		tvNickName = getView().findViewById(R.id.tvNickName);
		tvLatestThread = getView().findViewById(R.id.tvLatestThread);
		tvLatestPosts = getView().findViewById(R.id.tvLatestPost);
		tvUserCustomTitle = getView().findViewById(R.id.tvUserCustomTitle);
		dividerNickName = getView().findViewById(R.id.dividerNickName);
		wrapperReaction =  getView().findViewById(R.id.wrapperReaction);
		wrapperPeanut = getView().findViewById(R.id.wrapperPeanut);
		wrapperKiss = getView().findViewById(R.id.wrapperKiss);
		tvNumPeanuts = getView().findViewById(R.id.tvNumPeanuts);
		tvNumKisses = getView().findViewById(R.id.tvNumKisses);
		imgOnline = getView().findViewById(R.id.imgOnline);
		mLayerBookmark = getView().findViewById(R.id.layerBookmark);
		tvBookmarks = getView().findViewById(R.id.tvBookmarks);
		wrapperNickName =  getView().findViewById(R.id.wrapperNickName);

		mToolbar = getView().findViewById(com.lorvera.sdk.R.id.toolbar);

		if (getLifecycleActivity() != null) {
			if (mToolbar != null) {
				mToolbar.setNavigationIcon(R.drawable.btn_back);
				mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);

				// The menu must be inflated before updateToolbarMenuIcon can find the IM item in
				// it.
				mToolbar.inflateMenu(R.menu.user_profile);

				mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);

				updateToolbarMenuIcon();
			}
		}

		// Check if user is my self.
		updateViewsIfUserIsMySelf();

		// Check if pre-loaded avatar URL is existed. If yes, display on the UI first.
		if (AppUtil.isValidStr(mInitAvatar)) {
			decoAvatar(mImgAvatar, mInitAvatar);
		}

		// Restored values override those set by the factory. A restored member record skips the
		// network and redraws at once; without one a full load starts.
		if (savedInstanceState != null) {
			mIsMyInfo   = savedInstanceState.getBoolean("SAVED_IS_MY_INFO", true);
			mUid        = savedInstanceState.getString("SAVED_UID", "");
			mUserName   = savedInstanceState.getString("SAVED_USER_NAME", "");

			mUserInfo   = (TMember) savedInstanceState.getSerializable("SAVED_USER_INFO");
		}

		if (mUserInfo == null) {
			reload(false);
		} else {
			fillData(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns a serialized list, and only the first item's path is uploaded. A
		// cancelled result, missing data or empty list does nothing.
		if (requestCode == INTENT_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}

			List<PickPhotoItem>     photoList   = (List<PickPhotoItem>) data.getSerializableExtra("RESULT_PICKED_PHOTOS");

			if (AppUtil.isValidList(photoList)) {
				String      sdcardPath  = photoList.get(0).getSdcardPath();
				if (AppUtil.isValidStr(sdcardPath)) {
					updateAvatar(sdcardPath);
				}
			}
		} else if (requestCode == INTENT_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
			if (AppUtil.isValidStr(mCameraOutput)) {
				// Orientation fixing and scaling run off the main thread, and the scaled copy's
				// path returns to onPostExecute on the main thread for upload. The width and
				// 102400 values are the same ones goToAlbum passes to the picker.
				AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
					@Override
					public String doInBackground(Void... params) {
						ImageUtil.imageOrientationFix(getLifecycleActivity(), mCameraOutput);

						PickPhotoItem       item  = new PickPhotoItem();
						List<PickPhotoItem> items = new ArrayList<>();
						item.setSdcardPath(mCameraOutput);
						items.add(item);

						List<PickPhotoItem> compressedItems = AppUtil.getScaledPhotos(getLifecycleActivity(),
								items,
								AppUtil.isUwantsApp() ? DeviceUtil.getScreenWidthPx(getLifecycleActivity()) : 200,
								102400);

						return AppUtil.isValidList(compressedItems) ? compressedItems.get(0).getSdcardPath() : null;
					}

					@Override
					public void onPostExecute(String sdcardPath) {
						super.onPostExecute(sdcardPath);
						if (AppUtil.isValidStr(sdcardPath)) {
							updateAvatar(sdcardPath);
						}
					}
				};

				asyncTask.execute();
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_profile, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Notifies RatingManager the same way a back press would.
		RatingManager.newInstance().onBackPress();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves exactly what onActivityCreated restores. The member record is stored as a
		// Serializable so a recreated fragment can redraw without reloading.
		super.onSaveInstanceState(outState);

		outState.putBoolean("SAVED_IS_MY_INFO", mIsMyInfo);
		outState.putString("SAVED_UID", mUid);
		outState.putSerializable("SAVED_USER_INFO", mUserInfo);
		outState.putString("SAVED_USER_NAME", mUserName);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Sticky registration delivers the latest sticky event of each handled type on every
		// start. Each handler below removes the event it consumes so it is not replayed on the
		// next onStart.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * Marker event that asks for a full reload of the profile.
	 */
	public static class UserProfileReloadMsg {
	}

	public void onEventMainThread(UserProfileReloadMsg reloadMsg) {
		TUtil.log(TAG, "onEventMainThread(UserProfileReloadMsg)");

		if (reloadMsg != null) {
			EventBus.getDefault().removeStickyEvent(reloadMsg);

			reload(false);
		}
	}

	/**
	 * Replaces the shown record with MyInfoManager's cached own-member record and redraws only the
	 * avatar. Nothing changes when either the avatar view or the cached record is null.
	 */
	public void onEventMainThread(RefreshAvatar refreshAvatar) {
		TUtil.log(TAG, "onEventMainThread(RefreshAvatar)");

		if (refreshAvatar != null) {
			EventBus.getDefault().removeStickyEvent(refreshAvatar);

			TMember     memberInfo  = MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo();

			if (mImgAvatar != null && memberInfo != null) {
				mUserInfo = memberInfo;
				decoAvatar(mImgAvatar, memberInfo.getAvatar());
			}
		}
	}

	/**
	 * ACTION_OPEN_AVATAR_OVERLAY is queued as a pending action so it waits for member data. The
	 * two album actions open the picker at once; the second passes the overlay action along for
	 * after the pick.
	 */
	public void onEventMainThread(ActionTrigger action) {
		TUtil.log(TAG, ForumHelper.newBuilderFromString("onEventMainThread(RefreshAvatar) ")
				.append(GsonHelper.getGson().toJson(action))
				.toString());

		if (action != null) {
			EventBus.getDefault().removeStickyEvent(action);

			if (action.action != null) {
				switch (action.action) {
					case ActionTrigger.ACTION_OPEN_AVATAR_OVERLAY:
						addPendingAction(new MemberManager.RequestLoginDoneActionMsg(ActionTrigger.ACTION_OPEN_AVATAR_OVERLAY));
						break;
					case ActionTrigger.ACTION_OPEN_ALBUM:
						goToAlbum(null);
						break;
					case ActionTrigger.ACTION_OPEN_ALBUM_THEN_LAND_TO_AVATAR_OVERLAY:
						goToAlbum(ActionTrigger.ACTION_OPEN_AVATAR_OVERLAY);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Removes the sticky event by class, sets the follow flag locally, redraws the follow button,
	 * then refreshes only the user actions.
	 */
	public void onEventMainThread(RefreshFollowBtn followBtn) {
		EventBus.getDefault().removeStickyEvent(RefreshFollowBtn.class);
		TUtil.log(TAG, "onEventMainThread RefreshFollowBtnMsg");
		mUserInfo.setHasFollowed(followBtn.isFollowed ? "1" :"0");
		UserFollowingManager.getInstance(getLifecycleActivity()).followUserBtnHandling(getLifecycleActivity(), mWrapperFollow, mImgFollow, mBtnFollow, followBtn.isFollowed);
		reload(true);
	}

	/**
	 * Turns login-completion messages into work. send_pm re-clicks the PM button, while add-buddy,
	 * follow and block become pending actions that wait for member data; the block case also sets
	 * isPendingActionForBlockUser so an unblock asks for confirmation. Messages with any other tag
	 * are not removed from the sticky store.
	 */
	public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg actionMsg) {
		TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)",
				GsonHelper.getGson().toJson(actionMsg)));

		if (actionMsg != null) {
			if (actionMsg.action.equals(ACTION_TAG_SEND_PM)) {
				EventBus.getDefault().removeStickyEvent(actionMsg);
				if (mBtnPm != null) {
					mBtnPm.performClick();
				}
			} else if (actionMsg.action.equals(ACTION_TAG_ADD_BUDDY)) {
				EventBus.getDefault().removeStickyEvent(actionMsg);
				addPendingAction(actionMsg);
			} else if (actionMsg.action.equals("follow_user_profile")) {
				EventBus.getDefault().removeStickyEvent(actionMsg);
				addPendingAction(actionMsg);
			} else if (actionMsg.action.equals(ACTION_TAG_SEND_PM)) {
				EventBus.getDefault().removeStickyEvent(actionMsg);
				NaviManager.viewPmSend(getLifecycleActivity(), null, null, getBuddy());
			} else if(actionMsg.action.equals(ACTION_TAG_ADD_MY_BLOCK_USER)){
				EventBus.getDefault().removeStickyEvent(actionMsg);
				isPendingActionForBlockUser = true;
				addPendingAction(actionMsg);
			}
		}
	}

	public void setFollowFid(String fid){
		this.mFollowFid = fid;
	}

	public void setFollowTid(String tid){
		this.mFollowTid = tid;
	}

	/**
	 * Runs the stored action once and clears it. Does nothing without an activity; an exception
	 * thrown by the action is only logged.
	 */
	public final void processPendingActionIfAny() {
		if (getLifecycleActivity() == null) {
			return;
		}

		TUtil.log(TAG, "dana>>>  processPendingActionIfAny()");

		try {
			if (mPendingActionRunnable != null) {
				mPendingActionRunnable.run();
				TUtil.log(TAG, "processPendingActionIfAny() run");
			}

			mPendingActionRunnable = null;
		} catch (Exception e) {
			TUtil.printException(e);
		}
	}

	/**
	 * Maps an action tag to a runnable that replays the matching tap. Add-buddy clicks the friend
	 * button only for another member who is not yet a friend; follow clicks the follow button
	 * unless the member is already followed; block clicks the block row when that feature is on.
	 * Unknown tags leave the stored runnable unchanged.
	 */
	public final void addPendingAction(@NonNull MemberManager.RequestLoginDoneActionMsg actionMsg) {
		TUtil.log(TAG, String.format("dana>>> addPendingAction(%s)", actionMsg.action));

		final String    actionStr   = TUtil.Null2Str(actionMsg.action);

		if (actionStr.equals(ACTION_TAG_ADD_BUDDY)) {
			mPendingActionRunnable = new Runnable() {
				@Override
				public void run() {
					if (getView() == null) {
						return;
					}

					if (!mIsMyInfo && mUserInfo != null && !"1".equals(mUserInfo.getIsFriend())) {
						TUtil.log(TAG, String.format("[%s] add buddy now", actionStr));

						if (mWrapperAddFriend != null) {
							mWrapperAddFriend.performClick();
						}
						return;
					}

					TUtil.logError(TAG, String.format("[%s] friend already, ignore action", actionStr));
				}
			};
		} else if (actionStr.equals("follow_user_profile")) {
			mPendingActionRunnable = new Runnable() {
				@Override
				public void run() {
					if (getView() == null || mIsMyInfo || mUserInfo == null ||
							"1".equals(mUserInfo.getHasFollowed())) {
						return;
					}

					if (mWrapperFollow != null) {
						mWrapperFollow.performClick();
					}
				}
			};
		} else if (actionStr.equals(ACTION_TAG_ADD_MY_BLOCK_USER)){
			mPendingActionRunnable = new Runnable() {
				@Override
				public void run() {
					if (getView() == null || mIsMyInfo || mUserInfo == null || !Feature.ENABLE_MY_BLOCK_USER) {
						return;
					}

					if (loBlockUser != null) {
						loBlockUser.performClick();
					}
				}
			};
		}else if (actionStr.equals(ActionTrigger.ACTION_OPEN_AVATAR_OVERLAY)) {
		    // Setting the in-flight flag here keeps the overlay from opening now; it runs on the
		    // next processPendingActionIfAny call after a successful member load.
		    isMemeberInfoApiCalling = true;
			mPendingActionRunnable = new Runnable() {
				@Override
				public void run() {
					gotoAvatarOverlay();
				}
			};
		}

		// With no member request in flight the action replays immediately against the record
		// already shown.
		if (!isMemeberInfoApiCalling) {
			processPendingActionIfAny();
		}
	}

	/**
	 * Re-checks whether this is the own profile, then fetches the record: own profiles through
	 * MyInfoManager, others by uid, by username, or both. onlyRefreshUserActions skips the
	 * progress overlay and is forwarded so fillData redraws only the action buttons and avatar.
	 * For another member with neither uid nor name, nothing is fetched.
	 */
	public final void reload(boolean onlyRefreshUserActions) {
		TUtil.log(TAG, "dana >>>> reload onlyRefreshUserActions " + onlyRefreshUserActions);

		if (!onlyRefreshUserActions) {
			if (mProgressView != null) mProgressView.setVisibility(View.VISIBLE);
		}

		checkIfUserIsMySelf();

		if (mIsMyInfo) {
			getMyInfo();
		} else {
			if (mUid != null && !mUid.isEmpty()) {
				getUserInfo(mUid, onlyRefreshUserActions);
			}

			if (mUserName != null && !mUserName.isEmpty()) {
				getUserInfo("", mUserName, onlyRefreshUserActions);
			}
		}
	}

	/**
	 * Uploads the image at sdcardPath as the new avatar, with a spinner over the avatar during the
	 * request. Success reloads the profile and posts a menu update; failure hides the spinner and
	 * shows an error dialog unless ToastErrorListener handled it. A FileNotFoundException from the
	 * service call is only printed.
	 */
	public void updateAvatar(String sdcardPath) {
		com.litesuits.android.log.Log.d(TAG, "updateAvatar()::avatar = " + sdcardPath);

		mProgressViewAvatar.setVisibility(View.VISIBLE);

		try {
			TPhoneService.newInstance(UserProfileFragment.this).updateAvatar(new Response.Listener<TStatusWrapper>() {
				@Override
				public void onResponse(TStatusWrapper response) {
					if (getLifecycleActivity() != null) {
						mProgressViewAvatar.setVisibility(View.GONE);

						reload(false);
						ForumHelper.postMenuUpdate(EventBus.getDefault());
					}
				}
			},

			new ToastErrorListener(getLifecycleActivity()) {
				@Override
				public boolean handleErrorResponse(VolleyError error) {
					final boolean       handled = super.handleErrorResponse(error);

					if (getLifecycleActivity() != null) {
						mProgressViewAvatar.setVisibility(View.GONE);

						if (!handled) {
							AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
						}
					}

					return true;
				}
			}, sdcardPath);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the single-photo picker once the read-storage permission check passes; otherwise
	 * nothing opens. actionAfterFinished is passed to the picker unchanged and is null for a plain
	 * pick. The result returns through onActivityResult with INTENT_CODE_GALLERY.
	 */
	public final void goToAlbum(final String actionAfterFinished) {

		if (!PermissionManager.getInstance(getLifecycleActivity()).checkPermission_READ_STORAGE(getLifecycleActivity(), true)) {
			return;
		}

		Intent intent = new Intent(getLifecycleActivity(), PickPhotoActivity.class);
		intent.putExtra("attachCount", 1);
		// The maximum width is the screen width in pixels for isUwantsApp() builds and 200
		// otherwise. 102400 is the same value the camera path passes to getScaledPhotos.
		intent.putExtra("BUNDLE_KEY_MAX_IMAGE_WIDTH", AppUtil.isUwantsApp() ? DeviceUtil.getScreenWidthPx(getLifecycleActivity()) : 200);
		intent.putExtra("BUNDLE_KEY_MAX_FILE_LENGTH", 102400);
		intent.putExtra("BUNDLE_KEY_MULTI_SELECTION", false);
		intent.putExtra("BUNDLE_KEY_ACTION_AFTER_FINISHED", actionAfterFinished);

		startActivityForResult(intent, INTENT_CODE_GALLERY);

	}

	/**
	 * Opens the full avatar image; mUserInfo must already be loaded.
	 */
	public final void goToViewAvatarURL() {
		NaviManager.viewProfilePicture(getLifecycleActivity(), mUserInfo.getAvatar(), true);
	}

	/**
	 * Redraws the screen from mUserInfo and does nothing until a record exists. With
	 * onlyRefreshUesrActions it updates only the friend and follow buttons, the online mark and
	 * the avatar, then returns. A full pass rebinds every section, attaches listeners and starts
	 * the latest-threads request, plus the latest-posts request for isUwantsApp() builds, so every
	 * full pass repeats those requests.
	 */
	public final void fillData(boolean onlyRefreshUesrActions) {
		if (mUserInfo == null) {
			return;
		}

		TUtil.log(TAG, "fillData onlyRefreshUesrActions " + onlyRefreshUesrActions);

		// The friend flag selects the icon, colours, text and listener together, so a tap switches
		// between the add and delete flows.
		final boolean       isFriend    = "1".equals(mUserInfo.getIsFriend());

		if (mWrapperAddFriend != null && mImgAddFriend != null && mBtnAddFriend != null) {
			mImgAddFriend.setImageResource(isFriend ? R.drawable.add_friend_icon_w : R.drawable.add_friend_icon_o);
			mImgAddFriend.setVisibility(AppUtil.isUwantsApp() ? View.VISIBLE : View.GONE);
			mBtnAddFriend.setTextColor(ContextCompat.getColor(getContext(),
					isFriend ? R.color.white : R.color.app_orange));
			mBtnAddFriend.setText(getString(isFriend ? R.string.xd_buddylist_toggle_isfirend : R.string.xd_buddylist_addFriend));
			mWrapperAddFriend.setBackgroundResource(isFriend ? R.drawable.redeem_button_confirm_bg : R.drawable.bg_round_rectangle_stroke_orange);
			mWrapperAddFriend.setOnClickListener(isFriend ? mOnDelFriendBtnClickListener : mOnAddingFriendBtnClickListener);
		}

		if (mWrapperFollow != null && mImgFollow != null && mBtnFollow != null) {
			UserFollowingManager.getInstance(getLifecycleActivity()).followUserBtnHandling(getLifecycleActivity(), mWrapperFollow, mImgFollow, mBtnFollow, "1".equals(mUserInfo.getHasFollowed()));
			// The follow flag is read when the button is tapped, not when the listener is
			// attached, so it reflects later RefreshFollowBtn updates.
			mWrapperFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean isFollowed = "1".equals(mUserInfo.getHasFollowed());
					String followFid = TUtil.Null2Str(mFollowFid);
					String followTid = TUtil.Null2Str(mFollowTid);
					UserFollowingManager.getInstance(getLifecycleActivity()).followBtnClick(getLifecycleActivity(), mUserInfo.getUid(), mUserInfo.getUsername(), isFollowed, getScreenName(), mBtnFollow, followFid, followTid, "follow_user_profile");
				}
			});
		}

		// The online mark shows only for other members: "1" means online, and any other value
		// means offline.
		if (imgOnline != null && !mIsMyInfo) {
			imgOnline.setVisibility(View.VISIBLE);
			if (mUserInfo != null) {
				imgOnline.setImageResource("1".equals(mUserInfo.getOnlineStatus()) ? R.drawable.friend_online : R.drawable.friend_offline);
			}
		}

		if (onlyRefreshUesrActions) {
			if (mUserInfo != null) {
				decoAvatar(mImgAvatar, mUserInfo.getAvatar());
			}

			return;
		}

		updateViewsIfUserIsMySelf();

		if (mTvUsername != null) mTvUsername.setText(mUserInfo.getUsername());

		// Nickname and custom status each show when non-empty; the divider needs both, and the
		// wrapper needs either. For example, with only a nickname, the nickname shows, the title
		// and divider are hidden, and the wrapper is visible.
		boolean nickNameValid = AppUtil.isValidStr(mUserInfo.getNickname());
		boolean customStatusValid = AppUtil.isValidStr(mUserInfo.getCustomStatus());

		if (tvNickName != null) {
			if (nickNameValid) {
				tvNickName.setVisibility(View.VISIBLE);
				tvNickName.setText(mUserInfo.getNickname());
			} else {
				tvNickName.setVisibility(View.GONE);
			}
		}

		if (tvUserCustomTitle != null) {
			if (customStatusValid) {
				tvUserCustomTitle.setVisibility(View.VISIBLE);
				tvUserCustomTitle.setText(mUserInfo.getCustomStatus());
			} else {
				tvUserCustomTitle.setVisibility(View.GONE);
			}
		}

		if (dividerNickName != null) {
			if (nickNameValid && customStatusValid) {
				dividerNickName.setVisibility(View.VISIBLE);
			} else {
				dividerNickName.setVisibility(View.GONE);
			}
		}

		if (wrapperNickName != null) {
			if (nickNameValid || customStatusValid) {
				wrapperNickName.setVisibility(View.VISIBLE);
			} else {
				wrapperNickName.setVisibility(View.GONE);
			}
		}
		if (mTvUid != null) mTvUid.setText(getString(R.string.xd_profile_template_uid, mUserInfo.getUid()));
		if (mTvGroupTitle != null) mTvGroupTitle.setText(getString(R.string.xd_profile_template_group_title, Html.fromHtml(mUserInfo.getGrouptitle())));
		if (mTvPosts != null) mTvPosts.setText(AppUtil.capShortNum(mUserInfo.getPosts(), 0));
		if (mTvDigests != null) mTvDigests.setText(mUserInfo.getDigestposts());
		if (mTvCredits != null) mTvCredits.setText(mUserInfo.getCredits());
		if (mTvExtCredits2 != null) mTvExtCredits2.setText(mUserInfo.getExtcredits2());
		if (mTvReadAccess != null) mTvReadAccess.setText(mUserInfo.getReadaccess());
		if (mTvTotalOnline != null) mTvTotalOnline.setText(String.format("%s %s", mUserInfo.getTotalol(), getString(R.string.xd_general_date_hour)));
		if (mTvRegDate != null) mTvRegDate.setText(mUserInfo.getRegdate());
		if (mTvLastVisit != null) mTvLastVisit.setText(mUserInfo.getLastvisit());

		if (tvFollowRank != null && AppUtil.isValidStr(mUserInfo.getFollowRankStr())) tvFollowRank.setText(mUserInfo.getFollowRankStr());
		if (mTvFans != null) mTvFans.setText(AppUtil.capShortNum(mUserInfo.getFansNo(), 0));
		if (mTvFollows != null) mTvFollows.setText(AppUtil.capShortNum(mUserInfo.getFollowerNo(), 0));
		if (tvBookmarks != null) tvBookmarks.setText(AppUtil.capShortNum(mUserInfo.getFavorites(), 0));

		if (mLoMyProfile != null) mLoMyProfile.setVisibility(mIsMyInfo ? View.VISIBLE : View.GONE);
		if (mTvEmail != null) mTvEmail.setText(mUserInfo.getEmail());
		if (mLoRecentPosts != null) mLoRecentPosts.setVisibility(!mIsMyInfo ? View.VISIBLE : View.GONE);

		if (mLoChangePassword != null) mLoChangePassword.setVisibility(mIsMyInfo ? View.VISIBLE : View.GONE);

		String changePasswordTitle;

		// Quickgen members and members without a password get the "set password" title. Only a
		// non-quickgen member who has a password gets the "change password" title.
		if ("1".equals(mUserInfo.getIsQuickgen())) { // is quickgen member
			changePasswordTitle = getString(R.string.xd_change_password_setPasswordTitle);
		} else if ("1".equals(mUserInfo.getHasPassword())) { // has password
			changePasswordTitle = getString(R.string.xd_change_password_title);
		} else { // no password yet
			changePasswordTitle = getString(R.string.xd_change_password_setPasswordTitle);
		}

		if (mTvChangePassword != null) mTvChangePassword.setText(changePasswordTitle);

		// hide change password link for Facebook users who still need to update the username
		if (mIsMyInfo) {
			if (isFbUpdateUsernameNeeded()) {
				if (mLoChangePassword != null) mLoChangePassword.setVisibility(View.GONE);
			}
		}

		// An avatar URL different from mInitAvatar is drawn after a 1000 ms delay, while an
		// unchanged one only refreshes the status ring. mInitAvatar is then updated, so the next
		// full pass with the same avatar skips the reload.
		String      avatar  = mUserInfo.getAvatar();

		if (mImgAvatar != null) {
			if (AppUtil.isValidStr(avatar) && !avatar.equals(mInitAvatar)) {
				mImgAvatar.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mImgAvatar != null) {
							decoAvatar(mImgAvatar, avatar);
						}
					}
				}, 1000);
			} else {
				setAvatarStatus(mImgAvatar);
			}

			setInitAvatar(avatar);
		}

		// With the following feature on, the follow controls show and add-friend shows for other
		// members. With it off, add-friend shows only for other members who are not yet friends,
		// and only when all three views exist.
		if (UserFollowingManager.getInstance(getLifecycleActivity()).setFollowingFeatureOn()) {
			if (mSectionFollow != null) mSectionFollow.setVisibility(View.VISIBLE);
			if (mWrapperFollow != null) mWrapperFollow.setVisibility(View.VISIBLE);
			if (!mIsMyInfo) {
				TextView followTextView = mBtnFollow;
				// The follow tip bubble is queued only outside isDiscussApp() builds and only once
				// the UserProfile tutorial is finished; readyToShowPendingBubble is then called
				// with 300.
				if (!AppUtil.isDiscussApp() && getLifecycleActivity() != null && followTextView != null &&
						TutorialShowcaseManager.isTutorialFinished(getLifecycleActivity().getApplicationContext(), "UserProfile")) {
					RatingManager.newInstance().addToPendingList(getLifecycleActivity(), followTextView, -1, "follow", false, false, getLifecycleActivity().getResources().getString(R.string.xd_tutorial_following_intro_details), true);
					RatingManager.newInstance().readyToShowPendingBubble(getLifecycleActivity(), 300, true);
				}
			}

			if (mIsMyInfo) {
				if (mLoAddFriend != null) mLoAddFriend.setVisibility(View.GONE);
			} else {

				if (mLoAddFriend != null) mLoAddFriend.setVisibility(View.VISIBLE);
			}
		} else {
			if (mSectionFollow != null && mWrapperFollow != null && mLoAddFriend != null) {

				mSectionFollow.setVisibility(View.GONE);
				mWrapperFollow.setVisibility(View.GONE);

				if (mIsMyInfo) {
					mLoAddFriend.setVisibility(View.GONE);
				} else {
					if ("1".equals(mUserInfo.getIsFriend())) {
						mLoAddFriend.setVisibility(View.GONE);
					} else {
						mLoAddFriend.setVisibility(View.VISIBLE);
					}
				}
			}
		}


		// The verify prompt and small icon start hidden on every pass and are shown again below
		// only for an unverified own profile.
		if (mTvMemberVerify != null) mTvMemberVerify.setVisibility(View.GONE);
		if (mImgSmallIcon != null) mImgSmallIcon.setVisibility(View.GONE);

		if (mIsMyInfo && mTvUsername != null && mTvGroupTitle != null) {
			if (mTvMemberVerify != null && mTvMemberVerify != null) {
				// A Facebook account that still needs a username shows placeholder name and group
				// texts and a create-username prompt, and hides the uid.
				if (isFbUpdateUsernameNeeded()) {
					mTvUsername.setText(getString(R.string.xd_profile_unverifyUser));
					mTvGroupTitle.setText(getString(R.string.xd_profile_unverified_notice));
					mTvMemberVerify.setText(getString(R.string.xd_profile_createUsername));
					mTvUid.setVisibility(View.GONE);
				} else {
					mTvMemberVerify.setText(getString(R.string.xd_menu_verification));
					mTvUsername.setVisibility(AppUtil.isUwantsApp() ? View.VISIBLE : View.INVISIBLE);
					mTvUid.setVisibility(AppUtil.isUwantsApp() ? View.VISIBLE : View.INVISIBLE);
					mTvGroupTitle.setVisibility(AppUtil.isUwantsApp() ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}

		// The counters row is hidden only for an unverified own profile (group "8"); every other
		// case shows it.
		if (llNumSection != null) llNumSection.setVisibility(isMemberVerified() ? View.VISIBLE : View.GONE);

		if (mIsMyInfo) {
			if (isMemberVerified()) {
				if (mTvUsername != null) mTvUsername.setVisibility(View.VISIBLE);
				if (mTvUid != null) mTvUid.setVisibility(View.VISIBLE);
				if (mTvGroupTitle != null) mTvGroupTitle.setVisibility(View.VISIBLE);

				if (mBtnChangeProfileImg != null) mBtnChangeProfileImg.setVisibility(View.VISIBLE);
				handleKissesNPeanuts(false);
			} else {
				if (isFbUpdateUsernameNeeded()) {
					if (mTvUsername != null) mTvUsername.setVisibility(View.VISIBLE);
					if (mTvGroupTitle != null) mTvGroupTitle.setVisibility(View.VISIBLE);
				} else {
					if (mTvUsername != null) mTvUsername.setVisibility(View.VISIBLE);
					if (mTvUid != null) mTvUid.setVisibility(View.VISIBLE);
					if (mTvGroupTitle != null) mTvGroupTitle.setVisibility(View.VISIBLE);
				}

				if (mImgSmallIcon != null) mImgSmallIcon.setVisibility(View.VISIBLE);
				if (mTvMemberVerify != null) mTvMemberVerify.setVisibility(View.VISIBLE);
				handleKissesNPeanuts(true);
			}
		} else { // not my info
			if (mTvUsername != null) mTvUsername.setVisibility(View.VISIBLE);
			if (mTvUid != null) mTvUid.setVisibility(View.VISIBLE);
			if (mTvGroupTitle != null) mTvGroupTitle.setVisibility(View.VISIBLE);

			if (mBtnPm != null) mBtnPm.setVisibility(View.VISIBLE);
			handleKissesNPeanuts(false);
			// The tutorial for other members' profiles starts 800 ms after this pass and is
			// skipped if the activity is gone by then.
			if (getView() != null) {
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getLifecycleActivity() != null) {
							showTutorial();
						}
					}
				}, 800L);
			}
		}

		// An avatar tap opens the full image only when AppUtil.isValidAvatar accepts the current
		// URL, which is read at tap time.
		mImgAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtil.isValidAvatar(mUserInfo.getAvatar())) {
					NaviManager.viewProfilePicture(getLifecycleActivity(), mUserInfo.getAvatar(), true);
				}
			}
		});

		if (getLifecycleActivity() != null && getView() != null) {
			// The achievement row needs the achievement feature flag. For isUwantsApp() builds
			// that have the row, it keeps the layout's own visibility and icons.
			if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "achievement")) {
				loAchievement = getView().findViewById(R.id.loAchievement);

				loAchievementIcons = getView().findViewById(R.id.loAchievementIcons);

				if (loAchievement != null && AppUtil.isUwantsApp()) {
					// the achievement section is left untouched in this app
				} else {
					if (loAchievement != null) {
						loAchievement.setVisibility(View.VISIBLE);
						loAchievement.setOnClickListener(mLoAchievementOnClickListener);
					}

					if (loAchievementIcons != null) {
						updateAchievementViews();
					}
				}
			}
		}

		if (getLifecycleActivity() != null && getView() != null) {
			if (Feature.RESTRICT_ACCESS_BY_FID) {
				loBanMemberFids = getView().findViewById(R.id.loBanMemberFids);

				if (loBanMemberFids != null) {
					loBanMemberFids.setVisibility(View.GONE);
					loBanMemberFids.setOnClickListener(null);

					// The ban row shows for group id "4" or for any banned forum id. It is reset
					// to hidden and unclickable first, so a changed record hides it again.
					boolean                 isBannedMember      = mUserInfo != null &&
							("4".equals(mUserInfo.getGroupid()) ||
									(mUserInfo.getBannedFIds() != null &&
											mUserInfo.getBannedFIds().size() > 0));
					if (isBannedMember) {
						loBanMemberFids.setVisibility(View.VISIBLE);
						loBanMemberFids.setOnClickListener(mLoBanMemberFidsOnClickListener);
					}
				}
			}
		}


		if (getLifecycleActivity() != null && getView() != null) {
			if (Feature.ENABLE_MY_BLOCK_USER) {

				// The own profile shows the blocked-users list entry; other members get the block
				// toggle, whose label and notice follow mUserInfo's block flag.
				if (mIsMyInfo) { // user profile page of myself
					if (tvBlockUserMention != null) tvBlockUserMention.setVisibility(View.GONE);
					loBlockUser.setVisibility(View.GONE);
					loMyBlockUserList.setVisibility(View.VISIBLE);
					loMyBlockUserList.setOnClickListener(mLoMyBlockUserListOnClickListener);
				} else { // other user profile page
					loMyBlockUserList.setVisibility(View.GONE);
					loBlockUser.setVisibility(View.VISIBLE);
					loBlockUser.setOnClickListener(mLoBlockUserOnClickListener);

					updateBlockUserViews();
				}
			}
		}

		if (imgVipIcon != null && mUserInfo.getIsVip() != null) {
			if ("1".equals(mUserInfo.getIsVip())) {
				imgVipIcon.setVisibility(View.VISIBLE);
				if (getLifecycleActivity() != null) {
					imgVipIcon.setAlpha(0.0f);
					imgVipIcon.setTranslationY(0.0f);
					// The VIP mark fades in over 250 ms after a 950 ms delay, so it is fully shown
					// 1200 ms after this pass.
					imgVipIcon.animate()
							.alpha(1.0f)
							.translationYBy(0)
							.setDuration(250)
							.setInterpolator(new DecelerateInterpolator())
							.setStartDelay(950)
							.start();
				}

			} else {
				imgVipIcon.setVisibility(View.GONE);
			}
		}

		// Social links are built only outside isDiscussApp() builds, for verified accounts without
		// a pending Facebook username, and only while the wrapper is still empty, so repeated
		// passes do not add the icons twice.
		if (!AppUtil.isDiscussApp() && isMemberVerified() && !isFbUpdateUsernameNeeded()) {
			if (getLifecycleActivity() != null && wrapperSocialMedia != null && mUserInfo != null && wrapperSocialMedia.getChildCount() <= 0) {
				ArrayList<TSocialMedia> socialMediaListItems = mUserInfo.getSocialMedia();

				if (AppUtil.isValidList(socialMediaListItems)) {
					wrapperSocialMedia.setVisibility(View.VISIBLE);

					for (TSocialMedia socialMediaItem : socialMediaListItems) {

						if (Patterns.WEB_URL.matcher(TUtil.Null2Str(socialMediaItem.getUrl())).matches()) {

							if (!socialMediaItem.getUrl().startsWith("http")
									&& !socialMediaItem.getUrl().startsWith("https")) {
								socialMediaItem.setUrl(String.format("https://%1$s", socialMediaItem.getUrl()));
							}

							// Each icon is 40 dp square with 3 dp side margins and 8 dp padding,
							// converted to pixels for this device.
							ImageView testImg = new ImageView(getLifecycleActivity());
							int iconSize = (int) DeviceUtil.dp2px(getLifecycleActivity(), 40);
							int marginSize = (int) DeviceUtil.dp2px(getLifecycleActivity(), 3);
							int iconPaddingSize = (int) DeviceUtil.dp2px(getLifecycleActivity(), 8);

							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
							lp.setMargins(marginSize, 0, marginSize, 0);
							testImg.setLayoutParams(lp);
							testImg.setPadding(iconPaddingSize, iconPaddingSize, iconPaddingSize, iconPaddingSize);

							// Known types get a bundled logo; others fall back to the empty image.
							// A remote icon URL, when present, is loaded with that logo as its
							// placeholder.
							int id = R.drawable.empty_image;

							switch (socialMediaItem.getType()) {
								case "Facebook": {
									id = R.drawable.facebook_logo;
								}
								break;

								case "YouTube": {
									id = R.drawable.youtube_logo;
								}
								break;

								case "Twitch": {
									id = R.drawable.twitch_logo;
								}
								break;
								case "Instagram": {
									id = R.drawable.ig_logo;
								}
								break;

								default:
									break;
							}

							if (AppUtil.isValidStr(socialMediaItem.getIconUrl())) {
								Glide.with(getLifecycleActivity()).load(socialMediaItem.getIconUrl())
										.asBitmap()
										.placeholder(id).into(testImg);
							} else {
								testImg.setImageResource(id);
							}

							testImg.setBackground(getResources().getDrawable(R.drawable.bg_circle_dim));

							testImg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NaviManager.viewWebBrowser(getLifecycleActivity(),
											socialMediaItem.getType(),
											socialMediaItem.getUrl(),
											null,
											false);
								}
							});

							wrapperSocialMedia.addView(testImg);
						}
					}
				}
			}

		}

		if (AppUtil.isDiscussApp()) {
			// For isDiscussApp() builds a missing gift wrapper returns here, which skips every
			// later step of this pass.
			if (mWrapperGift == null) return;

			mWrapperGift.setVisibility(View.VISIBLE);
			mWrapperGift.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NaviManager.viewStickerStore(getLifecycleActivity(), mUserInfo.getUid(), mUserInfo.getUsername());
				}
			});
		}

		// The recent-posts and recent-threads rows are hidden on every full pass.
		if (mLoRecentPosts != null) mLoRecentPosts.setVisibility(View.GONE);
		if (loRecentThreads != null) loRecentThreads.setVisibility(View.GONE);

		// These lookups are made on every full pass and need the fragment's view to exist.
		wrapperLatestThreads = getView().findViewById(R.id.wrapperLatestThreads);
		wrapperLatestPosts = getView().findViewById(R.id.wrapperLatestPosts);
		wrapperMyInfo= getView().findViewById(R.id.wrapperMyInfo);
		wrapperBasicInfo = getView().findViewById(R.id.wrapperBasicInfo);
		btnLatestThreadsExpand = getView().findViewById(R.id.btnLatestThreadsExpand);
		btnLatestPostsExpand =  getView().findViewById(R.id.btnLatestPostsExpand);
		btnMyInfoExpand = getView().findViewById(R.id.btnMyInfoExpand);
		btnBasicInfoExpand = getView().findViewById(R.id.btnBasicInfoExpand);
		wrapperLatestThreadsTitle = getView().findViewById(R.id.wrapperLatestThreadsTitle);
		wrapperLatestPostsTitle = getView().findViewById(R.id.wrapperLatestPostsTitle);
		wrapperMyInfoTitle = getView().findViewById(R.id.wrapperMyInfoTitle);
		wrapperBasicInfoTitle = getView().findViewById(R.id.wrapperBasicInfoTitle);


		if(mIsMyInfo){
			if(mLayerPosts != null) {
				mLayerPosts.setOnClickListener(onMarksSectionClickListener);
			}
			if(mLayerFans != null) {
				mLayerFans.setOnClickListener(onMarksSectionClickListener);
			}
			if(mLayerFollows != null) {
				mLayerFollows.setOnClickListener(onMarksSectionClickListener);
			}
			if(mLayerBookmark != null) {
				mLayerBookmark.setOnClickListener(onMarksSectionClickListener);
			}
		}

		// Each title tap flips its collapse flag and reloads the whole profile.
		if (wrapperLatestThreadsTitle != null) {
			wrapperLatestThreadsTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isLatestThreadsCollapsed = !isLatestThreadsCollapsed;
					reload(false);
				}
			});
		}
		if (wrapperLatestPostsTitle != null) {
			wrapperLatestPostsTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isLatestPostsCollapsed = !isLatestPostsCollapsed;
					reload(false);
				}
			});
		}
		if (wrapperMyInfoTitle != null) {
			wrapperMyInfoTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isMyInfoCollapsed = !isMyInfoCollapsed;
					reload(false);
				}
			});
		}
		if (wrapperBasicInfoTitle != null) {
			wrapperBasicInfoTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isBasicInfoCollapsed = !isBasicInfoCollapsed;
					reload(false);
				}
			});
		}

		// Both "more" links open the member's recent topics for mUid.
		if (wrapperLatestThreadsMore != null) {
			wrapperLatestThreadsMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NaviManager.viewUserRecentTopics(getLifecycleActivity(),  mUid, false);
				}
			});
		}
		if (wrapperLatestPostsMore != null) {
			wrapperLatestPostsMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NaviManager.viewUserRecentTopics(getLifecycleActivity(), mUid, false);
				}
			});
		}

		// Latest threads for mUid. A non-empty list clears the wrapper and refills it with one row
		// per thread, so later passes replace the rows; an empty list leaves earlier rows in
		// place. The last argument is true for another member's profile.
		TPhoneService
				.newInstance(UserProfileFragment.this)
				.getMemberThreads(new Response.Listener<TListingWrapper>() {
									  @Override
									  public void onResponse(TListingWrapper response) {
										  if (getLifecycleActivity() == null || response == null || wrapperLatestThreads == null) {
											  return;
										  }

										  isLatestThreadsLoaded = true;

										  if (AppUtil.isValidList(response.getItems())) {
											  wrapperLatestThreads.removeAllViews();
											  wrapperLatestThreads.setVisibility(View.VISIBLE);
											  LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
											  for (TThread data : response.getItems()) {
												  View convertView = inflater.inflate(R.layout.xad_cell_thread_list_item_layout_1, wrapperLatestThreads, false);
												  if (bindThreadView(convertView, data, false)) {
													  wrapperLatestThreads.addView(convertView);
												  }
											  }
										  }
									  }
								  },

						new ToastErrorListener(getLifecycleActivity()) {
							@Override
							public boolean handleErrorResponse(VolleyError error) {
								final boolean handled = super.handleErrorResponse(error);
								if (!handled) {
									if (getLifecycleActivity() == null) {
										return true;
									}
									AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
								}
								return true;
							}
						},
						"1",
						"1",
						"3",
						mUid,
						"",
						!mIsMyInfo);

		// Latest posts are fetched only for isUwantsApp() builds, with the same arguments and
		// refill rule as the threads; this wrapper is not made visible here.
		if (AppUtil.isUwantsApp()) {
			TPhoneService
					.newInstance(UserProfileFragment.this)
					.getMemberPosts(new Response.Listener<TListingWrapper>() {
										@Override
										public void onResponse(TListingWrapper response) {
											if (getLifecycleActivity() == null || response == null || wrapperLatestPosts == null) {
												return;
											}

											isLatestPostsLoaded = true;

											if (AppUtil.isValidList(response.getItems())) {
												wrapperLatestPosts.removeAllViews();
												LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
												for (TThread data : response.getItems()) {
													View convertView = inflater.inflate(R.layout.xad_cell_thread_list_item_layout_1, wrapperLatestPosts, false);
													if (bindThreadView(convertView, data, true)) {
														wrapperLatestPosts.addView(convertView);
													}
												}
											}
										}
									},

							new ToastErrorListener(getLifecycleActivity()) {
								@Override
								public boolean handleErrorResponse(VolleyError error) {
									final boolean handled = super.handleErrorResponse(error);
									if (!handled) {
										if (getLifecycleActivity() == null) {
											return true;
										}
										AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
									}
									return true;
								}
							},
							"1",
							"1",
							"3",
							mUid,
							"",
							!mIsMyInfo);
		}
		// Cover size for isUwantsApp() builds. Width is 350 dp on a landscape tablet and the
		// screen width otherwise; height is width divided by 4.664 on a portrait tablet or by 3.75
		// elsewhere. For example, a 1080 px wide phone gets a height of 1080 / 3.75 = 288 px.
		if (mUserInfo != null && AppUtil.isValidStr(mUserInfo.getProfileImage()) && mImgCover != null) {
			if (AppUtil.isUwantsApp()) {
				boolean useFixedWidth = DeviceUtil.isTablet(getLifecycleActivity()) && !DeviceUtil.isPortraitMode(getLifecycleActivity());
				float coverWidth = 0;
				float rate = DeviceUtil.isTablet(getLifecycleActivity()) && DeviceUtil.isPortraitMode(getLifecycleActivity()) ? 4.664f : 3.75f;

				if (useFixedWidth) {
					coverWidth = DeviceUtil.dp2px(getLifecycleActivity(), 350);
				} else {
					coverWidth = DeviceUtil.getScreenWidthPx(getLifecycleActivity());
				}

				float coverHeight = coverWidth / rate;

				mImgCover.setLayoutParams(new RelativeLayout.LayoutParams((int) coverWidth, (int) coverHeight));
			}
			// The loaded cover bitmap is also put behind the avatar with a white colour filter; a
			// null bitmap changes nothing.
			Glide.with(getLifecycleActivity()).load(mUserInfo.getProfileImage()).asBitmap().into(new BitmapImageViewTarget(mImgCover) {
				@Override
				public void setResource(Bitmap bitmap) {
					if (bitmap == null) {
						return;
					}
					mImgCover.setImageBitmap(bitmap);
					if (mBgAvatar != null) {
						mBgAvatar.setImageBitmap(bitmap);
						mBgAvatar.setColorFilter(getResources().getColor(R.color.white));
					}
				}
			});
		}

		if(scrollView!= null){
			scrollView.scrollTo(0,0);
		}

		if (AppUtil.isUwantsApp()) {
			if (mTvUsername != null) {
				mTvUsername.setShadowLayer(1, 3, 3, getResources().getColor(R.color.black));
			}
		}
		// On a landscape tablet the verified-member block is detached from its parent and appended
		// to the LinearLayout holding the member-action bar. It is added only while it has no
		// parent.
		if (getLifecycleActivity() != null && DeviceUtil.isTablet(getLifecycleActivity()) && !DeviceUtil.isPortraitMode(getLifecycleActivity())) {
			if (mWrapperMemberAction != null && mWrapperMemberAction.getParent() != null && mWrapperMemberAction.getParent() instanceof LinearLayout) {
				if (llmemberVerify != null && llmemberVerify.getParent() != null && llmemberVerify.getParent() instanceof ViewGroup) {
					((ViewGroup) llmemberVerify.getParent()).removeView(llmemberVerify);
				}
				if (llmemberVerify.getParent() == null) {
					((LinearLayout) mWrapperMemberAction.getParent()).addView(llmemberVerify);
				}
			}
		}

		// The member-action bar shows only on other members' profiles.
		if (mWrapperMemberAction != null) {
			if (mIsMyInfo) {
				mWrapperMemberAction.setVisibility(View.GONE);
			} else {
				mWrapperMemberAction.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the achievement icons from mUserInfo. It clears the container, then inflates at
	 * most three non-null completed achievements in list order, each with its icon and name. The
	 * container shows when there is a completed achievement or the profile is the user's own;
	 * otherwise the whole achievement row is hidden.
	 */
	private void updateAchievementViews() {
		Log.e(TAG, "updateAchievementViews");

		if (getLifecycleActivity() == null) {
			return;
		}

		if (loAchievementIcons != null && mUserInfo != null) {
			loAchievementIcons.removeAllViews();
			ArrayList<TAchievement> completedAchievements = mUserInfo.getCompletedAchievements();
			if ((completedAchievements != null && !completedAchievements.isEmpty()) || mIsMyInfo) {
				loAchievementIcons.setVisibility(View.VISIBLE);
				// add at most 3 completed achievements
				int addedCount = 0;
				int listSize = completedAchievements != null ? completedAchievements.size() : 0;
				// addedCount grows only for non-null items, so null entries do not use up a slot.
				// For example, [null, A, B, C, D] shows A, B and C.
				for (int i = 0; addedCount < 3 && i < listSize; i++) {
					TAchievement item = completedAchievements.get(i);
					if (item != null) {
						LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
						View convertView = inflater.inflate(R.layout.cell_achievement_icon,
								loAchievementIcons, false);

						ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
						if (imgIcon != null) {
							String imgIconUrl;
							imgIconUrl = item.getOnIcon();

							Glide.with(getLifecycleActivity().getApplicationContext()).load(imgIconUrl)
									.asBitmap()
									.diskCacheStrategy(DiskCacheStrategy.RESULT)
									.dontAnimate()
									.centerCrop()
									.into(imgIcon);
						}

						TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
						if (tvTitle != null) {
							tvTitle.setText(TUtil.Null2Str(item.getName()));
						}

						loAchievementIcons.addView(convertView);
						addedCount++;

						// staggered show-up animation
						{
							// Each icon starts its show-up animation 250 ms after the previous
							// one, at 250, 500 and 750 ms.
							int delay = 250 * addedCount;
							convertView.setVisibility(View.VISIBLE);
							if (getLifecycleActivity() != null) {
								Animation anim = AnimationUtils.loadAnimation(getLifecycleActivity(),
										R.anim.overscale_showup);
								anim.setStartOffset(delay);
								convertView.startAnimation(anim);
							}
						}
					}

					TUtil.log(TAG, String.format("added completed achievement #%s [list pos: %s, size: %s]",
							addedCount, i, listSize));
				}
			} else {
				loAchievement.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Detects a placeholder avatar by the substring "noavatar" in its URL.
	 */
	public final boolean isUserNoAvatar(@NonNull String avatar) {
		return avatar.contains("noavatar");
	}

	/**
	 * Draws avatarUrl as a circular image after updating the friend/follow status ring. Null or
	 * "noavatar" URLs use the bundled no-avatar circle instead. Returns early without an activity,
	 * a fragment view or an image view.
	 */
	public final void decoAvatar(final ImageView avatarImageview, final String avatarUrl) {

		if (getLifecycleActivity() == null || getView() == null || avatarImageview == null ) {
			return;
		}

		setAvatarStatus(avatarImageview);

		if (avatarUrl != null && !isUserNoAvatar(avatarUrl)) {

			// Glide uses the application context, caches the transformed result on disk and
			// applies no fade animation.
			Glide.with(getLifecycleActivity().getApplicationContext()).load(avatarUrl).asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.dontAnimate()
					.centerCrop()
					.into(new BitmapImageViewTarget(avatarImageview) {
						@Override
						public void setResource(Bitmap resource) {
							// Inside this target, getView() is the target's own ImageView, not the
							// fragment's view. The circular drawable is set through a Handler post
							// on the current thread's looper rather than directly.
							if (getView() != null && resource != null) {
								RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getView().getResources(), resource);
								circularBitmapDrawable.setCircular(true);
								final ImageView iv = getView();
								Handler h = new Handler();
								h.post(new Runnable() {
									@Override
									public void run() {
										iv.setImageDrawable(circularBitmapDrawable);
									}
								});
							}
						}
					});

		} else {

			Bitmap bm = ImageUtil.getBitmapFromResources(getLifecycleActivity(), R.drawable.noavatar_circle
					, false);
			avatarImageview.setImageBitmap(bm);
		}
	}

	/**
	 * Builds the PM recipient from mUserInfo, so the record must already be loaded.
	 */
	public final TBuddy getBuddy() {
		TBuddy buddy = new TBuddy();
		buddy.setUid(mUserInfo.getUid());
		buddy.setUsername(mUserInfo.getUsername());
		buddy.setAvatar(mUserInfo.getAvatar());
		buddy.setGa_from(getString(R.string.xd_ga_memberInfo));
		return buddy;
	}

	/**
	 * Reloads the own member record through MyInfoManager and hides the progress overlay whatever
	 * the outcome. On success with a record it redraws fully and runs any pending action; on
	 * failure it shows an error dialog.
	 */
	public void getMyInfo() {
		MyInfoManager.getInstance(getLifecycleActivity()).reload(getLifecycleActivity(), new MyInfoManager.Callbacks() {
			@Override
			public void onSyncDone(boolean isSuccess, TMemberWrapper remoteUserInfo,
			                       VolleyError error) {
				hideProgressView();

				if (getLifecycleActivity() == null) {
					return;
				}

				if (isSuccess) {
					if (remoteUserInfo == null) {
						return;
					}

					mUserInfo = remoteUserInfo.getMember();

					fillData(false);

					processPendingActionIfAny();
				} else {
					AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
				}
			}

		}, TAG);

	}

	/**
	 * Overload that looks the member up by uid only.
	 */
	public void getUserInfo(String pUid, boolean onlyRefreshUesrActions) {
		getUserInfo(pUid, "", onlyRefreshUesrActions);
	}

	/**
	 * Looks up a member by uid or username with "full" as the last argument, and marks a request
	 * as in flight until the response or error arrives. An applied response also adopts the uid
	 * the server returned, redraws and runs any pending action.
	 */
	public void getUserInfo(String pUid, String pUserName, final boolean onlyRefreshUesrActions) {
		TUtil.log(TAG, "dana>>> getUserInfo apiCalled");
		isMemeberInfoApiCalling = true;
		TPhoneService.newInstance(UserProfileFragment.this).getUserInfo(new Response.Listener<TUserInfoWrapper>() {
			@Override
			public void onResponse(TUserInfoWrapper response) {
				hideProgressView();

				isMemeberInfoApiCalling = false;

				if (getLifecycleActivity() == null || response == null) {
					return;
				}

				// After an add or delete buddy, a response whose friend flag still differs from the
				// already-updated local one is treated as stale, and the request is sent again with mUid. This
				// repeats until the server reports the new state; only then is isAddDelUser
				// cleared and the response applied.
				if (isAddDelUser && !mUserInfo.getIsFriend().equals(response.getUserInfo().getIsFriend())) {
					getUserInfo(mUid, onlyRefreshUesrActions);
				} else {
					isAddDelUser = false;
					mUserInfo = response.getUserInfo();
					setUid(mUserInfo.getUid());

					fillData(onlyRefreshUesrActions);
					processPendingActionIfAny();
				}
			}
		},

		new ToastErrorListener(getLifecycleActivity()) {
			@Override
			public boolean handleErrorResponse(VolleyError error) {
				hideProgressView();

				isMemeberInfoApiCalling = false;

				final boolean handled = super.handleErrorResponse(error);
				if (!handled) {
					TUtil.logError(TAG, VolleyErrorHelper.getMessage(error, getLifecycleActivity()));
					// A group_nopermission status shows a non-cancelable dialog whose only button
					// leaves the screen. Other unhandled errors get the generic error dialog.
					if (error instanceof  NWServiceStatusError) {
						TStatus     status  = ((NWServiceStatusError) error).getTstatus();

						if (status!= null) {
							if ("group_nopermission".equalsIgnoreCase(status.getCode())) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
								builder.setCancelable(false);
								builder.setMessage(status.getMessage());
								builder.setPositiveButton(R.string.xd_general_back,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												if (getLifecycleActivity() != null) {
													getLifecycleActivity().onBackPressed();
												}
											}
										});
								builder.show();
								return true;
							}
						}
					}

					AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
				}
				return true;
			}
		}, pUid, pUserName, "full");

	}

	/**
	 * True only for the own profile, when the account is a Facebook sign-up still flagged to
	 * update its username.
	 */
	public final boolean isFbUpdateUsernameNeeded() {
		if (mIsMyInfo && mUserInfo != null) {
			if ("1".equals(mUserInfo.getIsFacebookUser()) &&
					"1".equals(mUserInfo.getNeedUpdateUsername())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only the own profile can be unverified, and it is when its group id is "8"; other members
	 * count as verified.
	 */
	public final boolean isMemberVerified() {
		if (mIsMyInfo) {
			if (mUserInfo != null) {
				if ("8".equals(mUserInfo.getGroupid())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Shows the like and dislike counts from the member's reaction. A value that fails to parse
	 * becomes -1 and hides its part; for example, like "12" with a null dislike shows 12 kisses,
	 * hides the peanuts and shows the wrapper. resetAllOnce hides the wrapper first, so it stays
	 * hidden when neither count parses.
	 */
	public final void handleKissesNPeanuts(boolean resetAllOnce) {
		if (mUserInfo != null && mUserInfo.getReaction() != null) {
			if (resetAllOnce && wrapperReaction != null) wrapperReaction.setVisibility(View.GONE);

			boolean hasReaction = false;
			int numLike = NumberUtil.parseInt(mUserInfo.getReaction().getLike(), -1);
			int numDislike = NumberUtil.parseInt(mUserInfo.getReaction().getDislike(), -1);

			if (numLike >= 0) {
				if (wrapperKiss != null && tvNumKisses != null) {
					wrapperKiss.setVisibility(View.VISIBLE);
					tvNumKisses.setText(String.format("%s", numLike));
				}

				hasReaction = true;
			} else {
				if (wrapperKiss != null) wrapperKiss.setVisibility(View.GONE);
			}

			if (numDislike >= 0) {
				if (wrapperPeanut != null && tvNumPeanuts != null) {
					wrapperPeanut.setVisibility(View.VISIBLE);
					tvNumPeanuts.setText(String.format("%s", numDislike));
				}

				hasReaction = true;
			} else {
				if (wrapperPeanut != null) wrapperPeanut.setVisibility(View.GONE);
			}

			if (hasReaction) if (wrapperReaction != null) wrapperReaction.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only when a record is loaded and its block flag is exactly "1".
	 */
	public final boolean isMyBlockedUser() {
		if (mUserInfo != null) {
			return "1".equals(mUserInfo.getMyBlock());
		}

		return false;
	}

	/**
	 * Sets the block row's label and the blocked notice from the block flag. Own profiles and
	 * missing views are left untouched.
	 */
	public final synchronized void updateBlockUserViews() {
		if (getLifecycleActivity() == null || tvBlockUser == null || tvBlockUserMention == null) {
			return;
		}

		String      logMsg = String.format("updateBlockUserViews() isMyBlockedUser: %s", isMyBlockedUser());
		TUtil.log(TAG, logMsg);

		if (!mIsMyInfo) {
			tvBlockUser.setText(isMyBlockedUser() ? getString(R.string.xd_blackList_unblockUser) : getString(R.string.xd_blackList_blockUser));
			tvBlockUserMention.setVisibility(isMyBlockedUser() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Re-checks whether this is the own profile, then wires the controls for that mode. The own
	 * profile gets the avatar-change, email, permission and password listeners. Another member
	 * gets the PM and recent-posts listeners, plus the chat-room icon and label on the PM button
	 * when either side has IM status "2". It runs both before and after loading, so branches
	 * needing mUserInfo take effect only once it is loaded.
	 */
	public final void updateViewsIfUserIsMySelf() {

		checkIfUserIsMySelf();

		ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("updateViewsIfUserIsMySelf() mIsMyInfo: "), mIsMyInfo, TAG);

		if (mIsMyInfo) {
			if (mBtnPm != null) mBtnPm.setVisibility(View.GONE);
			if (mBtnChangeProfileImg != null) mBtnChangeProfileImg.setOnClickListener(mBtnChangeProfileImageOnClickListener);

			// Email editing is enabled on isUwantsApp() builds or when the allow_email_change
			// feature is on; otherwise the arrow hides and taps do nothing.
			if (AppUtil.isUwantsApp() || FeatureManager.shouldFeatureOn(getLifecycleActivity(), "allow_email_change")) {
				mArrowEditEmail.setVisibility(View.VISIBLE);
				mLoEmail.setOnClickListener(mLoEmailOnClickListener);
			} else {
				mArrowEditEmail.setVisibility(View.GONE);
				mLoEmail.setOnClickListener(null);
			}

			mLoPermission.setOnClickListener(mLoPermissionOnClickListener);

			if (!AppUtil.isUwantsApp()) {
				// Outside isUwantsApp() builds the badge shows until the permission row has been
				// opened once.
				if (!PrefUtil.getBoolean(getLifecycleActivity(), MemberManager.getUserProfile(getLifecycleActivity()), UserProfileFragment.PREF_KEY_USER_RIGHT_VISISTED, false)) {
					mImgPermissionNew.setVisibility(View.VISIBLE);
				}
			}

			if (mLoAddFriend != null) mLoAddFriend.setVisibility(View.GONE);

			mLoChangePassword.setOnClickListener(mLoChangePasswordOnClickListener);
		} else {
			if (mBtnChangeProfileImg != null) mBtnChangeProfileImg.setVisibility(View.GONE);
			if (mBtnPm != null) mBtnPm.setOnClickListener(mBtnPmOnClickListener);
			if (mLoRecentPosts != null) mLoRecentPosts.setOnClickListener(mLoRecentPostsOnClickListener);

			if (getView() != null &&
					mUserInfo != null &&
					NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
				boolean targetIsNeardUser = "2".equals(mUserInfo.getNeardImStatus());
				boolean myIsNeardUser = targetIsNeardUser;
				if (!myIsNeardUser && MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo() != null) {
					myIsNeardUser = "2".equals(MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo().getNeardImStatus());
				}

				if (targetIsNeardUser || myIsNeardUser) {
					ImageView tvBtnPmIcon = getView().findViewById(R.id.imgPm);
					TextView tvBtnPmTitle = getView().findViewById(R.id.tvPm);

					if (tvBtnPmIcon != null) {
						tvBtnPmIcon.setImageResource(R.drawable.chatroom_icon_blue);
					}

					if (tvBtnPmTitle != null) {
						tvBtnPmTitle.setText(R.string.xd_menu_neard_im);
					}
				}
			}
		}

		// The verified block shows only for VIP members, with the VIP description when it is
		// non-empty.
		if (llmemberVerify != null && mUserInfo != null && mUserInfo.getIsVip() != null
				&& "1".equals(mUserInfo.getIsVip())) {
			llmemberVerify.setVisibility(View.VISIBLE);
			if (tvVerifiedDesc != null && AppUtil.isValidStr(mUserInfo.getVipDescription())) {
				tvVerifiedDesc.setText(mUserInfo.getVipDescription());
			}
		} else if (llmemberVerify != null) {
			llmemberVerify.setVisibility(View.GONE);
		}

		// In isDiscussApp() builds the ext-credits row on a loaded own profile shows an arrow and
		// opens the coin history; otherwise the arrow is hidden.
		if (AppUtil.isDiscussApp()) {
			if (mUserInfo != null && mIsMyInfo && mLoExtCredits2 != null) {
				mExtCredits2Arrow.setVisibility(View.VISIBLE);
				mLoExtCredits2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NaviManager.viewCoinsHistory(getLifecycleActivity());
					}
				});
			} else {
				mExtCredits2Arrow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Switches to own-profile mode when the logged-in member's uid equals mUid or their username
	 * equals mUserName; for example, opening uid "42" while logged in as uid "42". It only ever
	 * sets the flag to true, and without an activity it returns the current value.
	 */
	public final boolean checkIfUserIsMySelf() {
		if (getLifecycleActivity() == null || MemberManager.getInstance(getLifecycleActivity()) == null) {
			return mIsMyInfo;
		}

		TMember                     memberObj           = MemberManager.getInstance(getLifecycleActivity()).getMember();
		String                      memberId            = "";
		String                      memberUsername      = "";

		if (memberObj != null) {
			memberId        = TUtil.Null2Str(memberObj.getUid());
			memberUsername  = TUtil.Null2Str(memberObj.getUsername());
		}

		if (!mIsMyInfo && (AppUtil.isValidStr(mUid) || AppUtil.isValidStr(mUserName)) &&
				MemberManager.getInstance(getLifecycleActivity()).isLogin() &&
				(memberId.equals(mUid) || memberUsername.equals(mUserName))) {
			mIsMyInfo = true;
		}

		return mIsMyInfo;
	}

	public void setIsMyInfo(boolean pIsMyInfo) {
		mIsMyInfo = pIsMyInfo;
	}

	public void setInitAvatar(String pInitAvatar) {
		mInitAvatar = pInitAvatar;
	}

	public void setUid(String pUid) {
		this.mUid = pUid;
	}

	public void setUserName(String pUserName) {
		this.mUserName = pUserName;
	}

	/**
	 * Shows the UserProfile tutorial spot on the PM button until TutorialShowcaseManager reports
	 * that tutorial finished. In portrait the description is right-aligned.
	 */
	public void showTutorial() {
		if (getLifecycleActivity() == null || getView() == null || getLifecycleActivity().isFinishing() ||
				TutorialShowcaseManager.isTutorialFinished(getLifecycleActivity().getApplicationContext(), "UserProfile")) {
			return;
		}

		ArrayList<TTutorialSpotItem>  tutorialSpotItems = new ArrayList<>();

		if (mBtnPm != null) {

			final TTutorialSpotItem     pmItem  = new TTutorialSpotItem(mBtnPm, getString(R.string.xd_tutorial_profile_sendPM));
			pmItem.setShapePadding(40);

			if (TutorialShowcaseManager.isPortrait(getLifecycleActivity())) {
				pmItem.setDescriptionTextGravity(Gravity.RIGHT);
			}

			tutorialSpotItems.add(pmItem);
		}

		if (tutorialSpotItems.size() > 0) {
			TutorialShowcaseManager.getInstance(getLifecycleActivity()).showTutorialByCaseId(getLifecycleActivity(), "UserProfile", tutorialSpotItems);
		}
	}

	/**
	 * Maps the friend and follow flags to the avatar ring: both give STATUS_BOTH, friend only
	 * gives STATUS_FRIEND, follow only gives STATUS_FOLLOW, and neither gives STATUS_NORMAL. Only
	 * AvatarImageView instances are changed.
	 */
	public final void setAvatarStatus(ImageView imageView){
		if(mUserInfo != null && imageView!= null && imageView instanceof AvatarImageView) {
			boolean isFriend = "1".equals(mUserInfo.getIsFriend());
			boolean isFollowed = "1".equals(mUserInfo.getHasFollowed());
			((AvatarImageView) imageView).setStatus(isFriend ? (isFollowed ? AvatarImageView.avatarStatus.STATUS_BOTH : AvatarImageView.avatarStatus.STATUS_FRIEND) :
					(isFollowed ? AvatarImageView.avatarStatus.STATUS_FOLLOW : AvatarImageView.avatarStatus.STATUS_NORMAL));
		}
	}

	/**
	 * Hides the IM menu item when that feature is off; this method never shows it again.
	 */
	private void updateToolbarMenuIcon() {
		TUtil.log(TAG, "updateToolbarMenuIcon()");

		if (getLifecycleActivity() != null &&
				mToolbar != null &&
				mToolbar.getMenu() != null) {
			MenuItem    neardImMenuItem = mToolbar.getMenu().findItem(R.id.action_neard_im);

			if (neardImMenuItem != null) {
				if (!NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
					neardImMenuItem.setVisible(false);
				}
			}
		}
	}

	/**
	 * Marker event asking for the avatar to be redrawn from MyInfoManager's cached own record.
	 */
	public static class RefreshAvatar {

	}
	/**
	 * Event carrying the new follow state for this profile, applied locally before an action-only
	 * reload.
	 */
	public static class RefreshFollowBtn {
		public boolean isFollowed;
		public  RefreshFollowBtn(boolean isFollowed) {
			this.isFollowed = isFollowed;
		}
	}

	/**
	 * Event carrying one of the ACTION_ strings below; its handler ignores any other value.
	 */
	public static class ActionTrigger {
		public String action;

		public static final String ACTION_OPEN_AVATAR_OVERLAY                       = "ACTION_OPEN_AVATAR_OVERLAY";
		public static final String ACTION_OPEN_ALBUM                                = "ACTION_OPEN_ALBUM";
		public static final String ACTION_OPEN_ALBUM_THEN_LAND_TO_AVATAR_OVERLAY    = "ACTION_OPEN_ALBUM_THEN_LAND_TO_AVATAR_OVERLAY";

		public ActionTrigger(String action) {
			this.action = action;
		}
	}

	/**
	 * Fixed screen name passed to the block, unblock and follow requests.
	 */
	public String getScreenName() {
		return "Member Info";
	}

	/**
	 * No-op Animator listener, so callers override only the callbacks they need.
	 */
	public static class SimpleAnimatorListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {

		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	}

	/**
	 * isUwantsApp() builds hide the overlay at once. Others wait 500 ms, fade it over 250 ms and
	 * set it GONE when the fade ends, so it disappears about 750 ms after the call.
	 */
	public void hideProgressView() {
		if (mProgressView != null) {
			if (AppUtil.isUwantsApp()) {
				mProgressView.setVisibility(View.GONE);
			} else {
				mProgressView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mProgressView.animate()
								.alpha(0.0f)
								.setDuration(250)
								.setInterpolator(new AccelerateDecelerateInterpolator())
								.setListener(new SimpleAnimatorListener() {
									@Override
									public void onAnimationEnd(Animator animation) {
										if (mProgressView != null) {
											mProgressView.setVisibility(View.GONE);
										}
									}
								})
								.start();
					}
				}, 500L);
			}
		}
	}
}

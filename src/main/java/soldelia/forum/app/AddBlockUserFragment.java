/*
 * Looks up a forum member by the name typed into the search field and shows a card with avatar,
 * username, group title and uid, whose action button blocks or unblocks that member. The enter
 * key, a restored instance state or a posted RefreshMemberInfo event each lead to fireMemberInfo.
 * A successful response stores mMemberInfo and feeds loadUserInfo, which also records mUid,
 * mUserName and mAvatar. onClick then reads those fields: the avatar opens the profile, and the
 * button either unblocks at once or asks for confirmation before blocking. The fragment registers
 * with EventBus in onViewCreated and unregisters in onDestroyView, so events arrive only while its
 * view exists.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TUserInfo;
import soldelia.forum.dto.TUserInfoWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.AutoResizeTextView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyBlockUserManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
public class AddBlockUserFragment extends BaseFragment
		implements View.OnClickListener {

	public static final int DEFAULT_VALUE = 0;
	public final String TAG = AddBlockUserFragment.class.getSimpleName();

	public AutoResizeTextView tvUserName;
	public TextView tvGroupTitle;
	public TextView tvEmpty;
	public TextView tvUid;
	public TextView tvAddUser;
	public EditText etSearchView;
	public ImageView imgAvatar;
	public ImageView imgClear;
	public View loUserInfo;
	public Toolbar mToolbar;

	/**
	 * Identity of the member last shown by loadUserInfo; mUid and mUserName are also saved across
	 * recreation, and mUid is the id sent to the block and unblock calls.
	 */
	public String mUid;
	public String mUserName;
	public String mAvatar;

	/**
	 * Latest lookup result; it stays null until a lookup succeeds, and while it is null a click on
	 * the block button returns without doing anything.
	 */
	public TUserInfo mMemberInfo;

	public static AddBlockUserFragment newInstance() {
		AddBlockUserFragment fragment = new AddBlockUserFragment();
		return fragment;
	}

	public AddBlockUserFragment() {
		// Required empty public constructor
	}

	public String getScreenName() {
		return "Add Black List";
	}


	// Event Bus
	@SuppressWarnings("unused")
	public void onEventMainThread(RefreshMemberInfo event) {
		TUtil.log(TAG, String.format("onEventMainThread(RefreshMemberInfo) from: %s", event.from));
		fireMemberInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_block_user, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		EventBus.getDefault().register(this);

		this.mToolbar         = view.findViewById(R.id.toolbar);
		this.etSearchView     = view.findViewById(R.id.searchView);
		this.imgClear         = view.findViewById(R.id.imgClear);
		this.tvEmpty          = view.findViewById(R.id.tvEmpty);
		View userInfoView     = view.findViewById(R.id.userInfoView);
		this.loUserInfo       = userInfoView.findViewById(R.id.loUserInfo);
		this.tvAddUser        = userInfoView.findViewById(R.id.tvAddUser);
		this.tvUserName       = userInfoView.findViewById(R.id.tvUsername);
		this.tvGroupTitle     = userInfoView.findViewById(R.id.tvGroupTitle);
		this.imgAvatar        = userInfoView.findViewById(R.id.imgAvatar);
		this.tvUid            = userInfoView.findViewById(R.id.tvUid);

		// The card stays hidden until loadUserInfo shows a result.
		if (this.loUserInfo != null) {
			this.loUserInfo.setVisibility(View.INVISIBLE);
		}

		// Restoring puts the saved username back into the search field so that fireMemberInfo can
		// repeat the lookup; mMemberInfo itself is not saved and is filled again only by that
		// lookup's response.
		if (savedInstanceState != null) {
			// Recreate Activity due to change of config, such as screen rotation
			this.mUserName = savedInstanceState.getString("KEY_USERNAME");
			this.mUid = savedInstanceState.getString("KEY_USERID");
			etSearchView.setText(this.mUserName);

			fireMemberInfo();

		} else {
			// Fresh open activity
			GAHelper.log_add_blacklist_screen_view(getLifecycleActivity());
		}

		imgClear.setOnClickListener(this);

		imgAvatar.setOnClickListener(this);
		tvAddUser.setOnClickListener(this);

		etSearchView.setHint(R.string.xd_search_user);
		etSearchView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of enter or d-pad center starts a lookup, so one press
				// sends one request; returning true consumes that key, while other keys and key-up
				// events fall through to the default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							tvAddUser.setOnClickListener(AddBlockUserFragment.this);
							fireMemberInfo();
							return true;
					}
				}

				return false;
			}
		});

		// ensure start with this editText is not onFocus
		etSearchView.clearFocus();

		if (mToolbar != null) {
			mToolbar.setTitle(R.string.xd_blackList_title);
			mToolbar.setNavigationIcon(R.drawable.btn_back);
			mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
		}

	} // End of onViewCreated

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null username or id is stored and restored as null; setText(null) on the search field
		// then leaves it empty, so fireMemberInfo returns without sending a request.
		outState.putString("KEY_USERNAME", this.mUserName);
		outState.putString("KEY_USERID", this.mUid);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onDestroyView() {
		// Matches the registration in onViewCreated; without it the bus would keep a reference to
		// this fragment and deliver events to a destroyed view.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			getLifecycleActivity().onBackPressed();
		}
	};

	public final void fireMemberInfo() {
		// Returns early when detached, or when the trimmed search text is empty (for example "   "
		// trims to length 0), so no wait dialog is shown and no request is sent.
		if (getLifecycleActivity() == null) {
			return;
		}

		if (this.etSearchView == null || etSearchView.getText().toString().trim().length() <= 0) {
			return;
		}

		AppUtil.showWaitDialog(getLifecycleActivity());

		// The request passes an empty first argument, the untrimmed search text as the name and
		// "full" as the last argument; the wait dialog shown above is closed at the end of both
		// the success and the error callback.
		TPhoneService service = TPhoneService.newInstance(this);
		service.getUserInfo(new Response.Listener<TUserInfoWrapper>() {
								@Override
								public void onResponse(TUserInfoWrapper response) {

									if (getLifecycleActivity() == null) {
										return;
									}

									// A null response or null user info leaves the previous card
									// and mMemberInfo as they were and only closes the dialog.
									if (response != null && response.getUserInfo() != null) {
										mMemberInfo = response.getUserInfo();
										AddBlockUserFragment.this.loadUserInfo(response.getUserInfo());
									}

									AppUtil.closeWaitDialog();
								} // end onResponse
							}, new ToastErrorListener(getLifecycleActivity()) {
								@Override
								public void onErrorResponse(VolleyError error) {
									super.onErrorResponse(error);

									// On failure the card is hidden and tvEmpty shows the message
									// built by VolleyErrorHelper; mMemberInfo keeps its previous
									// value.
									loUserInfo.setVisibility(View.INVISIBLE);
									tvEmpty.setVisibility(View.VISIBLE);
									tvEmpty.setText(VolleyErrorHelper.getMessage(error, getLifecycleActivity()));

									AppUtil.closeWaitDialog();
								} // end onErrorResponse
							}, "", etSearchView.getText().toString(), "full");

	} // end fireMemberInfo

	private void loadUserInfo(TMember member) {

		if (getLifecycleActivity() == null) {
			return;
		}

		if (member == null) {
			this.loUserInfo.setVisibility(View.INVISIBLE);
			return;
		}


		this.loUserInfo.setVisibility(View.VISIBLE);
		this.tvUserName.setVisibility(View.VISIBLE);
		this.tvUserName.clearComposingText();
		this.tvGroupTitle.setVisibility(View.VISIBLE);
		this.tvUid.setVisibility(View.VISIBLE);
		this.tvEmpty.setVisibility(View.INVISIBLE);


		String avatar_url = member.getAvatar();
		// Any URL containing "noavatar" is treated like a missing avatar, so the bundled circle
		// placeholder is set directly instead of loading from the network.
		if (avatar_url != null && !avatar_url.contains("noavatar")) {
			ImageUtil.loadImageUrl(this.imgAvatar,
					avatar_url, true, R.drawable.noavatar_circle);

		} else {
			this.imgAvatar.setImageBitmap(ImageUtil.getBitmapFromResources(getLifecycleActivity(), R.drawable.noavatar_circle, false));
		}

		this.tvUserName.setText(member.getUsername());
		this.tvGroupTitle.setText(getString(R.string.xd_profile_template_group_title,
				member.getGrouptitle()));

		this.tvUid.setText(getString(R.string.xd_profile_template_uid, member.getUid()));

		/* View button display */

		if (getLifecycleActivity() != null) {

			/* it is me */
			if (MemberManager.getInstance(getLifecycleActivity()).isLogin() &&
					MemberManager.getInstance(getLifecycleActivity()).getMember().getUsername()
							.equals(member.getUsername())) {
				// Chosen when a member is logged in and their username equals the looked-up one,
				// turning the button into a non-clickable label; otherwise a myBlock value of "1"
				// selects the unblock style, and any other value, including null, selects the
				// block style.
				tvAddUser.setText(getString(R.string.xd_buddylist_myself));
				tvAddUser.setBackgroundResource(R.drawable.bg_round_white_stroke_transparent_big);
				tvAddUser.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.white));
				tvAddUser.setClickable(false);

			/* it is your blacklist */
			} else if ("1".equals(member.getMyBlock())) {
				tvAddUser.setText(getString(R.string.xd_blackList_unblockUser));
				tvAddUser.setBackgroundResource(R.drawable.bg_round_red_stroke_white_big);
				tvAddUser.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.white));
				tvAddUser.setClickable(true);

			/* it is not in your blacklist */
			} else {
				tvAddUser.setText(getString(R.string.xd_blackList_blockUser));
				tvAddUser.setBackgroundResource(R.drawable.bg_round_white_stroke_red_big);
				tvAddUser.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.red));
				tvAddUser.setClickable(true);
			}
		}

		// Recorded at the end so that onClick and onSaveInstanceState refer to the member now on
		// screen.
		this.mUid = member.getUid();
		this.mUserName = member.getUsername();
		this.mAvatar = member.getAvatar();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.imgClear:
				// Clearing hides the card and the message but leaves mMemberInfo, mUid and
				// mUserName set.
				this.etSearchView.setText("");
				this.loUserInfo.setVisibility(View.INVISIBLE);
				this.tvEmpty.setVisibility(View.INVISIBLE);
				break;

			case R.id.imgAvatar:
				// Uses mUid and mAvatar from the last loadUserInfo call; mUid is still null if no
				// member has been loaded yet.
				NaviManager.viewUserProfile(getLifecycleActivity(), mUid, mAvatar, imgAvatar);
				GAHelper.log_click_on_view_member_info_event(getLifecycleActivity(), getScreenName(), getString(R.string.xd_ga_addBlackList));
				break;

			case R.id.tvAddUser:

				if (getLifecycleActivity() == null) {
					return;
				}

				if (mMemberInfo == null) {
					return;
				}


				// The branch follows the stored lookup result, not the button's label; unblocking
				// needs no confirmation, while blocking is first confirmed in a dialog that names
				// mUserName.
				if ("1".equals(mMemberInfo.getMyBlock())) {
					/* it is block user, do delete block */
					AppUtil.showWaitDialog(getLifecycleActivity());
					MyBlockUserManager.getInstance(getLifecycleActivity()).deleteBlockUser(mUid, getScreenName(), getString(R.string.xd_ga_addBlackList),
							new MyBlockUserManager.OnDeleteBlockUserListener() {
								@Override
								public void onDeletedDone(boolean isSuccess, TStatusWrapper statusWrapper, VolleyError error) {
									// The dialog is closed before the detached check, so it does
									// not stay open after the fragment has gone; the outcome only
									// becomes a toast or an error dialog, and nothing here changes
									// mMemberInfo or the card.
									AppUtil.closeWaitDialog();

									if (getLifecycleActivity() == null) {
										return;
									}

									if (isSuccess) {
										AppUtil.showToastStatusMsg(getLifecycleActivity(), statusWrapper, null);

									} else {
										AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
									}

								} // end onDeletedDone
							});

				} else {
					/* it is not block user, do addBlock */
					AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
					builder.setMessage(getString(R.string.xd_blackList_blockUserAlert, mUserName));
					builder.setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							AppUtil.showWaitDialog(getLifecycleActivity());
							// Runs only after the positive button is pressed; the request uses
							// mUid, and its callback handles the result the same way as the
							// unblock callback.
							MyBlockUserManager.getInstance(getLifecycleActivity()).addBlockUser(mUid, getScreenName(), getString(R.string.xd_ga_addBlackList), null, null,
									new MyBlockUserManager.OnAddBlockUserListener() {
										@Override
										public void onAddedDone(boolean isSuccess, TStatusWrapper statusWrapper, VolleyError error) {
											AppUtil.closeWaitDialog();

											if (getLifecycleActivity() == null) {
												return;
											}

											if (isSuccess) {
												AppUtil.showToastStatusMsg(getLifecycleActivity(), statusWrapper, null);

											} else {
												AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
											}

										} // end onAddedDone
								}); // end addBlockUser
						}
					});
					builder.setNegativeButton(getString(R.string.xd_general_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();

				}


				break;
		}
	}


	/**
	 * Event posted on the default EventBus to make a registered fragment repeat its lookup; from
	 * is used only for logging.
	 */
	public static class RefreshMemberInfo {
		public String from;

		public RefreshMemberInfo(String from) {
			this.from = from;
		}
	}
}

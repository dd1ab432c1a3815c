/*
 * Runs the app's settings screen: it inflates one layout and, in onActivityCreated, finds its rows
 * and switches, shows or hides them by feature flags and login state, and sets each switch from
 * the stored setting. Toggles go through one shared checked-change listener and taps through one
 * shared click listener. These write to SettingManager, log analytics and A/B events, and for some
 * settings call the server through TPhoneService. Moves to other settings pages are requested by
 * posting EventBus messages. Between onStart and onStop the fragment is registered for sticky
 * events, so a logout request or picked DND hours posted earlier are delivered when it starts.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TRemoteSettingWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.ThreadsBankViewModel;
import soldelia.forum.gcm.GcmOneSignalManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.HomeLivePersonalizeManager;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NotificationCenterManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.ReminderForumRuleManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.ui.VolleyImageView;

import unnamed.ForumHelper;
import unnamed.PersonalizeEditClickListener;

/**
 * Every view reference below is a public field filled only in onActivityCreated, so each is null
 * until then. Code that runs earlier, or rows whose lookup is skipped, must allow for null.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Also used as the request tag when member info is reloaded for the DND settings.
     */
    public static final String      TAG                              = SettingsFragment.class.getSimpleName();

    // Views
    public View mLoNotificationSettingsFeatureOn;
    public View mLoNotificationSettingsFeatureOff;
    /**
     * Gets the click listener only when the notification center feature is on. In the other branch
     * its listener is cleared, so the row does nothing.
     */
    public View mLoNotificationSettings;
    public View mLoNotificationPm;
    public View mLoNotificationFav;
    public View mLoClearCache;
    public View mLoFeedback;
    public View mLoTutorial;
    public View mLoLogout;
    public View mLoFooter;
    public View mLoTextSize;
    public View loNotificationDND;
    public View loNotificationDNDTimeSettings;
    public View mLoTncRules;
    public View loPowerSaveMode;
    public View loSwipePostList;
    public View loHomeLivePersonalize;
    public View loExtendedReadingPopup;
    public View loDarkMode;
    public View loAutoLoadImageMode;
    /**
     * The PM, favourite, recommendation and sound switches are looked up only when the
     * notification center feature is off. When it is on they stay null, and the shared listener
     * simply never matches them.
     */
    public Switch mSwNotificationPm;
    public Switch mSwNotificationFav;
    public Switch mSwNotificationRec;
    public Switch mSwLowDataMode;
    public Switch swNotificationSound;
    public Switch swNotificationDND;
    public Switch swPowerSaveMode;
    public Switch swSwipePostList;
    public Switch swExtendedReadingPopup;
    public Switch swDarkMode;
    /**
     * Written only by refreshCacheSize, which therefore must not run before onActivityCreated has
     * found this view.
     */
    public TextView mTvCacheSize;
    public TextView mTvUsername;
    public TextView mTvVersion;
    public TextView mTvBetaVersion;
    public TextView tvNotificationDNDTimeSettings;
    public TextView tvAutoLoadImageMode;

    /**
     * One listener serves every switch bound in onActivityCreated. It picks the branch by
     * comparing the sender against the switch fields by identity. Each branch stores the new value
     * through SettingManager first, then logs or calls the server. onActivityCreated attaches this
     * listener only after setChecked has applied the stored value, so loading the screen does not
     * fire it.
     */
    public CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == mSwNotificationPm) {
                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_PM", isChecked);
                GAHelper.log_click_on_receive_pm_notify_event(getLifecycleActivity(), (isChecked ? "y" : "n")); // Log event
                // Only the PM and favourite switches push notification settings to the server. The
                // recommendation branch below stores its value locally only.
                updateNotificationSettingToServer();
            } else if (buttonView == mSwNotificationFav) {
                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_FAV", isChecked);
                GAHelper.log_click_on_receive_bookmark_notify_event(getLifecycleActivity(), (isChecked ? "y" : "n")); // Log event
                updateNotificationSettingToServer();
            } else if (buttonView == mSwNotificationRec) {
                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_REC", isChecked);
                GAHelper.log_click_on_receive_recommend_notify_event(getLifecycleActivity(), (isChecked ? "y" : "n")); // Log event
            } else if (buttonView == mSwLowDataMode) {
                SettingManager.getInstance(getLifecycleActivity()).enableLowDataMode(isChecked);
                GAHelper.log_click_on_reduce_data_mode(getContext(), (isChecked ? "y" : "n")); // Log event
            } else if (buttonView == swNotificationSound) {
                SettingManager.getInstance(getLifecycleActivity()).enableNotificationSound(isChecked);
            } else if (buttonView == swNotificationDND) {
                // This branch saves nothing locally. updateDNDTimeSettings reloads member info and
                // then sends the new on/off state, with the current hours, to the server.
                updateDNDTimeSettings(isChecked);
            } else if (buttonView == swPowerSaveMode) {
                SettingManager.getInstance(getLifecycleActivity()).enablePowerSavingMode(isChecked);
                GAHelper.log_click_on_power_save_mode(getContext(), (isChecked ? "y" : "n")); // Log event
            } else if (buttonView == swWaterMark) {
                // The choice is stored locally and then sent to the server as "1" for on or "0"
                // for off. This switch gets the listener only after the remote settings reply
                // arrives.
                SettingManager.getInstance(getLifecycleActivity()).enableWatermark(isChecked);
                updateRemoteSetting(isChecked ? "1" : "0");
            } else if (buttonView == swSwipePostList) {
                SettingManager.getInstance(getLifecycleActivity()).enableSwipePostList(isChecked);
                generalLog_PostListSwipeFeatureSettingOnOff(isChecked);
            } else if (buttonView == swExtendedReadingPopup) {
                SettingManager.getInstance(getLifecycleActivity()).enableExtendedReadingPopup(isChecked);
                generalLog_ExtendedReadingSuggestionSettingOnOff(isChecked);
            } else if (buttonView == swDarkMode) {
                SettingManager.getInstance(getLifecycleActivity()).enableDarkMode(isChecked);
                // A/B Test
                if (getContext() != null) {
                    // Checked maps to "setting_dark_mode_on" and unchecked maps to
                    // "setting_dark_mode_off". The value is sent as the tracking description.
                    String tr_des = (isChecked) ? 
                                    "setting_dark_mode_on" :
                                    "setting_dark_mode_off";

                    Bundle params = new Bundle();
                    params.putString(AB_GeneralLog.PARAM_TR_DES, tr_des);
                    ABTestManager.getInstance(getContext()).generalLog_GenericTracking(params);
                }
            }
        }
    };

    /**
     * One click listener for every tappable row. Like the switch listener, it chooses the action
     * by comparing the clicked view with the row fields by identity.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mLoFeedback) {
                AppUtil.sendUserFeedBack(getLifecycleActivity());
            } else if (v == mLoClearCache) {
                // Clearing the cache needs a confirmation. Cancel closes the dialog and changes
                // nothing.
                new AlertDialog.Builder(getLifecycleActivity())
                        .setMessage(getString(R.string.xd_setting_dlg_clear_cache))
                        .setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirm click can arrive after the fragment has left its
                                // activity. Every step below needs the activity as a context, so
                                // it stops here in that case.
                                if (getLifecycleActivity() == null) {
                                    return;
                                }
                                GAHelper.log_click_on_clear_cache(getLifecycleActivity()); // Log event
                                // The Volley and Glide image caches are cleared first, so the
                                // before-and-after sizes below measure only the general cache
                                // directory.
                                VolleyImageView.getImageLoader(getLifecycleActivity()).clearDiskCache();
                                AppUtil.clearGlideCache(getLifecycleActivity());
                                // The directory size is read before and after clearing. Both
                                // numbers are logged as tr_data and tr_data2, in the same unit
                                // refreshCacheSize treats as bytes.
                                long cache_dir_size_old = AppUtil.getCacheDirSize(getLifecycleActivity());
                                AppUtil.clearCacheDir(getLifecycleActivity());
                                long cache_dir_size_new = AppUtil.getCacheDirSize(getLifecycleActivity());
                                if (getContext() != null) {
                                    Bundle params = new Bundle();
                                    params.putString(AB_GeneralLog.PARAM_TR_DES, "cacheclean_CacheDir");
                                    params.putString("tr_data", String.valueOf(cache_dir_size_old));
                                    params.putString("tr_data2", String.valueOf(cache_dir_size_new));
                                    ABTestManager.getInstance(getContext()).generalLog_GenericTracking(params);
                                }
                                // Clearing the cache also resets the stored forum-rule reminder
                                // preferences.
                                ReminderForumRuleManager.clearAllPrefs(getLifecycleActivity());
                                // Re-reads the directory size so the label shows what remains
                                // after clearing.
                                refreshCacheSize();
                            }
                        })
                        .setNegativeButton(R.string.xd_general_cancel, null)
                        .show();
            } else if (v == mLoTutorial) {
                // The tutorial URL comes from SettingManager, and nothing opens unless
                // AppUtil.isValidStr accepts it.
                String tutorial_url = SettingManager.getInstance(getLifecycleActivity()).getTutorialPageUrl();
                if (AppUtil.isValidStr(tutorial_url)) {
                    NaviManager.handleUrl(getLifecycleActivity(), tutorial_url, null, false);
                }
            } else if (v == mLoLogout) {
                // A member flagged as quick-generated ("1") gets a different dialog. That dialog
                // leads to setting a password instead of logging out. A null member or any other
                // flag gets the plain confirm-logout dialog.
                TMember tMember = MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo();
                if (tMember != null && "1".equals(tMember.getIsQuickgen())) {
                    showLogoutDialogForQuickGenMember();
                } else {
                    new AlertDialog.Builder(getLifecycleActivity())
                            .setMessage(getString(R.string.xd_setting_confirmLogout))
                            .setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The logout runs only after the user confirms. Its result
                                    // comes back asynchronously in onLogoutFinished.
                                    MemberManager.getInstance(getLifecycleActivity()).logout(getLifecycleActivity(), new MemberManager.Callbacks() {
                                        @Override
                                        public void onLogoutFinished(boolean isSuccess, VolleyError volleyError) {
                                            // The callback can arrive after the fragment has
                                            // detached. Without an activity there is nothing to
                                            // forward to or start from.
                                            if (getLifecycleActivity() == null) {
                                                return;
                                            }
                                            // The hosting activity is told the result first, but
                                            // only if it implements MemberManager.Callbacks.
                                            if (getLifecycleActivity() instanceof MemberManager.Callbacks) {
                                                ((MemberManager.Callbacks) getLifecycleActivity()).onLogoutFinished(isSuccess, volleyError);
                                            }
                                            if (isSuccess) {
                                                GAHelper.log_logout_event(getLifecycleActivity());
                                                
                                                // Recreate RootActivityContainer
                                                Intent intent = new Intent(getLifecycleActivity(), ContentActivity.class);
                                                // With CLEAR_TASK and NEW_TASK, ContentActivity
                                                // starts as the root of a fresh task. Every activity
                                                // in the old task, including this screen, is
                                                // removed, and the extra tells it to rebuild itself.
                                                intent.putExtra("ARGS_RECREATE_ACTIVITY", true);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);

                                                TUtil.log(SettingsFragment.class.getSimpleName(), "logout SUCCESS");
                                            } else {
                                                TUtil.logError(SettingsFragment.class.getSimpleName(), "logout FAIL");
                                            }
                                        }

                                        // Only logout is requested here, so the login callback has
                                        // nothing to do.
                                        @Override
                                        public void onLoginFinished(boolean isSuccess, VolleyError volleyError) {

                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.xd_general_cancel, null)
                            .show();
                }
            } else if (v == mLoFooter) {
                // The footer row opens a fixed page through NaviManager, the same way other in-app
                // links are handled.
                NaviManager.handleUrl(getLifecycleActivity(), "http://www.apps-vendor.example/apps/?plain=1&ui_lang=zh_TW", null, false);
            } else if (v == mLoTextSize) {
                // The two stored text-size levels, one for list subjects and one for post-list
                // content, are passed to the dialog so it opens at the current sizes.
                int level_list_subject = PrefUtil.getInt(getLifecycleActivity(), "PREF_TEXT_SIZE_LEVEL_LIST_SUBJECT");
                int level_post_list_content = PrefUtil.getInt(getLifecycleActivity(), "PREF_TEXT_SIZE_LEVEL_POST_LIST_CONTENT");
                ChangeTextSizeFragment changeTextSizeFragment = ChangeTextSizeFragment.newInstance(level_list_subject, level_post_list_content);
                // Assumes the activity is present, since the dialog is shown with the activity's
                // fragment manager.
                changeTextSizeFragment.show(getLifecycleActivity().getSupportFragmentManager(), "ChangeTextSizeFragment");
            } else if (v == loAutoLoadImageMode) {
                showAutoImageLoadingOptions();
            } else if (v == mLoNotificationSettings) {
                // This fragment does not open the page itself. The activity that handles this
                // EventBus message does the navigation, and the same holds for the terms row
                // below.
                EventBus.getDefault().post(new SettingsActivity.GoToSettingsNotificationActionMsg());
            } else if (v == mLoTncRules) {
                EventBus.getDefault().post(new SettingsActivity.GoToTncRulesActionMsg());
            }
        }
    };

    /**
     * Takes no arguments. All state is read from managers and preferences when the view is
     * created.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * Constructor
     */
    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * The cache size comes only from AppUtil.getCacheDirSize. The sdcard part is a fixed 0, so it
     * adds nothing to the total.
     */
    public final void refreshCacheSize() {
        long cache_dir_size      = AppUtil.getCacheDirSize(getLifecycleActivity());
        long cache_dir_size_sdcard = 0L;
        // Divides by 1024 twice, so bytes become MB despite the variable name. For example,
        // 1,572,864 bytes gives 1.5 and is shown as "1.50MB".
        float ttlCacheSize_KB = (float)(cache_dir_size + cache_dir_size_sdcard) / 1024 / 1024; // byte to MB
        mTvCacheSize.setText(String.format("%.2fMB", ttlCacheSize_KB));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView, so every field stays null until
        // this method has run.
        super.onActivityCreated(savedInstanceState);

        // Find Views
        if (getLifecycleActivity() != null && getView() != null) {
            // Both notification layouts exist in the layout. The notification center flag decides
            // which one is visible.
            mLoNotificationSettingsFeatureOn      = getView().findViewById(R.id.loNotificationSettingsFeatureOn);
            mLoNotificationSettingsFeatureOff     = getView().findViewById(R.id.loNotificationSettingsFeatureOff);
            mLoNotificationSettings               = getView().findViewById(R.id.loNotificationSettings);
            if (NotificationCenterManager.isFeatureOn(getLifecycleActivity())) {
                if (mLoNotificationSettingsFeatureOff != null) {
                    mLoNotificationSettingsFeatureOff.setVisibility(View.GONE);
                }
                if (mLoNotificationSettingsFeatureOn != null) {
                    mLoNotificationSettingsFeatureOn.setVisibility(View.VISIBLE);
                    mLoNotificationSettings.setOnClickListener(mClickListener);
                }
            } else {
                if (mLoNotificationSettingsFeatureOff != null) {
                    mLoNotificationSettingsFeatureOff.setVisibility(View.VISIBLE);
                }
                if (mLoNotificationSettingsFeatureOn != null) {
                    mLoNotificationSettingsFeatureOn.setVisibility(View.GONE);
                    mLoNotificationSettings.setOnClickListener(null);
                }

                // These lookups happen only in the feature-off branch, so the PM, favourite,
                // recommendation and sound switches are bound only when the notification center is
                // off.
                mLoNotificationPm                 = getView().findViewById(R.id.loNotificationPm);
                mLoNotificationFav                = getView().findViewById(R.id.loNotificationFav);
                mSwNotificationPm                 = (Switch)getView().findViewById(R.id.swNotificationPm);
                mSwNotificationFav                = (Switch)getView().findViewById(R.id.swNotificationFav);
                mSwNotificationRec                = (Switch)getView().findViewById(R.id.swNotificationRec);
                swNotificationSound               = (Switch) getView().findViewById(R.id.swNotificationSound);
                // PM and favourite notifications are shown only to logged-in members. The
                // recommendation and sound rows stay visible for everyone in this branch.
                if (MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
                    mLoNotificationPm.setVisibility(View.VISIBLE);
                    mLoNotificationFav.setVisibility(View.VISIBLE);
                } else {
                    mLoNotificationPm.setVisibility(View.GONE);
                    mLoNotificationFav.setVisibility(View.GONE);
                }
                if (mSwNotificationPm != null) {
                    // The stored value is applied before the listener is attached. Otherwise
                    // setChecked would fire the listener, store the value again and push it to the
                    // server.
                    mSwNotificationPm.setChecked(SettingManager.getInstance(getLifecycleActivity()).isNotificationEnabled("NOTIFICATION_TYPE_PM"));
                    mSwNotificationPm.setOnCheckedChangeListener(mCheckedChangeListener);
                }
                if (mSwNotificationFav != null) {
                    mSwNotificationFav.setChecked(SettingManager.getInstance(getLifecycleActivity()).isNotificationEnabled("NOTIFICATION_TYPE_FAV"));
                    mSwNotificationFav.setOnCheckedChangeListener(mCheckedChangeListener);
                }
                if (mSwNotificationRec != null) {
                    mSwNotificationRec.setChecked(SettingManager.getInstance(getLifecycleActivity()).isNotificationEnabled("NOTIFICATION_TYPE_REC"));
                    mSwNotificationRec.setOnCheckedChangeListener(mCheckedChangeListener);
                }
                if (swNotificationSound != null) {
                    swNotificationSound.setChecked(SettingManager.getInstance(getLifecycleActivity()).isNotificationSoundEnabled());
                    swNotificationSound.setOnCheckedChangeListener(mCheckedChangeListener);
                }
            }
        }

        // Unlike the block above, these lookups run whatever the activity and notification-feature
        // state.
        mSwLowDataMode                    = (Switch)getView().findViewById(R.id.swLowDataMode);
        mLoFeedback                       = getView().findViewById(R.id.loFeedback);
        mLoClearCache                     = getView().findViewById(R.id.loClearCache);
        mLoTutorial                       = getView().findViewById(R.id.loTutorial);
        mLoLogout                         = getView().findViewById(R.id.loLogout);
        mLoFooter                         = getView().findViewById(R.id.loFooter);
        mLoTextSize                       = getView().findViewById(R.id.loTextSize);
        mLoTncRules                       = getView().findViewById(R.id.loTncRules);
        mTvCacheSize                      = (TextView)getView().findViewById(R.id.tvClearCache);
        mTvUsername                       = (TextView)getView().findViewById(R.id.tvLogout);
        mTvVersion                        = (TextView)getView().findViewById(R.id.tvVersionName);
        mTvBetaVersion                    = (TextView)getView().findViewById(R.id.tvBetaVersion);
        swNotificationDND                 = (Switch)getView().findViewById(R.id.swNotificationDND);
        loNotificationDND                 = getView().findViewById(R.id.loNotificationDND);
        loNotificationDNDTimeSettings     = getView().findViewById(R.id.loNotificationDNDTimeSettings);
        tvNotificationDNDTimeSettings     = (TextView)getView().findViewById(R.id.tvNotificationDNDTimeSettings);
        loPowerSaveMode                   = getView().findViewById(R.id.loPowerSaveMode);
        swPowerSaveMode                   = (Switch)getView().findViewById(R.id.swPowerSaveMode);
        loSwipePostList                   = getView().findViewById(R.id.loSwipePostList);
        swSwipePostList                   = (Switch)getView().findViewById(R.id.swSwipePostList);
        loHomeLivePersonalize             = getView().findViewById(R.id.loHomeLivePersonalize);
        loExtendedReadingPopup            = getView().findViewById(R.id.loExtendedReadingPopup);
        swExtendedReadingPopup            = (Switch)getView().findViewById(R.id.swExtendedReadingPopup);
        loDarkMode                        = getView().findViewById(R.id.loDarkMode);
        swDarkMode                        = (Switch)getView().findViewById(R.id.swDarkMode);
        loAutoLoadImageMode               = getView().findViewById(R.id.loAutoLoadImageMode);
        tvAutoLoadImageMode               = (TextView)getView().findViewById(R.id.tvAutoLoadImageMode);
        // CreateThread > 水印圖片設定
        sectionCreatePost                 = (LinearLayout) getView().findViewById(R.id.sectionCreatePost);
        // Also read by handleRemoteSettingScetion and by the shared listener, which matches it by
        // identity.
        swWaterMark                      = (Switch)getView().findViewById(R.id.swWaterMark);
        // Click Events
        mLoFeedback.setOnClickListener(mClickListener);
        // All these rows share mClickListener, which tells them apart by identity.
        mLoClearCache.setOnClickListener(mClickListener);
        mLoTutorial.setOnClickListener(mClickListener);
        mLoLogout.setOnClickListener(mClickListener);
        mLoFooter.setOnClickListener(mClickListener);
        mLoTextSize.setOnClickListener(mClickListener);
        loAutoLoadImageMode.setOnClickListener(mClickListener);

        // App terms & conditions
        mLoTncRules.setVisibility(View.VISIBLE);
        // The terms row is always shown and opens its page through an EventBus message.
        mLoTncRules.setOnClickListener(mClickListener);

        // Everything below needs an activity and a view, to read settings and to run manager
        // calls.
        if (getLifecycleActivity() == null || getView() == null) {
            return;
        }

        // Fills the cache label as soon as the views are bound.
        refreshCacheSize();

        // The logout row and the username are shown only for a logged-in member. A member with no
        // record still gets the row, but the name is left unset.
        if (MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
            mLoLogout.setVisibility(View.VISIBLE);

            TMember member = MemberManager.getInstance(getLifecycleActivity()).getMember();
            if (member != null) {
                mTvUsername.setText(member.getUsername());
            }
        } else {
            mLoLogout.setVisibility(View.GONE);
        }

        // The last %s is given an empty string, so the text ends in a trailing space after the
        // build code.
        mTvVersion.setText(String.format("Version: %s (%s) %s", IConstant.APP_VERSION, IConstant.APP_BUILD_CODE, ""));
        mTvBetaVersion.setVisibility(View.GONE);
        // Only debugging builds show the beta line, with the host name, the AB_full cookie and the
        // nwtc cookie. nwtc is formatted as read, while AB_full goes through Null2Str first.
        if (TUtil.isDebugging()) {
            String nwtc = CookieManager.getInstance().getCookie("nwtc");
            String ab_full = TUtil.Null2Str(CookieManager.getInstance().getCookie("AB_full"));
            mTvBetaVersion.setVisibility(View.VISIBLE);
            mTvBetaVersion.setText(String.format("%s\n\nA/B Test: %s\n\nnwtc: %s", "www.forum-site.example", ab_full, nwtc));
        }

        // Switch - Night mode
        Switch swNightMode = (Switch) getView().findViewById(R.id.swNightMode);
        // Night mode uses its own listener and its own preference. KEY_NIGHT_MODE equal to 1 means
        // on, and a missing value reads as 0, which is off.
        if (swNightMode != null) {
            int nightMode = PrefUtil.getInt(getLifecycleActivity(), "KEY_NIGHT_MODE", 0);
            swNightMode.setChecked(nightMode == 1);
            // The stored choice alone sets the switch: a saved state restored after AppCompat
            // recreates the screen in the new mode would fire the listener and switch back.
            swNightMode.setSaveEnabled(false);
            // Attached after setChecked, so only a user toggle hands the new state to the App
            // object and logs the click.
            swNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((App) getLifecycleActivity().getApplicationContext()).updateNightModeState(getLifecycleActivity(), isChecked);
                    GAHelper.log_click_on_night_mode(getLifecycleActivity(), (isChecked ? "y" : "n")); // Log event
                }
            });
        }

        // As with the other switches, the stored value is applied before the shared listener is
        // attached.
        if (mSwLowDataMode != null) {
            boolean isLowDataModeEnabled = SettingManager.getInstance(getLifecycleActivity()).isLowDataModeEnabled();
                mSwLowDataMode.setChecked(isLowDataModeEnabled);
                mSwLowDataMode.setOnCheckedChangeListener(mCheckedChangeListener);
        }

        // 省電模式
        if (loPowerSaveMode != null) {
            // The row's visibility follows the compile-time flag, and the switch below is bound
            // only when that flag is on.
            loPowerSaveMode.setVisibility(Feature.ENABLE_POWER_SAVE_MODE ? View.VISIBLE : View.GONE);
        }

        if (swPowerSaveMode != null && Feature.ENABLE_POWER_SAVE_MODE) {
            boolean isPowerSaveModeEnabled = SettingManager.getInstance(getLifecycleActivity()).isPowerSaveModeEnabled();
                swPowerSaveMode.setChecked(isPowerSaveModeEnabled);
                swPowerSaveMode.setOnCheckedChangeListener(mCheckedChangeListener);
        }

        // Swipe post list
        boolean isSwipePostListFeatureOn = ThreadsBankViewModel.isFeatureOn(getLifecycleActivity());
        // The swipe row is shown by ThreadsBankViewModel.isFeatureOn. Logging the toggle uses a
        // different check, isFeatureSettingOn.
        if (loSwipePostList != null) {
            loSwipePostList.setVisibility(isSwipePostListFeatureOn ? View.VISIBLE : View.GONE);
        }

        if (swSwipePostList != null && isSwipePostListFeatureOn) {
            boolean isSwipePostListEnabled = SettingManager.getInstance(getLifecycleActivity()).isSwipePostListEnabled();
            swSwipePostList.setChecked(isSwipePostListEnabled);
            swSwipePostList.setOnCheckedChangeListener(mCheckedChangeListener);
        }

        // Home live Personalize
        boolean isHomeLivePersonalizeFeatureOn = HomeLivePersonalizeManager.isFeatureOn(getLifecycleActivity()) &&
                                                 MemberManager.getInstance(getLifecycleActivity()).isLogin();

        // The personalize row needs both its feature and a login. When either is missing, the row
        // is hidden and its click listener is cleared.
        if (loHomeLivePersonalize != null) {
            loHomeLivePersonalize.setVisibility(isHomeLivePersonalizeFeatureOn ?
                                                View.VISIBLE : View.GONE);

            loHomeLivePersonalize.setOnClickListener(isHomeLivePersonalizeFeatureOn ?
                                                     new PersonalizeEditClickListener(this) : null);
        }

        // Extended Reading Popup (A/B TEST)
        boolean isExtendedReadingPopupEnabled = FeatureManager.shouldFeatureOn(getLifecycleActivity(), "extendedreading_popup");
        // Visibility follows the "extendedreading_popup" feature check, the same check its toggle
        // log reports as the default state.
        if (loExtendedReadingPopup != null) {
            loExtendedReadingPopup.setVisibility(isExtendedReadingPopupEnabled ? View.VISIBLE : View.GONE);
        }

        if (swExtendedReadingPopup != null && isExtendedReadingPopupEnabled) {
            boolean isEnabled = SettingManager.getInstance(getLifecycleActivity()).isExtendedReadingPopupEnabled();
            swExtendedReadingPopup.setChecked(isEnabled);
            swExtendedReadingPopup.setOnCheckedChangeListener(mCheckedChangeListener);
        }

        // Dark Mode
        boolean isDarkModeFeatureOn = Feature.ENABLE_DARK_MODE;
        // Dark mode depends only on the compile-time flag. The switch is bound only when the row
        // can be seen.
        if (loDarkMode != null) {
            loDarkMode.setVisibility(isDarkModeFeatureOn ? View.VISIBLE : View.GONE);
        }

        if (swDarkMode != null && isDarkModeFeatureOn) {
            boolean isEnabled = SettingManager.getInstance(getLifecycleActivity()).isDarkModeEnabled();
            swDarkMode.setChecked(isEnabled);
            swDarkMode.setOnCheckedChangeListener(mCheckedChangeListener);
        }

        // Auto load image mode
        boolean isAutoLoadImagesSettingsOn = Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING;
        // The label is filled even when the row is hidden, so it is already correct if the row is
        // shown.
        if (loAutoLoadImageMode != null) {
            loAutoLoadImageMode.setVisibility(isAutoLoadImagesSettingsOn ? View.VISIBLE : View.GONE);
            updateAutoLoadImageModeViews();
        }

        // Watermark setting
        if (Feature.EMABLE_UWANTS_SP30_WATERMARK) {
            // Only when this flag is set can the watermark section appear and its switch get a
            // listener.
            handleRemoteSettingScetion();
        }
        
        // DND
        if (getLifecycleActivity() != null && loNotificationDND != null) {
            // DND is shown only to logged-in members. The first on/off state comes from the cached
            // member info, where a DND status of "1" means on and anything else, or no member,
            // means off.
            if (MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
                loNotificationDND.setVisibility(View.VISIBLE);
                boolean isDNDEnabled = false;
                TMember memeber = MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo();
                if (memeber != null && "1".equals(memeber.getDndStatus())) {
                    isDNDEnabled = true;
                }
                if (swNotificationDND != null) {
                    // Set before the listener is attached, so the initial state does not trigger
                    // the listener's own call to updateDNDTimeSettings.
                    swNotificationDND.setChecked(isDNDEnabled);
                    swNotificationDND.setOnCheckedChangeListener(mCheckedChangeListener);
                }

                // Called directly with the initial state. Each time the screen opens, member info
                // is reloaded, the DND state and hours are sent to the server, and the push token
                // is registered.
                updateDNDTimeSettings(isDNDEnabled);
            } else {
                loNotificationDND.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Default DND hours, used until member info is reloaded. updateDNDTimeSettings replaces them
     * with the server's start and end times when those are not null. They are sent by
     * syncDNDSetting and passed to the time picker.
     */
    public String dnd_from = "12";
    public String dnd_to = "12";

    /**
     * Turns an hour string into "H:00". A value read as 0 or less, or above 24, becomes "00:00".
     * Otherwise the string is kept as given, so "25" gives "00:00", "24" gives "24:00" and "9"
     * gives "9:00", not "09:00".
     */
    public final String getHourStr(String hr) {
        String h = String.format("%s:00", NumberUtil.parseInt(TUtil.Null2Str(hr)) <= 0 || NumberUtil.parseInt(TUtil.Null2Str(hr)) > 24  ? "00" : hr);
        return h;
    }

    /**
     * Reloads member info first, so the hours sent and shown are the server's latest. It then
     * shows or hides the time row, sends the DND state to the server and registers the push token.
     * If the reply has no member, it returns without showing any error dialog.
     */
    public final void updateDNDTimeSettings(final boolean isEnabled) {
        if (getLifecycleActivity() == null) {
            return;
        }
        MyInfoManager.getInstance(getLifecycleActivity()).reload(getLifecycleActivity(), new MyInfoManager.Callbacks() {
            @Override
            public void onSyncDone(boolean isSuccess, TMemberWrapper tMemberWrapper, VolleyError volleyError) {
                if (getLifecycleActivity() == null || tMemberWrapper == null || tMemberWrapper.getMember() == null) {
                    return;
                }

                if (isSuccess) {
                    // A null time from the server keeps the previous value, which at first is the
                    // default "12".
                    dnd_from = (tMemberWrapper.getMember().getDndStartTime() != null) ? tMemberWrapper.getMember().getDndStartTime() : dnd_from;
                    dnd_to = (tMemberWrapper.getMember().getDndEndTime() != null) ? tMemberWrapper.getMember().getDndEndTime() : dnd_to;

                    if (loNotificationDNDTimeSettings != null) {
                        if (isEnabled) {
                            loNotificationDNDTimeSettings.setVisibility(View.VISIBLE);

                            // The server is sent the just-reloaded hours, because dnd_from and
                            // dnd_to were updated above.
                            syncDNDSetting(isEnabled);

                            // DND time settings
                            loNotificationDNDTimeSettings.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The fields are read when the row is clicked, so the picker
                                    // opens with the latest reloaded hours.
                                    EventBus.getDefault().post(new SettingsActivity.GoToDNDTimPickerActionMsg(dnd_from, dnd_to));
                                }
                            });
                            updateDNDTime(dnd_from, dnd_to);

                        } else {

                            // Clearing the listener as well as hiding the row means a disabled DND
                            // cannot open the picker.
                            loNotificationDNDTimeSettings.setOnClickListener(null);
                            loNotificationDNDTimeSettings.setVisibility(View.GONE);
                            syncDNDSetting(isEnabled);

                        }
                        // Runs whether DND was turned on or off, but only when the time row was
                        // found in the layout.
                        GcmOneSignalManager.getInstance(getLifecycleActivity()).registerToken();
                    }
                } else {
                    // A failed reload shows an error dialog, and nothing is sent to the server.
                    AppUtil.showSimpleErrorDialog(getLifecycleActivity(), volleyError);
                }
            }
        }, TAG);
    }

    /**
     * Changes only the label. dnd_from and dnd_to are left as they are, so hours from the picker
     * are shown but not stored in the fields here.
     */
    public final void updateDNDTime(String hour_from, String hour_to) {
        if (tvNotificationDNDTimeSettings != null) {
            // For example, hours "22" and "7" give the "from" label then "22:00", a line break,
            // then the "to" label and "7:00".
            tvNotificationDNDTimeSettings.setText(String.format("%s %s\n%s %s",
                                                                getString(R.string.xd_setting_notification_do_not_disturb_timesettings_from),
                                                                getHourStr(hour_from),
                                                                getString(R.string.xd_setting_notification_do_not_disturb_timesettings_to),
                                                                getHourStr(hour_to)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers the last logout or DND-hours message posted while the
        // fragment was stopped, as soon as it starts.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering in onStop pairs with onStart, so no events reach the fragment while it is
        // not visible.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A marker message with no data. Posting it sticky makes this fragment log the member out when
     * it next starts.
     */
    public static class MemberLogoutActionMsg{};
    /**
     * Runs on the main thread as an EventBus handler and repeats the confirmed-logout flow of the
     * click listener, without asking first.
     */
    public void onEventMainThread(MemberLogoutActionMsg msg) {
        TUtil.log("onEventMainThread(MemberLogoutActionMsg)");
        if (msg != null) {
            // The sticky copy is removed before logging out. Otherwise every later registration
            // would receive it again and start another logout.
            EventBus.getDefault().removeStickyEvent(msg);
            MemberManager.getInstance(getLifecycleActivity()).logout(getLifecycleActivity(), new MemberManager.Callbacks() {
                @Override
                public void onLogoutFinished(boolean isSuccess, VolleyError volleyError) {
                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    // As in the dialog flow, the activity hears the result only if it implements
                    // the callbacks.
                    if (getLifecycleActivity() instanceof MemberManager.Callbacks) {
                        ((MemberManager.Callbacks) getLifecycleActivity()).onLogoutFinished(isSuccess, volleyError);
                    }
                    if (isSuccess) {
                        GAHelper.log_logout_event(getLifecycleActivity());
                        
                        // Recreate RootActivityContainer
                        Intent intent = new Intent(getLifecycleActivity(), ContentActivity.class);
                        // Restarts ContentActivity in a cleared new task, so the whole app
                        // rebuilds in the logged-out state.
                        intent.putExtra("ARGS_RECREATE_ACTIVITY", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        TUtil.log(SettingsFragment.class.getSimpleName(), "logout SUCCESS");
                    } else {
                        TUtil.logError(SettingsFragment.class.getSimpleName(), "logout FAIL");
                    }
                }

                @Override
                public void onLoginFinished(boolean isSuccess, VolleyError volleyError) {

                }
            });
        }
    }

    /**
     * Carries the start and end hours chosen in the DND time picker back to this fragment.
     */
    public static class DNDMode_returnHourFromPickerMsg {
        public String hour_from;
        public String hour_to;

        public DNDMode_returnHourFromPickerMsg(String hour_from, String hour_to) {
            this.hour_from = hour_from;
            this.hour_to = hour_to;
        }
    }

    /**
     * Updates the label with the picked hours. It is called on the main thread because the handler
     * name tells EventBus to deliver it there.
     */
    public void onEventMainThread(DNDMode_returnHourFromPickerMsg msg) {
        if (msg != null) {
            // Removing the sticky event stops the same pick from being applied again when the
            // fragment next starts.
            EventBus.getDefault().removeStickyEvent(msg);
            TUtil.log("onEventMainThread(DNDMode_returnHourFromPickerMsg from : " + msg.hour_from);
            TUtil.log("onEventMainThread(DNDMode_returnHourFromPickerMsg to : " + msg.hour_to);
            updateDNDTime(msg.hour_from, msg.hour_to);
        }
    }
    
    /**
     * Post-list swipe feature【設定】on / off
     *
     * @param isSettingOn 設定開關是 ON(true) / OFF(false)
     * 
     */
    public void generalLog_PostListSwipeFeatureSettingOnOff(boolean isSettingOn) {
        // Logs only while the fragment has an activity, an application context and a view. The
        // description is built in two parts. The first is the default template filled with on or
        // off for the feature setting. The second is the action template filled with the switch's
        // new state, joined to the first after a "|".
        if (getLifecycleActivity() != null &&
            getLifecycleActivity().getApplicationContext() != null &&
            getView() != null) {
            Bundle params = new Bundle();

            // 根據Feature Flag 有無開，上log : default_(on|off)
            boolean isFeatureON = ThreadsBankViewModel.isFeatureSettingOn(getLifecycleActivity());
            // VALUE_TR_DES_DEFAULT is used as a format string, with the on or off constant filled
            // into its placeholder.
            String log_des = String.format(
                        AB_GeneralLog.VALUE_TR_DES_DEFAULT,
                        (isFeatureON) ? AB_GeneralLog.VALUE_TR_DES_ON : AB_GeneralLog.VALUE_TR_DES_OFF);

            // Append "|" separator when not empty
            StringBuilder sb = ForumHelper.newBuilderFromString(
                    log_des.length() > 0 ? ForumHelper.concatStrings(log_des, "|") : log_des);

            // Action - (設定_on)
            String value_tr_des_action = ForumHelper.appendFormatted(
                                            AB_GeneralLog.VALUE_TR_DES_ACTION,
                                            new Object[] {(isSettingOn) ? AB_GeneralLog.VALUE_TR_DES_ON : AB_GeneralLog.VALUE_TR_DES_OFF},
                                            sb);

            // Null2Str is applied before the value is put into the bundle under PARAM_TR_DES.
            params.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(value_tr_des_action));
            ABTestManager.getInstance(getLifecycleActivity()).generalLog_PostListSwipeFeatureSettingOnOff(params);
        }
    }

    /**
     * Extended Reading Suggestion【設定】on / off
     *
     * @param isSettingOn 設定開關是 ON(true) / OFF(false)
     * 
     */
    public void generalLog_ExtendedReadingSuggestionSettingOnOff(boolean isSettingOn) {
        // Same two-part description as the swipe log. Here the default part reflects the
        // "extendedreading_popup" feature check.
        if (getLifecycleActivity() != null &&
            getLifecycleActivity().getApplicationContext() != null &&
            getView() != null) {
            Bundle params = new Bundle();

            // 根據 extendedreading_popup FF 有無開，上log : default_(on|off)
            boolean isFeatureON = FeatureManager.shouldFeatureOn(getLifecycleActivity(), "extendedreading_popup");
            String log_des = String.format(
                        AB_GeneralLog.VALUE_TR_DES_DEFAULT,
                        (isFeatureON) ? AB_GeneralLog.VALUE_TR_DES_ON : AB_GeneralLog.VALUE_TR_DES_OFF);

            // Append "|" separator when not empty
            StringBuilder sb = ForumHelper.newBuilderFromString(
                    log_des.length() > 0 ? ForumHelper.concatStrings(log_des, "|") : log_des);

            // Action - (設定_on)
            String value_tr_des_action = ForumHelper.appendFormatted(
                                            AB_GeneralLog.VALUE_TR_DES_ACTION,
                                            new Object[] {(isSettingOn) ? AB_GeneralLog.VALUE_TR_DES_ON : AB_GeneralLog.VALUE_TR_DES_OFF},
                                            sb);

            params.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(value_tr_des_action));
            ABTestManager.getInstance(getLifecycleActivity()).generalLog_ExtendedReadingSuggestionSettingOnOff(params);
        }
    }

    /**
     * Skipped when detached, because SettingManager needs the activity to get its instance.
     */
    private void updateNotificationSettingToServer() {
        if (getLifecycleActivity() != null) {
            SettingManager.getInstance(getLifecycleActivity()).updateNotificationSettingToServer();
        }
    }

    /**
     * Logs the on/off choice and sends the DND state as "1" or "0" with the current dnd_from and
     * dnd_to. Nothing on screen is updated from the reply. A failed request shows a toast through
     * ToastErrorListener.
     */
    private void syncDNDSetting(boolean isEnable) {
        TUtil.log("Settings", String.format("syncDNDSetting enable: %s", isEnable));

        if (getLifecycleActivity() != null) {
            GAHelper.log_on_off_dnd_mode(getLifecycleActivity(), isEnable ? "y" : "n");
            TPhoneService.newInstance(this).updateDND(
                    new Response.Listener() {
                        public void onResponse(Object o) {
                            TStatusWrapper statusWrapper = (TStatusWrapper) o;
                        }
                    },
                    new ToastErrorListener(getLifecycleActivity()),
                    (isEnable ? "1" : "0"), dnd_from, dnd_to);
        }
    }

    /**
     * The stored mode is an index into the autoImageLoadingMode string array. For example, a
     * stored 1 shows the array's second entry. The stored index must lie within the array.
     */
    public final void updateAutoLoadImageModeViews() {
        if (getLifecycleActivity() == null || tvAutoLoadImageMode == null) {
            return;
        }
        int autoLoadingMode = SettingManager.getInstance(getLifecycleActivity()).getAutoLoadImageMode();
        String[] array_mode = getLifecycleActivity().getResources().getStringArray(R.array.autoImageLoadingMode);
        if (array_mode != null && array_mode.length > 0) {
            String mode = array_mode[autoLoadingMode];
            tvAutoLoadImageMode.setText(mode);
        }
    }

    /**
     * Offers the modes as a single-choice list with the stored mode preselected. Nothing opens if
     * the activity is gone or the array is empty.
     */
    public void showAutoImageLoadingOptions() {
        if (getLifecycleActivity() == null) {
            return;
        }
        int autoLoadingModeSettings = SettingManager.getInstance(getLifecycleActivity()).getAutoLoadImageMode();
        final String[] array_mode = getLifecycleActivity().getResources().getStringArray(R.array.autoImageLoadingMode);
        if (array_mode == null || array_mode.length <= 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.xd_setting_auto_load_image_mode);
        builder.setSingleChoiceItems(array_mode, autoLoadingModeSettings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An index outside the array falls back to 0, the first option.
                which = (which >= 0 && which < array_mode.length) ? which : 0;
                SettingManager.getInstance(getLifecycleActivity()).setAutoLoadImageMode(which);

                // A/B Test
                if (getContext() != null) {
                    String tr_des = "setting_auto_load_image_always";
                    // Index 1 logs "wifi", index 2 logs "never", and every other index, including
                    // 0, keeps "always".
                    switch (which) {
                        case 1:
                            tr_des = "setting_auto_load_image_wifi";
                            break;
                        case 2:
                            tr_des = "setting_auto_load_image_never";
                            break;
                    }

                    Bundle params = new Bundle();
                    params.putString(AB_GeneralLog.PARAM_TR_DES, tr_des);
                    ABTestManager.getInstance(getContext()).generalLog_GenericTracking(params);
                }

                // The label is refreshed before the sticky message is posted. Because the message
                // is sticky, post lists that register later still receive it and redisplay images.
                updateAutoLoadImageModeViews();
                EventBus.getDefault().postSticky(new PostListBaseFragment.ShowImagesByPidMsg(true, null));
                // Picking an option closes the dialog at once, with no separate confirm button.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * For quick-generated members, confirming does not log out. It opens the change-password
     * screen with the stored auto-login data, and does nothing if none is stored. Cancel only
     * writes a log line.
     */
    private void showLogoutDialogForQuickGenMember() {
        NWQuickGenMemberLogoutDialog dialog = NWQuickGenMemberLogoutDialog.newInstance();
        dialog.setCallback(new NWQuickGenMemberLogoutDialog.OnButtonClicked() {
            @Override
            public void onButtonClickedCancel() {
                TUtil.log("Setting", "showLogoutDialogForQuickGenMember onButtonClickedCancel");
            }

            @Override
            public void onButtonClickedConfirm() {
                TUtil.log("Setting", "showLogoutDialogForQuickGenMember onButtonClickedConfirm");
                if (getLifecycleActivity() != null &&
                    getLifecycleActivity().getApplicationContext() != null) {
                    Context context = getLifecycleActivity().getApplicationContext();
                    AutoLogin autoLogin = MemberManager.getInstance(context).loadAutoLogin(context);
                    if (autoLogin != null) {
                        NaviManager.viewChangePassword(getLifecycleActivity(), autoLogin, true, true, true);
                    }
                }
            }
        });
        // Shown with the child fragment manager, so the dialog belongs to this fragment rather
        // than to the activity.
        dialog.show(getChildFragmentManager(), NWQuickGenMemberLogoutDialog.class.getSimpleName());
    }

    /**
     * Made visible only by handleRemoteSettingScetion, for logged-in members outside the discuss
     * app.
     */
    public LinearLayout    sectionCreatePost;
    public Switch          swWaterMark;

    /**
     * Shows the watermark section first with the locally stored value, then asks the server for
     * remote settings and replaces that value with the server's. The listener is attached only
     * after a successful reply. So neither setChecked fires it, and if the request fails the
     * switch shows the local value and has no listener.
     */
    public void handleRemoteSettingScetion() {
        if (getLifecycleActivity() == null) {
            return;
        }
        if (AppUtil.isDiscussApp()) {
            return;
        }
        boolean isLogin = MemberManager.getInstance(getLifecycleActivity()).isLogin();
        if (!isLogin) {
            return;
        }
        if (sectionCreatePost != null) {
            sectionCreatePost.setVisibility(View.VISIBLE);
        }

        if (swWaterMark != null) {
            // Local value shown while the remote request is still pending.
            boolean isChecked = SettingManager.getInstance(getLifecycleActivity()).isWatermarkEnabled();
            swWaterMark.setChecked(isChecked);
        }

        TPhoneService.newInstance(this).getRemoteSettings(
                new Response.Listener() {
                    public void onResponse(Object o) {
                        TRemoteSettingWrapper tRemoteSettingWrapper = (TRemoteSettingWrapper) o;
                        if (tRemoteSettingWrapper != null && tRemoteSettingWrapper.getRemoteSetting() != null) {
                            if (swWaterMark != null) {
                                // "1" from the server means on. A null or any other value means
                                // off.
                                swWaterMark.setChecked("1".equals(TUtil.Null2Str(tRemoteSettingWrapper.getRemoteSetting().getWatermark())));
                                swWaterMark.setOnCheckedChangeListener(mCheckedChangeListener);
                            }
                        }
                    }
                },
                new ToastErrorListener(getLifecycleActivity()));
    }

    /**
     * Sends the watermark choice ("1" or "0") to the server. The analytics event is logged only
     * after a successful reply, and errors show as a toast.
     */
    public void updateRemoteSetting(String watermark) {
        if (getLifecycleActivity() == null) {
            return;
        }
        TPhoneService.newInstance(this).updateRemoteSetting(
            new Response.Listener() {
                public void onResponse(Object o) {
                    TStatusWrapper tStatusWrapper = (TStatusWrapper) o;
                    if (getLifecycleActivity() != null) {
                        // The activity is checked again because the reply can arrive after the
                        // fragment has detached.
                        GAHelper.log_switch_watermark_setting(getLifecycleActivity(), ("1".equals(watermark) ? "y" : "n")); // Log event
                    }
                }
            },
            new ToastErrorListener(getLifecycleActivity()),
            watermark);
    }
}

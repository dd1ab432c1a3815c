/*
 * Shows the notification preferences screen, backed by SettingManager: one switch per notification
 * type, plus sound and vibration. onActivityCreated looks up all views, hides the sections whose
 * features are off, then fills the switches from SettingManager. One shared listener writes each
 * change back and, for the type switches, pushes the whole setting to the server. For a logged-in
 * member the settings are also synced from the server behind a wait dialog, and the switches are
 * refilled on success. For a guest, dim masks cover the type rows and a login prompt is shown.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import soldelia.forum.dto.TNotificationSetting;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.UserFollowingManager;
import soldelia.forum.util.VolleyErrorHelper;

public class SettingsNotificationFragment extends BaseFragment {
    public static final String TAG = SettingsNotificationFragment.class.getSimpleName();
    /**
     * Mirror of each type's stored flag, set when read or toggled. The pairings come from
     * initNotificationTypesSwitches: mSubEnabled holds NOTIFICATION_TYPE_FAV, mMktEnabled holds
     * NOTIFICATION_TYPE_REC and mRankEnabled holds NOTIFICATION_TYPE_ACHIEVEMENT.
     */
    public boolean mPmEnabled;
    public boolean mSubEnabled;
    public boolean mMktEnabled;
    public boolean mRankEnabled;
    public boolean mFollowEnabled;
    public boolean mQuoteEnabled;
    public boolean mNewFanEnabled;
    public boolean mGiftEnabled;
    public boolean mTagUserEnabled;

    /**
     * Assigned in onActivityCreated. The shared listener tells the switches apart by reference, so
     * each field must hold the view actually on screen.
     */
    public Switch mSwNotificationPm;
    public Switch mSwNotificationFav;
    public Switch mSwNotificationRec;
    public Switch mSwNotificationAchievements;
    public Switch mSwNotificationFollow;
    public Switch mSwNotificationQuote;
    public Switch mSwNotificationNewFan;
    public Switch mSwNotificationGift;
    public Switch swNotificationSound;
    public Switch swNotificationVibration;
    public Switch mSwNotificationTagUser;

    public Toolbar mToolbar;
    public TextView mTvLoginForMore;

    /**
     * Rows hidden when their feature is off. mAchievementsSection and mGiftSection are looked up
     * only in the isUwantsApp case and stay null otherwise.
     */
    public ViewGroup mFollowSection;
    public ViewGroup mAchievementsSection;
    public ViewGroup mGiftSection;
    public ViewGroup mTagUserSection;

    /**
     * Overlay views found from notificationTypeDimMasksViewIds. Ids with no matching view are
     * skipped, so the list may hold fewer than eight entries.
     */
    public ArrayList<View> mNotificationTypeDimMaskViews;
    /**
     * There is no mask id for the Rec switch, sound or vibration, so those rows stay uncovered for
     * a guest.
     */
    public final int[] notificationTypeDimMasksViewIds = {
            R.id.maskNotificationPm,
            R.id.maskNotificationFav,
            R.id.maskNotificationQuote,
            R.id.maskNotificationAchievements,
            R.id.maskNotificationFollow,
            R.id.maskNotificationNewFan,
            R.id.maskNotificationGift,
            R.id.maskNotificationTagUser,
    };


    public SettingsNotificationFragment() {
    }

    /**
     * No arguments are set; all state comes from SettingManager once the view exists.
     */
    public static SettingsNotificationFragment newInstance() {
        SettingsNotificationFragment fragment = new SettingsNotificationFragment();
        return fragment;
    }

    /**
     * Leaves things alone if the layout has no swNotificationSound. On the call made after a sync,
     * the listener from the first call is still attached. A changed stored value therefore reaches
     * onCheckedChanged and is written back unchanged.
     */
    public final void initNotificationSoundSwitch () {
        if (swNotificationSound != null) {
             swNotificationSound.setChecked(
                     SettingManager.getInstance(getLifecycleActivity()).isNotificationSoundEnabled());
            swNotificationSound.setOnCheckedChangeListener(mCheckedChangeListener);
        }
    }

    /**
     * Must run after onActivityCreated has assigned all nine type switches, since none is
     * null-checked here. Listeners are detached first so that setting the checked state from
     * storage does not reach onCheckedChanged. Otherwise every switch would log an analytics event
     * and push an update to the server.
     */
    public final void initNotificationTypesSwitches() {
        mSwNotificationRec.setOnCheckedChangeListener(null);
        mSwNotificationPm.setOnCheckedChangeListener(null);
        mSwNotificationFav.setOnCheckedChangeListener(null);
        mSwNotificationAchievements.setOnCheckedChangeListener(null);
        mSwNotificationFollow.setOnCheckedChangeListener(null);
        mSwNotificationQuote.setOnCheckedChangeListener(null);
        mSwNotificationNewFan.setOnCheckedChangeListener(null);
        mSwNotificationGift.setOnCheckedChangeListener(null);
        mSwNotificationTagUser.setOnCheckedChangeListener(null);

        // Stored flags are read into the mirror fields first and applied to the switches below.
        mPmEnabled = SettingManager.getInstance(getLifecycleActivity())
                .isNotificationEnabled("NOTIFICATION_TYPE_PM");
        mSubEnabled = SettingManager.getInstance(getLifecycleActivity())
                .isNotificationEnabled("NOTIFICATION_TYPE_FAV");
        mRankEnabled = SettingManager.getInstance(getLifecycleActivity())
                .isNotificationEnabled("NOTIFICATION_TYPE_ACHIEVEMENT");
        mFollowEnabled = SettingManager.getInstance(getLifecycleActivity())
                .isNotificationEnabled("NOTIFICATION_TYPE_FOLLOW");
        mMktEnabled = SettingManager.getInstance(getLifecycleActivity())
                .isNotificationEnabled("NOTIFICATION_TYPE_REC");
        mQuoteEnabled = SettingManager.getInstance(getLifecycleActivity())
                .isNotificationEnabled("NOTIFICATION_TYPE_QUOTE");
        mNewFanEnabled = SettingManager.getInstance(getLifecycleActivity())
                .isNotificationEnabled("NOTIFICATION_TYPE_NEW_FAN");
        mGiftEnabled = SettingManager.getInstance(getLifecycleActivity())
                .isNotificationEnabled("NOTIFICATION_TYPE_GIFT");
        mTagUserEnabled = SettingManager.getInstance(getLifecycleActivity())
                .isNotificationEnabled("NOTIFICATION_TYPE_TAG_USER");

        mSwNotificationRec.setChecked(mMktEnabled);
        mSwNotificationPm.setChecked(mPmEnabled);
        mSwNotificationFav.setChecked(mSubEnabled);
        mSwNotificationAchievements.setChecked(mRankEnabled);
        mSwNotificationFollow.setChecked(mFollowEnabled);
        mSwNotificationQuote.setChecked(mQuoteEnabled);
        mSwNotificationNewFan.setChecked(mNewFanEnabled);
        mSwNotificationGift.setChecked(mGiftEnabled);
        mSwNotificationTagUser.setChecked(mTagUserEnabled);

        // Reattached only after every switch holds its stored state, so from here on only later
        // changes are handled.
        mSwNotificationRec.setOnCheckedChangeListener(mCheckedChangeListener);
        mSwNotificationPm.setOnCheckedChangeListener(mCheckedChangeListener);
        mSwNotificationFav.setOnCheckedChangeListener(mCheckedChangeListener);
        mSwNotificationAchievements.setOnCheckedChangeListener(mCheckedChangeListener);
        mSwNotificationFollow.setOnCheckedChangeListener(mCheckedChangeListener);
        mSwNotificationQuote.setOnCheckedChangeListener(mCheckedChangeListener);
        mSwNotificationNewFan.setOnCheckedChangeListener(mCheckedChangeListener);
        mSwNotificationGift.setOnCheckedChangeListener(mCheckedChangeListener);
        mSwNotificationTagUser.setOnCheckedChangeListener(mCheckedChangeListener);

    }

    /**
     * Same pattern as the sound switch, with the same behaviour when called again after a sync.
     */
    public final void initNotificationVibrationdSwitch () {
        if (swNotificationVibration != null) {
            swNotificationVibration.setChecked(SettingManager.getInstance(getLifecycleActivity()).isNotificationVibrationEnabled());
            swNotificationVibration.setOnCheckedChangeListener(mCheckedChangeListener);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView always returns an inflated view.
        mToolbar = getView().findViewById(R.id.toolbar);
        if (mToolbar != null && getLifecycleActivity() != null) {
            mToolbar.setNavigationIcon(R.drawable.btn_back);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
        }

        // The list survives while the fragment sits on the back stack without a view.
        // onDestroyView clears it, so this loop does not append stale masks when the view is
        // rebuilt.
        if (mNotificationTypeDimMaskViews == null) {
            mNotificationTypeDimMaskViews = new ArrayList<>();
        }
        for (int viewId : notificationTypeDimMasksViewIds) {
            View v = getView().findViewById(viewId);
            if (v != null) {
                mNotificationTypeDimMaskViews.add(v);
            }
        }
        TUtil.log(TAG, String.format("setupNotificationTypeDimMasks view sizes: %s", mNotificationTypeDimMaskViews.size()));

        // These lookups must happen before the init calls below, which dereference the type
        // switches.
        mSwNotificationPm = getView().findViewById(R.id.swNotificationPm);
        mSwNotificationFav = getView().findViewById(R.id.swNotificationFav);
        mSwNotificationRec = getView().findViewById(R.id.swNotificationRec);
        mSwNotificationAchievements = getView().findViewById(R.id.swNotificationAchievements);
        mSwNotificationFollow = getView().findViewById(R.id.swNotificationFollow);
        mSwNotificationQuote = getView().findViewById(R.id.swNotificationQuote);
        mSwNotificationNewFan = getView().findViewById(R.id.swNotificationNewFan);
        mSwNotificationGift = getView().findViewById(R.id.swNotificationGift);
        swNotificationSound = getView().findViewById(R.id.swNotificationSound);
        swNotificationVibration = getView().findViewById(R.id.swNotificationVibration);
        mSwNotificationTagUser = getView().findViewById(R.id.swNotificationTagUser);

        mTvLoginForMore = getView().findViewById(R.id.tvLoginForMore);

        // Not null-checked, so the layout must contain loNotificationFollow.
        mFollowSection = (LinearLayout) getView().findViewById(R.id.loNotificationFollow);
        if (UserFollowingManager.getInstance(getLifecycleActivity()).setFollowingFeatureOn()) {
            mFollowSection.setVisibility(View.VISIBLE);
        } else {
            mFollowSection.setVisibility(View.GONE);
            // When the following feature is off, the stored follow flag is forced to false before
            // initNotificationTypesSwitches reads it. The hidden switch and mFollowEnabled then
            // both end up false.
            SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_FOLLOW", false);
            mFollowEnabled = false;
        }

        if (AppUtil.isUwantsApp()) {
            mAchievementsSection = getView().findViewById(R.id.loNotificationAchievements);
            if (mAchievementsSection != null) {
                mAchievementsSection.setVisibility(View.GONE);
            }
            mGiftSection = getView().findViewById(R.id.loNotificationGift);
            if (mGiftSection != null) {
                mGiftSection.setVisibility(View.GONE);
            }
        }

        // The row is only hidden, not disabled: the stored NOTIFICATION_TYPE_TAG_USER flag keeps
        // its value when the user_tag feature is off.
        mTagUserSection = getView().findViewById(R.id.loNotificationTagUser);
        mTagUserSection.setVisibility(FeatureManager.shouldFeatureOn(getLifecycleActivity(), "user_tag") ? View.VISIBLE : View.GONE);

        // The first fill comes from local storage, so the screen shows values before any server
        // sync answers.
        initNotificationSoundSwitch();
        initNotificationTypesSwitches();
        initNotificationVibrationdSwitch();

        if (MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
            if (getLifecycleActivity() != null) {
                AppUtil.showWaitDialog(getLifecycleActivity());
                // Asynchronous: the dim masks and login prompt below are set straight away, before
                // this callback runs.
                SettingManager.getInstance(getLifecycleActivity()).syncNotificationSetting(new SettingManager.NotificationSettingCallbacks() {
                    @Override
                    public void onSyncDone(boolean success, TNotificationSetting notificationSetting, VolleyError error) {
                        // Closed first in the callback, so the wait dialog goes away whichever way
                        // the sync ends.
                        AppUtil.closeWaitDialog();

                        // Success refills every switch from SettingManager, picking up any values
                        // the sync stored. On failure the switches keep their local values and the
                        // error is only logged.
                        if (success) {
                            initNotificationTypesSwitches();
                            initNotificationSoundSwitch();
                            initNotificationVibrationdSwitch();

                            TUtil.log(TAG, "syncNotificationSetting() success");
                        } else {
                            // Logged only while the fragment is still attached, since the error
                            // message is built with the activity.
                            if (getContext() != null) {
                                TUtil.logError(TAG, "syncNotificationSetting() Fail to sync settings, error: " +
                                        VolleyErrorHelper.getMessage(error, getLifecycleActivity()));
                            }
                        }
                    }
                });
            }

            // Logged in: the masks are hidden and the login prompt removed, leaving every switch
            // usable.
            setNotificationTypeDimMasks(false);
            mTvLoginForMore.setVisibility(View.GONE);

        } else {
            // Guest: the masks are shown over the masked type rows, together with a prompt to log
            // in.
            setNotificationTypeDimMasks(true);
            mTvLoginForMore.setVisibility(View.VISIBLE);
        }

        GAHelper.log_notification_settings_Screen_View(getLifecycleActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings_notification_center, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown so the next onActivityCreated starts from an empty
        // list.
        if (mNotificationTypeDimMaskViews != null ) {
            mNotificationTypeDimMaskViews.clear();
        }

        super.onDestroyView();
    }

    /**
     * Toolbar back arrow: delegates to the activity's back handling, which pops this fragment
     * because SettingsActivity added it to the back stack.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().onBackPressed();
            }
        }
    };

    /**
     * A single listener for all eleven switches, matched by reference. A type switch stores its
     * flag, updates its mirror field and pushes the full setting to the server. Every type except
     * tag-user also logs an analytics event with y or n. Sound and vibration are stored locally
     * only, with no server update.
     */
    public CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // A toggle arriving after detachment is dropped entirely, so neither the local store
            // nor the server changes.
            if (getLifecycleActivity() == null) return;

            if (compoundButton == SettingsNotificationFragment.this.swNotificationSound) {
                SettingManager.getInstance(getLifecycleActivity()).enableNotificationSound(b);

            } else if (compoundButton == SettingsNotificationFragment.this.mSwNotificationPm) {
                // Example: turning this switch off stores false for NOTIFICATION_TYPE_PM, sets
                // mPmEnabled to false, logs n and then sends the update.
                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_PM", b);
                SettingsNotificationFragment.this.mPmEnabled = b;

                GAHelper.log_click_on_receive_pm_notify_event(getLifecycleActivity(), b ? "y" : "n");

                if (getLifecycleActivity() != null) {
                    SettingManager.getInstance(getLifecycleActivity()).updateNotificationSettingToServer();
                }

            } else if (compoundButton == SettingsNotificationFragment.this.mSwNotificationFav) {
                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_FAV", b);
                SettingsNotificationFragment.this.mSubEnabled = b;

                GAHelper.log_click_on_receive_bookmark_notify_event(getLifecycleActivity(), b ? "y" : "n");

                if (getLifecycleActivity() != null) {
                    SettingManager.getInstance(getLifecycleActivity()).updateNotificationSettingToServer();
                }

            } else if (compoundButton == SettingsNotificationFragment.this.mSwNotificationRec) {
                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_REC", b);
                SettingsNotificationFragment.this.mMktEnabled = b;

                GAHelper.log_click_on_receive_recommend_notify_event(getLifecycleActivity(), b ? "y" : "n");

                if (getLifecycleActivity() != null) {
                    SettingManager.getInstance(getLifecycleActivity()).updateNotificationSettingToServer();
                }

            } else if (compoundButton == SettingsNotificationFragment.this.mSwNotificationAchievements) {
                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_ACHIEVEMENT", b);
                SettingsNotificationFragment.this.mRankEnabled = b;

                GAHelper.log_click_on_receive_rank_notify(getLifecycleActivity(), b ? "y" : "n");

                if (getLifecycleActivity() != null) {
                    SettingManager.getInstance(getLifecycleActivity()).updateNotificationSettingToServer();
                }

            } else if (compoundButton == SettingsNotificationFragment.this.mSwNotificationFollow) {

                // In the follow, new-fan and gift branches the analytics event is logged before
                // the flag is stored; in the other branches it comes after.
                GAHelper.log_click_on_receive_follow_notify(getLifecycleActivity(), b ? "y" : "n");

                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_FOLLOW", b);
                SettingsNotificationFragment.this.mFollowEnabled = b;

                if (getLifecycleActivity() != null) {
                    SettingManager.getInstance(getLifecycleActivity()).updateNotificationSettingToServer();
                }

            } else if (compoundButton == SettingsNotificationFragment.this.mSwNotificationQuote) {
                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_QUOTE", b);
                SettingsNotificationFragment.this.mQuoteEnabled = b;

                GAHelper.log_click_on_receive_quote_notify(getLifecycleActivity(), b ? "y" : "n");

                if (getLifecycleActivity() != null) {
                    SettingManager.getInstance(getLifecycleActivity()).updateNotificationSettingToServer();
                }
            } else if (compoundButton == SettingsNotificationFragment.this.mSwNotificationNewFan) {
                GAHelper.log_click_on_receive_new_fan_notify_event(getLifecycleActivity(), b ? "y" : "n");

                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_NEW_FAN", b);
                SettingsNotificationFragment.this.mNewFanEnabled = b;

                if (getLifecycleActivity() != null) {
                    SettingManager.getInstance(getLifecycleActivity()).updateNotificationSettingToServer();
                }

            } else if (compoundButton == SettingsNotificationFragment.this.mSwNotificationGift) {

                GAHelper.log_click_on_receive_gift_notify(getLifecycleActivity(), b ? "y" : "n");

                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_GIFT", b);
                SettingsNotificationFragment.this.mGiftEnabled = b;

                if (getLifecycleActivity() != null) {
                    SettingManager.getInstance(getLifecycleActivity()).updateNotificationSettingToServer();
                }

            } else if (compoundButton == SettingsNotificationFragment.this.swNotificationVibration) {
                // Like sound, vibration is stored through SettingManager only and is not sent by
                // this listener.
                SettingManager.getInstance(getLifecycleActivity()).enableNotificationVibration(b);

            } else if (compoundButton == SettingsNotificationFragment.this.mSwNotificationTagUser) {
                SettingManager.getInstance(getLifecycleActivity()).enableNotification("NOTIFICATION_TYPE_TAG_USER", b);
                SettingsNotificationFragment.this.mTagUserEnabled = b;

                if (getLifecycleActivity() != null) {
                    SettingManager.getInstance(getLifecycleActivity()).updateNotificationSettingToServer();
                }
            }

        }
    };

    /**
     * With enable true every mask is shown, covering its type row; with false the masks are
     * removed with GONE.
     */
    public final void setNotificationTypeDimMasks(boolean enable) {
        if (mNotificationTypeDimMaskViews != null) {
            for (View v : mNotificationTypeDimMaskViews) {
                if (v != null) {
                    v.setVisibility(enable ? View.VISIBLE : View.GONE);
                }
            }
        }

        TUtil.log(TAG, String.format("setNotificationTypeDimMasks(enable: %s) view sizes: %s", enable, mNotificationTypeDimMaskViews.size()));
    }


}

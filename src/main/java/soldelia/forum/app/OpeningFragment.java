/*
 * Runs the app's opening sequence: once the asset config is synced, it fetches a remote config
 * check and walks a fixed chain of steps, each refreshing one config area when
 * isConfigUpdateNeeded asks. It then saves the checked config and hands control back to the host
 * activity. Progress lives in the public step flags and mRemoteConfig; performConfigCheck
 * re-enters itself after each finished step, so the first flag still false picks what runs. A
 * failed request shows a retry or cancel dialog: retry repeats that step, while cancel or a
 * maintenance status ends with onOpeningFinished(false). The instance is retained, so its flags
 * survive activity re-creation, and an EventBus message can close the dialog and schedule a
 * delayed resume.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import soldelia.forum.ads.AdDataLogger;
import soldelia.forum.ads.DfpTrackingPixel;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.dto.TAdConfigWrapper;
import soldelia.forum.dto.TAllForumsTreeWrapper;
import soldelia.forum.dto.TAppUpdate;
import soldelia.forum.dto.TCheckConfig;
import soldelia.forum.dto.TConfig;
import soldelia.forum.dto.TConfigCheckWrapper;
import soldelia.forum.dto.TConfigHomepageTabsWrapper;
import soldelia.forum.dto.TConfigRecommendBookmarkWrapper;
import soldelia.forum.dto.TConfigSettingWrapper;
import soldelia.forum.dto.TConfigSmiliesWrapper;
import soldelia.forum.dto.TFeatureWrapper;
import soldelia.forum.dto.TForumUserRightWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.gcm.GcmOneSignalManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.simple_webview.EmoticonManager;
import soldelia.forum.upf.NWUPFTrackManager;
import soldelia.forum.util.AppUpdateManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.AssetConfigSyncManager;
import soldelia.forum.util.ConfigCheckManager;
import soldelia.forum.util.ConfigHomepageTabsManager;
import soldelia.forum.util.ConfigRecommendBookmarkManager;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.ConfigSmiliesManager;
import soldelia.forum.util.CriteoHelper;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NWUuidManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VideoHelper;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ResumeConfigCheckRunnable;

/**
 * Host activities must implement Callbacks, which onAttach checks. The flow's state sits in public
 * fields, so code holding a reference to this fragment, such as the resume runnable built with it,
 * can reach that state.
 */
public class OpeningFragment extends BaseFragment
{
	/**
	 * Used as the log tag and also passed into the constructors of the sticky EventBus messages
	 * posted after the homepage tabs and forum syncs.
	 */
	public static final String TAG = OpeningFragment.class.getSimpleName();

	/**
	 * Filled by initConfigCheck from NWUuidManager; within this class it is only printed to the
	 * log.
	 */
	public String mUUID;
	/**
	 * Result of step 1. Step 2 reads its app update, isConfigUpdateNeeded and getConfigByName read
	 * its config list, setLastVersion changes entries of that list, and step 5 saves it. A step 1
	 * success with a null wrapper leaves this field unchanged, which means null on a first run,
	 * and then every later config step syncs.
	 */
	public TCheckConfig mRemoteConfig;
	/**
	 * Set in step 2 from mRemoteConfig and read by mStep2DialogOkOnClickListener to find the
	 * update URL; null means there is no update info to act on.
	 */
	public TAppUpdate appUpdate;
    /**
     * The one error dialog this fragment keeps a handle to. Each failure path closes the previous
     * one through dismissAlertDialog before storing a new one, and onDestroyView closes it as
     * well.
     */
    public Dialog mAlertDialog;
	
	/**
	 * Step flags for performConfigCheck. Shown code only ever sets them to true, so a finished
	 * step is not repeated for the life of this retained instance. Their letters do not follow run
	 * order: 3f runs before 3a, and 3g runs after 3e.
	 */
	public boolean isStep1Done  = false;
	public boolean isStep2Done  = false;
	public boolean isStep3aDone = false;
	public boolean isStep3bDone = false;
	public boolean isStep3cDone = false;
	public boolean isStep3dDone = false;
    public boolean isStep3eDone = false;
    public boolean isStep3fDone = false;
    public boolean isStep3gDone = false;
    /**
     * Set once step 5 has saved the config; when it is true, the next call takes the finish
     * branch.
     */
    public boolean isStep5Done  = false;

    /**
     * Read by each error dialog's dismiss listener. True means the dismissal is part of a retry or
     * a programmatic close, so the opening must not end. The listener resets it to false
     * afterwards.
     */
    public boolean isActionRetry = false;

    /**
     * Guards the asset config sync in onActivityCreated. Because the instance is retained,
     * onActivityCreated runs again on the same object after activity re-creation. Without this
     * flag, a second sync would start a second, parallel pass through performConfigCheck.
     */
    private boolean mIsConfigCheckStarted = false;

	/**
	 * onAttach sets this to the host, and onDetach puts sDummyCallbacks back. Network callbacks
	 * that arrive after detach therefore only reach the logging stub.
	 */
	public Callbacks mCallbacks = sDummyCallbacks;

    // Handler and Runnable used to resume the config check later
    public Handler mHandler = new Handler();
    /**
     * Built once with this fragment and then reused, so removeCallbacks in onEventMainThread can
     * find and drop an earlier pending post of the same object.
     */
    public Runnable mResumeConfigCheckAction = new ResumeConfigCheckRunnable(this);

    /**
     * A callback interface that all activities containing this fragment must
     * implement. It notifies the activity when the opening flow has finished.
     */
    public interface Callbacks
    {
        /**
         * Called with true only from the final branch of performConfigCheck. False comes from a
         * missing activity in initConfigCheck, a maintenance status, a cancelled or dismissed
         * error dialog, or the update dialog's OK button.
         */
        public void onOpeningFinished(boolean toContentActivity);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that only
     * logs. Used only when this fragment is not attached to an activity.
     */
    public static Callbacks sDummyCallbacks = new Callbacks()
    {
        @Override
        public void onOpeningFinished(boolean toContentActivity)
        {
        	TUtil.log(TAG, "sDummyCallbacks onOpeningFinished: " + toContentActivity);
        }
    };

    /**
     * Creates the fragment with no arguments bundle; everything it needs comes from the host
     * activity and the config managers once it is attached.
     */
    public static OpeningFragment newInstance()
    {
    	OpeningFragment fragment = new OpeningFragment();

        return fragment;
	}

    /**
     * Registers for EventBus first, so a DismissOpeningErrorDlgMsg can reach this fragment while
     * steps run. It then starts initConfigCheck and the ad setup before the asset sync, whose
     * callback begins performConfigCheck. This EventBus throws when a subscriber registers twice,
     * which is why onDestroyView unregisters before a later onActivityCreated registers again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Debug builds show the app version in a short toast; other builds skip it.
        if(TUtil.isDebugging())
        {
            Toast.makeText(getLifecycleActivity(), "[DEBUG] Version : " + TUtil.getVersion(getLifecycleActivity()), Toast.LENGTH_SHORT).show();
        }

        // [EventBus] Register EventBus
        EventBus.getDefault().register(this);

        // Not covered by mIsConfigCheckStarted, so it runs again each time onActivityCreated runs
        // on this retained instance.
        initConfigCheck();

        // Fetch Lotame Audience IDs
        NWAdManager.fetchLotameAudienceIds(getLifecycleActivity());
        // Refresh CriteoUse flag
        NWAdManager.getInstance(getLifecycleActivity()).refreshCriteoUse();


        // Sync the local asset config, then start the config check flow
        if(!mIsConfigCheckStarted)
        {
        // Set before the sync starts rather than in its callback, so a second onActivityCreated
        // that arrives while the sync is still running does not start another sync.
        mIsConfigCheckStarted = true;
        // Uses the application context, so the sync is not tied to an activity that may be
        // re-created while it runs.
        AssetConfigSyncManager.sync(getLifecycleActivity().getApplicationContext(), new AssetConfigSyncManager.Callbacks()
        {
            @Override
            public void onConfigSyncFinished(boolean isSuccess, String configName, String configVersion)
            {
                // Starts the flow whether or not the asset sync succeeded; isSuccess, configName
                // and configVersion are all ignored here.
                performConfigCheck();
            }
        });
        }

        // Sync Video Exception List
        VideoHelper.syncVideoExceptionList(getLifecycleActivity());
    }

    /**
     * Uses the Activity overload of onAttach. A host that does not implement Callbacks fails here
     * at attach time, not later when the flow tries to finish.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks))
        {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps this instance across activity re-creation, together with its step flags,
        // mRemoteConfig and pending callbacks. performConfigCheck therefore resumes from the next
        // unfinished step instead of starting over.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView()
    {
        // Pairs with the register in onActivityCreated. After this, DismissOpeningErrorDlgMsg is
        // not delivered until onActivityCreated or onResume registers again.
        EventBus.getDefault().unregister(this);

        // Closing the dialog fires its dismiss listener. Unless isActionRetry is true at that
        // moment, the listener reports onOpeningFinished(false), so tearing down the view while an
        // error is shown ends the opening.
        dismissAlertDialog();

        super.onDestroyView();
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
        // Checks isRegistered first, so it does not register a second time when onActivityCreated
        // already did.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void initConfigCheck()
    {
    	TUtil.printMessage(TAG, "initConfigCheck()");
    	// A null activity means the fragment is not attached. The opening is reported as failed
    	// right away, and no UUID lookup or sync work starts.
    	if(getLifecycleActivity() == null)
    	{
    		TUtil.logError(TAG, "initConfigCheck() FAIL");
    		// Here mCallbacks is the host when attached, or the logging stub otherwise.
    		if(mCallbacks != null) mCallbacks.onOpeningFinished(false);
    		return;
    	}
    	
        // Get UUID        
        mUUID = NWUuidManager.getUUID(getLifecycleActivity());
        TUtil.printMessage(TAG, "mUUID: " + mUUID);

        // Token registration and feature sync run only for users who are not logged in; logged-in
        // users skip both.
        if(!MemberManager.getInstance(getLifecycleActivity()).isLogin())
    	{
            // Only when the user is not logged in
    		GcmOneSignalManager.getInstance(getLifecycleActivity()).registerToken();

            // Nothing waits on this sync. performConfigCheck starts from the asset sync callback,
            // not from here, so feature results can arrive at any point in the flow.
            FeatureManager.sync(getLifecycleActivity(), new FeatureManager.Callbacks() {
                @Override
                public void onFeatureManagerFinished(boolean isSuccess, TFeatureWrapper entityWrapper, VolleyError e) {
                    // On success the ad data logger is destroyed. On failure only a log line is
                    // written, and the opening carries on either way.
                    if(isSuccess) {
                        AdDataLogger.destroy();
                        TUtil.log("feature sync success");
                    } else {
                        TUtil.log("feature sync fail");
                    }
                }
            });
    	}
    }
    
    /**
     * Each call runs only the first step in the else-if chain whose flag is still false, so the
     * code order is the run order: 1, 2, 3f, 3a, 3b, 3c, 3d, 3e, 3g, 5, then the finish branch.
     * Every step sets its flag and calls this method again, either directly or from a network
     * callback. While a step waits on its callback or on a dialog, the flow stays paused at that
     * step.
     */
    public void performConfigCheck()
    {
    	// Config Check Flow:
		// Step 1.  Fire config check
		// Step 2.  Check App Version Update
		// Step 3.  Fire update config if needed
		// Step 5.  Save the config check results into local DB
		// Step 6.  gotoMainPage()
    	
    	if(!isStep1Done)
    	{
            TUtil.printMessage(TAG, "step1_fireCheckConfig()");
        	// Step 1 fetches the remote config check. The later steps compare against
        	// mRemoteConfig, so they cannot decide what to update until this step succeeds.
        	ConfigCheckManager.sync(getLifecycleActivity(), new ConfigCheckManager.Callbacks() {
                @Override
                public void onConfigCheckFinished(final boolean isSuccess, final TConfigCheckWrapper mConfigCheckWrapper, final VolleyError error) {
                    if (isSuccess) {
                        // The tracking calls need a live activity and are skipped when detached,
                        // but the step still completes.
                        if (getLifecycleActivity() != null) {
                            // UPF
                            NWUPFTrackManager.log(getLifecycleActivity(), "Check Config");
                            // DFP
                            DfpTrackingPixel dfpTrackingPixel = new DfpTrackingPixel();
                            dfpTrackingPixel.logAppUserSegments(getLifecycleActivity(), "Check Config");
                        }
                        // A success with a null wrapper keeps the earlier mRemoteConfig. If that
                        // is still null, step 2 finds no update and isConfigUpdateNeeded returns
                        // true for every config area.
                        if (mConfigCheckWrapper != null)
                            mRemoteConfig = mConfigCheckWrapper.getCheckConfig();
                        // The flag is set before the recursive call, so the next call moves on to
                        // step 2 instead of firing step 1 again.
                        isStep1Done = true;
                        performConfigCheck();
                    } else {
                        // Special: If Service is under maintenance then force to stop...
                        if (error != null) {
                            // A maintenance status from the service ends the opening at once, with
                            // no dialog. The code is compared without regard to case, so
                            // "MAINTENANCE" matches as well.
                            if (error instanceof NWServiceStatusError) {
                                TStatus tStatus = ((NWServiceStatusError) error).getTstatus();
                                if (tStatus != null && "maintenance".equalsIgnoreCase(tStatus.getCode())) {
                                    TUtil.log(TAG, "Server is under maintenance... force to stop...");
                                    if (mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                    return;
                                }
                            }

                            // With no activity, no dialog can be built and the flow stops at this
                            // step. The same happens when error is null, since this whole block is
                            // then skipped.
                            if (getLifecycleActivity() != null) {
                                String errorMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                                // Closes any earlier dialog first, so at most one is held. That
                                // earlier dialog's dismiss listener still runs, and it ends the
                                // opening if isActionRetry is false.
                                dismissAlertDialog();
                                Dialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                                        .setMessage(errorMsg)
                                        .setNegativeButton(getResources().getString(R.string.xd_general_cancel),
                                                new Dialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Cancel leaves isActionRetry false, so the dismiss
                                                        // listener reports onOpeningFinished(false).
                                                        isActionRetry = false;
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setPositiveButton(getResources().getString(R.string.xd_general_retry),
                                                new Dialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Retry sets the flag before dismissing, so the
                                                        // dismiss listener does not end the opening.
                                                        // performConfigCheck then re-runs step 1, because
                                                        // isStep1Done is still false.
                                                        isActionRetry = true;
                                                        dialog.dismiss();
                                                        performConfigCheck();
                                                    }
                                                })
                                        .create();
                                // Stored so that dismissAlertDialog, onDestroyView and
                                // onEventMainThread can close it later.
                                mAlertDialog = dialog;
                                if (mAlertDialog != null) {
                                    // Runs on every dismissal, including the back key. Those paths
                                    // leave isActionRetry false, so they end the opening just like
                                    // Cancel.
                                    mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            TUtil.logError(TAG, "mAlertDialog was dismissed... isActionRetry: " + isActionRetry);
                                            if (!isActionRetry) {
                                                if (mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                            }
                                            // Reset so the next error dialog starts from the
                                            // default, where a dismissal ends the opening.
                                            isActionRetry = false;
                                        }
                                    });
                                    mAlertDialog.show();
                                }
                            }
                        }
                    }
                }
            });
    	}
    	else if(!isStep2Done)
		{
    		TUtil.printMessage(TAG, "step2_checkAppVersion()");
    		
    		// Copies the app update info out of the step 1 result; a missing config or a missing
    		// update leaves appUpdate null.
    		if(mRemoteConfig != null && mRemoteConfig.getAppUpdate() != null)
    			appUpdate = mRemoteConfig.getAppUpdate();
    		else
    			appUpdate = null;
    		
    		// With no activity or no update info there is nothing to ask the user, so step 2 is
    		// marked done and the flow continues.
    		if(getLifecycleActivity() == null || appUpdate == null)
    		{
    			isStep2Done = true;
    			performConfigCheck();
    			return;
    		}
    		
    		// If this returns true, the step stays open and this call just returns. Of the two
    		// listeners handed in, mStep2DialogCancelOnClickListener marks step 2 done and
    		// continues, while mStep2DialogOkOnClickListener ends the opening.
    		if(!AppUpdateManager.isUpdateNeeded(getLifecycleActivity(), appUpdate, 
    				mStep2DialogOkOnClickListener, mStep2DialogCancelOnClickListener))
    		{
    			// If update not needed...
    			isStep2Done = true;
    			performConfigCheck();
    		}
		}
    	else if(!isStep3fDone) // "homepage tabs" is updated before "forum"
        {
            TUtil.printMessage(TAG, "step3f_fireUpdateConfigHomepageTabsIfNeeded()");
            // The homepage tabs sync runs only when isConfigUpdateNeeded reports it for this
            // entry. Otherwise the else branch below still records the version and moves on.
            if(isConfigUpdateNeeded("homepage_tabs"))
            {
                ConfigHomepageTabsManager.sync(getLifecycleActivity(), new ConfigHomepageTabsManager.Callbacks() {

                    @Override
                    public void onConfigHomepageTabsFinished(boolean isSuccess, TConfigHomepageTabsWrapper entityWrapper, VolleyError e) {
                        if(isSuccess)
                        {
                            // Records the app version on the remote entry before the flag is set;
                            // step 5 later passes mRemoteConfig, which holds that entry, to the
                            // save call.
                            setLastVersion("homepage_tabs"); // Update local cached version
                            isStep3fDone = true;
                            performConfigCheck();

                            // Posted only after performConfigCheck returns, so the following steps
                            // have already been started. Being sticky, the message can also reach
                            // a subscriber that registers for sticky events later.
                            EventBus.getDefault().postSticky(new HomepageFragment.HomepageTabsUpdateActionMsg(TAG));
                        }
                        else
                        {
                            // Special: If Service is under maintenance then force to stop...
                            if(e != null)
                            {
                                if(e instanceof NWServiceStatusError)
                                {
                                    TStatus tStatus = ((NWServiceStatusError)e).getTstatus();
                                    if(tStatus != null && "maintenance".equalsIgnoreCase(tStatus.getCode()))
                                    {
                                        TUtil.log(TAG, "Server is under maintenance... force to stop...");
                                        // Same maintenance stop as in step 1: the tabs sync is not
                                        // retried, and the opening ends.
                                        if(mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                        return;
                                    }
                                }

                                if(getLifecycleActivity() != null)
                                {
                                    String errorMsg = VolleyErrorHelper.getMessage(e, getLifecycleActivity());
                                    // Same single-dialog handling as in step 1; Retry here re-runs
                                    // step 3f, because isStep3fDone is still false.
                                    dismissAlertDialog();
                                    Dialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                                            .setMessage(errorMsg)
                                            .setNegativeButton(getResources().getString(R.string.xd_general_cancel),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = false;
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setPositiveButton(getResources().getString(R.string.xd_general_retry),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = true;
                                                            dialog.dismiss();
                                                            performConfigCheck();
                                                        }
                                                    })
                                            .create();
                                    mAlertDialog = dialog;
                                    if (mAlertDialog != null) {
                                        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog)
                                            {
                                                TUtil.logError(TAG, "mAlertDialog was dismissed... isActionRetry: " + isActionRetry);
                                                if(!isActionRetry)
                                                {
                                                    if (mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                                }
                                                isActionRetry = false;
                                            }
                                        });
                                        mAlertDialog.show();
                                    }
                                }
                            }
                        }
                    }
                });
            }
            else
            {
                // Even without a sync the version is recorded, so step 5 saves this entry with the
                // current app version.
                setLastVersion("homepage_tabs"); // Update local cached version
                isStep3fDone = true;
                performConfigCheck();
            }
        }
    	else if(!isStep3aDone)
    	{
    		TUtil.printMessage(TAG, "step3a_fireUpdateConfigForumIfNeeded()");
    		
    		// The forum tree sync is reached only after the homepage tabs step has finished.
    		if(isConfigUpdateNeeded("forum"))
    		{
    			ForumTreeManager.sync(getLifecycleActivity(), new ForumTreeManager.Callbacks(){
    				@Override
    				public void onForumGroupFinished(boolean isSuccess, TAllForumsTreeWrapper mForumTreeWrapper, VolleyError error) {
                        if(isSuccess)
                        {
                            setLastVersion("forum"); // Update local cached version
                            isStep3aDone = true;
                            performConfigCheck();
                            
                            // Sticky refresh for the left forum tree. It is posted after the
                            // recursive call, so it fires once later steps are already under way.
                            EventBus.getDefault().postSticky(new LeftForumTreeFragment.RefreshForumTreeViewsActionMsg(TAG));
                        }
                        else
                        {
                            // Special: If Service is under maintenance then force to stop...
                            if(error != null)
                            {
                                if(error instanceof NWServiceStatusError)
                                {
                                    TStatus tStatus = ((NWServiceStatusError)error).getTstatus();
                                    if(tStatus != null && "maintenance".equalsIgnoreCase(tStatus.getCode()))
                                    {
                                        TUtil.log(TAG, "Server is under maintenance... force to stop...");
                                        if(mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                        return;
                                    }
                                }

                                if(getLifecycleActivity() != null)
                                {
                                    String errorMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                                    // Retry here lands on step 3a again, since the earlier steps
                                    // are already marked done.
                                    dismissAlertDialog();
                                    Dialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                                            .setMessage(errorMsg)
                                            .setNegativeButton(getResources().getString(R.string.xd_general_cancel),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = false;
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setPositiveButton(getResources().getString(R.string.xd_general_retry),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = true;
                                                            dialog.dismiss();
                                                            performConfigCheck();
                                                        }
                                                    })
                                            .create();
                                    mAlertDialog = dialog;
                                    if (mAlertDialog != null) {
                                        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog)
                                            {
                                                TUtil.logError(TAG, "mAlertDialog was dismissed... isActionRetry: " + isActionRetry);
                                                if(!isActionRetry)
                                                {
                                                    if (mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                                }
                                                isActionRetry = false;
                                            }
                                        });
                                        mAlertDialog.show();
                                    }
                                }
                            }
                        }
    				}
    			});
    		}
    		else
    		{
                // Matches the tabs branch: the forum version is stamped even though nothing was
                // fetched.
                setLastVersion("forum"); // Update local cached version
                isStep3aDone = true;
                performConfigCheck();
    		}
    	}
    	else if(!isStep3bDone)
    	{
    		TUtil.printMessage(TAG, "step3b_fireUpdateConfigSmiliesIfNeeded()");
    		
    		// Starts from the version comparison; the file check below may then force it to true.
    		boolean isConfigUpdateNeeded = false;
    		isConfigUpdateNeeded = isConfigUpdateNeeded("smilies_groups");

            // Checks the emoticon folder's files against the stored smilies list. A failed check
            // forces a sync even when the versions match.
            boolean isEmoticonValid = EmoticonManager.isEmoticonFolderFilesExist(getLifecycleActivity(),
                    ConfigSmiliesManager.getAllSmiliesList(getLifecycleActivity()));
            if(!isEmoticonValid)
            {
                Log.w(TAG, ">>> FAIL on file validation check in the emoticon folder, force to update...");
                EmoticonManager.resetEmoticonPackValid(getLifecycleActivity());
                isConfigUpdateNeeded = true;
            }

            if(isConfigUpdateNeeded)
    		{
    			// Runs when the versions differ or the file check failed.
    			ConfigSmiliesManager.sync(getLifecycleActivity(), new ConfigSmiliesManager.Callbacks(){
					@Override
					public void onConfigSmiliesFinished(boolean isSuccess, TConfigSmiliesWrapper mConfigExecResult, VolleyError error) {
						if(isSuccess)
						{
				    		TUtil.printMessage(TAG, "step3b_fireUpdateConfigSmiliesIfNeeded() config sync DONE");
				    		
				    		setLastVersion("smilies_groups"); // Update local cached version
				    		isStep3bDone = true;
				    		performConfigCheck();
						}
                        else
                        {
                            // Special: If Service is under maintenance then force to stop...
                            if(error != null)
                            {
                                if(error instanceof NWServiceStatusError)
                                {
                                    TStatus tStatus = ((NWServiceStatusError)error).getTstatus();
                                    if(tStatus != null && "maintenance".equalsIgnoreCase(tStatus.getCode()))
                                    {
                                        TUtil.log(TAG, "Server is under maintenance... force to stop...");
                                        if(mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                        return;
                                    }
                                }

                                if(getLifecycleActivity() != null)
                                {
                                    String errorMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                                    // Retry re-runs the whole smilies step, including the file
                                    // check, because isStep3bDone is still false.
                                    dismissAlertDialog();
                                    Dialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                                            .setMessage(errorMsg)
                                            .setNegativeButton(getResources().getString(R.string.xd_general_cancel),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = false;
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setPositiveButton(getResources().getString(R.string.xd_general_retry),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = true;
                                                            dialog.dismiss();
                                                            performConfigCheck();
                                                        }
                                                    })
                                            .create();
                                    mAlertDialog = dialog;
                                    if (mAlertDialog != null) {
                                        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog)
                                            {
                                                TUtil.logError(TAG, "mAlertDialog was dismissed... isActionRetry: " + isActionRetry);
                                                if(!isActionRetry)
                                                {
                                                    if (mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                                }
                                                isActionRetry = false;
                                            }
                                        });
                                        mAlertDialog.show();
                                    }
                                }
                            }
                        }
					}
    			});
    		}
    		else
    		{
                // No sync is needed, but the icon download still starts when a stored smilies
                // group list exists. The flow moves on as soon as that call returns.
                if(ConfigSmiliesManager.getSmiliesGroupList(getLifecycleActivity()) != null) {
                    // Download
                    ConfigSmiliesManager.downloadSmiliesIcons(getLifecycleActivity());
                }

                setLastVersion("smilies_groups"); // Update local cached version
                isStep3bDone = true;
                performConfigCheck();
            }
    	}
    	else if(!isStep3cDone)
    	{
    		TUtil.printMessage(TAG, "step3c_fireUpdateConfigAdIfNeeded()");

            // Clears the ad helper's init-done flag before the ad config is checked. The helper is
            // initialised again below, only after the sync succeeds or when no sync is needed.
            CriteoHelper.setIsInitDone(false);

    		if(isConfigUpdateNeeded("adconfig"))
    		{
    			// Ad config sync. On failure the ad helper stays uninitialised until a retry of
    			// this step succeeds.
    			NWAdManager.sync(getLifecycleActivity(), new NWAdManager.Callbacks(){

                    @Override
                    public void onAdConfigFinished(boolean isSuccess, TAdConfigWrapper entityWrapper, VolleyError e) {
                        if(isSuccess)
                        {
                            setLastVersion("adconfig"); // Update local cached version

                            // Init Criteo
                            if(getLifecycleActivity() != null && getLifecycleActivity().getApplication() != null)
                                CriteoHelper.init(getLifecycleActivity().getApplication());

                            // Init comes before the flag is set, so the later steps run with the
                            // ad helper already initialised whenever the application was
                            // available.
                            isStep3cDone = true;
                            performConfigCheck();
                        }
                        else
                        {
                            // Special: If Service is under maintenance then force to stop...
                            if(e != null)
                            {
                                if(e instanceof NWServiceStatusError)
                                {
                                    TStatus tStatus = ((NWServiceStatusError)e).getTstatus();
                                    if(tStatus != null && "maintenance".equalsIgnoreCase(tStatus.getCode()))
                                    {
                                        TUtil.log(TAG, "Server is under maintenance... force to stop...");
                                        if(mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                        return;
                                    }
                                }

                                if(getLifecycleActivity() != null)
                                {
                                    String errorMsg = VolleyErrorHelper.getMessage(e, getLifecycleActivity());
                                    dismissAlertDialog();
                                    // Retry re-enters step 3c, which clears the ad init flag again
                                    // before syncing.
                                    Dialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                                            .setMessage(errorMsg)
                                            .setNegativeButton(getResources().getString(R.string.xd_general_cancel),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = false;
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setPositiveButton(getResources().getString(R.string.xd_general_retry),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = true;
                                                            dialog.dismiss();
                                                            performConfigCheck();
                                                        }
                                                    })
                                            .create();
                                    mAlertDialog = dialog;
                                    if (mAlertDialog != null) {
                                        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog)
                                            {
                                                TUtil.logError(TAG, "mAlertDialog was dismissed... isActionRetry: " + isActionRetry);
                                                if(!isActionRetry)
                                                {
                                                    if (mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                                }
                                                isActionRetry = false;
                                            }
                                        });
                                        mAlertDialog.show();
                                    }
                                }
                            }
                        }
                    }
    			});
    		}
    		else
    		{
                setLastVersion("adconfig"); // Update local cached version

                // Same init as on the success path. It is skipped if the activity or its
                // application is missing, but the step still completes.
                if(getLifecycleActivity() != null && getLifecycleActivity().getApplication() != null)
                    CriteoHelper.init(getLifecycleActivity().getApplication());

                isStep3cDone = true;
                performConfigCheck();
    		}
    	}
    	else if(!isStep3dDone)
    	{
    		TUtil.printMessage(TAG, "step3d_fireUpdateConfigRecommendBookmarkIfNeeded()");
    		
    		// Recommended bookmarks sync: the version is recorded and the flag set either after a
    		// successful sync or when no sync is needed.
    		if(isConfigUpdateNeeded("recommend_bookmark"))
    		{
    			ConfigRecommendBookmarkManager.sync(getLifecycleActivity(),
                        new ConfigRecommendBookmarkManager.Callbacks(){

                    @Override
                    public void onConfigRecommendBookmarkFinished(boolean isSuccess, TConfigRecommendBookmarkWrapper entityWrapper, VolleyError error) {
				    	if(isSuccess)
				    	{
				    		setLastVersion("recommend_bookmark"); // Update local cached version
				    		isStep3dDone = true;
				    		performConfigCheck();
				    	}
                        else
                        {
                            // Special: If Service is under maintenance then force to stop...
                            if(error != null)
                            {
                                if(error instanceof NWServiceStatusError)
                                {
                                    TStatus tStatus = ((NWServiceStatusError)error).getTstatus();
                                    if(tStatus != null && "maintenance".equalsIgnoreCase(tStatus.getCode()))
                                    {
                                        TUtil.log(TAG, "Server is under maintenance... force to stop...");
                                        if(mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                        return;
                                    }
                                }

                                if(getLifecycleActivity() != null)
                                {
                                    String errorMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                                    dismissAlertDialog();
                                    // On failure, Retry resumes the flow at step 3d.
                                    Dialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                                            .setMessage(errorMsg)
                                            .setNegativeButton(getResources().getString(R.string.xd_general_cancel),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = false;
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setPositiveButton(getResources().getString(R.string.xd_general_retry),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = true;
                                                            dialog.dismiss();
                                                            performConfigCheck();
                                                        }
                                                    })
                                            .create();
                                    mAlertDialog = dialog;
                                    if (mAlertDialog != null) {
                                        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog)
                                            {
                                                TUtil.logError(TAG, "mAlertDialog was dismissed... isActionRetry: " + isActionRetry);
                                                if(!isActionRetry)
                                                {
                                                    if (mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                                }
                                                isActionRetry = false;
                                            }
                                        });
                                        mAlertDialog.show();
                                    }
                                }
                            }
                        }
				    }
    			});
    		}
    		else
    		{
                setLastVersion("recommend_bookmark"); // Update local cached version
                isStep3dDone = true;
                performConfigCheck();
    		}
    	}
    	// Step 3e: forum user rights configuration update
    	else if(!isStep3eDone)
    	{
    		TUtil.printMessage(TAG, "step3e_fireUpdateConfigForumUserRightIfNeeded()");
    		
    		// The forum user rights sync uses the same success, maintenance and dialog handling as
    		// the steps before it.
    		if(isConfigUpdateNeeded("forum_user_right"))
    		{
                ForumUserRightManager.sync(getLifecycleActivity(), new ForumUserRightManager.Callbacks() {
                    @Override
                    public void onForumUserRightFinished(boolean isSuccess, TForumUserRightWrapper entityWrapper, VolleyError e) {
                        if(isSuccess) {
                            setLastVersion("forum_user_right"); // Update local cached version
                            isStep3eDone = true;
                            performConfigCheck();
                        } else {
                            // Special: If Service is under maintenance then force to stop...
                            if(e != null)
                            {
                                if(e instanceof NWServiceStatusError)
                                {
                                    TStatus tStatus = ((NWServiceStatusError)e).getTstatus();
                                    if(tStatus != null && "maintenance".equalsIgnoreCase(tStatus.getCode()))
                                    {
                                        TUtil.log(TAG, "Server is under maintenance... force to stop...");
                                        if(mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                        return;
                                    }
                                }

                                if(getLifecycleActivity() != null)
                                {
                                    String errorMsg = VolleyErrorHelper.getMessage(e, getLifecycleActivity());
                                    dismissAlertDialog();
                                    // Retry here resumes at step 3e.
                                    Dialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                                            .setMessage(errorMsg)
                                            .setNegativeButton(getResources().getString(R.string.xd_general_cancel),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = false;
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setPositiveButton(getResources().getString(R.string.xd_general_retry),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = true;
                                                            dialog.dismiss();
                                                            performConfigCheck();
                                                        }
                                                    })
                                            .create();
                                    mAlertDialog = dialog;
                                    if (mAlertDialog != null) {
                                        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog)
                                            {
                                                TUtil.logError(TAG, "mAlertDialog was dismissed... isActionRetry: " + isActionRetry);
                                                if(!isActionRetry)
                                                {
                                                    if (mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                                }
                                                isActionRetry = false;
                                            }
                                        });
                                        mAlertDialog.show();
                                    }
                                }
                            }
                        }
                    }
                });
    		}
    		else
    		{
                setLastVersion("forum_user_right"); // Update local cached version
                isStep3eDone = true;
                performConfigCheck();
    		}
    	}

        else if(!isStep3gDone)
        {
            TUtil.printMessage(TAG, "step3g_fireUpdateConfigSettingIfNeeded()");

            // The setting entry is the last config area synced before the results are saved.
            if(isConfigUpdateNeeded("setting"))
            {
                ConfigSettingManager.sync(getLifecycleActivity(), new ConfigSettingManager.Callbacks() {
                    @Override
                    public void onConfigSettingFinished(boolean isSuccess, TConfigSettingWrapper entityWrapper, VolleyError e) {
                        if(isSuccess) {
                            setLastVersion("setting"); // Update local cached version
                            isStep3gDone = true;
                            performConfigCheck();
                        } else {
                            // Special: If Service is under maintenance then force to stop...
                            if(e != null)
                            {
                                if(e instanceof NWServiceStatusError)
                                {
                                    TStatus tStatus = ((NWServiceStatusError)e).getTstatus();
                                    if(tStatus != null && "maintenance".equalsIgnoreCase(tStatus.getCode()))
                                    {
                                        TUtil.log(TAG, "Server is under maintenance... force to stop...");
                                        if(mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                        return;
                                    }
                                }

                                if(getLifecycleActivity() != null)
                                {
                                    String errorMsg = VolleyErrorHelper.getMessage(e, getLifecycleActivity());
                                    dismissAlertDialog();
                                    // Retry here resumes at step 3g.
                                    Dialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                                            .setMessage(errorMsg)
                                            .setNegativeButton(getResources().getString(R.string.xd_general_cancel),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = false;
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setPositiveButton(getResources().getString(R.string.xd_general_retry),
                                                    new Dialog.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            isActionRetry = true;
                                                            dialog.dismiss();
                                                            performConfigCheck();
                                                        }
                                                    })
                                            .create();
                                    mAlertDialog = dialog;
                                    if (mAlertDialog != null) {
                                        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog)
                                            {
                                                TUtil.logError(TAG, "mAlertDialog was dismissed... isActionRetry: " + isActionRetry);
                                                if(!isActionRetry)
                                                {
                                                    if (mCallbacks != null) mCallbacks.onOpeningFinished(false);
                                                }
                                                isActionRetry = false;
                                            }
                                        });
                                        mAlertDialog.show();
                                    }
                                }
                            }
                        }
                    }
                });
            }
            else
            {
                // Records the setting entry's version without a sync, so step 5 can proceed to
                // saving.
                setLastVersion("setting"); // Update local cached version
                isStep3gDone = true;
                performConfigCheck();
            }
        }

    	else if(!isStep5Done)
    	{
    		TUtil.printMessage(TAG, "step5_checkConfigDone()");
    		
    		// Save config data to db
    		TUtil.printMessage(TAG, "saveCheckConfig()");
    		// Passes mRemoteConfig, whose config list entries setLastVersion has been updating, to
    		// the save call. When step 1 gave no config, nothing is saved.
    		if(mRemoteConfig != null) ConfigCheckManager.save(getLifecycleActivity(), mRemoteConfig);
    		
    		isStep5Done = true;
    		try
                {
                    // Every flag is true now, so this call reaches the finish branch.
                    performConfigCheck();
                }
                catch (Throwable e)
                {
                    throw e;
                }
    	}
    	else
    	{
    		TUtil.printMessage(TAG, "gotoMainPage()");

            // mCallbacks starts as sDummyCallbacks and onDetach restores that stub, so the host
            // hears true only while attached; after detach, true is only logged. The intent
            // fallback below runs only if the public field was set to null.
            if(mCallbacks != null)
            {
            	mCallbacks.onOpeningFinished(true);
            }
            else
            {
                // Go to MainActivity
                Intent intent = new Intent();
                // Starts ContentActivity directly. CLEAR_TOP together with SINGLE_TOP reuses an
                // existing instance in the task instead of stacking another one, and the opening
                // activity then finishes.
                intent.setClass(getLifecycleActivity(), ContentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NaviManager.startActivity(getLifecycleActivity(), intent);

                getLifecycleActivity().finish();
            }
    	}
    }

    /**
     * Clears the field after dismissing, so a second call does nothing. The dialog's own dismiss
     * listener still runs and checks isActionRetry.
     */
    public final void dismissAlertDialog()
    {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * OK on the app update dialog opens the update URL and finishes the activity. It then reports
     * onOpeningFinished(false), so the flow does not continue to the main page. The callback is
     * made even when there is no activity or no appUpdate, in which case nothing is opened.
     */
    public DialogInterface.OnClickListener mStep2DialogOkOnClickListener = new DialogInterface.OnClickListener()
    {
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			java.lang.String url = null;
			if(getLifecycleActivity() != null)
			{
				if(appUpdate != null)
				{
					url = appUpdate.getUrl();
					// A missing or empty URL falls back to a fixed store page URI for the app.
					if(url == null || url.length() <= 0) url = "market://details?id=soldelia.discuss2.app";
					
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Started through the fragment, which must be attached for this call; that is
					// why the activity check comes first.
					startActivity(i);
					
					getLifecycleActivity().finish();
				}
			}
			if(mCallbacks != null) mCallbacks.onOpeningFinished(false);
		}
	};
	/**
	 * Cancel on the update dialog skips the update: step 2 is marked done and the flow continues
	 * with step 3f.
	 */
	public DialogInterface.OnClickListener mStep2DialogCancelOnClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			isStep2Done = true;
			performConfigCheck();
		}
	};
	
    /**
     * Returns true when the remote list has no entry with this name (compared without regard to
     * case), so an unlisted entry is always synced. Otherwise the stored entry is compared with
     * the remote one. With no remote config or no config list, every entry is synced.
     */
    public final boolean isConfigUpdateNeeded(java.lang.String entryName)
    {
		// Defaults to true, so an entry that never matches in the loop is synced.
		boolean isConfigUpdateNeeded = true;
		if(mRemoteConfig == null || mRemoteConfig.getConfigList() == null) return true;
		for(Iterator iter = mRemoteConfig.getConfigList().iterator(); iter.hasNext();)
		{
			TConfig mConfig = (TConfig) iter.next();
			java.lang.String strName = TUtil.Null2Str(mConfig.getName());
			if(entryName.equalsIgnoreCase(strName))
			{
				// Looks up the stored entry by the remote entry's own name and lets
				// ConfigCheckManager.isConfigUpdated decide; its result becomes the answer.
				TConfig mDBConfig = ConfigCheckManager.getConfigByName(getLifecycleActivity(), strName);
				isConfigUpdateNeeded = ConfigCheckManager.isConfigUpdated(mDBConfig, mConfig);
                // Stops at the first match, so when names are duplicated, only the first listed
                // entry is compared.
                break;
			}
		}
		return isConfigUpdateNeeded;
	}
    
    /**
     * Finds a remote config entry by exact, case-sensitive name, skipping null entries. It returns
     * null when there is no config, no list or no match, and with duplicates the first entry wins.
     */
    public TConfig getConfigByName(java.lang.String name)
    {
		TConfig mConfig = null;
		if(this.mRemoteConfig == null || this.mRemoteConfig.getConfigList() == null) return null;
    	TCheckConfig mRemoteConfig = this.mRemoteConfig;
		List<TConfig> configList = mRemoteConfig.getConfigList();
    	if(configList != null)
    	{
	        for(Iterator iter = configList.iterator(); iter.hasNext();)
	        {
	            TConfig entry = (TConfig) iter.next();
	            if(entry != null)
	            {
	                if(name.equals(entry.getName()))
	                {
	                	mConfig = entry;
	                	break;
	                }
	            }
	        }
    	}
		return mConfig;
	}

    /**
     * Stamps the matching remote entry with the running app's version name, not with a config
     * version. With no activity or no matching entry, nothing changes. Every config step calls
     * this whether or not it synced.
     */
    public void setLastVersion(String versionEntryName)
	{
		if(getLifecycleActivity() != null)
		{
			TConfig config = this.getConfigByName(versionEntryName);
			if(config != null)
			{
				config.setLastVersion(AppUtil.getAppVersionName(getLifecycleActivity()));
				TUtil.log(TAG, versionEntryName + " setLastVersion " + AppUtil.getAppVersionName(getLifecycleActivity()));
			}
		}
	}

    /**
     * This EventBus delivers DismissOpeningErrorDlgMsg here on the main thread. The handler sets
     * isActionRetry before closing the dialog, so the dismiss listener does not end the opening,
     * and then schedules mResumeConfigCheckAction. If no dialog is open, the flag stays true until
     * a later dialog button or dismissal resets it.
     */
    public void onEventMainThread(DismissOpeningErrorDlgMsg msg)
    {
        TUtil.log(TAG, "onEventMainThread(DismissOpeningErrorDlgMsg)");
        isActionRetry = true;
        dismissAlertDialog();

        // Remove the pending resume call first, and run it again after 3 seconds
        mHandler.removeCallbacks(mResumeConfigCheckAction);
        // Example: messages at 0 s and at 1 s leave a single pending run, at 4 s, because the
        // second message removes the first post.
        mHandler.postDelayed(mResumeConfigCheckAction, 3000L);
    }

    /**
     * Carries no fields; receiving this type is the whole signal for onEventMainThread.
     */
    public static class DismissOpeningErrorDlgMsg implements Serializable
    {

    }
}

/*
 * Stores and reads the app's user preferences through PrefUtil, and keeps per-type push
 * notification switches in step with the server and the push manager. A single shared instance is
 * built by getInstance from the application context; its constructor loads the text-size tables
 * from resources and resolves the saved size levels, so the table lookups only work after
 * construction. Text-size changes are posted on a static EventBus as TextSizeChangedMsg.
 * Notification switches are pulled from the server by syncNotificationSetting and pushed back by
 * updateNotificationSettingToServer; both go through enableNotification and isNotificationEnabled,
 * which apply the same app-specific and login rules.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import soldelia.forum.app.R;
import soldelia.forum.dto.TNotificationSetting;
import soldelia.forum.dto.TNotificationSettingWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.gcm.GcmOneSignalManager;
import soldelia.forum.service.BaseErrorListener;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

public class SettingManager {
	
	/**
	 * Each NOTIFICATION_TYPE_* value is also used directly as the preference key for that type's
	 * on/off switch.
	 */
	public static final String NOTIFICATION_TYPE_ACHIEVEMENT = "NOTIFICATION_TYPE_ACHIEVEMENT";
	public static final String NOTIFICATION_TYPE_FAV = "NOTIFICATION_TYPE_FAV";
	public static final String NOTIFICATION_TYPE_FOLLOW = "NOTIFICATION_TYPE_FOLLOW";
	public static final String NOTIFICATION_TYPE_GIFT = "NOTIFICATION_TYPE_GIFT";
	public static final String NOTIFICATION_TYPE_NEW_FAN = "NOTIFICATION_TYPE_NEW_FAN";
	public static final String NOTIFICATION_TYPE_PM = "NOTIFICATION_TYPE_PM";
	public static final String NOTIFICATION_TYPE_QUOTE = "NOTIFICATION_TYPE_QUOTE";
	public static final String NOTIFICATION_TYPE_REC = "NOTIFICATION_TYPE_REC";
	public static final String NOTIFICATION_TYPE_TAG_USER = "NOTIFICATION_TYPE_TAG_USER";
	
	private static final String THIS_CLASS = "SettingManager";	// For LOG output

	/**
	 * Created lazily by getTextSizeEventBus; subscribers must register on the instance that method
	 * returns for setTextSize posts to reach them.
	 */
	public static EventBus sTextSizeEventBus = null;	// Global event bus for notifying when the text size has been changed
	
	public static SettingManager settingManager = null;
	public Context mContext = null;
	/**
	 * Resource tables of pixel sizes indexed by a saved level; their lengths set the valid level
	 * range used by setTextSize and getMaxTextSizeLevel.
	 */
	public int mSubjectTextSizes[] = null;
	public int mContentTextSizes[] = null;
	
	/**
	 * Seeded in the constructor from the saved level and used as the fallback when no explicit
	 * size has been stored yet.
	 */
	public float mTextSizePostListContent	= 18f;	// 默認字形
	public float mTextSizeThreadListSubject = 18f;	// 默認字形
	
	public interface NotificationSettingCallbacks {
		void onSyncDone(boolean isSuccess, TNotificationSetting notificationSetting, VolleyError error);
	}
	/**
	 * Synchronized so two threads cannot each build an instance; the context passed on the first
	 * call is the one kept, and later arguments are ignored.
	 */
	public static synchronized SettingManager getInstance(Context context) {
		if (null == settingManager) {
			 settingManager= new SettingManager(context);
			 TUtil.log(THIS_CLASS, "created new instance!");
		}
		return settingManager;
	}
	
	public static EventBus getTextSizeEventBus() {
		if (null == sTextSizeEventBus)
			sTextSizeEventBus = new EventBus();
		return sTextSizeEventBus;
	}
	
	/**
	 * Keeps the application context rather than the caller's, so the shared instance does not hold
	 * on to an Activity. The saved levels default to 3 for subjects and 1 for content, so each
	 * resource array must have more entries than its default level or the lookup throws.
	 */
	public SettingManager(Context context) {
		mContext = context.getApplicationContext();
		
		mSubjectTextSizes = mContext.getResources().getIntArray(R.array.subjectTextSizes);
		mTextSizeThreadListSubject = mSubjectTextSizes[getCurrentTextSizeLevel(TextSizeType.THREAD_LIST_SUBJECT)];
		
		mContentTextSizes = mContext.getResources().getIntArray(R.array.contentTextSizes);
		mTextSizePostListContent = mContentTextSizes[getCurrentTextSizeLevel(TextSizeType.POST_LIST_CONTENT)];
	}
	
	
	public boolean areNotificationsEnabled() {
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
		return notificationManager.areNotificationsEnabled();
	}
	
	/**
	 * Returns true when the caller may go ahead right away, and in that case action is not run
	 * here. Returns false only when the prompt is shown; action then runs after either button is
	 * pressed, so the caller must not also run it. Missing context or activity, or the Uwants app,
	 * skip the check and return true.
	 */
	public boolean checkIfEnableNotificationSettingNeededForPostCreate(final Activity currentActivity
																		, final String screen_name
																		, boolean isBuySale
																		, final Runnable action) {
		TUtil.log(THIS_CLASS, String.format("checkIfEnableNotificationSettingNeededForPostCreate isBuySale: %s", isBuySale, screen_name));
		if (null == mContext || null==currentActivity || AppUtil.isUwantsApp()) return true;

		boolean pass = false;
			
			// Buy-sale posts are tied to private-message alerts, other posts to subscription
			// alerts.
			final String type = isBuySale? SettingManager.NOTIFICATION_TYPE_PM: SettingManager.NOTIFICATION_TYPE_FAV;
			
			if (isNotificationEnabled(type)) {
				pass = true;
			} else {
				final String ga_type = isBuySale? currentActivity.getString(R.string.xd_ga_pm): currentActivity.getString(R.string.xd_ga_subscription);
				String s_msg = 	isBuySale? 
								currentActivity.getString(R.string.xd_setting_app_notification_reenable_for_createpost_pm):
								currentActivity.getString(R.string.xd_setting_app_notification_reenable_for_createpost);
					// Not cancelable, so the user must choose a button and the deferred action
					// always runs once.
					new AlertDialog.Builder(currentActivity)
									.setCancelable(false)
									.setMessage(s_msg)
										.setPositiveButton(R.string.xd_setting_notification_open_setting, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Turns the type on locally and then writes the full
												// set of switches back to the server.
												enableNotification(type, true);
												updateNotificationSettingToServer();
												if (null != mContext) {
													Toast.makeText(mContext, R.string.xd_setting_notification_reenabled, Toast.LENGTH_SHORT).show();	
													GAHelper.log_click_on_prompt_to_enable_push_dialog(mContext, screen_name, "y", ga_type);
												}
												
												if (null != action) action.run();
											}
										})
										.setNegativeButton(R.string.xd_setting_notification_no_need, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,	int which) {
												if (null != mContext) 
													GAHelper.log_click_on_prompt_to_enable_push_dialog(mContext, screen_name, "n", ga_type);
												
												if (null != action) action.run();
											}
										})
										.show();
				
				
			}
		
		
		return pass;
		
	}
	
	/**
	 * Unlike the post-create variant, this prompt can be dismissed and carries no follow-up
	 * action. It shows only when the given type is currently off; ga_type labels FAV as
	 * subscription and every other type as follow.
	 */
	public void checkIfEnableNotificationSettingNeeded(Activity currentActivity
																, final String type
																, final String screen_name) {
	
		if (null==mContext || null==currentActivity || null==type) return;
			
			if (!isNotificationEnabled(type)) {
				final String ga_type = currentActivity.getString(SettingManager.NOTIFICATION_TYPE_FAV.equals(type)? R.string.xd_ga_subscription: R.string.xd_ga_follow);
				new AlertDialog.Builder(currentActivity)
									.setMessage(R.string.xd_setting_notification_dlg_reenable)
										.setPositiveButton(R.string.xd_setting_notification_open_setting, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												enableNotification(type, true);
												updateNotificationSettingToServer();
												if (null != mContext) {
													Toast.makeText(mContext, R.string.xd_setting_notification_reenabled, Toast.LENGTH_SHORT).show();
													GAHelper.log_click_on_prompt_to_enable_push_dialog(mContext, screen_name, "y", ga_type);
												}
												
											}
										})
										.setNegativeButton(R.string.xd_setting_notification_no_need, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,	int which) {
												if (null != mContext) {
													GAHelper.log_click_on_prompt_to_enable_push_dialog(mContext, screen_name, "n", ga_type);
												}
													
											}
										})
										.show();
				
				
			}
		
	}
	
	/**
	 * Saves the choice first, then applies the matching theme right away.
	 */
	public void enableDarkMode(boolean enable){
		PrefUtil.setBoolean(mContext, "KEY_DARK_MODE", enable);

		String theme = enable ? "dark" : "light";
		ThemeHelper.applyTheme(theme);
	}
	
	public void enableExtendedReadingPopup(boolean enable){
		PrefUtil.setBoolean(mContext, "KEY_EXTENDED_READING_POPUP", enable );
	}
	
	public void enableLowDataMode(boolean enable){
		PrefUtil.setBoolean(mContext, "KEY_LOW_DATA_MODE", enable );
	}
	
	/**
	 * In the Uwants app the achievement and gift types are ignored and nothing is stored. For REC,
	 * the push manager is also updated: with ENABLE_ONESIGNAL_SUBSCRIPTION_PUSH set it re-adds its
	 * basic tags instead of receiving the flag.
	 */
	public void enableNotification(String type, boolean enable) {
		if (AppUtil.isUwantsApp()) {
			if (SettingManager.NOTIFICATION_TYPE_ACHIEVEMENT.equals(type)) return;
			if (SettingManager.NOTIFICATION_TYPE_GIFT.equals(type)) return;
		}
		PrefUtil.setBoolean(mContext, type, enable);
		if (NOTIFICATION_TYPE_REC.equals(type)) {
			if (Feature.ENABLE_ONESIGNAL_SUBSCRIPTION_PUSH) {
				GcmOneSignalManager.getInstance(mContext).addBasicTags();
			} else
				GcmOneSignalManager.getInstance(mContext).enableNotification(enable);
		}
	}
	
	public void enableNotificationSound(boolean enable) {
		PrefUtil.setBoolean(mContext, "KEY_NOTIFICATION_SOUND", enable );
		GcmOneSignalManager.getInstance(mContext).enableSound(enable);
	}
	
	public void enableNotificationVibration(boolean enable) {
		PrefUtil.setBoolean(mContext, "KEY_NOTIFICATION_VIBRATION", enable );
		GcmOneSignalManager.getInstance(mContext).enableVibration(enable);
	}
	
	public void enablePowerSavingMode(boolean enable){
		PrefUtil.setBoolean(mContext, "KEY_POWER_SAVE_MODE", enable );
	}

	public void setAutoLoadImageMode(int mode) {
		PrefUtil.setInt(mContext, "KEY_AUTO_LOAD_IMAGE_MODE", mode );
	}
	
	public void enableSwipePostList(boolean enable) {
		PrefUtil.setBoolean(mContext, "KEY_SWIPE_POST_LIST", enable );
	}
	
	public void enableWatermark(boolean enable){
		PrefUtil.setBoolean(mContext, "KEY_WATERMARK", enable );
	}
	
	/**
	 * Returns the saved index into the matching size table; types with no stored level fall back
	 * to 3.
	 */
	public int getCurrentTextSizeLevel(final TextSizeType type){
		int currentTextSizeLevel = 3;
		switch (type) {
			case POST_LIST_CONTENT:	
				currentTextSizeLevel = PrefUtil.getInt(mContext, "PREF_TEXT_SIZE_LEVEL_POST_LIST_CONTENT", 1);
				break;
			case THREAD_LIST_SUBJECT:
				currentTextSizeLevel = PrefUtil.getInt(mContext, "PREF_TEXT_SIZE_LEVEL_LIST_SUBJECT", 3);
				break;
			default:
				break;
		}
		return currentTextSizeLevel;
	}
	
	public int getAutoLoadImageMode() {
		return PrefUtil.getInt(mContext, "KEY_AUTO_LOAD_IMAGE_MODE", 0);
	}
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Highest valid level is the table length minus one, for example 4 for a five-entry table;
	 * types without a table return 0.
	 */
	public int getMaxTextSizeLevel(final TextSizeType type) {
		int maxIncrement = 0;
		switch (type) {
			case POST_LIST_CONTENT:	
				maxIncrement = mContentTextSizes.length - 1;
				break;
			case THREAD_LIST_SUBJECT:
				maxIncrement = mSubjectTextSizes.length - 1;
				break;
			default:
				break;
		}
		return maxIncrement;
	}
	
	/**
	 * Explicitly stored sizes win; otherwise the size resolved in the constructor is used.
	 * POST_LIST_SUBJECT has no stored size and always gets 18.
	 */
	public float getTextSize(final TextSizeType type) {
		float textSize = 18f;
		switch (type) {
			case POST_LIST_CONTENT:					// 文章列表 內容
				textSize = PrefUtil.getFloat(mContext, "TEXT_SIZE_POST_LIST_CONTENT", mTextSizePostListContent);
				break;
			case THREAD_LIST_CONTENT:				// 頻道列表 內容(簡介)
				// Derived from the thread list subject size, smaller on portrait tablets
				float offset = (DeviceUtil.isTablet(mContext) && DeviceUtil.isPortraitMode(mContext)) ? 8f : 5f;
				// Example: subject size 18 on a phone gives 18 minus 5, which is 13, unless the
				// smallest subject size in the table is larger, in which case that smallest size
				// is used.
				textSize = Math.max(PrefUtil.getFloat(mContext, "TEXT_SIZE_THREAD_LIST_SUBJECT", mTextSizeThreadListSubject) - offset, mSubjectTextSizes[0]);
				break;
			case THREAD_LIST_SUBJECT:
				textSize = PrefUtil.getFloat(mContext, "TEXT_SIZE_THREAD_LIST_SUBJECT", mTextSizeThreadListSubject);
				break;
			case POST_LIST_SUBJECT:					// 文章列表 主題
				break;
			default:
				break;
		}
		return textSize;
	}
	
	public String getTutorialPageUrl() {
		return ConfigCheckManager.getTutorialPageUrl(mContext);
	}

	/**
	 * Mode 0 (the default) always loads images, mode 2 never does, and mode 1 loads only when the
	 * network class is exactly "WIFI". An unknown network counts as not Wi-Fi. With the feature
	 * flag off, images always load whatever mode is saved.
	 */
	public boolean isAutoLoadImageModeEnabled() {
		boolean enabled = true;
		if (Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING) {
			int mode = getAutoLoadImageMode();
			if (mode == 2) {			// never
				enabled = false;
			} else if (mode == 1) {		// Wi-Fi only
				String network_class = AppUtil.getNetworkClass(mContext);
				if (null != network_class) {
					TUtil.log(THIS_CLASS, String.format("isAutoLoadImageModeEnabled() mode[%s], network_class: %s", mode, network_class));
					enabled = "WIFI".equals(network_class);
				} else
					enabled = false;
			} else
				enabled = true;
		} 
		return enabled;
	}
	
	public boolean isDarkModeEnabled(){
		return PrefUtil.getBoolean(mContext, "KEY_DARK_MODE", false);
	}
	
	public boolean isExtendedReadingPopupEnabled(){
		// The remote feature switch supplies the default only until the user has saved an explicit
		// choice.
		boolean shouldFeatureOn = FeatureManager.shouldFeatureOn(mContext, "extendedreading_popup");
		return PrefUtil.getBoolean(mContext, "KEY_EXTENDED_READING_POPUP", shouldFeatureOn);
	}
	
	/**
	 * Stored per user profile, so each signed-in profile gets its own flag.
	 */
	public boolean isFakeBugLanched_openAllNotificationSetting() {
		if (mContext == null) return false;
		else
			return PrefUtil.getBoolean(mContext, MemberManager.getUserProfile(mContext), "KEY_FAKE_BUG_OPEN_ALL_NOTIFICATION_SETTING", false);
	}
	
	public boolean isLowDataMode(){
		return isLowDataModeEnabled();
	}
	
	public boolean isLowDataModeEnabled(){
		// Defaults to true, so low-data mode is on until the user turns it off.
		return PrefUtil.getBoolean(mContext, "KEY_LOW_DATA_MODE", true);
	}
	
	/**
	 * In the Uwants app achievement and gift always read as off. REC can be on without login;
	 * every other type reads as off while logged out, whatever is stored. Stored switches default
	 * to on.
	 */
	public boolean isNotificationEnabled(String type) {
		if (AppUtil.isUwantsApp()) {
			if (SettingManager.NOTIFICATION_TYPE_ACHIEVEMENT.equals(type)) return false;
			if (SettingManager.NOTIFICATION_TYPE_GIFT.equals(type)) return false;
		}
		boolean enabled = false;
		
		if (NOTIFICATION_TYPE_REC.equals(type)) {	// Rec does not require login
			enabled = PrefUtil.getBoolean(mContext, type, true);
		} else if (MemberManager.getInstance(mContext).isLogin()){	// The rest require login
			enabled = PrefUtil.getBoolean(mContext, type, true);
		} else
			TUtil.logError(THIS_CLASS, String.format("isNotificationEnabled(%s) not a member, disable notification", type));
		return enabled;
		
	}
	
	public boolean isNotificationSoundEnabled() {
		return PrefUtil.getBoolean(mContext, "KEY_NOTIFICATION_SOUND", true );
	}

	public boolean isNotificationVibrationEnabled() {
		return PrefUtil.getBoolean(mContext, "KEY_NOTIFICATION_VIBRATION", true );
	}
	
	public boolean isPowerSaveModeEnabled(){
		return PrefUtil.getBoolean(mContext, "KEY_POWER_SAVE_MODE", false);
	}
	
	public boolean isSwipePostListEnabled(){
		return PrefUtil.getBoolean(mContext, "KEY_SWIPE_POST_LIST", false);
	}
	
	public boolean isWatermarkEnabled(){
		return PrefUtil.getBoolean(mContext, "KEY_WATERMARK", false);
	}
	
	public void setIsFakeBugLanched_openAllNotificationSetting(boolean launched) {
		if (mContext == null) return;
		PrefUtil.setBoolean(mContext, MemberManager.getUserProfile(mContext), "KEY_FAKE_BUG_OPEN_ALL_NOTIFICATION_SETTING", launched);
	}
	
	/**
	 * The level is clamped into the table before lookup; with a five-entry table, 7 becomes 4 and
	 * -1 becomes 0. Both the size and the level are stored so later reads and the constructor
	 * agree. Types without a table store nothing but still post a message with size 18.
	 */
	public void setTextSize(final TextSizeType type, int newValue){
		float textSize = 18f;
		switch (type) {
		case POST_LIST_CONTENT:
			newValue = Math.max(0, Math.min(mContentTextSizes.length - 1, newValue));
			textSize = mContentTextSizes[newValue];
			PrefUtil.setFloat(mContext, "TEXT_SIZE_POST_LIST_CONTENT", textSize);
			PrefUtil.setInt(mContext, "PREF_TEXT_SIZE_LEVEL_POST_LIST_CONTENT", newValue);
			break;
		case THREAD_LIST_SUBJECT:
			newValue = Math.max(0, Math.min(mSubjectTextSizes.length - 1, newValue));
			textSize = mSubjectTextSizes[newValue];
			PrefUtil.setFloat(mContext, "TEXT_SIZE_THREAD_LIST_SUBJECT", textSize);
			PrefUtil.setInt(mContext, "PREF_TEXT_SIZE_LEVEL_LIST_SUBJECT", newValue);
			break;
		default:
			break;
		}
		
		// Notify subscribers
		getTextSizeEventBus().post(new TextSizeChangedMsg(type, textSize));
	}
	/**
	 * Pulls the account's switches from the server and stores them locally. On success the
	 * callback gets true even when the response holds no setting; on error the base listener
	 * handles the error first and the callback gets false with the error.
	 */
	public void syncNotificationSetting(final NotificationSettingCallbacks callbacks) {
		TPhoneService.newInstance(THIS_CLASS).getNotificationSetting(  
				  new Response.Listener<TNotificationSettingWrapper>() {         
					     @Override public void onResponse(TNotificationSettingWrapper resp) {
					    	 TNotificationSetting setting = resp.getNotificationSetting(); 
					    	 if (null != setting) {
					    		 // The server marks a type as on with "0"; any other value, null
					    		 // included, turns PM and subscription off.
					    		 boolean mPmEnabled = "0".equals(setting.getPm());
					    		 enableNotification(NOTIFICATION_TYPE_PM, mPmEnabled);
					    		 
					    		 boolean mSubEnabled = "0".equals(setting.getSub());
					    		 enableNotification(NOTIFICATION_TYPE_FAV, mSubEnabled);
					    		 
					    		 // Market is applied only when the server sends it; otherwise the
					    		 // local REC switch is left as it was, and only the flag logged
					    		 // below stays false.
					    		 boolean mMktEnabled = false;
					    		 if (null != setting.getMarket()) {
						    		 mMktEnabled = "0".equals(setting.getMarket());	
						    		 enableNotification(NOTIFICATION_TYPE_REC, mMktEnabled);
					    		 }
					    		 
					    		 // For these types a missing value keeps the switch on.
					    		 boolean mRankEnabled = true;
							  	if (null != setting.getRank())
							  		mRankEnabled = "0".equals(setting.getRank());
							  	enableNotification(NOTIFICATION_TYPE_ACHIEVEMENT, mRankEnabled);
							  	
							  	boolean mFollowEnabled = true;
							  	if (null != setting.getFollow())
							  		mFollowEnabled = "0".equals(setting.getFollow());
							  	enableNotification(NOTIFICATION_TYPE_FOLLOW, mFollowEnabled);
							  	
							  	boolean mQuoteEnabled = true;
							  	if (null != setting.getQuote())
							  		mQuoteEnabled = "0".equals(setting.getQuote());
							  	enableNotification(NOTIFICATION_TYPE_QUOTE, mQuoteEnabled);
							  	
							  	boolean mNewFanEnabled = true;
							  	if (null != setting.getNewFan())
							  		mNewFanEnabled = "0".equals(setting.getNewFan());
							  	enableNotification(NOTIFICATION_TYPE_NEW_FAN, mNewFanEnabled);
							  	
							  	boolean mGiftEnabled = true;
							  	if (null != setting.getGift())
							  		mGiftEnabled = "0".equals(setting.getGift());
							  	enableNotification(NOTIFICATION_TYPE_GIFT, mGiftEnabled);
							  	
							  	boolean mTagUserEnabled = true;
							  	if (null != setting.getTagUser())
							  		mTagUserEnabled = "0".equals(setting.getTagUser());
							  	enableNotification(NOTIFICATION_TYPE_TAG_USER, mTagUserEnabled);
							  	
							  	TUtil.log(THIS_CLASS, "syncNotificationSetting saved");
							  	
							  	// Start fake bug for discuss app
							  	if (AppUtil.isDiscussApp() 
							  			&& !isFakeBugLanched_openAllNotificationSetting()) {
							  		TUtil.log(THIS_CLASS, String.format("testing mPmEnabled %s , mSubEnabled %s , mMktEnabled %s , mRankEnabled %s , mFollowEnabled %s , mQuoteEnabled %s" 
							  				, mPmEnabled, mSubEnabled, mMktEnabled, mRankEnabled, mFollowEnabled, mQuoteEnabled));
							  		setIsFakeBugLanched_openAllNotificationSetting(true);
							  		// Only the first six switches are tested; new-fan, gift and
							  		// tag-user are not part of the condition. When all six are
							  		// off, sound and vibration are turned off, every type is
							  		// turned on, and the result is written back to the server.
							  		if ((!mPmEnabled && !mSubEnabled && !mMktEnabled && !mRankEnabled && !mFollowEnabled && !mQuoteEnabled)) {
							  			enableNotificationSound(false);
							  			enableNotificationVibration(false);
							  			enableNotification(NOTIFICATION_TYPE_PM, true);
							  			enableNotification(NOTIFICATION_TYPE_FAV, true);
							  			enableNotification(NOTIFICATION_TYPE_REC, true);
							  			enableNotification(NOTIFICATION_TYPE_ACHIEVEMENT, true);
							  			enableNotification(NOTIFICATION_TYPE_FOLLOW, true);
							  			enableNotification(NOTIFICATION_TYPE_QUOTE, true);	
							  			enableNotification(NOTIFICATION_TYPE_NEW_FAN, true);	
							  			enableNotification(NOTIFICATION_TYPE_GIFT, true);	
							  			enableNotification(NOTIFICATION_TYPE_TAG_USER, true);	
							  			updateNotificationSettingToServer();
							  			GAHelper.log_activate_notification_setting_fake_bug(getContext());
							  		}
							  	}
					    	 }
					    	 
					    	 if (null != callbacks) {
					    		 callbacks.onSyncDone(true, setting, null);
					    	 }
					     }
					},
					new BaseErrorListener(mContext) {
						@Override
						public boolean handleErrorResponse(VolleyError error) {
							super.handleErrorResponse(error);
							 if (null != callbacks) {
								 callbacks.onSyncDone(false, null, error);
					    	 }
							return true;
						}
					});
	}
	
	/**
	 * Does nothing while logged out. Each switch is read through isNotificationEnabled, so in the
	 * Uwants app achievement and gift are always sent as off.
	 */
	public void updateNotificationSettingToServer() {
		if (null==mContext) return ;
		
		if (MemberManager.getInstance(mContext).isLogin()) {
			boolean mPmEnabled = isNotificationEnabled(SettingManager.NOTIFICATION_TYPE_PM);
			boolean mSubEnabled = isNotificationEnabled(SettingManager.NOTIFICATION_TYPE_FAV);
			boolean mRankEnabled = isNotificationEnabled(SettingManager.NOTIFICATION_TYPE_ACHIEVEMENT);
			boolean mFollowEnabled = isNotificationEnabled(SettingManager.NOTIFICATION_TYPE_FOLLOW);
			boolean mMktEnabled = isNotificationEnabled(SettingManager.NOTIFICATION_TYPE_REC);
			boolean mQuoteEnabled = isNotificationEnabled(SettingManager.NOTIFICATION_TYPE_QUOTE);
			boolean mNewFanEnabled = isNotificationEnabled(SettingManager.NOTIFICATION_TYPE_NEW_FAN);
			boolean mGiftEnabled = isNotificationEnabled(SettingManager.NOTIFICATION_TYPE_GIFT);
			boolean mTagUserEnabled = isNotificationEnabled(SettingManager.NOTIFICATION_TYPE_TAG_USER);
			// Sends "0" for on and "2" for off. Values are positional and follow the service
			// method's parameter order, which does not match the order they are read above, so a
			// reordering here silently swaps settings.
			TPhoneService.newInstance(this).updateNotificationSetting(					// Write back to server
					  new Response.Listener<TStatusWrapper>() {         
					     @Override public void onResponse(TStatusWrapper response) {
					    	 TUtil.log(THIS_CLASS, "updateNotificationSettingToServer done");}
					  },
					  new ToastErrorListener(mContext),
					  mPmEnabled?"0":"2", 
					  mSubEnabled?"0":"2", 
					  "", 
					  mFollowEnabled?"0":"2", 
					  mRankEnabled?"0":"2", 
					  mMktEnabled?"0":"2", 
					  mQuoteEnabled?"0":"2",
					  mNewFanEnabled?"0":"2", 
					  mGiftEnabled?"0":"2", 
					  mTagUserEnabled?"0":"2" 
					);
		}
	}
	
	// It is for notifying others when text size has been changed
	public static class TextSizeChangedMsg implements Serializable {
		/**
		 * Carries the type and the pixel size chosen by setTextSize, so subscribers can apply the
		 * change without reading preferences again.
		 */
		public float size;
		public TextSizeType type;
		public TextSizeChangedMsg(TextSizeType type, float size) {
			this.type = type;
			this.size = size;
		}
	}
	
	/**
	 * Only POST_LIST_CONTENT and THREAD_LIST_SUBJECT have stored levels and tables;
	 * THREAD_LIST_CONTENT is derived from the subject size, and POST_LIST_SUBJECT uses a fixed
	 * size.
	 */
	public enum TextSizeType {
		POST_LIST_SUBJECT,
		POST_LIST_CONTENT,
		THREAD_LIST_SUBJECT,
		THREAD_LIST_CONTENT
	}
}

/*
 * Decides when to suggest bookmarking a forum, and keeps the per-forum counters behind that
 * decision in SharedPreferences keyed by fid. The file names include the user profile, so each
 * profile has its own entry counts (kept separately for the thread list and the thread view),
 * suggestion counts and last-shown timestamps. Callers record visits with addEnteredTimesByFid,
 * ask isShowingSuggestion, and call addSuggestionTimesByFid after showing a suggestion, which
 * raises the count and starts the immunity window. Thresholds come from the remote
 * TConfigRecommendBookmark, with fallback defaults. File names are fixed at construction, so an
 * instance keeps using the profile that was current when it was built.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

import soldelia.forum.dto.TConfigRecommendBookmark;

public class RecommendBookmarkManager
{
    /**
     * Chooses which entry counter and which frequency threshold apply. The two pages are counted
     * independently, but they share one suggestion count and one timestamp per fid.
     */
    public enum ViewPage
    {
        THREAD_LIST,
        VIEW_THREAD
    }

    /**
     * Holds the application context, so the manager does not keep an Activity alive.
     */
    public Context context;

    // One pref file per user profile.
    // fid: Key, int: Value
    public String mPrefFilenameByUserProfileForEnteredTimesFromThreadList;
    public String mPrefFilenameByUserProfileForEnteredTimesFromViewThread;

    // fid: Key, long: Value (last suggestion shown, in milliseconds)
    public String mPrefFilenameByUserProfileForLastSuggestionShown;

    // fid: Key, int: Value
    public String mPrefFilenameByUserProfileForSuggestionTimes;

    // Values based on server-side settings
    public TConfigRecommendBookmark mTConfigRecommendBookmark;

    public static RecommendBookmarkManager newInstance(@NonNull Context context)
    {
        return new RecommendBookmarkManager(context);
    }

    public RecommendBookmarkManager(@NonNull Context context)
    {
        this.context = context.getApplicationContext();

        // Each file name is computed once here from the current user profile and then reused by
        // every read and write.
        mPrefFilenameByUserProfileForEnteredTimesFromThreadList = getSharedPreferenceFileForEnteredTimesFromThreadList(context);
        mPrefFilenameByUserProfileForEnteredTimesFromViewThread = getSharedPreferenceFileForEnteredTimesFromViewThread(context);
        mPrefFilenameByUserProfileForLastSuggestionShown = getSharedPreferenceFileForLastSuggestionShown(context);
        mPrefFilenameByUserProfileForSuggestionTimes = getSharedPreferenceFileForSuggestionTimes(context);

        // Construction fails fast when there is no remote config, which lets the getters below use
        // mTConfigRecommendBookmark without null checks.
        mTConfigRecommendBookmark = ConfigRecommendBookmarkManager.getSettingList(this.context);
        if (mTConfigRecommendBookmark == null)
            throw new IllegalStateException("RecommendBookmarkManager init data cannot be null.");
    }

    /**
     * getInstance is called before the static getUserProfile, so the MemberManager singleton
     * exists before the profile is read. The same pattern applies to the three name builders
     * below.
     */
    public String getSharedPreferenceFileForEnteredTimesFromThreadList(@NonNull Context context)
    {
        MemberManager.getInstance(context);
        return String.format("recommendBookmarkForEnteredTimesFromThreadList-v2-%s", MemberManager.getUserProfile(context));
    }

    public String getSharedPreferenceFileForEnteredTimesFromViewThread(@NonNull Context context)
    {
        MemberManager.getInstance(context);
        return String.format("recommendBookmarkForEnteredTimesFromViewThread-v2-%s", MemberManager.getUserProfile(context));
    }

    public String getSharedPreferenceFileForLastSuggestionShown(@NonNull Context context)
    {
        MemberManager.getInstance(context);
        return String.format("recommendBookmarkForLastSuggestionShown-v2-%s", MemberManager.getUserProfile(context));
    }

    public String getSharedPreferenceFileForSuggestionTimes(@NonNull Context context)
    {
        MemberManager.getInstance(context);
        return String.format("recommendBookmarkForSuggestionTimes-v2-%s", MemberManager.getUserProfile(context));
    }

    /**
     * @return int: remote-config (config-recommend-bookmark), @see ConfigRecommendBookmarkManager
     */
    public int getMaxSuggestionTimes()
    {
        // Obtain suggestion-times from the remote config.
        return NumberUtil.parseInt(mTConfigRecommendBookmark.getMaxSuggestionTimes(), 2);
    }

    /**
     * Returns how many entries are needed between suggestions: the config value falling back to 5
     * for the thread list, or falling back to 20 for the thread view.
     */
    public int getEnteredTimesFrequency(ViewPage currentPage)
    {
        int retval = -1;
        switch (currentPage)
        {
            case THREAD_LIST:
            {
                retval = NumberUtil.parseInt(mTConfigRecommendBookmark.getEnteredThreadlist(), 5);
                break;
            }
            // The default label shares the VIEW_THREAD case, so any other page value uses the
            // thread-view setting.
            default:
            case VIEW_THREAD:
            {
                retval = NumberUtil.parseInt(mTConfigRecommendBookmark.getEnteredViewthread(), 20);
                break;
            }
        }

        return retval;
    }

    /**
     * Returns seconds, not milliseconds. With no config value it falls back to 60*60*24*7 = 604800
     * seconds.
     */
    public int getImmunityTimeInterval()
    {
        // Obtain immunity-time-interval (in seconds) from the remote config.
        int SEVEN_DAYS_IN_SECONDS = 60 * 60 * 24 * 7;
        return NumberUtil.parseInt(mTConfigRecommendBookmark.getImmunityTimeInterval(), SEVEN_DAYS_IN_SECONDS);
    }

    public int getEnteredTimesByFid(@NonNull String fid, ViewPage currentPage)
    {
        int retval = 0;

        // A null fid returns 0 instead of reaching the preference lookup.
        if (context == null || fid == null) return retval;

        switch (currentPage)
        {
            case THREAD_LIST:
            {
                retval = PrefUtil.getInt(context, mPrefFilenameByUserProfileForEnteredTimesFromThreadList, fid, 0);
                break;
            }
            default:
            case VIEW_THREAD:
            {
                retval = PrefUtil.getInt(context, mPrefFilenameByUserProfileForEnteredTimesFromViewThread, fid, 0);
                break;
            }
        }

        return retval;
    }

    /**
     * Returns the stored millisecond timestamp, or -1 if no suggestion was ever shown. currentPage
     * is not used, because a single timestamp per fid covers both pages.
     */
    public long getLastSuggestionShownByFid(@NonNull String fid, ViewPage currentPage)
    {
        long retval = PrefUtil.getLong(context, mPrefFilenameByUserProfileForLastSuggestionShown, fid, -1);
        return retval;
    }

    /**
     * Returns 0 for a fid that has never been suggested; the count is shared by both pages.
     */
    public int getSuggestionTimesByFid(@NonNull String fid, ViewPage currentPage)
    {
        return PrefUtil.getInt(context, mPrefFilenameByUserProfileForSuggestionTimes, fid, 0);
    }

    /**
     * Whether the immunity time interval since the last suggestion shown for the fid has not yet passed.
     */
	public final boolean isWithinTimeInterval(@NonNull String fid, ViewPage currentPage)
    {
        long suggestedTimestamp = getLastSuggestionShownByFid(fid, currentPage);
        // Compares whole seconds. For a suggestion shown at 1,000,000,000 ms with the default
        // 604800 s interval, the window ends at 1,000,000 + 604,800 = 1,604,800 s, and this
        // returns true until the clock passes that second. With no timestamp (-1) the bound
        // becomes -1, so the result is false.
        boolean isWithinTimeInterval = ((System.currentTimeMillis() / 1000) <= (suggestedTimestamp > 0 ? suggestedTimestamp / 1000 + getImmunityTimeInterval() : -1));
        return isWithinTimeInterval;
    }

    /**
     * @param fid - forum ID
     * @return Is Showing suggestion
     */
    public boolean isShowingSuggestion(@NonNull String fid, ViewPage currentPage)
    {
        // The condition criteria is ...
        // #1. The fid is not subscribed.
        // #2. The $suggestionTimes has not reached the maximum suggestion times.
        // #3. The immunity time interval since $lastShownSuggestion has passed.
        // #4. The entered times is a positive multiple of the entered times frequency.

        if (context == null || !isFeatureOn(context))
        {
            TUtil.logError(RecommendBookmarkManager.class.getSimpleName(), "This feature is disabled.");
            return false;
        }

        // #1 Is fid subscribed.
        boolean isSubscribed = PersonalizeManager.getInstance(context).isFidSubscribed(fid);
        // Subscribed forums never get a suggestion. The profile string is read only for the log
        // line below.
        MemberManager.getInstance(context);
        String userProfileStr = MemberManager.getUserProfile(context);
        if (isSubscribed)
        {
            TUtil.logError(RecommendBookmarkManager.class.getSimpleName(), String.format("isShowingSuggestion() from: %s, fid: %s, userProfileStr: %s, isSubscribed: %s, retval: %s",
                                                                        currentPage, fid, userProfileStr, isSubscribed, false));
            return false;
        }

        int totalSuggestionTimes = getSuggestionTimesByFid(fid, currentPage);
        int maximumSuggestionTimes = getMaxSuggestionTimes();

        int currentEnteredTimesByFid = getEnteredTimesByFid(fid, currentPage);
        int currentEnteredTimesFrequency = getEnteredTimesFrequency(currentPage);
        boolean isWithinTimeInterval = isWithinTimeInterval(fid, currentPage);

        boolean isShowingBookmarkSuggestion = false;
        // With the thread-list defaults (maximum 2, frequency 5) and no active window, entries 5,
        // 10 and 15 qualify as long as fewer than 2 suggestions were shown. Entry 0 is excluded by
        // the > 0 test, even though 0 % 5 is 0.
        if ((totalSuggestionTimes < maximumSuggestionTimes) &&
             isWithinTimeInterval == false &&
            (currentEnteredTimesByFid > 0 && currentEnteredTimesByFid % currentEnteredTimesFrequency == 0))
        {
            isShowingBookmarkSuggestion = true;
        }

        TUtil.log(RecommendBookmarkManager.class.getSimpleName(), String.format("isShowingSuggestion() from: %s, fid: %s, currentEnteredTimes: %s, totalSuggestionTimes: %s, isWithinTimeInterval: %s, retval: %s",
                currentPage, fid, currentEnteredTimesByFid, totalSuggestionTimes, isWithinTimeInterval, isShowingBookmarkSuggestion));
        return isShowingBookmarkSuggestion;
    }

    public void addEnteredTimesByFid(@NonNull String fid, final ViewPage currentPage)
    {
        if (context == null || !isFeatureOn(context))
        {
            TUtil.logError(RecommendBookmarkManager.class.getSimpleName(), "This feature is disabled.");
            return;
        }

        if (context == null || fid == null) return;

        PersonalizeManager personalizeManager = PersonalizeManager.getInstance(context);
        boolean isSubscribed = personalizeManager.isFidSubscribed(fid);
        boolean isWithinTimeInterval = isWithinTimeInterval(fid, currentPage);
        // Visits are not counted while the forum is subscribed or during the immunity window, so
        // when the window ends the count resumes from its earlier value.
        if (isSubscribed || isWithinTimeInterval)
        {
            TUtil.logError(RecommendBookmarkManager.class.getSimpleName(),
                    String.format("addEnteredTimesByFid() from: %s, fid: %s, isSubscribed: %s, isWithinTimeInterval: %s,  ignore action",
                                  currentPage, fid, isSubscribed, isWithinTimeInterval));
            return;
        }

        int currentEnteredTimes = getEnteredTimesByFid(fid, currentPage);
        // The increment happens only from a non-negative stored value; a negative value is left
        // unchanged but still logged.
        if (currentEnteredTimes >= 0)
        {
            currentEnteredTimes += 1;

            if (context != null && isFeatureOn(context))
            {
                // Only the two listed pages are written; unlike the getters, this switch has no
                // default case.
                switch (currentPage)
                {
                    case VIEW_THREAD:
                    {
                        PrefUtil.setInt(context, mPrefFilenameByUserProfileForEnteredTimesFromViewThread, fid, currentEnteredTimes);
                        break;
                    }
                    case THREAD_LIST:
                    {
                        PrefUtil.setInt(context, mPrefFilenameByUserProfileForEnteredTimesFromThreadList, fid, currentEnteredTimes);
                        break;
                    }
                }
            }
            else
            {
                TUtil.logError(RecommendBookmarkManager.class.getSimpleName(), "This feature is disabled.");
            }
        }

        TUtil.log(RecommendBookmarkManager.class.getSimpleName(), String.format("addEnteredTimesByFid() from: %s, fid: %s, counter: %s", currentPage, fid, currentEnteredTimes));
    }

    /**
     * Call this after a suggestion has actually been shown. It increments the fid's suggestion
     * count and stores the current time in milliseconds, which starts the window that
     * isWithinTimeInterval checks.
     */
    public void addSuggestionTimesByFid(@NonNull String fid, final ViewPage currentPage)
    {
        if (context == null || !isFeatureOn(context))
        {
            TUtil.logError(RecommendBookmarkManager.class.getSimpleName(), "This feature is disabled.");
            return;
        }

        int updatedSuggestionTimes = getSuggestionTimesByFid(fid, currentPage);
        if (updatedSuggestionTimes >= 0)
        {
            updatedSuggestionTimes += 1;
            // The count is written before the timestamp is stored, so it rises even when the
            // second feature check takes the else branch.
            PrefUtil.setInt(context, mPrefFilenameByUserProfileForSuggestionTimes, fid, updatedSuggestionTimes);

            if (context != null && isFeatureOn(context))
            {
                long nowTimeStamp = System.currentTimeMillis();
                PrefUtil.setLong(context, mPrefFilenameByUserProfileForLastSuggestionShown, fid, nowTimeStamp);

                TUtil.log(RecommendBookmarkManager.class.getSimpleName(), String.format("updateLastSuggestionShownByFid() from: %s, fid: %s", currentPage, fid));
            }
            else
            {
                TUtil.logError(RecommendBookmarkManager.class.getSimpleName(), "This feature is disabled.");
            }
        }

        TUtil.log(RecommendBookmarkManager.class.getSimpleName(), String.format("addSuggestionTimesByFid() from: %s, fid: %s, counter: %s", currentPage, fid, updatedSuggestionTimes));
    }

    /**
     * Returns true for every context, so every feature check in this class passes.
     */
    public static boolean isFeatureOn(@NonNull Context context)
    {
        return true;
    }
}

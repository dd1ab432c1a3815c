/*
 * Keeps one forum's details (a TForum) for a given fid and answers posting, thread-type and
 * trade-type questions from them. Details come from a static cache shared by every instance and
 * keyed by fid when the entry is unexpired; otherwise they are requested through TPhoneService and
 * stored with an expiry time. The constructor reads the cache lifetime from config, then either
 * calls reload or takes whatever cached entry exists. fireApi reports through Callbacks.onInitDone
 * and an optional per-call listener; on the cache path both are posted to a Handler 200 ms later.
 * The getters return null, -1, 0 or false while no details are loaded.
 */
package soldelia.forum.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumDetailsWrapper;
import soldelia.forum.dto.TSecondhandMethod;
import soldelia.forum.dto.TThreadTypes;
import soldelia.forum.dto.TTypes;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

public class ForumDetailsManager
{
    /**
     * Used as the log tag and as the tag handed to TPhoneService.newInstance.
     */
    private static final String TAG = "ForumDetailsManager";

    /**
     * Holds the application context taken from the caller's context in the constructor.
     */
    public Context  context;
    /**
     * Receives onInitDone after each fireApi, on cache hit, network success and network error
     * alike.
     */
    public Callbacks callbacks;
    public String fid;
    /**
     * Null until a load succeeds; a network error leaves the previous value in place, so it can be
     * stale.
     */
    public TForum forumDetails;
    /**
     * Created on the first cache hit in fireApi; the no-argument Handler binds to the calling
     * thread's Looper, so the cache path must run on a thread that has one, and the posted
     * callbacks run there.
     */
    public Handler mHandler;


    /**
     *  Time-based caching of properties
     */
    public long timeIntervalmillis = 3600000L;
    /**
     * Names callers can pass to isTemplateTypeByName; they are matched against the forum's
     * template types with equals.
     */
    public static final String TEMPLATE_TYPE_NEWS         = "news";
    public static final String TEMPLATE_TYPE_BUY_SALE     = "buy_sale";
    public static final String TEMPLATE_TYPE_APP_FEEDBACK = "app_feedback";
    public static final String TEMPLATE_TYPE_URL = "url";

    /**
     * Each value is tied to one flag in checkIfCreatePostAllowed: Post to allowpost, Attachment to
     * allowpostattach, Poll to allowpostpoll.
     */
    public enum PostType
    { Post, Attachment, Poll }

    /**
     * The cache of forum details of every visit forum
     * The key is fid
     * The value is  TForumDetailsWrapper
     */
    public static HashMap<String, TForumDetailsWrapper> mForumDetailsCache = new HashMap<>();

    /**
     * Throws IllegalStateException when context, fid or callbacks is null. With bNow true it goes
     * through fireApi, so callbacks fire later; with bNow false it only copies a cached entry and
     * never calls callbacks.
     */
    public ForumDetailsManager(Context context,
                               String fid,
                               Callbacks callbacks,
                               boolean bNow) {
        if ((context == null) || (fid == null) || (callbacks == null))
            throw new IllegalStateException("ForumDetailsManager init data cannot be null.");
        this.context = context.getApplicationContext();
        this.fid = fid;
        this.callbacks = callbacks;

        // The config value is in seconds; NumberUtil.parseInt is given 60*60 as its fallback.
        String timeIntervalSecs = ConfigSettingManager.getValueByKey(context,
                "forumdetailslocalcache_secs");
        // Example: "120" gives 120 * 1000 = 120000 ms. The product is computed in int before the
        // widening cast, so values above 2147483 seconds wrap.
        timeIntervalmillis = (long) (NumberUtil.parseInt(timeIntervalSecs, 60*60) * 1000);

        if (bNow)
            reload();
        else {
            // Takes the cached entry without checking its expiry, so details past their lifetime
            // can be used here.
            TForumDetailsWrapper cacheWrapper = getForumDetailsWrapperFromCache(fid);
            this.forumDetails = (cacheWrapper != null ? cacheWrapper.getForumDetails() : null);
        }
    }

    /**
     * Loads at once, as if bNow were true.
     */
    public static ForumDetailsManager newInstance(Context context,
                                                  String fid,
                                                  Callbacks callbacks) {
        return newInstance(context, fid, callbacks, true);
    }

    public static ForumDetailsManager newInstance(Context context,
                                                  String fid,
                                                  Callbacks callbacks,
                                                  boolean bNow) {
        return new ForumDetailsManager(context, fid, callbacks, bNow);
    }

    /**
     * Returns false for null details. When AppUtil.isValidList rejects the extension list, images
     * count as allowed. Otherwise at least one entry must be "jpg", "jpeg", "png" or the empty
     * string.
     */
    public static boolean checkIfAllowImageAttachment(TForum forumDetails) {
        boolean result = true;

        if (forumDetails != null) {
            ArrayList<String> attachExtensions = forumDetails.getAttachextension();
            TUtil.log(TAG, "checkIfAllowImageAttachment() attachExtensions: " +
                    GsonHelper.getGson().toJson(attachExtensions));

            if (!AppUtil.isValidList(attachExtensions)) return result;
            if (attachExtensions == null) return false;

            result = false;
            for (String attachExtension : attachExtensions) {
                // Null entries are skipped rather than ending the scan.
                if (attachExtension == null) continue;
                // Matching is case-sensitive: ["gif", "png"] gives true at "png", while ["JPG"] or
                // ["gif", "bmp"] give false.
                if (("jpg".equals(attachExtension)) ||
                        ("jpeg".equals(attachExtension)) ||
                        ("png".equals(attachExtension)) ||
                        ("").equals(attachExtension)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        return false;
    }

    /**
     * Empties the cache for every fid, so the next fireApi of any instance goes to the network;
     * forumDetails already held by existing managers is not touched.
     */
    public static void clearAllForumDetailsCache() {
        if (mForumDetailsCache == null) {
            mForumDetailsCache = new HashMap<>();
        } else {
            mForumDetailsCache.clear();
        }
    }

    /**
     * Null forum gives null. A plain forum gives its own fid. A redirect forum gives the fid query
     * parameter of a redirect URL containing "forumdisplay.php" (a query with fid=12 gives "12").
     * It gives null for a non-empty redirect URL without that page name, and its own fid when the
     * redirect flag is "1" but the URL is empty.
     */
    public static String getFidAfterCheckedSelectedForumIsPostAllowed(TForum forum) {
        String fid = null;

        if (forum != null) {
            if ("1".equals(forum.getRedirect()) || AppUtil.isValidStr(forum.getRedirectUrl())) {
                String redirectUrl = TUtil.Null2Str(forum.getRedirectUrl());
                if (AppUtil.isValidStr(redirectUrl)) {
                    if (redirectUrl.contains("forumdisplay.php")) {
                        Uri redirectUrlUri = Uri.parse(redirectUrl);
                        if (redirectUrlUri == null) {
                            TUtil.logError(TAG, "getFidAfterCheckedSelectedForumIsPostAllowed() cannot parse URL!");
                            return fid;
                        }
                        // A URL with no fid parameter leaves fid null.
                        Bundle forumParams = AppUtil.getQueryParams(redirectUrlUri.getQuery());
                        if ((forumParams != null) && (forumParams.containsKey("fid"))) {
                            fid = forumParams.getString("fid");
                        }
                    }
                } else {
                    fid = forum.getFid();
                }
            } else {
                fid = forum.getFid();
            }
        }

        return fid;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////////////
    public void checkIfCreatePostAllowed(
            final PostType[] postTypes,
            final OnCreatePostListener callback
    ) {
        // With no context or postTypes, reports false at once with the current details, which may
        // be null. Only this branch null-checks callback; the other paths call it directly, so
        // callback must be non-null whenever postTypes is given.
        if ((context == null) || (postTypes == null))
        {
            if (callback != null)
                callback.onCreatePostAllowed(forumDetails, postTypes, false);
            return;
        }

        // Every requested type must have its flag equal to "1": {Post, Poll} with allowpost "1"
        // and allowpostpoll "0" gives false. If forumDetails is still null when this runs, the
        // callback is not called at all.
        final Runnable mActionRunnable = new Runnable()
        {
            public void run()
            {
                if (forumDetails != null) {
                    boolean allowTypes = true;
                    // An empty postTypes array leaves allowTypes true and skips the attachment
                    // check, so it reports true.
                    for (PostType postType : postTypes) {
                        if ((postType == PostType.Post && !"1".equals(forumDetails.getAllowpost())) ||
                                (postType == PostType.Attachment && !"1".equals(forumDetails.getAllowpostattach())) ||
                                (postType == PostType.Poll && !"1".equals(forumDetails.getAllowpostpoll())))
                            allowTypes = false;
                    }

                    // Asking for Attachment also needs an image extension: allowpostattach "1"
                    // with extensions ["gif"] still gives false.
                    if ((allowTypes) && (Arrays.asList(postTypes).contains(PostType.Attachment)) &&
                            (!checkIfAllowImageAttachment(forumDetails))) {
                        allowTypes = false;
                        TUtil.logError(TAG, "checkIfCreatePostAllowed() Image Attachment is not allowed in this forum!");
                    }

                    callback.onCreatePostAllowed(forumDetails, postTypes, allowTypes);

                    TUtil.log(TAG, String.format("checkIfCreatePostAllowed() allowPost: %s, allowPostAttach: %s, allowPostPoll: %s, attachExtensions: %s",
                            "1".equals(forumDetails.getAllowpost()),
                            "1".equals(forumDetails.getAllowpostattach()),
                            "1".equals(forumDetails.getAllowpostpoll()),
                            forumDetails.getAttachextension()));
                }
            }
        };

        // Loaded details are checked synchronously on the caller's thread. Otherwise the check
        // runs in fireApi's success listener, after forumDetails is set and after
        // callbacks.onInitDone has fired.
        if (forumDetails != null) {
            mActionRunnable.run();
        } else {
            fireApi(new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            TForumDetailsWrapper wrapper = (TForumDetailsWrapper) response;
                            mActionRunnable.run();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network error the answer is false, with whatever details were
                            // held before.
                            callback.onCreatePostAllowed(forumDetails, postTypes, false);
                        }
                    });
        }
    }

    public TForum getForumDetails() {
        return forumDetails;
    }
    /**
     * This getter and the next two return null until details are loaded.
     */
    public String getForumName()
    { return ((forumDetails != null) ? forumDetails.getName() : null); }

    public String getRules()
    { return ((forumDetails != null) ? forumDetails.getRules() : null); }

    public TThreadTypes getThreadType()
    { return ((forumDetails != null) ? forumDetails.getThreadType() : null); }

    /**
     * Null when details, their thread type or its type list is null.
     */
    public ArrayList<TTypes> getThreadTypeList()
    {
        if ((getThreadType() != null) && (getThreadType().getTypes() != null))
            return getThreadType().getTypes();
        return null;
    }

    /**
     * Out-of-range positions give null; with three types, position 3 gives null.
     */
    public TTypes getThreadTypeByIndex(int position)
    {
        if ((getThreadTypeList() != null) &&
                (position >= 0) && (position < getThreadTypeList().size()))
            return getThreadTypeList().get(position);
        return null;
    }

    /**
     * Returns the index of the first entry whose id matches, skipping null entries; an unknown or
     * null id gives -1.
     */
    public int getThreadTypeListIndexById(String id)
    {
        if ((getThreadTypeList() != null) && (id != null))
        {
            ArrayList<TTypes> adapter = getThreadTypeList();
            int size = adapter.size();
            for (int i=0; i<size; ++i)
            {
                TTypes type = adapter.get(i);
                if ((type != null) && (id.equals(type.getId())))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as getThreadTypeListIndexById, returning the entry instead of its index.
     */
    public TTypes getThreadTypeById(String id)
    {
        if ((getThreadTypeList() != null) && (id != null))
        {
            ArrayList<TTypes> adapter = getThreadTypeList();
            int size = adapter.size();
            for (int i=0; i<size; ++i)
            {
                TTypes type = adapter.get(i);
                if ((type != null) && (id.equals(type.getId())))
                    return type;
            }
        }
        return null;
    }

    /**
     * The returned name is the type's getValue, taken from the first entry with that id.
     */
    public String getThreadTypeNameById(String id)
    {
        if ((getThreadTypeList() != null) && (id != null))
        {
            ArrayList<TTypes> adapter = getThreadTypeList();
            for (TTypes type : adapter)
            {
                if ((type != null) && (id.equals(type.getId())))
                    return type.getValue();
            }
        }
        return null;
    }

    /**
     * -1 both when details are missing and as the parse fallback.
     */
    public int getMaxPollOptions()
    { return ((forumDetails != null) ? NumberUtil.parseInt(forumDetails.getMaxpolloptions(), -1) : -1); }

    /**
     * 0 both when details are missing and as the parse fallback.
     */
    public int getMaxattachsizeKb() {
        return ((forumDetails != null) ? NumberUtil.parseInt(forumDetails.getMaxattachsizeKb(), 0) : 0);
    }

    /**
     * True only when the thread type's AllowMulti is exactly "1".
     */
    public boolean isThreadTypeAllowMultiple()
    { return ((forumDetails != null && forumDetails.getThreadType() != null) ? ("1".equals(forumDetails.getThreadType().getAllowMulti())) : false); }

    public boolean isAvailable()
    { return (forumDetails != null); }

    /**
     * Passes no listeners, so the result is seen only through callbacks.onInitDone.
     */
    public void reload()
    { fireApi(null, null); }

    public String getUserDefaultThreadModeAll() { return ((forumDetails != null) ? forumDetails.getUserDefaultThreadModeAll() : null); }

    /**
     * Returns the same list as getTradeType.
     */
    public ArrayList<TSecondhandMethod> getTradeTypeList() {
        if (getTradeType() != null) {
            return getTradeType();
        }
        return null;
    }

    public ArrayList<TSecondhandMethod> getTradeType()
    { return ((forumDetails != null) ? forumDetails.getSecondhandMethod(): null); }

    /**
     * Out-of-range positions give null.
     */
    public TSecondhandMethod getTradeTypeByIndex(int position) {
        if ((getTradeType() != null) &&
                (position >= 0) && (position < getTradeType().size())) {
            return getTradeType().get(position);
        }
        return null;
    }


    /**
     * Matches on the method's value and returns its name; the first match wins.
     */
    public String getTradeTypeNameById(String value)
    {
        if ((getTradeType() != null) && (value != null))
        {
            for (TSecondhandMethod type : getTradeType())
            {
                if ((type != null) && (value.equals(type.getValue()))) {
                    return type.getName();
                }
            }
        }
        return null;
    }

    /**
     * The reverse of getTradeTypeNameById: the lookup key is the method's name, and the result is
     * its value.
     */
    public String getTradeTypeIdByName(String name)
    {
        if ((getTradeType() != null) && (name != null))
        {
            for (TSecondhandMethod type : getTradeType())
            {
                if ((type != null) && (name.equals(type.getName()))) {
                    return type.getValue();
                }
            }
        }
        return null;
    }

    /**
     * A utility to check a certain template type of coulod be found in the template types
     * @param name - the name of the template type
     * @return
     */
    public boolean isTemplateTypeByName(@NonNull String name) {
        // @NonNull is not enforced at runtime, so a null name from a caller still reaches this
        // check and gives false.
        if (name == null) return false;
        if (forumDetails == null) {
            return false;
        }

        if (forumDetails.getTemplateTypes() == null) return false;
        return forumDetails.getTemplateTypes().contains(name);
    }




    /////////////////////////////////////////////////////////////////////////////////
    // Internal Methods
    /////////////////////////////////////////////////////////////////////////////////
    public final synchronized void fireApi(final Response.Listener<TForumDetailsWrapper> response,
                                      final Response.ErrorListener errorListener) {
        // The cache path needs a non-null fid and an entry that has not expired. The method lock
        // covers only this body; the listeners run later, outside it.
        if (this.fid != null && isDetailsCanBeExtract(this.fid)) {
            TUtil.log(TAG, String.format("morgan forumdetail cache fireApi isDetailsCanBeExtract(fid)"));
            TForumDetailsWrapper cacheWrapper = getForumDetailsWrapperFromCache(this.fid);
            // Replaces the held details with the cached ones before deciding whether the cache
            // path can finish.
            this.forumDetails = (cacheWrapper != null ? cacheWrapper.getForumDetails() : null);
            TUtil.log(TAG, String.format("morgan forumdetail cache fireApi forumDetails != null %s ", this.forumDetails != null));

            // Without a context or with a null cached TForum, falls through to the network
            // request.
            if ((this.context != null) && (this.forumDetails != null)) {
                if (mHandler == null) {
                    mHandler = new Handler();
                }

                // The 200 ms post makes onInitDone arrive after fireApi and the constructor have
                // returned, as it would on the network path. Callbacks.onInitDone fires here,
                // followed by the response listener passed to fireApi.
                mHandler.postDelayed(new CachedDetailsRunnable(), 200);
                if (response != null) {
                    // The listener receives the cached wrapper, the same object the network path
                    // stored.
                    final TForumDetailsWrapper cachedWrapper = cacheWrapper;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            response.onResponse(cachedWrapper);
                        }
                    }, 200);
                }
                // Skips the network request once the cached results are posted.
                return;
            }
        }

        // Used, together with the feature flag, to choose the last argument of getForumDetails:
        // "13" only when both are true, otherwise null.
        boolean isFBInactiveUser = MyInfoManager.getInstance(this.context).isFbUpdateUsernameNeeded();
        TUtil.log(TAG, "fireApi isFBInactiveUser " + isFBInactiveUser);

        TPhoneService.newInstance(TAG)
                .getForumDetails(new Response.Listener()
                        {
                            @Override
                            public void onResponse(Object o)
                            {
                                // A null wrapper or one without details leaves forumDetails and
                                // the cache unchanged, yet onInitDone still reports success with
                                // the old details, and the listener gets that wrapper.
                                TForumDetailsWrapper wrapper = (TForumDetailsWrapper) o;
                                if (wrapper != null && wrapper.getForumDetails() != null) {
                                    forumDetails = wrapper.getForumDetails();
                                    forumDetails.setUserDefaultThreadModeAll(wrapper.getUserDefaultThreadModeAll());
                                    // The fid is read from the instance when the response arrives.
                                    String fid = ForumDetailsManager.this.fid;

                                    if (mForumDetailsCache == null) {
                                        mForumDetailsCache = new HashMap<>();
                                    }
                                    // Example: with 3600000 ms the entry is served for one hour;
                                    // isDetailsCanBeExtract treats now >= expiry as expired. put
                                    // replaces any earlier entry for the same fid.
                                    wrapper.setExpiryTime(System.currentTimeMillis() + timeIntervalmillis);
                                    mForumDetailsCache.put(fid, wrapper);

                                    // Only a non-null RuleReminderResetLastMod is handed to
                                    // ReminderForumRuleManager.
                                    if (context != null && (forumDetails != null) &&
                                            (forumDetails.getRuleReminderResetLastMod() != null)) {
                                        ReminderForumRuleManager.checkIfAllReminderDisabledShouldBeReset(context,
                                                forumDetails.getRuleReminderResetLastMod());
                                    }
                                }

                                if (callbacks != null)
                                    callbacks.onInitDone(true, forumDetails, null);
                                if (response != null)
                                {
                                    response.onResponse(wrapper);
                                }
                            }
                        },
                        new ToastErrorListener(context)
                        {
                            @Override
                            public boolean handleErrorResponse(VolleyError error) {
                                // The parent handler runs first; the overriding method returns
                                // true on both branches.
                                super.handleErrorResponse(error);
                                if (ForumDetailsManager.this.callbacks != null) {
                                    // Reports failure together with the details held before, which
                                    // may be null or stale.
                                    ForumDetailsManager.this.callbacks.onInitDone(false, ForumDetailsManager.this.forumDetails, error);
                                }

                                if (errorListener != null) {
                                    errorListener.onErrorResponse(error);
                                    return true;
                                }

                                return true;
                            }
                        },
                        fid,
                        (Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW && isFBInactiveUser) ? "13" : null
                        );
    }

    /**
     * True only when the cache maps fid to a wrapper whose expiry time is still in the future:
     * expiry 10000 with now 9999 gives true, and now 10000 gives false. With a null map or no
     * entry, the wrapper is null, so the expiry check returns false before containsKey is reached.
     * A key mapped to null also returns false there.
     */
    public final boolean isDetailsCanBeExtract(String fid) {
        boolean detailsCanBeExtract = true;
        if (mForumDetailsCache == null || mForumDetailsCache.isEmpty()) {
            detailsCanBeExtract = false;
        }

        boolean isDetailsExpired = true;
        TForumDetailsWrapper cacheWrapper = getForumDetailsWrapperFromCache(fid);
        if (cacheWrapper != null) {
            isDetailsExpired = System.currentTimeMillis() >= cacheWrapper.getExpiryTime();
            String msg = String.format("morgan forumdetail cache isDetailsExpired System.currentTimeMillis() %s , cacheWrapper.getExpiryTime() %s, isDetailsExpired: %s", System.currentTimeMillis(), cacheWrapper.getExpiryTime(), isDetailsExpired);
            TUtil.logError(TAG, msg);
        }

        if (isDetailsExpired) return false;


        if (!mForumDetailsCache.containsKey(fid)) {
            detailsCanBeExtract = false;
        }

        return detailsCanBeExtract;
    }

    /**
     * Returns null when the map is null or has no entry for fid.
     */
    public final TForumDetailsWrapper getForumDetailsWrapperFromCache(String fid) {
        TForumDetailsWrapper wrapper = null;

        if (mForumDetailsCache != null && mForumDetailsCache.containsKey(fid)) {
            wrapper = mForumDetailsCache.get(fid);
        }

        return wrapper;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Inner Classes / Interfaces
    ///////////////////////////////////////////////////////////////////////////////////////
    public interface Callbacks
    {
        /**
         * bSuccess is true on cache hit and network response, even one without details; it is
         * false only on a network error, which is then passed as error.
         */
        void onInitDone(boolean bSuccess, TForum forumDetails, VolleyError error);
    }

    public interface OnCreatePostListener
    {
        /**
         * bAllow is false when a requested flag is not "1", when an attachment forum allows no
         * image extension, or when the request failed.
         */
        void onCreatePostAllowed(TForum forumDetails, PostType[] postTypes, boolean bAllow);
    }

    /**
     * Reads forumDetails and callbacks when it runs, not when it is posted, so a load that
     * finishes within the 200 ms is what gets reported.
     */
    private class CachedDetailsRunnable implements Runnable {
        @Override
        public void run() {
            Response.Listener mTempListener;
            mTempListener = new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    if (callbacks != null) {
                        callbacks.onInitDone(true, forumDetails, null);
                    }
                }
            };
            // The inner listener is called at once with null; it ignores its argument and only
            // forwards onInitDone(true, forumDetails, null).
            mTempListener.onResponse(null);
        }
    }
}

/*
 * Wraps the Facebook SDK for the forum app: login with a follow-up action, Graph requests for the
 * profile, profile picture, albums and photos, link sharing, Like buttons, a like-count lookup and
 * App Events logging. State is static: pendingAction, mActivity, params, mAlbumId and the listener
 * fields carry a request across the login round trip. Entry points such as getFbUserInfo,
 * getAlbumList, getPhotoList, getProfilePicWithSize and shareToFacebook store their inputs and set
 * pendingAction. They then run the matching task at once when a token exists, or start a login
 * whose callback, registered in init, runs the stored action through handlePendingAction.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import soldelia.forum.app.HomeFocusFragment;
import soldelia.forum.app.R;
import soldelia.forum.ui.HeaderViewAdpater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ForumHelper;

/**
 * All members are static, so only the most recent caller's activity, listeners, share parameters
 * and pending action are kept.
 */
@SuppressWarnings("unused")
public class FacebookHelper {

    /**
     * Values for KEY_SHARE_TYPE in the bundle given to shareToFacebook, compared ignoring case;
     * SHARETYPE_OTHER builds no share parameters of its own.
     */
    public static final String SHARETYPE_OTHER = "other";
    public static final String SHARETYPE_URL_ONLY = "url_only";
    public static final String SHARETYPE_TITLE_AND_URL = "title_and_url";
    public static final String SHARETYPE_POST = "post";

    /**
     * KEY_SHARE_TYPE is read by shareToFacebook to choose how the share parameters are built.
     */
    public static final String KEY_SHARE_TYPE = "keyShareType";
    public static final String KEY_SHARE_CONTENT = "keyShareContent";

    /**
     * Keys for the title and url in the caller's bundle; shareToFacebook copies them to the
     * "title" and "link" keys that showShareDialog reads.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";

    /**
     * Substrings that isFbFunctionsUrl looks for in a facebook.com url to tell a Like plugin click
     * from a Share button click.
     */
    public static final String URL_PATTERN_LIKE = "social_plugin=like";
    public static final String URL_PATTERN_SHARE = "referrer=share_button";

    /* Public Permission List */
    public static final String PERMISSIONS_REQ[] = {
            "email"
    };

    /**
     * Publish permissions asked for before sharing and in the album, photo and picture flows; the
     * login calls guarded by its length are skipped while it is empty, though shareToFacebook
     * passes the empty list. The read list above ("email") is requested by the login calls and
     * checked by isAllReqPermissionAccepted.
     */
    public static final String PERMISSION_PUBLISH[] = {
    };

    /**
     * The action to run after the next successful login; handlePendingAction clears it, and a
     * cancelled login or an authorization error resets it to NONE.
     */
    public static PendingAction pendingAction = PendingAction.NONE;
    /**
     * Created in init, or in likeviewSetting if still null; the login callback and each share
     * dialog callback are registered on it, so they only fire when the SDK's activity results
     * reach this manager.
     */
    public static CallbackManager callbackManager;
    /**
     * Shared by every share dialog; only a cancel gives visible feedback, as a long toast on the
     * last stored activity.
     */
    public static FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            TUtil.log(FacebookHelper.class.getSimpleName(), "shareCallback onSuccess()");
        }

        @Override
        public void onCancel() {
            if (mActivity != null) {
                Toast.makeText(mActivity, R.string.xd_share_fail, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(FacebookException error) {
            TUtil.logError(FacebookHelper.class.getSimpleName(), "shareCallback onError()");
        }
    };
    /**
     * Filled by getProfile, its picture path updated by getProfilePicTask, and cleared by
     * closeActiveSession.
     */
    public static FacebookUser fbUser;
    /**
     * Share parameters for a pending POST_URL action, set by shareToFacebook and read by
     * handlePendingAction after login.
     */
    public static Bundle params = null;
    /**
     * The last activity passed to an entry point; handlePendingAction opens the share dialog on it
     * and the share cancel toast uses it.
     */
    public static Activity mActivity;
    /**
     * Set by getFbUserInfo, notified by getProfile and cleared by closeActiveSession, so a profile
     * response arriving after a close reaches no listener.
     */
    public static OnFbUserInfoObtained onFbUserInfoObtained = null;
    /**
     * Created once in init, started by getFbUserInfo, stopped and dropped by closeActiveSession;
     * after a close it stays null until init runs again, so getFbUserInfo then starts no tracking.
     */
    public static AccessTokenTracker accessTokenTracker;


    /**
     * Drops the cached user, the profile listener and the token tracker before logging out; the
     * LoginManager logout clears the current token, so isLogined returns false afterwards.
     */
    public static void closeActiveSession () {
        TUtil.logError(FacebookHelper.class.getSimpleName(), "closeActiveSession()");
        fbUser = null;
        onFbUserInfoObtained = null;
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
            accessTokenTracker = null;
        }
        LoginManager.getInstance ().logOut ();
    }

    /**
     * Precondition: a current access token must exist, as it is dereferenced without a null check;
     * callers guard with isLogined or short-circuit on it.
     */
    public static Set<String> getAcceptedPermission () {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken.getPermissions();
    }

    /**
     * Get the album list of the current user.
     */
    public static void getAlbumListTask () {
        // Without a token this returns quietly and no listener is called; getAlbumList is the
        // entry point that logs in first.
        if (!isLogined()) {
            return;
        }

        // Build the request
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/albums",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // A null response ends the callback without notifying the listener.
                        if (response == null) {
                            return;
                        }
                        JSONObject jsonObj = response.getJSONObject();
                        List<FB_Album> albumList = new ArrayList<FB_Album>();
                        try {
                            // A null JSON body is read as an empty album list, so the listener
                            // then receives an empty list.
                            JSONArray dataArr = jsonObj == null ? new JSONArray() : jsonObj.getJSONArray("data");
                            for (int i=0 ; i<dataArr.length() ; i++) {
                                JSONObject albumObj = dataArr.getJSONObject(i);
                                // Each cover url is built locally by getPicUrlById rather than
                                // fetched, so no extra request is made per album.
                                String photoPath = getPicUrlById(albumObj.getString("id"));
                                // The photo count is stored as text, e.g. 12 becomes "12"; an
                                // entry missing id, name or count throws and stops the loop.
                                FB_Album album = new FB_Album(albumObj.getString("id"), albumObj.getString("name"), photoPath, albumObj.getInt("count") + "");
                                albumList.add(album);
                            }
                        } catch (JSONException e) {
                            // Albums parsed before the error are kept, and the listener below
                            // still receives that partial list.
                            e.printStackTrace();
                        }

                        // The listener is read when the response arrives, so it is whichever one
                        // the latest getAlbumList call stored.
                        if (mOnGetAlbumListListener != null) {
                            mOnGetAlbumListListener.onComplete(albumList);
                        }
                    }
                }
        );
        request.executeAsync();
    }

    public static FacebookUser getFacebookUser () {
        return fbUser;
    }

    /**
     * Get the album-type picture url of the specified Facebook object.
     *
     * @param userId Facebook id of the user or album
     * @return the picture url, or an empty string when there is no access token
     */
    public static String getPicUrlById (String userId) {
        // Returns an empty string with no token rather than a url lacking the token parameter.
        if (AccessToken.getCurrentAccessToken() == null) {
            return "";
        }
        // The url joins the Graph base, the id, the album-type picture query and the current
        // token, e.g. id 42 gives the base plus "42/picture?type=album&access_token=" followed by
        // the token.
        return ForumHelper.newBuilderThree(
                "https://graph.facebook.com/",
                userId,
                "/picture?type=album&access_token=")
                .append(AccessToken.getCurrentAccessToken().getToken())
                .toString();
    }

    public static void getProfile () {
        TUtil.logError(FacebookHelper.class.getSimpleName(), "calling getProfile()");
        // Does nothing without a token; getFbUserInfo reaches this only after a token check or a
        // successful login.
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            // optString gives an empty string for any field missing from the
                            // response; a null object throws, the empty catch swallows it, and the
                            // listener is not called. A successful response replaces any
                            // previously cached user.
                            TUtil.logError(FacebookHelper.class.getSimpleName(), "getProfile() onCompleted(): " + GsonHelper.getGson().toJson(object));
                            FacebookHelper.fbUser = new FacebookUser();
                            fbUser.setFbId(object.optString("id"));
                            fbUser.setFirstName(object.optString("first_name"));
                            fbUser.setMiddleName(object.optString("middle_name"));
                            fbUser.setLastName(object.optString("last_name"));
                            fbUser.setEmail(object.optString("email"));

                            // Build profile pic url with user id
                            String picPath = "https://graph.facebook.com/" + object.optString("id") + "/picture?type=large";
                            // The picture url is derived from the id with the large type, e.g. id
                            // 42 gives the Graph base plus "42/picture?type=large";
                            // getProfilePicTask may later overwrite it with a sized url.
                            fbUser.setProfilePath(picPath);

                            if (onFbUserInfoObtained != null) {
                                // The listener gets the new user, the same derived picture url and
                                // the current token string.
                                onFbUserInfoObtained.onComplete(fbUser, picPath, AccessToken.getCurrentAccessToken().getToken());
                            }

                        } catch (Exception e) {
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only the listed fields come back, so keys outside this list, such as middle_name, are
        // read above as empty strings.
        parameters.putString("fields", "id,name,first_name,last_name,link,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Kept as a string because it goes straight into the request bundle, where it sets both width
     * and height.
     */
    public static String profilePicWidth = "300";
    public static void getProfilePicTask () {
        Bundle params = new Bundle();
        // redirect=false makes the endpoint answer with JSON holding data.url instead of image
        // bytes, which the callback parses.
        params.putBoolean("redirect", false);
        params.putString("height", profilePicWidth);
        params.putString("type", "normal");
        params.putString("width", profilePicWidth);
        // The token is not checked here; getProfilePicWithSize checks isLogined before calling
        // this directly.
        GraphRequest profilePicRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/picture",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONObject responseObj = response.getJSONObject();
                            // An empty body ends the callback with no update.
                            if (responseObj == null) {
                                return;
                            }
                            JSONObject profilePicObj = responseObj.getJSONObject("data");
                            String picUrl = profilePicObj.getString("url");
                            // Only updates a user that getProfile has already cached; otherwise
                            // the url is dropped.
                            if (fbUser != null) {
                                fbUser.setProfilePath(picUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
        );
        profilePicRequest.executeAsync();
    }

    public static String getToken () {
        // Throws when there is no current token; check isLogined first.
        return AccessToken.getCurrentAccessToken().getToken();
    }

    /**
     * Get the current logged in user id.
     */
    public static String getUserId () {
        // The profile is dereferenced without a null check, so a loaded profile is required.
        Profile fbProfile = Profile.getCurrentProfile();
        return fbProfile.getId();
    }

    /**
     * Get the current logged in user profile picture.
     */
    public static String getUserPicUrl () {
        getUserId();
        // Gives the album-type picture url for the current user's id, or an empty string without a
        // token.
        return getPicUrlById(getUserId());
    }

    private static void handlePendingAction() {
        TUtil.logError(FacebookHelper.class.getSimpleName(), "handlePendingAction()");
        // Copying and clearing before dispatch makes each action run once per login, and keeps any
        // action set by the dispatched call.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_URL:
                TUtil.logError(FacebookHelper.class.getSimpleName(), "handlePendingAction() POST_URL");
                // Uses the activity and share parameters stored by shareToFacebook before the
                // login began.
                showShareDialog(mActivity, params);
                break;
            case GET_PROFILE:
                TUtil.logError(FacebookHelper.class.getSimpleName(), "handlePendingAction() GET_PROFILE");
                getProfile();
                break;
            case GET_PROFILE_PIC:
                getProfilePicTask();
                break;
            case GET_ALBUM_LIST:
                getAlbumListTask();
                break;
            case GET_PHOTO_LIST:
                getPhotoListTask();
                break;
        }
    }

    public static void hackyLike (String objUrl, ViewGroup container) {
        // A host container and a non-empty object url are both required; otherwise no button is
        // added.
        if (container == null) {
            return;
        }
        
        if (TUtil.Null2Str(objUrl).length() == 0) {
            return;
        }

        // A Like button for the object url is added to the container, with its count inline and
        // aligned right.
        final LikeView likeView = new LikeView(container.getContext());
        likeView.setLikeViewStyle(LikeView.Style.BUTTON);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.RIGHT);
        likeView.setObjectIdAndType(objUrl, LikeView.ObjectType.UNKNOWN);
        container.addView(likeView);

        // After 3000 ms, performClick is called on each view that TUtil.findAllViewsOfTypeClass
        // returns for likeView; postDelayed runs this on the UI thread.
        likeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<View> allViewArr = TUtil.findAllViewsOfTypeClass(likeView, View.class);
                for (View view : allViewArr) {
                    view.performClick();
                }
            }
        }, 3000);
    }

    public static boolean isAllPublishPermissionsAccepted () {
        // A missing token gives false before permissions are read, which keeps
        // getAcceptedPermission from meeting a null token.
        if (!isLogined()) {
            TUtil.logError(FacebookHelper.class.getSimpleName(), "isAllPublishPermissionsAccepted() No AccessToken found!");
            return false;
        }

        final List<String> permissionArr = new ArrayList<String>(getAcceptedPermission());
        TUtil.log(FacebookHelper.class.getSimpleName(), String.format("isAllPublishPermissionsAccepted() permissionArr: %s", permissionArr));
        // Only public_profile is checked, e.g. a grant of [public_profile, email] passes while
        // [email] alone fails.
        if (!permissionArr.contains("public_profile")) {
            return false;
        }
        return true;
    }

    public static boolean isAllReqPermissionAccepted () {
        // An empty requirement list passes without reading the token; otherwise a token must
        // exist, as getAcceptedPermission reads it.
        if (PERMISSIONS_REQ.length == 0) {
            return true;
        }

        final List<String> permissionArr = new ArrayList<String>(getAcceptedPermission());
        // Every required permission must be granted; with the list {email}, a grant of only
        // [public_profile] fails.
        for (String p : PERMISSIONS_REQ) {
            if (!permissionArr.contains(p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if the function url is for Facebook Like / Share
     *
     * @param url the url to check
     * @return true if the url was handled as a Like / Share action
     */
    public static boolean isFbFunctionsUrl (Activity activity, String url, String objUrl, ViewGroup cellContainer) {
        // url must not be null. Only facebook.com urls are handled: a Like url returns true only
        // when a container is given, and a Share url always returns true after sharing objUrl.
        if (url.contains("facebook.com")) {
            if (url.contains(URL_PATTERN_LIKE)) {
                if (cellContainer != null) {
                    hackyLike(objUrl, cellContainer);
                    return true;
                }
            } else if (url.contains(URL_PATTERN_SHARE)) {
                // The share runs through the usual shareToFacebook path, with type url_only and
                // objUrl as the link.
                Bundle bundle = new Bundle();
                bundle.putString(FacebookHelper.KEY_SHARE_TYPE, FacebookHelper.SHARETYPE_URL_ONLY);
                bundle.putString(FacebookHelper.KEY_URL, objUrl);
                shareToFacebook(activity, bundle);
                return true;
            }
        }
        return false;
    }

    public static boolean isLogined () {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static void init (Application application) {
        TUtil.logError(FacebookHelper.class.getSimpleName(), "init()");

        // SDK debug output and app event logging are switched on only when TUtil.isDebugging is
        // true.
        if (TUtil.isDebugging()) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        if (application != null && application.getApplicationContext() != null) {
            // Advertiser id collection follows the stored cookie consent flag, off when none is
            // saved; with no application context the SDK setting is left as is.
            boolean shouldOn = PrefUtil.getBoolean(application.getApplicationContext(), "KEY_COOKIE_CONSENT_MESSAGE_CONFIRMED", false);
            FacebookSdk.setAdvertiserIDCollectionEnabled(shouldOn);
            TUtil.log(FacebookHelper.class.getSimpleName(), String.format("init setAdvertiserIDCollectionEnabled --> %s", shouldOn));
        }

        // A new manager replaces any earlier one, including one made by likeviewSetting, and the
        // login callback is registered on it.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful login runs the action that the entry point stored before
                        // starting it.
                        handlePendingAction();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login drops the pending action so it does not run on a
                        // later, unrelated login.
                        if (pendingAction != PendingAction.NONE) {
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Only authorization errors clear the pending action; after other errors
                        // it stays set and runs after a later successful login.
                        if (pendingAction != PendingAction.NONE
                                && exception instanceof com.facebook.FacebookAuthorizationException) {
                            pendingAction = PendingAction.NONE;
                        }
                    }
                });

        // Repeated init calls keep the existing tracker; its change callback does nothing.
        if (accessTokenTracker == null) {
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                }
            };
        }
    }

    /**
     * Get the photo list of the specified album.
     */
    public static void getPhotoListTask () {
        // Requests photos of the album stored in mAlbumId; without a token nothing is requested.
        if (!isLogined()) {
            return;
        }

        // Build the request
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + mAlbumId + "/photos",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response == null) {
                            return;
                        }
                        JSONObject jsonObj = response.getJSONObject();
                        List<FB_Photo> photoList = new ArrayList<FB_Photo>();
                        try {
                            // A null body is read as an empty photo list.
                            JSONArray dataArr = jsonObj == null ? new JSONArray() : jsonObj.getJSONArray("data");
                            for (int i=0 ; i<dataArr.length() ; i++) {
                                JSONObject photoObj = dataArr.getJSONObject(i);
                                // picture becomes the icon url and source the full picture url; an
                                // entry missing any of the three keys throws and ends the loop.
                                FB_Photo photo = new FB_Photo(photoObj.getString("id"), photoObj.getString("picture"), photoObj.getString("source"));
                                photoList.add(photo);
                            }
                        } catch (JSONException e) {
                            // Photos parsed before the error are still delivered below.
                            e.printStackTrace();
                        }

                        if (mOnGetPhotoListListener != null) {
                            mOnGetPhotoListListener.onComplete(photoList);
                        }
                    }
                }
        );
        request.executeAsync();
    }


    public static void likeviewSetting (LikeView likeView, Fragment fragment) {
        if (likeView == null) {
            return;
        }
        // Ensures a callback manager exists even when init has not run.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // Sets the button up as a box-count Like for the fixed forum page, hosted by the given
        // fragment.
        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setFragment(fragment);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeView.setObjectIdAndType("https://www.facebook.com/ForumPage", LikeView.ObjectType.PAGE);
    }

    public static void logEvent(Context context, String category, String action, String label, long value, HashMap<Integer, String> dimension) {
        // Nothing is logged when context, category or action is null.
        if (context == null || category == null || action == null) {
            return;
        }
        // In the Discuss app logging also needs the log_ga_to_fb feature on.
        if (AppUtil.isDiscussApp() && !FeatureManager.shouldFeatureOn(context, "log_ga_to_fb")) {
            return;
        }
        // The event name is the category with spaces turned into underscores, e.g. "Post Detail"
        // becomes "Post_Detail".
        String eventName = category.replace(" ", "_");
        Bundle params = ForumHelper.bundleWithTwoStrings("trackType", "event", "category", category);
        params.putString("action", action);
        // The label and server entries both hold the fixed site url.
        params.putString("label", "https://www.forum.example/");
        params.putString("server", "https://www.forum.example/");

        // Custom dimensions are added to the bundle under the GA_FB_Event mapping before logging.
        FAHelper.processCustomDimension(context, "GA_FB_Event", params, dimension);

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(eventName, params);
    }

    public static void logFbPixel_LotameAudienceIds(Context context, List<String> audienceIdArr) {
        if (context == null || audienceIdArr == null) {
            return;
        }
        // Also needs the log_lotame_to_fb feature on.
        if (!FeatureManager.shouldFeatureOn(context, "log_lotame_to_fb")) {
            return;
        }

        StringBuilder dumpIdBuilder = new StringBuilder();
        // Joins the ids with commas and drops the trailing one, e.g. [a, b, c] gives "a,b,c"; an
        // empty list gives "" since the removal is skipped.
        for (String audienceId : audienceIdArr) {
            dumpIdBuilder.append(audienceId).append(",");
        }
        if (dumpIdBuilder.length() > 0) {
            dumpIdBuilder.deleteCharAt(dumpIdBuilder.length() - 1);
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        parameters.putString("dumpid", dumpIdBuilder.toString());
        logger.logEvent("dmpaud", parameters);
    }

    public static void logScreenView(Context context, String screenName, HashMap<Integer, String> dimension) {
        if (context == null || screenName == null) {
            return;
        }
        // Same gate as logEvent: the Discuss app also needs the log_ga_to_fb feature on.
        if (AppUtil.isDiscussApp() && !FeatureManager.shouldFeatureOn(context, "log_ga_to_fb")) {
            return;
        }
        Bundle eventValues = ForumHelper.bundleWithTwoStrings("trackType", "screenView", "screenNameString", screenName);
        eventValues.putString("server", "https://www.forum.example/");

        FAHelper.processCustomDimension(context, "GA_FB_ScreenView", eventValues, dimension);

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // Screen views are logged as page_view events carrying the track type, screen name and
        // server.
        logger.logEvent("page_view", eventValues);
    }

    /**
     * Photo Class
     */
    public static class FB_Photo {

        /**
         * Photo id, thumbnail url from the Graph picture field, and full-size url from the source
         * field.
         */
        public String id;
        public String iconUrl;
        public String picUrl;

        public FB_Photo (String id, String iconUrl, String picUrl) {
            super();
            this.id = id;
            this.iconUrl = iconUrl;
            this.picUrl = picUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }
        public String getId() {
            return id;
        }
        public String getPicUrl() {
            return picUrl;
        }
        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
        public void setId(String id) {
            this.id = id;
        }
        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }
    }

    /**
     * Album Class
     */
    public static class FB_Album {
        /**
         * Filled from one Graph album entry: count is the photo count as text, iconUrl the
         * album-type picture url from getPicUrlById.
         */
        public String count;
        public String iconUrl;
        public String id;
        public String name;

        public FB_Album(String id, String name, String iconUrl, String count) {
            super();
            this.id = id;
            this.name = name;
            this.iconUrl = iconUrl;
            this.count = count;
        }

        public String getCount() {
            return count;
        }
        public String getIconUrl() {
            return iconUrl;
        }
        public String getId() {
            return id;
        }
        public String getName() {
            return name;
        }
        public void setCount(String count) {
            this.count = count;
        }
        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
        public void setId(String id) {
            this.id = id;
        }
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Album whose photos getPhotoListTask requests; set by getPhotoList so the id survives a login
     * round trip.
     */
    public static String mAlbumId;
    /**
     * Follow-up work after login; each value other than NONE maps to one task in
     * handlePendingAction.
     */
    public enum PendingAction {
        NONE,
        POST_URL,
        GET_PROFILE,
        GET_PROFILE_PIC,
        GET_ALBUM_LIST,
        GET_PHOTO_LIST
    }

    public static void setProfilePicSize (int width, int height) {
        // Only the width is stored and used for both sides, e.g. 200 by 300 requests a 200 by 200
        // picture.
        profilePicWidth = ForumHelper.concatIntString(width, "");
    }

    /**
     * Built from the application context, so the shared queue holds no activity.
     */
    private static RequestQueue likeCountQueue;

    public static void getLikeCount (Activity activity, String objUrl, final LikeCountListener listener) {
        if (activity == null || listener == null || TUtil.Null2Str(objUrl).length() == 0) {
            return;
        }
        // objUrl fills the urls parameter of the links.getStats query as given.
        String url = String.format("https://api.facebook.com/method/links.getStats?urls=%1$s&format=json", objUrl);
        // One request queue is created on first use and shared by later calls.
        if (likeCountQueue == null) {
            likeCountQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        RequestQueue queue = likeCountQueue;
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null body calls neither listener method.
                        if (response != null) {
                            try {
                                // The count is total_count of the first array entry; a non-array
                                // body, an empty array or a missing key throws and reports onFail.
                                if (new JSONArray(response).getJSONObject(0) != null) {
                                    JSONArray responseArr = new JSONArray(response);
                                    int likeCount = responseArr.getJSONObject(0).getInt("total_count");
                                    listener.onSuccess(likeCount, objUrl);
                                } else {
                                    listener.onFail(objUrl);
                                }
                            } catch (JSONException e) {
                                listener.onFail(objUrl);
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors report onFail with the same object url.
                listener.onFail(objUrl);
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Both methods pass objUrl back so one listener can tell which request answered.
     */
    public interface LikeCountListener {
        void onSuccess(int likeCount, String objUrl);
        void onFail(String objUrl);
    }

    /**
     * Receives the cached user, the derived picture url and the current token after getProfile
     * succeeds.
     */
    public interface OnFbUserInfoObtained {
        void onComplete(FacebookUser fbUser, String profilePicUrl, String accessToken);
    }

    public interface OnGetAlbumListListener {
        void onComplete(List<FB_Album> albumList);
    }
    public interface OnGetPhotoListListener {
        void onComplete(List<FB_Photo> photoList);
    }

    /**
     * The async tasks read these when results arrive, so a newer getAlbumList or getPhotoList call
     * redirects the results of an older one.
     */
    public static OnGetAlbumListListener mOnGetAlbumListListener;

    public static OnGetPhotoListListener mOnGetPhotoListListener;

    public static void showShareDialog(Activity activity, Bundle params) {
        TUtil.log(FacebookHelper.class.getSimpleName(), "showShareDialog()");

        // Needs an activity and parameters; a pending POST_URL run passes the stored mActivity and
        // params.
        if (activity == null || params == null) {
            return;
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        // Registering on the shared callbackManager routes the dialog outcome to shareCallback.
        shareDialog.registerCallback(callbackManager, shareCallback);

        // Reads the "link" and "title" keys written by shareToFacebook, defaulting to empty
        // strings.
        String shareLinkUrl = params.getString("link", "");
        String title = params.getString("title", "");
        // Nothing is shown when the dialog cannot display link content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            // An empty link leaves the content url unset; the title is applied under the same
            // non-empty link check.
            if (TUtil.Null2Str(shareLinkUrl).length() > 0) {
                builder.setContentUrl(Uri.parse(shareLinkUrl));
            }
            if (TUtil.Null2Str(shareLinkUrl).length() > 0) {
                builder.setContentTitle(title);
            }
            ShareLinkContent content = builder.build();
            shareDialog.show(content);
        }
    }

    /**
     * Profile data of the logged-in user, filled by getProfile.
     */
    public static class FacebookUser {

        /* The path of the profile picture */
        public String profilePath;
        /* Facebook Id */
        public String fbId;
        /* User's first name registered on Facebook. */
        public String firstName;
        /* User's middle name registered on Facebook. */
        public String middleName;
        /* User's last name registered on Facebook. */
        public String lastName;
        /* User's email registered on Facebook. */
        public String email;

        public String getEmail() {
            return email;
        }
        public String getFbId() {
            return fbId;
        }
        public String getFirstName() {
            return firstName;
        }
        /**
         * Joins first, middle and last names with spaces, collapses double spaces and trims, e.g.
         * "Ann", "" and "Lee" give "Ann  Lee" and then "Ann Lee"; three empty names give "".
         */
        public String getFullName () {
            return (TUtil.Null2Str(this.firstName) + " " + TUtil.Null2Str(this.middleName) + " " + TUtil.Null2Str(this.lastName)).replace("  ", " ").trim();
        }
        public String getLastName () {
            return lastName;
        }
        public String getMiddleName () {
            return middleName;
        }
        /**
         * @return The path of the profile picture
         */
        public String getProfilePath () {
            return profilePath;
        }
        public void setEmail(String email) {
            this.email = email;
        }
        public void setFbId(String fbId) {
            this.fbId = fbId;
        }
        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }
        public void setLastName(String lastName) {
            this.lastName = lastName;
        }
        public void setMiddleName(String middleName) {
            this.middleName = middleName;
        }
        public void setProfilePath(String profilePath) {
            this.profilePath = profilePath;
        }
    }

    /**
     * Stores the activity and listener, then fetches now when a token exists or logs in with
     * GET_ALBUM_LIST pending.
     */
    public static void getAlbumList (Activity activity, OnGetAlbumListListener listener) {
        if (activity == null) {
            return;
        }
        mActivity = activity;
        mOnGetAlbumListListener = listener;

        // Set the pending action
        pendingAction = PendingAction.GET_ALBUM_LIST;
        // pendingAction is set before login because the login callback reads it; when already
        // logged in it is reset so a later login does not repeat the fetch.
        if (!isLogined()) {
            // With PERMISSION_PUBLISH empty, only the read-permission login below runs.
            if (PERMISSION_PUBLISH.length > 0) {
                LoginManager.getInstance().logInWithPublishPermissions(
                        activity, Arrays.asList(PERMISSION_PUBLISH));
            }
            if (FacebookHelper.PERMISSIONS_REQ.length > 0) {
                LoginManager.getInstance().logInWithReadPermissions(
                        activity, Arrays.asList(FacebookHelper.PERMISSIONS_REQ));
            }
        } else {
            pendingAction = PendingAction.NONE;
            getAlbumListTask();
        }
    }

    /**
     * Starts token tracking, then loads the profile now or logs in with GET_PROFILE pending.
     */
    public static void getFbUserInfo (Activity activity, OnFbUserInfoObtained listener) {
        if (activity == null) {
            return;
        }
        mActivity = activity;
        onFbUserInfoObtained = listener;

        if (accessTokenTracker != null) {
            accessTokenTracker.startTracking();
        }
        // Set the pending action
        pendingAction = PendingAction.GET_PROFILE;
        // isLogined is checked first so permissions are read only from an existing token; a
        // logged-in user without email goes through the read-permission login again.
        if (isLogined() && isAllReqPermissionAccepted()) {
            pendingAction = PendingAction.NONE;
            getProfile();
            TUtil.log(FacebookHelper.class.getSimpleName(), "getFbUserInfo() logged and have enough permission!");
        } else {
            TUtil.logError(FacebookHelper.class.getSimpleName(), "getFbUserInfo() not logged/ not have enough permission!");
            if (FacebookHelper.PERMISSIONS_REQ.length > 0) {
                LoginManager.getInstance().logInWithReadPermissions(
                        activity, Arrays.asList(FacebookHelper.PERMISSIONS_REQ));
            }
        }
    }

    public static void getProfilePicWithSize(Activity activity, int width, int height) {
        if (activity == null) {
            return;
        }
        mActivity = activity;
        // Stores the width for getProfilePicTask, e.g. width 120 requests a 120 by 120 picture.
        profilePicWidth = ForumHelper.concatIntString(width, "");
        // Set the pending action
        pendingAction = PendingAction.GET_PROFILE_PIC;
        if (!isLogined()) {
            if (PERMISSION_PUBLISH.length > 0) {
                LoginManager.getInstance().logInWithPublishPermissions(
                        activity, Arrays.asList(PERMISSION_PUBLISH));
            }
            if (FacebookHelper.PERMISSIONS_REQ.length > 0) {
                LoginManager.getInstance().logInWithReadPermissions(
                        activity, Arrays.asList(FacebookHelper.PERMISSIONS_REQ));
            }
        } else {
            pendingAction = PendingAction.NONE;
            getProfilePicTask();
        }
    }

    /**
     * Get the photo list of the specified user album.
     */
    public static void getPhotoList (Activity activity, String albumId, OnGetPhotoListListener listener) {
        if (activity == null) {
            return;
        }
        mActivity = activity;
        // The album id is kept so getPhotoListTask can use it after a login.
        mAlbumId = albumId;
        mOnGetPhotoListListener = listener;

        // Set the pending action
        pendingAction = PendingAction.GET_PHOTO_LIST;
        if (!isLogined()) {
            if (PERMISSION_PUBLISH.length > 0) {
                LoginManager.getInstance().logInWithPublishPermissions(
                        activity, Arrays.asList(PERMISSION_PUBLISH));
            }
            if (PERMISSIONS_REQ.length > 0) {
                LoginManager.getInstance().logInWithReadPermissions(
                        activity, Arrays.asList(PERMISSIONS_REQ));
            }
        } else {
            pendingAction = PendingAction.NONE;
            getPhotoListTask();
        }
    }

    @Deprecated
    public static void setupFBLike_footerAdapter(Activity activity, Fragment fragment, View fbLikePageView, final HeaderViewAdpater headerViewAdpater) {
        if (activity == null || fragment == null || fbLikePageView == null || headerViewAdpater == null) {
            return;
        }

        // The Like footer is set up only in the Discuss app.
        if (!AppUtil.isDiscussApp()) {
             TUtil.logError(FacebookHelper.class.getSimpleName(), "setupFBLike_footerAdapter() This feature is for Forum ONLY! Ignore action!");
            return;
        }

        ViewGroup rootLayout = fbLikePageView.findViewById(soldelia.ad.R.id.root);
        // An empty click listener makes the root clickable, so taps on the card are consumed
        // rather than passed on.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        final LikeView likeView = fbLikePageView.findViewById(R.id.likeview);
        FacebookHelper.likeviewSetting(likeView, fragment);

        // The footer is added only while the adapter has fewer footers than the threshold, 1
        // normally or 2 for a HomeFocusFragment; e.g. a home fragment with one footer gets this as
        // its second.
        int threshold = 1;
        threshold += fragment instanceof HomeFocusFragment ? 1 : 0;
        if (headerViewAdpater.getFooterViewCount() < threshold) {
            headerViewAdpater.addFooterView(fbLikePageView);
        }
    }

    @Deprecated
    public static void setupFBLike_withContainer(Activity activity, Fragment fragment, RelativeLayout container) {
        if (activity == null || fragment == null || container == null) {
            return;
        }

        // Outside the Discuss app the container is hidden rather than left empty.
        if (!AppUtil.isDiscussApp()) {
            TUtil.logError(FacebookHelper.class.getSimpleName(), "setupFBLike_withContainer() This feature is for Forum ONLY! Ignore action!");
            container.setVisibility(View.GONE);
            return;
        }

        // Inflated without a parent, then added to fill the container's width at its own height.
        View cardView = LayoutInflater.from(activity).inflate(R.layout.cell_facebook_like, null);
        container.addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LikeView likeView = cardView.findViewById(R.id.likeview);
        likeviewSetting(likeView, fragment);
    }

    /**
     * Turns the caller's bundle into share parameters, then shares now or logs in with POST_URL
     * pending.
     */
    public static void shareToFacebook (Activity activity, Bundle bundle) {
        if (activity == null || bundle == null) {
            return;
        }

        mActivity = activity;
        // A missing type becomes "" and matches no branch.
        String shareType = bundle.getString(KEY_SHARE_TYPE, "");

        try {
            // post and url_only build the same bundle holding only the link; title_and_url adds
            // the title, e.g. type "TITLE_AND_URL" with title "Hi" yields link and title "Hi".
            if (shareType.equalsIgnoreCase(SHARETYPE_POST)) {
                pendingAction = PendingAction.POST_URL;
                Bundle sharePost = new Bundle();
                String url = bundle.getString(KEY_URL, "");
                sharePost.putString("link", url);
                params = sharePost;
            } else if (shareType.equalsIgnoreCase(SHARETYPE_TITLE_AND_URL)) {
                pendingAction = PendingAction.POST_URL;
                Bundle sharePost = new Bundle();
                String url = bundle.getString(KEY_URL, "");
                sharePost.putString("link", url);
                String title = bundle.getString(KEY_TITLE, "");
                sharePost.putString("title", title);
                params = sharePost;
            } else if (shareType.equalsIgnoreCase(SHARETYPE_URL_ONLY)) {
                pendingAction = PendingAction.POST_URL;
                Bundle sharePost = new Bundle();
                String url = bundle.getString(KEY_URL, "");
                sharePost.putString("link", url);
                params = sharePost;
            } else if (shareType.equalsIgnoreCase(SHARETYPE_OTHER)) {
            }

            // params is the shared static field; a null value ends the call with no login or
            // dialog.
            if (params == null) {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (params == null) {
            return;
        }

        TUtil.logError(FacebookHelper.class.getSimpleName(), String.format("shareToFacebook() isLogined: %s, isAllPublishPermissionsAccepted: %s", isLogined(), isAllPublishPermissionsAccepted()));
        // Sharing directly needs a token granting public_profile; otherwise the login starts and
        // its callback opens the dialog through handlePendingAction.
        if (isLogined() && isAllPublishPermissionsAccepted()) {
            // Cleared so a later login does not open the same share again.
            pendingAction = PendingAction.NONE;
            showShareDialog(activity, params);
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(PERMISSION_PUBLISH));
            TUtil.logError(FacebookHelper.class.getSimpleName(), String.format("shareToFacebook() logInWithPublishPermissions, ask for more permissions now..."));
        }
    }
}

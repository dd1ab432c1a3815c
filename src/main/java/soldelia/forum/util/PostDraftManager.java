/*
 * Saves, loads and removes one PostDraft per user profile through PrefUtil. The constructor used
 * picks either a general draft or a separate draft for one thread id. All three operations use the
 * key fixed at construction. When the context is null they do nothing, and return null or false.
 */
package soldelia.forum.util;

import android.content.Context;

import soldelia.forum.dto.PostDraft;

import unnamed.ForumHelper;

public class PostDraftManager {

	public static final String PREF_FILENAME = "postdraft-v2";

	public Context context;

	/* SharedPreference related */
	public static final String PREF_KEY_POST_DRAFT_PATTERN = "post_draft_%s";
	/**
	 * Either post_draft_ plus the profile, or that plus _tid_ and the thread id. For example,
	 * profile P and tid 42 give post_draft_P_tid_42.
	 */
	public String mPrefKeyPostDraftByUserProfile;

	public PostDraftManager(Context context) {
		this.context = context;
		mPrefKeyPostDraftByUserProfile = getSharedPreferenceKey(context);
		ForumHelper.appendAndLogTu(ForumHelper.newBuilderFromString("init PostDraftManager, Profile key: ")
				, mPrefKeyPostDraftByUserProfile, "PostDraftManager"
		);
	}

	public static PostDraftManager newInstance(Context context) {
		PostDraftManager manager = new PostDraftManager(context);
		return manager;
	}

	public PostDraftManager(Context context, String pTid) {
		this.context = context;
		mPrefKeyPostDraftByUserProfile = getSharedPreferenceKey(context, pTid);
		ForumHelper.appendAndLogTu(ForumHelper.newBuilderFromString("init PostDraftManager, Profile key: ")
				, mPrefKeyPostDraftByUserProfile, "PostDraftManager"
		);
	}

	public static PostDraftManager newInstance(Context context, String pTid) {
		PostDraftManager manager = new PostDraftManager(context, pTid);
		return manager;
	}

	public String getSharedPreferenceKey(Context context) {
		// The MemberManager instance is fetched but unused; only the static profile lookup feeds
		// the key.
		MemberManager mm = MemberManager.getInstance(context);
		return String.format(PREF_KEY_POST_DRAFT_PATTERN, MemberManager.getUserProfile(context));
	}

	public String getSharedPreferenceKey(Context context, String pTid) {
		MemberManager mm = MemberManager.getInstance(context);
		return String.format(PREF_KEY_POST_DRAFT_PATTERN, MemberManager.getUserProfile(context)) + "_tid_" + pTid;
	}

	/**
	 * Returns null when the context is null or when nothing is stored under this key.
	 */
	public PostDraft load() {
		final PostDraft draft = (context != null) ? (PostDraft) PrefUtil.getClass(context
				, PREF_FILENAME, mPrefKeyPostDraftByUserProfile, PostDraft.class)
				: null;
		return draft;
	}

	public boolean remove() {
		TUtil.logError("PostDraftManager", "remove()");
		return (context != null)
			? PrefUtil.remove(context, PREF_FILENAME, mPrefKeyPostDraftByUserProfile)
			: false;
	}

	public boolean save(PostDraft draft) {
		return (context != null)
			? PrefUtil.setClass(context, PREF_FILENAME, mPrefKeyPostDraftByUserProfile, draft)
			: false;
	}
}

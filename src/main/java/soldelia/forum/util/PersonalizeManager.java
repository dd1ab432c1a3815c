/*
 * Tracks which forums (by fid) the user has as quick links, both as a saved list and as a pending
 * list being edited, and syncs them with the server. A single shared instance loads the saved list
 * from preferences when it is created, and both lists live in static fields. Edits go to the
 * pending list, which must first be built from the saved list by initPendingSubscriptionList. sync
 * or syncFid then sends the change through TPhoneService. On success, saveSubscriptionResult
 * stores the pending list as the new saved list and drops the pending list. reload instead takes
 * the list from the member info fetched by MyInfoManager.
 */
package soldelia.forum.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

public class PersonalizeManager {
	/**
	 * Saved list. It is never null from construction until destroy, because setSubscriptionList
	 * turns null into an empty list.
	 */
	public static ArrayList<String> sSubscriptionList;
	/**
	 * Pending edits. This is null until initPendingSubscriptionList runs and null again after
	 * clearPendingSubscriptionList.
	 */
	public static ArrayList<String> sPendingSubscriptionList;

	public static PersonalizeManager sPersonalizeManager;
	public static final String PREF_FILENAME = "personalize-v2";
	public static final String PREF_KEY_QUICKLINK = "quick_link_list";

	public enum SyncAction {
		Add, Delete, Replace, Fetch, Sync
	}

	public interface Callbacks {
		public void onSyncDone(SyncAction action, boolean isSuccessful, TStatusWrapper responseWrapper, VolleyError error);
	}

	/**
	 * Builds the instance lazily. The constructor loads the saved list, so after destroy the next
	 * call reloads from preferences.
	 */
	public synchronized static PersonalizeManager getInstance(Context context) {
		if (sPersonalizeManager == null) {
			sPersonalizeManager = new PersonalizeManager(context);

			TUtil.log("PersonalizeManager", "created new instance!");
		}

		TUtil.logError("PersonalizeManager", String.format("getInstance() " +
                "sSubscriptionList: %s, sPendingSubscriptionList: %s", sSubscriptionList, sPendingSubscriptionList));
		return sPersonalizeManager;
	}

	/**
	 * Any non-null Context will do; it is used only to read preferences.
	 */
	public PersonalizeManager(Context context) {
		if (context == null) {
			throw new IllegalStateException("PersonalizeManager init data cannot be null.");
		}
		setSubscriptionList(load(context));
	}

	/**
	 * Returns true as soon as any forum in the group is subscribed. It returns false for a null
	 * context or gid, or for a group with no forums.
	 */
	public boolean isGidSubscribed(Context context, String gid) {

		boolean isSubscribed = false;

		if (context != null && gid != null) {

			ArrayList<TForum> gidForums = ForumTreeManager.getWholeForumByGid(context, gid);

			if (gidForums != null && gidForums.size() > 0) {
				for (TForum forum : gidForums) {
					isSubscribed = isFidSubscribed(forum.getFid());

					if (isSubscribed) {
						break;
					}
				}
			}
		}

		TUtil.log("PersonalizeManager", "isGidSubscribed(" + gid + "): " + isSubscribed);
		return isSubscribed;

	}

	/**
	 * Returns false while the saved list is null, for example after destroy.
	 */
	public boolean isFidSubscribed(String fid) {

		ArrayList<String> list = getSubscriptionList();

		boolean isSubscribed = list != null? list.contains(fid) : false;

		if (isSubscribed) {
			TUtil.log("PersonalizeManager", "isFidSubscribed(" + fid + "): " + isSubscribed);
		}
		return isSubscribed;
	}

	/**
	 * Works like isGidSubscribed but checks the pending list, so it shows unsaved edits.
	 */
	public boolean isGidPendingSubscribed(Context context, String gid) {

		boolean isSubscribed = false;

		if (context != null && gid != null) {

			ArrayList<TForum> gidForums = ForumTreeManager.getWholeForumByGid(context, gid);

			if (gidForums != null && gidForums.size() > 0) {
				for (TForum forum : gidForums) {
					isSubscribed = isFidPendingSubscribed(forum.getFid());

					if (isSubscribed) {
						break;
					}
				}
			}
		}

		TUtil.log("PersonalizeManager", "isGidPendingSubscribed(" + gid + "): " + isSubscribed);
		return isSubscribed;

	}

	public boolean isFidPendingSubscribed(String fid) {

		ArrayList<String> list = getPendingSubscriptionList();

		boolean isSubscribed = list != null? list.contains(fid) : false;

		if (isSubscribed) {
			TUtil.log("PersonalizeManager", "isFidPendingSubscribed(" + fid + "): " + isSubscribed);
		}
		return isSubscribed;
	}

	/**
	 * Counts pending forums against all forums in the group. Five forums with two pending give
	 * "(2/5)", and a missing or empty group gives "(0/0)".
	 */
	public String getGidPendingSubscribedCountStr(Context context, String gid) {

		int totalSubscribeCount = 0;
		int subscribedCount = 0;

		if (context != null && gid != null) {

			ArrayList<TForum> gidForums = ForumTreeManager.getWholeForumByGid(context, gid);

			if (gidForums != null && gidForums.size() > 0) {
				totalSubscribeCount = gidForums.size();

				for (TForum forum : gidForums) {
					if (isFidPendingSubscribed(forum.getFid())) {
						subscribedCount++;
					}
				}
			}
		}

		String postfix = String.format("(%s/%s)", subscribedCount, totalSubscribeCount);
		TUtil.log("PersonalizeManager", "getGidPendingSubscribedCountStr(" + gid + "): " + postfix);
		return postfix;

	}

	/**
	 * Sends an add request for the given fids. Either path ends in exactly one onSyncDone call
	 * tagged Add, with the wrapper on success or the error on failure.
	 */
	public final void fireAddQuickLink(Context context, final Callbacks callbacks, ArrayList<String> addedFids) {

		TUtil.log("PersonalizeManager", "fireAddQuickLink addedFids: " + GsonHelper.getGson().toJson(addedFids));

		TPhoneService.newInstance("PersonalizeManager").addShortCut(new Response.Listener<TStatusWrapper>() {
			@Override
			public void onResponse(TStatusWrapper responseWrapper) {

				if (callbacks != null) {
					callbacks.onSyncDone(SyncAction.Add, true, responseWrapper, null);
				}
			}
		}, new ToastErrorListener(context) {
			@Override
			public boolean handleErrorResponse(VolleyError error) {
				// Runs the base error handling first, then reports the failure to the caller.
				super.handleErrorResponse(error);

				if (callbacks != null) {
					callbacks.onSyncDone(SyncAction.Add, false, null, error);
				}
				return true;
			}
		}, addedFids);
	}

	/**
	 * Works like fireAddQuickLink but sends a delete request, and results are tagged Delete.
	 */
	public final void fireDeleteQuickLink(Context context, final Callbacks callbacks, ArrayList<String> deletedFids) {

		TUtil.log("PersonalizeManager", "fireDeleteQuickLink deletedFids: " + GsonHelper.getGson().toJson(deletedFids));

		TPhoneService.newInstance("PersonalizeManager").deleteShortCut(new Response.Listener<TStatusWrapper>() {
			@Override
			public void onResponse(TStatusWrapper responseWrapper) {

				if (callbacks != null) {
					callbacks.onSyncDone(SyncAction.Delete, true, responseWrapper, null);
				}
			}
		}, new ToastErrorListener(context) {
			@Override
			public boolean handleErrorResponse(VolleyError error) {
				super.handleErrorResponse(error);

				if (callbacks != null) {
					callbacks.onSyncDone(SyncAction.Delete, false, null, error);
				}
				return true;
			}
		}, deletedFids);

	}

	/**
	 * Refreshes the saved list from the server's member info rather than from the shortcut
	 * service. A null context fails at once with a synthetic VolleyError.
	 */
	public void reload(final Context context, final Callbacks callbacks) {

		TUtil.log("PersonalizeManager", "fireGetQuickLinkList()");

		if (context == null) {
			if (callbacks != null) {
				callbacks.onSyncDone(SyncAction.Fetch, false, null, new VolleyError("fireGetQuickLinkList init data cannot be null"));
			}
		}
		else {
			MyInfoManager.getInstance(context).reload(context, new MyInfoManager.Callbacks() {
				@Override
				public void onSyncDone(boolean isSuccess, TMemberWrapper memberWrapper, VolleyError error) {

					if (context == null) {
						return;
					}

					if (isSuccess) {
						if (memberWrapper != null && memberWrapper.getQuickLink() != null) {
							// Writing through save also replaces sSubscriptionList. A reply with
							// no quick-link list leaves the stored list untouched but still counts
							// as success.
							save(context, memberWrapper.getQuickLink());
						}
						if (callbacks != null) {
							// The member wrapper is passed on as the status wrapper of the Fetch
							// result.
							callbacks.onSyncDone(SyncAction.Fetch, true, memberWrapper, null);
						}
					} else {

                        if (callbacks != null) {
                            callbacks.onSyncDone(SyncAction.Fetch, false, null, error);
                        }
                    }
				}
			}, "PersonalizeManager");
		}
	}

	/**
	 * Reads the TMemberWrapper stored under the quick-link key. A missing entry or one with no
	 * list gives an empty list, never null.
	 */
	public ArrayList<String> load(Context context) {

		TMemberWrapper memberWrapper = (TMemberWrapper) PrefUtil.getClass(context, PREF_FILENAME, PREF_KEY_QUICKLINK,
				TMemberWrapper.class);

		ArrayList<String> list = memberWrapper != null? memberWrapper.getQuickLink() : null;
		if (list == null) {
			list = new ArrayList<String>();
		}
		return list;
	}

	/**
	 * Persists first and only updates the in-memory list if the write succeeds, so memory and
	 * preferences stay in step.
	 */
	public boolean save(Context context, TMemberWrapper memberWrapper) {

		boolean isSuccess = false;

		if (context != null) {
			isSuccess = PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_QUICKLINK, memberWrapper);

			if (isSuccess) {
				setSubscriptionList(memberWrapper.getQuickLink());
			}
		}

		return isSuccess;
	}

	/**
	 * Wraps a bare fid list in a TMemberWrapper so both save paths store the same form.
	 */
	public boolean save(Context context, ArrayList<String> fidList) {

		TMemberWrapper memberWrapper = new TMemberWrapper();
		memberWrapper.setQuickLink(fidList);

		return save(context, memberWrapper);
	}

	public boolean remove(Context context) {
		// Stores null under the quick-link key. A null context returns false without touching
		// preferences.
		return context != null ? PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_QUICKLINK, null) : false;
	}

	/**
	 * Resets both lists, the stored entry and the singleton. The next getInstance builds a fresh
	 * instance.
	 */
	public synchronized void destroy(Context context) {
		sSubscriptionList = null;
		sPendingSubscriptionList = null;

		if (context != null) {
			remove(context);
		}
		sPersonalizeManager = null;

		TUtil.logError("PersonalizeManager", "destroy() done");
	}

	/**
	 * Moves the fid to the front of the pending list without duplicating it: [a, b] with b added
	 * gives [b, a]. The pending list must already exist.
	 */
	public synchronized void addFid(String fid) {

		TUtil.log("PersonalizeManager", "addFid(" + fid + ")");

		if (fid != null) {
			sPendingSubscriptionList.remove(fid);
			sPendingSubscriptionList.add(0, fid);
		}
	}

	public synchronized void deleteFid(String fid) {

		TUtil.log("PersonalizeManager", "deleteFid(" + fid + ")");

		if (fid != null) {
			sPendingSubscriptionList.remove(fid);
		}
	}

	/**
	 * Puts the group's viewable forums at the front in group order, removing earlier copies. For
	 * example, pending [x, a] with group forums a, b gives [a, x] and then [a, b, x]. Forums that
	 * fail the "view" check are left out.
	 */
	public synchronized void addGid(Context context, String gid) {

		TUtil.log("PersonalizeManager", "addGid(" + gid + ")");

		if (context != null && gid != null) {
			ArrayList<TForum> gidForums = ForumTreeManager.getWholeForumByGid(context, gid);

			if (gidForums != null && gidForums.size() > 0) {

				int index = 0;
				for (TForum forum : gidForums) {
					String fid = forum.getFid();
					if (fid != null && ForumTreeManager.checkForumPermission(context, fid, "view")) {
						sPendingSubscriptionList.remove(fid);
						sPendingSubscriptionList.add(index, fid);
						index++;

						TUtil.log("PersonalizeManager", "addGid(" + gid + ") --> fid: " + fid);
					}
				}
			}
		}

	}

	public void addPendingSubscription(TForum forum) {
		if (forum != null) addFid(forum.getFid());
	}

	public void removePendingSubscription(TForum forum) {
		if (forum != null) deleteFid(forum.getFid());
	}

	/**
	 * Sends the pending list to the server as the new subscription list (sync), with the
	 * application context.
	 */
	public void updateRemoteSubscription(Callbacks callbacks) {
		sync(BaseApplication.getAppContext(), callbacks);
	}

	/**
	 * Removes every forum of the group from the pending list, whatever its permission.
	 */
	public synchronized void deleteGid(Context context, String gid) {

		TUtil.log("PersonalizeManager", "deleteGid(" + gid + ")");

		if (context != null && gid != null) {
			ArrayList<TForum> gidForums = ForumTreeManager.getWholeForumByGid(context, gid);

			if (gidForums != null && gidForums.size() > 0) {

				for (TForum forum : gidForums) {
					String fid = forum.getFid();
					if (fid != null) {
						deleteFid(fid);
					}
				}
			}
		}

	}

	/**
	 * Promotes the pending list to the saved list and then always drops the pending list, even
	 * when there was nothing to save.
	 */
	public void saveSubscriptionResult(Context context) {
		if (sPendingSubscriptionList != null) {
			save(context, sPendingSubscriptionList);
		}
		clearPendingSubscriptionList();
	}

	/**
	 * Replaces the whole server quick-link list with the pending list. This includes an empty
	 * pending list, which clears the server side. Success saves locally before the caller hears of
	 * it, tagged Sync.
	 */
	public synchronized void sync(final Context context, final Callbacks callbacks) {

		TUtil.log("PersonalizeManager", "sync() sPendingSubscriptionList: " + sPendingSubscriptionList);

		if (sPendingSubscriptionList != null && sPendingSubscriptionList.size() >= 0) {
			final Callbacks syncCallbacks = new Callbacks() {
				@Override
				public void onSyncDone(SyncAction action, boolean isSuccessful, TStatusWrapper responseWrapper, VolleyError error) {

					if (isSuccessful) {
						saveSubscriptionResult(context);

						if (callbacks != null) {
							callbacks.onSyncDone(SyncAction.Sync, true, responseWrapper, null);
						}
					} else {

						if (callbacks != null) {
							callbacks.onSyncDone(SyncAction.Sync, false, null, error);
						}
					}
				}
			};

			// This is the pending list object itself, not a copy.
			ArrayList<String> newShortCutFids = sPendingSubscriptionList;

			TPhoneService.newInstance("PersonalizeManager").replaceShortCut(new Response.Listener<TStatusWrapper>() {
				@Override
				public void onResponse(TStatusWrapper responseWrapper) {

					if (syncCallbacks != null) {
						syncCallbacks.onSyncDone(SyncAction.Replace, true, responseWrapper, null);
					}
				}
			}, new ToastErrorListener(context) {
				@Override
				public boolean handleErrorResponse(VolleyError error) {
					super.handleErrorResponse(error);

					if (syncCallbacks != null) {
						syncCallbacks.onSyncDone(SyncAction.Replace, false, null, error);
					}
					return true;
				}
			}, newShortCutFids);
		}
		else {
			// With no pending list there is nothing to send. It clears state and reports success
			// with no wrapper.
			saveSubscriptionResult(context);

			if (callbacks != null) {
				callbacks.onSyncDone(SyncAction.Sync, true, null, null);
			}
		}

	}

	/**
	 * Toggles one forum. The pending list is rebuilt from the saved list, the fid is flipped, and
	 * only that fid is sent as an add or a delete. For example, saved [a, b] with syncFid(b) sends
	 * a delete for [b], and on success saves [a].
	 */
	public synchronized void syncFid(final Context context, final Callbacks callbacks, String fid) {

		TUtil.log("PersonalizeManager", "syncFid() fid: " + fid);

		if (fid != null) {

			ArrayList<String> fidList = new ArrayList<String>();
			fidList.add(fid);

			// Starting from the saved list makes the toggle depend only on the confirmed state,
			// not on earlier unsent edits.
			initPendingSubscriptionList();

			if (isFidPendingSubscribed(fid)) {
				deleteFid(fid);
				fireDeleteQuickLink(context, new Callbacks() {
					@Override
					public void onSyncDone(SyncAction action, boolean isSuccessful, TStatusWrapper responseWrapper, VolleyError error) {

						if (isSuccessful) {
							saveSubscriptionResult(context);

							if (callbacks != null) {
								callbacks.onSyncDone(SyncAction.Sync, true, responseWrapper, null);
							}
						} else {

							if (callbacks != null) {
								callbacks.onSyncDone(SyncAction.Sync, false, null, error);
							}
						}
					}
				}, fidList);
			} else {
				addFid(fid);
				fireAddQuickLink(context, new Callbacks() {
					@Override
					public void onSyncDone(SyncAction action, boolean isSuccessful, TStatusWrapper responseWrapper, VolleyError error) {

						if (isSuccessful) {
							saveSubscriptionResult(context);

							if (callbacks != null) {
								callbacks.onSyncDone(SyncAction.Sync, true, responseWrapper, null);
							}
						} else {

							if (callbacks != null) {
								callbacks.onSyncDone(SyncAction.Sync, false, null, error);
							}
						}
					}
				}, fidList);
			}
		}

	}

	public synchronized void setSubscriptionList(ArrayList<String> list) {

		TUtil.log("PersonalizeManager", "setSubscriptionList()");

		// Copies the list, so later edits to the caller's list do not change the saved list.
		sSubscriptionList = list != null? new ArrayList<String>(list) : new ArrayList<String>();
	}

	public ArrayList<String> getSubscriptionList() {
		return sSubscriptionList;
	}

	public synchronized void setPendingSubscriptionList(ArrayList<String> list) {

		TUtil.log("PersonalizeManager", "setPendingSubscriptionList()");

		// Also copies the list; passing null gives an empty pending list rather than null.
		sPendingSubscriptionList = list != null? new ArrayList<String>(list) : new ArrayList<String>();
	}

	public ArrayList<String> getPendingSubscriptionList() {
		return sPendingSubscriptionList;
	}

	/**
	 * Empties the old pending list object before replacing it, so a reference handed out earlier
	 * by getPendingSubscriptionList then reads as empty.
	 */
	public synchronized void initPendingSubscriptionList() {

		TUtil.log("PersonalizeManager", "initPendingSubscriptionList()");

		if (sPendingSubscriptionList != null) {
			sPendingSubscriptionList.clear();
		}

		setPendingSubscriptionList(sSubscriptionList);
	}

	public synchronized void clearPendingSubscriptionList() {

		TUtil.log("PersonalizeManager", "clearPendingSubscriptionList()");

		if (sPendingSubscriptionList != null) {
			sPendingSubscriptionList.clear();
			sPendingSubscriptionList = null;
		}
	}
}

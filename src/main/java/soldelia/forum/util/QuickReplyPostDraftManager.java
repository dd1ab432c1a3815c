/*
 * Stores quick-reply drafts, one per thread id, in a preferences file through PrefUtil, under a
 * key built from the current user profile. The constructor builds that key and calls initWrapper,
 * which loads the drafts into a static wrapper shared by all instances. load reads only that
 * in-memory wrapper. save and remove change it and then write the whole wrapper back under the
 * instance's key.
 */
package soldelia.forum.util;

import android.content.Context;

import java.util.List;

import soldelia.forum.dto.QuickReplyPostDraft;
import soldelia.forum.dto.TQuickReplyPostDraftWrapper;

public class QuickReplyPostDraftManager {

    public static final String PREF_FILENAME = "quick-reply-post-draft";
    public static final String PREF_KEY_POST_DRAFT_PATTERN = "quick_reply_post_draft_%s";
    /**
     * Filled from PREF_KEY_POST_DRAFT_PATTERN; for example, profile "abc" gives
     * "quick_reply_post_draft_abc".
     */
    public String mPrefKeyPostDraftByUserProfile = "";

    /**
     * Static: it is loaded once per process. Later instances reuse it while their preference key
     * matches the one it was loaded with, and reload it otherwise.
     */
    public static TQuickReplyPostDraftWrapper wrapper;
    private static String wrapperPrefKey;

    public QuickReplyPostDraftManager(Context context) {
        MemberManager.getInstance(context);
        this.mPrefKeyPostDraftByUserProfile = String.format(PREF_KEY_POST_DRAFT_PATTERN, MemberManager.getUserProfile(context));
        initWrapper(context);
    }

    public static QuickReplyPostDraftManager newInstance (Context context) {
        return new QuickReplyPostDraftManager(context);
    }

    /**
     * Reloads when nothing is cached or the cache belongs to another profile key. A saved value
     * that is missing gives an empty wrapper. With a null context, the wrapper is set to null.
     */
    public void initWrapper(Context context){
        if(null == wrapper || !mPrefKeyPostDraftByUserProfile.equals(wrapperPrefKey)){
            TQuickReplyPostDraftWrapper tmp = null;
            if(null != context){
                tmp = (TQuickReplyPostDraftWrapper) PrefUtil.getClass(context, PREF_FILENAME, mPrefKeyPostDraftByUserProfile, TQuickReplyPostDraftWrapper.class);
                if(null == tmp){
                    tmp = new TQuickReplyPostDraftWrapper();
                }
            }
            wrapper = tmp;
            wrapperPrefKey = mPrefKeyPostDraftByUserProfile;
        }
    }

    /**
     * Returns the first draft whose tid equals the given one, or null for a null or empty tid, an
     * empty list or no match.
     */
    public QuickReplyPostDraft load(String tid){
        if (tid == null || tid.isEmpty())
            return null;

        QuickReplyPostDraft post = null;

        List<QuickReplyPostDraft> draftList = wrapper.getDraftList();

        if(null == draftList || draftList.size() == 0){
            return post;
        }

        for(int i = 0; i < draftList.size(); i++){
            QuickReplyPostDraft draft = draftList.get(i);
            if(null != draft && draft.getTid() != null && draft.getTid().equals(tid)){
                post = draft;
                break;
            }
        }

        return post;
    }

    public boolean remove(Context context, String tid){
        TUtil.logError("QuickReplyPostDraftManager", "remove(), tid: " + tid);
        // Removes the first matching draft only, and breaking right away stops the loop from
        // continuing over the list it just changed.
        for(QuickReplyPostDraft draft: wrapper.getDraftList()){
            if(draft.getTid().equals(tid)){
                wrapper.getDraftList().remove(draft);
                break;
            }
        }

        // The wrapper is written back even when nothing was removed. With a null context the
        // in-memory removal stays but nothing is saved, and false is returned.
        boolean result = false;

        if(null != context){
            result = PrefUtil.setClass(context, PREF_FILENAME, mPrefKeyPostDraftByUserProfile, wrapper);
        }

        return result;
    }

    /**
     * Synchronized on the instance. A draft with the same tid is updated in place field by field;
     * otherwise the new draft is appended.
     */
    public synchronized boolean save(Context context, QuickReplyPostDraft quickReplyPostDraft){
        boolean matchedRecord = false;

        for(QuickReplyPostDraft draft: wrapper.getDraftList()){
            if(draft.getTid().equals(quickReplyPostDraft.getTid())){
                draft.setTid(quickReplyPostDraft.getTid());
                draft.setFid(quickReplyPostDraft.getFid());
                draft.setContent(quickReplyPostDraft.getContent());
                draft.setQuotePost(quickReplyPostDraft.getQuotePost());
                matchedRecord = true;
                break;
            }
        }

        if (!matchedRecord) {
            wrapper.getDraftList().add(quickReplyPostDraft);
        }

        boolean result = false;

        // As in remove, a null context leaves the change in memory only, and false is returned.
        if(null != context){
            result = PrefUtil.setClass(context, PREF_FILENAME, mPrefKeyPostDraftByUserProfile, wrapper);
        }

        return result;
    }



}

package soldelia.forum.app;

import android.os.AsyncTask;

import java.util.ArrayList;

import soldelia.forum.dto.TForum;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

/**
 * Background search for suggestions. It keeps only forums that are not banned for the user.
 * Outside admin mode, it also requires permission to post. The result is never null. It is empty
 * for a blank or whitespace-only query and when nothing matches.
 */
public class ForumPickerFragment$7
extends AsyncTask<Void, Void, ArrayList<TForum>> {
    public final ForumPickerFragment forumPicker;
    public final String query;

    public ForumPickerFragment$7(final ForumPickerFragment forumPicker, final String s) {
        super();
        this.forumPicker = forumPicker;
        this.query = s;
    }

    @Override
    public ArrayList<TForum> doInBackground(Void... params) {
        ArrayList<TForum> result = new ArrayList<TForum>(0);
        if (AppUtil.isValidStr(this.query.trim())) {
            ArrayList<TForum> relatedForums = ForumTreeManager.getAllRelatedForumForShortcutSearching(this.forumPicker.getLifecycleActivity(), this.query);
            if (this.forumPicker.getLifecycleActivity() != null && relatedForums != null && relatedForums.size() > 0) {
                for (TForum tForum : relatedForums) {
                    // Forums the user cannot post in are logged and skipped.
                    if (!MyInfoManager.getInstance(this.forumPicker.getLifecycleActivity()).isBannedFid(tForum.getFid()) && (this.forumPicker.isAdminMod || ForumTreeManager.checkForumPermission(this.forumPicker.getLifecycleActivity(), tForum.getFid(), "post"))) {
                        result.add(tForum);
                        continue;
                    }
                    TUtil.logError(ForumPickerFragment.TAG, String.format("     >>> handleQueryForSuggestion() No permission to post in FID[%s - %s]!!!", tForum.getFid(), tForum.getName()));
                }
                relatedForums.clear();
            }
        }
        return result;
    }

    /**
     * Results are stored on the fragment and shown. An empty result clears the stored list and
     * hides the view. The context check skips UI work once the fragment is detached.
     */
    @Override
    public void onPostExecute(ArrayList<TForum> result) {
        if (result != null && result.size() > 0) {
            this.forumPicker.mSearchInfo_Fid = result;
            if (this.forumPicker.getContext() != null && this.forumPicker.mForumPickerSearchResultView != null) {
                this.forumPicker.mForumPickerSearchResultView.update(this.forumPicker.mLastQueryTextChanged, this.forumPicker.mSearchInfo_Fid);
            }
        } else {
            this.forumPicker.mSearchInfo_Fid = null;
            if (this.forumPicker.getContext() != null && this.forumPicker.mForumPickerSearchResultView != null) {
                this.forumPicker.mForumPickerSearchResultView.hide();
            }
        }
    }
}

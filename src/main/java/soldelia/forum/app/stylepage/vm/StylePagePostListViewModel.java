/*
 * Keeps the state behind a single-thread style page and drives its network requests and screen
 * events. The thread header, first post, loaded replies, paging counters, side thread lists and
 * image URLs are stored in public fields. Each fetch goes through TPhoneService and hands this
 * view model to a success and an error listener, which handle the response. getSectionList turns
 * the stored state into the flat list of rows the page shows and also refills the sections list,
 * which getNextSection and getPreviousSection rely on. So getSectionList must run before those
 * two. User actions are sent as EventBus messages for the activity or fragment to handle.
 */
package soldelia.forum.app.stylepage.vm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import soldelia.forum.app.R;
import soldelia.forum.app.stylepage.StylePageHomeActivity;
import soldelia.forum.app.stylepage.StylePagePostListFragment;
import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.dto.SectionData;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;
import unnamed.OldPostsSuccessListener;
import unnamed.LatestPostsSuccessListener;
import unnamed.PostReplySuccessListener;
import unnamed.StylePagePostListErrorListener;
import unnamed.StylePageWatchesThreadsResponseListener;
import unnamed.ArticleThreadsResponseListener;
import unnamed.PostReplyErrorListener;
import unnamed.PostsApiErrorListener;
import unnamed.ViewAllImagesErrorListener;
import unnamed.StylePageErrorListener;
import unnamed.ThreadsResponseListener;
import unnamed.FirstPostResponseListener;
import unnamed.PostsErrorListener;
import unnamed.ImageResponseListener;

/**
 * Extends StylePageBaseViewModel and uses its Application (through getApplication) for context and
 * string resources.
 */
public class StylePagePostListViewModel extends StylePageBaseViewModel {

    private static final String TAG = "StylePagePostListViewModel";

    public TThread threadInfo;
    public TNavigation mNavigation;
    public String tid;
    /**
     * Starts at 1 so that the first post alone counts as one. updateThreadInfo replaces it only
     * with a parsed total above zero.
     */
    public int totalPosts = 1;

    /**
     * Goes to a loading state before a first-post or older-replies request is sent. Observers
     * reach it through postsApiResponse().
     */
    public final MutableLiveData<ApiResponse<TPostListWrapper>> postsApiResponseLiveData = new MutableLiveData<>();

    public TPost firstPost;
    /**
     * Marks the start of the oldest replies fetched so far. loadMoreOldPostReplies counts back
     * from it to request the page before.
     */
    public int lastPostFetchedStart = -1;
    public ArrayList<TPost> replyList = new ArrayList<>(0);

    public final MutableLiveData<ApiResponse<TThreadWrapper>> threadsApiResponseLiveData = new MutableLiveData<>();
    public List<TThread> articleThreads = new ArrayList<>(0);
    public List<TThread> relatedThreads = new ArrayList<>(0);
    public List<TThread> shoesThreads = new ArrayList<>(0);
    public List<TThread> watchesThreads = new ArrayList<>(0);
    /**
     * gotoImageViewerPage can append to this list in place when a clicked URL is not in it.
     */
    public ArrayList<String> allImages = new ArrayList<>(0);
    /**
     * Holds the ordered section header types from the last getSectionList call, and nothing else.
     * Section navigation reads only this list.
     */
    public List<SectionData.ViewType> sections = new ArrayList<>(0);

    /**
     * Set when a reply is submitted, so the typed text can be cleared later. Released in
     * clearPostReplyInput and onCleared.
     */
    public EditText mPendingEtContent;

    public StylePagePostListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Clears the pending input box, if there is one, and drops the reference so a second call does
     * nothing.
     */
    public void clearPostReplyInput() {
        if (mPendingEtContent != null) {
            mPendingEtContent.setText("");
        }
        mPendingEtContent = null;
    }

    public int findImageIndex(String imageUrl) {
        if (imageUrl!=null){
            imageUrl = imageUrl.replace("https://", "://").replace("http://", "://");
        }
        int res = -1;
        int length = getAllImages().size();
        for (int i = 0; i < length; i++) {
            String t = getAllImages().get(i);
            if (imageUrl!=null && t.contains(imageUrl)) {
                res = i;
                break;
            }
        }
        return res;
    }

    /**
     * Sets loading before the request so observers see it before any reply arrives. The referer
     * values come from threadInfo when it is set and stay null otherwise.
     */
    public void fireApiForFirstPost(){
        postsApiResponse().setValue(ApiResponse.loading());
        String refererFrom = null;
        String refererFid = null;
        String refererSrchtxt = null;
        if (getThreadInfo()!=null){
            refererFrom = getThreadInfo().getRefererFrom();
            refererFid = getThreadInfo().getRefererFid();
            refererSrchtxt = getThreadInfo().getRefererSrchtxt();
        }
        TPhoneService.newInstance(TAG).getPostList(
                new FirstPostResponseListener(this),
                new PostsApiErrorListener(this),
                getTid(),
                "1",
                "",
                "1",
                "",
                "",
                "",
                "stylepage",
                refererFrom, refererFid, refererSrchtxt
        );
    }

    public void fireApiForLatestPosts(){
        fireApiForLatestPosts(null);
    }

    /**
     * Without a call source, the code asks for the newest 25 posts: start = totalPosts - 25 + 1,
     * but never below 2. For example, 40 posts give start 16, and 10 posts give -14, which becomes
     * 2. After a reply is sent, a local copy of the count is raised by one and used as the start.
     * So 40 gives start 41, and the field itself is not changed. No loading state is set here.
     */
    public void fireApiForLatestPosts(String call_from){
        int totalPosts = getTotalPosts();
        final int reqPageSize = 25;
        int reqStart = totalPosts - reqPageSize;
        if ("post_reply_sent".equals(call_from)){
            //有post reply 既call_from
            totalPosts++;
            reqStart = totalPosts;
        }else{
            reqStart++;
            if (reqStart < 2) reqStart = 2;
        }

        TPhoneService.newInstance(TAG).getPostList(
                new LatestPostsSuccessListener(this, call_from, reqStart),
                new PostsErrorListener(this),
                getTid(),
                "",
                ForumHelper.concatIntString(reqStart, ""),
                ForumHelper.concatIntString(reqPageSize, ""),
                "",
                "",
                "",
                "stylepage",
                "", "", "");
        // Logs the local count, which includes the +1 in the reply-sent case.
        TUtil.log(TAG, String.format("fireApiForLatestPosts totalPosts[%s], pageSize[%s], start[%s]", totalPosts, reqPageSize, reqStart));

    }

    public void fireApiForMoreOldPosts(int start, int pageSize){
        // Loading is set before the check, so an invalid start or page size leaves the LiveData in
        // loading with no request sent.
        postsApiResponse().setValue(ApiResponse.loading());
        if (start<=0 || pageSize==0){
            return;
        }
        final int reqStart = start;
        final int reqPageSize = pageSize;

        TPhoneService.newInstance(TAG).getPostList(
                new OldPostsSuccessListener(this, reqStart),
                new PostsErrorListener(this),
                getTid(),
                "",
                ForumHelper.concatIntString(reqStart, ""),
                ForumHelper.concatIntString(reqPageSize, ""),
                "",
                "",
                "",
                "stylepage",
                "", "", "");

        TUtil.log(TAG, String.format("fireApiForMoreOldPosts totalPosts[%s], pageSize[%s], start[%s]", getTotalPosts(), reqPageSize, reqStart));

    }

    public void fireApiForShoesThreads() {
        // Sends fixed positional arguments. The result goes to ThreadsResponseListener, and errors
        // go to the shared StylePageErrorListener.
        TPhoneService.newInstance(TAG).getThreadList(
                new ThreadsResponseListener(this),
                new StylePageErrorListener(this),
                "31", "1", "", "50", "", "",
                "", "DESC", false, false, "stylepage", null);
    }

    public void fireApiForStyleThreads() {
        // Same thread-list call with other fixed arguments. This list backs the article threads
        // that initRelatedThreads filters.
        TPhoneService.newInstance(TAG).getThreadList(
                new ArticleThreadsResponseListener(this),
                new StylePagePostListErrorListener(this),
                "292", "1", "", "20", "", "723",
                "", "DESC", false, false, "stylepage", null);

    }

    public void fireApiForViewAllImages() {
        // Requests every image of the current thread. ImageResponseListener takes the result.
        TPhoneService.newInstance(TAG).getThreadImageList(
                new ImageResponseListener(this),
                new ViewAllImagesErrorListener(this),
                getTid());
    }

    public void fireApiForWatchesThreads() {
        // A fresh Random picks one of the twelve ids with equal chance on each call. The chosen id
        // also goes to the listener, so the response can be matched to the forum that was asked
        // for.
        final String[] WATCHES_FIDS = {"29", "342", "343", "344", "345", "366", "367", "369", "621", "623", "1080", "1081"};

        //random揀其中一個手錶既fid
        Random rand = new Random();
        String chosenFid = WATCHES_FIDS[rand.nextInt(WATCHES_FIDS.length)];

        TPhoneService.newInstance(TAG).getThreadList(
                new StylePageWatchesThreadsResponseListener(this, chosenFid),
                new StylePageErrorListener(this),
                chosenFid, "1", "", "50", "", "",
                "", "DESC", false, false, "stylepage", null);
    }

    /**
     * If there is no context or no content, the wait dialog is closed at once and nothing is sent.
     */
    public void fireSubmitPostReply(String content) {

        if (getContext() == null
                || content == null) {
            AppUtil.closeWaitDialog();
            return;
        }
        TUtil.log(TAG, "fireSubmitPostReply()");

        try {
            // Takes the forum id from the navigation that updateThreadInfo stored, or an empty
            // string if there is none.
            String fid = (mNavigation!=null && mNavigation.getForum()!=null)?TUtil.Null2Str(mNavigation.getForum().getFid()):"";
            String tid = getTid();
            String cid = "";
            // Trims the text, so a reply of only spaces passes handlePostReplySubmit's length
            // check but is sent empty here.
            String msg = TUtil.Null2Str(content).trim();

            //api
            TPhoneService.newInstance(TAG).replyPost(
                    new PostReplySuccessListener(this),
                    PostReplyErrorListener.INSTANCE,
                    null, tid, cid, msg, false,
                    fid, "");

        } catch (Exception e) {
            // Any exception while building or sending the request is printed and not thrown again.
            TUtil.printException(e);
        }

    }

    public ArrayList<String> getAllImages() {
        return allImages;
    }

    public List<TThread> getArticleThreads() {
        return articleThreads;
    }

    /**
     * Returns the application context, which outlives any activity. String lookups and
     * MemberManager use it.
     */
    public final Context getContext() {
        return getApplication().getApplicationContext();
    }

    public TPost getFirstPost() {
        return firstPost;
    }

    /**
     * First maps the article row to the share-bar header and every reply row to the reply header,
     * then returns the header after it. If the header is missing or is the last one, it returns
     * the last header, and it returns null when the list is empty. For example, with [SHARE_BAR,
     * POST_REPLY, SHOES], POST_REPLY_MORE gives SHOES and SHOES gives SHOES.
     */
    public SectionData.ViewType getNextSection(SectionData.ViewType section) {
        if (section == SectionData.ViewType.SECTION_POST_ARTICLE) {
            section = SectionData.ViewType.SECTION_SHARE_BAR;
        } else if (section == SectionData.ViewType.POST_REPLY_NORMAL
                || section == SectionData.ViewType.POST_REPLY_EMPTY
                || section == SectionData.ViewType.POST_REPLY_REFRESH
                || section == SectionData.ViewType.POST_REPLY_MORE
                || section == SectionData.ViewType.POST_REPLY_BOX
                || section == SectionData.ViewType.POST_REPLY_BOX_GUEST) {
            section = SectionData.ViewType.SECTION_POST_REPLY;
        }
        int idx = this.sections.indexOf(section);
        if (idx >= 0 && (idx + 1) < this.sections.size()) {
            return this.sections.get(idx + 1);
        }

        SectionData.ViewType rtn = null;
        if (this.sections.size() > 0) {
            rtn = this.sections.get(this.sections.size() - 1);
        }
        return rtn;
    }

    /**
     * The article row and the reply rows return their own header, not the one before it. Those
     * branches assume that header is in sections, as getSectionList adds it. Other rows return the
     * header before them, or the first header. Any branch needs at least one header.
     */
    public SectionData.ViewType getPreviousSection(SectionData.ViewType section) {

        SectionData.ViewType rtn = null;

        if (section == SectionData.ViewType.SECTION_POST_ARTICLE) {
            section = SectionData.ViewType.SECTION_SHARE_BAR;
            int idx = this.sections.indexOf(section);
            rtn = this.sections.get(idx);
        } else if (section == SectionData.ViewType.POST_REPLY_NORMAL
                || section == SectionData.ViewType.POST_REPLY_EMPTY
                || section == SectionData.ViewType.POST_REPLY_REFRESH
                || section == SectionData.ViewType.POST_REPLY_MORE
                || section == SectionData.ViewType.POST_REPLY_BOX
                || section == SectionData.ViewType.POST_REPLY_BOX_GUEST) {
            section = SectionData.ViewType.SECTION_POST_REPLY;
            int idx = this.sections.indexOf(section);
            rtn = this.sections.get(idx);
        } else {
            int idx = this.sections.indexOf(section);
            if (idx > 0) {
                rtn = this.sections.get(idx - 1);
            } else {
                rtn = this.sections.get(0);
            }
        }
        return rtn;
    }

    public List<TThread> getRelatedThreads() {
        return relatedThreads;
    }

    /**
     * Subtracts the loaded replies and the first post from the total, with a floor of 0. For
     * example, 30 posts with 10 loaded leaves 19.
     */
    public int getRemainPostReplyCount() {
        int rtn = getTotalPosts() - getReplyList().size() - 1;
        rtn = (rtn <= 0) ? 0 : rtn;
        return rtn;
    }

    public ArrayList<TPost> getReplyList() {
        return replyList;
    }

    public List<SectionData> getSectionList() {
        final ArrayList<SectionData> rtn = new ArrayList<>();
        // Cleared first, so calling this again does not add the same headers twice.
        this.sections.clear();

        TThread threadInfo = getThreadInfo();
        if (threadInfo != null) {
            sections.add(SectionData.ViewType.SECTION_SHARE_BAR);
            // Only the share bar is recorded as a header. The article row maps to it during
            // navigation.
            rtn.add(new SectionData(SectionData.ViewType.SECTION_SHARE_BAR, 0, getThreadInfo()));
            rtn.add(new SectionData(SectionData.ViewType.SECTION_POST_ARTICLE, 0, getThreadInfo(), getFirstPost()));
        }

        TPost firstPost = getFirstPost();
        // The reply area and all later sections appear only after the first post has loaded.
        if (firstPost != null) {
            if (getTid() != null) {
                rtn.add(new SectionData(SectionData.ViewType.GOTO_ORIGINAL_VIEWTHREAD));
            }

            sections.add(SectionData.ViewType.SECTION_POST_REPLY);
            SectionData section = new SectionData(SectionData.ViewType.SECTION_POST_REPLY);
            section.sectionName = getContext().getString(R.string.xd_stylepage_section_reply);
            rtn.add(section);
            // The load-more row comes before the replies and appears only while older replies
            // remain.
            if (getRemainPostReplyCount() > 0) {
                rtn.add(new SectionData(SectionData.ViewType.POST_REPLY_MORE));
            }
            if (getReplyList().size() > 0) {
                for (int i = 0; i < getReplyList().size(); i++) {
                    // Each reply row carries its position in replyList.
                    rtn.add(new SectionData(SectionData.ViewType.POST_REPLY_NORMAL, i, null, getReplyList().get(i)));
                }
            } else {
                rtn.add(new SectionData(SectionData.ViewType.POST_REPLY_EMPTY));
            }

            if (getReplyList().size() > 0) {
                rtn.add(new SectionData(SectionData.ViewType.POST_REPLY_REFRESH));
            }

            // Login state is read on every rebuild, so a later rebuild after login shows the input
            // box instead of the guest box.
            final MemberManager mm = MemberManager.getInstance(getContext());
            if (mm.isLogin()) { //如果登入左就擺張POST_REPLY_BOX比佢
                rtn.add(new SectionData(SectionData.ViewType.POST_REPLY_BOX));
            } else {
                rtn.add(new SectionData(SectionData.ViewType.POST_REPLY_BOX_GUEST));
            }

            // Each side section is added, as a header and a row, only when its list has items.
            if (getRelatedThreads() != null && !getRelatedThreads().isEmpty()) {
                sections.add(SectionData.ViewType.SECTION_RELATED_ARTICLES);
                rtn.add(new SectionData(SectionData.ViewType.SECTION_RELATED_ARTICLES,
                        getContext().getString(R.string.xd_stylepage_section_related_articles),
                        getRelatedThreads(), "FASHION"));
            }

            if (getShoesThreads() != null && !getShoesThreads().isEmpty()) {
                sections.add(SectionData.ViewType.SECTION_SHOES);
                rtn.add(new SectionData(SectionData.ViewType.SECTION_SHOES,
                        getContext().getString(R.string.xd_stylepage_section_shoes),
                        getShoesThreads()));
            }

            if (getWatchesThreads() != null && !getWatchesThreads().isEmpty()) {
                sections.add(SectionData.ViewType.SECTION_WATCHES);
                rtn.add(new SectionData(SectionData.ViewType.SECTION_WATCHES,
                        getContext().getString(R.string.xd_stylepage_section_watch),
                        getWatchesThreads()));
            }
        }

        return rtn;

    }

    public List<TThread> getShoesThreads() {
        return shoesThreads;
    }

    public TThread getThreadInfo() {
        return threadInfo;
    }

    public String getTid() {
        return tid;
    }

    public int getTotalPosts() {
        return totalPosts;
    }

    public List<TThread> getWatchesThreads() {
        return watchesThreads;
    }

    /**
     * If the URL is not found, it is appended and its index is used. With three stored images, it
     * becomes index 3. When allImages has items, the stored list itself grows. When it is empty, a
     * new list is used.
     */
    public void gotoImageViewerPage(String imgUrl) {
        ArrayList<String> imageList = getAllImages();
        int idx = findImageIndex(imgUrl);
        if (idx == -1) {
            if (getAllImages() == null || getAllImages().isEmpty()) {
                imageList = new ArrayList<>(0);
            }
            imageList.add(imgUrl);
            idx = imageList.size() - 1;
        }
        EventBus.getDefault().post(new StylePageHomeActivity.ShowImageViewerMsg(imageList, idx));
    }

    public void gotoLoginPage() {
        EventBus.getDefault().post(new StylePagePostListFragment.GotoLoginPageMsg(TAG));
    }

    public void gotoOriginalViewThread(){
        EventBus.getDefault().post(new StylePageHomeActivity.GotoOriginalViewThreadMsg(getTid(), "stylepage"));
    }

    /**
     * Ignores null or empty text. The box is kept so clearPostReplyInput can empty it later.
     */
    public void handlePostReplySubmit(EditText et) {
        if (et != null && et.getText() != null
                && et.getText().toString().length() > 0) {
            mPendingEtContent = et; // 存住先
            EventBus.getDefault().post(new StylePagePostListFragment.PostReplySubmitMsg(et.getText().toString()));
        }
    }

    /**
     * Thread item click event
     */
    public void handleThreadItemClick(final TThread thread, int viewPosition, ImageView thumbImageView) {
        if (thread == null) return;

        // logGA_ScreenView reads this source value back through GAHelper.getGa_from().
        GAHelper.setGa_from("nav");

        EventBus.getDefault().post(new StylePageHomeActivity.ShowPostListMsg(thread, thumbImageView));
    }

    /**
     * Collects up to four non-null article threads whose tid differs from the current thread, in
     * list order. For example, with six articles where the second is the current thread, articles
     * 1, 3, 4 and 5 are picked. The result is stored as a new list.
     */
    public void initRelatedThreads(){
        final int req_size = 4;
        ArrayList<TThread> resList = new ArrayList<>(0);
        for(TThread t : getArticleThreads()){
            if (t!=null && !t.getTid().equals(getTid())){
                resList.add(t);
            }
            if (resList.size()>=req_size){
                break;
            }
        }

        int size = Math.min(4, resList.size());
        setRelatedThreads(new ArrayList<>(resList.subList(0, size)));

        TUtil.log(TAG, String.format("initRelatedThreads() size: %s", getRelatedThreads().size()));

    }

    /**
     * The page size is the smaller of 25 and the remaining count, and the start goes back that far
     * from lastPostFetchedStart, never below 2. For example, with start 60 and 40 remaining, the
     * page size is 25 and the start is 35. With start 12 and 10 remaining, the start becomes 2.
     */
    public void loadMoreOldPostReplies() {
        if (getRemainPostReplyCount() == 0) {
            return;
        }

        int reqPageSize = Math.min(25, getRemainPostReplyCount());
        int reqStart = this.lastPostFetchedStart - reqPageSize;

        //如果start細過2, 就直接由start2開始
        if (reqStart < 2) reqStart = 2;

        TUtil.log(TAG, String.format("loadMoreOldPostReplies (reqPageSize: %s, reqStart: %s)", reqPageSize, reqStart));

        // 如果超過 100 個 reply, 就顯示 dialog 前往原文討論串
        if (getReplyList().size() > 100) {
            EventBus.getDefault().post(new StylePageHomeActivity.ShowDialogToGoToOriginalViewThreadMsg(getTid(), "stylepage"));
        }
        // 在 100 個 reply 以內的話, load 更多的Post Reply
        else {
            // The scroll message is posted before the request starts.
            EventBus.getDefault().post(new StylePagePostListFragment.ScrollToListSectionMsg(SectionData.ViewType.SECTION_POST_REPLY));
            fireApiForMoreOldPosts(reqStart, reqPageSize);
        }
    }

    public void logGA_ScreenView(Activity activity) {
        if (activity == null) {
            return;
        }
        GAHelper.log_Post_List_Screen_View(
                activity, "-", "", "-", "", GAHelper.getGa_from(), false, null, "stylepage");
    }

    @Override
    public void onCleared() {
        TUtil.log(TAG, "onCleared");
        mPendingEtContent = null;
        super.onCleared();
    }

    public MutableLiveData<ApiResponse<TPostListWrapper>> postsApiResponse() {
        return postsApiResponseLiveData;
    }

    public void setAllImages(ArrayList<String> allImages) {
        this.allImages = allImages;
    }

    public void setArticleThreads(List<TThread> articleThreads) {
        this.articleThreads = articleThreads;
    }

    public void setFirstPost(TPost post) {
        this.firstPost = post;
    }

    public void setRelatedThreads(List<TThread> relatedThreads) {
        this.relatedThreads = relatedThreads;
    }

    public void setReplyList(ArrayList<TPost> replyList) {
        this.replyList = replyList;
    }

    public void setShoesThreads(List<TThread> shoesThreads) {
        this.shoesThreads = shoesThreads;
    }

    public void setThreadInfo(TThread threadInfo) {
        this.threadInfo = threadInfo;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTotalPosts(int totalPosts) {
        this.totalPosts = totalPosts;
    }

    public void setWatchesThreads(List<TThread> watchesThreads) {
        this.watchesThreads = watchesThreads;
    }

    public MutableLiveData<ApiResponse<TThreadWrapper>> threadsApiResponse() {
        return threadsApiResponseLiveData;
    }

    public final void updateThreadInfo(TThread threadInfo){
        // A null thread changes nothing.
        if (threadInfo==null){
            return;
        }

        setThreadInfo(threadInfo);

        NumberUtil.parseInt(threadInfo.getPage(), 1);
        // Replaced even when null, which makes fireSubmitPostReply send an empty forum id.
        this.mNavigation = threadInfo.getNavigation();

        // A missing or non-positive total keeps the earlier count, which is 1 by default.
        final int totalPosts = NumberUtil.parseInt(threadInfo.getTotal());
        if (totalPosts > 0) {
            setTotalPosts(totalPosts);
        }
    }

    /**
     * Needs both a tid and a post. Posts the thread id and the post's quoted pid for the fragment
     * to show.
     */
    public void viewPostQuote(TPost post) {

        if (getTid()==null || post==null){
            return;
        }
        final String tid = getTid();
        final String pid = post.getQuoteToPid();
        EventBus.getDefault().post(new StylePagePostListFragment.ShowPostQuoteListMsg(tid, pid));
    }

}

/*
 * Binds one cell of each list adapter in the app. Each adapter gets a single item that Gson parses
 * from JSON shaped like the forum server's replies, and goes through its own onCreateViewHolder
 * and onBindViewHolder (or getView) without any window layout. A failing bind does not stop the
 * test: it catches any Throwable, and fail records the list's name, the deepest cause and the
 * first app frame. assertAllBound then fails once at the end, listing every broken adapter. setUp
 * syncs the forum tree from ForumServerStandIn first, because cells look up the forum group of a
 * thread's forum. Inner-class adapters need their enclosing fragment, so host adds that fragment
 * with an immediate commit before the adapter is built.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import soldelia.forum.dto.CoinTransaction;
import soldelia.forum.dto.TAchievement;
import soldelia.forum.dto.TAvatarTab;
import soldelia.forum.dto.TBanMemberFId;
import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TFollowSectionItem;
import soldelia.forum.dto.TFocusTopic;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TMyBlocksSectionItem;
import soldelia.forum.dto.TNotification;
import soldelia.forum.dto.TPm;
import soldelia.forum.dto.TPolloptions;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TSearch;
import soldelia.forum.dto.TSearchPosts;
import soldelia.forum.dto.TSearchSuggestion;
import soldelia.forum.dto.TSmiley;
import soldelia.forum.dto.TSticker;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TUserNameTag;
import soldelia.forum.dto.TVisitedForum;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Screens;
import soldelia.forum.ui.ExtendedReadingAdapter;
import soldelia.forum.ui.ForumPickerSearchResultView;
import soldelia.forum.ui.GifSearchKeyboardView;
import soldelia.forum.ui.HotSearchHistoryView;
import soldelia.forum.ui.PostCreateFrequentForumsView;
import soldelia.forum.ui.PostImageGridListView;
import soldelia.forum.ui.RecentlyVisitedFidsView;
import soldelia.forum.ui.VoteView;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.TutorialManager;

/**
 * Each list of the app inflates its cell and binds one item of the kind that the forum server sends, through the
 * adapter's own onCreateViewHolder/onBindViewHolder (or getView), in the fragment that holds the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ListCellsBindTest {
    /**
     * One Gson instance serves every parse in the class.
     */
    private static final Gson GSON = new Gson();
    /**
     * Ids and counts are strings, as the server sends them. Avatar fields are empty.
     */
    private static final String AUTHOR = "{\"uid\":\"2\",\"username\":\"alice\",\"avatar\":\"\",\"thumb_avatar\":\"\",\"is_vip\":\"0\"}";
    /**
     * THREAD embeds AUTHOR, so thread and post cells bind the same author shape. Its fid and gid
     * match the forum tree that setUp syncs.
     */
    private static final String THREAD = "{\"tid\":\"7\",\"fid\":\"11\",\"gid\":\"1\",\"fname\":\"General chat\",\"subject\":\"Hello\",\"typeid\":\"0\","
            + "\"dateline\":\"1700000000\",\"lastpost\":\"1700000100\",\"lastposter\":\"bob\",\"replies\":\"1\",\"posts\":\"2\","
            + "\"views\":\"5\",\"message\":\"Hi all\",\"first_pid\":\"11\",\"special\":\"0\",\"author\":" + AUTHOR + "}";
    private static final String POST = "{\"pid\":\"11\",\"tid\":\"7\",\"fid\":\"11\",\"number\":\"1\",\"first\":\"1\",\"subject\":\"Hello\","
            + "\"content\":\"Hi all\",\"message\":\"Hi all\",\"dateline\":\"1700000000\",\"author\":" + AUTHOR + "}";

    private FragmentActivity activity;
    /**
     * The failures of the current test. Each test method gets a new instance, so the list starts
     * empty.
     */
    private final List<String> failures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set after setup, so it applies to the views inflated afterwards.
        activity.setTheme(R.style.AppTheme);
        // The cells name the forum group of a thread's forum: the forum tree comes from the server, as at the config check.
        ForumServerStandIn.ensureStarted();
        AtomicBoolean synced = new AtomicBoolean();
        // The callback stores the sync's success flag. A failed sync and a timeout therefore both
        // fail the assertion below.
        ForumTreeManager.sync(activity, (success, wrapper, error) -> synced.set(success));
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper runs posted callbacks, and the short sleep lets background work
        // progress. The wait is capped at 10 seconds.
        while (!synced.get() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(synced.get());
    }

    /**
     * Fields missing from the JSON keep their Java defaults, so an object field is null unless the
     * JSON gives it.
     */
    private <T> T item(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Copied into an ArrayList because Arrays.asList has a fixed size, and some adapters add to or
     * clear their list.
     */
    private <T> ArrayList<T> one(String json, Class<T> type) {
        return new ArrayList<>(Arrays.asList(item(json, type)));
    }

    /** The fragment, added to the activity the way a screen adds it (its list binds before the server's answer). */
    private <F extends Fragment> F host(F fragment) {
        // Each call replaces the activity's content with a fresh container that has a generated id
        // for the transaction.
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // Committing now runs the fragment to its created view at once, so its views and fields
        // exist when the adapter is made and bound.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
        return fragment;
    }

    private void bind(String name, RecyclerView.Adapter<?> adapter) {
        bind(name, adapter, 0);
    }

    /**
     * Raw types let a holder of unknown type go to onBindViewHolder.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bind(String name, RecyclerView.Adapter adapter, int position) {
        try {
            // The RecyclerView is only a parent for inflation and layout params. It is never laid
            // out or attached.
            RecyclerView parent = new RecyclerView(activity);
            parent.setLayoutManager(new LinearLayoutManager(activity));
            // The view type comes from getItemViewType at the same position, so adapters with
            // several cell kinds create the holder that position needs.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
        } catch (Throwable e) {
            fail(name, e);
        }
    }

    private void bind(String name, BaseAdapter adapter) {
        bind(name, adapter, 0);
    }

    private void bind(String name, BaseAdapter adapter, int position) {
        try {
            // Passing a null convertView forces a freshly inflated cell. A null result counts as a
            // failure too.
            assertTrue(adapter.getView(position, null, new ListView(activity)) != null);
        } catch (Throwable e) {
            fail(name, e);
        }
    }

    /** Every page of a pager's adapter, instantiated into the pager as it does when it lays out. */
    private void bind(String name, PagerAdapter adapter) {
        try {
            ViewPager pager = new ViewPager(activity);
            // instantiateItem adds each page's view to the pager. The count check then proves that
            // every page added exactly one child.
            for (int i = 0; i < adapter.getCount(); i++) adapter.instantiateItem(pager, i);
            assertTrue(pager.getChildCount() == adapter.getCount());
        } catch (Throwable e) {
            fail(name, e);
        }
    }

    private void fail(String name, Throwable e) {
        Throwable cause = e;
        while (cause.getCause() != null) cause = cause.getCause();
        String at = "";
        // The first frame in a class whose name starts with "soldelia." points at app code rather
        // than the framework. The suffix stays empty when there is none.
        for (StackTraceElement frame : cause.getStackTrace()) {
            if (frame.getClassName().startsWith("soldelia.")) {
                at = " at " + frame;
                break;
            }
        }
        failures.add(name + ": " + cause + at);
    }

    private void assertAllBound() {
        // The message gives the count, then one line per failure.
        assertTrue(failures.size() + " lists don't bind:\n" + String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void threadListsBindAThread() {
        bind("ThreadListBaseAdapter text", new ThreadListBaseAdapter(activity, one(THREAD, TThread.class)));
        ThreadListBaseAdapter gallery = new ThreadListBaseAdapter(activity, one(THREAD, TThread.class));
        // A second view mode of the same adapter, which uses another cell layout.
        gallery.setViewMode(1);
        bind("ThreadListBaseAdapter gallery", gallery);
        ContentActivity.ForumSelection forum = new ContentActivity.ForumSelection(item("{\"fid\":\"11\",\"name\":\"General chat\"}", TForum.class), "General chat");
        ThreadFragment thread = host(ThreadFragment.newInstance(forum));
        // Inner-class adapters are created with the hosted fragment as their outer instance.
        bind("ThreadFragment", thread.new ThreadAdapter(activity, one(THREAD, TThread.class)));
        HomeLatestThreadsFragment latest = host(HomeLatestThreadsFragment.newInstance(0));
        bind("HomeLatestThreadsFragment", latest.new ThreadAdapter(activity, one(THREAD, TThread.class)));
        RankTopicsFragment rank = host(RankTopicsFragment.newInstance(forum));
        bind("RankTopicsFragment", rank.new ThreadAdapter(activity, one(THREAD, TThread.class)));
        assertAllBound();
    }

    @Test
    public void memberListsBindTheirItems() {
        MyPmInboxFragment inbox = host(new MyPmInboxFragment());
        // One message item serves both inbox and sent box.
        String pm = "{\"pmid\":\"3\",\"subject\":\"Hi\",\"message\":\"Hello\",\"msgfrom\":\"bob\",\"msgfromid\":\"3\",\"msgto\":\"alice\","
                + "\"msgtoid\":\"2\",\"dateline\":\"1700000000\",\"dateline_str\":\"today\",\"is_new\":\"1\",\"avatar\":\"\"}";
        bind("MyPmInboxFragment", inbox.new UserTopicVoteAdapter(activity, one(pm, TPm.class)));
        MyPmSentboxFragment sent = host(new MyPmSentboxFragment());
        bind("MyPmSentboxFragment", sent.new UserTopicVoteAdapter(activity, one(pm, TPm.class)));
        MyBookmarkedThreadFragment bookmarks = host(new MyBookmarkedThreadFragment());
        bind("MyBookmarkedThreadFragment", bookmarks.new MyBookmarkedThreadAdapter(activity, one(THREAD, TThread.class)));
        MyBookmarkedPostFragment postBookmarks = host(new MyBookmarkedPostFragment());
        bind("MyBookmarkedPostFragment", postBookmarks.new MyBookmarkedPostAdapter(activity, one(POST, TPost.class)));
        MyFavoriteFragment favorites = host(new MyFavoriteFragment());
        bind("MyFavoriteFragment", favorites.new MyFavoriteAdapter(activity, one(THREAD, TThread.class)));
        MyTopicsFragment topics = host(new MyTopicsFragment());
        bind("MyTopicsFragment", topics.new UserTopicVoteAdapter(activity, one(THREAD, TThread.class)));
        MyPostsFragment posts = host(new MyPostsFragment());
        bind("MyPostsFragment", posts.new UserTopicVoteAdapter(activity, one(THREAD, TThread.class)));
        String notification = "{\"_id\":\"5\",\"type\":\"reply\",\"author\":\"bob\",\"authorid\":\"3\",\"tid\":\"7\",\"fid\":\"11\","
                + "\"fname\":\"General chat\",\"datetime\":\"1700000000\",\"datetime_str\":\"today\",\"is_read\":\"0\",\"default_message\":\"bob replied\"}";
        NotificationCenterTabListFragment tabList = host(new NotificationCenterTabListFragment());
        bind("NotificationCenterTabListFragment", tabList.new MessageListAdapter(activity, one(notification, TNotification.class)));
        NotificationCenterFragment center = host(new NotificationCenterFragment());
        bind("NotificationCenterFragment", center.new MessageListAdapter(activity, one(notification, TNotification.class)));
        // Both is_follow and is_blocked are "1", so the follow and block branches bind. The same
        // JSON is parsed into three types, and Gson skips fields a type lacks.
        String member = "{\"uid\":\"3\",\"username\":\"bob\",\"avatar\":\"\",\"is_vip\":\"0\",\"online\":\"1\",\"groupid\":\"10\","
                + "\"grouptitle\":\"Member\",\"is_follow\":\"1\",\"is_blocked\":\"1\",\"total_follows\":\"1\",\"dateline\":\"1700000000\"}";
        BuddyListFragment buddies = host(new BuddyListFragment());
        bind("BuddyListFragment", buddies.new BuddyListAdapter(activity, one(member, TBuddy.class)));
        UserFollowingFragment following = host(new UserFollowingFragment());
        bind("UserFollowingFragment", following.new UserFollowingAdapter(activity, one(member, TFollowSectionItem.class)));
        MyBlockUserFragment blocks = host(new MyBlockUserFragment());
        bind("MyBlockUserFragment", blocks.new UserBlockListAdapter(activity, one(member, TMyBlocksSectionItem.class)));
        QuotedByListNewFragment quoted = host(new QuotedByListNewFragment());
        bind("QuotedByListNewFragment", quoted.new QuotedListAdapter(activity, one(POST, TPost.class)));
        assertAllBound();
    }

    @Test
    public void searchResultsBindAThreadAndAPost() {
        SearchFragment search = host(new SearchFragment());
        SearchFragment.ThreadSearchAdapter threads = search.new ThreadSearchAdapter(activity);
        threads.setSearchThreads(item("{\"threads\":[" + THREAD + "]}", TSearch.class));
        bind("SearchFragment threads", threads);
        SearchFragment.ThreadSearchPostsAdapter posts = search.new ThreadSearchPostsAdapter(activity);
        posts.setSearchInfo(item("{\"posts\":[" + POST + "]}", TSearchPosts.class));
        bind("SearchFragment posts", posts);
        SectionedRecyclerViewAdapter suggestions = new SectionedRecyclerViewAdapter();
        // The section supplies a header and one suggestion row.
        suggestions.addSection("forums", search.new SearchSuggestionSection("Forums", one("{\"key\":\"General chat\",\"fid\":\"11\",\"type\":1}", TSearchSuggestion.class)));
        // In the sectioned adapter, position 0 is the section's header and position 1 its first
        // item.
        bind("SearchFragment suggestion header", suggestions, 0);
        bind("SearchFragment suggestion", suggestions, 1);
        // Typed prefix "hel" and the suggestion "hello". The click listener does nothing.
        bind("SearchFragment keywords", search.new SuggestKewyordsListAdapter("hel", new ArrayList<>(Arrays.asList("hello")), position -> { }));
        bind("SearchFragment forums", search.new SuggestForumListAdapter("gen", one("{\"fid\":\"11\",\"name\":\"General chat\"}", TForum.class), position -> { }));
        assertAllBound();
    }

    @Test
    public void homeListsBindAThread() {
        ContentActivity.ForumSelection forum = new ContentActivity.ForumSelection(item("{\"fid\":\"11\",\"name\":\"General chat\"}", TForum.class), "General chat");
        HomeThreadFragment home = host(HomeThreadFragment.newInstance(forum, 0));
        bind("HomeThreadFragment", home.new ThreadAdapter(activity, one(THREAD, TThread.class)));
        HomeGroupHotTopicsFragment hot = host(HomeGroupHotTopicsFragment.newInstance(0));
        bind("HomeGroupHotTopicsFragment", hot.new ThreadAdapter(activity, one(THREAD, TThread.class)));
        HomePersonalizeFragment personal = host(HomePersonalizeFragment.newInstance());
        bind("HomePersonalizeFragment", personal.new ThreadAdapter(activity, one(THREAD, TThread.class)));
        bind("HomePersonalizeFragment forums", personal.new HotForumsListAdapter(one("{\"fid\":\"11\",\"name\":\"General chat\"}", TForum.class)));
        HomeThematicThreadsFragment thematic = host(HomeThematicThreadsFragment.newInstance(0, "hot"));
        bind("HomeThematicThreadsFragment", thematic.new ThreadAdapter(activity, one(THREAD, TThread.class)));
        HomeFocusFragment focus = host(HomeFocusFragment.newInstance());
        bind("HomeFocusFragment", focus.new ThreadAdapter(activity, one(THREAD, TThread.class)));
        VideoChannelFragment video = host(VideoChannelFragment.newInstance());
        bind("VideoChannelFragment", video.new VideoChannelAdpater(activity, one(THREAD, TThread.class)));
        // Built on a fragment that is never hosted, so this cell's bind may rely on nothing from
        // the fragment's view.
        bind("RankingTopicsFragment", new RankingTopicsFragment().new ThreadAdapter(activity, one(THREAD, TThread.class)));
        assertAllBound();
    }

    @Test
    public void postListBindsTheFirstPost() throws Exception {
        TThread thread = item(THREAD, TThread.class);
        PostListFragment posts = host(PostListFragment.newInstance(new ContentActivity.ThreadSelection(0, thread)));
        // The thread info is given before the post is added, since the cells for this thread's
        // posts bind against it.
        posts.mListAdapter.setThreadInfo(thread);
        posts.mListAdapter.add(1, 1, one(POST, TPost.class));
        bind("PostListFragment", posts.mListAdapter);
        // Both layouts of ExtendedReadingAdapter are bound. The resource entry name in the label
        // tells their failures apart.
        for (int cell : new int[] {R.layout.cell_postlist_further_topics, R.layout.cell_postlist_further_topics_vertical}) {
            ExtendedReadingAdapter further = new ExtendedReadingAdapter(activity, cell);
            further.setThread(thread);
            further.add(one(THREAD, TThread.class));
            bind("ExtendedReadingAdapter " + activity.getResources().getResourceEntryName(cell), further);
        }
        // The dialog count is taken before QuotedByListFragment is hosted, so the wait below can
        // tell when its error dialog appears.
        int dialogs = ShadowDialog.getShownDialogs().size();
        QuotedByListFragment quoted = host(QuotedByListFragment.newInstance("7", "11"));
        bind("QuotedByListFragment", quoted.new QuotedListAdapter(activity, one(POST, TPost.class)));
        assertAllBound();
        // The fragment's own request (no thread 7) ends in an error dialog: awaited here, not left to the next test.
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs));
    }

    @Test
    public void aReusedPostCellLeavesThePlaceholdersBitmapToTheOtherViews() {
        TThread thread = item(THREAD, TThread.class);
        PostListFragment posts = host(PostListFragment.newInstance(new ContentActivity.ThreadSelection(0, thread)));
        posts.mListAdapter.setThreadInfo(thread);
        posts.mListAdapter.add(1, 1, one(POST, TPost.class));
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // Created directly, outside bind, so that the same holder can be bound twice.
        PostListAdapter.ViewHolder holder = posts.mListAdapter.onCreateViewHolder(parent, posts.mListAdapter.getItemViewType(0));
        // The avatar's load puts Glide's placeholder in the cell; the cell, bound again as a reused one, lets go of it.
        posts.mListAdapter.onBindViewHolder(holder, 0);
        // The second bind on the same holder is how a recycled cell gets reused.
        posts.mListAdapter.onBindViewHolder(holder, 0);
        // Resources share a drawable's bitmap among the drawables made from the same resource. A
        // recycled placeholder bitmap would break every other view that shows it.
        Bitmap placeholder = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.noavatar_circle)).getBitmap();
        assertFalse(placeholder.isRecycled());
    }

    @Test
    public void forumAndMemberPagesBindTheirItems() {
        String forum = "{\"fid\":\"11\",\"name\":\"General chat\",\"fname\":\"General chat\",\"gid\":\"1\",\"isSub\":false}";
        // The nested GidAdapter and FidAdapter are static, so no fragment needs to be hosted for
        // them.
        bind("LeftForumTreeFragment groups", new LeftForumTreeFragment.GidAdapter(activity, one("{\"gid\":\"1\",\"name\":\"Talk\",\"forums\":[" + forum + "]}", TForumGroup.class)));
        bind("LeftForumTreeFragment forums", new LeftForumTreeFragment.FidAdapter(activity, one(forum, TForum.class)));
        ForumPickerFragment picker = host(ForumPickerFragment.newInstance("11"));
        bind("ForumPickerFragment groups", picker.new GidAdapter(activity, new ArrayList<>(Arrays.asList("Talk"))));
        bind("ForumPickerFragment forums", picker.new FidAdapter(activity, one(forum, TForum.class)));
        ContentActivity.ForumSelection selection = new ContentActivity.ForumSelection(item(forum, TForum.class), "General chat");
        ThreadFragment thread = host(ThreadFragment.newInstance(selection));
        bind("ThreadFragment sub-forums", thread.new SubForumAdapter(activity, one(forum, TForum.class)));
        MyVoteFragment votes = host(MyVoteFragment.newInstance());
        bind("MyVoteFragment", votes.new UserTopicVoteAdapter(activity, one(THREAD, TThread.class)));
        MyJoinedVoteFragment joined = host(MyJoinedVoteFragment.newInstance());
        bind("MyJoinedVoteFragment", joined.new UserTopicVoteAdapter(activity, one(THREAD, TThread.class)));
        String member = "{\"uid\":\"3\",\"username\":\"bob\",\"avatar\":\"\",\"is_vip\":\"0\",\"groupid\":\"10\",\"grouptitle\":\"Member\",\"total_follows\":\"4\"}";
        PMBuddyListFragment pmBuddies = host(PMBuddyListFragment.newInstance());
        bind("PMBuddyListFragment", pmBuddies.new BuddyAdapter(activity, R.layout.cell_my_buddy_list, one(member, TBuddy.class)));
        RankingFollowersFragment.FollowerRankingAdapter followers = new RankingFollowersFragment.FollowerRankingAdapter(activity);
        ArrayList<TFollowSectionItem> ranked = new ArrayList<>();
        // Four ranked members. The first three go into the first cell, and the fourth is bound at
        // position 1.
        for (int i = 0; i < 4; i++) ranked.add(item(member, TFollowSectionItem.class));
        followers.setData(ranked);
        bind("RankingFollowersFragment top three", followers, 0);
        bind("RankingFollowersFragment fourth", followers, 1);
        assertAllBound();
    }

    @Test
    public void menuAndCollectionPagesBindTheirItems() {
        MenuFragment menu = host(MenuFragment.newInstance());
        // Titles and icons are parallel lists of the same length.
        bind("MenuFragment", menu.new MenuItemAdapter(activity, new ArrayList<>(Arrays.asList("Bookmarks")),
                new ArrayList<>(Arrays.asList(R.drawable.noavatar_circle))));
        MyFootPrintFragment footPrint = host(MyFootPrintFragment.newInstance());
        bind("MyFootPrintFragment", footPrint.new ItemAdapter(activity, new ArrayList<>(Arrays.asList("Visited threads"))));
        StickerStoreFragment stickers = host(StickerStoreFragment.newInstance());
        bind("StickerStoreFragment", stickers.new ItemAdapter(one("{\"filename\":\"smile.png\",\"url\":\"http://www.forum.example/smile.png\"}", TSticker.class)));
        AchievementFragment achievements = host(AchievementFragment.newInstance("2", 1, "test"));
        AchievementFragment.AchievementAdapter badges = achievements.new AchievementAdapter(activity);
        // The items are set on the field after construction, since this adapter's constructor
        // takes only the context.
        badges.achievementList = one("{\"id\":\"1\",\"name\":\"First post\",\"on_icon\":\"\",\"off_icon\":\"\",\"achieved\":\"1\","
                + "\"progress_count\":\"1\",\"achieve_count\":\"1\",\"aim\":\"Write a post\"}", TAchievement.class);
        bind("AchievementFragment", badges);
        BanMemberFidsFragment.MyListAdapter bans = new BanMemberFidsFragment.MyListAdapter(activity);
        // Same pattern: data goes straight into the field.
        bans.data = one("{\"fid\":\"11\",\"fname\":\"General chat\",\"end_datetime_message_general\":\"until tomorrow\"}", TBanMemberFId.class);
        bind("BanMemberFidsFragment", bans);
        assertAllBound();
    }

    @Test
    public void theScreensListViewsBindTheirItems() {
        String forum = "{\"fid\":\"11\",\"name\":\"General chat\",\"fname\":\"General chat\",\"gid\":\"1\"}";
        // These views are built with the activity but never added to a window. Their list adapters
        // get null listeners, since nothing is clicked.
        HotSearchHistoryView history = new HotSearchHistoryView(activity, null);
        bind("HotSearchHistoryView", history.new ListAdapter(activity, new ArrayList<>(Arrays.asList("hello")), null, null));
        RecentlyVisitedFidsView visited = new RecentlyVisitedFidsView(activity);
        bind("RecentlyVisitedFidsView", visited.new ListAdapter(activity, one(forum, TVisitedForum.class), null, null));
        PostCreateFrequentForumsView frequent = new PostCreateFrequentForumsView(activity);
        bind("PostCreateFrequentForumsView", frequent.new ListAdapter(activity, one(forum, TForum.class), null, null));
        ForumPickerSearchResultView pickerResults = new ForumPickerSearchResultView(activity);
        bind("ForumPickerSearchResultView", pickerResults.new SuggestionListAdapter(one(forum, TForum.class), null));
        GifSearchKeyboardView gifs = new GifSearchKeyboardView(activity);
        String image = "{\"pid\":\"11\",\"full_path\":\"http://www.forum.example/a.gif\",\"thumb_path\":\"http://www.forum.example/a.gif\"}";
        bind("GifSearchKeyboardView", gifs.new ListAdapter(activity, "11", one(image, TImage.class), null));
        PostImageGridListView grid = new PostImageGridListView(activity);
        bind("PostImageGridListView", grid.new GridViewListAdapter(Arrays.asList("http://www.forum.example/a.png")));
        VoteView vote = new VoteView(activity);
        TPolloptions option = item("{\"polloptionid\":\"1\",\"polloptionvalue\":\"Yes\",\"votes\":\"2\",\"percent\":\"100\"}", TPolloptions.class);
        // One poll option with its color and index, bound in the cell_poll_option layout.
        bind("VoteView", vote.new VoteViewAdapter(activity, R.layout.cell_poll_option, Arrays.asList(new VoteView.PollItem(option, R.color.selected_orange, 0))));
        assertAllBound();
    }

    @Test
    public void writingAndPicturePagesBindTheirItems() {
        PostEditFragment edit = host(PostEditFragment.newInstance("11", 0, "7", "11", "1"));
        bind("PostEditFragment poll options", edit.new EditPollingOptionListAdapter(activity,
                one("{\"polloptionid\":\"1\",\"polloptionvalue\":\"Yes\"}", TPolloptions.class)));
        // An inner adapter declared on the shared post-writing base, reached through the edit
        // fragment.
        bind("PostReactBaseFragment poll options", edit.new PollingOptionListAdapter(activity, new ArrayList<>(Arrays.asList("Yes", "No")), 10, null));
        bind("MyShortCutSelectorFragment", new MyShortCutSelectorFragment.ForumListAdapter(activity, -1,
                one("{\"fid\":\"11\",\"name\":\"General chat\"}", TForum.class)));
        bind("RedeemDetailFragment", new RedeemDetailFragment.ItemAdapter(activity,
                one("{\"url\":\"http://www.forum.example/smile.png\",\"code\":\":)\"}", TSmiley.class), null, 64));
        // One image serves both the gallery fragment and its adapter.
        ArrayList<TImage> images = one("{\"pid\":\"11\",\"full_path\":\"http://www.forum.example/a.png\",\"thumb_path\":\"http://www.forum.example/a.png\"}", TImage.class);
        ImageGalleryModeFragment gallery = host(ImageGalleryModeFragment.newInstance(item(THREAD, TThread.class), images));
        bind("ImageGalleryModeFragment", gallery.new GalleryAdapter(activity, images));
        assertAllBound();
    }

    @Test
    public void homeSlidesPostPanelAndTutorialsBindTheirItems() {
        HomeFocusFragment focus = host(HomeFocusFragment.newInstance());
        ArrayList<TFocusTopic> slides = one(THREAD, TFocusTopic.class);
        // A second slide of message type "web" with HTML. Positions 0 and 1 then bind the two
        // slide kinds.
        slides.add(item("{\"tid\":\"8\",\"message_type\":\"web\",\"message\":\"<p>Hello</p>\"}", TFocusTopic.class));
        // The slides come with the server's focus list, and go in the list's header with the thread list.
        focus.mFocusTopics = slides;
        // wrapHeaderAdapter builds the header gallery from mFocusTopics, which is why those are
        // set first.
        focus.wrapHeaderAdapter(focus.mLayoutAdapter);
        bind("HomeFocusFragment slide", focus.mGalleryFeature.getAdapter(), 0);
        bind("HomeFocusFragment web slide", focus.mGalleryFeature.getAdapter(), 1);
        // The post list hands the panel its thread as the server sent it, with the forum's place.
        TThread thread = item(THREAD.replaceFirst("\\{", "{\"navigation\":{\"forum\":{\"fid\":\"11\",\"name\":\"General chat\"},"
                + "\"group\":{\"gid\":\"1\",\"name\":\"Talk\"}},"), TThread.class);
        PostListControlPanelFragment panel = host(PostListControlPanelFragment.newInstance(thread, null, false));
        bind("PostListControlPanelFragment functions", panel.mPanelFunctionAdapter);
        bind("PostListControlPanelFragment search", panel.new SearchPostListAdapter(activity, one(POST, TPost.class)));
        // The last entry "Clear" is bound at position 1, which is the list's end.
        PostListControlPanelFragment.SearchHistoryListAdapter history = panel.new SearchHistoryListAdapter(activity, Arrays.asList("hello", "Clear"));
        bind("PostListControlPanelFragment history", history, 0);
        bind("PostListControlPanelFragment history end", history, 1);
        TutorialManager tutorials = TutorialManager.getInstance(activity);
        bind("TutorialManager thread list", tutorials.new ThreadListTutorialAdapter());
        bind("TutorialManager view thread", tutorials.new ViewThreadTutorialAdapter());
        bind("TutorialManager tablet", tutorials.new TabletThreadListViewThreadTutorialAdapter());
        EarnPointsTutorial_ForumSelectionFragment tutorialForums = host(EarnPointsTutorial_ForumSelectionFragment.newInstance("11"));
        bind("EarnPointsTutorial_ForumSelectionFragment groups", tutorialForums.mGidAdapter);
        // The tutorial's own group (the third) is the one that can be picked: its forums show then.
        tutorialForums.gidListView.performItemClick(null, 2, 2);
        // After the click, the forum adapter holds the forums of the group that was picked.
        bind("EarnPointsTutorial_ForumSelectionFragment forums", tutorialForums.mFidAdapter);
        EarnPointsTutorial_PostlistFragment tutorialPosts = host(EarnPointsTutorial_PostlistFragment.newInstance(
                new EarnPointsTutorial_PostlistFragment.Tutor_NewPost("Hello", "Hi all")));
        tutorialPosts.mListAdapter.add(1, 1, one(POST, TPost.class));
        bind("EarnPointsTutorial_PostlistFragment", tutorialPosts.mListAdapter);
        // host is not wrapped by any bind, so this catch records a failure of these pages the same
        // way.
        try {
            host(TutorialTagUserFragment.newInstance());
            host(TutorialPostQuoteEntryFragment.newInstance());
        } catch (Throwable e) {
            fail("Tutorial pages", e);
        }
        assertAllBound();
    }

    @Test
    public void avatarMentionAndCoinsListsBindTheirItems() {
        AvatarDecorationFragment avatar = host(AvatarDecorationFragment.newInstance(null));
        TAvatarTab tab = item("{\"tab_id\":\"1\",\"tabtitle\":\"Hats\",\"tabavailable\":\"1\",\"overlaylist\":[{\"overlay_id\":\"2\","
                + "\"tab_id\":\"1\",\"overlayname\":\"Red hat\",\"overlayicon\":\"http://www.forum.example/attachment/overlay-2.png\"}]}", TAvatarTab.class);
        // The overlay adapter takes the tab together with its own overlay list.
        bind("AvatarDecorationFragment", avatar.new OverLayAdapter(tab, tab.getOverlayList()));
        UserNameTagFragment tags = host(UserNameTagFragment.newInstance(null));
        // The tag list is set on the field before the adapter is made.
        tags.userNameTagList = one("{\"uid\":\"3\",\"username\":\"bob\",\"avatar\":\"\",\"is_vip\":\"1\"}", TUserNameTag.class);
        bind("UserNameTagFragment", tags.new UserTagAdapter());
        MyCoinsIncomeFragment income = host(MyCoinsIncomeFragment.newInstance());
        // getCoinTransactionByDates groups the transactions by date into adapter rows. The day row
        // lands at position 0 and the coin row at position 1.
        income.adapter.data.addAll(income.getCoinTransactionByDates(one("{\"dateline\":\"1700000000\",\"dateline_time\":\"12:00\","
                + "\"reason\":\"New thread\",\"sign\":\"+\",\"value\":\"2\"}", CoinTransaction.class)));
        bind("MyCoinsIncomeFragment day", income.adapter, 0);
        bind("MyCoinsIncomeFragment coins", income.adapter, 1);
        assertAllBound();
    }
}

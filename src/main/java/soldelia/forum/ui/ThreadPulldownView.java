/*
 * Builds the pull-down panel of a thread list screen. It inflates one layout, wires its view-mode,
 * favourite, refresh, rules, thread-filter, forum multi-filter and sort controls, and forwards
 * each choice to the owning ThreadFragment and a ThreadPulldownListener. Thread-filter clicks
 * rewrite the TForumFilterOption returned by parent.getFilter() and then call the listener. Forum
 * checkboxes edit that same option through the adapter callback until the confirm button copies it
 * into the cached id and name sets and reloads. Forum choices come from a forum-details request,
 * so forumFilterOptions stays null until its callback stores a list.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.ForumFilterAdapter;
import soldelia.forum.app.GridSpacingItemDecoration;
import soldelia.forum.app.R;
import soldelia.forum.app.ThreadFragment;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumFilterOption;
import soldelia.forum.dto.TTypes;
import soldelia.forum.interfaces.ThreadPulldownListener;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumFilterManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PersonalizeManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

/**
 * The panel's views and filter state are public fields found once in the constructor. All of them
 * stay null if the constructor returns early, and the filter checkboxes, ivFilter and
 * forumFilterContainer also stay null outside the discuss-app branch.
 */
public class ThreadPulldownView extends FrameLayout {

    /**
     * Log tag passed to TUtil for the filter diagnostics written below.
     */
    public static final String TAG = ThreadPulldownView.class.getSimpleName();

    /**
     * Source of the filter option, forum ids, view mode and order label. It also receives
     * pullDownMenuLayerOnTouchListener calls. Handlers fetch the option again through getFilter()
     * on every click and change it through its setters.
     */
    public ThreadFragment parent;
    /**
     * Receives favourite, reload, dismiss, order and filter callbacks. The constructor does
     * nothing beyond setting both fields when this or parent is null.
     */
    public ThreadPulldownListener listener;

    // 下拉選單
    public View rlGalleryMode;
    /**
     * The row containers may be absent from the layout. In that case the constructor attaches the
     * mode click handlers to the checkboxes instead, and setViewMode skips the rows.
     */
    public View rlTextMode;
    /**
     * Both mode checkboxes only mirror the current mode. They are made non-clickable in the
     * constructor and set only by setViewMode.
     */
    public CheckBox cbGalleryMode;
    public CheckBox cbTextMode;
    /**
     * Shows the subscription state read once at construction time. setFavChecked lets the owner
     * overwrite it later.
     */
    public CheckBox cbFav;
    /**
     * Opens and closes the forum multi-filter list in the discuss app. tvFilter is looked up
     * inside it, so its label and enabled state follow the button.
     */
    public View filterButton;
    public TextView tvFilter;
    /**
     * Looked up only in the discuss-app branch. showForumFilterList and closeForumFilterList do
     * nothing while it is null.
     */
    public View forumFilterContainer;

    /**
     * Any and And act as an exclusive pair through their click handlers. isAndFilterChecked reads
     * only the And box.
     */
    public CheckBox cbFilterAny;
    public CheckBox cbFilterAnd;
    /**
     * The four thread checkboxes behave like a radio group. Each click handler checks its own box,
     * unchecks the other three, and then rewrites the filter.
     */
    public CheckBox cbThreadAll;
    public CheckBox cbThreadDigest;
    public CheckBox cbThreadPoll;
    public CheckBox cbThreadNeutral;
    /**
     * Grayed by a color filter in disableForumFilterBtn. The color filter is cleared again when
     * the filter button is re-enabled.
     */
    public ImageView ivFilter;
    /**
     * Toggled by filterButton clicks. It is forced false by disableForumFilterBtn and set true
     * whenever a restored or initial forum selection opens the list.
     */
    public boolean isForumFilterChecked = false;
    /**
     * The confirm button replaces these sets with the filter's ids and names. Digest, poll and
     * neutral clicks add to them, and unchecking a forum removes from them. Being HashSets,
     * duplicates collapse and the id and name sets are not index-aligned.
     * checkIfForumFilterDataValid purges "neutral" from both.
     */
    public HashSet<String> cachedForumFilter = new HashSet<>(); // forum selected
    public HashSet<String> cachedForumFilterName = new HashSet<>(); // forum selected
    /**
     * Replaced by the forum-details callback. Adapter positions reported to
     * onForumFilterCheckedListener index into this list.
     */
    public ArrayList<TTypes> forumFilterOptions; // forum contains

    /**
     * Label inside btnOrderBy that shows parent.getOrderByDisplayName(), and later whatever
     * setSortText passes.
     */
    public TextView tvSort;

    // favourite
    public View.OnClickListener favOnClickListener = new View.OnClickListener() {
        // Shared by rlFav, which is wired only in the discuss app, and cbFav. The checkbox still
        // flips its own checked state on click before the listener is told.
        @Override
        public void onClick(View v) {
            listener.onFavClick();
        }
    };


    /**
     * Used by both rlRefresh and imgRefresh. The listener reloads first and only then closes the
     * panel.
     */
    public View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.doReload();
            listener.dismissPanel();
        }
    };

    /**
     * Fetches forum details for parent.getMFid() on each click. It shows the forum's rules HTML in
     * a WebView inside a dialog, or a snackbar when the fetch fails.
     */
    public View.OnClickListener rulesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ForumDetailsManager.newInstance(getContext(), parent.getMFid(), new ForumDetailsManager.Callbacks() {
                @Override
                public void onInitDone(boolean success, TForum tForum, VolleyError error) {
                    // The callback can run after the fragment has left its activity. Returning
                    // here avoids building a dialog or snackbar without a host.
                    if(getContext() == null || !parent.isAdded()){
                        return;
                    }

                    // A failed request and a success with a null forum are handled the same way.
                    // The message comes from VolleyErrorHelper and is shown on the thread
                    // RecyclerView.
                    if(!success || tForum == null){
                        String msg = VolleyErrorHelper.getMessage(error, getContext().getApplicationContext());
                        Snackbar.make(parent.getRvThread(), msg, Snackbar.LENGTH_SHORT).show();
                    }else{
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setTitle(getResources().getString(R.string.xd_createPost_rule));

                        // Create WebView
                        WebView wv = new WebView(getContext());
                        // Returning true for every link keeps the WebView from navigating itself.
                        // Each URL is handed to NaviManager with the fragment's activity, unless
                        // the context is already gone.
                        wv.setWebViewClient(new WebViewClient(){
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if(getContext() == null){
                                    return true;
                                }
                                NaviManager.handleUrl(parent.getLifecycleActivity(), url, null, false);
                                return true;
                            }
                        });
                        // The rules string is rendered as UTF-8 HTML with no base URL, so relative
                        // links have nothing to resolve against.
                        wv.loadDataWithBaseURL(null, tForum.getRules(), "text/html", "utf-8", null);

                        alert.setView(wv);
                        alert.setNegativeButton(getContext().getString(R.string.xd_general_back), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
            });
        }
    };

    /**
     * Adapter callback for a single forum checkbox. It changes only the live filter, plus the
     * cached sets on uncheck. Nothing reloads until the confirm button is pressed.
     */
    public ForumFilterAdapter.OnForumCheckedChange onForumFilterCheckedListener = new ForumFilterAdapter.OnForumCheckedChange() {
        @Override
        public void onCheckedChanged(int position, boolean isChecked) {
            // Position -1 is ignored before it can index forumFilterOptions.
            if(position == -1){
                return ;
            }

            String fid = forumFilterOptions.get(position).getId();
            String fname = forumFilterOptions.get(position).getValue();
            TForumFilterOption filter = parent.getFilter();
            // Checking a forum sets its id and name on the filter. It then drops the all,
            // all-media and neutral labels and the "neutral" value, so a forum choice replaces
            // those placeholder selections.
            if(isChecked) {
                filter.setValue(fid);
                filter.setDisplayName(fname);
                // Remove Selected 全部 and 新聞圖輯
                filter.removeDisplayName(getContext().getString(R.string.xd_threadList_filter_all));
                filter.removeDisplayName(getContext().getString(R.string.xd_threadList_filter_allmedia));
                // Remove Selected 標記為中立
                filter.removeValue("neutral");
                filter.removeDisplayName(getContext().getString(R.string.xd_threadList_filter_neutral));
            }else{
                // Unchecking also removes the forum from the cached sets. Otherwise a later All or
                // Neutral click would restore it from the cache.
                filter.removeValue(fid);
                filter.removeDisplayName(fname);

                cachedForumFilter.remove(fid);
                cachedForumFilterName.remove(fname);

                // Once the last forum name is gone, the label falls back. Example: one forum
                // checked and then unchecked leaves an empty display name. With Neutral unchecked
                // the label becomes all-media for a news forum id, otherwise all. With Neutral
                // checked, the type is set false and the thread mode "neutral".
                if(TextUtils.isEmpty(filter.getDisplayName())){
                    if(cbThreadNeutral.isChecked()){ //focus recommend button
                        filter.setType(false);
                        filter.setThreadMode("neutral");
                        filter.setDisplayName(getContext().getString(R.string.xd_threadList_filter_neutral));
                    }else {
                        filter.setDisplayName(getContext().getString(AppUtil.isDiscussNewsFid(parent.getMFid()) ? R.string.xd_threadList_filter_allmedia : R.string.xd_threadList_filter_all));
                    }
                }
            }
        }
    };

    /**
     * Every listener is attached here, and the filter checkboxes are set from the fragment's
     * current filter. The constructor also starts the forum-details request whose callback fills
     * the forum grid.
     */
    public ThreadPulldownView(Context context, ThreadFragment p, ThreadPulldownListener l){
        super(context);

        parent = p;
        listener = l;

        // With a null fragment or listener the panel stays empty, and every view field remains
        // null.
        if(parent == null || listener == null){
            return;
        }

        // init UI
        FrameLayout.inflate(getContext(), R.layout.panel_thread_list, this);

        // 版面設定: TEXT_MODE / GALLERY_MODE
        rlGalleryMode = findViewById(R.id.rlGalleyMode);
        // setViewMode dereferences both checkboxes, so it may only run after both lookups below.
        rlTextMode = findViewById(R.id.rlTextMode);
        cbGalleryMode = findViewById(R.id.cbGalleryMode);
        cbTextMode = findViewById(R.id.cbTextMode);
        setViewMode(parent.mViewMode);

        // make checkbox non-clickable
        cbGalleryMode.setClickable(false);
        // Both boxes are non-clickable so that taps land on their rows. When a row is missing, the
        // checkbox gets its own click listener, and View.setOnClickListener makes it clickable
        // again.
        cbTextMode.setClickable(false);

        // Each mode handler posts ContentActivity.ViewModeMsg on the default EventBus, with 1 for
        // gallery and 0 for text. It then updates local selection, logs the event and closes the
        // panel.
        if (rlGalleryMode != null) {
            rlGalleryMode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ContentActivity.ViewModeMsg(1));
                    setViewMode(1);
                    GAHelper.log_click_on_graphic_mode_event(getContext());
                    if(listener != null) {
                        listener.dismissPanel();
                    }
                }
            });
        }
        else {
            // Fallback for layouts without a gallery row. It behaves exactly like the row handler
            // above.
            cbGalleryMode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ContentActivity.ViewModeMsg(1));
                    setViewMode(1);
                    GAHelper.log_click_on_graphic_mode_event(getContext());
                    if(listener != null) {
                        listener.dismissPanel();
                    }
                }
            });
        }
        if (rlTextMode != null) {
            rlTextMode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ContentActivity.ViewModeMsg(0));
                    setViewMode(0);
                    GAHelper.log_click_on_text_mode_event(getContext());
                    if(listener != null) {
                        listener.dismissPanel();
                    }
                }
            });
        }
        else {
            // Fallback for layouts without a text row. It posts mode 0 like the row handler.
            cbTextMode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ContentActivity.ViewModeMsg(0));
                    setViewMode(0);
                    GAHelper.log_click_on_text_mode_event(getContext());
                    if(listener != null) {
                        listener.dismissPanel();
                    }
                }
            });
        }

        // fav
        RelativeLayout rlFav = findViewById(R.id.rlFav);
        cbFav = findViewById(R.id.cbFav);

        // The row container is wired only in the discuss app. The checkbox is wired in every case.
        if(rlFav != null && AppUtil.isDiscussApp()) {
            rlFav.setOnClickListener(favOnClickListener);
        }
        cbFav.setOnClickListener(favOnClickListener);
        // Subscription state is read only here. Later changes reach the checkbox only through
        // setFavChecked.
        boolean isFav = PersonalizeManager.getInstance(getContext()).isFidSubscribed(parent.getMFid());
        cbFav.setChecked(isFav);

        // refresh
        RelativeLayout rlRefresh = findViewById(R.id.rlRefresh);
        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        // Same pattern as favourite: the row is wired only in the discuss app, and the icon
        // always.
        if(rlRefresh != null && AppUtil.isDiscussApp()) {
            rlRefresh.setOnClickListener(refreshOnClickListener);
        }
        imgRefresh.setOnClickListener(refreshOnClickListener);

        // rules
        RelativeLayout rlRules = findViewById(R.id.rlRules);
        ImageView imgRules = findViewById(R.id.imgRules);
        // Same pattern: the rules row is wired only in the discuss app, and the rules icon always.
        if(rlRules != null && AppUtil.isDiscussApp()) {
            rlRules.setOnClickListener(rulesOnClickListener);
        }
        imgRules.setOnClickListener(rulesOnClickListener);

        // filter
        filterButton = findViewById(R.id.btnFilter);
        tvFilter = filterButton.findViewById(R.id.tvFilter);
        // This label is the filter's display name. In the discuss app it is overwritten below with
        // the multiple-filter title.
        if(parent != null && parent.getFilter() != null) {
            tvFilter.setText(parent.getFilter().getDisplayName());
        }
        // Forum and thread filtering exist only in the discuss app. The else branch just sends
        // filter button clicks to onFilterClickUWants, leaving the thread checkboxes, ivFilter and
        // the forum container null.
        if (AppUtil.isDiscussApp()) {
            forumFilterContainer = findViewById(R.id.forumFilterContainer);

            //below for forum filter
            cbFilterAny     = findViewById(R.id.cbFilterAny);
            cbFilterAnd     = findViewById(R.id.cbFilterAnd);
            cbThreadAll     = findViewById(R.id.cbThreadFilterAll);
            cbThreadDigest  = findViewById(R.id.cbThreadFilterDigest);
            cbThreadPoll    = findViewById(R.id.cbThreadFilterPoll);
            cbThreadNeutral = findViewById(R.id.cbThreadFilterNeutral);
            ivFilter = findViewById(R.id.imgFilter);

            // forum filter confirm
            View.OnClickListener onFilterConfirm = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm commits the live selection. The cached sets are replaced with copies
                    // of the filter's values and names, "neutral" is purged, the panel closes, and
                    // type and thread mode are recomputed before the reload.
                    TForumFilterOption filter = parent.getFilter();

                    cachedForumFilter.clear();
                    cachedForumFilter.addAll(filter.cloneValue());
                    cachedForumFilterName.clear();
                    cachedForumFilterName.addAll(filter.cloneDisplayName());

                    checkIfForumFilterDataValid("btnFilterConfirm");

                    // dismiss the panel after clicking the confirm button
                    listener.dismissPanel();
                    // The type is true only for a real forum selection. Example: value "neutral"
                    // or "" gives false, and any other non-empty value gives true. The thread mode
                    // follows the Neutral checkbox, not the value.
                    filter.setType(!TextUtils.isEmpty(filter.getValue()) && !"neutral".equals(filter.getValue()));
                    if(cbThreadNeutral.isChecked()){
                        filter.setThreadMode("neutral");
                    }else{
                        filter.setThreadMode(null);
                    }
                    listener.doReload(); // reload to refresh

                    GAHelper.log_filter_btn_clicked_event(getContext(), filter.getDisplayName());
                }
            };
            findViewById(R.id.btnFilterConfirm).setOnClickListener(onFilterConfirm);

            // Filter Thread Checkboxes
            final String NEUTRAL = "neutral";
            // In a news forum the All box uses the centered background and the all-media text.
            if(cbThreadAll != null){
                if(AppUtil.isDiscussNewsFid(parent.getMFid())){
                    cbThreadAll.setBackgroundResource(R.drawable.panel_btn_filter_center);
                    cbThreadAll.setText(R.string.xd_threadList_filter_allmedia);
                }

                // All clears the filter. If forum options are loaded, it re-enables the forum
                // button and restores the cached forum selection, or falls back to the neutral or
                // all label when the cache is empty. Without options it disables the forum button.
                cbThreadAll.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        cbThreadNeutral.setChecked(false);
                        cbThreadDigest.setChecked(false);
                        cbThreadPoll.setChecked(false);
                        cbThreadAll.setChecked(true);
                        String type = "";

                        TForumFilterOption filter = parent.getFilter();
                        String threadMode = null;
                        filter.removeAll();
                        // Enable Forum Filter Button when clicking "全部" allow user tick some forums
                        if (forumFilterOptions != null && forumFilterOptions.size() > 0) {
                            // Digest and poll disable the button and gray its icon. This undoes
                            // that before a restore.
                            if (!filterButton.isEnabled())
                            {
                                filterButton.setEnabled(true);
                                tvFilter.setEnabled(true);
                                tvFilter.setSelected(false);
                                ivFilter.clearColorFilter();
                                ivFilter.setSelected(false);
                            }

                            // The cache must not carry "neutral" into filter.addAll, so it is
                            // purged first.
                            checkIfForumFilterDataValid("openForumFilterList");
                            TUtil.log(TAG, String.format("openForumFilterList(%s) openForumFilterList: %s", type, GsonHelper.getGson().toJson(cachedForumFilter)));

                            //open forum filter
                            if (cachedForumFilter.size() > 0) {
                                //last selected forum is neutral
                                threadMode = NEUTRAL.equals(type) ? NEUTRAL : null;
                                filter.setType(true);
                                filter.setThreadMode(threadMode);
                                filter.addAll(cachedForumFilter, cachedForumFilterName);
                            }else {
                                // Neutral was unchecked a few lines above in this handler, so this
                                // path sets the all or all-media label.
                                if(cbThreadNeutral != null && cbThreadNeutral.isChecked()){ //focus recommend button
                                    filter.setType(false);
                                    filter.setThreadMode(NEUTRAL);
                                    filter.setDisplayName(getContext().getString(R.string.xd_threadList_filter_neutral));
                                }else{
                                    filter.setType(false);
                                    filter.setThreadMode(null);
                                    filter.setDisplayName(getContext().getString(AppUtil.isDiscussNewsFid(parent.getMFid()) ? R.string.xd_threadList_filter_allmedia : R.string.xd_threadList_filter_all));
                                }
                            }

                            //set scrollview no touch listener both forumfilterlayer and pullDownMenuLayer
                            parent.pullDownMenuLayerOnTouchListener(false);
                            //show filter forum list and change forum filter button states on if value text not empty and not neutral type
                            if (filter.getValue().length() >0 && !NEUTRAL.equals(filter.getValue())) {
                                // A non-empty, non-neutral value means cached forums were
                                // restored. In that case the button is marked selected and the
                                // forum list slides in.
                                isForumFilterChecked = true;
                                filterButton.setSelected(true);
                                tvFilter.setSelected(true);
                                ivFilter.setSelected(true);
                                showForumFilterList();
                            }
                        } else {
                            disableForumFilterBtn();
                        }

                        // All turns the neutral white-list mode off for news forum ids. The
                        // Neutral handler turns it on.
                        if(AppUtil.isDiscussNewsFid(parent.getMFid())){
                            ForumFilterManager.setFilterNeutralWhiteListModeEnabled(getContext(), parent.getMFid(), false);
                        }
                        GAHelper.log_filter_btn_clicked_event(getContext(), getContext().getString(AppUtil.isDiscussNewsFid(parent.getMFid()) ? R.string.xd_threadList_filter_allmedia : R.string.xd_threadList_filter_all));
                        // Thread-filter handlers end with onFilterOptionClick. The refresh and
                        // confirm buttons use doReload instead.
                        listener.onFilterOptionClick(); // refresh threads
                    }
                });
            }
            // Filter Thread Checkboxes
            if(cbThreadDigest != null){
                // Digest saves any multi-forum selection into the cache before clearing the
                // filter. It then sets the value "digest" with type false and no thread mode,
                // disables the forum button, restores touch on the menu layer and closes the list.
                cbThreadDigest.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        TForumFilterOption filter = parent.getFilter();
                        cbThreadAll.setChecked(false);
                        cbThreadPoll.setChecked(false);
                        cbThreadNeutral.setChecked(false);
                        cbThreadDigest.setChecked(true);
                        // Only a filter reporting multiple ids is merged into the cache. Because
                        // this uses addAll, entries cached earlier also remain.
                        if(filter.isMultipleIds()) {
                            cachedForumFilter.addAll(filter.cloneValue());
                            cachedForumFilterName.addAll(filter.cloneDisplayName());
                        }
                        filter.removeAll();
                        filter.setType(false);
                        filter.setThreadMode(null);
                        filter.setValue("digest");
                        filter.setDisplayName(getContext().getString(R.string.xd_threadList_filter_digest));
                        filterButton.setEnabled(false);

                        //disable filterbutton and multiple choosing layout
                        disableForumFilterBtn();

                        //remove gray filter
                        parent.pullDownMenuLayerOnTouchListener(true);
                        closeForumFilterList();
                        GAHelper.log_filter_btn_clicked_event(getContext(), getContext().getString(R.string.xd_threadList_filter_digest));
                        listener.onFilterOptionClick(); // refresh threads
                    }
                });
            }
            if(cbThreadPoll != null){
                // Poll follows the same steps as Digest, with value "poll" and the poll label.
                cbThreadPoll.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        TForumFilterOption filter = parent.getFilter();
                        cbThreadAll.setChecked(false);
                        cbThreadDigest.setChecked(false);
                        cbThreadNeutral.setChecked(false);
                        cbThreadPoll.setChecked(true);
                        if(filter.isMultipleIds()) {
                            cachedForumFilter.addAll(filter.cloneValue());
                            cachedForumFilterName.addAll(filter.cloneDisplayName());
                        }
                        filter.removeAll();
                        filter.setType(false);
                        filter.setThreadMode(null);
                        filter.setValue("poll");
                        filter.setDisplayName(getContext().getString(R.string.xd_threadList_filter_poll));

                        //disable filterbutton and multiple choosing layout
                        disableForumFilterBtn();

                        //remove gray filter
                        parent.pullDownMenuLayerOnTouchListener(true);
                        closeForumFilterList();
                        GAHelper.log_filter_btn_clicked_event(getContext(), getContext().getString(R.string.xd_threadList_filter_poll));
                        listener.onFilterOptionClick(); // refresh threads
                    }
                });
            }
            if(cbThreadNeutral != null) {
                // The Neutral box is shown and wired only when getFid() is a news forum id.
                // Otherwise it is hidden and its click listener removed.
                if (AppUtil.isDiscussNewsFid(parent.getFid())) {
                    cbThreadNeutral.setVisibility(VISIBLE);
                    cbThreadNeutral.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TForumFilterOption filter = parent.getFilter();
                            cbThreadAll.setChecked(false);
                            cbThreadPoll.setChecked(false);
                            cbThreadDigest.setChecked(false);
                            cbThreadNeutral.setChecked(true);
                            if(filter.isMultipleIds()) {
                                cachedForumFilter.addAll(filter.cloneValue());
                                cachedForumFilterName.addAll(filter.cloneDisplayName());
                            }

                            // Because type is NEUTRAL, a restored cache below sets the thread mode
                            // "neutral". Example: cached {a} gives type true, thread mode neutral,
                            // and value a.
                            String type = NEUTRAL;
                            String threadMode = null;
                            filter = parent.getFilter();
                            filter.removeAll();
                            if (forumFilterOptions != null && forumFilterOptions.size() > 0) {
                                if (!filterButton.isEnabled())
                                {
                                    filterButton.setEnabled(true);
                                    tvFilter.setEnabled(true);
                                    tvFilter.setSelected(false);
                                    ivFilter.clearColorFilter();
                                    ivFilter.setSelected(false);
                                }

                                checkIfForumFilterDataValid("openForumFilterList");
                                TUtil.log(TAG, String.format("openForumFilterList(%s) openForumFilterList: %s", type, GsonHelper.getGson().toJson(cachedForumFilter)));

                                //open forum filter
                                if (cachedForumFilter.size() > 0) {
                                    //last selected forum is neutral
                                    threadMode = NEUTRAL.equals(type) ? NEUTRAL : null;
                                    filter.setType(true);
                                    filter.setThreadMode(threadMode);
                                    filter.addAll(cachedForumFilter, cachedForumFilterName);
                                }else {
                                    // This box was checked a few lines above, so an empty cache
                                    // always takes the neutral branch here.
                                    if(cbThreadNeutral != null && cbThreadNeutral.isChecked()){ //focus recommend button
                                        filter.setType(false);
                                        filter.setThreadMode(NEUTRAL);
                                        filter.setDisplayName(getContext().getString(R.string.xd_threadList_filter_neutral));
                                    }else{
                                        filter.setType(false);
                                        filter.setThreadMode(null);
                                        filter.setDisplayName(getContext().getString(AppUtil.isDiscussNewsFid(parent.getMFid()) ? R.string.xd_threadList_filter_allmedia : R.string.xd_threadList_filter_all));
                                    }
                                }

                                //set scrollview no touch listener both forumfilterlayer and pullDownMenuLayer
                                parent.pullDownMenuLayerOnTouchListener(false);
                                //show filter forum list and change forum filter button states on if value text not empty and not neutral type
                                if (filter.getValue().length() >0 && !NEUTRAL.equals(filter.getValue())) {
                                    isForumFilterChecked = true;
                                    filterButton.setSelected(true);
                                    tvFilter.setSelected(true);
                                    ivFilter.setSelected(true);
                                    showForumFilterList();
                                }
                            } else {
                                disableForumFilterBtn();
                            }

                            if (AppUtil.isDiscussNewsFid(parent.getMFid())) {
                                // Neutral turns the white-list mode on for news forum ids. The All
                                // handler turns it off.
                                ForumFilterManager.setFilterNeutralWhiteListModeEnabled(getContext(), parent.getMFid(), true);
                            }

                            GAHelper.log_filter_btn_clicked_event(getContext(), getContext().getString(R.string.xd_threadList_filter_neutral));
                            listener.onFilterOptionClick(); // refresh threads
                        }
                    });
                } else {
                    cbThreadNeutral.setVisibility(GONE);
                    cbThreadNeutral.setOnClickListener(null);
                }
            }

            if (cbFilterAny != null) {
                // Any starts checked. The discuss-app block near the end of the constructor then
                // overwrites both boxes from the forum selection's isAndFilter.
                updateCheckboxForumFilter(cbFilterAny, true);

                cbFilterAny.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Clicking an already checked box keeps it checked, because both states
                        // are set explicitly rather than toggled.
                        cbFilterAny.setChecked(true);
                        cbFilterAnd.setChecked(false);
                    }
                });
            }

            if (cbFilterAnd != null) {
                cbFilterAnd.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        cbFilterAny.setChecked(false);
                        cbFilterAnd.setChecked(true);
                    }
                });
            }

            if (parent != null && parent.getFilter() != null) {
                // The type is reset to false when the panel is built. Later filterButton clicks
                // set it to match isForumFilterChecked.
                parent.getFilter().setType(false);
            }

            // The multi-filter title replaces the display name set a few lines earlier.
            tvFilter.setText(getContext().getString(R.string.xd_threadList_multiple_filter_title));

            // filter button
            filterButton.setOnClickListener(new OnClickListener() {
                // Each click flips isForumFilterChecked and mirrors it into the filter type,
                // menu-layer touch handling and the selected states. The list opens only when the
                // flag is on and options exist. Example: before the forum details arrive, the flag
                // still flips but the list is closed.
                @Override
                public void onClick(View v) {
                    if(parent == null || parent.getFilter() == null){
                        return;
                    }

                    TForumFilterOption filter = parent.getFilter();
                    boolean emptyForumFilter = forumFilterOptions == null || forumFilterOptions.size() == 0;

                    isForumFilterChecked = !isForumFilterChecked;
                    if (isForumFilterChecked) {
                        filter.setType(true);
                        parent.pullDownMenuLayerOnTouchListener(false);
                        filterButton.setSelected(true);
                        tvFilter.setSelected(true);
                        ivFilter.setSelected(true);
                        ivFilter.clearColorFilter();
                    } else {
                        filter.setType(false);
                        parent.pullDownMenuLayerOnTouchListener(true);
                        filterButton.setSelected(false);
                        tvFilter.setSelected(false);
                        ivFilter.setSelected(false);
                    }

                    if(isForumFilterChecked && !emptyForumFilter){
                        showForumFilterList();
                    }else{
                        closeForumFilterList();
                    }
                }
            });

            //list checkbox and confirm button
            RecyclerView rvForumFilter = findViewById(R.id.rvForumFilter);
            // The adapter receives setSelectedForum from the end of this constructor and
            // setFilterTypes from the details callback. Their order depends on when that callback
            // runs.
            final ForumFilterAdapter adapter = new ForumFilterAdapter(onForumFilterCheckedListener);
            // The spinner is hidden on both outcomes, unless the fragment has already been
            // detached.
            final View progress = findViewById(R.id.progress);
            if(progress != null){
                progress.setVisibility(View.VISIBLE);
            }
            // This request uses getFid(), while the rules button queries getMFid().
            ForumDetailsManager.newInstance(getContext(), parent.getFid(), new ForumDetailsManager.Callbacks() {
                @Override
                public void onInitDone(boolean success, TForum mForum, VolleyError error) {
                    if(success) {
                        if(!parent.isAdded()) {
                            return;
                        }

                        if(progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        if(mForum != null && mForum.getThreadType() != null) {
                            // An empty type list disables the forum button, closes the list and
                            // leaves the grid without a layout manager or adapter.
                            forumFilterOptions = mForum.getThreadType().getTypes();
                            if (forumFilterOptions.size() == 0) {
                                //If forum filter option is not exist, disable button and close forum filter list if is appearing
                                disableForumFilterBtn();
                                closeForumFilterList();
                                return;
                            }
                            // set the gridLayoutManager as spanCount of 4 on portrait tablet
                            GridLayoutManager gridLayoutManager;
                            // Portrait tablets get 4 columns plus a spacing decoration. Any other
                            // device gets 3 columns. Orientation is read when the callback runs,
                            // not when the panel is built.
                            boolean isPortraitTablet = DeviceUtil.isTablet(getContext()) && DeviceUtil.isPortraitMode(getContext());

                            if(isPortraitTablet){
                                gridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
                                // set an item decoration for unifying the paddings between cells
                                int spacingBetweenCells = getResources().getDimensionPixelSize(R.dimen.thread_pull_down_menu_list_cell_spacing);
                                rvForumFilter.addItemDecoration(new GridSpacingItemDecoration(4, spacingBetweenCells, false));
                            }else{
                                gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
                            }

                            if(rvForumFilter != null){
                                rvForumFilter.setLayoutManager(gridLayoutManager);
                                rvForumFilter.setAdapter(adapter);
                                adapter.setFilterTypes(forumFilterOptions);
                                // The maximum is parsed with NumberUtil.parseInt, passing -1 as
                                // the fallback argument.
                                adapter.setMaxFilter(NumberUtil.parseInt(mForum.getThreadType().getMaxFilter(), -1));
                            }
                        }
                    }else{
                        if(!parent.isAdded()) {
                            return;
                        }

                        if(progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        // A failure without an error object only hides the spinner.
                        if(error != null) {
                            AppUtil.showSimpleErrorDialog(getContext(), error);
                        }
                    }
                }
            });

            if(AppUtil.isDiscussApp()) {
                // Any and And start from the forum selection's isAndFilter, so exactly one of the
                // two is checked.
                updateCheckboxForumFilter(cbFilterAny, !parent.getForumSelection().getForum().isAndFilter());
                updateCheckboxForumFilter(cbFilterAnd, parent.getForumSelection().getForum().isAndFilter());

                String filterType = "";
                String threadMode = null;
                if(parent != null && parent.getFilter() != null) {
                    // The initial checkbox follows the current filter. Example: value "digest"
                    // selects Digest, and value "a,b" selects All, pre-selects forums {a, b} and
                    // opens the list. An empty value with thread mode "neutral" selects Neutral,
                    // and anything else selects All.
                    filterType = parent.getFilter().getValue();
                    threadMode = parent.getFilter().getThreadMode();
                }

                TUtil.logError(TAG, String.format("setFilterUI() default filterType:[%s] threadMode:[%s]", filterType, threadMode));
                if (filterType != null && !filterType.isEmpty()) {
                    if (filterType.equals("digest")) {
                        updateCheckboxForumFilter(cbThreadDigest, true);
                    } else if (filterType.equals("poll")) {
                        updateCheckboxForumFilter(cbThreadPoll, true);
                    } else {
                        updateCheckboxForumFilter(cbThreadAll, true);
                        //enable forum selection
                        filterButton.setEnabled(true);
                        isForumFilterChecked = true;
                        filterButton.setSelected(isForumFilterChecked);
                        tvFilter.setSelected(isForumFilterChecked);

                        HashSet<String> selectedForums = new HashSet<>();
                        // A comma-separated value is split into separate ids, and a single id is
                        // added whole.
                        if(filterType.contains(",")) {
                            selectedForums.addAll(Arrays.asList(filterType.split(",")));
                        }else{
                            selectedForums.add(filterType);
                        }
                        adapter.setSelectedForum(selectedForums);

                        //show forum filter list
                        showForumFilterList();
                    }
                } else if (NEUTRAL.equals(threadMode)){
                    updateCheckboxForumFilter(cbThreadNeutral, true);
                } else {
                    updateCheckboxForumFilter(cbThreadAll, true);
                }
            }
        } else {
            // Outside the discuss app, filtering is handled entirely by the listener.
            filterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFilterClickUWants();
                }
            });
        }

        // 發文排列設定
        View btnOrderBy = findViewById(R.id.btnOrderBy);
        // The sort label starts as the parent's order name. Clicks go straight to the listener.
        tvSort = btnOrderBy.findViewById(R.id.tvOrderBy);
        tvSort.setText(parent.getOrderByDisplayName());
        btnOrderBy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderClick();
            }
        });
    }

    /**
     * A viewMode of 0 selects text mode, and any other value selects gallery. Rows are updated
     * only if present, but both checkboxes must already be non-null.
     */
    final void setViewMode(int viewMode) {
        // 0 is text mode, anything else gallery mode
        if (viewMode == 0) {
            if (rlGalleryMode != null) {
                rlGalleryMode.setSelected(false);
            }
            cbGalleryMode.setChecked(false);

            if (rlTextMode != null) {
                rlTextMode.setSelected(true);
            }
            cbTextMode.setChecked(true);
        } else {
            if (rlGalleryMode != null) {
                rlGalleryMode.setSelected(true);
            }
            cbGalleryMode.setChecked(true);

            if (rlTextMode != null) {
                rlTextMode.setSelected(false);
            }
            cbTextMode.setChecked(false);
        }
    }

    /**
     * Removes the "neutral" id and the neutral label from the cached sets. The caller string is
     * used only in the log line. It does nothing without a context.
     */
    public final void checkIfForumFilterDataValid(String caller){
        if(getContext() == null){
            return;
        }

        // The name is removed using the same localized neutral label that the thread handlers
        // store.
        if(cachedForumFilter != null && cachedForumFilterName != null && cachedForumFilter.contains("neutral")){
            TUtil.logError(TAG, String.format("<%s> cachedForumFilter contains [neutral]!! cachedForumFilter: %s\n", caller, GsonHelper.getGson().toJson(cachedForumFilter)));
            cachedForumFilter.remove("neutral");
            cachedForumFilterName.remove(getContext().getString(R.string.xd_threadList_filter_neutral));
        }
    }

    /***
     * Close forum multiple filtering list
     */
    public final void closeForumFilterList() {
        // Does nothing when the container is missing or already gone. Otherwise it hides the
        // container and starts the slide-down animation on it.
        if(forumFilterContainer == null){
            return;
        }

        if(forumFilterContainer.getVisibility() == GONE) {
            return;
        }

        Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_from_bottom);
        forumFilterContainer.setVisibility(GONE);
        forumFilterContainer.startAnimation(slideInAnimation);
    }

    /**
     * Resets only button state and never touches the filter or the list. ivFilter is found only in
     * the discuss-app branch, so this needs that branch.
     */
    public final void disableForumFilterBtn(){
        isForumFilterChecked = false;
        filterButton.setEnabled(false);
        filterButton.setSelected(false); // ungray forum filter button for all unselected
        tvFilter.setEnabled(false);
        ivFilter.setSelected(false);
        ivFilter.setColorFilter(ContextCompat.getColor(getContext(), R.color.pull_down_menu_filter_border)); // gray ☑
    }

    /**
     * Returns false when the And box is missing, as it is outside the discuss app.
     */
    public boolean isAndFilterChecked() {
        if(cbFilterAnd != null) {
            return cbFilterAnd.isChecked();
        }else {
            return false;
        }
    }

    /**
     * Null-guarded so the owner can call it even on a panel that was never inflated.
     */
    public void setFavChecked(boolean checked){
        if(cbFav != null) {
            cbFav.setChecked(checked);
        }
    }

    /**
     * The owner updates the filter label through this, for example after a filter choice.
     */
    public void setFilterText(String filteredName) {
        if(tvFilter != null) {
            tvFilter.setText(filteredName);
        }
    }

    /**
     * The owner updates the sort label here after an order change.
     */
    public void setSortText(String orderByName){
        if(tvSort != null) {
            tvSort.setText(orderByName);
        }
    }

    /***
     * Show forum multiple filtering list
     */
    public final void showForumFilterList(){
        // Does nothing when the container is missing or already visible. Otherwise it shows the
        // container and starts the slide-up animation.
        if(forumFilterContainer == null){
            return;
        }

        if(forumFilterContainer.getVisibility() == VISIBLE){
            return;
        }

        Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_from_bottom);
        forumFilterContainer.setVisibility(VISIBLE);
        forumFilterContainer.startAnimation(slideOutAnimation);
    }

    /**
     * setChecked does not fire OnClickListener, so initial state set here neither rewrites the
     * filter nor reloads.
     */
    public final void updateCheckboxForumFilter(CheckBox checkBox, boolean isChecked){
        if(checkBox == null){
            return;
        }
        checkBox.setChecked(isChecked);
    }
}

/*
 * Full-screen dialog that lets the user pick a forum to post in: a left list of forum groups, a
 * right list of the chosen group's forums each followed by its subforums, and, when
 * Feature.ENABLE_CREATE_POST_ENHANCEMENT is on, a search box with suggestions and a frequently
 * used forums panel. onViewCreated loads the group tree from ForumTreeManager's cache or, when
 * there is none, from TPhoneService. onStart then preselects the group holding the fid from the
 * arguments by calling the group click listener directly. Forum-row taps, suggestion taps and
 * ActionForumSelectedMsg events on EventBus all end in selectForum, which records history, posts
 * PostCreateFragment.ActionForumSelectedMsg and dismisses. Selection state lives in static fields
 * shared by every instance, and newInstance resets them.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.dto.TAllForumsTreeWrapper;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.ForumPickerSearchResultView;
import soldelia.forum.ui.PostCreateFrequentForumsView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.PostCreateFrequentForumsManager;
import soldelia.forum.util.TUtil;

import unnamed.SearchSuggestionRunnable;

public class ForumPickerFragment extends FullScreenDialogFragment {
    /** Constant **/
    public static final String TAG = ForumPickerFragment.class.getSimpleName();


    /** Variable **/
    public ArrayList<TForumGroup> forumGroup = new ArrayList<TForumGroup>();
    /**
     * Forums of the group last clicked, before redirect filtering and subforum expansion.
     */
    public ArrayList<TForum> forum = new ArrayList<TForum>();
    /**
     * Scratch list reused for each forum's subforums while a group click builds the right list.
     */
    public ArrayList<TForum> subForum = new ArrayList<TForum>();
    /**
     * Same list object the current FidAdapter shows, assigned in its constructor, so a position
     * from fidListView indexes the tapped forum in the fid click listener.
     */
    public ArrayList<TForum> transferForum = new ArrayList<TForum>();
    /**
     * Display names of the group rows, appended in forumGroup order.
     */
    public ArrayList<String> gid_array = new ArrayList<String>();
    public ArrayList<TForum> fid_array = new ArrayList<TForum>();
    /**
     * Static selection state, read by both adapters to decide which row to highlight; newInstance
     * resets it to null and -1, and -1 in mLastGidPosition means no group row is known yet.
     */
    public static String mSelectedGid = null;
    public static String mSelectedFid = null;
    public static String mSelectedGidName = null;
    public static int mLastGidPosition = -1;
    public static long mLastGidId = -1;
    public static int mLastFidPosition = -1;
    public FidAdapter mFidAdapter;
    public GidAdapter mGidAdapter;
    public ImageView cancel;

    public ListView gidListView;
    public ListView fidListView;

    // Post Create Enhancement
    public ViewGroup mLoSearchView;
    public ViewGroup mLoPostCreateFrequentForums;
    public PostCreateFrequentForumsView mPostCreateFrequentForumsView;
    public ViewGroup mLoSearchSuggestion;
    public ForumPickerSearchResultView mForumPickerSearchResultView;
    /**
     * Read from the arguments; when true the post-permission checks are skipped in the forum list,
     * its click listener and the suggestion search, and the frequent forums panel is hidden.
     */
    public boolean isAdminMod = false;
    public static final String KEY_IS_ADMIN_MOD = "KEY_IS_ADMIN_MOD";
    public static final String KEY_FID = "fid";
    /**
     * Source labels passed to selectForum and used as the tracking label; only
     * SELECT_FROM_SUGGESTION also makes selectForum log the typed query.
     */
    public static final String SELECT_FROM_FORUM_PICKER = "fid_picker_list";
    public static final String SELECT_FROM_HISTORY = "fid_picker_history";
    public static final String SELECT_FROM_SUGGESTION = "fid_picker_search";

    public static final String INTENT_KEY_FID = "FID";
    public static final String INTENT_KEY_IS_NEW_POST = "IS_NEW_POST";

    public SearchView mSearchView;
    /**
     * Query text passed to the suggestion view on update and logged with a suggestion pick; set to
     * null when the search box is emptied.
     */
    public String mLastQueryTextChanged = null;
    /**
     * Running suggestion task; onQueryTextChange cancels it under a lock on this fragment before
     * scheduling the next search.
     */
    public AsyncTask<Void, Void, ArrayList<TForum>> mSearchSuggestionTask = null;
    /**
     * Last non-empty suggestion result, or null when the last search found nothing.
     */
    public ArrayList<TForum> mSearchInfo_Fid = null;
    /**
     * Pending delayed search posted on mSearchView, removed whenever the text changes again.
     */
    public Runnable mQueryForSuggestionAction;


    /** ScreenLog **/
    public static void generalLog_GenericTrackForFidPicker(String label, String trFid, String queryKeyword) {
        if (BaseApplication.getAppContext() == null) {
            return;
        }

        if (AppUtil.isValidStr(label)) {
            Bundle bundle = new Bundle();
            bundle.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(label));
            if (AppUtil.isValidStr(trFid))
                bundle.putString("tr_data", TUtil.Null2Str(trFid));
            if (AppUtil.isValidStr(queryKeyword))
                bundle.putString("tr_data2", TUtil.Null2Str(queryKeyword));

            ABTestManager.getInstance(BaseApplication.getAppContext()).generalLog_GenericTracking(bundle);
        }
    }


    /** New Instance **/
    public static ForumPickerFragment newInstance(String fid) {
        // Opens the picker in normal mode, with post-permission checks on.
        return newInstance(fid, false);
    }

    /**
     * Stores the fid and admin flag as arguments and clears the static selection, so a new picker
     * starts with no highlight carried over and onStart selects from the fid argument instead.
     */
    public static ForumPickerFragment newInstance(String fid, boolean isAdminMod) {
        ForumPickerFragment fragment = new ForumPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FID, fid);
        bundle.putBoolean(KEY_IS_ADMIN_MOD, isAdminMod);
        fragment.setArguments(bundle);
        mSelectedGid = null;
        mSelectedFid = null;
        mSelectedGidName = null;
        mLastGidPosition = -1;
        mLastGidId = -1;
        mLastFidPosition = -1;

        return fragment;
    }


    /* ------ Override Methods ---------------------------------------------------------------------------------------------------- */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forum_picker, container, false);
    }


    /* ------ EventBus Events ================================================================================================ */
    public static class ActionForumSelectedMsg {
        public TForum forum;
        public String from = null;

        public ActionForumSelectedMsg(TForum forum, String from) {
            this.forum = forum;
            this.from = from;
        }
    }

    /**
     * Called by EventBus on the main thread while the fragment is registered, between onStart and
     * onPause; messages without a forum are ignored.
     */
    public void onEventMainThread(ActionForumSelectedMsg msg) {
        if (msg != null && msg.forum != null) {
            selectForum(msg.forum, msg.from);
        }
    }


    /* ------ Lifecycle ---------------------------------------------------------------------------------------------------- */
    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no selection message reaches a paused picker.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with the unregister in onPause, so the handler above only fires
        // while the picker is started.
        EventBus.getDefault().register(this);
        // keep selected gid & fid: 1.static var. 2.get data from getArguments

        // 1. 从getArguments拿到FID，尝试显示
        if(mLastGidPosition != -1 && mLastGidId != -1) {
            if (getArguments() == null) {
                mSelectedGid = null;
                mSelectedFid = null;
                mSelectedGidName = null;
                mLastGidPosition = -1;
                mLastGidId = -1;
                mLastFidPosition = -1;

            } else {
                String oldFid = getArguments().getString("fid");
                if (oldFid == null) {
                    mSelectedGid = null;
                    mSelectedFid = null;
                    mSelectedGidName = null;
                    mLastGidPosition = -1;
                    mLastGidId = -1;
                    mLastFidPosition = -1;

                } else {
                    mSelectedFid = getArguments().getString("fid");
                    if(mFidAdapter != null){
                        mFidAdapter.notifyDataSetChanged();
                    }
                    // Finds the group name for the fid's gid and the group-adapter row with that
                    // name, then replays a click on that row so the right list is rebuilt with the
                    // fid highlighted, and scrolls to it. If no name matches, the position stored
                    // by the earlier click is replayed.
                    String gidName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), ForumTreeManager.getGidByFid(getLifecycleActivity(), mSelectedFid));
                    if (gidName != null) {
                        for (int i = 0; i < forumGroup.size(); i++) {
                            if (gidName.equals(mGidAdapter.getItem(i))) {
                                if (ForumTreeManager.getForumBySubForumFid(getLifecycleActivity(), mSelectedFid) != null)
                                    mSelectedFid = getArguments().getString("fid"); //判斷顯示的FID是否為主FID 如果用subFID的話會顯示gid名字，而不會顯示FID名字
                                mLastGidPosition = i;
                                break;
                            }
                        }
                    }
                    mOnGidItemClickListener.onItemClick(gidListView, gidListView, mLastGidPosition, getId());
                    gidListView.setSelection(mLastGidPosition);
                }
            }
        }
        else if(getArguments() != null){
            mSelectedFid = getArguments().getString("fid");
            if(mSelectedFid != null){
                String gidName = ForumTreeManager.getGidNameByGid(getLifecycleActivity(), ForumTreeManager.getGidByFid(getLifecycleActivity(), mSelectedFid));
                if (gidName != null && forumGroup != null && mGidAdapter != null) {
                    for (int i = 0; i < forumGroup.size(); i++) {
                        if (gidName.equals(mGidAdapter.getItem(i))) {
                            if (ForumTreeManager.getForumBySubForumFid(getLifecycleActivity(), mSelectedFid) != null)
                                mSelectedFid = getArguments().getString("fid"); //判斷顯示的FID是否為主FID 如果用subFID的話會顯示gid名字，而不會顯示FID名字
                            mLastGidPosition = i;
                            break;
                        }
                    }
                }
                if(mLastGidPosition >= 0) {
                    mOnGidItemClickListener.onItemClick(gidListView, gidListView, mLastGidPosition, getId());
                    gidListView.setSelection(mLastGidPosition);
                    if (mFidAdapter != null) {
                        mFidAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    /* ------ Overrides ------------------------------------------------------------------------------ */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reads the admin flag and preselected fid before building the sections that depend on
        // isAdminMod.
        if (getArguments() != null) {
            isAdminMod = getArguments().getBoolean(KEY_IS_ADMIN_MOD);
            mSelectedFid = getArguments().getString(KEY_FID);
            TUtil.log("ForumPicker", String.format("ForumPickerFragment mSelectedFid: %s, isAdminMod: %s", mSelectedFid, isAdminMod));
        }

        if (isAdded() && getView() != null) {
            mLoSearchView = (ViewGroup) getView().findViewById(R.id.loSearchView);
            mLoPostCreateFrequentForums = (ViewGroup) getView().findViewById(R.id.loPostCreateFrequentForums);
            mLoSearchSuggestion = (ViewGroup) getView().findViewById(R.id.loSearchSuggestion);

            // With the feature off, both the search and the frequent forums sections are hidden
            // and only the two lists remain.
            if (Feature.ENABLE_CREATE_POST_ENHANCEMENT) {
                mLoSearchView.setVisibility(View.VISIBLE);

                // Prepare Search Suggestion layout
                if (isAdded() && getContext() != null && getView() != null && mLoSearchSuggestion != null) {
                    // Emptying the container first keeps exactly one result view in it.
                    mLoSearchSuggestion.removeAllViews();
                    mForumPickerSearchResultView = new ForumPickerSearchResultView(getLifecycleActivity());

                    // Set Click Listener
                    mForumPickerSearchResultView.setOnListItemClickListener(new ForumPickerSearchResultView.OnListItemClickListener() {
                        @Override
                        public void onItemClick(int position, TForum tForum) {
                            if (tForum != null) {
                                selectForum(tForum, SELECT_FROM_SUGGESTION);

                                if (getContext() != null && mForumPickerSearchResultView != null) {
                                    mForumPickerSearchResultView.finish();
                                }
                            }
                        }

                        @Override
                        public void onItemLongClick(int position, TForum tForum) {

                        }
                    });
                    mLoSearchSuggestion.addView(mForumPickerSearchResultView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }


                if (isAdded() && getView() != null) {
                    mSearchView = (SearchView) getView().findViewById(R.id.searchView);
                    // Kept expanded and without a submit button, so searching is driven by typing
                    // alone; a submit is only logged and consumed by returning true.
                    mSearchView.setIconified(false);
                    mSearchView.setSubmitButtonEnabled(false);
                    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            TUtil.log(TAG, String.format("\t>>>>> onQueryTextSubmit[%s], mLastQueryTextChanged[%s], isSubmitRequest: %s",
                                    query, mLastQueryTextChanged, false));
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String s) {
                            TUtil.logError(TAG, String.format("\t>>>>> onQueryTextChange[%s], mLastQueryTextChanged[%s], isSubmitRequest: %s",
                                    s, mLastQueryTextChanged, false));

                            // Debounces searching: every change removes the pending runnable and
                            // cancels any running task, then posts a new SearchSuggestionRunnable
                            // 300 ms later. Typing "ab" within 300 ms therefore drops the search
                            // for "a" and only "ab" is searched. An empty box clears
                            // mLastQueryTextChanged and closes the result view.
                            final String finalQueryText = s;
                            if (mSearchView != null) {
                                if (finalQueryText != null) {
                                    if (mQueryForSuggestionAction != null)
                                        mSearchView.removeCallbacks(mQueryForSuggestionAction);

                                    // 当query字串的长度 >= 1，进行搜寻
                                    if (finalQueryText.length() >= 1) {
                                        if (getContext() != null && mForumPickerSearchResultView != null) {
                                            mForumPickerSearchResultView.start();
                                        }

                                        // Check if exist an running task
                                        synchronized (ForumPickerFragment.this) {
                                            if (mSearchSuggestionTask != null) {
                                                // cancel(true) also stops a task already in
                                                // doInBackground from delivering, since a cancelled
                                                // AsyncTask does not run onPostExecute.
                                                mSearchSuggestionTask.cancel(true);
                                                mSearchSuggestionTask = null;
                                            }
                                        }

                                        // 启动异步任务进行搜寻
                                        mQueryForSuggestionAction = new SearchSuggestionRunnable(ForumPickerFragment.this, finalQueryText);
                                        mSearchView.postDelayed(mQueryForSuggestionAction, 300);
                                    } else if (finalQueryText.length() == 1) {
                                        mLastQueryTextChanged = finalQueryText;
                                    } else if (finalQueryText.length() == 0) {
                                        mLastQueryTextChanged = null;

                                        // 关闭搜寻结果
                                        if (getContext() != null && mForumPickerSearchResultView != null) {
                                            mForumPickerSearchResultView.finish();
                                        }
                                    }
                                }
                            }

                            return true;
                        }
                    });

                    // Set font size for EditText
                    AutoCompleteTextView searchEditText = (AutoCompleteTextView) mSearchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
                    if (searchEditText != null)
                        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources().getDimensionPixelSize(R.dimen.searchview_font_size));
                    // Clears focus after setup so the field is not focused when the picker
                    // appears.
                    mSearchView.clearFocus();
                }


                // Admins get no frequent forums panel; everyone else gets a fresh
                // PostCreateFrequentForumsView in an emptied container.
                if (isAdminMod) {
                    mLoPostCreateFrequentForums.setVisibility(View.GONE);
                } else {
                    mLoPostCreateFrequentForums.setVisibility(View.VISIBLE);


                    // Prepare Layout
                    if (Feature.ENABLE_CREATE_POST_ENHANCEMENT && getLifecycleActivity() != null && getView() != null && mLoPostCreateFrequentForums != null) {
                        mLoPostCreateFrequentForums.removeAllViews();
                        mPostCreateFrequentForumsView = new PostCreateFrequentForumsView(getLifecycleActivity());
                        mLoPostCreateFrequentForums.addView(mPostCreateFrequentForumsView);
                    }
                }


            } else {
                mLoSearchView.setVisibility(View.GONE);
                mLoPostCreateFrequentForums.setVisibility(View.GONE);
            }
        }


        gidListView = (ListView) view.findViewById(R.id.lvGidlist);
        fidListView = (ListView) view.findViewById(R.id.lvFidlist);
        // Cached group tree; null means no cache, which triggers the network request below.
        forumGroup = ForumTreeManager.getAllForumsTree(getLifecycleActivity());
        cancel = (ImageView) view.findViewById(R.id.img_cancel_fp);
        // The cancel image dismisses the picker without selecting anything.
        cancel.setOnClickListener(mOnClickListener);

        // 如果没有cache，就使用PhoneService来抓CGI。
        if(forumGroup == null) {
            TPhoneService phoneService = TPhoneService.newInstance(this);
            // Network fallback: when the response arrives and the activity is still attached, its
            // groups replace forumGroup and the group list receives its adapter. Until then the
            // left list is empty, and onStart's preselection is skipped because mGidAdapter is
            // still null.
            phoneService.configGetConfigForum(new Response.Listener<TAllForumsTreeWrapper>() {
                @Override
                public void onResponse(TAllForumsTreeWrapper response) {
                    if (getLifecycleActivity() != null) {
                        if(response != null && response.getForumGroups() != null){
                            forumGroup = response.getForumGroups();
                            // The adapter wraps gid_array itself, so the one left after the loop
                            // shows every name; with zero groups no adapter is created and the
                            // list gets null.
                            for (int i = 0; i < forumGroup.size(); i++) {
                                gid_array.add(ForumTreeManager.getGidNameByGid(getLifecycleActivity(), forumGroup.get(i).getGid()));
                                mGidAdapter = new GidAdapter(getLifecycleActivity(), gid_array);
                            }
                            gidListView.setAdapter(mGidAdapter);
                        }
                    }
                }
            }, new ToastErrorListener(getLifecycleActivity()));
        }
        else {
            // Without an activity the method returns before the list listeners, the root click
            // handler and the show log are set up.
            if (getLifecycleActivity() == null)
            {
                return;
            }

            // 如果有就宣染实际看到的画面，包括左右两编的选单。
            for (int i = 0; i < forumGroup.size(); i++) {
                gid_array.add(ForumTreeManager.getGidNameByGid(getLifecycleActivity(), forumGroup.get(i).getGid()));
                mGidAdapter = new GidAdapter(getLifecycleActivity(), gid_array);
            }
            gidListView.setAdapter(mGidAdapter);
        }

        gidListView.setOnItemClickListener(mOnGidItemClickListener);
        fidListView.setOnItemClickListener(mOnFidItemClickListener);

        // prevent to press to darkness background if need to scroll
        getView().findViewById(R.id.root).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){}
        });

        // ScreenLog : Forum Picker show
        generalLog_GenericTrackForFidPicker("fid_picker_show", mSelectedFid, null);
    }


    /* ------ Forum Selection 向父页通知使用者所选择的 Forum (FID) --------------------------------------------------------------------------- */
    public final void selectForum(final TForum tForum, final String from) {
        if (getContext() != null && tForum != null && AppUtil.isValidStr(tForum.getFid())) {
            TUtil.log(TAG, String.format("selectForum fid: %s [from: %s]", tForum.getFid(), from));

            if (getLifecycleActivity() != null) {
                PostCreateFrequentForumsManager.getInstance(getLifecycleActivity()).addHistoryItem(tForum);
            }

            EventBus.getDefault().post(new PostCreateFragment.ActionForumSelectedMsg(tForum, false));
            dismiss();

            // SCreenLog
            String query = SELECT_FROM_SUGGESTION.equals(from) ? mLastQueryTextChanged : null;
            generalLog_GenericTrackForFidPicker(from, tForum.getFid(), query);
        }
    }


    /* ------ Glid SingleChoice ---------------------------------------------------------------------------------------------------- */
    public AdapterView.OnItemClickListener mOnGidItemClickListener = new AdapterView.OnItemClickListener(){
        // Rebuilds the right list for the group at position. Each forum is marked as a main forum;
        // forums whose redirect is "1" are left out along with their subforums, and each remaining
        // forum is followed by its non-redirect subforums, marked as subs. For example, forums A
        // (subforums A1 redirecting, A2), B redirecting and C give A, A2, C. The position, id, gid
        // and group name are then stored in the static state and the group list is refreshed so
        // its highlight moves.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            fid_array.clear();
            forum = forumGroup.get(position).getForums();

            ArrayList<TForum> forumNew = new ArrayList<TForum>();
            for(int i = 0 ; i < forum.size() ; i ++) {
                TForum f = forum.get(i);
                f.setIsSub(false);
                if(!"1".equals(f.getRedirect())) {
                    subForum = ForumTreeManager.getSubForumByFid(getLifecycleActivity(), f.getFid());
                    if(subForum != null){
                        // filter redirect fid 將重新導向的fid去除 (A.K.A 某些版的論壇)
                        ArrayList<Integer> filterIndex = new ArrayList<Integer>();
                        for(int n = 0 ; n < subForum.size() ; n ++) {
                            if("1".equals(subForum.get(n).getRedirect())) {
                                filterIndex.add(n);
                                continue;
                            }else {
                                subForum.get(n).setIsSub(true);
                            }
                        }
                        if(filterIndex.size() > 0){
                            for(int m = filterIndex.size() - 1 ; m >= 0 ; m--) {
                                subForum.remove( subForum.get(filterIndex.get(m)) );
                            }
                        }

                        forumNew.add(f);
                        forumNew.addAll(subForum);
                    }else{
                        forumNew.add(f);
                    }
                }
            }

            // The new adapter also replaces transferForum, keeping the fid click listener's
            // positions in step with this list.
            mFidAdapter = new FidAdapter(getLifecycleActivity(), forumNew);
            fidListView.setAdapter(mFidAdapter);
            mLastGidPosition = position;
            mLastGidId = id;
            mSelectedGid = forumGroup.get(position).getGid();
            mSelectedGidName = forumGroup.get(position).getName();
            mGidAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Renders group rows: the label from its name list, the icon and gid from forumGroup at the
     * same position, so both lists must stay aligned. Falls back to the application context when
     * given none.
     */
    public class GidAdapter extends ArrayAdapter<String> {
        public Context context;
        public ArrayList<String> itemsArrayList = new ArrayList<String>();

        public GidAdapter(Context context, ArrayList<String> itemsArrayList) {
            super(context, R.layout.cell_forum_picker_gid_list_item, itemsArrayList);

            if (context == null)
            {
                this.context = BaseApplication.getAppContext();
            }
            else
            {
                this.context = context;
            }
            this.itemsArrayList = itemsArrayList ;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // 1. Create inflater
            // 3. Inflate the view and obtain the TextView object by calling findViewById
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.cell_forum_picker_gid_list_item, null);
                holder = new ViewHolder(convertView, true);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            String gid = forumGroup.get(position).getGid();
            String gidName = forumGroup.get(position).getName();
            AppUtil.getIconByGidWithUrl(holder.gidIcon, forumGroup.get(position).getIcon(), gid);
            holder.labelView.setText(this.itemsArrayList.get(position));

            View orangeLine = convertView.findViewById(R.id.orange_line);
            View upperLine = convertView.findViewById(R.id.upper_line);

            // A row is highlighted when its gid equals mSelectedGid or, failing that, its name
            // equals mSelectedGidName; every other row is reset, since recycled views keep their
            // earlier styling.
            if (TUtil.Null2Str(gid).equals(mSelectedGid)) {
                holder.orangeLine.setVisibility(View.VISIBLE);
                holder.upperLine.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(getResources().getColor(R.color.bg_forum_tree_item_selected));
            } else if (gidName.equals(mSelectedGidName)) {
                holder.orangeLine.setVisibility(View.VISIBLE);
                holder.upperLine.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(getResources().getColor(R.color.bg_forum_tree_item_selected));
            } else {
                holder.orangeLine.setVisibility(View.INVISIBLE);
                holder.upperLine.setVisibility(View.INVISIBLE);
                convertView.setBackgroundColor(0);
            }

            return convertView;
        }

    }


    /* ------ FID SingleChoice ---------------------------------------------------------------------------------------------------- */
    public AdapterView.OnItemClickListener mOnFidItemClickListener = new AdapterView.OnItemClickListener() {
        // Looks up the tapped forum in transferForum by position. Banned forums are ignored
        // without feedback; without post permission outside admin mode a rights dialog is shown
        // instead. Otherwise the full forum from the tree is stored as selected, scrolled to and
        // sent back with the SELECT_FROM_FORUM_PICKER label.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String clickedFid = transferForum.get(position).getFid();

            // 被ban的版面不能选择
            if (MyInfoManager.getInstance(getContext()).isBannedFid(clickedFid)) {
                return;
            }

            // 没有发帖权限时提醒使用者
            if (!isAdminMod && !ForumTreeManager.checkForumPermission(getLifecycleActivity(), clickedFid, "post")) {
                ForumUserRightManager.showUserRightDialogForPostPerm(getLifecycleActivity(), clickedFid, transferForum.get(position).getName());
                return;
            }

            // Get the selected Forum Obj
            TForum tForum = ForumTreeManager.getWholeForumByFid(getLifecycleActivity(), clickedFid);
            mSelectedFid = tForum.getFid();
            mLastFidPosition = position;
            fidListView.setSelection(mLastFidPosition);

            // Send the result back to previous page
            selectForum(tForum, "fid_picker_list");
        }
    };

    /**
     * Renders the list built by the group listener, using one layout for main forums and another
     * for subforums.
     */
    public class FidAdapter extends ArrayAdapter<TForum>{

        public final Context context;
        public final ArrayList<TForum> forumArrayList;

        public FidAdapter(Context context, ArrayList<TForum> forumArrayList) {

            super(context, R.layout.cell_forum_picker_fid_list_item, forumArrayList);

            this.context = context;
            this.forumArrayList = forumArrayList;
            transferForum = forumArrayList;

        }

        /**
         * Two row types, 0 for main forums and 1 for subforums, so the recycled view ListView
         * passes in as convertView always has the layout of its row's type.
         */
        @Override
        public int getViewTypeCount() {

            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            return forumArrayList.get(position).getIsSub() ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mFidAdapter.notifyDataSetChanged();
            ViewHolder holder;
            int viewType = getItemViewType(position);

            boolean isTwoLineView = (viewType == 1)? true:false;

            // Create inflater
            if (forumArrayList.get(position) != null) {
                // 3. Inflate the view and obtain the TextView object by calling findViewById
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(this.context);
                    if (!isTwoLineView) {
                        convertView = inflater.inflate(R.layout.cell_forum_picker_fid_list_item, null);
                    } else {
                        convertView = inflater.inflate(R.layout.cell_forum_picker_subforum_item, null);
                    }

                    holder = new ViewHolder(convertView, false);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Config for Banned
                String forumFid = forumArrayList.get(position).getFid();
                // Banned state drives grey text, a smaller font and the visible unban message set
                // below.
                boolean isBannedForum = MyInfoManager.getInstance(getContext()).isBannedFid(forumFid);

                // Setup the text color and text size
                int textColor = isBannedForum ? getResources().getColor(R.color.text_disabled_grey) : getResources().getColor(R.color.primaryText);
                holder.labelView.setTextColor(textColor);
                float textSize;
                if (isBannedForum) {
                    textSize = isTwoLineView ?  16f : 17f;      // (isTwoLineView true: Banned Subforum; false: Banned mainforum)
                } else {
                    textSize = (!isTwoLineView) ? 18f : 17f;    // (isTwoLineView true: Normal Subforum; false: Normal mainforum)
                }
                holder.labelView.setTextSize(textSize);

                // Setup Label
                holder.labelView.setText(forumArrayList.get(position).getName());

                // 是否被选的样式 & 是否被禁 读取状态都要显示出来，决定在哪里要哪个优先。
                holder.upperLine.setVisibility(View.INVISIBLE);
                holder.orangeLine.setVisibility(View.INVISIBLE);

                if (!isAdminMod && !ForumTreeManager.checkForumPermission(getContext(), forumFid, "post")) {
                    holder.labelView.setTextColor(getResources().getColor(R.color.text_disabled_grey));
                } else if (TUtil.Null2Str(forumFid).equals(mSelectedFid)) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.bg_forum_tree_item_selected));
                    holder.upperLine.setVisibility(View.VISIBLE);
                    holder.orangeLine.setVisibility(View.VISIBLE);
                } else {
                    convertView.setBackgroundColor(0);
                    holder.upperLine.setVisibility(View.INVISIBLE);
                    holder.orangeLine.setVisibility(View.INVISIBLE);
                }

                // Setup banned days Message
                if (holder.tvBannedMsg != null) {
                    holder.tvBannedMsg.setVisibility(isBannedForum ? View.VISIBLE : View.GONE);
                    holder.tvBannedMsg.setTextSize(isTwoLineView ? (float) 14 : (float) 15);
                    holder.tvBannedMsg.setText(MyInfoManager.getInstance(getContext()).getRemainingUnbanDaysMsg(forumFid, true));
                }
            }

            return convertView;
        }
    }

    /**
     * Caches a row's views; isGid picks the group row ids (icon and tvGidName) or the forum row
     * label id, while the two line views and the banned message are looked up in both cases.
     */
    public static class ViewHolder {
        public ImageView gidIcon;
        public TextView labelView;
        public View upperLine;
        public View orangeLine;
        public TextView tvBannedMsg;

        public ViewHolder(View view, boolean isGid) {
            if (isGid) {
                gidIcon = (ImageView) view.findViewById(R.id.gid_imageView);
                labelView = (TextView) view.findViewById(R.id.tvGidName);
            } else {
                labelView = (TextView) view.findViewById(R.id.fid_list_tv);
            }
            orangeLine = view.findViewById(R.id.orange_line);
            upperLine = view.findViewById(R.id.upper_line);
            tvBannedMsg = (TextView) view.findViewById(R.id.tvBannedMsg);
        }
    }

    /* ------ Event Listeners ---------------------------------------------------------------------------------------------------------------------------------------- */
    public View.OnClickListener mOnClickListener = new View.OnClickListener(){
        public void onClick(View v){
            dismiss();
        }
    };


    /**
     * Background suggestion search for the given picker. The query is checked for content after
     * trimming but searched as given; matches that are banned, or lack post permission outside
     * admin mode, are logged and left out. The result is an empty list, never null, when the query
     * is blank or nothing qualifies.
     */
    public static class ForumPickerSuggestionSearchTask
    extends AsyncTask<Void, Void, ArrayList<TForum>> {
        public final ForumPickerFragment forumPicker;
        public final String query;

        public ForumPickerSuggestionSearchTask(final ForumPickerFragment forumPicker, final String query) {
            super();
            this.forumPicker = forumPicker;
            this.query = query;
        }

        @Override
        public ArrayList<TForum> doInBackground(Void... params) {
            ArrayList<TForum> result = new ArrayList<TForum>(0);
            if (AppUtil.isValidStr(this.query.trim())) {
                ArrayList<TForum> relatedForums = ForumTreeManager.getAllRelatedForumForShortcutSearching(this.forumPicker.getLifecycleActivity(), this.query);
                if (this.forumPicker.getLifecycleActivity() != null && relatedForums != null && relatedForums.size() > 0) {
                    for (TForum tForum : relatedForums) {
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
}

/*
 * Shows a full-screen tutorial dialog with two linked lists, forum groups and then the forums of a
 * chosen group, where only an inserted placeholder group and its single placeholder forum respond
 * to taps. onViewCreated loads the forum tree, adds the placeholder group and fills the group
 * list. A tap on that group builds the forum rows and swaps in a new FidAdapter. A tap on the
 * placeholder forum checks post permission, posts an ActionForumSelectedMsg on the EventBus and
 * dismisses. Selection lives in static fields that onStart restores or clears, and a Handler pops
 * the current hint bubble every 8 seconds.
 */
package soldelia.forum.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.EarnPointsTutorialManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.TUtil;

public class EarnPointsTutorial_ForumSelectionFragment extends FullScreenDialogFragment {
    public static final String INTENT_KEY_FID = "FID";
    public static final String INTENT_KEY_IS_NEW_POST   = "IS_NEW_POST";
    public static final String KEY_FID = "fid";

    public ImageView       cancel;
    public ListView       gidListView;
    public ListView       fidListView;
    public FidAdapter       mFidAdapter;
    public GidAdapter       mGidAdapter;
    /**
     * forumGroup and tempForumGroup end up as the same list after onViewCreated, so the
     * placeholder group added to one is seen through both.
     */
    public ArrayList<TForumGroup> forumGroup = new ArrayList<>();
    public ArrayList<TForumGroup> tempForumGroup = new ArrayList<>();
    public ArrayList<TForum> forum = new ArrayList<>();
    /**
     * Reused per parent forum while rows are built; redirect entries are stripped from it in place
     * before it is appended.
     */
    public ArrayList<TForum> subForum = new ArrayList<>();
    /**
     * Points at the list the current FidAdapter displays, set in the adapter's constructor, so fid
     * click positions index the same rows the user sees.
     */
    public ArrayList<TForum> transferForum = new ArrayList<>();
    /**
     * These selection fields are static, so they outlive a dismissed dialog and are shared by
     * every instance; onStart decides whether to reuse or reset them.
     */
    public  static String     mSelectedGid = null;
    public  static String     mSelectedGidName = null;
    public  static String     mSelectedFid = null;
    public  static int        mLastGidPosition = -1;
    public  static int        mLastFidPosition = -1;
    public  static long       mLastGidId = -1;
    /**
     * Display names for the group list, filled in the same order as tempForumGroup so a row
     * position maps to the same group in both.
     */
    public ArrayList<String> gid_array = new ArrayList<>();
    public ArrayList<TForum> fid_array = new ArrayList<>();
    public ImageView gidBubble, fidBubble;

    /**
     * Tells the reminder Runnable which bubble to pop: false targets the group bubble, true the
     * forum bubble.
     */
    public boolean isGidSelected=false;
    /**
     * The fid stored in the arguments is read back in onStart to reselect that forum's group when
     * earlier selection state exists.
     */
    public static EarnPointsTutorial_ForumSelectionFragment newInstance(String fid) {
        EarnPointsTutorial_ForumSelectionFragment frag = new EarnPointsTutorial_ForumSelectionFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FID, fid);
        frag.setArguments(args);
        return frag;
    }
    /**
     * Builds the forum list for a tapped group: each forum whose redirect is not "1" is shown,
     * followed directly by its own subforums with redirect entries removed and the rest flagged as
     * sub rows.
     */
    public AdapterView.OnItemClickListener mOnGidItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            // Taps on real groups are ignored; only the inserted placeholder row proceeds.
            if(!"fresh_gid".equals(tempForumGroup.get(position).getGid()))
                return;
            fid_array.clear();
            forum = tempForumGroup.get(position).getForums();
            ArrayList<TForum> displayForum = new ArrayList<>();
            for (int i = 0; i < forum.size(); i++) {
                TForum tempForum = forum.get(i);
                tempForum.setIsSub(false);
                // A redirect forum is skipped together with all its subforums.
                if(!"1".equals(tempForum.getRedirect())) {
                    subForum = ForumTreeManager.getSubForumByFid(getLifecycleActivity(), tempForum.getFid());
                    if (subForum != null) {
                        ArrayList<Integer> deleteIndex = new ArrayList<>();
                        for (int j = 0; j < subForum.size(); j++) {
                            if("1".equals(subForum.get(j).getRedirect())){
                                deleteIndex.add(j);
                            }
                            else {
                                subForum.get(j).setIsSub(true);
                            }
                        }
                        if(deleteIndex.size()>0){
                            // Indices are removed from highest to lowest so earlier ones stay
                            // valid; e.g. subforums [A(redirect "1"), B, C(redirect "1")] give
                            // indices [0, 2], removing 2 then 0 leaves [B], so rows are parent
                            // then B.
                            for(int k=deleteIndex.size()-1; k>=0; k--){
                                subForum.remove(subForum.get(deleteIndex.get(k)));
                            }
                        }
                        displayForum.add(tempForum);
                        displayForum.addAll(subForum);
                    } else {
                        displayForum.add(tempForum);
                    }
                }
            }
            // Moves the hint from the group bubble to the forum bubble once a group is picked.
            if(gidBubble!=null){
                gidBubble.setVisibility(View.GONE);
            }
            if(fidBubble!=null){
                EarnPointsTutorialManager.getInstance(getLifecycleActivity()).showByPopupAnim(fidBubble);
            }
            isGidSelected=true;
            // Removing and reposting restarts the 8-second countdown, so the first forum-bubble
            // reminder comes a full interval after the tap.
            if(handler!=null&&pendingRunnable!=null) {
                handler.removeCallbacks(pendingRunnable);
                handler.postDelayed(pendingRunnable, 8000);
            }
            // A new adapter is made for every tap; its constructor also repoints transferForum at
            // displayForum.
            mFidAdapter = new FidAdapter(getLifecycleActivity(), displayForum);
            fidListView.setAdapter(mFidAdapter);

            mLastGidPosition = position;
            mLastGidId = id;
            mSelectedGid = tempForumGroup.get(position).getGid();
            mSelectedGidName = tempForumGroup.get(position).getName();
            // Redraws group rows so the highlight follows mSelectedGid and mSelectedGidName.
            mGidAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Finishes the tutorial choice: only the placeholder forum row reacts, and it must pass the
     * post permission check before the selection is sent and the dialog closes.
     */
    public AdapterView.OnItemClickListener mOnFidItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            if(!"fresh_fid".equals(transferForum.get(position).getFid())) {
                return;
            }
            if (!ForumTreeManager.checkForumPermission(getLifecycleActivity(), transferForum.get(position).getFid(), "post")) {
                //Show user rights dialog
                ForumUserRightManager.showUserRightDialogForPostPerm(getLifecycleActivity(), transferForum.get(position).getFid(), transferForum.get(position).getName());
                // Without post permission the dialog stays open so the user can read the rights
                // dialog and choose again.
                return;
            }

            // The full forum record is fetched by fid and sent to subscribers; mSelectedFid is
            // then taken from that record.
            TForum messageForum = ForumTreeManager.getWholeForumByFid(getLifecycleActivity(), transferForum.get(position).getFid());
            EventBus.getDefault().post(new EarnPointsTutorial_CreatepostFragment.ActionForumSelectedMsg(
                    messageForum, false));
            mSelectedFid = messageForum.getFid();
            mLastFidPosition = position;
            fidListView.setSelection(position);
            dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TUtil.log("EarnPointsTutorial_ForumSelectionFragment onCreateView");
        return inflater.inflate(R.layout.fragment_earnpoints_tutorial_forumselection, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Stops the self-reposting reminder; without this it would keep firing against a destroyed
        // view every 8 seconds.
        handler.removeCallbacks(pendingRunnable);
        super.onDestroyView();
    }

    /**
     * Runs after onViewCreated, so the group adapter and tempForumGroup already exist here.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Restoring needs both a group chosen by an earlier instance (static positions not -1) and
        // a fid argument; otherwise every static selection field is cleared so old highlights do
        // not show.
        if(mLastGidPosition != -1 && mLastGidId != -1){
            if(getArguments() != null && getArguments().getString(KEY_FID) != null) {
                mSelectedFid = getArguments().getString(KEY_FID);
                if(mFidAdapter != null) {
                    mFidAdapter.notifyDataSetChanged();
                }
                // The group is found by display name: the fid's gid is resolved, then its name is
                // matched against the group adapter rows to get the row index.
                String thisGroupName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), ForumTreeManager.getGidByFid(getLifecycleActivity(), mSelectedFid));
                for (int i = 0; i < tempForumGroup.size(); i++) {
                    if (thisGroupName.equals(mGidAdapter.getItem(i))) {
                        final TForum thisForumInSubforum = ForumTreeManager.getForumBySubForumFid(getLifecycleActivity(), mSelectedFid);
                        if (thisForumInSubforum != null) {
                            mSelectedFid = getArguments().getString(KEY_FID);
                        }
                        mLastGidPosition = i;
                        break;
                    }
                }
                // Replays a group tap at the found row to rebuild the forum list; the listener
                // returns early unless that row is the placeholder group, and mLastGidId becomes
                // this fragment's id.
                mOnGidItemClickListener.onItemClick(gidListView, gidListView, mLastGidPosition, getId());
                gidListView.setSelection(mLastGidPosition);
            }
            else {
                mSelectedGid = null;
                mSelectedFid = null;
                mSelectedGidName = null;
                mLastGidPosition = -1;
                mLastGidId = -1;
                mLastFidPosition = -1;
            }
        }
        else{
            mSelectedGid = null;
            mSelectedFid = null;
            mSelectedGidName = null;
            mLastGidPosition = -1;
            mLastGidId = -1;
            mLastFidPosition = -1;
        }
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        gidListView = (ListView) v.findViewById(R.id.lvGidlist);
        fidListView = (ListView) v.findViewById(R.id.lvFidlist);
        // The tree may be null, in which case the method returns after the bubbles are set up and
        // no lists are filled.
        forumGroup = ForumTreeManager.getAllForumsTree(getLifecycleActivity());
        tempForumGroup = forumGroup;
        cancel=(ImageView)v.findViewById(R.id.img_cancel_fp);
        cancel.setOnClickListener(mOnClickListener);
        gidBubble=(ImageView)v.findViewById(R.id.imgFirstBubble);
        EarnPointsTutorialManager.getInstance(getLifecycleActivity()).showByPopupAnim(gidBubble);
        fidBubble=(ImageView)v.findViewById(R.id.tvSecondBubble);
        if(tempForumGroup==null)
            return;
        if(this.getLifecycleActivity()==null)
            return;
        // Insert the tutorial's placeholder group at position 2 (the end of a two-group tree)
        if(tempForumGroup.size() <= 2 || !"fresh_gid".equals(tempForumGroup.get(2).getGid())){
            TForumGroup group = new TForumGroup();
            group.setGid("fresh_gid");
            group.setName(getString(R.string.xd_earnPoints_select_GID) );
            group.setShortName(getString(R.string.xd_earnPoints_select_GID)  );
            group.setIcon("");
            group.setColor("transparent");
            group.setRedirect("0");
            ArrayList<TForum> tForumArrayList = new ArrayList<>();
            TForum tForum = new TForum();
            tForum.setFid("fake_fid");
            tForum.setName("假新手區");
            tForum.setDisplayMode("text");
            tForum.setRedirect("0");
            tForum.setRedirectUrl("");
            tForum.setIsSecondHand("0");
            tForum.setViewPermissions(new ArrayList<>(Arrays.asList("1", "2", "3", "7", "8", "10"
                    , "11", "12", "13", "14", "15", "18", "19", "20", "21", "22", "23", "24", "26"
                    , "27", "28", "29", "30", "31", "33", "34", "35", "36", "37", "38", "39", "40"
                    , "41", "42", "43", "44", "45", "46", "47", "48")));
            tForum.setPostPermissions(new ArrayList<>(Arrays.asList("1", "2", "3", "7", "8", "10"
                    , "11", "12", "13", "14", "15", "18", "19", "20", "21", "22", "23", "24", "26"
                    , "27", "28", "29", "30", "31", "33", "34", "35", "36", "37", "38", "39", "40"
                    , "41", "42", "43", "44", "45", "46", "47", "48")));
            tForum.setSubforum(new ArrayList<>());
            // This is the only forum put into the placeholder group, so it is the only row the
            // forum list shows after a tap on that group.
            TForum tForumTransfer = new TForum();
            tForumTransfer.setFid("fresh_fid");
            tForumTransfer.setName(getString(R.string.xd_earnPoints_select_FID));
            tForumTransfer.setDisplayMode("text");
            tForumTransfer.setRedirect("0");
            tForumTransfer.setRedirectUrl("");
            tForumTransfer.setIsSecondHand("0");
            tForumTransfer.setViewPermissions(new ArrayList<>(Arrays.asList("1", "2", "3", "7", "8", "10"
                    , "11", "12", "13", "14", "15", "18", "19", "20", "21", "22", "23", "24", "26"
                    , "27", "28", "29", "30", "31", "33", "34", "35", "36", "37", "38", "39", "40"
                    , "41", "42", "43", "44", "45", "46", "47", "48")));
            tForumTransfer.setPostPermissions(new ArrayList<>(Arrays.asList("1", "2", "3", "7", "8", "10"
                    , "11", "12", "13", "14", "15", "18", "19", "20", "21", "22", "23", "24", "26"
                    , "27", "28", "29", "30", "31", "33", "34", "35", "36", "37", "38", "39", "40"
                    , "41", "42", "43", "44", "45", "46", "47", "48")));
            tForumTransfer.setSubforum(new ArrayList<>());
            tForumArrayList.add(tForumTransfer);
            group.setForums(tForumArrayList);
            // Math.min keeps the index in range: a five-group list gets the placeholder at
            // position 2, a one-group list gets it at position 1.
            tempForumGroup.add(Math.min(2, tempForumGroup.size()),group);
        }
        // Names come from ForumTreeManager by gid, so they can differ from each group's own name
        // field used for highlighting.
        for (int i = 0; i < tempForumGroup.size(); i++) {
            gid_array.add(ForumTreeManager.getGidNameByGid(getLifecycleActivity(), tempForumGroup.get(i).getGid()));
            mGidAdapter = new GidAdapter(getLifecycleActivity(), gid_array);
        }
        gidListView.setAdapter(mGidAdapter);
        gidListView.setOnItemClickListener(mOnGidItemClickListener);
        // Returning true for ACTION_MOVE consumes drag events, so the group list cannot be
        // scrolled by dragging.
        gidListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        fidListView.setOnItemClickListener(mOnFidItemClickListener);
        // The do-nothing listener makes the root clickable, so taps on empty areas are consumed by
        // it.
        this.getView().findViewById(R.id.root).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        //do nothing
                    }
                }
        );
        // Starts the reminder loop; the Runnable reposts itself, so this one call keeps it
        // running.
        this.handler.postDelayed(pendingRunnable, 8000);
    }
    /**
     * Group list adapter: labels come from its own name list, while gid, icon and selection are
     * read from tempForumGroup at the same position, so both lists must stay aligned.
     */
    public class GidAdapter extends ArrayAdapter<String> {

        public Context context;
        public ArrayList<String> itemsArrayList = new ArrayList<>();

        public GidAdapter(Context context, ArrayList<String> IArrayList) {
            super(context, R.layout.cell_forum_picker_gid_list_item, IArrayList);

            // Falls back to the application context when no activity is available, so inflation
            // still has a context.
            if (context == null) {
                this.context = BaseApplication.getAppContext();
            } else {
                this.context = context;
            }
            this.itemsArrayList = IArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                rowView = LayoutInflater.from(context).inflate(R.layout.cell_forum_picker_gid_list_item, null);
                holder = new ViewHolder(rowView, true);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String gid = tempForumGroup.get(position).getGid();
            String gid_Name = tempForumGroup.get(position).getName();
            AppUtil.getIconByGidWithUrl(holder.gidIcon, tempForumGroup.get(position).getIcon(), gid);
            holder.labelView.setText(itemsArrayList.get(position));
            rowView.findViewById(R.id.orange_line);
            rowView.findViewById(R.id.upper_line);
            // A row is highlighted when its gid matches the selected gid or, failing that, when
            // its name matches the selected group name.
            if(TUtil.Null2Str(gid).equals(mSelectedGid)){
                holder.orangeLine.setVisibility(View.VISIBLE);
                holder.upperLine.setVisibility(View.VISIBLE);
                rowView.setBackgroundColor(getResources().getColor(R.color.selected_grey));
            }
            else if (gid_Name.equals(mSelectedGidName)) {
                holder.orangeLine.setVisibility(View.VISIBLE);
                holder.upperLine.setVisibility(View.VISIBLE);
                rowView.setBackgroundColor(getResources().getColor(R.color.selected_grey));
            }
            else {
                holder.orangeLine.setVisibility(View.INVISIBLE);
                holder.upperLine.setVisibility(View.INVISIBLE);
                rowView.setBackgroundColor(Color.TRANSPARENT);
            }
            return rowView;
        }
    }
    /**
     * Forum list adapter with two row layouts: top-level forums and subforums, chosen by each
     * item's isSub flag.
     */
    public class FidAdapter extends ArrayAdapter<TForum> {

        public final Context context;
        public final ArrayList<TForum> forumArrayList;

        public FidAdapter(Context context, ArrayList<TForum> FArrayList) {
            super(context, R.layout.cell_forum_picker_fid_list_item, FArrayList);

            this.context = context;
            this.forumArrayList = FArrayList;
            transferForum = FArrayList;
        }

        /**
         * Two view types make the ListView recycle a row only into a position of the same kind, so
         * a subforum layout is never reused for a top-level forum.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if(forumArrayList.get(position).getIsSub()){
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            mFidAdapter.notifyDataSetChanged();
            if (forumArrayList.get(position) != null ) {
                if (rowView == null ) {
                    if(getItemViewType(position) == 0) {
                        rowView = LayoutInflater.from(context).inflate(R.layout.cell_forum_picker_fid_list_item, null);
                    } else if (getItemViewType(position) == 1){
                        rowView = LayoutInflater.from(context).inflate(R.layout.cell_forum_picker_subforum_item, null);
                    }
                    holder = new ViewHolder(rowView, false);
                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder) rowView.getTag();
                }
                holder.labelView.setTextColor(Color.BLACK);
                holder.labelView.setText(forumArrayList.get(position).getName());
                holder.upperLine.setVisibility(View.INVISIBLE);
                holder.orangeLine.setVisibility(View.INVISIBLE);

                // Rows the user may not post in get grey text; otherwise the row matching
                // mSelectedFid gets the grey background and both lines, and the rest are reset to
                // transparent.
                String fidString = forumArrayList.get(position).getFid();
                if(!ForumTreeManager.checkForumPermission(getContext(),fidString, "post")) {
                    holder.labelView.setTextColor(getResources().getColor(R.color.text_disabled_grey));
                }
                else if(TUtil.Null2Str(fidString).equals(mSelectedFid)){
                    rowView.setBackgroundColor(getResources().getColor(R.color.selected_grey));
                    holder.upperLine.setVisibility(View.VISIBLE);
                    holder.orangeLine.setVisibility(View.VISIBLE);
                } else {
                    rowView.setBackgroundColor(Color.TRANSPARENT);
                    holder.upperLine.setVisibility(View.INVISIBLE);
                    holder.orangeLine.setVisibility(View.INVISIBLE);
                }
            }
            return rowView;
        }
    }

    /**
     * Caches row views; the isGid flag picks the icon and group label ids for group rows or the
     * forum label id for forum rows, and both kinds look up the two highlight lines.
     */
    public static class ViewHolder {
        public TextView labelView;
        public ImageView gidIcon;
        public View orangeLine;
        public View upperLine;
        public ViewHolder(View v, boolean isGid) {
            if(isGid) {
                gidIcon = (ImageView) v.findViewById(R.id.gid_imageView);
                labelView = (TextView) v.findViewById(R.id.tvGidName);
            } else {
                labelView = (TextView) v.findViewById(R.id.fid_list_tv);
            }
            orangeLine = v.findViewById(R.id.orange_line);
            upperLine = v.findViewById(R.id.upper_line);
        }
    }
    /**
     * Attached to the cancel image; closes the dialog without selecting.
     */
    public View.OnClickListener mOnClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    public Handler handler=new Handler();
    /**
     * Gives the group bubble a small pop until a group is chosen, then the forum bubble, and
     * schedules itself again 8 seconds later.
     */
    public Runnable pendingRunnable=new Runnable() {
        @Override
        public void run() {
            if(!isGidSelected && gidBubble != null) {
                EarnPointsTutorialManager.getInstance(getLifecycleActivity()).smallPop(gidBubble);
            }
            else if (fidBubble != null) {
                EarnPointsTutorialManager.getInstance(getLifecycleActivity()).smallPop(fidBubble);
            }
            // Reposting from inside run is what makes the reminder repeat; it only stops through
            // removeCallbacks in onDestroyView.
            handler.postDelayed(pendingRunnable,8000);
        }
    };
}

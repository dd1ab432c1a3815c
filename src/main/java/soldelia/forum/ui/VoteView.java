/*
 * Shows a forum poll and lets the user vote on it. setData builds one PollItem per option, each
 * with a cycled bar color and crown icon, and an ArrayAdapter draws the rows. The vote button logs
 * analytics, passes a login check and then switches the list into select mode. In select mode,
 * item clicks toggle PollItem selection within the poll's choice limit and switch the submit
 * button between disabled and enabled. Submit hands the selected option ids to the
 * VoteChoiceListener. setData must run before setMode or any item click, because both use
 * mPollItems, mAdapter and mPoll.
 */
package soldelia.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.R;
import soldelia.forum.dto.TPoll;
import soldelia.forum.dto.TPolloptions;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

/**
 * Compound LinearLayout that inflates view_vote into itself and keeps the button and list state
 * for one poll at a time.
 */
public class VoteView extends LinearLayout {
    public static final String ACTION_TAG_JOIN_VOTE = "join_vote";

    public Activity activity;
	public TextView mTvPollTitle;
	public View mBtnVote;
	public View mBtnSubmit;
	public ListView mListView;
    public VoteViewAdapter mAdapter;
	public VoteChoiceListener mListener;
	public TPoll mPoll;
	/**
	 * Passed to PollBar.setValue for every row that getView renders.
	 */
	public boolean mAnimate = false;
    /**
     * Enforced only in multiple-choice mode; setData turns zero or negative limits into
     * Integer.MAX_VALUE, meaning no limit.
     */
    public int mMaxSelection = 1;
    /**
     * Applied to the ListView by setData and setMode, and also chooses the branch in
     * mOnItemClickListener.
     */
    public int mChoiceMode = ListView.CHOICE_MODE_NONE;
    /**
     * These mode constants are not final and are compared by value in setMode and exitSelectMode.
     */
    public static int NORMAL_MODE = 0;
    public static int SELECT_MODE = 1;
    public int mMode = NORMAL_MODE;
    /**
     * When null, both button handlers skip analytics logging entirely.
     */
    public String ga_fid = null;
    public String tidWithSubject = null;
    /**
     * mEnablePoll decides whether the vote button is enabled; mVisiblePoll decides whether rows
     * show counts, percentages and filled bars.
     */
    public boolean mEnablePoll;
    public boolean mVisiblePoll;

    public String getGa_fid() {
		return ga_fid;
	}

	public void setTidWithSubject(String tidWithSubject) {
		this.tidWithSubject = tidWithSubject;
	}

	public String getTidWithSubject() {
		return tidWithSubject;
	}

	public void setGa_fid(String ga_fid) {
		this.ga_fid = ga_fid;
	}


	public VoteView(Context context) {
        super(context);
        init();
    }

    public VoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called by all three constructors. mLoBtnVote must be found before toggleVoteButtons, which
     * reads it along with both buttons.
     */
    public final void init() {
        inflate(getContext(), R.layout.view_vote, this);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        mTvPollTitle = (TextView) findViewById(R.id.tvPollTitle);
        mBtnVote = findViewById(R.id.btnVote);
        mBtnSubmit = findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(mBtnSubmiteOnClickListener);
        mLoBtnVote = findViewById(R.id.loVoteSubmit);
        toggleVoteButtons(VoteButtonState.VOTE);
    }
    
    public void setData(TPoll poll) {
        mPoll = poll;

        // The poll flags are strings, and only an exact "1" counts as true, so null or any other
        // value gives false.
        mEnablePoll = "1".equals(poll.getEnabled());
        mVisiblePoll = "1".equals(poll.getVisiblepoll());

        // With this feature flag on, a user who must update their username gets an enabled vote
        // button whatever the poll's own flag says.
        if (Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW) {
            if (MyInfoManager.getInstance(activity).isFbUpdateUsernameNeeded()) {
                mEnablePoll = true;
            }
        }


        // The value 1 is passed as the fallback. For example, "3" allows three picks, while "0"
        // becomes Integer.MAX_VALUE.
        mMaxSelection = NumberUtil.parseInt(poll.getMaxchoices(), 1);
        if (mMaxSelection<=0)
            mMaxSelection = Integer.MAX_VALUE;
        mTvPollTitle.setText(poll.getPollTitle());
        mListView.setChoiceMode(mChoiceMode);
        // The listener is replaced on each setData call. Pressing it logs analytics and then
        // enters select mode only if the login check passes.
        mBtnVote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String gaFid = getGa_fid();
                if (gaFid !=null) {
                    String gaGid = ForumTreeManager.getGidByFid(getContext(), gaFid);
                    String gaFname = ForumTreeManager.getForumNameByFid(getContext(), gaFid);
                    String gaGname = ForumTreeManager.getGroupNameByGidOrFid(getContext(), gaGid);

                    // Fixed to "1", so only the vote-click events fire here. The submit listener
                    // uses "0" for the submit events. Polls in the web-poll forum id from
                    // resources log a variant that includes the thread subject.
                    String zeroOrOne = "1";
                    TUtil.log("galogging voteview >>> "+zeroOrOne);
                    if ("1".equals(zeroOrOne)) {
                        if(getResources().getString(R.string.xd_ga_webPollFid).equals(getGa_fid())) {
                            GAHelper.log_WedPoll_Clicked_event(getContext(),gaGid, gaGname, gaFid, gaFname,getTidWithSubject());
                        }else{
                          GAHelper.log_Vote_btn_clicked_event(getContext(),gaGid, gaGname, gaFid, gaFname);
                        }
                    } else if ("0".equals(zeroOrOne)) {
                        if(getResources().getString(R.string.xd_ga_webPollFid).equals(getGa_fid())) {
                            GAHelper.log_submit_wedvote_btn_clicked_event(getContext(),gaGid, gaGname, gaFid, gaFname,getTidWithSubject());
                        }else {
                            GAHelper.log_submit_vote_btn_clicked_event(getContext(),gaGid, gaGname, gaFid, gaFname);
                        }
                    }
                }
                // Select mode is entered only if checkIfJoinVoteAllowed returns true, so a blocked
                // user stays in normal mode.
                if( VoteView.this.checkIfJoinVoteAllowed(getContext().getString(R.string.xd_ga_postList))) {
                    VoteView.this.setMode(SELECT_MODE);
                }

            }
        });
        mBtnVote.setEnabled(mEnablePoll);
        List<TPolloptions> options = poll.getPolloptions();
        // Bar colors cycle through this array by modulo, so it must not be empty.
        int[] pollBarColors = getResources().getIntArray(R.array.pollBar);

        // ListView
        List<PollItem> items = new ArrayList<>();
        for (int i=0; i<options.size(); i++) {
            // Icon names cycle from crown01 to crown25. For example, option index 26 gives
            // (26%25)+1 = 2, which is "crown02". A missing drawable yields id 0 from
            // getIdentifier.
            String iconResName = String.format("crown%02d", (i%25)+1);
            int iconResId = getResources().getIdentifier(iconResName, "drawable", getContext().getPackageName());
            PollItem item = new PollItem(options.get(i), pollBarColors[i%pollBarColors.length], iconResId);
            items.add(item);
        }
        mPollItems = items;
        // -1 is never used as a layout, because getView inflates cell_poll_option itself.
        mAdapter = new VoteViewAdapter(getContext(), -1, mPollItems);
        mListView.setAdapter(mAdapter);

    }
    
    public void setAnimate(boolean animate) {
        mAnimate = animate;
    }

    /**
     * Goes through the same click path as a user tap, so logging and the login check still apply.
     * A disabled button only logs an error.
     */
    public void startVote() {
        if (mBtnVote !=null && mBtnVote.isEnabled()) {
            mBtnVote.performClick();
        } else {
            TUtil.logError("VoteView", "This vote is disabled.");
        }
    }

    /**
     * Does nothing without a listener. Otherwise it logs the submit events and then passes the
     * selected option ids in list order.
     */
    public OnClickListener mBtnSubmiteOnClickListener = new OnClickListener() {
    	@Override 
    	public void onClick(View arg0) {
    		if (mListener!=null) {

                String gaFid = getGa_fid();
                if (gaFid !=null) {
                    String gaGid = ForumTreeManager.getGidByFid(getContext(), gaFid);
                    String gaFname = ForumTreeManager.getForumNameByFid(getContext(), gaFid);
                    String gaGname = ForumTreeManager.getGroupNameByGidOrFid(getContext(), gaGid);

                    String zeroOrOne = "0";
                    TUtil.log("galogging voteview >>> "+zeroOrOne);
                    if ("1".equals(zeroOrOne)) {
                        if(getResources().getString(R.string.xd_ga_webPollFid).equals(getGa_fid())) {
                            GAHelper.log_WedPoll_Clicked_event(getContext(),gaGid, gaGname, gaFid, gaFname,getTidWithSubject());
                        }else{
                            GAHelper.log_Vote_btn_clicked_event(getContext(),gaGid, gaGname, gaFid, gaFname);
                        }
                    } else if ("0".equals(zeroOrOne)) {
                        if(getResources().getString(R.string.xd_ga_webPollFid).equals(getGa_fid())) {
                            GAHelper.log_submit_wedvote_btn_clicked_event(getContext(),gaGid, gaGname, gaFid, gaFname,getTidWithSubject());
                        }else {
                            GAHelper.log_submit_vote_btn_clicked_event(getContext(),gaGid, gaGname, gaFid, gaFname);
                        }
                    }
                }

    			mListener.onSubmitVoteChoices(VoteView.this.getChoices());
    		}
    	}
    };
    /**
     * Container holding both buttons; the NONE state hides it as a whole.
     */
    public View mLoBtnVote;

    /**
     * NORMAL clears selection in both the PollItems and the ListView so they stay in agreement.
     * SELECT picks single or multiple choice from the poll's "multiple" flag and starts with
     * submit disabled. notifyDataSetChanged redraws rows so checkboxes and vote counts switch
     * visibility.
     */
    public void setMode(int mode) {
        mMode = mode;
        if (mode == NORMAL_MODE) {
            mListView.setOnItemClickListener(null);
            toggleVoteButtons(VoteButtonState.VOTE);
            for (PollItem item : mPollItems) {
                item.setSelected(false);
            }
            // Reset list view selection
            mListView.clearChoices();
            mAdapter.listMode = ListMode.Normal;
            mChoiceMode = ListView.CHOICE_MODE_NONE;
        } else if (mode == SELECT_MODE) {
            mListView.setOnItemClickListener(mOnItemClickListener);
            toggleVoteButtons(VoteButtonState.NO_OPTION);
            mAdapter.listMode = "1".equals(mPoll.getMultiple()) ? ListMode.MultipleSelect : ListMode.Select;
            if ("1".equals(mPoll.getMultiple())) {
                mChoiceMode = ListView.CHOICE_MODE_MULTIPLE;
            } else {
                mChoiceMode = ListView.CHOICE_MODE_SINGLE;
            }
        }
        mListView.setChoiceMode(mChoiceMode);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns true only when it actually left select mode, so the caller can tell whether anything
     * was undone.
     */
    public boolean exitSelectMode() {
        if (mMode == SELECT_MODE) {
            setMode(NORMAL_MODE);
            return true;
        } else
            return false;
    }
    
    public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Single choice clears every item and then selects the tapped one, so exactly one
            // stays selected.
            if (mChoiceMode == ListView.CHOICE_MODE_SINGLE) {
                // Set select state
                for (PollItem item : mPollItems) {
                    item.setSelected(false);
                }
                mPollItems.get(position).setSelected(true);
            } else if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE)  {
                // Cannot checking more than <maxchoices>
                boolean itemSelected = !mPollItems.get(position).isSelected();
                if (itemSelected) {
                    // Deselecting is always allowed; only a new selection is checked against the
                    // limit. For example, with a limit of 2 and two items picked, a third tap
                    // shows the snackbar and unchecks the ListView's own check so it matches
                    // PollItem.
                    if (getChoiceNum()>=mMaxSelection) {
                        Snackbar.make(VoteView.this, R.string.xd_postList_vote_overMaxSelection, Snackbar.LENGTH_SHORT).show();
                        mListView.setItemChecked(position, false);
                    } else {
                        mPollItems.get(position).setSelected(itemSelected);
                    }
                } else {
                    mPollItems.get(position).setSelected(itemSelected);
                }
            }

            // Submit is enabled exactly when at least one item is selected.
            toggleVoteButtons(getChoiceNum()>0 ? VoteButtonState.SUBMIT : VoteButtonState.NO_OPTION);
        }
        
    };
    
    /**
     * Holds the selection state that getChoiceNum and getChoices read; the ListView's checked
     * state is not used for results. colorId stores a color value from the pollBar array.
     */
    public static class PollItem {
		public TPolloptions pollOption;
		public int iconId;
        public int colorId;
		public boolean selected;

		public PollItem(TPolloptions option, int colorId, int iconId) {
			this.pollOption = option;
			this.iconId = iconId;
            this.colorId = colorId;
            selected = false;
		}

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
    public List<PollItem> mPollItems;

    /**
     * Counts selected items by scanning every PollItem, so it costs linear time per call.
     */
    public int getChoiceNum() {
        int choiceNum = 0;
        for (PollItem p : mPollItems) {
            if (p.isSelected())
                choiceNum++;
        }
        return choiceNum;
    }

    /**
     * Collects the ids of selected options, in list order, for the submit callback.
     */
    private List<String> getChoices() {
        List<String> choices = new ArrayList<>();
        for (PollItem p : mPollItems) {
            if (p.isSelected())
                choices.add(p.pollOption.getId());
        }
        return choices;
    }

    public enum ListMode {Normal, Select, MultipleSelect}

    /**
     * Inner class so getView can read mVisiblePoll and mAnimate from the enclosing view at draw
     * time.
     */
    public class VoteViewAdapter extends ArrayAdapter<PollItem> {

        public ListMode listMode = ListMode.Normal;
        /**
         * Highest vote count among all options, computed once in the constructor. It is used as
         * every bar's maximum, so the leading option fills its bar.
         */
        public int largestVotes = 0;

        public VoteViewAdapter(Context context, int textViewResourceId, List<PollItem> objects) {
            super(context, textViewResourceId, objects);
            for (PollItem item : objects) {
                int votes = NumberUtil.parseInt(item.pollOption.getVotes());
                if (votes > largestVotes) {
                    largestVotes = votes;
                }
            }
            for (PollItem item : objects) {
                int votes = NumberUtil.parseInt(item.pollOption.getVotes());
            }
        }

		/**
		 * One view type per row means a recycled view only ever returns to the same position.
		 * Math.max keeps the count at least 1 when there are no options.
		 */
		@Override
		public int getViewTypeCount() {
			return Math.max(1, getCount());
		}

        @Override
        public int getItemViewType(int position) {
            // The row position is its type, which matches the per-row type count above.
            return position;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.cell_poll_option, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.tvVotes = (TextView) convertView.findViewById(R.id.tvVotes);
				holder.tvOptionName = (TextView) convertView.findViewById(R.id.tvOptionName);
                holder.pollBar = (PollBar) convertView.findViewById(R.id.pollBar);
				holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.tvPercent = (TextView) convertView.findViewById(R.id.tvPercent);
                holder.loVotes = convertView.findViewById(R.id.loVotes);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
            // The checkbox shows only while selecting. Vote figures show only in normal mode on
            // visible polls; INVISIBLE keeps their space so rows keep the same height.
            holder.checkBox.setVisibility((listMode==ListMode.Normal) ? View.GONE : View.VISIBLE);
            holder.loVotes.setVisibility((listMode==ListMode.Normal) && mVisiblePoll ? View.VISIBLE : View.INVISIBLE);

            if (listMode==ListMode.MultipleSelect)
                holder.checkBox.setImageResource(R.drawable.poll_option_checkbox_multi);
            else
                holder.checkBox.setImageResource(R.drawable.poll_option_checkbox);



            PollItem item = this.getItem(position);
            TPolloptions pollOption = item.pollOption;
			holder.tvOptionName.setText(pollOption.getValue());


            // Hidden-result polls draw only the bar background, and no counts or percentages are
            // set.
            if (mVisiblePoll) {
                holder.pollBar.setShowBackgroundOnly(false);
                holder.tvVotes.setText(
                        getContext().getString(R.string.xd_postList_poll_num_template, pollOption.getVotes()));
                float percent = NumberUtil.parseFloat(pollOption.getPercent(), 0);
                // Formatted with no decimals, so a parsed 33.3 shows as "33%". A missing or bad
                // value falls back to 0.
                String percentText = String.format("%.0f%%", percent);
                holder.tvPercent.setText(percentText);

                holder.pollBar.setMax(largestVotes);
                holder.pollBar.setColor(item.colorId);
                int votes = NumberUtil.parseInt(pollOption.getVotes(), 0);
                holder.pollBar.setValue(votes, mAnimate);
                // Every option tied for the top count gets its crown; for example, votes 5, 5 and
                // 2 crown the first two. When all counts are zero, largestVotes is 0 and -1 is
                // passed for every row.
                holder.pollBar.setIconId(largestVotes>0 && votes>=largestVotes ? item.iconId : -1);
            } else {
                holder.pollBar.setShowBackgroundOnly(true);
            }

			return convertView;
		}
		
        public class ViewHolder {
            public TextView tvVotes;
            public TextView tvOptionName;
            public TextView tvPercent;
            public PollBar pollBar;
            public View loVotes;
            public ImageView checkBox;

        }

    }

    /**
     * Implemented by the host to send the chosen option ids when submit is pressed.
     */
    public interface VoteChoiceListener {
        void onSubmitVoteChoices(List<String> choiceIds);
    }

    public void setVoteChoiceListener(VoteChoiceListener listener) {
        mListener = listener;
    }

    public enum VoteButtonState {NONE, VOTE, NO_OPTION, SUBMIT}
    /**
     * Submit is re-enabled first so that only NO_OPTION leaves it disabled. NONE hides the whole
     * container without touching the individual buttons.
     */
    public final void toggleVoteButtons(VoteButtonState state) {
        mBtnSubmit.setEnabled(true);
        if (state == VoteButtonState.NONE) {
            mLoBtnVote.setVisibility(View.GONE);
        } else if (state == VoteButtonState.VOTE) {
            mLoBtnVote.setVisibility(View.VISIBLE);
            mBtnVote.setVisibility(View.VISIBLE);
            mBtnSubmit.setVisibility(View.GONE);
        } else if (state == VoteButtonState.NO_OPTION) {
            mLoBtnVote.setVisibility(View.VISIBLE);
            mBtnVote.setVisibility(View.GONE);
            mBtnSubmit.setVisibility(View.VISIBLE);
            mBtnSubmit.setEnabled(false);
        } else if (state == VoteButtonState.SUBMIT) {
            mLoBtnVote.setVisibility(View.VISIBLE);
            mBtnVote.setVisibility(View.GONE);
            mBtnSubmit.setVisibility(View.VISIBLE);
        }

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds an intent carrying a "join_vote" action message and passes it with gaPath and a login
     * prompt to MemberManager.checkIfLoginDone. It returns false if login is not done. With the
     * feature flag on, it also returns false when a username update is needed and MemberManager
     * reports the user inactive for this action.
     */
    public boolean checkIfJoinVoteAllowed(String gaPath) {
        // Returns false only when both the context and the activity are null.
        if (getContext() == null && activity == null) {
            return false;
        }

        Intent intent = new Intent();
        MemberManager.RequestLoginDoneActionMsg msg = new MemberManager.RequestLoginDoneActionMsg(ACTION_TAG_JOIN_VOTE);
        intent.putExtra("actionMsg", msg);

        if (MemberManager.getInstance(getContext()).checkIfLoginDone(activity, intent, gaPath, getContext().getResources().getString(R.string.xd_login_pleaseLoginBeforeAction))) {
            if (Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW) {

                if (MyInfoManager.getInstance(activity).isFbUpdateUsernameNeeded()
                        && MemberManager.getInstance(activity).isInactiveUser(activity, ACTION_TAG_JOIN_VOTE)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


}

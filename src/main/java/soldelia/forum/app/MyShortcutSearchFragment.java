/*
 * Shows the forums that match a keyword in a grid, so the user can toggle each one as a pending
 * shortcut subscription. The keyword comes from the fragment arguments on first creation, or from
 * saved state after recreation, where the result list is also restored so the search is not rerun.
 * query() fades the scroll view out, reruns the search on an AsyncTask, then redraws through
 * showResult and fades the view back in. Item clicks check view permission, flip the forum's
 * pending state in PersonalizeManager, and keep addedCount and selectedList in step before passing
 * the count to MyShortCutSelectorFragment.
 */
package soldelia.forum.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.TForum;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.PersonalizeManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class MyShortcutSearchFragment extends BaseFragment {
	public List<TForum> mResult;
	public MyShortCutSelectorFragment.ForumListAdapter mAdapter;
	public ScrollView mScrollView;
	public TextView mTvResultNum;
	public GridView mGvResult;
	public String mQuery;

	/**
	 * Net number of forums added from this screen: each add raises it by one, and a removal lowers
	 * it only when the fid is found in selectedList.
	 */
	public int addedCount = 0;
	/**
	 * Fids added from this screen, so removing a forum that was already pending before this screen
	 * opened does not lower addedCount.
	 */
	public ArrayList<String> selectedList = new ArrayList<>();

	public static MyShortcutSearchFragment newInstance(String kw) {
		// The keyword is read back under ARGS_KEYWORD in onActivityCreated, but only when there is
		// no saved state.
		Bundle args = ForumHelper.bundleWithString("ARGS_KEYWORD", kw);
		MyShortcutSearchFragment result = new MyShortcutSearchFragment();
		result.setArguments(args);
		return result;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		mGvResult = (GridView) getView ().findViewById(R.id.gvResultFid);
		mGvResult.setOnItemClickListener(mOnItemClickListener);
		mTvResultNum = (TextView) getView().findViewById(R.id.tvResultNum);
		mScrollView = (ScrollView) getView().findViewById(R.id.scrollView);

		mScrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
		if (savedInstanceState != null) {
			mQuery  = savedInstanceState.getString ("SAVED_KEYWORD", "");
			// The unchecked cast matches what onSaveInstanceState stores: an ArrayList copy, or
			// null.
			mResult = (List<TForum>)savedInstanceState.getSerializable("SAVED_RESULT");
		}
		else {
			if (getArguments () != null) {
				mQuery = getArguments().getString("ARGS_KEYWORD", "");
			}
		}

		// The search runs only when saved state gave no usable list. With an empty keyword,
		// mResult stays as it was and showResult reports zero.
		if (!AppUtil.isValidList(mResult) && AppUtil.isValidStr(mQuery))
			mResult = ForumTreeManager.getAllRelatedForumForShortcutSearching (getLifecycleActivity (), mQuery);

		showResult ();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate (R.layout.fragment_myshortcut_search, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("SAVED_KEYWORD", mQuery);
		// The result is copied into an ArrayList because Bundle needs a Serializable value, and
		// the List interface is not one.
		outState.putSerializable("SAVED_RESULT", mResult != null ? new ArrayList<TForum> (mResult) : null);
	}

	public void query(String kw) {
		// mQuery is set before the animation so that the background search, which starts only
		// after the fade-out ends, reads the new keyword.
		mQuery = kw;
		Animation animOut = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.partial_zoom_out_fade_out);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				new AsyncTask<Void, Void, Void> () {
					@Override
					protected Void doInBackground(Void... voids) {
						mResult = ForumTreeManager.getAllRelatedForumForShortcutSearching(getLifecycleActivity(), mQuery);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// Play the zoom-in animation once the new result is about to be drawn
						mScrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								// The listener is removed so it fires only once. Returning false
								// cancels this draw pass, so the zoom-in starts before the new
								// grid is first shown.
								mScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
								Animation animIn = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.partial_zoom_in_fade_in);
								mScrollView.startAnimation(animIn);
								return false;
							}
						});

						showResult();
					}
				}.execute();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		// The fade-out starts 100 ms after the call.
		animOut.setStartOffset(100);
		mScrollView.startAnimation(animOut);
	}

	public final void showResult () {
		// The count falls back to 0 whenever AppUtil.isValidList rejects mResult; the same count
		// is logged through GAHelper with the query.
		mTvResultNum.setText(String.format("搜尋結果(%d)", AppUtil.isValidList(mResult)? mResult.size() : 0));
		GAHelper.log_search_at_custom_shortcut_event (getLifecycleActivity(), mQuery, AppUtil.isValidList(mResult) ? mResult.size() + "" : "0");

		if (AppUtil.isValidList(mResult)) {
			// The first valid result creates the adapter around mResult. Later results replace the
			// adapter's contents and move the grid back to its first item.
			if(mAdapter == null) {
				mAdapter = new MyShortCutSelectorFragment.ForumListAdapter (getLifecycleActivity(), -1, mResult);
				mGvResult.setAdapter(mAdapter);
			}
			else {
				mAdapter.clear();
				mAdapter.addAll(mResult);
				mAdapter.notifyDataSetChanged ();
				mGvResult.setSelection(0);
			}
		}
		else {
			// A result with no matches clears any existing adapter so the old forums do not stay
			// on screen.
			if (mAdapter != null) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
		}

		// The reset is posted so that it runs after the new content has been laid out.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		});
	}


	public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = parent.getAdapter();
			final Object selectedForum = adapter.getItem(position);
			// Items that are not TForum are ignored.
			if (selectedForum instanceof TForum) {
				TForum forum = (TForum) selectedForum;
				// Without view permission the user only sees a toast, and nothing is toggled.
				if (!ForumTreeManager.checkForumPermission(getLifecycleActivity(), forum.getFid(), "view")) {
					Toast.makeText(getLifecycleActivity(), R.string.xd_general_no_view_fid_permission, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// 1. Add to PersonalizeManager
				// 2. Add to subscribed list
				if (PersonalizeManager.getInstance(getLifecycleActivity()).isFidPendingSubscribed(forum.getFid())) {
					// The forum is already pending, so this click removes it, and it also comes
					// off selectedList if it was added on this screen.
					PersonalizeManager.getInstance(getLifecycleActivity()).deleteFid(forum.getFid());
					if (selectedList != null) {
						for (int i = 0; i < selectedList.size(); i++) {
							if (selectedList.get(i).equals(forum.getFid())) {
								addedCount--;
								selectedList.remove(i);
								break;
							}
						}
					}
				} else {
					PersonalizeManager.getInstance(getLifecycleActivity()).addFid(forum.getFid());
					addedCount++;
					selectedList.add(forum.getFid());
				}

				// The updated net count is passed to the selector after every toggle.
				MyShortCutSelectorFragment.setSearchedCount(addedCount);

				// 3. Notify adapter to refresh UI
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	public ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		public int prevScrollY = 0;
		@Override
		public void onScrollChanged() {
			// Comparing with the last Y lets only real vertical movement act. Focus moves to the
			// scroll view and the keyboard is hidden.
			if (mScrollView.getScrollY() != prevScrollY) {
				prevScrollY = mScrollView.getScrollY();
				mScrollView.requestFocus ();
				TUtil.hideKeyboard(getLifecycleActivity());
			}
		}
	};
}

/*
 * Builds the add-friend form in code: a username field, a search button, a result line and an add
 * button that stays hidden until a suitable member is found. searchUser() asks the server about
 * that username and hands a hit to showFoundUser(), which decides whether the add button appears.
 * addBuddy() sends the found member's uid. After any response to the add, two EventBus messages
 * refresh the buddy list and reset this form through onEventMainThread(). That reset is received
 * only between onStart() and onStop().
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TAddBuddy;
import soldelia.forum.dto.TSearchUser;
import soldelia.forum.dto.TSearchWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;

/**
 * Adds a friend by username: the name is looked up, and the member found can be added. The
 * buddy list refreshes once a friend is added.
 */
public class AddBuddyFragment extends BaseFragment {

    public static final String TAG = AddBuddyFragment.class.getSimpleName();

    /**
     * A friend was added somewhere: the form starts over.
     */
    public static class RefreshBuddyView {
        public RefreshBuddyView() {}
    }

    public EditText mEtUsername;
    public TextView mTvResult;
    public Button mBtnAdd;
    /**
     * The member from the last successful search; addBuddy() sends its uid, and null means there
     * is nothing to add.
     */
    public TSearchUser mFoundUser;

    public static AddBuddyFragment newInstance() {
        return new AddBuddyFragment();
    }

    @Override
    public String getScreenName() {
        return "Add Buddy";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 16 dp converted to pixels for the screen's density, e.g. 32 px at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mEtUsername = new EditText(inflater.getContext());
        mEtUsername.setSingleLine(true);
        mEtUsername.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEtUsername.setHint(R.string.xd_buddylist_addFriend);
        root.addView(mEtUsername);

        Button btnSearch = new Button(inflater.getContext());
        btnSearch.setText(R.string.xd_ga_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUser();
            }
        });
        root.addView(btnSearch);

        mTvResult = new TextView(inflater.getContext());
        mTvResult.setPadding(0, padding, 0, padding);
        root.addView(mTvResult);

        mBtnAdd = new Button(inflater.getContext());
        mBtnAdd.setText(R.string.xd_buddylist_addFriend);
        mBtnAdd.setVisibility(View.GONE);
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBuddy();
            }
        });
        root.addView(mBtnAdd);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a second onStart() from registering the same subscriber twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Because it unregisters on stop, a reset posted while the screen is hidden is not
        // received here.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(RefreshBuddyView event) {
        // Clearing the last hit means a later tap on add sends nothing until a new search
        // succeeds.
        mFoundUser = null;
        if (mTvResult != null) mTvResult.setText("");
        if (mBtnAdd != null) mBtnAdd.setVisibility(View.GONE);
    }

    public final void searchUser() {
        // Surrounding spaces are trimmed; an empty name, or a fragment with no activity, makes the
        // search a no-op.
        final String username = mEtUsername.getText() != null ? mEtUsername.getText().toString().trim() : "";
        if (TextUtils.isEmpty(username) || getLifecycleActivity() == null) return;

        // The wait dialog is closed in both the success and the error callback, whichever runs.
        AppUtil.showWaitDialog(getLifecycleActivity());
        TPhoneService.newInstance(this).getSearchList_UserNameOnly(new Response.Listener<TSearchWrapper>() {
            @Override
            public void onResponse(TSearchWrapper response) {
                AppUtil.closeWaitDialog();
                // The response may arrive after the fragment has lost its activity or its view;
                // the views are left alone then.
                if (getLifecycleActivity() == null || getView() == null) return;
                TSearchUser user = response != null ? response.getSearchUser() : null;
                // A hit needs found equal to "1" and a valid uid. Anything else clears the last
                // hit, shows the no-results text and hides the add button.
                if (user == null || !"1".equals(user.getFound()) || !AppUtil.isValidStr(user.getUid())) {
                    mFoundUser = null;
                    mTvResult.setText(R.string.xd_follow_search_filter_no_results);
                    mBtnAdd.setVisibility(View.GONE);
                } else {
                    showFoundUser(user);
                }
            }
        }, new ToastErrorListener(getLifecycleActivity()) {
            @Override
            public boolean handleErrorResponse(com.android.volley.VolleyError error) {
                AppUtil.closeWaitDialog();
                return super.handleErrorResponse(error);
            }
        }, username);
    }

    public final void showFoundUser(TSearchUser user) {
        mFoundUser = user;
        mTvResult.setText(user.getUsername());
        // Null when logged out, so the comparison below can only match for a logged-in member.
        String myUid = MemberManager.getInstance(getLifecycleActivity()).isLogin()
                ? MemberManager.getInstance(getLifecycleActivity()).getMember().getUid() : null;
        // Finding yourself, or someone who is already a friend, shows a note instead of the add
        // button.
        if (user.getUid().equals(myUid)) {
            mTvResult.setText(getString(R.string.xd_buddylist_myself));
            mBtnAdd.setVisibility(View.GONE);
        } else if ("1".equals(user.getIsBuddy())) {
            // Shows the username followed by the localised friend label in brackets.
            mTvResult.setText(String.format("%s (%s)", user.getUsername(), getString(R.string.xd_buddylist_isFriend)));
            mBtnAdd.setVisibility(View.GONE);
        } else {
            mBtnAdd.setVisibility(View.VISIBLE);
        }
    }

    public final void addBuddy() {
        // Without a found member there is no uid to send, and without an activity no dialog can be
        // shown.
        if (mFoundUser == null || getLifecycleActivity() == null) return;
        TUtil.log(TAG, "addBuddy uid: " + mFoundUser.getUid());
        AppUtil.showWaitDialog(getLifecycleActivity());
        TPhoneService.newInstance(this).addBuddy(new Response.Listener<TAddBuddy>() {
            @Override
            public void onResponse(TAddBuddy response) {
                AppUtil.closeWaitDialog();
                if (getLifecycleActivity() == null) return;
                AppUtil.showToastStatusMsg(getLifecycleActivity(), response, null);
                // Both messages are posted after any response. The second one reaches this
                // fragment too and clears the form.
                EventBus.getDefault().post(new BuddyListFragment.RefreshBuddyList());
                EventBus.getDefault().post(new RefreshBuddyView());
            }
        }, new ToastErrorListener(getLifecycleActivity()) {
            @Override
            public boolean handleErrorResponse(com.android.volley.VolleyError error) {
                AppUtil.closeWaitDialog();
                return super.handleErrorResponse(error);
            }
        }, mFoundUser.getUid());
    }
}

/*
 * Hosts a reason form that hides a set of posts. The activity adds AdminHidePostFragment on first
 * creation and passes its extras on as the fragment's arguments. The fragment reads the pid list,
 * the thread and the admin flag, and builds a scrolling form showing the thread subject;
 * AdminBaseFragment then adds the reason section inside that scroll view. On OK, the posts are
 * hidden with the combined reason. Once the status message is handled, a sticky event announces
 * the finished action and the activity closes.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;

/**
 * Hides the posts a moderator selected (ARGS_PIDLIST of the thread ARGS_THREAD) with a reason.
 */
public class AdminHidePostReasonActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // On recreation, the fragment manager restores the fragment, so none is added again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, AdminHidePostFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    /**
     * The reason form; the posts are hidden with the combined reason.
     */
    public static class AdminHidePostFragment extends AdminBaseFragment {

        public ArrayList<String> mPidList;
        public TThread mThread;

        public static AdminHidePostFragment newInstance(Bundle extras) {
            AdminHidePostFragment fragment = new AdminHidePostFragment();
            // Null extras become an empty bundle, so the fragment always has arguments to read.
            fragment.setArguments(extras != null ? extras : new Bundle());
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Arguments are read here, so they are in place before onViewCreated() and submit()
            // use them.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            mPidList = args.getStringArrayList("ARGS_PIDLIST");
            mThread = (TThread) args.getSerializable("ARGS_THREAD");
            mIsAdmin = args.getBoolean("ARGS_ADMIN", false);

            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(inflater.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            ScrollView scrollView = new ScrollView(inflater.getContext());
            // The form becomes the scroll view's only child, which is where getFormContainer()
            // puts the reason section.
            LinearLayout form = new LinearLayout(inflater.getContext());
            form.setOrientation(LinearLayout.VERTICAL);
            form.setPadding(padding, padding, padding, padding);
            TextView tvSubject = new TextView(inflater.getContext());
            tvSubject.setText(mThread != null ? mThread.getSubject() : "");
            form.addView(tvSubject);
            scrollView.addView(form);
            // Height 0 with weight 1 lets the scroll view take the space left above the OK button.
            root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

            Button btnDone = new Button(inflater.getContext());
            btnDone.setText(R.string.xd_general_ok);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
            root.addView(btnDone);
            return root;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Nobody to notify: the posts' authors are many.
            mWrapperNotifyAuthor.setVisibility(View.GONE);
            // Marks the reason step as active, or as passed when a restored index exists.
            checkSteps();
        }

        @Override
        public void checkSteps() {
            // The step passes only once a primary reason is picked; supplementary text alone
            // leaves it active.
            mCpvPrimaryReason.setCheckPointState(mReasonIndex >= 0
                    ? PostCheckPointView.CheckPointState.Pass : PostCheckPointView.CheckPointState.Active);
        }

        public final void submit() {
            final String reason = combineReason();
            // Nothing is sent without posts or without a reason; an empty list and an empty reason
            // get the same warning.
            if (mPidList == null || mPidList.isEmpty() || !AppUtil.isValidStr(reason)) {
                AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_admin_rm_warn_empty_reason));
                return;
            }
            AppUtil.showWaitDialog(getLifecycleActivity());
            TPhoneService.newInstance(this).hiddenPost(new Response.Listener<TStatusWrapper>() {
                @Override
                public void onResponse(TStatusWrapper response) {
                    AppUtil.closeWaitDialog();
                    if (getLifecycleActivity() == null) return;
                    // Finishing is handed to showToastStatusMsg() as a callback rather than done
                    // here; the fragment may have lost its activity by the time it runs, hence the
                    // second check.
                    AppUtil.showToastStatusMsg(getLifecycleActivity(), response, new Runnable() {
                        @Override
                        public void run() {
                            if (getLifecycleActivity() == null) return;
                            // Posted as sticky, so a screen that registers later still receives
                            // it.
                            EventBus.getDefault().postSticky(new EventBusMsg.AdminReasonDoneActionMsg("adminHidePost", null));
                            getLifecycleActivity().supportFinishAfterTransition();
                        }
                    });
                }
            }, new ToastErrorListener(getLifecycleActivity()) {
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    AppUtil.closeWaitDialog();
                    // When the base listener does not handle the error, a plain error dialog shows
                    // it; this override always returns true.
                    if (!super.handleErrorResponse(error) && getLifecycleActivity() != null) {
                        AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                    }
                    return true;
                }
            }, reason, mPidList, true);
        }
    }
}

/*
 * Form for reporting a post. It loads the report categories from the server, lets the user pick
 * one in a single-choice dialog, takes an optional message, and submits the report through
 * TPhoneService. The selected index mSelectedPos ties the steps together: the dialog sets it,
 * checkPostCreateSteps maps it to the report-type checkpoint's state, checkPass gates submission
 * on that checkpoint, and the submit sends the category at that index. The index and the category
 * list are saved across recreation, so the list is not fetched again.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import android.content.DialogInterface;

import soldelia.forum.dto.TReportCategory;
import soldelia.forum.dto.TReportCategoryWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.keyboard.EmoticonHandler;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class ReportPostFragment extends BaseFragment implements
        View.OnClickListener,
        View.OnFocusChangeListener {
    public static final int DEFAULT_INT = 0;
    /**
     * Checkpoints that must all reach Pass before submitting; onViewCreated adds only the
     * report-type checkpoint.
     */
    public ArrayList<PostCheckPointView> mPostCheckPointViews = new ArrayList<>();
    public PostCheckPointView cpvSendTo, cpvReportType;
    public NeoEditText_SimpleWebView mEtContent;
    public ArrayList<TReportCategory> listReportType = new ArrayList<TReportCategory>();
    /**
     * -1 means no report type is chosen; otherwise it is an index into listReportType.
     */
    public int mSelectedPos = -1;
    public TextView tvReportType, tvUserName;
    public ImageView imgBack;
    public TextView tvSubmit;
    public String gid, fid, tid, pid, userName;

    public static ReportPostFragment newInstance(String tid, String pid, String username,
                                                 String gid, String fid) {
        ReportPostFragment fragment = new ReportPostFragment();

        // gid and fid are stored through the ForumHelper call and the other three with putString;
        // onViewCreated reads all five keys back.
        Bundle bundle = ForumHelper.bundleWithTwoStrings("ARGS_GID", gid, "ARGS_FID", fid);
        bundle.putString("ARGS_TID", tid);
        bundle.putString("ARGS_PID", pid);
        bundle.putString("ARGS_USERNAME", username);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_reportPostForm);
    }

    /**
     * Returns true for an empty list. With the list as filled in onViewCreated, it is true exactly
     * when a report type has been selected.
     */
    public boolean checkPass() {
        for (PostCheckPointView pv : mPostCheckPointViews)
            if (pv.getCheckPointState() != PostCheckPointView.CheckPointState.Pass)
                return false;
        return true;
    }

    /**
     * Called after selection, focus loss, text change, the back key and view setup. Only the
     * selection decides the state; the message text plays no part.
     */
    public void checkPostCreateSteps() {
        if (mSelectedPos >= 0)
            cpvReportType.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        else
            cpvReportType.setCheckPointState(PostCheckPointView.CheckPointState.Active);
    }

    /**
     * Returns null when there are no categories, and the type picker then shows nothing. Otherwise
     * the names keep list order, so categories A and B give {"A","B"}, and a dialog row index
     * equals the list index stored in mSelectedPos.
     */
    public final String[] getTypeNameList() {
        if (listReportType == null || listReportType.isEmpty()) {
            return null;
        }
        String[]arrays = new String[listReportType.size()];
        for (int i = 0; i < listReportType.size(); i++) {
            arrays[i] = listReportType.get(i).getName();
        }
        return arrays;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSubmit:
                if (checkPass()) {
                    if (getLifecycleActivity() != null && mEtContent != null){
                        // When AppUtil.isValidStr rejects the trimmed text, a default message
                        // string is sent instead.
                        String body = TUtil.Null2Str(mEtContent.getText().toString()).trim();

                        if (!AppUtil.isValidStr(body)) {
                            body = getString(R.string.xd_reportPost_default_message);
                        }

                        TPhoneService phoneService = TPhoneService.newInstance(this);
                        // The category id sent is that of the entry at mSelectedPos. checkPass has
                        // already required it to be at least 0, because the report-type checkpoint
                        // is the only one checked.
                        phoneService.reportPost(new Response.Listener<TStatusWrapper>() {
                            @Override
                            public void onResponse(TStatusWrapper response) {
                                if (getLifecycleActivity() != null) {
                                    String message = getString(R.string.xd_reportPost_reported);

                                    // Records the time of the last successful report in a static
                                    // field shared through PostListUtil.
                                    PostListUtil.lastPostReportedTime = System.currentTimeMillis();

                                    // Only in the discuss app variant does a non-empty server
                                    // message replace the default success text.
                                    if (AppUtil.isDiscussApp()) {
                                        if (null != response && null != response.getStatus() && AppUtil.isValidStr(response.getStatus().getMessage())) {
                                            message = response.getStatus().getMessage();
                                        }
                                    }

                                    // The screen closes from the toast's callback, and only if the
                                    // fragment is still attached at that point.
                                    AppUtil.showToastStatusMsg(getLifecycleActivity(), message, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getLifecycleActivity() != null) {
                                                getLifecycleActivity().onBackPressed();
                                            }
                                        }
                                    });

                                    // triggers log report
                                    FragmentActivity lifecycleActivity = getLifecycleActivity();
                                    if (lifecycleActivity != null) {
                                        // fid is joined directly to the forum name, so "12" with
                                        // "Games" gives "12Games". gid and the group name are
                                        // combined through ForumHelper.appendTwoStrings.
                                        String groupName = ForumTreeManager.getGroupNameByGidOrFid(lifecycleActivity, gid);
                                        String forumName = ForumTreeManager.getForumNameByFid(lifecycleActivity, fid);
                                        FabricHelper.logPostReport(lifecycleActivity,
                                                ForumHelper.appendTwoStrings(new StringBuilder(), gid, groupName), fid + forumName);
                                    }
                                }
                            }
                        }, new ToastErrorListener(getLifecycleActivity()){
                            // Replaces the inherited error handling with a dialog showing the
                            // error message, and returns true.
                            @Override
                            public boolean handleErrorResponse(final VolleyError error) {
                                if (getLifecycleActivity() != null) {
                                    AppUtil.showDlg(getLifecycleActivity(), VolleyErrorHelper.getMessage(error, getLifecycleActivity()));
                                }
                                return true;
                            }
                        }, tid, pid, body, listReportType.get(mSelectedPos).getId());
                    }
                } else {
                    // A failed checkpoint, which here means no report type chosen, shows the
                    // empty-reason warning.
                    AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_admin_rm_warn_empty_reason));
                }
                break;

            case R.id.btnBack:
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().onBackPressed();
                }
                break;
            case R.id.tvReportType:
                // Until the categories have loaded, tapping the field opens nothing.
                if (getTypeNameList() == null) {
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                // The current mSelectedPos is the preselected row; -1 preselects none. Picking a
                // row stores its index, updates the label and the checkpoint, then closes the
                // dialog.
                builder.setSingleChoiceItems(getTypeNameList(), mSelectedPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedPos = which;
                        setupReportTypeTV();
                        checkPostCreateSteps();
                        dialog.dismiss();
                    }
                }).show();

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_post, container, false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            checkPostCreateSteps();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled here only if the base class did not consume the key, and only on the first press
        // rather than a repeat; the activity then ends as cancelled. The method still returns the
        // base value, which is false in that case.
        boolean rtn = super.onKeyDown(keyCode, event);
        if (!rtn) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                checkPostCreateSteps();
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().setResult(Activity.RESULT_CANCELED);
                    getLifecycleActivity().supportFinishAfterTransition();
                }
            }
        }
        return rtn;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole category list is saved so a restored fragment can show and submit the
        // selection without fetching again.
        outState.putInt("KEY_SELECTED_POS", mSelectedPos);
        outState.putSerializable("KEY_REPORT_CATEGORY", listReportType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cpvReportType = (PostCheckPointView) view.findViewById(R.id.cpvReportType);
        cpvSendTo = (PostCheckPointView) view.findViewById(R.id.cpvSendTo);
        // The send-to checkpoint stays disabled and is never added to mPostCheckPointViews, so it
        // does not block submission.
        cpvSendTo.setCheckPointState(PostCheckPointView.CheckPointState.Disabled);

        mEtContent = (NeoEditText_SimpleWebView) view.findViewById(R.id.etContent);
        mEtContent.setOnFocusChangeListener(this);
        // Every text change rechecks the steps before EmoticonHandler handles the edit.
        mEtContent.addTextChangedListener(new PostContentTextWatcher(mEtContent));

        mPostCheckPointViews.add(cpvReportType);
        tvUserName  =  view.findViewById(R.id.etUserName);
        tvReportType  =  view.findViewById(R.id.tvReportType);

        imgBack = (ImageView) view.findViewById(R.id.btnBack);
        tvSubmit = (TextView) view.findViewById(R.id.btnSubmit);
        imgBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvReportType.setOnClickListener(this);

        if (getArguments() != null) {
            gid = getArguments().getString("ARGS_GID");
            fid = getArguments().getString("ARGS_FID");
            tid = getArguments().getString("ARGS_TID");
            pid = getArguments().getString("ARGS_PID");
            userName = getArguments().getString("ARGS_USERNAME");
            // Shows the user label string, a space, then the user name from the arguments.
            tvUserName.setText(getString(R.string.xd_reportPost_user) + " " + userName);
        }

        if (savedInstanceState != null) {
            mSelectedPos = savedInstanceState.getInt("KEY_SELECTED_POS");
            // Restoring replaces the field with the saved list, then redraws the label for the
            // saved selection.
            listReportType = (ArrayList<TReportCategory>) savedInstanceState.getSerializable("KEY_REPORT_CATEGORY");
            setupReportTypeTV();
        } else {
            // On first creation the categories are fetched. The response is appended to the list,
            // so the type dialog only becomes usable once it arrives.
            TPhoneService phoneService = TPhoneService.newInstance(this);
            phoneService.getReportCategory(new Response.Listener<TReportCategoryWrapper>() {
                @Override
                public void onResponse(TReportCategoryWrapper response) {
                    if (response != null) {
                        listReportType.addAll(response.getReportCategorie());
                    }
                }
            }, new ToastErrorListener(getLifecycleActivity()));
        }

        // Runs on both paths, so a restored selection marks the checkpoint Pass at once.
        checkPostCreateSteps();
    }

    public final void setupReportTypeTV () {
        if (tvReportType != null) {
            String reportTypeName = null;

            if (mSelectedPos >= 0) {
                reportTypeName = listReportType.get(mSelectedPos).getName();
            }

            // No selection, or a category without a name, shows the default reason prompt instead.
            tvReportType.setText(reportTypeName == null ? getResources().getString(R.string.xd_reportPost_reason) : reportTypeName);
            tvReportType.setTextColor(getResources().getColor(R.color.primaryText));
        }
    }

    public class PostContentTextWatcher extends EmoticonHandler {
        public PostContentTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The steps are rechecked before the superclass handles the changed text.
            checkPostCreateSteps();
            super.afterTextChanged(s);
        }
    }
}

/*
 * Runs the new-thread form. The form is a column of check points (forum, news URL, title, thread
 * type, content, poll, price, trade type), and checkPostCreateSteps sets each one to Pass, Active
 * or Inactive from the current field values. Clicks and focus changes go through onClick and
 * onFocusChange, which update the shared PostDraft, validate again and queue a delayed autosave on
 * mHandler. On submit, the code logs an analytics event, copies the views into the draft and
 * validates. If every point passes, fireSubmit builds the request and hands it to CreatePostTask;
 * otherwise showAlertWithCheckPassFailedRemarks marks the failed steps. Choosing a forum arrives
 * as an EventBus message that reloads the forum's details before updateAllViews redraws every
 * section.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import soldelia.forum.dto.PostDraft;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TOGImage;
import soldelia.forum.dto.TPoll;
import soldelia.forum.dto.TPostNonWhiteListAlert;
import soldelia.forum.dto.TSecondhandMethod;
import soldelia.forum.dto.TThreadTypes;
import soldelia.forum.dto.TTutorialSpotItem;
import soldelia.forum.dto.TTypes;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.ui.PostCheckPointView.CheckPointState;
import soldelia.forum.ui.SeoMetadataTemplateView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ClipboardUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumThreadTypeManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.PostDraftManager;
import soldelia.forum.util.StringCodec;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.TutorialShowcaseManager;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

/**
 *  The Fragment that displays the UI for the Post Create screen.
 */

public class PostCreateFragment extends PostReactBaseFragment
        implements
        ForumDetailsManager.Callbacks,
        View.OnClickListener,
        View.OnFocusChangeListener {

    public static final String TAG = PostCreateFragment.class.getSimpleName();

    // Views
    public View mInputShieldView_Step1;

    /**
     * The check points in the order onViewCreated adds them. checkPass needs every entry to be
     * Pass. showAlertWithCheckPassFailedRemarks walks the list in this order, so the earliest
     * failing entry decides where the form scrolls. onDestroyView clears the list so a recreated
     * view does not add its points twice.
     */
    public ArrayList<PostCheckPointView> mPostCheckPointViews = new ArrayList<PostCheckPointView>();
    /**
     * Set only while showAlertWithCheckPassFailedRemarks runs: it holds the wrapper of the first
     * Active point found. It is reset to null once the scroll has been posted.
     */
    public View mFirstFailedCheckPoint = null;

    /**
     * Keys under which onSaveInstanceState writes fid_from and fid_to, and under which
     * restoreStates reads them back; a key that is absent leaves the field unchanged.
     */
    public static final String BUNDLE_KEY_FID_FROM = "BUNDLE_KEY_FID_FROM";
    public static final String BUNDLE_KEY_FID_TO   = "BUNDLE_KEY_FID_TO";
    public static final String BUNDLE_KEY_THREAD_CREATED = "BUNDLE_KEY_THREAD_CREATED";

    /**
     * fid_from is the forum the screen was opened for (the "fid" argument) and fid_to is the forum
     * currently chosen. Both are set in onViewCreated on a fresh start, and again in
     * onEventMainThread(ActionForumSelectedMsg) when the user switches to a different forum. The
     * submit analytics compare them with Objects.equals, so two nulls count as the same forum.
     */
    public String fid_from;
    public String fid_to;

    public View btnClear;
    public View btnSubmit;
    public ArrayList<TTypes> mTradeTypes = new ArrayList<TTypes>();
    /**
     * Recomputed in updateThreadTypeView whenever a type id is set, true for the type ids "5" and
     * "189". When true, fireSubmit sends an empty price whatever the price field holds, and
     * secondhand forums hide the price wrapper.
     */
    public  boolean isExchangeOrSeek = false;
    /**
     * When true, saveDraftNow returns false at once, so neither the delayed autosave nor the back
     * key writes a draft.
     */
    public boolean isSubmitSuccess = false;
    /**
     * Read by checkIfNewsFidThreadModeChangedAlertNeeded: false makes it log and skip the toast;
     * it starts as true.
     */
    public boolean wasNewsFidWhiteListModeEnabled = true;

    /**
     * Stores the forum id under "fid". clearAll later reads it back to reset the forum, and
     * onViewCreated reads it as fid_from.
     */
    public static PostCreateFragment newInstance(String fid) {
        PostCreateFragment fragment = new PostCreateFragment();

        Bundle args = new Bundle();
        args.putString("fid", fid);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Built on the first thread-type click from the current forum details' thread types.
     * clearForumThreadTypeManager destroys it and sets it to null when the form is cleared or the
     * view is destroyed, so the next click builds one for the forum chosen at that time.
     */
    public ForumThreadTypeManager mForumThreadTypeManager;

    /**
     * The fragment framework recreates this class through this no-argument constructor; the
     * starting forum comes from the arguments that newInstance set.
     */
    public PostCreateFragment() {
        // Required empty public constructor
    }

    /**
     * 新聞版塊切換成非白名單模式時，提示 user
     */
    public static void checkIfNewsFidThreadModeChangedAlertNeeded(PostCreateFragment fragment) {
        TUtil.log(TAG, "checkIfNewsFidThreadModeChangedAlertNeeded()");

        // Acts only when the fragment has an activity and a view and the current fid is a news
        // forum. The toast needs all of these: wasNewsFidWhiteListModeEnabled still true, stored
        // SEO metadata whose URL is outside the whitelist, and an alert with a non-empty
        // thread-mode message. onEventMainThread(ActionForumSelectedMsg) calls this after a forum
        // loads successfully.
        if (fragment.getLifecycleActivity() != null && fragment.getView() != null && AppUtil.isDiscussNewsFid(fragment.getFid())) {
            if (!fragment.wasNewsFidWhiteListModeEnabled) {
                TUtil.logError(TAG, "checkIfNewsFidThreadModeChangedAlertNeeded() thread mode for all already! cancel action!");
            } else {
                SeoMetadataTemplateView.SeoMetaData seoMetaData = fragment.mSeoMetaData;
                if (seoMetaData != null && !seoMetaData.isUrlInWhiteList) {
                    TPostNonWhiteListAlert nonWhiteListAlert = seoMetaData.nonWhiteListAlert;
                    if (nonWhiteListAlert != null && AppUtil.isValidStr(nonWhiteListAlert.getThreadmodeChangeMessage())) {
                        AppUtil.showToastStatusMsg(fragment.getLifecycleActivity(), TUtil.Null2Str(fragment.mSeoMetaData.nonWhiteListAlert.getThreadmodeChangeMessage()), null);
                    }
                }
            }
        }
    }

    /**
     * Called back from the metadata parse started by mNewsURLCheckRunnable. Null metadata only
     * logs the draft's URL and leaves the views and draft as they were.
     */
    public void addSeoMetadataTemplateIntoContentViews(SeoMetadataTemplateView.SeoMetaData metadata) {
        if (metadata != null) {
            loadSeoMetadataIntoViews(metadata);
        } else {
            TUtil.logError(TAG, String.format("addSeoMetadataTemplateIntoContentViews() Failed to load the content from %s", getPostDraft().getUrl()));
        }
    }

    /**
     * 把文章類型的範本加到內容最前面
     * @param clearContent true: 先清空內容; false: 保留原本內容並插在範本之後
     */
    public final synchronized void addTemplateTextIntoContent(boolean clearContent) {
        // Does nothing without an activity or a content editor. The thread type is found in two
        // steps, typeId to list index and then index to TTypes. With no type id, or no type at
        // that index, the content is left alone.
        if (getLifecycleActivity() != null && mEtContent != null) {
            TTypes type = null;
            if (getTypeId() != null)
                type = getForumDetailsManager().getThreadTypeByIndex(getForumDetailsManager().getThreadTypeListIndexById(getTypeId()));

            TUtil.log(TAG, String.format("addTemplateTextIntoContent, TypeId:[%s], data:[%s]", getTypeId(), GsonHelper.getGson().toJson(type)));

            if (type != null) {
                String template;
                // The buy_sale branch and the default branch both use the raw template; only an
                // app_feedback forum fills in the version, OS and device placeholders first.
                if (isTemplateBuySale()) {
                    template = type.getTemplate();
                } else if (isTemplateAppFeedback()) {
                    template = getAppFeedbackTemplate(type.getTemplate());
                } else {
                    template = type.getTemplate();
                }

                if (AppUtil.isValidStr(template)) {
                    // Inserts at 0 twice, so the template ends up above the old text. Example: old
                    // content "hello" and template "Item:\nPrice:" with clearContent false gives
                    // "\nhello" first, then "Item:\nPrice:\n\nhello". An empty or blank template
                    // leaves the content untouched, even when clearContent is true.
                    if (clearContent)
                        mEtContent.setText("");
                    else
                        mEtContent.getText().insert(0, "\n");

                    mEtContent.getText().insert(0, template.trim() + "\n");
                }
            }
        }
    }

    public boolean checkIfPostContentExists() {
        // Returns false only when title and content are both missing or empty. The text is not
        // trimmed, so a single space in either field counts as existing content.
        if (mEtTitle == null || mEtTitle.getText().toString().length() <= 0) {
            if (mEtContent == null || mEtContent.getText().toString().length() <= 0)
                return false;
        }
        return true;
    }

    /**
     * Any point left Active or Inactive fails the whole form. With an empty list this returns
     * true.
     */
    public boolean checkPass() {
        for (PostCheckPointView cpv : mPostCheckPointViews) {
            if (cpv.getCheckPointState() != CheckPointState.Pass)
                return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // A draft that already has a subject or content is not jumped to step 1. The showcase
        // tutorial waits 500 ms after the view exists, and getView() must be non-null here.
        super.onActivityCreated(savedInstanceState);
        appendLayoutPaddingBottom();

        // Scroll to point 1.
        if (!hasContentModified())
            scrollToStep1();

        getView().postDelayed( new Runnable() {
            @Override
            public void run() {
                showTutorial();
            }
        }, 500);

        // The tag-user tutorial counts as finished when the "user_tag" feature is off, so it is
        // posted only when that feature is on, its own tutorial is unfinished and the "PostNew"
        // tutorial is already done.
        boolean isTutorialCreatePostTagUserFinished = !FeatureManager.shouldFeatureOn(getLifecycleActivity(), "user_tag") || TutorialShowcaseManager.isTutorialFinished(getLifecycleActivity(), "CreatePostTagUser");
        if ( TutorialShowcaseManager.isTutorialFinished(getLifecycleActivity().getApplicationContext(), "PostNew") && !isTutorialCreatePostTagUserFinished && getView() != null ) {
            getView().post( mStartTutorialForTagUserRunnable );
        }
    }

    @Override
    public void onClick(View view) {
        // Every click closes the keyboard first; the branches below then dispatch on the view id.
        TUtil.hideKeyboard(getLifecycleActivity());

        // The shield covers the inputs while no forum is chosen (see setInputShieldView_Step1).
        // Tapping it asks the user to pick a forum and opens the picker seeded with the current
        // fid.
        if (view.getId() == R.id.layerInputShieldStep1) {
            new AlertDialog.Builder(getLifecycleActivity())
                    .setMessage(getString(R.string.xd_createPost_plsSelectForum))
                    .setPositiveButton(R.string.xd_createPost_chooseForum, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ForumPickerFragment mForumPickerFragment = ForumPickerFragment.newInstance(getFid());
                            mForumPickerFragment.show(getFragmentManager(), "dialog");
                        }
                    })
                    .show();

        } else if (view.getId() == R.id.btnSubmit) {
            setBtnSubmitEnabled(false);

            String gid_from = null;
            String gname_from = null;
            String fname_from = null;
            String gid_to = null;

            // The "from" group and forum names are looked up only when both fids are known.
            // Otherwise they stay null and are sent as "0" below, while the "to" group is still
            // looked up from fid_to.
            if ( this.fid_from != null && this.fid_to != null ) {
                gid_from = ForumTreeManager.getGidByFid(getLifecycleActivity(), this.fid_from);
                gname_from = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid_from);
                fname_from = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), this.fid_from);

                gid_to = ForumTreeManager.getGidByFid(getLifecycleActivity(), this.fid_to);

            } else if ( this.fid_to != null ) {
                gid_to = ForumTreeManager.getGidByFid(getLifecycleActivity(), this.fid_to);
            }

            String str_has_attachment   = null;
            String str_is_poll        = null;
            String str_is_update      = null;
            String str_image_from_camera = null;
            String str_num_of_img_from_camera = null;
            String str_video_from_camera = null;
            String str_num_of_user_tag = null;
            String str_video_sent = null;
            String str_has_price = null;
            String str_has_trade_type = null;
            String str_has_remark = null;

            int num_of_img_from_camera = 0;
            int num_of_video_from_camera = 0;
            int num_of_video_sent = 0;
            int num_of_user_tag = 0;

            // str_has_attachment is null when the draft has no attachment list, "0" when the list
            // is empty and its size otherwise; for example, 3 attachments give "3". The user-tag
            // count is taken from the content editor's text.
            if (getPostDraft() != null) {
                if (getPostDraft().getLocalAttachments() != null){
                    num_of_img_from_camera = getNumOfImgFromCamera();

                    if (getPostDraft().getLocalAttachments().size() > 0)
                        str_has_attachment = ""+getPostDraft().getLocalAttachments().size();
                    else
                        str_has_attachment = "0";
                }

                num_of_video_from_camera = getNumOfVideoTookFromCamera();
                if (getPostDraft().getVideoAttachments() != null)
                    num_of_video_sent = getPostDraft().getVideoAttachments().size();

                num_of_user_tag = PostReactBaseFragment.getNumOfUserTag(mEtContent.getEditableText().toString());

                TUtil.log(TAG, String.format("logGA numOfImgFromCamera: %s, numOfVideoTookFromCamera: %s, numOfVideoSubmit: %s, numOfAttach: %s, numOfUserTag %s", num_of_img_from_camera, num_of_video_from_camera, num_of_video_sent, str_has_attachment, num_of_user_tag));
            }

            // Each flag is "y"/"n". The trade-type flag is "n" while the label still shows the
            // placeholder that updateTradeTypeView sets, and "update" is "y" for a draft that is
            // not new.
            str_has_price  = (mEtPrice.getText().toString().trim().length() > 0)? "y" : "n";
            str_has_trade_type  = mTvTradeType.getText().toString().equals(getString(R.string.xd_createPost_tradeType))? "n" : "y";
            str_has_remark = mEtRemark.getText().toString().trim().length() > 0? "y" : "n";
            str_is_poll       = isPollingEnabled()        ? "y" : "n";
            str_is_update     = isNewDraft()              ? "n" : "y";
            str_image_from_camera = "" + getPostDraft().getImgFromCamera();
            str_num_of_img_from_camera = "" + num_of_img_from_camera;
            str_video_from_camera = "" + num_of_video_from_camera;
            str_video_sent = "" + num_of_video_sent;
            str_num_of_user_tag = "" + num_of_user_tag;

            // "y" when the form is posting to a forum other than the one it was opened for. Opened
            // in forum A and switched to B gives "y"; never switched gives "n".
            String label_auto_append = Objects.equals(this.fid_from, this.fid_to) ? "n" : "y";

            // Log_Submit_New_Thread_event GA
            GAHelper.log_Submit_New_Thread_event(
                    getLifecycleActivity(),
                    "create",
                    "New Thread Form",
                    (gid_from==null)? "0" : gid_from,
                    (gname_from==null)? "0" : gname_from,
                    (this.fid_from==null)? "0" : this.fid_from,
                    (fname_from==null)? "0" : fname_from,
                    gid_to,
                    this.fid_to,
                    str_has_attachment,
                    label_auto_append,
                    str_is_poll,
                    str_is_update,
                    str_has_price,
                    str_has_trade_type,
                    str_has_remark,
                    str_image_from_camera,
                    str_num_of_img_from_camera,
                    str_video_from_camera,
                    str_video_sent,
                    str_num_of_user_tag
            );

            // fireSubmit reads its values only from mPostDraft, never from the views. So focus is
            // dropped, the draft is refreshed through updatePostDraft, and the check points are
            // recomputed before checkPass is read; skipping any step would submit or judge stale
            // values.
            clearAllViewsFocus();
            updatePostDraft();
            checkPostCreateSteps();

            if (checkPass()) {
                if (getLifecycleActivity() != null) {
                    if (getLifecycleActivity() != null) {
                        fireSubmit();
                    }
                }
            } else {
                showAlertWithCheckPassFailedRemarks();
            }

            setBtnSubmitEnabled(true);

        } else if (view.getId() == R.id.tvForumPicker) {
            ForumPickerFragment mForumPickerFragment = ForumPickerFragment.newInstance(getFid());
            mForumPickerFragment.show(getFragmentManager(), "dialog");

        } else if (view.getId() == R.id.tvThreadType) {
            // In single-type mode, the dialog is preselected with the current typeId, and only if
            // the forum still lists it. In multi-type mode, every current type id is passed in.
            // ThreadTypeSelectListener receives the choice. Without forum details or thread-type
            // data, the click only logs.
            if (getForumDetailsManager() != null && getForumDetailsManager().getThreadType() != null) {
                if (mForumThreadTypeManager == null)
                    mForumThreadTypeManager = new ForumThreadTypeManager(getLifecycleActivity(), getForumDetailsManager().getThreadType());

                ArrayList<String> list_typeid = new ArrayList<String>();

                if (!getForumDetailsManager().isThreadTypeAllowMultiple()) {

                    int index_max = getForumDetailsManager().getThreadTypeList().size();

                    for (int index = 0; index < index_max; index ++) {
                        TTypes type = getForumDetailsManager().getThreadType().getTypes().get(index);

                        if (getTypeId() != null && getTypeId().equals(type.getId())) {
                            list_typeid.add(type.getId());
                            break;
                        }
                    }

                } else {
                    if (getTypeIds() != null && getTypeIds().size() > 0) {
                        list_typeid.addAll(getTypeIds());
                    }
                }

                mForumThreadTypeManager.showDialogChooser(list_typeid, new ThreadTypeSelectListener(this));
            } else {
                TUtil.logError(TAG, "showThreadTypeOptions EMPTY Thread Types!");
            }

        } else if (view.getId() == R.id.cbPolling) {
            if (getForumDetailsManager() != null) {
                // The poll permission check is asynchronous. When allowed, the poll flag is
                // flipped, then the poll section is redrawn, the steps are checked again and an
                // autosave is queued. When refused, the checkbox is unticked again and the
                // user-rights dialog for ALLOW_POST_POLL is shown.
                getForumDetailsManager().checkIfCreatePostAllowed(new ForumDetailsManager.PostType[]{ForumDetailsManager.PostType.Poll}, new ForumDetailsManager.OnCreatePostListener() {
                    @Override
                    public void onCreatePostAllowed(TForum forum, ForumDetailsManager.PostType[] post_types_requested, boolean allowed) {
                        if (allowed) {
                            setIsPollingEnabled(!isPollingEnabled());

                            updatePollingOptionsView();
                            checkPostCreateSteps();
                            saveDraft();

                        } else {
                            mCbPolling.setChecked(false);
                            if (getLifecycleActivity() != null)
                                ForumUserRightManager.showUserRightDialog(getLifecycleActivity(), getFid(), ForumUserRightManager.PermType.ALLOW_POST_POLL, getTid());
                        }
                    }
                });
            }

        } else if (view.getId() == R.id.btnClear) {
            // Offered only once a forum is chosen. After confirmation, clearAll resets everything
            // and the form is marked as a new draft, so the analytics later report it as not an
            // update.
            if (getFid() != null && getLifecycleActivity() != null) {
                AlertDialog.Builder ad = new AlertDialog.Builder(getLifecycleActivity());
                ad.setMessage(R.string.xd_createPost_confirmClear);
                ad.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAll();
                        setNewDraft(true);
                    }
                });

                ad.setNegativeButton(R.string.xd_general_cancel, null);
                ad.show();
            }

        } else if (view.getId() == R.id.cbNotification) {
            // These checkboxes keep their value in the view; a click only queues the delayed
            // autosave.
            saveDraft();

        } else if (view.getId() == R.id.cbPollingMultiple) {
            saveDraft();

        } else if (view.getId() == R.id.cbPollingVisible) {
            saveDraft();

        } else if (view.getId() == R.id.tvTradeType) {
            // Builds one option per trade type in list order. selectedIndex marks the entry whose
            // value equals the current trade-type id and stays -1 when none matches. A tap maps
            // the chosen name back to an id through getTradeTypeIdByName, then redraws, checks the
            // steps again and autosaves. With no trade types, no dialog is shown.
            ArrayList<TSecondhandMethod> data = getForumDetailsManager().getTradeType();
            String[] optionsArr = null;
            int selectedIndex = -1;
            if (data != null && data.size() > 0) {
                ArrayList<String> options = new ArrayList<String>();
                for (int a = 0, loopCnt = data.size(); a < loopCnt; a++) {
                    options.add(data.get(a).getName());
                    if ( getTradeTypeId() != null && getTradeTypeId().equals(data.get(a).getValue()) )
                        selectedIndex = a;
                }
                optionsArr = options.toArray(new String[0]);
            }
            if ( getLifecycleActivity() != null ) {
                if ( optionsArr != null && optionsArr.length > 0 ) {
                    final String[] tradeTypeNames = optionsArr;
                    AlertDialog.Builder ad = new AlertDialog.Builder(getLifecycleActivity());
                    ad.setTitle(R.string.xd_createPost_tradeType);

                    OptionAdapter adapter = new OptionAdapter(getLifecycleActivity(), -1, optionsArr);
                    adapter.setSelection(selectedIndex);
                    ad.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            TUtil.log("選擇Trade Type item: " + position);

                            setTradeTypeId( getForumDetailsManager().getTradeTypeIdByName(tradeTypeNames[position]) );

                            updateTradeTypeView();
                            checkPostCreateSteps();
                            saveDraft();
                        }
                    });

                    ad.show();
                }
            }
        }
    }

    /**
     * 檢查每個 Step 的內容
     */
    @Override
    public void checkPostCreateSteps() {
        // The shield shows whenever the fid is null or not a valid string, blocking the other
        // inputs until a forum is picked.
        setInputShieldView_Step1( AppUtil.isValidStr( getFid() ) ? false : true );

        // With no fid, the else branch makes the forum picker the only Active point and every
        // other point Inactive.
        if (getFid() != null) {
            // Step 1 : Forum Picker
            cpvForumPicker.setCheckPointState(CheckPointState.Pass);

            // Step 2 : Title
            if (mEtTitle != null && ForumHelper.trimmedTextLength(mEtTitle) > 0) {
                // The title passes only with at least one non-blank character; whitespace alone
                // keeps it Active.
                cpvTitle.setCheckPointState(CheckPointState.Pass);
                mTvErrTitle.setVisibility(View.INVISIBLE);
            } else
                cpvTitle.setCheckPointState(CheckPointState.Active);

            // Step 3 : Thread Type
            TThreadTypes threadType = null;
            if (getForumDetailsManager() != null) {
                threadType = getForumDetailsManager().getThreadType();
                // The point stays Active when no type is chosen and either the forum has no
                // thread-type data or that data marks types as required ("1"). A forum with
                // optional types passes with no type chosen. Without forum details, the point
                // keeps its previous state.
                if (getTypeId() == null && (threadType == null || "1".equals(threadType.getRequired())))
                    cpvThreadType.setCheckPointState(CheckPointState.Active);
                else {
                    cpvThreadType.setCheckPointState(CheckPointState.Pass);
                    mTvErrType.setVisibility(View.INVISIBLE);
                }
            }

            // Step 4 : Content
            //      除了 check content 有沒有資料 之外
            //          1. 要是選了 Thread Type 為 news 就要在再多檢查有沒有加上 "::USER_COMMENT_TAG::"
            //          2. 要是有選中 video 就要在再多檢查是不是已經有上傳上去
            //          3. 要是有範本, 內容不能和範本一樣
            boolean isContentFilled = false;

            // The draft's content is checked before the editor's, so content held in the draft
            // counts even if the editor is still empty.
            if (getPostDraft() != null && TUtil.Null2Str(getPostDraft().getContent()).trim().length() > 0)
                isContentFilled = true;
            else if (mEtContent != null && TUtil.Null2Str( mEtContent.getText().toString() ).trim().length() > 0)
                isContentFilled = true;

            if (isContentFilled) {
                cpvContent.setCheckPointState(CheckPointState.Pass);
                mTvErrContent.setVisibility(View.INVISIBLE);

                // Each of these three checks can turn a filled content point back to Active;
                // showAlertWithCheckPassFailedRemarks later picks which error text to show.
                if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("news") && !isUserCommentFilled()) {
                    cpvContent.setCheckPointState(CheckPointState.Active);
                }

                if ( !isAllVideoAttachmentUploaded() ) {
                    cpvContent.setCheckPointState(CheckPointState.Active);
                }

                if ( !isContentValidForTemplate() ) {
                    cpvContent.setCheckPointState(CheckPointState.Active);
                }

            } else
                cpvContent.setCheckPointState(CheckPointState.Active);

            // Step 5: Polling
            //      a. 沒 polling enabled 的話直接 pass
            //      b. polling 設定 check :
            //          1) 至少要有兩個選項，而且每個選項都要有內容
            //          2) 要是選了投票多個選項，可選數量不能超過上限
            //          3) 有投票的話，要檢查天數在0或以上
            if (!isPollingEnabled())
                cpvPolling.setCheckPointState(CheckPointState.Pass);
            else {
                // Starts Active and turns Pass only if every rule holds. Example: options
                // ["a","b"] with multiple choice ticked and "5" in the count field fail when
                // mMaxPollingOptions is 3; an unparsable count becomes -1 and also fails.
                cpvPolling.setCheckPointState(CheckPointState.Active);

                ArrayList<String> options = mPollingOptionListAdapter.getPollingOptions();
                boolean isCountOfOptionOK = false;
                if (options != null && options.size() >= 2) {
                    isCountOfOptionOK = true;
                    for (String option : options) {
                        if (!AppUtil.isValidStr(option)) {
                            isCountOfOptionOK = false;
                            break;
                        }
                    }
                }

                if (isCountOfOptionOK && mCbPollingMultiple != null && mCbPollingMultiple.isChecked()) {
                    int intMultipleOptionsNum = NumberUtil.parseInt(mEtPollingMultiple.getText().toString(), -1);
                    if (intMultipleOptionsNum == -1 || intMultipleOptionsNum > mMaxPollingOptions) {
                        isCountOfOptionOK = false;
                    }
                }

                if (mCbPollingMultiple != null) {
                    // An empty or non-numeric expiry parses to -1 and fails; "0" or any larger
                    // number passes.
                    int day = NumberUtil.parseInt(mEtPollingExpriyDate.getText().toString(), -1);
                    if (isCountOfOptionOK && day <= -1)
                        isCountOfOptionOK = false;
                }

                if (isCountOfOptionOK) {
                    cpvPolling.setCheckPointState(CheckPointState.Pass);
                    mTvErrPollOpt.setVisibility(View.INVISIBLE);
                }
            }

            // Step 6: Price
            if (mEtPrice != null) {
                // The point starts at Pass. && binds tighter than ||, so the price fails when it
                // ends with ".", starts with "00", or starts with "0" and has a dot anywhere but
                // index 1. Examples: "12." fails, "007" fails, "01.5" fails, "0.5" passes, "05"
                // passes and an empty price passes.
                String strPrice = ForumHelper.trimmedText(mEtPrice);
                cpvPrice.setCheckPointState(CheckPointState.Pass);
                mTvErrPrice.setVisibility(View.INVISIBLE);

                if (strPrice.length() > 0 && ".".equals(strPrice.substring(strPrice.length() - 1)) || strPrice.startsWith("00") || (strPrice.startsWith("0") && strPrice.indexOf(".") > -1 && strPrice.indexOf(".") != 1)) {
                    cpvPrice.setCheckPointState(CheckPointState.Active);
                }
            }

            // Step 7: Trade Type
            if (mTradeTypes != null && mTvTradeType != null) {
                // Trade type is never made Active here; it passes whenever the list and its text
                // view exist.
                cpvTradeType.setCheckPointState(CheckPointState.Pass);
            } 

            // Passes by default. It goes Active only for forums whose template type is "url" while
            // the URL field fails ClipboardUtil.isUrl.
            cpvNewsUrl.setCheckPointState(CheckPointState.Pass);
            if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("url") && mEtNewsUrl != null) {

                mTvErrUrl.setVisibility(View.INVISIBLE);

                if (!ClipboardUtil.isUrl( mEtNewsUrl.getText().toString() )) {
                    cpvNewsUrl.setCheckPointState(CheckPointState.Active);
                }
            }

            TUtil.logError(TAG, ">>> checkPostCreateSteps() <<<");

        }
        else {
            // Without a forum, only the picker is actionable; the other points are greyed out as
            // Inactive.
            cpvForumPicker.setCheckPointState(CheckPointState.Active);
            cpvTitle.setCheckPointState(CheckPointState.Inactive);
            cpvThreadType.setCheckPointState(CheckPointState.Inactive);
            cpvContent.setCheckPointState(CheckPointState.Inactive);
            cpvPolling.setCheckPointState(CheckPointState.Inactive);
            cpvPrice.setCheckPointState(CheckPointState.Inactive);
            cpvTradeType.setCheckPointState(CheckPointState.Inactive);
            cpvNewsUrl.setCheckPointState(CheckPointState.Inactive);
        }
    }

    @Override
    public void onDestroy() {
        // Only the discuss app drops the shared view cache when this fragment is destroyed.
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        if (AppUtil.isDiscussApp())
            BaseFragment.clearViewCache();
    }

    @Override
    public void onDestroyView() {
        // Releases the thread-type chooser and forgets the check points, which onViewCreated adds
        // again. It also cancels any queued autosave so it cannot fire after the views are gone.
        clearForumThreadTypeManager();
        mPostCheckPointViews.clear();
        mHandler.removeCallbacks(mSaveDraftRunnable);
        super.onDestroyView();
    }

    /**
     * 清空畫面
     */
    public void clearAll() {
        // Resets the forum to the one in the arguments, then clears types, forum details, camera
        // output and SEO data. Each draft field is reset before its view is refreshed from the
        // draft. Notification goes back to true, polling to its defaults and location tags to
        // ALL_ON. Last, every section is redrawn, forum details are reloaded, the form scrolls to
        // step 1 and the restore snackbar is closed.
        TUtil.logError(TAG, "clearAll()");

        if (getArguments() != null) {
            setFid(getArguments().getString("fid"));
            TUtil.log(">>> clearAll fid: " + getFid());
        }

        setTypeId(null);

        getTypeIds().clear();
        clearForumThreadTypeManager();

        // Set to null so the updateForumDetailsManager(this) call further down fetches details for
        // the reset fid; the fragment's own onInitDone then redraws the form.
        mForumDetailsManager = null;

        TUtil.logError(TAG, "clearContent");

        mAttachmentCameraOutput = null;

        mSeoMetaData = null;
        mPostDraft.setSubject("");
        mPostDraft.setContent("");
        mPostDraft.setNotification(true);
        mPostDraft.setUrl("");
        if (mEtTitle != null)
            mEtTitle.setText(mPostDraft.getSubject());
        if (mEtContent != null)
            mEtContent.setText(mPostDraft.getContent());
        if (mCbNotification != null)
            mCbNotification.setChecked(mPostDraft.isNotification());
        if (mEtNewsUrl != null)
            mEtNewsUrl.setText(mPostDraft.getUrl());

        TUtil.logError(TAG, "clearAttachment");
        clearAttachments();

        clearPolling();

        setTradeTypeId(null);
        mPostDraft.setPrice("");
        mPostDraft.setRemark("");
        mPostDraft.setTradeTypeID(getTradeTypeId());
        if (mEtPrice != null)
            mEtPrice.setText(mPostDraft.getPrice());
        if (mEtRemark != null)
            mEtRemark.setText(mPostDraft.getRemark());

        mPostDraft.setOgImgList(new ArrayList<TOGImage>());
        mPostDraft.setUserNameTags(new ArrayList<>());
        mLocationTagState = LocationTagState.ALL_ON;
        handleLocationBtnUI();

        updateAllViews();
        updateForumDetailsManager(this);

        scrollToStep1();

        dismissPostDraftSnackbar();
    }

    @Override
    public boolean clearDraft() {
        // Returns whatever PostDraftManager.remove reports; the back key calls this when there is
        // no forum or no content to keep.
        return getPostDraftManager().remove();
    }

    /**
     * Run by the buttons of the dialog shown once the thread is created: drops the pending autosave
     * and the restore-draft snackbar, so the posted draft is neither written again nor offered.
     */
    public void clearDraftSettingForPostCreate() {
        mHandler.removeCallbacks(mSaveDraftRunnable);
        shouldShowPostDraftSnackbar = false;
        dismissPostDraftSnackbar();
    }

    public final void clearForumThreadTypeManager() {
        // Can be called when no manager exists; the field ends up null either way, so the next
        // thread-type click builds a new one.
        if (mForumThreadTypeManager != null)
            mForumThreadTypeManager.destory();
        mForumThreadTypeManager = null;
    }

    /**
     * 清空所有 Polling 設定
     */
    public final void clearPolling() {
        // Turns polling off and resets its settings: not visible, single choice, default expiry
        // day, and -1 as the multiple-choice count. Each view that exists is then refreshed from
        // the draft, and the option list adapter is emptied.
        TUtil.logError(TAG, "clearPolling");

        setIsPollingEnabled(false);
        mMaxPollingOptions = -1;
        mPostDraft.setPollingVisible(false);
        mPostDraft.setPollingMultiple(false);
        mPostDraft.setPollingExpriyDay(getDefaultPollingExpiryDay());
        mPostDraft.setPollingMultipleChoices(-1);
        if (mPollingOptionListAdapter != null) mPollingOptionListAdapter.clear();
        if (mCbPollingMultiple != null) mCbPollingMultiple.setChecked(mPostDraft.isPollingMultiple());
        if (mCbPollingVisible  != null) mCbPollingVisible.setChecked(mPostDraft.isPollingVisible());
        if (mEtPollingExpriyDate != null) mEtPollingExpriyDate.setText(String.valueOf(mPostDraft.getPollingExpriyDay()));
        if (mEtPollingMultiple != null) mEtPollingMultiple.setText(String.valueOf(mPostDraft.getPollingMultipleChoices()));
    }

    /**
     * 發送post create
     */
    public void fireSubmit() {
        TUtil.log(TAG, "fireSubmit()");
        // Every value below comes from mPostDraft, which onClick refreshed just before; with no
        // draft, nothing is sent.
        if (mPostDraft == null)
            return;

        // fid
        String toFid = mPostDraft.getFid();

        // type id
        String typeId = TUtil.Null2Str(mPostDraft.getTypeId());

        // type ids
        List<String> typeIds = mPostDraft.getTypeIds();

        // subject
        String subject = TUtil.Null2Str(mPostDraft.getSubject()).trim();

        // content
        String content = TUtil.Null2Str(mPostDraft.getContent()).trim();

        // notification
        boolean isNotification = mPostDraft.isNotification();

        // price / trade type / remark
        String price = isExchangeOrSeek ? "" : TUtil.Null2Str(mPostDraft.getPrice());
        // A null trade-type id or remark is sent as an empty string; the price is also empty for
        // exchange or seek types.
        String tradeTypeID = TUtil.Null2Str(mPostDraft.getTradeTypeID());
        String remark = TUtil.Null2Str(mPostDraft.getRemark());

        // remove user comment label before uploading content
        content = content.replace("::USER_COMMENT_TAG::", "");

        // Url
        String URL = null;
        // For "url" forums, a non-empty draft URL is wrapped in url tags and added after a blank
        // line, labelled with the URL field's hint when there is one. Example: content "Hi", hint
        // "Link" and URL U give "Hi\n\nLink:\n\n[url]U[/url]".
        if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("url")) {
            URL = mPostDraft.getUrl();

            String template = "[url]%s[/url]";

            if (URL.length() > 0) {

                String urlTag = String.format(template, URL);
                String title = null;
                if (mEtNewsUrl != null)
                    title = mEtNewsUrl.getHint().toString();

                content = String.format("%s\n\n%s", content, AppUtil.isValidStr(title) ? String.format("%s:\n\n%s", title, urlTag) : urlTag);

                TUtil.log(TAG, "fireSubmit() appended URL into the post content");
            }
        }

        // File List
        ArrayList<TAttachment> localAttachmentList = (mPostDraft.getLocalAttachments() != null && mPostDraft.getLocalAttachments().size() > 0)? mPostDraft.getLocalAttachments() : null;

        // polling setting
        TPoll poll = null;
        // Each option is followed by "\n", so ["a","b"] becomes "a\nb\n". Multiple is "1"/"0", and
        // maxchoices is filled only for multiple-choice polls. visiblepoll is "1" when the draft's
        // pollingVisible flag is true.
        if (mPostDraft.isPollingEnabled()) {
            poll = new TPoll();
            StringBuilder sbPolingOptions = new StringBuilder();
            if (mPostDraft.getPollingOptions() != null) {
                ArrayList<String> options = mPostDraft.getPollingOptions();
                for (int a = 0, loopCnt = options.size(); a < loopCnt; a++) {
                    sbPolingOptions.append(options.get(a));
                    sbPolingOptions.append("\n");
                }
            }

            poll.setPolloptionsStr(sbPolingOptions.toString());
            poll.setMultiple(mPostDraft.isPollingMultiple() ? "1" : "0");
            poll.setMaxchoices(mPostDraft.isPollingMultiple() ? TUtil.Null2Str(mPostDraft.getPollingMultipleChoices() + "") : "");
            poll.setExpiration(mPostDraft.getPollingExpriyDay() + "");
            poll.setVisiblepoll(!mPostDraft.isPollingVisible() ? "0" : "1");
        }

        // ogimg tags, which hold link-preview images, are rewritten to plain img tags before
        // sending.
        content = content.replace("[ogimg]", "[img]");
        content = content.replace("[/ogimg]", "[/img]");

        TUtil.log(TAG, "robin >>> createPOst attcah " + GsonHelper.getGson().toJson(localAttachmentList));

        // Nothing is sent when viewCreatePostChecking returns false. The action tag passed here is
        // the one onEventMainThread(RequestLoginDoneActionMsg) waits for; when that event arrives,
        // it clicks submit again.
        if (NaviManager.viewCreatePostChecking(getLifecycleActivity(), "ACTION_TAG_CREATE_POST_SUBMIT", getLifecycleActivity().getString(R.string.xd_ga_newThreadForm), getFid())) {
            final String gid             = ForumTreeManager.getGidByFid(getLifecycleActivity(), getFid());
            final String gname           = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
            final String fname           = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), getFid());

            // Step 1: send post create event
            setBtnSubmitEnabled(false);
            // The wait dialog is shown before the task starts; the forum's group id and names are
            // resolved above for the task to carry.
            AppUtil.showWaitDialog(getLifecycleActivity());

            final String postContent = content;
            final TPoll postPoll = poll;

            // The create post call runs off the main thread in CreatePostTask.doInBackground. All its
            // inputs are read into locals first.
            new CreatePostTask(this, toFid, gid, gname, fname, isNotification, localAttachmentList, typeId, typeIds,
                    subject, postContent, postPoll, price, tradeTypeID, remark, URL).execute();
        }
    }

    /**
     * 把 app feedback 範本中的 placeholder 換成 app 版本、OS 及裝置資料
     */
    public final String getAppFeedbackTemplate(String template) {
        // Each placeholder is replaced wherever it appears. Example: "{os}" becomes "Android "
        // plus the release string, and "{device_model}" becomes "brand model (device)". The
        // template must be non-null, since contains is called on it directly.
        if (template.contains("{app_version}"))
            template = template.replace("{app_version}", AppUtil.getAppVersionName(getLifecycleActivity()));
        if (template.contains("{os}"))
            template = template.replace("{os}", String.format("Android %s", Build.VERSION.RELEASE));
        return template.contains("{device_model}")
                ? template.replace("{device_model}", String.format("%s %s (%s)", Build.BRAND, Build.MODEL, Build.DEVICE)) : template;
    }

    public final int getNumOfImgFromCamera() {
        // Needs a draft with a non-null local attachment list; onClick checks for that before
        // calling this. Counts the attachments flagged as taken with the camera.
        int count = 0;
        for (int index = 0; index < getPostDraft().getLocalAttachments().size(); index++) {
            if (getPostDraft().getLocalAttachments().get(index).isFromCamera())
                count++;
        }
        return count;
    }

    public final PostDraftManager getPostDraftManager() {
        // Created on first use with the current activity and reused afterwards; loadDraft,
        // saveDraftNow and clearDraft all go through this.
        if (mPostDraftManager == null)
            mPostDraftManager = PostDraftManager.newInstance(getLifecycleActivity());
        return mPostDraftManager;
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_newThreadForm);
    }

    public final boolean hasContentModified() {
        // Only a non-blank subject or content counts as a change; attachments, poll or price alone
        // do not. Back-key saving and saveDraftNow both depend on this.
        return AppUtil.isValidStr(TUtil.Null2Str(getPostDraft().getSubject()).trim())
                || AppUtil.isValidStr(TUtil.Null2Str(getPostDraft().getContent()).trim());
    }

    /**
     * 有範本的話，內容不能和範本完全一樣
     */
    public final boolean isContentValidForTemplate() {
        // Forums whose template type is neither buy_sale nor app_feedback always pass. Otherwise
        // the trimmed content is compared with the trimmed template by MD5, and identical text
        // returns false. The app-feedback template is filled in before the comparison, so leaving
        // the placeholders as they were filled still counts as unchanged. With no editor, no
        // chosen type or a type without a template, it returns true.
        boolean isTemplateBuySale = isTemplateBuySale();
        boolean retval = true;
        if (!isTemplateBuySale && !isTemplateAppFeedback())
            return true;

        if (mEtContent != null) {
            String content = mEtContent.getText().toString().trim();
            String contentMd5 = null;

            TTypes type = null;
            if (getTypeId() != null)
                type = getForumDetailsManager().getThreadTypeByIndex(getForumDetailsManager().getThreadTypeListIndexById(getTypeId()));

            String template = null;
            String templateMd5 = null;
            if (type != null && AppUtil.isValidStr(type.getTemplate())) {
                if (isTemplateAppFeedback())
                    template = getAppFeedbackTemplate(type.getTemplate());
                else
                    template = type.getTemplate().trim();

                if (template != null)
                    templateMd5 = StringCodec.md5sum(template.trim());
                if (content != null)
                    contentMd5 = StringCodec.md5sum(content.trim());
            }

            if (contentMd5 != null && (templateMd5 == null || templateMd5.equals(contentMd5)))
                retval = false;
            else
                retval = true;

            TUtil.logError(TAG, String.format("isContentValidForTemplate >> retval: [%s]\n\nTemplate:\n[%s][length: %s] MD5:[%s]\n\nContent:\n[%s][length: %s] MD5:[%s]",
                    retval, template, template != null ? template.length() : -1, templateMd5,
                    content, content != null ? content.length() : -1, contentMd5));
        }
        return retval;
    }

    /**
     * False when there are no forum details yet; the same holds for isTemplateBuySale below.
     */
    public final boolean isTemplateAppFeedback() {
        return getForumDetailsManager() != null ? getForumDetailsManager().isTemplateTypeByName("app_feedback") : false;
    }

    public final boolean isTemplateBuySale() {
        return getForumDetailsManager() != null ? getForumDetailsManager().isTemplateTypeByName("buy_sale") : false;
    }

    public boolean isUserCommentFilled() {
        // True unless the content still holds the comment marker; a missing editor or text also
        // counts as filled.
        return mEtContent == null || mEtContent.getText() == null
                || !mEtContent.getText().toString().contains("::USER_COMMENT_TAG::");
    }

    @Override
    public PostDraft loadDraft() {
        // Delegates to the lazily created PostDraftManager.
        return getPostDraftManager().load();
    }

    public void loadSeoMetadataIntoViews(@NonNull SeoMetadataTemplateView.SeoMetaData metaData) {
        if (metaData != null) {
            this.mSeoMetaData = metaData;
            String imageUrl = metaData.imageUrl;
            String title = metaData.title;
            String description = metaData.description;

            updatePostDraft();

            ArrayList<TOGImage> ogImgList = getPostDraft().getOgImgList();
            TUtil.log(TAG, "robin loadSeoMetadataIntoViews ogImgList >>> " + GsonHelper.getGson().toJson(ogImgList));

            getPostDraft().setSubject(TUtil.Null2Str(title));

            // && binds tighter than ||, so the content is rebuilt when the editor exists and is
            // empty, or whenever the comment marker is still present.
            if (mEtContent != null && !AppUtil.isValidStr(mEtContent.getText().toString()) || !isUserCommentFilled()) {
                StringBuilder sb = new StringBuilder();
                sb.append(TUtil.Null2Str(description));
                sb.append("\n\n");

                if (AppUtil.isValidStr(imageUrl)) {
                    sb.append(String.format("[img]%s[/img]", imageUrl));
                    sb.append("\n\n");
                }

                if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("news")) {
                    sb.append("::USER_COMMENT_TAG::");
                    sb.append(" ");
                    sb.append("\n\n");
                }

                getPostDraft().setContent(sb.toString());
            }

            loadPostDraftIntoViews();

            // Moves the URL field's cursor to the start after the views are reloaded.
            if (mEtNewsUrl != null)
                mEtNewsUrl.setSelection(0);

            String.format("addSeoMetadataTemplateIntoContentViews() title: %s, desc: %s, imageUrl: %s [title length: %s]",
                    title, description, imageUrl, TUtil.Null2Str(title).length());
        }
    }

    /**
     * The event is sticky, so it is removed first to stop it being delivered again. Then, if a
     * draft and the submit button exist, submit is clicked again.
     */
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg action_msg) {
        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)", GsonHelper.getGson().toJson(action_msg)));

        if (action_msg != null && action_msg.action.equals("ACTION_TAG_CREATE_POST_SUBMIT")) {
            EventBus.getDefault().removeStickyEvent(action_msg);

            if (getPostDraft() != null && btnSubmit != null)
                btnSubmit.performClick();
        }
    }

    /**
     * A different forum records fid_from/fid_to and marks the draft as new. The fid is then
     * checked for posting rights; an empty result shows a refusal dialog and stops. Otherwise new
     * forum details are fetched. On success the fid is switched, types and SEO data are cleared,
     * the views are redrawn and the news-mode toast is considered. On failure, a dialog that
     * cannot be cancelled offers a reload.
     */
    public void onEventMainThread(ActionForumSelectedMsg msg) {
        if (msg == null)
            return;

        final TForum forum = msg.forum;

        if (!Objects.equals(getFid(), forum.getFid())) {
            fid_from = getFid();
            fid_to = forum.getFid();
            setNewDraft(true);
        }

        TUtil.log(TAG, "onEventMainThread(ActionForumSelectedMsg) fid: " + forum.getFid());

        String actual_fid = ForumDetailsManager.getFidAfterCheckedSelectedForumIsPostAllowed(forum);

        TUtil.log(TAG, ">>> Actucal fid: " + actual_fid);

        if (!AppUtil.isValidStr(actual_fid)) {
            AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_createPost_premissionNotAllowAtThisForum, actual_fid));
            return;
        }

        ForumDetailsManager.newInstance(getLifecycleActivity(), actual_fid, new ForumDetailsManager.Callbacks() {
            @Override
            public void onInitDone(boolean success, TForum data, VolleyError error) {
                TUtil.log(TAG, "ForumDetailsManager::onInitDone() success: " + success);
                AppUtil.closeWaitDialog();
                if (!success) {
                    if (getLifecycleActivity() != null) {
                        TUtil.logError(TAG, "ForumDetailsManager::onInitDone() error: " + VolleyErrorHelper.getMessage(error, getLifecycleActivity()));
                        AlertDialog.Builder ad = new AlertDialog.Builder(getLifecycleActivity());
                        ad.setCancelable(false);
                        ad.setMessage(R.string.xd_general_dataLoadingFail);
                        ad.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getForumDetailsManager() != null)
                                    getForumDetailsManager().reload();
                            }
                        });
                        ad.show();
                    }

                } else {
                    setFid(actual_fid);
                    setTypeId(null);
                    getTypeIds().clear();

                    mSeoMetaData = null;

                    updateAllViews();

                    checkIfNewsFidThreadModeChangedAlertNeeded(PostCreateFragment.this);
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // re-check all steps when an input loses focus
        if (!hasFocus) {
            TUtil.logError(TAG, "unfocus on EditText");
            checkPostCreateSteps();
        }

        // Price dollar sign
        if (v.getId() == R.id.etPrice && mTvDollarSign != null && mEtPrice != null) {
            // The dollar sign shows while the price is focused or holds text, and is removed from
            // the layout otherwise.
            mTvDollarSign.setVisibility(
                    hasFocus || mEtPrice.getText().length() > 0? View.VISIBLE : View.GONE
            );
        }
    }

    @Override
    public void onInitDone(boolean success, TForum data, VolleyError volley_error) {
        // Callback for the forum details that updateForumDetailsManager(this) requests. Failure
        // shows a dialog that cannot be cancelled and whose confirm button reloads; success drops
        // the old SEO data and redraws every section.
        TUtil.log(TAG, "ForumDetailsManager::onInitDone() success: " + success);

        AppUtil.closeWaitDialog();

        if (!success) {
            if (getLifecycleActivity() != null) {
                TUtil.logError(TAG, "ForumDetailsManager::onInitDone() error: " + VolleyErrorHelper.getMessage(volley_error, getLifecycleActivity()));
                AlertDialog.Builder ad = new AlertDialog.Builder(getLifecycleActivity());
                ad.setCancelable(false);
                ad.setMessage(R.string.xd_general_dataLoadingFail);
                ad.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getForumDetailsManager() != null)
                            getForumDetailsManager().reload();
                    }
                });
                ad.show();
            }

        } else {
            mSeoMetaData = null;
            updateAllViews();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass gets the key first. On the first press of back (repeat count 0), an open
        // restore snackbar is closed and the key is consumed. If a UserNameTagFragment is on top,
        // the key is left to it. Otherwise the steps are checked, the draft is saved or removed,
        // and the activity finishes while the key is still reported as not consumed.
        boolean isConsumed = super.onKeyDown(keyCode,event);
        TUtil.logError(TAG, "onKeyDown isConsumed: " + isConsumed);

        if (isConsumed == false) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                if (mPostDraftSnackbar != null && mPostDraftSnackbar.isShown()) {
                    dismissPostDraftSnackbar();
                    isConsumed = true;

                } else {
                    // Tag user screen is on top, leave the back key to it
                    if ((getLifecycleActivity().getSupportFragmentManager() != null) && getLifecycleActivity().getSupportFragmentManager().findFragmentById(R.id.content) instanceof UserNameTagFragment)
                        return isConsumed;

                    checkPostCreateSteps();

                    if (getFid() != null && hasContentModified()) {
                        TUtil.logError(TAG, "backpressed >>> save post draft now");
                        // Saves right away instead of through the delayed saveDraft, so the write
                        // happens before the activity finishes.
                        saveDraftNow();
                        Toast.makeText(getLifecycleActivity(), R.string.xd_createPost_savingDraft, Toast.LENGTH_LONG).show();
                    }

                    else {
                        TUtil.logError(TAG, "backpressed >>> no fid or no content, clear post draft");
                        clearDraft();
                    }

                    if (getLifecycleActivity() != null) {
                        getLifecycleActivity().supportFinishAfterTransition();
                    }
                }
            }
        }

        return isConsumed;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides every custom keyboard panel whenever the fragment stops being in the foreground.
        if (keyboardView != null)
            keyboardView.hideAllKeyboards();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the discuss app reloads the keyboard view on resume.
        if (AppUtil.isDiscussApp() && keyboardView != null)
            keyboardView.reload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fids go into a separate Bundle handed to saveBundleViewModel, not into outState.
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_FID_FROM, this.fid_from);
        bundle.putString(BUNDLE_KEY_FID_TO,   this.fid_to);
        saveBundleViewModel(bundle);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Forum details are requested first; their onInitDone redraws the form when they arrive.
        // The shield is found and the check points are listed in scroll-priority order. Listeners
        // are wired, the sections are drawn once and the steps are checked. The analytics info is
        // set, and the screen view is logged with "y" when an existing draft is being edited.
        super.onViewCreated(view, savedInstanceState);

        updateForumDetailsManager(this);

        setAppBarTitle(getString(R.string.xd_createPost_title));

        // Views
        mInputShieldView_Step1 = view.findViewById(R.id.layerInputShieldStep1);

        // The poll point stays hidden until updatePollingOptionsView confirms polls are allowed
        // and enabled.
        cpvPolling.setVisibility(View.INVISIBLE);
        mPostCheckPointViews.add(cpvForumPicker);
        mPostCheckPointViews.add(cpvNewsUrl);
        mPostCheckPointViews.add(cpvTitle);
        mPostCheckPointViews.add(cpvThreadType);
        mPostCheckPointViews.add(cpvContent);
        mPostCheckPointViews.add(cpvPolling);
        mPostCheckPointViews.add(cpvPrice);
        mPostCheckPointViews.add(cpvTradeType);

        // Views - Step 1 Forum Picker
        mTvForumPicker.setOnClickListener(this);

        // Views - Step 2
        mEtTitle.setOnFocusChangeListener(this);

        // Views - Step 3
        mTvThreadType.setOnClickListener(this);

        // Views - Step 4
        mCbNotification.setOnClickListener(this);

        // Views - Step 5
        mWrapperPollingOptions.setVisibility(View.GONE);
        mCbPolling.setOnClickListener(this);
        mEtPollingExpriyDate.setOnFocusChangeListener(this);
        mEtPollingMultiple.setOnFocusChangeListener(this);
        mCbPollingMultiple.setOnClickListener(this);
        mCbPollingVisible.setOnClickListener(this);

        // Views - Clear / Submit buttons
        btnClear = view.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // Views - Step 6 & 7
        mEtPrice.setOnFocusChangeListener(this);
        mTvTradeType.setOnClickListener(this);

        updateThreadTypeView();
        updateForumPickerView();

        updateSecondHandView();
        updateNewsSectionView();
        checkPostCreateSteps();

        EmoKeyboardView.GaKeyboardButton data = new EmoKeyboardView.GaKeyboardButton();
        data.setGa_from(getString(R.string.xd_ga_newThreadForm));
        data.setFid(getFid());
        setGaInfo(data);

        PhotoEditManager.getInstance(getLifecycleActivity()).setGaFrom(getString(R.string.xd_ga_newThreadForm));

        // Only a fresh start takes the fids from the arguments; after recreation, restoreStates
        // supplies them.
        if (savedInstanceState == null && getArguments() != null) {
            fid_from = getArguments().getString("fid");
            fid_to   = getFid();

        }

        // The group id is null when fid_from is unknown; the screen view is logged with it either
        // way.
        final String gid_from = (this.fid_from != null)? ForumTreeManager.getGidByFid(getLifecycleActivity(), this.fid_from) : null;
        GAHelper.log_new_thread_Screen_View(
                getLifecycleActivity(),
                gid_from,
                this.fid_from,
                isNewDraft()? "n" : "y");
    }

    @Override
    public void restoreStates(Bundle savedInstanceState) {
        // The superclass restores its state first; each fid is overwritten only when its key is
        // present.
        super.restoreStates(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }

        if (savedInstanceState.containsKey(BUNDLE_KEY_FID_FROM))
            this.fid_from = savedInstanceState.getString(BUNDLE_KEY_FID_FROM);
        if (savedInstanceState.containsKey(BUNDLE_KEY_FID_TO))
            this.fid_to   = savedInstanceState.getString(BUNDLE_KEY_FID_TO);
    }

    @Override
    public void saveDraft() {
        // Waits for input to pause: each call cancels the pending save and queues a new one. Calls
        // at 0 ms and 300 ms with the 500 ms delay give a single save at about 800 ms.
        mHandler.removeCallbacks(mSaveDraftRunnable);
        mHandler.postDelayed(mSaveDraftRunnable, DELAY_TIME_POST_DRAFT_AUTO_SAVE);
        TUtil.log(TAG, String.format("saveDraft() auto save after %s seconds...", DELAY_TIME_POST_DRAFT_AUTO_SAVE/1000));
    }

    public boolean saveDraftNow() {
        // Returns false after a successful submit, or when there is no forum or no
        // subject/content. The draft is refreshed from the views before the check, so the check
        // sees current input. Otherwise it returns the manager's save result.
        if (isSubmitSuccess) return false;
        TUtil.log(TAG, "saveDraftNow()");
        PostDraft postDraft = updatePostDraft();

        if (getFid() == null || !hasContentModified()) {
            TUtil.logError(TAG, "saveDraftNow() no fid or no content found, cancel action!");
            return false;
        }
        else {
            return getPostDraftManager().save(postDraft);
        }
    }

    public void scheduleToRefreshNewsUrlData() {
        // cancel the previously scheduled check before scheduling a new one
        if (mEtNewsUrl != null) {
            // Typing restarts the one-second wait, so metadata is fetched only after the URL has
            // stopped changing for a second.
            mEtNewsUrl.removeCallbacks(mNewsURLCheckRunnable);
            mEtNewsUrl.postDelayed(mNewsURLCheckRunnable, 1*1000);
        }
    }

    public void scrollToStep1() {
        // Posted to the view's queue so it runs after layout. It scrolls the input ScrollView down
        // by the post_create_clear_layout_height dimension; nothing happens if the activity or the
        // scroll view is gone.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (getLifecycleActivity() != null && mWrapperInput != null) {
                    mWrapperInput.scrollTo(0, getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.post_create_clear_layout_height));
                }
            }
        });

    }

    /**
     * 將view scroll到指定位置的上方
     */
    public void scrollToView(final ScrollView sv, final View v) {
        // The target is the view's top plus the same dimension used by scrollToStep1. Example: top
        // 400 px and dimension 48 px scroll to y 448. The activity is checked again inside the
        // posted task because it can detach before the task runs.
        if (getLifecycleActivity() == null || sv == null || v == null)
            return;

        v.post(new Runnable() {
            @Override
            public void run() {
                if (getLifecycleActivity() == null || sv == null)
                    return;

                int y = v.getTop();

                // scroll back down for the height of clear button
                y += getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.post_create_clear_layout_height);
                sv.scrollTo(0, y);
                TUtil.log(TAG, "scrollToView() scroll to: " + y);
            }
        });
    }

    public void setBtnNewsUrlView(String url) {
        // The generic link hint is set first; news forums swap in the source-URL hint and lock the
        // title, which the page metadata fills. updateAllViews unlocks it again.
        if (mEtNewsUrl != null && mEtTitle != null) {
            mEtNewsUrl.setHint(R.string.xd_createPost_toolbar_url_link);

            if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("news")) {
                mEtNewsUrl.setHint(R.string.xd_createPost_pasteSrcURL);
                mEtTitle.setEnabled(false);
            }
        }

        if (getPostDraft() != null && mEtNewsUrl != null) {
            // The watcher is detached while the text is set. Otherwise setText would call
            // scheduleToRefreshNewsUrlData, and its runnable calls back into this method,
            // repeating the cycle each second.
            mEtNewsUrl.removeTextChangedListener( mNewsURLTextWatcher );

            mEtNewsUrl.setText(url);

            mEtNewsUrl.addTextChangedListener( mNewsURLTextWatcher );
            getPostDraft().setUrl(url);
            mEtNewsUrl.setSelection(mEtNewsUrl.getText().length());
        }

        // Runs even when the URL views are missing, so the news-URL point always reflects the
        // latest state.
        checkPostCreateSteps();
    }

    public final void setBtnSubmitEnabled(boolean is_enabled) {
        // Does nothing before onViewCreated has found the button.
        if (btnSubmit != null) {
            if (is_enabled) {
                btnSubmit.setEnabled(true);
            }

            else {
                btnSubmit.setEnabled(false);
            }
        }
    }

    /**
     * 顯示/隱藏 Step 1 的遮罩（未選版塊時擋住其他輸入）
     * @param show true 顯示遮罩
     */
    public void setInputShieldView_Step1(boolean show) {
        // The click listener is attached only while the shield is visible, so a hidden shield does
        // not open the forum prompt.
        if (mInputShieldView_Step1 != null) {

            if (show) {
                mInputShieldView_Step1.setVisibility(View.VISIBLE);
                mInputShieldView_Step1.setOnClickListener( PostCreateFragment.this );

            } else {
                mInputShieldView_Step1.setVisibility(View.GONE);
                mInputShieldView_Step1.setOnClickListener( null );
            }
        }
    }

    /**
     * 在未通過的項目顯示錯誤訊息，並捲動到第一個未通過的項目
     */
    public void showAlertWithCheckPassFailedRemarks() {
        // For every Active point, the tag string selects an error label and a wrapper to scroll
        // to; a point whose tag matches no case is skipped. Content errors are checked in this
        // order: video not uploaded, comment marker left in, template unchanged, then empty.
        // TradeType gets no error text, only the scroll target. Example: title and content both
        // Active scrolls to wrapperTitle, because cpvTitle comes first in the list.
        if (getLifecycleActivity() == null)
            return;

        mFirstFailedCheckPoint = null;

        for (PostCheckPointView cpv : mPostCheckPointViews) {

            if (cpv.getCheckPointState() == CheckPointState.Active) {

                int toFocusViewId = -1;

                if (cpv.getTag() != null && cpv.getTag() instanceof String) {
                    switch ((String) cpv.getTag()) {

                        case "ForumPicker" :
                            toFocusViewId = R.id.wrapperForumPicker;

                            String error_str_forum_picker =  getString(R.string.xd_createPost_plsSelectForum);
                            mTvErrForumPicker.setText(error_str_forum_picker);
                            mTvErrForumPicker.setVisibility(View.VISIBLE);
                            break;

                        case "ThreadType" :
                            toFocusViewId = R.id.wrapperThreadType;
                            mTvErrType.setText(String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkType)));
                            mTvErrType.setVisibility(View.VISIBLE);
                            break;

                        case "Title" :
                            String error_str_title = String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkSubject));
                            mTvErrTitle.setText(error_str_title);
                            mTvErrTitle.setVisibility(View.VISIBLE);
                            toFocusViewId = R.id.wrapperTitle;
                            break;

                        case "Content" :
                            String error_str = "";

                            if (!isAllVideoAttachmentUploaded()) {
                                error_str =  getString(R.string.xd_createPost_videoNotUploaded);

                            } else if (!isUserCommentFilled()) {
                                error_str =  getString(R.string.xd_createPost_userComment);

                            } else if ( !isContentValidForTemplate() ) {
                                error_str = String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkMessage));

                            } else {
                                error_str =  String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkMessage));
                            }

                            mTvErrContent.setText(error_str);
                            mTvErrContent.setVisibility(View.VISIBLE);
                            toFocusViewId = R.id.wrapperContent;
                            break;

                        case "Polling" :
                            toFocusViewId = R.id.wrapperCreatePolling;
                            mTvErrPollOpt.setText(String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkVote)));
                            mTvErrPollOpt.setVisibility(View.VISIBLE);
                            break;

                        case "TradeType" :
                            toFocusViewId = R.id.wrapperSecondhand;
                            break;

                        case "Price" :
                            String error_str_price = String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_priceRightFormatPls));
                            mTvErrPrice.setText(error_str_price);
                            mTvErrPrice.setVisibility(View.VISIBLE);
                            toFocusViewId = R.id.wrapperSecondhand;
                            break;

                        case "NewsUrl" :
                            String pleaseFill = "";

                            if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("news")) {
                                pleaseFill = getString(R.string.xd_createPost_pasteSrcURL);
                            } else {
                                pleaseFill = getString(R.string.xd_createPost_toolbar_url_link);
                            }

                            mTvErrUrl.setText(String.format(getString(R.string.xd_login_pleaseEnterUsernameField), pleaseFill));
                            mTvErrUrl.setVisibility(View.VISIBLE);
                            toFocusViewId = R.id.wrapperNewsSection;
                            break;
                    }
                }

                // Only the first point that has a target is kept; later failures still get their
                // error labels.
                if (mFirstFailedCheckPoint == null && toFocusViewId != -1)
                    mFirstFailedCheckPoint = mWrapperInput.findViewById(toFocusViewId);
            }
        }

        if (getLifecycleActivity() != null) {
            if (mFirstFailedCheckPoint != null)
                scrollToView(mWrapperInput, mFirstFailedCheckPoint);

            mFirstFailedCheckPoint = null;
        }
    }

    public void showTutorial() {
        final FragmentActivity mActivity = getLifecycleActivity();
        // Shown only while the "PostNew" tutorial is unfinished and the activity is not finishing.
        // The single spot points at the submit button.
        if (mActivity != null && getView() != null && !mActivity.isFinishing() && !TutorialShowcaseManager.isTutorialFinished(mActivity.getApplicationContext(), "PostNew") && btnSubmit != null) {
            ArrayList<TTutorialSpotItem> list = new ArrayList<TTutorialSpotItem>();

            if ( btnSubmit != null) {
                TTutorialSpotItem mTutorialSpotItem = new TTutorialSpotItem(btnSubmit, getString(R.string.xd_tutorial_createPost_submit));
                mTutorialSpotItem.setDescriptionTextGravity(5);
                list.add(mTutorialSpotItem);
            }

            if (list.size() > 0) {
                TutorialShowcaseManager mTutorialShowcaseManager = TutorialShowcaseManager.getInstance(mActivity);
                mTutorialShowcaseManager.showTutorialByCaseId(getLifecycleActivity(), "PostNew", list);
            }
        }
    }

    public void showTutorialForTagUser(){
        // Adds the overlay on top of R.id.content with fade animations and puts it on the back
        // stack, so back removes it. onKeyDown checks the same container. Any exception from the
        // transaction is printed and the overlay is not shown.
        if (getLifecycleActivity() == null || getView() == null)
            return;

        TUtil.log(TAG, "showTutorialForTagUser()");
        try {
            getLifecycleActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(R.id.content, TutorialTagUserFragment.newInstance(), TutorialTagUserFragment.class.getName())
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    public final void updateAllViews() {
        // Every error label is hidden and the title unlocked, then each section is drawn in order
        // and the steps are checked once at the end. updateSecondHandView makes the poll section
        // visible for non-secondhand forums, and updateNewsSectionView, which runs after it, hides
        // that section again for news forums.
        TUtil.log(TAG, "updateAllViews");
        if (getLifecycleActivity() == null)
            return;

        // clear error msgs and states
        mTvErrForumPicker.setVisibility(View.INVISIBLE);
        mTvErrTitle.setVisibility(View.INVISIBLE);
        mTvErrContent.setVisibility(View.INVISIBLE);
        mTvErrType.setVisibility(View.INVISIBLE);
        mTvErrPollOpt.setVisibility(View.INVISIBLE);
        mTvErrPrice.setVisibility(View.INVISIBLE);
        mTvErrUrl.setVisibility(View.INVISIBLE);

        if (mEtTitle != null)
            mEtTitle.setEnabled(true);

        updateForumPickerView();
        updateThreadTypeView();
        setupPollingOptionView();
        updatePollingOptionsView();
        updateSecondHandView();
        updateNewsSectionView();
        updateThreadRuleView();
        checkPostCreateSteps();
    }

    public void updateForumPickerView() {
        // The name comes from the forum tree, then from the forum details, and otherwise falls
        // back to "FID " plus the id; fid "12" with no name shows "FID 12". Activated marks the
        // picker as still needing a choice, and the analytics info follows the chosen forum.
        if (getFid() != null) {
            final TForum forum = ForumTreeManager.getWholeForumByFid(getLifecycleActivity(), getFid(), true);
            TUtil.log(TAG, "updateForumPickerView() " + GsonHelper.getGson().toJson(forum));
            String forum_name = forum != null? forum.getName() : null;

            if (forum_name == null)
                forum_name = getForumDetailsManager() != null ? getForumDetailsManager().getForumName() : null;

            forum_name = (forum_name != null)? forum_name : "FID " + getFid();

            mTvForumPicker.setActivated(false);
            mTvForumPicker.setText(forum_name);
            mTvErrForumPicker.setVisibility(View.INVISIBLE);

            EmoKeyboardView.GaKeyboardButton data = new EmoKeyboardView.GaKeyboardButton();
            data.setGa_from(getString(R.string.xd_ga_newThreadForm));
            data.setFid(getFid());
            setGaInfo(data);
        } else {
            mTvForumPicker.setActivated(true);
            mTvForumPicker.setText(getString(R.string.xd_createPost_chooseForum));
        }
    }

    /**
     * 更新News 項目
     */
    public void updateNewsSectionView() {
        // The URL section and default hint are restored before the forum's template decides. News
        // forums turn polling off and hide it. "url" forums show the URL section filled from the
        // draft. A news forum whose draft already has a valid URL refetches its metadata.
        mWrapperNewsSection.setVisibility(View.GONE);
        mEtContent.setHint(R.string.xd_createPost_message);

        if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("news")) {
            mEtContent.setHint(R.string.xd_createPost_message_news);
            setIsPollingEnabled(false);
            mWrapperCreatePolling.setVisibility(View.GONE);
            mCbPolling.setChecked(false);
        }

        // URL template shows the news URL section
        if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("url")) {
            mWrapperNewsSection.setVisibility(View.VISIBLE);
            setBtnNewsUrlView(getPostDraft().getUrl());
        }

        if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("news")) {
            if (ClipboardUtil.isUrl( getPostDraft().getUrl() ))
                scheduleToRefreshNewsUrlData();
        }
    }

    public void updatePollingOptionsView() {
        // Everything is hidden first. Only the asynchronous permission callback shows the checkbox
        // state and the options; a refused or missing permission leaves polling hidden and
        // unticked.
        mCbPolling.setChecked(false);
        mWrapperPollingOptions.setVisibility(View.GONE);
        cpvPolling.setVisibility(View.INVISIBLE);

        if (getForumDetailsManager() != null) {
            getForumDetailsManager().checkIfCreatePostAllowed(
                    new ForumDetailsManager.PostType[] {
                            ForumDetailsManager.PostType.Poll
                    },
                    new ForumDetailsManager.OnCreatePostListener() {
                        @Override
                        public void onCreatePostAllowed(TForum forum, ForumDetailsManager.PostType[] postTypesRequested, boolean allowed) {
                            if (allowed) {
                                mCbPolling.setChecked(isPollingEnabled());
                                cpvPolling.setCheckPointState(CheckPointState.Active);

                                if (isPollingEnabled()) {
                                    mWrapperPollingOptions.setVisibility(View.VISIBLE);
                                    cpvPolling.setVisibility(View.VISIBLE);
                                } else {
                                    mWrapperPollingOptions.setVisibility(View.GONE);
                                    cpvPolling.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
        }
    }

    public void updateSecondHandView() {
        // Secondhand forums swap the poll section for price, trade type and remark, restoring the
        // non-null draft values. Without a fid, the secondhand section stays hidden and polling
        // shown. The trade-type label is redrawn in every case.
        mWrapperSecondhand.setVisibility(View.GONE);
        mWrapperCreatePolling.setVisibility(View.VISIBLE);

        if (getFid() != null) {
            if (ForumTreeManager.isSecondhandForum(getLifecycleActivity(), getFid())) {
                mWrapperCreatePolling.setVisibility(View.GONE);
                mWrapperSecondhand.setVisibility(View.VISIBLE);

                if (mPostDraft.getPrice() != null)
                    mEtPrice.setText(mPostDraft.getPrice());
                if (mPostDraft.getTradeTypeID() != null)
                    setTradeTypeId(mPostDraft.getTradeTypeID());
                if (mPostDraft.getRemark() != null)
                    mEtRemark.setText(mPostDraft.getRemark());
            } else {
                mWrapperCreatePolling.setVisibility(View.VISIBLE);
                mWrapperSecondhand.setVisibility(View.GONE);
            }
        }
        updateTradeTypeView();
    }

    /**
     * 更新文章類型tag
     */
    public void updateThreadTypeTagView() {
        // Returns at once unless multiple thread types are turned on. Tags are rebuilt from
        // scratch each call, and only when the forum has thread types.
        if (!Feature.ENABLE_MULTIPLE_THREAD_TYPE) {
            TUtil.logError(TAG, "updateThreadTypeTagView, this feature is not supported yet!");
            return;
        }

        if (mWrapperThreadTypeTag != null && getForumDetailsManager() != null &&
                getForumDetailsManager().getThreadTypeList() != null && getForumDetailsManager().getThreadTypeList().size() > 0) {

            mWrapperThreadTypeTag.setVisibility(View.GONE);
            mWrapperThreadTypeTag.removeAllViews();

            // multiple type tag
            if (getTypeIds() != null && getTypeIds().size() > 0) {

                for (final String typeid : getTypeIds()) {
                    if (typeid != null) {
                        final TTypes ttypes = getForumDetailsManager().getThreadTypeById(typeid);
                        if (ttypes != null) {

                            View tag = createThreadTypeTag(ttypes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (getTypeIds() != null) {
                                        getTypeIds().remove(typeid);

                                        TUtil.logError(TAG, String.format("createThreadTypeTag() deleted item [typeid: %s], updated list size: %s", typeid, getTypeIds().size()));

                                        if (getTypeIds().size() > 0) {
                                            // The first remaining id becomes the current type:
                                            // [A,B,C] with B tapped leaves [A,C] and typeId A;
                                            // removing the last one sets typeId to null.
                                            setTypeId(getTypeIds().get(0)); // update current set type id

                                        } else {
                                            setTypeId(null); // no type id for current set
                                        }

                                        updateThreadTypeView();

                                        checkPostCreateSteps(); // update post steps ui block
                                    }
                                }
                            });

                            if (tag != null)
                                mWrapperThreadTypeTag.addView(tag);
                        }
                    }
                }

                mWrapperThreadTypeTag.setVisibility(View.VISIBLE);
            }

            // single type tag
            else if (getTypeId() != null) {
                final TTypes ttypes = getForumDetailsManager().getThreadTypeById(getTypeId());

                View tag = createThreadTypeTag(ttypes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the single tag clears both the type id and the multi list, then
                        // redraws and checks the steps again.
                        final String typeid = ttypes.getId();

                        setTypeId(null);
                        getTypeIds().clear();

                        TUtil.logError(TAG, String.format("createThreadTypeTag() deleted single item [typeid: %s]", typeid));

                        updateThreadTypeView();

                        checkPostCreateSteps(); // update post steps ui block
                    }
                });

                if (tag != null)
                    mWrapperThreadTypeTag.addView(tag);

                mWrapperThreadTypeTag.setVisibility(View.VISIBLE);

            } else {
                TThreadTypes ttypes = getForumDetailsManager().getThreadType();

                // With no type chosen and types optional, a "no type" tag with an empty id is
                // shown and does not react to taps.
                if (!"1".equals(ttypes.getRequired())) {

                    TTypes no_type = new TTypes();
                    no_type.setId("");
                    no_type.setValue(getString(R.string.xd_createPost_noType)); // None type

                    View tag = createThreadTypeTag(no_type, null);
                    mWrapperThreadTypeTag.addView(tag);
                    mWrapperThreadTypeTag.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void updateThreadTypeView() {
        if (getLifecycleActivity() == null)
            return;

        // The row is hidden unless the forum has thread types. The label becomes a fixed
        // multi-select text, the chosen type's name, or the no-type text for optional types;
        // otherwise it keeps the choose-type placeholder. The placeholder is drawn grey and any
        // other label black, and the tag row is rebuilt last.
        mWrapperThreadType.setVisibility(View.GONE);

        String type_name = getString(R.string.xd_createPost_chooseType);
        mTvThreadType.setText(type_name);

        if (getForumDetailsManager() != null &&
                getForumDetailsManager().getThreadTypeList() != null && getForumDetailsManager().getThreadTypeList().size() > 0) {

            // multiple types selected
            if (getTypeIds() != null && getTypeIds().size() > 0) {
                type_name = "多選";

            } else if (getTypeId() != null) {
                type_name = getForumDetailsManager().getThreadTypeNameById(getTypeId());

            } else {
                TThreadTypes ttypes = getForumDetailsManager().getThreadType();

                if (!"1".equals(ttypes.getRequired()))
                    type_name = getString(R.string.xd_createPost_noType);
            }

            mTvThreadType.setText(type_name);
            mWrapperThreadType.setVisibility(View.VISIBLE);

            // price visibility
            if (getTypeId() != null) {
                // Recomputed only when a type id is set; clearing the type leaves the previous
                // value and the price wrapper's visibility as they were.
                isExchangeOrSeek = TUtil.Null2Str(getTypeId()).equals("5") || TUtil.Null2Str(getTypeId()).equals("189");

                if (ForumTreeManager.isSecondhandForum(getLifecycleActivity(), getFid()) && isExchangeOrSeek) {
                    mWrapperPrice.setVisibility(View.GONE);
                } else {
                    mWrapperPrice.setVisibility(View.VISIBLE);
                }
            }

        }

        // hint
        if (TUtil.Null2Str(type_name).equals( getString(R.string.xd_createPost_chooseType) ) )
            mTvThreadType.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grey));
        else
            mTvThreadType.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

        updateThreadTypeTagView();
    }

    public void updateTradeTypeView() {
        // Shows the placeholder unless the forum has trade types and one is chosen. The
        // placeholder text drives both the grey colour here and the "has trade type" flag in the
        // submit analytics.
        String tradeType_name = getString(R.string.xd_createPost_tradeType);
        mTvTradeType.setText(tradeType_name);

        if (getForumDetailsManager() != null && getForumDetailsManager().getTradeTypeList() != null && getForumDetailsManager().getTradeTypeList().size() > 0) {
            if (getTradeTypeId() != null)
                tradeType_name = getForumDetailsManager().getTradeTypeNameById(getTradeTypeId());

            mTvTradeType.setText(tradeType_name);
        }

        // hint
        if (TUtil.Null2Str(tradeType_name).equals( getString(R.string.xd_createPost_tradeType) ))
            mTvTradeType.setTextColor(getResources().getColor(R.color.text_grey));
        else
            mTvTradeType.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * EventBus message that onEventMainThread(ActionForumSelectedMsg) handles; only the forum is
     * stored.
     */
    public static class ActionForumSelectedMsg {
        public TForum forum;

        public ActionForumSelectedMsg(TForum forum, Boolean from_main_screen) {
            this.forum = forum;
        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the fragment;
     * it schedules and cancels mSaveDraftRunnable.
     */
    public Handler mHandler = new Handler();

    /**
     * Posted from onActivityCreated when only the tag-user tutorial remains.
     */
    public final Runnable mStartTutorialForTagUserRunnable = new Runnable() {
        @Override
        public void run() {
            PostCreateFragment.this.showTutorialForTagUser();
        }
    };

    /**
     * News URL 輸入改變時的 Listener
     */
    public TextWatcher mNewsURLTextWatcher = new TextWatcher() {
        // Only afterTextChanged acts; the other two callbacks are empty.
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clearing the field schedules no metadata fetch.
            if (editable.toString().length() > 0) {
                TUtil.log(TAG, String.format("mNewsURLTextWatcher afterTextChanged: text:%s", editable.toString()));
                scheduleToRefreshNewsUrlData();
            }

        }
    };

    /**
     * 儲存文章的任務
     */
    public final Runnable mSaveDraftRunnable = new Runnable() {
        // Queued by saveDraft after DELAY_TIME_POST_DRAFT_AUTO_SAVE. onDestroyView and
        // clearDraftSettingForPostCreate cancel it.
        @Override
        public void run() {
            saveDraftNow();
        }
    };

    /**
     * 檢查 News URL 並讀取其 SEO metadata 的 Runnable
     */
    public final Runnable mNewsURLCheckRunnable = new Runnable() {
        // Checks the steps again and rewrites the URL field through setBtnNewsUrlView, which also
        // stores the URL in the draft. For a valid URL it shows a wait dialog, fetches the page
        // metadata and closes the dialog in the parse callback before filling the form. An invalid
        // URL is only logged.
        @Override
        public void run() {
            checkPostCreateSteps();

            if (mEtNewsUrl != null && getLifecycleActivity() != null) {
                final String url = mEtNewsUrl.getText().toString();
                setBtnNewsUrlView(url);

                if (ClipboardUtil.isUrl(url)) {
                    TUtil.log(TAG, String.format("mNewsURLCheckRunnable start to fetch SEO metadata, URL:>%s",url));

                    AppUtil.showWaitDialog(getLifecycleActivity());

                    SeoMetadataTemplateView.parseMetadataByURL(url, new SeoMetadataTemplateView.OnMetaDataParseListener() {
                        @Override
                        public void OnMetaDataParsed(SeoMetadataTemplateView.SeoMetaData metadata) {
                            AppUtil.closeWaitDialog();
                            addSeoMetadataTemplateIntoContentViews(metadata);
                        }
                    });

                } else {
                    TUtil.logError(TAG, String.format("mNewsURLCheckRunnable Invalid URL, , ignore action. URL:>%s", url));
                }
            }
        }
    };

    /**
     * The last page metadata loaded for the news URL. A forum change or clearAll sets it to null;
     * checkIfNewsFidThreadModeChangedAlertNeeded reads its whitelist fields.
     */
    public SeoMetadataTemplateView.SeoMetaData mSeoMetaData;

    /* POST DRAFT COMPONENT */
    public int DELAY_TIME_POST_DRAFT_AUTO_SAVE = 500; // 0.5 seconds
    /**
     * Null until getPostDraftManager first creates it.
     */
    public PostDraftManager mPostDraftManager = null;
    /* POST DRAFT COMPONENT */
}

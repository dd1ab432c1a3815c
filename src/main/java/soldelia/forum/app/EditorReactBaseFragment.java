/*
 * Base editor fragment for a post with a title field and a rich content field, backed by a
 * PostDraft that subclasses load, save and check. onViewCreated sizes the content container, loads
 * the stored draft or a new one, lets a saved-instance draft replace it, then binds the views and
 * attaches an emoticon keyboard view shared through the view cache. Text watchers on both fields
 * call checkPostCreateSteps, then saveDraft when the text differs from the draft. updatePostDraft
 * copies the views back into the draft as BBCode. onViewStateRestored renders the draft into the
 * views and reapplies the selection that onPause captured and onSaveInstanceState stored.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import soldelia.forum.bbcode.BBCodeUtil;
import soldelia.forum.dto.PostDraft;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.keyboard.EmoticonHandler;
import soldelia.forum.ui.NeoEditText;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

import unnamed.EditorTouchListener;
import unnamed.ForumHelper;

public abstract class EditorReactBaseFragment extends BaseFragment {
    public static final String TAG = EditorReactBaseFragment.class.getSimpleName();
    public Activity mActivity;
    public ScrollView mWrapperInput;
    public EditText mEtTitle;
    public NeoEditText_SimpleWebView mEtContent;
    public EmoKeyboardView keyboardView;
    public LinearLayout mFooterKeyboardViewContainer;
    public View mHeaderOffset;
    public View mContainerView;
    public View mWrapperForm;
    public PostDraft mPostDraft;
    /**
     * Selection captured in onPause and written to the saved state; -1 means nothing captured yet,
     * and onViewStateRestored applies saved values only when both are non-negative and within the
     * content length.
     */
    public int mCursorStart = -1;
    public int mCursorEnd = -1;
    /**
     * Zero means not yet computed; loadPostDraftIntoViews then sets it to 70% of the smaller
     * screen side.
     */
    public int mMaxPicWidth = 0;

    public static final String BUNDLE_KEY_POST_DRAFT = "BUNDLE_KEY_POST_DRAFT";
    public static final String BUNDLE_KEY_CURSOR_START = "BUNDLE_KEY_CURSOR_START";
    public static final String BUNDLE_KEY_CURSOR_END = "BUNDLE_KEY_CURSOR_END";

    /**
     * Subclass hooks for persistence. loadDraft may return null, in which case onViewCreated
     * starts from a new PostDraft; saveDraft is called by the text watchers; checkPostCreateSteps
     * runs on every text change and whenever the content field loses focus.
     */
    public abstract PostDraft loadDraft();
    public abstract void saveDraft();
    public abstract void checkPostCreateSteps();
    public abstract boolean clearDraft();

    public PostDraft getPostDraft() { return mPostDraft; }

    /**
     * Each title edit runs checkPostCreateSteps, then saves only when the title is non-empty and
     * differs from the draft's subject, so emptying the title never triggers a save. mPostDraft is
     * read without a null check, which holds because onViewCreated sets the draft before attaching
     * this watcher.
     */
    public TextWatcher mPostTitleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void afterTextChanged(Editable s)
        {
            checkPostCreateSteps();
            if (s.length() > 0 && !s.toString().equals(mPostDraft.getSubject()))
                saveDraft();
        }
    };

    /**
     * Content watcher that lets EmoticonHandler process the edit first. It saves only when the
     * text is non-empty, a draft with content exists, and the editable's plain string differs from
     * the stored content.
     */
    public class PostContentTextWatcher extends EmoticonHandler {
        public PostContentTextWatcher(EditText etInput) {
            super(etInput);
        }
        @Override
        public void afterTextChanged(Editable editable) {
            checkPostCreateSteps();

            super.afterTextChanged(editable);
            int count = editable.length();
            if (count > 0 && mPostDraft != null && mPostDraft.getContent() != null)
            {
                TUtil.log(TAG, String.format("PostContentTextWatcher draft count: %s, Editable count: %s, afterTextChanged:>%s<", mPostDraft.getContent().length(), count, editable.toString()));
                if (!editable.toString().equals(mPostDraft.getContent()))
                    saveDraft();
            }
        }
    }

    /**
     * Overwrites both fields from the draft: the subject as plain text, and the content handed to
     * the content view as a BBCode string after its picture width is capped. Called from
     * onViewStateRestored and after every paste.
     */
    public void loadPostDraftIntoViews()
    {
        // Set the data into views.
        mEtTitle.setText(mPostDraft.getSubject());

        String strBbCode = mPostDraft.getContent();

        NeoEditText_SimpleWebView etContent = mEtContent;
        // Worked example: on a 1080 x 2340 px screen the cap is round(1080 * 0.7) = 756 px, and it
        // is computed only once per fragment.
        if (mMaxPicWidth <= 0)
            mMaxPicWidth = Math.round(Math.min(DeviceUtil.getScreenWidthPx(getLifecycleActivity()), DeviceUtil.getScreenHeightPx(getLifecycleActivity())) * 0.7f);

        etContent.setMaxPicWidth(mMaxPicWidth);
        etContent.loadData(strBbCode);

        TUtil.logError(TAG, String.format("loadPostDraftIntoViews() post draft loaded: %s", GsonHelper.getGson().toJson(mPostDraft)));
    }

    public void setPostDraft(PostDraft postDraft) { this.mPostDraft = postDraft; }

    /**
     * Inserts an image given by URL. When the container width is known, pictures are capped at 70%
     * of it on Oreo and 80% otherwise, so a width of 1000 px gives 700 or 800 px. After the image
     * is added, the draft is refreshed from the views.
     */
    public void onEventMainThread(PostReactBaseFragment.AddUrlImageAttachmentEvent event)
    {
        TUtil.log(TAG, "onEventMainThread(AddUrlImageAttachmentEvent)");
        if (event != null)
        {
            if (mEtContent != null && mContainerView != null)
            {
                float imgWidthPercent = TUtil.isAndroidOreo() ? 0.7f : 0.8f;
                mEtContent.setMaxPicWidth(Math.round(mContainerView.getLayoutParams().width * imgWidthPercent));
            }
            mEtContent.addUrlImgAttachment(event.imgUrl, false);
            updatePostDraft();
        }
    }

    /**
     * A draft stored in the saved bundle replaces the one from loadDraft, so a recreated screen
     * keeps the edits that were present when its state was saved.
     */
    public void restoreStates(Bundle savedInstanceState)
    {
        if (savedInstanceState == null) return;
        if (savedInstanceState.containsKey(BUNDLE_KEY_POST_DRAFT))
            setPostDraft((PostDraft) savedInstanceState.getSerializable(BUNDLE_KEY_POST_DRAFT));
    }

    /**
     * Allow to restore the post draft, like BBCode body...etc.
     * @param deserializedPostDraft The deserialized post draft which was saved previously.
     */
    public void restorePostDraftContent(PostDraft deserializedPostDraft)
    {
        if (deserializedPostDraft != null)
            setPostDraft(deserializedPostDraft);
    }

    /**
     * Moves focus to the root view. When the content field loses focus this way, its focus
     * listener writes the views back into the draft.
     */
    public void clearAllViewsFocus()
    {
        View rootView = getView();
        if (rootView != null)
        {
            rootView.requestFocus();
        }
    }

    /**
     * Does nothing when the layout has no app bar text view, but getView must be non-null, so call
     * it only while the view exists.
     */
    public void setAppBarTitle(String title)
    {
        View appBar = getView().findViewById(R.id.tvAppBar_PostReactBase);
        if (appBar != null)
            ((TextView) appBar).setText(title);
    }

    /**
     * Only the first back event goes to the keyboard view, whose return value decides whether the
     * press is consumed; repeated events from a held key fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                if (event.getRepeatCount() == 0) return keyboardView.onBackPressed(); // For disabling the quick repeating of the "keyboard_back" key.
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The selection is read here because onSaveInstanceState does not query the view; it stores
     * whatever these fields last held.
     */
    @Override
    public void onPause()
    {
        if (mEtContent != null)
        {
            mCursorStart = mEtContent.getSelectionStart();
            mCursorEnd = mEtContent.getSelectionEnd();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // updatePostDraft rebuilds the draft from the views before it is serialized, so the bundle
        // contains the latest typed title and content.
        outState.putSerializable(BUNDLE_KEY_POST_DRAFT, updatePostDraft());

        outState.putInt(BUNDLE_KEY_CURSOR_START, mCursorStart);
        outState.putInt(BUNDLE_KEY_CURSOR_END, mCursorEnd);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Monitor if this is tablet, the content should have the max width.
        if (mContainerView == null)
            mContainerView = getView().findViewById(R.id.containerContent);

        // On tablets whose maximum content width is below the screen width, the container is set
        // to 80% of the screen, so 2000 px gives 1600 px. Other tablets keep their layout width,
        // and phones use the full screen width.
        if (DeviceUtil.isTablet(getLifecycleActivity()))
        {
            int contentMaxWidthInPx = DeviceUtil.getDimenResPx(getLifecycleActivity(), R.dimen.max_view_width_in_tablet);
            int screenWidth = DeviceUtil.getScreenWidthPx(getLifecycleActivity());
            if (contentMaxWidthInPx < screenWidth)
            {
                mContainerView.getLayoutParams().width = Math.round(screenWidth * 0.8f);
            }
        }
        else
        {
            mContainerView.getLayoutParams().width = DeviceUtil.getScreenWidthPx(getLifecycleActivity());
        }

        mActivity = getLifecycleActivity();

        // The stored draft is loaded first and a saved-instance draft then overrides it. Both
        // steps finish before the watchers are attached, so the watchers always find mPostDraft
        // set.
        PostDraft postDraft = loadDraft();
        if (postDraft == null) postDraft = new PostDraft();
        setPostDraft(postDraft);

        restoreStates(savedInstanceState);
        restorePostDraftContent(mPostDraft);

        mWrapperInput = (ScrollView) view.findViewById(R.id.wrapperInput);
        mWrapperForm = view.findViewById(R.id.wrapperForm);
        mHeaderOffset = view.findViewById(R.id.headerOffset);
        mFooterKeyboardViewContainer = (LinearLayout) view.findViewById(R.id.emoKeyboardContainer);

        mEtTitle = view.findViewById(R.id.etTitle);
        mEtTitle.addTextChangedListener(mPostTitleTextWatcher);

        mEtContent = view.findViewById(R.id.etContent);
        mEtContent.addTextChangedListener(new PostContentTextWatcher(mEtContent));
        // Gaining focus shows the keyboard view in system-keyboard mode. Losing focus hides it
        // unless its GIF search layer is open, then writes the views into the draft and rechecks
        // the create steps.
        mEtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                Log.w(TAG, String.format("ViewCache mEtContent OnFocusChangeListener hasFocus: %s, isAndroidKeyboardShowing: %s", hasFocus, (keyboardView != null) ? keyboardView.isAndroidKeyboardShowing() : "NULL"));
                if (hasFocus)
                {
                    // Show the keyboard no matter what was showing.
                    if (keyboardView != null)
                    {
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView.switchToAndroidKeyboard();
                    }
                }
                else
                {
                    if (keyboardView != null && !keyboardView.isGIfSearchLayerShowing())
                        keyboardView.setVisibility(View.GONE);

                    updatePostDraft();
                    checkPostCreateSteps();
                }
            }
        });

        // After a paste, the draft is rebuilt from the views and loaded back into them, which
        // re-renders the content. The cursor then returns to its pre-paste start, clamped to the
        // new length: a start of 120 on 100 characters lands at 100.
        mEtContent.setOnPasteListener(new NeoEditText.OnPasteListener() {
            @Override
            public void onPaste()
            {
                int startIndex = mEtContent.getSelectionStart();

                // After paste, the text is changed.
                updatePostDraft();
                loadPostDraftIntoViews();

                startIndex = Math.min(startIndex, mEtContent.getText().toString().length());
                if (startIndex >= 0) mEtContent.setSelection(startIndex);
            }
        });

        // One keyboard view is shared through the view cache under "emo_keyboard". A cached
        // instance is detached from its previous parent before it is added here, because a view
        // can have only one parent. Otherwise a new instance is created and cached, and setEtInput
        // is told this is its first use.
        if (mFooterKeyboardViewContainer != null)
        {
            boolean firstTime = false;
            keyboardView = (EmoKeyboardView) BaseFragment.getViewCache().get("emo_keyboard");
            if (keyboardView != null)
            {
                AppUtil.detachParent(keyboardView);

                TUtil.log(TAG, String.format("\t>>> ViewCache found! [%s]", "emo_keyboard"));
            }
            else
            {
                firstTime = true;
                keyboardView = new EmoKeyboardView(getLifecycleActivity());
                BaseFragment.addViewCache("emo_keyboard", keyboardView);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            mFooterKeyboardViewContainer.addView(keyboardView, layoutParams);

            keyboardView.setEtInput(getLifecycleActivity(), mEtContent, firstTime);
            keyboardView.setFeatureGifKeyboardEnabled(false);

            // The visibility listener is attached 500 ms later. On phones, showing the keyboard
            // slides the header offset up and hides it, and hiding the keyboard shows it again
            // with a downward animation. Tablets keep the header as it is, and callbacks are
            // ignored when no activity is attached.
            keyboardView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyboardView.setEmoKeyboardListener(new EmoKeyboardView.EmoKeyboardListener() {
                        @Override
                        public void onVisibilityChange(boolean isShown) {
                            Activity activity = getLifecycleActivity();
                            if (activity != null)
                            {
                                if (DeviceUtil.isTablet(getLifecycleActivity()))
                                    return;

                                if (mHeaderOffset != null)
                                {
                                    Animation anim = null;
                                    if (isShown)
                                    {
                                        anim = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.up_hide);
                                        mHeaderOffset.startAnimation(anim);
                                        mHeaderOffset.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        mHeaderOffset.setVisibility(View.VISIBLE);
                                        anim = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.down_stay);
                                        mHeaderOffset.startAnimation(anim);
                                    }
                                }
                            }
                        }
                    });
                }
            }, 500);

            // The content field and the keyboard view share a single touch listener instance.
            EditorTouchListener editorTouchListener = new EditorTouchListener(this);
            mEtContent.setCustomEditTextInputOnTouchListener(editorTouchListener);
            keyboardView.setCustomEditTextInputOnTouchListener(editorTouchListener);
        }

        // The camera, attachment and video-record buttons are hidden on the keyboard view for this
        // editor.
        if (keyboardView != null)
        {
            keyboardView.getBtnCamera().setVisibility(View.GONE);
            keyboardView.getBtnAttach().setVisibility(View.GONE);
            keyboardView.getBtnVideoRec().setVisibility(View.GONE);
        }
    }

    /**
     * Runs after onViewCreated, so the draft chosen there is rendered here. A saved selection is
     * dropped when either end is negative or past the rendered length; for example, 5..12 on 10
     * characters is ignored.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        String reference = String.format("onViewStateRestore(%s)", savedInstanceState);
        super.onViewStateRestored(savedInstanceState);

        loadPostDraftIntoViews();

        if (mEtContent == null) mEtContent = (NeoEditText_SimpleWebView) getView().findViewById(R.id.etContent);
        if (mEtContent != null && savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_CURSOR_START) && savedInstanceState.containsKey(BUNDLE_KEY_CURSOR_END))
        {
            int contentLen = mEtContent.getText().length();
            mCursorStart = savedInstanceState.getInt(BUNDLE_KEY_CURSOR_START);
            mCursorEnd = savedInstanceState.getInt(BUNDLE_KEY_CURSOR_END);
            if (mCursorStart >= 0 && mCursorEnd >= 0 && mCursorStart <= contentLen && mCursorEnd <= contentLen)
                mEtContent.setSelection(mCursorStart, mCursorEnd);
        }
    }

    /**
     * To update the current post draft with views.
     */
    public PostDraft updatePostDraft()
    {
        // Reuses the current draft or creates one. The subject is copied as plain text, and
        // BBCodeUtil converts the editable content to BBCode; the draft it returns becomes
        // mPostDraft. Both fields must already be bound.
        PostDraft postDraft = mPostDraft != null ? mPostDraft : new PostDraft();
        postDraft.setSubject(mEtTitle.getText().toString());
        postDraft = BBCodeUtil.saveBBCodeIntoPostDraft(mEtContent.getEditableText(), postDraft);
        setPostDraft(postDraft);
        TUtil.log(TAG, ForumHelper.newBuilderFromString(">>> updatePostDraft() saved:>").append(GsonHelper.getGson().toJson(postDraft)).toString());
        return postDraft;
    }

    /**
     * Does nothing until onViewCreated has attached a keyboard view, which happens only when the
     * layout has the keyboard container.
     */
    public void setGaInfo(EmoKeyboardView.GaKeyboardButton gaKeyboardButtonInfo)
    {
        if (keyboardView != null)
        {
            keyboardView.setGaKeyboardButton(gaKeyboardButtonInfo);
        }
    }

    public void appendLayoutPaddingBottom()
    {
        Activity activity = getLifecycleActivity();
        if (activity != null && mWrapperForm != null && mHeaderOffset != null)
        {
            // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural height
            // regardless of its parent's size.
            mHeaderOffset.measure(0, 0);
            mWrapperForm.measure(0, 0);
            int scrollViewOffset = getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.post_create_clear_layout_height);

            int headerHeight = mHeaderOffset.getMeasuredHeight();
            int rootHeight = mWrapperForm.getMeasuredHeight();
            int screenHeightPx = DeviceUtil.getScreenHeightPx(getLifecycleActivity());

            // The padding equals screen height minus form height, plus header height, plus the
            // clear-layout offset: 2000 - 1200 + 150 + 100 = 1050 px. If any measurement is zero,
            // half the screen height is passed through convertDipToPx instead.
            int finalPadding = 0;
            if (rootHeight > 0 && headerHeight > 0 && screenHeightPx > 0)
                finalPadding = (screenHeightPx - rootHeight) + headerHeight + scrollViewOffset;
            else
                finalPadding = TUtil.convertDipToPx(getLifecycleActivity(), screenHeightPx / 2);

            mWrapperForm.setPadding(0, 0, 0, finalPadding);

            TUtil.log(TAG, String.format("appendLayoutPaddingBottom() scrollOffset: %s, headerHeight: %s, rootHeight: %s, ScreenHeight: %s, bottomPadding: %s", scrollViewOffset, headerHeight, rootHeight, screenHeightPx, finalPadding));
        }
    }
}

/*
 * Provides a quick-reply bar for one post thread, built on an emoticon keyboard base: the user
 * types a reply, can quote a post, switches between the system keyboard and an emoticon/GIF layer,
 * and keeps a draft per thread. Calling setTid picks the thread, loadPostDraft restores that
 * thread's stored draft, text changes schedule a delayed save, and a back press with no keyboard
 * open saves once. A global layout listener on the activity content view infers system keyboard
 * visibility from height changes and resizes the input through reCalculateDisplayHeight. The two
 * switchTo methods share the isSwitchingKeyboard flag, which turns a second switch request into a
 * no-op while one is in progress. Typing '@' at a word start saves the draft and posts an EventBus
 * message that opens a user-tag screen.
 */
package soldelia.forum.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.List;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.PostReactBaseFragment;
import soldelia.forum.app.R;
import soldelia.forum.bbcode.BBCodeUtil;
import soldelia.forum.dto.QuickReplyPostDraft;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TPost;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.ui.PostImageGridListView;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.ui.simple_webview.QuickReplyImageGetter;
import soldelia.forum.ui.simple_webview.SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.QuickReplyPostDraftManager;
import soldelia.forum.util.ReminderForumRuleManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThemeHelper;
import soldelia.forum.util.TutorialShowcaseManager;

import unnamed.QuickReplyResetTask;

/**
 * Registered as click listener for wrapperReply, the rule reminder bar, the tips bar and imgClose,
 * but onClick acts on the imgClose id alone.
 */
public class QuickReplyView extends EmoKeyboardView implements View.OnClickListener {

    /**
     * Ten seconds in milliseconds: both the delay before a scheduled draft save runs and the
     * minimum gap between two scheduled saves while typing.
     */
    public static final long DEFAULT_SAVE_DRAFT_INTERVAL = 10000L;
    public static final String TAG = QuickReplyView.class.getSimpleName();

    public View btnReplyNew;
    public View btnReplySend;
    public int calViewHeight;
    public String ga_fid;
    public ImageView imgAttachment;
    public ImageView imgClose;
    public View mEatTouchLayer;
    public Html.ImageGetter mImageGetter;
    public QuickReplyPostDraft quickReplyPostDraft;
    public TPost quotePost;
    public String tid;
    public TextView tvForumRuleReminder;
    public SimpleWebView tvQuote;
    public TextView tvUsername;
    public int viewHeight;
    public ViewGroup wrapperForumRuleReminderBar;
    public ViewGroup wrapperQuote;
    public ViewGroup wrapperReply;
    public ViewGroup wrapperTipsBar;

    public QuickReplyPostDraftManager quickReplyPostDraftManager = null;
    /**
     * Earliest time in ms at which afterTextChanged may schedule another draft save; it starts at
     * construction time, so the first non-empty text change after that schedules one.
     */
    public long last = System.currentTimeMillis();

    /**
     * Posted on the send button by afterTextChanged and removed by clearText; when it fires it
     * saves only while the input is VISIBLE.
     */
    public Runnable mSaveDraftRunnable = new Runnable() {
        @Override
        public void run() {
            if (etInput != null && isViewVisible(etInput)) {
                saveDraftIfPossible();
            }
        }
    };

    /**
     * Each constructor casts its context to Activity, so inflating this view with a context that
     * is not an Activity throws ClassCastException.
     */
    public QuickReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init((Activity) context);
    }

    public QuickReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity) context);
    }

    public QuickReplyView(Context context) {
        super(context);
        init((Activity) context);
    }

    @Override
    public void init(Activity activity) {
        // Without a context or activity nothing is inflated and every view field stays null, so
        // later calls that touch etInput or the wrappers would fail.
        if (getContext() == null || activity == null) return;
        setGravity(Gravity.CENTER_VERTICAL);
        setActivity(activity);
        // Inflating with a null parent drops the layout root's own LayoutParams; addView then
        // gives it default params for this view group.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.quick_reply_keyboard, null);
        addView(rootView);
        // At this point ga_fid has not been set yet; switchToEmoticonKeyboard calls
        // keyboardGASetting again so the analytics object picks up the current fid.
        keyboardGASetting();
        wrapperInputBar = rootView.findViewById(R.id.wrapperInputBar);
        wrapperReply = findViewById(R.id.wrapperReply);
        wrapperQuote = findViewById(R.id.wrapperQuote);
        tvUsername = findViewById(R.id.tvUsername);
        imgClose = findViewById(R.id.imgClose);
        imgAttachment = findViewById(R.id.imgAttachment);
        tvQuote = findViewById(R.id.textView);
        mEatTouchLayer = findViewById(R.id.quickreplyEatTouchLayer);
        // A single image getter is bound to tvQuote and reused by setQuoteMessage for every quoted
        // post shown here.
        mImageGetter = new QuickReplyImageGetter(tvQuote);

        ScrollView wrapperInputView = findViewById(R.id.wrapperInputView);
        wrapperReply.setOnClickListener(this);
        imgClose.setOnClickListener(this);

        etInput = findViewById(R.id.etInput);
        etInput.setGravity(Gravity.CENTER_VERTICAL);
        setupEditTextInput(etInput);

        // The watcher drives the send button state, the delayed draft saves, delete-key handling
        // and '@' tag detection.
        etInput.addTextChangedListener(new ReplyTextWatcher(etInput));
        etInput.setOnPasteListener(new NeoEditText_SimpleWebView.OnPasteListener() {
            @Override
            public void onPaste() {
                // After a paste the input's current text is converted to BBCode and reloaded with
                // an empty suffix, so pasted content goes through the same loadData path as a
                // restored draft.
                loadDataIntoViews("");
            }
        });

        btnAddEmoticon = findViewById(R.id.btnAddEmoticon);
        setupBtnAddEmoticon(btnAddEmoticon, R.drawable.btn_emoji);
        wrapperIconsLineUp = findViewById(R.id.wrapperIconsLineUp);
        wrapperEmoticon = findViewById(R.id.wrapperEmoticon);

        wrapperForumRuleReminderBar = findViewById(R.id.wrapperForumRuleReminderBar);
        wrapperForumRuleReminderBar.setOnClickListener(this);
        tvForumRuleReminder = findViewById(R.id.tvForumRuleReminder);
        // The reminder bar starts hidden; it appears only after a keyboard switch, redrawn from
        // the forum cached by setForumRuleReminderBar.
        this.hideForumRuleReminderBar();


        wrapperTipsBar = findViewById(R.id.wrapperTipsBar);
        boolean isTutorialFinished = TutorialShowcaseManager.isTutorialFinished(getActivity(), "CreatePostTagUser");
        // The tag-user tips bar is shown when the "user_tag" feature is on and the
        // "CreatePostTagUser" tutorial has not been marked as fired.
        boolean shouldShowTips = FeatureManager.shouldFeatureOn(getContext(), "user_tag") && !isTutorialFinished;

        wrapperTipsBar.setVisibility(shouldShowTips ? View.VISIBLE : View.GONE);
        wrapperTipsBar.setOnClickListener(this);
        ImageView imgCancel = findViewById(R.id.imgCancel);
        imgCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wrapperTipsBar.setVisibility(View.GONE);


                if (getActivity() != null &&
                        getActivity().getWindow() != null &&
                        getActivity().getWindow().getDecorView().findViewById(android.R.id.content) != null) {
                    // After the tips bar is hidden the input's max height is recomputed;
                    // setMaxHeight is called only when the new value differs from the input's
                    // layout height.
                    int newDisplayHeight = reCalculateDisplayHeight(false);

                    int currentHeight = etInput.getLayoutParams().height;
                    if (currentHeight != newDisplayHeight) {
                        etInput.setMaxHeight(newDisplayHeight);
                    }
                }

                // Marking the tutorial as fired keeps the tips bar hidden the next time init
                // evaluates it.
                TutorialShowcaseManager.setFired(getActivity(), "CreatePostTagUser");
            }
        });

        // The layout listener is registered before focus is cleared, so the input starts unfocused
        // and focus is later set by the listener or by a keyboard switch.
        detectSoftKeyboardVisibility();
        etInput.clearFocus();
    }

    @Override
    public boolean onBackPressed() {

        // Returns true when it consumed the back press by closing some keyboard layer, and false
        // when nothing was open and the caller should handle back itself.
        TUtil.log(TAG, String.format("onBackPressed isEmoticonKeyboardShowing: %s, isGIfSearchLayerShowing: %s, isAndroidKeyboardShowing: %s",
                isEmoticonKeyboardShowing(), isGIfSearchLayerShowing(), isAndroidKeyboardShowing()));


        // The reminder bar is hidden on every back press, whichever branch runs below.
        hideForumRuleReminderBar();
        if (isEmoticonKeyboardShowing()) {

            if (isGIfSearchLayerShowing()) {
                // Inside the GIF search layer the system keyboard is closed first; a second back
                // press then closes the GIF search layer itself.
                if (isAndroidKeyboardShowing()) { //keyboard in keyboard

                    hideAndroidKeyboard();
                } else { //still in gifSearch scenario

                    hideGifSearchLayer();
                }
            } else {

                hideAndroidKeyboard();
                hideEmotionKeyboard();
                // Resets the emoticon button icon and notifies the dismiss listener with the
                // pressingBackKey reason.
                mOnViewDismissListenerRunnable.run();

            }

            return true;

        } else {
            if (isAndroidKeyboardShowing()) {

                hideAndroidKeyboard();
                hideEmotionKeyboard();
                mOnViewDismissListenerRunnable.run();

                return true;
            } else {

                // The draft is saved before closeQuote because updatePostDraft reads quotePost;
                // closing first would store the draft without its quote.
                saveDraftIfPossible();
                closeQuote();
            }
        }
        return false;
    }

    /**
     * Delegates to onBackPressed, so depending on which keyboard is open it may also save the
     * draft, drop the quote or notify the dismiss listener.
     */
    public void hideKeyBoard() {
        onBackPressed();
    }

    /**
     * After the switch the caret is moved to the end of the text, for example to offset 5 for
     * "hello".
     */
    public void showKeyBoard() {
        switchToAndroidKeyboard();
        if (getInput() != null) {
            int length = getInput().getText().length();
            getInput().setSelection(length);
        }
    }

    @Override
    public void hideAllKeyboards() {
        // The emoticon button icon is reset before both keyboards are hidden, so it shows the
        // emoji icon again afterwards.
        resetAsAndroidKeyboard();
        hideAndroidKeyboard();
        hideEmotionKeyboard();
    }

    /**
     * Needs tid to be set first, because the draft is looked up by thread id. The text is restored
     * first; the quote part is restored, and the keyboard opened, only when the draft holds a
     * quote post with non-null content.
     */
    public void loadPostDraft() {
        QuickReplyPostDraftManager manager = getQuickReplyPostDraftManager();
        quickReplyPostDraft = manager.load(tid);

        if (quickReplyPostDraft == null) return;

        etInput.loadData(quickReplyPostDraft.getContent(), -1, -1, true);

        if (quickReplyPostDraft.getQuotePost() == null) return;

        quotePost = quickReplyPostDraft.getQuotePost();
        if (quotePost == null || quotePost.getContent() == null) return;
        setQuoteMessage(quotePost);
        setQuoteUsername(quotePost);
        setImageAttachmentIfAny(quotePost);
        wrapperQuote.setVisibility(View.VISIBLE);
        showKeyBoard();
    }

    /**
     * Deletes the stored draft for the current tid; the in-memory quickReplyPostDraft is left as
     * it is.
     */
    public void removeDraft() {
        getQuickReplyPostDraftManager().remove(getContext(), tid);
    }

    /**
     * Synchronized on this view together with updatePostDraft and getDraftMessage, so the draft
     * object is not rebuilt and written at the same time. It writes only when updatePostDraft
     * reports a change, and any exception is logged, not rethrown.
     */
    public synchronized void saveDraftIfPossible() {

        if (etInput == null) return;

        try {
            boolean isNeedToSave = updatePostDraft();
            if (isNeedToSave) {
                QuickReplyPostDraftManager manager = getQuickReplyPostDraftManager();
                manager.save(getContext(), quickReplyPostDraft);

            }
        } catch (Exception exception) {
            TUtil.printException(exception);
        }
    }

    @Override
    public synchronized boolean updatePostDraft() {
        if (getTid() == null || getTid().isEmpty()) return false;

        if (quickReplyPostDraft == null) quickReplyPostDraft = new QuickReplyPostDraft();

        boolean isNeedToSave = false;

        quickReplyPostDraft.setTid(getTid());
        quickReplyPostDraft.setFid(getGa_fid());


        if(quotePost == null && quickReplyPostDraft.getQuotePost() != null){
            isNeedToSave = true;
        }


        if(quotePost != null && quickReplyPostDraft.getQuotePost() == null){
            isNeedToSave = true;
        }

        quickReplyPostDraft.setQuotePost(quotePost);

        // The editable text, spans included, is turned into BBCode before the comparison, so the
        // draft always holds that BBCode string rather than the rendered text.
        String newContent = BBCodeUtil.spanTextToBBcode(etInput.getEditableText());


        if (!quickReplyPostDraft.getContent().equals(newContent)) {
            isNeedToSave = true;
            quickReplyPostDraft.setContent(newContent);
        }

        TUtil.log(TAG, String.format("updatePostDraft content:[%s]", newContent));

        return isNeedToSave;
    }

    /**
     * A non-empty replyMessage blocks replying: it becomes the hint, the input and send button are
     * disabled, and an overlay passes its taps to onClickListener. Otherwise the overlay is
     * removed, the input is enabled and the default hint is shown. The send button is not
     * re-enabled here; afterTextChanged does that once there is text.
     */
    public boolean checkIfThisPost_IsAllowedToReply(Context context, String replyMessage, OnClickListener onClickListener) {
        String hint;
        boolean isAllowed = true;

        if (etInput != null) {
            etInput.setHint("");
        }

        if (AppUtil.isValidStr(replyMessage)) {
            hint = replyMessage;
            if (mEatTouchLayer != null) {
                mEatTouchLayer.setVisibility(View.VISIBLE);
                mEatTouchLayer.setOnClickListener(onClickListener);
            }

            if (etInput != null) {
                etInput.setEnabled(false);
            }
            if (getBtnReplySend() != null) {
                getBtnReplySend().setEnabled(false);
            }
            isAllowed = false;

        } else {

            if (getActivity() != null) {
                hint = getActivity().getResources().getString(R.string.xd_postReply_title);
            } else {
                hint = "";
            }

            if (mEatTouchLayer != null) {
                mEatTouchLayer.setVisibility(View.GONE);
                mEatTouchLayer.setOnClickListener(null);
            }

            if (etInput != null) {
                etInput.setEnabled(true);
            }
        }

        if (etInput != null) {
            etInput.setHint(hint);
        }

        return isAllowed;
    }

    public void showQuoteMessage(TPost quotePost, String from) {
        // The stored quote is later read by updatePostDraft for the draft and by
        // reCalculateDisplayHeight, which reserves two lines instead of one while a quote exists.
        this.quotePost = quotePost;
        setQuoteMessage(quotePost);
        setQuoteUsername(quotePost);
        setImageAttachmentIfAny(quotePost);
        wrapperQuote.setVisibility(View.VISIBLE);
        // The keyboard opens 300 ms later, posted on wrapperQuote, after the quote views have been
        // made visible.
        wrapperQuote.postDelayed(this::showKeyBoard, 300L);
        GAHelper.log_quote_Screen_View(getActivity(), ForumTreeManager.getGidByFid(getActivity(), quotePost.getFid()),
                quotePost.getFid(), from);
    }

    private void setQuoteMessage(TPost quoteTPost) {
        String message = quoteTPost.getContent();


        // Newlines, tabs and carriage returns are stripped first, so the non-greedy quote pattern
        // can span what were separate lines. For example, "<p>a</p>\n<p><quote>x</quote></p>"
        // first becomes "<p>a</p><p><quote>x</quote></p>", and then the nested quote paragraph is
        // removed, leaving "<p>a</p>".
        String cleanedMessage = message.replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").
                replaceAll(">\\s</", "></").replaceAll("<br>", " ").replaceAll("<p><quote>.*?</quote></p>", "");
        cleanedMessage = PostImageGridListView.getHtmlContentWithoutImages(cleanedMessage);
        // Animated drawables in the quote are turned off when the power save setting is enabled;
        // this check runs only when the feature flag is on.
        if (Feature.ENABLE_POWER_SAVE_MODE) {
            tvQuote.setAnimationDrawableEnabled(!SettingManager.getInstance(getContext().getApplicationContext()).isPowerSaveModeEnabled());
        }

        tvQuote.setText(HtmlUtils.fromHtml(getContext(), cleanedMessage, mImageGetter, null));
        tvQuote.setVisibility(View.VISIBLE);

    }


    private void setQuoteUsername(TPost quoteTPost) {

        // The username is black by day and white in night mode, and black when there is no
        // activity to check.
        int color = Color.BLACK;

        if (getActivity() != null) {

            boolean isInNightMode = ThemeHelper.isNightModeOn(getActivity());
            if (isInNightMode) color = Color.WHITE;
        }

        String number = String.format("#%s", quoteTPost.getNumber());
        String text = String.format("%s %s", number, quoteTPost.getAuthor().getUsername());

        Spannable sb = new SpannableStringBuilder(text);
        StyleSpan spanB = new StyleSpan(Typeface.BOLD);
        // Both spans start at number.length(), so for "#12 alice" they cover " alice" with its
        // leading space, while "#12" keeps the default style.
        sb.setSpan(spanB, number.length(), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);// make the username bold
        ForegroundColorSpan foregroundColor = new ForegroundColorSpan(color);

        sb.setSpan(foregroundColor, number.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvUsername.setText(sb);
        tvUsername.setVisibility(View.VISIBLE);
    }

    private void setImageAttachmentIfAny(TPost quoteTPost) {
        String content = quoteTPost.getContent();
        // Only the first image URL found in anchor links is shown, as a 40 by 40 center-cropped
        // thumbnail; with no images the attachment view is hidden.
        List<String> imageList = HtmlUtils.extractImagesFromHtmlAHref(content);
        if (imageList.size() == 0) {
            imgAttachment.setVisibility(GONE);
        } else {
            // Glide is given the application context, so the load follows the app lifecycle rather
            // than the activity's.
            Glide.with(getContext().getApplicationContext()).load(imageList.get(0)).centerCrop().crossFade().override(40, 40).into(imgAttachment);
            imgAttachment.setVisibility(VISIBLE);
        }
    }

    private QuickReplyPostDraftManager getQuickReplyPostDraftManager() {
        // Created lazily on first use and reused for every later load, save and remove.
        if (quickReplyPostDraftManager == null)
            quickReplyPostDraftManager = QuickReplyPostDraftManager.newInstance(getContext());
        return quickReplyPostDraftManager;
    }

    public final boolean isViewVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * listening toggling soft keyboard
     */
    @Override
    public synchronized void detectSoftKeyboardVisibility() {
        // Any earlier listener is removed before a new one is added, so repeated calls do not
        // stack listeners. The new listener also restarts its own baseline, because
        // previousHeightOffset and initialHeightDiff live inside each listener object.
        if (getContext() == null || getActivity() == null) return;

        final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        if (mOnGlobalLayoutListener != null) {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            int previousHeightOffset = -1;
            int initialHeightDiff = 0;

            @Override
            public void onGlobalLayout() {

                if (getContext() == null || wrapperInputBar == null) return;

                View contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

                if (contentView == null ||
                        contentView.getRootView() == null ||
                        contentView.getRootView().findViewById(R.id.post_container) == null) return;
                int containerHeight = contentView.getRootView().findViewById(R.id.post_container).getMeasuredHeight();

                // Below Android P this view's height recorded in onMeasure is used; from P onward,
                // the measured height of post_container is used.
                calViewHeight = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? viewHeight : containerHeight;

                final int heightDiff = contentView.getRootView().getHeight() - calViewHeight;


                // The smallest height difference seen so far becomes the baseline. For example,
                // with a root of 2000 px and a container of 1800 px while the keyboard is down,
                // the baseline is 200; when the container shrinks to 1000 px the difference is
                // 1000 and the offset is 800.
                if (initialHeightDiff == 0 || initialHeightDiff > heightDiff) {
                    initialHeightDiff = heightDiff;
                }

                final int heightOffset = heightDiff - initialHeightDiff;  //take the diff of the view height because there is no real way to detect when softkeyboard is shown


                // The listener acts only when the offset really changed and no keyboard switch is
                // running, because a switch itself changes the layout height.
                if (previousHeightOffset != heightOffset && !isSwitchingKeyboard()) {  //Only check if there is really a change in offset.


                    if (getActivity() instanceof ContentActivity) {
                        Fragment f = ((ContentActivity) getActivity()).getSupportFragmentManager()
                                .findFragmentById(R.id.post_container);
                        // When the fragment in post_container is not the post list, the input
                        // gives up focus; otherwise it takes focus if it lacks it.
                        if (f != null && !(f instanceof PostListFragment)) {
                            etInput.clearFocus();
                            TUtil.logError(TAG, "clear focus because the post list is inactive now");
                        } else {
                            if (!etInput.isFocused())
                                etInput.requestFocus();
                        }
                    }

                    previousHeightOffset = heightOffset;
                    // Cancels any dismiss runnable still queued on the input bar before the new
                    // state is applied.
                    wrapperInputBar.removeCallbacks(mOnViewDismissListenerRunnable);
                    int newDisplayHeight = 0;
                    // An offset above 100 px counts as the system keyboard being shown; anything
                    // at or below 100 counts as hidden.
                    if (heightOffset > 100) {                               //Android keyboard shown

                        isAndroidKeyboardShowing = true;

                        wrapperInputBar.setVisibility(VISIBLE);
                        // If the keyboard appeared while the emoticon button is unchecked,
                        // setBtnAddEmoticon(false) runs switchToAndroidKeyboard.
                        if (!isBtnAddEmoticonChecked()) {
                            setBtnAddEmoticon(false);
                        }
                        newDisplayHeight = reCalculateDisplayHeight(false);
                    } else { //Android keyboard hidden

                        isAndroidKeyboardShowing = false;
                        if (isBtnAddEmoticonChecked()) {
                            // With the emoticon button checked the bar stays visible and
                            // newDisplayHeight remains 0 for the comparison below.
                            wrapperInputBar.setVisibility(VISIBLE);

                        } else {
                            newDisplayHeight = reCalculateDisplayHeight(false);
                        }
                    }

                    TUtil.logError(TAG, String.format("detectSoftKeyboardVisibility() detected change! previousHeightOffset: %s", previousHeightOffset));
                    int currentHeight = etInput.getLayoutParams().height;
                    if (currentHeight != newDisplayHeight) {
                        etInput.setMaxHeight(newDisplayHeight);
                    }

                    //scenario: switch from other app to ics
                    if (previousHeightOffset == 0 &&
                            !isEmoticonKeyboardShowing()) {
                        hideGifSearchLayer();
                        hideForumRuleReminderBar();
                    }


                } else if (isEmoticonKeyboardShowing() && !isSwitchingKeyboard() ) {
                    int newDisplayHeight = reCalculateDisplayHeight(false);
                    int currentHeight = etInput.getMaxHeight();
                    if (currentHeight != newDisplayHeight) {
                        etInput.setMaxHeight(newDisplayHeight);
                    }


                } else if (!isAndroidKeyboardShowing && !isEmoticonKeyboardShowing() && !isSwitchingKeyboard()) {

                    // With no keyboard showing, a focused input gets the default height from the
                    // dimension resource.
                    if (etInput.isFocused()) {
                        int newDisplayHeight = reCalculateDisplayHeight(true);
                        int currentHeight = etInput.getMaxHeight();
                        if (currentHeight != newDisplayHeight) {
                            etInput.setMaxHeight(newDisplayHeight);
                        }
                    }
                }

            }
        };

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // This height feeds calViewHeight in the layout listener on devices below Android P.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    }

    public synchronized String getDraftMessage() {
        // The draft is refreshed first, so the returned content is the current input as BBCode. An
        // empty string is returned only when no tid is set and no draft object exists yet.
        updatePostDraft();

        if (quickReplyPostDraft != null) {

            return quickReplyPostDraft.getContent();

        }

        return "";
    }

    public final void keyboardGASetting() {

        // A new GaKeyboardButton is built on each call, taking the ga_fid value at that moment.
        GaKeyboardButton gaKeyboardButton = new GaKeyboardButton();
        gaKeyboardButton.setGa_from(getResources().getString(R.string.xd_ga_quickReply));
        gaKeyboardButton.setFid(ga_fid);
        setGaKeyboardButton(gaKeyboardButton);
    }

    @Override
    public void loadDataIntoViews(String contentStr) {
        TUtil.log(TAG, String.format("loadDataIntoViews original contentStr[%s]", contentStr));
        if (etInput != null) {
            // The suffix is appended to the BBCode of the current input and the whole input is
            // reloaded; for example, input "hi" with contentStr "[x]" reloads "hi[x]". User tags
            // are pulled from the combined text.
            String newContent = getDraftMessage() + contentStr;
            TUtil.log(TAG, String.format("loadDataIntoViews updatePostDraft contentStr[%s]", newContent));
            etInput.loadData(newContent, PostReactBaseFragment.getUserTagListFromContent(newContent), etInput.getText().length(), true);
        }

    }

    public void setSwitchingKeyboard(boolean switchingKeyboard) {
        isSwitchingKeyboard = switchingKeyboard;
    }

    public boolean isSwitchingKeyboard() {
        return isSwitchingKeyboard;
    }


    /**
     * Set at the start of each switch and cleared when it ends; while it is true, both switch
     * methods return at once and the layout listener ignores height changes.
     */
    public boolean isSwitchingKeyboard = false;

    public boolean isShowing() {
        // The bar counts as showing only when the input bar exists and is VISIBLE.
        return wrapperInputBar != null && wrapperInputBar.getVisibility() == View.VISIBLE;
    }

    public boolean isShow() {
        return isShowing();
    }

    public String getInputText() {
        return getInput() != null ? getInput().getText().toString() : "";
    }

    /**
     * Discards what was typed: keyboards hidden, input and draft cleared, quote dropped.
     */
    public void close() {
        // The stored draft is removed for the current tid, so a back press afterwards has no
        // earlier draft to restore.
        hideAllKeyboards();
        if (getInput() != null) {
            getInput().setText("");
        }
        removeDraft();
        closeQuote();
    }

    public void closeQuote() {
        // Clearing quotePost first means the next updatePostDraft records that the quote was
        // removed. The bitmap reference is dropped so the thumbnail is not kept in memory.
        quotePost = null;
        wrapperQuote.setVisibility(GONE);
        tvUsername.setVisibility(GONE);
        tvQuote.setVisibility(GONE);
        imgAttachment.setVisibility(GONE);
        imgAttachment.setImageBitmap(null);
        tvUsername.setText("");
        tvQuote.setText("");
    }

    /**
     * Written by reCalculateDisplayHeight; onTextChanged compares the caret's line to it to decide
     * whether to scroll.
     */
    public int maxLines = 1;

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public TPost getQuotePost() {
        return quotePost;
    }

    public NeoEditText_SimpleWebView getInput() {
        return etInput;
    }

    public SimpleWebView getQuote() {
        return tvQuote;
    }

    public View getBtnReplyNew() {
        if (btnReplyNew == null) {
            btnReplyNew = findViewById(R.id.btnReplyNew);
        }
        return btnReplyNew;
    }

    public View getBtnReplySend() {
        // The first lookup also disables the button; later calls return the cached view without
        // changing its enabled state.
        if (btnReplySend == null) {
            btnReplySend = findViewById(R.id.btnReplySend);
            btnReplySend.setEnabled(false);
        }
        return btnReplySend;
    }

    public String getGa_fid() {
        return ga_fid;
    }

    public void setGa_fid(String ga_fid) {
        this.ga_fid = ga_fid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        // The first tid is just stored. A different tid clears the input and the quote without
        // saving the old thread's draft, and the same tid changes nothing.
        if (this.tid == null) {
            this.tid = tid;
            return;
        }

        // a different thread drops the current input
        if (!this.tid.equals(tid)) {
            this.tid = tid;
            clearText();
        }
    }

    public void handleIfIsBannedUser() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imgClose) {
            closeQuote();
        }

    }

    /**
     * Field initializers run right after super(...) returns and before init, so getResources()
     * already works here.
     */
    public ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.app_orange)), new ColorDrawable(getResources().getColor(R.color.quickReplyBar_background))};

    TransitionDrawable trans = new TransitionDrawable(color);

    public interface OnQuickReplyViewStateListener {
        void onViewState(boolean isShow);
    }

    /** Tells the state listener that the quick reply has been shown. */
    public void onShow() {
        // Nothing happens when no state listener is set.
        if (mOnQuickReplyViewStateListener != null) mOnQuickReplyViewStateListener.onViewState(true);
    }

    /** Why the quick reply is being dismissed. */
    public enum DismissReasonEnum {
        switchAnimation, softKeyboardDown, pressingBackKey, pressingSendBtn, pressingReplyBtn, pressingCloseBtn
    }

    public OnQuickReplyViewStateListener mOnQuickReplyViewStateListener;

    public void setOnQuickReplyViewStateListener(OnQuickReplyViewStateListener listener) {
        mOnQuickReplyViewStateListener = listener;
    }

    /**
     * Hears the quick reply's dismissal: onDismiss gets the reason and returns true when it has dealt
     * with it; unless overridden it hands the dismissal to onViewDismiss.
     */
    public interface OnViewDismissListener {
        default void onViewDismiss(QuickReplyView view) {
        }

        default boolean onDismiss(QuickReplyView view, DismissReasonEnum dismissReason) {
            onViewDismiss(view);
            return true;
        }
    }

    /** Hears a tap (touch released) on the reply input; the touch itself goes on as usual. */
    public interface CustomEditTextInputOnTouchListener extends View.OnTouchListener {
        void onTouch(View v);

        @Override
        default boolean onTouch(View v, android.view.MotionEvent event) {
            if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
                onTouch(v);
            }
            return false;
        }
    }

    public OnViewDismissListener mOnViewDismissListener;

    public void setOnViewDismissListener(OnViewDismissListener listener) {
        mOnViewDismissListener = listener;
    }

    public Runnable mOnViewDismissListenerRunnable = new Runnable() {
        @Override
        public void run() {

            // The button icon is reset before the listener is called; the boolean that onDismiss
            // returns is not used.
            resetAsAndroidKeyboard();
            // Only onBackPressed runs this, when it has closed a keyboard.
            if (mOnViewDismissListener != null) mOnViewDismissListener.onDismiss(QuickReplyView.this, DismissReasonEnum.pressingBackKey);
        }
    };


    public int getVisibleViewHeight() {

        // Adds up measured heights, so the result is current only after a layout pass. For
        // example, 120 for the reply bar plus 40 for a visible tips bar gives 160.
        int height = wrapperReply != null ? wrapperReply.getMeasuredHeight() : 0;
        if (wrapperTipsBar != null && isViewVisible(wrapperTipsBar)) {
            height += wrapperTipsBar.getMeasuredHeight();
        }
        if (tvQuote != null && isViewVisible(tvQuote)) {
            height += tvQuote.getMeasuredHeight();
        }
        return height;
    }

    /**
     * @return required height of this view
     */
    public int reCalculateDisplayHeight(boolean isDefaultHeight) {
        // The attribute array is recycled right after the read, as a TypedArray requires.
        TypedArray actionbarSizeTypedArray = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        float actionBarHeight = actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();

        int lineHeight = etInput.getLineHeight();
        int defaultInputHeight = (int) getResources().getDimension(R.dimen.post_quickreply_input_height);
        float height = 0;

        final int screenHeight = DeviceUtil.getScreenHeightPx(getContext());

        if (isDefaultHeight) {
            height = defaultInputHeight;
        } else if (isEmoticonKeyboardShowing()) {


            // Height targets use integer division of the screen height: an eighth when GIF search
            // and the system keyboard are both up, a third with the emoticon keyboard, and a half
            // with the system keyboard alone.
            if (isGIfSearchLayerShowing() && isAndroidKeyboardShowing)
                height = Math.round(screenHeight / 8);
            else
                height = Math.round(screenHeight / 3);

        } else if (isAndroidKeyboardShowing) {

            height = Math.round(screenHeight / 2);
        }

        int defaultLines = quotePost != null ? 2 : 1;

        // For example, a 1920 px screen with the system keyboard gives 960; with 50 px lines,
        // floor(19.2) is 19, minus 1 with no quote gives 18 lines, and 900 px is returned.
        int maxLines = (int) Math.floor(height / lineHeight) - defaultLines;
        setMaxLines(maxLines);

        return maxLines * lineHeight;

    }


    /**
     * if the returned value > input height, it needs to autoscroll back to the right position
     * after size of EditText changed. otherwise it will keep the original scroll position which bring issue
     * when we press Del
     */
    public int getShouldScrollToY(EditText editor, int line) {
        // Returns the bottom y of the given layout line, or 0 when the text has no selection.
        int lastY = 0;
        int selStart = android.text.Selection.getSelectionStart(editor.getText());
        android.text.Layout layout = editor.getLayout();
        if (selStart != -1) {
            Rect bounds = new Rect();
            layout.getLineBounds(line, bounds);
            lastY = bounds.bottom;
        }
        return lastY;
    }

    public int getCurrentCursorLine(EditText editor) {
        int selectionStart = android.text.Selection.getSelectionStart(editor.getText());
        android.text.Layout layout = editor.getLayout();
        if (layout == null) return -1;

        if (selectionStart != -1) {
            // Returns a one-based line number, so a caret in the third layout line returns 3; it
            // returns -1 without a layout or a selection.
            return layout.getLineForOffset(selectionStart) + 1;
        }

        return -1;
    }

    public void clearText() {
        // The pending draft save is cancelled before clearing, so the empty text is not written
        // back over the stored draft ten seconds later.
        getBtnReplySend().removeCallbacks(mSaveDraftRunnable);
        etInput.setText("");
        closeQuote();
    }

    /**
     * EmoticonHandler is called at each step, in addition to the snapshot taken for delete
     * handling and the '@' detection.
     */
    public class ReplyTextWatcher extends EmoticonHandler {

        public EditText editor;
        public Editable tempBuffer;
        public int cursorPosition;
        public int curPos = 0;

        public ReplyTextWatcher(EditText editor) {
            super(editor);
            this.editor = editor;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A copy of the text and the caret position, or -1 when a range is selected, is kept
            // so that onTextChanged can detect a single-character delete.
            tempBuffer = Editable.Factory.getInstance().newEditable(editor.getEditableText());
            cursorPosition = editor.getSelectionStart() == editor.getSelectionEnd() ? editor.getSelectionStart() : -1;
            int lines = etInput.getLineCount();
            super.beforeTextChanged(s, start, count, after);
            // after is the number of characters about to be inserted; onTextChanged uses it to
            // tell a bulk load apart from typing.
            curPos = after;
        }

        @Override
        public void afterTextChanged(Editable s) {

            int contentLength = s.length();

            if (getBtnReplySend() != null) {
                // Non-empty text enables the send button, and a text-style button also turns
                // orange.
                if (contentLength > 0) {

                    if (s.length() > 0) {
                        if (getBtnReplySend() instanceof TextView) {
                            ((TextView) getBtnReplySend()).setTextColor(getResources().getColor(R.color.text_orange));
                            getBtnReplySend().setEnabled(true);
                        } else if (getBtnReplySend() instanceof AppCompatImageView) {
                            getBtnReplySend().setEnabled(true);
                        }
                    } else {
                        if (getBtnReplySend() != null && getBtnReplySend() instanceof TextView) {
                            ((TextView) getBtnReplySend()).setTextColor(getResources().getColor(R.color.text_grey));
                        } else if (getBtnReplySend() instanceof AppCompatImageView) {
                            getBtnReplySend().setEnabled(false);

                        }
                    }

                    long now = System.currentTimeMillis();
                    // At most one save is scheduled per ten-second window: typing at t=0 posts a
                    // save for t=10 s and sets last to 10 s, typing at t=4 posts nothing, and
                    // typing at t=11 posts again.
                    if (now > last) {
                        getBtnReplySend().postDelayed(mSaveDraftRunnable, DEFAULT_SAVE_DRAFT_INTERVAL);
                        last = now + DEFAULT_SAVE_DRAFT_INTERVAL;
                    }
                } else {

                    // Empty text disables the send button, and a text-style button also turns
                    // grey.
                    if (getBtnReplySend() != null && getBtnReplySend() instanceof TextView) {
                        ((TextView) getBtnReplySend()).setTextColor(getResources().getColor(R.color.text_grey));
                        getBtnReplySend().setEnabled(false);
                    } else if (getBtnReplySend() instanceof AppCompatImageView) {
                        getBtnReplySend().setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editor == null || editor.getEditableText() == null) return;

            int currentCursorLine = getCurrentCursorLine(editor);
            // While the emoticon keyboard is up and the caret line passes maxLines, the input
            // scrolls so that the caret line's bottom meets its bottom edge; for example, a line
            // bottom of 250 in a 200 px input scrolls to 50.
            if (isEmoticonKeyboardShowing() && currentCursorLine > getMaxLines() && currentCursorLine <= editor.getLineCount()) {
                editor.scrollTo(0, getShouldScrollToY(editor, currentCursorLine - 1) - editor.getHeight());
            }

            boolean needToStop = false;


            // A one-character shrink with the caret past 0 is handed to handleDelKey with the
            // snapshot, and the '@' check is then skipped.
            if (tempBuffer.length() - editor.getEditableText().length() == 1 && editor.getEditableText().length() > 0 && cursorPosition > 0 && editor instanceof NeoEditText_SimpleWebView) {
                ((NeoEditText_SimpleWebView) editor).handleDelKey(tempBuffer, cursorPosition);
                needToStop = true;
            }

            // True when more than one character was inserted and that count equals the whole text
            // length, as when loadData fills an empty input, for example 7 characters into an
            // empty field; tag detection is then skipped.
            boolean isUserTyped = curPos > 1 && curPos == editor.getEditableText().toString().length();

            super.onTextChanged(s, start, before, count);


            if (!needToStop && !isUserTyped &&
                    FeatureManager.shouldFeatureOn(getContext(), "user_tag") &&
                    MemberManager.getInstance(getActivity()).isLogin() && s != null && s.length() > 0) {

                // Only an inserted range that starts inside the text is checked, and the '@' must
                // be its first character.
                if (start < s.length()) {    //means new content added

                    if ('@' == (s.charAt(start))) { //if we input "@"

                        if (start > 0) {

                            // Later in the text, '@' counts when it follows a space or newline, or
                            // when isTypeOfImageSpan_Emoji reports true at that position.
                            if (BBCodeUtil.isTypeOfImageSpan_Emoji(editor.getEditableText(), start) || ' ' == (s.charAt(start - 1)) || '\n' == (s.charAt(start - 1))) {
                                if (MemberManager.getInstance(getActivity()).isLogin()) {
                                    // The draft is saved before the event so the tag screen's
                                    // thread has current text to work with; then the keyboards are
                                    // hidden. The event carries the '@' position, fid, tid and
                                    // analytics source.
                                    saveDraftIfPossible();
                                    EventBus.getDefault().post(new PostReactBaseFragment.GoToTagUserFragmentMsg(start, getGa_fid(), getTid(), getResources().getString(R.string.xd_ga_quickReply)));
                                    hideAllKeyboards();
                                }
                            }

                        } else if (start == 0) {

                            if (MemberManager.getInstance(getActivity()).isLogin()) {
                                saveDraftIfPossible();
                                EventBus.getDefault().post(new PostReactBaseFragment.GoToTagUserFragmentMsg(start, getGa_fid(), getTid(), getResources().getString(R.string.xd_ga_quickReply)));
                                hideAllKeyboards();
                            }
                        }


                    }
                }

            }

        }
    }

    @Override
    public void setBtnAddEmoticon(boolean isChecked) {


        // Nothing happens when the button is absent; true opens the emoticon layer and its
        // tooltip, and false opens the system keyboard.
        if (btnAddEmoticon != null) {
            if (isChecked) {
                switchToEmoticonKeyboard();
                showToolTipForGifKeyboardButton();
            } else {
                switchToAndroidKeyboard();
            }


        }
    }

    public void resetAsAndroidKeyboard() {
        btnAddEmoticon.setImageResource(R.drawable.btn_emoji);
        btnAddEmoticon.setTag(R.drawable.keyboard_emoji);
    }

    @Override
    public synchronized void switchToEmoticonKeyboard() {
        TUtil.log(TAG, "switchToEmoticonKeyboard isSwitchingKeyboard: " + isSwitchingKeyboard);
        // The flag stays true for the whole 500 ms delay, so the layout listener ignores the
        // height change from closing the system keyboard, and other switch requests return at
        // once.
        if (isSwitchingKeyboard) return;
        setSwitchingKeyboard(true);

        TUtil.closeKeyboard(getContext(), etInput);
        setupEmoticonLayer();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                final String ga_fid = getGa_fid();
                String ga_gid = ForumTreeManager.getGidByFid(getContext(), ga_fid);
                String ga_forum = ForumTreeManager.getForumNameByFid(getContext(), ga_fid);
                String ga_group = ForumTreeManager.getGroupNameByGidOrFid(getContext(), ga_gid);

                keyboardGASetting();

                PhotoEditManager.getInstance(getContext()).setGaFrom(getContext().getResources().getString(R.string.xd_ga_quickReply));
                GAHelper.log_click_on_keyboard_btn_event(getContext(), "Quick Reply", "emoji", ga_gid, ga_group, ga_fid, ga_forum, getResources().getString(R.string.xd_ga_quickReply));
                generalLog_GifKeyboard("emoticon_keyboard_button_click", ga_fid);
                refreshEmoticonsFrequentlyUsedView();
                wrapperInputBar.setVisibility(VISIBLE);
                wrapperIconsLineUp.setVisibility(VISIBLE);
                etInput.requestFocus();

                // Set false only after the delay, once the emoticon layer has replaced the system
                // keyboard.
                isAndroidKeyboardShowing = false;

                btnAddEmoticon.setImageResource(R.drawable.keyboard_keyboard);
                btnAddEmoticon.setTag(Integer.valueOf(R.drawable.keyboard_keyboard));

                setSwitchingKeyboard(false);

                //show the forum rule reminder bar after the emoticon kb slides up
                showForumRuleReminderBar();
            }
        }, 500L);
    }

    private void showForumRuleReminderBar() {
        TUtil.log(TAG, "showForumRuleReminderBar");
        // Redraws only from the cache; with nothing cached the bar stays as it is.
        if (cachedTForumData != null) {
            setForumRuleReminderBar(cachedTForumData, cachedLinkMovementMethod);
        }
    }

    public void hideForumRuleReminderBar() {
        TUtil.logError(TAG, "hideForumRuleReminderBar");

        if (wrapperForumRuleReminderBar != null) {
            wrapperForumRuleReminderBar.setVisibility(GONE);
        }

    }

    public TForum cachedTForumData;
    public LinkMovementMethod cachedLinkMovementMethod;

    public void setForumRuleReminderBar(TForum tForum, final LinkMovementMethod linkMovementMethod) {
        if (getContext() == null) return;

        if (wrapperForumRuleReminderBar == null || tvForumRuleReminder == null) return;

        // A missing forum or rule message clears the cache and hides the bar, so later switches do
        // not show it.
        if (tForum == null || !AppUtil.isValidStr(tForum.getRuleReminderMessage())) {
            cachedTForumData = null;
            cachedLinkMovementMethod = null;
            hideForumRuleReminderBar();
            return;
        }

        //will show the rule reminder if it's not marked as disabled
        if (!ReminderForumRuleManager.getInstance(getContext()).isReminderDisabled(getGa_fid())) {
            cachedTForumData = tForum;
            cachedLinkMovementMethod = linkMovementMethod;
            String message = tForum.getRuleReminderMessage();
            Context activity = getActivity();

            //handle night mode
            int linkColor = Color.BLUE;
            if (activity != null) {
                boolean isNightMode = ThemeHelper.isNightModeOn(getActivity());
                if (isNightMode) {
                    linkColor = ContextCompat.getColor(getContext(), R.color.app_orange);
                }
            }

            tvForumRuleReminder.setText(HtmlUtils.fromHtml(getContext(), message, null, null));
            tvForumRuleReminder.setMovementMethod(linkMovementMethod);
            tvForumRuleReminder.setLinkTextColor(linkColor);

            ImageView imgForumRuleReminderCancel = findViewById(R.id.imgForumRuleReminderCancel);
            imgForumRuleReminderCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == v || getContext() == null) return;

                    if (wrapperForumRuleReminderBar != null) {
                        ReminderForumRuleManager.getInstance(getContext()).saveReminderDisabled(getGa_fid());

                        hideForumRuleReminderBar();
                        if (getActivity() != null &&
                                getActivity().getWindow() != null &&
                                getActivity().getWindow().getDecorView().findViewById(android.R.id.content) != null) {
                            // The input's max height is recomputed after the bar closes, and set
                            // only when it differs from the layout height.
                            final int height = reCalculateDisplayHeight(false);
                            final int currentHeight = etInput.getLayoutParams().height;
                            if (currentHeight != height) {
                                etInput.setMaxHeight(height);
                            }
                        }
                    }
                }
            });

            wrapperForumRuleReminderBar.setVisibility(VISIBLE);
        } else {
            cachedTForumData = null;
            cachedLinkMovementMethod = null;
            hideForumRuleReminderBar();
        }
    }

    @Override
    public synchronized void switchToAndroidKeyboard() {
        TUtil.log(TAG, "switchToAndroidKeyboard isInputClickedRequest: " + isInputClickedRequest + ", isGIfSearchLayerShowing: " + isGIfSearchLayerShowing());
        // Unlike the emoticon switch, this method sets and clears the flag within the same call,
        // apart from the delayed keyboard hide.
        if (isSwitchingKeyboard) return;


        setSwitchingKeyboard(true);
        setupEmoticonLayer();


        final Runnable runnable = new QuickReplyResetTask(this);

        if (isGIfSearchLayerShowing()) {


            // A tap on the input while GIF search is open clears the search box focus and hides
            // the system keyboard 500 ms later, through a Handler created lazily.
            if (isInputClickedRequest) {

                TUtil.logError(TAG, String.format("switchToAndroidKeyboard isGIfSearchLayerShowing, but isInputClickedRequest! Will close the andorid keyboard!"));
                clearGifSearchBoxFocus();
                if (mHandler == null) {
                    mHandler = new Handler();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideAndroidKeyboard();
                    }
                }, 500);

            } else {
                TUtil.logError(TAG, "switchToAndroidKeyboard isGIfSearchLayerShowing, keep gif keyboard!");


                // Otherwise the GIF search box keeps the system keyboard: it takes focus and the
                // keyboard is shown for it.
                if(etGifSearchView != null){
                    etGifSearchView.requestFocus();
                    TUtil.showKeyboard(getContext(), etGifSearchView);
                }

            }
        } else {
            // Without GIF search the QuickReplyResetTask built for this view runs right away.
            runnable.run();


        }

        // The keyboard flag is set to true and the input-click request is cleared on every path
        // through this method.
        isAndroidKeyboardShowing = true;
        setInputClickedRequest(false);
        setSwitchingKeyboard(false);

        //show the forum rule reminder bar after the emoticon kb slides down
        showForumRuleReminderBar();
    }
}

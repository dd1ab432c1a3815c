/*
 * A LinearLayout that inflates an input bar whose toggle button switches a text field between the
 * system soft keyboard and a paged grid of emoticons. setEtInput must be called first, because it
 * triggers init. init inflates the layout, wires the toggle button, the field's touch and paste
 * listeners and the emoticon pager, and watches the activity content view's height to detect the
 * soft keyboard. The toggle button's tag holds the drawable id it shows, and every mode check
 * reads that tag. Grid cells insert emoticons through EmoticonHandler on a tap and show a popup
 * preview on a long press. An optional listener hears of keyboard visibility changes, and
 * GaKeyboardButton carries the values used for analytics events.
 */
package soldelia.forum.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import soldelia.forum.app.R;
import soldelia.forum.ui.NeoEditText;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public class z_EmoKeyboardView extends LinearLayout {
    public static final String TAG = z_EmoKeyboardView.class.getSimpleName();
    public EmoticonPagerAdapter emoticonAdapter;
    /**
     * One preview popup, created on the first long press in any cell and then reused by every cell
     * on every page, so only one preview can show at a time.
     */
    public PopupWindow popupEmoticon;
    public LinearLayout wrapperInputBar;
    /**
     * Stays null until setEtInput, which stores it before init reads it.
     */
    public NeoEditText etInput = null;
    public View wrapperIconsLineUp;
    public LinearLayout wrapperTabSticker;
    public View wrapperAttachment;
    public View wrapperEmoticon;
    public View wrapperSticker;
    public View btnCamera;
    public View btnAttach;
    public ImageView btnAddEmoticon;
    public View btnTabEmoticon;
    public View btnTabAttachment;
    public ViewPager vpEmoticon;
    public ViewPager vpSticker;
    /**
     * Starts as an empty instance, so getGaKeyboardButton returns non-null unless
     * setGaKeyboardButton is given null.
     */
    public GaKeyboardButton gaKeyboardButton = new GaKeyboardButton();
    public EmoticonHandler mEmoticonHandler;
    /**
     * Set true by the layout listener and switchToAndroidKeyboard. Set false by hideAllKeyboards,
     * by the delayed step of switchToEmoticonKeyboard and by the layout listener.
     */
    public boolean isAndroidKeyboardShowing = false;
    public EmoKeyboardListener mKeyboardListener;

    public interface EmoKeyboardListener {
        void onVisibilityChange(boolean isShowing);
    }

    public z_EmoKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public z_EmoKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public z_EmoKeyboardView(Context context) {
        super(context);
    }

    /**
     * drawables[0] is the selected icon and drawables[1] the unselected one. The call changes
     * nothing when the tab view is missing or fewer than two icons come back. btnTabEmoticon must
     * be an ImageView.
     */
    private void setEmoticonTabSelected(boolean isSelected) {
        if (btnTabEmoticon == null) return;
        Drawable[] drawables = Emoticons.getEmoticonTabIcon(getContext());
        if (drawables == null || drawables.length < 2) return;
        btnTabEmoticon.setSelected(isSelected);
        if (isSelected) {
            ((ImageView)btnTabEmoticon).setImageDrawable(drawables[0]);
        }
        else {
            ((ImageView)btnTabEmoticon).setImageDrawable(drawables[1]);
        }
    }

    /**
     * Looks the view up on first use and caches it; a null lookup is retried on the next call.
     */
    public View getBtnAttach() {
        if (btnAttach == null) {
            btnAttach = findViewById(R.id.btnAttachPhoto);
        }
        return btnAttach;
    }

    public View getBtnCamera() {
        if (btnCamera == null) {
            btnCamera = findViewById(R.id.btnCamera);
        }
        return btnCamera;
    }

    public GaKeyboardButton getGaKeyboardButton() {
        return gaKeyboardButton;
    }

    /**
     * Needs init to have run, since wrapperInputBar is used without a null check; closes the soft
     * keyboard through the emoticon panel view's window.
     */
    public void hideAllKeyboards() {
        wrapperInputBar.setVisibility(View.GONE);
        TUtil.closeKeyboard(getContext(), wrapperIconsLineUp);
        isAndroidKeyboardShowing = false;
        if (wrapperIconsLineUp != null) {
            wrapperIconsLineUp.setVisibility(View.GONE);
        }
    }

    /**
     * Each call inflates and adds another copy of the layout and registers another layout
     * listener, so init should run once per view. The context must be an Activity, because of the
     * cast below. setupEmoticonLayer can find its views through this view only because contentView
     * was added just before.
     */
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.keyboard, null);
        addView(contentView);
        wrapperInputBar = ((LinearLayout)contentView.findViewById(R.id.wrapperInputBar));
        wrapperInputBar.setVisibility(GONE);
        btnAddEmoticon = (ImageView)contentView.findViewById(R.id.btnAddEmoticon);
        setupBtnAddEmoticon(btnAddEmoticon);
        setupEditTextInput(etInput);
        setupEmoticonLayer();
        final View contentView1 = ((Activity)getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        contentView1.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                // Starts at -1 while every computed offset is zero or more, so the first layout
                // pass always counts as a change.
                int previousHeightOffset = -1;
                int initialHeightDiff = 0;
                @Override
                public void onGlobalLayout() {
                    z_EmoKeyboardView keyboard = z_EmoKeyboardView.this;
                    int rootHeight = contentView1.getRootView().getHeight();
                    int contentHeight = contentView1.getHeight();
                    int heightOffset = rootHeight - contentHeight;
                    // Keeps the smallest root-to-content gap seen as the baseline taken up by
                    // system bars. Example: root 2000 and content 1900 give a baseline of 100.
                    // When the keyboard opens, content 1100 gives a gap of 900, and 900 - 100 =
                    // 800 > 100, so the keyboard counts as showing.
                    if (initialHeightDiff == 0 || initialHeightDiff > heightOffset) {
                        initialHeightDiff = heightOffset;
                    }
                    heightOffset = heightOffset - initialHeightDiff;
                    if (previousHeightOffset != heightOffset) {
                        previousHeightOffset = heightOffset;
                        // A net gap above 100 pixels is treated as the soft keyboard being open.
                        if (rootHeight - contentHeight - initialHeightDiff > 100) {
                            keyboard.wrapperInputBar.setVisibility(View.VISIBLE);
                            keyboard.isAndroidKeyboardShowing = true;
                            // If the soft keyboard appears while the button is in emoticon-panel
                            // mode, the view falls back to keyboard mode, which also hides the
                            // panel.
                            if (!keyboard.isBtnAddEmoticonChecked()) {
                                keyboard.setBtnAddEmoticon(false);
                            }
                            if (mKeyboardListener != null) {
                                mKeyboardListener.onVisibilityChange(true);
                            }
                        }
                        else {
                            // In keyboard mode the bar hides with the keyboard; in panel mode it
                            // stays, because the panel takes the keyboard's place.
                            if (keyboard.isBtnAddEmoticonChecked()) {
                                keyboard.wrapperInputBar.setVisibility(View.GONE);
                            }
                            keyboard.isAndroidKeyboardShowing = false;
                            if (mKeyboardListener != null) {
                                mKeyboardListener.onVisibilityChange(false);
                            }
                        }
                        // Runs once per detected change, not on every layout pass.
                        TUtil.logError(TAG, String.format("detectSoftKeyboardVisibility() detected change! previousHeightOffset: %s", previousHeightOffset));
                    }
                }
            }
        );
    }

    /**
     * The tag is an Integer drawable id set by setupBtnAddEmoticon or setBtnAddEmoticon. The call
     * fails if no tag has been set yet. true means the button shows the emoji icon, so the soft
     * keyboard is the active mode.
     */
    public boolean isBtnAddEmoticonChecked() {
        int tag = Integer.parseInt(btnAddEmoticon.getTag().toString());
        return (tag == R.drawable.keyboard_emoji);
    }

    /**
     * Needs setupEmoticonLayer to have found wrapperIconsLineUp.
     */
    public boolean isEmoticonKeyboardShowing() {
        return (wrapperIconsLineUp.getVisibility() == VISIBLE);
    }

    /**
     * Returns true when it closed a keyboard, so the caller should not handle back itself; returns
     * false when nothing was open.
     */
    public boolean onBackPressed() {
        if (isEmoticonKeyboardShowing() || isAndroidKeyboardShowing) {
            wrapperInputBar.setVisibility(View.GONE);
            hideAllKeyboards();
            return true;
        }
        return false;
    }

    /**
     * true enters panel mode: the button then shows the keyboard icon for switching back, and the
     * tag records that same icon for isBtnAddEmoticonChecked.
     */
    public void setBtnAddEmoticon(boolean isTable) {
        if (btnAddEmoticon != null) {
            if (isTable) {
                btnAddEmoticon.setImageResource(R.drawable.keyboard_keyboard);
                btnAddEmoticon.setTag(R.drawable.keyboard_keyboard);
                switchToEmoticonKeyboard();
            }
            else {
                btnAddEmoticon.setImageResource(R.drawable.keyboard_emoji);
                btnAddEmoticon.setTag(R.drawable.keyboard_emoji);
                switchToAndroidKeyboard();
            }
        }
    }

    public void setEmoKeyboardListener(EmoKeyboardListener listener) {
        this.mKeyboardListener = listener;
    }

    public void setEtInput(NeoEditText etInput) {
        this.etInput = etInput;
        init();
    }

    public void setGaKeyboardButton(GaKeyboardButton gaKeyboardButton) {
        this.gaKeyboardButton = gaKeyboardButton;
    }

    /**
     * Starts the button in keyboard mode. On a click, forum details are looked up only when a fid
     * is set. ga_from maps to a display label, and an unknown ga_from leaves the label null. The
     * tag then decides the switch direction.
     */
    public void setupBtnAddEmoticon(ImageView btnAddEmoticon) {
        if (btnAddEmoticon == null) {
            TUtil.logError(TAG, "setupEditTextInput btnAddEmoticon null");
            return;
        }
        btnAddEmoticon.setTag(R.drawable.keyboard_emoji);
        btnAddEmoticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fid = null;
                String gid = null, groupName = null, forumName = null;
                String gaFrom = null;
                if(getGaKeyboardButton().getFid() != null){
                    fid = getGaKeyboardButton().getFid();
                    gid = ForumTreeManager.getGidByFid(getContext(), fid);
                    forumName = ForumTreeManager.getForumNameByFid(getContext(), fid);
                    groupName = ForumTreeManager.getGroupNameByGidOrFid(getContext(), gid);
                    if(getGaKeyboardButton() != null && getGaKeyboardButton().getGa_from() != null){
                        switch (getGaKeyboardButton().getGa_from()){
                            case "new_thread_form": gaFrom=("New Thread Form");break;
                            case "edit_post_form": gaFrom=("Edit Post Form");break;
                            case "quick_reply": gaFrom=("Quick Reply");break;
                            case "reply_thread_form": gaFrom=("Reply Thread Form");break;
                            case "quote_post_form": gaFrom=("Quote Post Form");break;
                        }
                    }
                }
                try {
                    // Any exception, including a tag that does not parse, is caught below and
                    // printed, so a click never crashes.
                    int tag = Integer.parseInt(v.getTag().toString());
                    if (tag == R.drawable.keyboard_emoji) {
                        setBtnAddEmoticon(true);
                        // GA for click on emoji button
                        if(getGaKeyboardButton() != null && getGaKeyboardButton().getGa_from() != null &&
                                !getGaKeyboardButton().getGa_from().equals(getResources().getString(R.string.xd_ga_quickReply))) {
                            // Emoji clicks are not logged when the origin equals the quick-reply
                            // string resource; keyboard clicks below are logged for every origin.
                            GAHelper.log_click_on_keyboard_btn_event(getContext(), gaFrom, "emoji", gid, groupName, fid, forumName, getGaKeyboardButton().getGa_from());
                        }
                    } else if (tag == R.drawable.keyboard_keyboard) {
                        setBtnAddEmoticon(false);
                        // GA for click on keyboard button
                        if(getGaKeyboardButton() != null && getGaKeyboardButton().getGa_from() != null) {
                            GAHelper.log_click_on_keyboard_btn_event(getContext(), gaFrom, "keyboard", gid, groupName, fid, forumName, getGaKeyboardButton().getGa_from());
                        }
                    }
                }
                catch (Exception ex) {
                    TUtil.printException(ex);
                }
            }
        });
    }

    /**
     * While the soft keyboard is not flagged as showing, touches go to the field unchanged.
     * Otherwise, keyboard mode shows the bar and reopens the soft keyboard but lets the field
     * handle the touch. Panel mode hides the bar, reopens the emoticon panel and consumes the
     * touch by returning true. With no field, nothing is wired and mEmoticonHandler stays null.
     */
    public void setupEditTextInput(NeoEditText etInput) {
        if (etInput == null) {
            TUtil.logError(TAG, "setupEditTextInput etInput null");
            return;
        }
        mEmoticonHandler = new EmoticonHandler(etInput);
        etInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                z_EmoKeyboardView keyboard = z_EmoKeyboardView.this;
                if (!keyboard.isAndroidKeyboardShowing) {
                    return false;
                }
                if (keyboard.isBtnAddEmoticonChecked()) {
                    if (wrapperInputBar != null) {
                        wrapperInputBar.setVisibility(VISIBLE);
                    }
                    switchToAndroidKeyboard();
                    return false;
                }
                else {
                    if (wrapperInputBar != null) {
                        wrapperInputBar.setVisibility(View.GONE);
                    }
                    switchToEmoticonKeyboard();
                    return true;
                }
            }
        });
        etInput.setOnPasteListener(new NeoEditText.OnPasteListener() {

            @Override
            public void onPaste() {
                NeoEditText etContent = etInput;
                // Re-renders the whole text, not just the pasted part, so pasted emoticon codes
                // become images sized to the field's rounded text size.
                Spannable span = Emoticons.getSmiledText(etContent.getContext(), etContent.getEditableText().toString(), true, -1, Math.round(etContent.getTextSize()));
                etContent.setText(new SpannableStringBuilder(span));
            }
        });
    }

    /**
     * The pager is built in code and put first in wrapperEmoticon with a fixed height of 200dp
     * converted to pixels.
     */
    public void setupEmoticonLayer() {
        wrapperIconsLineUp = findViewById(R.id.wrapperIconsLineUp);
        wrapperEmoticon = findViewById(R.id.wrapperEmoticon);
        vpEmoticon = new ViewPager(getContext());
        ((ViewGroup)wrapperEmoticon).addView(vpEmoticon, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(DeviceUtil.dp2px(getContext(), 200))));

        emoticonAdapter = new EmoticonPagerAdapter();
        vpEmoticon.setAdapter(emoticonAdapter);
    }

    public void switchToAndroidKeyboard() {
        wrapperIconsLineUp.setVisibility(View.GONE);
        TUtil.showKeyboard((Activity)getContext(), etInput);
        isAndroidKeyboardShowing = true;
    }

    /**
     * The soft keyboard is closed at once. The bar and panel appear 500 ms later, after the
     * keyboard has had time to close and the layout listener to react. Until then
     * isAndroidKeyboardShowing keeps its old value.
     */
    public void switchToEmoticonKeyboard() {
        TUtil.closeKeyboard(getContext(), wrapperIconsLineUp);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                wrapperInputBar.setVisibility(View.VISIBLE);
                wrapperIconsLineUp.setVisibility(View.VISIBLE);
                isAndroidKeyboardShowing = false;
            }
        }, 500L);
    }

    /**
     * Each page is a grid of 3 rows of 7 cells: 20 emoticons followed by a backspace cell.
     */
    public class EmoticonPagerAdapter extends PagerAdapter {
        public ArrayList<Emoticons.Smiley> smileyList;
        public int iconsPerRow = 7;
        public int iconsPerPage;

        public EmoticonPagerAdapter() {
            // smileyList refers to the list that Emoticons.init fills, not a copy made here.
            Emoticons.init(getContext());
            smileyList = Emoticons.emoticonList;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public int getCount() {
            if (smileyList != null) {
                // iconsPerPage is set only here, and instantiateItem depends on it, which works
                // because ViewPager asks for the count before building pages. Example: 45
                // emoticons / 20 per page = 2.25, rounded up to 3 pages.
                iconsPerPage = iconsPerRow * 3 - 1;
                return (int)Math.ceil((smileyList.size()) / Double.valueOf(iconsPerPage));
            }
            else {
                return 0;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Collect this page's emoticons, padding the last page with empty cells
            ArrayList<Emoticons.Smiley> smileys = new ArrayList<Emoticons.Smiley>();
            // A full page takes 20 emoticons. On a short last page, the first index past the list
            // adds blank Smileys up to 20 cells. Example: 45 emoticons give page 2 five emoticons,
            // then 21 - 5 - 1 = 15 blanks.
            for (int i = 0; i < iconsPerPage; i++) {
                int emoticonPosition = (iconsPerPage * position) + i;
                if (emoticonPosition < smileyList.size()) {
                    smileys.add(smileyList.get(emoticonPosition));
                }
                else {
                    int lastEmotionTotal = iconsPerRow * 3 - smileys.size() - 1;
                    if (lastEmotionTotal > 0) {
                        for (int j = 0; j < lastEmotionTotal; j++) {
                            smileys.add(new Emoticons.Smiley());
                        }
                    }
                    break;
                }
            }

            // Setup ViewGroup Layer
            LinearLayout cellEmoticonPage = new LinearLayout(getContext());
            cellEmoticonPage.setOrientation(LinearLayout.VERTICAL);
            LinearLayout cellLayout = new LinearLayout(getContext());

            // A new row starts every 7 cells, so 20 cells fill two rows and leave 6 in the third
            // for the backspace.
            for (int i = 0; i < smileys.size(); i++) {
                if (i % iconsPerRow == 0) {
                    cellLayout = new LinearLayout(getContext());
                    cellEmoticonPage.addView(cellLayout);
                }
                View generatedView = LayoutInflater.from(getContext()).inflate(R.layout.cell_grid_emoticon, null);
                // Set Emoticon image and tag
                if (smileys.get(i).getFilepath() != null) {
                    ((ImageView)generatedView.findViewById(R.id.imgIcon)).setImageBitmap(BitmapFactory.decodeFile(smileys.get(i).getFilepath()));
                    generatedView.setTag(smileys.get(i));
                }
                cellLayout.addView(generatedView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                // null for blank cells; a tap on one then reaches the null-tag branch below.
                final Emoticons.Smiley cellSmiley = (Emoticons.Smiley)generatedView.getTag();
                generatedView.setOnTouchListener(new OnTouchListener() {
                    private long timeTouchDown;
                    private int popupWidth, popupHeight;

                    private void hideEmoPreview() {
                        if (popupEmoticon != null) {
                            popupEmoticon.dismiss();
                        }
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Computed once per cell, on its first touch. The width is the cell's
                        // width, and the height keeps the preview background's aspect ratio, read
                        // with a bounds-only decode. Example: a 100 px cell and an 80x120 image
                        // give 150. A cell not yet laid out has width 0 and retries on the next
                        // touch.
                        if (popupWidth == 0 || popupHeight == 0) {
                            popupWidth = v.getWidth();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeResource(getContext().getResources(), R.drawable.zzz_bg_emoticon_long_click, options);
                            popupHeight = Math.round((float) popupWidth * options.outHeight / options.outWidth);
                        }

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                this.timeTouchDown = System.currentTimeMillis();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // Long click event has been triggered
                                if (System.currentTimeMillis() - timeTouchDown >= ViewConfiguration.getLongPressTimeout()) {
                                    // Display bubble preview
                                    if (popupEmoticon != null && popupEmoticon.isShowing()) {
                                        // Already showing
                                    }
                                    else {
                                        Emoticons.Smiley tagEmo = cellSmiley;
                                        if (popupEmoticon == null) {
                                            View generatedContentView = LayoutInflater.from(getContext()).inflate(R.layout.cell_keyboard_long_click_emoticon, null);
                                            // The popup size comes from the cell that created it
                                            // and is then reused for every cell.
                                            popupEmoticon = new PopupWindow(generatedContentView, popupWidth, popupHeight);
                                        }
                                        ImageView imgPreview = ((ImageView)popupEmoticon.getContentView().findViewById(R.id.imgPreview));
                                        // The preview image is square: the cell width minus 10dp
                                        // on each side.
                                        int paddingRight = Math.round(v.getWidth() - (DeviceUtil.dp2px(getContext(), 10) * 2.0f));
                                        imgPreview.getLayoutParams().width = paddingRight;
                                        imgPreview.getLayoutParams().height = paddingRight;
                                        // Only an AnimationDrawable result is set and started;
                                        // otherwise imgPreview keeps its last image. Errors,
                                        // including a blank cell's null Smiley, are printed, and
                                        // the popup still shows.
                                        try {
                                            GenericDrawable gd = new GenericDrawable(getContext());
                                            gd.decodeFile(new File(tagEmo.getFilepath()));
                                            if (gd.getDrawable() instanceof AnimationDrawable) {
                                                AnimationDrawable ad = (AnimationDrawable)gd.getDrawable();
                                                ad.start();
                                                imgPreview.setImageDrawable(ad);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        int offsetX = 0;
                                        // showAsDropDown places the popup below the cell, so a
                                        // negative offset of its height plus 10dp lifts it above
                                        // the cell.
                                        int offsetY = Math.round(-popupHeight - DeviceUtil.dp2px(getContext(), 10));
                                        popupEmoticon.showAsDropDown(v, offsetX, offsetY);
                                    }
                                }
                                else {
                                    hideEmoPreview();
                                }
                                break;

                            case MotionEvent.ACTION_UP:
                                // Only a release within the tap timeout inserts the emoticon, as
                                // its tag text and file path. Longer presses just end the preview.
                                if (System.currentTimeMillis() - timeTouchDown <= ViewConfiguration.getTapTimeout()) {
                                    Emoticons.Smiley tag = (Emoticons.Smiley)v.getTag();
                                    if (tag != null) {
                                        mEmoticonHandler.insert("" + tag.getTag(), tag.getFilepath());
                                    } else {
                                        TUtil.logError(TAG, "cellSmiley null tag");
                                    }
                                }
                            // UP deliberately falls through here, so every release also dismisses
                            // the preview.
                            case MotionEvent.ACTION_CANCEL:
                                hideEmoPreview();
                                break;
                        }

                        // Consuming every event keeps the MOVE and UP events coming to this cell.
                        return true;
                    }
                });
            }

            // Add Button Backspace
            View btnBackspace = LayoutInflater.from(getContext()).inflate(R.layout.cell_grid_emoticon, null);
            ImageView imgIconBackspace = (ImageView)btnBackspace.findViewById(R.id.imgIcon);
            imgIconBackspace.setImageResource(R.drawable.create_post_btn_back);
            btnBackspace.setId(R.id.btnBackSapce);
            cellLayout.addView(btnBackspace, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            btnBackspace.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends only a key-down of KEYCODE_DEL to the field; no matching key-up is
                    // sent.
                    etInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            });

            ((ViewPager) collection).addView(cellEmoticonPage);
            return cellEmoticonPage;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }
    }

    /**
     * Holds the forum id, which drives the forum lookups for analytics, and the ga_from origin
     * key, which maps to the event label in the toggle button's click handler.
     */
    public static class GaKeyboardButton
    {
        public GaKeyboardButton() {}

        public String ga_from;
        public String fid;

        public String getFid() {
            return fid;
        }

        public String getGa_from() {
            return ga_from;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public void setGa_from(String ga_from) {
            this.ga_from = ga_from;
        }
    }
}

/*
 * Page control bar for a thread, with first, previous, next and last buttons, a close button and a
 * text field for typing a page number. Pages are held as zero-based indexes and shown one higher
 * in the hint and in the last-button label. Each button tap updates the current page and hint
 * here, then posts a PostPageControlMsg on the default EventBus. Typing a number and pressing Go
 * posts a TYPE_GO_PAGE message with a clamped index. A registered listener is told when the page
 * field gains or loses focus.
 */
package soldelia.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.R;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

public class PostPageControlView extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {
    /**
     * Zero-based index of the page being viewed; -1 until setup or setCurrentPage gives a
     * non-negative value.
     */
    public int mCurrentPage = -1;
    /**
     * Zero-based index of the last page, so the last button shows mTotalPage + 1; -1 until it is
     * set.
     */
    public int mTotalPage = -1;

    public TextView mBtnFirst;
    public View mBtnPrev;
    public EditText mEtPage;
    public View mBtnNext;
    public TextView mBtnLast;
    public View mBtnClose;
    public View mRoot;

    public OnPagingFocusChangeListener mOnQuickReplyViewStateListener;
    
    public interface OnPagingFocusChangeListener {
        public void OnPagingFocusChange(boolean isShow);
    }

    public PostPageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PostPageControlView.inflate(getContext(), R.layout.view_post_page_control, this);
        mBtnFirst = (TextView)findViewById(R.id.btnFirst);
        mBtnPrev = findViewById(R.id.btnPrev);
        mEtPage = (EditText)findViewById(R.id.etPage);
        mBtnNext = findViewById(R.id.btnNext);
        mBtnLast = (TextView)findViewById(R.id.btnLast);
        mBtnClose = findViewById(R.id.btnClose);
        mRoot = findViewById(soldelia.ad.R.id.root);

        // Set the onClickListener to each component.
        mBtnFirst.setOnClickListener(this);
        mBtnPrev.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnLast.setOnClickListener(this);
        mEtPage.setOnEditorActionListener(this);
        mEtPage.setOnFocusChangeListener(this);
        // The root also gets this listener, but onClick has no branch for it, so a tap there posts
        // no message.
        mRoot.setOnClickListener(this);
    }
    
    private void setTotalPage(int totalPage) {
        // Negative values and the unchanged value are ignored, leaving the label as it was.
        if (totalPage < 0 || mTotalPage == totalPage) return;

        mTotalPage = totalPage;
        mBtnLast.setText("" + (totalPage + 1));
    }

    /**
     * Moves the hint to the new page and takes focus away from the page field, so onFocusChange
     * can put the page hint back.
     */
    public final void changeHintByClickingOnBtn(int page) {
        setCurrentPage(page);

        if (mEtPage != null){
            if (mEtPage.hasFocus()){
                mEtPage.clearFocus();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        PostPageControlMsg msg = null;

        if (v == mBtnFirst) {
            changeHintByClickingOnBtn(0);
            // Only TYPE_GO_PAGE carries a page index; the button messages send 0 as the page.
            msg = new PostPageControlMsg(PostPageControlMsg.TYPE_FIRST, 0);

            GAHelper.log_click_on_jump_top_event(getContext());
        } else if (v == mBtnLast) {
            changeHintByClickingOnBtn(mTotalPage);
            msg = new PostPageControlMsg(PostPageControlMsg.TYPE_LAST, 0);

            GAHelper.log_click_on_jump_bottom_event(getContext());
        } else if (v == mBtnPrev) {
            // On page 0 this asks for -1, which setCurrentPage ignores, so the hint stays at 1;
            // the message is still posted.
            changeHintByClickingOnBtn(mCurrentPage - 1);
            msg = new PostPageControlMsg(PostPageControlMsg.TYPE_PREV, 0);

            GAHelper.log_click_on_previous_page(getContext());
        } else if (v == mBtnNext) {
            changeHintByClickingOnBtn(mCurrentPage + 1);
            msg = new PostPageControlMsg(PostPageControlMsg.TYPE_NEXT, 0);

            GAHelper.log_click_on_next_page(getContext());
        } else if (v == mBtnClose) {
            msg = new PostPageControlMsg(PostPageControlMsg.TYPE_CLOSE, 0);
        }

        if (null != msg) {
            EventBus.getDefault().post(msg);
        }
    }

    public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
        // An empty or invalid field returns false, leaving the action to the editor's default
        // handling.
        if (mEtPage.getText() == null || !AppUtil.isValidStr(mEtPage.getText().toString())) {
            return false;
        }


        // IME_NULL is the action id for the Enter key, so both Enter and the soft keyboard's Go
        // trigger the jump.
        if ((actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_NULL)) {
            int goPage = NumberUtil.parseInt(mEtPage.getText().toString(), 1);
            // Converts the typed one-based number to an index clamped to 0..mTotalPage: with
            // mTotalPage 4, typing 7 gives min(6, 4) = 4 and typing 0 gives max(0, -1) = 0.
            int pageIndex = Math.max(0, Math.min(goPage - 1, mTotalPage));
            String txt = mEtPage.getText().toString();
            // mCurrentPage is not changed here; the hint keeps the old page until setCurrentPage
            // or setup is called again.
            EventBus.getDefault().post(new PostPageControlMsg(PostPageControlMsg.TYPE_GO_PAGE, pageIndex));
            mEtPage.setText("");
            mEtPage.clearFocus();
            // The view's context must be an Activity, or this cast throws.
            TUtil.hideKeyboard((Activity) getContext());

            GAHelper.log_click_on_jump_to_page(getContext());
            return true;
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        
        // Without a listener the method returns before touching the hint, so the hint swap below
        // only happens once a listener is set.
        if(mEtPage == null || mOnQuickReplyViewStateListener == null)
            return;
        
        mOnQuickReplyViewStateListener.OnPagingFocusChange(hasFocus);
        
        if (hasFocus){
            // Empties the hint while editing so the current page number does not sit behind the
            // typed digits.
            mEtPage.setHint("");
        } else {
            mEtPage.setHint("" + (mCurrentPage + 1));
        }
    }
    
    public void setCurrentPage(int page){
        // Negative or unchanged pages are ignored; the value is not checked against mTotalPage.
        if ((page < 0) || (mCurrentPage == page)){
            return;
        }
        
        mCurrentPage = page;
        
        // While the field has focus its hint stays empty; onFocusChange fills it in when focus
        // leaves.
        if (mEtPage != null && mEtPage.hasFocus() == false){
            mEtPage.setHint("" + (mCurrentPage + 1));
        }
    }

    public void setOnQuickReplyViewStateListener(OnPagingFocusChangeListener listener){
        mOnQuickReplyViewStateListener = listener;
    }

    /**
     * Setup the component.
     * @param currentPage current user viewing page.
     * @param totalPage total page of the thread.
     */
    public void setup(int currentPage, int totalPage){
        // Both setters skip negative or unchanged values, so calling setup again with the same
        // numbers changes nothing.
        setCurrentPage(currentPage);
        setTotalPage(totalPage);
    }

    /**
     * The EventBus message
     */
    public static class PostPageControlMsg {
        public static final int TYPE_FIRST = 0;
        public static final int TYPE_LAST = 1;
        public static final int TYPE_PREV = 2;
        public static final int TYPE_NEXT = 3;
        public static final int TYPE_CLOSE = 4;
        public static final int TYPE_GO_PAGE = 5;

        /**
         * One of the TYPE_ constants above.
         */
        public int type;
        /**
         * Zero-based target index; only TYPE_GO_PAGE messages set it, and the others carry 0.
         */
        public int page;

        public PostPageControlMsg(int type, int page){
            this.type = type;
            this.page = page;
        }
    }

}

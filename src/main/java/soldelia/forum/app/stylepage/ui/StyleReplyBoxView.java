/*
 * Reply box that holds a content field and a send button; init inflates the layout and binds both
 * fields. The send button's press animation and click handler are attached only in
 * setStyleReplyBoxViewListener, which also stores the listener. That setter must therefore run
 * after init, which every constructor ensures, and before the send button is expected to respond.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thekhaeng.pushdownanim.PushDownAnim;

import soldelia.forum.app.R;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.util.DeviceUtil;

import unnamed.ContentSubmitClickListener;

/**
 * Reply Box of the style page
 */
public class StyleReplyBoxView extends RelativeLayout {
    public StyleReplyBoxView(Context context) {
        super(context);
        init();
    }

    public StyleReplyBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleReplyBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // Inflate the layout
        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_reply_box, this, true);
        ButterKnife.bind(this, this);
    }

    /**
     * Callback that receives the content field when content is submitted.
     */
    public interface StyleReplyBoxViewListener {
        void onContentSubmit(EditText etContent);
    }

    public StyleReplyBoxView.StyleReplyBoxViewListener mListener;

    @BindView(R.id.etContent)
    public NeoEditText_SimpleWebView etContent;

    @BindView(R.id.btnSend)
    public View btnSend;

    /**
     * Each call stores the listener and attaches a new ContentSubmitClickListener built around
     * this view. The button is skipped if it was never bound.
     */
    public void setStyleReplyBoxViewListener(StyleReplyBoxView.StyleReplyBoxViewListener listener) {
        mListener = listener;

        if (btnSend != null) {
            float pushDownScale = DeviceUtil.getResFloat(btnSend.getContext(), R.dimen.stylep_anim_btn_scale);
            PushDownAnim.setPushDownAnimTo(btnSend)
                    .setScale(0, pushDownScale)
                    .setOnClickListener(new ContentSubmitClickListener(this));
        }
    }
}

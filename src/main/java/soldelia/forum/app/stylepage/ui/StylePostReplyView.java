/*
 * Renders one reply in a style-page post list. setData takes a TPost and fills in the author name,
 * the post number and time, a circular avatar, the HTML body, an optional quoted-reply label and
 * an image grid. Every constructor calls init, which inflates the layout and binds the child
 * fields through ButterKnife, so those fields exist before setData runs. A reply is hidden as a
 * whole, and filling stops, if it is banned, carries a violation message, has a banned author or
 * has an author blocked by the user. setData reads the parent width and the link listener, so they
 * must be set before it is called; the image-click listener is read only when an image is tapped.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;

import soldelia.forum.app.R;
import soldelia.forum.dto.TPost;
import soldelia.forum.ui.PostImageGridListView;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;
import soldelia.forum.ui.simple_webview.SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.QuotedReplyClickListener;

/**
 * A view shows info, content and pictures in the Post Reply Cell (回文)
 */
public class StylePostReplyView extends RelativeLayout {
    /**
     * Log tag, the simple class name, used when a hidden post is logged.
     */
    public static final String TAG = StylePostReplyView.class.getSimpleName();

    /**
     * Last post passed to setData. It is stored before the null check, so calling setData(null)
     * sets it to null.
     */
    public TPost post;

    /**
     * Width handed to the content view on each setData. It stays 0 until setParentViewWidth is
     * called, and a new value only takes effect on the next setData.
     */
    public int parentViewWidth = 0;
    /**
     * Set through setPostCellOnCustomLinkTouchedListener and attached to tvContent each time
     * setData runs.
     */
    public CustomLinkMovementMethod.OnLinkTouchedListener mPostCellOnCustomLinkTouchedListener;
    /**
     * Held for callers of the getter; the quoted-reply label's click handler is built around this
     * whole view.
     */
    public OnQuotedReplyClickListener onQuotedReplyClickListener;
    /**
     * Read when an image is clicked, not when setData runs, so it can be set after binding. While
     * it is null, image clicks do nothing.
     */
    public OnImageListItemClickListener onImageListItemClickListener;

    /**
     * Each constructor runs init, so the layout and bindings exist whichever constructor the
     * framework uses.
     */
    public StylePostReplyView(Context context) {
        super(context);
        init();
    }

    public StylePostReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StylePostReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * These fields are filled by ButterKnife.bind in init from the inflated layout; the binding
     * throws if an id is missing or has the wrong type.
     */
    @BindView(R.id.cellPostReply)
    public View cellPostReply;

    @BindView(R.id.tvUsername)
    public TextView tvUsername;

    @BindView(R.id.tvTime)
    public TextView tvTime;

    @BindView(R.id.imgAvatar)
    public ImageView imgAvatar;

    @BindView(R.id.tvContent)
    public SimpleWebView tvContent;

    @BindView(R.id.tvQuotedReply)
    public TextView tvQuotedReply;

    @BindView(R.id.imgList)
    public PostImageGridListView imgList;

    /**
     * Inflates the cell layout with attachToRoot true, so it becomes a child of this view, and
     * then binds the fields. Binding must come after inflation because it looks the ids up inside
     * this view. The content view then starts with an empty document.
     */
    public final void init() {
        // Inflate the layout
        LayoutInflater.from(getContext()).inflate(R.layout.cell_stylepage_post_reply, this, true);
        ButterKnife.bind(this, this);

        if (tvContent != null) {
            tvContent.loadData("");
        }
    }

    /**
     * Fills the child views in a fixed order. A null post or a hidden post returns early and
     * leaves the remaining views showing whatever they held before.
     */
    public void setData(TPost post) {
        this.post = post;

        if (post == null) {
            return;
        }

        // The four checks are OR-ed into a hide flag and then negated, so any one of them being
        // true hides the cell. For example, getBanPost() returning "1" makes the flag true,
        // canShow becomes false, and the cell is set to GONE.
        if (cellPostReply != null) {
            // 回文消失 / 回文被禁 / 作者被禁言
            boolean canShow = "1".equals(post.getBanPost())
                    || AppUtil.isValidStr(this.post.getViolationMessage())
                    || this.post.isAuthorFIdBanned()
                    || PostListUtil.isPostAuthorBlockedByMe(this.post);
            canShow = !canShow;

             if (!canShow) {
                 TUtil.logError(TAG , String.format("Hide this violated post ---> #%s", this.post.getNumber()));
                 // GONE rather than INVISIBLE, so the hidden reply takes up no space. The return
                 // skips every later step.
                 cellPostReply.setVisibility(GONE);
                 return;

             } else {
                 // Visibility is restored because an earlier setData on this view may have set it
                 // to GONE.
                 cellPostReply.setVisibility(VISIBLE);
             }
        }

        if (tvUsername != null) {
            // A null author passes null to TUtil.Null2Str instead of being dereferenced.
            tvUsername.setText( TUtil.Null2Str(this.post.getAuthor() == null ? null : this.post.getAuthor().getUsername()) );
        }

        if (tvTime != null) {
            // Joins the post number and date text; for example, number 12 and "2 hours ago" give
            // "#12 | 2 hours ago".
            tvTime.setText( String.format("#%s | %s", this.post.getNumber(), this.post.getDatelineStr()) );
        }

        // Avatar
        if(getContext() != null && imgAvatar != null) {
            // Without an author no request is made, so the avatar keeps the image it had.
            if (this.post != null && this.post.getAuthor() != null) {
                // A null thumbnail becomes an empty string, so load is never given null.
                String avatarUrl = this.post.getAuthor().getAvatarThumb() == null? "" : this.post.getAuthor().getAvatarThumb();

                // Using the application context ties the request to the application's lifecycle
                // rather than to an activity's. RESULT caches the centre-cropped bitmap on disk.
                Glide.with(getContext().getApplicationContext())
                        .load(avatarUrl)
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.noavatar_circle)
                        .into(new BitmapImageViewTarget(imgAvatar) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Overriding setResource replaces direct bitmap setting with a
                                // circular drawable. If the bitmap is null or no resources are
                                // available, nothing is set and the placeholder stays.
                                if (resource != null && getContext() != null && getResources() != null) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    imgAvatar.setImageDrawable(circularBitmapDrawable);
                                }
                            }
                        });
            }
        }

        if (tvContent != null && this.post != null) {
            // Animated drawables in the content are turned off while power save mode is on, and
            // only when the feature flag is enabled.
            if (Feature.ENABLE_POWER_SAVE_MODE) {
                tvContent.setAnimationDrawableEnabled(!SettingManager.getInstance(getContext()).isPowerSaveModeEnabled());
            }
            // The listener is read from the field at this point, which is why it has to be set
            // before setData.
            tvContent.setOnCustomLinkTouchedListener(getPostCellOnCustomLinkTouchedListener());
            // The body HTML is passed through getHtmlContentWithoutImagesAndQuotes before loading;
            // the post's images are shown separately by imgList.
            String postHtmlContent = PostImageGridListView.getHtmlContentWithoutImagesAndQuotes(this.post.getContent());
            // Loaded with the stored parent width, which is 0 unless it was set beforehand.
            tvContent.loadData(postHtmlContent, getParentViewWidth(), false);
        }

        // Quoted Reply
        if (tvQuotedReply != null && this.post != null) {
            // The label is shown only when the post has a quoted post id; otherwise it is GONE and
            // takes no space.
            if (AppUtil.isValidStr(this.post.getQuoteToPid())) {
                tvQuotedReply.setText( getContext().getString(R.string.xd_stylepage_quote_to_author, TUtil.Null2Str(this.post.getQuoteToAuthor())) );
                tvQuotedReply.setVisibility(VISIBLE);

                // The press scale comes from a dimension resource. Each time a post with a quote
                // is bound, the animation and a new click listener built around this view are
                // attached again.
                float pushDownScale = DeviceUtil.getResFloat(tvQuotedReply.getContext(), R.dimen.stylep_anim_btn_scale);
                PushDownAnim.setPushDownAnimTo(tvQuotedReply)
                        .setScale(0, pushDownScale)
                        .setOnClickListener(new QuotedReplyClickListener(this));

            } else {
                tvQuotedReply.setVisibility(GONE);
            }
        }

        // Images
        if (imgList != null && this.post != null) {
            // The grid receives the whole post, and its callbacks are replaced on every bind.
            imgList.setData(post);
            imgList.setCallbacks(new PostImageGridListView.Callbacks() {
                @Override
                public void onItemClicked(PostImageGridListView listView, int position, String imageUrl) {
                    // Forwards the click with every image URL from the grid, plus the clicked
                    // position and URL.
                    if (getOnImageListItemClickListener() != null) {
                        getOnImageListItemClickListener().onItemClicked(listView.getAllImageUrls(), position, imageUrl);
                    }
                }

                @Override
                public void onItemLongClicked(PostImageGridListView listView, int position, String imageUrl) {

                }
            });
        }
    }

    public int getParentViewWidth() {
        return parentViewWidth;
    }

    public void setParentViewWidth(int parentViewWidth) {
        this.parentViewWidth = parentViewWidth;
    }

    public void setPostCellOnCustomLinkTouchedListener(CustomLinkMovementMethod.OnLinkTouchedListener postOnCustomLinkTouchedListener) {
        mPostCellOnCustomLinkTouchedListener = postOnCustomLinkTouchedListener;
    }

    public CustomLinkMovementMethod.OnLinkTouchedListener getPostCellOnCustomLinkTouchedListener() {
        return mPostCellOnCustomLinkTouchedListener;
    }

    public OnQuotedReplyClickListener getOnQuotedReplyClickListener() {
        return onQuotedReplyClickListener;
    }

    public void setOnQuotedReplyClickListener(OnQuotedReplyClickListener onQuotedReplyClickListener) {
        this.onQuotedReplyClickListener = onQuotedReplyClickListener;
    }

    /**
     * Callback for a tap on the quoted-reply label; it receives the tapped view and a post.
     */
    public interface OnQuotedReplyClickListener {
        void onClick(View v, TPost quoteToPost);
    }

    public OnImageListItemClickListener getOnImageListItemClickListener() {
        return onImageListItemClickListener;
    }

    public void setOnImageListItemClickListener(OnImageListItemClickListener onImageListItemClickListener) {
        this.onImageListItemClickListener = onImageListItemClickListener;
    }

    /**
     * Image-tap callback: allImageUrls is the grid's full list and pos is the tapped index within
     * that list.
     */
    public interface OnImageListItemClickListener {
        void onItemClicked(ArrayList<String> allImageUrls, int pos, String imageUrl);
    }
}

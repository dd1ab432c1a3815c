/*
 * Shows a thread's post as an article: subject, view count, author and date line, rendered post
 * content, and tappable hash tags that open a search. init() inflates the layout, binds the
 * annotated fields with ButterKnife and loads empty content. setData fills the views. It stops
 * after the subject when no post is given. Parent width and the link-touch listener are read
 * during setData, so they must be set before it is called to take effect.
 */
package soldelia.forum.app.stylepage.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import soldelia.forum.app.R;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.ThreadHashTagsView;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;
import soldelia.forum.ui.simple_webview.SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

public class StylePostArticleView extends RelativeLayout {

    @BindView(R.id.tvSection)
    public TextView tvSubject;

    @BindView(R.id.tvContent)
    public SimpleWebView tvContent;

    @BindView(R.id.tvDateTime)
    public TextView tvDateTime;

    @BindView(R.id.tvViews)
    public TextView tvViews;

    @BindView(R.id.lyViews)
    public View lyViews;

    @BindView(R.id.threadHashTags)
    public ThreadHashTagsView threadHashTags;

    /**
     * Width passed to the content view when rendering; it stays 0 unless setParentViewWidth is
     * called.
     */
    public int parentViewWidth = 0;
    public CustomLinkMovementMethod.OnLinkTouchedListener mPostCellOnCustomLinkTouchedListener;

    public TPost post;
    public TThread threadInfo;

    public StylePostArticleView(Context context) {
        super(context);
        init();
    }

    public StylePostArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StylePostArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_post_article, this, true);

        // Must follow inflation so the bound ids can be found in this view's children; it fills
        // the @BindView fields through StylePostArticleView_ViewBinding.
        ButterKnife.bind(this, this);

        // Starts the content view with empty data until setData supplies the post body.
        if (tvContent != null)
            tvContent.loadData("");
    }

    public void setData(TThread mThreadInfo, TPost mPost) {
        this.threadInfo = mThreadInfo;
        this.post = mPost;

        // With a null thread both references are still stored, but no view is changed.
        if (this.threadInfo == null)
            return;

        if (tvSubject != null)
            tvSubject.setText(TUtil.Null2Str(threadInfo.getSubject()));

        // Without a post, only the subject is shown; the views count, date line, content and tags
        // stay as inflated.
        if (this.post == null)
            return;

        if (tvViews != null)
            tvViews.setText(threadInfo.getViews());

        if (lyViews != null)
            lyViews.setVisibility(View.VISIBLE);

        if (tvDateTime != null)
            tvDateTime.setText(String.format("%s | %s", post.getAuthor() != null ? post.getAuthor().getUsername() : "", post.getDatelineStr()));

        if (tvContent != null) {
            tvContent.setTid(threadInfo.getTid());
            // Only when the feature flag is on: animated drawables are disabled while power-save
            // mode is enabled.
            if (Feature.ENABLE_POWER_SAVE_MODE)
                tvContent.setAnimationDrawableEnabled(!SettingManager.getInstance(getContext()).isPowerSaveModeEnabled());
            tvContent.setOnCustomLinkTouchedListener(getPostCellOnCustomLinkTouchedListener());
            // Renders the post body at the width from setParentViewWidth, which is 0 if it was
            // never set.
            tvContent.loadData(post.getContent(), getParentViewWidth(), false);
        }

        // Final copies are captured by the callback below, so a later setData call does not change
        // the tid or view an earlier callback uses.
        final ThreadHashTagsView hashTagsView = threadHashTags;
        final TThread thread = threadInfo;
        if (hashTagsView != null && thread != null) {
            hashTagsView.setStylePage(true);
            hashTagsView.setData(thread.getHashTags());
            hashTagsView.setCallbacks(new ThreadHashTagsView.Callbacks() {

                @Override
                public void onTagItemClick(String hashTag) {
                    if (AppUtil.isValidStr(hashTag) && (hashTagsView != null && hashTagsView.getContext() != null)) {
                        // Search navigation needs an Activity; taps do nothing in any other
                        // context.
                        if (hashTagsView.getContext() instanceof Activity && hashTagsView.getContext() instanceof Activity)
                            NaviManager.viewSearch((Activity) hashTagsView.getContext(), hashTag, "tid_hashtag_style", thread.getTid(), null, null, null);
                    }
                }
            });
            hashTagsView.setVisibility(View.VISIBLE);
        }
    }

    public void setPostCellOnCustomLinkTouchedListener(CustomLinkMovementMethod.OnLinkTouchedListener postCellOnCustomLinkTouchedListener) {
        this.mPostCellOnCustomLinkTouchedListener = postCellOnCustomLinkTouchedListener;
    }

    public int getParentViewWidth() {
        return parentViewWidth;
    }

    public void setParentViewWidth(int parentViewWidth) {
        this.parentViewWidth = parentViewWidth;
    }

    public CustomLinkMovementMethod.OnLinkTouchedListener getPostCellOnCustomLinkTouchedListener() {
        return mPostCellOnCustomLinkTouchedListener;
    }
}

/*
 * Moves a footer as the AppBarLayout collapses, finding the wrapper footer, quick reply view and
 * app bar in the parent on first use and keeping them in fields. While the GIF search layer is
 * showing, updates are skipped. Once the translation reaches the app bar height while the system
 * or emoticon keyboard is up, all keyboards are hidden.
 */
package soldelia.forum.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import soldelia.forum.app.R;
import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.util.TUtil;

/**
 * 簡單設計, 以 AppBarLayout 的 collapsing top 百分比當作 footer translationY
 * footer 原始樣貌為 appbar 的 bottom 與 footer 的 top 重合 <-- 即沒有偏移
 */
public class PostListFooterBehaviorDependsOnAppBar extends CoordinatorLayout.Behavior<View> {
    public View wrapperFooter;
    public QuickReplyView quickReplyView;
    public View appbar;

    public PostListFooterBehaviorDependsOnAppBar() {
    }

    public PostListFooterBehaviorDependsOnAppBar(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        // Lookups run only while a field is null, so later changes reuse the cached views.
        if (wrapperFooter == null) {
            wrapperFooter = (View) parent.findViewById(R.id.wrapperFooter);
        }

        if (quickReplyView == null) {
            quickReplyView = (QuickReplyView) wrapperFooter.findViewById(R.id.footerQuickReply);
        }

        if (quickReplyView != null) {
            if (quickReplyView.isGIfSearchLayerShowing()) {
                TUtil.logError("PostListFooterBehaviorDependsOnAppBar", String.format(">>> onDependentViewChanged gif keyboard is showing, ignore actions!"));
                // Returning false leaves the footer at its previous translation.
                return false;
            }
        }

        int wrapperFooterH = wrapperFooter.getHeight();

        if (appbar == null) {
            appbar = (View) parent.findViewById(R.id.appbar);
        }

        // Ratio of footer height to app bar height. For example, a 150 px footer and 300 px app
        // bar give 0.5, so an app bar top of −200 moves the footer by 100.
        float percentage = 1.0f * wrapperFooterH / (float) appbar.getHeight() * 1.0f; // 1.0f --> 100%
        float top = dependency.getTop();
        float newTranslationY = Math.abs(top * percentage);
        child.setTranslationY(newTranslationY);

        // The keyboard check runs on every change, so keyboards close as soon as the footer has
        // moved down at least a full app bar height.
        if (newTranslationY >= appbar.getHeight() && quickReplyView != null && (quickReplyView.isAndroidKeyboardShowing() || quickReplyView.isEmoticonKeyboardShowing())) {
            quickReplyView.hideAllKeyboards();
            TUtil.log("PostListFooterBehaviorDependsOnAppBar", String.format(">>> onDependentViewChanged quickReplyView appbarH: %s, top: %s, force to close all keyboard", appbar.getHeight(), newTranslationY));
        }

        return true;
    }
}

package soldelia.forum.app;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import soldelia.forum.navigation.NaviManager;

/**
 * The privacy policy phrase of the cookie consent banner: a tap opens that page, as in the settings.
 */
public class ContentActivity$15 extends ClickableSpan {
    public final ContentActivity this$0;

    public ContentActivity$15(ContentActivity activity) {
        this$0 = activity;
    }

    @Override
    public void onClick(View widget) {
        if (this$0.isFinishing()) return;
        NaviManager.handleUrl(this$0, "https://www.forum-portal.example/privacy.html", null, false);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}

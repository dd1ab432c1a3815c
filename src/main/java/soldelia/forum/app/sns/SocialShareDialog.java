/*
 * The rows are built and wired in onCreate, and the dialog sits at the bottom of the screen at
 * full width. A click dismisses the dialog and then calls the SocialShareTool method for that row.
 * The tool is created with the dialog from the activity, so the caller fills it through
 * getSocialShareTool() between construction and show(). onCreate reads the tool's screenshot view
 * on the first show(), so a view set after that does not bring the screenshot row back.
 */
package soldelia.forum.app.sns;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import soldelia.forum.app.R;

/**
 * The share sheet: one row per way to share. The caller hands the share data to
 * getSocialShareTool() before show(). The screenshot row shows in the post modes ("MODE_POST",
 * "MODE_POST_LIST") only, where the caller gives the tool the view to capture.
 */
public class SocialShareDialog extends Dialog implements View.OnClickListener {

    public static final String MODE_DEFAULT = "MODE_DEFAULT";
    public static final String MODE_POST = "MODE_POST";
    public static final String MODE_POST_LIST = "MODE_POST_LIST";

    /**
     * Created once with the dialog and kept for its whole life; every row click goes through this
     * one instance.
     */
    public final SocialShareTool mSocialShareTool;
    /**
     * Any string other than MODE_POST or MODE_POST_LIST, including null, behaves like
     * MODE_DEFAULT.
     */
    public final String mMode;

    public SocialShareDialog(Activity activity) {
        this(activity, MODE_DEFAULT);
    }

    public SocialShareDialog(Activity activity, String mode) {
        super(activity);
        mSocialShareTool = new SocialShareTool(activity);
        mMode = mode;
    }

    public SocialShareTool getSocialShareTool() {
        return mSocialShareTool;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_social_share);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full screen width with the height set by the rows; the gravity above keeps the sheet
            // at the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int[] ids = {R.id.btnShareWhatsapp, R.id.btnShareFacebook, R.id.btnShareLine, R.id.btnShareWeChatMsg,
                R.id.btnShareWeChatMoment, R.id.btnShareQRcode, R.id.btnShareScreenshot, R.id.btnShareCopyLink,
                R.id.btnShareGeneral};
        for (int id : ids) {
            // findViewById returns null for an id the layout lacks, so every id in this array has
            // to exist in dialog_social_share.
            findViewById(id).setOnClickListener(this);
        }

        boolean isPostMode = MODE_POST.equals(mMode) || MODE_POST_LIST.equals(mMode);
        // Both must hold, a post mode and a screenshot view already given to the tool; otherwise
        // the row is GONE and takes no space.
        findViewById(R.id.btnShareScreenshot).setVisibility(
                isPostMode && mSocialShareTool.getScreenshotView() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the branch, so the sheet is closed whichever action runs and even when
        // no id matches.
        dismiss();
        int id = v.getId();
        if (id == R.id.btnShareWhatsapp) {
            mSocialShareTool.shareToWhatsapp();
        } else if (id == R.id.btnShareFacebook) {
            mSocialShareTool.shareToFacebook();
        } else if (id == R.id.btnShareLine) {
            mSocialShareTool.shareToLine();
        } else if (id == R.id.btnShareWeChatMsg) {
            mSocialShareTool.shareToWeChatMsg();
        } else if (id == R.id.btnShareWeChatMoment) {
            mSocialShareTool.shareToWeChatMoment();
        } else if (id == R.id.btnShareQRcode) {
            mSocialShareTool.shareByQRcode();
        } else if (id == R.id.btnShareScreenshot) {
            mSocialShareTool.shareScreenshot();
        } else if (id == R.id.btnShareCopyLink) {
            mSocialShareTool.copyLink();
        } else if (id == R.id.btnShareGeneral) {
            mSocialShareTool.generalShare();
        }
    }
}

/*
 * Row of share buttons for a thread on the style page. init inflates the layout, gives five
 * buttons a push-down press effect and sends their clicks to this view's onClick. After setThread
 * supplies the thread, onClick waits 300 ms and then does one of two things. Either it builds
 * share data from the thread and hands it to a SocialShareTool for WhatsApp, Facebook, link
 * copying or general sharing, or it posts an event on the default EventBus to go to the style page
 * home. Clicks do nothing while no thread is set or the context is not an Activity.
 */
package soldelia.forum.app.stylepage.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.thekhaeng.pushdownanim.PushDownAnim;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.R;
import soldelia.forum.app.sns.SNS;
import soldelia.forum.app.sns.SocialShareTool;
import soldelia.forum.app.stylepage.StylePageHomeActivity;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class StyleShareBarView extends LinearLayout implements View.OnClickListener {
    public static final int ZERO_INT;

    static {
        ZERO_INT = 0;
    }

    /**
     * Thread to share. It is null until setThread is called, and onClick ignores clicks while it
     * is null.
     */
    public TThread mThread;

    public StyleShareBarView(Context context) {
        super(context);
        init();
    }

    public StyleShareBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleShareBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // init view layout
        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_share, this);

        View v1 = findViewById(R.id.btnWhatsapp);
        View v2 = findViewById(R.id.btnFacebook);
        View v3 = findViewById(R.id.btnCopylink);
        View v4 = findViewById(R.id.btnBasicShare);
        View v5 = findViewById(R.id.btnHome);

        float pushDownScale = DeviceUtil.getResFloat(getContext(), R.dimen.stylep_anim_btn_scale);
        // All five buttons share one press scale and use this view as their click listener;
        // onClick tells them apart by id.
        PushDownAnim.setPushDownAnimTo(v1, v2, v3, v4, v5)
                .setScale(0, pushDownScale)
                .setOnClickListener(this);
    }

    public void setThread(TThread mThread) {
        this.mThread = mThread;
    }

    /**
     * Reads mThread without a null check; it is called only from onClick's delayed action, which
     * runs after that check.
     */
    public final SNS.ShareDataForPost makeShareData() {
        // Appends the page, the tid and a style parameter to the base link; for example, page 2
        // and tid 500 make it end in "page=2&tid=500&style=stylepage".
        String link = ForumHelper.newBuilderFromString("https://www.forum.example/viewthread.php?page=")
                .append(mThread.getPage())
                .append("&tid=")
                .append(mThread.getTid())
                .append("&style=stylepage")
                .toString();
        // A missing cover image goes through TUtil.Null2Str rather than straight into the share
        // data.
        String shareImg = TUtil.Null2Str(mThread.getCoverimage());
        String title = mThread.getSubject();
        String message = mThread.getMessage();
        // The thread's total, parsed to an int, is passed as the loaded post count.
        int totalLoadedPost = NumberUtil.parseInt(mThread.getTotal());
        SNS.ShareDataForPost shareData = new SNS.ShareDataForPost(
                title,
                message,
                link,
                shareImg,
                mThread.getTid(),
                totalLoadedPost,
                mThread.getNavigation()
        );
        // Tags the payload with the same style value that the link carries.
        shareData.setStyle("stylepage");
        return shareData;
    }

    @Override
    public void onClick(final View v) {
        // The Activity check is required because every share branch casts the context to Activity.
        if (mThread == null || ! (getContext() instanceof Activity)) {
            return;
        }

        // The action runs 300 ms later on this view's handler; v is final so the runnable can read
        // its id at that time.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (v.getId()) {
                    case R.id.btnWhatsapp:
                    {
                        // Share data is built when the delayed action runs, from whichever thread
                        // is set at that moment, and each branch uses a new SocialShareTool.
                        SocialShareTool shareTool = new SocialShareTool((Activity) getContext());
                        shareTool.setShareDataObj("post", makeShareData());
                        shareTool.shareToWhatsapp();
                        break;
                    }
                    case R.id.btnFacebook:
                    {
                        SocialShareTool shareTool = new SocialShareTool((Activity) getContext());
                        shareTool.setShareDataObj("post", makeShareData());
                        shareTool.shareToFacebook();
                        break;
                    }
                    case R.id.btnCopylink:
                    {
                        SocialShareTool shareTool = new SocialShareTool((Activity) getContext());
                        shareTool.setShareDataObj("post", makeShareData());
                        shareTool.copyLink();
                        break;
                    }
                    case R.id.btnBasicShare:
                    {
                        SocialShareTool shareTool = new SocialShareTool((Activity) getContext());
                        shareTool.setShareDataObj("post", makeShareData());
                        shareTool.generalShare();
                        break;
                    }
                    case R.id.btnHome:
                    {
                        // Home does not use the thread; it posts a message tagged with this
                        // class's name on the default EventBus.
                        EventBus.getDefault().post(new StylePageHomeActivity.GotoStylepageHomeMsg("StyleShareBarView"));
                        break;
                    }
                }
            }
        }, 300);
    }
}

/*
 * Shows small popup notices for new replies, shares and subscriptions one at a time, pinned to the
 * bottom of this layout. addPush shows a notice at once when none is on screen and nothing is
 * waiting, and otherwise appends it to a first-in, first-out queue. showPush inflates and animates
 * a cell, clears canShowPush, and schedules a runnable that removes the cell, sets the flag back
 * and shows the queue head. The queue therefore drains one notice per interval. Notices with a
 * zero or negative total are skipped without taking up a slot.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;

public class PostPopularView extends RelativeLayout {
    public static final int TYPE_NEW_REPLY = 1;
    public static final int TYPE_NEW_SHARE = 2;
    public static final int TYPE_NEW_SUBSCRIBE = 3;

    /**
     * One pending notice: a TYPE_ constant and the count shown in its label.
     */
    public class PushContent {
        public int type;
        public int total;

        public PushContent(int type, int total){
            this.type = type;
            this.total = total;
        }
    }

    /**
     * False while a cell is on screen; set back to true only by the delayed runnable in showPush.
     */
    public boolean canShowPush;
    /**
     * Notices waiting to be shown, oldest first; each is removed once it is displayed or skipped.
     */
    public ArrayList<PushContent> queue;

    public PostPopularView(Context context) {
        super(context);
        queue = new ArrayList<PushContent>();
        canShowPush = true;
        init();
    }

    public PostPopularView(Context context, AttributeSet attrSet){
        super(context, attrSet);
        queue = new ArrayList<>();
        canShowPush = true;
        init();
    }

    public void addPush(int type, int total){
        PushContent content = new PushContent(type, total);
        // A notice that arrives while the queue is non-empty goes behind the waiting ones, even
        // when canShowPush is true, so arrival order is kept.
        if (canShowPush && queue.size() == 0){
            showPush(content);
        } else {
            queue.add(content);
        }
    }
    public final void init(){
        int width = DeviceUtil.getDimenResPx(getContext(), R.dimen.post_popular_width);
        // Height is twice the popular-height dimension rather than the height of one cell.
        int height = DeviceUtil.getDimenResPx(getContext(), R.dimen.post_popular_height) * 2;
        setLayoutParams(new LayoutParams(width, height));
    }

    public final void showPush(final PushContent content) {
        View layout = null;
        // Null content or a total of 0 or less leaves layout null, so nothing is shown.
        if (content != null && content.total > 0){
            layout = LayoutInflater.from(getContext()).inflate(R.layout.cell_post_popular_view, null);
            ImageView imgBarHead = (ImageView) layout.findViewById(R.id.imgBarHead);
            TextView tvLabel = (TextView) layout.findViewById(R.id.tvLabel);

            String label = "";

            switch(content.type){
                case TYPE_NEW_REPLY:
                    imgBarHead.setImageResource(R.drawable.an_new_reply_barhead);
                    tvLabel.setBackgroundResource(R.drawable.an_new_reply_bg);
                    label = getContext().getString(R.string.xd_postList_popular_new_reply);
                    break;
                case TYPE_NEW_SHARE:
                    imgBarHead.setImageResource(R.drawable.an_new_share_barhead);
                    tvLabel.setBackgroundResource(R.drawable.an_new_share_bg);
                    label = getContext().getString(R.string.xd_postList_popular_new_share);
                    break;
                case TYPE_NEW_SUBSCRIBE:
                    imgBarHead.setImageResource(R.drawable.an_new_sub_barhead);
                    tvLabel.setBackgroundResource(R.drawable.an_new_sub_bg);
                    label = getContext().getString(R.string.xd_postList_popular_new_subscribe);
                    break;
            }
            
            // An unknown type leaves label empty, so the cell shows no text; otherwise the count
            // is formatted into the type's string resource.
            tvLabel.setText(String.format(label, content.total));
        }

        if (layout == null){
            // A skipped notice is dropped from the queue and the next one is tried at once; when
            // the call came from addPush the content was never queued, so remove returns false and
            // nothing more is shown.
            if (queue.remove(content) && queue.size() > 0){
                showPush(queue.get(0));
            }
            return;
        }

        // The delay is the post_popular_time_next_show integer times 0.9, in milliseconds, so a
        // value of 3000 gives 2700.
        canShowPush = false;
        final View cell = layout;
        // remove this cell and show the next queued push at 90% of the next-show interval
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                canShowPush = true;
                removeView(cell);
                // Chains to the next notice, and that call clears the flag again if it shows
                // something.
                if (queue != null && queue.size() > 0){
                    showPush(queue.get(0));
                }
            }
        }, Math.round(getContext().getResources().getInteger(R.integer.post_popular_time_next_show) * 0.9f));

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.post_popular_view);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the cell when the animation ends; it stays a child view until the delayed
                // runnable removes it.
                cell.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layout.startAnimation(anim);
        addView(layout);
        LayoutParams params = (LayoutParams)layout.getLayoutParams();
        // Pins the cell to the bottom of this layout, using the params that addView created.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setLayoutParams(params);
        // Drops the shown notice from the queue; this has no effect when the notice came straight
        // from addPush.
        queue.remove(content);
    }



}

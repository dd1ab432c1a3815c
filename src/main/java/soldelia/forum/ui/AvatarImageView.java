/*
 * Draws the image and then, for any status but normal, a ring in a colour picked per status just
 * inside the view's edge. setStatus stores the status, reading null as normal, and invalidates so
 * onDraw repaints the ring.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar that draws a ring telling how the viewer relates to the member: none for a normal
 * member, one colour for a friend, one for a followed member and one for both.
 */
public class AvatarImageView extends ImageView {

    public enum avatarStatus {
        STATUS_NORMAL, STATUS_FRIEND, STATUS_FOLLOW, STATUS_BOTH
    }

    public avatarStatus mStatus = avatarStatus.STATUS_NORMAL;
    public final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarImageView(Context context) {
        super(context);
        init();
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The ring is 3dp thick, converted to px by the display density.
        mRingPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setStatus(avatarStatus status) {
        mStatus = status == null ? avatarStatus.STATUS_NORMAL : status;
        invalidate();
    }

    public avatarStatus getStatus() {
        return mStatus;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color;
        // The normal status returns here, so only the image is drawn.
        switch (mStatus) {
            case STATUS_FRIEND:
                color = Color.rgb(0x2E, 0x7D, 0x32);
                break;
            case STATUS_FOLLOW:
                color = Color.rgb(0xF5, 0x7C, 0x00);
                break;
            case STATUS_BOTH:
                color = Color.rgb(0x15, 0x65, 0xC0);
                break;
            default:
                return;
        }
        mRingPaint.setColor(color);
        float half = mRingPaint.getStrokeWidth() / 2;
        // The radius is inset by half the stroke so the whole stroke stays inside the view: a
        // 48x48px view at density 2 has a 6px stroke and a radius of 24 - 3 = 21.
        float radius = Math.min(getWidth(), getHeight()) / 2f - half;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mRingPaint);
    }
}

package soldelia.forum.ui.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The trim bar of the video cutter: a head thumb and a tail thumb over a track. Each thumb's value
 * is a percentage (0 to 100) of the track; the head stays left of the tail. Listeners hear when
 * the thumbs are first placed and when one is dragged.
 */
public class RangeSeekBarView extends View {

    public List<Thumb> mThumbs;
    public final List<OnRangeSeekBarListener> mListeners = new ArrayList<>();
    public final Paint mShadowPaint = new Paint();
    public final Paint mLinePaint = new Paint();
    public int mCurrentThumb = -1;
    public boolean mFirstRun = true;
    public float mPixelRangeMax;
    public int mThumbWidth;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbs = Thumb.initThumbs(getResources());
        mThumbWidth = Thumb.getWidthBitmap(mThumbs);
        mShadowPaint.setColor(Color.argb(0x99, 0, 0, 0));
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setFocusable(true);
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(Thumb.getHeightBitmap(mThumbs), heightMeasureSpec);
        setMeasuredDimension(width, height);
        mPixelRangeMax = Math.max(0, width - mThumbWidth);
        if (mFirstRun) {
            for (int i = 0; i < mThumbs.size(); i++) {
                Thumb th = mThumbs.get(i);
                th.setVal(i * 100f);
                th.setPos(i * mPixelRangeMax);
                for (OnRangeSeekBarListener l : mListeners) l.onCreate(this, i, th.getVal());
            }
            mFirstRun = false;
        }
        for (Thumb th : mThumbs) th.setPos(th.getVal() / 100f * mPixelRangeMax);
    }

    /** Places a thumb at a value from 0 to 100, keeping the head left of the tail. */
    public void setThumbValue(int index, float value) {
        Thumb th = mThumbs.get(index);
        float v = Math.max(0f, Math.min(100f, value));
        if (index == Thumb.LEFT) v = Math.min(v, mThumbs.get(Thumb.RIGHT).getVal());
        else v = Math.max(v, mThumbs.get(Thumb.LEFT).getVal());
        th.setVal(v);
        th.setPos(v / 100f * mPixelRangeMax);
        invalidate();
    }

    public float getThumbValue(int index) {
        return mThumbs.get(index).getVal();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Thumb head = mThumbs.get(Thumb.LEFT);
        Thumb tail = mThumbs.get(Thumb.RIGHT);
        float left = head.getPos() + mThumbWidth;
        float right = tail.getPos();
        canvas.drawRect(0, 0, head.getPos(), getHeight(), mShadowPaint);
        canvas.drawRect(right + mThumbWidth, 0, getWidth(), getHeight(), mShadowPaint);
        canvas.drawLine(left, 0, right, 0, mLinePaint);
        canvas.drawLine(left, getHeight(), right, getHeight(), mLinePaint);
        for (Thumb th : mThumbs) {
            if (th.getBitmap() != null) canvas.drawBitmap(th.getBitmap(), th.getPos(), 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentThumb = closestThumb(x);
                if (mCurrentThumb == -1) return false;
                mThumbs.get(mCurrentThumb).setLastTouchX(x);
                for (OnRangeSeekBarListener l : mListeners) l.onSeekStart(this, mCurrentThumb, mThumbs.get(mCurrentThumb).getVal());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentThumb == -1) return false;
                Thumb th = mThumbs.get(mCurrentThumb);
                float dx = x - th.getLastTouchX();
                th.setLastTouchX(x);
                if (mPixelRangeMax > 0) setThumbValue(mCurrentThumb, (th.getPos() + dx) / mPixelRangeMax * 100f);
                for (OnRangeSeekBarListener l : mListeners) l.onSeek(this, mCurrentThumb, th.getVal());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentThumb == -1) return false;
                for (OnRangeSeekBarListener l : mListeners) l.onSeekStop(this, mCurrentThumb, mThumbs.get(mCurrentThumb).getVal());
                mCurrentThumb = -1;
                return true;
        }
        return false;
    }

    /** The thumb under x, or -1. */
    public int closestThumb(float x) {
        Thumb head = mThumbs.get(Thumb.LEFT);
        boolean onHead = x >= head.getPos() && x <= head.getPos() + mThumbWidth;
        if (onHead && mThumbs.get(Thumb.RIGHT).getVal() >= 100f) return Thumb.LEFT;
        for (int i = mThumbs.size() - 1; i >= 0; i--) {
            Thumb th = mThumbs.get(i);
            if (x >= th.getPos() && x <= th.getPos() + mThumbWidth) return i;
        }
        return -1;
    }
}

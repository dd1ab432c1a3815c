package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import soldelia.forum.app.R;
import unnamed.TagItemClickListener;

/**
 * Shows a thread's hash tags as "#tag" chips that wrap onto new lines; a tap on a chip gives the
 * tag, without its '#', to the callbacks.
 */
public class ThreadHashTagsView extends ViewGroup {

    /** A tap reaches onTagItemClick, which by default passes it on to onHashTagPicked. */
    public interface Callbacks {
        default void onTagItemClick(String hashTag) {
            onHashTagPicked(hashTag);
        }

        default void onHashTagPicked(String tag) {
        }
    }

    public Callbacks mCallbacks;
    public boolean mIsStylePage = false;
    public int mSpacing;

    public ThreadHashTagsView(Context context) {
        super(context);
        init();
    }

    public ThreadHashTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThreadHashTagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        mSpacing = Math.round(4 * getResources().getDisplayMetrics().density);
    }

    /** "#tag" gives "tag"; a label without '#' is given back trimmed. */
    public static String getHashTag(String label) {
        if (label == null) {
            return null;
        }
        String tag = label.trim();
        while (tag.startsWith("#")) {
            tag = tag.substring(1);
        }
        return tag;
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /** The style page shows the chips in its own colours. Takes effect at the next setData. */
    public void setStylePage(boolean isStylePage) {
        mIsStylePage = isStylePage;
    }

    public void setData(ArrayList<String> hashTags) {
        removeAllViews();
        if (hashTags == null) {
            setVisibility(GONE);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String tag : hashTags) {
            if (tag == null || getHashTag(tag).isEmpty()) {
                continue;
            }
            View chip = inflater.inflate(R.layout.view_search_hashtag, this, false);
            TextView tvTag = (TextView) chip.findViewById(R.id.tvHashTag);
            String label = "#" + getHashTag(tag);
            tvTag.setText(label);
            if (mIsStylePage) {
                tvTag.setBackgroundColor(Color.TRANSPARENT);
                tvTag.setTextColor(getResources().getColor(R.color.app_orange));
            }
            chip.setOnClickListener(new TagItemClickListener(this, label));
            addView(chip);
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0, lineHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (!unbounded && x > 0 && x + w > maxWidth) {
                height += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + mSpacing;
            widest = Math.max(widest, x - mSpacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                y += lineHeight + mSpacing;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}

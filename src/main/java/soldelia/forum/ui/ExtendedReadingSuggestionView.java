/*
 * Shows a small card that suggests one thread, picked at random from a reading list, next to a
 * randomly chosen icon, and slides the card in or out from below. init inflates the card into this
 * view and binds its child views through ButterKnife; the listener setter and setData both rely on
 * that binding. setData picks the target thread and fills in the card, while show and hide both
 * run animateView. Taps on the More button and on the card body go to click listener objects that
 * are built around this view.
 */
package soldelia.forum.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import soldelia.forum.app.R;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.TUtil;

import unnamed.SuggestionMoreClickListener;
import unnamed.SuggestionThreadClickListener;

public class ExtendedReadingSuggestionView extends RelativeLayout {
    public static final String TAG = ExtendedReadingSuggestionView.class.getSimpleName();

    public interface ExtendedReadingSuggestionViewListener
    {
        void onButtonMoreClicked();
        void onThreadClicked(int position, List<? extends TThread> dataSet);
    }

    @BindView(R.id.loContainer)
    public ViewGroup loContainer;

    @BindView(R.id.btnMore)
    public View btnMore;

    @BindView(R.id.tvSubject)
    public TextView tvSubject;

    @BindView(R.id.imgIcon)
    public ImageView imgIcon;

    /**
     * Holds eight icons, and setData draws an index from 0 to 7 with Random.nextInt(length).
     */
    public static final int iconResIds[] = new int[] {R.drawable.l_ch01, R.drawable.l_ch02, R.drawable.l_ch03, R.drawable.l_ch04,
                                        R.drawable.l_ch05, R.drawable.l_ch06, R.drawable.l_ch07, R.drawable.l_ch08 };

    public TThread mThreadInfo;
    public ArrayList<TThread> mExtendedReadingList;
    public TThread mTargetThread;
    public ExtendedReadingSuggestionViewListener mListener;
    /**
     * Holds the running slide animation so that the next show or hide can cancel it first.
     */
    private ObjectAnimator mAnimator;

    public ExtendedReadingSuggestionView(Context context) {
        super(context);
        init();
    }

    public ExtendedReadingSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtendedReadingSuggestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        TUtil.log(TAG, "init()");

        LayoutInflater.from(getContext()).inflate(R.layout.view_extended_reading_suggestion, this);

        ButterKnife.bind(this, this);
    }

    public ExtendedReadingSuggestionViewListener getExtendedReadingSuggestionViewListener() {
        return mListener;
    }

    public ArrayList<TThread> getDataSet() {
        return mExtendedReadingList;
    }

    public TThread getTargetThread() {
        return mTargetThread;
    }

    /**
     * Replacing the listener first removes both old click handlers. Only a non-null listener then
     * gets press-scale effects (0.85 on More, 0.95 on the card) plus click listeners that are
     * handed this view.
     */
    public void setExtendedReadingSuggestionViewListener(ExtendedReadingSuggestionViewListener listener)
    {
        mListener = listener;

        btnMore.setOnClickListener(null);
        loContainer.setOnClickListener(null);

        if (mListener != null)
        {
            if (btnMore != null)
                PushDownAnim.setPushDownAnimTo(btnMore).setScale(PushDownAnim.MODE_SCALE, 0.85f).setOnClickListener(new SuggestionMoreClickListener(this));

            if (loContainer != null)
                PushDownAnim.setPushDownAnimTo(loContainer).setScale(PushDownAnim.MODE_SCALE, 0.95f).setOnClickListener(new SuggestionThreadClickListener(this));
        }
    }

    /**
     * Cancels any running slide, makes the view invisible, then animates translationY, and
     * onAnimationStart makes it visible again. Showing starts 200 dp below and overshoots to 0 in
     * 200 ms. Hiding slides from the current offset down to 200 dp in 400 ms with deceleration and
     * leaves the view invisible.
     */
    public final void animateView(boolean isShow)
    {
        int durationMs = 400;
        int translationYPx = TUtil.convertDipToPx(getContext(), 200);
        if (mAnimator != null) mAnimator.cancel();
        setVisibility(INVISIBLE);

        if (isShow) setTranslationY(translationYPx);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", isShow ? 0 : translationYPx);
        mAnimator = objectAnimator;
        if (isShow)
        {
            objectAnimator.setInterpolator(new OvershootInterpolator());
            durationMs = 200;
        }
        else
        {
            objectAnimator.setInterpolator(new DecelerateInterpolator());
        }
        objectAnimator.setDuration(durationMs);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Animator also calls onAnimationEnd after a cancel, so a cancelled hide still
                // leaves the view invisible.
                if (!isShow)
                    setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    /**
     * The target is picked with nextInt(size), so for 4 threads the index is 0 to 3. A null or
     * empty list keeps the previous mTargetThread. The text and icon are set only when a target,
     * the thread info and the list are all present.
     */
    public void setData(TThread threadInfo, ArrayList<TThread> extendedReadingList)
    {
        mThreadInfo = threadInfo;
        mExtendedReadingList = extendedReadingList;

        if (mExtendedReadingList != null && mExtendedReadingList.size() > 0)
        {
            int rndIndex = new Random().nextInt(mExtendedReadingList.size());
            mTargetThread = mExtendedReadingList.get(rndIndex);
        }

        if (mTargetThread != null && mThreadInfo != null && mExtendedReadingList != null)
        {
            tvSubject.setText(TUtil.Null2Str(mTargetThread.getSubject()));

            Random rand = new Random();
            int index = rand.nextInt(iconResIds.length);
            imgIcon.setImageResource(iconResIds[index]);
        }
    }

    public void show()
    {
        animateView(true);
    }

    public void hide()
    {
        animateView(false);
    }
}

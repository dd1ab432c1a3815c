/*
 * A checkpoint marker built from two stacked images, whose look is set by one of four states.
 * Every constructor runs init, which inflates the layout into this view, caches both images and
 * starts in Inactive. setCheckPointState then swaps the background between enabled and disabled
 * drawables and shows or hides the foreground image.
 */
package soldelia.forum.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import soldelia.forum.app.R;

public class PostCheckPointView extends RelativeLayout
{
    /**
     * State table used by setCheckPointState: Pass gives enabled background and hidden foreground,
     * Active gives enabled and shown, Disabled gives disabled and hidden, Inactive gives disabled
     * and shown.
     */
    public enum CheckPointState {
        Active, Inactive, Pass, Disabled;
    }

    public ImageView bgCheckPoint;
    public ImageView fgCheckPoint;
    public CheckPointState checkPointState;

    public PostCheckPointView(Context context)
    {
        super(context);
        init();
    }

    public PostCheckPointView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PostCheckPointView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PostCheckPointView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public CheckPointState getCheckPointState()
    {
        return checkPointState;
    }

    /**
     * Passing this as the root attaches the inflated children directly, so both findViewById calls
     * search this view; it must run before any setCheckPointState call, which dereferences both
     * images.
     */
    public final void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_create_checkpoint,
                this);
        bgCheckPoint = (ImageView) findViewById(R.id.bgCheckPoint);
        fgCheckPoint = (ImageView) findViewById(R.id.fgCheckPoint);
        setCheckPointState(CheckPointState.Inactive);
    }

    /**
     * The stored state is updated before the images, so getCheckPointState reflects the last
     * request even while views redraw.
     */
    public void setCheckPointState(CheckPointState newState)
    {
        checkPointState = newState;
        if (newState == CheckPointState.Pass)
        {
            bgCheckPoint.setImageResource(R.drawable.bg_post_create_checkpoint_enable);
            fgCheckPoint.setVisibility(INVISIBLE);
        }
        else if (newState == CheckPointState.Active)
        {
            bgCheckPoint.setImageResource(R.drawable.bg_post_create_checkpoint_enable);
            fgCheckPoint.setVisibility(VISIBLE);
        }
        else if (newState == CheckPointState.Disabled)
        {
            bgCheckPoint.setImageResource(R.drawable.bg_post_create_checkpoint_disable);
            fgCheckPoint.setVisibility(INVISIBLE);
        }
        else
        {
            // Reached only by Inactive, the one state not tested above, and also the state init
            // starts in.
            bgCheckPoint.setImageResource(R.drawable.bg_post_create_checkpoint_disable);
            fgCheckPoint.setVisibility(VISIBLE);
        }
    }
}

/*
 * Requires every subclass to expose the SlideDotPanelLayoutExtension that holds its content, so
 * fragments can reach the pane through the activity. The pane is a SlidingPaneLayout with one
 * public flag and the two constructors used in code and in layout inflation.
 */
package soldelia.forum.app;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * Base of an activity whose content sits in a sliding pane that the user can close. A fragment
 * that closes the pane for the back key sets interceptPressingBackKey first, so the pane knows
 * that the key has been handled.
 */
public abstract class BaseACA extends AppCompatActivity {

    public abstract SlideDotPanelLayoutExtension getSlideDotPanelLayoutExtension();

    public static class SlideDotPanelLayoutExtension extends SlidingPaneLayout {
        /**
         * Starts false and is never reset here, so the code that reads it is the one that must
         * clear it.
         */
        public boolean interceptPressingBackKey = false;

        public SlideDotPanelLayoutExtension(Context context) {
            super(context);
        }

        /**
         * This is the constructor used when the pane is inflated from XML.
         */
        public SlideDotPanelLayoutExtension(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}

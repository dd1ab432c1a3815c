/*
 * Shows a scrollable breadcrumb made of group, parent-forum and forum labels, taken from a
 * TNavigation. Each label is shown only when its object has a non-empty name. Tapping a label
 * posts a BreadCrumbSelection on the default EventBus with only that level filled in. After
 * setting the data, the view scrolls to its right end.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import soldelia.forum.app.R;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.dto.TFup;
import soldelia.forum.dto.TNavigation;

public class BreadCrumbView extends HorizontalScrollView {

    public TextView tvGid, tvFid, tvFup;
    public ImageView imgArrow1, imgArrow2;

    public BreadCrumbView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public BreadCrumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BreadCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BreadCrumbView(Context context) {
        super(context);
        init();
    }

    /**
     * A HorizontalScrollView can hold only one direct child, so the inflated cell_bread_crumb
     * layout is that child. Inflating with a null root ignores the layout's root layout
     * attributes.
     */
    public final void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.cell_bread_crumb, null);
        addView(rootView);
    }

    /**
     * Looks the labels up again on every call. The listeners are set before the null check, so
     * with a null navi the labels still get listeners, but the listeners return without posting.
     */
    public void setData(final TNavigation navi) {
        setHorizontalScrollBarEnabled(false);
        tvGid = (TextView) findViewById(R.id.tv_bc_gid);
        tvFid = (TextView) findViewById(R.id.tv_bc_fid);
        tvFup = (TextView) findViewById(R.id.tv_bc_fup);

        imgArrow1 = (ImageView) findViewById(R.id.arrow1);
        imgArrow2 = (ImageView) findViewById(R.id.arrow2);

        imgArrow1.setImageResource(R.drawable.my_arrow);
        imgArrow2.setImageResource(R.drawable.my_arrow);

        tvGid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navi == null)
                    return;
                // Only the tapped level is set; subscribers can tell which label was tapped by
                // which field is non-null.
                EventBus.getDefault().post(new BreadCrumbSelection(navi.getGroup(), null, null));
            }
        });

        tvFup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navi == null)
                    return;
                EventBus.getDefault().post(new BreadCrumbSelection(null, navi.getFup(), null));
            }
        });

        tvFid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navi == null)
                    return;
                EventBus.getDefault().post(new BreadCrumbSelection(null, null, navi.getForum()));
            }
        });

        if (navi == null)
            return;

        // The group label and the first arrow are shown or hidden together.
        if (navi.getGroup() != null && navi.getGroup().getName() != null && !navi.getGroup().getName().isEmpty()) {
            tvGid.setText(navi.getGroup().getName());
            tvGid.setVisibility(View.VISIBLE);
            imgArrow1.setVisibility(View.VISIBLE);
        } else {
            tvGid.setVisibility(View.GONE);
            imgArrow1.setVisibility(View.GONE);
        }

        // The second arrow follows the forum label here, but the parent-forum check below can hide
        // it again.
        if (navi.getForum() != null && navi.getForum().getName() != null && !navi.getForum().getName().isEmpty()) {
            tvFid.setText(navi.getForum().getName());
            tvFid.setVisibility(View.VISIBLE);
            imgArrow2.setVisibility(View.VISIBLE);
        } else {
            tvFid.setVisibility(View.GONE);
            imgArrow2.setVisibility(View.GONE);
        }

        // A missing parent-forum name hides the second arrow too, so that arrow stays visible only
        // when both forum and parent-forum names are present.
        if (navi.getFup() != null && navi.getFup().getName() != null && !navi.getFup().getName().isEmpty()) {
            tvFup.setText(navi.getFup().getName());
            tvFup.setVisibility(View.VISIBLE);
        } else {
            tvFup.setVisibility(View.GONE);
            imgArrow2.setVisibility(View.GONE);
        }
        // The forum label always gets the highlight style, even when it is hidden.
        tvFid.setTextAppearance(getContext(), R.style.BreadcrumbHighlightText);

        // After 1000 ms, the view scrolls fully right so the last crumb is in view.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        }, 1000);

    }


    /**
     * User selected the group or forum.
     */
    public static class BreadCrumbSelection implements Serializable {
        private static final long serialVersionUID = -5574658824309934954L;
        /**
         * Exactly one field is filled by this view's click handlers; that field can still be null
         * if the navigation getter returns null.
         */
        public TForumGroup group;
        public TFup fup;
        public TForum forum;

        public BreadCrumbSelection(TForumGroup group, TFup fup, TForum forum) {
            this.fup = fup;
            this.group = group;
            this.forum = forum;
        }
    }

}

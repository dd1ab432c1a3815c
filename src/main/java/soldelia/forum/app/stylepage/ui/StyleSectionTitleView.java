/*
 * Section header view: init inflates the header layout and binds its one text field, and
 * setSectionName writes the given name into that field.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import soldelia.forum.app.R;

public class StyleSectionTitleView extends RelativeLayout {
    public StyleSectionTitleView(Context context) {
        super(context);
        init();
    }

    public StyleSectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleSectionTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @BindView(R.id.tvSection)
    public TextView tvSection;

    public final void init() {
        // init view layout
        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_section_header, this, true);
        ButterKnife.bind(this, this);
    }

    /**
     * Does nothing while the field is unbound; otherwise the name is passed to setText as it is,
     * null included.
     */
    public void setSectionName(String name) {
        if (tvSection != null) {
            tvSection.setText(name);
        }
    }
}

/*
 * An image view that shows one of two bitmaps depending on its selected flag. The bitmaps come
 * from the constructor or from setStateBmp. setSelect stores the flag and applies the matching
 * bitmap.
 */
package soldelia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class StateFexiImageView extends FexiImageView {

    /**
     * Defaults to false, but no bitmap is applied until setSelect is called.
     */
    private boolean isSelect;
    private Bitmap bmSelect;
    private Bitmap bmUnSelect;

    public StateFexiImageView(Context context) {
        super(context);
    }

    public StateFexiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateFexiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StateFexiImageView(Context context, Bitmap bmSelect,
            Bitmap bmUnSelect) {
        super(context);
        this.bmSelect = bmSelect;
        this.bmUnSelect = bmUnSelect;

    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
        if (isSelect) {
            setImageBitmap(bmSelect);
        } else {
            setImageBitmap(bmUnSelect);
        }
    }

    /**
     * Only stores the bitmaps; the displayed image changes on the next setSelect.
     */
    public void setStateBmp(Bitmap bmSelect, Bitmap bmUnSelect) {
        this.bmSelect = bmSelect;
        this.bmUnSelect = bmUnSelect;
    }

}

/*
 * Inline icon span that draws the bundled comment icon at 85 percent of its intrinsic size,
 * aligned as the constructor requests.
 */
package soldelia.forum.bbcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import soldelia.forum.app.R;

public class UserCommentTagSpan extends DynamicDrawableSpan {
    public static final String TAG = "::USER_COMMENT_TAG::";
    public Context mContext;

    public UserCommentTagSpan(Context context, int width, int verticalAlignment) {
        super(verticalAlignment);
        this.mContext = context;
    }

    @Override
    public Drawable getDrawable() {
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.news_comment);
        Drawable d = new BitmapDrawable(mContext.getResources(), icon);
        // Each call decodes the resource again and rounds the scaled size, so an icon of 40x40
        // gets bounds of 34x34.
        d.setBounds(0, 0, Math.round(d.getIntrinsicWidth() * 0.85f), Math.round(d.getIntrinsicHeight() * 0.85f));

        return d;
    }
}

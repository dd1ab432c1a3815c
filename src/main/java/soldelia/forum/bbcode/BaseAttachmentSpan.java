/*
 * Inline span that carries an attachment and leaves the picture to subclasses: the text layout
 * calls getDrawable, which only forwards to getCustomDrawable, so each subclass decides what is
 * drawn for its attachment.
 */
package soldelia.forum.bbcode;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import soldelia.forum.dto.TAttachment;

public abstract class BaseAttachmentSpan extends DynamicDrawableSpan {
    public TAttachment mAttachment;

    public BaseAttachmentSpan(int verticalAlignment, TAttachment attachment) {
        super(verticalAlignment);
        this.mAttachment = attachment;
    }

    public abstract Drawable getCustomDrawable();
    public TAttachment getAttachment() { return this.mAttachment; }

    @Override
    public Drawable getDrawable() {
        return getCustomDrawable();
    }
}

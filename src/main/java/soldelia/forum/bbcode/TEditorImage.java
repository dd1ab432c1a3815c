/*
 * Holds one [img] tag's values in final public fields that only the constructor sets, so an
 * instance never changes after it is built. The getters return the same values as the fields, and
 * toString prints all four.
 */
package soldelia.forum.bbcode;

import java.io.Serializable;

/**
 * An image of the editor's content, from an [img] tag: its URL, the width and height the tag
 * gives (null when it gives none) and the link an enclosing [url=...] gives (null when none).
 */
public class TEditorImage implements Serializable {

    public final String url;
    public final String width;
    public final String height;
    public final String redirect;

    public TEditorImage(String url, String width, String height, String redirect) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.redirect = redirect;
    }

    public String getUrl() {
        return url;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getRedirect() {
        return redirect;
    }

    @Override
    public String toString() {
        // String.format renders a null argument under %s as the text null, so an image with no
        // size or link still prints all four slots.
        return String.format("TEditorImage[url: %s, width: %s, height: %s, redirect: %s]", url, width, height, redirect);
    }
}

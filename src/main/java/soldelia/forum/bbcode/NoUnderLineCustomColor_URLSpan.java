/*
 * Clickable link span that paints its text in a fixed colour with no underline and passes the
 * stored url to a listener when tapped. setOnLinkClickListsner has to be called before the span
 * can be clicked, because onClick calls the listener directly.
 */
package soldelia.forum.bbcode;

import android.annotation.SuppressLint;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

@SuppressLint("ParcelCreator")
public class NoUnderLineCustomColor_URLSpan extends ClickableSpan{
    public String url;
    public int color;
    public OnLinkClickListsner mOnLinkClickListsner;

    public NoUnderLineCustomColor_URLSpan(String url,int color) {
        this.url = url;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        mOnLinkClickListsner.clicked(url);
    }

    /**
     * 设置监听
     */
    public void setOnLinkClickListsner(OnLinkClickListsner listsner){
        this.mOnLinkClickListsner = listsner;
    }

    public interface OnLinkClickListsner{
        void clicked(String url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // These run after the base class has applied the link style, so they replace its underline
        // and colour.
        ds.setUnderlineText(false);
        ds.setColor(color);
    }
}

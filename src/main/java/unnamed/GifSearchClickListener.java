/*
 * Holds one EmoKeyboardView. Any tap on the view it is attached to calls showGifSearchLayer on
 * that keyboard, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import soldelia.forum.keyboard.EmoKeyboardView;

/**
 * Opens the GIF search layer from the keyboard's GIF button.
 */
public final class GifSearchClickListener implements View.OnClickListener {
    public final EmoKeyboardView keyboardView;

    public GifSearchClickListener(EmoKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // showGifSearchLayer also dismisses and retires the GIF button's tooltip.
        this.keyboardView.showGifSearchLayer();
    }
}

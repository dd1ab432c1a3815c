/*
 * Shows an enlarged sticker preview in a PopupWindow above the touched grid cell. The fragment's
 * adapter touch handler writes the popup size, touch-down time and moved flag into this object,
 * then calls showEmoPreview; a single popup is created on first use and reused for every sticker.
 */
package soldelia.forum.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import soldelia.forum.util.DeviceUtil;

public class StickerPreviewListener implements RedeemDetailFragment.OnItemTouchListener {

    public final RedeemDetailFragment fragment;
    public PopupWindow popupSticker;

    public int popupWidth;
    public int popupHeight;

    public long timeTouchDown;
    public boolean isMoved;

    public StickerPreviewListener(RedeemDetailFragment fragment) {
        this.fragment = fragment;
        isMoved = false;
    }

    public final void showEmoPreview(View v, String url) {
        if (popupSticker == null) {
            popupSticker = new PopupWindow(fragment.popupView, popupWidth, popupHeight);
        }
        ImageView previewImage = ((ImageView) popupSticker.getContentView().findViewById(R.id.imgPreview));

        // Preview image is 1.5 times the sticker width.
        int finalwidth = Math.round(v.getWidth() * 1.5f);
        previewImage.getLayoutParams().width = finalwidth;
        previewImage.getLayoutParams().height = finalwidth;

        // URLs containing "gif" load as animations, others as still bitmaps; SOURCE caches the
        // original download.
        if (url.contains("gif")) {
            Glide.with(fragment.getContext()).load(url).asGif().override(fragment.BITMAP_SIZE, fragment.BITMAP_SIZE).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(previewImage);
        } else {
            Glide.with(fragment.getContext()).load(url).asBitmap().override(fragment.BITMAP_SIZE, fragment.BITMAP_SIZE).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(previewImage);
        }

        // Get v location to display popup
        int[] location = new int[2];
        v.getLocationInWindow(location);

        // showAsDropDown places the popup below v, so shifting it up by the popup height plus the
        // view height puts it above. With a height of 150 and a 100 px view, the offset is -250.
        int yOffsetAboveView = Math.round(-(popupHeight + v.getHeight()));
        int dx;
        //check popup right bound over screen right bound
        if (location[0] + popupWidth > DeviceUtil.getScreenWidthPx(fragment.getContext())) {
            dx = -(location[0] + popupWidth - DeviceUtil.getScreenWidthPx(fragment.getContext()));
        }
        // otherwise center the popup over the view
        else {
            // With a 200 px popup and a 100 px view, dx is -50, which centers the popup over the
            // view.
            dx = Math.round(-(popupWidth - v.getWidth()) / 2f);
        }
        popupSticker.showAsDropDown(v, dx, yOffsetAboveView);
    }
}

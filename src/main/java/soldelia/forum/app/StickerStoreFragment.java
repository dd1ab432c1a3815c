/*
 * Sticker store preview screen: onActivityCreated looks up one sticker store item through
 * StickerManager, fills a four-column grid with its icons, and makes the toolbar's back arrow
 * finish the activity and clear the app badge. Each grid cell draws the first frame of its sticker
 * file. A press held past 200 ms shows an enlarged, possibly animated, copy in a PopupWindow
 * floating above the cell. That popup and its content view are fragment fields shared by all
 * cells, so only one preview exists at a time, and the popup is created lazily on first use.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import soldelia.forum.dto.TSticker;
import soldelia.forum.dto.TStickerStoreItem;
import soldelia.forum.keyboard.GenericDrawable;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.StickerManager;

public class StickerStoreFragment extends BaseFragment {

    public static final int defaultIndex = 0;
    /**
     * Shared preview popup, created on the first preview with the size computed by that cell's
     * touch listener and reused afterwards; null until then.
     */
    public PopupWindow popupSticker;
    /**
     * Inflated once in onActivityCreated and handed to the popup as its content; it must contain
     * R.id.imgPreview.
     */
    public View popupView;
    public ImageView imgItem;
    public TextView itemPrice;
    public Toolbar toolbar;
    public RecyclerView list;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;

    public static StickerStoreFragment newInstance() {
        return new StickerStoreFragment();
    }

    public class ItemAdapter extends RecyclerView.Adapter {

        /**
         * May be null, in which case getItemCount reports zero items.
         */
        public ArrayList<TSticker> stickers;

        public ItemAdapter(ArrayList<TSticker> icons) {
            stickers = icons;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_sticker, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder myholder = (ViewHolder) holder;
            // Sticker files live in StickerManager's sticker folder under each TSticker's file
            // name; the same path feeds both the thumbnail and the preview.
            final String s = StickerManager.getStickerFolder(getContext()) + "/" + stickers.get(position).getFileName();

            Bitmap bitmap = GenericDrawable.getFirstFrameBitmap(new File(s).getAbsolutePath());
            // If the first frame can't be decoded, the method returns before attaching a touch
            // listener, so that cell shows no preview.
            if (bitmap == null) return;
            myholder.sticker.setImageBitmap(bitmap);

            myholder.sticker.setOnTouchListener(new View.OnTouchListener() {

                // Per-cell touch state: isMoved cancels the delayed preview once the finger lifts
                // or moves. The popup size is computed lazily on the first touch because the
                // cell's width is only known after layout.
                boolean isMoved = false;
                int popupWidth = 0;
                int popupHeight = 0;
                long timeTouchDown;

                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    if (popupWidth == 0 || popupHeight == 0) {
                        // Example: a 100 px wide cell on a phone gives a 150 px wide popup; if
                        // store_preview measures 300 by 200, the height is 150 * 200 / 300 = 100
                        // px.
                        float stickerShowHorizontalSizeRatio = DeviceUtil.isTablet(getContext()) ? 2f : 1.5f;
                        popupWidth = Math.round(v.getWidth() * stickerShowHorizontalSizeRatio);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight
                        // without allocating pixels, which is all the aspect ratio needs.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.store_preview, options);
                        // Naive ratio calculation, assuming that gif drawable aspect ratio will not be too extreme.
                        popupHeight = Math.round((float)popupWidth * options.outHeight / options.outWidth);
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isMoved = false;
                            // Long-press detection: the runnable fires 200 ms after touch-down and
                            // shows the preview only if no move, up or cancel has set isMoved in
                            // the meantime and no preview is already showing.
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isMoved && (popupSticker == null || !popupSticker.isShowing())) {
                                        showEmoPreview(v, s);
                                    }
                                }
                            }, 200);
                            timeTouchDown = System.currentTimeMillis();
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Setting isMoved here stops a still-pending delayed runnable from
                            // opening the preview after the finger has lifted.
                            isMoved = true;
                            if(popupSticker != null) {
                                popupSticker.dismiss();
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isMoved = true;
                            // Moves within 200 ms of touch-down dismiss any preview. Later moves
                            // keep the current preview, or open one if none is showing, so sliding
                            // after a hold keeps it up.
                            long elapsed = System.currentTimeMillis() - timeTouchDown;
                            if (elapsed >= 200 && popupSticker != null && popupSticker.isShowing()) break;
                            if (elapsed >= 200) showEmoPreview(v, s);
                            else {
                                if(popupSticker != null) popupSticker.dismiss();
                            }
                            break;
                    }

                    // Returning true consumes every event, so this view keeps receiving the move,
                    // up and cancel events of the gesture.
                    return true;
                }

                private void showEmoPreview(View v, String s) {
                    if (popupSticker == null)
                        popupSticker = new PopupWindow(popupView, popupWidth, popupHeight);
                    ImageView imgPreview = (ImageView) popupSticker.getContentView().findViewById(R.id.imgPreview);
                    boolean isTablet = DeviceUtil.isTablet(getContext());
                    float stickerImageViewSizeRatio = isTablet ? 1.5f : 0f;
                    // On tablets the preview image is 1.5 times the cell's layout-param width; on
                    // phones the ratio is 0, so the expression reduces to the cell's measured
                    // width.
                    int stickerImageViewSize = isTablet ?
                            (int)(v.getLayoutParams().width * stickerImageViewSizeRatio) : Math.round(v.getWidth() - DeviceUtil.dp2px(getContext(), 2) * stickerImageViewSizeRatio);
                    imgPreview.getLayoutParams().width = stickerImageViewSize;
                    imgPreview.getLayoutParams().height = stickerImageViewSize;
                    try {
                        GenericDrawable genericDrawable = new GenericDrawable(getContext());
                        genericDrawable.decodeFile(new File(s));
                        // GIF stickers decode to an AnimationDrawable, which is started before
                        // being shown so the preview plays; other drawables are set as they are.
                        if (genericDrawable.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable mAnimationGif = (AnimationDrawable) genericDrawable.getDrawable();
                            mAnimationGif.start();
                            imgPreview.setImageDrawable(mAnimationGif);
                        } else {
                            imgPreview.setImageDrawable(genericDrawable.getDrawable());
                        }
                    }
                    catch (Exception e) {
                        // A decoding failure is only logged; the popup is still shown with
                        // whatever image it held before.
                        Log.e("StickerStoreFragment","exception: ",e);
                    }
                    // showAsDropDown places the popup below its anchor, so lifting it by its own
                    // height plus the cell's height puts it directly above the cell. The x offset
                    // centres it: a 150 px popup over a 100 px cell shifts left by 25 px.
                    int offsetPopupY = Math.round(-(popupHeight + v.getHeight()));
                    int offsetPopupX = Math.round(-(popupWidth - v.getWidth()) / 2f);
                    popupSticker.showAsDropDown(v, offsetPopupX, offsetPopupY);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers == null ? 0 : stickers.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView sticker;

            public ViewHolder(View itemView) {
                super(itemView);
                sticker = (ImageView) itemView.findViewById(R.id.imgSticker);
            }
        }
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_sticker_store_preview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbar = (Toolbar)getView().findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null && toolbar != null) {
            toolbar.setTitle(R.string.xd_redeem_store_title);
            toolbar.setNavigationIcon(R.drawable.btn_back);
            toolbar.setNavigationOnClickListener(mNavigationOnClickListener);
        }

        // If no store item is found, the method returns before the list, the price text and
        // popupView are set up, leaving the grid empty.
        TStickerStoreItem item = StickerManager.getStickerByItemId(getContext(), "1");
        if (item == null) return;
        imgItem = (ImageView)getView().findViewById(R.id.imgItem);
        TextView tvItemName = (TextView)getView().findViewById(R.id.tvItemName);
        TextView tvItemDescription = (TextView) getView().findViewById(R.id.tvItemDescription);
        itemPrice = (TextView)getView().findViewById(R.id.tvItemPrice);
        Button btnPurchase = (Button)getView().findViewById(R.id.btnPurchase);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        list = (RecyclerView) getView().findViewById(R.id.list);
        // Inflated without a parent because it becomes the popup's content rather than part of
        // this fragment's layout.
        popupView = inflater.inflate(R.layout.cell_sticker_long_click, null);

        itemPrice.setText("???");
        adapter = new ItemAdapter(item.getIcons());
        // Four columns; the same span count is passed as the first argument of the spacing
        // decoration.
        layoutManager = new GridLayoutManager(getContext(), 4);
        list.setHasFixedSize(true);
        list.addItemDecoration(new GridSpacingItemDecoration(4, 48, false));
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The whole hosting activity is finished rather than this fragment being popped, and
            // the app badge is cleared afterwards.
            ActivityCompat.finishAfterTransition(StickerStoreFragment.this.getLifecycleActivity());
            MyInfoManager.getInstance(getLifecycleActivity()).clearAppBadge();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_store, container, false);
    }
}

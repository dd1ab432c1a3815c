/*
 * Shows one redeem-store item's details, its price, its purchase and gift buttons and a grid of
 * its stickers, acting as the view half of a presenter contract. The redeem id and analytics
 * source arrive as arguments and are read in onViewCreated, or replaced from saved state in
 * onViewStateRestored. onResume then builds the presenter if none was set and starts it, and the
 * presenter answers through showItem, the error methods and setLoadingIndicator. A confirmed
 * purchase asks the presenter to redeem. On success a smilies config sync starts emoticon
 * downloads, and a finished DownloadStatus event ends the loading state and posts refresh events.
 * Every sticker cell shares one StickerPreviewListener that holds the long-press preview state.
 */
package soldelia.forum.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TConfigSmiliesWrapper;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TRedeemStoreDetails;
import soldelia.forum.dto.TSmiley;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.keyboard.Emoticons;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.ui.simple_webview.EmoticonManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSmiliesManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

/**
 * Acts as both the presenter's view and the click handler for the purchase and gift buttons, which
 * are the only views given this listener.
 */
public class RedeemDetailFragment extends BaseFragment implements RedeemItemDetailContract.View, View.OnClickListener {
    public final static String TAG = RedeemDetailFragment.class.getSimpleName();
    /**
     * Used as the argument and saved-state key for the id, and also as the extra key when the
     * parcelled item details are sent to RedeemBuddyActivity.
     */
    public final static String KEY_REDEEM_ID = "redeem_id";
    public final static String KEY_GA_FROM = "ga_form";

    /**
     * Compared with the item's redeem status in showItem to pick the purchase button's state.
     */
    public final static String STATUS_OPEN = "OPEN";
    public final static String STATUS_COMINGSOON = "COMINGSOON";
    public final static String STATUS_REDEEMED = "REDEEMED";

    public RedeemItemDetailContract.Presenter mPresenter;

    public String redeemId;
    public String ga_from;

    public View container;
    public ImageView imgItem;
    public TextView itemName;
    public TextView itemDescription;
    public TextView itemPrice;
    public TextView btnPurchase;
    public TextView btnGift;
    public RecyclerView list;
    public ImageView imgCoin;
    public ProgressDialog progressDialog;

    public ItemAdapter adapter;
    /**
     * Stays -1 until onCreate reads the sticker_preview_size resource, so it must be set before
     * the adapter and the preview popup use it as a Glide override size.
     */
    public int BITMAP_SIZE = -1;

    /**
     * Inflated in onCreateView and used as the content of the preview PopupWindow, which
     * StickerPreviewListener creates once and then keeps.
     */
    public View popupView;
    /**
     * Created in onAttach, which runs before onCreate, so the adapter built in onCreate always
     * receives a non-null listener.
     */
    public OnItemTouchListener onItemTouchListener;

    /**
     * Null until showItem runs; the gift flow reads its credit, and the gift button only gets its
     * click listener inside showItem.
     */
    public TRedeemStoreDetails itemDetails;

    public static RedeemDetailFragment newInstance(String redeemId, String ga_from) {
        RedeemDetailFragment fragment = new RedeemDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_REDEEM_ID, redeemId);
        args.putString(KEY_GA_FROM, ga_from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set up list
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);

        list.setHasFixedSize(true);
        // Spacing 48 with includeEdge false gives gaps only between cells, never at the outer
        // edges of the grid.
        list.addItemDecoration(new GridSpacingItemDecoration(4, 48, false));
        list.setLayoutManager(gridLayoutManager);
        list.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        if (onItemTouchListener == null)
            onItemTouchListener = new StickerPreviewListener(this);
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        if (isActive() && getView() != null) {
            if (!MemberManager.getInstance(getLifecycleActivity().getApplicationContext()).isLogin()) {
                AppUtil.showDlg(getContext(), getString(R.string.xd_redeem_store_guest_login));
            } else {
                switch (v.getId()) {
                    case R.id.btnPurchase:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getString(R.string.xd_redeem_store_confirm_purchase));
                        builder.setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The presenter performs the redeem and later calls
                                // showRedeemCompleted or showRedeemError.
                                mPresenter.redeemItem();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.xd_general_cancel), null);
                        AlertDialog dlg = builder.create();
                        dlg.show();

                        // Logged as soon as the confirmation dialog opens, before the user
                        // confirms or cancels.
                        GAHelper.log_click_on_redeem_store_item_purchased(getContext(), redeemId, getScreenName(), ga_from);
                        break;

                    case R.id.btnGift:
                        // The wait dialog covers the member reload and is dismissed inside the
                        // callback.
                        final Dialog waitDialog = AppUtil.showWaitDialog(getLifecycleActivity());
                        waitDialog.show();
                        MyInfoManager mgr = MyInfoManager.getInstance(getContext());
                        mgr.reload(getContext(), new MyInfoManager.Callbacks() {
                            @Override
                            public void onSyncDone(boolean isSuccess, TMemberWrapper member, VolleyError error) {
                                // The reload may finish after the fragment has left the screen, so
                                // views and dialogs are touched only while it is still added.
                                if (getView() != null && isAdded()) {
                                    waitDialog.dismiss();
                                    if (member != null && member.getMember() != null && member.getMember().getExtcredits2() != null) {
                                        // Both values are parsed with Integer.parseInt, so they
                                        // must be numeric strings or a NumberFormatException is
                                        // thrown. For example, with credit "100", a balance of
                                        // "120" continues the gift flow, while "80" opens the
                                        // rewarded-video screen.
                                        int credit = Integer.parseInt(itemDetails.getCredit());
                                        if (Integer.parseInt(member.getMember().getExtcredits2()) >= credit) {
                                            // Assumes the host activity is a RedeemStoreActivity;
                                            // any other host fails this cast.
                                            String targetId = ((RedeemStoreActivity) getLifecycleActivity()).getTargetUid();
                                            String targetName = ((RedeemStoreActivity) getLifecycleActivity()).getTargetName();

                                            // With a preset recipient, the gift dialog opens
                                            // directly and is logged with source "user_profile";
                                            // otherwise the user picks a buddy in
                                            // RedeemBuddyActivity, logged as "item_detail".
                                            if (targetId != null && targetName != null) {
                                                TBuddy buddy = new TBuddy();
                                                buddy.setUid(targetId);
                                                buddy.setUsername(targetName);

                                                DialogFragment dlgDonate = RedeemGiftDialog.newInstance(buddy, itemDetails);
                                                dlgDonate.show(getFragmentManager(), dlgDonate.getClass().getName());

                                                GAHelper.log_click_on_redeem_store_send_gift(getContext(), redeemId, getScreenName(), "user_profile");
                                            } else {
                                                Intent intent = new Intent(getLifecycleActivity(), RedeemBuddyActivity.class);
                                                Bundle b = new Bundle();
                                                b.putParcelable(KEY_REDEEM_ID, itemDetails);
                                                intent.putExtras(b);
                                                startActivity(intent);

                                                GAHelper.log_click_on_redeem_store_send_gift(getContext(), redeemId, getScreenName(), "item_detail");
                                            }
                                        } else {
                                            // A balance below the item's credit offers a rewarded
                                            // video, with a not-enough-coins message.
                                            NaviManager.viewRewardedVideo(getLifecycleActivity(), getString(R.string.xd_redeem_store_not_enough_coins));
                                        }
                                    } else {
                                        // A reload with no member or no extcredits2 value falls
                                        // back to a generic status message.
                                        AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_general_unknownStatus));
                                    }
                                }
                            }
                        }, TAG);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the adapter is built because the adapter keeps this value as its fixed
        // preview size.
        BITMAP_SIZE = getResources().getInteger(R.integer.sticker_preview_size);
        // Starts with an empty list; showItem swaps in the item's smileys.
        adapter = new ItemAdapter(getContext(), new ArrayList<TSmiley>(0), onItemTouchListener, BITMAP_SIZE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_redeem_detail, container, false);
        // A new popupView is inflated each time the view is created, but an existing popup keeps
        // the one it was first built with.
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.cell_sticker_long_click, null);

        this.container = root.findViewById(R.id.container);
        imgItem = (ImageView) root.findViewById(R.id.imgItem);
        itemName = (TextView) root.findViewById(R.id.tvItemName);
        itemDescription = (TextView) root.findViewById(R.id.tvItemDescription);
        itemPrice = (TextView) root.findViewById(R.id.tvItemPrice);
        btnPurchase = (TextView) root.findViewById(R.id.btnPurchase);
        btnGift = (TextView) root.findViewById(R.id.btnGift);
        list = (RecyclerView) root.findViewById(R.id.list);
        imgCoin = (ImageView) root.findViewById(R.id.imgCoin);

        // Built here once per view; setLoadingIndicator rebuilds it if it is ever null.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.xd_general_loading));
        return root;
    }

    /**
     * Removing the sticky copy stops the same status from being delivered again. Only a finished
     * download clears the loading state set in showRedeemCompleted, reloads emoticons and posts
     * sticky events so the quick-reply menu and the coin display refresh.
     */
    public void onEventMainThread(RedeemStoreFragment.DownloadStatus status) {
        EventBus.getDefault().removeStickyEvent(status);
        if (status.finished) {
            setLoadingIndicator(false);
            Emoticons.reload(getContext());
            // Redeem quick reply items has been updated, so we need to reload quick reply menu items.
            EventBus.getDefault().postSticky(new PostListFragment.ReloadQuickReplyEvent());
            EventBus.getDefault().postSticky(new RedeemStoreFragment.CoinUpdateEvent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A presenter passed through setPresenter is kept; otherwise one is built from redeemId.
        // redeemId is already set by onViewCreated or onViewStateRestored, because both run before
        // onResume.
        if (mPresenter == null)
            mPresenter = new RedeemItemDetailPresenter(redeemId, this);

        // Called on every resume, not only the first.
        mPresenter.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onViewStateRestored can bring the id and source back after the fragment is
        // recreated.
        outState.putString(
                KEY_REDEEM_ID, redeemId);
        outState.putString(
                KEY_GA_FROM, ga_from);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments contain the item to show and the GA source
        Bundle args = getArguments();
        // Without arguments both fields stay null unless saved state supplies them.
        if (args != null) {
            redeemId = args.getString(KEY_REDEEM_ID);
            ga_from = args.getString(KEY_GA_FROM);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // If there is a state to restore, restore the item and GA source.
        if (savedInstanceState != null) {
            redeemId = savedInstanceState.getString(KEY_REDEEM_ID);
            ga_from = savedInstanceState.getString(KEY_GA_FROM);
        }
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        // With no view there is nothing to cover, so the call is ignored.
        if (getView() == null)
            return;

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.xd_general_loading));
        }

        if (active && !progressDialog.isShowing())
            progressDialog.show();
        else
            progressDialog.dismiss();
    }

    @Override
    public void showItem(TRedeemStoreDetails item) {
        // Kept for the gift flow, which reads the item's credit and passes the item on.
        this.itemDetails = item;
        container.setVisibility(View.VISIBLE);
        imgCoin.setVisibility(View.VISIBLE);
        imgCoin.setImageDrawable(ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.store_coin));

        itemName.setText(item.getName());
        itemDescription.setText(item.getDescription());
        itemPrice.setText(item.getCredit());

        // DiskCacheStrategy.RESULT caches the decoded, transformed image rather than the source
        // file.
        Glide.with(getContext()).load(item.getCoverImage()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(new GlideDrawableImageViewTarget(imgItem, 0) {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                super.onResourceReady(drawable, anim);
                drawable.stop(); // Keep the GIF still
            }
        });

        // Only personal items show the purchase button. OPEN and not yet redeemed makes it active.
        // Redeemed is checked before COMINGSOON, so an OPEN item that is already redeemed shows
        // the disabled redeemed state. Any other status hides the button.
        String redeemStatus = item.getRedeemStatus();
        if (item.isPersonal()) {
            if (redeemStatus.equals(STATUS_OPEN) && !item.isRedeeemed()) {
                btnPurchase.setText(getString(R.string.xd_redeem_store_item_status_open));
                btnPurchase.setBackgroundResource(R.drawable.redeem_button_confirm_bg);
                btnPurchase.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                btnPurchase.setEnabled(true);
                btnPurchase.setOnClickListener(this);
            } else if (item.isRedeeemed()) {
                btnPurchase.setText(getString(R.string.xd_redeem_store_item_status_redeemed));
                btnPurchase.setBackgroundResource(R.drawable.redeem_button_bg);
                btnPurchase.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                btnPurchase.setEnabled(false);
            } else if (redeemStatus.equals(STATUS_COMINGSOON)) {
                btnPurchase.setText(getString(R.string.xd_redeem_store_item_status_coming_soon));
                btnPurchase.setBackgroundResource(R.drawable.redeem_button_bg);
                btnPurchase.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grey));
                btnPurchase.setEnabled(false);
            } else {
                btnPurchase.setVisibility(View.GONE);
            }
        } else {
            btnPurchase.setVisibility(View.GONE);
        }

        // The gift click listener is attached only here, so gifting is possible only after an item
        // has loaded and allows donation.
        if (item.canDonate()) {
            btnGift.setOnClickListener(this);
            btnGift.setVisibility(View.VISIBLE);
        } else {
            btnGift.setVisibility(View.GONE);
        }

        // The adapter reads this list directly, so replacing it and notifying redraws the whole
        // grid.
        adapter.smileys = item.getSmileys();
        adapter.notifyDataSetChanged();

        GAHelper.log_redeem_store_detail_view(getContext(), item.getRedeemId());
    }

    @Override
    public void showLoadingItemsError(String error) {
        // A null error message falls back to the generic no-data text.
        AppUtil.showDlg(getLifecycleActivity(),
                error == null ? getString(R.string.xd_general_noData) : error);
    }

    @Override
    public void showNoItems() {
        AppUtil.showDlg(getLifecycleActivity(),
                getString(R.string.xd_redeem_store_no_item));
    }

    @Override
    public void showRedeemCompleted() {
        btnPurchase.setText(getString(R.string.xd_redeem_store_item_status_redeemed));
        btnPurchase.setBackgroundResource(R.drawable.redeem_button_bg);
        btnPurchase.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        btnPurchase.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.xd_redeem_store_redeem_item_succeed));
        builder.setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLoadingIndicator(true);
                ConfigSmiliesManager.sync(getContext(), callbacks);
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    @Override
    public void showRedeemError(NWServiceStatusError e) {
        // The server code "redeem_credit_not_enough" opens the rewarded-video screen with the
        // server's message; other codes show the message in a dialog; with no status at all, the
        // generic no-data text is shown.
        if (e != null && e.getTstatus() != null) {
            if (e.getTstatus() != null && e.getTstatus().getCode().equals("redeem_credit_not_enough")) {
                NaviManager.viewRewardedVideo(getLifecycleActivity(), e.getTstatus().getMessage());
            } else {
                AppUtil.showDlg(getLifecycleActivity(), e.getTstatus().getMessage());
            }
        } else {
            AppUtil.showDlg(getLifecycleActivity(),
                    getString(R.string.xd_general_noData));
        }
    }

    @Override
    public void setPresenter(@NonNull RedeemItemDetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_sticker_store_preview);
    }

    /**
     * On failure this ends loading and shows the error, or a generic status if there is none. On
     * success it starts downloading every configured smiley and leaves the indicator for
     * onEventMainThread(DownloadStatus) to clear.
     */
    public ConfigSmiliesManager.Callbacks callbacks = new ConfigSmiliesManager.Callbacks() {
        @Override
        public void onConfigSmiliesFinished(boolean isSuccess, TConfigSmiliesWrapper config, VolleyError error) {
            if (isActive() && getView() != null) {
                if (!isSuccess || config == null) {
                    setLoadingIndicator(false);
                    AppUtil.showDlg(getContext(), error == null ? getString(R.string.xd_general_unknownStatus) : error.getMessage());
                } else {
                    // To download the emoticons immediately.
                    EmoticonManager.downloadEmoticon(getContext(), ConfigSmiliesManager.getAllSmiliesList(getContext()));
                }
            }
        }
    };

    /**
     * Splits one spacing value across the columns so every cell loses the same total width and the
     * columns stay equal.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is the adapter position modulo spanCount; with 4 spans, position 6 is
            // column 2 of the second row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // The edge variant adds spacing at both outer sides. With spacing 48 and 4 spans,
                // column 0 gets left 48 and right 12, and column 3 gets left 12 and right 48, so
                // each cell loses 60 in total.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spacing 48 and 4 spans, the left and right offsets are 0/36, 12/24, 24/12
                // and 36/0. Each pair of neighbours adds up to a 48 gap (36 + 12), and the outer
                // edges get 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get top spacing here, so the first row sits flush with
                // the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Holds the context weakly. It binds a still image for each sticker and attaches a touch
     * handler that drives the long-press preview through the shared listener.
     */
    public static class ItemAdapter extends RecyclerView.Adapter {
        public final WeakReference<Context> context;
        public final OnItemTouchListener listener;
        public final int previewSize;

        /**
         * Replaced from outside by showItem; a null list counts as zero items.
         */
        public List<TSmiley> smileys;

        public ItemAdapter(Context context, List<TSmiley> list, OnItemTouchListener listener, int previewSize) {
            this.context = new WeakReference<>(context);
            this.smileys = list;
            this.listener = listener;
            this.previewSize = previewSize;
        }

        @Override
        public int getItemCount() {
            return smileys == null ? 0 : smileys.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            final TSmiley smiley = smileys.get(i);
            // A null entry hides its cell instead of binding it.
            if (smiley == null) {
                viewHolder.itemView.setVisibility(View.GONE);
                return;
            }

            // The override makes Glide decode each sticker at the square previewSize, which keeps
            // memory per cell bounded.
            Glide.with(context.get()).load(smiley.getUrl()).crossFade().override(previewSize, previewSize).diskCacheStrategy(DiskCacheStrategy.RESULT).into(new GlideDrawableImageViewTarget(holder.sticker, 0) {
                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                    super.onResourceReady(drawable, anim);
                    drawable.stop(); // Keep the GIF still
                }
            });

            holder.sticker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    if (listener != null) {
                        final String url = smiley.getUrl();
                        // The listener must be a StickerPreviewListener; the interface has no
                        // methods, so all preview state is reached through this cast.
                        final StickerPreviewListener previewListener = (StickerPreviewListener) listener;
                        // The popup size is computed on the first touch only. With a 100 px
                        // sticker, the width is 200; if store_preview reports 400x300 bounds, the
                        // height is round(200 * 300 / 400) = 150. inJustDecodeBounds reads only
                        // the size and allocates no bitmap.
                        if (previewListener.popupWidth == 0 || previewListener.popupHeight == 0) {
                            // Popup is twice the sticker width, height follows the preview background's aspect ratio
                            previewListener.popupWidth = Math.round(v.getWidth() * 2.0f);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeResource(previewListener.fragment.getContext().getResources(), R.drawable.store_preview, options);
                            previewListener.popupHeight = Math.round((float) previewListener.popupWidth * options.outHeight / options.outWidth);
                        }
                        PopupWindow popupSticker;
                        switch (event.getAction()) {
                            // The delayed check shows the preview only if 200 ms pass with no
                            // move, up or cancel, since each of those sets isMoved.
                            case MotionEvent.ACTION_DOWN:
                                previewListener.isMoved = false;
                                // Show the preview on a long press
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!previewListener.isMoved) {
                                            PopupWindow popup = previewListener.popupSticker;
                                            if (popup == null || !popup.isShowing()) {
                                                previewListener.showEmoPreview(v, url);
                                            }
                                        }
                                    }
                                }, 200L);
                                previewListener.timeTouchDown = System.currentTimeMillis();
                                break;
                            // Movement within 200 ms of the press counts as scrolling and
                            // dismisses any popup. After 200 ms the press is treated as held, and
                            // the preview is shown for this cell if it is not already open.
                            case MotionEvent.ACTION_MOVE:
                                previewListener.isMoved = true;
                                popupSticker = previewListener.popupSticker;
                                if (System.currentTimeMillis() - previewListener.timeTouchDown >= 200L) {
                                    if (popupSticker == null || !popupSticker.isShowing()) {
                                        previewListener.showEmoPreview(v, url);
                                    }
                                } else if (popupSticker != null) {
                                    popupSticker.dismiss();
                                }
                                break;
                            // Setting isMoved also stops a pending delayed show from opening the
                            // popup after the finger has lifted.
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                previewListener.isMoved = true;
                                popupSticker = previewListener.popupSticker;
                                if (popupSticker != null) {
                                    popupSticker.dismiss();
                                }
                                break;
                            default:
                                break;
                        }
                        // Consuming every event keeps the later MOVE and UP events coming to this
                        // cell; without a listener the cell does not consume events.
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context.get()).inflate(R.layout.cell_sticker, viewGroup, false);
            return new ViewHolder(view);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public final ImageView sticker;

            public ViewHolder(View itemView) {
                super(itemView);
                sticker = (ImageView) itemView.findViewById(R.id.imgSticker);
            }
        }
    }

    /**
     * A marker type with no methods; the adapter casts it to StickerPreviewListener to reach the
     * preview state.
     */
    public interface OnItemTouchListener {

    }

    /**
     * Handles a finished rewarded video by removing the sticky event and asking the server to add
     * the reward. The request is tagged "videoad" and sends the event's hash.
     */
    public void onEventMainThread(RedeemStoreFragment.RewardedVideoCompleted msg) {
        EventBus.getDefault().removeStickyEvent(msg);

        GAHelper.log_rewarded_video_reward_item(getContext());

        TPhoneService service = TPhoneService.newInstance(getLifecycleActivity().getApplicationContext());
        service.rewardAdd(new Response.Listener() {
            @Override
            public void onResponse(@Nullable Object response) {
                TStatusWrapper wrapper = (TStatusWrapper) response;
                // The response is ignored if the fragment has detached or no status came back.
                if (isAdded() && wrapper != null && wrapper.getStatus() != null) {
                    if (!wrapper.getStatus().isSuccess()) {
                        AppUtil.showDlg(getLifecycleActivity(), TUtil.Null2Str(wrapper.getStatus().getMessage()));
                    } else {
                        // Saved only on success, and followed by a member reload so the cached
                        // coin balance catches up.
                        msg.adConfig.save(getLifecycleActivity().getApplicationContext());

                        // Refresh member info so the coin balance is updated
                        MyInfoManager mgr = MyInfoManager.getInstance(getLifecycleActivity().getApplicationContext());
                        mgr.reload(getContext(), null, TAG);

                        AppUtil.showDlg(getLifecycleActivity(), TUtil.Null2Str(wrapper.getStatus().getMessage()));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(@Nullable VolleyError error) {
                if (!isAdded())
                    return;
                // The default failure text is replaced by the server's status message when the
                // error carries one.
                String message = getString(R.string.xd_redeem_store_coin_add_failure);
                if (error instanceof NWServiceStatusError) {
                    NWServiceStatusError statusError = (NWServiceStatusError) error;
                    TStatus status = statusError.getTstatus();
                    if (status != null && status.getMessage() != null)
                        message = status.getMessage();
                }
                AppUtil.showDlg(getLifecycleActivity(), message);
            }
        }, "videoad",
                msg.hash);
    }
}

/*
 * Binds a list of redeem store items into a RecyclerView. Each row shows the credit cost with
 * grouped digits, the item name, a cover image loaded through Glide, and a status label picked
 * from the item's status and redeemed flag. onCreateViewHolder inflates the rows. Each ViewHolder
 * forwards clicks on its item view to the shared click listener with the row's adapter position.
 * The item list is a public field that callers fill or replace; the adapter only reads it.
 */
package soldelia.forum.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import soldelia.forum.dto.TRedeemStoreTypeItem;

import unnamed.ForumHelper;

public class RedeemStoreRecyclerViewAdapter extends RecyclerView.Adapter {
    public final RedeemStoreBaseListFragment.OnItemClickListener listener;
    /**
     * Starts empty, so getItemCount returns 0 until a caller supplies items.
     */
    public List<TRedeemStoreTypeItem> mStoreItems = new ArrayList<>(0);

    public RedeemStoreRecyclerViewAdapter(@NonNull RedeemStoreBaseListFragment.OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return mStoreItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        TRedeemStoreTypeItem item = mStoreItems.get(position);
        // The credit arrives as a string and is parsed to a long, so a null or non-numeric value
        // makes parseLong throw. Formatting with "%,d" in the default locale groups the digits;
        // for example "12500" becomes 12,500 in an English locale.
        long credits = Long.parseLong(item.getCredit());
        vh.coin.setText(String.format(Locale.getDefault(), "%,d", credits));
        vh.name.setText(item.getName());
        // DiskCacheStrategy.RESULT keeps the decoded, transformed image on disk rather than the
        // source data.
        Glide.with(vh.view.getContext())
                .load(item.getCoverImage())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new GlideDrawableImageViewTarget(vh.icon, 0){
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                        super.onResourceReady(drawable, anim);
                        drawable.stop();
                    }
                });

        String status = item.getStatus();

        // An open, unredeemed item hides the label; INVISIBLE keeps its space in the layout. A
        // redeemed item shows the grey label whatever its status, and a coming-soon item shows the
        // orange one. Any other status passes through without touching the label.
        if (status.equals("OPEN") && !item.isRedeemed()) {
            vh.status.setVisibility(View.INVISIBLE);
        } else if (item.isRedeemed()) {
            vh.status.setVisibility(View.VISIBLE);
            vh.status.setText("已換領");
            vh.status.setTextColor(ContextCompat.getColor(vh.view.getContext(), R.color.text_grey));
        } else if (status.equals("COMINGSOON")) {
            vh.status.setVisibility(View.VISIBLE);
            vh.status.setText("快將推出");
            vh.status.setTextColor(ContextCompat.getColor(vh.view.getContext(), R.color.text_orange));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ForumHelper.inflateView(parent, R.layout.fragment_redeem_list_item, parent, false);
        return new ViewHolder(itemView, listener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View view;
        public final ImageView icon;
        public final TextView coin, name, status;
        public final RedeemStoreBaseListFragment.OnItemClickListener listener;

        public ViewHolder(@NonNull View itemView, @NonNull RedeemStoreBaseListFragment.OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            // All child views are looked up under the R.id.item view, which is also the click
            // target.
            this.view = itemView.findViewById(R.id.item);
            this.coin = this.view.findViewById(R.id.tvCoin);
            this.name = this.view.findViewById(R.id.tvStickName);
            this.status = this.view.findViewById(R.id.btnStatus);
            this.icon = this.view.findViewById(R.id.imgSticker);

            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, which is
            // RecyclerView.NO_POSITION (-1) while the row is being removed. The listener receives
            // it unchecked.
            listener.OnCardViewClick(getAdapterPosition());
        }
    }
}

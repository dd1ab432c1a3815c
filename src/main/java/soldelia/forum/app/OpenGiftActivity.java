/*
 * Shows a received gift being opened. onCreate reads a redeem id from the intent extras, shows a
 * spinner and asks the phone service to redeem it. The success listener keeps the first returned
 * gift and calls openGift, which shows the box, loads the cover image and fades in the gift name,
 * the receiver and the message. For a gift not opened yet, openGift also sends a call to mark it
 * opened and ignores the result. A missing id, an empty result or an error ends the activity with
 * a dialog or a toast.
 */
package soldelia.forum.app;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.Locale;

import soldelia.forum.dto.TGiftWrapper;
import soldelia.forum.dto.TNonOpenGift;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;
import soldelia.ui.Util;

public class OpenGiftActivity extends BaseFragmentActivity {

    /**
     * Extras key for the redeem id; without it the activity shows a failure dialog and finishes at
     * once.
     */
    public static final String KEY_REDEEM_ID = "redeem_id";
    public ProgressBar progressBar;
    public TextView btnConfirm;
    public View llBoxContainer;
    public View giftContainer;
    public ImageView imgBox;
    public ImageView imgGift;
    public TextView tvGiftName;
    public TextView tvUsername;
    public TextView tvMessage;
    /**
     * Kept for the later open call and the analytics events.
     */
    public String redeemId;
    /**
     * Set by the success listener before openGift runs; openGift reads it without a null check.
     */
    public TNonOpenGift gift;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // Covers both a missing extras bundle and a bundle that lacks the id.
        if (args == null || !args.containsKey(KEY_REDEEM_ID)) {
            AppUtil.showDlg(getParent(), getString(R.string.xd_general_fail));
            finish();
        } else {
            setContentView(R.layout.activity_open_gift);
            llBoxContainer = findViewById(R.id.llBoxContainer);
            giftContainer = findViewById(R.id.giftContainer);
            progressBar = (ProgressBar) findViewById(R.id.progressView);
            btnConfirm = (TextView) findViewById(R.id.btnConfirm);
            imgBox = (ImageView) findViewById(R.id.imgBox);
            imgGift = (ImageView) findViewById(R.id.imgGift);
            tvGiftName = (TextView) findViewById(R.id.tvGiftName);
            tvUsername = (TextView) findViewById(R.id.tvUsername);
            tvMessage = (TextView) findViewById(R.id.tvMessage);
            // The box and the confirm button stay hidden and the spinner spins until the redeem
            // response arrives.
            llBoxContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.GONE);
            redeemId = args.getString(KEY_REDEEM_ID);
            TPhoneService.newInstance(getApplicationContext())
                    .redeemGifts(getSuccessListener(), getErrorListener(), redeemId);
            GAHelper.log_open_gift_screen_view(this, redeemId);
        }
    }

    public Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // A null error gives the no-data message. An NWServiceStatusError supplies the
                // server's own status message, and any other error shows the generic failure text.
                // Every branch closes the screen.
                if (error == null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.xd_general_noData), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    String message = getString(R.string.xd_general_fail);
                    if (error instanceof NWServiceStatusError) {
                        message = ((NWServiceStatusError) error).getTstatus().getMessage();
                    }
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
    }

    public Response.Listener<TGiftWrapper> getSuccessListener() {
        return new Response.Listener<TGiftWrapper>() {
            @Override
            public void onResponse(TGiftWrapper response) {
                progressBar.setVisibility(View.GONE);
                // Success needs a response, a success status and at least one gift. Only the first
                // gift is shown, so a list of three displays index 0.
                if (response != null && response.getStatus() != null && response.getStatus().isSuccess()
                        && response.getGifts() != null && !response.getGifts().isEmpty()) {
                    gift = response.getGifts().get(0);
                    progressBar.setVisibility(View.GONE);
                    // The view argument is never read, so null is passed. A screen already
                    // destroyed (left before the answer came) is not filled.
                    if (!isDestroyed()) {
                        openGift(null);
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.xd_general_noData), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
    }

    public void close(View view) {
        finish();
    }

    /**
     * The view argument is not read. Removing the container's click listener stops a second tap
     * from running the opening again.
     */
    public void openGift(View view) {
        llBoxContainer.setVisibility(View.VISIBLE);
        giftContainer.setOnClickListener(null);
        imgBox.setImageResource(R.drawable.store_receive_gift_open);
        imgGift.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(gift.getCoverImage())
                .into(new GlideDrawableImageViewTarget(imgGift, 0) {
                    public void onResourceReady(GlideDrawable resource,
                            GlideAnimation<? super GlideDrawable> animator) {
                        super.onResourceReady(resource, animator);
                        resource.stop();
                    }
                });
        // Fading from 0 to 1 to 0 to 1 over 1000 ms makes the gift blink once; each leg lasts
        // about 333 ms.
        ObjectAnimator.ofFloat(imgGift, View.ALPHA, 0.0f, 1.0f, 0.0f, 1.0f).setDuration(
                1000).start();
        tvGiftName.setTextColor(ContextCompat.getColor(getApplicationContext(),
                R.color.textGiftGet));
        tvGiftName.setTextSize(Util.convertDipToPx(getApplication(), 6));
        tvGiftName.setText(String.format(Locale.getDefault(),
                getString(R.string.xd_redeem_store_gift_get), gift.getName()));
        // The name fades in over 500 ms, at the same time as the gift's blink.
        ObjectAnimator.ofFloat(tvGiftName, View.ALPHA, 0.0f, 1.0f).setDuration(500).start();
        tvUsername.setText(String.format(Locale.getDefault(),
                getString(R.string.xd_redeem_store_receiver_name), gift.getUsername()));
        tvUsername.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(TUtil.Null2Str(gift.getMessage()));
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setBackgroundResource(R.drawable.bg_round_pink);
        btnConfirm.setText(getString(R.string.xd_general_confirm));
        // Only an unopened gift is marked as opened on the server; the null listeners mean that
        // call's result is not handled here.
        if (!gift.isOpened()) {
            TPhoneService.newInstance(getApplicationContext())
                    .redeemOpenGift(null, null, redeemId);
        }
        // Logged on every call to openGift, whether or not the gift was already opened.
        GAHelper.log_click_on_open_gift(this, redeemId);
    }
}

/*
 * A confirmation dialog naming the item and the member who receives it, built from the arguments
 * newInstance sets, so it can be rebuilt on recreation. Confirm calls the static sendGift with the
 * hosting activity. sendGift shows a wait dialog and asks the server to donate the item to the
 * member. On success it reloads the member info, posts a sticky coin update and finishes the
 * activity when it is a RedeemBuddyActivity.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TRedeemStoreDetails;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.MyInfoManager;

/**
 * Asks to send a store item to a member as a gift, and sends it on confirm. The gift costs the
 * item's price in coins, so the member info and the store's coin count are refreshed after it.
 * A RedeemBuddyActivity that picked the member closes once the gift is sent.
 */
public class RedeemGiftDialog extends DialogFragment {
    public static final String TAG = RedeemGiftDialog.class.getSimpleName();
    public static final String ARGS_BUDDY = "ARGS_BUDDY";
    public static final String ARGS_ITEM = "ARGS_ITEM";

    public static RedeemGiftDialog newInstance(TBuddy buddy, TRedeemStoreDetails item) {
        RedeemGiftDialog dialog = new RedeemGiftDialog();
        Bundle args = new Bundle();
        // The member goes in as Serializable and the item as Parcelable; onCreateDialog reads them
        // back by the same keys.
        args.putSerializable(ARGS_BUDDY, buddy);
        args.putParcelable(ARGS_ITEM, item);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TBuddy buddy = (TBuddy) requireArguments().getSerializable(ARGS_BUDDY);
        final TRedeemStoreDetails item = requireArguments().getParcelable(ARGS_ITEM);

        return new AlertDialog.Builder(requireActivity())
                .setTitle(item.getName())
                .setMessage(String.format(Locale.getDefault(), getString(R.string.xd_redeem_store_receiver_name), buddy.getUsername()))
                .setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // requireActivity is read at tap time, while the dialog is still attached.
                        sendGift(requireActivity(), buddy, item);
                    }
                })
                .setNegativeButton(R.string.xd_general_cancel, null)
                .create();
    }

    /**
     * The dialog is gone by the time the answer comes, so the answer goes to the activity.
     */
    public static void sendGift(final Activity activity, TBuddy buddy, TRedeemStoreDetails item) {
        // The wait dialog stays up until either callback closes it.
        AppUtil.showWaitDialog(activity);
        TPhoneService.newInstance(TAG).redeemDonate(new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper response) {
                AppUtil.closeWaitDialog();
                AppUtil.toastStatusMsg(activity.getApplicationContext(), response);
                MyInfoManager.getInstance(activity.getApplicationContext()).reload(activity.getApplicationContext(), null, TAG);
                // Posted sticky so that a store fragment that registers later still gets the coin
                // update.
                EventBus.getDefault().postSticky(new RedeemStoreFragment.CoinUpdateEvent());
                // Only the member picker closes; other hosts stay open after the toast.
                if (activity instanceof RedeemBuddyActivity) {
                    activity.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is refreshed and the host stays open.
                AppUtil.closeWaitDialog();
                AppUtil.showSimpleErrorDialog(activity, error);
            }
        }, item.getRedeemId(), buddy.getUid());
    }
}

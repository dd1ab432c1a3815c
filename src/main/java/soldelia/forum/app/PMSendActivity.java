/*
 * Hosts PMSendFragment, built from the launching intent, and routes results from screens it
 * started through EventBus. A successful 551 with a picked-buddy list is posted sticky as
 * ActionAddBuddyMsg. Successful 201 or 210 results schedule a menu update, then re-post any
 * "actionMsg" object carried in the result. Any other result goes to the base class.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

import soldelia.forum.dto.TBuddy;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class PMSendActivity extends BaseFragmentActivity {
    public static final String TAG = PMSendActivity.class.getSimpleName();

    //region Override Methods
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        TUtil.log(TAG, String.format("onActivityResult() requestCode: %s, resultCode: %s", requestCode, resultCode));
        if (requestCode == 551 && resultCode == RESULT_OK){
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_PM_BUDDY_LIST_ADD");
            if (data != null){
                List<TBuddy> pickedBuddies = (List<TBuddy>) data.getSerializableExtra("RESULT_PICKED_BUDDIES");
                if (pickedBuddies != null){
                    // Sticky posting keeps the message for a subscriber that registers only after
                    // this result arrives.
                    EventBus.getDefault().postSticky(new PMSendFragment.ActionAddBuddyMsg(pickedBuddies));
                }
            }
        } else if ((requestCode == 201 || requestCode == 210)
                && resultCode == RESULT_OK){
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_REG | REQUEST_USERNAME_UPDATE");
            // The menu update runs at 500 ms, before the action message is re-posted at 1500 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ForumHelper.postMenuUpdate(EventBus.getDefault());
                }
            }, 500);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (data != null){
                        Serializable serializable = data.getSerializableExtra("actionMsg");
                        if (serializable != null){
                            TUtil.log(TAG, new StringBuilder().append("onActivityResult(): requestCode: REQUEST_REG | REQUEST_USERNAME_UPDATE, INTENT_KEY_ACTION_MSG found: ").append(GsonHelper.getGson().toJson(serializable)).toString());
                            // The extra is posted as its own object, so subscribers receive it by
                            // its runtime type.
                            EventBus.getDefault().post(serializable);
                        }
                    }
                }
            }, 1500);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_send);

        // A recreated activity gets its fragment back from the fragment manager, so one is added
        // only on first creation.
        if (savedInstanceState == null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, PMSendFragment.newInstance(getIntent()));
            transaction.commit();
        }
    }
    //endregion
}

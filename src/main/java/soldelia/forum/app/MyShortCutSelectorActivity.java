/*
 * Hosts one MyShortCutSelectorFragment and asks for confirmation before closing. A back press goes
 * first to the fragment; when the fragment does not take it, a dialog appears whose confirm button
 * closes the keyboard, clears the pending subscription list in PersonalizeManager and finishes the
 * activity.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import soldelia.forum.interfaces.BackPressedListener;
import soldelia.forum.util.PersonalizeManager;
import soldelia.forum.util.TUtil;

public class MyShortCutSelectorActivity extends BaseFragmentActivity
{
    public static final String ARGS_PENDING_FIDS = "ARGS_PENDING_FIDS";
    public MyShortCutSelectorFragment myShortCutSelectorFragment;

    @Override
    public void onBackPressed()
    {
        // The dialog appears when there is no fragment or its onBackPressed returns false; the
        // cancel button has no listener, so choosing it only dismisses the dialog.
        if(myShortCutSelectorFragment == null || !(myShortCutSelectorFragment instanceof BackPressedListener) || !myShortCutSelectorFragment.onBackPressed()) {
            AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(this)
                    .setMessage(R.string.xd_personal_back_dialog)
                    .setNegativeButton(R.string.xd_general_cancel, null)
                    .setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The keyboard is closed only while the fragment still has a view to
                            // take the window token from.
                            if( myShortCutSelectorFragment != null && myShortCutSelectorFragment.getView() != null ){
                                TUtil.closeKeyboard(MyShortCutSelectorActivity.this, myShortCutSelectorFragment.getView());
                            }
                            // The pending subscription list is cleared before finishing, so it
                            // does not carry over to the next visit.
                            PersonalizeManager.getInstance(MyShortCutSelectorActivity.this).clearPendingSubscriptionList();
                            supportFinishAfterTransition();
                        }
                    })
                    ;

            AlertDialogBuilder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_short_cut_selector);

        // The tag finds a fragment restored after recreation, so a second one is not added. The
        // field is assigned from the restored fragment or from the one this call creates.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MyShortCut");
        if (fragment == null) {

            // A new fragment is created and added under the tag only when none was restored.
            myShortCutSelectorFragment = MyShortCutSelectorFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container , myShortCutSelectorFragment , "MyShortCut");
            fragmentTransaction.commit();
        } else if (fragment instanceof MyShortCutSelectorFragment) {
            myShortCutSelectorFragment = (MyShortCutSelectorFragment) fragment;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.my_short_cut_selector, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The settings item is consumed and does nothing else.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

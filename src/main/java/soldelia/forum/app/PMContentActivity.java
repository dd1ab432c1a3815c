/*
 * Hosts PMContentFragment, built from the launching intent, and acts on results from screens it
 * started. A successful request 552 is passed back as this activity's own result. A successful
 * request 300 whose data holds a created thread with a tid opens that thread through NaviManager.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.TUtil;

public class PMContentActivity extends BaseFragmentActivity {
    public static final String TAG = PMContentActivity.class.getSimpleName();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TUtil.log(TAG, String.format("onActivityResult() requestCode: %s, resultCode: %s", requestCode, resultCode));
        if (requestCode == 552 && resultCode == RESULT_OK){
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_PM_LIST_REFRESH");
            setResult(RESULT_OK, data);
        } else if (requestCode == 300
                && resultCode == RESULT_OK){
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_POST_CREATE");
            if (data != null){
                TThread thread = (TThread) data.getSerializableExtra("BUNDLE_KEY_THREAD_CREATED");
                // The URL is the base address plus viewthread.php and the tid. Example: tid 42
                // gives ".../viewthread.php?tid=42".
                if (thread != null && thread.getTid() != null){
                    String url = String.format("%s%s%s%s",
                            "http://www.forum.example/",
                            "viewthread.php",
                            "?tid=",
                            thread.getTid());
                    NaviManager.handleUrl(this, url, null, false);
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_send);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would place a second copy.
        if (savedInstanceState == null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, PMContentFragment.newInstance(getIntent()));
            transaction.commit();
        }
    }
}

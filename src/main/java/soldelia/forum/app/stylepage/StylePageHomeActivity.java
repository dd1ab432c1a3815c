/*
 * Style page fragments are hosted in R.id.content, and EventBus messages decide which screen
 * appears. A post list can be stacked over the home list or cleared back down to it. Other
 * messages open a thread in the ordinary view, either directly or after a confirm dialog, or start
 * the image viewer. The activity is subscribed only from onStart to onStop, so messages posted
 * while it is stopped do not reach it. Every handler runs on the main thread.
 */
package soldelia.forum.app.stylepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.app.BaseActivity;
import soldelia.forum.app.R;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.TUtil;

/**
 * The style page: its home list of threads, and a thread's post list on top of it. Opened on a
 * thread (KEY_THREAD) it shows that thread's post list alone. The view models and views post the
 * messages below; this activity turns them into screens.
 */
public class StylePageHomeActivity extends BaseActivity {

    public static final String TAG = StylePageHomeActivity.class.getSimpleName();

    /**
     * Opens a thread in the ordinary post list, outside the style page.
     */
    public static class GotoOriginalViewThreadMsg {
        public final String tid;
        public final String from;

        public GotoOriginalViewThreadMsg(String tid, String from) {
            this.tid = tid;
            this.from = from;
        }
    }

    /**
     * Goes back to the style page's home list.
     */
    public static class GotoStylepageHomeMsg {
        public final String from;

        public GotoStylepageHomeMsg(String from) {
            this.from = from;
        }
    }

    /**
     * Asks first, then opens the thread in the ordinary post list.
     */
    public static class ShowDialogToGoToOriginalViewThreadMsg {
        public final String tid;
        public final String from;

        public ShowDialogToGoToOriginalViewThreadMsg(String tid, String from) {
            this.tid = tid;
            this.from = from;
        }
    }

    /**
     * Carries an image url list and the index to open at; a null or empty list is dropped by the
     * handler.
     */
    public static class ShowImageViewerMsg {
        public final ArrayList<String> images;
        public final int position;

        public ShowImageViewerMsg(ArrayList<String> images, int position) {
            this.images = images;
            this.position = position;
        }
    }

    /**
     * Opens a thread's style post list; thumbImageView is the tapped cover, if any.
     */
    public static class ShowPostListMsg {
        public final TThread thread;
        /**
         * Only its transition name is read, and that name is passed on to the post list fragment.
         */
        public final ImageView thumbImageView;

        public ShowPostListMsg(TThread thread, ImageView thumbImageView) {
            this.thread = thread;
            this.thumbImageView = thumbImageView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        // Fragments are added only on a fresh start; after recreation the FragmentManager restores
        // the existing ones, and adding again would stack duplicates.
        if (savedInstanceState == null) {
            TThread thread = null;
            if (getIntent() != null) {
                thread = (TThread) getIntent().getSerializableExtra(StylePageConstant.KEY_THREAD);
            }
            if (thread != null) {
                // Opened on a thread, the post list replaces the content with no back stack entry,
                // so Back leaves the activity; the null argument means no cover transition name.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, StylePagePostListFragment.newInstance(thread, null))
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, StylePageThreadListFragment.newInstance())
                        .commit();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps the same subscriber from being registered twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no message arrives after the activity is stopped;
        // onStart registers it again.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(ShowPostListMsg msg) {
        if (msg == null || msg.thread == null || isFinishing()) return;
        TUtil.log(TAG, String.format("onEventMainThread(ShowPostListMsg) tid: %s", msg.thread.getTid()));
        String transitionName = msg.thumbImageView != null ? msg.thumbImageView.getTransitionName() : null;
        // add rather than replace keeps the current fragment underneath, and addToBackStack lets
        // Back return to it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, StylePagePostListFragment.newInstance(msg.thread, transitionName))
                .addToBackStack(null)
                .commit();
    }

    public void onEventMainThread(GotoStylepageHomeMsg msg) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Pops every entry, the first one included, and does it at once, so the check below
            // sees the base fragment rather than a post list.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // When the activity was opened on a thread, its base fragment is a post list, so a fresh
        // home list replaces it; an existing home list is kept as it is.
        if (!(fm.findFragmentById(R.id.content) instanceof StylePageThreadListFragment)) {
            fm.beginTransaction()
                    .replace(R.id.content, StylePageThreadListFragment.newInstance())
                    .commit();
        }
    }

    public void onEventMainThread(GotoOriginalViewThreadMsg msg) {
        if (msg == null || msg.tid == null) return;
        // Only the tid is set on the new TThread; NaviManager receives no other thread fields.
        TThread thread = new TThread();
        thread.setTid(msg.tid);
        NaviManager.viewThread(this, thread);
    }

    public void onEventMainThread(final ShowDialogToGoToOriginalViewThreadMsg msg) {
        if (msg == null || msg.tid == null || isFinishing()) return;
        new AlertDialog.Builder(this)
                .setMessage(R.string.xd_view_original_thread)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming calls the direct handler, so the dialog path and the direct
                        // message open the thread the same way.
                        onEventMainThread(new GotoOriginalViewThreadMsg(msg.tid, msg.from));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void onEventMainThread(ShowImageViewerMsg msg) {
        if (msg == null || msg.images == null || msg.images.isEmpty()) return;
        Intent intent = new Intent(this, StylePageImageViewerActivity.class);
        // The list and the start index go under the style page's own keys;
        // StylePageImageViewerActivity maps them onto ImageViewerActivity's arguments.
        intent.putStringArrayListExtra(StylePageConstant.KEY_IMAGES, msg.images);
        intent.putExtra(StylePageConstant.KEY_POSITION, msg.position);
        startActivity(intent);
    }
}

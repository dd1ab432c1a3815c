/*
 * Remembers, for each user profile and thread id, where the reader left a post list, and offers to
 * reopen the last visited thread. Read position and scroll offset each sit behind a five-entry
 * LruCache over a PrefUtil file. Saves write to both the cache and the file, and loads fall back
 * to the file on a cache miss. The position file also holds the last visited thread id and
 * subject. showAlertToRestoreLastVisitedTid reads those after a delay and shows the nested bottom
 * sheet, and closing that sheet erases them.
 */
package soldelia.forum.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.R;
import soldelia.forum.app.SimpleContentActivity;
import soldelia.forum.dto.TThread;

public class PostListLastReadPositionManager {

    /**
     * Per-profile file for read positions. It also holds the last visited thread under the fixed
     * keys last_visited_tid and last_visited_tid_subject, alongside the tid-keyed positions.
     */
    public static final String PREF_FILENAME_PATTERN     = "postlistlastreadposition-v2-%s";
    public Context context;
    public String mPrefFilenameByUserProfile;

    /* LruCache of scrolled Y */
    public LruCache<String, Integer> mScrolledYCache = new LruCache<String, Integer>(5) {
        // The hook only calls the default, so eviction simply drops the cached offset; the value
        // persisted in the file remains.
        @Override
        public void entryRemoved(boolean evicted, String key, Integer oldValue, Integer newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    };
    /**
     * Holds the last positions of at most five threads. Least recently used entries are evicted
     * but stay in the file, so load still finds them.
     */
    public LruCache<String, Integer> mLastPosCache = new LruCache<String, Integer>(5) {
        @Override
        public void entryRemoved(boolean evicted, String key, Integer oldValue, Integer newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    };

    /**
     * Scroll offsets live in a second per-profile file, separate from positions.
     */
    public static final String PREF_FILENAME_SCROLLED_Y = "postlist_scrolledY-v3-%s";

    public PostListLastReadPositionManager(Context context) {
        this.context = context;
        mPrefFilenameByUserProfile = getSharedPreferenceFile(context);
        // The result is discarded; the scroll file name is recomputed on every scroll read and
        // write.
        getScrolledYSharedPreferenceFile(context);
    }

    public static PostListLastReadPositionManager newInstance(Context context) {
        PostListLastReadPositionManager manager = new PostListLastReadPositionManager(context);
        return manager;
    }

    /**
     * Clears the whole position file, including the last visited entry, and empties both caches.
     * The scroll-offset file is not cleared, so its persisted offsets remain.
     */
    public boolean destroy() {
        TUtil.logError("PostListLastReadPositionManager", "destroy()");
        final boolean result = (context != null)
                ? PrefUtil.clear(context, mPrefFilenameByUserProfile)
                : false;
        mLastPosCache.evictAll();
        mScrolledYCache.evictAll();
        return result;
    }

    /**
     * Uses the file when the cache has no entry or a negative one, and returns -1 when neither has
     * a value.
     */
    public int load(String tid) {
        int LastPos = -1;

        if (mLastPosCache != null && mLastPosCache.get(tid) != null) {
            LastPos = mLastPosCache.get(tid);
        }

        if (LastPos < 0 && context != null && tid != null) {
            LastPos = PrefUtil.getInt(context, mPrefFilenameByUserProfile , tid, -1);
        }
        TUtil.log("PostListLastReadPositionManager", String.format("load(%s) last pos: %s", tid, LastPos));
        return LastPos;
    }

    /**
     * Same cache-then-file order as load, but the default is 0 rather than -1. Example: after
     * saveScrolledY(t, 480), saves for five other tids evict t from the cache, and this reads 480
     * back from the scroll file.
     */
    public int loadScrolledY(String tid) {
        int scrolledY = -1;
        if (mScrolledYCache != null && mScrolledYCache.get(tid) != null) {
            scrolledY = mScrolledYCache.get(tid);
            TUtil.logError("PostListLastReadPositionManager"
                    , String.format("loadScrolledY(%s) cache is found, scrolledY : %s", tid, scrolledY));
        }

        if (scrolledY < 0) {
            scrolledY = (context != null && tid != null)
                    ? PrefUtil.getInt(context, getScrolledYSharedPreferenceFile(context), tid, 0)
                    : 0;
        }
        TUtil.log("PostListLastReadPositionManager", String.format("loadScrolledY(%s) scrolledY : %s", tid, scrolledY));
        return scrolledY;
    }

    public String getLastVisitedTid() {
        final String TAG = "last_visited_tid";
        final String tid = (context != null)
                ? PrefUtil.getString(context, mPrefFilenameByUserProfile, TAG)
                : null;
        TUtil.log("PostListLastReadPositionManager", String.format("getLastVisitedTid() tid: %s", tid));
        return tid;
    }

    public String getLastVisitedTidSubject() {
        final String TAG = "last_visited_tid_subject";
        final String subject = (context != null)
                ? PrefUtil.getString(context, mPrefFilenameByUserProfile, TAG)
                : null;
        TUtil.log("PostListLastReadPositionManager", String.format("getLastVisitedTidSubject() subject: %s", subject));
        return subject;
    }

    /**
     * Removes both the id and the subject, but the return value reflects only the id removal.
     */
    public boolean resetLastVisitedTid() {
        TUtil.logError("PostListLastReadPositionManager", "resetLastVisitedTid()");
        final String TAG = "last_visited_tid";
        final boolean removed = (context != null)
                ? PrefUtil.remove(context, mPrefFilenameByUserProfile, TAG)
                : false;
        if (context != null) {
            PrefUtil.remove(context, mPrefFilenameByUserProfile, "last_visited_tid_subject");
        }
        return removed;
    }

    /**
     * Affects only the position. The scroll offset for the same tid stays in its cache and file.
     */
    public boolean remove(String tid) {
        TUtil.logError("PostListLastReadPositionManager", "remove()");
        mLastPosCache.remove(tid);
        return (context != null)
            ? PrefUtil.remove(context, mPrefFilenameByUserProfile, tid)
            : false;
    }

    /**
     * Writes the cache and the file together, so a later load gives the same value whether or not
     * the entry is still cached. A null tid or null context makes this a no-op.
     */
    public void save(String tid, int lastPos) {
        if (context != null && tid != null) {
            mLastPosCache.put(tid, lastPos);
            PrefUtil.setInt(context, mPrefFilenameByUserProfile, tid , lastPos);
            TUtil.log("PostListLastReadPositionManager", String.format("save() tid: %s, lastPos: %s", tid, lastPos));
        }
    }

    public void saveLastVisitedTid(String tid, String subject) {
        final String TAG = "last_visited_tid";
        if (context != null && tid != null) {
            PrefUtil.setString(context, mPrefFilenameByUserProfile, TAG , tid);
            PrefUtil.setString(context, mPrefFilenameByUserProfile, "last_visited_tid_subject" , subject);
            TUtil.log("PostListLastReadPositionManager", String.format("saveLastVisitedTid() tid: %s, subject: %s", tid, subject));
        }
    }

    public void saveScrolledY(String tid, int scrolledY) {
        if (context != null && tid != null) {
            mScrolledYCache.put(tid, scrolledY);
            PrefUtil.setInt(context, getScrolledYSharedPreferenceFile(context), tid , scrolledY);
            TUtil.log("PostListLastReadPositionManager", String.format("saveScrolledY() tid: %s, scrolledY: %s", tid, scrolledY));
        }
    }

    public String getSharedPreferenceFile(Context context) {
        final MemberManager memberManager = MemberManager.getInstance(context);
        return String.format(PREF_FILENAME_PATTERN, MemberManager.getUserProfile(context));
    }

    public String getScrolledYSharedPreferenceFile(Context context) {
        final MemberManager memberManager = MemberManager.getInstance(context);
        return String.format(PREF_FILENAME_SCROLLED_Y, MemberManager.getUserProfile(context));
    }

    /**
     * Schedules a check on the view's queue that may show the restore prompt after delayInMs; a
     * negative delay becomes 3000 ms. Nothing is scheduled for a SimpleContentActivity, or when
     * any argument or the context is null.
     */
    public synchronized void showAlertToRestoreLastVisitedTid(@NonNull final Activity activity, @NonNull final FragmentManager fm,
                                                              @NonNull final View view, long delayInMs) {

        if (context == null || activity == null || view == null || fm == null || activity instanceof SimpleContentActivity) {
            return;
        }

        try {
            delayInMs = (delayInMs < 0) ? 3000 : delayInMs;

            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again at run time, since the delay may outlive the conditions
                        // that held when scheduling.
                        if (context == null || activity == null || view == null || view.getContext() == null || fm == null) {
                            return;
                        }

                        // Skips the prompt when the window lacks focus at that moment. The saved
                        // tid is kept for a later attempt.
                        if (activity != null && activity.hasWindowFocus() == false) {
                            TUtil.logError("PostListLastReadPositionManager"
                                    , "showAlertToRestoreLastVisitedTid Activity Window is not in focus, ignore action!");
                            return;
                        }

                        // Read when the runnable fires, not when it was scheduled, so a tid saved
                        // or reset during the delay is honoured.
                        final String lastVisitedTid = getLastVisitedTid();
                        final String lastVisitedTidSubject = getLastVisitedTidSubject();

                        if (AppUtil.isValidStr(lastVisitedTid)) {
                            showRestoreLastSessionBottomSheetDialogFragment(fm, activity, lastVisitedTid, lastVisitedTidSubject);
                        }
                    } catch (Exception e) {
                        TUtil.printException(e);
                    }
                }
            }, delayInMs);
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    /**
     * Shows the prompt only when GAHelper reports the launch type nav. For any other launch type,
     * the saved tid and subject are erased instead.
     */
    private void showRestoreLastSessionBottomSheetDialogFragment(@NonNull FragmentManager pFragmentMgr
            , Activity pOwnerActivity, String pTid, String pTidSubject) {
        if (pFragmentMgr != null && pTid != null) {
            final String launchType = GAHelper.getLaunchType();
            if (launchType.equals("nav")) {
                final RestoreLastSessionBottomSheetDialogFragment bottomSheetDialogFragment =
                        RestoreLastSessionBottomSheetDialogFragment.newInstance(pTid, pTidSubject);
                bottomSheetDialogFragment.show(pFragmentMgr, "DialogToRestoreLastVisitedTid");
            } else {
                // reset the tid
                resetLastVisitedTid();
            }
        }
    }

    /**
     * Bottom sheet offering to reopen the last visited thread. The tid and subject arrive as
     * arguments, and its dismissal erases the saved entry.
     */
    public static class RestoreLastSessionBottomSheetDialogFragment extends BottomSheetDialogFragment {

        public FragmentActivity getLifecycleActivity() {
            return getActivity();
        }

        public static RestoreLastSessionBottomSheetDialogFragment newInstance(String pTid, String subject) {
            RestoreLastSessionBottomSheetDialogFragment f = new RestoreLastSessionBottomSheetDialogFragment();

            // Supply the tid and its subject as arguments.
            Bundle args = new Bundle();
            args.putString("BUNDLE_KEY_TID", pTid);
            args.putString("BUNDLE_KEY_TID_SUBJECT", subject);
            f.setArguments(args);

            return f;
        }

        public String tid;
        public String threadSubject;
        public View mContentView;
        public PostListLastReadPositionManager mManager;

        /**
         * onCreateView runs before this and fills tid from the arguments, so a sheet created
         * without a tid closes itself here.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (tid == null) {
                dismiss();
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The dim-layer style is used when AppUtil.isUwantsApp() is true; both styles are
            // frameless.
            if (AppUtil.isUwantsApp()) {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TransparentBottomSheetDialogWithDimLayer);
            } else {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TransparentBottomSheetDialog);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

            if (getArguments() != null) {
                tid = getArguments().getString("BUNDLE_KEY_TID");
                threadSubject = getArguments().getString("BUNDLE_KEY_TID_SUBJECT");
            }

            if (getLifecycleActivity() != null) {   // GA log for triggering the restore session
                GAHelper.log_triggering_restore_session(getLifecycleActivity());
            }

            mContentView = inflater.inflate(R.layout.view_custom_bottomsheet_dialog, container, false);
            // Bound to the host activity. If that activity is null, the manager's context is null
            // and the reset in onDismiss does nothing.
            mManager = PostListLastReadPositionManager.newInstance(getLifecycleActivity());

            if (mManager != null && AppUtil.isValidStr(tid)) {
                final TextView tvSubject = (TextView) mContentView.findViewById(R.id.tvSubject);
                String subjectStrTemplate = getString(R.string.xd_general_restore_last_session);
                // Limits the quoted subject to two lines; this does nothing when the feature flag
                // is off.
                decoSubject(tvSubject, 2, threadSubject);

                mContentView.findViewById(R.id.btnGoTo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtil.isValidStr(tid)) {
                            // Dismissing leads to onDismiss erasing the saved tid. The tid field
                            // keeps its value, so the ThreadSelection is still built from it.
                            dismiss();
                            final TThread thread = new TThread();
                            thread.setTid(tid);
                            final ContentActivity.ThreadSelection selection = new ContentActivity.ThreadSelection
                                    (-1, thread);

                            // Set before the post, so it is already in place when the event is
                            // delivered.
                            GAHelper.setGa_from(getString(R.string.xd_ga_restore_session));
                            EventBus.getDefault().post(selection);

                            if (getLifecycleActivity() != null) {   // GA log for accepting the restore session
                                GAHelper.log_click_on_restore_session_item(getLifecycleActivity(), "y");
                            }
                        }
                    }
                });

                mContentView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();

                        if (getLifecycleActivity() != null) {   // GA log for declining the restore session
                            GAHelper.log_click_on_restore_session_item(getLifecycleActivity(), "n");
                        }
                    }
                });

                // Waits for a layout pass in which the dialog exists, then removes itself so the
                // expansion happens only once.
                if (mContentView != null) {
                    ViewTreeObserver vto = mContentView.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            final BottomSheetDialog dialog = (BottomSheetDialog)getDialog();
                            if (dialog != null) {
                                TUtil.log("BottomSheetDialog", "RestoreLastSession set the dialog as expanded");
                                if (mContentView != null) {
                                    ViewTreeObserver vto2 = mContentView.getViewTreeObserver();
                                    vto2.removeOnGlobalLayoutListener(this);
                                }

                                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                // Opens the sheet fully at once. A peek height of 0 leaves no
                                // partly visible collapsed height.
                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                behavior.setPeekHeight(0);
                            }
                        }
                    });
                }
            }

            return mContentView;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs however the sheet closes (either button, back or an outside touch), so each
            // saved tid is offered only once.
            if (mManager != null && tid != null) {
                mManager.resetLastVisitedTid();
            }
            super.onDismiss(dialog);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Clears the container background so only the inflated layout's own background shows,
            // in line with the transparent styles chosen in onCreate.
            if (getDialog() != null) {
                if (getDialog().getWindow() != null) {
                    View view = getDialog().getWindow().findViewById(R.id.design_bottom_sheet);
                    view.setBackgroundResource(android.R.color.transparent);
                }
            }
        }

        /**
         * Quotes the subject and, after layout, trims it to showMaxLineNum lines ending with an
         * ellipsis and closing quote. Example: with 2 lines and the second line ending at index
         * 60, characters 0 to 57 are kept and ..." is appended, giving 62 characters. The
         * untrimmed text goes into the tag only when no tag is set yet.
         */
        @SuppressLint("SetTextI18n")
        public final void decoSubject(final TextView pView, final int showMaxLineNum, final String subject) {
            if (!Feature.ENABLE_RESTORE_LAST_SESSION_WITH_THREAD_SUBJECT) {
                return;
            }

            if (pView != null) {
                pView.setText(AppUtil.isValidStr(subject) ? String.format("\"%s\"", subject) : "");
                if (pView.getTag() == null) {
                    pView.setTag(pView.getText());
                }
                pView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (pView == null) {
                            return;
                        }

                        // Removed first, so the setText below, which triggers another layout, does
                        // not run the trim again.
                        pView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (pView.getLineCount() > showMaxLineNum) {

                            // End index of the last allowed line. The two characters just before
                            // it are replaced by the ellipsis and closing quote.
                            int lineEndIndex = pView.getLayout().getLineEnd(showMaxLineNum - 1);
                            String text = "" + pView.getText().subSequence(0, lineEndIndex);
                            String finalStr = pView.getText().subSequence(0, lineEndIndex - 2) + "...\"";

                            pView.setMaxLines(showMaxLineNum);
                            pView.setText(finalStr);

                            TUtil.logError("BottomSheet", String.format("decoSubject [original: %s] [substr: %s] [final: %s]", pView.getTag(), text, finalStr));
                        }
                    }
                });
            }
        }
    }
}

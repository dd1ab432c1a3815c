/*
 * Finds the fragment's current target thread in mExtendedReadingList with indexOf, which compares
 * by equals. It forwards that index, the list and a tracking code to
 * handleClicksOnExtendedReading. For example, a target stored third in the list gives position 2.
 */
package unnamed;

import android.view.View;

import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.app.PostListFragment;

/**
 * Opens the thread that the collapsed extended reading card shows. The click is logged as a
 * single suggestion, with or without its cover image.
 */
public final class ExtendedReadingCollapsedClickListener implements View.OnClickListener {
    public final PostListFragment fragment;

    public ExtendedReadingCollapsedClickListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PostListFragment fragment = this.fragment;
        // The target is picked again each time the card is filled, so it is read at click time.
        int position = fragment.mExtendedReadingList.indexOf(fragment.mBottomSheetERSTargetThread);
        // The cover flag is also read at click time, so the code matches the card as it was last
        // filled. A target with a cover sends VALUE_TR_DES_EX_MIDDLE_SINGLE_IMAGE; one without
        // sends VALUE_TR_DES_EX_MIDDLE_SINGLE.
        String ssCode = fragment.isBottomSheetERSTargetThreadWithCover
                ? AB_GeneralLog.VALUE_TR_DES_EX_MIDDLE_SINGLE_IMAGE : AB_GeneralLog.VALUE_TR_DES_EX_MIDDLE_SINGLE;
        // A missing target gives -1, which handleClicksOnExtendedReading ignores.
        fragment.handleClicksOnExtendedReading(position, fragment.mExtendedReadingList, ssCode);
    }
}

/*
 * Confirm button of the insert-template dialog: when the fragment is still attached, it adds the
 * template text into the content.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

class TemplateInsertClickListener implements DialogInterface.OnClickListener {

    private final PostCreateFragment fragment;

    TemplateInsertClickListener(PostCreateFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        if (fragment.getLifecycleActivity() == null) {
            return;
        }

        // Passes false, while ThreadTypeSelectListener passes true when it inserts without asking.
        fragment.addTemplateTextIntoContent(false);
    }
}

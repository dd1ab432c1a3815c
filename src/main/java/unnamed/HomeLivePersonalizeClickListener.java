/*
 * Click handler that asks the user to confirm an action on one personalised home section. When
 * clicked, it reads the fragment from the stored view holder and builds a message whose wording
 * depends on the section type. It then shows an AlertDialog whose confirm button hands the
 * fragment and section to RemoveIgnoredItemClickListener.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.app.HomeLivePersonalizeEditFragment;
import soldelia.forum.app.RemoveIgnoredItemClickListener;
import soldelia.forum.app.R;
import soldelia.forum.dto.THomeLivePersonalizeSection;
import soldelia.forum.util.HomeLivePersonalizeManager;

public final class HomeLivePersonalizeClickListener implements View.OnClickListener {
    public final HomeLivePersonalizeEditFragment.SectionedItemViewHolder viewHolder;
    public final THomeLivePersonalizeSection section;

    public HomeLivePersonalizeClickListener(HomeLivePersonalizeEditFragment.SectionedItemViewHolder sectionedItemViewHolder, THomeLivePersonalizeSection tHomeLivePersonalizeSection) {
        this.viewHolder = sectionedItemViewHolder;
        this.section = tHomeLivePersonalizeSection;
    }

    @Override
    public void onClick(View view) {
        HomeLivePersonalizeEditFragment.SectionedItemViewHolder sectionedItemViewHolder = this.viewHolder;
        THomeLivePersonalizeSection tHomeLivePersonalizeSection = this.section;
        HomeLivePersonalizeEditFragment homeLivePersonalizeEditFragment = sectionedItemViewHolder.fragment;
        // Does nothing when the fragment has no host activity or no section was given, because
        // both the string lookups and the dialog builder need that activity.
        if (!(homeLivePersonalizeEditFragment.getLifecycleActivity() == null || tHomeLivePersonalizeSection == null)) {
            // Type values other than 0, 1 and 2 leave this empty, so the dialog still appears but
            // without a message.
            String str = "";
            switch (tHomeLivePersonalizeSection.getType()) {
                case 0:
                    str = homeLivePersonalizeEditFragment.getString(R.string.xd_setting_removal_list_qry_thread);
                    break;
                case 1:
                    // Type 1 formats the section author's username into the message, reading it
                    // through getAuthor().
                    str = homeLivePersonalizeEditFragment.getString(R.string.xd_setting_removal_list_qry_author, new Object[]{tHomeLivePersonalizeSection.getAuthor().getUsername()});
                    break;
                case 2:
                    // Type 2 turns the section's forum fid into a display name through
                    // HomeLivePersonalizeManager and formats that name into the message.
                    str = homeLivePersonalizeEditFragment.getString(R.string.xd_setting_removal_list_qry_fid, new Object[]{HomeLivePersonalizeManager.getForumName(homeLivePersonalizeEditFragment.getLifecycleActivity(), tHomeLivePersonalizeSection.getForum().getFid())});
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(homeLivePersonalizeEditFragment.getLifecycleActivity());
            builder.setMessage(str);
            builder.setNegativeButton(R.string.xd_general_cancel, null);
            // Cancel only dismisses the dialog. Confirm runs RemoveIgnoredItemClickListener
            // with this fragment and section.
            builder.setPositiveButton(R.string.xd_general_confirm, new RemoveIgnoredItemClickListener(homeLivePersonalizeEditFragment, tHomeLivePersonalizeSection));
            builder.show();
        }
    }
}

/*
 * Lets DiffUtil compare an old and a new thread list using only the subject. Two items with equal
 * subjects count as the same item with the same content. When the subjects differ, the change
 * payload is a Bundle holding the new subject under KEY_SUBJECT. Null list entries are tolerated,
 * but a non-null thread must have a non-null subject.
 */
package soldelia.forum.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import soldelia.forum.dto.TThread;

public class ExtendedReadingListDiffCallback extends DiffUtil.Callback {

    public List<TThread> mOldDatas, mNewDatas;

    public ExtendedReadingListDiffCallback(List<TThread> oldDatas, List<TThread> newDatas) {
        this.mOldDatas = oldDatas;
        this.mNewDatas = newDatas;
    }

    @Override
    public int getOldListSize() {
        return mOldDatas != null ? mOldDatas.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewDatas != null ? mNewDatas.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        TThread oldItem = mOldDatas.get(oldItemPosition);
        TThread newItem = mNewDatas.get(newItemPosition);
        // Old null with new non-null gives false, and two non-null items compare by subject. Old
        // non-null with new null, or both null, gives true.
        return oldItem == null && newItem != null ?
                false
                : oldItem != null && newItem != null ? mOldDatas.get(oldItemPosition).getSubject().equals(mNewDatas.get(newItemPosition).getSubject()) : true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        TThread oldItem = mOldDatas.get(oldItemPosition);
        TThread newItem = mNewDatas.get(newItemPosition);

        // If either side is null the contents count as unchanged.
        return oldItem == null || newItem == null || oldItem.getSubject().equals(newItem.getSubject());
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        TThread oldItem = mOldDatas.get(oldItemPosition);
        TThread newItem = mNewDatas.get(newItemPosition);

        Bundle diffBundle = new Bundle();

        if (oldItem != null && newItem != null) {
            if (!oldItem.getSubject().equals(newItem.getSubject())) {
                diffBundle.putString("KEY_SUBJECT", newItem.getSubject());
            }
        }

        // An empty bundle becomes null, which tells DiffUtil there is no partial payload and the
        // row is bound in full.
        if (diffBundle.size() == 0) return null;

        return diffBundle;
    }
}

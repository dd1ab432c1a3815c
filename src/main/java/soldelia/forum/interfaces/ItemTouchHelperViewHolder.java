/*
 * View holder callbacks for when an item is selected and later cleared.
 */
package soldelia.forum.interfaces;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}

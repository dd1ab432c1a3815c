/*
 * Adapter callbacks for moving an item between positions and dismissing one.
 */
package soldelia.forum.interfaces;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}

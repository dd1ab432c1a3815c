/*
 * Adapter that stores and reports a single selected position.
 */
package soldelia.forum.interfaces;

public interface SelectableAdapter {
    void setSelection(int position);
    int getSelection();
}

/*
 * Supplies the text shown in a bubble for a list position.
 */
package soldelia.forum.ui;

public interface BubbleTextGetter {
    String getTextToShowInBubble(final int pos);
}

/*
 * Callbacks from a thread pull-down panel for dismissing, ordering, favourites, filters and
 * reload.
 */
package soldelia.forum.interfaces;

public interface ThreadPulldownListener {
    void dismissPanel();

    void onOrderClick();

    void onFavClick();

    void onFilterOptionClick();

    void doReload();

    void onFilterClickUWants();
}

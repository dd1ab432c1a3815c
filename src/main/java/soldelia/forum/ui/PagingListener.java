/*
 * Callback asking the owner to load and append the next page.
 */
package soldelia.forum.ui;

public interface PagingListener {
    void onLoadNextPage();
}

/*
 * Lets a view receive its presenter through a single setter.
 */
package soldelia.forum.app;

/**
 * The view side of a contract: it is handed its presenter.
 *
 * @param <T> the contract's presenter
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}

package soldelia.forum.app;

/**
 * The view side of a contract: its presenter hands itself over when it is made.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}

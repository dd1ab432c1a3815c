/*
 * Lets listeners register and unregister for key-down events with a host.
 */
package soldelia.forum.interfaces;

public interface KeyDownManager {
    void register(KeyDownListener keyDownListener);
    void unregister(KeyDownListener keyDownListener);
}

/*
 * Pairs an admin action name with the menu title shown for it. Being Serializable, it can be put
 * into an Intent or a Bundle.
 */
package soldelia.forum.app;

import java.io.Serializable;

/**
 * An admin action of a post's admin menu: its name (e.g. "adminCloseThread") and the title it shows.
 */
public class AdminActionMenu implements Serializable {
    public String action;
    public String title;

    public AdminActionMenu(String action, String title) {
        this.action = action;
        this.title = title;
    }
}

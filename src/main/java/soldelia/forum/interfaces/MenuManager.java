/*
 * Contract for a menu backed by a DrawerLayout: open, close, toggle, query and enable it.
 */
package soldelia.forum.interfaces;

import androidx.drawerlayout.widget.DrawerLayout;

public interface MenuManager {
    DrawerLayout getMenuView();
    void openMenu();
    void closeMenu();
    void toggleMenu();
    boolean isMenuOpened();
    void setEnableMenu(boolean isEnabled);
    boolean isMenuEnabled();
}

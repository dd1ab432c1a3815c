/*
 * Extends the menu contract with separate open, close, toggle and state controls for the left and
 * right drawers.
 */
package soldelia.forum.interfaces;

public interface DrawerLayoutManager extends MenuManager {
    void openLeftMenu();
    void closeLeftMenu();
    void toggleLeftMenu();
    boolean isLeftMenuOpened();
    void openRightMenu();
    void closeRightMenu();
    void toggleRightMenu();
    boolean isRightMenuOpened();
    void setEnableRightMenu(boolean isEnabled);
}

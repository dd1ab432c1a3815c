/*
 * Adds a tablist of TAvatarTab entries to what TStatusWrapper holds. The field has no annotation,
 * so its JSON key is tablist.
 */
package soldelia.forum.dto;

import java.util.ArrayList;

public class TAvatarOverlayWrapper extends TStatusWrapper {
    private ArrayList<TAvatarTab> tablist;

    public ArrayList<TAvatarTab> getTablist() {
        return tablist;
    }

    public void setTablist(ArrayList<TAvatarTab> tablist) {
        this.tablist = tablist;
    }
}

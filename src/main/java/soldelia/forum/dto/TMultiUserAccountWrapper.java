/*
 * A status response holding a list of AutoLogin accounts. The field has no annotation, so its JSON
 * key comes from the name userAccounts.
 */
package soldelia.forum.dto;

import java.util.ArrayList;

public class TMultiUserAccountWrapper extends TStatusWrapper
{
    private ArrayList<AutoLogin> userAccounts;

    public ArrayList<AutoLogin> getUserAccounts()
    {
        return userAccounts;
    }

    public void setUserAccounts(ArrayList<AutoLogin> userAccounts)
    {
        this.userAccounts = userAccounts;
    }
}

/*
 * Keeps a list of saved login accounts (AutoLogin) in one shared-preferences file, wrapped in a
 * TMultiUserAccountWrapper under a single key, and keeps the most recently added account under a
 * second key. Every read goes through load, which turns a missing wrapper or list into an empty
 * list. addAccount and removeAccount read the whole list, change it in memory and write all of it
 * back, matching accounts by display username. Adding is gated by the feature flag; removal is
 * not. The synchronized methods lock only this instance, so two instances over the same file do
 * not block each other.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TMultiUserAccountWrapper;

import unnamed.ForumHelper;

/**
 * Multi user account list, kept in shared preferences.
 *
 * @See {@link TMultiUserAccountWrapper}
 */
public class MultiUserAccountManager
{
    /**
     * Flag name passed to FeatureManager; both isFeatureEnabled and addAccount check it before
     * acting.
     */
    public static final String FEATURE_NAME = "multi_acc_login";

    /**
     * The whole wrapper is stored as one object under this key, so each save rewrites every
     * account.
     */
    private static final String KEY_PREF_USER_ACCOUNT_LIST = "user_account_list";

    /** 新增 Account 後，記錄最後新增的 Account。*/
    private static final String KEY_PREF_LAST_ADDED_ACCOUNT_INDEX = "last_added_account_index";

    /**
     * Public and mutable; save, destroy and the feature checks return false when it is null.
     */
    public Context context;

    /**
     * @see {@link #getSharedPreferenceFile(Context)}
     * */
    public String mPrefFilenameByUserProfile;

    public static MultiUserAccountManager newInstance(Context context)
    {
        return new MultiUserAccountManager(context);
    }

    public MultiUserAccountManager(Context context)
    {
        this.context = context;
        // Fixed at construction; getSharedPreferenceFile ignores its argument, so every instance
        // uses the same file.
        mPrefFilenameByUserProfile = getSharedPreferenceFile(context);
        ForumHelper.appendAndLogTu(ForumHelper.newBuilderFromString("init MultiUserAccountManager, Prefs file: "), mPrefFilenameByUserProfile, MultiUserAccountManager.class.getSimpleName());
    }

    /**
     * Name of the preferences file that holds the account list.
     * */
    public String getSharedPreferenceFile(Context context)
    {
        // The context argument is not used; each call gives the same name.
        return String.format("MultiUserAccount-v2-%s", "discuss_www");
    }

    public synchronized boolean isFeatureEnabled()
    {
        boolean isEnabled = false;
        if (shouldFeatureOn())
        {
            // Enabled means the flag is on and at least one account is stored; this reads the
            // preferences twice.
            isEnabled = getAllAccounts() != null && getAllAccounts().size() > 0;
            TUtil.log(MultiUserAccountManager.class.getSimpleName(), "isFeatureEnabled shouldFeature ON, isEnabled: " + isEnabled);
        }
        else
        {
            TUtil.logError(MultiUserAccountManager.class.getSimpleName(), "isFeatureEnabled shouldFeature OFF, ignore actions!");
        }
        return isEnabled;
    }

    public boolean shouldFeatureOn()
    {
        return context != null ?
               FeatureManager.shouldFeatureOn(context, FEATURE_NAME):
               false;
    }

    public synchronized boolean destroy()
    {
        TUtil.logError(MultiUserAccountManager.class.getSimpleName(), "destroy()");
        // Clears the whole file, so the last-added record goes along with the list.
        return context != null ?
               PrefUtil.clear(context, mPrefFilenameByUserProfile):
               false;
    }

    public synchronized ArrayList<AutoLogin> getAllAccounts()
    {
        // load never returns null, so size() is safe here and for callers.
        ArrayList<AutoLogin> accountList = load(context);
        TUtil.log(MultiUserAccountManager.class.getSimpleName(), String.format("getAllAccounts size: %s", accountList.size()));
        return accountList;
    }

    public synchronized boolean save(@NonNull Context context, @NonNull ArrayList<AutoLogin> accountList)
    {
        TMultiUserAccountWrapper wrapper = new TMultiUserAccountWrapper();
        wrapper.setUserAccounts(accountList);
        // Both overloads end up storing the same wrapper shape under the list key.
        return save(context, wrapper);
    }

    public synchronized boolean save(@NonNull Context context, @NonNull TMultiUserAccountWrapper wrapper)
    {
        // Logs that a save happened, without the account data.
        TUtil.log(MultiUserAccountManager.class.getSimpleName(), ">>> save()");
        // The context parameter shadows the field; the result is whatever PrefUtil reports, or
        // false for a null context.
        return context != null ?
               PrefUtil.setClass(context, mPrefFilenameByUserProfile, KEY_PREF_USER_ACCOUNT_LIST, wrapper):
               false;
    }

    public synchronized ArrayList<AutoLogin> load(@NonNull Context context)
    {
        ArrayList<AutoLogin> list = null;
        // A missing key gives a null wrapper, which is handled below.
        TMultiUserAccountWrapper wrapper = (TMultiUserAccountWrapper) PrefUtil.getClass(context, mPrefFilenameByUserProfile, KEY_PREF_USER_ACCOUNT_LIST, TMultiUserAccountWrapper.class);
        if (wrapper != null)
            list = wrapper.getUserAccounts();
        // A stored wrapper may still hold a null list; both cases become an empty list.
        if (list == null)
            list = new ArrayList<AutoLogin>();
        TUtil.log(MultiUserAccountManager.class.getSimpleName(), ">>> load() size: " + list.size());
        return list;
    }

    public synchronized void addAccount(@NonNull AutoLogin newAccount)
    {
        // Only adding checks the flag; removeAccount does not.
        if (!shouldFeatureOn())
        {
            TUtil.logError(MultiUserAccountManager.class.getSimpleName(), "isFeatureEnabled shouldFeature OFF, ignore actions!");
            return;
        }

        if (context != null &&
            newAccount != null)
        {
            ArrayList<AutoLogin> accountList = getAllAccounts();
            int existedAccountIndex = getIndexIfExistingAccountIsFound(accountList, newAccount);
            // A match is replaced in place so the account keeps its position, e.g. [a, b, c] with
            // a new b' named like b gives index 1 and [a, b', c]; no match appends at the end.
            if (existedAccountIndex >= 0)
            {
                // Remove and add latest one.
                accountList.remove(existedAccountIndex);
                accountList.add(existedAccountIndex, newAccount);
            }
            else
            {
                accountList.add(newAccount);
            }
            save(context, accountList);
            // Stores the account object itself, not its position; getLastAccountAddedIndex finds
            // the position again by name.
            saveLastAccountAdded(context, newAccount);
            TUtil.log(MultiUserAccountManager.class.getSimpleName(), String.format("addAccount() DONE, size: %s", accountList.size()));
        }
    }

    public synchronized void removeAccount(@NonNull AutoLogin existingAccount)
    {
        if (context != null &&
            existingAccount != null)
        {
            ArrayList<AutoLogin> accountList = getAllAccounts();
            int existedAccountIndex = getIndexIfExistingAccountIsFound(accountList, existingAccount);
            if (existedAccountIndex >= 0)
            {
                accountList.remove(existedAccountIndex);
            }
            // The list is written back even when no match was found, leaving it unchanged.
            save(context, accountList);
            TUtil.logError(MultiUserAccountManager.class.getSimpleName(), String.format("removeAccount() DONE, size: %s", accountList.size()));
        }
    }

    /**
     * Matches by display username only and does not stop at the first hit, so with names [x, y, x]
     * a search for x returns 2. Gives -1 for a null list, a null account or no match.
     */
    public synchronized int getIndexIfExistingAccountIsFound(ArrayList<AutoLogin> accountList, AutoLogin newAccount)
    {
        if (accountList == null ||
            newAccount == null)
        {
            return -1;
        }
        int index = -1;
        for (int i=0; i<accountList.size(); i++)
        {
            AutoLogin oldAccount = accountList.get(i);
            // Only the stored name is checked for validity; stored entries with an invalid name
            // never match.
            if (AppUtil.isValidStr(oldAccount.getDisplayUsername()) &&
                oldAccount.getDisplayUsername().equals(newAccount.getDisplayUsername()))
            {
                index = i;
                TUtil.logError(MultiUserAccountManager.class.getSimpleName(), String.format("getIndexIfExistingAccountIsFound() account[%s] is found #%s", oldAccount.getDisplayUsername(), i));
            }
        }
        return index;
    }

    public void saveLastAccountAdded(@NonNull Context context, AutoLogin account)
    {
        if (context != null)
            PrefUtil.setClass(context, mPrefFilenameByUserProfile, KEY_PREF_LAST_ADDED_ACCOUNT_INDEX, account);
    }

    public AutoLogin getLastAccountAdded()
    {
        return (AutoLogin) PrefUtil.getClass(context, mPrefFilenameByUserProfile, KEY_PREF_LAST_ADDED_ACCOUNT_INDEX, AutoLogin.class);
    }

    /**
     * Worked out again on each call; -1 when nothing was recorded or the recorded account is no
     * longer in the list.
     */
    public int getLastAccountAddedIndex()
    {
        ArrayList<AutoLogin> accountList = getAllAccounts();
        AutoLogin lastAccount = getLastAccountAdded();
        return getIndexIfExistingAccountIsFound(accountList, lastAccount);
    }
}

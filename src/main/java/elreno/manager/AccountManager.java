package elreno.manager;

import android.content.Context;

import com.sportinginnovations.elreno.fan360.account.Account;

import elreno.setting.ElrenoSettings;

/**
 * Holds the signed-in fan's account for this process.
 */
public final class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private Account mAccount;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * Makes the account the signed-in one again, e.g. after the screen that kept it is recreated.
     */
    public void reinitializeElrenoFromAccount(Context context, Account account) {
        mAccount = account;
    }

    /**
     * Loads the signed-in fan's account, before a screen needs it.
     */
    public void loadAccount(Context context) {
        if (mAccount == null && AuthenticationManager.getInstance().isAuthenticated(context)) {
            Account account = new Account();
            account.id = ElrenoSettings.INSTANCE.getActiveFanId(context);
            reinitializeElrenoFromAccount(context, account);
        }
    }
}

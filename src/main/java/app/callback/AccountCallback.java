/*
 * Single-method listener handed an AccountData object by its caller.
 */
package app.callback;

import pl.melsavo.app.model.pojo.AccountData;

public interface AccountCallback {
    void onAccount(AccountData accountData);
}

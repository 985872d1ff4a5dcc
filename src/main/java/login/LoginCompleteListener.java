/*
 * Receives the AccountUser after LoginAccountsFragment stores a signed-in user.
 */
package login;

import objects.AccountUser;

public interface LoginCompleteListener {
    void getAllData(AccountUser accountUser);
}

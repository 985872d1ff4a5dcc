/*
 * Host navigation callbacks; LoginAccountsFragment requires them and calls goEmail.
 */
package login;

public interface LoginActionListener {

    void onExit();
    void goAccounts();
    void goRestore();
    void goSignIn();
    void goCreateAccount();
    void goEmail();

}

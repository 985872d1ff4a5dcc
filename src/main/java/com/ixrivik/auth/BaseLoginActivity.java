/*
 * Hosts the login flow in a single container whose content is swapped among five fragments, and
 * acts as the LoginActionListener those fragments call to navigate. Each navigation method builds
 * a new fragment, passes it the styling values, Firebase options or terms URL held here, records
 * its ID in mCurrentFragmentId and replaces the container. Back navigation uses that ID: restore,
 * create-account and sign-in return to the email screen, email returns to accounts, and accounts
 * clears the saved login email and leaves. Values set through the setters reach only fragments
 * built after the call; the first accounts fragment is built in onCreate.
 */
package com.ixrivik.auth;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseOptions;

public class BaseLoginActivity extends AppCompatActivity implements LoginActionListener {

    /**
     * Starts at the accounts screen, which matches the fragment onCreate shows on a fresh start.
     */
    private int mCurrentFragmentId = LoginAccountsFragment.ID;
    private String mPackageName = "";
    private int mColor = Color.BLACK;
    private int mBackgroundResource = 0;
    private int mAccentColor = 0;
    private boolean mWhiteToolbar;
    private FirebaseOptions mFirebaseOptions = null;
    private String mTerms = "";

    public void setTerms(String terms) {
        mTerms = terms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_login);

        // Only a fresh start adds the accounts fragment. After recreation the fragment manager
        // restores the shown fragment itself, so only the saved ID is read back, keeping back
        // navigation in step with the screen.
        if (savedInstanceState == null) {
            chooseAccountFragment();
        } else {
            mCurrentFragmentId = savedInstanceState.getInt("currentFragmentId", LoginAccountsFragment.ID);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onBackPressed still knows which screen is shown after the activity is
        // recreated.
        outState.putInt("currentFragmentId", mCurrentFragmentId);
    }

    public void setAtributos(int color, int backgroundResource, String packageName, int colorAccent, boolean whiteToolbar) {
        mColor =  color;
        mBackgroundResource = backgroundResource;
        mPackageName = packageName;
        mAccentColor = colorAccent;
        mWhiteToolbar = whiteToolbar;
    }

    public void setFirebaseOptions(FirebaseOptions firebaseOptions) {
        mFirebaseOptions =  firebaseOptions;
    }

    @Override
    public void goAccounts() {
        chooseAccountFragment();
    }

    @Override
    public void goEmail() {
        changeLoginEmailFragment();
    }

    @Override
    public void goCreateAccount() {
        changeCreateAccountFragment();
    }

    @Override
    public void goSignIn() {
        signInFragment();
    }

    @Override
    public void goRestore() {
        recoverFragment();
    }

    @Override
    public void onExit() {
        // Clears the remembered login email and then finishes through the default back behaviour,
        // the same as pressing back on the accounts screen.
        final LoginPreferences preferences = new LoginPreferences(this);
        preferences.setLoginEmail(null);

        super.onBackPressed();
    }

    private void recoverFragment() {
        LoginRestoreFragment loginRestoreFragment = new LoginRestoreFragment();
        loginRestoreFragment.setAtributos(mColor, mBackgroundResource, mAccentColor, mWhiteToolbar);

        mCurrentFragmentId = LoginRestoreFragment.ID;

        // commitAllowingStateLoss lets the swap go ahead even after state has been saved; such a
        // swap can be lost if the activity is then recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, loginRestoreFragment)
                .commitAllowingStateLoss();
    }

    private void signInFragment() {
        LoginSignInFragment loginSignInFragment = new LoginSignInFragment();
        loginSignInFragment.setAtributos(mColor, mBackgroundResource, mAccentColor, mWhiteToolbar);
        // Options are passed only when set; otherwise the fragment keeps its own null default.
        if (mFirebaseOptions != null) {
            loginSignInFragment.setFirebaseOptions(mFirebaseOptions);
        }

        mCurrentFragmentId = LoginSignInFragment.ID;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, loginSignInFragment)
                .commitAllowingStateLoss();
    }

    private void chooseAccountFragment() {
        LoginAccountsFragment loginAccountsFragment = new LoginAccountsFragment();

        if (mFirebaseOptions != null) {
            loginAccountsFragment.setFirebaseOptions(mFirebaseOptions);
        }

        // Terms are always passed; an empty string makes the accounts fragment fall back to its
        // bundled terms link.
        loginAccountsFragment.setTerms(mTerms);

        mCurrentFragmentId = LoginAccountsFragment.ID;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, loginAccountsFragment)
                .commitAllowingStateLoss();
    }

    private void changeLoginEmailFragment() {
        LoginEmailFragment loginEmailFragment = new LoginEmailFragment();
        loginEmailFragment.setAtributos(mColor, mBackgroundResource, mAccentColor, mWhiteToolbar);

        mCurrentFragmentId = LoginEmailFragment.ID;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, loginEmailFragment)
                .commitAllowingStateLoss();
    }

    private void changeCreateAccountFragment() {
        LoginCreateAccountFragment loginCreateAccountFragment = new LoginCreateAccountFragment();
        loginCreateAccountFragment.setAtributos(mColor, mBackgroundResource, mAccentColor, mWhiteToolbar);

        mCurrentFragmentId = LoginCreateAccountFragment.ID;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, loginCreateAccountFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // An ID not listed here makes back do nothing.
        switch (mCurrentFragmentId) {
            case LoginAccountsFragment.ID:
                final LoginPreferences preferences = new LoginPreferences(this);
                preferences.setLoginEmail(null);

                super.onBackPressed();
                break;
            // These three screens all step back to the email screen rather than to the one opened
            // before.
            case LoginRestoreFragment.ID:
            case LoginCreateAccountFragment.ID:
            case LoginSignInFragment.ID:
                changeLoginEmailFragment();
                break;
            case LoginEmailFragment.ID:
                chooseAccountFragment();
                break;
        }
    }
}

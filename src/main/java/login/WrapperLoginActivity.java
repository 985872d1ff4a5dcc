/*
 * Hosts the login screens in one container and swaps them when a fragment calls a
 * LoginActionListener method. Each swap creates a new fragment, passes the stored style values to
 * it, and records its name in CURRENT_TAG, which onBackPressed uses to choose the previous screen.
 * The style values and CURRENT_TAG are saved in the instance state and restored on recreation,
 * while the fragment manager restores the fragment that was on screen.
 */
package login;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fentaza.leositesbase_lib.R;

import util.Utils;

public class WrapperLoginActivity extends AppCompatActivity implements LoginActionListener {

    /**
     * Routing key for onBackPressed; every change method sets it to the name of the fragment it
     * shows.
     */
    private String CURRENT_TAG = "LoginAccountsFragment";
    private String packageNombre = "";
    private int color = Color.BLACK;
    private int backgroundResource = 0;
    private boolean toolbarBlanco;
    private int accentColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrapper_content);
        // Only a fresh start installs the accounts screen; after recreation the fragment manager
        // already restores the shown fragment, so only the fields are read back.
        if (savedInstanceState == null) {
            changeAccountsFragment();
        } else {
            CURRENT_TAG = savedInstanceState.getString("CURRENT_TAG", CURRENT_TAG);
            packageNombre = savedInstanceState.getString("packageNombre", packageNombre);
            color = savedInstanceState.getInt("color", color);
            backgroundResource = savedInstanceState.getInt("backgroundResource", backgroundResource);
            toolbarBlanco = savedInstanceState.getBoolean("toolbarBlanco", toolbarBlanco);
            accentColor = savedInstanceState.getInt("accentColor", accentColor);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CURRENT_TAG", CURRENT_TAG);
        outState.putString("packageNombre", packageNombre);
        outState.putInt("color", color);
        outState.putInt("backgroundResource", backgroundResource);
        outState.putBoolean("toolbarBlanco", toolbarBlanco);
        outState.putInt("accentColor", accentColor);
    }

    /**
     * The values reach only fragments created after this call; the accounts fragment built in
     * onCreate gets the packageNombre held at that moment.
     */
    public void setAtributos(int color, int backgroundResource, String packageNombre, int accentColor, boolean toolbarBlanco) {
        this.color = color;
        this.backgroundResource = backgroundResource;
        this.packageNombre = packageNombre;
        this.toolbarBlanco = toolbarBlanco;
        this.accentColor = accentColor;
    }

    @Override
    public void goAccounts() {
        changeAccountsFragment();
    }

    @Override
    public void goEmail() {
        changeEmailFragment();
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

    /**
     * Clears the remembered login email and closes the activity through the default back handling,
     * skipping the routing in onBackPressed.
     */
    @Override
    public void onExit() {
        Utils.setLoginEmail(this, null);
        super.onBackPressed();
    }

    private void recoverFragment() {
        LoginRestoreFragment fragment = new LoginRestoreFragment();
        fragment.setAtributos(color, backgroundResource,accentColor, toolbarBlanco);
        CURRENT_TAG = "LoginRestoreFragment";
        // commitAllowingStateLoss lets the swap run even after the state has been saved, at the
        // cost that the change may not survive a restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void signInFragment() {
        LoginSignInFragment fragment = new LoginSignInFragment();
        fragment.setAtributos(color, backgroundResource,accentColor, toolbarBlanco);
        CURRENT_TAG = LoginSignInFragment.TAG;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * The accounts screen receives only packageNombre and none of the style values.
     */
    private void changeAccountsFragment() {
        LoginAccountsFragment fragment = new LoginAccountsFragment();
        fragment.packageName(packageNombre);
        CURRENT_TAG = "LoginAccountsFragment";
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void changeEmailFragment() {
        LoginEmailFragment fragment = new LoginEmailFragment();
        fragment.setAtributos(color, backgroundResource,accentColor, toolbarBlanco);
        CURRENT_TAG = "LoginEmailFragment";
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void changeCreateAccountFragment() {
        LoginCreateAccountFragment fragment = new LoginCreateAccountFragment();
        fragment.setAtributos(color, backgroundResource,accentColor,toolbarBlanco);
        CURRENT_TAG = "LoginCreateAccountFragment";
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * Back goes from accounts to leaving the activity with the login email cleared, from email to
     * accounts, and from create account, sign-in or restore to email. A tag outside these cases
     * makes back do nothing.
     */
    @Override
    public void onBackPressed() {
        switch (CURRENT_TAG) {
            case "LoginAccountsFragment":
                Utils.setLoginEmail(this, null);
                super.onBackPressed();
                break;
            case "LoginEmailFragment":
                changeAccountsFragment();
                break;
            case "LoginCreateAccountFragment":
            case LoginSignInFragment.TAG:
            case "LoginRestoreFragment":
                changeEmailFragment();
                break;
        }
    }
}

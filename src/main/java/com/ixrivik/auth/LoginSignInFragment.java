/*
 * Email and password sign-in screen. This fragment's own TextWatcher enables or disables the
 * sign-in button as the password field changes, and the click handler checks both fields again
 * before calling signInWithEmailAndPassword. For a verified email, it then asks
 * LoginPreferences.syncUserDataProvider to sync the user's data with the options given to
 * setFirebaseOptions, and calls getAllData on the host once that task finishes. An unverified
 * account, or a failed sign-in, only shows a toast chosen by exception type. The forgot button
 * calls goRestore on the host.
 */
package com.ixrivik.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;

public class LoginSignInFragment extends Fragment implements TextWatcher {

    public static final String TAG = "LoginSignInFragment";

    public static final int ID = 503;

    private Context context;

    private FirebaseAuth auth;
    
    private TextInputEditText mEmailView;
    private TextInputEditText mPasswordView;
    private Button mButtonSignIn;

    private ProgressDialog progressDialog;

    /**
     * Both listeners are the host activity, cast in onAttach(Activity), which the androidx
     * onAttach(Context) forwards to; a host lacking either interface fails there with
     * ClassCastException.
     */
    private LoginCompleteListener mCompleteListener;
    private LoginActionListener mActionListener;

    private LoginPreferences mLoginPreferences;

    private int color = Color.BLACK;
    private int backgroundResource = 0;
    private boolean toolbarBlanco = false;
    private int accentColor = 0;

    // FirebaseApp
    private FirebaseOptions mFirebaseOptions = null;

    /**
     * The options are passed unchanged to syncUserDataProvider after a verified sign-in, and stay
     * null unless this is called before the button is used.
     */
    public void setFirebaseOptions(FirebaseOptions firebaseOptions) {
        this.mFirebaseOptions = firebaseOptions;
    }

    public LoginSignInFragment() {
        // Requires empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_login_sign_in, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCompleteListener = (LoginCompleteListener) activity;
        mActionListener = (LoginActionListener) activity;
    }

    /**
     * Read once in onViewCreated: color and backgroundResource style both buttons, while
     * accentColor tints the toolbar title and back icon only when toolbarBlanco is true, and white
     * is used otherwise.
     */
    public void setAtributos(int color, int backgroundResource, int accentColor, boolean toolbarBlanco) {
        this.color = color;
        this.backgroundResource = backgroundResource;
        this.accentColor = accentColor;
        this.toolbarBlanco = toolbarBlanco;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoginPreferences = new LoginPreferences(context);

        // Keeps this instance, and the styling and FirebaseOptions stored in it, across
        // configuration changes.
        setRetainInstance(true);

        // FirebaseAuth
        auth = FirebaseAuth.getInstance();
        
        // Toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login_email_title);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_back);
        if (toolbarBlanco) {
            toolbar.setTitleTextColor(accentColor);
            DrawableCompat.setTint(drawable, accentColor);
        } else {
            toolbar.setTitleTextColor(Color.WHITE);
            DrawableCompat.setTint(drawable, Color.WHITE);
        }
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(viewNav -> {
                    getActivity().onBackPressed();
                });

        mEmailView = view.findViewById(R.id.emailView);
        mPasswordView = view.findViewById(R.id.passwordView);
        // Only the password field is watched, so editing the email never changes whether the
        // sign-in button is enabled.
        mPasswordView.addTextChangedListener(this);
        Button buttonForgot = view.findViewById(R.id.buttonForgot);
        mButtonSignIn = view.findViewById(R.id.buttonSignIn);

        buttonForgot.setBackgroundResource(backgroundResource);
        mButtonSignIn.setBackgroundResource(backgroundResource);
        mButtonSignIn.setTextColor(color);
        buttonForgot.setTextColor(color);

        buttonForgot.setOnClickListener(viewFor -> {
            if (mActionListener != null) mActionListener.goRestore();
        });

        mButtonSignIn.setOnClickListener(viewSign -> {
            // An empty password sets an error on that field, and an empty email shows a toast; in
            // both cases no request is sent and no progress dialog opens.
            if (!mPasswordView.getText().toString().isEmpty()) {

                if (mEmailView.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.login_sign_in_error, Toast.LENGTH_LONG).show();
                    return;
                }

                // Se muestra el progreso
                showProgress();

                LoginUtils.hideKeyboard(getActivity());

                // An anonymous session (a user exists and preferences mark it anonymous) is
                // deleted once the sign-in succeeds, so a failed sign-in keeps it.
                final FirebaseUser anonymousUser = auth.getCurrentUser() != null && mLoginPreferences.isAuthenticatedAnonymous() ? auth.getCurrentUser() : null;

                // Se ingresa el usuario con su email y clave
                auth.signInWithEmailAndPassword(mEmailView.getText().toString(), mPasswordView.getText().toString())
                        .addOnCompleteListener(task -> {
                            // Sign in success, update UI with the signed-in user's information
                            if (task.isSuccessful()) {
                                // Se elimina el usuario anonimo
                                if (anonymousUser != null) anonymousUser.delete();
                                // On a successful task, getUser gives the account that just signed
                                // in. The anonymous delete above is not awaited, so its outcome
                                // does not affect anything that follows.
                                FirebaseUser user = task.getResult().getUser();
                                // With an unverified email the new session is left signed in, but
                                // the host is not told; only a toast is shown.
                                if (user.isEmailVerified()) {
                                    // syncUserDataProvider may return null; then only the dialog
                                    // is hidden and getAllData is not called.
                                    Task<Boolean> procress = mLoginPreferences.syncUserDataProvider(context, user, mFirebaseOptions);
                                    if (procress != null) procress.addOnCompleteListener(task1 -> {
                                        // Se quita el progreso
                                        hideProgress();

                                        if (task1.getResult() != null && !task1.getResult()) {

                                            Log.d(TAG, "Imagen de perfil guardada correctamente!!");
                                        }

                                        // INGRESO COMPLETO
                                        if (mCompleteListener != null)
                                            mCompleteListener.getAllData();

                                    });
                                    else
                                        hideProgress();

                                } else {
                                    hideProgress();
                                    Toast.makeText(getActivity(), R.string.login_account_validate_content,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Failure toasts are chosen by exception type: a network problem,
                                // wrong or malformed credentials, an invalid user account, and a
                                // generic message for anything else.
                                hideProgress();

                                Log.e(TAG, "Error SignIn", task.getException().fillInStackTrace());

                                // If sign in fails, display a message to the user.
                                if (task.getException() instanceof FirebaseNetworkException) {
                                    Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_LONG)
                                            .show();
                                } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    Toast.makeText(getActivity(), R.string.login_password_wrong_content,
                                            Toast.LENGTH_LONG).show();
                                } else if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                                    Toast.makeText(getActivity(), R.string.login_invalid_user, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.login_sign_in_error, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            } else {
                mPasswordView.setError(getString(R.string.error_empty_pass));
            }
        });

        // Si se ingresó el email
        if (mLoginPreferences.getLoginEmail() != null) {
            mEmailView.setText(mLoginPreferences.getLoginEmail());
        }
    }

    /**
     * Runs after every password edit: clearing the field disables sign-in and any text enables it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!mPasswordView.getText().toString().isEmpty()) {
            mButtonSignIn.setEnabled(true);
        } else {
            mButtonSignIn.setEnabled(false);
        }
    }

    /**
     * The method is left empty because only the final text, read in afterTextChanged, matters.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /*
     * TASKS
     */

    /**
     * Mostrar cuadro de progreso *
     */
    private void showProgress() {
        // Uses the context stored in onAttach. The dialog is cancelable, so back dismisses it
        // while the sign-in request keeps running.
        progressDialog = ProgressDialog.show(context, null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    /**
     * Ocultar cuadro de progreso *
     */
    private void hideProgress() {
        // Sign-in and sync callbacks can arrive after the fragment has been removed. In that case
        // dismissal is skipped and the dialog reference is kept.
        if (isAdded()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


}

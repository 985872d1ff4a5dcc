/*
 * Accounts screen of the login flow. It offers email, Google and Facebook sign-in behind a terms
 * checkbox, turns the Google or Facebook token into a Firebase credential and signs in with it.
 * The host activity must implement both LoginActionListener and LoginCompleteListener, because
 * onAttach casts it to each. Provider results come back through onActivityResult, which sends the
 * Google request code to handleSignInResult and every other code to the Facebook callback manager.
 * After Firebase sign-in succeeds, user data is synced through LoginPreferences and the host's
 * getAllData is called. A provider collision instead signs out of Firebase, Google and Facebook
 * and shows a dialog.
 */
package com.ixrivik.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.GoogleAuthProvider;

public class LoginAccountsFragment extends Fragment implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Screen ID the host stores and compares in its back handling.
     */
    public static final int ID = 500;
    private static final String TAG = "LoginAccountsFragment";
    /**
     * Request code that marks the Google sign-in intent in onActivityResult; any other code is
     * treated as a Facebook result.
     */
    public static final int RC_SIGN_IN = 9001;

    private Context context;
    private Activity activity;

    private LoginPreferences mLoginPreferences;
    private LoginActionListener mLoginActionListener;
    private LoginCompleteListener mCompleteListener;
    private ProgressDialog mProgressDialog;

    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;

    private CallbackManager mCallbackManager;
    private CheckBox termsView1;
    private LoginButton mFacebookBtn;
    private FirebaseOptions mFirebaseOptions = null;
    /**
     * The inflater and container are kept from onCreateView so the layout can be inflated again
     * after a configuration change.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private String mPackageName;
    private String mTerms = "";

    public void setTerms(String terms) {
        this.mTerms = terms;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setFirebaseOptions(FirebaseOptions firebaseOptions) {
        mFirebaseOptions =  firebaseOptions;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement both listener
        // interfaces.
        mLoginActionListener = (LoginActionListener) activity;
        mCompleteListener = (LoginCompleteListener) activity;
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Inflates the layout for the new orientation into the stored container;
        // initializeUserInterface empties the container first.
        View rootView = initializeUserInterface();
        container.addView(rootView);
    }

    private View initializeUserInterface() {
        View view;

        if (container != null) {
            container.removeAllViewsInLayout();
        }

        // Landscape uses the "_land" layout; every other orientation uses the default layout.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(R.layout.fragment_login_accounts_land, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_login_accounts, container, false);
        }

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        ImageView logoView = view.findViewById(R.id.logoView);
        // The logo and the description text are looked up by name in the host app's package, so
        // the host must supply "logo_login" and "login.accounts.content"; getIdentifier returns 0
        // when a name is missing.
        logoView.setImageResource(getResources().getIdentifier("logo_login", "drawable", context.getPackageName()));

        TextView descriptionTextView = view.findViewById(R.id.descriptionLabel);
        descriptionTextView.setText(getResources().getIdentifier("login.accounts.content", "string", context.getPackageName()));

        view.findViewById(R.id.emailButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // termsView1 is assigned further down in this method, but always before any click
                // can arrive.
                if(termsView1.isChecked()){
                    if (mLoginActionListener != null) {
                        mLoginActionListener.goEmail();
                    }
                } else {
                    Toast.makeText(context, R.string.message_accept_terms, Toast.LENGTH_LONG).show();
                }
            }
        });

        view.findViewById(R.id.googleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(termsView1.isChecked()){
                    // The progress dialog opens before the connectivity check and is closed again
                    // when the device is offline.
                    showProgress();

                    if (LoginUtils.isInternetConnection(context)) {
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    } else {
                        hideProgress();
                        Toast.makeText(context, R.string.error_internet, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(context, R.string.message_accept_terms, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The hidden LoginButton does the actual Facebook login: the visible facebookButton
        // registers the callback on it and calls performClick, and setFragment makes this fragment
        // receive the result.
        mFacebookBtn = (LoginButton) view.findViewById(R.id.facebook);
        mFacebookBtn.setFragment(this);
        mFacebookBtn.setPermissions("email", "public_profile");
        // A new callback manager is created on each UI rebuild; onActivityResult forwards results
        // to the current one.
        mCallbackManager = CallbackManager.Factory.create();

        view.findViewById(R.id.facebookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(termsView1.isChecked()){
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

                    // A valid, unexpired token skips the progress dialog.
                    if (!isLoggedIn) {
                        showProgress();
                    }

                    if (LoginUtils.isInternetConnection(context)) {
                        // Callback registration
                        mFacebookBtn.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // Progress stays open on success until authFirebase finishes.
                                firebaseAuthWithFB(loginResult.getAccessToken());
                            }

                            @Override
                            public void onCancel() {
                                hideProgress();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Log.e(TAG, "ERROR LOG FACEBOOK", error);
                                hideProgress();
                            }
                        });

                        mFacebookBtn.performClick();
                    } else {
                        hideProgress();
                        Toast.makeText(context, R.string.error_internet, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(context, R.string.message_accept_terms, Toast.LENGTH_LONG).show();
                }
            }
        });

        termsView1 = view.findViewById(R.id.terms1View);
        TextView terms2 = view.findViewById(R.id.terms2View);
        terms2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);

                // With no terms URL from the host, the bundled R.string.terms_conditions link is
                // opened instead.
                if (mTerms.isEmpty()) {
                    browserIntent.setData(Uri.parse(context.getString(R.string.terms_conditions)));
                } else {
                    browserIntent.setData(Uri.parse(mTerms));
                }

                startActivity(browserIntent);
            }
        });

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        this.inflater = inflater;

        return initializeUserInterface();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps this instance across configuration changes, so the fields set here and in onAttach
        // survive a rotation.
        setRetainInstance(true);

        mLoginPreferences = new LoginPreferences(context);

        // Inicializamos FirebaseAuth
        mAuth = FirebaseAuth.getInstance();

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(
                        context.getResources()
                                .getIdentifier("default_web_client_id", "string", context.getPackageName())
                ))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        // An account already signed in to Google on this device goes straight to Firebase sign-in
        // when the view is created, with no button press and no progress dialog.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            firebaseAuthWithGoogle(account);
        }

        LoginUtils.hideKeyboard(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            // The callback manager passes the Facebook login result on to the FacebookCallback
            // registered on the hidden button.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult with ApiException.class rethrows a failed Google sign-in as ApiException,
            // which the catch below handles.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                firebaseAuthWithGoogle(account);
            } else {
                hideProgress();
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            mAuth.signOut();

            Crashlytics.logException(e);

            hideProgress();
        }
    }

    private void firebaseAuthWithFB(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        authFirebase(credential);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Only the ID token is used; the access token is passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        authFirebase(credential);
    }

    private void authFirebase(AuthCredential credential) {
        // Si existe un usuario anonimo lo borramos.
        if (mAuth.getCurrentUser() != null && mLoginPreferences.isAuthenticatedAnonymous()) {
            mAuth.getCurrentUser().delete();
        }

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull final Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, sync the signed-in user's data
                            Log.d(TAG, "signInWithCredential:success");

                            // syncUserDataProvider may return null; then only the dialog is hidden
                            // and getAllData is not called.
                            final Task<Boolean> dataTask = mLoginPreferences.syncUserDataProvider(context, mAuth.getCurrentUser(), mFirebaseOptions);

                            if (dataTask != null) {
                                dataTask.addOnCompleteListener(dataTaskAction -> {
                                    hideProgress();

                                    // Logs only when the task yields false; a true or null result
                                    // skips the log.
                                    if (dataTaskAction.getResult() != null && !dataTaskAction.getResult()) {
                                        Log.d(TAG, "Imagen de perfil guardada correctamente!!");
                                    }

                                    // Entrego control para obtener toda la data de la BDD
                                    if (mCompleteListener != null) {
                                        mCompleteListener.getAllData();
                                    }
                                });
                            } else {
                                hideProgress();
                            }
                        } else {
                            // The credential belongs to an email already linked to another
                            // provider. Signing out of all three providers makes the next attempt
                            // start with no session.
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                // Se cierra la sesión de firebase.
                                mAuth.signOut();

                                // Se cierra la sesión de Google.
                                if (mGoogleSignInClient != null) {
                                    mGoogleSignInClient.signOut()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (!task.isSuccessful()) {
                                                        Log.e(TAG, "Error Logout Google: " + task.getException().getMessage());
                                                        Crashlytics.logException(task.getException());
                                                    }
                                                }
                                            });
                                }

                                // Se cierra la sesión de Facebook.
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                }

                                hideProgress();

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Usuario ya existe");
                                builder.setMessage("Ya existe un usuario creado con un proveedor de autenticación diferente. Debe autenticarse con el mismo proveedor que uso previamente.");
                                builder.setPositiveButton("Cerrar", (dialog, which) -> {
                                    dialog.cancel();
                                });
                                builder.show();
                            } else {
                                Log.e(TAG, "signInWithCredential", task.getException());
                                Crashlytics.logException(task.getException());

                                hideProgress();
                            }
                        }
                    }
                });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(context, "Google Play Services error.", Toast.LENGTH_LONG).show();
    }

    private void showProgress() {
        // ProgressDialog.show already displays the dialog; it is indeterminate and can be
        // cancelled by the user.
        mProgressDialog = ProgressDialog.show(context, null, getString(R.string.com_facebook_loading), true, true);
        mProgressDialog.show();
    }

    private void hideProgress() {
        // Check si esto todavía esta adjuntado para prevenir crashes.
        if (isAdded()) {
            // The null check and reset make repeat calls harmless, as several result paths may
            // each call this method.
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }
}

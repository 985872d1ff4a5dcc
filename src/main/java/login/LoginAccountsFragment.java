/*
 * Shows the sign-in screen with email, Google and Facebook options, and each option works only
 * after the terms checkbox is ticked. Google and Facebook results come back through
 * onActivityResult and become Firebase credentials. A credential is linked to the current
 * anonymous Firebase user when preferences say the user is anonymous; otherwise it is used for a
 * fresh sign-in. On success, syncUserDataProvider writes the user's ids, name, email and provider
 * flags to default shared preferences, optionally stores the profile photo, and hands an
 * AccountUser to the host's LoginCompleteListener. The host activity must implement
 * LoginActionListener and LoginCompleteListener and be a FragmentActivity;
 * LoginRestartAccountListener is optional.
 */
package login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.fentaza.leositesbase_lib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import objects.AccountUser;
import objects.PreferenceFentazaManager;

import util.Utils;

/**
 * Implements OnConnectionFailedListener because onViewCreated passes this fragment to
 * enableAutoManage, so Google Play services connection failures arrive in onConnectionFailed.
 */
public class LoginAccountsFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "LoginAccountsFragment";
    /**
     * Request code for the Google sign-in intent; onActivityResult handles this code itself and
     * forwards every other code to callbackManager for Facebook.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * The inflater and container are kept from onCreateView so initializeUserInterface can inflate
     * the layout again when the configuration changes.
     */
    private LayoutInflater inflater;
    private ViewGroup container;

    private LoginCompleteListener completeListener;

    /**
     * Stays null when the host does not implement LoginRestartAccountListener, because onAttach
     * swallows the cast failure; syncUserDataProvider checks for null before using it.
     */
    private LoginRestartAccountListener restartAccountListener;

    /**
     * syncUserDataProvider compares this with the app's package name, and a match plus a missing
     * email undoes the sign-in. Android package names are never empty, so that branch cannot run
     * until packageName sets this field.
     */
    private String packageNombre = "";

    private LoginActionListener listener;
    /**
     * Sets the package name that syncUserDataProvider compares with the running app's package.
     */
    public void packageName(String packageName) {
        packageNombre = packageName;
    }

    private PreferenceFentazaManager preferenceFentazaManager;

    /**
     * Assigned near the end of initializeUserInterface, after the click listeners that read it are
     * created; the listeners only read it when clicked, by which time it is set.
     */
    private CheckBox termsView1;

    private Activity activity;

    private CallbackManager callbackManager;
    private FirebaseAuth auth;
    /**
     * Static, so the client built by the latest onViewCreated is the one every instance uses;
     * onDestroy and the failure paths stop its auto-management and disconnect it.
     */
    private static GoogleApiClient googleApiClient;
    private LoginButton facebook;
    /**
     * Created by showProgress and set back to null by hideProgress, so a second hideProgress call
     * does nothing.
     */
    private ProgressDialog progressDialog;

    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These two casts throw ClassCastException if the host lacks either interface, so both are
        // required; the restart listener below is cast inside a try and is optional.
        listener = (LoginActionListener)(activity);
        completeListener = (LoginCompleteListener)(activity);
        this.activity = activity;
        try {
            restartAccountListener = (LoginRestartAccountListener) activity;
        } catch (final ClassCastException e) { }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resources, toasts, preferences and the network check throughout the fragment.
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // initializeUserInterface clears the container and inflates without attaching, so the new
        // root is added here to replace the old layout.
        super.onConfigurationChanged(newConfig);

        View root = initializeUserInterface();

        container.addView(root);

    }

    /**
     * Rebuilds the whole screen from scratch. It picks the landscape or portrait layout, wires
     * every button, and creates a new callbackManager and Facebook button binding on each call.
     */
    private View initializeUserInterface() {

        if(container != null){
            container.removeAllViewsInLayout();
        }

        View root;

            // The layout is chosen from the current orientation, so a rotation handled by
            // onConfigurationChanged switches between the landscape and the regular layout.
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                root = inflater.inflate(R.layout.fragment_login_accounts_land, container, false);
            }else{
                root =  inflater.inflate(R.layout.fragment_login_accounts, container, false);
            }

        root.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        ((ImageView)root.findViewById(R.id.logoView)).setImageResource(getResources().getIdentifier("logo_login", "drawable",context.getPackageName()));
        ((TextView)root.findViewById(R.id.descriptionLabel)).setText(getResources().getIdentifier("login.accounts.content", "string", context.getPackageName()));

        root.findViewById(R.id.emailButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every login button checks the terms box first; when it is unchecked only a toast
                // is shown and nothing else happens.
                if (termsView1.isChecked()) {
                    if (listener != null) {
                        listener.goEmail();
                    }
                } else {
                    Toast.makeText(context, R.string.message_accept_terms, Toast.LENGTH_LONG).show();
                }
            }
        });

        root.findViewById(R.id.googleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (termsView1.isChecked()) {

                    // The progress dialog opens before the network check, so the offline branch
                    // has to close it again.
                    showProgress();

                    Utils utilidades = new Utils(context);

                    if (utilidades.bNetwork) {

                        // Clearing the default account makes Google show the account chooser again
                        // rather than silently reusing the previous account.
                        if (googleApiClient.isConnected()) {
                            googleApiClient.clearDefaultAccountAndReconnect();
                        }

                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        // Started from the fragment so the result comes back to this fragment's
                        // onActivityResult under RC_SIGN_IN.
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    } else {
                        hideProgress();
                        Toast.makeText(context, R.string.error_internet, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(context, R.string.message_accept_terms, Toast.LENGTH_LONG).show();
                }
            }
        });


        facebook = (LoginButton) root.findViewById(R.id.facebook);
        // Binding the Facebook LoginButton to this fragment sends its activity result here, where
        // onActivityResult forwards it to callbackManager.
        facebook.setFragment(this);
        facebook.setReadPermissions("email", "public_profile");


        // This is the manager that onActivityResult forwards non-Google results to, and the one
        // the Facebook callback below is registered on.
        callbackManager = CallbackManager.Factory.create();


        root.findViewById(R.id.facebookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (termsView1.isChecked()) {

                    showProgress();

                    Utils utilidades = new Utils(context);

                    if (utilidades.bNetwork) {
                        // The visible facebookButton drives the Facebook LoginButton through
                        // performClick, then registers the callback that receives the login
                        // outcome.
                        facebook.performClick();
                        facebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                                    @Override
                                    public void onSuccess(LoginResult loginResult) {
                                        // A successful Facebook login passes its access token to
                                        // Firebase; cancel and error only close the progress
                                        // dialog.
                                        firebaseAuthWithFB(loginResult.getAccessToken());
                                    }

                                    @Override
                                    public void onCancel() {
                                        hideProgress();
                                    }

                                    @Override
                                    public void onError(FacebookException exception) {
                                        Log.e(TAG, "ERROR LOG FACEBOOK", exception);
                                        hideProgress();
                                    }
                                });
                    } else {
                        hideProgress();
                        Toast.makeText(context, R.string.error_internet, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(context, R.string.message_accept_terms, Toast.LENGTH_LONG).show();
                }
            }
        });


        termsView1 = (CheckBox) root.findViewById(R.id.terms1View);
        TextView termsView2 = (TextView) root.findViewById(R.id.terms2View);
        termsView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms URL, taken from a string resource, in whatever app handles
                // ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.terms_conditions)));
                startActivity(browserIntent);
            }
        });

        return root;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Both values are stored before building the screen because initializeUserInterface reads
        // them, both here and on later configuration changes.
        this.container = container;
        this.inflater = inflater;
        return initializeUserInterface();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A retained instance keeps fields such as auth and preferenceFentazaManager across
        // configuration changes; the layout is rebuilt separately in onConfigurationChanged.
        setRetainInstance(true);

        preferenceFentazaManager = new PreferenceFentazaManager(context);

        auth = FirebaseAuth.getInstance();
        // The ID token is requested because firebaseAuthWithGoogle builds its Firebase credential
        // from acct.getIdToken(). The web client id string is looked up by name in the app's
        // package.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(context.getResources().getIdentifier("default_web_client_id", "string", context.getPackageName())))
                .requestEmail()
                .build();
        // Auto-manage with client id 0 ties the connection to the host activity's lifecycle and
        // requires the host to be a FragmentActivity.
        googleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage((FragmentActivity) activity /* FragmentActivity */, 0, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        Utils.hideKeyboard(activity);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping auto-management releases client id 0 on the activity, so a later instance can
        // call enableAutoManage with the same id.
        googleApiClient.stopAutoManage((FragmentActivity) activity);
        googleApiClient.disconnect();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // El resultado devuelto por el inicio del Intent desde GoogleSignInApi.getSignInIntent (...);
        if (requestCode == RC_SIGN_IN) {
            // The sign-in result is read from the returned intent whatever resultCode is, so a
            // cancelled chooser ends up in the failure branch.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Inicio de sesión correcto, autentica con Firebase.
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // Error de inicio de sesión: se cierra la sesión y se desconecta el cliente de Google.
                hideProgress();
                // On failure, both the Firebase and Google sessions are signed out and the Google
                // client is detached; any exception from these calls is only logged.
                auth.signOut();
                if (googleApiClient != null) {
                    try {
                        Auth.GoogleSignInApi.signOut(googleApiClient);
                        googleApiClient.stopAutoManage((FragmentActivity) activity);
                        googleApiClient.disconnect();
                    } catch (Exception e) {
                        Log.e(TAG, "Error restart select account: " + e.getMessage());
                    }
                }
            }
        } else {
            // Any other request code is treated as Facebook's, so callbackManager can invoke the
            // FacebookCallback registered in the button handler.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns a Facebook access token into a Firebase credential. An anonymous user gets the
     * credential linked so the same uid is kept. If linking fails with a user collision, meaning
     * the credential already belongs to another account, the anonymous user is deleted and that
     * account is signed in instead. Every success goes to syncUserDataProvider; every failure
     * closes the progress dialog.
     */
    public void firebaseAuthWithFB(AccessToken acct) {

        final AuthCredential credential = FacebookAuthProvider.getCredential(acct.getToken());

        // The anonymous flag comes from the preference manager, so auth.getCurrentUser() is
        // expected to be non-null on this branch.
        if (preferenceFentazaManager.isAuthentucatedAnonymous()) {
            auth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "signInWithCredential:success");
                                syncUserDataProvider(task.getResult().getUser());
                            } else {
                                Log.e(TAG, "signInWithCredential:failure", task.getException());
                                if (task.getException() instanceof FirebaseAuthUserCollisionException){
                                    // The anonymous account is discarded and the existing account
                                    // owning this Facebook credential is signed in with the same
                                    // credential.
                                    auth.getCurrentUser().delete();
                                    auth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {
                                            if (task.getException() == null) {
                                                Log.d(TAG, "signInWithCredential:success");
                                                syncUserDataProvider(task.getResult().getUser());
                                            } else {
                                                Log.e(TAG, "signInWithCredential", task.getException());
                                                hideProgress();
                                            }
                                        }
                                    });
                                } else {
                                    hideProgress();
                                }
                            }

                        }
                    });
        } else {
            auth.signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "signInWithCredential:success");
                                syncUserDataProvider(task.getResult().getUser());
                            } else {
                                Log.e(TAG, "signInWithCredential:failure", task.getException());
                                hideProgress();
                            }
                        }
                    });
        }

    }

    /**
     * Same link-or-sign-in flow as firebaseAuthWithFB, but the credential is built from the Google
     * ID token with no access token.
     */
    public void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Obtener el token de inicio de sesión de la cuenta, y ahora autenticar con Firebase
        final AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        if (preferenceFentazaManager.isAuthentucatedAnonymous()) {
            auth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.getException() == null) {
                                Log.d(TAG, "signInWithCredential:success");
                                // After a successful link, the Google default account is cleared
                                // so the next Google sign-in shows the chooser again.
                                if (googleApiClient.isConnected()) {
                                    googleApiClient.clearDefaultAccountAndReconnect();
                                }
                                syncUserDataProvider(task.getResult().getUser());
                            } else {
                                Log.e(TAG, "signInWithCredential", task.getException());
                                if (task.getException() instanceof FirebaseAuthUserCollisionException){
                                    // A collision means another Firebase account already owns this
                                    // Google credential, so the anonymous user is deleted and that
                                    // account is signed in.
                                    auth.getCurrentUser().delete();
                                    auth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {
                                            if (task.getException() == null) {
                                                Log.d(TAG, "signInWithCredential:success");
                                                syncUserDataProvider(task.getResult().getUser());
                                            } else {
                                                Log.e(TAG, "signInWithCredential", task.getException());
                                                hideProgress();
                                            }
                                        }
                                    });
                                } else {
                                    hideProgress();
                                }
                            }
                        }
                    });
        } else {
            auth.signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.getException() == null) {
                                Log.d(TAG, "signInWithCredential:success");
                                syncUserDataProvider(task.getResult().getUser());
                            } else {
                                Log.e(TAG, "signInWithCredential", task.getException());
                                hideProgress();
                            }
                        }
                    });
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Se podría mostrar un mensaje de error al usuario, el siguiente es un ejemplo simple.
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        // Only logs and toasts; it does not close a progress dialog opened by showProgress.
        Toast.makeText(context, "Google Play Services error.", Toast.LENGTH_LONG).show();
    }

    private void showProgress() {
        // The dialog is indeterminate and cancelable, with no title and the Facebook SDK's loading
        // string as its message.
        progressDialog = ProgressDialog.show(context, null, getString(R.string.com_facebook_loading),true,true);
        progressDialog.show();
    }

    private void hideProgress() {
        // The isAdded check skips dismissal once the fragment is detached, because auth callbacks
        // can arrive after that.
        if (isAdded()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Writes the signed-in user to default preferences and notifies the host. Only provider
     * entries whose id contains facebook, google or password (any case) are used. Example: a
     * provider id of "google.com" sets isAuthenticatedGPlus true and the other two flags false. If
     * several entries match, each repeats the writes and the callback, so the last match's flags
     * and ids remain.
     */
    public void syncUserDataProvider(FirebaseUser firebaseUser) {
        if (firebaseUser != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("firebaseUserId", firebaseUser.getUid());
            // The Firebase uid is saved right away, before the loop, so it is stored even when no
            // provider entry matches.
            editor.apply();
            String urlPhoto = null;
            for (UserInfo userProfile : firebaseUser.getProviderData()) {
                Log.d("PROFILE FIREBASE", userProfile.getProviderId());
                if(userProfile.getProviderId().toLowerCase().contains("facebook") ||
                        userProfile.getProviderId().toLowerCase().contains("google") ||
                        userProfile.getProviderId().toLowerCase().contains("password")) {
                    editor.putBoolean("isAuthenticated", true);
                    if(userProfile.getProviderId().toLowerCase().contains("facebook")) {
                        editor.putBoolean("isAuthenticatedFB", true);
                        editor.putBoolean("isAuthenticatedGPlus", false);
                        editor.putBoolean("isAuthenticatedFirebase", false);
                        editor.commit();
                    } else if(userProfile.getProviderId().toLowerCase().contains("google")) {
                        editor.putBoolean("isAuthenticatedFB", false);
                        editor.putBoolean("isAuthenticatedGPlus", true);
                        editor.putBoolean("isAuthenticatedFirebase", false);
                        editor.commit();
                    } else if(userProfile.getProviderId().toLowerCase().contains("password")) {
                        editor.putBoolean("isAuthenticatedFB", false);
                        editor.putBoolean("isAuthenticatedGPlus", false);
                        editor.putBoolean("isAuthenticatedFirebase", true);
                        editor.commit();
                    }

                    String linkUserId;
                    // The provider's uid is used unless it contains "@". For example, a uid of
                    // "a@b" falls back to the Firebase uid.
                    if (!userProfile.getUid().contains("@")) {
                        linkUserId = userProfile.getUid();
                    } else {
                        linkUserId = firebaseUser.getUid();
                    }
                    String fullName = userProfile.getDisplayName();
                    String email = userProfile.getEmail();
                    try {
                        // getPhotoUrl can return null, and the resulting NullPointerException is
                        // caught, so urlPhoto keeps its earlier value (null, or a previous
                        // matching provider's URL).
                        urlPhoto = userProfile.getPhotoUrl().toString();
                    } catch (final NullPointerException exception) {
                        Log.e(TAG, "NO POSEE FOTO");
                    }
                    editor.putString("userId", linkUserId);
                    editor.putString("firebaseUserId", firebaseUser.getUid());
                    editor.putString("name", fullName);

                    // Only a non-empty email is stored, and storing it also marks the email as
                    // validated.
                    if (email != null && !email.isEmpty()) {
                        editor.putString("email", email);
                        editor.putBoolean("validatingEmail", false);
                        editor.putBoolean("emailValidated", true);
                    }

                    // When this app's package equals packageNombre and the provider gave no email,
                    // all default preferences are cleared, Google, Facebook and Firebase are
                    // signed out, and the method returns without notifying the host.
                    if (context.getPackageName().equals(packageNombre) && (email == null || email.isEmpty())) {

                        SharedPreferences prefs_clear = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor_clear = prefs_clear.edit();
                        editor_clear.clear();
                        editor_clear.commit();

                        try {
                            Auth.GoogleSignInApi.signOut(googleApiClient);
                            googleApiClient.stopAutoManage((FragmentActivity) activity);
                            googleApiClient.disconnect();
                        } catch (final Exception e) {
                            Log.e(TAG, "Error restart select account: " + e.getMessage());
                        }

                        LoginManager.getInstance().logOut();
                        FirebaseAuth.getInstance().signOut();

                        // A toast tells the user that Facebook sign-in needs an enabled email; the
                        // early return means completeListener is not called.
                        progressDialog.dismiss();
                        Toast.makeText(context, "Para iniciar sesión en Facebook, debe habilitar su correo electrónico.", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        editor.commit();
                    }
                    AccountUser accountUser = new AccountUser();
                    accountUser.setUserId(linkUserId);
                    accountUser.setFullName(fullName);
                    accountUser.setEmail(email);
                    if (restartAccountListener != null) {
                        // The host receives the shared Google client through the optional restart
                        // listener before the completion callback.
                        restartAccountListener.googleApiClient(googleApiClient);
                    }

                    // With a photo URL, completion is deferred to
                    // DownloadImagePrefTask.onPostExecute; otherwise the host is notified
                    // immediately.
                    if(urlPhoto != null && !urlPhoto.isEmpty()) {
                        new DownloadImagePrefTask(accountUser).execute(urlPhoto);
                    } else if(completeListener != null) {
                        completeListener.getAllData(accountUser);
                    }
                }
            }
        }
    }


    /**
     * Downloads the profile photo off the main thread, stores it as a Base64 JPEG string under
     * "imgUser", and then reports the AccountUser to completeListener.
     */
    public class DownloadImagePrefTask extends AsyncTask<String, Void, Bitmap> {

        private AccountUser accountUser;
        private DownloadImagePrefTask(AccountUser accountUser) {
            this.accountUser = accountUser;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is read; execute is called with exactly one.
            String urlDisplay = urls[0];
            Bitmap bmp = null;
            InputStream in = null;
            try {
                BitmapFactory.Options opciones = new BitmapFactory.Options();
                opciones.inJustDecodeBounds = true;
                in = new URL(urlDisplay).openConnection().getInputStream();
                // decodeStream returns null for undecodable data, and any exception is logged, so
                // bmp is null on failure rather than the task failing.
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so it is released on both the success and the
                // failure path.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed download leaves any earlier "imgUser" value untouched.
            if(bitmap != null) {
                ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                // compress as a lower quality JPEG
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOS);
                //Convert bytes of image to base64 String

                String imageBase64Pref = Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("imgUser", imageBase64Pref);
                editor.apply();
            }
            // The host is notified even when the download failed, so login completes with or
            // without a photo.
            if(completeListener != null) {
                completeListener.getAllData(accountUser);
            }
        }
    }
}

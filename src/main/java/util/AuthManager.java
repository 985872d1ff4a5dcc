/*
 * Signs the user out of Firebase, Google and Facebook through static state that getInstance sets
 * up, and getInstance must run before the logout methods because they read the context, activity
 * and clients it stores. Each logout path signs out, tells the registered listener through
 * onCancel, and calls onRealoadPublicityLogOut. Only when the application's publicity flag is off
 * does that method turn the flag on, finish the current activity and reopen a named activity. One
 * shared progress dialog is shown and hidden around these steps. Google Play connection failures
 * arrive through onConnectionFailed.
 */
package util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import objects.AccountUser;

public class AuthManager implements GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = AuthManager.class.getName();

    /**
     * Reset to false by logOut; nothing else in this class sets it.
     */
    public static boolean isRegister = false;

    private static AuthManager authManager;

    /**
     * Receives onCancel after a logout; it may be null, and each call site checks before using it.
     */
    public static OnAuthManagerListener listener;

    private static Context context;

    /**
     * Shared by all callers; hideProgressDialog clears it, so the next showProgressDialog builds a
     * fresh dialog for the activity it is given.
     */
    private static ProgressDialog mProgressDialog;

    public interface restoreListener {
        void onComplete();

        void onFailed();
    }

    public interface OnAuthManagerListener {
        void onCancel();

        void onComplete(AccountUser firebaseUser);
    }

    private static FirebaseAuth mAuth;

    private static GoogleSignInOptions mGSO;

    //Google
    private static GoogleApiClient mGoogleApiClient;

    /**
     * Replaced on every getInstance call, unlike context, which keeps the first activity passed.
     */
    public static AppCompatActivity currentActivity;//Activity actual

    /**
     * Reads the static context, so getInstance assigns it before calling here. The web client id
     * is looked up by resource name at runtime, and enableAutoManage ties the Google client's
     * lifecycle to this first activity and routes its connection failures to onConnectionFailed.
     */
    private AuthManager(AppCompatActivity currentAct) {

        currentActivity = currentAct;

        mGSO = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(context.getResources().getIdentifier("default_web_client_id",
                        "string", context.getPackageName())))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(currentAct, 0 /* clientId */, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGSO)
                .build();

        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Returns nothing: it creates the singleton only on the first call and updates currentActivity
     * on every call.
     */
    public synchronized static void getInstance(AppCompatActivity currentAct) {
        currentActivity = currentAct;
        if (authManager == null) {
            context = currentAct;
            authManager = new AuthManager(currentAct);
        }
    }

    /**
     * Also dismisses the shared progress dialog, so showing a message ends any waiting state.
     */
    public static void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        hideProgressDialog();
    }

    /**
     * The connection callbacks are asynchronous, so the hide and reload at the end run right after
     * connect is requested, before onConnected signs out of Firebase and revokes Google access.
     * The listener hears onCancel when revocation succeeds or when the client reports not
     * connected inside onConnected; a failed revocation status sends nothing.
     */
    public static void logOutGoogle(final String activityToReload) {

        showProgressDialog(currentActivity);

        mGoogleApiClient.connect();
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(@Nullable Bundle bundle) {

                if (mGoogleApiClient.isConnected()) {

                    mAuth.signOut();

                    Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {

                        @Override
                        public void onResult(@NonNull Status status) {
                            if (status.isSuccess()) {
                                hideProgressDialog();

                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }
                        }
                    });

                } else {
                    hideProgressDialog();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                Log.e(TAG, "Error: " + i);
            }
        });

        hideProgressDialog();
        onRealoadPublicityLogOut(activityToReload);
    }

    /**
     * Sends a Graph API DELETE on /me/permissions. Only in its callback, whatever the response,
     * does it sign out of Firebase and Facebook and notify the listener. With no current Facebook
     * access token the method returns before any request, sign-out or reload. The reload runs
     * right after the request is queued, not after it completes.
     */
    public static void logOutFB(final String activityToReload) {

        showProgressDialog(currentActivity);

        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }

        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        mAuth.signOut();
                        LoginManager.getInstance().logOut();

                        hideProgressDialog();

                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .executeAsync();

        onRealoadPublicityLogOut(activityToReload);
    }

    /**
     * Signs out locally from Firebase and Facebook with no network call and no Google revocation,
     * then notifies the listener and clears isRegister.
     */
    public static void logOut(String activityToReload) {

        try {
            hideProgressDialog();
        } catch (IllegalArgumentException ignored) {
        }

        mAuth.signOut();

        LoginManager.getInstance().logOut();

        if (listener != null) {
            listener.onCancel();
        }

        isRegister = false;

        onRealoadPublicityLogOut(activityToReload);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(context, "Google Play Services error.", Toast.LENGTH_LONG).show();
    }

    /**
     * The message comes from a string resource named checkinServer, found by name. A dialog
     * already held is reused as it is, keeping the activity and message it was built with. Errors
     * from show are logged and ignored.
     */
    public static void showProgressDialog(AppCompatActivity activity) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(
                    activity.getResources().getString(
                            activity.getResources().getIdentifier("checkinServer", "string", activity.getPackageName())
                    )
            );
            mProgressDialog.setIndeterminate(true);
        }

        try {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.getMessage());
        }
    }

    public static void hideProgressDialog() {
        try {
            // Copying the field to a local and nulling it first means a dismiss that throws still
            // leaves no old dialog for the next show call.
            ProgressDialog dialog = mProgressDialog;
            mProgressDialog = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Controla logout con y sin publicidad
     *
     * @param activityToReload Nombre de la activity a recargar con su package. Puede estar vacío.
     */
    private static void onRealoadPublicityLogOut(final String activityToReload) {
        FentazaBaseApp fentazaBaseApp = (FentazaBaseApp) context.getApplicationContext();
        // Nothing happens when publicity is already on. Otherwise the flag is set before
        // finishing, so a second call in a row does nothing.
        if (!fentazaBaseApp.getShowPublicity()) {
            fentazaBaseApp.setShowPublicity(true);//Para salir con publicidad

            if (currentActivity != null) {
                // finishAffinity, available from API 16, also finishes the activities below this
                // one in the task; older versions finish only the current activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    currentActivity.setResult(Activity.RESULT_CANCELED);
                    currentActivity.finishAffinity();
                } else {
                    currentActivity.finish();
                }

                onRealoadActivity(activityToReload);
            }
        }
    }

    /**
     * Abre la activity indicada; su nombre se añade al package de la app.
     *
     * @param activityName
     */
    public static void onRealoadActivity(String activityName) {

        if (currentActivity != null) {
            try {
                AuthManager.showProgressDialog(currentActivity);
                // The name is appended with no separator, so it must start with a dot: package
                // com.example plus .MainActivity gives com.example.MainActivity. An unknown class
                // is printed, and the dialog is hidden.
                Class actClass = Class.forName(currentActivity.getApplicationContext().getPackageName() + activityName);
                Intent intet = new Intent(currentActivity.getApplicationContext(), actClass);
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target in the
                // task and finishes the activities above it.
                intet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                currentActivity.startActivity(intet);
                AuthManager.hideProgressDialog();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                AuthManager.hideProgressDialog();
            }
        }
    }

    public static void onRealoadActivity(Context context, String activityName) {

        if (context != null) {
            try {
                Class actClass = Class.forName(context.getApplicationContext().getPackageName() + activityName);
                Intent intet = new Intent(context.getApplicationContext(), actClass);
                // NEW_TASK is added because this overload may be given a non-activity context, and
                // starting an activity from one requires that flag.
                intet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intet);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}

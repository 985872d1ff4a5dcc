/*
 * Shows an email and password sign-in form and, on success, copies the signed-in Firebase account
 * into the app's default SharedPreferences before handing an AccountUser to the host activity. The
 * sign-in button checks the fields, calls FirebaseAuth, and its completion callback deletes any
 * earlier anonymous user, checks that the email is verified and then runs syncUserDataProvider.
 * That method writes provider flags and profile fields, and either calls the listener at once or
 * first downloads the profile photo with DownloadImagePrefTask. Styling comes from setAtributos,
 * which must run before the view is created, and both listeners come from the host activity in
 * onAttach.
 */
package login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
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
 * Registered as the TextWatcher of the password field only, so the sign-in button follows whether
 * a password has been typed.
 */
public class LoginSignInFragment extends Fragment implements TextWatcher {

    public static final String TAG = "LoginSignInFragment";
    private Context context;
    private TextInputEditText emailView;
    private TextInputEditText passwordView;
    private ProgressDialog progressDialog;
    private Button buttonSignIn;
    /**
     * Both listeners point to the same host activity, cast in onAttach(Activity), so that activity
     * must implement LoginCompleteListener and LoginActionListener.
     */
    private LoginCompleteListener listener;
    private LoginActionListener actionListener;
    private FirebaseAuth auth;
    private PreferenceFentazaManager preferenceFentazaManager;
    /**
     * These defaults apply when setAtributos is not called before the view is built.
     */
    private int color = Color.BLACK;
    private int backgroundResource = 0;
    private boolean toolbarBlanco = false;
    private int accentColor = 0;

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
        // The cast throws ClassCastException if the host activity does not implement the
        // interface.
        listener = (LoginCompleteListener) activity;
        actionListener = (LoginActionListener) activity;
    }

    /**
     * Only stores values that onViewCreated reads, so calling it after the view exists changes
     * nothing on screen; WrapperLoginActivity calls it right after constructing the fragment.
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
        preferenceFentazaManager = new PreferenceFentazaManager(context);

        // Retaining the instance keeps the fields set by setAtributos across configuration
        // changes, because they are not kept in the arguments bundle.
        setRetainInstance(true);

        auth = FirebaseAuth.getInstance();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login_email_title);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_back);
        // With toolbarBlanco set, the title and back icon take accentColor; otherwise both are
        // white.
        if (toolbarBlanco) {
            toolbar.setTitleTextColor(accentColor);
            DrawableCompat.setTint(drawable, accentColor);
        } else {
            toolbar.setTitleTextColor(Color.WHITE);
            DrawableCompat.setTint(drawable, Color.WHITE);
        }
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's back handling decides where to go; in WrapperLoginActivity this
                // screen returns to the email fragment.
                getActivity().onBackPressed();
            }
        });
        emailView = (TextInputEditText) view.findViewById(R.id.emailView);
        passwordView = (TextInputEditText) view.findViewById(R.id.passwordView);
        passwordView.addTextChangedListener(this);
        final Button buttonForgot = (Button) view.findViewById(R.id.buttonForgot);
        buttonSignIn = (Button) view.findViewById(R.id.buttonSignIn);


        buttonForgot.setBackgroundResource(backgroundResource);
        buttonSignIn.setBackgroundResource(backgroundResource);
        buttonSignIn.setTextColor(color);
        buttonForgot.setTextColor(color);
        buttonForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.goRestore();
                }
            }
        });

        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts only when both fields have text; otherwise an empty password
                // gets an error, and a filled password with an empty email moves focus to the
                // email field.
                if (!passwordView.getText().toString().isEmpty() && !emailView.getText().toString().isEmpty()) {
                    showProgress();
                    Utils.hideKeyboard(getActivity());
                    // An anonymous session is deleted once the sign-in succeeds, so the email
                    // account replaces it.
                    final FirebaseUser anonymousUser = auth.getCurrentUser() != null && preferenceFentazaManager.isAuthentucatedAnonymous() ? auth.getCurrentUser() : null;
                    auth.signInWithEmailAndPassword(emailView.getText().toString(), passwordView.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    hideProgress();
                                    // A null exception marks success; any failure goes to the else
                                    // branch, which picks a message from the exception type.
                                    if (task.getException() == null) {
                                        if (anonymousUser != null) {
                                            anonymousUser.delete();
                                        }
                                        FirebaseUser firebaseUser = task.getResult().getUser();
                                        // For an unverified email only the toast is shown: no
                                        // preferences are written and the listener is not called.
                                        if (firebaseUser.isEmailVerified()) {
                                            syncUserDataProvider(firebaseUser);
                                        } else {
                                            Toast.makeText(getActivity(), R.string.login_account_validate_content, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        hideProgress();
                                        Log.e(TAG, "Error SignIn", task.getException().fillInStackTrace());
                                        // Network errors, wrong credentials and unknown or
                                        // disabled users each get their own message; any other
                                        // exception falls back to the generic sign-in error.
                                        if (task.getException() instanceof FirebaseNetworkException) {
                                            Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_LONG).show();
                                        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                            Toast.makeText(getActivity(), R.string.login_password_wrong_content, Toast.LENGTH_LONG).show();
                                        } else if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                                            Toast.makeText(getActivity(), R.string.login_invalid_user, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getActivity(), R.string.login_sign_in_error, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                } else if (passwordView.getText().toString().isEmpty()) {
                    passwordView.setError(getString(R.string.error_empty_pass));
                } else {
                    emailView.requestFocus();
                }
            }
        });
        // Prefills the email remembered by Utils, for example one typed on an earlier screen;
        // WrapperLoginActivity clears it with null when the flow is left.
        if(Utils.getLoginEmail(getActivity()) != null) {
            emailView.setText(Utils.getLoginEmail(context));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The Editable is not read because only the password field reports here; the button is enabled
     * exactly while that field is non-empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!passwordView.getText().toString().isEmpty()) {
            buttonSignIn.setEnabled(true);
        } else {
            buttonSignIn.setEnabled(false);
        }
    }

    private void showProgress() {
        // The last two arguments make the dialog indeterminate and cancelable, so the user can
        // dismiss it while the request is still running.
        progressDialog = ProgressDialog.show(context, null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    private void hideProgress() {
        // Completion callbacks can arrive after the fragment has been detached; returning early
        // then leaves the dialog field untouched.
        if (!isAdded())
            return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Each provider entry whose id contains "facebook", "google" or "password" (compared in lower
     * case) sets the matching isAuthenticated flag to true and the others to false, then stores
     * the profile. Entries matching none are skipped. Because the work runs inside the loop, the
     * listener fires once for each matching entry. For example, a single "password" entry sets
     * isAuthenticatedFirebase to true, clears the FB, GPlus and Anonymous flags, and notifies
     * once.
     */
    private void syncUserDataProvider(FirebaseUser firebaseUser) {
        // Recorremos todos los proveedores
        if (firebaseUser != null) {
            // firebaseUserId is written and applied before the loop, so it is stored even when no
            // provider entry matches.
            SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
            pref.putString("firebaseUserId", firebaseUser.getUid());
            pref.apply();
            // Declared outside the loop, so a photo URL found on an earlier entry carries over to
            // later entries that have none.
            String photoUrl = null;
            for (UserInfo user : firebaseUser.getProviderData()) {
                Log.d("PROFILE FIREBASE", user.getProviderId());
                if (user.getProviderId().toLowerCase().contains("facebook") || user.getProviderId().toLowerCase().contains("google") || user.getProviderId().toLowerCase().contains("password")) {
                    pref.putBoolean("isAuthenticated", true); // sesión activa
                    if (user.getProviderId().toLowerCase().contains("facebook")) {
                        pref.putBoolean("isAuthenticatedFB", true);
                        pref.putBoolean("isAuthenticatedGPlus", false);
                        pref.putBoolean("isAuthenticatedFirebase", false);
                        pref.putBoolean("isAuthenticatedAnonymous", false);
                        pref.commit();
                    } else if (user.getProviderId().toLowerCase().contains("google")) {
                        pref.putBoolean("isAuthenticatedFB", false);
                        pref.putBoolean("isAuthenticatedGPlus", true);
                        pref.putBoolean("isAuthenticatedFirebase", false);
                        pref.putBoolean("isAuthenticatedAnonymous", false);
                        pref.commit();
                    } else if (user.getProviderId().toLowerCase().contains("password")) {
                        pref.putBoolean("isAuthenticatedFB", false);
                        pref.putBoolean("isAuthenticatedGPlus", false);
                        pref.putBoolean("isAuthenticatedFirebase", true);
                        pref.putBoolean("isAuthenticatedAnonymous", false);
                        pref.commit();
                    }

                    String uid;

                    if (!user.getUid().contains("@")) {
                        uid = user.getUid();
                    } else {
                        uid = firebaseUser.getUid();
                    }
                    String fullname = user.getDisplayName();
                    String email = user.getEmail();
                    // A null photo URI throws here, which is caught and logged, so photoUrl keeps
                    // its earlier value.
                    try {
                        photoUrl = user.getPhotoUrl().toString();
                    } catch (NullPointerException ex) {
                        Log.e(TAG, "NO POSEE FOTO");
                    }

                    pref.putString("userId", uid);
                    pref.putString("firebaseUserId", firebaseUser.getUid());
                    pref.putString("name", fullname);
                    // The email and the validation flags are written only for a non-empty email;
                    // null or "" leaves any stored values in place.
                    if (email != null && !email.isEmpty()) {
                        pref.putString("email", email);
                        pref.putBoolean("validatingEmail", false);
                        pref.putBoolean("emailValidated", true);
                    }
                    pref.commit();

                    AccountUser accountUser = new AccountUser();
                    accountUser.setUserId(uid);
                    accountUser.setFullName(fullname);
                    accountUser.setEmail(email);

                    // With a photo, the listener is called from the task after the download ends;
                    // without one, it is called right away.
                    if (photoUrl != null && !photoUrl.isEmpty()) {
                        DownloadImagePrefTask task = new DownloadImagePrefTask(accountUser);
                        task.execute(new String[]{photoUrl});
                    } else {
                        if (listener != null) {
                            listener.getAllData(accountUser);
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads the profile photo on a background thread, stores it as a Base64 JPEG under
     * "imgUser" and then notifies the listener, so the caller is notified whether or not the
     * download succeeds.
     */
    public class DownloadImagePrefTask extends AsyncTask<String, Void, Bitmap> {
        private AccountUser accountUser;

        private DownloadImagePrefTask(AccountUser accountUser) {
            this.accountUser = accountUser;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap mIcon11 = null;
            InputStream in = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                in = new URL(urlDisplay).openConnection().getInputStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so it is released on both the success and the
                // error path.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes as JPEG at quality 80 whatever format was downloaded, so "imgUser"
                // always holds JPEG bytes.
                result.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                String picture = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                // The fragment may be detached by the time the download ends; the image is then
                // not stored, but the listener below is still called.
                if (getActivity() != null) {
                    SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    pref.putString("imgUser", picture);
                    pref.apply();
                }
            }
            if (listener != null) {
                listener.getAllData(accountUser);
            }
        }
    }
}

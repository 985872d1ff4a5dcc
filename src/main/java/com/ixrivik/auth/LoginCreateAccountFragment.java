/*
 * Shows an account-creation form with name, email and password fields and registers a new
 * email/password account with FirebaseAuth. The host activity must implement LoginActionListener,
 * since onAttach casts it. setAtributos must run before onViewCreated, because the button and
 * toolbar colors are read only there. A click checks the three fields, deletes a stored anonymous
 * user, then calls createUserWithEmailAndPassword, and taskResult finishes the flow. A
 * ProgressDialog covers the wait between the click and the first result.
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

import androidx.annotation.NonNull;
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
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

public class LoginCreateAccountFragment extends Fragment implements TextWatcher {

    public static final String TAG = "LoginCreateAccountFragment";
    public static final int ID = 502;
    private Button button;
    private TextInputEditText emailView;
    private TextInputEditText nameView;
    private TextInputEditText passwordView;
    private FirebaseAuth auth;

    /**
     * Host activity cast in onAttach(Activity); the success path checks it for null before
     * navigating.
     */
    private LoginActionListener listener;
    private Activity activity;
    private Context context;
    /**
     * Styling values copied in by setAtributos; these defaults (black text, no background
     * resource, zero accent) apply when it is never called.
     */
    private int color = Color.BLACK;
    private int backgroundResource = 0;
    private boolean toolbarBlanco = false;
    private int accentColor = 0;
    /**
     * Set by showProgress and cleared by hideProgress, so null means no dialog is showing.
     */
    private ProgressDialog progressDialog;
    private LoginPreferences mLoginPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_create_account, container, false);


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // Throws ClassCastException when the activity does not implement LoginActionListener.
        listener = (LoginActionListener) activity;
    }

    /**
     * Stores the button text color, the button background resource, the toolbar accent color and
     * whether the toolbar uses the accent instead of white; they are applied only in
     * onViewCreated, so later calls don't restyle an existing view.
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
        // Keeps this fragment instance, and the styling set through setAtributos, across
        // configuration changes.
        setRetainInstance(true);
        // Built from the activity field, so onAttach(Activity) must have run before this point.
        mLoginPreferences = new LoginPreferences(activity);
        auth = FirebaseAuth.getInstance();
        // Only a two-letter language code such as "es" is passed to FirebaseAuth for its emails; a
        // code of any other length leaves FirebaseAuth's default language.
        String languageToLoadd = getResources().getConfiguration().locale.getLanguage(); // your language code
        if(languageToLoadd.length() == 2)
            auth.setLanguageCode(languageToLoadd);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login_create_account);

        // The back arrow is tinted to match the title: the accent color when toolbarBlanco is set,
        // otherwise white.
        Drawable upArrow = ContextCompat.getDrawable(context, R.drawable.ic_back);

        if (toolbarBlanco) {
            toolbar.setTitleTextColor(accentColor);
            DrawableCompat.setTint(upArrow, accentColor);
        } else {
            toolbar.setTitleTextColor(Color.WHITE);
            DrawableCompat.setTint(upArrow, Color.WHITE);
        }
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        emailView = (TextInputEditText) view.findViewById(R.id.emailView);

        nameView = (TextInputEditText) view.findViewById(R.id.nameView);
        // Only name and password drive the button's enabled state; email is checked only at click
        // time.
        nameView.addTextChangedListener(this);
        passwordView = (TextInputEditText) view.findViewById(R.id.passwordView);
        passwordView.addTextChangedListener(this);

        button = (Button) view.findViewById(R.id.button);
        button.setBackgroundResource(backgroundResource);
        button.setTextColor(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, password and email must be non-empty; the empty field gets the error and
                // no request is made.
                if (!nameView.getText().toString().isEmpty()) {

                    if (!passwordView.getText().toString().isEmpty()) {
                        if (emailView.getText().toString().isEmpty()) {
                            emailView.setError(getString(R.string.login_empty_values));
                            return;
                        }
                        // The dialog stays up until taskResult hides it when account creation
                        // finishes.
                        showProgress();
                        // An anonymous user recorded in preferences is deleted first; the deletion
                        // is not awaited, so the create request goes out right after it starts.
                        if (auth.getCurrentUser() != null && mLoginPreferences.isAuthenticatedAnonymous())
                            auth.getCurrentUser().delete();
                        // Email and password are sent as typed; a weak password comes back as
                        // FirebaseAuthWeakPasswordException, which taskResult reports.
                        auth.createUserWithEmailAndPassword(emailView.getText().toString(), passwordView.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                taskResult(task);
                            }
                        });
                    } else {
                        passwordView.setError(getString(R.string.login_empty_values));
                    }
                } else {
                    nameView.setError(getString(R.string.login_empty_values));
                }

            }
        });
        // Prefills the email with the value LoginEmailFragment stored while the user typed it.
        if(mLoginPreferences.getLoginEmail() != null) {
            emailView.setText(mLoginPreferences.getLoginEmail());
        }
    }

    /**
     * Handles the create-account result, which Task listeners deliver on the main thread. Success
     * sets the display name from nameView and then sends a verification email, and the user leaves
     * this form only after that email is sent. Failure shows a toast chosen by the exception type.
     */
    private void taskResult(@NonNull Task<AuthResult> task) {
        hideProgress();

        LoginUtils.hideKeyboard(activity);
        if (task.getException() == null) {
            // Read only when getException is null, because getResult throws on a failed task.
            final FirebaseUser user = task.getResult().getUser();
            UserProfileChangeRequest.Builder userProfile = new UserProfileChangeRequest.Builder();
            userProfile.setDisplayName(nameView.getText().toString());

            user.updateProfile(userProfile.build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    // The profile task's outcome is not checked, so a failed name update still
                    // sends the verification email.
                    user.sendEmailVerification()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                    if (task.getException() == null) {
                                        if (listener != null) {
                                            // The name is stored in LoginPreferences only after
                                            // the verification email was sent, and only when a
                                            // listener exists to navigate.
                                            mLoginPreferences.setName(nameView.getText().toString());
                                            Toast.makeText(activity, R.string.login_email_verificacion, Toast.LENGTH_LONG).show();
                                            listener.goAccounts();
                                        }
                                    } else {
                                        // The account already exists at this point, but no
                                        // navigation happens, so the user stays on this form.
                                        Log.e("CreateAccountFragment", "SendEmailVerification", task.getException().fillInStackTrace());
                                        Toast.makeText(activity, R.string.login_email_verification_error, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            });

        } else {
            // hideProgress already ran above; this second call does nothing because the field was
            // nulled.
            hideProgress();
            Log.e("CreateAccountFragment", "Error Create Account", task.getException().fillInStackTrace());
            // The exception type picks the message: weak password, no network, email already
            // registered, or a generic creation error.
            if (task.getException() instanceof FirebaseAuthWeakPasswordException) {
                Toast.makeText(activity, R.string.login_password_weak_content, Toast.LENGTH_LONG).show();
            } else if (task.getException() instanceof FirebaseNetworkException) {
                Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_LONG).show();
            } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                Toast.makeText(activity, R.string.login_create_account_exist, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.login_email_error_create_account, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is disabled only when both name and password are empty; if either has text it
        // is enabled, and the click handler then flags whichever field is still empty.
        if (nameView.getText().toString().isEmpty() && passwordView.getText().toString().isEmpty()) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }


    private void showProgress() {
        // Indeterminate and cancelable; a cancel only closes the dialog, while the auth request
        // keeps running and its result still reaches taskResult.
        progressDialog = ProgressDialog.show(activity, null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    /**
     * Nulls the field after dismissing, so repeated calls do nothing.
     */
    private void hideProgress() {
        //Termina la operacion
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

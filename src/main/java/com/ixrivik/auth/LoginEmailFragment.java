/*
 * Collects an email address and asks FirebaseAuth which sign-in methods are registered for it,
 * sending the host to sign-in when at least one exists and to account creation when none do. The
 * host must implement LoginActionListener, and setAtributos must run before onViewCreated for its
 * colors to apply. Each valid email typed is saved through LoginPreferences, which also prefills
 * the field each time the view is created. A ProgressDialog covers the lookup and is dismissed
 * when the lookup completes or the view is destroyed.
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SignInMethodQueryResult;

public class LoginEmailFragment extends Fragment implements TextWatcher {

    public static final String TAG = "LoginEmailFragment";
    public static final int ID = 501;
    private Button button;
    private TextInputEditText mEmailView;
    private FirebaseAuth auth;

    private LoginActionListener listener;
    private Activity activity;
    private Context context;
    private int color = Color.BLACK;
    private int backgroundResource = 0;
    private boolean toolbarBlanco = false;
    private int accentColor = 0;

    private ProgressDialog progressDialog;
    private LoginPreferences mLoginPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_email, container, false);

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

        // Throws ClassCastException when the activity does not implement LoginActionListener.
        listener = (LoginActionListener) activity;
        this.activity = activity;
    }

    /**
     * Styling is read only in onViewCreated, so call this before the view is created.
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

        // Built from the context field set in onAttach(Context).
        mLoginPreferences = new LoginPreferences(context);

        // Keeps the instance and its styling fields across configuration changes.
        setRetainInstance(true);
        auth = FirebaseAuth.getInstance();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login_email_title);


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

        mEmailView = (TextInputEditText) view.findViewById(R.id.emailView);
        // Registered before the prefill below, so the setText there also runs afterTextChanged.
        mEmailView.addTextChangedListener(this);

        button = (Button) view.findViewById(R.id.button);
        button.setBackgroundResource(backgroundResource);

        button.setTextColor(color);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validity is checked again at click time; null or invalid text sets an error on
                // the field and sends no request.
                if (mEmailView.getText() != null && LoginUtils.isValidEmail(mEmailView.getText().toString())) {
                    showProgress();
                    LoginUtils.hideKeyboard(activity);
                    auth.fetchSignInMethodsForEmail(mEmailView.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                                @Override
                                public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
                                    // Progress is hidden before any branch, so every outcome
                                    // closes the dialog.
                                    hideProgress();
                                    if (task.getException() == null) {
                                        // A successful task with a null result or a null method
                                        // list does nothing further and leaves the user on this
                                        // screen.
                                        if (task.getResult() != null) {
                                            if (task.getResult().getSignInMethods() != null) {
                                                // Any registered method, such as "password", means
                                                // the account exists and leads to sign-in; an empty
                                                // list leads to account creation.
                                                if (task.getResult().getSignInMethods().size() > 0) {
                                                    if (listener != null) {
                                                        listener.goSignIn();
                                                    }
                                                } else {
                                                    if (listener != null) {
                                                        listener.goCreateAccount();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Network failures get their own message; every other
                                        // error shows the generic verification message.
                                        if (task.getException() instanceof FirebaseNetworkException) {
                                            Toast.makeText(context, R.string.error_internet, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(context, R.string.login_email_error_verified, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });

                } else {
                    mEmailView.setError(getString(R.string.login_email_error));
                }

            }
        });

        // The prefill triggers afterTextChanged through the watcher, which enables the button and
        // saves the same email again when it is valid.
        if (mLoginPreferences.getLoginEmail() != null) {
            mEmailView.setText(mLoginPreferences.getLoginEmail());
        }

        // With an empty field, the button keeps whatever enabled state the layout gives it.
        if (mEmailView.getText() != null && !mEmailView.getText().toString().isEmpty()) {
            if (LoginUtils.isValidEmail(mEmailView.getText().toString())) {
                button.setEnabled(true);
            } else {
                button.setEnabled(false);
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
        // Every valid email is stored as it is typed, so LoginCreateAccountFragment can prefill
        // it; invalid text disables the button and leaves the last valid value in preferences.
        if (mEmailView.getText() != null && LoginUtils.isValidEmail(mEmailView.getText().toString())) {
            button.setEnabled(true);
            mLoginPreferences.setLoginEmail(mEmailView.getText().toString());
        } else {
            button.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses any dialog still open, so it does not outlive the view when the lookup has not
        // finished.
        hideProgress();
        super.onDestroyView();
    }

    private void showProgress() {
        // Indeterminate and cancelable; cancelling only closes the dialog, and the lookup still
        // completes and routes.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    private void hideProgress() {
        //Termina la operacion
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

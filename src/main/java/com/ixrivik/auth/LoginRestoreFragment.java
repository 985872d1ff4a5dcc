/*
 * Password-reset screen. The user enters an email, prefilled from the login email stored in
 * LoginPreferences, and the button asks FirebaseAuth to send a reset email. On success it calls
 * goEmail on the host's LoginActionListener; a network failure and any other failure each show
 * their own toast. Button and toolbar styling come from setAtributos and are read once in
 * onViewCreated, so they must be set before the view is created.
 */
package com.ixrivik.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class LoginRestoreFragment extends Fragment {

    public static final String TAG = "LoginRestoreFragment";


    public static final int ID = 504;

    private Context context;
    private Activity activity;

    private FirebaseAuth auth;

    private Toolbar toolbar;
    private TextInputEditText emailView;
    private Button button;

    private ProgressDialog progressDialog;

    private LoginActionListener listener;

    private LoginPreferences mLoginPreferences;

    /**
     * Defaults when setAtributos is never called: black button text, no button background, and a
     * white toolbar title and back icon.
     */
    private int color = Color.BLACK;
    private int backgroundResource = 0;
    private boolean toolbarBlanco = false;
    private int accentColor = 0;

    public LoginRestoreFragment() {
        // Requires empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_restore, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The androidx onAttach(Context) forwards to this overload when the host is an activity. It
     * keeps the activity for navigation and casts it to LoginActionListener, so a host lacking
     * that interface fails here with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        listener = (LoginActionListener) activity;
    }

    /**
     * When toolbarBlanco is true, accentColor tints the toolbar title and back icon; otherwise
     * both are white. color and backgroundResource style the send button.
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

        // Keeps this instance across configuration changes, so the values given to setAtributos
        // survive a rotation instead of reverting to the defaults.
        setRetainInstance(true);

        auth = FirebaseAuth.getInstance();

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login_recover_password);

        // The back icon and title share one color chosen by toolbarBlanco, and tapping the icon
        // runs the activity's back handling.
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_back);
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
                activity.onBackPressed();
            }
        });

        emailView = (TextInputEditText) view.findViewById(R.id.emailView);

        button = (Button) view.findViewById(R.id.button);
        button.setBackgroundResource(backgroundResource);
        button.setTextColor(color);

        // Si se ingresó el email
        if (mLoginPreferences.getLoginEmail() != null) {
            emailView.setText(mLoginPreferences.getLoginEmail());
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is rejected locally. Any other text, including a malformed
                // address, goes to Firebase, and a rejection there ends in the generic toast
                // below.
                if (emailView.getText().toString().isEmpty()) {
                    Toast.makeText(context, R.string.login_email_error_verified, Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // Se muestra el progreso
                showProgress();

                // Se envía un correo al email para restaurar la clave
                auth.sendPasswordResetEmail(emailView.getText().toString())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                hideProgress();

                                // Success is judged by the task having no exception. The progress
                                // dialog is hidden first on both paths.
                                if (task.getException() == null) {

                                    if (listener != null) {
                                        listener.goEmail();
                                    }

                                } else {

                                    if (task.getException() instanceof FirebaseNetworkException) {
                                        Toast.makeText(context, R.string.error_internet, Toast.LENGTH_LONG)
                                                .show();
                                    } else {
                                        Toast.makeText(context, R.string.login_email_error_verified, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            }
                        });
            }
        });
    }


    /*
     * TASKS
     */

    /**
     * Mostrar cuadro de progreso *
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(context, null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    /**
     * Ocultar cuadro de progreso *
     */
    private void hideProgress() {
        // The null check and reset make repeated calls, or calls before any dialog exists, do
        // nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

/*
 * Collects a name, email and password and registers an email/password account with Firebase
 * Authentication. When PreferenceFentazaManager reports an anonymous session, the credential is
 * linked to the current user; otherwise a new user is created. Both paths end in taskResult. On
 * success it sets the display name, sends a verification email, stores the name and calls
 * listener.goAccounts. On failure it shows a toast chosen by exception type. Styling comes from
 * setAtributos and is applied in onViewCreated, and the host activity must implement
 * LoginActionListener.
 */
package login;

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
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.fentaza.leositesbase_lib.R;

import objects.PreferenceFentazaManager;

import util.Utils;

public class LoginCreateAccountFragment extends Fragment implements TextWatcher{

    public static final String TAG = "LoginCreateAccountFragment";
    /**
     * Set in onAttach and used for the back drawable. The activity field is used for dialogs,
     * toasts, preferences and navigation.
     */
    private Context context;
    private Activity activity;
    /**
     * Non-null only while a dialog is up; hideProgress nulls it so later calls do nothing.
     */
    private ProgressDialog progressDialog;
    private TextInputEditText nameView, emailView, passwordView;
    private Button button;
    private LoginActionListener listener;
    /**
     * Button text colour, button background resource and toolbar accent. With the defaults, text
     * is black and the background resource is 0, and accentColor is only read when toolbarBlanco
     * is true.
     */
    private int color = Color.BLACK, backgroundResource = 0, accentColor = 0;
    private boolean toolbarBlanco = false;

    /**
     * Created in onViewCreated. It decides between linking and creating, and stores the display
     * name after success.
     */
    private PreferenceFentazaManager preferenceFentazaManager;

    private FirebaseAuth auth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_create_account, container, false);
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
        // Throws ClassCastException if the host activity does not implement LoginActionListener.
        this.listener = (LoginActionListener) activity;
    }

    /**
     * The values are only read in onViewCreated, so this must be called before the view is created
     * to take effect.
     */
    public void setAtributos(int color, int backgroundResource, int accentColor, boolean toolbarBlanco){
        this.color = color;
        this.backgroundResource = backgroundResource;
        this.accentColor = accentColor;
        this.toolbarBlanco = toolbarBlanco;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps this instance and its fields, including the setAtributos values, across
        // configuration changes; the view is still rebuilt, so onViewCreated reapplies them.
        setRetainInstance(true);

        preferenceFentazaManager = new PreferenceFentazaManager(activity);

        auth = FirebaseAuth.getInstance();

        // Only two-letter codes reach Firebase, which uses them for the emails it sends. For
        // example "es" is passed, while a three-letter code keeps Firebase's default.
        String language = getResources().getConfiguration().locale.getLanguage();
        if(language.length() == 2){
            auth.setLanguageCode(language);
        }

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login_create_account);

        Drawable back = ContextCompat.getDrawable(context, R.drawable.ic_back);
        // With toolbarBlanco the title and back arrow take accentColor; otherwise both are white.
        if(toolbarBlanco) {
            toolbar.setTitleTextColor(accentColor);
            DrawableCompat.setTint(back, accentColor);
        }else{
            toolbar.setTitleTextColor(Color.WHITE);
            DrawableCompat.setTint(back, Color.WHITE);
        }
        toolbar.setNavigationIcon(back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        emailView = (TextInputEditText) view.findViewById(R.id.emailView);
        nameView = (TextInputEditText) view.findViewById(R.id.nameView);
        // Only name and password drive afterTextChanged; edits to the email field never change the
        // button state.
        nameView.addTextChangedListener(this);
        passwordView = (TextInputEditText) view.findViewById(R.id.passwordView);
        passwordView.addTextChangedListener(this);

        button = (Button) view.findViewById(R.id.button);
        button.setBackgroundResource(backgroundResource);
        button.setTextColor(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //una segunda verificación
                if(!nameView.getText().toString().isEmpty()) {
                    if(!passwordView.getText().toString().isEmpty()) {
                        if(emailView.getText().toString().isEmpty()) {
                            emailView.setError(getString(R.string.login_empty_values));
                            return;
                        }
                        //logueamos con firebase
                        showProgress();

                        // Linking keeps the anonymous user and attaches the email credential to
                        // it. auth.getCurrentUser() is dereferenced directly, so this branch
                        // relies on that anonymous user still being signed in.
                        if (preferenceFentazaManager.isAuthentucatedAnonymous()) {
                            //creamos la credencial
                            AuthCredential credential = EmailAuthProvider.getCredential(emailView.getText().toString(), passwordView.getText().toString());

                            //hacemos el link
                            auth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    taskResult(task);
                                }
                            });
                        }else {
                            //crear usuario con email y contraseña
                            auth.createUserWithEmailAndPassword(emailView.getText().toString(), passwordView.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    taskResult(task);
                                }
                            });
                        }
                    }else{
                        passwordView.setError(getString(R.string.login_empty_values));
                    }
                }else{
                    nameView.setError(getString(R.string.login_empty_values));
                }
            }
        });

        // Prefills the address saved by Utils.setLoginEmail, which LoginEmailFragment calls on
        // each valid entry.
        if(Utils.getLoginEmail(activity) != null) emailView.setText(Utils.getLoginEmail(activity));
    }

    /**
     * Shared completion handler for both link and create. The dialog and keyboard are closed
     * first, then the outcome picks the success chain or an error toast.
     */
    private void taskResult(Task<AuthResult> task){
        hideProgress();
        Utils.hideKeyboard(activity);
        if (task.getException() == null) {
            // getResult is reached only when there is no exception, so the user is available here.
            final FirebaseUser user = task.getResult().getUser();

            UserProfileChangeRequest.Builder builder = new UserProfileChangeRequest.Builder();
            // The name is read when the task completes, not at click time, so edits made meanwhile
            // are used.
            builder.setDisplayName(nameView.getText().toString());

            user.updateProfile(builder.build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Runs whatever the outcome of updateProfile, since that task's result is not
                    // checked.
                    user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.getException() == null) {
                                // With no listener, the name is not stored, no toast is shown and
                                // no navigation happens.
                                if (listener != null){
                                    preferenceFentazaManager.setName(nameView.getText().toString());
                                    Toast.makeText(activity, R.string.login_email_verificacion, Toast.LENGTH_LONG).show();
                                    listener.goAccounts();
                                }
                            } else {
                                // The account exists at this point but the screen stays put; only
                                // the toast tells the user.
                                Log.e("CreateAccountFragment", "SendEmailVerification", task.getException().fillInStackTrace());
                                Toast.makeText(activity, R.string.login_email_verification_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } else {
            // Already called at the top of taskResult, so here it finds progressDialog null and
            // does nothing.
            hideProgress();
            Log.e("CreateAccountFragment", "Error Create Account", task.getException().fillInStackTrace());
            // Maps errors to messages: weak password, network failure, email already in use, and
            // everything else as a generic failure.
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
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Disabled only when both name and password are empty. Name "Ana" with an empty password
        // enables it, and the click handler then flags the password.
        if(nameView.getText().toString().isEmpty() && passwordView.getText().toString().isEmpty()){
            button.setEnabled(false);
        }else{
            button.setEnabled(true);
        }
    }

    private void showProgress(){
        // The dialog is cancelable, so the user can close it with back while the request
        // continues; taskResult still runs afterwards.
        progressDialog = ProgressDialog.show(activity, null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    private void hideProgress(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

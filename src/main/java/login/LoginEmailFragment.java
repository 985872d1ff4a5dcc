/*
 * First login step: takes an email, asks Firebase which sign-in methods exist for it, and routes
 * through LoginActionListener. It calls goSignIn when at least one method exists and
 * goCreateAccount when there are none. The button follows Utils.isValidEmail, and every valid
 * entry is saved with Utils.setLoginEmail so later screens can prefill it. Styling comes from
 * setAtributos, and the host activity must implement LoginActionListener.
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
import com.fentaza.leositesbase_lib.R;

import util.Utils;

public class LoginEmailFragment extends Fragment implements TextWatcher {

    public static final String TAG = "LoginEmailFragment";
    private Context context;
    private Activity activity;
    private TextInputEditText emailView;
    private Button button;
    /**
     * Non-null while the lookup runs; onDestroyView and the completion callback both clear it.
     */
    private ProgressDialog progressDialog;
    private LoginActionListener listener;
    private Toolbar toolbar;
    private FirebaseAuth auth;
    private int color = Color.BLACK, backgroundResource = 0, accentColor = 0;
    private boolean toolbarBlanco = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_email, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = (LoginActionListener) activity;
        this.activity = activity;
    }

    /**
     * Read only in onViewCreated, so this must be called before the view is created.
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

        // Retains the instance and its styling fields across configuration changes while the view
        // is rebuilt.
        setRetainInstance(true);

        auth = FirebaseAuth.getInstance();

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login_email_title);

        Drawable back = ContextCompat.getDrawable(context, R.drawable.ic_back);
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
        // Attached before the prefill below, so that setText already runs afterTextChanged.
        emailView.addTextChangedListener(this);

        button = (Button) view.findViewById(R.id.button);
        button.setBackgroundResource(backgroundResource);
        button.setTextColor(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs again here because the button may still be enabled by its layout
                // state; invalid input puts an error on the field instead.
                if(Utils.isValidEmail(emailView.getText().toString())){
                    showProgress();
                    Utils.hideKeyboard(activity);
                    //buscamos el método de autenticacion
                    auth.fetchSignInMethodsForEmail(emailView.getText().toString()).addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                        @Override
                        public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
                            hideProgress();
                            if(task.getException() == null){
                                // A null list does nothing more; the dialog is already gone and no
                                // navigation happens.
                                if(task.getResult().getSignInMethods() != null ){
                                    if(task.getResult().getSignInMethods().size() > 0){//si exste, vamos a la contraseña
                                        if(listener != null) listener.goSignIn();
                                    }else{//no existe, vamos a crear cuenta
                                        if(listener != null) listener.goCreateAccount();
                                    }
                                }
                            }else{
                                // Network failures get their own message; any other error shows
                                // the generic email error.
                                if(task.getException() instanceof FirebaseNetworkException) {
                                    Toast.makeText(context, R.string.error_internet, Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(context, R.string.login_email_error_verified, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                } else{
                    emailView.setError(getString(R.string.login_email_error));
                }
            }
        });
        // With the watcher attached, this setText enables the button and saves the same email
        // again when it is valid.
        if(Utils.getLoginEmail(getActivity()) != null) emailView.setText(Utils.getLoginEmail(getActivity()));

        // If nothing was prefilled the field stays empty and the button keeps the state defined by
        // the layout.
        if(!emailView.getText().toString().isEmpty()) {
            if (Utils.isValidEmail(emailView.getText().toString())) {
                button.setEnabled(true);
            } else {
                button.setEnabled(false);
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
        // Each keystroke that produces a valid address overwrites the saved email. Invalid text
        // leaves the last valid value stored.
        if(Utils.isValidEmail(emailView.getText().toString())){
            button.setEnabled(true);
            Utils.setLoginEmail(getActivity(), emailView.getText().toString());
        }else{
            button.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog before the window goes away. A lookup that finishes later calls
        // hideProgress, which then does nothing.
        hideProgress();
        super.onDestroyView();
    }

    private void showProgress(){
        // The dialog is cancelable, so back closes it without stopping the lookup.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    private void hideProgress(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

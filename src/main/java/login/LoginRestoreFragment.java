/*
 * Password reset screen: sends a Firebase reset email to the entered address and, on success,
 * returns to the email step through listener.goEmail. The field is prefilled from
 * Utils.getLoginEmail. The dialog survives view recreation through progressPending, which depends
 * on setRetainInstance keeping this instance. The host activity must implement
 * LoginActionListener.
 */
package login;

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
import com.fentaza.leositesbase_lib.R;

import util.Utils;

public class LoginRestoreFragment extends Fragment {

    public static final String TAG = "LoginRestoreFragment";
    private Context context;
    private Activity activity;
    private TextInputEditText emailView;
    private Button button;
    private LoginActionListener listener;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * True when the view was destroyed while the dialog was showing. Rotating mid-request runs
     * onDestroyView, which sets it true, and then onViewCreated, which shows the dialog again.
     * hideProgress clears it so a finished request is not shown again.
     */
    private boolean progressPending = false;
    private FirebaseAuth auth;
    private int color = Color.BLACK, backgroundResource = 0, accentColor = 0;
    private boolean toolbarBlanco = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_restore, container, false);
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
        this.listener = (LoginActionListener) activity;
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

        // Needed so progressPending and the pending callback survive recreation.
        setRetainInstance(true);

        auth = FirebaseAuth.getInstance();

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login_recover_password);

        // After recreation, onAttach has already replaced the activity and context fields, so the
        // new window is used.
        Drawable back = ContextCompat.getDrawable(activity, R.drawable.ic_back);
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
        button = (Button) view.findViewById(R.id.button);
        button.setBackgroundResource(backgroundResource);
        button.setTextColor(color);
        // No text watcher is attached here, so the button's enabled state never changes in this
        // fragment.
        if(Utils.getLoginEmail(context) != null) emailView.setText(Utils.getLoginEmail(context));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty email gets the failure toast here. A malformed one goes to Firebase,
                // and its failure appears below as a toast.
                if(emailView.getText().toString().isEmpty()){
                    Toast.makeText(context, R.string.login_email_error_verified, Toast.LENGTH_LONG).show();
                    return;
                }
                showProgress();
                auth.sendPasswordResetEmail(emailView.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        hideProgress();
                        if(task.getException() == null){
                            // With no listener the screen stays put even though the email was
                            // sent.
                            if(listener != null) listener.goEmail();
                        }else{
                            // Network failures get their own message; any other error, such as a
                            // malformed or unknown address, shows the generic one.
                            if(task.getException() instanceof FirebaseNetworkException) {
                                Toast.makeText(context, R.string.error_internet, Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(context, R.string.login_email_error_verified, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        });
        if(progressPending) showProgress();
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the current activity's window, so it is closed here and shown
        // again in onViewCreated while the request is still running.
        if(progressDialog != null){
            // If the user closed the cancelable dialog, isShowing is false and it is not shown
            // again.
            progressPending = progressDialog.isShowing();
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    private void showProgress(){
        // Uses the context field, which is the current host after any reattach.
        progressDialog = ProgressDialog.show(context, null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    private void hideProgress(){
        // Cleared first so a completion arriving while no view exists also stops the re-show in
        // onViewCreated.
        progressPending = false;
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

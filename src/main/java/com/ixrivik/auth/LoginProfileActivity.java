/*
 * Shows the signed-in user's profile, read from LoginPreferences: name, email, photo and a badge
 * for the sign-in provider. It also lets the user change the name and the photo. Tapping the photo
 * or its button opens an oval, fixed-ratio crop screen; onActivityResult compresses the crop,
 * stores it, redraws the photo and hands a TaskCompletionSource to saveProfilePhotoStorage.
 * Tapping the name or its button opens nameDialog, which updates the Firebase display name when
 * online with a signed-in user. In every non-empty case it then stores the name locally and
 * notifies listener. The logout button only forwards to listener, so nothing happens on logout
 * unless the host assigns it.
 */
package com.ixrivik.auth;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

public class LoginProfileActivity extends AppCompatActivity {

    private final static String TAG = "NewProfileActivity";

    public static final int PERMISSION_REQUEST_CODE = 101;

    private TextView nameView;
    private TextView emailView;
    private CircleImageView photoView;
    private ImageView providerView;
    private Button buttonLogout;

    private ProgressDialog progressDialog;

    /**
     * Public and never assigned in this class; logout and name-change events reach the host only
     * when it sets this field, and are silently skipped while it is null.
     */
    public LoginProfileActionListener listener;

    private LoginPreferences mLoginPreferences;

    private int color;
    private int backgroundResource;

    StorageReference storageRef;

    /**
     * Stores the logout button's text color and background; onCreate applies them once, so calls
     * made after onCreate do not restyle the button.
     */
    public void setAtributo(int color, int backgroundResource) {
        this.color = color;
        this.backgroundResource = backgroundResource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_profile);

        storageRef = FirebaseStorage.getInstance().getReference();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_title);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The up arrow shown here is handled in onOptionsItemSelected, which turns it into a back
        // press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoView = (CircleImageView) findViewById(R.id.photoView);
        providerView = (ImageView) findViewById(R.id.providerView);
        nameView = (TextView) findViewById(R.id.nameView);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog();
            }
        });
        ImageView changeNameButton = (ImageView) findViewById(R.id.changeNameButton);
        changeNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog();
            }
        });
        emailView = (TextView) findViewById(R.id.emailView);
        ImageView changePhotoButton = (ImageView) findViewById(R.id.changePhotoButton);
        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        mLoginPreferences = new LoginPreferences(LoginProfileActivity.this);

        nameView.setText(mLoginPreferences.getName());
        emailView.setText(mLoginPreferences.getEmail());

        // An empty stored photo string means no photo was ever saved, so the default avatar is
        // used; a non-empty string whose bitmap cannot be loaded also falls back to the avatar,
        // but shows an error toast as well.
        if (!mLoginPreferences.getProfilePhoto().isEmpty()) {
            Bitmap photo = mLoginPreferences.getProfilePhotoBitmap();
            if (photo != null) {
                photoView.setImageBitmap(photo);
            } else {
                photoView.setImageResource(R.drawable.usuario);
                Toast.makeText(this, R.string.error_photo_null, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            photoView.setImageResource(R.drawable.usuario);
        }

        // Facebook is checked before Google, so if both flags were true the Facebook badge wins;
        // any other state is shown as email sign-in.
        if (mLoginPreferences.isAuthenticatedFB()) {
            providerView.setImageResource(R.drawable.facebook);
            providerView.setBackgroundResource(R.drawable.circle_facebook);
        } else if (mLoginPreferences.isAuthenticatedGPlus()) {
            providerView.setImageResource(R.drawable.google);
            providerView.setBackgroundResource(R.drawable.circle_google);
        } else {
            providerView.setImageResource(R.drawable.ic_email);
            providerView.setBackgroundResource(R.drawable.circle_email);
        }

        buttonLogout = (Button) findViewById(R.id.buttonLogout);
        // With the field default of 0, setBackgroundResource removes the button background and the
        // text color is 0 until setAtributo provides values.
        buttonLogout.setBackgroundResource(backgroundResource);
        buttonLogout.setTextColor(color);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLogout();
            }
        });
    }

    /**
     * Launches the cropper, which lets the user pick an image; the fixed ratio and oval shape
     * match the circular photo view, and the result comes back to onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void takePicture() {

        CropImage.activity()
                .setFixAspectRatio(true)
                .setCropShape(CropImageView.CropShape.OVAL)
                .start(this);
    }

    /**
     * Only the cropper's request code is handled; results for any other request just go to super.
     * A cancelled crop matches neither result branch and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = null;
                try {
                    // An IOException from reading the cropped URI or from compressing it is logged
                    // to Crashlytics. It also skips everything below, so the stored and displayed
                    // photo stay unchanged.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), result.getUri());
                    String uri = LoginUtils.compressImageProfile(bitmap);
                    // An empty string from compressImageProfile means nothing usable was produced,
                    // so preferences and the view are left as they were.
                    if (!uri.equals("")) {
                        mLoginPreferences.setProfilePhoto(uri);

                        // The view is redrawn from the value just stored in preferences, not from
                        // bitmap; if that reload returns null, the avatar and an error toast are
                        // shown.
                        Bitmap photo = mLoginPreferences.getProfilePhotoBitmap();
                        if (photo != null) {
                            photoView.setImageBitmap(photo);
                        } else {
                            photoView.setImageResource(R.drawable.usuario);
                            Toast.makeText(this, R.string.error_photo_null, Toast.LENGTH_LONG)
                                    .show();
                        }

                        // The photo is flagged as not synced before saveProfilePhotoStorage is
                        // called. task completes only when that method sets a result on source,
                        // and the listener attached to it takes no action.
                        mLoginPreferences.setIsSyncProfilePhoto(false);
                        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
                        Task<Boolean> task = source.getTask();
                        mLoginPreferences.saveProfilePhotoStorage(source);
                        task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(@NonNull Task<Boolean> task) {

                            }
                        });
                    }

                } catch (IOException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A cropper failure is logged to Crashlytics only; the user sees no message.
                Exception error = result.getError();
                Crashlytics.logException(error);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item still reaches super and its result is returned, including the home item after
        // the back press.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /*
     * TASKS
     */

    /**
     * Mostrar cuadro de progreso *
     */
    private void showProgress() {
        // The dialog is indeterminate and cancelable, so back dismisses it while the request it
        // covers keeps running.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    /**
     * Ocultar cuadro de progreso *
     */
    private void hideProgress() {
        // The null check and reset make repeated calls, or a call before any dialog was shown, do
        // nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /*
     * DIALOG
     */

    /**
     * Dialogo para actualizar el nombre del usuario
     */
    void nameDialog() {
        // Prefills an editor with the currently displayed name, places the cursor at its end and
        // opens the keyboard with the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.login_name_placeholder));

        // Se infla un layout
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_name_edit, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.nameView);
        nameEdit.setText(nameView.getText().toString());
        nameEdit.setSelection(nameEdit.length());

        builder.setView(view);
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // The save button is first given a null listener. Its real handler is set after show(),
        // which replaces the default click behaviour so the dialog only closes when the handler
        // calls dismiss.
        builder.setPositiveButton(R.string.button_save, null);
        final AlertDialog alertLimit = builder.create();
        // The window exists once create() has run; SOFT_INPUT_STATE_VISIBLE opens the keyboard
        // together with the dialog.
        alertLimit.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // getButton returns the positive button only after show(), so this call must come before
        // the handler is attached below.
        alertLimit.show();

        // El boton de guardar se reprograma para evitar el cierre del dialogo si el nombre esta vacio
        Button okButton = alertLimit.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Si el nombre esta vacio
                if (nameEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginProfileActivity.this, R.string.error_empty_name, Toast.LENGTH_LONG)
                            .show();
                } else {

                    // There are three paths: online with a signed-in user waits for the Firebase
                    // update, while online with no user, or offline, stores the name locally at
                    // once. Each path stores the trimmed text, so "  Sam " is saved and shown as
                    // "Sam".
                    if (LoginUtils.isInternetConnection(LoginProfileActivity.this)) {
                        // Se muestra el progreso
                        showProgress();

                        // Se actualiza el nombre del usuario autenticado
                        FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();
                        UserProfileChangeRequest.Builder mBuilder = new UserProfileChangeRequest.Builder();
                        mBuilder.setDisplayName(nameEdit.getText().toString().trim());

                        if (authUser != null) {
                            // The completion handler runs whether or not the update succeeded, so
                            // the local name, the view and the listener all change even if
                            // Firebase rejects the request.
                            authUser.updateProfile(mBuilder.build())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            hideProgress();
                                            mLoginPreferences.setName(nameEdit.getText().toString().trim());
                                            nameView.setText(nameEdit.getText().toString().trim());
                                            if (listener != null) {
                                                listener.changeName();
                                            }
                                        }
                                    });
                    } else {
                        // Online but with no signed-in user: showProgress has already run above,
                        // so its dialog is dismissed here before the local-only update.
                        hideProgress();
                        mLoginPreferences.setName(nameEdit.getText().toString().trim());
                        nameView.setText(nameEdit.getText().toString().trim());
                        if (listener != null) {
                            listener.changeName();
                        }
                    }
                    } else {

                        // Offline: the name changes only in preferences and on screen, and the
                        // Firebase display name is left as it was.
                        mLoginPreferences.setName(nameEdit.getText().toString().trim());
                        nameView.setText(nameEdit.getText().toString().trim());
                        if (listener != null) {
                            listener.changeName();
                        }
                    }

                    // Runs right after the request is sent, so the dialog closes without waiting
                    // for the Firebase update to finish.
                    alertLimit.dismiss();
                }
            }
        });
    }

}

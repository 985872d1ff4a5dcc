/*
 * Shows the user's profile: name, email and photo come from PreferenceFentazaManager, and a small
 * icon reflects which sign-in provider flag is set. Tapping the photo checks the storage
 * permission, opens ImagePicker, then the cropper. The cropped file is uploaded to Firebase
 * Storage, its download URL becomes the Firebase profile photo, and only after that is a JPEG copy
 * cached in preferences as Base64. Renaming goes through a dialog that updates the Firebase
 * display name when online and saves the name locally in every branch. A ProgressDialog covers
 * network work, and an optional ProfileActionListener is told about logout and name changes.
 */
package profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.fentaza.leositesbase_lib.R;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import imagepicker.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import objects.PreferenceFentazaManager;

import util.Utils;

public class NewProfileActivity extends AppCompatActivity {
    /**
     * Request code used when the system says a rationale should be shown; 102 is used otherwise,
     * and onRequestPermissionsResult handles the two differently.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 101;

    private final static String TAG = NewProfileActivity.class.getSimpleName();
    private CircleImageView photoView;
    private TextView nameView;
    private TextView emailView;
    private ImageView providerView;
    private Button buttonLogout;
    /**
     * Optional callback; each use checks it for null, so the screen runs without one.
     */
    public ProfileActionListener listener;

    /**
     * Text color and background resource for the logout button. They are read only in onCreate, so
     * setAtributo must run before then to take effect.
     */
    private int color;
    private int backgroundResource;
    StorageReference storageRef;
    /**
     * Non-null only while a dialog is showing: showProgress sets it, and hideProgress dismisses it
     * and clears it.
     */
    private ProgressDialog progressDialog;
    private PreferenceFentazaManager preferenceFentazaManager;

    public void setAtributo(int colorText ,int background ){
        color = colorText;
        backgroundResource = background;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile);

        // Creem la referencia amb firebase
        storageRef = FirebaseStorage.getInstance().getReference();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_title);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The home arrow enabled here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoView = (CircleImageView) findViewById(R.id.photoView);
        providerView = (ImageView) findViewById(R.id.providerView);

        nameView = (TextView) findViewById(R.id.nameView);
        // The name text and the pencil icon both open the same rename dialog.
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
        // The change-photo icon and the photo itself both start the same pick, crop and upload
        // flow.
        changePhotoButton.setOnClickListener(new View.OnClickListener(){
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

        preferenceFentazaManager = new PreferenceFentazaManager(this);
        nameView.setText(preferenceFentazaManager.getName());
        emailView.setText(preferenceFentazaManager.getEmail());
        // Falls back to the placeholder drawable when no Base64 image is cached or it cannot be
        // decoded.
        if (preferenceFentazaManager.getImageUser() != null){
            photoView.setImageBitmap(preferenceFentazaManager.getImageUser());
        }else {
            photoView.setImageResource(R.drawable.usuario);
        }
        // isAuthentucatedFB is tested before isAuthentucatedGPlus, so if both were set the first
        // icon wins; any other state, including anonymous sign-in, shows the email icon.
        if (preferenceFentazaManager.isAuthentucatedFB()){
            providerView.setImageResource(R.drawable.facebook);
            providerView.setBackgroundResource(R.drawable.circle_facebook);
        }else if (preferenceFentazaManager.isAuthentucatedGPlus()){
            providerView.setImageResource(R.drawable.google);
            providerView.setBackgroundResource(R.drawable.circle_google);
        }else {
            providerView.setImageResource(R.drawable.ic_email);
            providerView.setBackgroundResource(R.drawable.circle_email);

        }

        buttonLogout = (Button) findViewById(R.id.buttonLogout);
        // With setAtributo never called, both values are 0: setBackgroundResource(0) removes the
        // background and color 0 is fully transparent.
        buttonLogout.setBackgroundResource(backgroundResource);
        buttonLogout.setTextColor(color);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout is delegated entirely to the listener; this activity clears no
                // preferences itself.
                if( listener != null){
                    listener.onLogout();
                }
            }
        });
    }

    private void takePicture() {
        // Runtime permission checks apply only from API 23; on older versions the permission is
        // granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // When the permission is already granted the picker opens now; otherwise the request
            // below is made and onRequestPermissionsResult opens the picker if it is granted.
            if (checkAndRequestPermissions()) {
                ImagePicker.pickImage(this);
            } else {
                //Comprobamos si no se ha seleccionado "Don't ask again"
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    // The rationale check is true after an earlier plain denial and false on a
                    // first request or after "Don't ask again", so the two request codes separate
                    // those cases.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_ID_MULTIPLE_PERMISSIONS);
                }else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            102);
                }
            }
        } else {
            ImagePicker.pickImage(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two stages of one flow: any request code other than the cropper's is treated as
        // an ImagePicker result and handed to the cropper, and the cropper's result starts the
        // upload.
        super.onActivityResult(requestCode, resultCode, data);
        // Codigo que identifica llamada a RecorteImagen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            final CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final Uri resultUri = result.getUri();
                //Mostramos el progressbar
                showProgress();
                //Comprobamos si hay conexion a internet
                Utils utils = new Utils(NewProfileActivity.this);
                // Utils reports connectivity through bNetwork. Without it, nothing is uploaded and
                // only a toast is shown.
                if (utils.bNetwork){
                    // The object path is built from the Firebase user id stored in preferences, so
                    // each new photo for a user replaces the same storage object.
                    StorageReference riversRef = storageRef.child("profile/"+preferenceFentazaManager.getFirebaseUserID()+".jpg");
                    final StorageReference finalRiversRef = riversRef;
                    riversRef.putFile(resultUri)
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    hideProgress();
                                }
                            })
                            .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                    if(task.getException()==null) {
                                        // The download URL is requested only after the upload has
                                        // finished, because the object must exist first.
                                        finalRiversRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(final Uri uri) {
                                                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                                                UserProfileChangeRequest.Builder profileBuilder = new UserProfileChangeRequest.Builder();
                                                profileBuilder.setPhotoUri(uri);

                                                // With no signed-in Firebase user the uploaded file
                                                // stays in storage, but neither the profile nor the
                                                // local cache is updated.
                                                if(firebaseUser!=null) {
                                                    firebaseUser.updateProfile(profileBuilder.build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            hideProgress();
                                                            // The local cached copy changes only after Firebase
                                                            // accepts the new photo URI.
                                                            if (task.getException() == null) {
                                                                try {
                                                                    // Re-reads the cropped file, recompresses it as JPEG
                                                                    // at quality 80 and stores it as Base64 under
                                                                    // "imgUser", the key getImageUser decodes on the
                                                                    // next start.
                                                                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                                                                    ByteArrayOutputStream binaryStream = new ByteArrayOutputStream();
                                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, binaryStream);
                                                                    String encodedImage = Base64.encodeToString(binaryStream.toByteArray(), Base64.DEFAULT);
                                                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NewProfileActivity.this);
                                                                    SharedPreferences.Editor editor = prefs.edit();
                                                                    editor.putString("imgUser", encodedImage);
                                                                    editor.apply();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // Shows the cropped image straight from its Uri;
                                                                // this runs even if caching threw an IOException.
                                                                photoView.setImageURI(resultUri);
                                                            } else {
                                                                // A rejected profile update leaves the shown photo
                                                                // and the cache unchanged; the error is only logged.
                                                                Log.e("CreateAccountFragment", "SendEmailVerification", task.getException().fillInStackTrace());
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    hideProgress();
                                                }
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                hideProgress();
                                            }
                                        });
                                    }
                                }
                            });
                }else{
                    Toast.makeText(NewProfileActivity.this, R.string.error_internet, Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                hideProgress();
            }
        } else{
            // A null bitmap skips cropping without any message.
            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            //Creamos el objeto Uri de la imagen tomada
            if(bitmap!=null) {
                try{
                    // Saves the picked bitmap to the media store to get a content Uri the cropper
                    // can open; the crop result comes back here under
                    // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(getImageUri(bitmap))
                            .start(this);
                }catch (NullPointerException e){
                    // insertImage returns null when the media store insert fails, and
                    // Uri.parse(null) then throws the NullPointerException caught here.
                    Toast.makeText(NewProfileActivity.this, "Hubo un problema para tomar la foto", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Inserts the bitmap into the shared media store as a new image titled "photo" and returns the
     * content Uri it gets back.
     */
    public Uri getImageUri(Bitmap inImage) {
        //Comprimimos la imagen al formato JPEG con 80% de calidad
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        //Creamos el objeto Uri de la imagen tomada
        return Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "photo", null));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProgress(){
        // Indeterminate and cancelable, so the back key can close it while the network call keeps
        // running.
        progressDialog = progressDialog.show(NewProfileActivity.this, null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    private void hideProgress(){
        // The null check lets several completion paths call this in turn without error.
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Verifica si tenemos todos los permisos necesarios para el uso de la camara
     * @return
     */
    public boolean checkAndRequestPermissions() {
        int writestorage_permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writestorage_permission == PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // grantResults can be empty when the request is interrupted, hence the length
                // check before index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(this);
                }
                break;
            }
            case 102:{
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    ImagePicker.pickImage(this);
                }else{
                    // After a denial, a false rationale means "Don't ask again" was chosen, so
                    // instead of asking again a dialog offers the app's system details screen,
                    // where the permission can be granted by hand.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        //Si se ha marcado "Don't ask again" se muestra el dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.notice);
                        builder.setMessage(R.string.message_camera_disable);
                        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Se muestra el panel de información de la aplicación
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", NewProfileActivity.this.getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                NewProfileActivity.this.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Pre-fills the field with the current name, with the cursor at the end. The save action is
     * attached after show() so that empty input can keep the dialog open.
     */
    void nameDialog(){
        // Declaramos un generador de builder pasandole el contexto
        androidx.appcompat.app.AlertDialog.Builder alertLimit = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertLimit.setTitle(this.getString(R.string.login_name_placeholder));
        //Pintamos el view
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_name_edit, null);
        final EditText nameView = (EditText)v.findViewById(R.id.nameView);
        nameView.setText(NewProfileActivity.this.nameView.getText().toString());
        nameView.setSelection(NewProfileActivity.this.nameView.getText().length());
        alertLimit.setView(v);
        //Definimos las acciones de los botones
        alertLimit.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // A null listener here; the real handler is set after show(), because getButton returns
        // null before the dialog is shown and a builder listener would always dismiss it.
        alertLimit.setPositiveButton(R.string.button_save, null);
        final androidx.appcompat.app.AlertDialog alert = alertLimit.create();

        // Opens the soft keyboard together with the dialog.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty; the toast appears and the dialog stays
                // open.
                if (nameView.getText().toString().trim().equals("")){
                    // Mostrar mensaje de error en este caso vacîo el campo
                    Toast.makeText(NewProfileActivity.this, R.string.error_empty_name, Toast.LENGTH_LONG).show();
                }else {
                    //Comprobacion de internet
                    Utils utils = new Utils(NewProfileActivity.this);
                    if (utils.bNetwork){
                        showProgress();
                        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        // Add name user
                        UserProfileChangeRequest.Builder profileBuilder = new UserProfileChangeRequest.Builder();
                        // The trimmed name goes to Firebase, and the same trimmed value is what
                        // gets saved locally.
                        profileBuilder.setDisplayName(nameView.getText().toString().trim());

                        if(firebaseUser!=null) {
                            // onComplete fires on both success and failure, so the local name, the
                            // label and the listener update even if Firebase rejects the change.
                            firebaseUser.updateProfile(profileBuilder.build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    hideProgress();
                                    preferenceFentazaManager.setName(nameView.getText().toString().trim());
                                    NewProfileActivity.this.nameView.setText(nameView.getText().toString().trim());
                                    if(listener!= null){
                                        listener.changeName();
                                    }
                                }
                            });
                        } else {
                            // With no signed-in Firebase user, the name is saved only locally.
                            hideProgress();
                            preferenceFentazaManager.setName(nameView.getText().toString().trim());
                            NewProfileActivity.this.nameView.setText(nameView.getText().toString().trim());
                            if(listener!= null){
                                listener.changeName();
                            }
                        }
                    }else {
                        // Offline, the name is saved only locally and the Firebase display name is
                        // left unchanged.
                        preferenceFentazaManager.setName(nameView.getText().toString().trim());
                        NewProfileActivity.this.nameView.setText(nameView.getText().toString().trim());
                        if(listener!= null){
                            listener.changeName();
                        }
                    }
                    // Closes right away; when online this happens before Firebase answers, and the
                    // callback later updates the screen's own label.
                    alert.dismiss();
                }
            }
        });

    }

    /**
     * When getShowPublicity is false, it sets it to true, closes the activities of this task and
     * starts HomeActivity; otherwise it only finishes this screen.
     */
    public void onRealoadPublicityLogOut() {
        //Reiniciamos la aplicacion
        FentazaBaseApp baseApp = (FentazaBaseApp) getApplication();
        if (!baseApp.getShowPublicity()){
            baseApp.setShowPublicity(true);
            // finishAffinity exists from API 16; older versions can only finish this activity.
            // RESULT_CANCELED is set first so that a caller waiting for a result receives it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                setResult(RESULT_CANCELED);
                finishAffinity();
            }else {
                finish();
            }
            // startActivity still works while this activity is finishing, so the home screen opens
            // after the task is closed.
            onRealoadActivity();
        }else {
            finish();
        }
    }


    public void onRealoadActivity(){
        try {
            // HomeActivity is looked up by name under "<package>.activities"; if no such class
            // exists, the exception is only logged and nothing is started.
            String clase = getApplicationContext().getPackageName()+".activities.HomeActivity";
            Class<?> c = Class.forName(clase);
            Intent main = new Intent(getApplicationContext(), c);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing HomeActivity in the task and removes the
            // activities above it.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}

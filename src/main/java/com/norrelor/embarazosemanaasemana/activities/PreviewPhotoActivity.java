/*
 * Previews a photo passed as the intent's data URI and, when save is tapped, uploads it to
 * Firebase Storage under the user's folder with a random name. Once the upload and the
 * download-URL lookup both succeed, it finishes with RESULT_OK. The result carries extras with the
 * photo id, the typed comment and the download URL. A progress dialog covers the work and is
 * dismissed on each failure path as well as on success.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.helpers.PreferenceEmbarazoManager;

import java.util.UUID;

import util.Utils;

public class PreviewPhotoActivity extends BaseActivity {
    private static final String TAG = "PreviewPhotoActivity";
    Toolbar mToolbar;
    ImageView mPhotoView;
    PreferenceEmbarazoManager preferenceEmbarazoManager;
    private EditText commentView;

    private StorageReference storageRef;
    private ProgressDialog progressDialog;

    private Uri uriPhoto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);

        mPhotoView = (ImageView) findViewById(R.id.photoView);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        commentView = (EditText) findViewById(R.id.comment);

        //Firebase

        preferenceEmbarazoManager = new PreferenceEmbarazoManager(this);
        // Create a storage reference from our app
        storageRef = FirebaseStorage.getInstance().getReference();

        // Acciones comunes del ActionBar
        mToolbar.setTitle(getString(R.string.photo_title));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();
        uriPhoto = intent.getData();
        // The same URI is kept in uriPhoto because savePhoto uploads from it later.
        mPhotoView.setImageURI(uriPhoto);

        //Start AD Network.
        loadAd((ViewGroup) findViewById(R.id.lytFrgMain));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_preview_photo, menu);

        //Set color of action save.
        Drawable drawable = DrawableCompat.wrap(menu.findItem(R.id.save).getIcon());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, android.R.color.white));
        // The wrapped drawable is tinted white and then set back on the save item.
        menu.findItem(R.id.save).setIcon(drawable);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
                savePhoto();
                break;

        }
        // Both handled items still fall through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }


    private void savePhoto() {

        // The dialog is shown before the network check, so the offline branch has to dismiss it
        // too.
        showProgress();

        if (new Utils(this).bNetwork) {

            //Upload photo to Firebase Storage.
            String photoId = UUID.randomUUID().toString();
            // The object path is photos/<Firebase user id>/<random UUID>.jpg, so each save creates
            // a new object, and the UUID doubles as the photo id returned to the caller.
            StorageReference imagesRef = storageRef.child("photos/" + preferenceEmbarazoManager.getFirebaseUserID() + "/" + photoId + ".jpg");
            imagesRef.putFile(uriPhoto).addOnFailureListener(exception -> {
                // Handle unsuccessful uploads
                hideProgress();
            }).addOnCompleteListener(task -> {
                // A failed upload is handled by the failure listener above, so only success is
                // acted on here. The second step fetches the download URL that goes into the
                // result.
                if (task.isSuccessful()) {
                    imagesRef.getDownloadUrl().addOnSuccessListener(uri -> {
                        hideProgress();
                        Intent intent = new Intent();
                        intent.putExtra("uuid", photoId);
                        intent.putExtra("comment", commentView.getText().toString());
                        intent.putExtra("url", uri.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }).addOnFailureListener(e -> {
                        hideProgress();
                        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            });

        } else {
            Toast.makeText(this, R.string.error_internet, Toast.LENGTH_SHORT).show();
            hideProgress();
        }
    }


    private void showProgress() {
        // ProgressDialog.show already displays the dialog; indeterminate and cancelable are both
        // true, so the user can dismiss it while the upload continues.
        progressDialog = ProgressDialog.show(this,
                null,
                getString(R.string.photo_saving),
                true, true);

        progressDialog.show();
    }

    private void hideProgress() {
        // Dismissal is skipped once the activity is finishing, and the field is nulled so a
        // repeated call does nothing.
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

}

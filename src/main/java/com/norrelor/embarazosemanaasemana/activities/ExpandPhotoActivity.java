/*
 * Shows one saved photo and lets the user edit its comment, replace its image or delete it.
 * onCreate rebuilds a Photo from intent extras, which the delete handler later reads and changes;
 * save and the upload path build their own Photo copies from the same extras. Replacing an image
 * runs takePicture, then the permission check, ImagePicker, onActivityResult turning the bitmap
 * into a gallery Uri, the cropper, and finally an upload to Firebase Storage. Every database write
 * goes through the disk executor, and each save is followed on that same thread by a
 * FirestoreManager sync call, so the remote sync runs after the local update.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.ixrivik.auth.LoginUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.db.objects.Photo;
import com.norrelor.embarazosemanaasemana.helpers.PreferenceEmbarazoManager;

import imagepicker.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import util.Utils;

public class ExpandPhotoActivity extends BaseActivity {

    private static final String TAG = ExpandPhotoActivity.class.getSimpleName();

    private AppDatabase mDb;
    private ProgressDialog progressDialog;
    FirestoreManager mFirestoremanager;
    private StorageReference storageRef;
    private EditText commentView;
    /**
     * Built once in onCreate from the extras; only the delete handler uses and changes this
     * instance, and its isSync value picks the delete branch.
     */
    private Photo photo;
    /**
     * Its Firebase user ID decides whether a delete is only local, and its photo sync flag is
     * cleared when a synced photo is deleted.
     */
    private PreferenceExerciseManager mEmbarazoPreferences;
    PreferenceEmbarazoManager preferenceEmbarazoManager;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * resume picking.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 103;
    ImageView mPhotoView;
    Toolbar mToolbar;
    /**
     * Overwritten with the new download URL after a successful upload; save() reads this field, so
     * it stores whichever URL is current.
     */
    String url;
    String comment;
    long creationDate;
    int isSync;
    String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        mPhotoView = (ImageView) findViewById(R.id.photoView);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDb = AppDatabase.getInstance(this);
        mFirestoremanager = new FirestoreManager(this);
        commentView = (EditText) findViewById(R.id.comment);
        preferenceEmbarazoManager = new PreferenceEmbarazoManager(this);
        mEmbarazoPreferences = new PreferenceExerciseManager(this);
        storageRef = FirebaseStorage.getInstance().getReference();
        // The keys are "photo" (the uuid), "url", "comment", "creationDate" and "isSync"; a
        // missing long or int extra defaults to 0, so a photo sent without isSync counts as
        // unsynced when deleted.
        uuid = getIntent().getStringExtra("photo");
        url = getIntent().getStringExtra("url");
        comment = getIntent().getStringExtra("comment");
        creationDate = getIntent().getLongExtra("creationDate",0);
        isSync = getIntent().getIntExtra("isSync",0);
        photo = new Photo();
        photo.setCreationDate(creationDate);
        photo.setIsSync(isSync);
        photo.setComment(comment);
        photo.setUrl(url);
        photo.setUuid(uuid);
        commentView.setText(comment);
        mToolbar.setTitle("Foto");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Glide loads the remote URL in the background and puts the image into the view once it
        // arrives.
        Glide.with(this)
                .load(url)
                .into(mPhotoView);
        loadAd((ViewGroup) findViewById(R.id.lytFrgMain));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expand_photo, menu);
        // The icon is wrapped so the white tint applies to it; the menu must contain both camera
        // and delete items, or findItem returns null and getIcon throws.
        final Drawable upArrow = DrawableCompat.wrap(menu.findItem(R.id.camera).getIcon());
        DrawableCompat.setTint(upArrow, ContextCompat.getColor(this, android.R.color.white));
        menu.findItem(R.id.camera).setIcon(upArrow);
        final Drawable delete = DrawableCompat.wrap(menu.findItem(R.id.delete).getIcon());
        DrawableCompat.setTint(delete, ContextCompat.getColor(this, android.R.color.white));
        menu.findItem(R.id.delete).setIcon(delete);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
                save();
                break;
            case R.id.delete:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.photo_delete_title));
                builder.setMessage(getString(R.string.photo_delete_messenger));
                builder.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    Utils cd = new Utils(this);
                    // The delete runs only when Utils reports a network connection; if it does
                    // not, confirming closes the dialog and nothing is removed.
                    if (cd.bNetwork) {
                        // This is the same storage path the upload in onActivityResult writes to.
                        // The success and failure listeners run identical branches, so the local
                        // record is handled whether or not the remote file was removed.
                        storageRef.child("photos/" + preferenceEmbarazoManager.getFirebaseUserID() + "/" + uuid + ".jpg").delete().addOnSuccessListener(aVoid -> {
                            // With no stored user ID, or with isSync 0, the row is deleted
                            // locally. Otherwise the row is kept with isSync set to 3, and a
                            // remote delete is started when a connection exists.
                            if (!mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
                                if (photo.getIsSync() == 0) {
                                    AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(ExpandPhotoActivity.this).getPhotoDao().deletePhoto(photo));
                                    // The screen closes right after the database work is queued
                                    // and does not wait for it to finish.
                                    onBackPressed();
                                } else {
                                    mEmbarazoPreferences.setIsSyncPhotos(false);
                                    photo.setIsSync(3);
                                    // The row update and the Firestore delete share one background
                                    // task, so the delete starts only after the row is marked with
                                    // 3.
                                    AppExecutors.getInstance().diskIO().execute(() -> {
                                        AppDatabase.getInstance(ExpandPhotoActivity.this).getPhotoDao().updatePhoto(photo);
                                        if (LoginUtils.isInternetConnection(this)) {
                                            TaskCompletionSource<Boolean> deletephoto = new TaskCompletionSource<>();
                                            new FirestoreManager(this).deleteUserPhoto(deletephoto);
                                        }
                                    });
                                    onBackPressed();
                                }
                            } else {
                                AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(ExpandPhotoActivity.this).getPhotoDao().deletePhoto(photo));
                                onBackPressed();
                            }

                        }).addOnFailureListener(e -> {
                            if (!mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
                                if (photo.getIsSync() == 0) {
                                    AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(ExpandPhotoActivity.this).getPhotoDao().deletePhoto(photo));
                                    onBackPressed();
                                } else {
                                    mEmbarazoPreferences.setIsSyncPhotos(false);
                                    photo.setIsSync(3);
                                    AppExecutors.getInstance().diskIO().execute(() -> {
                                        AppDatabase.getInstance(ExpandPhotoActivity.this).getPhotoDao().updatePhoto(photo);
                                        if (LoginUtils.isInternetConnection(this)) {
                                            TaskCompletionSource<Boolean> deletephoto = new TaskCompletionSource<>();
                                            new FirestoreManager(this).deleteUserPhoto(deletephoto);
                                        }
                                    });
                                    onBackPressed();
                                }
                            } else {
                                AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(ExpandPhotoActivity.this).getPhotoDao().deletePhoto(photo));
                                onBackPressed();
                            }
                        });
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss()).create().show();
                break;
            case R.id.camera:
                takePicture();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If the permission is missing, the request is sent and false comes back; picking then resumes
     * in onRequestPermissionsResult, without the network check made here.
     */
    private void takePicture() {
        if (checkAndRequestPermissions()) {
            Utils cd = new Utils(this);
            if (cd.bNetwork) {
                ImagePicker.pickImage(this);
            } else {
                Toast.makeText(this, R.string.error_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves the edited comment under the same uuid with isSync 0. The progress dialog is hidden
     * and the activity finishes right away, while the update and the sync still run in the
     * background.
     */
    private void save() {
        showProgress();
        Photo photo = new Photo();
        photo.setCreationDate(creationDate);
        photo.setUuid(uuid);
        photo.setUrl(url);
        photo.setComment(commentView.getText().toString());
        photo.setIsSync(0);
        // The update runs before saveUserPhotos on the same executor thread, so the sync sees the
        // row that was just written.
        AppExecutors.getInstance().diskIO().execute(() -> {
            mDb.getPhotoDao().updatePhoto(photo);
            TaskCompletionSource<Boolean> photos = new TaskCompletionSource<>();
            mFirestoremanager.saveUserPhotos(photos);

        });
        hideProgress();
        finish();
    }


    /**
     * Handles two stages. Any result that is not from the cropper goes to ImagePicker, which turns
     * it into a bitmap and starts the crop. A successful crop result is then uploaded in place of
     * the old image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                showProgress();
                Utils cd = new Utils(this);
                if (cd.bNetwork) {
                    // Uses the same path as the delete handler, so the upload overwrites the
                    // photo's existing file.
                    final StorageReference reference = storageRef.child("photos/" + preferenceEmbarazoManager.getFirebaseUserID() + "/" + uuid + ".jpg");
                    UploadTask uploadTask = reference.putFile(resultUri);
                    uploadTask.
                            addOnFailureListener(e -> hideProgress())
                            .addOnCompleteListener(task -> {
                                  // The failure listener above only hides the progress dialog;
                                  // this listener goes on only when the task ended with no
                                  // exception.
                                  if (task.getException() == null) {
                                      // The download URL is fetched after the upload because the
                                      // new file's URL is known only once it is stored.
                                      reference.getDownloadUrl().addOnSuccessListener(uri -> {
                                          url = uri.toString();
                                          Photo photo = new Photo();
                                          photo.setCreationDate(creationDate);
                                          photo.setUuid(uuid);
                                          photo.setUrl(url);
                                          // The comment comes from the intent extra, not from the
                                          // text field.
                                          photo.setComment(comment);
                                          photo.setIsSync(0);
                                          AppExecutors.getInstance().diskIO().execute(() -> {
                                              mDb.getPhotoDao().updatePhoto(photo);
                                              TaskCompletionSource<Boolean> photos = new TaskCompletionSource<>();
                                              mFirestoremanager.saveUserPhotos(photos);

                                          });
                                          // Reloads the view from the new URL so the replaced
                                          // image shows without leaving the screen.
                                          Glide.with(this).load(uri.toString()).into(mPhotoView);
                                          hideProgress();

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

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                hideProgress();
            }
        } else {
            // ImagePicker returns null when the result holds no image, and then no crop starts.
            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, intent);
            if (bitmap != null) {
                CropImage.activity(getImageUri(bitmap)).start(this);
            }
        }
    }

    /**
     * Stores the bitmap in the shared image gallery under the title "photo" and parses the
     * returned content URI string so the cropper can open it; if insertImage fails and returns
     * null, Uri.parse throws.
     */
    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "photo", null);
        return Uri.parse(path);
    }

    private void showProgress() {
        // ProgressDialog.show already displays an indeterminate dialog that the user can cancel;
        // each call replaces the field, so only the latest dialog can be dismissed by
        // hideProgress.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();

    }

    /**
     * The null check makes repeated calls harmless, since the success and failure listeners can
     * both call this method; clearing the field lets the next showProgress start fresh.
     */
    private void hideProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it sends the
     * request and returns false so the caller stops.
     */
    public boolean checkAndRequestPermissions() {
          int writeExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
          List<String> listPermissionsNeeded = new ArrayList<>();
          if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
          }
          if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
          }
          return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
          switch (requestCode) {
                case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                      // Picks only if WRITE_EXTERNAL_STORAGE, the permission requested above, is
                      // granted at this moment; grantResults is not read, and no network check is
                      // made on this path.
                      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            ImagePicker.pickImage(this);
                      }
                      break;
                }
          }
    }


}

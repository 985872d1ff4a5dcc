package com.norrelor.embarazosemanaasemana.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.adapters.PhotoAdapter;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.db.objects.Photo;

import imagepicker.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import util.Utils;

/**
 * Grid of the user's photos. The button picks an image, PreviewPhotoActivity takes its comment and
 * uploads it, and the result is stored as a new Photo and synced. A tap on a photo opens
 * ExpandPhotoActivity (see PhotoAdapter).
 */
public class GalleryActivity extends BaseActivity {

    private static final int REQUEST_PREVIEW_PHOTO = 300;

    private RecyclerView mRecyclerView;
    private AppDatabase mDb;
    private FirestoreManager mFirestoreManager;
    private PreferenceExerciseManager mEmbarazoPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = findViewById(R.id.toolbarLollipop);
        toolbar.setTitle(R.string.gallery_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDb = AppDatabase.getInstance(this);
        mFirestoreManager = new FirestoreManager(this);
        mEmbarazoPreferences = new PreferenceExerciseManager(this);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        findViewById(R.id.fab).setOnClickListener(v -> pickPhoto());

        loadAd((ViewGroup) findViewById(R.id.lytFrgMain));
    }

    /**
     * Reloads on every resume, so changes made in ExpandPhotoActivity and a photo just added in
     * onActivityResult (queued earlier on the same single disk thread) are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppExecutors.getInstance().diskIO().execute(() -> {
            List<Photo> photos = mDb.getPhotoDao().getAllPhotos();
            AppExecutors.getInstance().mainThread().execute(() -> mRecyclerView.setAdapter(new PhotoAdapter(this, photos)));
        });
    }

    /**
     * The upload needs a connection, so without one nothing is picked.
     */
    private void pickPhoto() {
        if (new Utils(this).bNetwork) {
            ImagePicker.pickImage(this);
        } else {
            Toast.makeText(this, R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                Photo photo = new Photo();
                photo.setCreationDate(new Date().getTime());
                photo.setUuid(data.getStringExtra("uuid"));
                photo.setUrl(data.getStringExtra("url"));
                photo.setComment(data.getStringExtra("comment"));
                photo.setIsSync(0);
                mEmbarazoPreferences.setIsSyncPhotos(false);
                AppExecutors.getInstance().diskIO().execute(() -> {
                    mDb.getPhotoDao().addPhoto(photo);
                    mFirestoreManager.saveUserPhotos(new TaskCompletionSource<>());
                });
            }
        } else {
            // A null bitmap (cancelled pick, unreadable image) ends the flow silently.
            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            if (bitmap != null) {
                Uri uri = saveToCache(bitmap);
                if (uri != null) {
                    startActivityForResult(new Intent(this, PreviewPhotoActivity.class).setData(uri), REQUEST_PREVIEW_PHOTO);
                }
            }
        }
    }

    /**
     * PreviewPhotoActivity shows and uploads a uri, so the picked bitmap is written to a JPEG in
     * the app's cache; each pick overwrites the previous one.
     */
    private Uri saveToCache(Bitmap bitmap) {
        File file = new File(getCacheDir(), "gallery_pick.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

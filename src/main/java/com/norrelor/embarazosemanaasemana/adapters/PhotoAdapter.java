/*
 * Shows a list of Photo records, each row loading its image by URL with Glide and showing its
 * comment only when there is one. A tap opens ExpandPhotoActivity with the photo's uuid, date,
 * sync value, URL and comment as extras. A long press asks for confirmation and, when Utils
 * reports a network, deletes the photo's file from Firebase Storage. Whether that delete succeeds
 * or fails, the local Room row is then either deleted or marked with sync value 3, and the entry
 * is removed from the shown list. The adapter works on the caller's list object directly, so its
 * removals and the insertions from add change that same list.
 */
package com.norrelor.embarazosemanaasemana.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.ixrivik.auth.LoginUtils;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.ExpandPhotoActivity;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.db.objects.Photo;
import com.norrelor.embarazosemanaasemana.helpers.PreferenceEmbarazoManager;

import java.util.List;

import util.Utils;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.CustomViewHolder> {
    /**
     * The caller's list is kept by reference; deletions and add change it in place, and
     * getItemCount reads its size.
     */
    private List<Photo> feedItemList;
    private Context context;
    /**
     * Supplies the user id used in the storage path, while mEmbarazoPreferences supplies the id
     * that decides the local outcome after a delete.
     */
    private PreferenceEmbarazoManager preferenceEmbarazoManager;
    private StorageReference storageRef;
    private static final String TAG = "PhotoAdapter";
    private PreferenceExerciseManager mEmbarazoPreferences;


    public PhotoAdapter(Context context, List<Photo> feedItemList) {
        this.feedItemList = feedItemList;
        this.context = context;
        preferenceEmbarazoManager = new PreferenceEmbarazoManager(context);
        // Root reference of the default storage bucket; each delete builds a child path from it.
        storageRef = FirebaseStorage.getInstance().getReference();
        mEmbarazoPreferences  = new PreferenceExerciseManager(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the item root's layout_ attributes are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_photo, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

        // The bound position indexes straight into the list, so every change to the list must be
        // followed by a notify call to keep positions in step.
        Photo photo = feedItemList.get(i);

        customViewHolder.setWeekToView(photo);

        // The listener captures this photo object, so a tap always opens the photo bound here even
        // if the list changes later.
        customViewHolder.itemView.setOnClickListener(v -> {
            context.startActivity(new Intent(context, ExpandPhotoActivity.class)
            .putExtra("photo",photo.getUuid())
                    .putExtra("creationDate",photo.getCreationDate())
                    .putExtra("isSync", photo.getIsSync())
                    .putExtra("url",photo.getUrl())
                    .putExtra("comment",photo.getComment()));
        });

        // Returning true at the end consumes the long press, so no tap is also delivered for it.
        customViewHolder.itemView.setOnLongClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(context.getString(R.string.photo_delete_title));
            builder.setMessage(context.getString(R.string.photo_delete_messenger));
            builder.setPositiveButton(context.getString(R.string.delete), (dialog, which) -> {


                    /* We check the network*/

                    Utils utils = new Utils(context);

                    // Without a network the dialog just closes: nothing is deleted and no message
                    // is shown.
                    if (utils.bNetwork) {

                        // Create a reference to the file to delete
                        StorageReference desertRef = storageRef.child("photos/" + preferenceEmbarazoManager.getFirebaseUserID() + "/" + photo.getUuid() + ".jpg");

                        // Delete the file
                        desertRef.delete().addOnSuccessListener(aVoid -> {
                            // A non-empty user id from the exercise preferences selects between
                            // keeping a marked row and deleting it outright; an empty id always
                            // deletes the Room row.
                            if (!mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
                                // Sync value 0 deletes the Room row. Any other value keeps the row
                                // with value 3, clears the photos-synced preference and, when a
                                // connection is reported, asks FirestoreManager to delete the
                                // user's photo.
                                if (photo.getIsSync() == 0) {
                                    // Room writes in this branch go to the diskIO executor so they
                                    // stay off the main thread.
                                    AppExecutors.getInstance().diskIO().execute(() -> {

                                        // Delete the photo from room
                                        AppDatabase.getInstance(context).getPhotoDao().deletePhoto(photo);
                                    });
                                } else {
                                    mEmbarazoPreferences.setIsSyncPhotos(false);
                                    photo.setIsSync(3);
                                    AppExecutors.getInstance().diskIO().execute(() -> {

                                        // Update the photo
                                        AppDatabase.getInstance(context).getPhotoDao().updatePhoto(photo);
                                        /* We check the internet to run*/
                                        if (LoginUtils.isInternetConnection(context)) {

                                            // The TaskCompletionSource is new and its task is
                                            // never read, so the adapter ignores when or whether
                                            // this remote delete finishes.
                                            new FirestoreManager(context).deleteUserPhoto(new TaskCompletionSource<>());
                                        }
                                    });

                                    // The list entry is removed on the main thread straight away
                                    // and does not wait for the disk write. In the isSync 0 branch
                                    // it is removed after the branch.
                                    feedItemList.remove(photo);
                                    notifyDataSetChanged();
                                }

                            } else {
                                AppExecutors.getInstance().diskIO().execute(() -> {

                                    // Delete the photo
                                    AppDatabase.getInstance(context).getPhotoDao().deletePhoto(photo);
                                });
                            }

                            // Removal matches by equals on the Photo, and notifyDataSetChanged
                            // redraws every row rather than animating one.
                            feedItemList.remove(photo);
                            notifyDataSetChanged();


                        }).addOnFailureListener(exception -> {

                            // The failure path makes the same choices as the success path, so the
                            // local row and the list change even when the storage file could not
                            // be deleted.
                            if (!mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {


                                if (photo.getIsSync() == 0) {
                                    AppDatabase.getInstance(context).getPhotoDao().deletePhoto(photo);

                                } else {
                                    mEmbarazoPreferences.setIsSyncPhotos(false);
                                    photo.setIsSync(3);
                                    AppExecutors.getInstance().diskIO().execute(() -> {

                                        // Update the photo
                                        AppDatabase.getInstance(context).getPhotoDao().updatePhoto(photo);
                                        /* We check the internet to run*/
                                        if (LoginUtils.isInternetConnection(context)) {

                                            new FirestoreManager(context).deleteUserPhoto(new TaskCompletionSource<>());
                                        }
                                    });

                                    feedItemList.remove(photo);
                                    notifyDataSetChanged();
                                }

                            } else {


                                AppDatabase.getInstance(context).getPhotoDao().deletePhoto(photo);
                            }

                            feedItemList.remove(photo);
                            notifyDataSetChanged();

                        });
                    }

            });
            builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

            AlertDialog alertDialog = builder.create();
            alertDialog.show();




            return true;
        });
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder{

        ImageView photoView;
        TextView textView;

        public CustomViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.photoView);
            textView = view.findViewById(R.id.comment);

        }

        /**
         * Visibility is set in both branches because a recycled holder may still show the previous
         * row's comment.
         */
        public void setWeekToView(Photo photo) {


            if (photo.getComment()!=null && !photo.getComment().isEmpty()){
                textView.setText(photo.getComment());
                textView.setVisibility(View.VISIBLE);
            } else
                textView.setVisibility(View.GONE);


            // Glide loads asynchronously through the adapter's context, and a recycled ImageView
            // is reused for the new URL.
            Glide.with(context).load(photo.getUrl()).into(photoView);

        }

    }

    /**
     * Posting to the main looper lets callers on any thread add a photo. The insert at index 0
     * puts the newest photo first, and a full refresh follows.
     */
    public void add(Photo mItem) {
        new Handler(Looper.getMainLooper()).post(() -> {
            feedItemList.add(0, mItem);
            notifyDataSetChanged();
        });
    }
}

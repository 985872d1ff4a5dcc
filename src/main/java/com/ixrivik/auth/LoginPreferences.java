/*
 * Wraps the app's default SharedPreferences to hold the signed-in user's name, email, provider
 * flags, sync flags and a Base64 profile photo, and syncs that photo with Firebase Storage.
 * syncUserDataProvider runs three steps in order, each waiting on a TaskCompletionSource. First
 * setUserData copies provider data into preferences and may download the photo, then
 * readProfilePhotoStorage loads the stored photo from Storage, then FirestoreManager saves the
 * profile. getProfilePhotoBitmap decodes the Base64 photo string, and saveProfilePhotoStorage
 * uploads its bytes to profile/<firebaseUserId>.jpg. Writes use apply, so they reach disk
 * asynchronously but are visible at once to later reads of the same preferences.
 */
package com.ixrivik.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.ixrivik.auth.db.FirestoreManager;
import com.ixrivik.auth.objects.UserAccount;

import java.util.List;

public class LoginPreferences {

    private SharedPreferences mPreferences;
    /**
     * Filled by setUserData from the matched provider entry.
     */
    private UserAccount mUser = null;
    private Context mContext;

    public LoginPreferences(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Returns the provider uid that setUserData stores under "userId", not the Firebase user id.
     */
    public String getProviderId() {
        return mPreferences.getString("userId", null);
    }

    public String getName() {
        return mPreferences.getString("name", null);
    }

    public void setName(String name) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("name", name);
        editor.apply();
    }

    public String getEmail() {
        return mPreferences.getString("email", null);
    }

    /**
     * Returns an empty string, not null, when no photo is stored; callers compare against "".
     */
    public String getProfilePhoto() {
        return mPreferences.getString("imgUser", "");
    }

    public void setProfilePhoto(String bytes) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("imgUser", bytes);
        editor.apply();
    }

    /**
     * Decodes the stored Base64 string into a Bitmap. It returns null when nothing is stored, when
     * the string is not valid Base64, when the bytes are not an image, or when decoding runs out
     * of memory. Errors are logged to Crashlytics.
     */
    public Bitmap getProfilePhotoBitmap() {
        String profile = getProfilePhoto();
        if (!profile.equals("")) {
            Bitmap bitmap = null;
            try {
                byte[] imageAsBytes = Base64.decode(profile, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                return bitmap;
            } catch (Exception e) {
                Crashlytics.logException(e);
            } catch (OutOfMemoryError e) {
                Crashlytics.logException(e);
            }
        }
        return null;
    }

    public String getLoginEmail() {
        return mPreferences.getString("login_email", null);
    }

    public void setLoginEmail(String email) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("login_email", email);
        editor.apply();
    }

    public boolean isAuthenticated() {
        return mPreferences.getBoolean("isAuthenticated", false);
    }

    public boolean isAuthenticatedAnonymous() {
        return mPreferences.getBoolean("isAuthenticatedAnonymous", false);
    }

    public boolean isAuthenticatedGPlus() {
        return mPreferences.getBoolean("isAuthenticatedGPlus", false);
    }

    public boolean isAuthenticatedFB() {
        return mPreferences.getBoolean("isAuthenticatedFB", false);
    }

    public String getFirebaseUserId() {
        return mPreferences.getString("firebaseUserId", "");
    }

    public void setIsSyncProfile(Boolean isSync) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("isSyncProfile", isSync);
        editor.apply();
    }

    public void setIsSyncProfilePhoto(Boolean isSync) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("isSyncProfilePhoto", isSync);
        editor.apply();
    }

    public Boolean getIsSyncProfilePhoto() {
        return mPreferences.getBoolean("isSyncProfilePhoto", false);
    }

    public void setFirebaseUserId(String firebaseUserId) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("firebaseUserId", firebaseUserId);
        editor.apply();
    }

    /**
     * Sets isAuthenticated and picks one provider flag by substring, checked in the order
     * facebook, google, password. For example, "google.com" sets isAuthenticatedGPlus and clears
     * the other three. The match is case-sensitive, and any other id sets only isAuthenticated,
     * leaving the previous provider flags as they were. Uses its own editor, separate from any
     * caller's.
     */
    public void setIsAuthenticatedProvider(String providerId) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("isAuthenticated", true);
        if (providerId.contains("facebook")) {
            editor.putBoolean("isAuthenticatedFB", true);
            editor.putBoolean("isAuthenticatedGPlus", false);
            editor.putBoolean("isAuthenticatedFirebase", false);
            editor.putBoolean("isAuthenticatedAnonymous", false);
            editor.apply();
        } else if (providerId.contains("google")) {
            editor.putBoolean("isAuthenticatedFB", false);
            editor.putBoolean("isAuthenticatedGPlus", true);
            editor.putBoolean("isAuthenticatedFirebase", false);
            editor.putBoolean("isAuthenticatedAnonymous", false);
            editor.apply();
        } else if (providerId.contains("password")) {
            editor.putBoolean("isAuthenticatedFB", false);
            editor.putBoolean("isAuthenticatedGPlus", false);
            editor.putBoolean("isAuthenticatedFirebase", true);
            editor.putBoolean("isAuthenticatedAnonymous", false);
            editor.apply();
        }
    }

    /**
     * Handles only facebook, google and password providers. An empty list, or one with none of
     * these, stores nothing and completes dbSource with false.
     */
    public void setUserData(List<? extends UserInfo> providersList, String firebaseUserId, boolean deleteData, TaskCompletionSource<Boolean> dbSource) {

        SharedPreferences.Editor editor = mPreferences.edit();
        boolean matched = false;
        // Every matching entry is processed, so with several supported providers the last one's
        // values win in preferences and mUser, while dbSource keeps the first result set.
        for (final UserInfo userInfo : providersList) {
            if (userInfo.getProviderId().toLowerCase().contains("facebook") ||
                    userInfo.getProviderId().toLowerCase().contains("google") ||
                    userInfo.getProviderId().toLowerCase().contains("password")) {
                matched = true;
                String email = userInfo.getEmail() != null ? userInfo.getEmail() : "";
                // A null or empty email with deleteData true clears all preferences and completes
                // dbSource with false, ending the loop at this entry.
                if (email.equals("") && email.equals("") && deleteData) {
                    editor.clear();
                    editor.apply();
                    dbSource.trySetResult(false);
                    return;
                } else {
                    // Applied through a separate editor before this one, so the provider flags are
                    // written first.
                    setIsAuthenticatedProvider(userInfo.getProviderId().toLowerCase());

                    // Both sync flags start false for a fresh profile; the no-photo branch below
                    // sets isSyncProfilePhoto back to true.
                    editor.putBoolean("isSyncProfile", false);
                    editor.putBoolean("isSyncProfilePhoto", false);
                    editor.putString("userId", userInfo.getUid());
                    editor.putString("firebaseUserId", firebaseUserId);
                    editor.putString("name", userInfo.getDisplayName());

                    mUser = new UserAccount();
                    mUser.setFullName(userInfo.getDisplayName());
                    mUser.setUserId(userInfo.getUid());
                    // Email keys are written only when an email exists, so with deleteData false a
                    // blank email keeps any previously stored one.
                    if (!email.equals("")) {
                        editor.putString("email", email);
                        editor.putBoolean("validatingEmail", false);
                        editor.putBoolean("emailValidated", true);
                        mUser.setEmail(email);
                    }

                    // With a photo URL, the image is downloaded on a new thread through
                    // LoginUtils.loadProfileImage and stored only when the result is non-empty.
                    // dbSource completes after the download either way, so the next step in
                    // syncUserDataProvider starts after the photo is saved. Without a URL, the
                    // photo counts as already synced.
                    if (userInfo.getPhotoUrl() != null && !userInfo.getPhotoUrl().toString().equals("")) {
                        String url = userInfo.getPhotoUrl().toString();
                        editor.putString("imgUserUrl", url);
                        mUser.setImgUrl(url);

                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String imagen = LoginUtils.loadProfileImage(url);
                                if (!imagen.equals("")) {
                                    setProfilePhoto(imagen);
                                }
                                dbSource.trySetResult(true);
                            }
                        })).start();
                    } else {
                        editor.putBoolean("isSyncProfilePhoto", true);
                        dbSource.trySetResult(true);

                    }
                    // Runs once the thread has started, without waiting for it; the thread writes
                    // imgUser and this editor writes imgUserUrl, which are different keys.
                    editor.apply();
                }
            }
        }
        if (!matched) {
            dbSource.trySetResult(false);
        }
    }

    /**
     * Uploads the stored photo bytes to profile/<firebaseUserId>.jpg. dbSource completes with true
     * on success, on failure and when no photo is stored, but only success or the no-photo case
     * sets isSyncProfilePhoto. Uses setResult, so the source passed in must not already be
     * complete.
     */
    public void saveProfilePhotoStorage(TaskCompletionSource<Boolean> dbSource) {
        String filename = getProfilePhoto();

        if (!filename.equals("")) {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageReference = storage.getReference();
            StorageReference photoReference = storageReference.child("profile/" + getFirebaseUserId() + ".jpg");

            byte[] decodedString = Base64.decode(filename, Base64.DEFAULT);

            UploadTask uploadTask = photoReference.putBytes(decodedString);
            uploadTask.addOnFailureListener(exception -> {
                dbSource.setResult(true);
                Crashlytics.logException(exception);
            }).addOnSuccessListener(taskSnapshot -> {
                setIsSyncProfilePhoto(true);
                dbSource.setResult(true);

            });
        } else {
            setIsSyncProfilePhoto(true);
            dbSource.setResult(true);
        }
    }

    /**
     * Downloads profile/<firebaseUserId>.jpg with no size limit (Long.MAX_VALUE) and stores it
     * Base64-encoded, replacing any photo setUserData saved. On failure dbSource completes with
     * false and the local photo is left as is.
     */
    public void readProfilePhotoStorage(TaskCompletionSource<Boolean> dbSource) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageReference = storage.getReference();
        StorageReference photoReference = storageReference.child("profile/" + getFirebaseUserId() + ".jpg");
        photoReference.getBytes(Long.MAX_VALUE).addOnSuccessListener(bytes -> {
            setProfilePhoto(Base64.encodeToString(bytes, Base64.DEFAULT));
            setIsSyncProfilePhoto(true);
            dbSource.setResult(true);
        }).addOnFailureListener(exception -> {
            dbSource.setResult(false);
            Crashlytics.logException(exception);
        });
    }

    /**
     * Returns null for a null user; otherwise returns the Firestore step's task, which completes
     * only when FirestoreManager.saveUserProfile completes dbSourceFirestore.
     */
    public Task<Boolean> syncUserDataProvider(Context context, FirebaseUser firebaseUser, FirebaseOptions options) {
        if (firebaseUser != null) {
            TaskCompletionSource<Boolean> dbSourceProvider = new TaskCompletionSource<>();
            Task<Boolean> taskProvider = dbSourceProvider.getTask();

            TaskCompletionSource<Boolean> dbSourceStorage = new TaskCompletionSource<>();
            Task<Boolean> taskStorage = dbSourceStorage.getTask();

            TaskCompletionSource<Boolean> dbSourceFirestore = new TaskCompletionSource<>();
            Task<Boolean> taskFirestore = dbSourceFirestore.getTask();

            setUserData(firebaseUser.getProviderData(), firebaseUser.getUid(), true, dbSourceProvider);
            // Runs on any outcome of setUserData, including false, so the Storage read always
            // follows.
            taskProvider.addOnCompleteListener(task -> {
                //Ejecutar Storage
                readProfilePhotoStorage(dbSourceStorage);
                // The Firestore save likewise runs whether or not the Storage read succeeded.
                taskStorage.addOnCompleteListener(task1 ->
                {
                    //Ejecutar Firestore
                    FirestoreManager firestoreManager;
                    // Non-null FirebaseOptions are passed to FirestoreManager; null uses its
                    // default constructor.
                    if (options != null) {
                        firestoreManager = new FirestoreManager(context, options);
                    } else {
                        firestoreManager = new FirestoreManager(context);
                    }
                    firestoreManager.saveUserProfile(dbSourceFirestore);
                });

            });

            return taskFirestore;
        } else {
            return null;
        }
    }
}

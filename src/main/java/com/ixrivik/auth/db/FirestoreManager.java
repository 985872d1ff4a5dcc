/*
 * Syncs the signed-in user's profile between LoginPreferences and a Firestore document in the
 * NODE_USER collection, keyed by the stored Firebase user id. A caller creates the manager,
 * optionally against a separate Firebase project, then calls saveUserProfile with a
 * TaskCompletionSource, and the outcome arrives only through that source. The flow reads the
 * remote document, copies a non-empty remote name into preferences, and merges the local name,
 * email and provider id back. It then marks the profile as synced and may hand the source on to
 * the photo upload.
 */
package com.ixrivik.auth.db;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.ixrivik.auth.LoginPreferences;
import com.ixrivik.auth.LoginUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ixrivik.auth.objects.Constants.FIELD_USER_EMAIL;
import static com.ixrivik.auth.objects.Constants.FIELD_USER_NAME;
import static com.ixrivik.auth.objects.Constants.FIELD_USER_PROVIDER_ID;
import static com.ixrivik.auth.objects.Constants.NODE_USER;

public class FirestoreManager {

    private static final String TAG = "Auth FirestoreManager";


    private LoginPreferences mLoginPreferences;
    private Context mContext;
    private FirebaseFirestore mFirestore;

    public FirestoreManager(Context context) {
        mFirestore = FirebaseFirestore.getInstance();
        mContext = context;
        mLoginPreferences = new LoginPreferences(mContext);
    }

    /**
     * Looks for an existing FirebaseApp named "custom" and initializes one from the given options
     * only when none is found, since initializing a second app under the same name throws. The
     * Firestore instance is then bound to that app rather than the default one.
     */
    public FirestoreManager(Context context, FirebaseOptions firebaseOptions) {
        FirebaseApp app = null;
        List<FirebaseApp> apps = FirebaseApp.getApps(context);
        for (FirebaseApp app2 : apps) {
            if (app2.getName().equals("custom")) {
                app = app2;
            }
        }
        if (app == null) {
            FirebaseApp.initializeApp(context, firebaseOptions, "custom");
            app =  FirebaseApp.getInstance("custom");
        }

        mFirestore = FirebaseFirestore.getInstance(app);
        mContext = context;
        mLoginPreferences = new LoginPreferences(mContext);
    }

    public void saveUserProfile(final TaskCompletionSource<Boolean> dbSource) {
        if (LoginUtils.isInternetConnection(mContext)) {
            // A null or empty user id resolves the source to false without any network call, as
            // does a failed connectivity check above.
            if (mLoginPreferences.getFirebaseUserId() != null && !mLoginPreferences.getFirebaseUserId().isEmpty()){
                mFirestore.collection(NODE_USER).document(mLoginPreferences.getFirebaseUserId()).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                // A failed read resolves to false and skips the write entirely.
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    // The remote name replaces the local one before getUserDataMap
                                    // runs, so the merge writes the remote name back rather than
                                    // overwriting it with the local value. A missing, null or
                                    // empty remote name leaves the local name in place.
                                    if(document!=null && document.exists() && document.get(FIELD_USER_NAME)!=null && !String.valueOf(document.get(FIELD_USER_NAME)).equals("")){
                                        mLoginPreferences.setName(String.valueOf(document.get(FIELD_USER_NAME)));
                                    }

                                    mFirestore.collection(NODE_USER).document(mLoginPreferences.getFirebaseUserId())
                                            .set(getUserDataMap(), SetOptions.merge())
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {

                                                    mLoginPreferences.setIsSyncProfile(true);

                                                    if (!mLoginPreferences.getIsSyncProfilePhoto()) {
                                                        // The same source is passed on, so in this branch
                                                        // the photo step, not this listener, sets the final
                                                        // result.
                                                        mLoginPreferences.saveProfilePhotoStorage(dbSource);

                                                    } else {
                                                        dbSource.setResult(true);
                                                    }
                                                    Log.e(TAG, "Sync FIREBASE (PROFILE) success!");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    dbSource.setResult(false);
                                                    Crashlytics.logException(e);
                                                    Log.e(TAG, "Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                                }
                                            });

                                } else {
                                    dbSource.setResult(false);
                                }
                            }
                        });

            } else {
                dbSource.setResult(false);
            }
        } else {
            dbSource.setResult(false);
        }
    }

    /**
     * Builds the write payload from preferences at call time. The keys are the Constants field
     * names, and FIELD_USER_NAME is the same key read from the document above.
     */
    private Map<String, Object> getUserDataMap() {
        Map<String, Object> data = new HashMap<>();

        data.put(FIELD_USER_PROVIDER_ID, mLoginPreferences.getProviderId());
        data.put(FIELD_USER_NAME, mLoginPreferences.getName());
        data.put(FIELD_USER_EMAIL, mLoginPreferences.getEmail());

        return data;
    }
}

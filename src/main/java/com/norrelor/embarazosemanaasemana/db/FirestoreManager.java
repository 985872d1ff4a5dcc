/*
 * Moves a user's profile values, photos, kick records and alarms between the device and Firestore
 * documents kept under the user's id. On the device these live in a preferences store and the
 * local database. Uploads and deletions walk a list of pending local records one Firestore call at
 * a time, and reads copy remote subcollections into the database. migrateData moves data from the
 * older "usuarios" layout to "userAccount". Every path reports through a
 * TaskCompletionSource<Boolean> by setting a result, never an exception, mostly false on no
 * connection, an empty user id or a Firestore error. The preference objects hold the shared state:
 * the per-kind sync flags written here decide what later calls send, and saveUserProfileData sends
 * nothing once the profile flag is set.
 */
package com.norrelor.embarazosemanaasemana.db;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.ixrivik.auth.LoginPreferences;
import com.ixrivik.auth.LoginUtils;
import com.norrelor.embarazosemanaasemana.db.objects.Alarm;
import com.norrelor.embarazosemanaasemana.db.objects.Kick;
import com.norrelor.embarazosemanaasemana.db.objects.Photo;
import com.norrelor.embarazosemanaasemana.models.AlarmExerciseReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no state of its own beyond the context, the Firestore instance and the two preference
 * wrappers, so several instances built on the same context read and write the same flags.
 */
public class FirestoreManager {

    private static final String TAG = "FirestoreManagerClient";
    private Context mContext;
    private FirebaseFirestore mFirestore;
    /**
     * Supplies the profile values, the user id used in most document paths and the per-kind sync
     * flags (profile, email, token, photos, kicks, alarms, migration) that this class reads and
     * sets.
     */
    private PreferenceExerciseManager mEmbarazoPreferences;
    /**
     * Supplies the user id for the null checks in the read methods, for the path in
     * readUserPhotoData and existsOldNodeData, and the email attached to crash reports.
     */
    private LoginPreferences mLoginPreferences;

    /**
     * Takes the default Firestore instance and builds both preference wrappers from the given
     * context; the context is also kept for connectivity checks, database access and alarm
     * scheduling.
     */
    public FirestoreManager(Context context) {
        mFirestore = FirebaseFirestore.getInstance();
        mContext = context;
        mEmbarazoPreferences = new PreferenceExerciseManager(mContext);
        mLoginPreferences = new LoginPreferences(mContext);
    }

    /**
     * Returns null instead of a task when getUserDataMap is empty. That map always gets isCm and
     * isKg once the profile flag is unset, so null comes back exactly when getIsSyncProfileData()
     * is true; callers must check for null before adding listeners, as migrateData does.
     */
    public Task<Boolean> saveUserProfileData() {
        Map<String, Object> map = getUserDataMap();
        if(!map.isEmpty()) {
            return prepareToSaveUserFirestore(map);
        } else {
            return null;
        }
    }

    /**
     * Gives the write a task of its own. It completes false at once when there is no connection or
     * the user id is null or empty; otherwise saveUserFirestore completes it when Firestore
     * answers.
     */
    private Task<Boolean> prepareToSaveUserFirestore(Map<String, Object> map) {
        TaskCompletionSource<Boolean> sourceDelete = new TaskCompletionSource<>();
        Task<Boolean> taskDelete = sourceDelete.getTask();
        if(LoginUtils.isInternetConnection(this.mContext) && mEmbarazoPreferences.getFirebaseUserId() != null && !mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
            saveUserFirestore(map, sourceDelete);
        } else {
            sourceDelete.setResult(false);
        }
        return taskDelete;
    }

    /**
     * The connectivity check repeats the one its caller already made; both outcomes of the write,
     * and the offline case, complete the same source, each exactly once.
     */
    private void saveUserFirestore(Map<String, Object> map, TaskCompletionSource<Boolean> sourceSynchronize) {
        if(LoginUtils.isInternetConnection(this.mContext)) {
            // SetOptions.merge leaves fields that are absent from the map untouched on the server,
            // so skipping empty or zero values in getUserDataMap never clears a stored value.
            mFirestore.collection("userAccount").document(mEmbarazoPreferences.getFirebaseUserId())
                    .set(map, SetOptions.merge())
                    .addOnSuccessListener(aVoid -> {
                        sourceSynchronize.setResult(true);
                        Log.d(TAG, "Sync FIREBASE (PROFILE DATA) success!");
                    })
                    .addOnFailureListener(e -> {
                        sourceSynchronize.setResult(false);
                        Crashlytics.logException(e);
                        Log.e(TAG, "Sync FIREBASE (PROFILE DATA) failed: " + e.getMessage());
            });
        } else {
            sourceSynchronize.setResult(false);
        }
    }


    /**
     * Collects profile values that are not yet synced and returns an empty map when the profile
     * flag says they are. Strings are added only if non-null and non-empty, gender only if not -1,
     * and each float only if not 0.0f. For a profile with just a name and a height of 160.0f, the
     * map holds name, height, isCm and isKg.
     */
    private Map<String, Object> getUserDataMap() {
        Map<String, Object> userDataMap = new HashMap<>();

        if(!mEmbarazoPreferences.getIsSyncProfileData()) {
            String name = mEmbarazoPreferences.getName();
            if(name != null && !name.isEmpty()) {
                userDataMap.put("name", name);
            }

            String babyName = mEmbarazoPreferences.getBabyName();
            if(babyName != null && !babyName.isEmpty()) {
                userDataMap.put("babyName", babyName);
            }

            String birthday = mEmbarazoPreferences.getBirthday();
            if(birthday != null && !birthday.isEmpty()) {
                userDataMap.put("birthday", birthday);
            }

            String duedate = mEmbarazoPreferences.getDueDate();
            if(duedate != null && !duedate.isEmpty()) {
                userDataMap.put("dueDate", duedate);
            }

            String email = mEmbarazoPreferences.getEmail();
            if(email != null && !email.isEmpty()) {
                userDataMap.put("email", email);
            }

            // -1 is the value treated as unset for gender, so it is never sent.
            int gender= mEmbarazoPreferences.getGender();
            if(gender != -1) {
                userDataMap.put("gender", gender);
            }

            // 0.0f stands for an unset measurement here, so a real zero is never uploaded and the
            // server value is kept by the merge.
            float height = mEmbarazoPreferences.getHeight();
            if(height != 0.0f) {
                userDataMap.put("height", height);
            }

            float initialWeight = mEmbarazoPreferences.getWeightInitial();
            if(initialWeight != 0.0f) {
                userDataMap.put("initialWeight", initialWeight);
            }

            // Monthly weights go to keys weight1 to weight9, the same keys setUserDataMap reads
            // back.
            float weightMonth1 = mEmbarazoPreferences.getWeightMonth1();
            if(weightMonth1 != 0.0f) {
                userDataMap.put("weight1", weightMonth1);
            }

            float weightMonth2 = mEmbarazoPreferences.getWeightMonth2();
            if(weightMonth2 != 0.0f) {
                userDataMap.put("weight2", weightMonth2);
            }

            float weightMonth3 = mEmbarazoPreferences.getWeightMonth3();
            if(weightMonth3 != 0.0f) {
                userDataMap.put("weight3", weightMonth3);
            }

            float weightMonth4 = mEmbarazoPreferences.getWeightMonth4();
            if(weightMonth4 != 0.0f) {
                userDataMap.put("weight4", weightMonth4);
            }

            float weightMonth5 = mEmbarazoPreferences.getWeightMonth5();
            if(weightMonth5 != 0.0f) {
                userDataMap.put("weight5", weightMonth5);
            }

            float weightMonth6 = mEmbarazoPreferences.getWeightMonth6();
            if(weightMonth6 != 0.0f) {
                userDataMap.put("weight6", weightMonth6);
            }

            float weightMonth7 = mEmbarazoPreferences.getWeightMonth7();
            if(weightMonth7 != 0.0f) {
                userDataMap.put("weight7", weightMonth7);
            }

            float weightMonth8 = mEmbarazoPreferences.getWeightMonth8();
            if(weightMonth8 != 0.0f) {
                userDataMap.put("weight8", weightMonth8);
            }

            float weightMonth9 = mEmbarazoPreferences.getWeightMonth9();
            if(weightMonth9 != 0.0f) {
                userDataMap.put("weight9", weightMonth9);
            }

            float weight = mEmbarazoPreferences.getWeight();
            if(weight != 0.0f) {
                userDataMap.put("weight", weight);
            }

            // The unit flags are sent unconditionally, which keeps the map non-empty whenever the
            // profile is unsynced.
            userDataMap.put("isCm", mEmbarazoPreferences.isCM());
            userDataMap.put("isKg", mEmbarazoPreferences.isKG());
        }
        return userDataMap;
    }

    //MIGRATE FIRESTORE OLD NODE USER TO NEW NODE USERACCOUNT
    public void migrateData(final TaskCompletionSource<Boolean> sourceSync) {
        // Two paths follow existsOldNodeData. If it reports true, an old "usuarios" document
        // existed without isMigrated and its data has already been copied into preferences and the
        // database; the old document is then marked isMigrated and the profile is pushed to
        // userAccount. Otherwise the userAccount data is read down: profile, then alarms, kicks
        // and photos, one after another. Without connection the result is false at once.
        if (LoginUtils.isInternetConnection(mContext)) {
            TaskCompletionSource<Boolean> sourceNodeOld = new TaskCompletionSource<>();
            Task<Boolean> nodeOld = sourceNodeOld.getTask();
            // Started before the listener is attached; a Task still delivers its result to
            // listeners added after it completes, so this order loses nothing.
            existsOldNodeData(sourceNodeOld);
            nodeOld.addOnCompleteListener(nodeOldDocumentSnapshot -> {
                if(nodeOldDocumentSnapshot.isSuccessful()) {
                    // getResult() is a Boolean, hence the null check before it is unboxed.
                    if(nodeOldDocumentSnapshot.getResult() != null && nodeOldDocumentSnapshot.getResult()) {
                        // Writing isMigrated first means a later run finds the key, gets false
                        // from existsOldNodeData and takes the read-down path instead of copying
                        // the old data again.
                        mFirestore.collection("usuarios").document(mEmbarazoPreferences.getFirebaseUserId())
                                .set(getUserIsMigratedDataMap(), SetOptions.merge())
                                .addOnSuccessListener(aVoid -> {
                                    // existsOldNodeData cleared the profile flag before reporting
                                    // true, so getUserDataMap is non-empty here and a task is
                                    // returned.
                                    Task<Boolean> taskProfileData = saveUserProfileData();
                                    if(taskProfileData != null) {
                                        taskProfileData.addOnCompleteListener(saveUserProfileData -> {
                                            if (saveUserProfileData.isSuccessful() && saveUserProfileData.getResult() != null && saveUserProfileData.getResult()) {
                                                // Only a confirmed profile write marks profile,
                                                // email and token as synced and the migration as
                                                // done; when the write fails these flags keep their
                                                // values and sourceSync gets false.
                                                mEmbarazoPreferences.setIsSyncProfileData(true);
                                                mEmbarazoPreferences.setIsSyncProfileEmail(true);
                                                mEmbarazoPreferences.setIsSyncProfileToken(true);
                                                mEmbarazoPreferences.setIsMigratedClientProfileData(true);
                                                sourceSync.setResult(true);
                                            } else {
                                                sourceSync.setResult(false);
                                            }
                                        });
                                    } else {
                                        sourceSync.setResult(false);
                                    }

                                })
                                .addOnFailureListener(e -> {
                                    sourceSync.setResult(false);
                                    Crashlytics.logException(e);
                                });

                    } else {
                        // Read-down path: each read starts only after the previous one completes,
                        // whatever it reported, so one failed read does not stop the next.
                        TaskCompletionSource<Boolean> sourceProfileData = new TaskCompletionSource<>();
                        Task<Boolean> taskProfileData = sourceProfileData.getTask();
                        readUserProfileData(sourceProfileData);
                        taskProfileData.addOnCompleteListener(readUserProfileData -> {
                            TaskCompletionSource<Boolean> sourceAlarm = new TaskCompletionSource<>();
                            Task<Boolean> taskAlarms = sourceAlarm.getTask();
                            readUserAlarmData(sourceAlarm);
                            taskAlarms.addOnCompleteListener(readUserAlarmsData -> {
                                TaskCompletionSource<Boolean> sourceKicks = new TaskCompletionSource<>();
                                Task<Boolean> taskKicks = sourceKicks.getTask();
                                readUserKicksData(sourceKicks);
                                taskKicks.addOnCompleteListener(readUserKicksData -> {
                                    TaskCompletionSource<Boolean> sourcePhotos = new TaskCompletionSource<>();
                                    Task<Boolean> taskPhotos = sourcePhotos.getTask();
                                    readUserPhotoData(sourcePhotos);
                                    taskPhotos.addOnCompleteListener(readUserPhotosData -> {
                                        // sourceSync is true only if all four reads reported true.
                                        // readUserProfileData reports true whenever its request
                                        // was made, even if the get itself failed, so its part
                                        // depends on connection and user id.
                                        if(readUserProfileData.getResult() && readUserPhotosData.getResult() && readUserAlarmsData.getResult() && readUserKicksData.getResult()) {
                                            sourceSync.setResult(true);
                                        } else {
                                            sourceSync.setResult(false);
                                        }
                                        // The migrated flag is set whether or not the reads
                                        // succeeded.
                                        mEmbarazoPreferences.setIsMigratedClientProfileData(true);
                                    });
                                });
                            });

                        });
                    }
                } else {
                    sourceSync.setResult(false);
                }
            });
        } else {
            sourceSync.setResult(false);
        }
    }

    /**
     * Copies every document of userAccount/<id>/photo into the local photo table. The document id
     * is parsed as the creation date, the same value saveUserPhotosFirestore uses as the id, and
     * each record is stored with isSync 2. A non-numeric id throws and the catch reports false,
     * while photos queued before the throw are still written.
     */
    public void readUserPhotoData(final TaskCompletionSource<Boolean> sourceSync) {
        if(LoginUtils.isInternetConnection(mContext)
                && mLoginPreferences.getFirebaseUserId() != null && !mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
            mFirestore.collection("userAccount").document(mLoginPreferences.getFirebaseUserId())
                    .collection("photo")
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            try {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Photo photo = new Photo();
                                    photo.setCreationDate(Long.valueOf(document.getId()));
                                    // String.valueOf turns a missing field into the text "null"
                                    // rather than a null reference; uuid is read with getString,
                                    // which yields null for a missing field instead.
                                    photo.setUrl(String.valueOf(document.get("url")));
                                    photo.setComment(String.valueOf(document.get("comment")));
                                    photo.setUuid(document.getString("uuid"));
                                    photo.setIsSync(2);

                                    // Task listeners without an executor run on the main thread,
                                    // so each insert is handed to the disk executor; sourceSync is
                                    // set once all inserts are queued, so it can complete before
                                    // the rows are written.
                                    AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getPhotoDao().addPhoto(photo));
                                }
                                sourceSync.setResult(true);
                            } catch (Exception ex) {
                                sourceSync.setResult(false);
                                Crashlytics.logException(ex);
                            }

                        } else {
                            sourceSync.setResult(false);
                            Crashlytics.logException(task.getException());
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    });
        } else  {
            sourceSync.setResult(false);
        }
    }

    /**
     * Same pattern as readUserPhotoData for the kicks subcollection: the numeric document id
     * becomes creationDate and every record is stored with isSync 2. count is parsed from its
     * text, which works because Firestore returns whole numbers as Long and String.valueOf(5L) is
     * "5".
     */
    public void readUserKicksData(final TaskCompletionSource<Boolean> sourceSync) {
        if(LoginUtils.isInternetConnection(mContext)
                && mLoginPreferences.getFirebaseUserId() != null && !mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
            mFirestore.collection("userAccount").document(mEmbarazoPreferences.getFirebaseUserId())
                    .collection("kicks")
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            try {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Kick kick = new Kick();
                                    kick.setCreationDate(Long.valueOf(document.getId()));
                                    // A missing count gives the text "null", which Integer.valueOf
                                    // rejects; the exception ends the loop and the catch reports
                                    // false.
                                    kick.setCount(Integer.valueOf(String.valueOf(document.get("count"))));
                                    kick.setDate(String.valueOf(document.get("date")));
                                    kick.setStartdate(String.valueOf(document.get("startDate")));
                                    kick.setEnddate(String.valueOf(document.get("endDate")));
                                    kick.setIsSync(2);

                                    AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getKickDao().addKick(kick));
                                }
                                sourceSync.setResult(true);
                            } catch (Exception ex) {
                                sourceSync.setResult(false);
                                Crashlytics.logException(ex);
                            }


                        } else {
                            sourceSync.setResult(false);
                            Crashlytics.logException(task.getException());
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    });
        } else  {
            sourceSync.setResult(false);
        }
    }

    /**
     * Removes from Firestore each photo the local table has pending deletion, then removes it from
     * the table. The query runs on the disk executor, so when nothing is pending sourceDelete
     * completes on that thread. Unlike the kick and alarm versions, this one makes no connection
     * check first.
     */
    public void deleteUserPhoto(final TaskCompletionSource<Boolean> sourceDelete) {
        if(!mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
            AppExecutors.getInstance().diskIO().execute(() -> {
                List<Photo> photoList = AppDatabase.getInstance(mContext).getPhotoDao().getAllPendingDeletePhoto();
                // An empty pending list marks photos synced straight away.
                if(photoList.size() > 0) {
                    deleteUserPhotosFirestore(photoList, sourceDelete);
                } else {
                    mEmbarazoPreferences.setIsSyncPhotos(true);
                    sourceDelete.setResult(true);
                }
            });
        } else {
            sourceDelete.setResult(false);
        }
    }

    /**
     * Deletes one photo per call: the head of the list is removed from Firestore and then from the
     * local table, and the method calls itself with the shortened list. With three pending photos
     * that makes three deletes in sequence, then the empty case sets the photo flag and reports
     * true. The first failure reports false and leaves the rest in the table for a later run. The
     * list is changed in place.
     */
    private void deleteUserPhotosFirestore(List<Photo> photoList, TaskCompletionSource<Boolean> sourceDelete) {
        if(photoList.size() > 0) {
            Photo photoToDelete = photoList.get(0);
            mFirestore.collection("userAccount").document(mEmbarazoPreferences.getFirebaseUserId())
                    .collection("photo")
                    .document(photoToDelete.getCreationDate().toString()).delete()
                    .addOnSuccessListener(aVoid -> {
                        AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getPhotoDao().deletePhoto(photoToDelete));
                        photoList.remove(0);
                        deleteUserPhotosFirestore(photoList, sourceDelete);
                    })
                    .addOnFailureListener(e -> {
                        Crashlytics.logException(e);
                        sourceDelete.setResult(false);
                    });
        } else {
            mEmbarazoPreferences.setIsSyncPhotos(true);
            sourceDelete.setResult(true);
        }
    }

    /**
     * Same flow as deleteUserPhoto for kicks, with a connection check first; no connection or an
     * empty user id reports false without touching the kicks flag.
     */
    public void deleteUserKick(final TaskCompletionSource<Boolean> sourceDelete) {
        if(LoginUtils.isInternetConnection(mContext)) {
            if(!mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
                AppExecutors.getInstance().diskIO().execute(() -> {
                    List<Kick> kickList = AppDatabase.getInstance(mContext).getKickDao().getAllPendingDeletekick();
                    if(kickList.size() > 0) {
                        deleteUserKicksFirestore(kickList, sourceDelete);
                    } else {
                        mEmbarazoPreferences.setIsSyncKicks(true);
                        sourceDelete.setResult(true);
                    }
                });
            } else {
                sourceDelete.setResult(false);
            }
        } else {
            sourceDelete.setResult(false);
        }
    }

    /**
     * Recursive single-kick delete. It checks the connection again on every step, and when the
     * connection is gone it clears the kicks flag before reporting false; a failed Firestore
     * delete reports false and leaves the flag alone.
     */
    private void deleteUserKicksFirestore(List<Kick> kickList, TaskCompletionSource<Boolean> sourceDelete) {
        if(LoginUtils.isInternetConnection(mContext)) {
            if(kickList.size() > 0) {
                Kick kickToDelete = kickList.get(0);
                mFirestore.collection("userAccount").document(mEmbarazoPreferences.getFirebaseUserId())
                        .collection("kicks")
                        .document(kickToDelete.getCreationDate().toString()).delete()
                        .addOnSuccessListener(aVoid -> {
                            AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getKickDao().deleteKick(kickToDelete));
                            kickList.remove(0);
                            deleteUserKicksFirestore(kickList, sourceDelete);
                        })
                        .addOnFailureListener(e -> {
                            Crashlytics.logException(e);
                            sourceDelete.setResult(false);
                        });
            } else {
                mEmbarazoPreferences.setIsSyncKicks(true);
                sourceDelete.setResult(true);
            }
        } else {
            mEmbarazoPreferences.setIsSyncKicks(false);
            sourceDelete.setResult(false);
        }
    }

    /**
     * Same flow as deleteUserKick for alarms: the pending-delete query runs on the disk executor,
     * and an empty list sets the alarms flag and reports true.
     */
    public void deleteUserAlarm(final TaskCompletionSource<Boolean> sourceDelete) {
        if(LoginUtils.isInternetConnection(mContext)) {
            if(!mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
                AppExecutors.getInstance().diskIO().execute(() -> {
                    List<Alarm> alarmList = AppDatabase.getInstance(mContext).getAlarmDao().getAllPendingDeleteAlarm();
                    if(alarmList.size() > 0) {
                        deleteUserAlarmFirestore(alarmList, sourceDelete);
                    } else {
                        mEmbarazoPreferences.setIsSyncAlarms(true);
                        sourceDelete.setResult(true);
                    }
                });
            } else {
                sourceDelete.setResult(false);
            }
        } else {
            sourceDelete.setResult(false);
        }
    }

    /**
     * Recursive single-alarm delete that, besides the connection, requires isAuthenticated() on
     * every step. Losing either clears the alarms flag and reports false, while a failed Firestore
     * delete reports false without touching the flag.
     */
    private void deleteUserAlarmFirestore(List<Alarm> alarmList, TaskCompletionSource<Boolean> sourceDelete) {
        if(LoginUtils.isInternetConnection(mContext)) {
            if(mEmbarazoPreferences.isAuthenticated()) {
                if(alarmList.size() > 0) {
                    Alarm alarmTodelete = alarmList.get(0);
                    mFirestore.collection("userAccount").document(mEmbarazoPreferences.getFirebaseUserId())
                            .collection("alarms")
                            .document(alarmTodelete.getCreationDate().toString()).delete()
                            .addOnSuccessListener(aVoid -> {
                                AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getAlarmDao().deleteAlarm(alarmTodelete));
                                alarmList.remove(0);
                                deleteUserAlarmFirestore(alarmList, sourceDelete);
                            })
                            .addOnFailureListener(e -> {
                                Crashlytics.logException(e);
                                sourceDelete.setResult(false);
                            });
                } else {
                    mEmbarazoPreferences.setIsSyncAlarms(true);
                    sourceDelete.setResult(true);
                }
            } else {
                mEmbarazoPreferences.setIsSyncAlarms(false);
                sourceDelete.setResult(false);
            }
        } else {
            mEmbarazoPreferences.setIsSyncAlarms(false);
            sourceDelete.setResult(false);
        }
    }

    /**
     * Copies userAccount/<id>/alarms into the local alarm table and schedules the active ones on
     * the device. Numeric fields are parsed from their text form, so a missing or non-numeric
     * field throws and reports false; alarms scheduled or queued before that stay in place.
     */
    public void readUserAlarmData(final TaskCompletionSource<Boolean> sourceSync) {
        // One receiver instance serves every alarm scheduled in the loop.
        AlarmExerciseReceiver alarm = new AlarmExerciseReceiver();
        if(LoginUtils.isInternetConnection(mContext)
                && mLoginPreferences.getFirebaseUserId() != null && !mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
            mFirestore.collection("userAccount").document(mEmbarazoPreferences.getFirebaseUserId())
                    .collection("alarms")
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            try {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Alarm alarmObject = new Alarm();
                                    alarmObject.setIsSync(2);
                                    //SET DATA
                                    alarmObject.setActive(Integer.valueOf(String.valueOf(document.get("activated"))));
                                    // The document id is the creation date, as written by
                                    // saveUserAlarmsFirestore.
                                    alarmObject.setCreationDate(Long.valueOf(document.getId()));
                                    alarmObject.setHour(Integer.valueOf(String.valueOf(document.get("hour"))));
                                    alarmObject.setMinutes(Integer.valueOf(String.valueOf(document.get("minutes"))));
                                    alarmObject.setRepeat(Integer.valueOf(String.valueOf(document.get("repeat"))));
                                    alarmObject.setName(String.valueOf(document.get("name")));


                                    // Days are read only for repeating alarms (repeat == 1); other
                                    // alarms get "8", no weekday, as NewBaseAlarm saves them.
                                    if (alarmObject.getRepeat() == 1) {
                                        alarmObject.setDays(String.valueOf(document.get("days")));
                                    } else {
                                        alarmObject.setDays("8");
                                        Log.e(TAG, "no contiene dias");
                                    }
                                    // Active reminders are scheduled again, as BootReceiver does.
                                    if (alarmObject.getActive() == 1) {
                                        // For a repeating alarm with days "1,3", setAlarm runs
                                        // twice, with day 1 and day 3. A non-repeating alarm has
                                        // "8", which splits into one entry and is scheduled once
                                        // with day 0. An empty days string splits to a single
                                        // empty entry, which the isEmpty check skips.
                                        for (String day : alarmObject.getDays().split(",")) {
                                            if (!day.isEmpty()) alarm.setAlarm(mContext, alarmObject, alarmObject.getRepeat() == 1 ? Integer.parseInt(day) : 0, alarmObject.getRepeat());
                                        }
                                    }

                                    AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getAlarmDao().addAlarm(alarmObject));
                                }
                                sourceSync.setResult(true);
                            } catch (Exception ex) {
                                sourceSync.setResult(false);
                                Crashlytics.logException(ex);
                            }

                        } else {
                            sourceSync.setResult(false);
                            Crashlytics.logException(task.getException());
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    });
        } else  {
            sourceSync.setResult(false);
        }
    }

    /**
     * Reads userAccount/<id>, copies its fields into preferences through setUserDataMap and marks
     * the profile synced. Once the request is made, sourceSync always gets true: a missing
     * document is only logged, and a failed get goes to Crashlytics without changing the result.
     * False comes only from no connection, a null or empty user id, or an exception while the
     * request is built.
     */
    public void readUserProfileData(final TaskCompletionSource<Boolean> sourceSync) {
        if(LoginUtils.isInternetConnection(mContext)) {
            try {
                if(mLoginPreferences.getFirebaseUserId() != null && !mEmbarazoPreferences.getFirebaseUserId().isEmpty()) {
                    mFirestore.collection("userAccount").document(mEmbarazoPreferences.getFirebaseUserId()).get()
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    if (document != null && document.exists() && document.getData() != null) {
                                        setUserDataMap(document.getData());
                                    } else {
                                        Log.d(TAG, "No such document");
                                    }
                                    // Set even when the document does not exist, so a later
                                    // saveUserProfileData finds the flag set and returns null.
                                    mEmbarazoPreferences.setIsSyncProfileData(true);
                                } else {
                                    Crashlytics.logException(task.getException());
                                    Log.d(TAG, "get failed with ", task.getException());
                                }
                                sourceSync.setResult(true);
                            });
                } else {
                    sourceSync.setResult(false);
                }
            }catch (Exception ex) {
                // Email and id are attached as Crashlytics keys before the exception is logged, so
                // the report carries them.
                Crashlytics.setString("email", mLoginPreferences.getEmail());
                Crashlytics.setString("uuid", mLoginPreferences.getFirebaseUserId());
                Crashlytics.logException(ex);
                sourceSync.setResult(false);
            }

        } else  {
            sourceSync.setResult(false);
        }
    }

    /**
     * Checks the older usuarios/<id> document. When it exists and has no isMigrated key, its
     * fields go into preferences and the profile and email flags are cleared. The old patadas,
     * photos and alarmas subcollections are then copied into the database in parallel, and
     * sourceSync gets true once all three finish. Every other case reports false, which
     * migrateData treats as a cue to read from userAccount instead.
     */
    private void existsOldNodeData(TaskCompletionSource<Boolean> sourceSync) {
        if(LoginUtils.isInternetConnection(mContext) && mLoginPreferences.getFirebaseUserId() != null) {
            try {
                // Set before the request so that any crash report from here on carries the id and
                // email.
                Crashlytics.setString("documentid", mLoginPreferences.getFirebaseUserId());
                Crashlytics.setString("email", mLoginPreferences.getEmail());
                mFirestore.collection("usuarios").document(mLoginPreferences.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(task -> {
                            if(task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if(document != null && document.exists() && document.getData() != null) {
                                    if (!document.getData().containsKey("isMigrated")) {
                                        setUserDataMap(document.getData());
                                        mEmbarazoPreferences.setIsSyncProfileData(false);
                                        mEmbarazoPreferences.setIsSyncProfileEmail(false);

                                        TaskCompletionSource<Boolean> sourceKicks = new TaskCompletionSource<>();
                                        TaskCompletionSource<Boolean> sourcePhotos = new TaskCompletionSource<>();
                                        TaskCompletionSource<Boolean> sourceAlarms = new TaskCompletionSource<>();
                                        Task<Boolean> kicksTask = sourceKicks.getTask();
                                        Task<Boolean> photosTask = sourcePhotos.getTask();
                                        Task<Boolean> alarmsTask = sourceAlarms.getTask();
                                        existsOldNodeKicksData(sourceKicks);
                                        existsOldNodePhotosData(sourcePhotos);
                                        existsOldNodeAlarmsData(sourceAlarms);

                                        // Tasks.whenAll waits for all three tasks, and its
                                        // completion listener ignores their values, so the result
                                        // is true even if one copy reported false.
                                        Tasks.whenAll(kicksTask, photosTask, alarmsTask).addOnCompleteListener(alarmSynctask -> sourceSync.setResult(true));
                                    } else {
                                        sourceSync.setResult(false);
                                    }
                                } else {
                                    sourceSync.setResult(false);
                                }
                            } else {
                                sourceSync.setResult(false);
                            }

                        });

            } catch (Exception ex) {
                sourceSync.setResult(false);
                Crashlytics.logException(ex);
            }

        } else {
            sourceSync.setResult(false);
        }
    }


    /**
     * Copies old kick documents into the local table with isSync 0 instead of the 2 that a
     * finished upload or download sets, and clears the kicks flag, so the copies count as not yet
     * in userAccount.
     */
    private void existsOldNodeKicksData(TaskCompletionSource<Boolean> sourceSync) {
        if(LoginUtils.isInternetConnection(mContext)) {
            mFirestore.collection("usuarios").document(mEmbarazoPreferences.getFirebaseUserId()).collection("patadas")
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            if(task.getResult() != null) {
                                // Old document ids are not reused. New creation dates start at the
                                // current time in milliseconds and go up by one per document, so
                                // three kicks copied at time T get T, T+1 and T+2 and stay
                                // distinct as keys and later as document ids.
                                long tempId = new Date().getTime();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Kick kick = new Kick();
                                    kick.setIsSync(0);
                                    kick.setCreationDate(tempId);
                                    kick.setCount(Integer.valueOf(String.valueOf(document.get("count"))));
                                    kick.setDate(String.valueOf(document.get("date")));
                                    kick.setStartdate(String.valueOf(document.get("startDate")));
                                    kick.setEnddate(String.valueOf(document.get("endDate")));
                                    tempId++;
                                    AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getKickDao().addKick(kick));
                                }
                                // The flag is cleared even when the old subcollection held no
                                // documents.
                                mEmbarazoPreferences.setIsSyncKicks(false);
                                sourceSync.setResult(true);
                            } else {
                                mEmbarazoPreferences.setIsSyncKicks(true);
                                sourceSync.setResult(false);
                            }
                        } else {
                            sourceSync.setResult(false);
                        }
                    });
        } else {
            sourceSync.setResult(false);
        }
    }

    /**
     * Same copy for old photos: url and comment are kept, uuid is not set, and each photo gets a
     * fresh creation date from the running counter and isSync 0. The photos flag is cleared at the
     * end.
     */
    private void existsOldNodePhotosData(TaskCompletionSource<Boolean> sourceSync) {
        if(LoginUtils.isInternetConnection(mContext)) {
            mFirestore.collection("usuarios").document(mEmbarazoPreferences.getFirebaseUserId()).collection("photos")
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            if(task.getResult() != null) {
                                long tempId = new Date().getTime();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Photo photo = new Photo();
                                    photo.setIsSync(0);
                                    photo.setCreationDate(tempId);
                                    photo.setUrl(String.valueOf(document.get("url")));
                                    photo.setComment(String.valueOf(document.get("comment")));
                                    tempId++;
                                    AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getPhotoDao().addPhoto(photo));
                                }
                                mEmbarazoPreferences.setIsSyncPhotos(false);
                                sourceSync.setResult(true);
                            } else {
                                mEmbarazoPreferences.setIsSyncPhotos(true);
                                sourceSync.setResult(false);
                            }
                        } else {
                            sourceSync.setResult(false);
                        }
                    });
        } else {
            sourceSync.setResult(false);
        }
    }

    /**
     * Copies old alarms and also schedules or cancels them on the device. The old id field is kept
     * through setId, the creation date comes from the running counter, and days start as "8" and
     * are rebuilt only for repeating alarms. Non-repeating alarms are neither scheduled nor
     * cancelled here.
     */
    private void existsOldNodeAlarmsData(TaskCompletionSource<Boolean> sourceSync) {
        if(LoginUtils.isInternetConnection(mContext)) {
            AlarmExerciseReceiver alarm = new AlarmExerciseReceiver();
            mFirestore.collection("usuarios").document(mEmbarazoPreferences.getFirebaseUserId()).collection("alarmas")
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            if(task.getResult() != null) {
                                long tempId = new Date().getTime();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    //ENTRY OBJECT
                                    Alarm oldAlarmObject = new Alarm();
                                    oldAlarmObject.setId(Integer.valueOf(String.valueOf(document.get("id"))));
                                    oldAlarmObject.setActive(Integer.valueOf(String.valueOf(document.get("activated"))));
                                    oldAlarmObject.setCreationDate(tempId);
                                    oldAlarmObject.setRepeat(Integer.valueOf(String.valueOf(document.get("repeat"))));
                                    oldAlarmObject.setHour(Integer.valueOf(String.valueOf(document.get("hour"))));
                                    oldAlarmObject.setMinutes(Integer.valueOf(String.valueOf(document.get("minutes"))));
                                    oldAlarmObject.setRepeat(Integer.valueOf(String.valueOf(document.get("repeat"))));
                                    oldAlarmObject.setIsSync(0);
                                    oldAlarmObject.setName(String.valueOf(document.get("name")));
                                    // "8" = no weekday, as NewBaseAlarm stores it.
                                    oldAlarmObject.setDays("8");

                                    if (oldAlarmObject.getRepeat() == 1) {
                                        // Old alarms store days as a number array, which becomes a
                                        // comma-separated string in ascending order that replaces
                                        // the "8". For days [0, 2, 5] the string grows "0", then
                                        // "0,2", then "0,2,5". Each listed day is also scheduled
                                        // when the alarm is active, or cancelled when it is not.
                                        ArrayList<Long> daysList = (ArrayList<Long>) document.get("days");
                                        Integer day;
                                        // Days are tried from 0 to 6 in order, which is what makes
                                        // the built string ascending whatever order the stored
                                        // array had.
                                        for (day = 0; day < 7; day++) {
                                            // Firestore returns whole-number array elements as
                                            // Long, so day is converted to Long before contains;
                                            // an Integer would never equal a Long element.
                                            if (daysList.contains(Long.valueOf(day))) {
                                                if(oldAlarmObject.getDays().equals("8")) {
                                                    oldAlarmObject.setDays("" + day);
                                                } else {
                                                    oldAlarmObject.setDays(oldAlarmObject.getDays() + ","+day);
                                                }
                                                if (oldAlarmObject.getActive() == 1) {
                                                    alarm.setAlarm(mContext, oldAlarmObject, day, oldAlarmObject.getRepeat());
                                                } else {
                                                    alarm.cancelAlarm(mContext, oldAlarmObject, day);
                                                }
                                            }
                                        }

                                    } else {
                                        Log.e(TAG, "no contiene dias");
                                    }
                                    // The counter goes up per document, so each copied alarm gets
                                    // its own creation date.
                                    tempId++;
                                    AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getAlarmDao().addAlarm(oldAlarmObject));
                                }
                                mEmbarazoPreferences.setIsSyncAlarms(false);
                                sourceSync.setResult(true);
                            } else {
                                mEmbarazoPreferences.setIsSyncAlarms(true);
                                sourceSync.setResult(false);
                            }
                        } else {
                            sourceSync.setResult(false);
                        }
                    });
        } else {
            sourceSync.setResult(false);
        }
    }

    /**
     * Writes each known key found in the map into preferences, and keys absent from the map leave
     * the stored preference unchanged. Numbers go through String.valueOf and then a parse, so a
     * Long or Double from Firestore works for the floats: 160L becomes "160" and 160.5 becomes
     * "160.5". isCm and isKg are cast directly and must be stored as booleans.
     */
    private void setUserDataMap(Map<String, Object> userData) {
        if(userData.containsKey("name")) {
            mEmbarazoPreferences.setName(String.valueOf(userData.get("name")));
        }

        if(userData.containsKey("email")) {
            mEmbarazoPreferences.setEmail(String.valueOf(userData.get("email")));
        }

        if(userData.containsKey("birthday")) {
            mEmbarazoPreferences.setBirthday(String.valueOf(userData.get("birthday")));
        }

        if(userData.containsKey("babyName")) {
            mEmbarazoPreferences.setBabyName(String.valueOf(userData.get("babyName")));
        }

        if(userData.containsKey("dueDate")) {
            mEmbarazoPreferences.setDueDate(String.valueOf(userData.get("dueDate")));
        }

        if(userData.containsKey("gender")) {
            mEmbarazoPreferences.setGender(Integer.valueOf(String.valueOf(userData.get("gender"))));
        }

        if(userData.containsKey("height")) {
            mEmbarazoPreferences.setHeight(Float.valueOf(String.valueOf(userData.get("height"))));
        }

        // imcLevel is read here, but getUserDataMap never sends it.
        if(userData.containsKey("imcLevel")) {
            mEmbarazoPreferences.setIMC(Integer.valueOf(String.valueOf(userData.get("imcLevel"))));
        }

        // isCm goes to setHeightType, the counterpart of the isCM() value sent on upload.
        if(userData.containsKey("isCm")) {
            mEmbarazoPreferences.setHeightType((Boolean) userData.get("isCm"));
        }

        if(userData.containsKey("isKg")) {
            mEmbarazoPreferences.setIsKG((Boolean) userData.get("isKg"));
        }

        if(userData.containsKey("weight1")) {
            mEmbarazoPreferences.setWeightMonth1(Float.valueOf(String.valueOf(userData.get("weight1"))));
        }

        if(userData.containsKey("weight2")) {
            mEmbarazoPreferences.setWeightMonth2(Float.valueOf(String.valueOf(userData.get("weight2"))));
        }

        if(userData.containsKey("weight3")) {
            mEmbarazoPreferences.setWeightMonth3(Float.valueOf(String.valueOf(userData.get("weight3"))));
        }

        if(userData.containsKey("weight4")) {
            mEmbarazoPreferences.setWeightMonth4(Float.valueOf(String.valueOf(userData.get("weight4"))));
        }

        if(userData.containsKey("weight5")) {
            mEmbarazoPreferences.setWeightMonth5(Float.valueOf(String.valueOf(userData.get("weight5"))));
        }

        if(userData.containsKey("weight6")) {
            mEmbarazoPreferences.setWeightMonth6(Float.valueOf(String.valueOf(userData.get("weight6"))));
        }

        if(userData.containsKey("weight7")) {
            mEmbarazoPreferences.setWeightMonth7(Float.valueOf(String.valueOf(userData.get("weight7"))));
        }

        if(userData.containsKey("weight8")) {
            mEmbarazoPreferences.setWeightMonth8(Float.valueOf(String.valueOf(userData.get("weight8"))));
        }
        if(userData.containsKey("weight9")) {
            mEmbarazoPreferences.setWeightMonth9(Float.valueOf(String.valueOf(userData.get("weight9"))));
        }
        if(userData.containsKey("weight")) {
            mEmbarazoPreferences.setWeight(Float.valueOf(String.valueOf(userData.get("weight"))));
        }
        // Both the old key pesoInicial and initialWeight set the initial weight; initialWeight is
        // checked last, so it wins when both are present.
        if(userData.containsKey("pesoInicial")) {
            mEmbarazoPreferences.setWeightInitial(Float.valueOf(String.valueOf(userData.get("pesoInicial"))));
        }
        if(userData.containsKey("initialWeight")) {
            mEmbarazoPreferences.setWeightInitial(Float.valueOf(String.valueOf(userData.get("initialWeight"))));
        }
    }

    /**
     * This single-field map is merged into the old document so that existsOldNodeData sees
     * isMigrated next time and skips the copy.
     */
    private Map<String, Object> getUserIsMigratedDataMap() {
        Map<String, Object> userDataMap = new HashMap<>();

        userDataMap.put("isMigrated", true);

        return userDataMap;
    }

    /**
     * Loads the photos pending upload on the disk executor and starts the one-at-a-time upload;
     * with none pending, the photos flag is set and the result is true. The connection is not
     * checked before the query; saveUserPhotosFirestore checks it.
     */
    public void saveUserPhotos(final TaskCompletionSource<Boolean> sourceSynchronize) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            List<Photo> photoList = AppDatabase.getInstance(mContext).getPhotoDao().getAllPendingPhotos();
            if(photoList.size() > 0) {
                saveUserPhotosFirestore(photoList, sourceSynchronize);
            } else {
                mEmbarazoPreferences.setIsSyncPhotos(true);
                sourceSynchronize.setResult(true);
            }
        });

    }

    /**
     * Uploads the head of the list to userAccount/<id>/photo/<creation date> with merge, marks it
     * isSync 2 in the table, removes it from the list and calls itself again. The connection and
     * isAuthenticated() are checked on every step, and failing either, or a failed write, reports
     * false and leaves the flag as it is. Two pending photos make two writes in order, then the
     * empty case sets the flag and reports true.
     */
    private void saveUserPhotosFirestore(List<Photo> photoList, TaskCompletionSource<Boolean> sourceSynchronize) {
        if(LoginUtils.isInternetConnection(this.mContext) && mEmbarazoPreferences.isAuthenticated()) {
            if (photoList.size() > 0) {
                Photo photo = photoList.get(0);
                Map<String, Object> map = new HashMap<>();
                // A null comment is left out of the map, so with merge any comment already on the
                // server is kept rather than cleared.
                if (photo.getComment() != null) {
                    map.put("comment", photo.getComment());
                }
                map.put("url", photo.getUrl());
                map.put("uuid", photo.getUuid());

                mFirestore.collection("userAccount").document(mEmbarazoPreferences.getFirebaseUserId())
                        .collection("photo").document(photo.getCreationDate().toString())
                        .set(map, SetOptions.merge())
                        .addOnSuccessListener(aVoid -> {
                            // 2 is also the value the read methods give downloaded records.
                            photo.setIsSync(2);
                            AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getPhotoDao().updatePhoto(photo));
                            photoList.remove(0);
                            saveUserPhotosFirestore(photoList, sourceSynchronize);
                        })
                        .addOnFailureListener(e -> sourceSynchronize.setResult(false));
            } else {
                mEmbarazoPreferences.setIsSyncPhotos(true);
                sourceSynchronize.setResult(true);
            }
        } else {
            sourceSynchronize.setResult(false);
        }
    }

    /**
     * Same as saveUserPhotos for alarms: the pending query runs on the disk executor and an empty
     * list sets the alarms flag and reports true.
     */
    public void saveUserAlarms(final TaskCompletionSource<Boolean> sourceSynchronize) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            List<Alarm> alarmList = AppDatabase.getInstance(mContext).getAlarmDao().getAllPendingAlarm();
            if(alarmList.size() > 0) {
                saveUserAlarmsFirestore(alarmList, sourceSynchronize);
            } else {
                mEmbarazoPreferences.setIsSyncAlarms(true);
                sourceSynchronize.setResult(true);
            }
        });

    }

    /**
     * Same step-by-step upload for alarms, using the creation date as document id. days is sent as
     * the comma-separated string kept locally, such as "0,2,5" or "8", which readUserAlarmData
     * splits again; the old layout held a number array there instead.
     */
    private void saveUserAlarmsFirestore(List<Alarm> alarmList, TaskCompletionSource<Boolean> sourceSynchronize) {
        if(LoginUtils.isInternetConnection(this.mContext) && mEmbarazoPreferences.isAuthenticated()) {
            if (alarmList.size() > 0) {
                Alarm alarm = alarmList.get(0);
                Map<String, Object> map = new HashMap<>();
                map.put("activated", alarm.getActive());
                map.put("days", alarm.getDays());
                map.put("hour", alarm.getHour());
                map.put("minutes", alarm.getMinutes());
                map.put("name", alarm.getName());
                map.put("repeat", alarm.getRepeat());

                mFirestore.collection("userAccount").document(mEmbarazoPreferences.getFirebaseUserId())
                        .collection("alarms").document(alarm.getCreationDate().toString())
                        .set(map, SetOptions.merge())
                        .addOnSuccessListener(aVoid -> {
                            alarm.setIsSync(2);
                            AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getAlarmDao().updateAlarm(alarm));
                            alarmList.remove(0);
                            saveUserAlarmsFirestore(alarmList, sourceSynchronize);
                        })
                        .addOnFailureListener(e -> sourceSynchronize.setResult(false));
            } else {
                mEmbarazoPreferences.setIsSyncAlarms(true);
                sourceSynchronize.setResult(true);
            }
        } else {
            sourceSynchronize.setResult(false);
        }
    }

    /**
     * Same as saveUserPhotos for kicks: the pending query runs on the disk executor and an empty
     * list sets the kicks flag and reports true.
     */
    public void saveUserKicks(final TaskCompletionSource<Boolean> sourceSynchronize) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            List<Kick> kickList = AppDatabase.getInstance(mContext).getKickDao().getAllPendingKicks();
            if(kickList.size() > 0) {
                saveUserKicksFirestore(kickList, sourceSynchronize);
            } else {
                mEmbarazoPreferences.setIsSyncKicks(true);
                sourceSynchronize.setResult(true);
            }
        });

    }

    /**
     * Same step-by-step upload for kicks: connection and isAuthenticated() are checked on every
     * step, and each written kick is set to isSync 2 locally before the next one is sent.
     */
    private void saveUserKicksFirestore(List<Kick> kickList, TaskCompletionSource<Boolean> sourceSynchronize) {
        if(LoginUtils.isInternetConnection(this.mContext) && mEmbarazoPreferences.isAuthenticated()) {
            if (kickList.size() > 0) {
                Kick kick = kickList.get(0);
                Map<String, Object> map = new HashMap<>();
                // Field names match those readUserKicksData reads back: count, date, startDate and
                // endDate.
                map.put("count", kick.getCount());
                map.put("date", kick.getDate());
                map.put("endDate", kick.getEnddate());
                map.put("startDate", kick.getStartdate());

                mFirestore.collection("userAccount").document(mEmbarazoPreferences.getFirebaseUserId())
                        .collection("kicks")
                        .document(kick.getCreationDate().toString())
                        .set(map, SetOptions.merge())
                        .addOnSuccessListener(aVoid -> {
                            kick.setIsSync(2);
                            AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(mContext).getKickDao().updateKick(kick));
                            kickList.remove(0);
                            saveUserKicksFirestore(kickList, sourceSynchronize);
                        })
                        .addOnFailureListener(e -> sourceSynchronize.setResult(false));
            } else {
                mEmbarazoPreferences.setIsSyncKicks(true);
                sourceSynchronize.setResult(true);
            }
        } else {
            sourceSynchronize.setResult(false);
        }
    }
}

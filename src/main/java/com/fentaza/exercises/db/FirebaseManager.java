/*
 * Keeps the user's exercise data in step between on-device storage and a Cloud Firestore tree
 * rooted at usuarios/{firebaseUserId}. initializeInstance must run first, because it stores the
 * Context, the Firestore handle and a shared PreferenceExerciseManager that the static methods
 * read directly. Save methods copy fields from preferences or model objects into a map and read
 * the target document. They then call update when it exists or set when it doesn't, and several
 * mark the local row as synced through DataBaseManagerLocal. Get methods copy documents back into
 * preferences or the local database. Delete methods remove remote documents, and some also clean
 * or disable local rows; results reach callers only through the public static listener fields,
 * fired from asynchronous task callbacks.
 */
package com.fentaza.exercises.db;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentaza.exercises.model.AlarmExerciseReceiver;
import com.fentaza.exercises.model.AlarmPreference;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Patada;
import com.fentaza.exercises.models.Photo;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.models.WeightItem;
import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.exercises.objects.DayChallenge;
import com.fentaza.exercises.objects.LevelChallenge;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilPurchase.Purchase;
import com.fentaza.exercises.utilsExercises.utils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import util.AuthManager;
import util.Utils;

/**
 * Clase Administrador de Databases en linea
 */

public class FirebaseManager {

    /**
     * Tag shared by every Log call in the class; successes and failures alike are mostly logged at
     * error level with this tag.
     */
    private static final String TAG = "FirebaseManager";

    /**
     * Firestore handle assigned once by initializeInstance; every collection path below is built
     * from it, so any sync method called before initialization has no handle to start from.
     */
    private static FirebaseFirestore reference;
    /**
     * Context handed to initializeInstance; checkNetwork and every per-call
     * PreferenceExerciseManager and AlarmPreference are built from it.
     */
    private static Context context;
    /**
     * Singleton marker whose null check in initializeInstance makes the other static fields get
     * assigned only on the first call.
     */
    private static FirebaseManager instance;
    /**
     * Shared preferences wrapper created at initialization; verifyPremium and saveOldPurchase read
     * the user id from it, while most other methods declare a local PreferenceExerciseManager of
     * the same name that shadows this field.
     */
    private static PreferenceExerciseManager pmm;

    /**
     * Método que inicializa la instancia FirebaseManager (Singleton Initialization)
     * @param context context
     */
    public static synchronized void initializeInstance(Context context){
        // Only the first call has any effect; later calls, even with another Context, leave
        // reference, context and pmm as they were first set.
        if (instance == null) {
            instance = new FirebaseManager();
            reference = FirebaseFirestore.getInstance();
            FirebaseManager.context = context;
            pmm = new PreferenceExerciseManager(context);
        }
    }

    /**
     * Método que retorna la Instancia FirebaseManager creada para la aplicación
     * (Singleton instance)
     * @return FirebaseManager instance
     */
    public static synchronized FirebaseManager getInstance(){
        // Fails fast when initializeInstance hasn't run; the static sync methods don't go through
        // here and read the static fields directly.
        if (instance == null){
            throw new IllegalStateException(FirebaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Método que devuelve si se tiene conexión a la red o no.
     * @return boolean network
     */
    public static boolean checkNetwork(){
        // A new Utils is built on each call and its bNetwork field returned; nearly every sync
        // method tests this first and returns without doing anything when it is false.
        Utils uti = new Utils(context);
        return uti.bNetwork;
    }

    /**
     * Método para verificar si existe información del usuario en la base de datos en Firebase
     */
    public static void checkData(){
        // Reports only through migrateDataListener: yesData when the user's root document exists,
        // noData when it doesn't; nothing is reported when offline, when no user id is stored, or
        // when the read fails, since the failure listener only logs.
        if (checkNetwork()) {
            // Local instance shadows the static pmm field; the id check and the document path
            // below use this one.
            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {
                // Only the root document usuarios/{id} is read, and whether it exists is the whole
                // test for whether remote data is present.
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                Log.e(TAG,"Get DATA (FIREBASE) success!");
                                DocumentSnapshot result = task.getResult();
                                // exists() is false both for an id that never had a document and
                                // for one whose document was deleted, so both cases end in noData.
                                if (result.exists()) {
                                    if (migrateDataListener != null)
                                        migrateDataListener.yesData();
                                } else {
                                    Log.e(TAG,"NO TIENE DATA");
                                    if (migrateDataListener != null)
                                        migrateDataListener.noData();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG,"Get DATA (FIREBASE) failed: " + e.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Método para guardar perfil de usuario Modo Embarazo
     */
    public static void saveProfileEmbarazo() {
        // Pushes the pregnancy-mode profile. A first read chooses the write: update merges only
        // these keys into an existing document, while set creates a missing document holding
        // exactly these keys.
        if (checkNetwork()) {

            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // Keys must match those getProfileEmbarazo reads back, such as dueDate and
                // babyName; this variant writes birthday but, unlike the overload below, not
                // initialWeight.
                Map<String, Object> profile = new HashMap<>();
                profile.put("name",pmm.getName());
                profile.put("email",pmm.getEmail());
                profile.put("gender",pmm.getGender());
                profile.put("isCm",pmm.isCM());
                profile.put("isKg",pmm.isKG());
                profile.put("weight",pmm.getWeight());
                profile.put("height",pmm.getHeight());
                profile.put("dueDate",pmm.getDueDate());
                profile.put("babyName",pmm.getBabyName());
                profile.put("birthday",pmm.getBirthday());

                // Reading before writing is needed because Firestore's update fails on a document
                // that doesn't exist, so the existence check picks update or set.
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // A failed read returns here without writing anything and without
                                // telling any listener.
                                if (!task.isSuccessful())
                                    return;
                                Log.e(TAG,"Get USER (FIREBASE) success!");
                                DocumentSnapshot result = task.getResult();
                                if (result.exists()) {
                                    // update keeps every field not listed in profile, so values
                                    // stored by other methods, such as the monthly weights from
                                    // savePesos, survive a profile save.
                                    reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                        .update(profile)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Log.e(TAG, "Sync FIREBASE (PROFILE) success!");
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Log.e(TAG, "Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                            }
                                        });

                                }else {
                                    Log.e(TAG,"PROFILE no existe");
                                    // set without merge options replaces the whole document; it is
                                    // reached only when the document is absent, so nothing stored
                                    // earlier is lost.
                                    reference.collection("usuarios")
                                            .document(pmm.getFirebaseUserId())
                                            .set(profile)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.e(TAG,"Sync FIREBASE (PROFILE) success!");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG,"Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                                }
                                            });

                                }
                            }
                        });

            }
        }
    }

    /**
     * Método para guardar perfil de usuario Modo Embarazo
     */
    public static void saveProfileEmbarazo(final boolean isCreateAccount) {
        // Same read-then-update-or-set flow as the no-argument version, but writes initialWeight
        // instead of birthday; when isCreateAccount is true, a successful write asks AuthManager
        // to reload HomeActivity, so account creation continues only once the profile is stored.
        if (checkNetwork()) {

            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // The profile map is built before the read starts and captured by the callbacks,
                // so later preference changes don't alter what gets written.
                Map<String, Object> profile = new HashMap<>();
                profile.put("name",pmm.getName());
                profile.put("email",pmm.getEmail());
                profile.put("gender",pmm.getGender());
                profile.put("isCm",pmm.isCM());
                profile.put("isKg",pmm.isKG());
                profile.put("weight",pmm.getWeight());
                profile.put("height",pmm.getHeight());
                // initialWeight uses the same key that savePesos writes and getProfileEmbarazo
                // parses back as a float.
                profile.put("initialWeight",pmm.getWeightInitial());
                profile.put("dueDate",pmm.getDueDate());
                profile.put("babyName",pmm.getBabyName());


                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (!task.isSuccessful())
                                    return;
                                Log.e(TAG,"Get USER (FIREBASE) success!");
                                DocumentSnapshot result = task.getResult();
                                if (result.exists()) {
                                    reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                            .update(profile)
                                            .addOnSuccessListener(aVoid -> {
                                                Log.e(TAG, "Sync FIREBASE (PROFILE) success!");
                                                // The reload request is repeated in the set branch
                                                // below; a failed write in either branch only logs,
                                                // and no reload is requested.
                                                if (isCreateAccount) {
                                                    AuthManager.onRealoadActivity(".activities.HomeActivity");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG, "Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                                }
                                            });

                                }else {
                                    Log.e(TAG,"PROFILE no existe");
                                    reference.collection("usuarios")
                                            .document(pmm.getFirebaseUserId())
                                            .set(profile)
                                            .addOnSuccessListener(aVoid -> {
                                                Log.e(TAG,"Sync FIREBASE (PROFILE) success!");
                                                if (isCreateAccount) {
                                                    AuthManager.onRealoadActivity(".activities.HomeActivity");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG,"Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                                }
                                            });

                                }
                            }
                        });

            }
        }
    }


    /**
     * Método para guardar perfil de usuario Modo Ejercicio Caseros
     */
    public static void saveProfileCaseros() {
        // Pushes the home-workout profile, including goal weight, birthday and the three rest
        // times. After choosing update or set it calls signInListener.onGetProfile straight away,
        // without waiting for the write it started.
        if (checkNetwork()) {

            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                Map<String, Object> profile = new HashMap<>();
                profile.put("name",pmm.getName());
                profile.put("email",pmm.getEmail());
                profile.put("gender",pmm.getGender());
                profile.put("isCm",pmm.isCM());
                profile.put("isKg",pmm.isKG());
                // getProfile reads goal_weight back with a Double cast, so this key round-trips
                // only while it is stored as a floating number.
                profile.put("goal_weight",pmm.getGoalWeight());
                profile.put("birthday",pmm.getBirthday());
                profile.put("weight",pmm.getWeight());
                profile.put("height",pmm.getHeight());
                // The rest values are stored as their getters return them; getProfile casts them
                // back to String.
                profile.put("workoutsRest",pmm.getTiempoRutinas());
                profile.put("warmupRest",pmm.getTiempoCalentamiento());
                profile.put("coolDownRest",pmm.getTiempoEstiramiento());

                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // Returning here on a failed read also skips the signInListener
                                // call at the end, so a failed read leaves the listener
                                // unnotified.
                                if (!task.isSuccessful())
                                    return;
                                Log.e(TAG,"Get USER (FIREBASE) success!");
                                DocumentSnapshot result = task.getResult();
                                if (result.exists()) {
                                    reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                            .update(profile)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.e(TAG, "Sync FIREBASE (PROFILE) success!");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG, "Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                                }
                                            });

                                }else {
                                    Log.e(TAG,"PROFILE no existe");
                                    // Same effect as the anonymous success listeners elsewhere,
                                    // written as a lambda.
                                    reference.collection("usuarios")
                                            .document(pmm.getFirebaseUserId())
                                            .set(profile)
                                            .addOnSuccessListener(aVoid -> Log.e(TAG,"Sync FIREBASE (PROFILE) success!"))
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG,"Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                                }
                                            });

                                }
                                // Fires while the update or set is still pending, so a listener
                                // reacting to it can't assume the profile is already stored
                                // remotely.
                                if (signInListener != null)
                                    signInListener.onGetProfile();
                            }
                        });

            }
        }
    }

    /**
     * Método para traer el perfil de usuario desde Firebase
     */
    public static void getProfile() {

        // Reads the root user document and copies each recognised key into preferences; unknown
        // keys are ignored and absent keys leave the stored preference unchanged.
        // signInListener.onGetProfile runs once on success, whether or not the document exists,
        // and once on failure through the failure listener, since onComplete returns early for
        // failed tasks.
        if (checkNetwork()) {

            // final so the lambda can capture it; the setters below write through this instance.
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(task -> {
                            // On failure this early return leaves the listener call to the failure
                            // listener, which avoids notifying twice.
                            if (!task.isSuccessful())
                                return;
                            Log.e(TAG,"Get USER (FIREBASE) success!");
                            DocumentSnapshot result = task.getResult();
                            if (result.exists()) {
                                // Iterating the entries and matching each key means only keys
                                // present in the document are applied; each key appears once, so
                                // no setter runs twice per read.
                                for (Map.Entry<String, Object> entry : result.getData().entrySet()) {
                                    if (entry.getKey().equals("name"))
                                        pmm.setName((String)entry.getValue());

                                    if (entry.getKey().equals("email"))
                                        pmm.setEmail((String)entry.getValue());

                                    // Firestore hands back whole numbers as Long and decimals as
                                    // Double, so going through String.valueOf accepts either for
                                    // integer keys only when whole: a stored Long 1 becomes "1"
                                    // and then 1.
                                    if (entry.getKey().equals("gender"))
                                        pmm.setGender(Integer.parseInt(String.valueOf(entry.getValue())));

                                    // The Boolean casts expect these keys to hold booleans, as the
                                    // save methods write them from isCM and isKG.
                                    if (entry.getKey().equals("isCm"))
                                        pmm.setHeightType((Boolean) entry.getValue());

                                    if (entry.getKey().equals("isKg"))
                                        pmm.setWeightType((Boolean) entry.getValue());

                                    // String.valueOf then Float.parseFloat accepts both numeric
                                    // forms: Long 70 gives "70" and 70.0f, Double 70.5 gives
                                    // "70.5" and 70.5f.
                                    if (entry.getKey().equals("weight"))
                                        pmm.setWeight(Float.parseFloat(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("height"))
                                        pmm.setHeight(Float.parseFloat(String.valueOf(entry.getValue())));

                                    // The three rest keys are cast straight to String, so they
                                    // round-trip as text.
                                    if (entry.getKey().equals("workoutsRest"))
                                        pmm.setTiempoRutinas((String)entry.getValue());

                                    if (entry.getKey().equals("warmupRest"))
                                        pmm.setTiempoCalentamiento((String)entry.getValue());

                                    if (entry.getKey().equals("coolDownRest"))
                                        pmm.setTiempoEstiramiento((String)entry.getValue());

                                    if (entry.getKey().equals("birthday"))
                                        pmm.setBirthday((String)entry.getValue());

                                    // The Double cast requires goal_weight to hold a floating
                                    // value; Double.toString then Float.parseFloat narrows it, so
                                    // 62.5 becomes "62.5" and then 62.5f.
                                    if (entry.getKey().equals("goal_weight"))
                                        pmm.setGoalWeight(Float.parseFloat(Double.toString((Double) entry.getValue())));
                                }


                            }else {
                                Log.e(TAG,"PROFILE no existe");
                            }
                            // Reached for both an existing and a missing document, so listeners
                            // can't tell from this call alone whether anything was copied.
                            if (signInListener != null)
                                signInListener.onGetProfile();
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG,"Get USER (FIREBASE) failed: " + e.getMessage());
                                // Runs for a failed read, complementing the early return in
                                // onComplete, so a failure still produces exactly one
                                // notification.
                                if (signInListener != null)
                                    signInListener.onGetProfile();
                            }
                        });

            }
        }
    }

    /**
     * Método para traer el perfil de usuario desde Firebase
     */
    public static void getProfileEmbarazo() {

        // Same read and notification pattern as getProfile, restricted to the pregnancy keys plus
        // initialWeight and the nine monthly weights that savePesos stores on the same document.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // The same root document holds profile and weight keys together, so one read
                // restores both.
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(task -> {
                            if (!task.isSuccessful())
                                return;
                            Log.e(TAG,"Get USER (FIREBASE) success!");
                            DocumentSnapshot result = task.getResult();
                            if (result.exists()) {
                                // A key that appears in the document but has no branch here, such
                                // as goal_weight, is skipped.
                                for (Map.Entry<String, Object> entry : result.getData().entrySet()) {
                                    if (entry.getKey().equals("name"))
                                        pmm.setName((String)entry.getValue());

                                    if (entry.getKey().equals("email"))
                                        pmm.setEmail((String)entry.getValue());

                                    if (entry.getKey().equals("gender"))
                                        pmm.setGender(Integer.parseInt(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("isCm"))
                                        pmm.setHeightType((Boolean) entry.getValue());

                                    if (entry.getKey().equals("isKg"))
                                        pmm.setWeightType((Boolean) entry.getValue());

                                    if (entry.getKey().equals("weight"))
                                        pmm.setWeight(Float.parseFloat(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("height"))
                                        pmm.setHeight(Float.parseFloat(String.valueOf(entry.getValue())));

                                    // dueDate and babyName come back as the strings
                                    // saveProfileEmbarazo wrote.
                                    if (entry.getKey().equals("dueDate"))
                                        pmm.setDueDate((String)entry.getValue());

                                    if (entry.getKey().equals("babyName"))
                                        pmm.setBabyName((String)entry.getValue());

                                    if (entry.getKey().equals("birthday"))
                                        pmm.setBirthday((String)entry.getValue());

                                    if (entry.getKey().equals("initialWeight"))
                                        pmm.setWeightInitial(Float.parseFloat(String.valueOf(entry.getValue())));

                                    // mes1 to mes9 each map to their own setter; a document
                                    // written by savePesos has all nine, while a document created
                                    // only by a profile save has none and leaves them unchanged.
                                    if (entry.getKey().equals("mes1"))
                                        pmm.setWeightMonth1(Float.parseFloat(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("mes2"))
                                        pmm.setWeightMonth2(Float.parseFloat(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("mes3"))
                                        pmm.setWeightMonth3(Float.parseFloat(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("mes4"))
                                        pmm.setWeightMonth4(Float.parseFloat(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("mes5"))
                                        pmm.setWeightMonth5(Float.parseFloat(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("mes6"))
                                        pmm.setWeightMonth6(Float.parseFloat(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("mes7"))
                                        pmm.setWeightMonth7(Float.parseFloat(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("mes8"))
                                        pmm.setWeightMonth8(Float.parseFloat(String.valueOf(entry.getValue())));

                                    if (entry.getKey().equals("mes9"))
                                        pmm.setWeightMonth9(Float.parseFloat(String.valueOf(entry.getValue())));

                                }


                            }else {
                                Log.e(TAG,"PROFILE no existe");
                            }
                            // Called after the loop, so every preference above is already written
                            // when the listener runs.
                            if (signInListener != null)
                                signInListener.onGetProfile();
                        })
                        .addOnFailureListener(e -> {
                            // On failure preferences stay untouched and the listener still fires,
                            // letting the caller continue with whatever is stored locally.
                            Log.e(TAG,"Get USER (FIREBASE) failed: " + e.getMessage());
                            if (signInListener != null)
                                signInListener.onGetProfile();
                        });

            }
        }
    }

    /**
     * Método para guarar una patada en Firebase
     * @param patada Objeto patada
     */
    public static void savePatada(final Patada patada) {
        // Upserts the kick-count record at usuarios/{id}/patadas/{uuid}; using the record's uuid
        // as document name makes repeated saves land on the same document. Only after a successful
        // write is the local row flagged synced through updatePatada.
        if (checkNetwork()) {

            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // Keys mirror the ones getPatadas parses; count is read back there as a Long.
                Map<String, Object> patadaM = new HashMap<>();
                patadaM.put("uuid",patada.getUuid());
                patadaM.put("date",patada.getDate());
                patadaM.put("startDate",patada.getStartDate());
                patadaM.put("endDate",patada.getEndDate());
                patadaM.put("count",patada.getCount());

                // A uuid of null or empty text can't name a document, so the record must carry one
                // before this call.
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .collection("patadas")
                        .document(patada.getUuid())
                        .get()
                        .addOnCompleteListener(task -> {
                            Log.e(TAG,"Get PATADAS (FIREBASE) success!");
                            // A null exception is the success test for the read; when the read
                            // fails neither write runs and the local row isn't flagged.
                            if (task.getException() == null) {
                                DocumentSnapshot result = task.getResult();
                                if (result.exists()) {
                                    // update changes only the listed fields of the existing kick
                                    // document.
                                    reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                            .collection("patadas")
                                            .document(patada.getUuid())
                                            .update(patadaM)
                                            .addOnCompleteListener(task1 -> {
                                                if (task1.isSuccessful()) {
                                                    // Passing 1 marks the row synced in the local
                                                    // database; the flag is only set inside
                                                    // isSuccessful, so a failed write never sets it.
                                                    DataBaseManagerLocal.getDataBaseLocal().updatePatada(patada.getUuid(), 1);
                                                    Log.e(TAG, "Sync FIREBASE (PATADAS) success!");
                                                }
                                            })
                                            .addOnFailureListener(e -> Log.e(TAG, "Sync FIREBASE (PATADAS) failed: " + e.getMessage()));
                                } else {
                                    Log.e(TAG, "PATADA no existe");
                                    // set creates the kick document when the read showed it
                                    // missing.
                                    reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                            .collection("patadas")
                                            .document(patada.getUuid())
                                            .set(patadaM)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        // Same flag as the update branch, so both write
                                                        // paths end in the same local state.
                                                        DataBaseManagerLocal.getDataBaseLocal().updatePatada(patada.getUuid(), 1);
                                                        Log.e(TAG, "Sync FIREBASE (PATADAS) success!");
                                                    }
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG, "Sync FIREBASE (PATADAS) failed: " + e.getMessage());

                                                }
                                            });

                                }
                            }
                        });
            }
        }
    }


    /**
     * Método para traer hasta 100 patadas desde Firebase
     */
    public static void getPatadas() {

        // Reads at most 100 kick documents and inserts each into the local database with sync set
        // to 1, so rows downloaded here start out flagged as already synced.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {

                // limit(100L) caps the query; documents beyond the first hundred returned aren't
                // downloaded by this call.
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("patadas")
                        .limit(100L)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    // Each document becomes a fresh Patada, so values never leak
                                    // from one document into the next.
                                    for (DocumentSnapshot document : task.getResult()) {
                                        Map<String, Object> dataMap = document.getData();
                                        Patada newpatada = new Patada();
                                        for (Map.Entry<String, Object> entry : dataMap.entrySet()){
                                            if (entry.getKey().equals("uuid"))
                                                newpatada.setUuid((String) entry.getValue());
                                            if (entry.getKey().equals("date"))
                                                newpatada.setDate((String) entry.getValue());
                                            if (entry.getKey().equals("startDate"))
                                                newpatada.setStartDate((String) entry.getValue());
                                            if (entry.getKey().equals("endDate"))
                                                newpatada.setEndDate((String) entry.getValue());
                                            // Whole numbers arrive as Long, and intValue narrows
                                            // them: a stored 12 becomes int 12.
                                            if (entry.getKey().equals("count"))
                                                newpatada.setCount(((Long) entry.getValue()).intValue());
                                        }
                                        // Set after copying fields; a document missing a key
                                        // leaves that field of the Patada at its default.
                                        newpatada.setSync(1);
                                        DataBaseManagerLocal.getDataBaseLocal().addPatada(newpatada);
                                    }
                                    Log.e(TAG, "Get PATADAS (FIREBASE) success!");
                                } else {
                                    Log.d(TAG, "Error getting documents: ", task.getException());
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                                Log.e(TAG,"Get PATADAS (FIREBASE) failed: " + e.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Método para eliminar una patada en Firebase
     * @param uuid String uuid
     */
    public static void deletePatada(String uuid) {

        // Removes only the remote kick document; the local database isn't touched by this method,
        // and no listener is notified.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {
                // The document name is the uuid, matching how savePatada names documents.
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("patadas")
                        .document(uuid)
                        .delete()
                        .addOnSuccessListener(aVoid -> Log.e(TAG, "Delete FIREBASE (PATADAS) success"))
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG, "Delete FIREBASE (PATADAS) failed: " + e.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Método para guardar los pesos del usuario Modo Embarazo
     */
    public static void savePesos() {
        // Writes initial, current and monthly weights onto the root user document, using the same
        // read-then-update-or-set choice as the profile savers; since update merges, profile
        // fields already stored stay intact.
        if (checkNetwork()) {

            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // Keys match those getProfileEmbarazo parses, so a save followed by a read
                // restores all eleven values.
                Map<String, Object> pesos = new HashMap<>();
                pesos.put("initialWeight",pmm.getWeightInitial());
                pesos.put("mes1",pmm.getWeightMonth1());
                pesos.put("mes2",pmm.getWeightMonth2());
                pesos.put("mes3",pmm.getWeightMonth3());
                pesos.put("mes4",pmm.getWeightMonth4());
                pesos.put("mes5",pmm.getWeightMonth5());
                pesos.put("mes6",pmm.getWeightMonth6());
                pesos.put("mes7",pmm.getWeightMonth7());
                pesos.put("mes8",pmm.getWeightMonth8());
                pesos.put("mes9",pmm.getWeightMonth9());
                // weight is also written by the profile savers, so whichever write lands last
                // decides the stored value.
                pesos.put("weight",pmm.getWeight());


                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                Log.e(TAG,"Get PESOS (FIREBASE) success!");
                                DocumentSnapshot result = task.getResult();
                                // When the document is missing, set creates it with only these
                                // weight keys and no profile fields.
                                if (result.exists()) {
                                    reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                            .update(pesos)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.e(TAG, "Sync FIREBASE (PESOS) success!");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG, "Sync FIREBASE (PESOS) failed: " + e.getMessage());
                                                }
                                            });

                                }else {
                                    Log.e(TAG,"PROFILE no existe");
                                    // Reached only for a missing root document.
                                    reference.collection("usuarios")
                                            .document(pmm.getFirebaseUserId())
                                            .set(pesos)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.e(TAG,"Sync FIREBASE (PESOS) success!");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG,"Sync FIREBASE (PESOS) failed: " + e.getMessage());
                                                }
                                            });

                                }
                            }
                        });

            }
        }
    }

    /**
     * Método para guarar una photo en Firebase
     * @param photo Objeto photo
     */
    public static void savePhoto(final Photo photo) {
        // Upserts usuarios/{id}/photos/{uuid} with uuid, url and comment; a successful write flags
        // the local photo synced through updatePhoto.
        if (checkNetwork()) {

            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // Keys match the three getPhotos reads back into a Photo.
                Map<String, Object> pho = new HashMap<>();
                pho.put("uuid",photo.getUuid());
                pho.put("url",photo.getUrl());
                pho.put("comment",photo.getComment());

                // Named by the photo's uuid, so saving the same photo again replaces its fields
                // rather than adding a document.
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .collection("photos")
                        .document(photo.getUuid())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                Log.e(TAG,"Get PHOTOS (FIREBASE) success!");
                                // A failed read skips both writes, leaving the local photo
                                // unflagged.
                                if (task.getException() == null) {
                                    DocumentSnapshot result = task.getResult();
                                    if (result.exists()) {
                                        reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                                .collection("photos")
                                                .document(photo.getUuid())
                                                .update(pho)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            // Flag value 1 matches what getPhotos sets on
                                                            // downloaded photos.
                                                            DataBaseManagerLocal.getDataBaseLocal().updatePhoto(photo.getUuid(), 1);
                                                            Log.e(TAG, "Sync FIREBASE (PHOTOS) success!");
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e(TAG, "Sync FIREBASE (PATADAS) failed: " + e.getMessage());
                                                    }
                                                });

                                    } else {
                                        Log.e(TAG, "PHOTOS no existe");
                                        reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                                .collection("photos")
                                                .document(photo.getUuid())
                                                .set(pho)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            DataBaseManagerLocal.getDataBaseLocal().updatePhoto(photo.getUuid(), 1);
                                                            Log.e(TAG, "Sync FIREBASE (PHOTOS) success!");
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e(TAG, "Sync FIREBASE (PHOTOS) failed: " + e.getMessage());

                                                    }
                                                });

                                    }
                                }
                            }
                        });
            }
        }
    }


    /**
     * Método para traer todas las fotos desde Firebase
     */
    public static void getPhotos() {

        // Reads every photo document, with no limit, and adds each to the local database with sync
        // set to 1.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {

                // Unlike the kick and routine queries there is no limit, so all photo documents of
                // the user are fetched at once.
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("photos")
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    // One new Photo per document, filled only from the keys
                                    // present.
                                    for (DocumentSnapshot document : task.getResult()) {
                                        Map<String, Object> dataMap = document.getData();
                                        Photo newphoto = new Photo();
                                        for (Map.Entry<String, Object> entry : dataMap.entrySet()){
                                            if (entry.getKey().equals("uuid"))
                                                newphoto.setUuid((String) entry.getValue());
                                            if (entry.getKey().equals("url"))
                                                newphoto.setUrl((String) entry.getValue());
                                            if (entry.getKey().equals("comment"))
                                                newphoto.setComment((String) entry.getValue());
                                        }
                                        newphoto.setSync(1);
                                        // Added even when some keys were missing, with those
                                        // fields at their defaults.
                                        DataBaseManagerLocal.getDataBaseLocal().addPhoto(newphoto);
                                    }
                                    Log.e(TAG, "Get PATADAS (FIREBASE) success!");
                                } else {
                                    Log.d(TAG, "Error getting documents: ", task.getException());
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG,"Get PATADAS (FIREBASE) failed: " + e.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Método para eliminar una foto en Firebase
     * @param uuid String uuid
     */
    public static void deletePhoto(String uuid, OnSuccessListener<Void> onSuccessListener, OnFailureListener onFailureListener) {

        // Passes the caller's listeners straight to the delete task, so the caller decides what
        // happens locally; when offline or without a user id, neither listener is ever called.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {
                // The uuid names the document, as in savePhoto.
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("photos")
                        .document(uuid).delete()
                        .addOnSuccessListener(onSuccessListener)
                        .addOnFailureListener(onFailureListener);
            }
        }
    }





    /**
     * Método para guardar perfil de usuario
     */
    public static void saveProfileExerciseChallenger(Context context) {
        // Uses the Context argument for its preferences but still needs initializeInstance for
        // reference and checkNetwork. Writes only the base profile fields, then notifies
        // signInListener right after starting the write.
        if (checkNetwork()) {

            // Built from the argument rather than the stored context, so the id and profile values
            // come from whatever preferences that Context opens.
            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                Map<String, Object> profile = new HashMap<>();
                profile.put("name",pmm.getName());
                profile.put("email",pmm.getEmail());
                profile.put("gender",pmm.getGender());
                profile.put("isCm",pmm.isCM());
                profile.put("isKg",pmm.isKG());
                profile.put("weight",pmm.getWeight());
                profile.put("height",pmm.getHeight());

                // Same existence check as the other profile savers, choosing update or set.
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (!task.isSuccessful())
                                    return;
                                Log.e(TAG,"Get USER (FIREBASE) success!");
                                DocumentSnapshot result = task.getResult();
                                if (result.exists()) {
                                    reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                            .update(profile)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.e(TAG, "Sync FIREBASE (PROFILE) success!");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG, "Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                                }
                                            });

                                }else {
                                    Log.e(TAG,"PROFILE no existe");
                                    reference.collection("usuarios")
                                            .document(pmm.getFirebaseUserId())
                                            .set(profile)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.e(TAG,"Sync FIREBASE (PROFILE) success!");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG,"Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                                }
                                            });

                                }
                                if (signInListener != null)
                                    signInListener.onGetProfile();
                            }
                        });

            }
        }
    }


    /**
     * Método para traer el perfil de usuario desde Firebase
     */
    public static void getProfileExercise(Context context) {

        // Reads the base profile keys only (name, email, gender, units, weight, height) into
        // preferences opened with the given Context; listener behaviour is the same as getProfile.
        if (checkNetwork()) {
            // Also built from the argument, so the values are written into the preferences this
            // Context opens.
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {

                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (!task.isSuccessful())
                                    return;
                                Log.e(TAG,"Get USER (FIREBASE) success!");
                                DocumentSnapshot result = task.getResult();
                                if (result.exists()) {
                                    // Keys outside the base set, such as rest times or birthday,
                                    // are ignored by this reader.
                                    for (Map.Entry<String, Object> entry : result.getData().entrySet()) {
                                        if (entry.getKey().equals("name"))
                                            pmm.setName((String)entry.getValue());

                                        if (entry.getKey().equals("email"))
                                            pmm.setEmail((String)entry.getValue());

                                        if (entry.getKey().equals("gender"))
                                            pmm.setGender(Integer.parseInt(String.valueOf(entry.getValue())));

                                        if (entry.getKey().equals("isCm"))
                                            pmm.setHeightType((Boolean) entry.getValue());

                                        if (entry.getKey().equals("isKg"))
                                            pmm.setWeightType((Boolean) entry.getValue());

                                        if (entry.getKey().equals("weight"))
                                            pmm.setWeight(Float.parseFloat(String.valueOf(entry.getValue())));

                                        if (entry.getKey().equals("height"))
                                            pmm.setHeight(Float.parseFloat(String.valueOf(entry.getValue())));
                                    }
                                }else {
                                    Log.e(TAG,"PROFILE no existe");
                                }
                                // Notified for an existing and a missing document alike, after all
                                // setters above.
                                if (signInListener != null)
                                    signInListener.onGetProfile();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG,"Get USER (FIREBASE) failed: " + e.getMessage());
                                if (signInListener != null)
                                    signInListener.onGetProfile();
                            }
                        });

            }
        }
    }


    /**
     * Método para guardar una rutina de ejercicios en Firebase
     * @param routine object Rutina
     */
    public static void saveRutinas(final Rutina routine) {
        // Upserts a user routine at usuarios/{id}/rutinas/{uuid}. Exercise durations and the rest
        // value are divided by 1000 before storing, so a duration of 30000 is stored as 30; a
        // successful write flags the local routine synced through updateMyRoutine.
        if (checkNetwork()) {

            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // Top-level keys match those getRutinas parses.
                Map<String, Object> rutina = new HashMap<>();
                rutina.put("uuid",routine.getUuid());
                rutina.put("date",routine.getDate());
                rutina.put("name",routine.getName());
                rutina.put("description",routine.getDescription());


                // A null exercise list omits the exercisesRutina key entirely, so on read the
                // routine keeps whatever list a new Rutina starts with.
                if (routine.getExerciseRutinas() != null) {
                    List<ExerciseRutina> exerciseRutinasFinal = new ArrayList<>();
                    for (ExerciseRutina exer: routine.getExerciseRutinas()){
                        // Fresh copies hold only the id and the scaled duration, so other fields
                        // of each exercise are not sent.
                        ExerciseRutina ronda1 = new ExerciseRutina();
                        ronda1.setId(exer.getId());
                        // Example: an exercise with duration 45000 is stored with duration 45.
                        ronda1.setDuration(exer.getDuration()/1000);
                        exerciseRutinasFinal.add(ronda1);
                    }
                    // The list is stored as one JSON string rather than a Firestore array;
                    // getRutinas turns it back into a list with Gson and a TypeToken.
                    String exerciseRutinasJson = new Gson().toJson(exerciseRutinasFinal);
                    rutina.put("exercisesRutina",exerciseRutinasJson);
                }
                // Scaled by 1000 like the durations, so a rest of 15000 is stored as 15.
                rutina.put("rest",routine.getRest()/1000);

                // Document named by the routine uuid, so saving the same routine again updates it
                // in place.
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("rutinas")
                        .document(routine.getUuid())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                Log.e(TAG,"Get RUTINA (FIREBASE) success!");
                                // A failed read skips both writes and leaves the local routine
                                // unflagged.
                                if (task.getException() == null) {
                                    DocumentSnapshot result = task.getResult();
                                    if (result.exists()) {
                                        reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("rutinas")
                                                .document(routine.getUuid())
                                                .update(rutina)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            // 1 marks the routine synced locally; reached only
                                                            // after a successful update.
                                                            DataBaseManagerLocal.getDataBaseLocal().updateMyRoutine(routine.getUuid(), 1);
                                                            Log.e(TAG, "Sync FIREBASE (MY RUTINA) success!");
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e(TAG, "Sync FIREBASE (MY RUTINA) failed: " + e.getMessage());
                                                    }
                                                });
                                    } else {
                                        Log.e(TAG, "RUTINA no existe");
                                        reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("rutinas")
                                                .document(routine.getUuid())
                                                .set(rutina)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            DataBaseManagerLocal.getDataBaseLocal().updateMyRoutine(routine.getUuid(), 1);
                                                            Log.e(TAG, "Sync FIREBASE (MY ROUTINE) success!");
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e(TAG, "Sync FIREBASE (MY ROUTINE) failed: " + e.getMessage());
                                                    }
                                                });
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Método para traer hasta 100 rutinas de ejercicios desde Firebase
     */
    public static void getRutinas() {

        // Reads at most 100 routine documents and adds each locally with sync set to 1.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {

                // Only the first hundred routine documents returned are fetched.
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("rutinas")
                        .limit(100L)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    for (DocumentSnapshot document : task.getResult()) {
                                        Map<String, Object> dataMap = document.getData();
                                        Rutina newRutina = new Rutina();
                                        for (Map.Entry<String, Object> entry : dataMap.entrySet()){
                                            if (entry.getKey().equals("uuid"))
                                                newRutina.setUuid((String) entry.getValue());
                                            if (entry.getKey().equals("date"))
                                                newRutina.setDate((String) entry.getValue());
                                            if (entry.getKey().equals("name"))
                                                newRutina.setName((String) entry.getValue());
                                            if (entry.getKey().equals("description"))
                                                newRutina.setDescription((String) entry.getValue());
                                            // The JSON string written by saveRutinas becomes a
                                            // list again here.
                                            if (entry.getKey().equals("exercisesRutina")) {
                                                Gson gson = new Gson();
                                                // TypeToken keeps the generic element type that
                                                // plain List.class would lose, so Gson produces
                                                // ExerciseRutina objects instead of maps.
                                                Type type = new TypeToken<List<ExerciseRutina>>() {
                                                }.getType();
                                                List<ExerciseRutina> exerciseRutinas = gson.fromJson((String) entry.getValue(), type);
                                                newRutina.setExerciseRutinas(exerciseRutinas);
                                            }
                                            // String.valueOf then parseInt accepts a stored Long
                                            // such as 15 but not a decimal such as 15.0, whose
                                            // text "15.0" isn't an integer.
                                            if (entry.getKey().equals("rest"))
                                                newRutina.setRest(Integer.parseInt(String.valueOf(entry.getValue())));
                                        }
                                        // Downloaded routines start flagged as synced before being
                                        // added locally.
                                        newRutina.setSync(1);
                                        DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(newRutina);
                                    }
                                    Log.e(TAG, "Get RUTINAS (FIREBASE) success!");
                                } else {
                                    Log.d(TAG, "Error getting documents: ", task.getException());
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG,"Get RUTINAS (FIREBASE) failed: " + e.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Método para eliminar una rutina de ejercicios en Firebase
     * @param uuid String uuid
     */
    public static void deleteRoutine(final String uuid) {
        // Deletes the remote routine. On success it deletes it locally, removes each linked
        // history entry through deleteTraining and then bulk-deletes them locally; on failure it
        // only disables the routine and its entries locally. Without a user id it deletes locally,
        // and deleteRutinaListener.onSuccess fires in all three paths but never when offline.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("rutinas")
                        .document(uuid)
                        .delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Reaching here means the remote document is gone, so local
                                // removal follows.
                                Log.e(TAG, "Delete FIREBASE (ROUTINE) success");
                                // The routine row is deleted before its trainings are looked up;
                                // the lookup uses the routine uuid, not the row.
                                DataBaseManagerLocal.getDataBaseLocal().deleteMyRoutine(uuid);

                                // The list must be taken before deleteTrainingByRutina runs below;
                                // otherwise it would be empty and no remote history document would
                                // be removed.
                                List<Training> trainingList = DataBaseManagerLocal.getDataBaseLocal().getTrainingByRutina(uuid);
                                for (Training training : trainingList) {
                                    // Each call runs its own asynchronous remote delete, local
                                    // delete and deleteHistoricoListener callback, independently
                                    // of this method's completion.
                                    deleteTraining(training.getUuid());
                                }
                                // Local rows are removed at once, while the remote history deletes
                                // above may still be pending.
                                DataBaseManagerLocal.getDataBaseLocal().deleteTrainingByRutina(uuid);
                                if (deleteRutinaListener != null)
                                    deleteRutinaListener.onSuccess();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG, "Delete FIREBASE (ROUTINE) failed: " + e.getMessage());
                                // Disabling keeps the rows locally in a disabled state instead of
                                // removing them, since the remote copy still exists.
                                DataBaseManagerLocal.getDataBaseLocal().disableMyRoutine(uuid);
                                // Linked history entries are disabled one by one with the same
                                // reasoning; no remote history deletes are attempted on this path.
                                List<Training> trainingList = DataBaseManagerLocal.getDataBaseLocal().getTrainingByRutina(uuid);
                                for (Training training : trainingList) {
                                    DataBaseManagerLocal.getDataBaseLocal().disableTraining(training.getUuid());
                                }
                                if (deleteRutinaListener != null)
                                    deleteRutinaListener.onSuccess();
                            }
                        });
            }else {
                // Without a user id there are no remote documents, so the routine and its entries
                // are deleted locally straight away.
                DataBaseManagerLocal.getDataBaseLocal().deleteMyRoutine(uuid);
                DataBaseManagerLocal.getDataBaseLocal().deleteTrainingByRutina(uuid);
                if (deleteRutinaListener != null)
                    deleteRutinaListener.onSuccess();
            }
        }
    }

    /**
     * Método para eliminar una rutina de ejercicios en Firebase
     * @param uuid String uuid
     */
    public static void deleteOnlyRoutine(final String uuid) {

        // Unlike deleteRoutine it removes only the routine: linked history entries stay, no
        // listener is notified, nothing happens locally if the remote delete fails, and without a
        // user id nothing happens at all.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("rutinas")
                        .document(uuid)
                        .delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.e(TAG, "Delete FIREBASE (ROUTINE) success");
                                // The local row is removed only after the remote delete succeeds.
                                DataBaseManagerLocal.getDataBaseLocal().deleteMyRoutine(uuid);
                            }
                        })
                        .addOnFailureListener(e -> Log.e(TAG, "Delete FIREBASE (ROUTINE) failed: " + e.getMessage()));
            }
        }
    }



    /**
     * Método para guarar un entrenamiento en Firebase
     * @param training Object Training
     */
    public static void saveTraining(final Training training) {
        // Upserts a workout history entry at usuarios/{id}/historial/{uuid} with its date, time,
        // calories and owning routine uuid; a successful write flags the local entry synced
        // through updateTraining.
        if (checkNetwork()) {

            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // Keys match those getTraining parses back.
                Map<String, Object> historial = new HashMap<>();
                historial.put("uuid",training.getUuid());
                historial.put("date",training.getDate());
                historial.put("time",training.getTime());
                // uuidRutina links the entry to its routine; deleteRoutine finds linked entries
                // locally through this link.
                historial.put("uuidRutina",training.getUuidRutina());
                historial.put("calories",training.getCalories());

                // Named by the entry's own uuid, so resaving updates the same document.
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .collection("historial")
                        .document(training.getUuid())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                Log.e(TAG,"Get TRAINING (FIREBASE) success!");
                                if (task.getException() == null) {
                                    DocumentSnapshot result = task.getResult();
                                    if (result.exists()) {
                                        reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("historial")
                                                .document(training.getUuid())
                                                .update(historial)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            // 1 marks the local entry synced, only after the
                                                            // update succeeds.
                                                            DataBaseManagerLocal.getDataBaseLocal().updateTraining(training.getUuid(), 1);
                                                            Log.e(TAG, "Sync FIREBASE (MY TRAINING) success!");
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e(TAG, "Sync FIREBASE (MY TRAINING) failed: " + e.getMessage());
                                                    }
                                                });
                                    } else {
                                        Log.e(TAG, "TRAINING no existe");
                                        reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("historial")
                                                .document(training.getUuid())
                                                .set(historial)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            DataBaseManagerLocal.getDataBaseLocal().updateTraining(training.getUuid(), 1);
                                                            Log.e(TAG, "Sync FIREBASE (MY TRAINING) success!");
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e(TAG, "Sync FIREBASE (MY TRAINING) failed: " + e.getMessage());
                                                    }
                                                });
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Método para traer hasta 200 entrenamientos del historial desde Firebase
     */
    public static void getTraining() {

        // Reads at most 200 history documents and adds each locally with sync set to 1.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {

                // The cap here is 200, twice the one used for kicks and routines.
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("historial")
                        .limit(200)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    for (DocumentSnapshot document : task.getResult()) {
                                        Map<String, Object> dataMap = document.getData();
                                        Training training = new Training();
                                        for (Map.Entry<String, Object> entry : dataMap.entrySet()){
                                            if (entry.getKey().equals("uuid"))
                                                training.setUuid((String) entry.getValue());
                                            if (entry.getKey().equals("date"))
                                                training.setDate((String) entry.getValue());
                                            if (entry.getKey().equals("uuidRutina"))
                                                training.setUuidRutina((String) entry.getValue());
                                            // time and calories go through String.valueOf and
                                            // parseInt, so a stored Long like 320 parses but a
                                            // decimal like 320.5 doesn't.
                                            if (entry.getKey().equals("time"))
                                                training.setTime(Integer.parseInt(String.valueOf(entry.getValue())));
                                            if (entry.getKey().equals("calories"))
                                                training.setCalories(Integer.parseInt(String.valueOf(entry.getValue())));
                                        }
                                        // Downloaded entries start flagged as synced.
                                        training.setSync(1);
                                        DataBaseManagerLocal.getDataBaseLocal().addTraining(training);
                                    }
                                    Log.e(TAG, "Get HISTORICO (FIREBASE) success!");
                                } else {
                                    Log.d(TAG, "Error getting documents: ", task.getException());
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG,"Get HISTORICO (FIREBASE) failed: " + e.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Método para eliminar un historial de ejercicios en Firebase
     * @param uuid String uuid
     */
    public static void deleteTraining(final String uuid) {
        // Same three-way pattern as deleteRoutine: a remote success deletes locally, a remote
        // failure disables locally, and no user id deletes locally.
        // deleteHistoricoListener.onSuccess fires in each of these but not when offline.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("historial")
                        .document(uuid)
                        .delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.e(TAG, "Delete FIREBASE (ROUTINE) success");
                                // Local delete only after the remote document is gone.
                                DataBaseManagerLocal.getDataBaseLocal().deleteTraining(uuid);
                                if (deleteHistoricoListener != null)
                                    deleteHistoricoListener.onSuccess();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG, "Delete FIREBASE (ROUTINE) failed: " + e.getMessage());
                                // Disabled rather than deleted, because the remote entry still
                                // exists.
                                DataBaseManagerLocal.getDataBaseLocal().disableTraining(uuid);
                                if (deleteHistoricoListener != null)
                                    deleteHistoricoListener.onSuccess();
                            }
                        });
            }else {
                // No user id means no remote copy, so the local row is deleted directly.
                DataBaseManagerLocal.getDataBaseLocal().deleteTraining(uuid);
                if (deleteHistoricoListener != null)
                    deleteHistoricoListener.onSuccess();
            }
        }
    }


    /**
     * Writes a weight entry under usuarios/{id}/pesos named by the entry's date string rather than
     * its uuid, so two entries with the same date share one document and the later save overwrites
     * the earlier values. The local sync flag is set by uuid after a successful write.
     */
    public static void saveWeight(final WeightItem weightItem) {

        if (checkNetwork()) {

            PreferenceExerciseManager pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // A null item or a null uuid returns without writing, since the uuid is needed to
                // flag the local row afterwards.
                if (weightItem != null && weightItem.getUuid() != null) {
                    Map<String, Object> weightM = new HashMap<>();
                    weightM.put("uuid",weightItem.getUuid());
                    weightM.put("date",weightItem.getDate());
                    weightM.put("weight",weightItem.getWeight());
                    weightM.put("comments",weightItem.getcomment());

                    // The date text becomes the document name, so it must be a valid, non-empty
                    // document id.
                    reference.collection("usuarios").document(pmm.getFirebaseUserId())
                            .collection("pesos")
                            .document(weightItem.getDate())
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    Log.e(TAG, "Get USER (FIREBASE) success!");
                                    if (task.getException() == null) {
                                        DocumentSnapshot result = task.getResult();
                                        if (result.exists()) {
                                            reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                                    .collection("pesos")
                                                    .document(weightItem.getDate())
                                                    .update(weightM)
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            // The flag is set by uuid even though the document
                                                            // is named by date.
                                                            DataBaseManagerLocal.getDataBaseLocal().updateWeight(weightItem.getUuid(), 1);
                                                            Log.e(TAG, "Save FIREBASE (PESOS) success!");
                                                        }
                                                    })
                                                    .addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            Log.e(TAG, "Save FIREBASE (PESOS) failed: " + e.getMessage());
                                                        }
                                                    });

                                        } else {
                                            Log.e(TAG, "PROFILE no existe");
                                            reference.collection("usuarios")
                                                    .document(pmm.getFirebaseUserId())
                                                    .collection("pesos")
                                                    .document(weightItem.getDate())
                                                    .set(weightM)
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            Log.e(TAG, "Save FIREBASE (PESOS) success!");
                                                            DataBaseManagerLocal.getDataBaseLocal().updateWeight(weightItem.getUuid(), 1);
                                                        }
                                                    })
                                                    .addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            Log.e(TAG, "Save FIREBASE (PESOS) failed: " + e.getMessage());
                                                        }
                                                    });

                                        }
                                    }
                                }
                            });
                }
            }
        }
    }


    /**
     * Reads at most 100 weight documents and turns each into a WeightItem with toObject, which
     * maps stored keys onto WeightItem properties by name, then adds it locally with sync set to
     * 1.
     */
    public static void getWeight() {

        if (checkNetwork()) {

            PreferenceExerciseManager pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {
                // Reads the same pesos subcollection that saveWeight writes.
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .collection("pesos")
                        .limit(100)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    for (DocumentSnapshot document : task.getResult()) {
                                        // toObject fills only properties whose names match stored
                                        // keys; unmatched keys leave the WeightItem's defaults.
                                        WeightItem weightItem = document.toObject(WeightItem.class);
                                        // Downloaded weights start flagged as synced.
                                        weightItem.setSync(1);
                                        DataBaseManagerLocal.getDataBaseLocal().addWeight(weightItem);
                                    }
                                    Log.e(TAG, "Get HISTORIC (FIREBASE) success!");

                                } else {
                                    Log.d(TAG, "Error getting documents: ", task.getException());
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG,"Get MY ROUTINES (FIREBASE) failed: " + e.getMessage());
                        Log.e(TAG,"Update HISTORIC (FIREBASE) failed: " + e.getMessage());

                    }
                });
            }
        }
    }


    /**
     * Deletes usuarios/{id}/pesos/{uuid}, using the argument as the document name, then follows
     * the same three-way local pattern as deleteTraining, notifying deleteWeightListener except
     * when offline.
     */
    public static void deleteWeight(final String uuid) {
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .collection("pesos")
                        .document(uuid)
                        .delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.e(TAG, "Delete FIREBASE (ROUTINE) success");
                                // The local row is removed once the remote delete succeeds.
                                DataBaseManagerLocal.getDataBaseLocal().deleteWeight(uuid);
                                if (deleteWeightListener != null)
                                    deleteWeightListener.onSuccess();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG, "Delete FIREBASE (ROUTINE) failed: " + e.getMessage());
                                // Disabled instead of deleted when the remote delete fails.
                                DataBaseManagerLocal.getDataBaseLocal().disableWeight(uuid);
                                if (deleteWeightListener != null)
                                    deleteWeightListener.onSuccess();
                            }
                        });
            }else {

                // No user id means only the local row exists, so it is deleted directly.
                DataBaseManagerLocal.getDataBaseLocal().deleteWeight(uuid);
                if (deleteWeightListener != null)
                    deleteWeightListener.onSuccess();
            }
        }
    }


    /**
     * Método para guardar usuario desde la tienda de Google Play
     * @param purchase object Purchase
     */
    public static void savePurchase(final Purchase purchase) {

        // Records a store purchase as a new auto-named document under usuarios/{id}/purchase and,
        // once the write succeeds, sets both premium flags in preferences. Because add always
        // creates a document, each call appends another record instead of replacing one.
        if (checkNetwork()) {

            PreferenceExerciseManager pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // The purchase time is read as epoch milliseconds into a Calendar in the device's
                // default time zone.
                Calendar purchaseDateUs = Calendar.getInstance();
                purchaseDateUs.setTimeInMillis(purchase.getPurchaseTime());
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(purchase.getPurchaseTime());
                cal.add(Calendar.YEAR, 1);
                // This pattern must match the one verifyPremium parses with; a string it can't
                // parse clears premium there.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                // The formatted text carries no time zone, so formatting here and parsing in
                // verifyPremium both rely on the device default zone.
                String newDate = df.format(purchaseDateUs.getTime());

                Map<String, Object> purchaseData = new HashMap<>();
                purchaseData.put("orderId",purchase.getOrderId());
                purchaseData.put("productId",purchase.getSku());
                // Stored as text rather than a Firestore timestamp, which is why verifyPremium
                // parses it back with SimpleDateFormat.
                purchaseData.put("purchaseDate",newDate);
                purchaseData.put("purchaseToken", purchase.getToken());

                FirebaseDatabase database = FirebaseDatabase.getInstance();


                // add lets Firestore pick the document name.
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                .collection("purchase").add(purchaseData)
                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {
                                Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                                // Both flags are set only after the record is stored remotely.
                                pmm.setPremium(true);
                                pmm.setPremiumFirebase(true);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w(TAG, "Error adding document", e);
                            }
                        });

            }
        }
    }


    /**
     * Reads every purchase document and recomputes both premium flags from each purchase date:
     * fewer than 365 days since purchase sets them true, otherwise false. Documents are handled in
     * result order, so with several purchases the last one processed decides the final flags; a
     * successful query with no documents changes nothing.
     */
    public static void verifyPremium(final  boolean isVerifyPremium, final TaskCompletionSource<DataSnapshot> mTaskSnapCompletionSource) {

        // Reads from the static pmm, so initializeInstance must have run; unlike most methods
        // there is no network check.
        String userId = pmm.getFirebaseUserId();
        // The id is tested for emptiness rather than null, so a missing id has to be stored as an
        // empty string for this check to apply.
        if (!userId.isEmpty()) {


            DatabaseReference.goOnline();


            reference.collection("usuarios").document(pmm.getFirebaseUserId())
                    .collection("purchase")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                // Each purchase document overwrites the flags set by the one
                                // before it.
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.d(TAG, document.getId());


                                    // A new formatter per document, matching the pattern
                                    // savePurchase writes.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                                    Date c = new Date();

                                    try {
                                        // Fecha de la compra; la suscripción premium dura 365 días
                                        Date d = df.parse(String.valueOf(document.get("purchaseDate")));
                                        // The helper's day count between the purchase date and now
                                        // is compared with 365 below.
                                        int totalDias = utils.numeroDiasEntreDosFechas(d, c);
                                        // Example: 364 days keeps premium, 365 clears it.
                                        if (totalDias < 365) {
                                            pmm.setPremium(true);
                                            pmm.setPremiumFirebase(true);
                                        } else {
                                            pmm.setPremium(false);
                                            pmm.setPremiumFirebase(false);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        // A purchaseDate that doesn't parse, including a missing
                                        // one that String.valueOf turns into "null", counts as
                                        // expired.
                                        pmm.setPremium(false);
                                        pmm.setPremiumFirebase(false);
                                    }
                                    Log.e(TAG, "Get purchase (FIREBASE) success!");
                                }
                            }else {
                                // A failed query clears both flags instead of leaving the previous
                                // state.
                                Log.e(TAG, "Error getting documents: ", task.getException());
                                pmm.setPremium(false);
                                pmm.setPremiumFirebase(false);
                            }



                        }
                    });

        }

    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" purchase date, stores an expiration exactly one calendar year
     * later and marks premium locally before any remote write. It then writes a validated purchase
     * record at user_data/{id}/purchase through the database reference, setting the remaining
     * flags when that write succeeds; a date that doesn't parse is caught, and nothing is changed.
     */
    public static void saveOldPurchase(String orderId,String purchaseDate) {
        String userId = pmm.getFirebaseUserId();
        if (!userId.isEmpty()) {

            try {

                // The incoming date has no milliseconds, unlike the format used for storage below.
                SimpleDateFormat dfu = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                Calendar purchaseDateUs = Calendar.getInstance();
                // A ParseException here jumps to the catch before any preference is changed.
                purchaseDateUs.setTime(dfu.parse(purchaseDate));

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(purchaseDateUs.getTimeInMillis());
                // Adding one calendar year rather than 365 days keeps the same calendar day and
                // time in the following year.
                cal.add(Calendar.YEAR, 1);

                // Stored as epoch milliseconds of the computed expiry.
                pmm.setExpirationDate(cal.getTimeInMillis());
                pmm.setPremium(true);

                // Reformatted with milliseconds to match the pattern verifyPremium parses.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                String newDate = df.format(purchaseDateUs.getTime());

                Map<String, Object> purchaseData = new HashMap<>();
                purchaseData.put("orderId",orderId);
                purchaseData.put("productId","365_days_premium");
                purchaseData.put("purchaseDate",newDate);
                // Marks the record as validated, and the completion callback mirrors it into
                // preferences on success.
                purchaseData.put("purchaseValidated", true);


                DatabaseReference.goOnline();
                databaseReference.child("user_data").child(userId).child("purchase").setValue(purchaseData, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // A null error means the write succeeded, and only then are premium, the
                        // remote flag and purchaseValidated set.
                        if(databaseError == null) {
                            Log.e(TAG, "Sync con FIREBASE (PURCHASE) success!");
                            pmm.setPremium(true);
                            pmm.setPremiumFirebase(true);
                            pmm.setPurchaseValidated(true);
                        }else {
                            Log.e(TAG, "Sync FIREBASE (PURCHASE) failed: " + databaseError.getMessage());
                        }
                        DatabaseReference.goOffline();
                        reference = null;
                    }
                });

            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Upserts an alarm at usuarios/{id}/alarmas named by its integer id as text; unlike the other
     * savers, no local sync flag is updated afterwards.
     */
    public static void saveAlarm(final AlarmExercise alarmExercise) {

        if (checkNetwork()) {

            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // Keys match what getAlarms reads: id as text, the numeric fields as Long, and
                // days as a list.
                Map<String, Object> alarm = new HashMap<>();
                // Stored as a string so getAlarms can read it with getString and parse it with
                // Integer.parseInt.
                alarm.put("id", Integer.toString(alarmExercise.getId()));
                alarm.put("name",alarmExercise.getName());
                alarm.put("hour",alarmExercise.getHour());
                alarm.put("minutes",alarmExercise.getMinutes());
                alarm.put("activated",alarmExercise.isActivated());
                alarm.put("days",alarmExercise.getDays());
                alarm.put("repeat",alarmExercise.getRepeat());

                // Document name and stored id are the same text, so resaving the same alarm
                // updates it in place.
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("alarmas")
                        .document(Integer.toString(alarmExercise.getId()))
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                Log.e(TAG,"Get RUTINA (FIREBASE) success!");
                                if (task.getException() == null) {
                                    DocumentSnapshot result = task.getResult();
                                    if (result.exists()) {
                                        reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("alarmas")
                                                .document(Integer.toString(alarmExercise.getId()))
                                                .update(alarm)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            Log.e(TAG, "Sync FIREBASE (Alarm) success!");
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e(TAG, "Sync FIREBASE (Alarm) failed: " + e.getMessage());
                                                    }
                                                });
                                    } else {
                                        Log.e(TAG, "Alarm no existe");
                                        reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("alarmas")
                                                .document(Integer.toString(alarmExercise.getId()))
                                                .set(alarm)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            Log.e(TAG, "Sync FIREBASE (Alarm) success!");
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e(TAG, "Sync FIREBASE (Alarm) failed: " + e.getMessage());
                                                    }
                                                });
                                    }
                                }
                            }
                        });

            }
        }
    }

    /**
     * Reads at most 100 alarm documents and, for each, rebuilds an AlarmExercise, schedules or
     * cancels a system alarm for each stored weekday of a repeating alarm, and saves it into
     * AlarmPreference and the local database.
     */
    public static void getAlarms() {
        // Created before the network check, so they exist even when the method then does nothing.
        final AlarmPreference alarmPreference = new AlarmPreference(context);
        final AlarmExerciseReceiver receiver = new AlarmExerciseReceiver();

        // Offline or without a user id, no alarm is read or scheduled.
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {

                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("alarmas")
                        .limit(100L)
                        .get()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot document : task.getResult()) {
                                    AlarmExercise alarm = new AlarmExercise();
                                    // The id is stored as text by saveAlarm and must parse as an
                                    // integer here.
                                    alarm.setId(Integer.parseInt(document.getString("id")));
                                    alarm.setName(document.getString("name"));
                                    // getLong returns null for a missing key, so hour, minutes,
                                    // activated and repeat must all be present for intValue to
                                    // succeed.
                                    alarm.setHour(document.getLong("hour").intValue());
                                    alarm.setMinutes(document.getLong("minutes").intValue());
                                    // activated is read as a number, and 1 means active in the
                                    // scheduling check below.
                                    alarm.setActivated(document.getLong("activated").intValue());
                                    alarm.setRepeat(document.getLong("repeat").intValue());
                                    // Days are restored and scheduled only when repeat is 1; other
                                    // alarms keep a new AlarmExercise's days and get no scheduling
                                    // here.
                                    if (alarm.getRepeat() == 1) {
                                        ArrayList<Integer> days = new ArrayList<>();
                                        // Firestore returns arrays of whole numbers as Long
                                        // values, converted to Integer so contains(i) with an
                                        // Integer index matches; a Long 3 would not equal Integer
                                        // 3.
                                        for (Long day : (ArrayList<Long>) document.get("days")) days.add(day.intValue());
                                        alarm.setDays(days);
                                        // Programa o cancela la alarma de cada día de la semana guardado
                                        for (Integer i = 0; i < 7; i++) {
                                            // Indices 0 to 6 cover each weekday slot; with days
                                            // [1, 3] and activated 1, two alarms are scheduled and
                                            // the other five indices are left alone.
                                            if (alarm.getDays().contains(i)) {
                                                // An inactive alarm cancels its stored days, so
                                                // turning an alarm off remotely also clears any
                                                // system alarms already set for those days.
                                                if (alarm.isActivated() == 1)
                                                    receiver.setAlarm(context, alarm, i, alarm.getRepeat());
                                                else
                                                    receiver.cancelAlarm(context, alarm, i);

                                            }
                                        }
                                    }else {
                                        Log.e(TAG, "no contiene dias");

                                    }

                                    // Stored in preferences and in the local database for every
                                    // document, whether or not it repeats.
                                    alarmPreference.addAlarm(alarm, 1);
                                    DataBaseManagerLocal.getDataBaseLocal().addAlarm(alarm);
                                }
                                Log.e(TAG, "Get Alarm (FIREBASE) success!");
                            } else {
                                Log.d(TAG, "Error getting documents: ", task.getException());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                                Log.e(TAG,"Get Alarm (FIREBASE) failed: " + e.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Deletes usuarios/{id}/alarmas/{uuid} and, on success, the local alarm; deleteRutinaListener
     * is the callback notified on success, on failure and when there's no user id, but not when
     * offline.
     */
    public static void deleteAlarm(final String uuid) {
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {
                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("alarmas")
                        .document(uuid)
                        .delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                // The local alarm is removed only after the remote delete
                                // succeeds; on failure it stays.
                                DataBaseManagerLocal.getDataBaseLocal().deleteAlarm(uuid);
                                if (deleteRutinaListener != null)
                                    deleteRutinaListener.onSuccess();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG, "Delete FIREBASE (Alarm) failed: " + e.getMessage());

                                if (deleteRutinaListener != null)
                                    deleteRutinaListener.onSuccess();
                            }
                        });
            }else {
                // Without a user id nothing is deleted, locally or remotely, but the listener is
                // still notified.
                if (deleteRutinaListener != null)
                    deleteRutinaListener.onSuccess();
            }
        }
    }


    /**
     * Pushes the base profile plus the three rest times, without goal weight or birthday, using
     * the same update-or-set choice, and notifies signInListener right after starting the write.
     */
    public static void saveProfileExerciseChallenge() {
        if (checkNetwork()) {

            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // Same keys as saveProfileCaseros minus goal_weight and birthday, so those keys
                // keep their remote values when updating.
                Map<String, Object> profile = new HashMap<>();
                profile.put("name",pmm.getName());
                profile.put("email",pmm.getEmail());
                profile.put("gender",pmm.getGender());
                profile.put("isCm",pmm.isCM());
                profile.put("isKg",pmm.isKG());
                profile.put("weight",pmm.getWeight());
                profile.put("height",pmm.getHeight());
                // Rest times stored as the getters return them, and read back as strings by
                // getProfile.
                profile.put("workoutsRest",pmm.getTiempoRutinas());
                profile.put("warmupRest",pmm.getTiempoCalentamiento());
                profile.put("coolDownRest",pmm.getTiempoEstiramiento());

                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (!task.isSuccessful())
                                    return;
                                Log.e(TAG,"Get USER (FIREBASE) success!");
                                DocumentSnapshot result = task.getResult();
                                if (result.exists()) {
                                    reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                            .update(profile)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.e(TAG, "Sync FIREBASE (PROFILE) success!");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG, "Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                                }
                                            });

                                }else {
                                    Log.e(TAG,"PROFILE no existe");
                                    reference.collection("usuarios")
                                            .document(pmm.getFirebaseUserId())
                                            .set(profile)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.e(TAG,"Sync FIREBASE (PROFILE) success!");
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG,"Sync FIREBASE (PROFILE) failed: " + e.getMessage());
                                                }
                                            });

                                }
                                if (signInListener != null)
                                    signInListener.onGetProfile();
                            }
                        });

            }
        }
    }


    /**
     * Stores a level challenge at usuarios/{id}/ejercicios/{uuid}, with racha saved as name and
     * date as strTitle. Each day of the level becomes a nested map keyed "dia 0", "dia 1" and so
     * on in list order.
     */
    public static void saveLevelExercise(String racha, LevelChallenge levelChallenge, String uuid, String date) {
        if (checkNetwork()) {

            PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);

            if (pmm.getFirebaseUserId() != null) {

                // profile here holds the challenge document, not a user profile.
                Map<String, Object> profile = new HashMap<>();
                Map<String, Object> diasMap = new HashMap<>();
                // Counter for the day keys, starting at 0 so getLevelExercise can look them up
                // from 0 to size minus 1.
                Integer i = 0;
                for (DayChallenge dias : levelChallenge.getDias()) {
                    Map<String, Object> DayChallenge = new HashMap<>();
                    // Every day value is wrapped as "/value/"; getLevelExercise splits the map's
                    // string form on "/" and reads odd indices 1 to 9 in the order dia, descanso,
                    // repeticiones, descansointermedio, isfinish, so a value containing "/" itself
                    // would shift every later index.
                    DayChallenge.put("repeticiones","/" + dias.getRepeticiones() + "/");
                    DayChallenge.put("descanso","/" + dias.getDescanso() + "/");
                    DayChallenge.put("descansointermedio","/" + dias.getDescansoIntermedio() + "/");
                    DayChallenge.put("dia","/" + dias.getId() + "/");
                    DayChallenge.put("isfinish","/" + dias.isFinished() + "/");

                    // Keys must run without gaps from "dia 0", because the reader looks up exactly
                    // "dia 0" to "dia n-1".
                    diasMap.put("dia " + i, DayChallenge);
                    i++;
                }

                // The uuid goes into id as well as the document name; getLevelExercise parses it
                // with Integer.parseInt, so it has to be numeric text.
                profile.put("id",uuid);
                profile.put("name",racha);
                profile.put("level",levelChallenge.getId());
                profile.put("strTitle",date);
                profile.put("color",levelChallenge.getColor());
                profile.put("premium",levelChallenge.getIsPremium());
                profile.put("limitsup",levelChallenge.getLimiteSuperior());
                profile.put("limitinf",levelChallenge.getLimiteInferior());
                profile.put("dias",diasMap);



                // Existence check picks update, which replaces the listed fields including the
                // whole dias map, or set for a new document.
                reference.collection("usuarios").document(pmm.getFirebaseUserId())
                        .collection("ejercicios").document(uuid)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                Log.e(TAG,"Get LevelExercise (FIREBASE) success!");
                                if (task.getException() == null) {
                                    DocumentSnapshot result = task.getResult();
                                    if (result.exists()) {
                                        reference.collection("usuarios").document(pmm.getFirebaseUserId())
                                                .collection("ejercicios").document(uuid)
                                                .update(profile)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e(TAG, "Sync FIREBASE (SaveLevel) failed: " + e.getMessage());
                                                    }
                                                });

                                    }else {
                                        Log.e(TAG,"SaveLevel no existe");
                                        reference.collection("usuarios")
                                                .document(pmm.getFirebaseUserId())
                                                .collection("ejercicios").document(uuid)
                                                .set(profile)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful())
                                                            Log.e(TAG,"Sync FIREBASE (SaveLevel) success!");
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e(TAG,"Sync FIREBASE (SaveLevel) failed: " + e.getMessage());
                                                    }
                                                });

                                    }
                                }
                            }
                        });

            }
        }
    }


    /**
     * Método para traer hasta 100 niveles de ejercicios desde Firebase
     */
    public static void getLevelExercise() {

        // Created once before the query and filled from each document in turn; each filled state
        // is passed to addlevelchallenge inside the loop.
        LevelChallenge levchallenge = new LevelChallenge();
        if (checkNetwork()) {
            final PreferenceExerciseManager  pmm = new PreferenceExerciseManager(context);
            if (pmm.getFirebaseUserId() != null) {

                reference.collection("usuarios").document(pmm.getFirebaseUserId()).collection("ejercicios")
                        .limit(100)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    // Documents are handled in result order, each ending with its
                                    // own local insert.
                                    for (DocumentSnapshot document : task.getResult()) {
                                        levchallenge.setColor(String.valueOf(document.get("color")));
                                        // String.valueOf then parseInt lets a stored Long level
                                        // like 3 come back as int 3.
                                        levchallenge.setId(Integer.parseInt(String.valueOf(document.get("level"))));
                                        // id was written as text by saveLevelExercise and must
                                        // parse as an integer.
                                        levchallenge.setidExercise(Integer.parseInt(document.getString("id")));
                                        // getBoolean returns the stored Boolean as is.
                                        levchallenge.setIsPremium(document.getBoolean("premium"));
                                        levchallenge.setLimiteInferior(Integer.parseInt(String.valueOf(document.get("limitinf"))));
                                        levchallenge.setLimiteSuperior(Integer.parseInt(String.valueOf(document.get("limitsup"))));
                                        levchallenge.setStrTitle(String.valueOf(document.get("strTitle")));
                                        levchallenge.setName(String.valueOf(document.get("name")));

                                        // The nested day maps come back as a map whose values are
                                        // themselves maps, keyed as saveLevelExercise wrote them.
                                        HashMap<String, Object> dias1 = (HashMap<String, Object>)document.get("dias");
                                        // A document without dias skips day parsing; the rest of
                                        // the fields are still applied.
                                        if (dias1 != null) {
                                            String [] parser = null;
                                            List<DayChallenge> listrDiasFinal = new ArrayList<>();
                                            // Cada día se guardó como texto con los valores entre "/"
                                            for (Integer i=0;i<=dias1.size()-1;i++){
                                                DayChallenge dayChallenge = new DayChallenge();
                                                // Example: "{dia=/2/, descanso=/30/,
                                                // repeticiones=/10/, descansointermedio=/15/,
                                                // isfinish=/false/}" splits on "/" into "{dia=",
                                                // "2", ", descanso=", "30", and so on, so indices 1,
                                                // 3, 5, 7 and 9 hold 2, 30, 10, 15 and false.
                                                parser = dias1.get("dia " + i).toString().split("/");
                                                // Index 1 is the day id and must be integer text.
                                                dayChallenge.setId(Integer.parseInt(parser[1]));
                                                dayChallenge.setDescanso(parser[3]) ;
                                                dayChallenge.setDescansoIntermedio(parser[7]);
                                                // parseBoolean yields true only for "true" in any
                                                // letter case; anything else gives false.
                                                dayChallenge.setFinished(Boolean.parseBoolean(parser[9]));
                                                dayChallenge.setRepeticiones(parser[5]);
                                                listrDiasFinal.add(dayChallenge);
                                            }
                                            levchallenge.setDias(listrDiasFinal);

                                        }
                                        // Each document is inserted locally as soon as it is
                                        // parsed.
                                        DataBaseManagerLocal.getDataBaseLocal().addlevelchallenge(levchallenge);
                                    }
                                } else {
                                    Log.d(TAG, "Error getting documents: ", task.getException());
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG,"Get Level (FIREBASE) failed: " + e.getMessage());
                            }
                        });
            }
        }
    }




    /**
     * Realtime Database reference that saveOldPurchase writes the purchase record through.
     */
    private static DatabaseReference databaseReference;
    private static ListenerRegistration registration;

    /**
     * Single shared callback: whoever assigned it last receives the notifications from
     * deleteRoutine and deleteAlarm, and nothing here clears it.
     */
    public static FirebaseDeleteRutinaListener deleteRutinaListener;
    /**
     * Fired by deleteTraining, including the calls deleteRoutine makes for each linked entry, so
     * one routine deletion can fire it several times.
     */
    public static FirebaseDeleteHistoricoListener deleteHistoricoListener;
    /**
     * Fired by deleteWeight after a remote success or failure, or after a local-only delete.
     */
    public static FirebaseDeleteWeightListener deleteWeightListener;

    /**
     * Fired only by checkData, with yesData or noData depending on whether the root user document
     * exists.
     */
    public static FirebaseDatabaseMigrateDataListener migrateDataListener;

    /**
     * Fired by the profile readers after their read finishes, and by several profile savers right
     * after they start their write.
     */
    public static FirebaseDatabaseSignInListener signInListener;
}

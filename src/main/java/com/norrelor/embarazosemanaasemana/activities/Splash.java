/*
 * Runs the splash screen. It seeds ad settings on the application if unset, then starts a
 * background database creation task and a two-second timer, and opens HomeActivity once both have
 * finished. The timer task and the task's onPostExecute lock the activity and each checks the
 * other's flag, so whichever finishes second opens the next screen. For authenticated users with a
 * connection and a stored Firebase UID, it also pushes unsynced kicks, alarms and photos through
 * FirestoreManager and starts HomeActivity in a cleared task. The base splash's onCreate is called
 * only after all of this.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.UtilsExercise;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.model.CalendarPreference;
import com.fentaza.leositesbase_lib.activity.BaseFentazaSplash;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.ixrivik.auth.LoginUtils;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.Utils;

public class Splash extends BaseFentazaSplash {

    private static final String TAG = "BaseFentazaSplash";

    private CreateDatabaseAsync _task = null;
    private boolean _timeElapsed = false;
    private boolean _isUpgrade = false;
    private TimerTask _timerTask = null;
    private TimerTask _timerTimeOutTask = null;
    Timer _timerTimeOut;
    Timer _timer;
    private int _iVersionApp;
    PreferenceExerciseManager pem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Set data to ad network.
        int sectionType = getResources().getInteger(getResources().getIdentifier("appID", "integer", getPackageName()));
        // Ad data is set only while getFbAppId returns null, so later creations in the same
        // process keep the first values.
        if (((FentazaBaseApp) getApplication()).getFbAppId() == null) {
            ((FentazaBaseApp) getApplication()).setAllInitData(getResources().getString(R.string.admobBannerNative),
                    getResources().getString(R.string.adMobAppId),
                    UtilsExercise.adsOfflineArray(sectionType),
                    UtilsExercise.adsUrlOfflineArray(sectionType),
                    getResources().getString(R.string.fbAppId));
        }

        com.fentaza.exercises.objects.PreferenceExerciseManager preferenceEmbarazoManager = new com.fentaza.exercises.objects.PreferenceExerciseManager(this);
        //Sync user
        pem = new PreferenceExerciseManager(getApplicationContext());
        CalendarPreference calendarPreference = new CalendarPreference(this);
        calendarPreference.checkItemToSync(this);

        _iVersionApp = 80;

        setText(getResources().getString(R.string.visitanosSplash));
        setImgSplash(getResources().getDrawable(R.drawable.splash_screen));

        setBackgroundSplash(getResources().getColor(R.color.colorPrimaryDark));

        //Check if has no ads year.
        pem.reviewNoAdsYear();

        // _task is null on a fresh instance, so a new database task starts each time this activity
        // is created.
        if (_task == null) {
            _task = new CreateDatabaseAsync();
            _task.execute();
        }

        _timer = new Timer();

        // If the database finishes at 800 ms, this run at 2000 ms sees isCreated true and opens
        // the main screen. If it finishes at 3500 ms, this run only sets _timeElapsed, and
        // onPostExecute opens the screen at that point.
        _timerTask = new TimerTask() {

            @Override
            public void run() {
                synchronized (Splash.this) {
                    if (_task != null && !isFinishing() && _task.isCreated()) {
                        openMainScreen();
                    } else {
                        _timeElapsed = true;
                    }
                }
            }
        };

        _timer.schedule(_timerTask, 2000);

        _timerTimeOut = new Timer();

        _timerTimeOutTask = new TimerTask() {
            @Override
            public void run() {
                if (_task != null && !isFinishing() && _task.isCreated()) {
                    openMainScreen();
                }
            }
        };


        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
        PreferenceExerciseManager preferenceManager = new PreferenceExerciseManager(getApplication());
        // Crashlytics gets the user id, email and name only when a Firebase UID is stored; a
        // missing email or name is sent as an empty string.
        if (preferenceManager.getFirebaseUID() != null) {
            Crashlytics.setUserIdentifier(preferenceManager.getFirebaseUID());
            Crashlytics.setUserEmail(sprefs.getString("email", ""));
            Crashlytics.setUserName(sprefs.getString("name", ""));
        }
        if (preferenceManager.isAuthenticated()) {
            if (LoginUtils.isInternetConnection(this)) {
                //Sync data
                if (preferenceManager.getFirebaseUID() != null) {
                    // The two sync routes below depend on whether the profile data was migrated;
                    // both require sign-in, a connection and a Firebase UID.
                    if (preferenceEmbarazoManager.getIsMigratedClientProfileData()) {


                        FirestoreManager firestoreManager = new FirestoreManager(this);
                        com.fentaza.exercises.objects.PreferenceExerciseManager preferenceExerciseManager = new com.fentaza.exercises.objects.PreferenceExerciseManager(this);

                        // There is one completion source per data type. A type already synced is
                        // resolved with true at once; otherwise FirestoreManager receives the
                        // source to complete.
                        TaskCompletionSource<Boolean> kicksTaskCompletionSource = new TaskCompletionSource<>();
                        Task<Boolean> kicksCompletedTask = kicksTaskCompletionSource.getTask();
                        TaskCompletionSource<Boolean> alarmsTaskCompletionSource = new TaskCompletionSource<>();
                        Task<Boolean> alarmsCompletedTask = alarmsTaskCompletionSource.getTask();
                        TaskCompletionSource<Boolean> photoTaskCompletionSource = new TaskCompletionSource<>();
                        Task<Boolean> photosCompletedTask = photoTaskCompletionSource.getTask();

                        if (!preferenceExerciseManager.getIsSyncKicks()) {
                            firestoreManager.saveUserKicks(kicksTaskCompletionSource);
                        } else {
                            kicksTaskCompletionSource.setResult(true);
                        }
                        if (!preferenceExerciseManager.getIsSyncAlarms()) {
                            firestoreManager.saveUserAlarms(alarmsTaskCompletionSource);
                        } else {
                            alarmsTaskCompletionSource.setResult(true);
                        }
                        if (!preferenceExerciseManager.getIsSyncPhotos()) {
                            firestoreManager.saveUserPhotos(photoTaskCompletionSource);
                        } else {
                            photoTaskCompletionSource.setResult(true);
                        }

                        List<Task<Boolean>> tasks = new ArrayList<>();
                        tasks.add(kicksCompletedTask);
                        tasks.add(alarmsCompletedTask);
                        tasks.add(photosCompletedTask);

                        // Tasks.whenAll finishes once all three tasks have finished, whether they
                        // succeed or fail. Only then is HomeActivity started, with flags that
                        // clear the existing task.
                        Tasks.whenAll(tasks).addOnCompleteListener(task -> startActivity(new Intent(Splash.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
                    } else if (!preferenceEmbarazoManager.getIsSyncKicks()
                            || !preferenceEmbarazoManager.getIsSyncAlarms()
                            || !preferenceEmbarazoManager.getIsSyncPhotos()) {


                        // On this route each unsynced type is saved with a fresh completion source
                        // that nothing waits on, and HomeActivity starts right away.
                        FirestoreManager firestoreManager = new FirestoreManager(this);

                        if (!preferenceEmbarazoManager.getIsSyncKicks()) {
                            firestoreManager.saveUserKicks(new TaskCompletionSource<Boolean>());
                        }
                        if (!preferenceEmbarazoManager.getIsSyncAlarms()) {
                            firestoreManager.saveUserAlarms(new TaskCompletionSource<Boolean>());
                        }
                        if (!preferenceEmbarazoManager.getIsSyncPhotos()) {
                            firestoreManager.saveUserPhotos(new TaskCompletionSource<Boolean>());
                        }
                        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }
            }
        }
        // super.onCreate runs last, after the splash text, image, background and sync work are set
        // up.
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts HomeActivity and finishes; reached from the timer thread or from onPostExecute.
     */
    private void openMainScreen() {
        startActivity(new Intent().setClass(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling both timers stops a pending two-second task from opening the main screen
        // after this activity is destroyed.
        if (_timer != null) {
            _timer.cancel();
        }
        if (_timerTimeOut != null) {
            _timerTimeOut.cancel();
        }
        super.onDestroy();
    }

    /**
     * Creates the app database off the main thread. bCreatedDatabase is set only in onPostExecute,
     * under the same lock the timer task uses, and isCreated lets the timer read it.
     */
    public class CreateDatabaseAsync extends AsyncTask<String, Void, Boolean> {

        private Boolean bCreatedDatabase = false;

        @Override
        protected void onPostExecute(Boolean result) {
            synchronized (Splash.this) {
                // If the timer already fired, this call opens the main screen; otherwise setting
                // bCreatedDatabase lets the timer do it.
                if (_timeElapsed && !isFinishing() && getApplicationContext() != null) {
                    openMainScreen();
                }
                bCreatedDatabase = true;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            DatabaseHelperExcel databaseHelper = new DatabaseHelperExcel(Splash.this, Utils.getVersionCode(Splash.this));

            try {
                databaseHelper.createDataBase();
            } catch (Exception e) {
                // Any failure while creating the database is rethrown as an Error, so
                // doInBackground never returns false.
                throw new Error("Error creando las rutas");
            }

            return true;
        }

        Boolean isCreated() {
            return bCreatedDatabase;
        }
    }
}

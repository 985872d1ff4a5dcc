/*
 * Runs an exercise screen that plays each exercise's animated image and, when launched with
 * POSITION -1, plays a whole routine as alternating rest and exercise countdowns. A Handler
 * reposts one Runnable about once a second. Each tick lowers lPauseTimeRemaining by 1000 and calls
 * doSoundsAndAnimations for the tick sound, spoken cues and circular progress. At zero, rest leads
 * into its exercise and each exercise leads into the next rest, until finalProcessRoutine shows
 * the closing dialogs. The routine comes from mRoutine when appID is 2 and from mRutina otherwise,
 * or a single mEjercicio is shown without a timer.
 */
package com.fentaza.exercises.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Movie;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivityInterstitialAdMob;

import com.fentaza.exercises.SoundUtil;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.model.AlarmPreference;
import com.fentaza.exercises.model.CalendarPreference;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.objects.CircularProgressBar;
import com.fentaza.exercises.objects.Exercise;
import com.fentaza.exercises.objects.ExerciseRoutine;
import com.fentaza.exercises.objects.GifView;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.objects.Routine;
import com.fentaza.fentaza_exercises_lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import util.Utils;

/**
 * Calls loadAd, SetAdUnitId, loadAdInterstitial and showInterstitial as inherited members of the
 * ad base activity. The three countdown runnables share the timer fields below, so only one
 * countdown may be scheduled at a time. timerIniciado is the guard: both start methods return at
 * once while it is true.
 */
public class NewBaseExerciseDetail extends BaseActivityInterstitialAdMob {
    private static final String TAG = "NewBaseExerciseDetail";
    Toolbar mToolbar;
    RelativeLayout mBottomBar;
    GifView mGifView;
    /**
     * The single pending countdown step. Every stop path removes it from the handler and nulls it,
     * and cancelTimers only resets the buttons when it is still non-null.
     */
    Runnable runnable;
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * every tick runs on the UI thread and may touch views directly.
     */
    Handler handler = new Handler();
    ImageButton btnWatch, btnNext;
    private ImageButton btnPrevious;
    TextView txtSubTitle;
    AppCompatTextView txtMessageBottom;
    private CircularProgressBar mCircularProgress;
    private ProgressBar mProgressTotal;
    private TextView mCounterTotal;
    private ImageButton soundBtn;
    private ImageButton ttsBtn;
    private SoundUtil soundUtil;
    //Control
    private boolean bTTSEnabled = false;
    /**
     * Created in initRoutine. It is usable only after its init callback sets bTTSEnabled, and
     * every speak call checks that flag first except where noted.
     */
    private TextToSpeech tts = null;
    /**
     * True while a countdown runnable is scheduled. startTimers and startTimersWithRest do nothing
     * while it is set, so callers stop the running timer before starting another.
     */
    private boolean timerIniciado = false;
    /**
     * Milliseconds left in the current countdown, rest or exercise. Pausing keeps it, so the play
     * button and dialog cancel buttons can restart from here. A value of 0 means nothing to
     * resume.
     */
    private long lPauseTimeRemaining = 0;
    /**
     * Marks that the running or paused countdown is a rest. startTimers uses it to resume a paused
     * rest with its rest branch instead of the exercise branch.
     */
    private boolean bIsInRest = false;
    /**
     * Last second passed to doSoundsAndAnimations, so a second is never cued twice. It is not
     * reset between countdowns: the final tick of each leaves it at 0, and it starts at -1 so the
     * first tick always cues.
     */
    private int iLastSecond = -1;
    /**
     * Exercise duration to run once the current rest ends. startTimersWithRest stores it so that a
     * rest paused and resumed through startTimers can still chain into the right exercise.
     */
    private long lTimeForExerciseRest = 0;
    /**
     * Set in init only for an mRutina whose name is neither the warm-up nor the stretch title. It
     * selects the spoken countdown in doSoundsAndAnimations and the summary dialog in
     * finalProcessRoutine.
     */
    private boolean bIsRoutine = false;
    /**
     * Name of the loaded exercise, inserted in place of XXX in the preparation phrases. It is set
     * by loadExerciseFromRoutine and loadExercise, so loading must come before a rest starts.
     */
    private String sCurrentExerciseTTS = "";
    /**
     * Whether the loaded exercise asks for a side change. doSoundsAndAnimations clears it after
     * the one prompt, so each loaded exercise prompts at most once.
     */
    private boolean bChangeSide = false;
    private String changeText;
    /**
     * Second at which the side-change prompt fires: half the exercise duration in seconds, set on
     * each load.
     */
    private int iTimeChange = -1;
    //Ads
    private boolean bLoadInterstitial = false;
    /**
     * Set when the final dialog of a routine or warm-up is shown. The TTS init callback checks it
     * before auto-starting the first countdown.
     */
    private boolean interstitialFinish = false;
    private boolean isPremium = false;
    /**
     * Set when the routine title equals the warm-up title. It enables the spoken countdown in
     * doSoundsAndAnimations and picks the warm-up branch of finalProcessRoutine.
     */
    private boolean bIsWarmUp = false;
    /**
     * From the SHOW_DIALOG_FINAL extra, default true. When false, finalProcessRoutine just
     * finishes the activity.
     */
    private boolean showDialogFinal = true;

    /**
     * Raw POSITION extra. -1 selects player mode, which runs timers from index 0; any other value
     * shows that index with the player controls hidden.
     */
    private int pos;
    private String mDescription;
    private Rutina mRutina;
    private Routine mRoutine;
    private Ejercicio mEjercicio;
    /**
     * Index of the exercise currently loaded. It moves with goNext, goPrevious and timer
     * completion, and Repeat resets it to 0.
     */
    private int position;
    /**
     * Scheduled time of the next tick. It is advanced by exactly 1000 each tick rather than
     * reread, so delays in running one tick shorten the next wait instead of piling up.
     */
    private long timeMillis;
    /**
     * Delay before the next tick, computed each tick as 1000 minus how late this tick ran.
     */
    private long currentTime;
    private SharedPreferences settings;
    private AlarmPreference mAlarmPreference;
    /**
     * Counts ticks in all countdowns, rest included. Each tick adds 1, and the end step of
     * startTimers adds one more, so a 30000 ms exercise adds 31. The summary and Training records
     * treat it as seconds.
     */
    private int durationResume;
    /**
     * Exercises whose countdown ran out in startTimers' exercise branch. Skipping with goNext does
     * not count.
     */
    private int numExercisesResume;
    /**
     * From the OWN_ROUTINE extra. In addCalendarExercise it makes the Training use mRutina's uuid
     * even when bIsRoutine is false.
     */
    private boolean mOwnRoutine;
    private PreferenceExerciseManager preferenceExerciseManager;
    /**
     * Selects both the model and the variant behaviour. 2 reads mRoutine and its lists; 1 records
     * a Training when a routine ends; 3 speaks and shows per-exercise start and change-side texts.
     * init reads it, so it must be set before onCreate.
     */
    private int appID;
    private String admobInterstitial;
    private Class<?> _homeClass;
    private Class<?> _AlarmClass;
    private Class<?> _activityFragmentClass;

    /**
     * Target of the home intents in finalProcessRoutine and showAssignAlarm; it must be set before
     * those buttons are pressed.
     */
    public void setHomeClass(Class<?> _homeClass) {
        this._homeClass = _homeClass;
    }

    /**
     * Target of the alarm-creation intents in showAssignAlarm.
     */
    public void setAlarmClass(Class<?> _AlarmClass) {
        this._AlarmClass = _AlarmClass;
    }

    /**
     * Target of the Stretch and Workouts buttons in finalProcessRoutine, which pass TITLE and a
     * TYPE extra.
     */
    public void setActivityFragmentClass(Class<?> _activityFragmentClass) {
        this._activityFragmentClass = _activityFragmentClass;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    /**
     * Ad unit id passed to SetAdUnitId in init; it must be set before onCreate.
     */
    public void setAdmobInterstitial(String id) {
        admobInterstitial = id;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sound helper exists with its tick muted before super.onCreate runs, and bTTSEnabled
        // stays false until the TTS engine reports ready.
        soundUtil = new SoundUtil(this);
        bTTSEnabled = false;
        soundUtil.setTickEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_exercises);
        preferenceExerciseManager = new PreferenceExerciseManager(getBaseContext());
        // settings must be assigned before init, which reads the tick and TTS preferences right
        // away.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        init();
    }

    /**
     * Binds views and reads the launch extras to choose player, browse or single-exercise mode. It
     * loads the first exercise, sets up ads, and last of all creates the TTS engine, whose
     * callback starts the first countdown once views and data are ready.
     */
    private void init() {
        //Toolbar
        mToolbar = findViewById(R.id.toolbarLollipop);
        //Buttons
        btnNext = findViewById(R.id.btnNext);
        // Next, play/pause, previous and the two toggles call the same methods as the menu and
        // timers, so they share the timer state.
        btnNext.setOnClickListener(view -> goNext());
        //MessageButtom
        txtMessageBottom = findViewById(R.id.txtMessageBottom);
        //Text
        txtSubTitle = findViewById(R.id.txtSubTitle);
        //ButtonsBack
        btnWatch = findViewById(R.id.btnWatch);
        btnWatch.setOnClickListener(view -> startPause());
        btnPrevious = findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(view -> goPrevious());
        soundBtn = findViewById(R.id.soundBtn);
        soundBtn.setOnClickListener(view -> activateSound());
        // Both preferences default to true, so a fresh install shows sound and voice on. The icons
        // mirror the stored value; the actual tick state is set in initRoutine and onResume.
        if (settings.getBoolean("tick_routine", true)) {
            soundBtn.setImageResource(R.drawable.ic_volume_on);
        } else {
            soundBtn.setImageResource(R.drawable.ic_volume_off);
        }
        ttsBtn = findViewById(R.id.ttsBtn);
        ttsBtn.setOnClickListener(view -> activateTTS());
        if (settings.getBoolean("tts_routine", true)) {
            ttsBtn.setImageResource(R.drawable.ic_voice_on);
        } else {
            ttsBtn.setImageResource(R.drawable.ic_voice_off);
        }
        //Layout
        mBottomBar = findViewById(R.id.bottomBar);
        mGifView = findViewById(R.id.gifView);
        mCircularProgress = findViewById(R.id.circularProgress);
        // Width 10 is passed straight to the custom progress view. Its max is reset before every
        // countdown to that countdown's length in seconds.
        mCircularProgress.setProgressColor(getResources().getColor(R.color.colorAccent));
        mCircularProgress.setProgressWidth(10);
        mProgressTotal = findViewById(R.id.progressTotal);
        mCounterTotal = findViewById(R.id.counterTotal);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAlarmPreference = new AlarmPreference(this);
        //DefaultState
        txtMessageBottom.setVisibility(View.GONE);
        //Extra Intental
        if (appID == 2) {
            // The same ROUTINE extra is read as one of two Parcelable types, so the caller must
            // put the type that matches appID. Later code branching on appID == 2 relies on
            // mRoutine being the one filled.
            this.mRoutine = getIntent().getParcelableExtra("ROUTINE");
        } else {
            this.mRutina = getIntent().getParcelableExtra("ROUTINE");
        }
        mEjercicio = (Ejercicio) getIntent().getSerializableExtra("EXERCISE");
        // Without a POSITION extra the screen opens in browse mode at index 0, not in player mode.
        this.pos = getIntent().getIntExtra("POSITION", 0);
        this.mOwnRoutine = getIntent().getBooleanExtra("OWN_ROUTINE", false);
        this.showDialogFinal = getIntent().getBooleanExtra("SHOW_DIALOG_FINAL", true);
        // Player mode starts at the first exercise with the bottom controls visible. It keeps the
        // screen on for the whole run.
        if (this.pos == -1) {
            position = 0;
            mBottomBar.setVisibility(View.VISIBLE);
            //Bloqueo de pantalla
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Browse mode shows the exercise at pos with every timer control and counter hidden.
            // No countdown is started here, because initRoutine only starts one when pos is -1.
            String title = getIntent().getStringExtra("TITLE");
            getSupportActionBar().setTitle(title);
            position = pos;
            mBottomBar.setVisibility(View.GONE);
            mCircularProgress.setVisibility(View.GONE);
            soundBtn.setVisibility(View.GONE);
            ttsBtn.setVisibility(View.GONE);
            mProgressTotal.setVisibility(View.GONE);
            mCounterTotal.setVisibility(View.GONE);
        }
        // A non-empty TITLE extra wins; otherwise the workouts title is used. The routine branches
        // below then override the toolbar title with the routine's own title.
        if (getIntent().getStringExtra("TITLE") != null &&
                !getIntent().getStringExtra("TITLE").isEmpty()) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
        } else {
            getSupportActionBar().setTitle(getString(R.string.title_workouts));
        }
        if (mRoutine != null) {
            String title = mRoutine.getTitle();
            // Warm-up is recognised only by exact equality with the localized warm-up title. For
            // mRoutine bIsRoutine is never set, so appID 2 never reaches the summary dialog.
            if (title.equals(getString(R.string.title_section_warmup))) {
                bIsWarmUp = true;
            }
            mToolbar.setTitle(title);
            // Loading fills sCurrentExerciseTTS, the counters and the image for index 0 before any
            // countdown or spoken cue uses them.
            loadExerciseFromRoutine(position);

            if (this.pos == -1) {
                // The animation stays paused until the TTS init callback starts the first
                // countdown.
                mGifView.setPaused(true);
            }
        } else if (mRutina != null) {
            String title = mRutina.getName();
            // Any title other than warm-up and stretch counts as a workout routine; the stretch
            // title leaves both flags false.
            if (title.compareTo(getString(R.string.title_section_warmup)) != 0 &&
                    title.compareTo(getString(R.string.title_stretch)) != 0
            ) {
                bIsRoutine = true;
            } else if (title.compareTo(getString(R.string.title_section_warmup)) == 0) {
                bIsWarmUp = true;
            }
            mToolbar.setTitle(title);
            loadExerciseFromRoutine(position);
            if (this.pos == -1) {
                mGifView.setPaused(true);
            }
        } else if (mEjercicio != null) {
            // A single exercise gets its name, description and image but no timer: all countdown
            // starts need mRutina or mRoutine.
            txtSubTitle.setText(mEjercicio.getName());
            mDescription = mEjercicio.getDescription();
            loadExercise();
        }

        /*Premium*/
        if (preferenceExerciseManager.getPremium() || preferenceExerciseManager.getPremiumFirebase()) {
            // Premium users get no banner and no interstitial. Either preference flag is enough.
            isPremium = true;
        } else {
            // Free users get a banner in lytFrgMain and an interstitial preloaded with the
            // configured ad unit id.
            loadAd((ViewGroup) findViewById(R.id.lytFrgMain));
            SetAdUnitId(admobInterstitial);

            if (!bLoadInterstitial) {
                loadAdInterstitial(this);
            }
        }
        // Set for premium users too. finalProcessRoutine acts only while this is true, so it also
        // enables the end-of-routine dialogs once.
        bLoadInterstitial = true;
        //Need initialize ttsListener
        initRoutine();
    }

    @Override
    public void onBackPressed() {
        // Stops the timer inline but keeps lPauseTimeRemaining and bIsInRest, so the dialog's
        // Cancel can resume where it stopped.
        if (timerIniciado) {
            soundUtil.releaseSoundPool();
            mGifView.setPaused(true);
            handler.removeCallbacks(runnable);
            runnable = null;
            timerIniciado = false;
            btnWatch.setImageResource(R.drawable.btn_play);
        }
        // Player mode for apps other than 2 asks before leaving. Confirming finishes the activity
        // without the summary or Training record.
        if (this.pos == -1 && appID != 2) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.exercise_returnRoutines)
                    .setPositiveButton(R.string.exercise_returnAlert, (dialog, which) -> finish())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        if(lPauseTimeRemaining > 0){
                            if(!bIsInRest){mGifView.setPaused(false);}
                            // Resumes one second shorter than stored: with 20000 ms left, the
                            // immediate first tick lowers 19000 to 18000 and shows 18. Only the
                            // play button resumes from the full stored value.
                            startTimers(NewBaseExerciseDetail.this, lPauseTimeRemaining - 1000);
                        }
                    })
                    .setCancelable(false).show();
        } else if (appID == 2 && this.pos == -1) {
            // Player mode for appID 2 offers to end the routine instead, going through
            // finalProcessRoutine and its result handling.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.exercise_finishRoutine)
                    .setPositiveButton(R.string.exercise_finish, (dialog, which) -> finalProcessRoutine())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        if(lPauseTimeRemaining > 0){
                            if(!bIsInRest){mGifView.setPaused(false);}
                            startTimers(NewBaseExerciseDetail.this, lPauseTimeRemaining - 1000);
                        }
                    })
                    .setCancelable(false).show();
        } else {
            // Browse and single-exercise modes leave normally.
            super.onBackPressed();
        }
    }

    /**
     * Flips the stored tick preference and the SoundUtil tick flag together, then asks SoundUtil
     * to check its pool against the new state. commit writes synchronously, so onResume reads the
     * new value.
     */
    public void activateSound() {
        SharedPreferences.Editor editor = settings.edit();
        if (settings.getBoolean("tick_routine", true)) {
            soundUtil.setTickEnabled(false);
            soundBtn.setImageResource(R.drawable.ic_volume_off);
            editor.putBoolean("tick_routine", false);
        } else {
            soundUtil.setTickEnabled(true);
            soundBtn.setImageResource(R.drawable.ic_volume_on);
            editor.putBoolean("tick_routine", true);
        }
        soundUtil.verifySoundPool(this);
        editor.commit();
    }

    /**
     * Only the preference changes here. Every speak call rereads tts_routine, so the next cue
     * already follows the new setting.
     */
    public void activateTTS() {
        SharedPreferences.Editor editor = settings.edit();
        if (settings.getBoolean("tts_routine", true)) {
            ttsBtn.setImageResource(R.drawable.ic_voice_off);
            editor.putBoolean("tts_routine", false);
        } else {
            ttsBtn.setImageResource(R.drawable.ic_voice_on);
            editor.putBoolean("tts_routine", true);
        }
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Player mode for either routine model gets the routine menu, which holds action_next.
        // Browse and single-exercise modes get the exercise menu.
        if (mRutina != null || mRoutine != null) {
            if (pos != -1) {
                getMenuInflater().inflate(R.menu.exercise, menu);
            } else {
                getMenuInflater().inflate(R.menu.routine, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.exercise, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stops the timer, then asks whether to end the whole routine. Cancel resumes with the
        // same one-second-shorter restart as onBackPressed.
        if (item.getItemId() == R.id.action_next) {
            if (timerIniciado) {
                soundUtil.releaseSoundPool();
                mGifView.setPaused(true);
                handler.removeCallbacks(runnable);
                runnable = null;
                timerIniciado = false;
                btnWatch.setImageResource(R.drawable.btn_play);
            }
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.exercise_finishRoutine)
                    .setPositiveButton(R.string.exercise_finish, (dialog, which) -> finalProcessRoutine())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        if(lPauseTimeRemaining > 0){
                            if(!bIsInRest){mGifView.setPaused(false);}
                            startTimers(NewBaseExerciseDetail.this, lPauseTimeRemaining - 1000);
                        }
                    })
                    .setCancelable(false).show();
        } else if (item.getItemId() == android.R.id.home) {
            // appID 2 reports RESULT_CANCELED before the back handling, which may later replace it
            // with RESULT_OK in the warm-up branch of finalProcessRoutine.
            if (appID == 2) {
                setResult(RESULT_CANCELED);
            }
            onBackPressed();
        } else if (item.getItemId() == R.id.action_info) {
            // The info dialog pauses a running timer while the description is read. Ok resumes it
            // only when there is time left to resume.
            if (mDescription != null) {
                if (timerIniciado) {
                    soundUtil.releaseSoundPool();
                    mGifView.setPaused(true);
                    handler.removeCallbacks(runnable);
                    runnable = null;
                    timerIniciado = false;
                    btnWatch.setImageResource(R.drawable.btn_play);
                }
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle(R.string.ic_action_info)
                        .setMessage(mDescription)
                        .setPositiveButton("Ok", (dialog, which) -> {
                            if(lPauseTimeRemaining > 0){
                                if(!bIsInRest){mGifView.setPaused(false);}
                                startTimers(NewBaseExerciseDetail.this, lPauseTimeRemaining - 1000);
                            }
                        })
                        .create().show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the tick back on after a return to the screen when the preference allows. The
        // countdown is not restarted; onPause left it stopped for the play button to resume.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tick_routine", true)) {
            soundUtil.setTickEnabled(true);
            soundUtil.verifySoundPool(this);
        }
    }

    /**
     * Turns on ticks per the preference and creates the TTS engine. The first countdown in player
     * mode starts only from the engine's callback and only when it reports SUCCESS.
     */
    public void initRoutine() {
        if (settings.getBoolean("tick_routine", true)) {
            soundUtil.setTickEnabled(true);
            soundUtil.verifySoundPool(this);
        }
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                Locale loc = Locale.getDefault();
                int result = tts.setLanguage(loc);
                // The engine counts as usable unless the default locale's data is missing or
                // unsupported. The routine start below runs either way, just without speech when
                // this is false.
                if (!(result == TextToSpeech.LANG_MISSING_DATA) && !(result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                    bTTSEnabled = true;
                }
                // Auto-start in player mode for the mRutina model. If rest is positive the routine
                // opens with a rest before exercise 0; otherwise exercise 0 starts directly.
                if (mRutina != null && pos == -1 && !interstitialFinish) {
                    if (mRutina.getRest() > 0) {
                        mCircularProgress.setMax(mRutina.getRest() / 1000);
                        startTimersWithRest(NewBaseExerciseDetail.this, mRutina.getRest(),
                                mRutina.getExerciseRutinas().get(position).getDuration());
                    } else {
                        // appID 3 announces the exercise's own start text, falling back to
                        // sDoExercise when it is empty. The text is shown on screen even when
                        // speech is off.
                        if (appID == 3) {
                            String startTxt = mRutina.getEjercicios().get(position).getStartTxt();
                            if (bTTSEnabled && settings.getBoolean("tts_routine", true)) {
                                tts.speak(startTxt.isEmpty() ?
                                        getString(R.string.sDoExercise) : startTxt, TextToSpeech.QUEUE_FLUSH, null);
                            }
                            showMessage(NewBaseExerciseDetail.this, startTxt.isEmpty() ?
                                    getString(R.string.sDoExercise) : startTxt);
                        }
                        mGifView.setPaused(false);
                        mCircularProgress.setMax(mRutina.getExerciseRutinas().get(position).getDuration() / 1000);
                        startTimers(NewBaseExerciseDetail.this, mRutina.getExerciseRutinas().get(position).getDuration());
                    }
                }
                // Same auto-start for the mRoutine model, whose exercise lengths come from
                // getExercisesRoutine().get(position).getTiempo().
                if (mRoutine != null && pos == -1 && !interstitialFinish) {
                    if (mRoutine.getRest() > 0) {
                        mCircularProgress.setMax(mRoutine.getRest() / 1000);
                        startTimersWithRest(NewBaseExerciseDetail.this, mRoutine.getRest(),
                                mRoutine.getExercisesRoutine().get(position).getTiempo());
                    } else {
                        if (appID == 3) {
                            String startTxt = mRoutine.getExercises().get(position).getStartTxt();
                            if (bTTSEnabled && settings.getBoolean("tts_routine", true)) {
                                tts.speak(startTxt.isEmpty() ?
                                        getString(R.string.sDoExercise) : startTxt, TextToSpeech.QUEUE_FLUSH, null);
                            }
                            showMessage(NewBaseExerciseDetail.this, startTxt.isEmpty() ?
                                    getString(R.string.sDoExercise) : startTxt);
                        }
                        mGifView.setPaused(false);
                        mCircularProgress.setMax((int) (mRoutine.getExercisesRoutine().get(position).getTiempo() / 1000));
                        startTimers(NewBaseExerciseDetail.this,
                                mRoutine.getExercisesRoutine().get(position).getTiempo());
                    }
                }
            }
        });

    }

    @Override
    public void onPause() {
        // Leaving the screen stops any countdown with the play icon showing. lPauseTimeRemaining
        // survives, so the play button can resume after return.
        mGifView.setPaused(true);
        cancelTimers(true);
        timerIniciado = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The engine is stopped and shut down before the timer is cleared, so no queued utterance
        // continues after the activity is gone.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        cancelTimers(true);
        super.onDestroy();
    }

    /**
     * Play/pause toggle. Pausing removes the pending tick and freezes the animation; resuming
     * restarts from the stored remainder, in rest or exercise mode according to bIsInRest.
     */
    public void startPause() {
        if (timerIniciado) {
            soundUtil.releaseSoundPool();
            mGifView.setPaused(true);
            handler.removeCallbacks(runnable);
            runnable = null;
            timerIniciado = false;
            btnWatch.setImageResource(R.drawable.btn_play);
            btnWatch.setContentDescription(getString(R.string.talkback_button_pause_on));
        } else {
            // Nothing resumes when no time is stored, as after a countdown ends or before any
            // started. The animation is unpaused only for an exercise, because a rest shows a
            // frozen image.
            if(lPauseTimeRemaining > 0){
                if(!bIsInRest){
                    mGifView.setPaused(false);
                    btnWatch.setContentDescription(getString(R.string.talkback_button_pause_off));
                }
                startTimers(NewBaseExerciseDetail.this, lPauseTimeRemaining);
            }
        }
    }

    /**
     * Stops the scheduled countdown and releases the sound pool. bRestart only chooses the button
     * icon: play for a real stop, pause when the caller starts another countdown at once. With no
     * runnable pending, only the pool is released.
     */
    private void cancelTimers(boolean bRestart) {
        soundUtil.releaseSoundPool();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
            timerIniciado = false;
            if (bRestart) {
                btnWatch.setImageResource(R.drawable.btn_play);
            } else {
                btnWatch.setImageResource(R.drawable.btn_pause);
            }
        }
    }

    /**
     * Counts down duration ms one tick per second. Ticks stop only when the remainder is exactly
     * 0, so durations must be whole multiples of 1000. The first tick runs at once through
     * handler.post, so 30000 ms shows 29 first and ends after 30 decrements.
     */
    private void startTimers(final Context context, long duration) {
        if (!timerIniciado) {
            timerIniciado = true;
            // Rest branch: used only when a paused rest is resumed. At zero it chains into the
            // stored exercise length, like startTimersWithRest does.
            if(bIsInRest){
                timeMillis = System.currentTimeMillis();
                lPauseTimeRemaining = duration;
                soundUtil.verifySoundPool(context);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(lPauseTimeRemaining != 0) {
                            int second;
                            lPauseTimeRemaining -= 1000;
                            second = (int) (lPauseTimeRemaining / 1000);
                            durationResume += 1;
                            // Drift correction: if this tick ran 15 ms after its slot, the next
                            // waits 985 ms. timeMillis moves to the following slot regardless of
                            // lateness.
                            currentTime = 1000 - (System.currentTimeMillis() - timeMillis);
                            timeMillis = timeMillis + 1000;
                            if (iLastSecond != second) {
                                doSoundsAndAnimations(context, second);
                                iLastSecond = second;
                            }
                            handler.postDelayed(this, currentTime);
                        }else{
                            // The rest is over. The exercise counter and start text are refreshed
                            // only when the engine is ready, and speech also needs tts_routine.
                            timerIniciado = false;
                            bIsInRest = false;
                            durationResume += 1;
                            if(bTTSEnabled){
                                if (appID == 3) {
                                    mCounterTotal.setText((position + 1) + "/" + mRutina.getEjercicios().size());
                                    mProgressTotal.setMax(mRutina.getEjercicios().size());
                                    mProgressTotal.setProgress(position + 1);
                                    if(settings.getBoolean("tts_routine", true)){
                                        tts.speak(mRutina.getEjercicios().get(position).getStartTxt(),
                                                TextToSpeech.QUEUE_FLUSH, null);
                                    }
                                    showMessage(context,mRutina.getEjercicios().get(position).getStartTxt());
                                } else if (appID == 2) {
                                    mCounterTotal.setText((position + 1) + "/" + mRoutine.getExercises().size());
                                    mProgressTotal.setMax(mRoutine.getExercises().size());
                                    mProgressTotal.setProgress(position + 1);
                                    if(settings.getBoolean("tts_routine", true)){
                                        tts.speak(mRoutine.getExercises().get(position).getStartTxt(),
                                                TextToSpeech.QUEUE_FLUSH, null);
                                    }
                                    showMessage(context,mRoutine.getExercises().get(position).getStartTxt());
                                } else {
                                    if(settings.getBoolean("tts_routine", true)) {
                                        tts.speak(context.getResources().getString(R.string.sDoExercise),
                                                TextToSpeech.QUEUE_FLUSH, null);
                                    }
                                    showMessage(context,context.getResources().getString(R.string.sDoExercise));
                                }
                            }
                            handler.removeCallbacks(runnable);
                            runnable = null;
                            lPauseTimeRemaining = 0;
                            btnWatch.setImageResource(R.drawable.btn_pause);
                            //End
                            if (lTimeForExerciseRest > 0) {
                                // A zero-length exercise keeps the animation frozen; startTimers
                                // with 0 then ends immediately and advances.
                                mGifView.setPaused(false);
                            }
                            mCircularProgress.setMax((int) (lTimeForExerciseRest / 1000));
                            // timerIniciado was cleared above, so this nested start is not
                            // rejected by its own guard.
                            startTimers(context, lTimeForExerciseRest);
                        }
                    }
                };
                handler.post(runnable);
            }else{
                // Exercise branch. The circular progress is preset to the full length in seconds
                // before the first tick lowers it.
                timeMillis = System.currentTimeMillis();
                soundUtil.verifySoundPool(context);
                mCircularProgress.setProgress((int) (duration / 1000));
                lPauseTimeRemaining = duration;
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(lPauseTimeRemaining != 0) {
                            int second;
                            lPauseTimeRemaining -= 1000;
                            second = (int) (lPauseTimeRemaining / 1000);
                            durationResume += 1;
                            currentTime = 1000 - (System.currentTimeMillis() - timeMillis);
                            timeMillis = timeMillis + 1000;
                            if (iLastSecond != second) {
                                doSoundsAndAnimations(context, second);
                                iLastSecond = second;
                            }
                            handler.postDelayed(this, currentTime);
                        }else{
                            // Exercise finished: counts it and either moves on or ends the
                            // routine.
                            timerIniciado = false;
                            durationResume += 1;
                            lPauseTimeRemaining = 0;
                            numExercisesResume += 1;
                            btnWatch.setImageResource(R.drawable.btn_pause);
                            // The bound comes from getEjercicios() but the next length from
                            // getExerciseRutinas(), so both lists must hold the same exercises in
                            // the same order. The same holds for getExercises() and
                            // getExercisesRoutine() below.
                            if (mRutina != null && position < mRutina.getEjercicios().size() - 1) {
                                position += 1;
                                loadExerciseFromRoutine(position);
                                // cancelTimers clears the pending runnable and timerIniciado so
                                // the rest start below is accepted. Loading first sets the name
                                // spoken in the preparation cue.
                                cancelTimers(false);
                                //start Rest
                                mCircularProgress.setMax(mRutina.getRest() / 1000);
                                startTimersWithRest(getApplicationContext(),
                                        mRutina.getRest(),
                                        mRutina.getExerciseRutinas().get(position).getDuration());
                            } else if (mRoutine != null && position < mRoutine.getExercises().size() - 1) {
                                position += 1;
                                loadExerciseFromRoutine(position);
                                cancelTimers(false);
                                //start Rest
                                mCircularProgress.setMax(mRoutine.getRest() / 1000);
                                startTimersWithRest(getApplicationContext(),
                                        mRoutine.getRest(), mRoutine.getExercisesRoutine().get(position).getTiempo());
                            } else {
                                // Only appID 1 records a Training when a routine ends on its own,
                                // before the closing dialogs.
                                if (appID == 1) {
                                    addCalendarExercise();
                                }
                                finalProcessRoutine();
                            }
                        }
                    }
                };
                handler.post(runnable);
            }
        }
    }

    /**
     * Starts a rest of duration ms, then the exercise of durationExercise ms. A rest of 0 still
     * shows the rest message and speaks the cue, but its first tick finds 0 and starts the
     * exercise at once.
     */
    private void startTimersWithRest(final Context context, long duration, final long durationExercise) {
        if (!timerIniciado) {
            bIsInRest = true;
            mGifView.setPaused(true);
            // Saved so a pause and resume of this rest through startTimers still knows what
            // follows.
            lTimeForExerciseRest = durationExercise;
            // Rests of 10 s or more speak a preparation phrase in workout routines and the
            // exercise phrase otherwise. Shorter rests speak only outside workout routines. For
            // example, a 5000 ms rest in a workout routine stays silent here.
            if(duration >= 10*1000 && bTTSEnabled){
                if(bIsRoutine) {
                    if (settings.getBoolean("tts_routine", true)) {
                        String sTxtPreparation = context.getResources().getString(R.string.sPreparation);
                        sTxtPreparation = sTxtPreparation.replace("XXX", sCurrentExerciseTTS);
                        tts.speak(sTxtPreparation, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }else{
                    //if is a simple exercise
                    if (settings.getBoolean("tts_routine", true)) {
                        String sTxt = context.getResources().getString(R.string.sRoutineExercise);
                        sTxt = sTxt.replace("XXX", sCurrentExerciseTTS);
                        tts.speak(sTxt, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }else{
                if(!bIsRoutine && bTTSEnabled && settings.getBoolean("tts_routine", true)){
                    String  sTxt = context.getResources().getString(R.string.sRoutineExercise);
                    sTxt = sTxt.replace("XXX",sCurrentExerciseTTS);
                    tts.speak(sTxt, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
            timerIniciado = true;
            // The rest message is always shown, independent of speech settings.
            showMessage(context, context.getResources().getString(R.string.sRest));
            soundUtil.verifySoundPool(context);
            lPauseTimeRemaining = duration;
            timeMillis = System.currentTimeMillis();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if(lPauseTimeRemaining != 0) {
                        int second;
                        lPauseTimeRemaining -= 1000;
                        second = (int) (lPauseTimeRemaining / 1000);
                        durationResume += 1;
                        currentTime = 1000 - (System.currentTimeMillis() - timeMillis);
                        timeMillis = timeMillis + 1000;
                        if (iLastSecond != second) {
                            doSoundsAndAnimations(context, second);
                            iLastSecond = second;
                        }
                        handler.postDelayed(this, currentTime);
                    }else{
                        // Rest over: refreshes the counter for appIDs 2 and 3, announces the start
                        // text or sDoExercise, unpauses the animation and starts the exercise
                        // countdown.
                        timerIniciado = false;
                        bIsInRest = false;
                        if (appID == 3) {
                            mCounterTotal.setText((position + 1) + "/" + mRutina.getEjercicios().size());
                            mProgressTotal.setMax(mRutina.getEjercicios().size());
                            mProgressTotal.setProgress(position + 1);
                            //Start text
                            String readText = mRutina.getEjercicios().get(position).getStartTxt();
                            if (bTTSEnabled && settings.getBoolean("tts_routine", true)) {
                                tts.speak(readText.isEmpty() ?
                                        getString(R.string.sDoExercise) : readText, TextToSpeech.QUEUE_FLUSH, null);
                            }
                            showMessage(NewBaseExerciseDetail.this, readText.isEmpty() ?
                                    getString(R.string.sDoExercise) : readText);
                        } else if (appID == 2) {
                            mCounterTotal.setText((position + 1) + "/" + mRoutine.getExercises().size());
                            mProgressTotal.setMax(mRoutine.getExercises().size());
                            mProgressTotal.setProgress(position + 1);
                            //Start text
                            String readText = mRoutine.getExercises().get(position).getStartTxt();
                            if (bTTSEnabled && settings.getBoolean("tts_routine", true)) {
                                tts.speak(readText.isEmpty() ?
                                        getString(R.string.sDoExercise) : readText, TextToSpeech.QUEUE_FLUSH, null);
                            }
                            showMessage(NewBaseExerciseDetail.this, readText.isEmpty() ?
                                    getString(R.string.sDoExercise) : readText);
                        } else {
                            //default text
                            if (bTTSEnabled && settings.getBoolean("tts_routine", true)) {
                                tts.speak(context.getResources().getString(R.string.sDoExercise),
                                        TextToSpeech.QUEUE_FLUSH, null);
                            }
                            showMessage(context, context.getResources().getString(R.string.sDoExercise));
                        }
                        mGifView.setPaused(false);
                        handler.removeCallbacks(runnable);
                        runnable = null;
                        lPauseTimeRemaining = 0;
                        btnWatch.setImageResource(R.drawable.btn_pause);
                        // The max is left unchanged for a zero-length exercise, whose countdown
                        // ends on its first tick.
                        if (durationExercise > 0) {
                            mCircularProgress.setMax((int) (durationExercise / 1000));
                        }
                        // Safe to start here because timerIniciado was cleared at the top of this
                        // branch.
                        startTimers(context, durationExercise);
                    }
                }
            };
            handler.post(runnable);
        }
    }

    /**
     * Runs once per new second of any countdown. Speech cues go first, then the tick sound,
     * progress update and pause icon, which happen on every call whatever the speech settings.
     */
    private void doSoundsAndAnimations(final Context context, final int second) {
        //Looking and reading info
        if (bTTSEnabled && (bIsRoutine || bIsWarmUp)) {
            //Time left
            if (second <= 5 && second > 0) {
                // With TTS ready in a workout or warm-up, the last five seconds are spoken, as 5
                // down to 1.
                if (settings.getBoolean("tts_routine", true)) {
                    tts.speak(Integer.toString(second), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
            //Only mod 20
            if (second % 20 == 0 && second > 0) {
                // Every 20 s a remaining-time phrase is spoken: at second 40 XXX becomes "40".
                // Multiples of 20 never overlap the 5..1 range.
                if (settings.getBoolean("tts_routine", true)) {
                    String sTxt = context.getResources().getString(R.string.sSecondsLeft);
                    sTxt = sTxt.replace("XXX", Integer.toString(second));
                    tts.speak(sTxt, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
            //Check if need change side
            if (appID == 3 && bChangeSide && !bIsInRest) {
                // appID 3 prompts a side change once, on the first exercise tick at or below
                // iTimeChange. For a 30000 ms exercise that is second 15. Both the speech and the
                // message need tts_routine here.
                if (second <= iTimeChange && second > 0) {
                    bChangeSide = false;
                    if (bTTSEnabled && settings.getBoolean("tts_routine", true)) {
                        tts.speak(changeText, TextToSpeech.QUEUE_FLUSH, null);
                        showMessage(context, changeText);
                    }
                }
            }
        } else if (!bIsRoutine) {
            //is a simple exercise
            if (bChangeSide && !bIsInRest) {
                // Reached outside workout routines whenever the first branch is skipped, for
                // example a warm-up with speech unavailable. appID 3 uses the exercise's own
                // change text; other apps use the generic sChangeSide string. The message is shown
                // even when tts_routine is off.
                if (second <= iTimeChange && second > 0) {
                    bChangeSide = false;
                    if (bTTSEnabled) {
                        if (appID == 3) {
                            if (settings.getBoolean("tts_routine", true)) {
                                tts.speak(changeText, TextToSpeech.QUEUE_FLUSH, null);
                            }
                            showMessage(context, changeText);
                        } else {
                            if (settings.getBoolean("tts_routine", true)) {
                                tts.speak(context.getResources().getString(R.string.sChangeSide),
                                        TextToSpeech.QUEUE_FLUSH, null);
                            }
                            showMessage(context, context.getResources().getString(R.string.sChangeSide));
                        }
                    }
                }
            }
        }
        soundUtil.playTick();
        mCircularProgress.setProgress(second);
        btnWatch.setImageResource(R.drawable.btn_pause);
    }

    /**
     * Reports whether the active network is connected. The result only decides whether the rating
     * dialog may be offered.
     */
    public boolean isOnline(NewBaseExerciseDetail activity) {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Ends a routine. bLoadInterstitial makes it run once: the routine and warm-up branches clear
     * it, so a second call does nothing until Repeat sets it again.
     */
    private void finalProcessRoutine() {
        Boolean isOnline = true;
        if (!isOnline(NewBaseExerciseDetail.this)) {
            Log.e(TAG, "Sin conexion");
            isOnline = false;
        }
        if (bLoadInterstitial) {
            mGifView.setPaused(true);
            // When the caller turned off the final dialog, the activity just finishes, with no
            // summary or alarm offer.
            if (showDialogFinal) {
                if (bIsRoutine) {
                    // The interstitial is shown only below API 26; on newer versions the flags are
                    // still updated.
                    if(Build.VERSION.SDK_INT < 26){
                        showInterstitial();
                    }
                    interstitialFinish = true;
                    bLoadInterstitial = false;
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_finish_routine, null);
                    TextView durationLabel = view.findViewById(R.id.durationLabel);
                    TextView kCalLabel = view.findViewById(R.id.kCalLabel);
                    TextView exercisesLabel = view.findViewById(R.id.exercisesLabel);
                    // Example: durationResume 125 gives min 2 and seg 5, shown as "2:05 min."
                    int min = (durationResume % 3600) / 60; //Minutos completos
                    int seg = (durationResume % 60); //Segundos restantes de convertir los segundos a horas y minutos
                    if(seg >= 10) {
                        durationLabel.setText(min + ":" + seg + " min.");
                    } else {
                        if(seg == 0 ){
                            durationLabel.setText(min + ":00" + " min.");
                        } else {
                            durationLabel.setText(min + ":0" + seg + " min.");
                        }
                    }

                    // Estimated at 15 per minute of counted ticks, with integer division: 125
                    // ticks gives 1875 / 60 = 31.
                    kCalLabel.setText(((durationResume * 15) / 60) + " kCal.");
                    exercisesLabel.setText(numExercisesResume + " " + getString(R.string.ejer));
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(R.string.completeWorkout)
                            .setView(view);
                    // Every app except 3 offers stretching next: TYPE 3 with the stretch title
                    // opens the fragment activity and closes this one.
                    if (appID != 3) {
                        builder.setPositiveButton(R.string.title_stretch, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bIsRoutine = false;
                                Intent routineFragmentIntent = new Intent(NewBaseExerciseDetail.this,
                                        _activityFragmentClass);
                                routineFragmentIntent.putExtra("TITLE", getString(R.string.title_stretch));
                                routineFragmentIntent.putExtra("TYPE", 3);
                                startActivity(routineFragmentIntent);
                                finish();
                            }
                        });
                    }

                    final Boolean finalOnline = isOnline;
                    // Repeat restarts from exercise 0 with fresh counters, re-enables Next,
                    // reloads an interstitial and re-arms finalProcessRoutine. It opens with a
                    // rest when the routine has one, like the first start in initRoutine.
                    builder.setNeutralButton(R.string.repeat, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btnNext.setEnabled(true);
                            loadAdInterstitial(NewBaseExerciseDetail.this);
                            bLoadInterstitial = true;
                            interstitialFinish = false;
                            position = 0;
                            durationResume = 0;
                            numExercisesResume = 0;
                            loadExerciseFromRoutine(position);
                            if (mRutina != null &&
                                    mRutina.getRest() > 0) {
                                mCircularProgress.setMax(mRutina.getRest() / 1000);
                                startTimersWithRest(NewBaseExerciseDetail.this, mRutina.getRest(),
                                        mRutina.getExerciseRutinas().get(position).getDuration());
                            } else if (mRoutine != null &&
                                    mRoutine.getRest() > 0) {
                                mCircularProgress.setMax(mRoutine.getRest() / 1000);
                                startTimersWithRest(NewBaseExerciseDetail.this, mRoutine.getRest(),
                                        mRoutine.getExercisesRoutine().get(position).getTiempo());
                            } else if(mRutina != null){
                                mGifView.setPaused(false);
                                mCircularProgress.setMax(mRutina.getExerciseRutinas().get(position).getDuration() / 1000);
                                startTimers(NewBaseExerciseDetail.this,
                                        mRutina.getExerciseRutinas().get(position).getDuration());
                            } else if(mRoutine != null){
                                mGifView.setPaused(false);
                                mCircularProgress.setMax((int) (mRoutine.getExercisesRoutine().get(position).getTiempo() / 1000));
                                startTimers(NewBaseExerciseDetail.this,
                                        mRoutine.getExercisesRoutine().get(position).getTiempo());
                            }
                        }
                    }).setNegativeButton(R.string.exercise_finish, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // When the alarm preference is set, the app offers a rating if it was
                            // never rated and the device is online, and otherwise finishes. When
                            // it is not set, the alarm-creation dialog is shown.
                            if (mAlarmPreference.isAlarmDialog()) {
                                if (!Utils.isRate(NewBaseExerciseDetail.this) && finalOnline) {
                                    int icon;
                                    int titleId;
                                    String storePage, storePageIn;
                                    // These resources are looked up by name, so the host app must
                                    // define them; getIdentifier returns 0 for an unknown name.
                                    titleId = getResources().getIdentifier("rate.title.1", "string", getPackageName());
                                    icon = getResources().getIdentifier("calificacion_1", "drawable", getPackageName());
                                    storePage = getString(getResources().getIdentifier("store_page", "string", getPackageName()));
                                    storePageIn = getString(getResources().getIdentifier("store_page_in", "string", getPackageName()));
                                    Utils.showRate(NewBaseExerciseDetail.this, 1, titleId, icon, storePage, storePageIn, new Utils.RateListener() {
                                        @Override
                                        public void finish() {
                                            try {
                                                // Calls the framework's back handling directly,
                                                // skipping this class's onBackPressed, which in
                                                // player mode would open the confirm dialog again.
                                                NewBaseExerciseDetail.super.onBackPressed();
                                            } catch (StackOverflowError e) {
                                            }
                                        }
                                    });
                                    //Cuando calificar sea opcional o este desconectado
                                } else {
                                    finish();
                                }
                            } else {
                                showAssignAlarm(true);
                            }
                        }
                    })
                            .setCancelable(false).show();
                } else if (bIsWarmUp) {
                    if(Build.VERSION.SDK_INT < 26){
                        showInterstitial();
                    }
                    interstitialFinish = true;
                    bLoadInterstitial = false;
                    int type = appID;
                    // After a warm-up, appID 1 offers workouts, TYPE 2 in the fragment activity,
                    // and appID 2 returns RESULT_OK to its caller. Other apps get no dialog and
                    // stay on this screen.
                    if (type == 1) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.title_workouts)
                                .setMessage(R.string.sRoutinesConfirmation)
                                .setPositiveButton(R.string.title_workouts, (dialog, which) -> {
                                    bIsRoutine = false;
                                    Intent intentCalentamiento = new Intent(NewBaseExerciseDetail.this,
                                            _activityFragmentClass);
                                    intentCalentamiento.putExtra("TITLE", getString(R.string.title_workouts));
                                    intentCalentamiento.putExtra("TYPE", 2);
                                    startActivity(intentCalentamiento);
                                    finish();
                                })
                                .setNegativeButton(R.string.cancel, (dialog, which) -> finish())
                                .setCancelable(false).show();

                    } else if (type == 2) {
                        setResult(RESULT_OK);
                        finish();

                    }
                } else {
                    // Stretching, and any appID 2 routine, lands here. It goes home over the back
                    // stack, or offers an alarm first when the alarm preference is not set.
                    if (mAlarmPreference.isAlarmDialog()) {
                        Intent intent = new Intent(getApplicationContext(), _homeClass);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        showAssignAlarm(false);
                    }
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Offers to create a daily alarm. isFinish decides what follows: finish this screen, or return
     * home. Both buttons store the checkbox state through setAlarmDialog.
     */
    public void showAssignAlarm(final boolean isFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewBaseExerciseDetail.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.alarmDialogTitle);
        View v = LayoutInflater.from(this).inflate(R.layout.alarm_dialog, null);
        builder.setView(v);
        final CheckBox checkBox = v.findViewById(R.id.checkAgain);
        // Checked by default, so dismissing without touching it stores true.
        checkBox.setChecked(true);
        builder.setPositiveButton(R.string.create, (dialog, which) -> {
            mAlarmPreference.setAlarmDialog(checkBox.isChecked());
            if (isFinish) {
                // The alarm is prefilled with the current hour and minute, all seven days, the
                // next free id and repeat set.
                Date currentTime = new Date();
                Intent intentAlarm = new Intent(getApplication(), _AlarmClass);
                intentAlarm.putExtra("name", getString(R.string.defaulAlarmName));
                intentAlarm.putExtra("hour", currentTime.getHours());
                intentAlarm.putExtra("minutes", currentTime.getMinutes());
                intentAlarm.putExtra("days", "0,1,2,3,4,5,6");
                intentAlarm.putExtra("id", getRequestID());
                intentAlarm.putExtra("control", 1);
                intentAlarm.putExtra("repeat", 1);
                startActivity(intentAlarm);
                finish();
            } else {
                // Home is started first and the alarm screen second, so the alarm screen opens on
                // top of home.
                Intent intent = new Intent(getApplicationContext(), _homeClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Date currentTime = new Date();
                Intent intentAlarm = new Intent(getApplicationContext(), _AlarmClass);
                intentAlarm.putExtra("name", "New Alarm");
                intentAlarm.putExtra("hour", currentTime.getHours());
                intentAlarm.putExtra("minutes", currentTime.getMinutes());
                intentAlarm.putExtra("days", "0,1,2,3,4,5,6");
                intentAlarm.putExtra("id", getRequestID());
                intentAlarm.putExtra("control", 1);
                intentAlarm.putExtra("repeat", 1);
                startActivity(intentAlarm);
            }
        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
            mAlarmPreference.setAlarmDialog(checkBox.isChecked());
            if (isFinish) {
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), _homeClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }).create().show();
    }

    /**
     * Steps back one exercise and restarts it: with a rest first when the routine has one,
     * otherwise straight into the exercise. Does nothing at index 0 or with no routine loaded.
     */
    public void goPrevious() {
        if (mRutina != null && position > 0) {
            position -= 1;
            loadExerciseFromRoutine(position);
            mGifView.setPaused(true);
            // The running countdown must be cancelled before the new start, or the timerIniciado
            // guard would reject it.
            cancelTimers(false);
            if (mRutina.getRest() > 0) {
                mCircularProgress.setMax(mRutina.getRest() / 1000);
                startTimersWithRest(getApplicationContext(), mRutina.getRest(),
                        mRutina.getExerciseRutinas().get(position).getDuration());
            } else {
                if (appID == 3) {
                    String startTxt = mRutina.getEjercicios().get(position).getStartTxt();
                    if (bTTSEnabled && settings.getBoolean("tts_routine", true)) {
                        tts.speak(startTxt.isEmpty() ? getString(R.string.sDoExercise) :
                                startTxt, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    showMessage(NewBaseExerciseDetail.this, startTxt.isEmpty() ?
                            getString(R.string.sDoExercise) : startTxt);
                }
                mGifView.setPaused(false);
                mCircularProgress.setMax(mRutina.getExerciseRutinas().get(position).getDuration() / 1000);
                startTimers(getApplicationContext(), mRutina.getExerciseRutinas().get(position).getDuration());
            }
        } else if (mRoutine != null && position > 0) {
            position -= 1;
            loadExerciseFromRoutine(position);
            mGifView.setPaused(true);
            cancelTimers(false);
            if (mRoutine.getRest() > 0) {
                mCircularProgress.setMax(mRoutine.getRest() / 1000);
                startTimersWithRest(getApplicationContext(), mRoutine.getRest(),
                        mRoutine.getExercisesRoutine().get(position).getTiempo());
            } else {
                if (appID == 3) {

                    String startTxt = mRoutine.getExercises().get(position).getStartTxt();
                    if (bTTSEnabled && settings.getBoolean("tts_routine", true)) {
                        tts.speak(startTxt.isEmpty() ? getString(R.string.sDoExercise) :
                                startTxt, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    showMessage(NewBaseExerciseDetail.this, startTxt.isEmpty() ?
                            getString(R.string.sDoExercise) : startTxt);
                }
                mGifView.setPaused(false);
                mCircularProgress.setMax((int) (mRoutine.getExercisesRoutine().get(position).getTiempo() / 1000));
                startTimers(getApplicationContext(), mRoutine.getExercisesRoutine().get(position).getTiempo());
            }
        }
    }

    /**
     * Steps forward one exercise with the same rest-then-exercise start as goPrevious. On the last
     * exercise, or with no routine, it ends the routine instead.
     */
    public void goNext() {
        if (mRutina != null && position < mRutina.getEjercicios().size() - 1) {
            position += 1;
            loadExerciseFromRoutine(position);
            cancelTimers(false);
            mGifView.setPaused(true);
            if (mRutina.getRest() > 0) {
                mCircularProgress.setMax(mRutina.getRest() / 1000);
                startTimersWithRest(getApplicationContext(), mRutina.getRest(),
                        mRutina.getExerciseRutinas().get(position).getDuration());
            } else {
                if (appID == 3) {
                    String startTxt = mRutina.getEjercicios().get(position).getStartTxt();
                    if (bTTSEnabled && settings.getBoolean("tts_routine", true)) {
                        tts.speak(startTxt.isEmpty() ? getString(R.string.sDoExercise) :
                                startTxt, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    showMessage(NewBaseExerciseDetail.this, startTxt.isEmpty() ?
                            getString(R.string.sDoExercise) : startTxt);
                }
                mGifView.setPaused(false);
                mCircularProgress.setMax(mRutina.getExerciseRutinas().get(position).getDuration() / 1000);
                startTimers(getApplicationContext(), mRutina.getExerciseRutinas().get(position).getDuration());
            }
        } else if (mRoutine != null && position < mRoutine.getExercises().size() - 1) {
            position += 1;
            loadExerciseFromRoutine(position);
            cancelTimers(false);
            mGifView.setPaused(true);
            if (mRoutine.getRest() > 0) {
                mCircularProgress.setMax(mRoutine.getRest() / 1000);
                startTimersWithRest(getApplicationContext(), mRoutine.getRest(),
                        mRoutine.getExercisesRoutine().get(position).getTiempo());
            } else {
                if (appID == 3) {
                    String startTxt = mRoutine.getExercises().get(position).getStartTxt();
                    if (bTTSEnabled && settings.getBoolean("tts_routine", true)) {
                        tts.speak(startTxt.isEmpty() ? getString(R.string.sDoExercise) :
                                startTxt, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    showMessage(NewBaseExerciseDetail.this, startTxt.isEmpty() ?
                            getString(R.string.sDoExercise) : startTxt);
                }
                mGifView.setPaused(false);
                mCircularProgress.setMax((int) (mRoutine.getExercisesRoutine().get(position).getTiempo() / 1000));
                startTimers(getApplicationContext(), mRoutine.getExercisesRoutine().get(position).getTiempo());
            }
        } else {
            //DisabledButtonNext
            btnNext.setEnabled(false);
            // Ending through Next disables the button, so it cannot trigger finalProcessRoutine
            // again. appID 1 records the Training first, as the timer path does.
            if (appID == 1) {
                addCalendarExercise();
            }
            mGifView.setPaused(true);
            cancelTimers(false);
            finalProcessRoutine();
        }
    }

    /**
     * Shows text in the bottom banner, then fades it out after 3 s. Null or empty text is ignored
     * and leaves the banner as it was.
     */
    private void showMessage(Context context, String text) {
        if (text != null && !text.isEmpty()) {
            txtMessageBottom.setText(text);
            txtMessageBottom.setVisibility(View.VISIBLE);
            Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            fadeOut.setStartOffset(3000);
            txtMessageBottom.startAnimation(fadeOut);
            // Set invisible right after starting the animation: the parent still draws a child
            // while an animation is attached, so the text stays visible through the fade and is
            // hidden once it ends.
            txtMessageBottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the exercise at index and caches its name, description and side-change data for the
     * cues. Callers pass position, which the progress bar reads directly. appID 2 reads mRoutine
     * and every other appID reads mRutina.
     */
    private void loadExerciseFromRoutine(final int index) {
        if (appID == 2) {
            // Counter is 1-based: index 0 of 8 exercises shows "1/8".
            mCounterTotal.setText((index + 1) + "/" + mRoutine.getExercises().size());
            mProgressTotal.setMax(mRoutine.getExercises().size());
            mProgressTotal.setProgress(position + 1);
            txtSubTitle.setText(mRoutine.getExercises().get(index).getTitulo());
            sCurrentExerciseTTS = mRoutine.getExercises().get(index).getTitulo();
            mDescription = mRoutine.getExercises().get(index).getTexto();
            bChangeSide = mRoutine.getExercises().get(index).getChangeSide();
            changeText = mRoutine.getExercises().get(index).getChangeTxt();
            // Half the duration in whole seconds: 30000 gives 15.
            iTimeChange = ((int) Math.floor(mRoutine.getExercisesRoutine().get(index).getTiempo() / 2000));
            try {
                String sImage = mRoutine.getExercises().get(index).getImagen();
                // Names containing "g" are used as drawable names directly; others get a "g"
                // prefix. getIdentifier returns 0 for an unknown name, and opening resource 0
                // throws Resources.NotFoundException, which the catch below handles.
                if (sImage.contains("g")) {
                    int img = getResources().getIdentifier(sImage, "drawable", getPackageName());
                    mGifView.setMovie(decodeRawMovie(img));
                } else {
                    int img = getResources().getIdentifier("g" + mRoutine.getExercises().get(index).getImagen(), "drawable", getPackageName());
                    mGifView.setMovie(decodeRawMovie(img));
                }
            } catch (Resources.NotFoundException e) {
                // Fallback with a "ge" prefix. If that name is also unknown, the exception leaves
                // this method.
                int img = getResources().getIdentifier("ge" + (mRoutine.getExercises().get(index)).getImagen(), "drawable", getPackageName());
                mGifView.setMovie(decodeRawMovie(img));
            }
        } else {
            // The mRutina model's side-change flag is an int, and 1 means change.
            mCounterTotal.setText((index + 1) + "/" + mRutina.getEjercicios().size());
            mProgressTotal.setMax(mRutina.getEjercicios().size());
            mProgressTotal.setProgress(position + 1);
            txtSubTitle.setText(mRutina.getEjercicios().get(index).getName());
            sCurrentExerciseTTS = mRutina.getEjercicios().get(index).getName();
            mDescription = mRutina.getEjercicios().get(index).getDescription();
            bChangeSide = mRutina.getEjercicios().get(index).getChangeSide() == 1;
            changeText = mRutina.getEjercicios().get(index).getChangeTxt();
            iTimeChange = ((int) Math.floor(mRutina.getEjercicios().get(index).getDuration() / 2000));
            try {
                String sImage = mRutina.getEjercicios().get(index).getImg();
                if (sImage.contains("g")) {
                    int img = getResources().getIdentifier(sImage, "drawable", getPackageName());
                    // The raw resource is passed through Utils.getInptStream, together with the
                    // res string, before the movie is decoded.
                    mGifView.setMovie(Movie.decodeStream(com.fentaza.exercises.objects.Utils.getInptStream(getString(R.string.res), getResources().openRawResource(img))));
                } else {
                    int img = getResources().getIdentifier("g" + mRutina.getEjercicios().get(index).getImg(), "drawable", getPackageName());
                    mGifView.setMovie(Movie.decodeStream(com.fentaza.exercises.objects.Utils.getInptStream(getString(R.string.res), getResources().openRawResource(img))));
                }
            } catch (Resources.NotFoundException e) {
                int img = getResources().getIdentifier("ge" + (mRutina.getEjercicios().get(index)).getImg(), "drawable", getPackageName());
                mGifView.setMovie(Movie.decodeStream(com.fentaza.exercises.objects.Utils.getInptStream(getString(R.string.res),getResources().openRawResource(img))));
            }
        }
    }

    /**
     * Stores a finished session locally and through FirebaseManager.saveTraining, only when
     * CalendarPreference reports an authenticated calendar. Calories use the same 15-per-minute
     * estimate as the summary.
     */
    private void addCalendarExercise(){
        if(new CalendarPreference(getApplicationContext()).isAuthenticated()){
            Date date = new Date();
            // Uses the default locale and time zone: a session ending at 18:05 on 3 March 2024 is
            // stored as "2024-03-03 18:05".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String cal = format.format(date).toUpperCase();

            Training training = new Training();
            // Own routines and workout routines link to mRutina's uuid; warm-up and stretch use
            // fixed identifiers.
            if(mOwnRoutine){
                training.setUuid(UUID.randomUUID().toString());
                training.setCalories(((durationResume * 15)/60));
                training.setDate(cal);
                training.setTime(durationResume);
                training.setUuidRutina(mRutina.getUuid());
            } else if(bIsRoutine){
                training.setUuid(UUID.randomUUID().toString());
                training.setCalories(((durationResume * 15)/60));
                training.setDate(cal);
                training.setTime(durationResume);
                training.setUuidRutina(mRutina.getUuid());
            } else  if(bIsWarmUp){
                training.setUuid(UUID.randomUUID().toString());
                training.setCalories(((durationResume * 15)/60));
                training.setDate(cal);
                training.setTime(durationResume);
                training.setUuidRutina("calentamiento_1");
            } else {
                training.setUuid(UUID.randomUUID().toString());
                training.setCalories(((durationResume * 15)/60));
                training.setDate(cal);
                training.setTime(durationResume);
                training.setUuidRutina("estiramiento_1");
            }

            // Marked 0 on creation before both saves.
            training.setSync(0);
            DataBaseManagerLocal.getDataBaseLocal().addTraining(training);
            FirebaseManager.saveTraining(training);
        }
    }

    private int getRequestID() {
        return mAlarmPreference.getNextId();
    }

    /**
     * Decodes a GIF resource into a Movie, closing the stream even when decoding throws. A failing
     * close is ignored.
     */
    private Movie decodeRawMovie(int id) {
        InputStream in = getResources().openRawResource(id);
        try {
            return Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Single-exercise mode: prepares the name, side-change data and "g"-prefixed image.
     * iTimeChange is left at -1 and no countdown starts.
     */
    private void loadExercise() {

        sCurrentExerciseTTS = mEjercicio.getName();
        bChangeSide = mEjercicio.getChangeSide() == 1;
        changeText = mEjercicio.getChangeTxt();
        int idImagen = getResources().getIdentifier("g" + mEjercicio.getImg(), "drawable", getPackageName());
        mGifView.setMovie(Movie.decodeStream(com.fentaza.exercises.objects.Utils.getInptStream(getString(R.string.res), getResources().openRawResource(idImagen))));

    }

}

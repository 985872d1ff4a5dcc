/*
 * Runs a baby kick-counting session. The start button opens a session at count 1, each tap on the
 * counter adds a kick and moves the end time, and the session is saved as a Kick either by the
 * save button or automatically once the count reaches 10. Every change is mirrored into
 * PreferenceEmbarazoManager as formatted dates and a count, so onCreate can restore an unfinished
 * session when the activity is created again. Saved kicks go to the local AppDatabase on the disk
 * executor and are then uploaded through FirestoreManager; the list of past kicks loads on that
 * executor and is attached on the main thread. A chain of tap-target prompts walks first-time
 * users through the controls.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivityInterstitialAdMob;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.adapters.ContadorPatadasAdapter;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.db.objects.Kick;
import com.norrelor.embarazosemanaasemana.helpers.PreferenceEmbarazoManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class ContadorPatadasActivity extends BaseActivityInterstitialAdMob {

    /**
     * Session start and last-kick times. Both are replaced with fresh instances rather than
     * changed in place, and are formatted into the labels as well as the stored preferences.
     */
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();

    /**
     * Kicks in the current session; a session begins at 1, and start() stores that value.
     */
    int counter = 1;

    TextView startTimeView;
    TextView endTimeView;
    Button counterButton;
    View wrapperStart;
    View wrapperStop;
    RecyclerView recyclerView;
    ContadorPatadasAdapter adapter;

    /**
     * A 12-hour display format for the time labels. The preferences and Kick fields use a separate
     * 24-hour, day-first pattern declared locally in each method.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);


    PreferenceExerciseManager preferenceExerciseManager;
    PreferenceEmbarazoManager preferenceEmbarazoManager;

    FirestoreManager mFirestoreManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_contador_patadas);

        SetAdUnitId(getString(R.string.admob_interstitial));

        preferenceExerciseManager = new PreferenceExerciseManager(this);
        preferenceEmbarazoManager = new PreferenceEmbarazoManager(this);

        mFirestoreManager = new FirestoreManager(ContadorPatadasActivity.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wrapperStart = findViewById(R.id.wrapperStart);
        wrapperStop = findViewById(R.id.wrapperStop);

        startTimeView = (TextView) findViewById(R.id.startTime);
        endTimeView = (TextView) findViewById(R.id.endTime);

        ImageButton start = (ImageButton) findViewById(R.id.startButton);
        start.setOnClickListener(view -> ContadorPatadasActivity.this.start());

       counterButton = (Button) findViewById(R.id.counterButton);
       counterButton.setOnClickListener(view -> ContadorPatadasActivity.this.counter());

        ImageButton save = (ImageButton) findViewById(R.id.saveButton);
        save.setOnClickListener(view -> ContadorPatadasActivity.this.save());

        ImageButton refresh = (ImageButton) findViewById(R.id.refreshButton);
        refresh.setOnClickListener(view -> ContadorPatadasActivity.this.refresh());


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The kick list is read off the main thread, and the adapter is attached only on the main
        // thread. Until the read finishes, adapter stays null, which save() checks.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<Kick> list = AppDatabase.getInstance(ContadorPatadasActivity.this)
                        .getKickDao().getAllKicks();
                adapter = new ContadorPatadasAdapter(ContadorPatadasActivity.this,list);
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });


        // All three stored dates must be present to restore a session; save() sets them to null,
        // so a finished session falls through to the start view.
        if(preferenceEmbarazoManager.getDateContadorPatadas() != null && preferenceEmbarazoManager.getDateStartContadorPatadas() != null && preferenceEmbarazoManager.getDateEndContadorPatadas() != null ) {


            // This pattern must match the one start(), counter() and refresh() use when writing.
            // Text in any other form throws ParseException, and the start view is shown instead.
            SimpleDateFormat sdfIn = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);
            try {
                Date startTime = sdfIn.parse(preferenceEmbarazoManager.getDateStartContadorPatadas());
                startCalendar = Calendar.getInstance();
                startCalendar.setTime(startTime);

                Date endTime = sdfIn.parse(preferenceEmbarazoManager.getDateEndContadorPatadas());
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(endTime);

                counter = preferenceEmbarazoManager.getNumPatadas();

                counterButton.setText(String.valueOf(counter));
                startTimeView.setText(sdf.format(startTime));
                endTimeView.setText(sdf.format(endTime));
                wrapperStart.setVisibility(View.GONE);
                wrapperStop.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
                wrapperStart.setVisibility(View.VISIBLE);
                wrapperStop.setVisibility(View.GONE);
            }
        }else{
            wrapperStart.setVisibility(View.VISIBLE);
            wrapperStop.setVisibility(View.GONE);
        }

        // While the tutorial has not been completed, the start button is highlighted only if it is
        // visible, which means no session was restored.
        if (!preferenceExerciseManager.isShowTapContadorPatadas()) {

            if (wrapperStart.getVisibility() == View.VISIBLE) {

                tapTarget(R.id.startButton, getResources().getString(R.string.target_title_patada), getResources().getString(R.string.target_messege_patada));
            }

        }

        ViewGroup layout = (ViewGroup) findViewById(R.id.lytFrgMain);
        loadAd(layout);
        loadAdInterstitial(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_week, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void start() {

        // Continues the tutorial on the counter button; when that prompt is dismissed, tapTarget
        // chains through the remaining prompts.
        if (!preferenceExerciseManager.isShowTapContadorPatadas()) {

            tapTarget(R.id.counterButton, getResources().getString(R.string.target_title_count), getResources().getString(R.string.target_messege_count));

        }

        // Start and end are both set to now, so a fresh session shows the same time twice until
        // the first counted tap.
        startCalendar = Calendar.getInstance();
        startTimeView.setText(sdf.format(startCalendar.getTime()));

        endCalendar = Calendar.getInstance();
        endTimeView.setText(sdf.format(endCalendar.getTime()));

        counterButton.setText(String.valueOf(counter));
        wrapperStart.setVisibility(View.GONE);
        wrapperStop.setVisibility(View.VISIBLE);

        // This local format shadows the display field, so the preference values below use the
        // storage pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);
        preferenceEmbarazoManager.setDateContadorPatadas(sdf.format(startCalendar.getTime()));
        preferenceEmbarazoManager.setDateStartContadorPatadas(sdf.format(startCalendar.getTime()));
        preferenceEmbarazoManager.setDateEndContadorPatadas(sdf.format(endCalendar.getTime()));

        preferenceEmbarazoManager.setNumPatadas(counter);

    }

    private void counter() {

        // Each tap marks the latest kick time; only the end date and the count are rewritten, and
        // the stored start date stays as it was.
        endCalendar = Calendar.getInstance();

        counter++;
        counterButton.setText(String.valueOf(counter));

        endTimeView.setText(sdf.format(endCalendar.getTime()));

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);
        preferenceEmbarazoManager.setDateEndContadorPatadas(sdf.format(endCalendar.getTime()));
        preferenceEmbarazoManager.setNumPatadas(counter);

        // The counter starts at 1, so the ninth tap after start reaches 10 and ends the session by
        // saving it. The interstitial is shown and reloaded only when one is loaded and the device
        // is not on API level 26, but save runs in every case.
        if (counter >= 10 ){
            if (isInterstitialLoaded() && Build.VERSION.SDK_INT != 26) {
                showInterstitial();

                loadAdInterstitial(this);
            }

            save();
        }

    }

    /**
     * Shows one highlighted prompt over the view idTap. When the user taps the focal area or
     * outside the prompt, the next prompt in the order counter, save, refresh, wrapperInicial,
     * wrapperLast is shown. Dismissing the start button prompt ends the chain there, and start()
     * picks it up again.
     */
    private void tapTarget(int idTap, String title, String messege) {

        new MaterialTapTargetPrompt.Builder(ContadorPatadasActivity.this)
                .setTarget(idTap)
                .setPrimaryText(title)
                .setSecondaryText(messege)
                .setCaptureTouchEventOnFocal(true)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptBackground(new RectanglePromptBackground())
                .setBackgroundColour(ContextCompat.getColor(this, R.color.colorAccent))
                .setPromptStateChangeListener((prompt, state) -> {

                    //8 es cuando se toca fuera del prompt y 3 es cuando se toca focal
                    if (state == 8 || state == 3) {
                        if (idTap != R.id.startButton) {

                            if (idTap == R.id.counterButton) {

                                tapTarget(R.id.saveButton, getResources().getString(R.string.target_title_save), getResources().getString(R.string.target_messege_save));

                            } else if (idTap == R.id.saveButton) {

                                tapTarget(R.id.refreshButton, getResources().getString(R.string.target_title_restartcount), getResources().getString(R.string.target_messege_restartcount));

                            } else if (idTap == R.id.refreshButton) {

                                tapTarget(R.id.wrapperInicial, getResources().getString(R.string.target_title_time), getResources().getString(R.string.target_messege_time));

                            } else if (idTap == R.id.wrapperInicial) {

                                tapTarget(R.id.wrapperLast, getResources().getString(R.string.target_title_lastkick), getResources().getString(R.string.target_messege_lastkick));

                            } else {

                                // Of the ids passed to tapTarget, only wrapperLast reaches this
                                // branch, so the tutorial is marked as seen after its last prompt.
                                preferenceExerciseManager.setShowTapContadorPatadas(true);

                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Stores the session as a Kick with isSync 0, marks kicks unsynced and adds the kick to the
     * list at once if it has loaded. The preferences are then cleared, so the next launch shows the start view.
     */
    private void save() {

        wrapperStop.setVisibility(View.GONE);
        wrapperStart.setVisibility(View.VISIBLE);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);
        long now = new Date().getTime();

        final Kick kick = new Kick();
        kick.setCreationDate(now);
        kick.setDate(sdf.format(Calendar.getInstance().getTime()));
        kick.setStartdate(sdf.format(startCalendar.getTime()));
        kick.setEnddate(sdf.format(endCalendar.getTime()));
        kick.setCount(counter);
        kick.setIsSync(0);

        // Kicks are marked as waiting for sync before the background insert and upload are queued.
        preferenceExerciseManager.setIsSyncKicks(false);

        if (adapter != null) {
            adapter.add(kick);
        }

        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                AppDatabase.getInstance(ContadorPatadasActivity.this).getKickDao().addKick(kick);
                // Runs after addKick on the same background thread, so the new kick is already
                // stored when the upload starts; the completion source is not observed here.
                mFirestoreManager.saveUserKicks(new TaskCompletionSource<>());

            }
        });

        // The counter button text is not reset here; start() writes the count when the next
        // session begins.
        counter = 1;
        startTimeView.setText("-");
        endTimeView.setText("-");

        preferenceEmbarazoManager.setDateContadorPatadas(null);
        preferenceEmbarazoManager.setDateStartContadorPatadas(null);
        preferenceEmbarazoManager.setDateEndContadorPatadas(null);

        // The count is stored as 1 rather than cleared, to match the reset counter.
        preferenceEmbarazoManager.setNumPatadas(counter);

    }

    /**
     * Restarts the running session in place: the count goes back to 1, both times are set to now,
     * and the preferences are overwritten so a later restore shows the restarted session. Nothing
     * is saved as a Kick.
     */
    private void refresh() {
        counter = 1;
        startCalendar = Calendar.getInstance();
        startTimeView.setText(sdf.format(startCalendar.getTime()));

        endCalendar = Calendar.getInstance();
        endTimeView.setText(sdf.format(endCalendar.getTime()));

        counterButton.setText(String.valueOf(counter));

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);
        preferenceEmbarazoManager.setDateContadorPatadas(sdf.format(startCalendar.getTime()));
        preferenceEmbarazoManager.setDateStartContadorPatadas(sdf.format(startCalendar.getTime()));
        preferenceEmbarazoManager.setDateEndContadorPatadas(sdf.format(endCalendar.getTime()));

        preferenceEmbarazoManager.setNumPatadas(counter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();

                break;
            // Shows an info dialog built from a layout. The positive button's listener is empty,
            // so clicking it only closes the dialog; control then falls through to
            // super.onOptionsItemSelected.
            case R.id.info:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getResources().getString(R.string.info_title));
                dialog.setView(R.layout.dialog_contador_patadas);
                dialog.setPositiveButton(getResources().getString(R.string.info_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                dialog.show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // When an interstitial is loaded and the device is not on API level 26,
        // showInterstitialAndFinishApp handles leaving; in all other cases back works as usual.
        if (isInterstitialLoaded()) {
            if (Build.VERSION.SDK_INT != 26)
                showInterstitialAndFinishApp(null);
            else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

}

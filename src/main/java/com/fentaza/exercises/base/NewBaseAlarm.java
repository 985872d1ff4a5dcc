/*
 * Activity screen that creates a new exercise alarm, or edits one passed in through the intent
 * extras. onCreate builds the toolbar, a repeat spinner and seven weekday labels. If extras exist,
 * it rebuilds an AlarmExercise from them and preloads the title, time, repeat choice and
 * highlighted days. The days, repeatAlarm and control fields are shared between onCreate and the
 * click lambdas: the day labels toggle entries in days, the spinner sets repeatAlarm, and the save
 * lambda reads all three. Saving schedules or cancels alarms through AlarmExerciseReceiver, writes
 * the alarm to AlarmPreference, FirebaseManager and the local database, and then closes the
 * screen.
 */
package com.fentaza.exercises.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fentaza.exercises.adapter.RecyclerAlarmsAdapter;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.model.AlarmExerciseReceiver;
import com.fentaza.exercises.model.AlarmPreference;
import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.fentaza_exercises_lib.R;

import java.util.ArrayList;

/**
 * Esta clase se utiliza para la creacion y actualizacion de alarmas
 */
public class NewBaseAlarm extends AppCompatActivity{

    /**
     * Stored alarm list, which also supplies new alarm ids through getRequestID.
     */
    private AlarmPreference alarmPreference;
    private RecyclerAlarmsAdapter adapter;
    private ArrayList<AlarmExercise> alarmExercises;
    /**
     * Schedules and cancels the system alarms, one per weekday number when the alarm repeats
     * weekly.
     */
    private AlarmExerciseReceiver alarmExerciseReceiver;

    /**
     * Selected weekday numbers, 0 for Sunday through 6 for Saturday, matching the labels' click
     * handlers; save schedules one alarm per entry.
     */
    ArrayList<Integer> days;
    Toolbar mToolbar;
    TimePicker timePicker;
    TextView title;
    Button save, cancel;
    /**
     * Copied from the "control" extra; when editing, 0 makes save call updateAlarm and any other
     * value makes it call addAlarm.
     */
    int control;
    Spinner spinner;
    LinearLayout lytDays;
    /**
     * Repeat mode is the spinner position plus one, so it is 1, 2 or 3; only mode 1 uses the
     * weekday labels.
     */
    int repeatAlarm;
    TextView tvSunday, tvMonday, tvTuesday, tvWednesday, tvThursday, tvFriday, tvSaturday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_base_alarm);
        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        mToolbar.setTitle(R.string.title_new_alarm);
        lytDays = (LinearLayout) findViewById(R.id.lytDays);

        setSupportActionBar(mToolbar);
        // The up arrow is handled in onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The colour is looked up by resource name in the app's own package, so a color named
            // colorPrimaryDark must exist.
            getWindow().setStatusBarColor(getResources().getColor(getResources().getIdentifier("colorPrimaryDark", "color", getPackageName())));
        }

        // Stays null for a new alarm; a non-null value later puts the save handler in edit mode.
        AlarmExercise alarm = null;

        spinner = (Spinner) findViewById(R.id.spinner);
        // Default mode until extras or the spinner callback change it.
        repeatAlarm = 1;

        // Item order fixes the repeat codes: "Semana" sits at position 0 and is stored as 1.
        String[] items = new String[]{"Semana", "15 Dias", "Mes"};
        spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, items));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: picking "Mes" at position 2 gives repeatAlarm 3 and hides the day row,
                // since only mode 1 schedules per-day alarms.
                repeatAlarm = parent.getSelectedItemPosition()+1;
                if (repeatAlarm!=1) lytDays.setVisibility(View.GONE);
                else lytDays.setVisibility(View.VISIBLE);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });


        // Any extras at all switch the screen to edit mode; missing keys read as 0 or null through
        // Bundle's defaults.
        if ((getIntent().getExtras()) != null) {

            alarm = new AlarmExercise();
            alarm.setId(getIntent().getExtras().getInt("id"));
            alarm.setName(getIntent().getExtras().getString("name"));
            alarm.setHour(getIntent().getExtras().getInt("hour"));
            alarm.setMinutes(getIntent().getExtras().getInt("minutes"));

            String daysOfAlarm = getIntent().getExtras().getString("days");
            if (daysOfAlarm != null) {
                // Days arrive as a comma-separated string, so "1,3,5" becomes [1, 3, 5];
                // Integer.valueOf throws NumberFormatException on any non-numeric piece.
                String[] arrayDays = daysOfAlarm.split(",");

                ArrayList<Integer> days = new ArrayList<>();
                for (String aux : arrayDays) {
                    days.add(Integer.valueOf(aux));
                }
                alarm.setDays(days);
                this.days = new ArrayList<>();
                this.days = alarm.getDays();

            } else {
                this.days = new ArrayList<>();
                control = 0;
            }

            // repeat must be 1 to 3 here because setSelection uses repeat - 1 as the spinner
            // position; for example, 2 selects "15 Dias".
            alarm.setRepeat(getIntent().getExtras().getInt("repeat"));
            repeatAlarm = getIntent().getExtras().getInt("repeat");
            control = getIntent().getExtras().getInt("control");
            spinner.setSelection(alarm.getRepeat() - 1);

        } else {
            this.days = new ArrayList<>();
            control = 0;
        }

        // The day row is set for the initial mode here as well, because the spinner listener
        // reacts only once a selection is delivered.
        if (repeatAlarm != 1) {
            lytDays.setVisibility(View.GONE);
        } else{
            lytDays.setVisibility(View.VISIBLE);
        }

        alarmPreference = new AlarmPreference(this.getApplication());
        alarmExerciseReceiver = new AlarmExerciseReceiver();
        title = (TextView) findViewById(R.id.titleAlarm);

        // Each label toggles its weekday number in days and colours itself with the theme accent
        // when selected, or black when not.
        tvSunday = (TextView) findViewById(R.id.tvSunday);
        tvSunday.setOnClickListener(v -> {
            if (this.days == null){
                tvSunday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(0);
            }else if (!this.days.contains(0)){
                tvSunday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(0);
            }else{
                tvSunday.setTextColor(Color.BLACK);
                // indexOf returns an int, so this calls the remove(int index) overload and removes
                // the entry at that position, not the value 0; the contains check above ensures
                // the index is not -1.
                this.days.remove(days.indexOf(0));
            }
        });

        tvMonday = (TextView) findViewById(R.id.tvMonday);
        tvMonday.setOnClickListener(v -> {
            if (this.days == null){
                tvMonday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(1);
            }else if (!this.days.contains(1)){
                tvMonday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(1);
            }else{
                tvMonday.setTextColor(Color.BLACK);
                this.days.remove(days.indexOf(1));
            }
        });

        tvTuesday = (TextView) findViewById(R.id.tvTuesday);
        tvTuesday.setOnClickListener(v -> {
            if (this.days == null){
                tvTuesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(2);
            }else if (!this.days.contains(2)){
                tvTuesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(2);
            }else{
                tvTuesday.setTextColor(Color.BLACK);
                this.days.remove(days.indexOf(2));
            }
        });

        tvWednesday = (TextView) findViewById(R.id.tvWednesday);
        tvWednesday.setOnClickListener(v -> {
            if (this.days == null){
                tvWednesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(3);
            }else if (!this.days.contains(3)){
                tvWednesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(3);
            }else{
                tvWednesday.setTextColor(Color.BLACK);
                this.days.remove(days.indexOf(3));
            }
        });

        tvThursday = (TextView) findViewById(R.id.tvThursday);
        tvThursday.setOnClickListener(v -> {
            if (this.days == null){
                tvThursday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(4);
            }else if (!this.days.contains(4)){
                tvThursday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(4);
            }else{
                tvThursday.setTextColor(Color.BLACK);
                this.days.remove(days.indexOf(4));
            }

        });

        tvFriday = (TextView) findViewById(R.id.tvFriday);
        tvFriday.setOnClickListener(v -> {
            if (this.days == null){
                tvFriday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(5);
            }else if (!this.days.contains(5)){
                tvFriday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(5);
            }else{
                tvFriday.setTextColor(Color.BLACK);
                this.days.remove(days.indexOf(5));
            }

        });

        tvSaturday = (TextView) findViewById(R.id.tvSaturday);
        tvSaturday.setOnClickListener(v -> {
            if (this.days == null){
                tvSaturday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(6);
            }else if (!this.days.contains(6)){
                tvSaturday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                this.days.add(6);
            }else{
                tvSaturday.setTextColor(Color.BLACK);
                this.days.remove(days.indexOf(6));
            }
        });

        // Highlights the days loaded from extras so the labels start out matching the list.
        if (this.days == null){
            Log.d("", "Sin dias registrados");
        }else {
            if (this.days.contains(0)) {
                tvSunday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (this.days.contains(1)) {
                tvMonday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (this.days.contains(2)) {
                tvTuesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (this.days.contains(3)) {
                tvWednesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (this.days.contains(4)) {
                tvThursday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (this.days.contains(5)) {
                tvFriday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (this.days.contains(6)) {
                tvSaturday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
        }

        timePicker = (TimePicker) findViewById(R.id.timeAlarm);
        save = (Button) findViewById(R.id.saveAlarm);
        cancel = (Button) findViewById(R.id.cancelAlarm);

        // Copy of alarm for the lambdas: alarm is assigned twice, so it is not effectively final
        // and cannot be captured directly.
        AlarmExercise finalAlarm = alarm;
        if (finalAlarm != null) {
            title.setText(finalAlarm.getName());

            // TimePicker's setHour and setMinute exist only from API 23, so older devices use
            // setCurrentHour and setCurrentMinute.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                timePicker.setCurrentHour(finalAlarm.getHour());
                timePicker.setCurrentMinute(finalAlarm.getMinutes());
            } else {
                timePicker.setHour(finalAlarm.getHour());
                timePicker.setMinute(finalAlarm.getMinutes());
            }

        }

        save.setOnClickListener(v -> {

            // Checks run in order: empty name first, then mode 1 with no day chosen. Either case
            // shows a toast and keeps the screen open.
            if (title.getText().toString().isEmpty()) {
                Toast.makeText(getApplication(), getString(R.string.title_new_alarm_empty), Toast.LENGTH_SHORT).show();

            } else if (repeatAlarm == 1 && this.days.size() <= 0) {
                Toast.makeText(getApplication(), getString(R.string.title_days_empty), Toast.LENGTH_SHORT).show();

            } else {
                if (finalAlarm == null) {
                    AlarmExercise alarmExercise;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // A new alarm takes its id from AlarmPreference through getRequestID.
                        alarmExercise = new AlarmExercise(getRequestID(), title.getText().toString(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    } else {
                        alarmExercise = new AlarmExercise(getRequestID(), title.getText().toString(), timePicker.getHour(), timePicker.getMinute());
                    }

                    // If an equal alarm is already stored, nothing is scheduled or saved and the
                    // screen stays open.
                    if (alarmPreference.getAlarms().contains(alarmExercise)) {
                    } else {

                        alarmExercise.setRepeat(repeatAlarm);
                        if (this.days != null)
                            alarmExercise.setDays(this.days);

                        // Mode 1 schedules one alarm per selected day; the other modes schedule a
                        // single alarm with day 0.
                        if (alarmExercise.getRepeat() == 1) {
                            for (Integer day : alarmExercise.getDays()) {
                                alarmExerciseReceiver.setAlarm(getApplication(), alarmExercise, day, alarmExercise.getRepeat());
                            }
                        }else{
                            alarmExerciseReceiver.setAlarm(getApplication(), alarmExercise, 0,  alarmExercise.getRepeat());
                        }

                        // The alarm is persisted in three places, in this order: preferences,
                        // Firebase, then the local database.
                        alarmPreference.addAlarm(alarmExercise, 0);
                        FirebaseManager.saveAlarm(alarmExercise);
                        DataBaseManagerLocal.getDataBaseLocal().addAlarm(alarmExercise);

                        onBackPressed();
                    }

                } else {
                    // Edits the alarm object rebuilt from extras in place, so it keeps the id it
                    // arrived with.
                    AlarmExercise alarmExercise = finalAlarm;
                    alarmExercise.setName(title.getText().toString());

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        alarmExercise.setHour(timePicker.getCurrentHour());
                        alarmExercise.setMinutes(timePicker.getCurrentMinute());
                    } else {
                        alarmExercise.setHour(timePicker.getHour());
                        alarmExercise.setMinutes(timePicker.getMinute());
                    }

                    if (this.days != null)
                        alarmExercise.setDays(this.days);

                    // Saving an edited alarm always marks it as activated.
                    alarmExercise.setActivated(1);
                    alarmExercise.setRepeat(repeatAlarm);

                    // control from the extras chooses between updating the stored entry (0) and
                    // adding it (any other value).
                    if (control == 0) {
                        alarmPreference.updateAlarm(alarmExercise);
                    } else {
                        alarmPreference.addAlarm(alarmExercise, 0);
                    }

                    alarmExercises = alarmPreference.getAlarms();

                    // Mode 1 walks all seven day numbers, scheduling the selected days and
                    // cancelling the rest, so a day removed during editing stops firing. Example:
                    // days [1, 3] sets alarms for 1 and 3 and cancels 0, 2, 4, 5 and 6.
                    if (alarmExercise.getRepeat() == 1) {
                        for (int i = 0; i < 7; i++) {
                            if (alarmExercise.getDays().contains(i))
                                alarmExerciseReceiver.setAlarm(getApplication(), alarmExercise, i, alarmExercise.getRepeat());
                            else
                                alarmExerciseReceiver.cancelAlarm(getApplication(), alarmExercise, i);
                        }
                    }else{
                        // The other modes cancel every per-day alarm left over from a weekly setup
                        // before scheduling the single day-0 alarm.
                        for (int i = 0; i < 7; i++)
                            alarmExerciseReceiver.cancelAlarm(getApplication(), alarmExercise, i);
                        alarmExerciseReceiver.setAlarm(getApplication(), alarmExercise, 0,  alarmExercise.getRepeat());
                    }

                    // The alarm is written to all three stores again, so preferences, Firebase and
                    // the local database hold the edited values.
                    alarmPreference.addAlarm(alarmExercise, 0);
                    FirebaseManager.saveAlarm(alarmExercise);
                    DataBaseManagerLocal.getDataBaseLocal().addAlarm(alarmExercise);

                    onBackPressed();

                }
            }
        });

        cancel.setOnClickListener(v -> onBackPressed());

    }

    /**
     * Needs alarmPreference, which onCreate creates before any click can reach save.
     */
    private int getRequestID() {
        return this.alarmPreference.getNextId();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

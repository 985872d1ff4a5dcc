/*
 * Shows a form where the user names a reminder, picks a time and a repeat period from a
 * three-option spinner, and, for the first option only, picks a set of weekdays. When the
 * launching intent carries extras, the form is filled from them and saving edits that alarm; with
 * no extras, saving creates a new one. On save, the alarm is scheduled or rescheduled through
 * AlarmExerciseReceiver on the calling thread. It is then written through the app database's alarm
 * DAO and uploaded with FirestoreManager on the disk executor, and the screen closes without
 * waiting for that work. The `days` list and `repeatAlarm` are shared state: the weekday labels
 * and the spinner write them, and the save handler reads them.
 */
package com.norrelor.embarazosemanaasemana.activities;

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

import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.adapters.RecyclerAlarmsAdapter;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.db.objects.Alarm;
import com.norrelor.embarazosemanaasemana.models.AlarmExerciseReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class NewBaseAlarm extends AppCompatActivity {

    Toolbar mToolbar;

    TextView tvSunday;
    TextView tvMonday;
    TextView tvTuesday;
    TextView tvWednesday;
    TextView tvThursday;
    TextView tvFriday;
    TextView tvSaturday;

    TimePicker timePicker;
    AlarmExerciseReceiver alarmExerciseReceiver;

    Button save;
    Button cancel;

    TextView title;
    Spinner spinner;

    private ArrayList<Alarm> alarmExercises;
    private RecyclerAlarmsAdapter adapter;

    private AppDatabase mDb;
    FirestoreManager mFirestoremanager;

    LinearLayout lytDays;
    /**
     * Picked weekdays as digit strings, joined with commas into the alarm's days field on save. It
     * is assigned in both branches of the extras check in onCreate before any listener can run.
     */
    ArrayList<String> days;

    /**
     * 1-based position of the chosen spinner option. Only the value 1 shows the weekday row and
     * schedules one alarm per picked day; any other value schedules a single alarm with day index
     * 0.
     */
    int repeatAlarm = 0;
    /**
     * Copied from the "control" extra and 0 when there are no extras. When editing, 0 saves with
     * updateAlarm and any other value inserts the alarm with addAlarm instead.
     */
    int control = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_base_alarm);

        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        mToolbar.setTitle(R.string.title_new_alarm);
        lytDays = (LinearLayout) findViewById(R.id.lytDays);

        setSupportActionBar(mToolbar);
        // Enabling the home arrow routes its taps to the android.R.id.home case of
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDb =AppDatabase.getInstance(this);
        mFirestoremanager= new FirestoreManager(NewBaseAlarm.this);

        //Change the color of the statusbar for android 5.0 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The color is resolved by name at runtime with getIdentifier rather than through a
            // generated resource constant.
            getWindow().setStatusBarColor(getResources().getColor(getResources().getIdentifier("colorPrimaryDark", "color", getPackageName())));
        }

        //Code of creation of the spinner with the repeat alarm option
        spinner = (Spinner) findViewById(R.id.spinner);
        // Starts at the first option; the extras below may override it, and so may the spinner
        // listener when it reports a selection.
        repeatAlarm = 1;
        String[] items = new String[]{"Semana", "15 Dias","Mes"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {
                // Positions 0, 1 and 2 map to 1, 2 and 3; for example, picking the third option
                // sets 3 and hides the weekday row. Spinner may also report its initial selection
                // and the one set by setSelection, so this listener can overwrite repeatAlarm with
                // the position shown.
                repeatAlarm = adapterView.getSelectedItemPosition() + 1;
                if (repeatAlarm == 1) {
                    lytDays.setVisibility(View.VISIBLE);
                } else {
                    lytDays.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> av) {
                 }
        });


        // Stays null unless the intent has extras; any extras at all put the screen into edit
        // mode, and the save handler branches on this value.
        Alarm updateAlarm = null;
        if (getIntent().getExtras() != null) {
            // The row's key comes from the extras; callers that insert a new row send none.
            long mCreationDate = getIntent().getExtras().getLong("creationDate", new Date().getTime());
            updateAlarm =new Alarm();
            updateAlarm.setCreationDate(mCreationDate);
            // getInt returns 0 for a missing key, so an intent without "id" edits the row with id
            // 0.
            updateAlarm.setId(getIntent().getExtras().getInt("id"));
            updateAlarm.setName(getIntent().getExtras().getString("name"));
            updateAlarm.setHour(getIntent().getExtras().getInt("hour"));
            updateAlarm.setMinutes(getIntent().getExtras().getInt("minutes"));
            updateAlarm.setDays(getIntent().getExtras().getString("days"));
            updateAlarm.setRepeat(getIntent().getExtras().getInt("repeat"));
            repeatAlarm = getIntent().getExtras().getInt("repeat");
            control = getIntent().getExtras().getInt("control");
            // A stored repeat of 1, 2 or 3 selects spinner position 0, 1 or 2, keeping the spinner
            // in step with repeatAlarm.
            spinner.setSelection(updateAlarm.getRepeat() - 1);
            // For example, a stored "1,3,8" splits into ["1","3","8"], and the next step leaves
            // ["1","3"].
            days = new ArrayList(Arrays.asList(updateAlarm.getDays().split(",")));
            // "8" marks a reminder without a weekday; it never stays among the picked days.
            days.remove("8");
            } else {
            // A fresh empty list means a new alarm starts with no day highlighted, and a weekly
            // save is blocked until at least one day is tapped.
            days = new ArrayList<>();
            control = 0;
        }

        //Set item show of the form depending of the repeat alarm selected
        if (repeatAlarm == 1) {
            lytDays.setVisibility(View.VISIBLE);
        } else {
            lytDays.setVisibility(View.GONE);
        }

        alarmExerciseReceiver = new AlarmExerciseReceiver();

        title = (TextView) findViewById(R.id.titleAlarm);
        tvSunday = (TextView) findViewById(R.id.tvSunday);
        //Days are stored as indexes starting at 0 for sunday
        tvSunday.setOnClickListener(view -> {
            if(days==null){
                tvSunday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                days.add(String.valueOf(Calendar.SUNDAY-1));
            }else{
                // Each tap toggles Sunday (index "0"): an absent index is added and the label
                // turned to the accent color, while a present one is removed and the label reset
                // to black, so a second tap undoes the first.
                if (!days.contains(String.valueOf(Calendar.SUNDAY - 1))) {
                    tvSunday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                    days.add(String.valueOf(Calendar.SUNDAY - 1));
                } else {
                    tvSunday.setTextColor(Color.BLACK);
                    // indexOf followed by removal at that position drops a single entry, matching
                    // the single entry the add branch puts in.
                    days.remove(days.indexOf(String.valueOf(Calendar.SUNDAY-1)));
                }
            }

        });

        tvMonday = (TextView) findViewById(R.id.tvMonday);
        tvMonday.setOnClickListener(view -> {

            if(days==null){
                tvMonday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                days.add(String.valueOf(Calendar.MONDAY-1));
            }else{
                // Same toggle as Sunday, with Calendar.MONDAY - 1 giving index "1".
                if (!days.contains(String.valueOf(Calendar.MONDAY-1))) {
                    tvMonday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                    days.add(String.valueOf(Calendar.MONDAY-1));
                } else {
                    tvMonday.setTextColor(Color.BLACK);
                    days.remove(days.indexOf(String.valueOf(Calendar.MONDAY-1)));
                }
            }

        });

        tvTuesday = (TextView) findViewById(R.id.tvTuesday);
        tvTuesday.setOnClickListener(view -> {
            if(days==null){
                tvTuesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                days.add(String.valueOf(Calendar.TUESDAY-1));
            }else{
                // Same toggle, with Calendar.TUESDAY - 1 giving index "2".
                if (!days.contains(String.valueOf(Calendar.TUESDAY-1))) {
                    tvTuesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                    days.add(String.valueOf(Calendar.TUESDAY-1));
                } else {
                    tvTuesday.setTextColor(Color.BLACK);
                    days.remove(days.indexOf(String.valueOf(Calendar.TUESDAY-1)));
                }
            }


        });

        tvWednesday = (TextView) findViewById(R.id.tvWednesday);
        tvWednesday.setOnClickListener(view -> {
            if(days==null){
                tvWednesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                days.add(String.valueOf(Calendar.WEDNESDAY-1));
            }else{
                // Same toggle, with Calendar.WEDNESDAY - 1 giving index "3".
                if (!days.contains(String.valueOf(Calendar.WEDNESDAY-1))) {
                    tvWednesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                    days.add(String.valueOf(Calendar.WEDNESDAY-1));
                } else {
                    tvWednesday.setTextColor(Color.BLACK);
                    days.remove(days.indexOf(String.valueOf(Calendar.WEDNESDAY-1)));
                }
            }

        });

        tvThursday = (TextView) findViewById(R.id.tvThursday);
        tvThursday.setOnClickListener(view -> {
            if(days==null){
                tvThursday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                days.add(String.valueOf(Calendar.THURSDAY-1));
            }else{
                // Same toggle, with Calendar.THURSDAY - 1 giving index "4".
                if (!days.contains(String.valueOf(Calendar.THURSDAY-1))) {
                    tvThursday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                    days.add(String.valueOf(Calendar.THURSDAY-1));
                } else {
                    tvThursday.setTextColor(Color.BLACK);
                    days.remove(days.indexOf(String.valueOf(Calendar.THURSDAY-1)));
                }
            }

        });

        tvFriday = (TextView) findViewById(R.id.tvFriday);
        tvFriday.setOnClickListener(view -> {
            if(days==null){
                tvFriday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                days.add(String.valueOf(Calendar.FRIDAY-1));
            }else{
                // Same toggle, with Calendar.FRIDAY - 1 giving index "5".
                if (!days.contains(String.valueOf(Calendar.FRIDAY-1))) {
                    tvFriday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                    days.add(String.valueOf(Calendar.FRIDAY-1));
                } else {
                    tvFriday.setTextColor(Color.BLACK);
                    days.remove(days.indexOf(String.valueOf(Calendar.FRIDAY-1)));
                }
            }

        });

        tvSaturday = (TextView) findViewById(R.id.tvSaturday);
        tvSaturday.setOnClickListener(view -> {
            if(days==null){
                tvSaturday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                days.add(String.valueOf(Calendar.SATURDAY-1));
            }else{
                // Same toggle, with Calendar.SATURDAY - 1 giving index "6".
                if (!days.contains(String.valueOf(Calendar.SATURDAY-1))) {
                    tvSaturday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
                    days.add(String.valueOf(Calendar.SATURDAY-1));
                } else {
                    tvSaturday.setTextColor(Color.BLACK);
                    days.remove(days.indexOf(String.valueOf(Calendar.SATURDAY-1)));
                }
            }

        });

        // Highlights the days already in the list, so an edited alarm shows its saved days in the
        // accent color; the other labels keep the layout's color until tapped.
        if(days==null){
            Log.d("", "Sin dias registrados");
        }else{
            if (days.contains(String.valueOf(Calendar.SUNDAY-1))) {
                tvSunday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (days.contains(String.valueOf(Calendar.MONDAY-1))) {
                tvMonday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (days.contains(String.valueOf(Calendar.TUESDAY-1))) {
                tvTuesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (days.contains(String.valueOf(Calendar.WEDNESDAY-1))) {
                tvWednesday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (days.contains(String.valueOf(Calendar.THURSDAY-1))) {
                tvThursday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (days.contains(String.valueOf(Calendar.FRIDAY-1))) {
                tvFriday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
            if (days.contains(String.valueOf(Calendar.SATURDAY-1))) {
                tvSaturday.setTextColor(getApplication().getResources().getColor(getApplication().getResources().getIdentifier("colorAccent", "color", getApplication().getPackageName())));
            }
        }


        timePicker = (TimePicker) findViewById(R.id.timeAlarm);
        save = (Button) findViewById(R.id.saveAlarm);
        cancel = (Button) findViewById(R.id.cancelAlarm);

        // Fills the title and time for an edit. Below API 23 the older setCurrentHour and
        // setCurrentMinute are used, because setHour and setMinute exist only from API 23.
        if (updateAlarm != null) {
            title.setText(updateAlarm.getName());
            if (android.os.Build.VERSION.SDK_INT < 23) {
                timePicker.setCurrentHour(updateAlarm.getHour());
                timePicker.setCurrentMinute(updateAlarm.getMinutes());
            } else {
                timePicker.setHour(updateAlarm.getHour());
                timePicker.setMinute(updateAlarm.getMinutes());
            }
        }
        // An effectively final copy, so the save lambda can capture the alarm built from the
        // extras.
        Alarm finalUpdateAlarm = updateAlarm;

        save.setOnClickListener(view -> {
            // The title is checked first, so an empty title reports that even when no day is
            // picked.
            if (title.getText().toString().isEmpty()) {
                Toast.makeText(getApplication(), getString(R.string.title_new_alarm_empty), Toast.LENGTH_SHORT).show();
            } else if ((repeatAlarm == 1) && (days.size() <= 0)) {
                Toast.makeText(getApplication(), getString(R.string.title_days_empty), Toast.LENGTH_SHORT).show();
            } else {
                // Marked pending, so Splash retries the upload when this one fails offline.
                new PreferenceExerciseManager(this).setIsSyncAlarms(false);

                //Registration of the new alarms
                if (finalUpdateAlarm == null) {
                    // The current time in epoch milliseconds becomes the creation date of the new
                    // row.
                    long mCreationDate = new Date().getTime();
                    Alarm alarmObject;
                    if (Build.VERSION.SDK_INT < 23) {
                        alarmObject = new Alarm(mCreationDate, timePicker.getCurrentHour(), timePicker.getCurrentMinute(), title.getText().toString(), 1, "8");
                    } else {
                        alarmObject = new Alarm(mCreationDate, timePicker.getHour(), timePicker.getMinute(), title.getText().toString(), 1, "8");
                    }
                    // Takes the period from the spinner's current state, overriding whatever the
                    // constructor set.
                    alarmObject.setRepeat(repeatAlarm);
                    alarmObject.setIsSync(0);
                    //Days concatenation ("8" = no weekday, as the weight screen sends)
                    if (days != null) {
                        // Joins the list with commas; for example, ["1","3"] gives "1,3". An empty
                        // list leaves the days value set by the constructor in place.
                        int count = 0;
                        for (String item : days) {
                            if (count == 0) {
                                alarmObject.setDays(item);
                            } else {
                                alarmObject.setDays(alarmObject.getDays() + "," + item);
                            }
                            count++;
                        }
                    }
                    if (alarmObject.getRepeat() == 1) {
                        // Weekly alarms are scheduled once per picked day; for example, "1,3"
                        // calls setAlarm with day 1 and then with day 3.
                        for (String item : alarmObject.getDays().split(",")) {
                            alarmExerciseReceiver.setAlarm(getApplication(), alarmObject, Integer.valueOf(item), alarmObject.getRepeat());
                        }
                    } else {
                        // Two-week and monthly periods schedule one alarm, passing 0 as the day
                        // index.
                        alarmExerciseReceiver.setAlarm(getApplication(), alarmObject, 0, alarmObject.getRepeat());
                    }
                    Alarm finalAlarmObject = alarmObject;
                    // The insert must precede saveUserAlarms on the same executor task, so the
                    // upload runs after the new row is written. The TaskCompletionSource's task is
                    // not observed here, so this screen never learns the upload's outcome.
                    AppExecutors.getInstance().diskIO().execute(() -> {
                        mDb.getAlarmDao().addAlarm(finalAlarmObject);
                        TaskCompletionSource<Boolean> task = new TaskCompletionSource<Boolean>();
                        mFirestoremanager.saveUserAlarms(task);
                    });
                    // Closes right away; the database write and upload continue on the disk
                    // executor after the screen is gone.
                    onBackPressed();
                } else {
                    // Overwrites the form fields onto the object built from the extras, which
                    // keeps its id and creation date so the DAO can match the existing row.
                    finalUpdateAlarm.setName(title.getText().toString());
                    if (Build.VERSION.SDK_INT < 23) {
                        finalUpdateAlarm.setHour(timePicker.getCurrentHour());
                        finalUpdateAlarm.setMinutes(timePicker.getCurrentMinute());
                    } else {
                        finalUpdateAlarm.setHour(timePicker.getHour());
                        finalUpdateAlarm.setMinutes(timePicker.getMinute());
                    }
                    finalUpdateAlarm.setIsSync(2);
                    //Days concatenation
                    if (days != null) {
                        int count = 0;
                        for (String item : days) {
                            if (count == 0) {
                                finalUpdateAlarm.setDays(item);
                            } else {
                                finalUpdateAlarm.setDays(finalUpdateAlarm.getDays() + "," + item);
                            }
                            count++;
                        }
                    }
                    // Cancels the alarm for every day index 0 to 6 before scheduling again, so it
                    // is canceled whatever days and period it had before the edit.
                    for (int i=0;i<7;i++){
                        alarmExerciseReceiver.cancelAlarm(getApplication(), finalUpdateAlarm,i);
                    }
                    finalUpdateAlarm.setActive(1);
                    finalUpdateAlarm.setRepeat(repeatAlarm);
                    finalUpdateAlarm.setIsSync(0);
                    // For a weekly period, each index 0 to 6 found as a substring of the days
                    // string is scheduled and the rest are canceled. Single-digit indexes never
                    // match one another, so "2,5" schedules 2 and 5 and cancels 0, 1, 3, 4 and 6.
                    if (finalUpdateAlarm.getRepeat() == 1) {
                        for (int i=0;i<7;i++){
                            if(finalUpdateAlarm.getDays().contains(String.valueOf(i))) {
                                alarmExerciseReceiver.setAlarm(getApplication(), finalUpdateAlarm, i, finalUpdateAlarm.getRepeat());
                            }else{
                               alarmExerciseReceiver.cancelAlarm(getApplication(), finalUpdateAlarm,i);
                            }

                        }
                    } else {
                        // A non-weekly period schedules one alarm with day index 0, as for a new
                        // alarm.
                        alarmExerciseReceiver.setAlarm(getApplication(), finalUpdateAlarm, 0, finalUpdateAlarm.getRepeat());
                    }
                    AppExecutors.getInstance().diskIO().execute(() -> {
                        // A control value of 0 updates the existing row; any other value inserts
                        // the edited alarm as a row with these fields.
                        if (control == 0) {
                            mDb.getAlarmDao().updateAlarm(finalUpdateAlarm);
                        } else {
                            mDb.getAlarmDao().addAlarm(finalUpdateAlarm);
                        }
                        TaskCompletionSource<Boolean> task = new TaskCompletionSource<Boolean>();
                        mFirestoremanager.saveUserAlarms(task);

                    });
                    // Like the create path, this returns before the disk work finishes.
                    onBackPressed();
                }
            }
        });

        cancel.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case handles the toolbar arrow enabled in onCreate and returns true to mark the
        // tap as handled; other items fall through to the superclass.
        int itemThatWasClickedId = item.getItemId();
        switch (itemThatWasClickedId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}

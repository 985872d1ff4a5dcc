/*
 * Lets the user pick a start date and shows the date 280 days (40 weeks) later as the estimated
 * due date. On confirm it saves that due date to default shared preferences under "dueDate",
 * returns it to the caller and broadcasts a widget update. A saved due date is read back and
 * shifted 280 days earlier to become the date the picker opens on, so saving and loading are the
 * same shift in opposite directions. The picker's change listener fills mSelectedDate and
 * mDateString, which the button's click handler then reads.
 */
package com.norrelor.embarazosemanaasemana.activities.preferences;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.widgets.PregnancyWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalculateDateActivity extends AppCompatActivity {
    SharedPreferences mSettings;
    SharedPreferences.Editor mEditorSettings;

    Toolbar mToolbar;

    DatePicker mDatePicker;
    Button mButton;
    SimpleDateFormat mDateFormat;
    GregorianCalendar mGregorianCalendar;
    TextView mPrevDate;
    /**
     * Null until the picker's listener first fires; it holds the computed due date, not the date
     * the user picked.
     */
    GregorianCalendar mSelectedDate = null;
    /**
     * The due date formatted with the date_format_show pattern; this text, not the stored one, is
     * what goes back to the caller as the "dueDate" extra.
     */
    private String mDateString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calculate_date);

        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        mDatePicker = (DatePicker) findViewById(R.id.calculateDate);
        mPrevDate = (TextView) findViewById(R.id.prevDate);
        mButton = (Button) findViewById(R.id.btnSelectedDate);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDate();
            }
        });
        init();
    }

    /**
     * Builds "year,month,day" using Calendar's zero-based month, so a March due date is written
     * with month 2; init parses exactly this format back. commit writes synchronously, so the
     * value is stored before the widget broadcast goes out.
     */
    void selectedDate() {
        String date = mSelectedDate.get(Calendar.YEAR) + "," +
                        mSelectedDate.get(Calendar.MONTH) + "," +
                        mSelectedDate.get(Calendar.DAY_OF_MONTH);

        mEditorSettings.putString("dueDate", date);
        mEditorSettings.commit();
        Intent data = new Intent()
                .putExtra("dueDate", mDateString);
        setResult(RESULT_OK, data);
        updateWidget();
        // Closes the screen after RESULT_OK and the data intent have been set.
        onBackPressed();
    }

    private void init() {

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /** Get Settings */
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mEditorSettings = mSettings.edit();

        mDateFormat = new SimpleDateFormat(getString(R.string.date_format_show), Locale.getDefault());

        // The default is an empty string when no due date has been saved yet, which sends init
        // down the "today" branch.
        String myDate = mSettings.getString("dueDate", "");
        int year, month, day;

        if (myDate.isEmpty()) {
            mGregorianCalendar = new GregorianCalendar();
            year = mGregorianCalendar.get(Calendar.YEAR);
            month = mGregorianCalendar.get(Calendar.MONTH);
            day = mGregorianCalendar.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] dateEstimated = myDate.split(",");
            if (dateEstimated.length == 3) {
                year = Integer.parseInt(dateEstimated[0]);
                month = Integer.parseInt(dateEstimated[1]);
                day = Integer.parseInt(dateEstimated[2]);
            } else {
                // When the saved string does not split into exactly three parts, a fixed fallback
                // date is used; note that Calendar reads month 1 as February.
                year = 2015;
                month = 1;
                day = 1;
            }

            mGregorianCalendar = new GregorianCalendar(year, month, day);
            // Subtracts 280 days so the picker opens on the start date that yields the saved due
            // date; GregorianCalendar carries the change across month and year boundaries.
            mGregorianCalendar.add(GregorianCalendar.DAY_OF_MONTH, -280);
            year = mGregorianCalendar.get(Calendar.YEAR);
            month = mGregorianCalendar.get(Calendar.MONTH);
            day = mGregorianCalendar.get(Calendar.DAY_OF_MONTH);
        }

        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Adds 280 days to the picked date, so the due date lands exactly 40 weeks later
                // on the same weekday.
                mGregorianCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                mGregorianCalendar.add(GregorianCalendar.DAY_OF_MONTH, 280);
                mSelectedDate = mGregorianCalendar;
                mDateString = mDateFormat.format(mGregorianCalendar.getTime());
                mPrevDate.setText(String.format(getString(R.string.calculate_date_estimated), mDateString));
                // The confirm button is enabled and recoloured here, once a date has been chosen.
                mButton.setEnabled(true);
                mButton.setTextColor(Color.WHITE);
            }
        });
        // The maximum is the current moment, so only today or earlier dates can be picked as the
        // start date.
        mDatePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back; the event is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE to PregnancyWidget with the IDs of every placed instance,
     * taken from AppWidgetManager, through the application context.
     */
    public void updateWidget() {
        Intent intent = new Intent(getApplication(), PregnancyWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        ComponentName widgetComponent = new ComponentName(getApplication(), PregnancyWidget.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        // Update widget
        getApplication().sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Works out a cycle's fertile days and its next start date from the last period date and cycle
 * length, both kept in PreferenceEmbarazoManager. onCreate shows the saved values and calls
 * getData; dialogDataFertileDays saves new values and calls getData again to refresh the five day
 * and month pairs and the next cycle line. The date is stored as text in the "dd-MMM-yy" pattern
 * of the default locale, and getData parses that same pattern, so the dialog's format and the
 * parser must stay in step. The screen also loads a banner and an interstitial ad, and
 * onBackPressed may show the interstitial.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivityInterstitialAdMob;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.helpers.PreferenceEmbarazoManager;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FertileDaysActivity extends BaseActivityInterstitialAdMob {
    /**
     * The five day and month views pair by number; getData fills number 5 first with the latest
     * fertile day and number 1 last with the earliest.
     */
    TextView mDateLastPeriod;
    TextView mTxtFertileDays;
    TextView mTxtInfo;
    TextView mNewCycle;
    ImageView mEditFertileDays;
    TextView mTxtDay1;
    TextView mTxtDay2;
    TextView mTxtDay3;
    TextView mTxtDay4;
    TextView mTxtDay5;
    TextView mTxtMont1;
    TextView mTxtMont2;
    TextView mTxtMont3;
    TextView mTxtMont4;
    TextView mTxtMont5;
    LinearLayout mWrapperData;

    private PreferenceEmbarazoManager mPreferenceEmbarazoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_fertile_days);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        toolbar.setTitle(getString(R.string.home_fertile));
        setSupportActionBar(toolbar);
        getFragmentManager();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPreferenceEmbarazoManager = new PreferenceEmbarazoManager(this);
        mEditFertileDays = (ImageView) findViewById(R.id.editFertileDays);
        mEditFertileDays.setOnClickListener(v -> dialogDataFertileDays());
        mTxtInfo = (TextView) findViewById(R.id.txtInfo);
        mTxtInfo.setText(getString(R.string.fertile_days_intro));
        mTxtDay1 = (TextView) findViewById(R.id.txtDay1);
        mTxtDay2 = (TextView) findViewById(R.id.txtDay2);
        mTxtDay3 = (TextView) findViewById(R.id.txtDay3);
        mTxtDay4 = (TextView) findViewById(R.id.txtDay4);
        mTxtDay5 = (TextView) findViewById(R.id.txtDay5);
        mTxtMont1 = (TextView) findViewById(R.id.txtMont1);
        mTxtMont2 = (TextView) findViewById(R.id.txtMont2);
        mTxtMont3 = (TextView) findViewById(R.id.txtMont3);
        mTxtMont4 = (TextView) findViewById(R.id.txtMont4);
        mTxtMont5 = (TextView) findViewById(R.id.txtMont5);
        mNewCycle = (TextView) findViewById(R.id.newCycle);
        // Kept hidden until getData parses a date, so a screen with no data shows no next cycle
        // line.
        mNewCycle.setVisibility(View.GONE);
        mWrapperData = (LinearLayout) findViewById(R.id.wrapperData);
        mWrapperData.setOnClickListener(v -> dialogDataFertileDays());
        mDateLastPeriod = (TextView) findViewById(R.id.dateperiodo);
        mTxtFertileDays = (TextView) findViewById(R.id.txtFertileDays);

        // Both a stored date and a nonzero cycle are needed; if either is missing the fields show
        // "-" and no days are computed.
        if (mPreferenceEmbarazoManager.getLastCycl() != null && mPreferenceEmbarazoManager.getCycleTime() != 0) {
            // The dots are removed only from the displayed text; getData still gets the unchanged
            // stored string it can parse.
            mDateLastPeriod.setText(mPreferenceEmbarazoManager.getLastCycl().replace(".", ""));
            mTxtFertileDays.setText(String.valueOf(mPreferenceEmbarazoManager.getCycleTime()));
            getData(mPreferenceEmbarazoManager.getCycleTime(), mPreferenceEmbarazoManager.getLastCycl());
        } else {
            mDateLastPeriod.setText("-");
            mTxtFertileDays.setText("-");
        }
        loadAd((ViewGroup) findViewById(R.id.lytFrgMain));
        loadAdInterstitial(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fertile_days, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.info:
                AlertDialog.Builder builder = new AlertDialog.Builder(FertileDaysActivity.this);
                LayoutInflater factory = getLayoutInflater();
                View row = factory.inflate(R.layout.dialog_info_fertile_days, null);
                // Not cancelable, so only the OK button closes the info dialog; its listener is
                // empty because the default button dismisses it.
                builder.setCancelable(false).setView(row).setPositiveButton(getResources().getString(R.string.info_ok), (dialog, which) -> {
                }).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void dialogDataFertileDays() {
        // Starts at today and is shared by the date listener and both pickers, so a picker reopens
        // at the last date chosen.
        final Calendar cal = Calendar.getInstance(); // creates calendar
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy", Locale.getDefault());
        AlertDialog.Builder builder = new AlertDialog.Builder(FertileDaysActivity.this);
        builder.setTitle(getString(R.string.fertile_days_calculate_title));
        LayoutInflater factory = getLayoutInflater();
        final View row = factory.inflate(R.layout.dialog_calculate_fertile_days, null);
        ImageView mIconCalendar = (ImageView) row.findViewById(R.id.iconCalendar);
        final TextView mTxtDate = (TextView) row.findViewById(R.id.txtDate);
        final EditText mDurationCycle = (EditText) row.findViewById(R.id.durationCycle);

        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Written in the same pattern getData parses, so a picked date can be saved and parsed
            // without conversion.
            mTxtDate.setText(sdf.format(cal.getTime()));
        };

        // Fills the dialog with the saved values so the user edits them instead of typing from
        // scratch.
        if (mPreferenceEmbarazoManager.getCycleTime() != 0 && mPreferenceEmbarazoManager.getLastCycl() != null) {
            mDurationCycle.setText(String.valueOf(mPreferenceEmbarazoManager.getCycleTime()));
            mTxtDate.setText(String.valueOf(mPreferenceEmbarazoManager.getLastCycl()));
        }

        builder.setCancelable(false);
        // The empty listeners only create the buttons; the real OK handler is attached after show,
        // because getButton returns null before then and the handler must be able to keep the
        // dialog open.
        builder.setPositiveButton(getResources().getString(R.string.info_ok), (dialog, which) -> {
        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        mTxtDate.setOnClickListener(v -> new DatePickerDialog(FertileDaysActivity.this, date, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show());

        mIconCalendar.setOnClickListener(v -> new DatePickerDialog(FertileDaysActivity.this, date, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show());
        builder.setView(row);
        final AlertDialog dialog = builder.show();
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the button's click listener skips the default dismiss, so the dialog closes
        // only through the dialog.dismiss() call below.
        b.setOnClickListener(v -> {
            if (!mDurationCycle.getText().toString().isEmpty() && !mTxtDate.getText().toString().isEmpty()) {
                // Text that is not an integer makes Integer.valueOf throw NumberFormatException;
                // the empty check above rules out only blank text.
                mPreferenceEmbarazoManager.setCycleTime(Integer.valueOf(mDurationCycle.getText().toString()));
                mPreferenceEmbarazoManager.setLastCycle(mTxtDate.getText().toString());
                mTxtFertileDays.setText(String.valueOf(mPreferenceEmbarazoManager.getCycleTime()));
                mDateLastPeriod.setText(mPreferenceEmbarazoManager.getLastCycl().replace(".", ""));
                getData(mPreferenceEmbarazoManager.getCycleTime(), mPreferenceEmbarazoManager.getLastCycl());
                dialog.dismiss();
            } else {
                // Shown when either field is blank; the dialog stays open so the user can complete
                // it.
                Toast.makeText(getApplication(), "Favor ingresar Datos completos", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The next cycle is the last period plus ciclo days, and the fertile days run from 16 to 12
     * days before it. Example: with a cycle of 28 and the period starting on cycle day 1, the next
     * cycle begins on day 29 and txtDay1 to txtDay5 show cycle days 13 to 17. If parsing fails,
     * nothing is computed and the new cycle line is hidden.
     */
    public void getData(int ciclo, String date) {
        // Must match the pattern and locale the date was saved in, or parse fails and the method
        // returns early.
        SimpleDateFormat mSdf = new SimpleDateFormat("dd-MMM-yy", Locale.getDefault());
        Date d2 = new Date();
        try {
            d2 = mSdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            mNewCycle.setVisibility(View.GONE);
            return;
        }
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(d2);
        // Adding to DAY_OF_YEAR carries over month and year ends. Example: a last period of 28
        // January with a 28-day cycle gives 25 February.
        mCalendar.add(Calendar.DAY_OF_YEAR, ciclo);
        SimpleDateFormat newdate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        mNewCycle.setVisibility(View.VISIBLE);
        mNewCycle.setText(getString(R.string.fertile_days_new_cycle) + " " + newdate.format(mCalendar.getTimeInMillis()));
        // Moving back 12 days and then one day at a time fills day 5 down to day 1. For the 25
        // February example this gives 13 February down to 9 February, and each month view shows
        // its own month.
        mCalendar.add(Calendar.DAY_OF_YEAR, -12);
        mTxtDay5.setText(String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH)));
        mTxtMont5.setText(getMonthForInt(mCalendar.get(Calendar.MONTH)));
        mCalendar.add(Calendar.DAY_OF_YEAR, -1);
        mTxtDay4.setText(String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH)));
        mTxtMont4.setText(getMonthForInt(mCalendar.get(Calendar.MONTH)));
        mCalendar.add(Calendar.DAY_OF_YEAR, -1);
        mTxtDay3.setText(String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH)));
        mTxtMont3.setText(getMonthForInt(mCalendar.get(Calendar.MONTH)));
        mCalendar.add(Calendar.DAY_OF_YEAR, -1);
        mTxtDay2.setText(String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH)));
        mTxtMont2.setText(getMonthForInt(mCalendar.get(Calendar.MONTH)));
        mCalendar.add(Calendar.DAY_OF_YEAR, -1);
        mTxtDay1.setText(String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH)));
        mTxtMont1.setText(getMonthForInt(mCalendar.get(Calendar.MONTH)));
    }

    /**
     * Calendar.MONTH values 0 to 11 index the full month names of the default locale; any other
     * number gives "wrong", which ucFirst returns as "Wrong".
     */
    private String getMonthForInt(int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return ucFirst(month);
    }

    /**
     * Null or empty input is returned unchanged; otherwise only the first character is uppercased,
     * so "march" becomes "March".
     */
    public static String ucFirst(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * With an interstitial loaded and a device not on API 26, the ad is shown through
     * showInterstitialAndFinishApp; in every other case the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (isInterstitialLoaded()) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                showInterstitialAndFinishApp(null);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}

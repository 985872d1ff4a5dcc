/*
 * Shows a pregnancy weight tracker. It reads the profile (initial weight, height, birthday, unit
 * choice, multiple pregnancy) and nine monthly weights from two preference managers, draws a
 * suggested weight curve against the recorded one, and places a marker for the latest weight's
 * body mass index. getDataTable rebuilds the whole screen and runs on create, on every resume and
 * after the update dialog saves. Within it IMCforKgGraph must run before init, because it stores
 * the category (1 to 4) that init reads to pick the nine suggested gains. init fills the shared
 * lists weightSuggestion and weights and writes the last recorded weight back to preferences;
 * setData then turns both lists into chart entries indexed by month, and the update dialog writes
 * new profile values, starts a background profile sync and redraws.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivityInterstitialAdMob;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.helpers.PreferenceEmbarazoManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import util.Utils;

/**
 * Keeps view references and the two month-indexed lists as fields so the chart listener and each
 * rebuild share them; every view is looked up again on each rebuild.
 */
public class NewControlPesoActivity extends BaseActivityInterstitialAdMob {

    RelativeLayout mWrapperDataTitle;
    LinearLayout mWrapperDataView;
    LinearLayout mWrapperWeightView;

    ImageView mEditDataControl;
    TextView mEditWeight;
    LineChart mChartView;
    /**
     * Reset to the current time on each rebuild; the dialog's date picker opens at it and writes
     * the picked date back into it.
     */
    Calendar mMyCalendar;
    /**
     * Parses and formats the birthday as a dash-separated day, three-letter US English month and
     * four-digit year; a stored birthday in any other shape fails to parse and the age is not
     * updated.
     */
    SimpleDateFormat mSdf;
    String mMyFormat;
    TextView mWeightInitial;
    TextView mHeightLabel;
    TextView mAgeLabel;
    TextView mMultiplePregnant;
    TextView mWeightInitialTitle;
    TextView mHeightLabelTitle;
    /**
     * Shows the suggested weight for the selected month, taken from weightSuggestion.
     */
    TextView mWeightIMC;
    /**
     * Shows the recorded weight for the selected month, or a dash when that month has none.
     */
    TextView mWeightForMonth;
    TextView mMonth;
    /**
     * Shows the BMI of the last recorded weight with two decimals, or 0 when it cannot be
     * computed.
     */
    TextView mResultIMC;
    View mWrapperBarIMC;
    /**
     * Marker on the BMI bar; paintIMC moves it through its left margin, and IMCforKg hides it when
     * no BMI can be computed.
     */
    View mWrapperIMC;
    /**
     * Used only from the dialog's save path, on the disk executor.
     */
    FirestoreManager mFirestoremanager;

    //Age
    private int mAge = 0;

    /**
     * Factor applied to the stored height before showing it when the unit choice is not kg.
     */
    private float mPulgada = (float) 0.393701;
    /**
     * Factor applied to kg figures, both suggested and recorded weights, to show them in pounds.
     */
    private float mLibra = (float) 2.20462;
    /**
     * Height from the exercise preferences; only IMCforKg's guard uses it, while the BMI formulas
     * use the height from the pregnancy preferences.
     */
    private float fHeight;
    /**
     * Initial weight cached at each rebuild; zero or less means no suggestion curve and no chart.
     */
    private float mFweightInitial;


    int mPosition = 0;

    /**
     * Nine suggested weights, index 0 to 8 for months 1 to 9, already in display units; empty when
     * there is no initial weight or the category is not 1 to 4.
     */
    private List<Float> weightSuggestion = new ArrayList<>();
    /**
     * Nine recorded monthly weights in stored units with the same indexing; 0 marks a month
     * without a record.
     */
    private List<Float> weights = new ArrayList<>();

    //Preference
    private PreferenceEmbarazoManager mPreferenceEmbarazoManager;
    /**
     * Supplies the birthday, the height used as fHeight and the profile sync flag.
     */
    private PreferenceExerciseManager mPreferenceExerciseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the toolbar and footer container lookups below, or
        // they would return null.
        setContentView(R.layout.activity_new_control_peso);

        final Toolbar toolbar = findViewById(R.id.toolbarLollipop);
        toolbar.setTitle(getString(R.string.home_control_peso));

        mFirestoremanager = new FirestoreManager(this);

        setSupportActionBar(toolbar);
        getFragmentManager();

        // getSupportActionBar returns the toolbar set just above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        ViewGroup footerAd = findViewById(R.id.lytFrgMain);
        loadAd(footerAd);

        loadAdInterstitial(this);

        // onResume calls this again, so the screen is built twice on first start.
        getDataTable();
    }

    @Override
    public void onResume() {
        // Rebuilds from preferences each time the activity returns to the foreground, for example
        // after the weight editor opened from the edit link closes.
        super.onResume();
        getDataTable();
    }

    /**
     * Returns the display width in pixels; paintIMC uses it to size the BMI bar.
     */
    public int widthScreen() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_control_peso, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it can also show the interstitial.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the screen from preferences: new managers, fresh lookups and listeners, labels,
     * then the two BMI steps and the chart. init clears both lists before refilling, so repeated
     * calls do not pile up entries.
     */
    private void getDataTable() {
        mMyCalendar = Calendar.getInstance();

        mMyFormat = "dd-MMM-yyyy";
        mSdf = new SimpleDateFormat(mMyFormat, Locale.US);

        mPreferenceEmbarazoManager = new PreferenceEmbarazoManager(NewControlPesoActivity.this);
        mPreferenceExerciseManager = new PreferenceExerciseManager(NewControlPesoActivity.this);

        // Read once per rebuild; init and IMCforKgGraph use this copy.
        mFweightInitial = mPreferenceEmbarazoManager.getWeightInitial();
        fHeight = mPreferenceExerciseManager.getHeight();

        mWrapperDataTitle = findViewById(R.id.wrapperDataTitle);
        // Three areas open the same update dialog.
        mWrapperDataTitle.setOnClickListener(view -> showDialogUpdateData());
        mWrapperDataView = findViewById(R.id.wrapperDataView);
        mWrapperDataView.setOnClickListener(view -> showDialogUpdateData());
        mEditDataControl = findViewById(R.id.editDataControl);
        mEditDataControl.setOnClickListener(view -> showDialogUpdateData());
        mEditWeight = findViewById(R.id.editWeights);
        mEditWeight.setOnClickListener(v -> {
            Intent intentEdit = new Intent(NewControlPesoActivity.this, EditControlPesoActivity.class);
            startActivity(intentEdit);
        });

        mChartView = findViewById(R.id.chart);

        mWeightInitial = findViewById(R.id.weightInitial);
        mHeightLabel = findViewById(R.id.heightLabel);
        mAgeLabel = findViewById(R.id.ageLabel);
        mMultiplePregnant = findViewById(R.id.multiplePregnant);
        mWeightInitialTitle = findViewById(R.id.weightInitialTitle);
        mHeightLabelTitle = findViewById(R.id.heightLabelTitle);
        mWeightIMC = findViewById(R.id.weightIMC);
        mWeightForMonth = findViewById(R.id.weightForMonth);
        mMonth = findViewById(R.id.month);
        mResultIMC = findViewById(R.id.resultIMC);
        mWrapperBarIMC = findViewById(R.id.wrapperBarIMC);
        mWrapperIMC = findViewById(R.id.wrapperIMC);
        mWrapperWeightView = findViewById(R.id.wrapperWeightView);

        if (mPreferenceEmbarazoManager.isKG()) {
            mWeightInitialTitle.setText(getString(R.string.new_control_weight_initial_kg_cm));
            mHeightLabelTitle.setText(getString(R.string.new_control_height_kg_cm));
        } else {
            mWeightInitialTitle.setText(getString(R.string.new_control_weight_initial_lb_in));
            mHeightLabelTitle.setText(getString(R.string.new_control_height_lb_in_cm));
        }

        // Age is computed only when a birthday is stored and parses; on a parse failure the label
        // and mAge keep their previous values.
        if (mPreferenceExerciseManager.getBirthday() != null) {
            Calendar cal = Calendar.getInstance();
            Date date = null;
            try {
                date = mSdf.parse(mPreferenceExerciseManager.getBirthday());
                cal.setTime(date);

                mAgeLabel.setText(String.valueOf(calcularEdad(cal.get(Calendar.DAY_OF_MONTH),
                        cal.get(Calendar.MONTH), cal.get(Calendar.YEAR))));

                mAge = calcularEdad(cal.get(Calendar.DAY_OF_MONTH),
                        cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Shows the stored initial weight as is, with no unit conversion.
        if (mPreferenceEmbarazoManager.getWeightInitial() != 0) {
            mWeightInitial.setText(String.valueOf(mPreferenceEmbarazoManager.getWeightInitial()));
        }

        if (mPreferenceEmbarazoManager.isMultiplePregnancy()) {
            mMultiplePregnant.setText(R.string.button_yes);
        } else {
            mMultiplePregnant.setText(R.string.button_no);
        }

        if (mPreferenceEmbarazoManager.getHeight() != 0) {
            if (mPreferenceEmbarazoManager.isKG()) {
                mHeightLabel.setText(String.valueOf(mPreferenceEmbarazoManager.getHeight()));
            } else {
                // When the unit choice is not kg, the stored height is multiplied by mPulgada
                // before display.
                mHeightLabel.setText(String.valueOf(mPreferenceEmbarazoManager.getHeight() * mPulgada));
            }

            // Placeholders; setData overwrites them when a chart can be drawn.
            mWeightForMonth.setText("-");
            mWeightIMC.setText("-");
        }

        // Must come before init, because it stores the category that init uses to choose the
        // suggested gains.
        IMCforKgGraph();
        // Runs before init refreshes the last weight, so it reads the last weight stored by an
        // earlier pass.
        IMCforKg();

        init();
    }

    /**
     * Whole years between the birth date and today, with month 0-based like Calendar.MONTH, which
     * the caller passes straight through. The year difference drops by one while this year's
     * birthday is still ahead: a birthday on the 15th of the current month with today the 10th
     * gives mes 0 and dia -5, so one year less.
     */
    public static int calcularEdad(int day, int month, int year) {
        Calendar fechaNac = new GregorianCalendar(year, month, day);
        Calendar fechaActual = Calendar.getInstance();
        int edad = fechaActual.get(Calendar.YEAR) - fechaNac.get(Calendar.YEAR);
        int mes = fechaActual.get(Calendar.MONTH) - fechaNac.get(Calendar.MONTH);
        int dia = fechaActual.get(Calendar.DATE) - fechaNac.get(Calendar.DATE);
        if (mes < 0 || (mes == 0 && dia < 0)) {
            edad--;
        }
        return edad;
    }

    /**
     * Builds the suggestion curve from mFweightInitial plus fixed gains chosen by the stored
     * category, converts it to pounds outside kg mode, reads the nine monthly weights and draws
     * the chart when initial weight and height are both set. Each category branch adds exactly
     * nine values, because setData and the chart listener index weightSuggestion by month and a
     * shorter list would throw.
     */
    private void init() {
        // Cleared first because getDataTable calls this on every refresh.
        weightSuggestion.clear();
        weights.clear();

        if (mPreferenceEmbarazoManager.isKG()) {
            // With no initial weight the suggestion list stays empty and setData draws nothing.
            if (mFweightInitial > 0) {
                // Category 1 is the band below BMI 18 from paintIMCGraph, with gains ending at
                // +14. Example: initial 60 gives 60.5, 61.5 and so on up to 74 for months 1 to 9.
                if (mPreferenceEmbarazoManager.getIMC() == 1) {
                    weightSuggestion.add(mFweightInitial + (float) 0.5);
                    weightSuggestion.add(mFweightInitial + (float) 1.5);
                    weightSuggestion.add(mFweightInitial + (float) 2.5);
                    weightSuggestion.add(mFweightInitial + 4);
                    weightSuggestion.add(mFweightInitial + (float) 5.5);
                    weightSuggestion.add(mFweightInitial + (float) 7.5);
                    weightSuggestion.add(mFweightInitial + (float) 9.5);
                    weightSuggestion.add(mFweightInitial + 12);
                    weightSuggestion.add(mFweightInitial + 14);
                } else if (mPreferenceEmbarazoManager.getIMC() == 2) {
                    weightSuggestion.add(mFweightInitial);
                    weightSuggestion.add(mFweightInitial + (float) 0.5);
                    weightSuggestion.add(mFweightInitial + (float) 1.5);
                    weightSuggestion.add(mFweightInitial + (float) 2.5);
                    weightSuggestion.add(mFweightInitial + (float) 3.5);
                    weightSuggestion.add(mFweightInitial + (float) 5.5);
                    weightSuggestion.add(mFweightInitial + (float) 7.5);
                    weightSuggestion.add(mFweightInitial + (float) 9.5);
                    weightSuggestion.add(mFweightInitial + (float) 11.5);
                } else if (mPreferenceEmbarazoManager.getIMC() == 3) {
                    weightSuggestion.add(mFweightInitial);
                    weightSuggestion.add(mFweightInitial);
                    weightSuggestion.add(mFweightInitial + (float) 0.5);
                    weightSuggestion.add(mFweightInitial + (float) 1.5);
                    weightSuggestion.add(mFweightInitial + (float) 2.5);
                    weightSuggestion.add(mFweightInitial + 4);
                    weightSuggestion.add(mFweightInitial + (float) 5.5);
                    weightSuggestion.add(mFweightInitial + (float) 7.5);
                    weightSuggestion.add(mFweightInitial + (float) 9.0);
                } else if (mPreferenceEmbarazoManager.getIMC() == 4) {
                    weightSuggestion.add(mFweightInitial + (float) 0.5);
                    weightSuggestion.add(mFweightInitial + (float) 1.5);
                    weightSuggestion.add(mFweightInitial + (float) 2.5);
                    weightSuggestion.add(mFweightInitial + 4);
                    weightSuggestion.add(mFweightInitial + 6);
                    weightSuggestion.add(mFweightInitial + (float) 8.5);
                    weightSuggestion.add(mFweightInitial + 11);
                    weightSuggestion.add(mFweightInitial + (float) 13.5);
                    weightSuggestion.add(mFweightInitial + 16);
                } else {
                    Toast.makeText(NewControlPesoActivity.this, getString(R.string.toast_control), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Same gains as the kg branch, with each sum converted to pounds. Initial 60 in
            // category 1 gives month 1 as 60.5 × 2.20462 ≈ 133.38.
            if (mFweightInitial > 0) {
                if (mPreferenceEmbarazoManager.getIMC() == 1) {
                    weightSuggestion.add((mFweightInitial + (float) 0.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 1.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 2.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + 4) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 5.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 7.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 9.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + 12) * mLibra);
                    weightSuggestion.add((mFweightInitial + 14) * mLibra);
                } else if (mPreferenceEmbarazoManager.getIMC() == 2) {
                    weightSuggestion.add(mFweightInitial * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 0.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 1.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 2.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 3.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 5.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 7.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 9.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 11.5) * mLibra);
                } else if (mPreferenceEmbarazoManager.getIMC() == 3) {
                    weightSuggestion.add(mFweightInitial * mLibra);
                    weightSuggestion.add(mFweightInitial * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 0.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 1.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 2.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + 4) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 5.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 7.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 9.0) * mLibra);
                } else if (mPreferenceEmbarazoManager.getIMC() == 4) {
                    weightSuggestion.add((mFweightInitial + (float) 0.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 1.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 2.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + 4) * mLibra);
                    weightSuggestion.add((mFweightInitial + 6) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 8.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + 11) * mLibra);
                    weightSuggestion.add((mFweightInitial + (float) 13.5) * mLibra);
                    weightSuggestion.add((mFweightInitial + 16) * mLibra);
                } else {
                    Toast.makeText(NewControlPesoActivity.this, getString(R.string.toast_control), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Always nine entries in month order, in stored units that are multiplied by mLibra only
        // for pound display; 0 means not recorded.
        weights.add(mPreferenceEmbarazoManager.getWeightMonth1());
        weights.add(mPreferenceEmbarazoManager.getWeightMonth2());
        weights.add(mPreferenceEmbarazoManager.getWeightMonth3());
        weights.add(mPreferenceEmbarazoManager.getWeightMonth4());
        weights.add(mPreferenceEmbarazoManager.getWeightMonth5());
        weights.add(mPreferenceEmbarazoManager.getWeightMonth6());
        weights.add(mPreferenceEmbarazoManager.getWeightMonth7());
        weights.add(mPreferenceEmbarazoManager.getWeightMonth8());
        weights.add(mPreferenceEmbarazoManager.getWeightMonth9());

        // Must run after the list is filled; it stores the last nonzero month for IMCforKg on the
        // next pass.
        getLastWeight(weights);

        // Both the initial weight and the pregnancy-preference height must be positive; otherwise
        // no chart data is set and a message asks for the profile.
        if (mFweightInitial > 0 && mPreferenceEmbarazoManager.getHeight() > 0) {
            initChart();
            setData();
        } else {
            Toast.makeText(NewControlPesoActivity.this, getString(R.string.toast_control), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks the months in order and stores every nonzero weight, so the last recorded month wins.
     * Example: with months 1 and 3 recorded, month 3's weight is left stored. With no recorded
     * weights the stored last weight stays unchanged.
     */
    public void getLastWeight(List<Float> weights) {
        for (Float number : weights) {
            if (number != 0) {
                mPreferenceEmbarazoManager.setLastWeight(number);
            }
        }
    }

    /**
     * Configures the chart before setData. The x values are month indexes 0 to 8, horizontal drag
     * is allowed, and vertical drag and pinch zoom are off.
     */
    private void initChart() {
        mChartView.setScaleEnabled(true);
        mChartView.setDragXEnabled(true);
        mChartView.setDragYEnabled(false);
        mChartView.setDrawGridBackground(false);
        mChartView.setHighlightPerDragEnabled(true);
        mChartView.setPinchZoom(false);
        mChartView.getLegend().setEnabled(false);
        // no description text
        mChartView.getDescription().setEnabled(false);
        mChartView.setExtraRightOffset(8f);
        mChartView.setExtraTopOffset(12f);
        mChartView.setExtraLeftOffset(8f);

        final XAxis xAxis = mChartView.getXAxis();
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // Forces nine evenly spaced labels; with the suggestion curve spanning 0 to 8 they land on
        // whole month indexes.
        xAxis.setLabelCount(9, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Each value is cast to int, so every index maps to its month through getMonthString.
        xAxis.setValueFormatter((value, axis) -> getMonthString((int) value));

        final YAxis yAxis = mChartView.getAxisLeft();
        yAxis.setTextColor(Color.BLACK);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(true);
        yAxis.setGranularity(1f);
        // The unit suffix is read whenever labels are drawn, and values are truncated, so 63.9
        // shows as 63 kg.
        yAxis.setValueFormatter((value, axis) -> {
            if (mPreferenceEmbarazoManager.isKG()) {
                return (int) value + " kg";
            } else {
                return (int) value + " lb";
            }
        });

        final YAxis yAxis2 = mChartView.getAxisRight();
        yAxis2.setTextColor(Color.BLACK);
        yAxis2.setDrawGridLines(false);
        yAxis2.setDrawAxisLine(false);
        yAxis2.setEnabled(false);
    }

    /**
     * Maps a 0-based month index to the localized month word plus its 1-based number; anything
     * outside 0 to 8 gives a dash.
     */
    private String getMonthString(int i) {
        String monthString = "";
        switch (i) {
            case 0:
                monthString = getString(R.string.mes) + " 1";
                break;
            case 1:
                monthString = getString(R.string.mes) + " 2";
                break;
            case 2:
                monthString = getString(R.string.mes) + " 3";
                break;
            case 3:
                monthString = getString(R.string.mes) + " 4";
                break;
            case 4:
                monthString = getString(R.string.mes) + " 5";
                break;
            case 5:
                monthString = getString(R.string.mes) + " 6";
                break;
            case 6:
                monthString = getString(R.string.mes) + " 7";
                break;
            case 7:
                monthString = getString(R.string.mes) + " 8";
                break;
            case 8:
                monthString = getString(R.string.mes) + " 9";
                break;
            default:
                monthString = "-";
                break;
        }
        return monthString;
    }

    /**
     * Turns weightSuggestion into the purple curve and the nonzero recorded weights into the blue
     * one, keeping each value's month index as its x so gaps stay in place. It also fills the
     * month, recorded and suggested labels for the last recorded month, and installs a listener
     * that refreshes them for a tapped point.
     */
    private void setData() {
        // Nothing is drawn without a suggestion curve, even when weights are recorded.
        if (weightSuggestion.size() > 0) {
            ArrayList<Entry> values = new ArrayList<>();
            for (int i = 0; i < weightSuggestion.size(); i++) {
                float val = weightSuggestion.get(i);
                // Zero suggestions are skipped; with a positive initial weight none are zero.
                if (val != 0) {
                    values.add(new Entry(i, val));
                }
            }

            LineDataSet set1;

            set1 = new LineDataSet(values, "Weight");
            set1.setLineWidth(2f);
            set1.setColor(Color.parseColor("#9C27B0"));
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(true);
            set1.setCircleRadius(3);
            set1.setCircleColor(Color.parseColor("#9C27B0"));
            set1.setDrawValues(false);
            set1.setHighLightColor(Color.parseColor("#9C27B0"));

            ArrayList<Entry> values2 = new ArrayList<>();
            for (int i = 0; i < weights.size(); i++) {
                float val = weights.get(i);
                if (val != 0) {
                    // Recorded weights are converted at plot time, while suggestions were already
                    // converted in init.
                    values2.add(new Entry(i, mPreferenceEmbarazoManager.isKG() ? val : val * mLibra));
                }
            }

            // This is the month index of the last recorded month, taken from its entry's x value.
            // Example: months 1, 2 and 4 recorded gives index 3, which is month 4.
            int positionPeso = 0;
            // Without recorded weights the labels fall back to month 1.
            if (values2.size() != 0) {
                positionPeso = (int) values2.get(values2.size() - 1).getX();
            }

            if (mPreferenceEmbarazoManager.isKG()) {
                mMonth.setText(getMonthString(positionPeso));
                // Both lists hold nine items whenever this runs, so positionPeso from 0 to 8 is in
                // range.
                mWeightForMonth.setText(String.format(java.util.Locale.US, "%.2f Kg", weights.get(positionPeso)).replace(",", "."));
                mWeightIMC.setText(String.format(java.util.Locale.US, "%.2f Kg", weightSuggestion.get(positionPeso)).replace(",", "."));
            } else {
                mMonth.setText(getMonthString(positionPeso));
                // Only the recorded weight is converted here, because the suggested one is already
                // in pounds.
                mWeightForMonth.setText(String.format(java.util.Locale.US, "%.2f Lb", weights.get(positionPeso) * mLibra).replace(",", "."));
                mWeightIMC.setText(String.format(java.util.Locale.US, "%.2f Lb", weightSuggestion.get(positionPeso)).replace(",", "."));
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            // The suggestion curve goes first and is always present.
            dataSets.add(set1); // add the data sets

            // The recorded curve is added only if at least one month has a weight.
            if (values2.size() > 0) {
                LineDataSet set2;
                set2 = new LineDataSet(values2, "Weight");
                set2.setLineWidth(2f);
                set2.setColor(Color.parseColor("#0277BD"));
                set2.setDrawCircleHole(false);
                set2.setDrawCircles(true);
                set2.setCircleRadius(3);
                set2.setCircleColor(Color.parseColor("#0277BD"));
                set2.setDrawValues(false);
                set2.setHighLightColor(Color.parseColor("#0277BD"));
                dataSets.add(set2); // add the data sets
            }

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            mChartView.setData(data);
            mChartView.invalidate();

            mChartView.setPinchZoom(false);
            mChartView.setDoubleTapToZoomEnabled(false);
            // Set after setData so the limit applies to the loaded x range; nine covers every
            // month.
            mChartView.setVisibleXRangeMaximum(9);
            mChartView.notifyDataSetChanged();

            mChartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // x comes from whichever curve was tapped; both lists share the same month
                    // indexing, so it indexes either one.
                    int x = (int) e.getX();
                    mMonth.setText(getMonthString(x));

                    mWrapperWeightView.setVisibility(View.VISIBLE);

                    if (mPreferenceEmbarazoManager.isKG()) {
                        // A month without a record shows a dash instead of 0.00.
                        if (weights.get(x) == 0) {
                            mWeightForMonth.setText("-");
                        } else {
                            mWeightForMonth.setText(String.format(java.util.Locale.US, "%.2f Kg", weights.get(x)).replace(",", "."));
                        }
                        mWeightIMC.setText(String.format(java.util.Locale.US, "%.2f Kg", weightSuggestion.get(x)).replace(",", "."));
                    } else {
                        if (weights.get(x) == 0) {
                            mWeightForMonth.setText("-");
                        } else {
                            mWeightForMonth.setText(String.format(java.util.Locale.US, "%.2f Lb", weights.get(x) * mLibra).replace(",", "."));
                        }
                        mWeightIMC.setText(String.format(java.util.Locale.US, "%.2f Lb", weightSuggestion.get(x)).replace(",", "."));
                    }
                }

                @Override
                public void onNothingSelected() {
                }
            });
        }
    }

    /**
     * Computes the BMI of the last stored weight with the pregnancy-preference height, shows it
     * and moves the bar marker. Example: 60 kg and 165 cm give 60 / 27225 × 10000 ≈ 22.04. If the
     * last weight or fHeight is zero, the result reads 0 and the marker is hidden.
     */
    public void IMCforKg() {

        // BMI = weight (kg) / [height (cm)]^2 * 10,000
        String formattedIMC = String.format(java.util.Locale.US, "%.2f", (((mPreferenceEmbarazoManager.getLastWeight() / (mPreferenceEmbarazoManager.getHeight() * mPreferenceEmbarazoManager.getHeight())) * 10000)));
        // The guard checks fHeight from the exercise preferences, while the formula above uses the
        // pregnancy-preference height.
        if (mPreferenceEmbarazoManager.getLastWeight() != 0 && fHeight != 0) {
            mResultIMC.setText(formattedIMC);
            paintIMC(formattedIMC);
            if (mAge > 0 && mPreferenceEmbarazoManager.getLastWeight() > 0 && fHeight > 0) {
                mPreferenceExerciseManager.getGender();
                Float.parseFloat(formattedIMC);
            }
        } else {
            mResultIMC.setText("0");
            mWrapperIMC.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the initial weight instead of the last one and only stores the category through
     * paintIMCGraph; nothing is displayed. Example: 80 kg and 160 cm give 80 / 25600 × 10000 =
     * 31.25, category 3. With a zero initial weight or height the stored category stays as it was.
     */
    public void IMCforKgGraph() {

        // BMI = weight (kg) / [height (cm)]^2 * 10,000
        String formattedIMC = String.format(java.util.Locale.US, "%.2f", (((mFweightInitial / (mPreferenceEmbarazoManager.getHeight() * mPreferenceEmbarazoManager.getHeight())) * 10000)));
        if (mFweightInitial != 0 && mPreferenceEmbarazoManager.getHeight() != 0) {
            paintIMCGraph(formattedIMC);
        }
    }

    /**
     * Maps a BMI string to the category init uses: 35 or more, or any multiple pregnancy, is 4; 25
     * to under 35 is 3; 18 to under 25 is 2; below 18 is 1. Commas become dots before parsing, so
     * a comma-decimal string also parses.
     */
    public void paintIMCGraph(String imc) {
        float fIMC = Float.parseFloat(imc.replace(",", "."));

        if (fIMC >= 35 || mPreferenceEmbarazoManager.isMultiplePregnancy()) {
            mPreferenceEmbarazoManager.setIMC(4);
        } else {
            if (fIMC >= 25) {
                mPreferenceEmbarazoManager.setIMC(3);
            } else if (fIMC >= 18) {
                mPreferenceEmbarazoManager.setIMC(2);
            } else {
                mPreferenceEmbarazoManager.setIMC(1);
            }
        }
    }

    /**
     * Positions the marker over a bar that is the screen width minus 32 dp and spans BMI 15 to 40
     * in 25 steps.
     */
    public void paintIMC(String imc) {
        float fIMC = Float.parseFloat(imc.replace(",", "."));
        int totalPx = widthScreen() - Utils.convertDpToPixels(32.0f, this);

        // sub moves the marker left by this many dp, so a negative value moves it right; the bands
        // are 40 and up, 35 to 40, 25 to 35, and below 25.
        float sub = 8.0f;
        if (fIMC >= 40) {
            sub = 5.0f;
        } else if (fIMC >= 35) {
            sub = -0.5f;
        } else if (fIMC >= 25) {
            sub = -2.75f;
        } else {
            sub = 8.0f;
        }

        int routePaint;
        if (fIMC <= 15) {
            routePaint = 0;
        } else if (fIMC >= 40) {
            routePaint = totalPx - Utils.convertDpToPixels(2.0f, this);
        } else {
            // Integer division happens first, then the result is multiplied by the rounded offset
            // from 15. Example: totalPx 1000 and BMI 22.04 give 40 × 7 = 280 px.
            routePaint = (totalPx / 25) * Math.round(fIMC - 15);
        }

        mWrapperIMC.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // At position 0 no sub shift is applied, so the marker at the left edge gets no negative
        // margin; the top margin is 3 dp.
        params.setMargins((routePaint - (routePaint == 0 ? 0 : Utils.convertDpToPixels(sub, this))), Utils.convertDpToPixels(3.0f, this), 0, 0);
        mWrapperIMC.setLayoutParams(params);
    }

    /**
     * Opens a form prefilled from preferences for birthday, height, initial weight, unit and
     * multiple pregnancy. Spinner position 0 means kg and yes respectively, matching the item
     * order below.
     */
    private void showDialogUpdateData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.new_control_update_data));

        final View customLayout = getLayoutInflater().inflate(R.layout.dialog_update_control_data, null);

        Spinner spinnerGroup = customLayout.findViewById(R.id.metricGroup);

        final TextView inputSdf = customLayout.findViewById(R.id.txtDate);
        final ImageView iconCalendar = customLayout.findViewById(R.id.iconCalendar);
        final TextView heightLabel = customLayout.findViewById(R.id.heightLabel);
        final TextView weightInitial = customLayout.findViewById(R.id.weightInitial);
        final Spinner multiplePregnantGroup = customLayout.findViewById(R.id.multiplePregnantGroup);
        final TextView weightInitialTitle = customLayout.findViewById(R.id.weightInitialTitleDialog);
        final TextView heightLabelTitle = customLayout.findViewById(R.id.heightLabelTitleDialog);


        if (mPreferenceEmbarazoManager.isKG()) {
            weightInitialTitle.setText(getString(R.string.new_control_weight_initial_kg_cm));
            heightLabelTitle.setText(getString(R.string.new_control_height_kg_cm));
        } else {
            weightInitialTitle.setText(getString(R.string.new_control_weight_initial_lb_in));
            heightLabelTitle.setText(getString(R.string.new_control_height_lb_in_cm));
        }

        String[] itemsGroup = {getString(R.string.imc_values_2), getString(R.string.imc_values_1)};
        spinnerGroup.setAdapter(new ArrayAdapter<String>(NewControlPesoActivity.this,
                android.R.layout.simple_spinner_item, itemsGroup));

        String[] itemsMultiple = {getString(R.string.button_yes), getString(R.string.button_no)};
        multiplePregnantGroup.setAdapter(new ArrayAdapter<String>(NewControlPesoActivity.this,
                android.R.layout.simple_spinner_item, itemsMultiple));


        if (mPreferenceExerciseManager.getBirthday() != null) {
            inputSdf.setText(mPreferenceExerciseManager.getBirthday());
        }

        if (mPreferenceEmbarazoManager.getWeightInitial() != 0) {
            weightInitial.setText(String.valueOf(mPreferenceEmbarazoManager.getWeightInitial()));
        }

        if (mPreferenceEmbarazoManager.getHeight() != 0) {
            // Height is shown as stored, without the mPulgada factor used on the main screen.
            heightLabel.setText(String.valueOf(mPreferenceEmbarazoManager.getHeight()));
        }

        if (mPreferenceEmbarazoManager.isKG()) {
            spinnerGroup.setSelection(0);
        } else {
            spinnerGroup.setSelection(1);
        }

        if (mPreferenceEmbarazoManager.isMultiplePregnancy()) {
            multiplePregnantGroup.setSelection(0);
        } else {
            multiplePregnantGroup.setSelection(1);
        }

        // Only the two buttons close the dialog; back presses and outside taps do not.
        builder.setCancelable(false);

        // The positive button's real listener is set after the dialog is shown
        builder.setPositiveButton(getResources().getString(R.string.info_ok), (dialog, which) -> {
        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
            //Cancel
        });

        // Writes the picked date into the shared mMyCalendar and shows it in the same format the
        // save step parses.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            mMyCalendar.set(Calendar.YEAR, year);
            mMyCalendar.set(Calendar.MONTH, monthOfYear);
            mMyCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            inputSdf.setText(mSdf.format(mMyCalendar.getTime()));
        };

        // Opens at mMyCalendar, which is today after each rebuild, or the last date picked since
        // then.
        iconCalendar.setOnClickListener(view -> new DatePickerDialog(NewControlPesoActivity.this, date, mMyCalendar
                .get(Calendar.YEAR), mMyCalendar.get(Calendar.MONTH),
                mMyCalendar.get(Calendar.DAY_OF_MONTH)).show());

        builder.setView(customLayout);

        final AlertDialog dialog = builder.show();

        // Replacing the positive button's listener after show stops the automatic dismiss, so
        // invalid input keeps the dialog open with a message.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            // The unit and multiple-pregnancy choices are saved before validation, so they persist
            // even when the rest is rejected.
            if (spinnerGroup.getSelectedItemPosition() == 0) {
                mPreferenceEmbarazoManager.setWeightType(true);
            } else {
                mPreferenceEmbarazoManager.setWeightType(false);
            }
            if (multiplePregnantGroup.getSelectedItemPosition() == 0) {
                mPreferenceEmbarazoManager.setMultiplePregnancy(true);
            } else {
                mPreferenceEmbarazoManager.setMultiplePregnancy(false);
            }
            // All three text fields must be non-empty; parse failures are caught below and show
            // the same message.
            if (!inputSdf.getText().toString().isEmpty() && !heightLabel.getText().toString().isEmpty() && !weightInitial.getText().toString().isEmpty()) {
                try {
                    Date date1 = mSdf.parse(inputSdf.getText().toString());
                    // Parsing then formatting rewrites the birthday text in mSdf's pattern before
                    // it is stored.
                    String bD = mSdf.format(date1.getTime());
                    Float height = Float.valueOf(heightLabel.getText().toString());
                    Float wInitial = Float.valueOf(weightInitial.getText().toString());

                    mPreferenceExerciseManager.setBirthday(bD);
                    mPreferenceEmbarazoManager.setHeight(height);
                    mPreferenceEmbarazoManager.setWeightInitial(wInitial);

                    // The sync flag is cleared and the profile save is started on the disk
                    // executor, off the main thread, after the preferences above have been
                    // written.
                    AppExecutors.getInstance().diskIO().execute(() -> {
                        mPreferenceExerciseManager.setIsSyncProfileData(false);
                        mFirestoremanager.saveUserProfileData();
                    });

                    // Redraws from the new preferences before closing.
                    getDataTable();
                    dialog.dismiss();
                } catch (ParseException | NumberFormatException e) {
                    Toast.makeText(getApplication(), getString(R.string.new_control_complete_data), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplication(), getString(R.string.new_control_complete_data), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows the loaded interstitial through the base class except on API level 26, where back
     * behaves normally, as it does when no ad is loaded.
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

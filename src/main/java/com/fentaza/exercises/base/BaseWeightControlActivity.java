/*
 * Shows a body-weight history as a line chart with header totals for current weight, goal weight
 * and their difference, and lets the user add, edit and delete weight records and set a goal
 * weight through dialogs. Records come from the local database and the current and goal weights
 * from the exercise preference manager. updateData reloads both, refreshes the header and rebuilds
 * the chart, and every save or delete ends by calling it again. Weights are held in kilograms and
 * multiplied by LIBRA only for display when the pound unit is active. Saves are mirrored to
 * FirebaseManager only when InternetAsyncTask reports a connection.
 */
package com.fentaza.exercises.base;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import base.BaseActivityInterstitialAdMob;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.models.WeightItem;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;
import com.fentaza.fentaza_exercises_lib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import util.Utils;

/**
 * Dialog state is kept in fields shared between each dialog, its text watcher and its unit popup,
 * so only one weight or goal dialog should be open at a time.
 */
public class BaseWeightControlActivity extends BaseActivityInterstitialAdMob {
    public static final String TAG = "ProgressActivity";
    Toolbar mToolbar;
    LineChart mChart;
    private SharedPreferences mSettings;
    private TextView currentWeightView;
    private TextView goalWeightView;
    private TextView differenceView;
    private TextView selectedWeightView;
    private LinearLayout wrapperComments;
    private TextView comment;
    private View editmeta;
    private ImageView editProgress;
    private ImageView deleteProgress;
    /**
     * Records in the order getProgress returns them; a record's list index is also its chart X
     * value and axis label index.
     */
    private List<WeightItem> progressList;
    /**
     * Current and goal weight in kilograms, loaded from preferences by updateData; the goal dialog
     * also overwrites fGoalWeight while the user types.
     */
    private double fWeight;
    private double fGoalWeight;
    private boolean isKG = true;
    /**
     * Kilogram-to-pound factor: pounds = kg * LIBRA, and typed pounds are divided by it to get
     * kilograms, e.g. 165,3 lb / 2.20462 ≈ 74.98 kg.
     */
    private double LIBRA = 2.20462;
    private EditText goalWeightEdittext;
    private EditText weightEdittext;
    /**
     * Unit and goal captured when a dialog opens so that the Cancel button can restore them after
     * the unit popup has changed them.
     */
    private boolean prevKg = true;
    private double prevWeight = 0.00D;
    private double prevGoalWeight = 0.00D;
    private PreferenceExerciseManager preferenceExerciseManager;
    /**
     * When false, the next onTextChanged call is skipped and the flag is set back to true, so text
     * written by a unit popup is not parsed back into the kilogram field.
     */
    private boolean change = false;
    /**
     * Weight being edited in the weight dialog, always in kilograms.
     */
    private double fWeightChange = 0.00D;
    private TextView weightType;
    /**
     * Record picked on the chart; the edit and delete icons do nothing while it is null.
     */
    private WeightItem progressSelected;
    /**
     * Highest chart index selected so far; only selections at or after it overwrite the stored
     * current weight.
     */
    int last_position = 0;
    private boolean isPremium = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour and the interstitial ad unit are looked up by resource name in the
        // app's package, so the host app must define colorPrimaryDark and admob_interstitial.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, getResources().getIdentifier("colorPrimaryDark", "color", getPackageName())));
        }
        String idAds = getString(getResources().getIdentifier("admob_interstitial", "string", getPackageName()));
        SetAdUnitId(idAds);
        setContentView(R.layout.activity_base_weight_control);

        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        mToolbar.setTitle(R.string.progress_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        currentWeightView = (TextView) findViewById(R.id.currentWeight);
        goalWeightView = (TextView) findViewById(R.id.goalWeight);
        differenceView = (TextView) findViewById(R.id.differenceWeight);
        selectedWeightView = (TextView) findViewById(R.id.selectedWeightView);
        wrapperComments = (LinearLayout) findViewById(R.id.wrapperComments);
        comment = (TextView) findViewById(R.id.comments);
        weightType = (TextView) findViewById(R.id.weightLabel);

        mChart = (LineChart) findViewById(R.id.chart);

        preferenceExerciseManager = new PreferenceExerciseManager(this);
        isKG = preferenceExerciseManager.isKG();

        editmeta = findViewById(R.id.edit_meta);
        editmeta.setOnClickListener(v -> showWeightGoalDialog());
        // Users with either premium flag get no banner or interstitial; otherwise both ads are
        // requested.
        if (preferenceExerciseManager.getPremium() || preferenceExerciseManager.getPremiumFirebase()) {
            isPremium = true;
        } else {
            ViewGroup lytFrgMain = findViewById(R.id.lytFrgMain);
            loadAd(lytFrgMain);
            loadAdInterstitial(this);
        }
        ((ImageView) findViewById(R.id.addProgress)).setOnClickListener(v -> showWeightDialog(null));
        editProgress = (ImageView) findViewById(R.id.editProgress);
        editProgress.setOnClickListener(v -> {
            if (progressSelected != null) {
                showWeightDialog(progressSelected);
            }
        });
        deleteProgress = (ImageView) findViewById(R.id.deleteProgress);
        deleteProgress.setOnClickListener(v -> {
            if (progressSelected != null) {
                deleteWeightDialog(progressSelected);
            }
        });

        // Runs last because it fills views and icons that are looked up above.
        updateData();
    }

    /**
     * Rebuilds the whole screen from storage, so callers only need to persist data and then call
     * this.
     */
    private void updateData() {
        progressList = DataBaseManagerLocal.getDataBaseLocal().getProgress();
        fWeight = preferenceExerciseManager.getWeight();
        fGoalWeight = preferenceExerciseManager.getGoalWeight();

        if (isKG) {
            // Formatting uses the default locale and then swaps '.' for ',', e.g. weight 80 and
            // goal 72 give "80,0 Kg", "72,0 Kg" and "8,0 Kg".
            currentWeightView.setText(String.format("%.1f Kg", fWeight).replace(".", ","));
            goalWeightView.setText(String.format("%.1f Kg", fGoalWeight).replace(".", ","));
            differenceView.setText(String.format("%.1f Kg", fWeight - fGoalWeight).replace(".", ","));
        } else {

            // Stored kilograms are converted only here for display, e.g. a difference of 8 kg
            // shows as 8 * 2.20462 = "17,6 Lb".
            currentWeightView.setText(String.format("%.1f Lb", fWeight * LIBRA).replace(".", ","));
            goalWeightView.setText(String.format("%.1f Lb", fGoalWeight * LIBRA).replace(".", ","));
            differenceView.setText(String.format("%.1f Lb", (fWeight - fGoalWeight) * LIBRA).replace(".", ","));
        }
        // Axes are configured before setData so the formatters are in place when the chart draws.
        initChart();
        setData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_progress, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.edit) {
            showWeightGoalDialog();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        if (isInterstitialLoaded()) {
            if (Build.VERSION.SDK_INT != 26) {
                showInterstitialAndFinishApp(null);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    // *** UI METHODS *** //

    private void initChart() {

        mChart.setScaleEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setPinchZoom(false);
        mChart.setDragXEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.getLegend().setEnabled(false);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraLeftOffset(10f);
        mChart.setExtraRightOffset(20f);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(8f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X values are record indexes; each label parses that record's date with the
        // date_format_db_search pattern and shows it as uppercase "dd MMM". An index outside the
        // list or an unparsable date gives an empty label.
        xAxis.setValueFormatter((value, axis) -> {
            if (value >= 0 && value < progressList.size()) {
                String fullDate = progressList.get((int) value).getDate();
                Date date = null;
                try {
                    date = new SimpleDateFormat(getString(R.string.date_format_db_search), Locale.getDefault()).parse(fullDate);
                    return new SimpleDateFormat("dd MMM", Locale.getDefault()).format(date).toUpperCase();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return "";
        });

        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setTextColor(Color.BLACK);
        yAxisLeft.setTextSize(10f);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setGranularityEnabled(true);
        yAxisLeft.setGranularity(1f);
        // Left-axis labels truncate to whole numbers, e.g. 72.9 becomes "72 KG"; values already
        // arrive in the active unit because setData converts them.
        yAxisLeft.setValueFormatter((value, axis) -> {
            if (isKG) {
                return (int) value + " kg".toUpperCase();
            }
            return (int) value + " lb".toUpperCase();
        });

        // The right axis keeps its line but shows no labels, which frames the chart on both sides.
        YAxis yAxisRight = mChart.getAxisRight();
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawAxisLine(true);
        yAxisRight.setDrawLabels(false);
    }


    /**
     * Builds two series: the recorded weights, and a flat goal line with one point per record
     * index at the goal weight. Both are converted to pounds when that unit is active.
     */
    private void setData() {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<Entry> yValsie = new ArrayList<Entry>();

        for (int i = 0; i < progressList.size(); i++) {
            double weight = progressList.get(i).getWeight();
            if (!isKG) {
                weight *= LIBRA;
            }
            // Zero weights are left out of the line, but entries keep the list index as X, so a
            // selected point still maps back to the right record.
            if (weight != 0) {
                yVals.add(new Entry(i, (float) weight));
            }

            // No goal line is drawn when the stored goal is zero or negative.
            if (preferenceExerciseManager.getGoalWeight() > 0) {
                if (isKG) {
                    yValsie.add(new Entry(i, preferenceExerciseManager.getGoalWeight()));
                } else {
                    yValsie.add(new Entry(i, preferenceExerciseManager.getGoalWeight() * (float) LIBRA));
                }
            }
        }

        // With no non-zero weights the chart is cleared and shows the empty-state text, and the
        // selection views are hidden because there is nothing to select.
        if (yVals.isEmpty()) {
            mChart.clear();
            mChart.setNoDataText(getString(R.string.progress_empty));
            mChart.setNoDataTextColor(Color.BLACK);
            selectedWeightView.setVisibility(View.GONE);
            deleteProgress.setVisibility(View.GONE);
            editProgress.setVisibility(View.GONE);
            return;
        }

        LineDataSet set1 = new LineDataSet(yVals, "Weight");
        set1.setLineWidth(2f);
        set1.setColor(Color.parseColor("#F6881B"));
        set1.setHighLightColor(Color.BLACK);
        set1.setCircleColor(Color.parseColor("#F6881B"));
        set1.setDrawCircleHole(false);
        set1.setDrawCircles(true);
        set1.setDrawValues(false);
        set1.setCircleRadius(3);
        set1.setMode(LineDataSet.Mode.LINEAR);

        LineDataSet set2 = new LineDataSet(yValsie, "Weight");
        set2.setLineWidth(2f);
        set2.setColor(Color.parseColor("#15AF5C"));
        set2.setHighLightColor(Color.BLACK);
        set2.setDrawCircleHole(false);
        set2.setDrawCircles(false);
        set2.setDrawValues(false);
        set2.setMode(LineDataSet.Mode.LINEAR);

        // The goal series is added only when it has points, so data set 0 is always the weight
        // series.
        LineData data = new LineData(set1);

        if (!yValsie.isEmpty()) {
            data = new LineData(set1, set2);
        }

        data.setValueTextSize(12f);
        data.setValueTextColor(Color.BLACK);

        mChart.setData(data);
        mChart.invalidate();
        // At most ten records are visible at once, and the view scrolls to the newest one.
        mChart.setVisibleXRangeMaximum(10);
        mChart.moveViewToX(progressList.size() - 1);
        mChart.notifyDataSetChanged();
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // X is the record's list index, so it indexes progressList directly.
                int position = (int) e.getX();
                progressSelected = progressList.get(position);

                // The comment box is shown only for records that have a comment.
                if (progressSelected.getcomment() != null) {
                    comment.setText(progressSelected.getcomment());
                    wrapperComments.setVisibility(View.VISIBLE);

                } else {
                    comment.setText("");
                    wrapperComments.setVisibility(View.GONE);
                }

                // Selecting a point at or after the furthest one reached so far stores that
                // record's weight as the current weight and updates the header. Example: after
                // index 5, picking 3 changes nothing stored, while picking 6 saves index 6's
                // weight.
                if (position >= last_position) {
                    last_position = position;
                    preferenceExerciseManager.setWeight(progressSelected.getWeight());

                    if (isKG) {
                        currentWeightView.setText(String.format("%.1f Kg", progressSelected.getWeight()).replace(".", ","));
                    } else {
                        currentWeightView.setText(String.format("%.1f Lb", progressSelected.getWeight() * LIBRA).replace(".", ","));
                    }
                }
                if (progressSelected != null) {
                    selectedWeightView.setVisibility(View.VISIBLE);
                    deleteProgress.setVisibility(View.VISIBLE);
                    editProgress.setVisibility(View.VISIBLE);

                    // The selection label reads "DD/MMM/YYYY - weight", uppercased and with dots
                    // removed from the date part; if the stored date cannot be parsed the label
                    // shows "-".
                    if (isKG) {
                        try {
                            Date date = new SimpleDateFormat(getString(R.string.date_format_db_search), Locale.getDefault()).parse(progressSelected.getDate());
                            String dateSeleccionada = new SimpleDateFormat("dd/MMM/yyyy", Locale.getDefault()).format(date).toUpperCase().replace(".", "") + " - " + String.format("%.1f Kg", progressSelected.getWeight()).replace(".", ",");
                            selectedWeightView.setText(dateSeleccionada);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                            selectedWeightView.setText("-");
                        }

                    } else {
                        try {
                            Date date = new SimpleDateFormat(getString(R.string.date_format_db_search), Locale.getDefault()).parse(progressSelected.getDate());
                            String dateSeleccionada = new SimpleDateFormat("dd/MMM/yyyy", Locale.getDefault()).format(date).toUpperCase().replace(".", "") + " - " + String.format("%.1f Lb", progressSelected.getWeight() * LIBRA).replace(".", ",");
                            selectedWeightView.setText(dateSeleccionada);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                            selectedWeightView.setText("-");
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Highlights the last index in data set 0, so the newest record starts out selected.
        mChart.highlightValue(progressList.size() - 1, progressList.size() - 1, 0);
    }

    // DIALOGS ******************** //
    private void showWeightGoalDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.goal_weight);

        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_weight, null);
        View wrapperButton = dialogLayout.findViewById(R.id.wrapperWeightDialog);
        wrapperButton.setVisibility(View.GONE);
        wrapperButton.setOnClickListener(BaseWeightControlActivity.this::popupMenuGoalWeight);

        TextView error = (TextView) dialogLayout.findViewById(R.id.error);
        // Snapshot for Cancel; fGoalWeight is also reloaded from preferences so the watcher starts
        // from the stored goal.
        change = true;
        prevKg = isKG;
        prevGoalWeight = fGoalWeight = preferenceExerciseManager.getGoalWeight();
        goalWeightEdittext = (EditText) dialogLayout.findViewById(R.id.weightEditText);

        // The field is prefilled only when a current weight exists (fWeight is non-zero), even
        // though it shows the goal value.
        if (fWeight != 0.0D) {
            if (isKG) {
                goalWeightEdittext.setText(String.format(Locale.US, "%.1f", fGoalWeight).replace(".", ","));
            } else {
                goalWeightEdittext.setText(String.format(Locale.US, "%.1f", fGoalWeight * LIBRA).replace(".", ","));
            }
        }
        goalWeightEdittext.setSelection(goalWeightEdittext.getText().length());
        goalWeightEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps fGoalWeight in kilograms while the user types; text that does not parse
                // clears the field and resets the goal to zero.
                if (change) {
                    if (!goalWeightEdittext.getText().toString().isEmpty()) {
                        try {
                            if (isKG) {
                                fGoalWeight = Float.parseFloat(goalWeightEdittext.getText().toString().replace(",", "."));
                            } else {
                                fGoalWeight = Float.parseFloat(goalWeightEdittext.getText().toString().replace(",", ".")) / LIBRA;
                            }
                        } catch (NumberFormatException e) {
                            goalWeightEdittext.setText("");
                            fGoalWeight = 0.00D;
                        }
                    }
                } else {
                    change = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        alertDialogBuilder.setView(dialogLayout);
        // Cancel puts back the unit and goal captured when the dialog opened.
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            isKG = prevKg;
            fGoalWeight = prevGoalWeight;
        });
        // The positive listener is attached after show() instead of here, so a validation error
        // leaves the dialog open rather than dismissing it.
        alertDialogBuilder.setPositiveButton(R.string.accept, null);

        final AlertDialog dialog = alertDialogBuilder.create();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (goalWeightEdittext.getText().toString().equals("")) {
                error.setText(R.string.message_empty);
                error.setVisibility(View.VISIBLE);
                return;
            } else {
                try {
                    // Parses the typed text with ',' treated as the decimal mark, e.g. "72,5"
                    // becomes 72.5.
                    fGoalWeight = Float.parseFloat(goalWeightEdittext.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    error.setText(R.string.message_num_valid);
                    error.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // In pound mode the typed value is divided by LIBRA before saving, so preferences
            // always hold kilograms; the header shows it converted back to pounds.
            if (isKG) {
                goalWeightView.setText(String.format(Locale.US, "%.1f", fGoalWeight).replace(".", ",") + " Kg");
            } else {
                fGoalWeight = fGoalWeight / LIBRA;
                goalWeightView.setText(String.format(Locale.US, "%.1f", fGoalWeight * LIBRA).replace(".", ",") + " Lb");
            }

            preferenceExerciseManager.setGoalWeight((float) fGoalWeight);
            preferenceExerciseManager.setIsKG(isKG);

            // The profile is uploaded only when the connectivity check succeeds; the local save
            // above does not wait for it.
            InternetAsyncTask.newInstance(BaseWeightControlActivity.this, retorno -> {
                if (retorno) {
                    // save to firebase
                    FirebaseManager.saveProfileCaseros();
                }
            }).execute();

            // Rebuilds the screen, which also reloads fGoalWeight from what was just saved.
            updateData();

            dialog.dismiss();
        });
    }

    /**
     * Unit popup for the goal field: it clears change before rewriting the text so the watcher
     * does not reparse the one-decimal display value, and it converts from the kilogram
     * fGoalWeight, so switching units repeatedly does not accumulate rounding.
     */
    public void popupMenuGoalWeight(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_weight, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.kg) {
                change = false;
                isKG = true;
                weightType.setText(R.string.weight_kg);
                if (!goalWeightEdittext.getText().toString().isEmpty()) {
                    try {
                        goalWeightEdittext.setText(String.format(Locale.US, "%.1f", fGoalWeight).replace(".", ","));
                    } catch (NumberFormatException e) {
                        goalWeightEdittext.setText("");
                    }
                }
            } else if (itemId == R.id.lb) {
                change = false;
                isKG = false;
                weightType.setText(R.string.weight_lb);
                if (!goalWeightEdittext.getText().toString().isEmpty()) {
                    try {
                        // e.g. a goal of 72.0 kg is shown as 158,7 when switching to pounds.
                        double weight = fGoalWeight * LIBRA;
                        goalWeightEdittext.setText(String.format(Locale.US, "%.1f", weight).replace(".", ","));
                    } catch (NumberFormatException e) {
                        goalWeightEdittext.setText("");
                    }
                }
            }

            return false;
        });
        popup.show();
    }


    /**
     * Add-or-edit dialog: a null argument creates a new record dated by the date picker; a record
     * argument edits that record's weight and comment while keeping its date and UUID.
     */
    void showWeightDialog(final WeightItem progress) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.weight);

        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.new_dialog_weight, null);
        // Dates are stored as "yyyy-MM-dd" in the US locale; calendario starts at now and holds
        // the date for a new record.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendario = Calendar.getInstance();

        View wrapperButton = dialogLayout.findViewById(R.id.wrapperWeightDialog);
        wrapperButton.setOnClickListener(BaseWeightControlActivity.this::popupMenuWeight);

        TextView error = (TextView) dialogLayout.findViewById(R.id.error);

        change = true;
        prevKg = isKG;
        weightEdittext = (EditText) dialogLayout.findViewById(R.id.weightEditText);

        // Editing starts from the record's kilogram weight, shown in the active unit.
        if (progress != null) {
            fWeightChange = progress.getWeight();
            if (isKG) {
                weightEdittext.setText(String.format(Locale.US, "%.1f", fWeightChange).replace(".", ","));
            } else {
                weightEdittext.setText(String.format(Locale.US, "%.1f", fWeightChange * LIBRA).replace(".", ","));
            }
        }
        weightEdittext.setSelection(weightEdittext.getText().length());
        weightEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same parsing as the goal watcher: it keeps fWeightChange in kilograms and resets
                // it to zero when the text does not parse.
                if (change) {
                    if (!weightEdittext.getText().toString().isEmpty()) {
                        try {
                            if (isKG) {
                                fWeightChange = Float.parseFloat(weightEdittext.getText().toString().replace(",", "."));
                            } else {
                                fWeightChange = Float.parseFloat(weightEdittext.getText().toString().replace(",", ".")) / LIBRA;
                            }
                        } catch (NumberFormatException e) {
                            weightEdittext.setText("");
                            fWeightChange = 0.00D;
                        }
                    }
                } else {
                    change = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final TextView dateWeight = (TextView) dialogLayout.findViewById(R.id.dateWeight);
        View wrapperDate = dialogLayout.findViewById(R.id.wrapperWeightDialogDate);
        final EditText commentsProgress = dialogLayout.findViewById(R.id.commentsWeight);

        Date date = new Date();
        String textHoy = "" + sdf.format(date);

        // An existing record that has a date hides the date row, so that date cannot be changed.
        if (progress != null) {
            String weightDate = progress.getDate();
            if (weightDate != null) {
                dateWeight.setVisibility(View.GONE);
                wrapperDate.setVisibility(View.GONE);
                dateWeight.setText(progress.getDate());
            }

            String comments = progress.getcomment();
        } else {
            dateWeight.setVisibility(View.VISIBLE);
            wrapperDate.setVisibility(View.VISIBLE);
            dateWeight.setText(textHoy);
        }

        // The picker opens at calendario's current date and cannot go past today; the chosen date
        // is written back into calendario, which the save step reads.
        wrapperDate.setOnClickListener(v -> {
            int mYear = calendario.get(Calendar.YEAR);
            int mMonth = calendario.get(Calendar.MONTH);
            int mDay = calendario.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog selectDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                calendario.set(year, month, dayOfMonth);
                dateWeight.setText(sdf.format(calendario.getTime()));
            }, mYear, mMonth, mDay);
            DatePicker datePicker = selectDialog.getDatePicker();
            datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
            selectDialog.show();
        });

        alertDialogBuilder.setView(dialogLayout);
        // Cancel only restores the unit; fWeightChange is set again when the next dialog opens.
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            isKG = prevKg;
        });
        alertDialogBuilder.setPositiveButton(R.string.accept, null);

        final AlertDialog dialog = alertDialogBuilder.create();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // Attached after show() so that validation errors keep the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (weightEdittext.getText().toString().equals("")) {
                error.setText(R.string.message_empty);
                error.setVisibility(View.VISIBLE);
                return;
            } else {
                try {
                    fWeightChange = Float.parseFloat(weightEdittext.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    error.setText(R.string.message_num_valid);
                    error.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // weights are stored in kg
            if (!isKG) {
                fWeightChange = fWeightChange / LIBRA;
            }
            // The unit picked in the dialog becomes the saved preference.
            preferenceExerciseManager.setIsKG(isKG);
            String textHoy1;

            // A new record gets a random UUID, the picker's date and status 1, and its weight also
            // becomes the stored current weight.
            if (progress == null) {
                preferenceExerciseManager.setWeight((float) fWeightChange);
                WeightItem item = new WeightItem();
                item.setUuid(UUID.randomUUID().toString());
                item.setWeight((float) fWeightChange);
                new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                textHoy1 = "" + sdf.format(calendario.getTime());
                item.setDate(textHoy1);
                item.setStatus(1);

                if (!commentsProgress.getText().toString().isEmpty()) {
                    Log.e(TAG,"comentarios" + commentsProgress);
                    item.setcomment(commentsProgress.getText().toString());
                }

                // After the local insert the record is read back by date, and only if that finds a
                // row are the record and profile uploaded.
                DataBaseManagerLocal.getDataBaseLocal().addWeight(item);

                final WeightItem weightSaved = DataBaseManagerLocal.getDataBaseLocal().getWeightByDate(item.getDate());
                if (weightSaved != null) {
                    InternetAsyncTask.newInstance(this, retorno -> {
                        if (retorno) {
                            // save to firebase
                            FirebaseManager.saveWeight(weightSaved);
                            FirebaseManager.saveProfileCaseros();
                        }
                    }).execute();
                }
            } else {
                // Edits go through addWeight with the existing UUID and date, so the changed
                // record is the same one by both keys.
                WeightItem weightItem = new WeightItem();
                String textToday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

                // The stored current weight changes only when the edited record is dated today.
                if (progress.getDate().equals(textToday)) {
                    preferenceExerciseManager.setWeight((float) fWeightChange);
                }

                weightItem.setUuid(progress.getUuid());
                weightItem.setDate(progress.getDate());
                weightItem.setWeight((float) fWeightChange);

                // An empty comment field keeps the record's previous comment, so an edit cannot
                // clear a comment.
                if (!commentsProgress.getText().toString().isEmpty()) {
                    Log.e(TAG,"comentarios" + commentsProgress);
                    weightItem.setcomment(commentsProgress.getText().toString());
                } else {
                    weightItem.setcomment(progress.getcomment());
                }

                DataBaseManagerLocal.getDataBaseLocal().addWeight(weightItem);
                InternetAsyncTask.newInstance(this, retorno -> {
                    if (retorno) {
                        // save to firebase
                        FirebaseManager.saveWeight(weightItem);
                        FirebaseManager.saveProfileCaseros();
                    }
                }).execute();
            }

            updateData();

            dialog.dismiss();
        });
    }

    /**
     * Asks before deleting; the positive button only cancels and Delete is the neutral button,
     * which is added only when a record is passed.
     */
    void deleteWeightDialog(final WeightItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_title_delete));
        builder.setMessage(getString(R.string.alert_message_delete));
        builder.setPositiveButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.cancel());

        if (item != null) {
            builder.setNeutralButton(R.string.delete, (dialogInterface, i) -> {
                // Lowers the selection mark by one so that the record now at the previous index
                // can again update the current weight.
                last_position = last_position - 1;
                Utils utils = new Utils(getApplicationContext());
                // With a network connection the record is removed locally and in the cloud;
                // without one it is only disabled locally by UUID.
                if (utils.bNetwork) {
                    DataBaseManagerLocal.getDataBaseLocal().deleteWeight(item.getUuid());
                    // delete firebase
                    FirebaseManager.deleteWeight(item.getDate()); // the cloud copy is keyed by date (saveWeight)
                } else {
                    DataBaseManagerLocal.getDataBaseLocal().disableWeight(item.getUuid());
                }
                updateData();
            });
        }

        builder.create();
        builder.show();
    }


    /**
     * Unit popup for the weight dialog: it first rebinds the shared weightType field to the label
     * inside the tapped wrapper, so later unit changes from either popup update that label.
     */
    public void popupMenuWeight(View view) {

        weightType = (TextView) view.findViewById(R.id.weightLabel);


        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_weight, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.kg) {
                // Clearing change stops the watcher from reparsing the rounded text set below;
                // values come from the kilogram fWeightChange, e.g. 75.0 kg shows as 165,3 in
                // pounds.
                change = false;
                isKG = true;
                weightType.setText(R.string.weight_kg);
                if (!weightEdittext.getText().toString().isEmpty()) {
                    try {
                        weightEdittext.setText(String.format(Locale.US, "%.1f", fWeightChange).replace(".", ","));
                    } catch (NumberFormatException e) {
                        weightEdittext.setText("");
                    }
                }
            } else if (itemId == R.id.lb) {
                change = false;
                isKG = false;
                weightType.setText(R.string.weight_lb);
                if (!weightEdittext.getText().toString().isEmpty()) {
                    try {
                        double weight = fWeightChange * LIBRA;
                        weightEdittext.setText(String.format(Locale.US, "%.1f", weight).replace(".", ","));
                    } catch (NumberFormatException e) {
                        weightEdittext.setText("");
                    }
                }
            }

            // Returns false, so the click is not reported as consumed.
            return false;
        });
        popup.show();
    }

}

/*
 * Shows a body profile screen: height and weight are read from PreferenceExerciseManager, shown in
 * metric or imperial units, and used to compute BMI, a body-fat estimate, a healthy weight range
 * and an ideal weight, with a marker placed along a BMI bar. Height is kept in centimetres and
 * weight in kilograms in fHeight and fWeight, and is converted only for display or from typed
 * input. An edit dialog changes gender, units, height, weight and birthday; its listeners change
 * fHeight, fWeight and isKg as the user types, and cancel restores a snapshot. Saving writes
 * preferences, redraws through updateValues then IMCforKg, and records a dated weight entry
 * locally and, after a connectivity check, in Firebase.
 */
package com.fentaza.exercises.base;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import base.BaseActivityInterstitialAdMob;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.models.WeightItem;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;
import com.fentaza.fentaza_exercises_lib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import util.Utils;

/**
 * Builds on the ad base class, whose SetAdUnitId, loadAd, loadAdInterstitial, isInterstitialLoaded
 * and showInterstitialAndFinishApp calls are used below.
 */
public class BaseMyBodyActivity extends BaseActivityInterstitialAdMob {
    private SharedPreferences mSettings;
    private TextView sexView, ageView, idealWeight, minimoWeight, maximoWeight;

    Toolbar mToolbar;
    TextView mWeightView;
    TextView mHeightView;
    TextView mResultIMC;
    View mWrapperBarIMC;
    View mWrapperIMC;
    PreferenceExerciseManager preferenceExerciseManager;
    private TextView tasaGorduraView;
    /**
     * Set to false just before a programmatic setText so that the next text-change callback skips
     * parsing; that callback sets it back to true, so each false skips exactly one callback.
     */
    private boolean change = false;
    /**
     * Tracks the unit choice for display and for reading typed values; the radio listener in the
     * edit dialog changes it immediately, before any save.
     */
    public boolean isKg;
    /**
     * fHeight is in centimetres and fWeight in kilograms; multiplying by PULGADA gives the inch
     * figure and by LIBRA the pound figure, and dividing by them converts typed imperial input
     * back.
     */
    private float fHeight, fWeight, PULGADA = 0.393701f, LIBRA = 2.20462f;
    /**
     * Values captured when the edit dialog opens, so that cancel can undo the live edits made by
     * the listeners.
     */
    private float prefHeight, prevfWeight; private boolean prevIsKg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            //Clear translucent status bar flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The colour is looked up by resource name in the running package, so that package
            // must define a colour named colorPrimaryDark.
            window.setStatusBarColor(ContextCompat.getColor(this, this.getResources().getIdentifier("colorPrimaryDark", "color", this.getPackageName())));
        }

        // PREFERENCES
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);

        // The layout has to be set before the findViewById calls below; the interstitial unit id
        // is then resolved by the string resource name admob_interstitial.
        setContentView(R.layout.activity_base_my_body);

        // Send string to InterstitialAdMob
        SetAdUnitId(getString(getResources().getIdentifier("admob_interstitial", "string", getPackageName())));

        preferenceExerciseManager = new PreferenceExerciseManager(this);

        mToolbar = findViewById(R.id.toolbarLollipop);

        mWeightView = findViewById(R.id.weightView);
        mHeightView = findViewById(R.id.heightView);
        mResultIMC = findViewById(R.id.resultIMC);

        mWrapperBarIMC = findViewById(R.id.wrapperBarIMC);
        mWrapperIMC = findViewById(R.id.wrapperIMC);

        sexView = findViewById(R.id.sexView);
        ageView = findViewById(R.id.ageView);
        idealWeight = findViewById(R.id.idealWeight);
        minimoWeight = findViewById(R.id.minimoWeight);
        maximoWeight = findViewById(R.id.maximoWeight);
        tasaGorduraView = findViewById(R.id.tasaGordura);

        // Runs only after every view field is bound, because init and updateValues write to them.
        init();
    }

    private boolean isPremium = false;

    /**
     * Loads ads unless either premium flag is set, sets up the toolbar, reads units, height and
     * weight from preferences and draws the screen.
     */
    private void init() {
        // Ads
        if (preferenceExerciseManager.getPremium() || preferenceExerciseManager.getPremiumFirebase()) {
            isPremium = true;
        }else{
            loadAd(findViewById(R.id.lytFrgMain));

            // Load interstitial
            loadAdInterstitial(this);
        }

        mToolbar.setTitle(R.string.my_body);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //get unit
        isKg = preferenceExerciseManager.isKG();

        //get Height
        fHeight = preferenceExerciseManager.getHeight();
        //get Weight
        fWeight = preferenceExerciseManager.getWeight();

        // updateValues must run first, because it sets the age field that IMCforKg reads for the
        // body-fat estimate.
        updateValues();

        IMCforKg();
    }

    /**
     * Fills the height, weight, range, ideal-weight, sex and age views from the fields and
     * preferences. Numbers are formatted with Locale.US and then the dot is swapped for a comma,
     * so a comma is shown in any locale; input parsing elsewhere swaps it back.
     */
    private void updateValues() {
        if(isKg){
            mHeightView.setText(String.format(Locale.US, "%.1f Cm", fHeight).replace(".", ","));
            mWeightView.setText(String.format(Locale.US, "%.1f Kg", fWeight).replace(".", ","));
            float pesoMinimo = calcularPesoMinimo();
            // A non-positive result, from a height of zero, is shown as "-" instead of a number.
            if (pesoMinimo > 0) {
                minimoWeight.setText(String.format(Locale.US, "%.1f Kg", pesoMinimo).replace(".", ","));
            } else {
                minimoWeight.setText("-");
            }
            float pesoMaximo = calcularPesoMaximo();
            if (pesoMaximo > 0) {
                maximoWeight.setText(String.format(Locale.US, "%.1f Kg", pesoMaximo).replace(".", ","));
            } else {
                maximoWeight.setText("-");
            }
        }else{
            // Imperial display converts on the fly; for 175 cm and 70 kg this shows "68,9 In." and
            // "154,3 Lb".
            mHeightView.setText(String.format(Locale.US, "%.1f", fHeight * PULGADA).replace(".", ",") + " In.");
            mWeightView.setText(String.format(Locale.US, "%.1f Lb", fWeight * LIBRA).replace(".", ","));
            float pesoMinimo = calcularPesoMinimo();
            if (pesoMinimo > 0) {
                minimoWeight.setText(String.format(Locale.US, "%.1f Lb", pesoMinimo*LIBRA).replace(".", ","));
            } else {
                minimoWeight.setText("-");
            }
            float pesoMaximo = calcularPesoMaximo();
            if (pesoMaximo > 0) {
                maximoWeight.setText(String.format(Locale.US, "%.1f Lb", pesoMaximo*LIBRA).replace(".", ","));
            } else {
                maximoWeight.setText("-");
            }
        }

        // Gender code 1 is male and 2 is female; any other value shows "-" for sex and leaves the
        // ideal-weight view unchanged.
        if (preferenceExerciseManager.getGender() == 1) {
            sexView.setText(R.string.male);
            float pesoIdealHombres = calcularPesoIdealHombres();
            if (pesoIdealHombres > 0) {
                if(isKg){
                    idealWeight.setText(String.format(Locale.US, "%.1f Kg", pesoIdealHombres).replace(".", ","));
                }else{
                    idealWeight.setText(String.format(Locale.US, "%.1f Lb", pesoIdealHombres*LIBRA).replace(".", ","));
                }
            } else {
                idealWeight.setText("-");
            }
        } else if (preferenceExerciseManager.getGender() == 2) {
            sexView.setText(R.string.female);
            float pesoIdealMujeres = calcularPesoIdealMujeres();
            if (pesoIdealMujeres > 0) {
                if(isKg){
                    idealWeight.setText(String.format(Locale.US, "%.1f Kg", pesoIdealMujeres).replace(".", ","));
                }else{
                    idealWeight.setText(String.format(Locale.US, "%.1f Lb", pesoIdealMujeres*LIBRA).replace(".", ","));
                }
            } else {
                idealWeight.setText("-");
            }
        } else {
            sexView.setText("-");
        }

        // Stores age in the field as well, since IMCforKg uses it afterwards.
        age = getAge();
        if (age > 0) {
            ageView.setText(String.valueOf(age));
        } else {
            ageView.setText("-");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_imc_info, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow goes through onBackPressed, so it may show an interstitial; the edit item
        // opens the changeValues dialog.
        if (id == android.R.id.home) {
			onBackPressed();
        } else if (id == R.id.info) {
            AlertDialog.Builder info = new AlertDialog.Builder(this);

            info.setTitle(R.string.ic_action_info);
            // The info dialog text joins the BMI description and observation strings with a space.
            info.setMessage(getString(R.string.imc_description)  + " " + getString(R.string.imc_observation_description));
            info.setPositiveButton("Ok", (di, i) -> {
                // nothing
            });
            info.create().show();
        }else if (id == R.id.edit) {
            changeValues();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Birthday-derived age, written by updateValues and read by IMCforKg; 0 means unknown.
     */
    int age = 0;

    @Override
    public void onBackPressed() {
        // An interstitial is shown only when one is loaded and the device is not running Android O
        // (API 26); otherwise the normal back handling runs.
        if (isInterstitialLoaded()) {
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                showInterstitialAndFinishApp(null);
            }else{
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    public void IMCforKg() {
        // BMI with height in centimetres: 70 kg at 175 cm gives 70 / 30625 * 10000 = 22.857,
        // formatted "22.9". The string is built before the zero check but only used when both
        // values are non-zero.
        String imc = String.format(Locale.US, "%.1f", (fWeight / (fHeight * fHeight)) * 10000);
        if (fWeight != 0 && fHeight != 0) {
            mResultIMC.setText(imc);
            paintIMC(imc);

            float tasaGordura = 0;

            // The body-fat estimate needs a known age as well as positive height and weight.
            if (age > 0 && fWeight > 0 && fHeight > 0) {
                if (preferenceExerciseManager.getGender() == 1) {
                    // Male users get an extra 10.34 subtracted; any other gender subtracts 0.
                    tasaGordura = 10.34f;
                }

                // Worked example for a 30-year-old male with BMI 22.9: 1.39 * 22.9 + 0.16 + 0.16 *
                // 30 - 10.34 - 9 = 17.451, shown "17,5 %". Parsing works because imc was formatted
                // with a dot.
                tasaGordura = 1.39f * Float.parseFloat(imc) + 0.16f + 0.16f * (age) - tasaGordura - 9;
                tasaGorduraView.setText(String.format(Locale.US, "%.1f %%", tasaGordura).replace(".", ","));
            } else {
                tasaGorduraView.setText("-");
            }
        } else {
            // With a missing height or weight the marker is hidden instead of being placed.
            mResultIMC.setText("0");
            mWrapperIMC.setVisibility(View.GONE);
        }
    }

    /**
     * Pinta la barra
     */
    public void paintIMC(String imc) {
        // Accepts a comma decimal as well as a dot before parsing.
        float vImc = Float.parseFloat(imc.replace(",", "."));

        // Bar width in pixels is the screen width less 32 dp, used as the scale for the marker
        // position.
        int wResultWidth = widthScreen() - Utils.convertDpToPixels(32, this);
        // Horizontal correction in dp that is subtracted from the marker position: 8 below BMI 25,
        // -2.75 from 25, -0.5 from 35 and 5 from 40.
        float center = 8;
        if (vImc >= 40) {
            center = 5;
        } else if (vImc >= 35) {
            center = -0.5f;
        } else if (vImc >= 25) {
            center = -2.75f;
        }
        int left = 0;
        // BMI 15 or less keeps the marker at the left edge; 40 or more puts it 2 dp short of the
        // bar width.
        if (vImc > 15) {
            if (vImc >= 40) {
                left = wResultWidth - Utils.convertDpToPixels(2, this);
            } else {
                // Each whole BMI step above 15 moves one 25th of the bar; with a 984 px bar, 984 /
                // 25 = 39 (integer division), and BMI 22.9 rounds to 8 steps, giving 312 px.
                left = (wResultWidth / 25) * Math.round(vImc - 15);
            }
        }

        mWrapperIMC.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The dp correction is skipped when the marker is at 0, so it is never pushed off the left
        // edge; the top margin is fixed at 3 dp.
        params.setMargins((left - ((left == 0) ? 0 : Utils.convertDpToPixels(center, this))), Utils.convertDpToPixels(3, this), 0, 0);
        mWrapperIMC.setLayoutParams(params);
    }

    /**
     * Cantidad de Pixels
     */
    public int widthScreen() {
        // Returns the default display's width in pixels.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * Builds the non-cancelable edit dialog. Height and weight fields show values in the current
     * unit; the radio and text listeners update fHeight, fWeight and isKg as the user edits, and
     * the dialog's two buttons either restore or save them.
     */
    private void changeValues() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.imc_update_data);

        // Birthdays are stored as dd-MM-yyyy; the calendar starts at the stored birthday, or today
        // when none is stored or it fails to parse.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        final Calendar myCalendar = Calendar.getInstance();
        if(preferenceExerciseManager.getBirthday() != null) {
            try {
                myCalendar.setTime(sdf.parse(preferenceExerciseManager.getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_imc, null);

        RadioGroup genderGroup = view.findViewById(R.id.genderGroup);
        RadioButton genderMale = view.findViewById(R.id.genderMale);
        RadioButton genderFemale = view.findViewById(R.id.genderFemale);

        RadioGroup metricGroup = view.findViewById(R.id.metricGroup);
        RadioButton metricKG = view.findViewById(R.id.kg_cm);
        RadioButton metricLB = view.findViewById(R.id.lb_in);

        TextView textMetric1 = view.findViewById(R.id.heightLabel);
        TextView textMetric2 = view.findViewById(R.id.weightLabel);

        final EditText heightEditText = view.findViewById(R.id.heightEditText);
        final EditText weightEditText = view.findViewById(R.id.weightEditText);

        // Switching units rewrites non-empty fields from the metric fields, so the numbers shown
        // change but fHeight and fWeight stay metric; each rewrite first clears change so the text
        // watcher does not parse the rewritten text back.
        metricGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.kg_cm) {
                change = false;
                isKg = true;

                textMetric2.setText(R.string.imc_weight_1);

                if(!weightEditText.getText().toString().isEmpty()) {
                    try {
                        weightEditText.setText(String.format(Locale.US, "%.1f", fWeight).replace(".", ","));
                    } catch (NumberFormatException e) {
                        weightEditText.setText("");
                    }
                }

                change = false;
                textMetric1.setText(R.string.imc_height_1);
                if(!heightEditText.getText().toString().isEmpty()) {
                    try {
                        heightEditText.setText(String.format(Locale.US, "%.1f", fHeight).replace(".", ","));
                    } catch (NumberFormatException e) {
                        heightEditText.setText("");
                    }
                }
            } else if (checkedId == R.id.lb_in) {
                change = false;
                isKg = false;

                textMetric2.setText(R.string.imc_weight_2);

                if(!weightEditText.getText().toString().isEmpty()) {
                    try {
                        // For 70 kg this writes "154,3" into the weight field.
                        weightEditText.setText(String.format(Locale.US, "%.1f", (double) fWeight * LIBRA).replace(".", ","));
                    } catch (NumberFormatException e) {
                        weightEditText.setText("");
                    }
                }

                change = false;
                textMetric1.setText(R.string.imc_height_2);
                if(!heightEditText.getText().toString().isEmpty()) {
                    try {
                        heightEditText.setText(String.format(Locale.US, "%.1f", (double) fHeight * PULGADA).replace(".", ","));
                    } catch (NumberFormatException e) {
                        heightEditText.setText("");
                    }
                }
            }
        });

        // Gender
        if (preferenceExerciseManager.getGender() == 1) {
            genderMale.setChecked(true);
        } else if (preferenceExerciseManager.getGender() == 2) {
            genderFemale.setChecked(true);
        }

        // Metric KG/LB
        change = true;
        // Snapshot taken before any edit so the cancel button can restore units, height and
        // weight.
        prevIsKg = isKg;
        prefHeight = fHeight;
        prevfWeight = fWeight;
        if (isKg) {
            textMetric1.setText(R.string.imc_height_1);
            textMetric2.setText(R.string.imc_weight_1);
            metricKG.setChecked(true);
        } else {
            textMetric1.setText(R.string.imc_height_2);
            textMetric2.setText(R.string.imc_weight_2);
            metricLB.setChecked(true);
        }

        // These fields are filled before the text watchers are added below, so this initial text
        // is not parsed back into the fields.
        if(fHeight != 0) {
            if (isKg) {
                heightEditText.setText(String.format(Locale.US, "%.1f", fHeight).replace(".", ","));
            }else{
                heightEditText.setText(String.format(Locale.US, "%.1f", fHeight * PULGADA).replace(".", ","));
            }
        }
        if(fWeight != 0) {
            if (isKg) {
                weightEditText.setText(String.format(Locale.US, "%.1f", fWeight).replace(".", ","));
            }else{
                weightEditText.setText(String.format(Locale.US, "%.1f", fWeight * LIBRA).replace(".", ","));
            }
        }

        // Height
        heightEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parses only user edits; a skipped callback re-arms parsing for the next change.
                if (change) {
                    if (!heightEditText.getText().toString().isEmpty()) {
                        try {
                            if (isKg) {
                                fHeight = Float.parseFloat(heightEditText.getText().toString().replace(",", "."));
                            }else{
                                // Imperial input is converted back to centimetres, so 68.9 inches
                                // becomes about 175 cm.
                                fHeight = Float.parseFloat(heightEditText.getText().toString().replace(",", "."))/PULGADA;
                            }
                        } catch (NumberFormatException e) {
                            // Unparseable text clears the field and zeroes the value; the
                            // resulting empty text is then ignored by this watcher.
                            heightEditText.setText("");
                            fHeight = 0;
                        }
                    }
                } else {
                    change = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Places the cursor after the prefilled text.
        heightEditText.setSelection(heightEditText.getText().length());

        // Weight
        weightEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (change) {
                    if (!weightEditText.getText().toString().isEmpty()) {
                        try {
                            if (isKg) {
                                fWeight = Float.parseFloat(weightEditText.getText().toString().replace(",", "."));
                            }else{
                                fWeight = Float.parseFloat(weightEditText.getText().toString().replace(",", "."))/LIBRA;
                            }
                        } catch (NumberFormatException e) {
                            weightEditText.setText("");
                            fWeight = 0;
                        }
                    }
                } else {
                    change = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        weightEditText.setSelection(weightEditText.getText().length());

        final TextView dateBirthday = view.findViewById(R.id.dateBirthday);
        View wrapperBirtay = view.findViewById(R.id.wrapperBirthday);

        if(preferenceExerciseManager.getBirthday() != null) {
            dateBirthday.setText(preferenceExerciseManager.getBirthday());
        }

        // Opens a date picker at the current calendar value; a picked date updates both the
        // calendar used on save and the shown label.
        wrapperBirtay.setOnClickListener(view1 -> {
            int mYear = myCalendar.get(Calendar.YEAR);
            int mMonth = myCalendar.get(Calendar.MONTH);
            int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(BaseMyBodyActivity.this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        myCalendar.set(year, monthOfYear, dayOfMonth);
                        dateBirthday.setText(sdf.format(myCalendar.getTime()));
                    }, mYear, mMonth, mDay);

            // Future birthdays cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis() );
            datePickerDialog.show();
        });

        builder.setView(view);
        // The positive button gets no listener here because a listener is attached after show, so
        // a failed validation can return without the dialog closing.
        builder.setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    // Cancel undoes the live changes made by the listeners; nothing has been
                    // written to preferences at this point.
                    isKg = prevIsKg;
                    fWeight = prevfWeight;
                    fHeight = prefHeight;
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The save listener is given the dialog's widgets and the dialog itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ChangeValuesClickListener(this,
                heightEditText, weightEditText, sdf, myCalendar, genderMale, genderFemale, metricKG, metricLB, dialog));
    }

    /**
     * Validates and saves the dialog's values. It re-parses both fields instead of relying on the
     * watchers, converts imperial input to metric, writes preferences, redraws the screen and
     * records today's weight. Any early return leaves the dialog open with nothing written to
     * preferences.
     */
    void onChangeValues(EditText heightEditText, EditText weightEditText, SimpleDateFormat sdf, Calendar myCalendar,
                        RadioButton genderMale, RadioButton genderFemale, RadioButton metricKG, RadioButton metricLB,
                        AlertDialog dialog, View v) {

            // An empty field shows a message and stops before anything is saved.
            if (heightEditText.getText().toString().equals("")) {
                Toast.makeText(BaseMyBodyActivity.this, R.string.message_empty,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                fHeight = Float.parseFloat(heightEditText.getText().toString().replace(",", "."));
            } catch (NumberFormatException e) {
                Toast.makeText(BaseMyBodyActivity.this, R.string.message_num_valid,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if(isKg) {
                mHeightView.setText(String.format(Locale.US, "%.1f", fHeight).replace(".", ","));
            }else{
                // Inches are converted back to centimetres; the label still shows the typed
                // figure, and updateValues later replaces it with the full text including the
                // unit.
                fHeight = fHeight / PULGADA;
                mHeightView.setText(String.format(Locale.US, "%.1f", fHeight*PULGADA).replace(".", ","));
            }

            if (weightEditText.getText().toString().equals("")) {
                Toast.makeText(BaseMyBodyActivity.this, R.string.message_empty,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                fWeight = Float.parseFloat(weightEditText.getText().toString().replace(",", "."));
            } catch (NumberFormatException e) {
                Toast.makeText(BaseMyBodyActivity.this, R.string.message_num_valid,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if(isKg) {
                mWeightView.setText(String.format(Locale.US, "%.1f", fWeight).replace(".", ","));
            }else{
                fWeight = fWeight/LIBRA;
                mWeightView.setText(String.format(Locale.US, "%.1f", fWeight*LIBRA).replace(".", ","));
            }

            // Save
            preferenceExerciseManager.setWeight(fWeight);
            // Preferences are written before updateValues, which reads gender and birthday from
            // them. When no birthday was stored or picked, the calendar's current date is saved,
            // which getAge later turns into 0.
            preferenceExerciseManager.setHeight(fHeight);
            preferenceExerciseManager.setBirthday(sdf.format(myCalendar.getTime()));

            if (genderMale.isChecked()) {
                preferenceExerciseManager.setGender(1);
            } else if (genderFemale.isChecked()) {
                preferenceExerciseManager.setGender(2);
            }

            if(metricKG.isChecked()) {
                preferenceExerciseManager.setKg(true);
            }else if(metricLB.isChecked()){
                preferenceExerciseManager.setKg(false);
            }

            Utils.hideKeyboard(this);
            // updateValues has to come before IMCforKg so the body-fat estimate uses the age from
            // the birthday just saved.
            updateValues();
            IMCforKg();

            // Add Weight
            WeightItem weightItem = new WeightItem();
            // Each save creates a new entry with a random id, today's date as yyyy-MM-dd, the
            // metric weight and status 1.
            weightItem.setUuid(UUID.randomUUID().toString());
            weightItem.setWeight(fWeight);
            weightItem.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
            weightItem.setStatus(1);
            DataBaseManagerLocal.getDataBaseLocal().addWeight(weightItem);

            // Get Object Weight
            WeightItem weightItemToUpdate = DataBaseManagerLocal.getDataBaseLocal().getWeightByDate(weightItem.getDate());
            // The entry is looked up again by today's date, and only a found entry is sent on to
            // Firebase.
            if (weightItemToUpdate != null) {
                // Asynctask - sincronize (Firebase)
                InternetAsyncTask.newInstance(BaseMyBodyActivity.this, success -> {
                    if (success) {
                        FirebaseManager.saveWeight(weightItemToUpdate);

                        FirebaseManager.saveProfileCaseros();
                    }
                    // The dialog is closed here, after the connectivity check reports back,
                    // whether or not it succeeded.
                    dialog.dismiss();
                }).execute();
            }
    }

    /**
     * Returns whole years since the stored dd-MM-yyyy birthday, or 0 when there is none or it does
     * not parse.
     */
    private int getAge() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String birtday = preferenceExerciseManager.getBirthday();

        if(birtday != null) {
            Date date = null;
            try {
                date = sdf.parse(birtday);

                Calendar dob = Calendar.getInstance();
                dob.setTime(date);

                Calendar today = Calendar.getInstance();
                int curYear = today.get(Calendar.YEAR);
                int dobYear = dob.get(Calendar.YEAR);
                int dobMonth = dob.get(Calendar.MONTH);
                int curMonth = today.get(Calendar.MONTH);
                int dobDay = dob.get(Calendar.DAY_OF_MONTH);
                int curDay = today.get(Calendar.DAY_OF_MONTH);

                // A birthday in August with the current month March, 34 years apart, gives 34 - 1
                // = 33, because that year's birthday has not yet been reached.
                int age = curYear - dobYear;
                // Birthday not reached yet this year
                if ((curMonth - dobMonth) < 0 ||
                        (curMonth == dobMonth && dobDay > curDay))
                    age--;

                return age;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Lower healthy weight in kilograms, the weight at BMI 18.5 for the current height; for 175
     * cm, 30625 * 18.5 / 10000 = 56.66 kg, shown "56,7 Kg". Returns 0 when the height is not
     * positive.
     */
    private float calcularPesoMinimo() {
        float pesoIdealMinimo = 0;
        if (fHeight > 0 ) {
            float promedioPesoMin = fHeight * fHeight * 18.5f / 10000;
            pesoIdealMinimo = promedioPesoMin;
        }
        return pesoIdealMinimo;
    }

    private float calcularPesoMaximo() {
        float pesoIdealMaximo = 0;
        if (fHeight > 0) {
            // Upper weight at BMI 25: 175 cm gives 76.56 kg, shown "76,6 Kg".
            float promedioPesoMax = fHeight * fHeight * 25 / 10000;
            pesoIdealMaximo = promedioPesoMax;
        }
        return pesoIdealMaximo;
    }

    private float calcularPesoIdealMujeres() {
        float pesoIdealMujeres = 0;
        if (fHeight > 0) {
            // Counts the 2.54 cm steps above 152.4 cm and adds 2.27 kg per step to 45.4 kg: 165 cm
            // gives 12.6 / 2.54 * 2.27 + 45.4 = 56.66 kg. Heights at or below 101.6 cm give a
            // non-positive value, which is shown as "-".
            float pesoIdealMujeresFor1Pulgada = (fHeight - 152.4f) /2.54f * 2.27f + 45.4f;
            pesoIdealMujeres = pesoIdealMujeresFor1Pulgada;
        }
        return pesoIdealMujeres;
    }

    private float calcularPesoIdealHombres() {
        float pesoIdealHombres = 0;
        if (fHeight > 0) {
            // Same form with 2.7 kg per step and a 48.124 kg base: 175 cm gives 22.6 / 2.54 * 2.7
            // + 48.124 = 72.15 kg, shown "72,1 Kg".
            float pesoIdealHombresFor1Pulgada = (fHeight - 152.4f) /2.54f * 2.7f + 48.124f;
            pesoIdealHombres = pesoIdealHombresFor1Pulgada;
        }
        return pesoIdealHombres;
    }
}

/*
 * Lets the user edit nine monthly weight readings, which are stored in kilograms through
 * PreferenceEmbarazoManager and shown and typed in kilograms or pounds according to the unit
 * preference. onCreate attaches one TextWatcher per field, then sets isKg and fills the fields.
 * From then on each watcher keeps its fWeightN field in step with the text, converted to
 * kilograms. save, reached from the button or the menu, writes those fields back, recomputes the
 * IMC category from the initial weight and the height, and starts a background profile sync. It
 * then shows either a one-time alarm reminder dialog or an interstitial ad before finishing.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivityInterstitialAdMob;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.helpers.PreferenceEmbarazoManager;

import java.util.Date;
import java.util.Locale;

/**
 * Extends the interstitial ad base class, which supplies loadAd, SetAdUnitId, loadAdInterstitial
 * and showInterstitialAndFinishApp for the banner and for the ad shown before closing.
 */
public class EditControlPesoActivity extends BaseActivityInterstitialAdMob
{
    /**
     * Month labels; onCreate sets their text to the month number plus a "(Kg)" or "(Lb)" suffix
     * that matches the unit the fields use.
     */
    TextView weightMonth1Label;
    TextView weightMonth2Label;
    TextView weightMonth3Label;
    TextView weightMonth4Label;
    TextView weightMonth5Label;
    TextView weightMonth6Label;
    TextView weightMonth7Label;
    TextView weightMonth8Label;
    TextView weightMonth9Label;

    /**
     * Monthly weight inputs, holding text in the display unit; the watchers parse this text into
     * fWeight1 to fWeight9.
     */
    EditText weightMonth1View;
    EditText weightMonth2View;
    EditText weightMonth3View;
    EditText weightMonth4View;
    EditText weightMonth5View;
    EditText weightMonth6View;
    EditText weightMonth7View;
    EditText weightMonth8View;
    EditText weightMonth9View;

    /**
     * Initial weight read from preferences in onCreate; its only use is the IMC computation in
     * IMCforKg.
     */
    private float fWeight;

    /**
     * Monthly weights always kept in kilograms whatever the display unit; 0 stands for an empty or
     * unparsable field, and these values are what save writes back.
     */
    private float fWeight1;
    private float fWeight2;
    private float fWeight3;
    private float fWeight4;
    private float fWeight5;
    private float fWeight6;
    private float fWeight7;
    private float fWeight8;
    private float fWeight9;

    Button mSaveButton;

    /**
     * True when the unit preference is kilograms; every watcher reads it on each text change, so
     * it has to be set before the fields are filled.
     */
    public boolean isKg;
    // Pounds per kilogram
    private float LIBRA = 2.20462f;
    /**
     * Records that the interstitial load was requested; showInterstitialandfinish only tries to
     * show an ad when this is true.
     */
    private boolean bLoadInterstitial = false;

    private AppDatabase mDb;
    FirestoreManager mFirestoremanager;
    /**
     * Used only in save, to clear the profile sync flag on the background thread.
     */
    PreferenceExerciseManager mEmbarazoPreferences;
    /**
     * Source and destination of the unit flag, the height, the initial weight, the monthly
     * weights, the IMC category and the one-time reminder flag.
     */
    PreferenceEmbarazoManager preferenceEmbarazoManager;

    private String admobInterstitial;

    private boolean interstitialFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_control_peso);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbarLollipop);
        toolbar.setTitle(getString(R.string.edit_control_title));
        setSupportActionBar(toolbar);

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDb = AppDatabase.getInstance(this);
        // Used by save to push the user profile on the disk IO executor.
        mFirestoremanager = new FirestoreManager(this);
        mEmbarazoPreferences = new PreferenceExerciseManager(this);
        preferenceEmbarazoManager = new PreferenceEmbarazoManager(this);

        mSaveButton = findViewById(R.id.saveWeight);

        /*
         * When the save button is clicked, save the monthly weights
         */
        mSaveButton.setOnClickListener(view -> save());

        /*
         Weight Month 1*/
        weightMonth1Label = findViewById(R.id.weightMonth1Label);
        weightMonth1View = findViewById(R.id.weightMonth1);
        // The watchers are attached before the fields are filled further down, so those setText
        // calls also run onTextChanged and overwrite fWeight1 with the value parsed back from the
        // formatted text.
        weightMonth1View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than the CharSequence argument; an empty field
                // resets the month to 0.
                if (!weightMonth1View.getText().toString().isEmpty()) {
                    try {
                        if (isKg) {
                            // Commas are turned into dots so either decimal mark parses, e.g.
                            // "62,5" becomes 62.5 kg.
                            fWeight1 = Float.parseFloat(weightMonth1View.getText().toString().replace(",", "."));
                        } else {
                            // Pound input is converted to kilograms, e.g. "150" gives 150 /
                            // 2.20462 ≈ 68.04 kg.
                            fWeight1 = Float.parseFloat(weightMonth1View.getText().toString().replace(",", ".")) / LIBRA;
                        }
                    } catch (NumberFormatException e) {
                        // Clearing the text fires this method again with an empty field, which
                        // takes the else branch; so any non-numeric entry is wiped and the month
                        // becomes 0.
                        weightMonth1View.setText("");
                        fWeight1 = 0;
                    }
                } else {
                    fWeight1 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*
         Weight Month 2*/
        weightMonth2Label = findViewById(R.id.weightMonth2Label);
        weightMonth2View = findViewById(R.id.weightMonth2);
        // Months 2 to 9 repeat the month 1 watcher exactly, each bound to its own field and its
        // own fWeightN.
        weightMonth2View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!weightMonth2View.getText().toString().isEmpty()) {
                    try {
                        if (isKg) {
                            fWeight2 = Float.parseFloat(weightMonth2View.getText().toString().replace(",", "."));
                        } else {
                            fWeight2 = Float.parseFloat(weightMonth2View.getText().toString().replace(",", ".")) / LIBRA;
                        }
                    } catch (NumberFormatException e) {
                        weightMonth2View.setText("");
                        fWeight2 = 0;
                    }
                } else {
                    fWeight2 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*
         Weight Month 3*/
        weightMonth3Label = findViewById(R.id.weightMonth3Label);
        weightMonth3View = findViewById(R.id.weightMonth3);
        weightMonth3View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!weightMonth3View.getText().toString().isEmpty()) {
                    try {
                        if (isKg) {
                            fWeight3 = Float.parseFloat(weightMonth3View.getText().toString().replace(",", "."));
                        } else {
                            fWeight3 = Float.parseFloat(weightMonth3View.getText().toString().replace(",", ".")) / LIBRA;
                        }
                    } catch (NumberFormatException e) {
                        weightMonth3View.setText("");
                        fWeight3 = 0;
                    }
                } else {
                    fWeight3 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*
         Weight Month 4*/
        weightMonth4Label = findViewById(R.id.weightMonth4Label);
        weightMonth4View = findViewById(R.id.weightMonth4);
        weightMonth4View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!weightMonth4View.getText().toString().isEmpty()) {
                    try {
                        if (isKg) {
                            fWeight4 = Float.parseFloat(weightMonth4View.getText().toString().replace(",", "."));
                        } else {
                            fWeight4 = Float.parseFloat(weightMonth4View.getText().toString().replace(",", ".")) / LIBRA;
                        }
                    } catch (NumberFormatException e) {
                        weightMonth4View.setText("");
                        fWeight4 = 0;
                    }
                } else {
                    fWeight4 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*
         Weight Month 5*/
        weightMonth5Label = findViewById(R.id.weightMonth5Label);
        weightMonth5View = findViewById(R.id.weightMonth5);
        weightMonth5View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!weightMonth5View.getText().toString().isEmpty()) {
                    try {
                        if (isKg) {
                            fWeight5 = Float.parseFloat(weightMonth5View.getText().toString().replace(",", "."));
                        } else {
                            fWeight5 = Float.parseFloat(weightMonth5View.getText().toString().replace(",", ".")) / LIBRA;
                        }
                    } catch (NumberFormatException e) {
                        weightMonth5View.setText("");
                        fWeight5 = 0;
                    }
                } else {
                    fWeight5 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*
         Weight Month 6*/
        weightMonth6Label = findViewById(R.id.weightMonth6Label);
        weightMonth6View = findViewById(R.id.weightMonth6);
        weightMonth6View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!weightMonth6View.getText().toString().isEmpty()) {
                    try {
                        if (isKg) {
                            fWeight6 = Float.parseFloat(weightMonth6View.getText().toString().replace(",", "."));
                        } else {
                            fWeight6 = Float.parseFloat(weightMonth6View.getText().toString().replace(",", ".")) / LIBRA;
                        }
                    } catch (NumberFormatException e) {
                        weightMonth6View.setText("");
                        fWeight6 = 0;
                    }
                } else {
                    fWeight6 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*
         Weight Month 7*/
        weightMonth7Label = findViewById(R.id.weightMonth7Label);
        weightMonth7View = findViewById(R.id.weightMonth7);
        weightMonth7View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!weightMonth7View.getText().toString().isEmpty()) {
                    try {
                        if (isKg) {
                            fWeight7 = Float.parseFloat(weightMonth7View.getText().toString().replace(",", "."));
                        } else {
                            fWeight7 = Float.parseFloat(weightMonth7View.getText().toString().replace(",", ".")) / LIBRA;
                        }
                    } catch (NumberFormatException e) {
                        weightMonth7View.setText("");
                        fWeight7 = 0;
                    }
                } else {
                    fWeight7 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*
         Weight Month 8*/
        weightMonth8Label = findViewById(R.id.weightMonth8Label);
        weightMonth8View = findViewById(R.id.weightMonth8);
        weightMonth8View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!weightMonth8View.getText().toString().isEmpty()) {
                    try {
                        if (isKg) {
                            fWeight8 = Float.parseFloat(weightMonth8View.getText().toString().replace(",", "."));
                        } else {
                            fWeight8 = Float.parseFloat(weightMonth8View.getText().toString().replace(",", ".")) / LIBRA;
                        }
                    } catch (NumberFormatException e) {
                        weightMonth8View.setText("");
                        fWeight8 = 0;
                    }
                } else {
                    fWeight8 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*
         Weight Month 9*/
        weightMonth9Label = findViewById(R.id.weightMonth9Label);
        weightMonth9View = findViewById(R.id.weightMonth9);
        weightMonth9View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!weightMonth9View.getText().toString().isEmpty()) {
                    try {
                        if (isKg) {
                            fWeight9 = Float.parseFloat(weightMonth9View.getText().toString().replace(",", "."));
                        } else {
                            fWeight9 = Float.parseFloat(weightMonth9View.getText().toString().replace(",", ".")) / LIBRA;
                        }
                    } catch (NumberFormatException e) {
                        weightMonth9View.setText("");
                        fWeight9 = 0;
                    }
                } else {
                    fWeight9 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The unit preference decides the label suffix, which getter supplies the initial weight,
        // and whether stored kilograms are multiplied by LIBRA for display.
        if (preferenceEmbarazoManager.isKG()) {
            // Must come before the setText calls below, because each call fires a watcher; with
            // isKg still false, a kilogram value such as 60.0 would be read as pounds and stored
            // as about 27.2.
            isKg = true;

            // In kilograms mode the initial weight comes from getWeightInitial.
            fWeight = preferenceEmbarazoManager.getWeightInitial();

            /*
            Month 1*/
            weightMonth1Label.setText(getString(R.string.mes) + " 1 (Kg)");
            fWeight1 = preferenceEmbarazoManager.getWeightMonth1();
            // Locale.US with %.1f always gives a dot and one decimal, e.g. 62.37 shows as "62.4";
            // the watcher then stores 62.4, so values are rounded as soon as the screen opens.
            weightMonth1View.setText(String.format(Locale.US, "%.1f", fWeight1).replace(",", "."));

            /*
            Month 2*/
            weightMonth2Label.setText(getString(R.string.mes) + " 2 (Kg)");
            fWeight2 = preferenceEmbarazoManager.getWeightMonth2();
            weightMonth2View.setText(String.format(Locale.US, "%.1f", fWeight2).replace(",", "."));

            /* Month 3 */
            weightMonth3Label.setText(getString(R.string.mes) + " 3 (Kg)");
            fWeight3 = preferenceEmbarazoManager.getWeightMonth3();
            weightMonth3View.setText(String.format(Locale.US, "%.1f", fWeight3).replace(",", "."));

            /* Month 4 */
            weightMonth4Label.setText(getString(R.string.mes) + " 4 (Kg)");
            fWeight4 = preferenceEmbarazoManager.getWeightMonth4();
            weightMonth4View.setText(String.format(Locale.US, "%.1f", fWeight4).replace(",", "."));

            /* Month 5 */
            weightMonth5Label.setText(getString(R.string.mes) + " 5 (Kg)");
            fWeight5 = preferenceEmbarazoManager.getWeightMonth5();
            weightMonth5View.setText(String.format(Locale.US, "%.1f", fWeight5).replace(",", "."));

            /* Month 6 */
            weightMonth6Label.setText(getString(R.string.mes) + " 6 (Kg)");
            fWeight6 = preferenceEmbarazoManager.getWeightMonth6();
            weightMonth6View.setText(String.format(Locale.US, "%.1f", fWeight6).replace(",", "."));

            /* Month 7 */
            weightMonth7Label.setText(getString(R.string.mes) + " 7 (Kg)");
            fWeight7 = preferenceEmbarazoManager.getWeightMonth7();
            weightMonth7View.setText(String.format(Locale.US, "%.1f", fWeight7).replace(",", "."));

            /* Month 8 */
            weightMonth8Label.setText(getString(R.string.mes) + " 8 (Kg)");
            fWeight8 = preferenceEmbarazoManager.getWeightMonth8();
            weightMonth8View.setText(String.format(Locale.US, "%.1f", fWeight8).replace(",", "."));

            /* Month 9 */
            weightMonth9Label.setText(getString(R.string.mes) + " 9 (Kg)");
            fWeight9 = preferenceEmbarazoManager.getWeightMonth9();
            weightMonth9View.setText(String.format(Locale.US, "%.1f", fWeight9).replace(",", "."));

        } else {
            isKg = false;

            // In pounds mode the initial weight comes from getWeight rather than getWeightInitial.
            fWeight = preferenceEmbarazoManager.getWeight();

            /*
            Month 1*/
            weightMonth1Label.setText(getString(R.string.mes) + " 1 (Lb)");
            fWeight1 = preferenceEmbarazoManager.getWeightMonth1();
            // Stored kilograms are shown as pounds, e.g. 60.0 kg gives 132.2772 and shows as
            // "132.3". The watcher turns that back into about 60.0103 kg, so saving without edits
            // can shift a value slightly.
            weightMonth1View.setText(String.format(Locale.US, "%.1f", fWeight1 * LIBRA).replace(",", "."));

            /*
            Month 2*/
            weightMonth2Label.setText(getString(R.string.mes) + " 2 (Lb)");
            fWeight2 = preferenceEmbarazoManager.getWeightMonth2();
            weightMonth2View.setText(String.format(Locale.US, "%.1f", fWeight2 * LIBRA).replace(",", "."));

            /*
            Month 3*/
            weightMonth3Label.setText(getString(R.string.mes) + " 3 (Lb)");
            fWeight3 = preferenceEmbarazoManager.getWeightMonth3();
            weightMonth3View.setText(String.format(Locale.US, "%.1f", fWeight3 * LIBRA).replace(",", "."));

            /*
            Month 4*/
            weightMonth4Label.setText(getString(R.string.mes) + " 4 (Lb)");
            fWeight4 = preferenceEmbarazoManager.getWeightMonth4();
            weightMonth4View.setText(String.format(Locale.US, "%.1f", fWeight4 * LIBRA).replace(",", "."));

            /*
            Month 5*/
            weightMonth5Label.setText(getString(R.string.mes) + " 5 (Lb)");
            fWeight5 = preferenceEmbarazoManager.getWeightMonth5();
            weightMonth5View.setText(String.format(Locale.US, "%.1f", fWeight5 * LIBRA).replace(",", "."));

            /*
            Month 6*/
            weightMonth6Label.setText(getString(R.string.mes) + " 6 (Lb)");
            fWeight6 = preferenceEmbarazoManager.getWeightMonth6();
            weightMonth6View.setText(String.format(Locale.US, "%.1f", fWeight6 * LIBRA).replace(",", "."));

            /*
            Month 7*/
            weightMonth7Label.setText(getString(R.string.mes) + " 7 (Lb)");
            fWeight7 = preferenceEmbarazoManager.getWeightMonth7();
            weightMonth7View.setText(String.format(Locale.US, "%.1f", fWeight7 * LIBRA).replace(",", "."));

            /*
            Month 8*/
            weightMonth8Label.setText(getString(R.string.mes) + " 8 (Lb)");
            fWeight8 = preferenceEmbarazoManager.getWeightMonth8();
            weightMonth8View.setText(String.format(Locale.US, "%.1f", fWeight8 * LIBRA).replace(",", "."));

            /*
            Month 9*/
            weightMonth9Label.setText(getString(R.string.mes) + " 9 (Lb)");
            fWeight9 = preferenceEmbarazoManager.getWeightMonth9();
            weightMonth9View.setText(String.format(Locale.US, "%.1f", fWeight9 * LIBRA).replace(",", "."));

        }

        //Load Ad Banner
        loadAd((ViewGroup) findViewById(R.id.lytFrgMain));

        //Load Ad Interstitial
        admobInterstitial = getString(R.string.admob_interstitial);
        // The ad unit id has to be set before the interstitial load below is requested.
        SetAdUnitId(admobInterstitial);
        //Cargar Anuncio solo una vez
        if (!bLoadInterstitial){
            // The load is requested here and recorded in bLoadInterstitial, which
            // showInterstitialandfinish checks before trying to show the ad.
            loadAdInterstitial(this);
            bLoadInterstitial = true;
        }
    }

    /**
     * Inflates the menu that holds the save action handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_peso, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes back without saving, and the save item runs the same save as the button; super is
     * called for every item, handled or not.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
                save();
                break;
        }
        return super.onOptionsItemSelected(item);
    } // end onOptionsItemSelected

    /**
     * Stores the monthly weights in the preferences, updates the IMC and syncs the profile
     */
    private void save() {
        // Writes the kilogram values kept by the watchers; an empty field writes 0, so clearing a
        // field erases that month's reading.
        preferenceEmbarazoManager.setWeightMonth1(fWeight1);
        preferenceEmbarazoManager.setWeightMonth2(fWeight2);
        preferenceEmbarazoManager.setWeightMonth3(fWeight3);
        preferenceEmbarazoManager.setWeightMonth4(fWeight4);
        preferenceEmbarazoManager.setWeightMonth5(fWeight5);
        preferenceEmbarazoManager.setWeightMonth6(fWeight6);
        preferenceEmbarazoManager.setWeightMonth7(fWeight7);
        preferenceEmbarazoManager.setWeightMonth8(fWeight8);
        preferenceEmbarazoManager.setWeightMonth9(fWeight9);

        // Recomputes the IMC category from the initial weight fWeight, not from the monthly values
        // just written.
        IMCforKg();

        // The sync runs on the disk IO executor and clears the sync flag before calling
        // saveUserProfileData; the activity can finish without waiting for it.
        AppExecutors.getInstance().diskIO().execute(() -> {
            mEmbarazoPreferences.setIsSyncProfileData(false);
            mFirestoremanager.saveUserProfileData();
        });


        // Shows the reminder at most once. The flag is set only after remembreDialog returns
        // without throwing, and a failure falls back to the ad path. If the activity is already
        // finishing, nothing more is done.
        if (!(preferenceEmbarazoManager.getPesoDialog())) {
            if (!isFinishing()) {
                try {
                    remembreDialog();
                    preferenceEmbarazoManager.setPesoDialog(true);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    showInterstitialandfinish();
                }
            }
        } else {
            showInterstitialandfinish();
        }
    }

    /**
     * Skips the ad and finishes at once when no load was requested or the device runs API level
     * 26. Otherwise the listener finishes the activity when the ad closes or fails to load, and
     * finish is also passed to the base class as a second callback.
     */
    public void showInterstitialandfinish() {
        if (bLoadInterstitial) {

            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                // If Android version is equal to Build.VERSION_CODES.O: will not present ad
                showInterstitialAndFinishApp(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        EditControlPesoActivity.this.finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        EditControlPesoActivity.this.finish();
                    }
                }, this::finish);
            } else
                finish();
        } else
            finish();
    }

    /**
     * Builds a non-cancelable reminder dialog whose two buttons both finish the activity, so this
     * path closes the screen without the interstitial.
     */
    public void remembreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.remember_month_weight));

        View view = LayoutInflater.from(this).inflate(R.layout.alarm_dialog, null);
        builder.setView(view);
        TextView mensaje = view.findViewById(R.id.mensaje);
        mensaje.setText(getString(R.string.remember_month_menssege));

        CheckBox check = view.findViewById(R.id.checkAgain);
        // The shared alarm layout's checkbox is hidden and left unchecked, so it plays no part in
        // this dialog.
        check.setVisibility(View.GONE);
        check.setChecked(false);

        // The positive button opens NewBaseAlarm preset with the current hour and minute and a
        // default name. The id is the current time in milliseconds, so each tap yields a different
        // value; the remaining extras are fixed values passed as they are.
        builder.setPositiveButton(R.string.create, (dialog, which) -> {
            Date date = new Date();
            Intent intent = new Intent(getApplication(), NewBaseAlarm.class);
            intent.putExtra("name", getString(R.string.remember_name_default));
            intent.putExtra("hour", date.getHours());
            intent.putExtra("minutes", date.getMinutes());
            intent.putExtra("days", "8");
            intent.putExtra("id", date.getTime());
            intent.putExtra("repeat", 3);
            intent.putExtra("control", 1);
            startActivity(intent);
            finish();
        }).setNegativeButton(R.string.dont_create, (dialog, which) -> finish());

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Computes weight / height² × 10000, where the factor fits a height in centimetres, e.g. 60 kg
     * and 165 cm give 60 / 27225 × 10000 ≈ 22.04. The string is formatted before the check, so a
     * zero height yields a non-numeric result, but paintIMC is then not called.
     */
    public void IMCforKg() {
        String weight = String.format(Locale.US, "%.2f", fWeight / ((preferenceEmbarazoManager.getHeight() * preferenceEmbarazoManager.getHeight())) * 10000);
        if ((fWeight != 0) && (preferenceEmbarazoManager.getHeight() != 0)) {
            paintIMC(weight);
        }
    }

    /**
     * Maps the index to a category: 35 or more gives 4, 25 up to 35 gives 3, 18 up to 25 gives 2,
     * and below 18 gives 1, e.g. 22.04 gives 2 and exactly 35.00 gives 4.
     */
    public void paintIMC(String weight) {
        // The caller formats with Locale.US, so the text already uses a dot; the comma replacement
        // also lets text with a comma as decimal mark parse.
        float imc = Float.parseFloat(weight.replace(",", "."));

        if (imc >= 35) {
            preferenceEmbarazoManager.setIMC(4);
        } else if (imc >= 25) {
            preferenceEmbarazoManager.setIMC(3);
        } else if (imc >= 18) {
            preferenceEmbarazoManager.setIMC(2);
        } else {
            preferenceEmbarazoManager.setIMC(1);
        }
    }
}

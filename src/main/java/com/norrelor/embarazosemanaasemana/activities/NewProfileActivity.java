/*
 * Lets the user edit profile data for the pregnancy app: gender, height and weight, plus logout
 * and name-change hooks from the base profile screen. onCreate loads the unit flags and stored
 * values from default SharedPreferences and shows them in the chosen unit; height is stored in
 * centimetres and weight in kilograms. Each dialog edits working copies in the fHeight and fWeight
 * fields and restores a snapshot on cancel. On accept it stores the metric value, recomputes the
 * body-mass level through IMCforKg and paintIMC, and pushes the profile to remote storage. Logout
 * clears local preferences except startDay, the Room database, and the Google, Facebook and
 * Firebase sessions.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.helpers.PreferenceEmbarazoManager;

import java.util.Locale;

import profile.ProfileActionListener;

public class NewProfileActivity extends profile.NewProfileActivity implements ProfileActionListener {

    private static final String TAG = NewProfileActivity.class.getSimpleName();

    private GoogleApiClient googleApiClient;
    private ImageView imgMale;
    private ImageView imgFemale;
    private TextView tvMale;
    private TextView tvFemale;

    /**
     * 1 means male and 2 female; -1, the preference default, means no choice yet and leaves both
     * options grey.
     */
    private int gender;
    private TextView heightViewTv;
    /**
     * Unit currently shown for height; prevIsCm is the snapshot taken when the height dialog opens
     * and is put back on cancel.
     */
    private boolean isCm, prevIsCm;
    private TextView heightType;
    /**
     * Guards both text watchers: false means the next text change comes from a unit switch
     * reformatting the field, so the watcher skips parsing it and sets this back to true.
     */
    private boolean change = false;
    /**
     * fHeight is kept in centimetres whatever unit is shown; prefHeight is the snapshot restored
     * when the height dialog is cancelled.
     */
    private float fHeight, prefHeight;
    private EditText heightEditText;
    /**
     * Factors from kilograms to pounds and from centimetres to inches, e.g. 170 cm * 0.393701 =
     * 66.93 in, and 66.93 / 0.393701 gives back about 170 cm.
     */
    private float LIBRA = 2.20462f, PULGADA = 0.393701f;
    private TextView weightType;
    /**
     * Unit currently shown for weight; prevIsKg is the snapshot restored on cancel of the weight
     * dialog.
     */
    public boolean isKg, prevIsKg;
    /**
     * fWeight is kept in kilograms; prevfWeight is the value restored when the weight dialog is
     * cancelled.
     */
    private float fWeight, prevfWeight;
    /**
     * Error label of whichever dialog was opened last; each dialog reassigns it from its own
     * inflated view.
     */
    private TextView errorText;

    private TextView weightViewTv;
    private EditText weightEditText;
    private SharedPreferences preferences;
    private PreferenceEmbarazoManager preferenceEmbarazoManager;
    /**
     * Holds the profile-synced flag that is cleared before each Firestore upload.
     */
    PreferenceExerciseManager mEmbarazoPreferences;
    FirestoreManager mFirestoremanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the base activity already has this value when its own
        // onCreate runs.
        setAtributo(-1, R.drawable.button_enabled);
        super.onCreate(savedInstanceState);
        // Stores this activity in the inherited listener field; it implements
        // ProfileActionListener, whose changeName and onLogout are overridden below.
        listener = this;
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        // The auto-managed client ties the Google connection to this activity's lifecycle, and the
        // empty failure callback drops connection errors. In this class the client is used for
        // sign-out in onLogout.
        googleApiClient = new GoogleApiClient.Builder(NewProfileActivity.this).enableAutoManage(this, result -> {
        }).addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions).build();
        preferenceEmbarazoManager = new PreferenceEmbarazoManager(NewProfileActivity.this);
        preferences = PreferenceManager.getDefaultSharedPreferences(NewProfileActivity.this);
        // The flags pick only the displayed unit and default to metric; the stored height and
        // weight stay in centimetres and kilograms.
        isCm = preferences.getBoolean("isCm", true);
        isKg = preferences.getBoolean("isKg", true);
        fHeight = preferences.getFloat("height", 0);
        fWeight = preferences.getFloat("weight", 0);

        mFirestoremanager = new FirestoreManager(NewProfileActivity.this);
        mEmbarazoPreferences = new PreferenceExerciseManager(NewProfileActivity.this);

        ImageView img = findViewById(R.id.iconTypeView);
        img.setImageResource(R.drawable.ic_weight);
        weightViewTv = findViewById(R.id.typeView);
        View wrapper = findViewById(R.id.wrapperType);
        wrapper.setOnClickListener(v -> showWeightDialog());
        // The weight row gets its click listener and is then hidden; the height row and the third
        // row below are hidden the same way.
        wrapper.setVisibility(View.GONE);

        ImageView img2 = findViewById(R.id.iconTypeView2);
        img2.setImageResource(R.drawable.ic_height);
        heightViewTv = findViewById(R.id.typeView2);
        View wrapper2 = findViewById(R.id.wrapperType2);
        wrapper2.setOnClickListener(v -> showHeightDialog());
        wrapper2.setVisibility(View.GONE);

        if (isCm) {
            // Locale.US keeps a dot as the decimal separator, so a stored 170 shows as "170.00
            // cm", or as "66.93 in" when inches are selected.
            heightViewTv.setText(String.format(Locale.US, "%.2f", fHeight).replace(",", ".") + " " + getString(R.string.cm));
        } else {
            heightViewTv.setText(String.format(Locale.US, "%.2f", (fHeight * PULGADA)).replace(",", ".") + " " + getString(R.string.in));
        }

        if (isKg) {
            weightViewTv.setText(String.format(Locale.US, "%.2f", fWeight).replace(",", ".") + " " + getString(R.string.kg));
        } else {
            // Converts stored kilograms for display, e.g. 70 kg shows as "154.32 lb".
            weightViewTv.setText(String.format(Locale.US, "%.2f", (fWeight * LIBRA)).replace(",", ".") + " " + getString(R.string.lb));
        }

        View wrapperType3 = findViewById(R.id.wrapperType3);

        imgMale = findViewById(R.id.imgMale);
        imgMale.setOnClickListener(view -> maleClick());
        imgFemale = findViewById(R.id.imgFemale);
        imgFemale.setOnClickListener(view -> femaleClick());

        tvMale = findViewById(R.id.tvMale);
        tvMale.setOnClickListener(view -> maleClick());
        tvFemale = findViewById(R.id.tvFemale);
        tvFemale.setOnClickListener(view -> femaleClick());

        // Restores the earlier gender choice so the matching option is highlighted when the screen
        // opens.
        gender = preferences.getInt("gender", -1);

        switch (gender) {
            case 1:
                setColorMale();
                break;
            case 2:
                setColorFemale();
                break;
            default:
                disableAll();
                break;
        }

        wrapperType3.setVisibility(View.GONE);
    }

    @Override
    public void changeName() {
        // Runs on the disk IO executor: the profile-synced flag is cleared, then the profile is
        // uploaded to Firestore.
        AppExecutors.getInstance().diskIO().execute(() -> {
            mEmbarazoPreferences.setIsSyncProfileData(false);
            mFirestoremanager.saveUserProfileData();
        });
    }

    @Override
    public void onLogout() {
        // Asks for confirmation first; only the positive button clears local data and signs out of
        // every provider.
        new AlertDialog.Builder(this)
                .setTitle(R.string.logout)
                .setMessage(R.string.sure)
                .setPositiveButton(R.string.sYes, (dialog, which) -> {
                    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = mPreferences.edit();
                    // startDay is read before clear() so it can be written back; it is the one
                    // preference this handler restores after logout.
                    String startDay = mPreferences.getString("startDay","");
                    editor.clear();
                    editor.apply();
                    // The same editor is reused after the first apply; the second apply persists
                    // just the restored startDay.
                    editor.putString("startDay",startDay);
                    editor.apply();
                    // Wipes every Room table on the disk IO executor, keeping the database work
                    // off the main thread.
                    AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(this).clearAllTables());

                    // Google sign-out and disconnect errors are only logged, so Facebook and
                    // Firebase sign-out still run.
                    try {
                        Auth.GoogleSignInApi.signOut(googleApiClient);
                        googleApiClient.stopAutoManage(this);
                        googleApiClient.disconnect();
                    } catch (Exception e) {
                        Log.e(TAG, "Error restart select account: " + e.getMessage());
                    }

                    LoginManager.getInstance().logOut();
                    FirebaseAuth.getInstance().signOut();

                    // RESULT_OK is set before onBackPressed closes the activity, so the caller
                    // receives it.
                    setResult(RESULT_OK);
                    NewProfileActivity.this.onBackPressed();
                })
                .setNegativeButton(R.string.sNo, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * Saves the choice locally at once, recolours the options, then clears the synced flag and
     * uploads the profile on the disk IO thread.
     */
    void maleClick() {
        gender = 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("gender", gender);
        editor.apply();
        setColorMale();
        AppExecutors.getInstance().diskIO().execute(() -> {
            mEmbarazoPreferences.setIsSyncProfileData(false);
            mFirestoremanager.saveUserProfileData();
        });
    }

    /**
     * Same steps as maleClick, with gender 2 and the female colours.
     */
    void femaleClick() {
        gender = 2;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("gender", gender);
        editor.apply();
        setColorFemale();
        AppExecutors.getInstance().diskIO().execute(() -> {
            mEmbarazoPreferences.setIsSyncProfileData(false);
            mFirestoremanager.saveUserProfileData();
        });
    }

    /**
     * Shows the male option in blue and the female one in the neutral grey also used by
     * setColorFemale and disableAll.
     */
    public void setColorMale() {
        imgMale.setColorFilter(Color.parseColor("#0085B2"));
        tvMale.setTextColor(Color.parseColor("#0085B2"));
        imgFemale.setColorFilter(Color.parseColor("#424243"));
        tvFemale.setTextColor(Color.parseColor("#424243"));
    }

    public void setColorFemale() {
        imgFemale.setColorFilter(Color.parseColor("#FF007F"));
        tvFemale.setTextColor(Color.parseColor("#FF007F"));
        imgMale.setColorFilter(Color.parseColor("#424243"));
        tvMale.setTextColor(Color.parseColor("#424243"));
    }

    public void disableAll() {
        imgMale.setColorFilter(Color.parseColor("#424243"));
        imgFemale.setColorFilter(Color.parseColor("#424243"));

        tvMale.setTextColor(Color.parseColor("#424243"));
        tvFemale.setTextColor(Color.parseColor("#424243"));
    }

    /**
     * Builds the height dialog. Typing updates fHeight live, the unit popup switches the display,
     * cancel restores the snapshot, and accept validates, stores, recomputes the level and syncs.
     */
    void showHeightDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewProfileActivity.this);
        builder.setTitle(R.string.height);
        LayoutInflater inflater = LayoutInflater.from(NewProfileActivity.this);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_height, null);
        heightType = view.findViewById(R.id.headerHeight);
        View wrapperRead = view.findViewById(R.id.wrapperHeightDialog);
        wrapperRead.setOnClickListener(this::popupMenuHeight);
        // Starts with parsing enabled so the user's first keystroke is read.
        change = true;
        prevIsCm = isCm;
        // Snapshot of the unit and value taken as the dialog opens, restored by the cancel paths
        // below.
        prefHeight = fHeight;

        if (prevIsCm) {
            heightType.setText(R.string.height_cm);
        } else {
            heightType.setText(R.string.height_pulg);
        }

        heightEditText = view.findViewById(R.id.heightEditText);

        // A zero height leaves the field empty instead of showing 0.00.
        if (fHeight != 0) {
            if (isCm) {
                heightEditText.setText(String.format(Locale.US, "%.2f", fHeight).replace(",", "."));
            } else {
                heightEditText.setText(String.format(Locale.US, "%.2f", (fHeight * PULGADA)).replace(",", "."));
            }
        }

        heightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A false flag marks text set by the unit popup, so that text is not parsed; the
                // flag is reset for the next real edit.
                if (change) {
                    if (!heightEditText.getText().toString().isEmpty()) {
                        try {
                            if (isCm) {
                                fHeight = Float.parseFloat(heightEditText.getText().toString().replace(",", "."));
                            } else {
                                // In inch mode the typed value is converted straight to
                                // centimetres, so fHeight stays metric while the user types.
                                fHeight = Float.parseFloat(heightEditText.getText().toString().replace(",", ".")) / PULGADA;
                            }
                        } catch (NumberFormatException e) {
                            // Clearing the field fires this watcher again with empty text, which
                            // the isEmpty check skips.
                            heightEditText.setText("");
                            fHeight = 0;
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

        heightEditText.setSelection(heightEditText.getText().length());
        errorText = view.findViewById(R.id.error);

        builder.setView(view);
        // Cancel puts back the unit and height seen when the dialog opened, undoing live edits and
        // unit switches.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            isCm = prevIsCm;
            fHeight = prefHeight;
        });
        // Back press or a touch outside cancels the dialog without the negative button, so the
        // same restore is repeated here.
        builder.setOnCancelListener(dialog -> {
            isCm = prevIsCm;
            fHeight = prefHeight;
        });
        // No listener here: the real handler is attached after show() so invalid input can keep
        // the dialog open instead of it closing automatically.
        builder.setPositiveButton(R.string.accept, null);

        AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to be shown as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // The button exists only once the dialog is shown, which is why this lookup follows
        // show().
        Button bAccept = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        bAccept.setOnClickListener(view1 -> {
            // Empty or unparsable text shows an error and leaves the dialog open with nothing
            // saved.
            if (heightEditText.getText().toString().equals("")) {
                errorText.setText(R.string.message_empty);
                errorText.setVisibility(View.VISIBLE);
            } else {
                try {
                    // Reparses the text in the displayed unit, replacing whatever the watcher last
                    // computed.
                    fHeight = Float.parseFloat(heightEditText.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    errorText.setText(R.string.message_num_valid);
                    errorText.setVisibility(View.VISIBLE);
                    return;
                }

                SharedPreferences.Editor editor = preferences.edit();
                if (isCm) {
                    heightViewTv.setText(String.format(Locale.US, "%.2f", fHeight).replace(",", ".") + " " + getString(R.string.cm));
                } else {
                    // Inches are turned back into centimetres before storing; the label then
                    // multiplies again to show the inch value.
                    fHeight /= PULGADA;
                    heightViewTv.setText(String.format(Locale.US, "%.2f", (fHeight * PULGADA)).replace(",", ".") + " " + getString(R.string.in));
                }
                editor.putFloat("height", fHeight);
                editor.putBoolean("isCm", isCm);
                // commit writes synchronously, so the new height is on disk before the sync below
                // starts.
                editor.commit();

                // The level is recomputed only once both values are known.
                if (fWeight > 0 && fHeight > 0) {
                    IMCforKg();
                }
                // Checks connectivity first, and the Firestore upload is queued only when a
                // connection is reported.
                InternetAsyncTask task = InternetAsyncTask.newInstance(NewProfileActivity.this, isInternet -> {
                    if (isInternet) {
                        AppExecutors.getInstance().diskIO().execute(() -> {
                            mEmbarazoPreferences.setIsSyncProfileData(false);
                            mFirestoremanager.saveUserProfileData();
                        });
                    }
                });
                task.execute();
                dialog.dismiss();
            }
        });
    }

    /**
     * Unit picker for the height dialog. Each choice switches isCm, updates the header and
     * rewrites the field from fHeight in the new unit.
     */
    public void popupMenuHeight(View v) {
        PopupMenu popup = new PopupMenu(NewProfileActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_height, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.cm:
                    // Marks the coming setText as a reformat, so fHeight keeps its full value
                    // instead of being read back from the two-decimal text.
                    change = false;
                    isCm = true;
                    heightType.setText(R.string.height_cm);
                    if (!heightEditText.getText().toString().isEmpty()) {
                        try {
                            heightEditText.setText(String.format(Locale.US, "%.2f", fHeight).replace(",", "."));
                        } catch (NumberFormatException e) {
                            heightEditText.setText("");
                        }
                    }
                    break;
                case R.id.pulg:
                    change = false;
                    isCm = false;
                    heightType.setText(R.string.height_pulg);
                    if (!heightEditText.getText().toString().isEmpty()) {
                        try {
                            // Widened to double before the multiply, e.g. 170 cm becomes "66.93".
                            double newHeight = (double) fHeight * PULGADA;
                            heightEditText.setText(String.format(Locale.US, "%.2f", newHeight).replace(",", "."));
                        } catch (NumberFormatException e) {
                            heightEditText.setText("");
                        }
                    }
                    break;
            }
            // Returning false leaves the menu click unconsumed.
            return false;
        });
        popup.show();
    }

    /**
     * Same flow as the height dialog, but in kilograms and pounds. On accept it persists with
     * apply() and calls FirebaseManager.saveProfileEmbarazo without a connectivity check.
     */
    void showWeightDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewProfileActivity.this);
        builder.setTitle(R.string.weight);
        LayoutInflater inflater = LayoutInflater.from(NewProfileActivity.this);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_weight, null);

        View wrapperRead = view.findViewById(R.id.wrapperWeightDialog);
        wrapperRead.setOnClickListener(this::popupMenuWeight);

        weightType = view.findViewById(R.id.headerWeight);
        change = true;
        prevIsKg = isKg;
        // Snapshot for the cancel handlers, taken before the field is filled.
        prevfWeight = fWeight;

        if (prevIsKg) {
            weightType.setText(R.string.weight_kg);
        } else {
            weightType.setText(R.string.weight_lb);
        }

        weightEditText = view.findViewById(R.id.weightEditText);

        // A zero weight leaves the field empty instead of showing 0.00.
        if (fWeight != 0) {
            if (isKg) {
                weightEditText.setText(String.format(Locale.US, "%.2f", fWeight).replace(",", "."));
            } else {
                weightEditText.setText(String.format(Locale.US, "%.2f", (fWeight * LIBRA)).replace(",", "."));
            }
        }

        // Puts the cursor after any prefilled value.
        weightEditText.setSelection(weightEditText.getText().length());
        errorText = view.findViewById(R.id.error);

        weightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (change) {
                    if (!weightEditText.getText().toString().isEmpty()) {
                        try {
                            if (isKg) {
                                fWeight = Float.parseFloat(weightEditText.getText().toString().replace(",", "."));
                            } else {
                                // Pound input is converted to kilograms right away, e.g. 154.32 lb
                                // / 2.20462 is about 70 kg.
                                fWeight = Float.parseFloat(weightEditText.getText().toString().replace(",", ".")) / LIBRA;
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
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            // Cancel undoes live edits and unit switches made while the dialog was open.
            isKg = prevIsKg;
            fWeight = prevfWeight;
        });
        builder.setOnCancelListener(dialog -> {
            isKg = prevIsKg;
            fWeight = prevfWeight;
        });
        builder.setPositiveButton(R.string.accept, null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        Button bAccept = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        bAccept.setOnClickListener(view2 -> {
            if (weightEditText.getText().toString().equals("")) {
                errorText.setText(R.string.message_empty);
                errorText.setVisibility(View.VISIBLE);
            } else {
                try {
                    // Reparses the text in the displayed unit, replacing the value the watcher
                    // computed.
                    fWeight = Float.parseFloat(weightEditText.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    errorText.setText(R.string.message_num_valid);
                    errorText.setVisibility(View.VISIBLE);
                    return;
                }

                if (isKg) {
                    weightViewTv.setText(String.format(Locale.US, "%.2f", fWeight).replace(",", ".") + " " + getString(R.string.kg));
                } else {
                    //fWeight / LIBRA = Kgs
                    fWeight /= LIBRA;
                    weightViewTv.setText(String.format(Locale.US, "%.2f", (fWeight * LIBRA)).replace(",", ".") + " " + getString(R.string.lb));
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat("weight", fWeight);
                editor.putBoolean("isKg", isKg);
                // apply writes in the background, unlike the commit used for height.
                editor.apply();
                if (fWeight > 0 && fHeight > 0) {
                    // Runs only when both height and weight are positive, as in the height dialog.
                    IMCforKg();
                }
                // Called right after the preferences are updated, with no connectivity check,
                // before the dialog closes.
                FirebaseManager.saveProfileEmbarazo();
                dialog.dismiss();
            }
        });
    }

    /**
     * Unit picker for the weight dialog. It switches isKg, updates the header and rewrites the
     * field from fWeight in the chosen unit.
     */
    public void popupMenuWeight(View v) {
        PopupMenu popup = new PopupMenu(NewProfileActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_weight, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.kg:
                    // Suppresses parsing of the reformatted text, so the rounded display does not
                    // overwrite fWeight.
                    change = false;
                    isKg = true;
                    weightType.setText(R.string.weight_kg);
                    if (!weightEditText.getText().toString().isEmpty()) {
                        try {
                            weightEditText.setText(String.format(Locale.US, "%.2f", fWeight).replace(",", "."));
                        } catch (NumberFormatException e) {
                            weightEditText.setText("");
                        }
                    }
                    break;
                case R.id.lb:
                    change = false;
                    isKg = false;
                    weightType.setText(R.string.weight_lb);
                    if (!weightEditText.getText().toString().isEmpty()) {
                        try {
                            // Widened to double before the multiply, e.g. 70 kg becomes "154.32".
                            double newWeight = (double) fWeight * LIBRA;
                            weightEditText.setText(String.format(Locale.US, "%.2f", newWeight).replace(",", "."));
                        } catch (NumberFormatException e) {
                            weightEditText.setText("");
                        }
                    }
                    break;
            }
            return false;
        });
        popup.show();
    }

    /**
     * Computes the body-mass index from metric values and hands it to paintIMC as a two-decimal
     * string. For example 60 kg and 165 cm give 60 / 27225 * 10000 = "22.04".
     */
    public void IMCforKg() {
        // weight (kg) / height (cm)^2 * 10000
        String fIMC = String.format(Locale.US, "%.2f", fWeight / (fHeight * fHeight) * 10000);
        // The string is formatted before this check; a zero height makes the float division give
        // NaN or Infinity rather than throw, and that result is dropped here.
        if (fWeight != 0 && fHeight != 0) {
            paintIMC(fIMC);
        }
    }

    /**
     * Parses the formatted index and stores a level through PreferenceEmbarazoManager.setIMC, e.g.
     * "22.04" is at least 18 but under 25 and gives 2, while "35.00" gives 4.
     */
    public void paintIMC(String IMC) {
        // level 1 below 18, 2 below 25, 3 below 35, 4 from 35 up
        float value = Float.parseFloat(IMC.replace(",", "."));
        if (value >= 35) {
            preferenceEmbarazoManager.setIMC(4);
        } else if (value >= 25) {
            preferenceEmbarazoManager.setIMC(3);
        } else if (value >= 18) {
            preferenceEmbarazoManager.setIMC(2);
        } else {
            preferenceEmbarazoManager.setIMC(1);
        }
    }
}

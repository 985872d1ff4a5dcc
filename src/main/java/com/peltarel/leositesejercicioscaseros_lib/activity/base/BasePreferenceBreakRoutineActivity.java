/*
 * Shows a settings screen for three rest times (workout, warm-up and cool-down) inside the same
 * toolbar layout used by the general settings. The nested fragment attaches one validating
 * listener to all three entries, so empty values and values below 5 are refused with a toast. Once
 * the fragment is resumed, every stored preference change triggers setSummaryTexts. That method
 * redraws the summaries from PreferenceExerciseManager and starts an InternetAsyncTask, which
 * calls FirebaseManager.saveProfileCaseros when it reports true. The same refresh also runs once
 * during onCreate.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;

public class BasePreferenceBreakRoutineActivity extends AppCompatActivity {
    Toolbar mToolbar;

    public static class myPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        // Rejects empty values and rest times below 5 seconds
        Preference.OnPreferenceChangeListener sBindPrefListenerEditText = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // Returning false from this listener stops the edited text from being stored, so
                // the previous rest time stays in place.
                String stringValue = (String) value;
                if(stringValue == null || stringValue.trim().isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.greaterTime), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (Integer.valueOf(stringValue) < 5) {
                    Toast.makeText(getActivity(), getString(R.string.greaterTime), Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        };

        private Preference prefWorkOut;
        private Preference prefWarmUp;
        private Preference prefCoolDown;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_break_routine);

            prefWorkOut =  findPreference("workoutsRest");
            prefWarmUp =  findPreference("warmupRest");
            prefCoolDown =  findPreference("coolDownRest");

            prefWorkOut.setOnPreferenceChangeListener(sBindPrefListenerEditText);
            prefWarmUp.setOnPreferenceChangeListener(sBindPrefListenerEditText);
            prefCoolDown.setOnPreferenceChangeListener(sBindPrefListenerEditText);

            setSummaryTexts();
        }

        @Override
        public void onResume() {
            super.onResume();
            // The fragment itself is the listener, so any key changing in this screen's preference
            // file leads to onSharedPreferenceChanged.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        private void setSummaryTexts(){
            // The change callback can arrive while the fragment has no activity; returning early
            // avoids building the manager or a toast context from null.
            if(getActivity() == null) return;
            PreferenceExerciseManager prefExManager = new PreferenceExerciseManager(getActivity());
            // Each summary is the stored number of seconds followed by the localized seconds word,
            // read back through PreferenceExerciseManager rather than from the edited text.
            prefWorkOut.setSummary(String.valueOf(prefExManager.getWorkoutRest()) + " " + getString(R.string.seconds));
            prefWarmUp.setSummary(String.valueOf(prefExManager.getWarmUpRest()) + " " + getString(R.string.seconds));
            prefCoolDown.setSummary(String.valueOf(prefExManager.getCoolDownRest()) + " " + getString(R.string.seconds));
            // Each refresh starts a new task, so every stored change and every creation of the
            // fragment can lead to another profile save.
            InternetAsyncTask.newInstance(getActivity(), new InternetAsyncTask.AsyncResult() {
                @Override
                public void onResult(boolean result) {
                    if(result) {
                        FirebaseManager.saveProfileCaseros();
                    }
                }
            }).execute();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            setSummaryTexts();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_layout);
        mToolbar = findViewById(R.id.toolbarLollipop);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.prefRest));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result and finish mirror onBackPressed, so toolbar navigation and the back
                // key return the same RESULT_OK and intent.
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });


        getFragmentManager().beginTransaction()
                .replace(R.id.frmPreferences, new myPreferenceFragment())
                .commit();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
}

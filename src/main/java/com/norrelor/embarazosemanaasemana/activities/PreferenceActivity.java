/*
 * Hosts a settings screen whose fragment builds its list from four preference XML resources, shows
 * stored values such as the due date and baby name as summaries, and keeps one of two auth entries
 * depending on a stored boolean. The due date is kept in default shared preferences as
 * "year,month,day" with a zero-based month. A date picker writes that string, and both the summary
 * formatter and the picker read it back. Pausing the fragment broadcasts a widget refresh, and
 * destroying the activity starts a profile upload when a connection is found. Login and session
 * results restart the activity so the auth entries are rebuilt.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.widgets.PregnancyWidget;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PreferenceActivity extends AppCompatActivity {

    Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_layout);

        mToolbar = findViewById(R.id.toolbarLollipop);
        setSupportActionBar(mToolbar);

        //Item enabled for menu toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation returns RESULT_OK with the launching intent and finishes, the same outcome
        // as the back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });


        // Display the fragment.
        getFragmentManager().beginTransaction().replace(R.id.frmPreferences,
                new myPreferenceFragment()).commit();
    }

    @Override
    protected void onDestroy() {

        // The callback runs after an asynchronous connectivity check, so the managers are built
        // from the application context rather than the activity. When online, the profile sync
        // flag is cleared and then saveUserProfileData runs, both in order on the disk IO
        // executor.
        InternetAsyncTask.newInstance(this, isOnline -> {
            if (isOnline) {
                FirestoreManager firestoreManager = new FirestoreManager(getApplicationContext());
                PreferenceExerciseManager preferenceExerciseManager = new PreferenceExerciseManager(getApplicationContext());
                AppExecutors.getInstance().diskIO().execute(() -> {
                    preferenceExerciseManager.setIsSyncProfileData(false);
                    firestoreManager.saveUserProfileData();
                });
            }
        }).execute();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back ends with the same RESULT_OK result as the toolbar Up button.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * ctx is the application context, set in onCreate and used for shared preferences, the widget
     * broadcast and the picker's saved value. prefAuth and prefAuthSession are filled in
     * setupSimplePreferencesScreen and stay referenced even after one is removed from its
     * category.
     */
    public static class myPreferenceFragment extends PreferenceFragment {

        private Context ctx;
        private Preference prefAuthSession;
        private Preference prefAuth;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ctx = getActivity().getApplicationContext();

        }

        @Override
        public void onResume() {

            super.onResume();
            // The due date summary is refreshed each time the fragment resumes. A stored string
            // that is empty or does not have three comma-separated parts leaves the summary as it
            // was.
            String sDueDate = PreferenceManager.getDefaultSharedPreferences(ctx).getString("dueDate", "");
            if (!sDueDate.isEmpty()) {
                String sFormattedDate = getFormattedDueDate(sDueDate);
                if (!sFormattedDate.isEmpty()) {
                    Preference preference = findPreference("dueDate");
                    if (preference != null) {
                        preference.setSummary(sFormattedDate);
                    }
                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            // Each pause sends the widget refresh broadcast, so placed widgets pick up settings
            // changed on this screen.
            updateWidget();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The preference hierarchy is built once per fragment instance; onActivityResult
            // restarts the activity rather than rebuilding the list in place.
            setupSimplePreferencesScreen();

        }

        /**
         * Updates a preference's summary when its value changes.
         */
        private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // For the boolean keys, value is a Boolean, which toString turns into "true" or
                // "false" and the final branch shows as is.
                String stringValue = value.toString();

                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    // findIndexOfValue returns -1 when the value matches no entry, which clears
                    // the summary instead of indexing out of range.
                    int index = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

                } else if (preference instanceof RingtonePreference) {
                    // An empty ringtone value means silent. Otherwise the URI is resolved, and a
                    // null Ringtone clears the summary.
                    if (TextUtils.isEmpty(stringValue)) {
                        preference.setSummary(R.string.pref_ringtone_silent);

                    } else {
                        Ringtone ringtone = RingtoneManager.getRingtone(
                                preference.getContext(), Uri.parse(stringValue));
                        if (ringtone == null) {
                            preference.setSummary(null);
                        } else {
                            preference.setSummary(ringtone.getTitle(preference.getContext()));
                        }
                    }

                } else if (preference.getKey().equals("dueDate")) {

                    // An empty result comes from a value without three comma parts, and it keeps
                    // the previous summary instead of showing the raw string.
                    String sDate = getFormattedDueDate(stringValue);
                    if (!sDate.isEmpty()) {
                        preference.setSummary(sDate);
                    }
                } else {
                    preference.setSummary(stringValue);
                }

                // Returning true accepts the change so the framework persists it; direct calls
                // from bindPreferenceSummaryToValue ignore the result.
                return true;
            }
        };

        /**
         * Binds a preference's summary to its value. More specifically, when the
         * preference's value is changed, its summary (line of text below the
         * preference title) is updated to reflect the value. The summary is also
         * immediately updated upon calling this method. The exact display format is
         * dependent on the type of preference.
         *
         * @see #sBindPreferenceSummaryToValueListener
         */
        private static void bindPreferenceSummaryToValue(Preference preference) {
            // Set the listener to watch for value changes.
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

            // These two keys are stored as booleans, and SharedPreferences.getString would throw
            // ClassCastException on them. They are read with getBoolean, default false, and shown
            // by the fallback branch.
            if (preference.getKey().equals("isAuthenticated") || preference.getKey().equals("noAdsYear")) {
                sBindPreferenceSummaryToValueListener.onPreferenceChange(
                        preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(),false));

            } else {

                // Every other key is read as a String with "" as default. A missing value gives an
                // empty summary, or for dueDate leaves the summary unchanged.
                sBindPreferenceSummaryToValueListener.onPreferenceChange(
                        preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
            }
        }


        /**
         * Turns a stored "year,month,day" string into a Spanish-locale label: abbreviated weekday,
         * day, abbreviated month and four-digit year. The month is zero-based because Calendar.set
         * takes it that way, so a stored month of 0 prints as the first month. Returns "" for an
         * empty string or one without exactly three parts; a non-numeric part makes
         * Integer.parseInt throw NumberFormatException.
         */
        static String getFormattedDueDate(String sDate) {

            if (!sDate.isEmpty()) {

                String sSplitDate[] = sDate.split(",");
                if (sSplitDate.length == 3) {
                    // Calendar.getInstance keeps the current time of day, which the pattern does
                    // not print, so only the date fields matter.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Integer.parseInt(sSplitDate[0]), Integer.parseInt(sSplitDate[1]), Integer.parseInt(sSplitDate[2]));
                    DateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy", new Locale("es"));
                    return formatter.format(calendar.getTime());
                }
            }
            return "";
        }

        /**
         * Sends an explicit APPWIDGET_UPDATE broadcast to PregnancyWidget carrying every id
         * AppWidgetManager holds for that provider; with no widgets placed the array is empty.
         */
        public void updateWidget() {
            Intent intent = new Intent(ctx, PregnancyWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, PregnancyWidget.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            ctx.sendBroadcast(intent);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Each branch finishes and relaunches this activity because
            // setupSimplePreferencesScreen removed one auth entry from the category, and only a
            // fresh build can restore it after the state changes. 451 (login) and 452 relaunch on
            // any result code; 453 (session) relaunches only on RESULT_OK.
            if (requestCode == 451) { //Login
                // The summary is set on the entry about to be discarded; the relaunched screen
                // sets it again.
                setSummaryPrefLogin();
                getActivity().finish();
                getActivity().startActivity(new Intent(getActivity(), PreferenceActivity.class));

            } else if (requestCode == 452) { //Logout
                setSummaryPrefLogin();
                getActivity().finish();
                getActivity().startActivity(new Intent(getActivity(), PreferenceActivity.class));
            } else if (requestCode == 453 && resultCode == Activity.RESULT_OK) { //Sesion

                getActivity().finish();
                getActivity().startActivity(new Intent(getActivity(), PreferenceActivity.class));
            }
        }


        /**
         * findPreference only sees keys from resources already added, so the lookups below depend
         * on this order. A null lookup would fail at the following setOnPreferenceClickListener
         * call.
         */
        private void setupSimplePreferencesScreen() {


            // Add 'auth' preferences.
            addPreferencesFromResource(R.xml.pref_auth);

            // Add 'parto' preferences.
            addPreferencesFromResource(R.xml.pref_parto);
            Preference dueDatePreference = findPreference("dueDate");
            dueDatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //Show a date picker with the current due date
                    showPrevBirthDateDialog();
                    // Returning false leaves the default click handling in place after the picker
                    // is shown.
                    return false;
                }
            });

            // Add 'general' preferences.
            addPreferencesFromResource(R.xml.pref_general);

            // Add 'widget' preferences.
            addPreferencesFromResource(R.xml.pref_widget);

            // This listener and the four after it return false, so they do not consume the click
            // and the preference's own behaviour still runs.
            Preference alarmsPreference = findPreference("week_alert");
            alarmsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return false;
                }
            });

            Preference lastPeriodPreference = findPreference("lastPeriodDate");
            lastPeriodPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return false;
                }
            });

            Preference ttsPreference = findPreference("tts_routine");
            ttsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return false;
                }
            });

            Preference tickPreference = findPreference("tick_routine");
            tickPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return false;
                }
            });

            Preference babyNamePreference = findPreference("babyName");
            babyNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    return false;
                }
            });

            // Show either the session or the login entry, depending on the auth state.
            prefAuthSession = findPreference("authSesion");
            // isAuth reads the key of prefAuth, so this lookup must come before isAuth is called
            // below.
            prefAuth = findPreference("isAuthenticated");
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("category_auth");
            // Exactly one of the two auth entries stays in category_auth: the session entry when
            // authenticated, the login entry otherwise.
            if (isAuth()) {

                preferenceCategory.removePreference(prefAuth);

                prefAuthSession.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens the intent declared on the session entry; its result is handled
                        // under request code 453.
                        startActivityForResult(preference.getIntent(), 453);
                        return true;
                    }
                });
            } else {
                preferenceCategory.removePreference(prefAuthSession);

                prefAuth.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The LOGGED extra of 0 is added to the preference's own intent object
                        // before it is launched with request code 451.
                        preference.getIntent().putExtra("LOGGED", 0);
                        startActivityForResult(preference.getIntent(), 451);
                        return true;
                    }
                });
            }

            // Runs even after prefAuth was removed from the category; isAuth still works because
            // the field keeps the object and its context.
            setSummaryPrefLogin();


            // Only dueDate and babyName are bound, which also sets their summaries at once from
            // the stored values.
            bindPreferenceSummaryToValue(findPreference("dueDate"));

            bindPreferenceSummaryToValue(findPreference("babyName"));




        }

        /**
         * Shows a dialog with the current expected birth date.
         */
        public void showPrevBirthDateDialog() {
            // The 2015, 1, 1 fallback is used only when a stored value does not split into three
            // parts; an empty value starts the picker at today instead.
            Calendar calendar = null;
            int iYear = 2015;
            int iMonth = 1;
            int iDayOfMonth = 1;

            //Recovery previous the selected date.
            String sDueDate = PreferenceManager.getDefaultSharedPreferences(ctx).getString("dueDate", "");
            if (sDueDate.isEmpty()) {
                calendar = Calendar.getInstance();
                iYear = calendar.get(Calendar.YEAR);
                iMonth = calendar.get(Calendar.MONTH);
                iDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                String sSplitDate[] = sDueDate.split(",");
                if (sSplitDate.length == 3) {
                    iYear = Integer.parseInt(sSplitDate[0]);
                    // The stored month is already zero-based, as DatePickerDialog expects, so it
                    // is passed through unchanged.
                    iMonth = Integer.parseInt(sSplitDate[1]);
                    iDayOfMonth = Integer.parseInt(sSplitDate[2]);
                }
            }

            // DatePickerDialog reports a zero-based month, which is saved unchanged, keeping the
            // stored format the same as the one getFormattedDueDate and the code above read.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar dueDate = Calendar.getInstance();
                    dueDate.set(year, month, dayOfMonth);

                    //Format the due date as "year,month,day"
                    String sDate = String.format("%s,%s,%s",
                            year, month, dayOfMonth);

                    //Save the due date
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("dueDate", sDate);
                    // commit writes synchronously, so the value is already in shared preferences
                    // when the summary is rebound from it next.
                    editor.commit();

                    //Update the view
                    bindPreferenceSummaryToValue(findPreference("dueDate"));

                }
            }, iYear, iMonth, iDayOfMonth);
            dialog.show();
        }

        private boolean isAuth() {

            // Reads the boolean stored under prefAuth's key with false as default; prefAuth must
            // already be assigned by setupSimplePreferencesScreen.
            return PreferenceManager.getDefaultSharedPreferences(prefAuth.getContext()).getBoolean(prefAuth.getKey(), false);
        }

        private void setSummaryPrefLogin() {
            if (isAuth()) {
                // The summary names the action a tap would lead to: logout while authenticated,
                // login otherwise.
                prefAuth.setSummary(R.string.logout);
            } else {
                prefAuth.setSummary(R.string.login);
            }


        }


    }//End myPreferenceFragment
}//End PreferenceActivity

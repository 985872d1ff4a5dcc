/*
 * Shows the general settings screen inside a toolbar layout and keeps its account and ad-free
 * entries in step with flags in the default shared preferences. The nested fragment loads
 * pref_general and keeps only one of the two account entries, depending on the stored
 * isAuthenticated flag. It launches each entry's own intent with request code 451, 452 or 453.
 * onActivityResult then refreshes the summaries or recreates the activity, so onCreate rebuilds
 * the screen from the new stored state. Back and toolbar navigation both return RESULT_OK with the
 * launching intent.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltarel.leositesejercicioscaseros_lib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BasePreferenceActivity extends AppCompatActivity {
    Toolbar mToolbar;

    public static class myPreferenceFragment extends PreferenceFragment {

        private static String sCurrentLanguage;
        private Preference prefAuth;
        private Preference prefAuthSession;
        /**
         * One static listener is shared by every fragment instance; it turns a stored value into a
         * readable summary and returns true so the change is always kept.
         */
        private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);
                    // A ListPreference shows the entry label that matches the value; a value not
                    // among the entries gives index -1 and clears the summary.
                    preference.setSummary(index >= 0? listPreference.getEntries()[index]: null);
                } else {
                    // isAuthenticated is skipped because setSummaryPrefLogin gives it a login or
                    // logout string instead of its raw boolean.
                    if(!preference.getKey().equals("isAuthenticated")) preference.setSummary(stringValue);
                }
                return true;
            }
        };

        private Preference prefNoAdsYear;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_general);

            // Both account entries must be looked up before isAuth runs, since isAuth reads its
            // key and context from prefAuth.
            prefAuthSession =  findPreference("authSesion");
            prefAuth =  findPreference("isAuthenticated");
            PreferenceCategory category = (PreferenceCategory)
                    findPreference("category_auth");
            // Exactly one account entry stays in the category: the session entry when
            // authenticated, otherwise the isAuthenticated entry. The removed one is still held in
            // its field, so later summary updates on it do not fail.
            if(isAuth()) {
                category.removePreference(prefAuth);
                prefAuthSession.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivityForResult(preference.getIntent(), 453);
                        return true;
                    }
                });
            } else {
                category.removePreference(prefAuthSession);
                prefAuth.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The extra is written into the preference's own intent object before each
                        // launch, so every click sends LOGGED set to 0.
                        preference.getIntent().putExtra("LOGGED", 0);
                        startActivityForResult(preference.getIntent(), 451);
                        return true;
                    }
                });
            }

            prefNoAdsYear =  findPreference("noAdsYear");
            prefNoAdsYear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivityForResult(preference.getIntent(), 452);
                    return true;
                }
            });



            // These run last because setSummaryPrefNoAdsYear needs prefNoAdsYear, which is
            // assigned just above.
            setSummaryPrefLogin();
            setSummaryPrefNoAdsYear();
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // After 451 the summaries are refreshed whatever the result code. The activity is then
            // replaced by a fresh instance of the same class, so the category is rebuilt with the
            // other account entry.
            if (requestCode == 451) {
                setSummaryPrefLogin();
                setSummaryPrefNoAdsYear();
                getActivity().finish();
                getActivity().startActivity(new Intent(getActivity(), getActivity().getClass()));
            } else if (requestCode == 452) {
                setSummaryPrefLogin();
                setSummaryPrefNoAdsYear();
            }
            else if (requestCode == 453) {
                // The 453 flow recreates the screen only when it reports RESULT_OK; any other
                // result leaves the screen as it is.
                if(resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), getActivity().getClass()));
                }
            }
        }

        private void setSummaryPrefLogin() {
            if(isAuth()){
                prefAuth.setSummary(R.string.logout);
            } else {
                prefAuth.setSummary(R.string.login);
            }
        }

        private void setSummaryPrefNoAdsYear() {
            if(isNoAdsYear()){
                String noActiveAdsUntill;
                // The expiry is read as a millisecond timestamp with a default of 0. The formatter
                // uses the default locale and gives a three-letter month, a two-digit day and a
                // four-digit year after the noAdsUntil text.
                Date expirationNoAdsYear = new Date(PreferenceManager.getDefaultSharedPreferences(prefAuth.getContext()).getLong("expirationNoAdsYear",0));
                SimpleDateFormat mFormatter = new SimpleDateFormat("MMM dd, yyyy");
                noActiveAdsUntill = getString(R.string.noAdsUntil) + " " + mFormatter.format(expirationNoAdsYear);
                prefNoAdsYear.setSummary(noActiveAdsUntill);
            } else {
                prefNoAdsYear.setSummary(R.string.deleteAdsYear);
            }
        }

        private boolean isAuth(){
            // The stored flag under prefAuth's key, here isAuthenticated, defaults to false when
            // it was never written.
            return PreferenceManager.getDefaultSharedPreferences(prefAuth.getContext()).getBoolean(
                    prefAuth.getKey(), false);
        }

        private boolean isNoAdsYear() {
            return PreferenceManager.getDefaultSharedPreferences(prefNoAdsYear.getContext()).getBoolean(
                    prefNoAdsYear.getKey(), false);
        }

        private static void bindPreferenceSummaryToValue(Preference preference) {
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            // These two keys hold booleans, so they are read with getBoolean; reading them through
            // getString would throw a ClassCastException.
            if(preference.getKey().equals("isAuthenticated") || preference.getKey().equals("noAdsYear")){
                sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                        PreferenceManager
                                .getDefaultSharedPreferences(preference.getContext())
                                .getBoolean(preference.getKey(), false));
            } else {
                sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                        PreferenceManager
                                .getDefaultSharedPreferences(preference.getContext())
                                .getString(preference.getKey(), ""));
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_layout);
        mToolbar = findViewById(R.id.toolbarLollipop);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_config);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

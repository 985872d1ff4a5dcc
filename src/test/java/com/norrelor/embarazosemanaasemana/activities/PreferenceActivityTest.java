/*
 * Tests for the settings screen, extending SettingsTest. The first sets a due date 100 days away
 * and a baby name, checks the summaries in Spanish date format, then checks the home due-date
 * label and the home-screen widget texts once home is restarted. The second checks that rows start
 * their screens and that the account rows follow the isAuthenticated preference. A cancelled login
 * result finishes settings and restarts it with the profile row, and the profile result finishes
 * settings only when it is OK.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.SettingsTest;
import com.norrelor.embarazosemanaasemana.activities.preferences.CalculateDateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreferenceActivityTest extends SettingsTest {

    @Test
    public void dueDateAndBabyNameFromSettingsShowOnHomeAndInWidget() throws Exception {
        HomeActivity home = (HomeActivity) launch();
        // Keeps the widget id so its views can be read after settings change.
        int widget = placeWidget();
        PreferenceFragment prefs = openSettings(home);
        tap(prefs, "dueDate");
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based like Calendar's, so the fields pass straight through.
        picker.getDatePicker().updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(prefs, "babyName");
        ((EditTextPreference) prefs.findPreference("babyName")).getEditText().setText("Lucía");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy", new Locale("es")).format(due.getTime()),
                prefs.findPreference("dueDate").getSummary());
        assertEquals("Lucía", prefs.findPreference("babyName").getSummary());

        // Settings is closed and destroyed, and home is restarted so its start and resume re-read
        // the saved due date.
        prefs.getActivity().onBackPressed();
        controller(prefs.getActivity()).pause().stop().destroy();
        controller(home).restart().start().resume();
        assertEquals(new SimpleDateFormat("dd MMM yyyy", new Locale("es")).format(due.getTime()),
                ((TextView) home.findViewById(R.id.dateBirthView)).getText().toString());
        View view = widget(widget);
        // With 100 days left of 280, 180 days have passed, which is 25 weeks and 5 days. The 100
        // days remaining are 14 weeks and 2 days.
        assertEquals("Week 25. day 5", ((TextView) view.findViewById(R.id.txtWidgetTitle2x)).getText().toString());
        assertEquals("Lucía will be born in 14 weeks and 2 days", ((TextView) view.findViewById(R.id.txtWidget3x)).getText().toString());
    }

    @Test
    public void rowsOpenTheirScreensAndTheAccountRowFollowsSignIn() throws Exception {
        HomeActivity home = (HomeActivity) launch();
        PreferenceFragment prefs = openSettings(home);
        Activity settings = prefs.getActivity();
        // While signed out, only the sign-in row exists and the profile row is absent.
        assertNull(prefs.findPreference("authSesion"));
        assertEquals("Sign in", prefs.findPreference("isAuthenticated").getSummary());
        tap(prefs, "lastPeriodDate");
        assertEquals(CalculateDateActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(prefs, "isAuthenticated");
        ShadowActivity.IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The LOGGED extra is 0 on this launch. The -1 default makes a missing extra fail the
        // check.
        assertEquals(0, login.intent.getIntExtra("LOGGED", -1));

        // The flag is committed before the result arrives, so the settings screen restarted by the
        // cancelled result already sees a signed-in user.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isAuthenticated", true).commit();
        shadowOf(settings).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(settings.isFinishing());
        Activity again = startActivity(shadowOf(settings).getNextStartedActivity());
        prefs = (PreferenceFragment) again.getFragmentManager().findFragmentById(R.id.frmPreferences);
        assertNull(prefs.findPreference("isAuthenticated"));
        tap(prefs, "authSesion");
        ShadowActivity.IntentForResult session = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(NewProfileActivity.class.getName(), session.intent.getComponent().getClassName());
        // A cancelled profile result leaves settings open, and an OK result finishes it.
        shadowOf(again).receiveResult(session.intent, Activity.RESULT_CANCELED, null);
        assertFalse(again.isFinishing());
        shadowOf(again).receiveResult(session.intent, Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
    }
}

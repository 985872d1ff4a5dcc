/*
 * Robolectric tests of the library's preference screens, each started as an activity whose
 * preference fragment sits in frmPreferences. prefs() lets queued main-thread work run and then
 * finds that fragment; enter() fills an EditTextPreference through its dialog. The rest-time tests
 * read the stored seconds back through both PreferenceExerciseManager classes, and check that
 * values under 5, or empty ones, are refused with a toast. The general-settings test follows
 * sign-in: a tap opens LoginActivity, and a RESULT_OK with the signed-in flags stored makes the
 * screen start again and offer the profile instead.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.GregorianCalendar;

import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.activities.LoginActivity;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BasePreferenceActivity;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BasePreferenceBreakRoutineActivity;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;

import com.norrelor.embarazosemanaasemana.activities.NewProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibrarySettingsTest extends AppTest {

    /**
     * The looper is idled first so that work queued on the main thread, such as the transaction
     * adding the fragment, has run before findFragmentById looks it up.
     */
    static PreferenceFragment prefs(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(com.peltarel.leositesejercicioscaseros_lib.R.id.frmPreferences);
    }

    /** Taps the row of a rest setting, types the value and presses OK. */
    static void enter(PreferenceFragment f, String key, String value) {
        // The cast requires that key names an EditTextPreference; the tap has to open its dialog
        // before getDialog() returns one whose button can be pressed.
        EditTextPreference pref = (EditTextPreference) f.findPreference(key);
        tap(f, key);
        pref.getEditText().setText(value);
        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the click run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each rest starts at 10 seconds. After entering 25 and 40, workouts reads 25, warm-up keeps
     * 10 and cool-down reads 40, and the other package's getTiempoEstiramientoMillis must give
     * 40000, which is 40 s times 1000.
     */
    @Test
    public void restTimesChangedInSettingsAreReadBack() throws Exception {
        Activity a = startActivity(new Intent(context, BasePreferenceBreakRoutineActivity.class));
        PreferenceFragment f = prefs(a);
        assertEquals("10 seconds", f.findPreference("workoutsRest").getSummary());
        enter(f, "workoutsRest", "25");
        enter(f, "coolDownRest", "40");
        assertEquals("25 seconds", f.findPreference("workoutsRest").getSummary());
        PreferenceExerciseManager pem = new PreferenceExerciseManager(context);
        assertEquals(25, pem.getWorkoutRest());
        assertEquals(10, pem.getWarmUpRest());
        assertEquals(40, pem.getCoolDownRest());
        assertEquals(40000, new com.fentaza.exercises.objects.PreferenceExerciseManager(context).getTiempoEstiramientoMillis());
    }

    /**
     * Entering 4 and then an empty value must each raise a toast, two in all, and leave warm-up at
     * its default of 10; 5 is accepted, so the lower bound is inclusive.
     */
    @Test
    public void aRestEmptyOrUnderFiveSecondsIsRefused() throws Exception {
        PreferenceFragment f = prefs(startActivity(new Intent(context, BasePreferenceBreakRoutineActivity.class)));
        enter(f, "warmupRest", "4");
        enter(f, "warmupRest", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("The time must be at least 5 seconds.", ShadowToast.getTextOfLatestToast());
        assertEquals(10, new PreferenceExerciseManager(context).getWarmUpRest());
        enter(f, "warmupRest", "5");
        assertEquals(5, new PreferenceExerciseManager(context).getWarmUpRest());
    }

    /**
     * While signed out, authSesion is absent, and tapping isAuthenticated starts LoginActivity
     * with LOGGED set to 0.
     */
    @Test
    public void generalSettingsOfferSignInWhenSignedOutAndTheProfileOnceSignedIn() throws Exception {
        Activity a = startActivity(new Intent(context, BasePreferenceActivity.class));
        PreferenceFragment f = prefs(a);
        assertNull(f.findPreference("authSesion"));
        assertEquals("Remove ads for one year", f.findPreference("noAdsYear").getSummary());
        tap(f, "isAuthenticated");
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("LOGGED", -1));

        // The signed-in and ad-free flags and an expiry time are stored before the login result
        // arrives, so the next screen reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isAuthenticated", true)
                .putBoolean("noAdsYear", true).putLong("expirationNoAdsYear", new GregorianCalendar(2030, 0, 2, 12, 0).getTimeInMillis()).commit();
        // RESULT_OK must make the screen finish and start another activity, which the test then
        // launches.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        Activity again = startActivity(shadowOf(a).getNextStartedActivity());
        f = prefs(again);
        assertNull(f.findPreference("isAuthenticated"));
        // The summary now shows the stored expiry in MMM dd, yyyy form, and authSesion replaces
        // isAuthenticated and opens NewProfileActivity.
        assertEquals("No ads until Jan 02, 2030", f.findPreference("noAdsYear").getSummary());
        tap(f, "authSesion");
        assertEquals(NewProfileActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}

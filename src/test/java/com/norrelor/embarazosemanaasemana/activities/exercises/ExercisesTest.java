/*
 * Walks the basic exercise routine in Robolectric, from the home tile to the summary and on to the
 * reminder editor. Each test checks the exercise title, the x/3 counter and the progress ring at
 * fixed seconds after the routine starts. startBasicRoutine must run first in every test, since it
 * sets controller, player, tts and t0. at() then moves the main looper forward to an exact second,
 * and assertShown reads the ring's max and progress fields by reflection because the ring's type
 * is not used directly.
 */
package com.norrelor.embarazosemanaasemana.activities.exercises;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.NewBaseAlarm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Basic routine of build/content.sql: rest 15 s, Arm circles 30 s, rest, Pelvic tilt 30 s, rest,
 * Side leg lift 40 s (change side). The player's timers read System.currentTimeMillis, which
 * Robolectric puts on its clock only in instrumented packages; a paused choreographer keeps the
 * message fade from moving the clock.
 */
@Config(instrumentedPackages = "com.fentaza.exercises.base")
public class ExercisesTest extends AppTest {

    /**
     * Kept so a test can pause and resume the player through its lifecycle.
     */
    private ActivityController<ExerciseDetailActivity> controller;
    /**
     * Built by the controller from the intent the detail screen's Start button started, so it is
     * the running player and not the detail screen.
     */
    private Activity player;
    private TextToSpeech tts;
    /**
     * Uptime taken just before the speech engine reports ready; at() counts seconds from here, so
     * second 0 is the start of the first rest.
     */
    private long t0;

    /** Home tile, basic routine, Start; then the speech engine reports ready, which starts the routine. */
    private void startBasicRoutine() throws Exception {
        // Set before any screen opens, so it holds for every view the routine later creates.
        ShadowChoreographer.setPaused(true);
        Activity list = openFromHome(R.id.menuExercise);
        list.findViewById(R.id.menuBasic).performClick();
        Activity detail = startActivity(shadowOf(list).getNextStartedActivity());
        // Three rows, which matches the x/3 counter the player shows later.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.lytExercises)).getChildCount());
        detail.findViewById(R.id.btnStart).performClick();
        // Built through a controller rather than startActivity, so the leaving test can drive
        // pause and resume on it.
        controller = Robolectric.buildActivity(ExerciseDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        player = controller.get();
        // Registered before the init callback, so a language query for the default locale answers
        // available when the player sets up speech.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        t0 = SystemClock.uptimeMillis();
        // Firing onInit with SUCCESS is what starts the routine, so no timer runs before t0.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** Runs the clock to the given second after the routine started, a frame every 100 ms. */
    private void at(int second) {
        // Idles in 100 ms steps until uptime reaches t0 plus the given seconds; for example at(10)
        // called right after start runs 100 steps. If the clock has already passed that point
        // nothing runs, so calls must come in rising order.
        while (SystemClock.uptimeMillis() < t0 + second * 1000L) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private void assertShown(String exercise, String counter, int ringMax, int ring) {
        assertEquals(exercise, ((TextView) player.findViewById(R.id.txtSubTitle)).getText().toString());
        assertEquals(counter, ((TextView) player.findViewById(R.id.counterTotal)).getText().toString());
        Object ringView = player.findViewById(R.id.circularProgress);
        // The ring counts down: at second 20 the exercise that began at 15 is 5 s in, and the ring
        // reads 24 of 30.
        assertEquals(ringMax, (int) ReflectionHelpers.getField(ringView, "mMax"));
        assertEquals(ring, (int) ReflectionHelpers.getField(ringView, "mProgress"));
    }

    @Test
    public void routineFromHomeTilePlaysRestsAndExercisesToTheSummary() throws Exception {
        startBasicRoutine();
        // The first rest covers seconds 0 to 15, and during it the title already names the coming
        // exercise, with a ring of 15.
        at(10);
        assertShown("Arm circles", "1/3", 15, 4);
        at(20);
        assertShown("Arm circles", "1/3", 30, 24);
        // Arm circles ends at 45, so at 50 the second rest is 5 s in and already titled Pelvic
        // tilt.
        at(50);
        assertShown("Pelvic tilt", "2/3", 15, 9);
        at(70);
        assertShown("Pelvic tilt", "2/3", 30, 19);
        // The rests and exercises add up to 15+30+15+30+15+40 = 145 s, so by 146 the summary
        // dialog is the latest one.
        at(146);
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3 exercises", ((TextView) summary.findViewById(R.id.exercisesLabel)).getText().toString());
        // Declining the summary brings up another dialog, and its positive button leads to the
        // reminder editor.
        summary.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        at(147);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        at(148);
        assertEquals(NewBaseAlarm.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextSkipsToTheSideExerciseWhoseChangeCueComesAtHalfTime() throws Exception {
        startBasicRoutine();
        // Two Next clicks skip Arm circles and Pelvic tilt, and the rest before Side leg lift
        // restarts from the click, so at 1 s it reads 13 of 15.
        player.findViewById(R.id.btnNext).performClick();
        player.findViewById(R.id.btnNext).performClick();
        at(1);
        assertShown("Side leg lift", "3/3", 15, 13);
        // The rest ends at 15, so at 33 the exercise is 18 s in with the ring at 21 of 40; only
        // the first-side cue has been spoken so far.
        at(33);
        assertShown("Side leg lift", "3/3", 40, 21);
        assertTrue(shadowOf(tts).getSpokenTextList().contains("Start with the right leg"));
        assertFalse(shadowOf(tts).getSpokenTextList().contains("Change to the left leg"));
        // One second later the ring reaches half of 40 and the change cue is the last thing
        // spoken.
        at(34);
        assertEquals("Change to the left leg", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void leavingMidRoutineStopsTheClockAndBackAsksBeforeClosing() throws Exception {
        startBasicRoutine();
        at(20);
        // After a pause and resume the routine stays stopped: ten seconds later the ring still
        // reads 24.
        controller.pause().resume();
        at(30);
        assertShown("Arm circles", "1/3", 30, 24);
        // The watch button restarts the clock, and five seconds on the ring has moved from 24 to
        // 18.
        player.findViewById(R.id.btnWatch).performClick();
        at(35);
        assertShown("Arm circles", "1/3", 30, 18);

        // While the leave dialog is open the clock stands still, so the ring is still 18 at second
        // 40.
        player.onBackPressed();
        at(40);
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(18, (int) ReflectionHelpers.getField(player.findViewById(R.id.circularProgress), "mProgress"));
        // Declining the dialog restarts the clock; by 45 the ring is down to 11.
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        at(45);
        assertShown("Arm circles", "1/3", 30, 11);
        player.onBackPressed();
        // Confirming the second leave dialog finishes the player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        at(46);
        assertTrue(player.isFinishing());
    }
}

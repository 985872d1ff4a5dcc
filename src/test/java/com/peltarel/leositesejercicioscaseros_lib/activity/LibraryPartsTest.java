/*
 * Robolectric tests of the exercises library used inside a host app, built on AppTest. The nested
 * Home activity hosts the workouts fragment in a bare frame; one test checks its toolbar and _pub
 * field, that a row click opens a routine, and that a premium preference leaves _pub null. A
 * second test builds a grid over two cards of a routine saved in the local database, reorders
 * them, and checks that edit and delete act on the card's own exercise. A third drives routines
 * kept in preferences through add, edit and delete, then moves them into the local database, and
 * compares two offline ad tables for each section.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaza.exercises.base.BaseExercisesHome;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.objects.CardRoutine;
import com.fentaza.exercises.objects.ExerciseRoutine;
import com.fentaza.exercises.objects.Routine;
import com.google.gson.Gson;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.adapter.DynamicGridAdapter;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseRoutineDetail;
import com.peltarel.leositesejercicioscaseros_lib.activity.fragment.RutinasFragment;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.UtilsExercise;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.peltarel.leositesejercicioscaseros_lib.activity.HomeExercisesTest.click;
import static com.peltarel.leositesejercicioscaseros_lib.activity.HomeExercisesTest.names;
import static com.peltarel.leositesejercicioscaseros_lib.activity.HomeExercisesTest.page;
import static com.peltarel.leositesejercicioscaseros_lib.activity.HomeExercisesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LibraryPartsTest extends AppTest {

    /** A host app's exercises home showing the workouts section. */
    public static class Home extends BaseExercisesHome {
        @Override
        protected void onCreate(Bundle state) {
            // The theme goes in before super.onCreate so it is in place when the activity sets up
            // its window; the test then expects a support action bar.
            setTheme(com.norrelor.embarazosemanaasemana.R.style.AppTheme_NoActionBar);
            super.onCreate(state);
            FrameLayout frame = new FrameLayout(this);
            // The frame takes R.id.container so the fragment transaction below has a view to add
            // the fragment to.
            frame.setId(R.id.container);
            setContentView(frame);
            Fragment workouts = RutinasFragment.newInstance(0);
            // getArguments() must be non-null here, so this relies on newInstance to set a bundle;
            // the extra is put into that same bundle before the fragment is attached.
            workouts.getArguments().putSerializable("ROUTINE_CLASS", BaseRoutineDetail.class);
            getSupportFragmentManager().beginTransaction().add(R.id.container, workouts).commit();
        }
    }

    /**
     * Row 2 of page 0 must start an activity whose ROUTINE extra is the Rutina with uuid
     * pregnancy_high; once isPremiumFirebase is true, a newly started Home must leave _pub null.
     */
    @Test
    public void workoutsInAnExercisesHomeTakeItsToolbarAndAnAdUnlessPremium() throws Exception {
        Home home = startActivity(new Intent(context, Home.class));
        assertNotNull(home.getSupportActionBar());
        assertNotNull(home._pub);
        click(row(page(home, 0), 2));
        Intent routine = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("pregnancy_high", ((Rutina) routine.getParcelableExtra("ROUTINE")).getUuid());

        // commit() writes synchronously, unlike apply(), so the second Home already sees the flag.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isPremiumFirebase", true).commit();
        assertNull(((Home) startActivity(new Intent(context, Home.class)))._pub);
    }

    /**
     * The saved routine holds exercises 1 and 2 at 30 each, and the cards carry ids 1 and 2 at
     * 30000 ms. reorderItems(1, 0) moves Cat and cow (id 2) to position 0, so the view for
     * position 0 shows it, and editing must change the routine's second stored exercise, not its
     * first.
     */
    @Test
    public void gridCardsEditAndDeleteTheirOwnExerciseAfterAReorder() throws Exception {
        Rutina mine = new Gson().fromJson("{uuid:'mine',name:'Mine',rest:20,exerciseRutinas:[{id:1,duration:30},{id:2,duration:30}]}", Rutina.class);
        DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(mine);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHOW_DEMO", false).commit();
        HomeExercisesTest.Edit edit = startActivity(new Intent(context, HomeExercisesTest.Edit.class).putExtra("ROUTINE", mine));
        List<CardRoutine> cards = Arrays.asList(new CardRoutine(null, "Arm circles", 1, 30000), new CardRoutine(null, "Cat and cow", 2, 30000));
        DynamicGridAdapter grid = new DynamicGridAdapter(edit, cards, 2);
        grid.reorderItems(1, 0);
        View first = grid.getView(0, null, new FrameLayout(edit));
        assertEquals("Cat and cow", ((TextView) first.findViewById(R.id.txtTitleCardHome)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.imgAdd).getVisibility());
        click(first.findViewById(R.id.imgEdit));
        Dialog time = ShadowDialog.getLatestDialog();
        ((EditText) time.findViewById(R.id.editTime)).setText("50");
        // Typing 50 and accepting must store 50000 in that second exercise: the seconds times
        // 1000.
        click(time.findViewById(R.id.txtAccept));
        assertEquals(50000, DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID("mine").getExerciseRutinas().get(1).getDuration());
        // Deleting the same card and confirming with the positive button must leave only Arm
        // circles in the edit screen's list.
        click(first.findViewById(R.id.imgDelete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Arm circles"), names((RecyclerView) edit.findViewById(R.id.recyclerView)));
    }

    /**
     * addRoutine reads its values from EditTexts, so each string is wrapped in one built on the
     * test context.
     */
    private EditText text(String s) {
        EditText e = new EditText(context);
        e.setText(s);
        return e;
    }

    @Test
    public void ownRoutinesKeptInPreferencesAndTheirMoveToTheLocalDatabase() throws Exception {
        PreferenceExerciseManager pem = new PreferenceExerciseManager(context);
        // The caret in Legs^day must read back as a space, and the empty description is accepted;
        // Arms then gets id 2.
        int legs = pem.addRoutine(text("Legs^day"), text(""), text("15"));
        assertEquals(2, pem.addRoutine(text("Arms"), text("Quick"), text("")));
        pem.addExercise(legs, 4, 30);
        pem.addExercise(legs, 2, 45);
        pem.addExercise(legs, 5, 20);
        // Removing exercise 2 must return 1, leaving 4 and 5 in the order they were added.
        assertEquals(1, pem.deleteExercise(legs, 2));
        pem.editTimeExercise(legs, 5, 40);
        Routine routine = pem.getRoutine(legs);
        assertEquals("Legs day", routine.getTitle());
        // The rest entered as 15 comes back as 15000, the seconds times 1000; exercise times
        // follow the same rule, 30 to 30000 and 40 to 40000.
        assertEquals(15000, routine.getDescanso());
        List<String> exercises = new ArrayList<>();
        for (ExerciseRoutine e : routine.getExercisesRoutine()) exercises.add(e.getId() + ":" + e.getTiempo());
        assertEquals(Arrays.asList("4:30000", "5:40000"), exercises);
        // getAllRoutines lists both routines, but getRoutines must give just one.
        assertEquals(2, pem.getAllRoutines().size());
        assertEquals(1, pem.getRoutines().size());
        pem.deleteRoutine(1, true);

        // After deleteRoutine(1, true), the sync must put only Legs day into the local database.
        // There the rest stays 15000, while exercise durations are back in seconds, 30 and 40.
        pem.loadRoutinesFromServerFabio(pem.getRoutinesToSync(), " ");
        List<Rutina> moved = DataBaseManagerLocal.getDataBaseLocal().getMyRoutines();
        assertEquals(1, moved.size());
        assertEquals("Legs day", moved.get(0).getName());
        assertEquals(15000, moved.get(0).getRest());
        assertEquals("[{\"id\":4,\"duration\":30},{\"id\":5,\"duration\":40}]", new Gson().toJson(moved.get(0).getExerciseRutinas()));

        // For sections 1 to 3 the offline ads array and the offline ad URL array must be the same
        // length.
        for (int section = 1; section <= 3; section++) {
            assertEquals(UtilsExercise.adsOfflineArray(section).length, UtilsExercise.adsUrlOfflineArray(section).length);
        }
    }
}

/*
 * Drives the exercise library's browse and routine-editor screens through two host subclasses that
 * configure them, all under Robolectric. The static helpers wait for pager pages that load in the
 * background, force layout so list rows exist, simulate a drag on a row handle and read row
 * titles. They also serialize stored routines to JSON so order and durations can be compared as
 * text. The tests cover listing and opening exercises and routines, search filtering, and the full
 * life of an own routine from creation to deletion. They also check input validation in the
 * dialogs, the unsaved-changes prompt and the single-list screens for types 3 and 4.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentaza.exercises.base.NewBaseExerciseDetail;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.Rutina;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.activities.LoginActivity;
import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.adapter.ViewPagerAdapter;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseActivityFragment;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseEditRoutine;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseRoutineDetail;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeExercisesTest extends AppTest {

    /** The host app's screens: each names the library's classes before the library's onCreate. */
    public static class Browse extends BaseActivityFragment {
        @Override
        protected void onCreate(Bundle state) {
            // The theme is set before super.onCreate, so the library's layout inflates under it.
            setTheme(com.norrelor.embarazosemanaasemana.R.style.AppTheme_NoActionBar);
            setExerciseClass(NewBaseExerciseDetail.class);
            setRoutineClass(BaseRoutineDetail.class);
            setEditRoutineClass(Edit.class);
            // Browse names itself as the browse screen.
            setActivityFragment(Browse.class);
            setSignInClass(LoginActivity.class);
            super.onCreate(state);
        }
    }

    public static class Edit extends BaseEditRoutine {
        @Override
        protected void onCreate(Bundle state) {
            // Like Browse, the theme goes first and Browse is named as the browse screen.
            setTheme(com.norrelor.embarazosemanaasemana.R.style.AppTheme_NoActionBar);
            setExerciseClass(NewBaseExerciseDetail.class);
            setActivityFragmentClass(Browse.class);
            setsignInClass(LoginActivity.class);
            super.onCreate(state);
        }
    }

    private Activity browse(int type) throws Exception {
        // TYPE selects the content: in these tests, 1 is exercises, 2 is workouts with pages, 3 is
        // stretches and 4 is warm-ups.
        return startActivity(new Intent(context, Browse.class).putExtra("TYPE", type).putExtra("HIDE", false));
    }

    /** The list of pager page i, once its background load has set the adapter. */
    static RecyclerView page(Activity a, int i) throws Exception {
        ViewPager pager = a.findViewById(R.id.pager);
        // Polls up to 1000 times, 10 ms apart, so it waits at least 10 s before failing. The main
        // looper is idled on each pass so the loader's results get posted.
        for (int n = 0; n < 1000; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Before the pager has an adapter, or before page i's fragment is created, there is
            // nothing to read yet, and the loop tries again.
            Fragment f = pager.getAdapter() == null ? null : ((ViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(i);
            RecyclerView list = f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            if (list != null && list.getAdapter() != null) {
                // Lays out the list before returning it so its rows exist as children.
                lay(list);
                return list;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("page " + i + " did not load");
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void drag(RecyclerView list, int from, int to) {
        View handle = list.getChildAt(from).findViewById(R.id.imgDrag);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        // Turns the handle's bounds into the list's coordinates, so the touch lands on the
        // handle's center.
        list.offsetDescendantRectToMyCoords(handle, r);
        // The drag distance is the gap between the two rows' tops.
        float dy = list.getChildAt(to).getTop() - list.getChildAt(from).getTop();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // The moves go a quarter of the gap at a time, one step past the target, and the finger
        // lifts on the target. For a gap of 100 this gives +25, +50, +75, +100 and +125, then up
        // at +100. Laying out before each move lets the list shift rows as they swap.
        for (int i = 1; i <= 5; i++) {
            lay(list);
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() + dy * i / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), r.centerY() + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void lay(View list) {
        // Measures with unspecified size, then lays out at a fixed 1000 by 8000. The height is
        // large enough for all rows in these tests to become children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 8000);
    }

    static View row(RecyclerView list, int i) {
        // Lays out again first, so after data changes the child at i reflects the current rows.
        lay(list);
        return list.getChildAt(i);
    }

    static List<String> names(RecyclerView list) {
        lay(list);
        List<String> names = new ArrayList<>();
        // Returns the titles of the laid-out rows in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitleCardHome)).getText().toString());
        }
        return names;
    }

    /**
     * Enters text into one field and taps accept. The validation tests use it to read the
     * resulting toast.
     */
    static void type(Dialog d, int field, String text) {
        ((EditText) d.findViewById(field)).setText(text);
        click(d.findViewById(R.id.txtAccept));
    }

    static String json(String uuid) {
        // Serializes the stored routine's exercise list, so a comparison checks both the order and
        // each duration.
        return new Gson().toJson(DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID(uuid).getExerciseRutinas());
    }

    @Test
    public void browseListsExercisesAndRoutinesAndOpensThem() throws Exception {
        Activity exercises = browse(1);
        // Exercises are listed alphabetically; row 1, "Cat and cow", carries id 2.
        RecyclerView all = page(exercises, 0);
        assertEquals(Arrays.asList("Arm circles", "Cat and cow", "Pelvic tilt", "Side leg lift", "Wall squat", "Wide stretch"), names(all));
        click(row(all, 1));
        Intent player = shadowOf(exercises).getNextStartedActivity();
        assertEquals(NewBaseExerciseDetail.class.getName(), player.getComponent().getClassName());
        assertEquals(2, ((Ejercicio) player.getSerializableExtra("EXERCISE")).getId());

        Activity workouts = browse(2);
        assertEquals(Arrays.asList("Basic", "Medium", "High"), names(page(workouts, 0)));
        // The workouts screen's second page holds the HIIT routine.
        RecyclerView hiit = page(workouts, 1);
        assertEquals(Arrays.asList("Short HIIT"), names(hiit));
        click(row(hiit, 0));
        Intent routine = shadowOf(workouts).getNextStartedActivity();
        assertEquals(BaseRoutineDetail.class.getName(), routine.getComponent().getClassName());
        assertEquals("hiit_short", ((Rutina) routine.getParcelableExtra("ROUTINE")).getUuid());
    }

    @Test
    public void aSearchThatMatchesNothingHidesTheListAndShowsTheEmptyView() throws Exception {
        Activity exercises = browse(1);
        RecyclerView all = page(exercises, 0);
        // The search toolbar belongs to the fragment in the container, not to the activity.
        View pager = ((FragmentActivity) exercises).getSupportFragmentManager().findFragmentById(R.id.container).getView();
        Toolbar bar = pager.findViewById(R.id.toolbarLollipop);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        // With no match, the list hides and the empty view shows.
        search.setQuery("zumba", false);
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(View.VISIBLE, exercises.findViewById(R.id.no_exercise).getVisibility());
        // Matching ignores case, so "CIRCLES" finds "Arm circles".
        search.setQuery("CIRCLES", false);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(View.GONE, exercises.findViewById(R.id.no_exercise).getVisibility());
        assertEquals(Arrays.asList("Arm circles"), names(all));
    }

    @Test
    public void ownRoutineIsCreatedFilledReorderedTrimmedSavedListedAndDeleted() throws Exception {
        // The controller is kept so the browse screen can be paused and resumed around the editor,
        // as when it is left and returned to.
        ActivityController<Browse> browsing = Robolectric.buildActivity(Browse.class,
                new Intent(context, Browse.class).putExtra("TYPE", 2).putExtra("HIDE", false)).setup();
        Browse workouts = browsing.get();
        RecyclerView own = page(workouts, 2);
        // With no own routines yet, row 0 is the "Add routine" entry.
        click(row(own, 0));
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editName)).setText("Mine");
        ((EditText) add.findViewById(R.id.editBreak)).setText("20");
        click(add.findViewById(R.id.txtAccept));
        own = page(workouts, 2);
        // New routines are listed before the "Add routine" entry.
        assertEquals(Arrays.asList("Mine", "Add routine"), names(own));
        click(row(own, 0));
        browsing.pause();
        // The editor is built from the intent the tap started, with its own controller for pausing
        // around the exercise picker.
        ActivityController<Edit> editing = Robolectric.buildActivity(Edit.class, shadowOf(workouts).getNextStartedActivity()).setup();
        Edit edit = editing.get();
        // Dismisses the dialog the editor shows on opening.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAccept).performClick();
        // Each pass adds the exercise at row i of the picker with 30 seconds. Accepting the time
        // closes the picker, and the editor resumes.
        for (int i = 0; i < 2; i++) {
            click(edit.findViewById(R.id.btnAdd));
            editing.pause();
            Activity exercises = startActivity(shadowOf(edit).getNextStartedActivity());
            click(page(exercises, 0).getChildAt(i).findViewById(R.id.imgAdd));
            Dialog time = ShadowDialog.getLatestDialog();
            ((EditText) time.findViewById(R.id.editTime)).setText("30");
            click(time.findViewById(R.id.txtAccept));
            assertTrue(exercises.isFinishing());
            editing.resume();
        }
        String uuid = edit.rutina.getUuid();
        RecyclerView list = edit.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Arm circles", "Cat and cow"), names(list));
        // Dragging row 0 onto row 1 swaps the two.
        drag(list, 0, 1);
        assertEquals(Arrays.asList("Cat and cow", "Arm circles"), names(list));
        // Opening the picker and leaving without choosing keeps the new order.
        click(edit.findViewById(R.id.btnAdd));
        editing.pause();
        startActivity(shadowOf(edit).getNextStartedActivity()).finish();
        editing.resume();
        assertEquals(Arrays.asList("Cat and cow", "Arm circles"), names(list));
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The save stores the exercises in their shown order, each with the 30 entered.
        assertEquals("[{\"id\":2,\"duration\":30},{\"id\":1,\"duration\":30}]", json(uuid));
        click(row(list, 1).findViewById(R.id.imgEdit));
        Dialog time = ShadowDialog.getLatestDialog();
        // The time dialog is prefilled with the stored value.
        assertEquals("30", ((EditText) time.findViewById(R.id.editTime)).getText().toString());
        ((EditText) time.findViewById(R.id.editTime)).setText("45");
        click(time.findViewById(R.id.txtAccept));
        // Deletes "Cat and cow", now row 0, after confirming.
        click(row(list, 0).findViewById(R.id.imgDelete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Arm circles"), names(list));
        shadowOf(edit).clickMenuItem(R.id.action_settings);
        Dialog settings = ShadowDialog.getLatestDialog();
        // The settings dialog is prefilled with the rest entered at creation.
        assertEquals("20", ((EditText) settings.findViewById(R.id.editBreak)).getText().toString());
        ((EditText) settings.findViewById(R.id.editBreak)).setText("25");
        click(settings.findViewById(R.id.txtAccept));
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("[{\"id\":1,\"duration\":45}]", json(uuid));
        shadowOf(edit).clickMenuItem(android.R.id.home);
        // After a save, going up finishes at once, without the prompt the unsaved case shows.
        assertTrue(edit.isFinishing());

        browsing.resume();
        // The page is read again because the browse screen reloads it on resume.
        own = page(workouts, 2);
        assertEquals(Arrays.asList("Mine", "Add routine"), names(own));
        click(row(own, 0));
        Intent detail = shadowOf(workouts).getNextStartedActivity();
        Rutina played = detail.getParcelableExtra("ROUTINE");
        // The database holds 25 and 45 as entered, while the routine handed to the detail screen
        // carries those values times 1000.
        assertEquals(25000, played.getRest());
        assertEquals(45000, played.getExerciseRutinas().get(0).getDuration());
        // The detail screen shows one row per exercise.
        assertEquals(1, ((LinearLayout) startActivity(detail).findViewById(R.id.lytExercises)).getChildCount());
        click(row(own, 0).findViewById(R.id.imgDelete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Add routine"), names(page(workouts, 2)));
        // Deleting from the browse list also removes the routine from the database.
        assertTrue(DataBaseManagerLocal.getDataBaseLocal().getMyRoutines().isEmpty());
    }

    @Test
    public void dialogsRefuseAMissingNameOrRestAndTimesUnderFiveSeconds() throws Exception {
        Activity workouts = startActivity(new Intent(context, Browse.class).putExtra("TYPE", 2).putExtra("HIDE", false));
        click(row(page(workouts, 2), 0));
        Dialog add = ShadowDialog.getLatestDialog();
        // Name is checked before rest, so a valid rest with no name still fails on the name.
        type(add, R.id.editBreak, "20");
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.editName)).setText("Mine");
        type(add, R.id.editBreak, "");
        assertEquals("Please enter the rest time.", ShadowToast.getTextOfLatestToast());
        // 4 is refused; 5 seconds is the minimum.
        type(add, R.id.editBreak, "4");
        assertEquals("The time must be at least 5 seconds.", ShadowToast.getTextOfLatestToast());
        assertTrue(DataBaseManagerLocal.getDataBaseLocal().getMyRoutines().isEmpty());

        Rutina mine = new Rutina();
        mine.setUuid("mine");
        // With a ROUTINE extra, the exercise list shows add buttons for choosing exercises into
        // that routine.
        Activity exercises = startActivity(new Intent(context, Browse.class).putExtra("TYPE", 1).putExtra("ROUTINE", mine));
        click(row(page(exercises, 0), 0).findViewById(R.id.imgAdd));
        Dialog time = ShadowDialog.getLatestDialog();
        type(time, R.id.editTime, "");
        assertEquals("Please enter the time.", ShadowToast.getTextOfLatestToast());
        type(time, R.id.editTime, "4");
        assertEquals("The time must be at least 5 seconds.", ShadowToast.getTextOfLatestToast());
        // A refused time keeps the picker open, and the routine is never stored.
        assertFalse(exercises.isFinishing());
        assertNull(DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID("mine"));
    }

    @Test
    public void leavingTheEditorWithUnsavedChangesAsksAndNoThanksKeepsWhatWasSaved() throws Exception {
        // Stores a routine with two exercises, so the editor starts from saved data.
        Rutina mine = new Gson().fromJson("{uuid:'mine',name:'Mine',rest:20,exerciseRutinas:[{id:1,duration:30},{id:2,duration:30}]}", Rutina.class);
        DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(mine);
        Edit edit = startActivity(new Intent(context, Edit.class).putExtra("ROUTINE", mine));
        Dialog demo = ShadowDialog.getLatestDialog();
        ((CheckBox) demo.findViewById(R.id.checkShow)).setChecked(true);
        click(demo.findViewById(R.id.txtAccept));
        RecyclerView list = edit.findViewById(R.id.recyclerView);
        click(row(list, 0).findViewById(R.id.imgDelete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Cat and cow"), names(list));
        shadowOf(edit).clickMenuItem(android.R.id.home);
        // With a deletion still unsaved, going up asks first instead of finishing.
        assertFalse(edit.isFinishing());
        // The negative answer leaves without saving, so the database keeps both exercises.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(edit.isFinishing());
        assertEquals(2, DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID("mine").getExerciseRutinas().size());
        // Clears the last recorded dialog, so a null below means the reopened editor showed none.
        ShadowDialog.reset();
        startActivity(new Intent(context, Edit.class).putExtra("ROUTINE", mine));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theHostShowsStretchesForTypeThreeAndWarmUpsForTypeFour() throws Exception {
        // Types 3 and 4 show one list on the activity itself rather than pager pages, so it is
        // read without page.
        assertEquals(Arrays.asList("Wide stretch"), names((RecyclerView) browse(3).findViewById(R.id.recyclerView)));
        Activity warmUp = browse(4);
        RecyclerView list = warmUp.findViewById(R.id.recyclerView);
        // The warm-up list has five exercises and leaves out "Wide stretch".
        assertEquals(Arrays.asList("Arm circles", "Cat and cow", "Pelvic tilt", "Side leg lift", "Wall squat"), names(list));
        click(row(list, 4));
        // Row 4, "Wall squat", carries id 5.
        assertEquals(5, ((Ejercicio) shadowOf(warmUp).getNextStartedActivity().getSerializableExtra("EXERCISE")).getId());
    }
}

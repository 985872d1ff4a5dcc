/*
 * Drives the app's cloud sync through its screens and its sync class, then reads the results back
 * through FirebaseFirestore under userAccount/uid. The tests check that data made on screens is
 * uploaded and restored after signing out and in, and that legacy data under "usuarios" is
 * migrated. They also check that a reminder saved offline goes up on the next online start, and
 * that each sync call marks only its own kind as synced. Helpers sign out through the profile
 * screen, lay out a list so its rows exist, and join one field of every document in a collection.
 * Most steps end in settle(), since the app's database work runs on its disk executor and answers
 * on the main looper.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixrivik.auth.LoginPreferences;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.db.objects.Alarm;
import com.norrelor.embarazosemanaasemana.db.objects.Kick;
import com.norrelor.embarazosemanaasemana.db.objects.Photo;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: the photo preview shows the picked file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudSyncTest extends AppTest {

    @Test
    public void kicksReminderAndPhotoGoToTheCloudAndComeBackAfterSigningOutAndIn() throws Exception {
        online();
        signIn();
        String uid = new LoginPreferences(context).getFirebaseUserId();
        Activity kicks = openFromHome(R.id.menuContadorPatadas);
        settle();
        kicks.findViewById(R.id.startButton).performClick();
        // The cloud check later expects a count of 3 from the start tap plus these two counter
        // taps.
        for (int i = 0; i < 2; i++) kicks.findViewById(R.id.counterButton).performClick();
        kicks.findViewById(R.id.saveButton).performClick();

        Activity home = reminders();
        home.findViewById(R.id.fab).performClick();
        Activity editor = startActivity(shadowOf(home).getNextStartedActivity());
        ((TextView) editor.findViewById(R.id.titleAlarm)).setText("Vitamins");
        ((TimePicker) editor.findViewById(R.id.timeAlarm)).setHour(8);
        // The reminder repeats only on Mondays; after restoring, its alarm is expected to repeat
        // weekly.
        editor.findViewById(R.id.tvMonday).performClick();
        editor.findViewById(R.id.saveAlarm).performClick();

        Activity gallery = openFromHome(R.id.menuGallery);
        gallery.findViewById(R.id.fab).performClick();
        // The add button starts a picker for a result. Answering it with a test image makes the
        // gallery start the preview screen, also for a result.
        IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(GalleryActivityTest.image(context)));
        IntentForResult preview = shadowOf(gallery).getNextStartedActivityForResult();
        Activity save = startActivity(preview.intent);
        ((EditText) save.findViewById(R.id.comment)).setText("first");
        shadowOf(save).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        // This uuid keys the photo. It is later expected as the cloud document's uuid field and as
        // the extra the gallery sends when the restored row is tapped.
        String uuid = shadowOf(save).getResultIntent().getStringExtra("uuid");
        // The save screen's result is handed back to the gallery by hand, since Robolectric does
        // not return it on its own.
        shadowOf(gallery).receiveResult(preview.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        settle();
        // cloud() joins values with List.toString, so "[3]" means exactly one kicks document, with
        // count 3.
        assertEquals("[3]", cloud(uid, "kicks", "count"));
        assertEquals("[Vitamins]", cloud(uid, "alarms", "name"));
        assertEquals("[" + uuid + "]", cloud(uid, "photo", "uuid"));

        signOut();
        // As on a new phone, no reminder is scheduled any more.
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // Cancelling each alarm by its PendingIntent empties the shadow's list. The count checked
        // after signing in again then holds only what the app rescheduled from restored data.
        for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) alarmManager.cancel(a.operation);
        signInAgain();
        settle();

        // Each list is settled and laid out before row 0 is read, since a RecyclerView only
        // creates row views during layout.
        assertEquals("3", text(list(openFromHome(R.id.menuContadorPatadas), 0), R.id.patadasView));
        assertEquals("Vitamins", text(list(reminders(), 0), R.id.tvName));
        List<ScheduledAlarm> scheduled = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week.
        assertEquals(7 * 24 * 3600 * 1000L, scheduled.get(0).getIntervalMs());
        gallery = openFromHome(R.id.menuGallery);
        assertEquals("first", text(list(gallery, 0), R.id.comment));
        list(gallery, 0).performClick();
        assertEquals(uuid, shadowOf(gallery).getNextStartedActivity().getStringExtra("photo"));
    }

    @Test
    public void aLegacyNodeIsMigratedOnceAndRestoredRemindersKeepTheirDaysAndState() throws Exception {
        online();
        signIn();
        String uid = new LoginPreferences(context).getFirebaseUserId();
        // The legacy tree sits under usuarios/uid, with patadas, photos and alarmas
        // subcollections. The migrated copies are expected under userAccount/uid as kicks, photo
        // and alarms.
        DocumentReference old = FirebaseFirestore.getInstance().collection("usuarios").document(uid);
        old.set(map("name", "Ana", "babyName", "Leo"));
        old.collection("patadas").document("p").set(map("count", 5, "date", "01/02/2020", "startDate", "10:00", "endDate", "10:05"));
        old.collection("photos").document("f").set(map("url", "https://photo", "comment", "old"));
        // The two legacy reminders differ. "Scan" is inactive, has repeat 2 and no days list;
        // "Walk" is active, has repeat 1 and days 1 and 3. The days assertion below expects them
        // to be stored as 8 and "1,3".
        old.collection("alarmas").document("s").set(map("id", 2, "activated", 0, "repeat", 2, "hour", 9, "minutes", 0, "name", "Scan"));
        old.collection("alarmas").document("w").set(map("id", 1, "activated", 1, "repeat", 1, "hour", 9, "minutes", 0, "name", "Walk", "days", Arrays.asList(1, 3)));
        // Two full rounds of sign-out, sign-in and launch. The second round finds the node already
        // flagged, and each collection must still hold one document per legacy one.
        for (int i = 0; i < 2; i++) {
            signOut();
            signInAgain();
            launch();
            settle();
        }
        assertEquals(true, old.get().getResult().get("isMigrated"));
        assertEquals("Leo", FirebaseFirestore.getInstance().collection("userAccount").document(uid).get().getResult().get("babyName"));
        assertEquals("[5]", cloud(uid, "kicks", "count"));
        assertEquals("[old]", cloud(uid, "photo", "comment"));
        assertEquals("[Scan, Walk]", cloud(uid, "alarms", "name"));
        assertEquals("[8, 1,3]", cloud(uid, "alarms", "days"));
        assertEquals(2, shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        Activity home = reminders();
        // Row 0 is expected to be Scan; opening it in the editor checks that the restored title
        // reaches the edit screen.
        list(home, 0).findViewById(R.id.tvName).performClick();
        Activity editor = startActivity(shadowOf(home).getNextStartedActivity());
        assertEquals("Scan", ((TextView) editor.findViewById(R.id.titleAlarm)).getText().toString());
    }

    @Test
    public void aReminderSavedOfflineIsUploadedWhenTheAppStartsOnline() throws Exception {
        online();
        signIn();
        // Started once online: nothing is left to upload.
        launch();
        settle();
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // Empty capabilities lack both INTERNET and VALIDATED, which removes the validated
        // connection that online() gave.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        Activity home = reminders();
        home.findViewById(R.id.fab).performClick();
        Activity editor = startActivity(shadowOf(home).getNextStartedActivity());
        ((TextView) editor.findViewById(R.id.titleAlarm)).setText("Yoga");
        editor.findViewById(R.id.tvThursday).performClick();
        editor.findViewById(R.id.saveAlarm).performClick();
        settle();
        String uid = new LoginPreferences(context).getFirebaseUserId();
        // "[]" shows the offline save uploaded nothing; only the later online launch is expected
        // to push it.
        assertEquals("[]", cloud(uid, "alarms", "name"));
        online();
        launch();
        settle();
        assertEquals("[Yoga]", cloud(uid, "alarms", "name"));
    }

    @Test
    public void eachSyncMarksOnlyItsOwnKindSyncedAndMigratedKicksStayPending() throws Exception {
        online();
        signIn();
        FirestoreManager sync = new FirestoreManager(context);
        PreferenceExerciseManager flags = new PreferenceExerciseManager(context);
        AppDatabase db = AppDatabase.getInstance(context);
        // The six calls come in fixed order. i / 2 picks the kind (0 kicks, 1 alarms, 2 photos),
        // and i % 2 picks save (0) or delete (1).
        List<Consumer<TaskCompletionSource<Boolean>>> runs = Arrays.asList(sync::saveUserKicks, sync::deleteUserKick,
                sync::saveUserAlarms, sync::deleteUserAlarm, sync::saveUserPhotos, sync::deleteUserPhoto);
        for (int i = 0; i < runs.size(); i++) {
            // One row of each kind, waiting for upload (isSync 0) or for deletion (3).
            Kick kick = new Kick();
            Alarm alarm = new Alarm();
            Photo photo = new Photo();
            kick.setCreationDate((long) i);
            alarm.setCreationDate((long) i);
            photo.setCreationDate((long) i);
            // i % 2 * 3 is 0 for the save runs and 3 for the delete runs, so each run finds rows
            // in the state it handles. For example, i = 3 (deleteUserAlarm) inserts rows with
            // isSync 3.
            kick.setIsSync(i % 2 * 3);
            alarm.setIsSync(i % 2 * 3);
            photo.setIsSync(i % 2 * 3);
            AppExecutors.getInstance().diskIO().execute(() -> {
                db.getKickDao().addKick(kick);
                db.getAlarmDao().addAlarm(alarm);
                db.getPhotoDao().addPhoto(photo);
            });
            // All three flags are cleared before each run, so the assertion sees only what that
            // run set.
            flags.setIsSyncKicks(false);
            flags.setIsSyncAlarms(false);
            flags.setIsSyncPhotos(false);
            runs.get(i).accept(new TaskCompletionSource<>());
            settle();
            // For example, run 3 gives i / 2 == 1, so the expected flags are [false, true, false]:
            // only alarms.
            assertEquals("run " + i, Arrays.asList(i / 2 == 0, i / 2 == 1, i / 2 == 2),
                    Arrays.asList(flags.getIsSyncKicks(), flags.getIsSyncAlarms(), flags.getIsSyncPhotos()));
        }

        DocumentReference old = FirebaseFirestore.getInstance().collection("usuarios").document(flags.getFirebaseUserId());
        old.set(map("name", "Ana"));
        old.collection("patadas").document("p").set(map("count", 5, "date", "d", "startDate", "s", "endDate", "e"));
        // The kicks flag starts true. Migrating a legacy kick is expected to turn it false,
        // leaving the migrated kick pending for the next upload.
        flags.setIsSyncKicks(true);
        sync.migrateData(new TaskCompletionSource<>());
        settle();
        assertFalse(flags.getIsSyncKicks());
    }

    /**
     * Opens the profile screen directly and confirms the logout dialog with its positive button.
     * settle() then lets the sign-out's database work finish.
     */
    private void signOut() throws Exception {
        Activity profile = startActivity(new Intent(context, NewProfileActivity.class));
        profile.findViewById(R.id.buttonLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a key that is not a String throws ClassCastException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Launcher, home, then the drawer's reminders item. */
    private Activity reminders() throws Exception {
        Activity home = launch();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_reminders, 0);
        settle();
        return home;
    }

    /** A row of the screen's list, once its data has loaded. */
    private android.view.View list(Activity screen, int row) throws Exception {
        settle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The raw 1080 and 1920 carry no mode bits, so they act as UNSPECIFIED measure specs.
        // Layout at 1080x1920 px then binds the rows, and getChildAt returns null for a row that
        // was not laid out.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(row);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** One field of each document of the user's cloud collection. */
    private static String cloud(String uid, String collection, String field) {
        List<Object> values = new ArrayList<>();
        // Values are listed in the order the query returns the documents, so a multi-document
        // result is compared in that order.
        for (DocumentSnapshot d : FirebaseFirestore.getInstance().collection("userAccount").document(uid)
                .collection(collection).get().getResult()) values.add(d.get(field));
        return values.toString();
    }
}

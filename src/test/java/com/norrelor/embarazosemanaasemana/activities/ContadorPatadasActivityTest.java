/*
 * Drives the kick counter as a signed-in, online user. Two sessions are recorded by tapping, then
 * checked in Firestore under the user's kicks collection and in a freshly opened list, and one
 * session is deleted through its confirm dialog. A second test checks that, with nobody signed in,
 * the home tile leads to LoginActivity. The helpers tap the counter, drain pending work over
 * several rounds, and read the stored counts back.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixrivik.auth.LoginPreferences;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen gives the list room to lay out both session rows, because the loop below only
 * sees rows that exist as child views.
 */
@Config(qualifiers = "h1000dp")
public class ContadorPatadasActivityTest extends AppTest {

    @Test
    public void signedInKicksAreCountedSavedSyncedListedAndDeleted() throws Exception {
        // Signing in first makes the current user, and so the uid read next, available.
        signIn();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        online();
        ContadorPatadasActivity a = (ContadorPatadasActivity) openFromHome(R.id.menuContadorPatadas);
        settle();
        a.findViewById(R.id.startButton).performClick();
        String start = ((TextView) a.findViewById(R.id.startTime)).getText().toString();
        // The expected counts run one above the number of counter taps: two taps here are saved as
        // 3, and nine taps in the next session reach 10.
        kicks(a, 2);
        a.findViewById(R.id.saveButton).performClick();
        a.findViewById(R.id.startButton).performClick();
        kicks(a, 9); // the 10th kick saves the session by itself
        assertEquals(View.VISIBLE, a.findViewById(R.id.wrapperStart).getVisibility());
        sync();
        // The counts are compared as a set, so the test does not depend on the order the query
        // returns documents in.
        assertEquals(new HashSet<>(Arrays.asList("10", "3")), cloudCounts(uid));

        // A new instance of the screen lists the sessions saved so far.
        a = startActivity(new Intent(context, ContadorPatadasActivity.class));
        settle();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            counts.add(((TextView) row.findViewById(R.id.patadasView)).getText().toString());
            // Both rows are expected to show the first session's start text and a duration under
            // ten seconds, because the two sessions run back to back.
            assertEquals(start, ((TextView) row.findViewById(R.id.startView)).getText());
            assertTrue(((TextView) row.findViewById(R.id.durationView)).getText().toString().matches("00:00:0\\d"));
        }
        // The list is newest first, so the 10-kick session is on top.
        assertEquals(Arrays.asList("10", "3"), counts);

        // Deleting the top row removes the 10-kick session, which should leave one row and only
        // the count 3 in the cloud.
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sync();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(new HashSet<>(Arrays.asList("3")), cloudCounts(uid));
    }

    @Test
    public void signedOutTheTileOpensSignIn() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.menuContadorPatadas).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void kicks(ContadorPatadasActivity a, int n) {
        for (int i = 0; i < n; i++) a.findViewById(R.id.counterButton).performClick();
    }

    private void sync() throws Exception {
        // Four rounds of settle give queued Firestore writes and their callbacks time to finish
        // before anything is read.
        for (int i = 0; i < 4; i++) settle();
    }

    private static Set<String> cloudCounts(String uid) {
        Set<String> counts = new HashSet<>();
        // getResult is read at once, so the query task must already be complete, which the earlier
        // sync calls are there to ensure; each document's count field is turned into a string.
        for (DocumentSnapshot d : FirebaseFirestore.getInstance().collection("userAccount").document(uid)
                .collection("kicks").get().getResult()) counts.add(String.valueOf(d.get("count")));
        return counts;
    }

}

/*
 * Times contractions with the looper's fake clock and checks how they are listed, deleted and
 * stored in the local database. A second contraction is then left running in a background service
 * and ended from the service's notification. Durations come from idling the main looper, while
 * intervals come from the wall clock, so the test sleeps for real and bounds the interval by the
 * real time that passed. The helpers answer dialogs and read each row's duration, interval and
 * intensity text.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.services.ContractionBackgroundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets every row be laid out, so the rows read below include all contractions.
 */
@Config(qualifiers = "h1000dp")
public class ContractionsCounterActivityTest extends AppTest {

    @Test
    public void contractionsAreTimedKeptDeletedAndEndedFromTheNotification() throws Exception {
        ContractionsCounterActivity a = (ContractionsCounterActivity) openFromHome(R.id.menuContraccion);
        String[] intensity = a.getResources().getStringArray(R.array.contraction_intensity);
        // t0 brackets the real time that passes, which gives an upper bound for the interval
        // shown.
        long t0 = System.currentTimeMillis();
        // The first contraction lasts 45 idled seconds at intensity 0; the second lasts 60 seconds
        // at intensity 3.
        contraction(a, 45, 0);
        Thread.sleep(1000); // the interval is taken from the wall clock (new Date())
        contraction(a, 60, 3);
        // Integer division truncates, so for example 1400 ms of real time gives a rest of 1.
        long rest = (System.currentTimeMillis() - t0) / 1000;

        a = startActivity(new Intent(context, ContractionsCounterActivity.class));
        List<String[]> rows = rows(a);
        // The newest row is on top, so row 1 is the 45-second contraction; its interval cell is
        // expected to read "-", and joining the three cells gives "00:45 - " plus the first
        // intensity name.
        assertEquals("00:45 - " + intensity[0], String.join(" ", rows.get(1)));
        assertEquals("01:00", rows.get(0)[0]);
        // The interval reads as 00:SS, and the substring from index 3 gives the seconds, so
        // "00:01" gives 1, which must lie between 1 and rest.
        int interval = Integer.parseInt(rows.get(0)[1].substring(3));
        assertTrue(interval + " s", rows.get(0)[1].startsWith("00:") && interval >= 1 && interval <= rest);

        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.menuContraccion).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
        confirm();
        assertEquals("00:45", rows(a).get(0)[0]);
        // Deleting the newer row leaves the 45-second one on top and a single record in the local
        // database.
        assertEquals(1, DataBaseManagerLocal.getDataBaseLocal().getMyContractions().size());

        // Pressing back while the timer runs asks for confirmation, after which the screen starts
        // the background service.
        a.findViewById(R.id.startButton).performClick();
        a.onBackPressed();
        confirm();
        Intent service = shadowOf(a).getNextStartedService();
        // Robolectric does not run started services by itself, so the service is built and given a
        // start command here, which posts the notification read next.
        Robolectric.buildService(ContractionBackgroundService.class, service).create().startCommand(0, 1);
        Notification posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // Listing the service as running lets the screen opened from the notification find it and
        // stop it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service.getComponent();
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        // The notification's first action holds a PendingIntent, and its saved intent reopens the
        // counter screen.
        a = startActivity(shadowOf(posted.actions[0].actionIntent).getSavedIntent());
        // The reopened screen stops the service, then a confirm dialog and the intensity list end
        // the timer.
        assertEquals(service.getComponent(), shadowOf(a).getNextStoppedService().getComponent());
        confirm();
        pick(2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.wrapperStart).getVisibility());
        assertEquals(intensity[2], rows(a).get(0)[2]);
        assertEquals(2, DataBaseManagerLocal.getDataBaseLocal().getMyContractions().size());
    }

    /**
     * Advances the main looper's fake clock by the given seconds and runs everything that falls
     * due; 0 runs only what is due now.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static void pick(int intensity) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, intensity, intensity);
        idle(0);
    }

    /**
     * Idling between start and stop makes the recorded duration equal the given seconds on the
     * fake clock.
     */
    private static void contraction(ContractionsCounterActivity a, int seconds, int intensity) {
        a.findViewById(R.id.startButton).performClick();
        idle(seconds);
        a.findViewById(R.id.wrapperStop).performClick();
        pick(intensity);
    }

    /** The listed rows, top first: duration, interval, intensity. */
    private static List<String[]> rows(ContractionsCounterActivity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Draining the looper first lets the list show the latest data before its children are
        // read.
        idle(0);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(new String[]{((TextView) row.findViewById(R.id.txtDuration)).getText().toString(),
                    ((TextView) row.findViewById(R.id.txtInterval)).getText().toString(),
                    ((TextView) row.findViewById(R.id.txtIntesive)).getText().toString()});
        }
        return rows;
    }
}

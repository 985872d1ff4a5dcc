/*
 * Checks the content tiles and the rating prompt shown on leaving a screen. For each of four
 * tiles, the list must hold four rows and the chosen row must carry the expected title. Tapping
 * that row opens a detail screen whose toolbar shows the same title, and whose first section must
 * match the expected text with its heading styled bold. The second test seeds default preferences
 * so that a back press brings up the rating dialog, answers it twice, then repeats with a state in
 * which back leaves at once.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentTilesTest extends AppTest {

    /**
     * Drains the main looper, then measures and lays out the list at a fixed 1000 by 4000 pixels
     * so its rows exist as children without a real window; i is a child index, which matches the
     * adapter position while the list is unscrolled.
     */
    static View row(Activity a, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Zero for both specs means an unspecified measure; the layout call that follows fixes the
        // bounds.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(i);
    }

    @Test
    public void eachTileListsItsRowsAndARowOpensItsRenderedText() throws Exception {
        // Each case holds the tile id, the row index, the row title, the expected plain text of
        // the first detail section, and the heading that must be bold.
        Object[][] cases = {
                {R.id.menuCare, 1, "Dental care", "Your gums may bleed more during pregnancy.\nBrush after every meal and visit the dentist.", "Your gums"},
                {R.id.menuTips, 0, "Eat well", "A balanced diet\nInclude every day:\n✔ Fruit and vegetables\n✔ Whole grains\n✔ Milk, yoghurt or cheese\n✔ Meat, fish, eggs or pulses", "A balanced diet"},
                {R.id.menuWarning, 3, "When to call", "Call your doctor if you have:\n✔ A strong headache that does not go away\n✔ Sudden swelling of the face or hands\n✔ Fewer baby movements than usual", "Call your doctor"},
                {R.id.menuBirth, 1, "Stages of labour", "1. Dilation\nThe cervix opens to about 10 cm.\n\n2. Birth\nYou push and the baby is born.\n\n3. Placenta\nThe placenta comes out.", "1. Dilation"}};
        for (Object[] c : cases) {
            Activity list = openFromHome((Integer) c[0]);
            assertEquals(4, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            View row = row(list, (Integer) c[1]);
            assertEquals(c[2], ((TextView) row.findViewById(R.id.title)).getText().toString());
            row.performClick();
            Activity detail = startActivity(shadowOf(list).getNextStartedActivity());
            assertEquals(c[2], ((Toolbar) detail.findViewById(R.id.toolbarLollipop)).getTitle());
            Spanned text = (Spanned) ((TextView) row(detail, 0).findViewById(R.id.section)).getText();
            // trim lets leading or trailing whitespace in the rendered text pass.
            assertEquals(c[3], text.toString().trim());
            // Only the first StyleSpan is checked: it must be bold and must cover exactly the
            // case's heading text.
            StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
            assertEquals(Typeface.BOLD, bold.getStyle());
            assertEquals(c[4], text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        }
    }

    @Test
    public void theFifthBackAsksForARatingAndLeavesThroughTheDialog() throws Exception {
        // commit writes synchronously, so the screen started next reads these values; with flag
        // false and ingreso at 4, its back press is expected to show the rating dialog.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("flag", false).putString("ingreso", "4").commit();
        Activity care = startActivity(new Intent(context, CareActivity.class));
        care.onBackPressed();
        assertEquals("Do you like this app?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentText)).getText().toString());
        // While the dialog is up, the screen stays open.
        assertFalse(care.isFinishing());
        // Two negative answers in turn, each followed by draining the looper, are needed before
        // the screen finishes; the second click goes to whichever dialog is latest after the
        // first.
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(care.isFinishing());

        // Rated already: the fifth back leaves at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ingreso", "4").commit();
        Activity again = startActivity(new Intent(context, CareActivity.class));
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}

/*
 * Checks that the Application Robolectric builds from the manifest is the app's own class, and
 * that its startup has already set up Firebase, the Firebase manager and the local SQLite schema.
 * The table names are read from sqlite_master and each of eight expected tables must be among
 * them.
 */
package com.norrelor.embarazosemanaasemana;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.google.firebase.FirebaseApp;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EmbarazoApplicationTest extends AppTest {

    @Test
    public void manifestApplicationInitialisesManagersAndLocalTables() {
        assertTrue(context instanceof EmbarazoApplication);
        assertNotNull(FirebaseApp.getInstance());
        assertNotNull(FirebaseManager.getInstance());

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        Set<String> tables = new HashSet<>();
        // The type filter keeps only tables, so an index or view with one of these names cannot
        // satisfy the check.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        for (String t : new String[]{"training", "myRoutine", "weight", "alarmas", "photos",
                "contracciones", "patadas", "exercise"}) {
            assertTrue(t + " in " + tables, tables.contains(t));
        }
    }
}

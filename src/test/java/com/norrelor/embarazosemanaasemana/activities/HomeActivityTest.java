package com.norrelor.embarazosemanaasemana.activities;

import android.app.Activity;

import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class HomeActivityTest extends AppTest {

    @Test
    public void launcherReachesHomeAndATileOpensItsScreen() throws Exception {
        Activity care = openFromHome(R.id.menuCare);
        assertTrue(care instanceof CareActivity);
    }
}

package com.norrelor.embarazosemanaasemana;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.material.navigation.NavigationView;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;
import com.norrelor.embarazosemanaasemana.widgets.PregnancyWidget;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings reached from the home screen's drawer, and a launcher's widget host: PregnancyWidget is
 * placed through AppWidgetManager; the job scheduler's part (running the UpdateServices work that
 * the provider enqueues) is played here.
 */
@Config(shadows = SettingsTest.ProviderUpdates.class)
public abstract class SettingsTest extends AppTest {

    protected final AppWidgetManager widgets = AppWidgetManager.getInstance(context);

    /** Home → drawer item "Settings" (drawer closed, as after a tap); home goes to the background. */
    protected PreferenceFragment openSettings(HomeActivity home) throws Exception {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.navigationView)).getMenu().findItem(R.id.nav_settings));
        controller(home).pause().stop();
        Activity settings = startActivity(shadowOf(home).getNextStartedActivity());
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.frmPreferences);
    }

    /** Stores a due date as the app's date pickers do ("year,month,day", month from 0). */
    protected void dueIn(int days) {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, days);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dueDate",
                due.get(Calendar.YEAR) + "," + due.get(Calendar.MONTH) + "," + due.get(Calendar.DAY_OF_MONTH)).commit();
    }

    protected int placeWidget() {
        return shadowOf(widgets).createWidget(PregnancyWidget.class, R.layout.new_widget_2x);
    }

    /** Runs the widget update job that the provider enqueued, as the job scheduler would; returns the widget's view. */
    protected View widget(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        assertFalse("no widget update was asked for", jobs.getAllPendingJobs().isEmpty());
        jobs.cancelAll();
        Robolectric.buildService(PregnancyWidget.UpdateServices.class).create().startCommand(0, 1);
        return shadowOf(widgets).getViewFor(id);
    }

    /** Robolectric drops updates addressed to a provider; a host applies them to each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}

package com.norrelor.embarazosemanaasemana.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.fragments.AlarmFragment;
import com.norrelor.embarazosemanaasemana.fragments.HomeFragment;
import com.norrelor.embarazosemanaasemana.fragments.ShareFragment;
import com.norrelor.embarazosemanaasemana.notifications.NotificationPublisher;

import util.SmoothActionBarDrawerToggle;

/**
 * Main screen. A navigation drawer switches the content frame between the home dashboard and the
 * reminders, and opens the settings. Each hosted fragment brings its own toolbar and hands it to
 * configureToolbar, which ties it to the drawer.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private SmoothActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView = findViewById(R.id.navigationView);
        mNavigationView.setNavigationItemSelectedListener(this);

        // After a recreation the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) {
            showFragment(HomeFragment.newInstance());
            mNavigationView.setCheckedItem(R.id.nav_home);
        }
    }

    /**
     * Arms the weekly notification from the saved due date while "week_alert" is on, and cancels
     * it when off. Runs on each return, so a change made in the settings takes effect here.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (settings.getBoolean("week_alert", true)) {
            new NotificationPublisher().setAlarm(this, settings.getString("dueDate", ""));
        } else {
            new NotificationPublisher().cancelAlarm(this);
        }
    }

    /**
     * Called by the hosted fragments with their toolbar: it becomes the action bar, and its
     * navigation button opens the drawer.
     */
    public void configureToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (mDrawerToggle != null) {
            mDrawerLayout.removeDrawerListener(mDrawerToggle);
        }
        mDrawerToggle = new SmoothActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_home:
                runAfterDrawerClosed(() -> showFragment(HomeFragment.newInstance()));
                return true;
            case R.id.nav_reminders:
                String title = getString(R.string.nav_reminders);
                runAfterDrawerClosed(() -> showFragment(ShareFragment.newInstance(title, AlarmFragment.newInstance(title))));
                return true;
            case R.id.nav_settings:
                runAfterDrawerClosed(() -> startActivity(new Intent(this, PreferenceActivity.class)));
                // Settings is another screen, so the checked item stays where it was.
                return false;
            default:
                return false;
        }
    }

    /**
     * The fragment switch waits until the drawer has closed, so it does not stutter the
     * animation. With the drawer already closed it runs at once.
     */
    private void runAfterDrawerClosed(Runnable task) {
        if (mDrawerToggle != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerToggle.runWhenIdle(task);
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            task.run();
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
    }

    /**
     * Back closes an open drawer first, then leads from the reminders to home, and leaves the app
     * only from home.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (!(getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof HomeFragment)) {
            showFragment(HomeFragment.newInstance());
            mNavigationView.setCheckedItem(R.id.nav_home);
        } else {
            super.onBackPressed();
        }
    }
}

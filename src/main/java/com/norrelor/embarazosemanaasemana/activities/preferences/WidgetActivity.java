/*
 * Offers six widget themes. Tapping one stores its number, "1" to "6", as the "themeWidget" string
 * in default shared preferences, then broadcasts an app-widget update to every placed
 * PregnancyWidget and closes the screen. The preferences editor is created in init, which onCreate
 * calls after wiring the click listeners; every theme setter relies on that editor.
 */
package com.norrelor.embarazosemanaasemana.activities.preferences;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.widgets.PregnancyWidget;

/**
 * Class for preferences
 */
public class WidgetActivity extends AppCompatActivity {
    SharedPreferences mSettings;
    /**
     * A single editor is reused for all six choices; each choice commits its value before
     * broadcasting.
     */
    SharedPreferences.Editor mEditorSettings;

    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget);

        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        // Each view maps to one setter that stores a fixed theme number; for example, tapping
        // widget3 writes "3".
        findViewById(R.id.widget1).setOnClickListener(v -> setWidget1());
        findViewById(R.id.widget2).setOnClickListener(v -> setWidget2());
        findViewById(R.id.widget3).setOnClickListener(v -> setWidget3());
        findViewById(R.id.widget4).setOnClickListener(v -> setWidget4());
        findViewById(R.id.widget5).setOnClickListener(v -> setWidget5());
        findViewById(R.id.widget6).setOnClickListener(v -> setWidget6());

        init();
    }

    private void init() {

        setSupportActionBar(mToolbar);
        // The toolbar becomes the action bar here, which provides the up arrow that
        // onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /** Get Settings */
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mEditorSettings = mSettings.edit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back; the event still reaches super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Same pattern as setWidget2 through setWidget6, differing only in the stored number. commit
     * is synchronous, so "themeWidget" already holds the new value when updateWidget sends its
     * broadcast.
     */
    void setWidget1() {
        mEditorSettings.putString("themeWidget", "1");
        mEditorSettings.commit();
        updateWidget();
    }

    void setWidget2() {
        mEditorSettings.putString("themeWidget", "2");
        mEditorSettings.commit();
        updateWidget();
    }

    void setWidget3() {
        mEditorSettings.putString("themeWidget", "3");
        mEditorSettings.commit();
        updateWidget();
    }

    void setWidget4() {
        mEditorSettings.putString("themeWidget", "4");
        mEditorSettings.commit();
        updateWidget();
    }

    void setWidget5() {
        mEditorSettings.putString("themeWidget", "5");
        mEditorSettings.commit();
        updateWidget();
    }

    void setWidget6() {
        mEditorSettings.putString("themeWidget", "6");
        mEditorSettings.commit();
        updateWidget();
    }

    public void updateWidget() {
        Intent intent = new Intent(this, PregnancyWidget.class);
        // The action must be ACTION_APPWIDGET_UPDATE or the widget won't be updated
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        ComponentName widgetComponent = new ComponentName(getApplication(), PregnancyWidget.class);
        // IDs of all placed widgets
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        // Update widget
        sendBroadcast(intent);
        // Closing here means a single theme tap both applies the choice and leaves the screen.
        onBackPressed();
    }
}

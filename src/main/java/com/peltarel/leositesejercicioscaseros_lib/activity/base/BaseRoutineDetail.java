package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivityAdMob;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;

import java.util.ArrayList;
import java.util.List;

import util.Utils;

/**
 * Overview of the routine passed as the ROUTINE extra: its name, image and exercises with their
 * times. Start plays it in the class given to setExerciseClass, which subclasses must call before
 * this onCreate runs.
 */
public class BaseRoutineDetail extends BaseActivityAdMob {

    Toolbar mToolbar;
    private Rutina rutina;
    private String title;
    private Class<?> _exerciseClass;

    public void setExerciseClass(Class<?> _exerciseClass) {
        this._exerciseClass = _exerciseClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_routine_detail);

        // ROUTINE is required. TITLE falls back to the routine's name.
        rutina = getIntent().getParcelableExtra("ROUTINE");
        title = getIntent().getStringExtra("TITLE");
        if (title == null || title.isEmpty()) {
            title = rutina.getName();
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        mToolbar.setTitle(title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.txtRoutineName)).setText(rutina.getName());
        // Image looked up by drawable name; an own routine has none, and an unknown name gives
        // id 0, which leaves it empty.
        if (rutina.getImg() != null) {
            ((ImageView) findViewById(R.id.imgRoutine)).setImageResource(
                    getResources().getIdentifier(rutina.getImg(), "drawable", getPackageName()));
        }

        loadExercises();

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // POSITION -1 makes the player run the whole routine instead of showing one entry.
                Intent intent = new Intent(BaseRoutineDetail.this, _exerciseClass);
                intent.putExtra("TITLE", title);
                intent.putExtra("ROUTINE", rutina);
                intent.putExtra("POSITION", -1);
                startActivity(intent);
            }
        });

        sendScreenView(this, "RoutineDetail");

        PreferenceExerciseManager pem = new PreferenceExerciseManager(getApplicationContext());
        if (!pem.getPremium() && !pem.getPremiumFirebase()) {
            loadAd((LinearLayout) findViewById(R.id.lytFrgMain));
        }
    }

    /**
     * Fills the routine's exercise list in the order of its entries, each with the entry's
     * duration, as the player reads both lists by the same index, and lists them on screen.
     */
    private void loadExercises() {
        List<ExerciseRutina> exerciseRutinas = rutina.getExerciseRutinas();
        if (exerciseRutinas == null) {
            exerciseRutinas = new ArrayList<ExerciseRutina>();
            rutina.setExerciseRutinas(exerciseRutinas);
        }
        DatabaseHelperExcel db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));
        LinearLayout lytExercises = (LinearLayout) findViewById(R.id.lytExercises);
        List<Ejercicio> exercises = new ArrayList<Ejercicio>();
        for (ExerciseRutina er : exerciseRutinas) {
            Ejercicio ej = db.getEjercicioEmbarazo(er.getId());
            ej.setDuration(er.getDuration());
            exercises.add(ej);

            View row = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, lytExercises, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(ej.getName());
            ((TextView) row.findViewById(android.R.id.text2)).setText(
                    getString(R.string.routine_detail_time, er.getDurationSeconds()));
            lytExercises.addView(row);
        }
        rutina.setEjercicios(exercises);
        findViewById(R.id.btnStart).setEnabled(!exercises.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

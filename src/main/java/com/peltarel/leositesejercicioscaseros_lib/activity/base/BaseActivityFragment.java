/*
 * Hosts one of three fragments in a single container, chosen by the TYPE int extra, and hands it a
 * Bundle built from the launching intent plus Class objects that must be injected through the
 * setters before onCreate runs, for example by a subclass ahead of super.onCreate. The routine
 * reaches the fragment either as the ROUTINE parcelable or, when only UUID_ROUTINE is sent, loaded
 * from the local database. The activity's own toolbar is hidden. A caller can pass another toolbar
 * to configureToolbar, whose up arrow leads into onBackPressed, where an interstitial may replace
 * the normal back navigation.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import base.BaseActivityInterstitialAdMob;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.fragment.ExercisesFragment;
import com.peltarel.leositesejercicioscaseros_lib.activity.fragment.RutinasFragment;
import com.peltarel.leositesejercicioscaseros_lib.activity.fragment.WarmUpStretchFragment;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.models.Rutina;

public class BaseActivityFragment extends BaseActivityInterstitialAdMob {

    private Fragment fragment;
    private Rutina routine;
    private String uuidRoutine;
    private String title;
    private PreferenceExerciseManager preferenceExerciseManager;

    private int type;

    /**
     * Overwritten from the HIDE extra, which also defaults to true, and forwarded as HIDE_TOOLBAR
     * only for type 2.
     */
    private boolean hideActions=true;

    Toolbar mToolbar;

    private Class<?> _exerciseClass;
    private Class<?> _routineClass;
    private Class<?> _acticityFragmentClass;
    private Class<?> _signInClass;
    private Class<?> _editRoutineClass;

    private String adIdIntersticial;

    public void setRoutineClass(Class<?> routineClass) {
        this._routineClass = routineClass;
    }

    public void setExerciseClass(Class<?> _exerciseClass) {
        this._exerciseClass = _exerciseClass;
    }

    public void setEditRoutineClass(Class<?> _editRoutineClass) {
        this._editRoutineClass = _editRoutineClass;
    }

    public void setActivityFragment(Class<?> acticityFragmentClass){
        this._acticityFragmentClass=acticityFragmentClass;
    }

    public void setSignInClass(Class<?> signInClass){
        this._signInClass = signInClass;
    }

    public void setAdIdInterstitial(String adIdIntersticial) {
        this.adIdIntersticial = adIdIntersticial;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_add_exercises);

        // Reads adIdIntersticial, so setAdIdInterstitial has to have been called before this
        // point.
        SetAdUnitId(adIdIntersticial);

        preferenceExerciseManager = new PreferenceExerciseManager(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        this.routine = this.getIntent().getParcelableExtra("ROUTINE");
        uuidRoutine = this.getIntent().getStringExtra("UUID_ROUTINE");
        this.type = this.getIntent().getIntExtra("TYPE", 0);
        this.hideActions = this.getIntent().getBooleanExtra("HIDE", true);
        this.title = this.getIntent().getStringExtra("TITLE");

        Bundle args = new Bundle();
        args.putSerializable("EXERCISE_CLASS", _exerciseClass);
        args.putParcelable("ROUTINE", this.routine);
        // A routine passed whole wins and supplies its own uuid. With only UUID_ROUTINE, the null
        // ROUTINE put above is replaced by the routine read from the local database. With neither,
        // ROUTINE stays null and UUID_ROUTINE is absent.
        if (this.routine!= null) {
            args.putString("UUID_ROUTINE", this.routine.getUuid());
        } else if (uuidRoutine!=null) {
            args.putParcelable("ROUTINE", DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID(uuidRoutine));
            args.putString("UUID_ROUTINE", uuidRoutine);
        }

        // The activity's own toolbar stays hidden, and configureToolbar installs whatever toolbar
        // it is given as the action bar instead.
        mToolbar.setVisibility(View.GONE);

        switch (this.type) {
            case 1:
                args.putSerializable("ROUTINE_CLASS", _routineClass);
                args.putSerializable("EXERCISE_CLASS", _exerciseClass);
                fragment = ExercisesFragment.newInstance(0);
                sendScreenView(this, "Ejercicio");
                break;
            case 2:
                args.putSerializable("ROUTINE_CLASS", _routineClass);
                args.putBoolean("HIDE_TOOLBAR", this.hideActions);
                args.putSerializable("ROUTINE_CLASS", _routineClass);
                args.putSerializable("EXERCISE_CLASS", _exerciseClass);
                args.putSerializable("ADD_EXERCISES", _acticityFragmentClass);
                args.putSerializable("EDIT_ROUTINE_CLASS", _editRoutineClass);
                args.putSerializable("SIGN_IN_CLASS", _signInClass);
                fragment = RutinasFragment.newInstance(0);
                sendScreenView(this, "RoutineDetails");
                break;
            case 3:
                // Types 3 and 4 both open WarmUpStretchFragment and differ only in the TYPE
                // argument it gets: activity type 3 sends 2, type 4 sends 1.
                args.putInt("TYPE", 2);
                args.putSerializable("EXERCISE_CLASS", _exerciseClass);
                fragment = WarmUpStretchFragment.newInstance();
                sendScreenView(this, "RoutineDetails");
                break;
            case 4:
                args.putInt("TYPE", 1);
                args.putSerializable("EXERCISE_CLASS", _exerciseClass);
                fragment = WarmUpStretchFragment.newInstance();
                sendScreenView(this, "RoutineDetails");
                break;
        }

        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void configureToolbar(Toolbar toolbar){
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Up navigation goes through this activity's onBackPressed, so the toolbar arrow gets the
        // same interstitial handling as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // title is filled from the TITLE extra in onCreate and is null before that.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // An interstitial is used only when one is loaded and the device is not on API 26
        // (Build.VERSION_CODES.O). In that case showInterstitialAndFinishApp runs in place of the
        // default back handling, and every other case falls through to super.onBackPressed().
        if (isInterstitialLoaded()) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                showInterstitialAndFinishApp(null);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

}

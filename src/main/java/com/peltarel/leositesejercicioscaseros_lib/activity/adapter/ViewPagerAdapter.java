/*
 * Supplies tab fragments to a ViewPager, one page per title. The pos value given at construction
 * picks the fragment class for every page. A pos of 1 builds TabWorkoutsFragment and 2 builds
 * TabExercisesFragment; each receives the stored classes, flags and routine as arguments, plus its
 * own PAGE index. Any other pos yields null fragments. instantiateItem and destroyItem keep a
 * position-to-fragment map of live pages, which getRegisteredFragment reads.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.peltarel.leositesejercicioscaseros_lib.activity.fragment.TabExercisesFragment;
import com.peltarel.leositesejercicioscaseros_lib.activity.fragment.TabWorkoutsFragment;
import com.fentaza.exercises.models.Rutina;

public class ViewPagerAdapter extends FragmentStatePagerAdapter
{
    private CharSequence titles[];
    private Context context;
    /**
     * Holds only fragments currently instantiated; a position whose page was destroyed or never
     * created gives null.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private int pos;

    private Class<?> _routineClass;
    /**
     * Screen classes handed to the fragments as arguments; any a constructor does not take stay
     * null and are passed on as null.
     */
    private Class<?> _exerciseClass;
    private Class<?> _addExercisesClass;
    private Class<?> _editRoutineClass;
    private Class<?> _signInClass;

    private Rutina mRutina;
    private boolean addExercise = false;
    private boolean hideActions = false;

    /**
     * Each constructor fills a different subset of fields; the rest keep null or false and go into
     * the arguments that way.
     */
    public ViewPagerAdapter(Context context, FragmentManager fm, CharSequence titles[], int pos, Class<?> routineClass, Class<?> exerciseClass) {
        super(fm);
        this.titles = titles;
        this.context = context;
        this.pos = pos;
        this._routineClass = routineClass;
        this._exerciseClass = exerciseClass;
    }

    public ViewPagerAdapter(Context context, FragmentManager fm, CharSequence titles[], int pos, Class<?> routineClass, Class<?> exerciseClass, Class<?> addExercisesClass, Class<?> editRoutineClass, Class<?> signInClass) {
        super(fm);
        this.titles = titles;
        this.context = context;
        this.pos = pos;
        this._routineClass = routineClass;
        this._exerciseClass = exerciseClass;
        this._addExercisesClass = addExercisesClass;
        this._editRoutineClass = editRoutineClass;
        this._signInClass = signInClass;
    }

    public ViewPagerAdapter(Context context, FragmentManager fm, CharSequence titles[], int pos, Class<?> routineClass, Class<?> exerciseClass, Class<?> addExercisesClass, Class<?> signInClass, boolean hideActions) {
        super(fm);
        this.titles = titles;
        this.context = context;
        this.pos = pos;
        this._routineClass = routineClass;
        this._exerciseClass = exerciseClass;
        this._addExercisesClass = addExercisesClass;
        this._signInClass = signInClass;
        this.hideActions = hideActions;
    }

    /**
     * The only constructor that sets addExercise and the routine, which only the pos 2 branch
     * reads.
     */
    public ViewPagerAdapter(Context context, FragmentManager fm, CharSequence titles[], int pos, boolean addExercise, Class<?> routineClass, Class<?> exerciseClass, Rutina routine) {
        super(fm);
        this.titles = titles;
        this.context = context;
        this.pos = pos;
        this._routineClass = routineClass;
        this._exerciseClass = exerciseClass;
        this.addExercise = addExercise;
        this.mRutina = routine;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment newFragment = null;
        // Example: pos 1 with three titles gives three TabWorkoutsFragment pages whose PAGE values
        // are 0, 1 and 2.
        if (this.pos == 1)
        {
            Bundle args = new Bundle();
            args.putInt("PAGE", position);
            args.putSerializable("ROUTINE_CLASS", this._routineClass);
            args.putSerializable("EXERCISE_CLASS", this._exerciseClass);
            args.putSerializable("ADD_EXERCISES", this._addExercisesClass);
            args.putSerializable("EDIT_ROUTINE_CLASS", this._editRoutineClass);
            args.putSerializable("SIGN_IN_CLASS", this._signInClass);
            args.putSerializable("HIDE_ACTIONS", this.hideActions);
            newFragment = Fragment.instantiate(context, TabWorkoutsFragment.class.getName(), args);
        }
        else if (this.pos == 2)
        {
            Bundle args = new Bundle();
            args.putInt("PAGE", position);
            args.putSerializable("ROUTINE_CLASS", this._routineClass);
            args.putSerializable("EXERCISE_CLASS", this._exerciseClass);
            args.putBoolean("ADD_EXERCISE", addExercise);
            // Rutina must be Parcelable for this call, and a null routine is stored as null.
            args.putParcelable("ROUTINE", mRutina);
            newFragment = Fragment.instantiate(context, TabExercisesFragment.class.getName(), args);
        }
        return newFragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The titles also set the page count, so valid positions run from 0 to titles.length - 1.
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back an existing fragment without calling getItem; either way
        // the result is recorded here under its position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Parcelable saveState()
    {
        // Returning null means the base class's per-page saved state is not included when the
        // pager saves its state.
        return null;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}

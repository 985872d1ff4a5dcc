/*
 * Shows workouts in a ViewPager with three tabs: workouts, HIIT workouts and the user's own
 * workouts. onViewCreated binds the views and logs a "workouts" screen view. For non-premium users
 * it loads an ad through whichever of two base activities hosts it, then reads the activity
 * classes and the HIDE_TOOLBAR flag from the arguments and calls init. init builds the adapter
 * synchronously on the child fragment manager, adds the tabs and links tabs and pager in both
 * directions. The opening page comes from the static tabToSelect set by newInstance.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.adapter.ViewPagerAdapter;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseActivityFragment;
import com.google.android.material.tabs.TabLayout;
import com.fentaza.exercises.base.BaseExercisesHome;
import com.fentaza.exercises.objects.PreferenceExerciseManager;

public class RutinasFragment extends Fragment {
    /**
     * Class objects from the arguments, passed to ViewPagerAdapter. The edit-routine class is
     * passed only when the toolbar is shown.
     */
    private Class<?> _routineClass;
    private Class<?> _addExercisesClass;
    private Class<?> _editRoutineClass;
    private Class<?> _signInClass;
    private Class<?> _exerciseClass;
    /**
     * Static, shared by all instances. It is set by newInstance and read by the pager setup
     * here to pick the opening page.
     */
    private static int tabToSelect;
    private ViewPagerAdapter mAdapter;

    Toolbar mToolbar;
    ViewPager mViewPager;
    TabLayout mTabs;
    View mShadowView;
    private String[] titles;
    /**
     * Created with the activity as context; read only for the two premium flags.
     */
    PreferenceExerciseManager preferenceExerciseManager;
    /**
     * Read from HIDE_TOOLBAR, which Bundle.getBoolean turns into false when the key is absent; it
     * chooses between the two adapter constructors.
     */
    private boolean hideToolbar = false;
    private boolean isPremium = false;

    /**
     * Create a instance from the RutinasFragment
     *
     * @return a new RutinasFragment instance
     */
    public static RutinasFragment newInstance(int tab) {
        RutinasFragment fragment = new RutinasFragment();

        Bundle args = new Bundle();
        // The Bundle starts empty, and onViewCreated reads ROUTINE_CLASS, EXERCISE_CLASS,
        // ADD_EXERCISES, EDIT_ROUTINE_CLASS, SIGN_IN_CLASS and HIDE_TOOLBAR from it, so the caller
        // must add them first.
        fragment.setArguments(args);
        // Kept in the static field, not in the Bundle.
        tabToSelect = tab;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar = view.findViewById(R.id.toolbarLollipop);
        mViewPager = view.findViewById(R.id.pager);
        mTabs = view.findViewById(R.id.tabsLollipop);
        mShadowView = view.findViewById(R.id.shadowView);
        preferenceExerciseManager = new PreferenceExerciseManager(getActivity());

        // A BaseExercisesHome host gets its toolbar set in onResume, a BaseActivityFragment host
        // gets it here, and any other host gets no screen view, ad or toolbar setup.
        if (getActivity() instanceof BaseExercisesHome) {
            ((BaseExercisesHome)getActivity()).sendScreenView(getActivity(), "workouts");
            if (preferenceExerciseManager.getPremium() || preferenceExerciseManager.getPremiumFirebase()) {
                isPremium = true;
            } else {
                LinearLayout ll = view.findViewById(R.id.lytFrgMain);
                ((BaseExercisesHome)getActivity()).loadAd(ll);
            }
        } else if (getActivity() instanceof BaseActivityFragment) {
            ((BaseActivityFragment)getActivity()).sendScreenView(getActivity(), "workouts");
            if (preferenceExerciseManager.getPremium() || preferenceExerciseManager.getPremiumFirebase()) {
                isPremium = true;
            } else {
                LinearLayout ll = view.findViewById(R.id.lytFrgMain);
                ((BaseActivityFragment)getActivity()).loadAd(ll);
            }
            ((BaseActivityFragment)getActivity()).configureToolbar(mToolbar);
        }

        // Read after the host setup but before init, which needs these classes and hideToolbar.
        Bundle args = getArguments();
        args.getInt("PAGE");
        _routineClass = (Class<?>) args.getSerializable("ROUTINE_CLASS");
        _exerciseClass = (Class<?>) args.getSerializable("EXERCISE_CLASS");
        _addExercisesClass = (Class<?>) args.getSerializable("ADD_EXERCISES");
        _editRoutineClass = (Class<?>) args.getSerializable("EDIT_ROUTINE_CLASS");
        _signInClass = (Class<?>) args.getSerializable("SIGN_IN_CLASS");
        hideToolbar = args.getBoolean("HIDE_TOOLBAR");

        init();
    }

    private void init() {

        // Array order fixes tab and page order, indexes 0 to 2.
        titles = new String[]{getString(R.string.title_workouts), getString(R.string.title_hiit_workouts),
                getString(R.string.title_my_workouts)};
        // Initialize the ViewPager and set an adapter
        if (!hideToolbar) {
            // Pages go to the child fragment manager of this fragment.
            mAdapter = new ViewPagerAdapter(getContext(), getChildFragmentManager(), titles, 1, _routineClass,
                    _exerciseClass, _addExercisesClass, _editRoutineClass, _signInClass);
        } else {
            mAdapter = new ViewPagerAdapter(getContext(), getChildFragmentManager(), titles, 1, _routineClass,
                    _exerciseClass, _addExercisesClass, _signInClass, hideToolbar);
        }

        // A limit of 5 exceeds the largest distance between three pages, which is 2, so every page
        // stays in memory once created.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mAdapter);

        TabLayout.Tab tabWorkouts = mTabs.newTab();
        TabLayout.Tab tabHiit = mTabs.newTab();
        TabLayout.Tab tabMyWorkouts = mTabs.newTab();

        tabWorkouts.setText(titles[0]);
        tabHiit.setText(titles[1]);
        tabMyWorkouts.setText(titles[2]);

        // Explicit positions keep each tab index equal to its page index for setCurrentItem.
        mTabs.addTab(tabWorkouts, 0);
        mTabs.addTab(tabHiit, 1);
        mTabs.addTab(tabMyWorkouts, 2);

        TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(mTabs);

        mViewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);
        // Called after the TabLayoutOnPageChangeListener is added, so the tab strip moves to the
        // opening page too.
        mViewPager.setCurrentItem(tabToSelect);
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Any scroll of the pager animates the toolbar, tabs and shadow back to translationY 0.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //Move back the Toolbar
                if (mToolbar != null)
                    mToolbar.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                if (mTabs != null)
                    mTabs.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                if (mShadowView != null)
                    mShadowView.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * doInBackground replaces mAdapter with one built on the activity's support fragment manager,
     * where init uses the child fragment manager. onPostExecute does nothing more.
     */
    public class TaskAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!hideToolbar) {
                mAdapter = new ViewPagerAdapter(getContext(), getActivity().getSupportFragmentManager(), titles, 1, _routineClass,
                        _exerciseClass, _addExercisesClass, _editRoutineClass, _signInClass);
            } else {
                mAdapter = new ViewPagerAdapter(getContext(), getActivity().getSupportFragmentManager(), titles, 1, _routineClass,
                        _exerciseClass, _addExercisesClass, _signInClass, hideToolbar);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Only a BaseExercisesHome host has the toolbar configured on each resume.
        if (getActivity() instanceof BaseExercisesHome) {
            ((BaseExercisesHome)getActivity()).configureToolbar(mToolbar);
        }
        super.onResume();
    }
}

/*
 * Shows exercises in a ViewPager with seven body-area tabs: all, abs, arms, butt, legs, back and
 * chest. onCreateView reads the routine and exercise classes, an optional routine and its UUID
 * from the arguments. onViewCreated binds the views, logs a screen view, loads an ad for
 * non-premium users, configures the toolbar and calls init. init builds the titles and starts
 * TaskAsync, whose onPostExecute attaches the adapter, tabs and listeners on the main thread. A
 * non-null UUID switches the adapter to its routine-bound constructor, and the opening page comes
 * from the static tabToSelect written by newInstance.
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
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;
import com.facebook.FacebookSdk;
import com.google.android.material.tabs.TabLayout;
import com.fentaza.exercises.models.Rutina;

public class ExercisesFragment extends Fragment {

    /**
     * Built in onViewCreated on the Facebook SDK's application context; read only for the two
     * premium flags.
     */
    private PreferenceExerciseManager pem;
    private boolean isPremium = false;

    /**
     * Static, so every instance shares it: newInstance writes it and onPostExecute reads it, so
     * the latest newInstance call decides the opening page for all of them.
     */
    private static int tabToSelect;

    Toolbar mToolbar;
    ViewPager mViewPager;
    TabLayout mTabs;
    View mShadowView;
    private BaseActivityFragment parent;
    private String[] titles;
    private ViewPagerAdapter mAdapter;

    /**
     * Class objects taken from the arguments and handed unchanged to ViewPagerAdapter.
     */
    private Class<?> _routineClass;
    private Class<?> _exerciseClass;

    private Rutina myRutina;
    /**
     * Null selects the general exercise list. Non-null selects the adapter constructor that also
     * takes a true flag and myRutina, and makes onResume skip the toolbar setup.
     */
    private String uuidRutina;

    /**
     * Create a instance from the ExercisesFragment
     *
     * @return a new ExercisesFragment instance
     */
    public static ExercisesFragment newInstance(int tab) {
        ExercisesFragment fragment = new ExercisesFragment();

        Bundle args = new Bundle();
        // The Bundle starts empty, and onCreateView reads ROUTINE_CLASS, EXERCISE_CLASS, ROUTINE
        // and UUID_ROUTINE from it, so the caller must put them in before the view is created.
        fragment.setArguments(args);
        // The tab goes into the static field, not the Bundle, so it is not part of the saved
        // arguments.
        tabToSelect = tab;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on arguments having been set, as newInstance does; otherwise getArguments returns
        // null.
        Bundle args = getArguments();
        args.getInt("PAGE");
        _routineClass = (Class<?>) args.getSerializable("ROUTINE_CLASS");
        _exerciseClass = (Class<?>) args.getSerializable("EXERCISE_CLASS");
        myRutina = args.getParcelable("ROUTINE");
        uuidRutina = args.getString("UUID_ROUTINE");

        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is cast unchecked to BaseActivityFragment, and the screen-view and ad calls
        // below depend on that cast.
        parent = ((BaseActivityFragment) getActivity());
        mToolbar = view.findViewById(R.id.toolbarLollipop);
        mViewPager = view.findViewById(R.id.pager);
        mTabs = view.findViewById(R.id.tabsLollipop);
        mShadowView = view.findViewById(R.id.shadowView);

        pem = new PreferenceExerciseManager(FacebookSdk.getApplicationContext());

        // Both branches log the "exercises" screen. They set isPremium if either the stored or the
        // Firebase premium flag is true, and otherwise load an ad into lytFrgMain.
        if (uuidRutina == null) {
            parent.sendScreenView(getActivity(), "exercises");
            if (pem.getPremium() || pem.getPremiumFirebase()) {
                isPremium = true;
            } else {
                LinearLayout ll = view.findViewById(R.id.lytFrgMain);
                parent.loadAd(ll);
            }
        } else {
            parent.sendScreenView(getActivity(), "exercises");
            if (pem.getPremium() || pem.getPremiumFirebase()) {
                isPremium = true;
            } else {
                LinearLayout ll = view.findViewById(R.id.lytFrgMain);
                parent.loadAd(ll);
            }
        }

        if (getActivity() instanceof BaseActivityFragment) {
            parent.configureToolbar(mToolbar);
        }
        // Must run after the views are found, because TaskAsync's onPostExecute uses mViewPager
        // and mTabs.
        init();
    }

    private void init() {
        // Array order fixes tab and page order; onPostExecute reads indexes 0 to 6 and the adapter
        // receives the same array.
        titles = new String[]{getString(R.string.title_section_all), getString(R.string.title_section_abs),
                getString(R.string.title_section_arms), getString(R.string.title_section_butt),
                getString(R.string.title_section_legs), getString(R.string.title_section_back),
                getString(R.string.title_section_chest)
        };

        // A new task is created on each call because an AsyncTask instance can execute only once.
        TaskAsync task1 = new TaskAsync();
        task1.execute();
    }

    /**
     * Builds the adapter in doInBackground and wires it, the tabs and the listeners into the views
     * in onPostExecute, which runs on the main thread.
     */
    public class TaskAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // isAdded guards against the fragment being detached while the task is queued, since
            // getContext and getChildFragmentManager need an attached fragment.
            if (isAdded()) {
                if (uuidRutina == null) {
                    mAdapter = new ViewPagerAdapter(getContext(), getChildFragmentManager(), titles, 2, _routineClass, _exerciseClass);
                } else {
                    mAdapter = new ViewPagerAdapter(getContext(), getChildFragmentManager(), titles, 2, true, _routineClass, _exerciseClass, myRutina);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (isAdded()) {
                // Builds the adapter on the main thread when doInBackground found the fragment not
                // yet added and left mAdapter null.
                if (mAdapter == null) {
                    if (uuidRutina == null) {
                        mAdapter = new ViewPagerAdapter(getContext(), getChildFragmentManager(), titles, 2, _routineClass, _exerciseClass);
                    } else {
                        mAdapter = new ViewPagerAdapter(getContext(), getChildFragmentManager(), titles, 2, true, _routineClass, _exerciseClass, myRutina);
                    }
                }
            }
            // Keeps up to four pages on each side of the current one alive. From page 3, pages 0
            // to 6 are all in range, so all seven stay in memory.
            mViewPager.setOffscreenPageLimit(4);
            mViewPager.setAdapter(mAdapter);

            TabLayout.Tab tabAll = mTabs.newTab();
            TabLayout.Tab tabAbs = mTabs.newTab();
            TabLayout.Tab tabArms = mTabs.newTab();
            TabLayout.Tab tabButt = mTabs.newTab();
            TabLayout.Tab tabLegs = mTabs.newTab();
            TabLayout.Tab tabBack = mTabs.newTab();
            TabLayout.Tab tabChest = mTabs.newTab();

            tabAll.setText(titles[0]);
            tabAbs.setText(titles[1]);
            tabArms.setText(titles[2]);
            tabButt.setText(titles[3]);
            tabLegs.setText(titles[4]);
            tabBack.setText(titles[5]);
            tabChest.setText(titles[6]);

            // Explicit positions keep each tab index equal to its page index, so tab.getPosition
            // can be passed straight to setCurrentItem.
            mTabs.addTab(tabAll, 0);
            mTabs.addTab(tabAbs, 1);
            mTabs.addTab(tabArms, 2);
            mTabs.addTab(tabButt, 3);
            mTabs.addTab(tabLegs, 4);
            mTabs.addTab(tabBack, 5);
            mTabs.addTab(tabChest, 6);

            mTabs.setTabMode(TabLayout.MODE_SCROLLABLE);

            // Moves the tab indicator as the pager is swiped, and the listener below carries tab
            // taps back to the pager, so the two stay in step both ways.
            TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(mTabs);

            mViewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);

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
            // Any scroll of the pager animates the toolbar, tabs and shadow back to translationY
            // 0, decelerating with factor 2.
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

            // Runs after both listeners are attached, so the tab strip follows this initial page
            // through the TabLayoutOnPageChangeListener.
            mViewPager.setCurrentItem(tabToSelect);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Only the general list reconfigures the toolbar on resume. parent is already set because
        // onViewCreated runs before onResume.
        if (uuidRutina == null) {
            parent.configureToolbar(mToolbar);
        }
        super.onResume();
    }
}

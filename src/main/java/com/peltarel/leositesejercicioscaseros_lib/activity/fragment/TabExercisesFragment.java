/*
 * Shows the exercises stored for one muscle group as a scrolling list of image-and-name cards,
 * lets the user search them and open one in a detail screen, and in add mode edits a routine that
 * is saved to local storage. onViewCreated reads the page number, activity classes, add flag and
 * routine from the arguments, then init queries the database and installs an adapter built by
 * initRecyclerView. The exercise list and the card list are shared fields that the search listener
 * and TaskAsync both replace; reloadExercises rebuilds the adapter from them. Scrolling slides the
 * host activity's toolbar, tabs and shadow view out of sight and back.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.fragment;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.adapter.RecyclerAdapter;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;
import com.google.android.material.tabs.TabLayout;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.objects.CardRoutine;
import com.fentaza.exercises.objects.ExerciseRoutine;
import com.fentaza.exercises.objects.HidingScrollListener;
import com.fentaza.exercises.objects.SpacesItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.Utils;

/**
 * The toolbar, tabs, shadow view and empty-state layout belong to the host activity, not to this
 * fragment's layout, so init finds them through getActivity().
 */
public class TabExercisesFragment extends Fragment {


    /**
     * Tab index read from the "PAGE" argument and turned into a string to pick which muscle's
     * exercises the database returns.
     */
    private int page;
    /**
     * Exercises currently listed; the card at position i in items comes from entry i here, and the
     * click listeners depend on that when they call ejercicioCaseros.get(position).
     */
    private List<Ejercicio> ejercicioCaseros;
    private AssetManager assetManager;
    /**
     * CardRoutine entries built from ejercicioCaseros; it is only reassigned when a query returns
     * at least one exercise.
     */
    private ArrayList<Object> items;
    RecyclerAdapter adapter;
    private DatabaseHelperExcel db;
    RecyclerView mRecyclerView;
    public Class<?> _exerciseClass;
    public Class<?> _routineClass;
    /**
     * When true, initRecyclerView uses the routine-editing form of RecyclerAdapter and mRutina
     * must be set, because deleteExercise and addExercise change its exercise list.
     */
    private boolean addExercise =false ;
    private Rutina mRutina;
    private SearchView.OnQueryTextListener queryTextListener;

    private SearchView searchView = null;
    View mShadowView;
    TabLayout mTabs;
    Toolbar mToolbar;
    /**
     * Distance, in pixels, that onHide moves the toolbar, the tabs and the shadow view.
     */
    private int mToolbarHeight;
    LinearLayout noExercise;

    /**
     * The Bundle starts empty, so callers add PAGE, ROUTINE_CLASS, EXERCISE_CLASS, ADD_EXERCISE
     * and ROUTINE; any missing key reads back in onViewCreated as 0, null or false.
     */
    public static TabExercisesFragment newInstance() {
        Bundle args = new Bundle();
        TabExercisesFragment fragment = new TabExercisesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);

        // The helper is built with the app's version code, which it receives as its database
        // version.
        db = new DatabaseHelperExcel(getActivity(), Utils.getVersionCode(getActivity()));
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(),
                DividerItemDecoration.VERTICAL);

        mRecyclerView.addItemDecoration(dividerItemDecoration);
        assetManager = getResources().getAssets();
        Bundle args = getArguments();
        page = args.getInt("PAGE");
        _routineClass = (Class<?>) args.getSerializable("ROUTINE_CLASS");
        _exerciseClass = (Class<?>) args.getSerializable("EXERCISE_CLASS");
        addExercise=args.getBoolean("ADD_EXERCISE");
        mRutina=args.getParcelable("ROUTINE");

        int toolbarAndTabsHeight = com.fentaza.exercises.objects.Utils.getToolbarHeight(getActivity()) + com.fentaza.exercises.objects.Utils.getTabsHeight(getActivity());
        // The top padding equals toolbar plus tab height so the first row starts below those
        // overlaid bars instead of under them.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), toolbarAndTabsHeight, mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.defaultMiddlePadding);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        mToolbarHeight = com.fentaza.exercises.objects.Utils.getToolbarHeight(getActivity());

        // Must run last: init queries by page and uses db, both set just above.
        init();

    }

    /**
     * Builds a new adapter over the current items and returns it; callers attach it. Add mode
     * selects the constructor that also takes this fragment, the exercise list and the routine.
     * Either way a click opens _exerciseClass with the exercise at the clicked position and a
     * localized title.
     */
    public RecyclerAdapter initRecyclerView(){
        if (!addExercise) {
            adapter = new RecyclerAdapter(getActivity(), items, false,
                    false, new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object object, int position) {
                    Intent intent = new Intent(getActivity(), _exerciseClass);
                    intent.putExtra("EXERCISE_CLASS", _exerciseClass);
                    // The position is used as an index into ejercicioCaseros, so items and
                    // ejercicioCaseros have to stay the same length and order.
                    intent.putExtra("EXERCISE", (Serializable) ejercicioCaseros.get(position));
                    intent.putExtra("TITLE", getActivity().getString(R.string.exercise));
                    startActivity(intent);
                }
            });
        }else{
            adapter = new RecyclerAdapter(getActivity(), items, true, this, ejercicioCaseros, mRutina,
                    new RecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object object, int position) {
                            Intent intent = new Intent(getActivity(), _exerciseClass);
                            intent.putExtra("EXERCISE_CLASS", _exerciseClass);
                            intent.putExtra("EXERCISE", (Serializable) ejercicioCaseros.get(position));
                            intent.putExtra("TITLE", getActivity().getString(R.string.exercise));
                            startActivity(intent);
                        }
                    });
        }

        // This method runs on every reload and every search keystroke; clearing first keeps a
        // single listener, otherwise each old one would also move the bars.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new HidingScrollListener(getActivity()) {
            // Follows the finger: a distance of 40 moves toolbar, tabs and shadow 40 pixels up.
            @Override
            public void onMoved(int distance) {
                if (mToolbar != null) {
                    mToolbar.setTranslationY(-distance);
                }
                if (mTabs != null) {
                    mTabs.setTranslationY(-distance);
                }
                if (mShadowView != null) {
                    mShadowView.setTranslationY(-distance);
                }
            }

            @Override
            public void onShow() {
                if (mToolbar != null) {
                    mToolbar.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                }
                if (mTabs != null) {
                    mTabs.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                }
                if (mShadowView != null) {
                    mShadowView.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                }
            }

            @Override
            public void onHide() {
                if (mToolbar != null) {
                    mToolbar.animate()
                            .translationY(-mToolbarHeight)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
                if (mTabs != null) {
                    mTabs.animate()
                            .translationY(-mToolbarHeight)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
                if (mShadowView != null) {
                    mShadowView.animate()
                            .translationY(-mToolbarHeight)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
            }


        });

        return adapter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the search action from the search_menu resource.
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);


        searchView = (SearchView) myActionMenuItem.getActionView();

        // The action view can be absent, in which case no listener is attached.
        if (null != searchView) {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getActivity().getComponentName()));
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {

                    mRecyclerView.setVisibility(View.VISIBLE);
                    noExercise.setVisibility(View.GONE);
                    // Reload the list with the exercises matching the text
                    ejercicioCaseros = db.getEjerciciosBySearch(newText);
                    if (!ejercicioCaseros.isEmpty()) {
                        items = new ArrayList<Object>();
                        for (Ejercicio ejercicioCasero : ejercicioCaseros) {

                            // Skips building a card while the fragment is detached, since
                            // getResources and getContext need an attached fragment.
                            if (isAdded() && getActivity() != null   && isAdded() && getActivity() != null) {
                                // The exercise's image name must match a drawable in the app
                                // package; getIdentifier returns 0 when none matches, and
                                // getDrawable(0) throws.
                                int imgResourceId = getResources().getIdentifier(ejercicioCasero.getImg(), "drawable", getContext().getPackageName());
                                Drawable img = getResources().getDrawable(imgResourceId);

                                items.add(new CardRoutine(img, ejercicioCasero.getName()));
                            }
                        }
                    }else{
                        mRecyclerView.setVisibility(View.GONE);
                        noExercise.setVisibility(View.VISIBLE);
                    }
                    reloadExercises();


                    return true;
                }
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Submitting only logs the query; the list is already filtered by
                    // onQueryTextChange.
                    Log.i("onQueryTextSubmit", query);
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Returns false so this fragment does not consume the search item.
            return false;
        }
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mToolbar != null) {
            mToolbar.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .start();
        }
        if (mTabs != null) {
            mTabs.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .start();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Loads the exercises off the main thread, builds the cards and adapter there, then on the
     * main thread sets a grid whose column count depends on the screen width.
     */
    public class TaskAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<ExerciseRoutine> exercisesList;
        RecyclerAdapter adapter;
        @Override
        protected Void doInBackground(Void... voids) {
            if (isAdded()  && getActivity() != null) {


                // The muscle key here is page plus one, so page 0 queries "1".
                ejercicioCaseros = db.getEjerciciosByMuscle(String.valueOf((page+1)));
                if (!ejercicioCaseros.isEmpty()) {
                    items = new ArrayList<Object>();
                    for (Ejercicio ejercicioCasero : ejercicioCaseros) {

                        if (isAdded() && getActivity() != null   && isAdded() && getActivity() != null) {
                            int imgResourceId = getResources().getIdentifier(ejercicioCasero.getImg(), "drawable", getContext().getPackageName());
                            Drawable img = getResources().getDrawable(imgResourceId);

                            items.add(new CardRoutine(img, ejercicioCasero.getName()));
                        }
                    }
                }
                // The task stores the result in its own adapter field, which onPostExecute then
                // attaches.
                adapter = initRecyclerView();

            }

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (isAdded() && getActivity() != null) {
                // Get the number of exercise per row
                WindowManager wm =  getActivity().getWindowManager();
                Display display;
                display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Columns are screen width in pixels divided by 144dp in pixels; at 1080 pixels
                // and density 3, 144dp is 432 pixels, and 1080 / 432 = 2.5 truncates to 2.
                int nuberExerciseByRow = (int)(size.x/TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,144, getResources().getDisplayMetrics()));

                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), nuberExerciseByRow);
                mRecyclerView.setLayoutManager(gridLayoutManager);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.setAdapter(adapter);
                    }
                });
            }
        }
    }

    // DELETE Exercise
    public void deleteExercise(final int idExercise, final ImageView imgAdd, final ImageView imgDelete){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        final PreferenceExerciseManager preferenceExercise=new PreferenceExerciseManager(getContext());
        builder1.setTitle(getString(R.string.delete));
        builder1.setMessage(getString(R.string.sureDelete));
        // Not cancelable, so only the two buttons close the dialog.
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                getString(R.string.accept),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                            // Only the first entry whose id matches is removed; the break stops
                            // the for-each immediately, because continuing after a removal would
                            // throw ConcurrentModificationException.
                            for (ExerciseRutina exerciseRutina : mRutina.getExerciseRutinas()) {
                                if (exerciseRutina.getId() == idExercise) {
                                    mRutina.getExerciseRutinas().remove(exerciseRutina);
                                    break;
                                }
                            }
                        // Mark the routine as not synced
                        mRutina.setSync(0);
                        // The whole routine is written through the shared local database manager,
                        // not just the removed entry.
                        DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(mRutina);
                        // A fresh adapter is built so the list shows the changed routine.
                        reloadExercises();

                        // The icons belong to the row the user acted on and are passed in by the
                        // caller.
                        imgDelete.setVisibility(View.GONE);
                        imgAdd.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), getString(R.string.exerciseDeleted), Toast.LENGTH_SHORT).show();
                    }
                });

        builder1.setNegativeButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling leaves mRutina and the database unchanged.
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Appends to the routine's exercise list, creating the list when it is null, then marks the
     * routine unsynced and saves it; the entry is added without checking for an existing id, and
     * the adapter is not rebuilt here.
     */
    public void addExercise(ExerciseRutina exerciseRutina){
            if (mRutina.getExerciseRutinas() != null) {
                mRutina.getExerciseRutinas().add(exerciseRutina);
            } else {
                List<ExerciseRutina> exerciseRutinas = new ArrayList<>();
                exerciseRutinas.add(exerciseRutina);
                mRutina.setExerciseRutinas(exerciseRutinas);
            }
            // Mark the routine as not synced
            mRutina.setSync(0);
            // The routine is persisted at once, so each addition reaches local storage even if the
            // screen closes right after.
            DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(mRutina);

    }

    /**
     * Replaces the adapter with one built from the current items; initRecyclerView also swaps in a
     * new scroll listener.
     */
    public void reloadExercises(){
        mRecyclerView.setAdapter(initRecyclerView());
    }

    /**
     * Finds the host activity's bars and empty-state view, loads the exercises for this page,
     * builds the cards and attaches the adapter to a single-column list; it needs db and page to
     * be set.
     */
    public void init(){
        // findViewById returns null when the host layout lacks a view, which the null checks in
        // the scroll callbacks allow for.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbarLollipop);
        mTabs = (TabLayout) getActivity().findViewById(R.id.tabsLollipop);
        mShadowView = getActivity().findViewById(R.id.shadowView);
        noExercise = (LinearLayout)getActivity().findViewById(R.id.no_exercise);
        // The key is the page number as text, so page 2 queries "2".
        ejercicioCaseros = db.getEjerciciosByMuscle(String.valueOf((page)));
        if (!ejercicioCaseros.isEmpty()) {
            items = new ArrayList<Object>();
            for (Ejercicio ejercicioCasero : ejercicioCaseros) {

                if (isAdded() && getActivity() != null   && isAdded() && getActivity() != null) {
                    int imgResourceId = getResources().getIdentifier(ejercicioCasero.getImg(), "drawable", getContext().getPackageName());
                    Drawable img = getResources().getDrawable(imgResourceId);

                    items.add(new CardRoutine(img, ejercicioCasero.getName()));
                }
            }
        }
        adapter = initRecyclerView();

        WindowManager wm =  getActivity().getWindowManager();
        Display display;
        display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float final_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                144, getResources().getDisplayMetrics());

        int nuberExerciseByRow = (int)(size.x/final_size);


        // The list is laid out as a single vertical column.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);

    }


}

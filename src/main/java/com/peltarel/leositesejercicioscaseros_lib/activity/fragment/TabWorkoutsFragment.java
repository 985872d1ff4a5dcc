/*
 * Shows one tab of routine cards in a RecyclerView, chosen by the PAGE argument. Pages 0 and 1
 * read bundled routines from DatabaseHelperExcel on a background AsyncTask. Page 2 lists the
 * user's own routines from the local database synchronously and, unless actions are hidden, ends
 * with an add-routine card. Tapping a card opens the routine screen, the edit screen or the add
 * dialog, using screen classes that arrive in the fragment arguments. Adding stores the routine
 * locally, saves it through FirebaseManager and reloads the list; deleting goes through
 * FirebaseManager when online or disables local rows when offline, and both end in onSuccess. The
 * rutinas list and the card items share positions, and a scroll listener slides the activity's
 * toolbar, tabs and shadow out of view while the list scrolls.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.adapter.RecyclerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.db.FirebaseDeleteRutinaListener;
import com.fentaza.exercises.db.FirebaseManager;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseEditRoutine;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.objects.CardRoutine;
import com.fentaza.exercises.objects.HidingScrollListener;
import com.fentaza.exercises.objects.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Implements FirebaseDeleteRutinaListener so FirebaseManager can call onSuccess when an online
 * delete finishes. Registration goes through a static field that is set in onViewCreated and
 * deleteRoutine and cleared in onDestroy.
 */
public class TabWorkoutsFragment extends Fragment implements FirebaseDeleteRutinaListener {

    /**
     * Request code for the sign-in screen started from the add-routine dialog; onActivityResult
     * matches it to hide the register section once sign-in succeeds.
     */
    private static final int LOGIN_REQUEST = 8080;

    /**
     * Tab index read from the PAGE argument. 0 selects the standard workouts and 1 the HIIT
     * workouts; 2 is the own-routines page loaded by initRecyclerView, and the title choices treat
     * any value other than 0 and 1 the same way.
     */
    private int page;
    RecyclerView mRecyclerView;

    private DatabaseHelperExcel db;

    /**
     * Routines backing the list; card position i maps to rutinas.get(i), so cards must be built in
     * the same order, with any add card after the last routine. Null until the first load assigns
     * it.
     */
    private List<Rutina> rutinas;
    /**
     * Card models for pages 0 and 1, filled by TaskAsync; initRecyclerView builds its own local
     * list instead of using this field.
     */
    private ArrayList<Object> items;

    /**
     * Progress dialog shown while a delete runs; onSuccess dismisses it and resets it to null.
     */
    private ProgressDialog progressDialog;

    /**
     * Screen classes taken from the fragment arguments and used as Intent targets; each is null if
     * its key was not supplied.
     */
    public Class<?> _routineClass;
    public Class<?> _exerciseClass;
    public Class<?> _addExercisesClass;
    public Class<?> _signInClass;
    public Class<?> _editRoutineClass;

    Toolbar mToolbar;
    TabLayout mTabs;
    View mShadowView;
    /**
     * Distance the header moves up when hidden; the tabs and shadow are moved by this same
     * distance.
     */
    private int mToolbarHeight;

    /**
     * Add-routine dialog most recently shown, kept so onActivityResult can reach its register
     * section after sign-in.
     */
    private Dialog dialog = null;
    /**
     * When true, the own-routines list has no add card and taps never open the add dialog.
     */
    private boolean hideActions;

    /**
     * The Bundle it sets is empty, so the caller must add PAGE and the class keys before the view
     * is created; otherwise onViewCreated reads page 0, hideActions false and null classes.
     */
    public static TabWorkoutsFragment newInstance() {

        Bundle args = new Bundle();

        TabWorkoutsFragment fragment = new TabWorkoutsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public Class<?> getEditRoutine() {
        return _editRoutineClass;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // FirebaseManager keeps this listener in a static field; onDestroy clears it only while it
        // still points to this fragment.
        FirebaseManager.deleteRutinaListener = this;
        // Bundled routines database, read by TaskAsync for pages 0 and 1.
        this.db = new DatabaseHelperExcel(getActivity(), util.Utils.getVersionCode(getActivity()));

        mRecyclerView = view.findViewById(R.id.recyclerView);

        // Requires arguments to be set, as newInstance does; missing keys fall back to 0, false or
        // null.
        final Bundle bundle = getArguments();
        this.page = bundle.getInt("PAGE");
        this._routineClass = (Class<?>) bundle.getSerializable("ROUTINE_CLASS");
        this._exerciseClass = (Class<?>) bundle.getSerializable("EXERCISE_CLASS");
        this._addExercisesClass = (Class<?>) bundle.getSerializable("ADD_EXERCISES");
        this._editRoutineClass = (Class<?>) bundle.getSerializable("EDIT_ROUTINE_CLASS");
        this._signInClass = (Class<?>) bundle.getSerializable("SIGN_IN_CLASS");
        this.hideActions = bundle.getBoolean("HIDE_ACTIONS");
        // init runs only after every argument field is set, because it branches on page.
        init();
    }

    private void init() {
        // Header views belong to the hosting activity, not to this fragment's layout; the null
        // checks before each later use cover an activity layout that lacks one of these ids.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbarLollipop);
        mTabs = (TabLayout) getActivity().findViewById(R.id.tabsLollipop);
        mShadowView = getActivity().findViewById(R.id.shadowView);

        final int space = getResources().getDimensionPixelSize(R.dimen.defaultMiddlePadding);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(space));

        // Top padding equals toolbar height plus tab height, so the first card starts below the
        // header while the header is shown.
        final int headerHeight = com.fentaza.exercises.objects.Utils.getToolbarHeight(getActivity())
                + com.fentaza.exercises.objects.Utils.getTabsHeight(getActivity());
        mRecyclerView.setPadding(
                mRecyclerView.getPaddingLeft(),
                headerHeight,
                mRecyclerView.getPaddingRight(),
                mRecyclerView.getPaddingBottom()
        );

        mToolbarHeight = com.fentaza.exercises.objects.Utils.getToolbarHeight(getActivity());

        // Own routines are read synchronously; pages 0 and 1 are read on a background task and
        // bound in onPostExecute.
        if (page == 2) {
            initRecyclerView();
        } else {
            new TaskAsync().execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first drops menu items already inflated by the activity or other fragments,
        // leaving only this menu.
        menu.clear();
        inflater.inflate(R.menu.workouts_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Shows a help dialog whose text depends on page; the positive button does nothing beyond
        // closing the dialog.
        if (item.getItemId() == R.id.action_info) {
            String title = "";
            String message = "";
            if (page == 0) {
                title = getString(R.string.title_workouts);
                message = getString(R.string.info_workouts);
            } else if (page == 1) {
                title = getString(R.string.title_hiit_workouts);
                message = getString(R.string.info_hiit_workouts);
            } else {
                title = getString(R.string.title_my_workouts);
                message = getString(R.string.info_my_workouts);
            }

            if (getContext() != null) {
                new AlertDialog.Builder(getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(com.fentaza.fentaza_exercises_lib.R.string.exercise_returnAlert, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
        // Returns false even when the info item was handled, so the event still reaches other
        // handlers.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the sign-in screen started by the add dialog changes
        // anything here.
        if (requestCode == LOGIN_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (dialog != null) {
                    LinearLayout loginView = dialog.findViewById(R.id.registerLayout);
                    loginView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds the adapter for pages 0 and 1 from the items field filled by TaskAsync and attaches
     * the header-hiding scroll listener. A tap opens the routine screen for rutinas.get(pos),
     * titled HIIT on page 1 and plain workouts otherwise.
     */
    private RecyclerAdapter initRecyclerViewRutinas() {
        RecyclerAdapter adapter = new RecyclerAdapter(getActivity(), items, new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object cardRoutine, int pos) {

                Intent d = new Intent(getActivity(), _routineClass);

                d.putExtra("TITLE", getString(page == 1 ? R.string.title_hiit_workouts : R.string.title_workouts));
                d.putExtra("PAGE", page);
                d.putExtra("EXERCISE_CLASS", _exerciseClass);
                d.putExtra("ROUTINE", rutinas.get(pos));
                startActivity(d);
            }
        });

        // The header follows the finger by shifting up by the scrolled distance, then either
        // returns to 0 or hides by the toolbar height with an animation; for example, onMoved(40)
        // puts the toolbar, tabs and shadow at -40 px.
        mRecyclerView.addOnScrollListener(new HidingScrollListener(getActivity()) {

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

            // Deceleration makes the header ease into place when scrolling shows it again.
            @Override
            public void onShow() {
                if (mToolbar != null) {
                    mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
                if (mTabs != null) {
                    mTabs.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
                if (mShadowView != null) {
                    mShadowView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
            }

            // Acceleration makes the hide speed up as the header leaves; all three views move up
            // by the toolbar height.
            @Override
            public void onHide() {
                if (mToolbar != null) {
                    mToolbar.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                }
                if (mTabs != null) {
                    mTabs.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                }
                if (mShadowView != null) {
                    mShadowView.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                }
            }
        });
        return adapter;
    }

    /**
     * Rebuilds the own-routines list from the local database on every call: from init for page 2,
     * onResume and reloadRoutines. Every routine gets the same card image.
     */
    private void initRecyclerView() {
        // This local list shadows the items field; the click listeners capture it, so its size
        // includes the add card when one exists.
        final ArrayList<Object> items = new ArrayList<>();

        if (!hideActions) {
            rutinas = DataBaseManagerLocal.getDataBaseLocal().getMyRoutines();
        } else {
            rutinas = DataBaseManagerLocal.getDataBaseLocal().getMyRoutines();
        }
        for (Rutina rutina : rutinas) {
            Drawable img = getResources().getDrawable(getResources().getIdentifier("card_mis_rutinas", "drawable", getContext().getPackageName()));
            items.add(new CardRoutine(img, rutina.getName()));
        }
        final RecyclerAdapter adapter;
        // With actions shown, the add card is appended last. For 3 routines there are 4 cards, and
        // position 3 opens the add dialog in setClickRecycler; the adapter's first flag follows
        // the same choice.
        if (!hideActions) {
            items.add(new CardRoutine(getResources().getDrawable(R.drawable.ico_add), getString(R.string.addRoutine)));
            adapter = new RecyclerAdapter(getContext(), items, true, false, this, new RecyclerAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(final Object data, final int position) {
                    setClickRecycler(position, items.size());
                }
            });
        } else {
            adapter = new RecyclerAdapter(getContext(), items, false, false, this, new RecyclerAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(final Object data, final int position) {
                    setClickRecycler(position, items.size());
                }

            });
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setAdapter(adapter);

        // Clearing first keeps repeated rebuilds from stacking listeners, each of which would
        // otherwise move the header on every scroll.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new HidingScrollListener(getActivity()) {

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
                    mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
                if (mTabs != null) {
                    mTabs.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
                if (mShadowView != null) {
                    mShadowView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
            }

            @Override
            public void onHide() {
                if (mToolbar != null) {
                    mToolbar.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                }
                if (mTabs != null) {
                    mTabs.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                }
                if (mShadowView != null) {
                    mShadowView.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                }
            }
        });
    }

    /**
     * Handles a tap on the own-routines list. The add card is recognised only by being last while
     * actions are shown; any other position indexes rutinas.
     */
    public void setClickRecycler(int position, int totalItems) {
        // Last item is add routine
        if (!hideActions && position == totalItems - 1) {
            // The authentication flag comes from default shared preferences and defaults to false,
            // so the register section stays visible until true is stored.
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final boolean isAuthenticated = mPreferences.getBoolean("isAuthenticated", false);
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.add_routine_layout);
            // Width is set after setContentView, so the dialog spans the screen width and its
            // height wraps the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (isAuthenticated) {
                LinearLayout loginView = dialog.findViewById(R.id.registerLayout);
                loginView.setVisibility(View.GONE);
            } else {
                TextView txtAcceptRegister = dialog.findViewById(R.id.txtAcceptRegister);
                txtAcceptRegister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The result returns through onActivityResult, which hides the register
                        // section of this same dialog when sign-in returns RESULT_OK.
                        Intent signin = new Intent(getActivity(), _signInClass);
                        startActivityForResult(signin, LOGIN_REQUEST);
                    }
                });
            }
            final EditText editName = dialog.findViewById(R.id.editName);
            final EditText editDesc = dialog.findViewById(R.id.editDesc);
            final EditText editBreak = dialog.findViewById(R.id.editBreak);
            final TextView txtCancel = dialog.findViewById(R.id.txtCancel);
            TextView txtAccept = dialog.findViewById(R.id.txtAccept);
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.cancel();
                }
            });
            txtAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Accepts only a non-empty name and a rest value of at least 5 as read by
                    // parseIntOrZero. For example, rest 10 passes, while 3 fails and shows the
                    // greaterTime message; Integer.parseInt below runs only after this check.
                    if (!editName.getText().toString().isEmpty() && !editBreak.getText().toString().isEmpty() && BaseEditRoutine.parseIntOrZero(editBreak.getText().toString()) >= 5) {
                        final Rutina rutina = new Rutina();
                        // A random UUID identifies the routine both in the local database and in
                        // the FirebaseManager calls made by deleteRoutine; the sync flag starts at
                        // 0.
                        rutina.setUuid(UUID.randomUUID().toString());
                        rutina.setDate(com.fentaza.exercises.objects.Utils.getYYYYMMDDFromDate(getActivity(), Calendar.getInstance().getTime()));
                        rutina.setName(editName.getText().toString());
                        rutina.setDescription(editDesc.getText().toString());
                        rutina.setRest(Integer.parseInt(editBreak.getText().toString()));
                        rutina.setSync(0);

                        // The Firebase save and the list reload happen only after the local insert
                        // succeeds. On failure the dialog closes and a toast reports it, so the
                        // typed values are lost.
                        if (DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(rutina)) {
                            dialog.cancel();
                            FirebaseManager.saveRutinas(rutina);
                            reloadRoutines();
                        } else {
                            dialog.cancel();
                            Toast.makeText(getContext(), getString(R.string.cannotRoutine), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Messages follow the order of the checks: missing name first, then
                        // missing rest, then a rest below 5.
                        if (editName.getText().toString().isEmpty()) {
                            Toast.makeText(getContext(), getString(R.string.requiredName), Toast.LENGTH_SHORT).show();
                        } else if (editBreak.getText().toString().isEmpty()) {
                            Toast.makeText(getContext(), getString(R.string.requiredBreak), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.greaterTime), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            dialog.show();
        } else {
            // Re-reads the routine from the local database by UUID so its exercise list is
            // current; a routine with no exercises goes to the edit screen instead of the routine
            // screen.
            Rutina currentRutina = DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID(rutinas.get(position).getUuid());
            if (currentRutina.getExerciseRutinas() == null || currentRutina.getExerciseRutinas().isEmpty()) {
                Intent editIntent = new Intent(getActivity(), _editRoutineClass);
                editIntent.putExtra("ROUTINE", currentRutina);
                startActivity(editIntent);
            } else {
                final Intent d = new Intent(getActivity(), _routineClass);
                if (page == 0) {
                    d.putExtra("TITLE", getString(R.string.title_workouts));
                } else if (page == 1) {
                    d.putExtra("TITLE", getString(R.string.title_hiit_workouts));
                } else {
                    d.putExtra("TITLE", getString(R.string.title_my_workouts));
                }
                d.putExtra("EXERCISE_CLASS", this._exerciseClass);
                d.putExtra("ADD_EXERCISE_CLASS", this._addExercisesClass);
                // In this branch currentRutina only decides which screen opens; the ROUTINE extra
                // is the entry from rutinas.
                d.putExtra("ROUTINE", rutinas.get(position));
                d.putExtra("OWN_ROUTINE", true);
                d.putExtra("HIDE_ACTIONS", hideActions);

                startActivity(d);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Brings the toolbar and tabs back to their shown position after a configuration change;
        // the shadow view keeps its current offset.
        if (mToolbar != null) {
            mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
        if (mTabs != null) {
            mTabs.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
    }

    /**
     * Loads bundled routines for page 0 or 1 off the UI thread and binds them in onPostExecute;
     * page 2 never starts it. If the routine list is empty, items keeps its previous value, which
     * is null on the first run.
     */
    public class TaskAsync extends AsyncTask<Void, Void, Void> {

        RecyclerAdapter adapter;

        @Override
        protected Void doInBackground(Void... params) {
            // getResources and getContext need an attached fragment, so nothing is read if the
            // fragment was detached before the task ran.
            if (isAdded()) {
                if (page == 0) {
                    rutinas = db.getRutinas();
                    if (!rutinas.isEmpty()) {
                        items = new ArrayList<>();
                        for (Rutina rutina : rutinas) {
                            if (getContext() != null) {
                                // Each card's image is looked up by the drawable name stored in
                                // the routine.
                                Drawable img = getResources().getDrawable(getResources().getIdentifier(rutina.getImg(), "drawable", getContext().getPackageName()));
                                items.add(new CardRoutine(img, rutina.getName()));
                            }
                        }
                    }
                } else if (page == 1) {
                    rutinas = db.getRutinasHiit();
                    if (!rutinas.isEmpty()) {
                        items = new ArrayList<>();
                        for (Rutina rutina : rutinas) {
                            if (getContext() != null) {
                                Drawable img = getResources().getDrawable(getResources().getIdentifier(rutina.getImg(), "drawable", getContext().getPackageName()));
                                items.add(new CardRoutine(img, rutina.getName()));
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Binding is skipped if the fragment was detached while loading.
            if (isAdded()) {
                adapter = initRecyclerViewRutinas();
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRecyclerView.setHasFixedSize(true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.setAdapter(adapter);
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation, then deletes rutinas.get(pos). Online, FirebaseManager performs the
     * delete and reports back through onSuccess on this listener; offline, the routine and each of
     * its trainings are disabled in the local database and onSuccess is called directly. Either
     * way, the progress dialog stays up until onSuccess runs.
     */
    public void deleteRoutine(final int pos) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.delete));
        alertDialog.setMessage(getString(R.string.sureDeleteRoutine));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Indeterminate and not cancelable, so the list cannot be used until onSuccess
                // dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.deleting), true, false);
                progressDialog.show();
                boolean isNetworkConnected = new util.Utils(getActivity()).bNetwork;
                if (isNetworkConnected) {
                    // Registers again in case another fragment replaced the static listener since
                    // onViewCreated.
                    FirebaseManager.deleteRutinaListener = TabWorkoutsFragment.this;
                    FirebaseManager.deleteRoutine(rutinas.get(pos).getUuid());
                } else {
                    // Offline, the rows are disabled rather than removed.
                    DataBaseManagerLocal.getDataBaseLocal().disableMyRoutine(rutinas.get(pos).getUuid());
                    List<Training> trainings = DataBaseManagerLocal.getDataBaseLocal().getTrainingByRutina(rutinas.get(pos).getUuid());
                    for (Training training : trainings) {
                        DataBaseManagerLocal.getDataBaseLocal().disableTraining(training.getUuid());
                    }
                    onSuccess();
                }
            }
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onSuccess() {
        reloadRoutines();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the header again and rebuilds the own-routines list, whatever page this fragment
     * shows; it runs after a routine is added or deleted.
     */
    public void reloadRoutines() {
        if (mToolbar != null) {
            mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
        if (mTabs != null) {
            mTabs.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
        if (mShadowView != null) {
            mShadowView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
        initRecyclerView();
    }

    /**
     * Returns the list behind the cards, or null if no load has assigned it yet.
     */
    public List<Rutina> geRoutines() {
        return rutinas;
    }

    @Override
    public void onResume() {
        // Each resume shows the header again; page 2 also re-reads own routines, so changes saved
        // in other screens appear.
        super.onResume();
        if (mToolbar != null) {
            mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
        if (mTabs != null) {
            mTabs.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
        if (mShadowView != null) {
            mShadowView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
        if (page == 2) {
            initRecyclerView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static listener only while it still points here, so a newer fragment that
        // registered itself keeps receiving callbacks and this destroyed fragment is no longer
        // referenced.
        if (FirebaseManager.deleteRutinaListener == this) {
            FirebaseManager.deleteRutinaListener = null;
        }
    }

}

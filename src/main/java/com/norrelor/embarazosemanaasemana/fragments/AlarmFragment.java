/*
 * Shows the user's alarms in a one-column list. The alarms are loaded from the Room database on
 * the disk-IO executor, and the main-thread executor switches between an empty-state card and the
 * list. Tapping a day on an item schedules or cancels that day through AlarmExerciseReceiver and
 * rewrites the item's comma-separated days string. Toggling an item schedules or cancels every
 * listed day. Swiping left asks for confirmation, cancels the alarm's days and marks its row with
 * isSync 3. Each change writes the row back and reloads the shared alarmExercises field, which
 * both UI callbacks and background tasks index by position and reassign.
 */
package com.norrelor.embarazosemanaasemana.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.NewBaseAlarm;
import com.norrelor.embarazosemanaasemana.adapters.RecyclerAlarmsAdapter;
import com.norrelor.embarazosemanaasemana.adapters.RecyclerItemTouchHelper;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.db.objects.Alarm;
import com.norrelor.embarazosemanaasemana.models.AlarmExerciseReceiver;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

public class AlarmFragment extends Fragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    private String strAlarmName;
    private int smallIcon;
    private int bigIcon;
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private RecyclerAlarmsAdapter adapter;
    /**
     * Indexed by adapter position in both UI callbacks and disk-IO tasks, and reassigned after
     * each reload, so a position refers to the most recently loaded order.
     */
    private List<Alarm> alarmExercises;
    private ProgressBar progressBar;
    private FloatingActionButton fab;
    /**
     * Set by newInstance and returned by getInstance, so it points at the most recently created
     * instance, not necessarily the one on screen.
     */
    private static AlarmFragment fragment;
    private AlarmExerciseReceiver alarmExerciseReceiver;
    private AppDatabase mDb;
    RecyclerView mRecyclerView;
    FirestoreManager mFirestoremanager;
    CardView mCardAlarm;
    private PreferenceExerciseManager mEmbarazoPreferences;

    public AlarmFragment() {
        // Required empty public constructor
    }

    /**
     * Stores only ALARM_NAME. onCreate also reads SMALL_ICON and BIG_ICON, and Bundle.getInt
     * yields 0 for missing keys, so both icons are 0 for fragments made here.
     */
    public static AlarmFragment newInstance(String strAlarmName) {
        fragment = new AlarmFragment();
        Bundle args = new Bundle();

        args.putString("ALARM_NAME", strAlarmName);
        fragment.setArguments(args);

        return fragment;
    }

    public static AlarmFragment getInstance() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the name stays null and both icon fields stay 0.
        if (getArguments() != null) {
            strAlarmName = getArguments().getString("ALARM_NAME");
            smallIcon = getArguments().getInt("SMALL_ICON");
            bigIcon = getArguments().getInt("BIG_ICON");
        }

        //servicios
        alarmExerciseReceiver = new AlarmExerciseReceiver();
        // Created here because onViewCreated and onResume run later and both query mDb.
        mDb = AppDatabase.getInstance(getActivity());
        mFirestoremanager = new FirestoreManager(getActivity());
        mEmbarazoPreferences = new PreferenceExerciseManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    /**
     * Toggles one weekday of the alarm at position. If the day's number occurs in the days string,
     * its alarm is cancelled and the number removed; otherwise the day is scheduled with the
     * alarm's repeat setting and appended. For example, days "1,3" with idDay 5 becomes "1,3,5". A
     * null days string concatenates to "null,5", which is why the other loops skip "null" entries.
     */
    private void multiDayAlarmSchedule(int position, int idDay) {

        if (alarmExercises.get(position).getDays() != null && alarmExercises.get(position).getDays().contains(String.valueOf(idDay))) {
            //Cancelamos alarma
            alarmExerciseReceiver.cancelAlarm(getContext(), alarmExercises.get(position), idDay);

            //eliminamos el día de la lista de días de la alarma
            String string = alarmExercises.get(position).getDays().replace(String.valueOf(idDay), "");
            // Removing a middle day leaves adjacent commas: "1,3,5" minus 3 gives "1,,5", which
            // this collapses to "1,5".
            string = string.replace(",,", ",");
            alarmExercises.get(position).setDays(string);

        } else {
            //Añadimos alarma
            alarmExerciseReceiver.setAlarm(getContext(), alarmExercises.get(position), idDay, alarmExercises.get(position).getRepeat());

            //añadimos el día a la lista de días de la alarma
            alarmExercises.get(position).setDays(alarmExercises.get(position).getDays() + "," + idDay);
        }

        // On the disk-IO executor, isSync is set to 1 before the row is written. A
        // FirestoreManager save is then requested, and the list is reloaded from the database and
        // handed to the adapter.
        AppExecutors.getInstance().diskIO().execute(() -> {
            alarmExercises.get(position).setIsSync(1);
            mDb.getAlarmDao().updateAlarm(alarmExercises.get(position));

            mFirestoremanager.saveUserAlarms(new TaskCompletionSource<>());

            alarmExercises = mDb.getAlarmDao().getAllAlarm();

            adapter.updateResults(alarmExercises);
        });
    }

    /**
     * Reloads the alarms on every resume. The adapter is built on the first non-empty load and
     * only refreshed after that. An empty result changes no views, so whichever of the card or the
     * list is showing stays as it is.
     */
    @Override
    public void onResume() {

        final Executor executor = AppExecutors.getInstance().diskIO();
        executor.execute(() -> {
            alarmExercises = mDb.getAlarmDao().getAllAlarm();

            if (!alarmExercises.isEmpty()) {

                AppExecutors.getInstance().mainThread().execute(() -> {
                    mCardAlarm.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    if (adapter == null) {
                        // A day tap reaches multiDayAlarmSchedule only while the alarm's active
                        // flag is 1; otherwise the alarmDisable message is shown as a toast.
                        adapter = new RecyclerAlarmsAdapter(getContext(), alarmExercises, AlarmFragment.this, (idDay, position) -> {

                            //Comprobamos que la alarma esté activada
                            if (alarmExercises.get(position).getActive() == 1) {
                                //Añadimos o cancelamos alarma en el día de pulsado
                                multiDayAlarmSchedule(position, idDay);
                            } else {
                                Toast.makeText(getContext(), R.string.alarmDisable, Toast.LENGTH_SHORT).show();
                            }

                        });

                        GridLayoutManager gridlayoutManager = new GridLayoutManager(getActivity(), 1);
                        mRecyclerView.setLayoutManager(gridlayoutManager);
                        mRecyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateResults(alarmExercises);
                    }
                });
            }
        });

        super.onResume();
    }

    /**
     * A null alarm opens NewBaseAlarm with no extras, for a new alarm. Otherwise name, hour,
     * minutes, days, id, creationDate and repeat are passed as extras so the activity receives
     * that alarm's values.
     */
    public void createAlarm(Alarm exerciseAlarms) {

        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        if (exerciseAlarms == null) {
            //Creamos y actualizamos la alarma

            Intent intent = new Intent(getActivity(), NewBaseAlarm.class);
            startActivity(intent);
        } else {

            Intent intent = new Intent(getActivity(), NewBaseAlarm.class);
            intent.putExtra("name", exerciseAlarms.getName());
            intent.putExtra("hour", exerciseAlarms.getHour());
            intent.putExtra("minutes", exerciseAlarms.getMinutes());
            intent.putExtra("days", exerciseAlarms.getDays());
            intent.putExtra("id", exerciseAlarms.getId());
            intent.putExtra("creationDate", exerciseAlarms.getCreationDate());
            intent.putExtra("repeat", exerciseAlarms.getRepeat());

            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exercise, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns the superclass result for every item. Home does nothing here, and action_info shows
     * a non-cancelable dialog that closes only through its button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:

                break;
            case R.id.action_info:

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("informacion");

                // set dialog message
                alertDialogBuilder
                        .setMessage("Alarma para ejercicios, pastas y demas")
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.sClose), (dialog, id) -> dialog.cancel());

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the empty-state card and the floating button open a new alarm. The list gets a
     * one-column layout and the current adapter, which is null on first creation until onResume
     * builds it. A left swipe on an item is routed to onSwipe through RecyclerItemTouchHelper.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the recyclerview
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mCardAlarm = view.findViewById(R.id.cardEmptyAlarm);
        mCardAlarm.setOnClickListener(v -> createAlarm(null));

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(view1 -> createAlarm(null));

        final Executor executor = AppExecutors.getInstance().diskIO();
        executor.execute(() -> alarmExercises = mDb.getAlarmDao().getAllAlarm());

        GridLayoutManager gridlayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(gridlayoutManager);
        mRecyclerView.setAdapter(adapter);

        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerView);
    }

    /**
     * Reloads the alarms, then for the item at position schedules (state true) or cancels (false)
     * each day in its days string, skipping empty and "null" entries. The active flag becomes 1
     * only if enabling scheduled at least one day. Enabling an alarm with no usable days, or any
     * disable, stores 0. The row is then saved in a second disk-IO task, and a FirestoreManager
     * save is requested.
     */
    public void changeStateAlarm(int position, boolean state) {

        final Executor executor = AppExecutors.getInstance().diskIO();
        executor.execute(() -> {
            alarmExercises = mDb.getAlarmDao().getAllAlarm();

            int alarmState = 0;

            if (alarmExercises.get(position).getDays() != null) {
                if (state) { //Activamos alarmas

                    String[] st = alarmExercises.get(position).getDays().split(",");

                    // Example: "null,2,4" splits into "null", "2" and "4", and only days 2 and 4
                    // are scheduled.
                    for (String day : st) {
                        if (!day.equals("null") && !day.equals("")) {
                            alarmExerciseReceiver.setAlarm(getContext(), alarmExercises.get(position), Integer.valueOf(day), alarmExercises.get(position).getRepeat());
                            alarmState = 1;
                        }
                    }
                } else { //Desactivamos alarmas

                    for (String day : alarmExercises.get(position).getDays().split(",")) {
                        if (!day.equals("null") && !day.equals("")) {
                            alarmExerciseReceiver.cancelAlarm(getContext(), alarmExercises.get(position), Integer.valueOf(day));
                        }
                    }
                }
            }

            final Executor executor2 = AppExecutors.getInstance().diskIO();
            // Copied into an effectively final local because the lambda below cannot capture
            // alarmState, which is reassigned above.
            int finalAlarmState = alarmState;
            executor2.execute(() -> {
                alarmExercises.get(position).setActive(finalAlarmState);
                mDb.getAlarmDao().updateAlarm(alarmExercises.get(position));

                mFirestoremanager.saveUserAlarms(new TaskCompletionSource<>());

                adapter.updateResults(alarmExercises);
            });
        });
    }

    /**
     * Asks for confirmation in a non-cancelable dialog. On delete, each listed day's alarm is
     * cancelled on the calling thread. Then, on the disk-IO executor, the synced-alarms preference
     * is cleared and the row is marked isSync 3 and updated rather than removed. On cancel, the
     * list is only reloaded and passed to the adapter, or the empty card is shown if no alarms
     * remain.
     */
    public void deleteAlarm(int position) {

        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getResources().getString(R.string.deleteAlarm))
                .setPositiveButton(getResources().getString(R.string.delete), (dialog, which) -> {

                    if (alarmExercises.get(position).getDays() != null) {
                        for (String day : alarmExercises.get(position).getDays().split(",")) {
                            if (!day.equals("null") && !day.equals("")) {
                                alarmExerciseReceiver.cancelAlarm(getContext(), alarmExercises.get(position), Integer.valueOf(day));
                            }
                        }
                    }

                    final Executor executor = AppExecutors.getInstance().diskIO();
                    executor.execute(() -> {

                        // All three branches mark the alarm with isSync 3 and reload the list.
                        // Only an authenticated user whose alarm has a nonzero isSync also
                        // triggers a FirestoreManager deleteUserAlarm call.
                        if (mEmbarazoPreferences.isAuthenticated()) {

                            if (alarmExercises.get(position).getIsSync() == 0) {
                                mEmbarazoPreferences.setIsSyncAlarms(false);
                                //Actualizamos la base de datos para eliminar la alarma
                                alarmExercises.get(position).setIsSync(3);
                                AppDatabase.getInstance(getActivity()).getAlarmDao().updateAlarm(alarmExercises.get(position));

                                // The reload is queued as a further disk-IO task after the update
                                // has been written.
                                final Executor executor2 = AppExecutors.getInstance().diskIO();
                                executor2.execute(() -> {
                                    alarmExercises = mDb.getAlarmDao().getAllAlarm();

                                    if (alarmExercises.size() != 0) {
                                        adapter.updateResults(alarmExercises);
                                    } else {
                                        // View changes are posted to the UI thread because this
                                        // code runs on the disk-IO executor.
                                        getActivity().runOnUiThread(() -> {
                                            mCardAlarm.setVisibility(View.VISIBLE);
                                            mRecyclerView.setVisibility(View.GONE);
                                        });
                                    }
                                });

                            } else {
                                mEmbarazoPreferences.setIsSyncAlarms(false);
                                //Actualizamos la base de datos para eliminar la alarma
                                alarmExercises.get(position).setIsSync(3);
                                AppDatabase.getInstance(getActivity()).getAlarmDao().updateAlarm(alarmExercises.get(position));

                                FirestoreManager fMgCare = new FirestoreManager(getActivity());
                                fMgCare.deleteUserAlarm(new TaskCompletionSource<>());
                                final Executor executor2 = AppExecutors.getInstance().diskIO();
                                executor2.execute(() -> {
                                    alarmExercises = mDb.getAlarmDao().getAllAlarm();

                                    if (alarmExercises.size() != 0) {
                                        adapter.updateResults(alarmExercises);
                                    } else {
                                        getActivity().runOnUiThread(() -> {
                                            mCardAlarm.setVisibility(View.VISIBLE);
                                            mRecyclerView.setVisibility(View.GONE);
                                        });
                                    }
                                });
                            }


                        } else {
                            //isSyncAlarms = false -> Datos en local
                            mEmbarazoPreferences.setIsSyncAlarms(false);
                            //Actualizamos la base de datos para eliminar la alarma
                            alarmExercises.get(position).setIsSync(3);
                            AppDatabase.getInstance(getActivity()).getAlarmDao().updateAlarm(alarmExercises.get(position));

                            final Executor executor2 = AppExecutors.getInstance().diskIO();
                            executor2.execute(() -> {
                                alarmExercises = mDb.getAlarmDao().getAllAlarm();

                                if (alarmExercises.size() != 0) {
                                    adapter.updateResults(alarmExercises);
                                } else {
                                    getActivity().runOnUiThread(() -> {
                                        mCardAlarm.setVisibility(View.VISIBLE);
                                        mRecyclerView.setVisibility(View.GONE);
                                    });
                                }
                            });
                        }

                    });

                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {

                    final Executor executor = AppExecutors.getInstance().diskIO();
                    executor.execute(() -> {
                        alarmExercises = mDb.getAlarmDao().getAllAlarm();

                        if (alarmExercises.size() != 0) {
                            adapter.updateResults(alarmExercises);
                        } else {
                            getActivity().runOnUiThread(() -> {
                                mCardAlarm.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            });
                        }
                    });

                })
                .setCancelable(false)
                .show();
    }

    /**
     * Acts only for alarm view holders, and uses the holder's current adapter position instead of
     * the position argument.
     */
    @Override
    public void onSwipe(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof RecyclerAlarmsAdapter.RecyclerAlarmViewHolder) {
            deleteAlarm(viewHolder.getAdapterPosition());
        }
    }
}

/*
 * Lists the user's exercise alarms from AlarmPreference in a RecyclerView and lets the user toggle
 * weekdays, switch alarms on or off, delete by swiping left, and open NewBaseAlarm to create or
 * edit one. alarmExercises is reloaded from AlarmPreference in onViewCreated, onResume and after a
 * delete, and adapter positions are used directly as indexes into it and into AlarmPreference, so
 * the three orders must agree. Toggles and deletes first set or cancel the system alarms through
 * AlarmExerciseReceiver, then save or remove the alarm in both FirebaseManager and
 * AlarmPreference. With no alarms, an empty-state card replaces the list and, like the floating
 * button, starts a new alarm.
 */
package com.fentaza.exercises.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fentaza.exercises.adapter.RecyclerAlarmsAdapter;
import com.fentaza.exercises.adapter.RecyclerItemTouchHelper;
import com.fentaza.exercises.base.NewBaseAlarm;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.model.AlarmExerciseReceiver;
import com.fentaza.exercises.model.AlarmPreference;
import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.fentaza_exercises_lib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AlarmFragment extends Fragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

  private static final String ALARM_NAME = "ALARM_NAME";
  /**
   * Last fragment made by newInstance and returned by getInstance; null until newInstance runs,
   * and replaced by every later call.
   */
  private static AlarmFragment fragment;
  private String strAlarmName;
  private RecyclerAlarmsAdapter adapter;
  private PendingIntent alarmIntent;
  private AlarmManager alarmMgr;
  private AlarmExerciseReceiver alarmExerciseReceiver;
  private AlarmPreference alarmPreference;
  private ArrayList<AlarmExercise> alarmExercises;
  private int smallIcon, bigIcon;
  RecyclerView recyclerView;
  CardView cardEmpty;
  private FloatingActionButton fab;

  public AlarmFragment() {
    // Required empty public constructor
  }

  public static AlarmFragment newInstance(String param1) {
    fragment = new AlarmFragment();
    Bundle args = new Bundle();
    args.putString(ALARM_NAME, param1);
    fragment.setArguments(args);
    return fragment;
  }

  public static AlarmFragment getInstance() {
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      strAlarmName = getArguments().getString(ALARM_NAME);
      smallIcon = getArguments().getInt("SMALL_ICON");
      bigIcon = getArguments().getInt("BIG_ICON");
    }
    alarmPreference = new AlarmPreference(getActivity());
    alarmExerciseReceiver = new AlarmExerciseReceiver();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    setHasOptionsMenu(true);
    return inflater.inflate(R.layout.fragment_alarm, container, false);
  }

  /**
   * Flips one weekday for the alarm at list position alarmId: a day already present has its system
   * alarm cancelled and is removed, otherwise it is scheduled with the alarm's repeat and added;
   * the changed alarm is then saved to both stores and the adapter refreshed.
   */
  private void dayClick(int alarmId, int dayOfWeek) {
    if (alarmExercises.get(alarmId).getDays().contains(dayOfWeek)) {
      alarmExerciseReceiver.cancelAlarm(getContext(), alarmExercises.get(alarmId), dayOfWeek);
      // Boxing makes this remove by value, not by index: with days [2, 4] and dayOfWeek 4, the
      // list becomes [2], whereas remove(4) would look for index 4 and fail.
      alarmExercises.get(alarmId).getDays().remove(Integer.valueOf(dayOfWeek));
    } else {
      alarmExerciseReceiver.setAlarm(getContext(), alarmExercises.get(alarmId), dayOfWeek,
          alarmExercises.get(alarmId).getRepeat());
      alarmExercises.get(alarmId).getDays().add(dayOfWeek);
    }
    // Saved only after the list entry is changed, so both stores get the new days.
    FirebaseManager.saveAlarm(alarmExercises.get(alarmId));
    alarmPreference.updateAlarm(alarmExercises.get(alarmId));
    adapter.updateResults(alarmExercises);
  }

  @Override
  public void onResume() {
    // Reloaded on every resume so alarms added or edited in NewBaseAlarm show up on return.
    alarmExercises = alarmPreference.getAlarms();
    if (!alarmExercises.isEmpty()) {
      cardEmpty.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      // A new adapter is built here only when onViewCreated found no alarms but some exist now;
      // otherwise the existing adapter gets the fresh list.
      if (adapter == null) {
        adapter = new RecyclerAlarmsAdapter(getContext(), alarmExercises,
            this, new RecyclerAlarmsAdapter.OnDayClickListener() {
          @Override
          public void onDayClick(int dayOfWeek, int index) {
            // Day taps on a switched-off alarm (isActivated() other than 1) only show a toast and
            // change nothing.
            if (alarmExercises.get(index).isActivated() == 1) {
              dayClick(index, dayOfWeek);
            } else {
              Toast.makeText(getContext(), R.string.alarmDisable, Toast.LENGTH_SHORT).show();
            }
          }
        });

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // Swipe left only, with no drag directions; each swipe is delivered to onSwipe.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback =
            new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
      } else {
        adapter.updateResults(alarmExercises);
      }

    }
    if (alarmExercises.size() != 0) {
      adapter.updateResults(alarmExercises);
    } else {
      // No alarms: the empty card is shown in place of the list.
      cardEmpty.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    }
    super.onResume();
  }

  /**
   * With null, opens NewBaseAlarm blank for a new alarm; otherwise passes the alarm's name, time,
   * days, id and repeat as extras so the screen edits that alarm.
   */
  public void createAlarm(AlarmExercise alarmExercise) {
    Calendar calendar = Calendar.getInstance();
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minutes = calendar.get(Calendar.MINUTE);
    if (alarmExercise == null) {
      Intent intent = new Intent(getActivity(), NewBaseAlarm.class);
      startActivity(intent);
    } else {
      Intent intent = new Intent(getActivity(), NewBaseAlarm.class);
      intent.putExtra("name", alarmExercise.getName());
      intent.putExtra("hour", alarmExercise.getHour());
      intent.putExtra("minutes", alarmExercise.getMinutes());
      // Days are sent comma-joined, e.g. [1, 3, 5] becomes "1,3,5"; an empty day list is sent as
      // null.
      intent.putExtra("days", alarmExercise.getDays().isEmpty() ? null : TextUtils.join(",", alarmExercise.getDays()));
      intent.putExtra("id", alarmExercise.getId());
      intent.putExtra("repeat", alarmExercise.getRepeat());
      startActivity(intent);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflate the menu; this adds items to the action bar if it is present.
    inflater.inflate(R.menu.exercise, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Only action_info is handled here; every item, handled or not, still returns the superclass
    // result.
    if (id == R.id.action_info) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle("informacion");
      builder.setMessage("Alarma para ejercicios, pastas y demas");
      builder.setCancelable(false);
      builder.setNegativeButton(getString(R.string.sClose), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });

      builder.show();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    recyclerView = view.findViewById(R.id.recyclerView);
    cardEmpty = view.findViewById(R.id.cardEmptyAlarm);
    // The empty-state card and the floating button both open NewBaseAlarm for a new alarm.
    cardEmpty.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        createAlarm(null);
      }
    });
    fab = view.findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        createAlarm(null);
      }
    });
    // First load of the alarms; onResume runs afterwards, reloads them and reuses any adapter made
    // here.
    alarmExercises = alarmPreference.getAlarms();
    if (alarmExercises.isEmpty()) {
      cardEmpty.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      cardEmpty.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      adapter = new RecyclerAlarmsAdapter(getContext(), alarmExercises,
          this, new RecyclerAlarmsAdapter.OnDayClickListener() {
        @Override
        public void onDayClick(int dayOfWeek, int index) {
          if (alarmExercises.get(index).isActivated() == 1) {
            dayClick(index, dayOfWeek);
          } else {
            Toast.makeText(getContext(), R.string.alarmDisable, Toast.LENGTH_SHORT).show();
          }
        }
      });

      RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
      recyclerView.setLayoutManager(mLayoutManager);
      recyclerView.setAdapter(adapter);

      ItemTouchHelper.SimpleCallback itemTouchHelperCallback =
          new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
      new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }

  }

  /** The days a reminder is scheduled under: its weekdays when weekly, else day 0, as NewBaseAlarm sets it. */
  private List<Integer> scheduledDays(AlarmExercise alarm) {
    return alarm.getRepeat() == 1 ? alarm.getDays() : Collections.singletonList(0);
  }

  /**
   * Schedules every day from scheduledDays when switching on, or cancels each of them when
   * switching off, then stores the new activated state in both stores.
   */
  public void changeStateAlarm(int idAlarm, boolean onOff) {
    int activate = 0;
    if (onOff) {
      for (Integer day : scheduledDays(alarmExercises.get(idAlarm))) {
        alarmExerciseReceiver.setAlarm(getContext(), alarmExercises.get(idAlarm), day, alarmExercises.get(idAlarm).getRepeat());
        // activate becomes 1 only if at least one day was scheduled: a weekly alarm (repeat 1)
        // with an empty day list stays at 0 even when switched on.
        activate = 1;
      }
    } else {
      for (Integer day : scheduledDays(alarmExercises.get(idAlarm))) {
        alarmExerciseReceiver.cancelAlarm(getContext(), alarmExercises.get(idAlarm), day);
      }
    }
    alarmExercises.get(idAlarm).setActivated(activate);
    FirebaseManager.saveAlarm(alarmExercises.get(idAlarm));
    alarmPreference.updateAlarm(alarmExercises.get(idAlarm));
  }

  /**
   * Asks for confirmation before deleting the alarm at list position idAlarm; the dialog cannot be
   * dismissed without choosing a button.
   */
  public void deleteAlarm(int idAlarm) {
    new androidx.appcompat.app.AlertDialog.Builder(getActivity())
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(getResources().getString(R.string.deleteAlarm))
        .setPositiveButton(getResources().getString(R.string.delete),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Every scheduled occurrence is cancelled while the alarm is still in the list to
                // read from.
                for (Integer day : scheduledDays(alarmExercises.get(idAlarm))) {
                  alarmExerciseReceiver.cancelAlarm(getContext(), alarmExercises.get(idAlarm), day);
                }
                // Firebase removes the alarm by its id, while AlarmPreference removes it by its
                // list position.
                FirebaseManager.deleteAlarm(String.valueOf(alarmExercises.get(idAlarm).getId()));
                alarmPreference.deleteAlarm(idAlarm);
                // Reloaded so the remaining alarms take their new positions before the adapter is
                // updated.
                alarmExercises = alarmPreference.getAlarms();
                if (alarmExercises.size() != 0) {
                  adapter.updateResults(alarmExercises);
                } else {
                  cardEmpty.setVisibility(View.VISIBLE);
                  recyclerView.setVisibility(View.GONE);
                }
              }
            })
        .setNegativeButton(getResources().getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Nothing was removed, so the stored list is handed back to the adapter to show
                // the swiped row again.
                alarmExercises = alarmPreference.getAlarms();
                adapter.updateResults(alarmExercises);
              }
            })
        .setCancelable(false)
        .show();
  }

  // Next free id for a new alarm
  private int getRequestID() {
    return alarmPreference.getNextId();
  }

  // Swipe an alarm to delete it
  @Override
  public void onSwipe(RecyclerView.ViewHolder viewHolder, int direction, int position) {
    if (viewHolder instanceof RecyclerAlarmsAdapter.RecyclerAlarmViewHolder) {
      // The adapter position is the index into alarmExercises; nothing is removed until the dialog
      // in deleteAlarm is confirmed.
      int idAlarm = viewHolder.getAdapterPosition();
      deleteAlarm(idAlarm);
    }

  }
}

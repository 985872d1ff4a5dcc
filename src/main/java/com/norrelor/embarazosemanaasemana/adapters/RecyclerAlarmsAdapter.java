/*
 * Binds Alarm records to rows showing the name, a repeat label, a 12-hour time, an active switch
 * and seven weekday labels colored by the alarm's day list. Row actions go back to AlarmFragment:
 * the switch calls changeStateAlarm, tapping the row, name or time calls createAlarm, and the
 * delete icon calls deleteAlarm. Day taps go to the OnDayClickListener instead. Every listener
 * reads the holder's adapter position at click time rather than the position it was bound with.
 * The list is shared with the caller; updateResults swaps it and clear only posts notifications,
 * both on the main-thread executor.
 */
package com.norrelor.embarazosemanaasemana.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.objects.Alarm;
import com.norrelor.embarazosemanaasemana.fragments.AlarmFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RecyclerAlarmsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller and replaced wholesale by updateResults; restoreItem inserts into it.
     */
    private List<Alarm> items;
    private final OnDayClickListener listenerDay;
    private Context context;
    /**
     * Receives every row action except day taps, which go to listenerDay.
     */
    private AlarmFragment frg;

    public RecyclerAlarmsAdapter(Context context, List<Alarm> items, AlarmFragment frg, OnDayClickListener listenerDay) {
        this.context = context;
        this.items = items;
        this.listenerDay = listenerDay;
        this.frg = frg;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the item's layout parameters
        // apply and RecyclerView attaches the view itself.
        View v = LayoutInflater.from(context).inflate(
                R.layout.new_item_alarm, parent, false);

        return new RecyclerAlarmViewHolder(context, v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((RecyclerAlarmViewHolder) holder).bind(items, position, frg, listenerDay);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only forwards the position to the fragment; this method neither edits items nor notifies.
     */
    public void removeItem(int position) {
        frg.deleteAlarm(position);
    }

    public void clear() {

        // The size is read now so the removed range matches the count at call time, even if items
        // changes before the posted task runs.
        int size = items.size();

        // items is not emptied here; only the notifications are posted.
        AppExecutors.getInstance().mainThread().execute(() -> {

            notifyItemRangeRemoved(0, size);

            // The full refresh is posted as a further main-thread task, so it runs after the
            // range-removal notification.
            AppExecutors.getInstance().mainThread().execute(this::notifyDataSetChanged);


        });
    }

    /**
     * position must lie in 0..size or List.add throws IndexOutOfBoundsException;
     * notifyItemInserted animates only that row.
     */
    public void restoreItem(Alarm item, int position) {
        items.add(position, item);
        // notify item added by position
        notifyItemInserted(position);
    }

    /**
     * The list reference is replaced, then a full refresh is posted.
     */
    public void updateResults(List<Alarm> results) {
        // The new list is used as is, not copied, so later changes the caller makes to it show up
        // on the next bind.
        items = results;

        AppExecutors.getInstance().mainThread().execute(this::notifyDataSetChanged);
    }


    /**
     * dayPosition runs from 0 for the Sunday label to 6 for Saturday; position is the row's
     * current adapter position.
     */
    public interface OnDayClickListener {
        void onDayClick(int dayPosition, int position);
    }

    public class RecyclerAlarmViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvTime;
        TextView tvSunday, tvMonday, tvTuesday, tvWednesday, tvThursday, tvFriday, tvSaturday;
        LinearLayout imgEdit, lytDays;
        ImageView tvDelete;
        Switch switchActivated;
        TextView repeat;
        Boolean active;
        Context context;

        /**
         * Holds the 1 or 0 written back into the alarm after a switch click.
         */
        int activeB = 0;

        /**
         * Public because RecyclerItemTouchHelper moves this layout as the swipe foreground.
         */
        public RelativeLayout layoutABorrar;
        RelativeLayout layoutAlarm;

        public RecyclerAlarmViewHolder(Context context, View v) {
            super(v);
            this.context = context;

            v.setClickable(true);

            tvName = v.findViewById(R.id.tvName);
            tvTime = v.findViewById(R.id.tvTime);
            tvDelete = v.findViewById(R.id.tvDelete);
            switchActivated = v.findViewById(R.id.switchActivated);
            tvSunday = v.findViewById(R.id.tvSunday);
            tvMonday = v.findViewById(R.id.tvMonday);
            tvTuesday = v.findViewById(R.id.tvTuesday);
            tvWednesday = v.findViewById(R.id.tvWednesday);
            tvThursday = v.findViewById(R.id.tvThursday);
            tvFriday = v.findViewById(R.id.tvFriday);
            tvSaturday = v.findViewById(R.id.tvSaturday);
            lytDays = v.findViewById(R.id.lytDays);
            imgEdit = v.findViewById(R.id.imgEdit);
            repeat = v.findViewById(R.id.repeat);
            layoutABorrar = v.findViewById(R.id.layoutABorrar);
            layoutAlarm = v.findViewById(R.id.alarmView);
        }

        public void bind(final List<Alarm> items, final int position, AlarmFragment frg, OnDayClickListener listenerDay) {
            Alarm item = items.get(position);

            tvName.setText(item.getName());
            // Repeat value 3 gives the monthly label and 2 the two-week label, both hiding the day
            // labels; any other value gives the weekly label and shows them.
            if (items.get(position).getRepeat() == 3) {
                repeat.setText(context.getString(R.string.alarm_repeat_month));
                lytDays.setVisibility(View.GONE);
            } else if (items.get(position).getRepeat() == 2) {
                repeat.setText(context.getString(R.string.alarm_repeat_two_weeks));
                lytDays.setVisibility(View.GONE);
            } else {
                repeat.setText(context.getString(R.string.alarm_repeat_week));
                lytDays.setVisibility(View.VISIBLE);
            }

            Calendar cal = Calendar.getInstance();
            // The date fields are arbitrary because the format below prints only hour, minute and
            // AM/PM; hour 14 and minutes 5 print as 02:05 plus the locale's PM marker.
            cal.set(1, 2, 5, item.getHour(), item.getMinutes());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            String alarmDateString = simpleDateFormat.format(cal.getTime());
            tvTime.setText(alarmDateString);

            // Only the value 1 counts as active; any other value leaves the switch unchecked.
            if (item.getActive() == 1) {
                active = true;
            } else {
                active = false;
            }

            switchActivated.setChecked(active);

            // A click listener is used rather than a checked-change listener, so the setChecked
            // call during bind does not report a change to the fragment.
            switchActivated.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The fragment is told first, then the in-memory alarm takes 1 or 0 so a later
                // rebind shows the new state.
                frg.changeStateAlarm(pos, switchActivated.isChecked());
                if (switchActivated.isChecked()) {
                    activeB = 1;
                } else {
                    activeB = 0;
                }

                items.get(pos).setActive(activeB);
            });


            // days is a comma-separated list of day indices; "1,3,5" colors Monday, Wednesday and
            // Friday with the accent and the other four gray. The entries "null" and empty are
            // skipped, while any other non-numeric entry makes Integer.valueOf throw
            // NumberFormatException.
            if (item.getDays() != null) {

                for (int i = 0; i < 7; i++) {
                    boolean found = false;
                    for (String eachday : item.getDays().split(",")) {
                        if (!eachday.equals("null") && !eachday.equals("")) {
                            if (i == Integer.valueOf(eachday)) {
                                found = true;
                                break;
                            }
                        }
                    }

                    drawDay(i, found);
                }
            }


            // The row, its name and its time open the editor for the row's current position.
            View.OnClickListener edit = v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    frg.createAlarm(items.get(pos));
                }
            };
            layoutAlarm.setOnClickListener(edit);
            tvName.setOnClickListener(edit);

            tvDelete.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    removeItem(pos);
                }
            });

            tvTime.setOnClickListener(edit);


            // Each day label reports its fixed index with the row's current position.
            tvSunday.setOnClickListener(v -> onDayClick(0));
            tvMonday.setOnClickListener(v -> onDayClick(1));
            tvTuesday.setOnClickListener(v -> onDayClick(2));
            tvWednesday.setOnClickListener(v -> onDayClick(3));
            tvThursday.setOnClickListener(v -> onDayClick(4));
            tvFriday.setOnClickListener(v -> onDayClick(5));
            tvSaturday.setOnClickListener(v -> onDayClick(6));


        }

        private void onDayClick(int day) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listenerDay.onDayClick(day, pos);
            }
        }

        /**
         * number 0 is Sunday through 6 for Saturday, and any other value changes nothing. The
         * accent color is looked up by resource name on each call; days that are off are gray.
         */
        public void drawDay(int number, boolean on) {
            switch (number) {
                case 0:
                    if (on) {
                        tvSunday.setTextColor(context.getResources().getColor
                                (context.getResources().getIdentifier("colorAccent", "color", context.getPackageName())));
                    } else {
                        tvSunday.setTextColor(Color.GRAY);

                    }
                    break;
                case 1:
                    if (on) {
                        tvMonday.setTextColor(context.getResources().getColor
                                (context.getResources().getIdentifier("colorAccent", "color", context.getPackageName())));
                    } else {
                        tvMonday.setTextColor(Color.GRAY);
                    }
                    break;
                case 2:
                    if (on) {
                        tvTuesday.setTextColor(context.getResources().getColor
                                (context.getResources().getIdentifier("colorAccent", "color", context.getPackageName())));
                    } else {
                        tvTuesday.setTextColor(Color.GRAY);
                    }
                    break;
                case 3:
                    if (on) {
                        tvWednesday.setTextColor(context.getResources().getColor
                                (context.getResources().getIdentifier("colorAccent", "color", context.getPackageName())));


                    } else {
                        tvWednesday.setTextColor(Color.GRAY);
                    }
                    break;
                case 4:
                    if (on) {
                        tvThursday.setTextColor(context.getResources().getColor
                                (context.getResources().getIdentifier("colorAccent", "color", context.getPackageName())));
                    } else {
                        tvThursday.setTextColor(Color.GRAY);
                    }
                    break;
                case 5:
                    if (on) {
                        tvFriday.setTextColor(context.getResources().getColor
                                (context.getResources().getIdentifier("colorAccent", "color", context.getPackageName())));
                    } else {
                        tvFriday.setTextColor(Color.GRAY);
                    }
                    break;
                case 6:
                    if (on) {
                        tvSaturday.setTextColor(context.getResources().getColor
                                (context.getResources().getIdentifier("colorAccent", "color", context.getPackageName())));
                    } else {
                        tvSaturday.setTextColor(Color.GRAY);
                    }
                    break;
            }
        }

    }

}

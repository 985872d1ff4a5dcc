/*
 * Shows a list of alarm exercises in a RecyclerView and sends the user's actions back to an
 * AlarmFragment. The adapter keeps the caller's list by reference, and each bind fills one row
 * from one entry: name, repeat label, 12-hour time, on/off switch and weekday colors. Taps on the
 * name or time open the alarm through the fragment, and delete and switch changes reach it by row
 * position. Weekday taps go to the OnDayClickListener, and restoreItem and updateResults change
 * the list later and notify the view.
 */
package com.fentaza.exercises.adapter;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaza.exercises.fragments.AlarmFragment;
import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.fentaza_exercises_lib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RecyclerAlarmsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private AlarmFragment frg;
    /**
     * Same list object the caller passed in, so inserts made here through restoreItem are seen by
     * the caller too; updateResults swaps it for another list.
     */
    private ArrayList<AlarmExercise> items;
    private final OnDayClickListener listenerDay;

    public RecyclerAlarmsAdapter(Context context, ArrayList<AlarmExercise> items, AlarmFragment frg, OnDayClickListener listenerDay) {
        this.context = context;
        this.items = items;
        this.listenerDay = listenerDay;
        this.frg = frg;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.new_item_alarm, parent, false);
        // The holder keeps the adapter's context to resolve strings and colors while binding.
        return new RecyclerAlarmViewHolder(context,v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((RecyclerAlarmViewHolder) holder).bind(items,position,frg,listenerDay);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner, not static, so its delete listener can call the outer adapter's removeItem.
     */
    public class RecyclerAlarmViewHolder extends RecyclerView.ViewHolder{

        Context context;

        /**
         * Public because RecyclerItemTouchHelper reads it to slide only this layer during a swipe.
         */
        public RelativeLayout layoutABorrar;

        TextView tvName;
        TextView tvTime;
        ImageView tvDelete;
        /**
         * Only holds the switch state computed during bind; a value of 1 from isActivated maps to
         * true and any other value to false.
         */
        Boolean active;
        /**
         * Scratch value the switch listener writes before storing it in the alarm, 1 for on and 0
         * for off.
         */
        int activeB = 0;
        Switch switchActivated;
        TextView tvSunday;
        TextView tvMonday;
        TextView tvTuesday;
        TextView tvWednesday;
        TextView tvThursday;
        TextView tvFriday;
        TextView tvSaturday;
        LinearLayout lytDays;
        LinearLayout imgEdit;
        TextView repeat;

        public RecyclerAlarmViewHolder(Context context,View itemView) {
            super(itemView);

            this.context = context;
            itemView.setClickable(true);

            tvName = itemView.findViewById(R.id.tvName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDelete = itemView.findViewById(R.id.tvDelete);
            switchActivated = itemView.findViewById(R.id.switchActivated);
            tvSunday = itemView.findViewById(R.id.tvSunday);
            tvMonday = itemView.findViewById(R.id.tvMonday);
            tvTuesday = itemView.findViewById(R.id.tvTuesday);
            tvWednesday = itemView.findViewById(R.id.tvWednesday);
            tvThursday = itemView.findViewById(R.id.tvThursday);
            tvFriday = itemView.findViewById(R.id.tvFriday);
            tvSaturday = itemView.findViewById(R.id.tvSaturday);
            lytDays = itemView.findViewById(R.id.lytDays);
            imgEdit = itemView.findViewById(R.id.imgEdit);
            repeat = itemView.findViewById(R.id.repeat);

            //Layout para detección de borrado
            layoutABorrar = itemView.findViewById(R.id.layoutABorrar);

        }

        /**
         * Fills one row and wires its listeners. Every listener looks the alarm up at click time by
         * the row's position in the latest layout, so a row that an insert moved acts on the alarm
         * it shows.
         */
        public void bind(final ArrayList<AlarmExercise> alarmExercises, final int position,final AlarmFragment frg, final OnDayClickListener onDayClickListener) {

            //Titulo de la alarma
            tvName.setText(alarmExercises.get(position).getName());

            // Repeat 3 shows the monthly label and 2 the two-week label, and both hide the weekday
            // row; any other value, such as 0 or 1, shows the weekly label and the row.
            if (alarmExercises.get(position).getRepeat() == 3){
                repeat.setText(context.getString(R.string.alarm_repeat_month));
                lytDays.setVisibility(View.GONE);
            } else if (alarmExercises.get(position).getRepeat() == 2){
                repeat.setText(context.getString(R.string.alarm_repeat_two_weeks));
                lytDays.setVisibility(View.GONE);
            } else {
                repeat.setText(context.getString(R.string.alarm_repeat_week));
                lytDays.setVisibility(View.VISIBLE);
            }

            //Formatear la hora
            Calendar calendar = Calendar.getInstance();
            // Only hour and minutes reach the text, because the pattern prints just those and the
            // AM/PM marker; for example, hour 14 and minutes 5 give "02:05 PM" in an English
            // locale.
            calendar.set(Calendar.YEAR,2,5,alarmExercises.get(position).getHour(),alarmExercises.get(position).getMinutes());
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            String hora = format.format(calendar.getTime());
            tvTime.setText(hora);

            if (alarmExercises.get(position).isActivated() == 1){
                active = true;
            } else {
                active = false;
            }
            // The previous alarm's listener is taken off first, so showing this alarm's state
            // does not switch that one.
            switchActivated.setOnCheckedChangeListener(null);
            switchActivated.setChecked(active);
            // On a toggle the fragment is told first with the current layout position, then the
            // list entry is set to 1 or 0 so a later rebind shows the same state.
            switchActivated.setOnCheckedChangeListener((compoundButton, b) -> {
                frg.changeStateAlarm(getLayoutPosition(), b);
                if (b) {
                    activeB = 1;
                } else {
                    activeB = 0;
                }
                alarmExercises.get(getLayoutPosition()).setActivated(activeB);
            });

            // Days 0 to 6 run Sunday to Saturday, matching drawDay. For days {1, 3}, Monday and
            // Wednesday get the accent color and the other five turn gray. Values outside 0 to 6
            // never match, and duplicates change nothing.
            for (int i = 0; i < 7; i++){
                boolean semana = false;
                for (int dia : alarmExercises.get(position).getDays()) {
                    if (i == dia) {
                        semana = true;
                        break;
                    }
                }
                drawDay(i, semana);
            }

            // The name and the time both open this alarm through the fragment, and the entry is
            // looked up when the tap happens.
            tvName.setOnClickListener(view -> frg.createAlarm(alarmExercises.get(getLayoutPosition())));

            // Deletion is left to the fragment through removeItem; nothing here removes the entry
            // from the list.
            tvDelete.setOnClickListener(view -> removeItem(getLayoutPosition()));

            tvTime.setOnClickListener(view -> frg.createAlarm(alarmExercises.get(getLayoutPosition())));

            //Días de la semana
            tvSunday.setOnClickListener(view -> onDayClickListener.onDayClick(0, getLayoutPosition()));
            // Each label sends its fixed day index, 0 for Sunday through 6 for Saturday, with the
            // row's position at tap time.
            tvMonday.setOnClickListener(view -> onDayClickListener.onDayClick(1, getLayoutPosition()));
            tvTuesday.setOnClickListener(view -> onDayClickListener.onDayClick(2, getLayoutPosition()));
            tvWednesday.setOnClickListener(view -> onDayClickListener.onDayClick(3, getLayoutPosition()));
            tvThursday.setOnClickListener(view -> onDayClickListener.onDayClick(4, getLayoutPosition()));
            tvFriday.setOnClickListener(view -> onDayClickListener.onDayClick(5, getLayoutPosition()));
            tvSaturday.setOnClickListener(view -> onDayClickListener.onDayClick(6, getLayoutPosition()));

        }

        /**
         * Colors one weekday label: accent when highlighted, gray otherwise. The accent is looked
         * up by the name "colorAccent" in the app package's color resources on every call. A day
         * outside 0 to 6 matches no case and changes nothing.
         */
        public void drawDay(int day, boolean resaltado){
            switch (day){
                case 0:
                    if (resaltado){
                        tvSunday.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("colorAccent", "color",context.getPackageName())));
                    } else {
                        tvSunday.setTextColor(Color.GRAY);
                    }
                    break;
                case 1:
                    if (resaltado){
                        tvMonday.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("colorAccent", "color",context.getPackageName())));
                    } else {
                        tvMonday.setTextColor(Color.GRAY);
                    }
                    break;
                case 2:
                    if (resaltado){
                        tvTuesday.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("colorAccent", "color",context.getPackageName())));
                    } else {
                        tvTuesday.setTextColor(Color.GRAY);
                    }
                    break;
                case 3:
                    if (resaltado){
                        tvWednesday.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("colorAccent", "color",context.getPackageName())));
                    } else {
                        tvWednesday.setTextColor(Color.GRAY);
                    }
                    break;
                case 4:
                    if (resaltado){
                        tvThursday.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("colorAccent", "color",context.getPackageName())));
                    } else {
                        tvThursday.setTextColor(Color.GRAY);
                    }
                    break;
                case 5:
                    if (resaltado){
                        tvFriday.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("colorAccent", "color",context.getPackageName())));
                    } else {
                        tvFriday.setTextColor(Color.GRAY);
                    }
                    break;
                case 6:
                    if (resaltado){
                        tvSaturday.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("colorAccent", "color",context.getPackageName())));
                    } else {
                        tvSaturday.setTextColor(Color.GRAY);
                    }
                    break;
            }
        }

    }

    /**
     * Only hands the position to the fragment; neither items nor the view is changed or notified
     * here.
     */
    public void removeItem(int position) {
        frg.deleteAlarm(position);
    }

    /**
     * Puts the alarm back at the given index and notifies only that insertion, so the rows below
     * shift down; position must be between 0 and the list size, or add throws
     * IndexOutOfBoundsException.
     */
    public void restoreItem(AlarmExercise item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Replaces the list reference and rebinds every row; later restoreItem calls insert into this
     * new list.
     */
    public void updateResults(ArrayList<AlarmExercise> arrayList) {
        this.items = arrayList;
        notifyDataSetChanged();
    }

    /**
     * day runs 0 (Sunday) to 6 (Saturday), and position is the row's layout position when the tap
     * happens.
     */
    public interface OnDayClickListener{
        void onDayClick(int day, int position);
    }

}

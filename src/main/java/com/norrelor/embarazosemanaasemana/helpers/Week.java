/*
 * A custom LinearLayout that inflates a single-number item layout and shows one week number. It
 * can mark itself as the selected or the current week by swapping its background. WeekCalendar
 * creates one of these per week in its range.
 */
package com.norrelor.embarazosemanaasemana.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrelor.embarazosemanaasemana.R;

public class Week extends LinearLayout{

    LayoutInflater mLayoutInflater;
    TextView mWeek;
    Context mContext;

    public Week(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Nothing has been inflated yet at this point, and init() looks up mWeek again after
        // inflating.
        mWeek = (TextView) findViewById(R.id.week);
        init();
    }


    public Week(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Both constructors call this, so mWeek is always looked up after the layout is attached to
     * this view.
     */
    private void init(){
        mLayoutInflater.inflate(R.layout.custom_item_week_calendar, this);
        mWeek = (TextView) findViewById(R.id.week);
    }

    /**
     * The number is shown as plain text, for example 12 as "12".
     */
    public void setWeek(int week){
        mWeek.setText(String.valueOf(week));
    }

    public void selectedWeek(){
        mWeek.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.round_week_selected));
    }

    /**
     * This is what WeekCalendar calls on the week that matches its current week.
     */
    public void currentWeek(){
        mWeek.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.round_week_current));
    }
}

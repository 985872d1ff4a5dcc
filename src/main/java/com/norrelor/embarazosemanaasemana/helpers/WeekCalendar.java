/*
 * A horizontally scrolling strip of Week views built from a start and end week number.
 * setCurrentWeek stores which week to highlight. setRange then rebuilds the strip and scrolls
 * toward that week, so setCurrentWeek must come first for the highlight to appear.
 */
package com.norrelor.embarazosemanaasemana.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.norrelor.embarazosemanaasemana.R;

public class WeekCalendar extends LinearLayout{

    LayoutInflater mLayoutInflater;
    HorizontalScrollView mScroll;
    Context mContext;
    LinearLayout mWrapperWeeks;
    /**
     * Stays 0 until setCurrentWeek is called, so week 0 is highlighted if it falls in the range.
     */
    int mCurrentWeek = 0;
    int[] mRange;

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        init();
    }

    public WeekCalendar(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        init();
    }

    private void init(){
        mLayoutInflater.inflate(R.layout.custom_week_layout, this);
        mScroll = (HorizontalScrollView) findViewById(R.id.horizontalScroll);
        mWrapperWeeks = (LinearLayout) findViewById(R.id.wrapperWeeks);
    }

    /**
     * Takes effect only on the next setRange call, since existing children are not restyled.
     */
    public void setCurrentWeek(int week){
        mCurrentWeek = week;
    }



    public void setRange(int start, int end){

        Week week;
        // Clearing first means repeated calls replace the strip instead of adding to it.
        mWrapperWeeks.removeAllViews();

        // Both ends are included: for example, start 1 and end 40 add 40 week views.
        for(int i=start; i<=end; i++){
            week = new Week(mContext);
            week.setWeek(i);

            if( mCurrentWeek == i ){
                week.currentWeek();
            }

            mWrapperWeeks.addView(week);
        }

        // Scrolls only when the current week is inside the range, moving by 50 plus the week
        // number in pixels, for example 70 for week 20.
        if(mCurrentWeek >= start && mCurrentWeek <= end){
            mScroll.scrollTo(50+mCurrentWeek, 0);
        }
    }

}

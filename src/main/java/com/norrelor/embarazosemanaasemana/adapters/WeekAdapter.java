/*
 * Shows one numbered circle per WeekView in a RecyclerView and styles each row as the tapped row,
 * the current week, or neither. The adapter holds the selected position and the current week, and
 * the view holders read both when they bind a row. A tap stores the holder's position as the
 * selection and rebinds every row, so only one row shows as checked. It then passes the click to
 * the listener given to setOnItemClickListener.
 */
package com.norrelor.embarazosemanaasemana.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.models.weeks.WeekView;

import java.util.List;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.CustomViewHolder> {
    private static final String TAG = "WeekAdapter";
    
    private List<WeekView> feedItemList;
    private Context mContext;
    /**
     * One-based week number; the row at index currentWeek - 1 gets the current-week style.
     */
    private int currentWeek;
    /**
     * Adapter position of the tapped row; -1 means no row is selected, so no radio button is
     * checked.
     */
    private int mSelectedItem = -1;
    private AdapterView.OnItemClickListener onItemClickListener;
    
    public WeekAdapter(Context context, List<WeekView> feedItemList, int currentWeek) {
        this.currentWeek = 1;
        this.feedItemList = feedItemList;
        this.mContext = context;
        // Only weeks 2 to 40 are kept. Any other value, such as 0 or 41, leaves the default of 1,
        // so the first row is marked as current.
        if (currentWeek >= 2 && currentWeek <= 40) {
            this.currentWeek = currentWeek;
        }
    }
    
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_item_week_calendar, null);
        return new CustomViewHolder(view, this);
    }
    
    @Override
    public void onBindViewHolder(final CustomViewHolder customView, final int i) {
        WeekView feedItem = this.feedItemList.get(i);
        // Sets the base style for the row; setWeekToView below puts the selected style over it
        // when this position is the tapped one.
        if (this.currentWeek - 1 == i) {
            customView.week.setBackgroundDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.round_week_current));
            customView.week.setTextColor(ContextCompat.getColor(this.mContext, R.color.textColorPrimary));
        } else {
            customView.week.setBackgroundDrawable(ContextCompat.getDrawable(this.mContext ,R.drawable.round_week_unselected));
            customView.week.setTextColor(ContextCompat.getColor(this.mContext, R.color.textColorPrimary));
        }
        // A failure while filling the row is logged and swallowed, so the row keeps the style set
        // above.
        try {
            customView.setWeekToView(feedItem, i);
        } catch (Exception e) {
            Log.e(TAG, "Error paint view!");
        }
    }
    
    @Override
    public int getItemCount() {
        return this.feedItemList.size();
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    
    /**
     * Called by a holder after it records the selection. It passes null as the parent view and the
     * holder's current adapter position, and does nothing when no listener is set.
     */
    public void onItemHolderClick(CustomViewHolder customViewHolder) {
        if (this.onItemClickListener != null) {
            this.onItemClickListener.onItemClick(null, customViewHolder.itemView,
                    customViewHolder.getAdapterPosition(), customViewHolder.getItemId());
        }
    }
    
    /**
     * Holds the week label and radio button of one row. As an inner class it reads and writes the
     * adapter's selection, current week and context directly.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView week;
        RadioButton radio;
        private WeekAdapter mAdapter;
        
        public CustomViewHolder(View view, WeekAdapter adapter) {
            super(view);
            mAdapter = adapter;
            this.week = (TextView) view.findViewById(R.id.week);
            this.radio = (RadioButton) view.findViewById(R.id.radio);
            
            view.setOnClickListener(this);
            // The label gets the same listener as the row, so tapping the number also selects the
            // row.
            week.setOnClickListener(this);
        }
        
        public void setWeekToView(WeekView weekView, int position) throws Exception {
            // The selected style takes priority over the current-week style: if the current week
            // is also the tapped row, it shows white text on the selected background.
            if (position == mSelectedItem) {
                this.radio.setChecked(true);
                this.week.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.round_week_selected));
                this.week.setTextColor(Color.WHITE);
            } else {
                this.radio.setChecked(false);
                if (currentWeek - 1 == position) {
                    this.week.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.round_week_current));
                    this.week.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimary));
                } else {
                    this.week.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.round_week_unselected));
                    this.week.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimary));
                }
            }
            this.radio.setChecked(position == mSelectedItem);
            this.week.setText(String.valueOf(weekView.getWeek()));
        }
        
        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 when the holder is not bound to a position, and that
            // clears the selection.
            mSelectedItem = this.getAdapterPosition();
            // Every row is rebound, not only the old and new ones, so the row that was selected
            // before loses its checked state.
            notifyItemRangeChanged(0, feedItemList.size());
            mAdapter.onItemHolderClick(CustomViewHolder.this);
        }
    }
}

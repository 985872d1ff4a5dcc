/*
 * Lists the names of InfoEmbarazo items from an Object array, and a tap opens a detail screen with
 * the item's name and description as the "title" and "description" extras. The type given at
 * construction is reported as the view type of every row, so one adapter shows one category. Type
 * 1 opens BirthDetailActivity, 2 CareDetailActivity, 3 TipsDetailActivity and 4
 * WarningDetailActivity. The context must be a BaseActivityAdMob, because the constructor casts it
 * and all detail screens are started from it.
 */
package com.norrelor.embarazosemanaasemana.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivityAdMob;

import com.fentaza.exercises.models.InfoEmbarazo;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.birth.BirthDetailActivity;
import com.norrelor.embarazosemanaasemana.activities.cares.CareDetailActivity;
import com.norrelor.embarazosemanaasemana.activities.tips.TipsDetailActivity;
import com.norrelor.embarazosemanaasemana.activities.warnings.WarningDetailActivity;

public class TitlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * For types 1 to 4 every element must be an InfoEmbarazo, or the cast during bind throws
     * ClassCastException.
     */
    private Object[] feedItemList;

    private BaseActivityAdMob mContext;
    private int type;

    public TitlesAdapter(Context context, Object[] feedItemList, int type) {
        this.feedItemList = feedItemList;
        // A context that is not a BaseActivityAdMob throws ClassCastException here, at
        // construction rather than at the first tap.
        mContext = (BaseActivityAdMob) context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_item_titles, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new TitleViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;

        // getItemViewType returns the fixed type for every position; a type outside 1 to 4 leaves
        // the row with no title or click listener set.
        switch (getItemViewType(i)) {

            case 1:

                InfoEmbarazo birth = (InfoEmbarazo) feedItemList[i];

                titleViewHolder.setTitle(birth.getName());
                // The lambda captures this row's item, so the extras come from the item bound here
                // even if the holder is reused later.
                titleViewHolder.setOnClickListener(view -> {
                    mContext.startActivity(new Intent(mContext, BirthDetailActivity.class)
                            .putExtra("title", birth.getName())
                            .putExtra("description", birth.getDescription()));
                });

                break;
            case 2:
                InfoEmbarazo care = (InfoEmbarazo) feedItemList[i];

                titleViewHolder.setTitle(care.getName());
                titleViewHolder.setOnClickListener(view -> {
                    mContext.startActivity(new Intent(mContext, CareDetailActivity.class)
                            .putExtra("title", care.getName())
                            .putExtra("description", care.getDescription()));
                });

                break;
            case 3:

                InfoEmbarazo tips = (InfoEmbarazo) feedItemList[i];

                titleViewHolder.setTitle(tips.getName());
                titleViewHolder.setOnClickListener(view -> {
                    mContext.startActivity(new Intent(mContext, TipsDetailActivity.class)
                            .putExtra("title", tips.getName())
                            .putExtra("description", tips.getDescription()));
                });

                break;
            case 4:
                InfoEmbarazo warning = (InfoEmbarazo) feedItemList[i];

                titleViewHolder.setTitle(warning.getName());
                // This anonymous listener behaves like the lambdas of the other cases.
                titleViewHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.startActivity(new Intent(mContext, WarningDetailActivity.class)
                                .putExtra("title", warning.getName())
                                .putExtra("description", warning.getDescription()));
                    }
                });

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The position is ignored, so every row shares one view type and one holder pool.
        return type;
    }

    @Override
    public int getItemCount() {
        return feedItemList.length;
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole item view is kept so setOnClickListener makes the entire row clickable, not
         * only the title.
         */
        View view;
        TextView title;

        public TitleViewHolder(View view) {
            super(view);
            this.view = view;
            title = view.findViewById(R.id.title);

        }

        public void setTitle(String text) {

            title.setText(text);

        }

        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }
    }
}

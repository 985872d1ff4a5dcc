/*
 * Feeds a RecyclerView from a mixed list in which each String becomes an HTML-formatted text row
 * and every other item is treated as an Admob entry that loads a native ad into its row.
 * getItemViewType picks the row kind from the item's runtime type. onCreateViewHolder and
 * onBindViewHolder must agree with it: type 1 gets a text holder and anything else a publicity
 * holder.
 */
package com.norrelor.embarazosemanaasemana.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivityAdMob;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.models.Admob;

import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> feedItemList;
    /**
     * The constructor casts the given Context, so callers must pass a BaseActivityAdMob; the
     * publicity holder uses it to load ads.
     */
    private BaseActivityAdMob mContext;
    public ContentAdapter(Context context, List<Object> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = (BaseActivityAdMob) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;

        switch (viewType) {
            case 1:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.custom_item_content_text, null);
                return new ContentViewHolder(v);
            // Any type other than 1, which in practice is 2, inflates the ad layout.
            default:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.custom_item_content_publicity, null);
                return new PublicityViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder customViewHolder, int i) {
        int viewType = getItemViewType(i);

        switch (viewType) {
            case 1:
                String title = (String) feedItemList.get(i);
                ContentViewHolder contentViewHolder = ((ContentViewHolder) customViewHolder);
                contentViewHolder.setTitle(title);
                break;
            // Main Publicidad
            case 2:
                // Non-String items must be Admob instances, or this cast throws.
                Admob admobInter = (Admob) feedItemList.get(i);
                PublicityViewHolder publicityViewHolder = ((PublicityViewHolder) customViewHolder);
                publicityViewHolder.setAdmob(admobInter);
                break;
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Type 1 for String items and 2 for everything else, including null.
        Object object = feedItemList.get(position);
        if (object instanceof String) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView section;

        public ContentViewHolder(View v) {
            super(v);
            view = v;
            section = (TextView) v.findViewById(R.id.section);
        }
        public void setTitle(String title) {
            // Text arrives as HTML markup and is rendered with Html.fromHtml, so tags such as bold
            // and font colour show as styling.
            section.setText(Html.fromHtml(title));
        }
    }

    class PublicityViewHolder extends RecyclerView.ViewHolder {
        View view;
        LinearLayout adModView;
        public PublicityViewHolder(View v) {
            super(v);
            view = v;
            adModView = (LinearLayout) v.findViewById(R.id.adModView);
        }

        public void setAdmob(Admob admob) {
            // Width and height are narrowed to int with a cast before the ad is requested.
            mContext.loadAdNative(adModView, admob.getKey(), (int)admob.getWidth(), (int)admob.getHeight());
        }

    }
}

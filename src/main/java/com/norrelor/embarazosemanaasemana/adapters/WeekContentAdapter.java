/*
 * Renders a mixed list of week content in a RecyclerView: plain or HTML text sections, native ad
 * slots, and a week header with an image, size figures and a description. getItemViewType maps
 * each item's class to a type number, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the item back and hands it to its holder. Ad loading and resource lookups
 * go through the hosting BaseActivityAdMob, so the adapter must be built with that activity as its
 * context.
 */
package com.norrelor.embarazosemanaasemana.adapters;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivityAdMob;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.models.Admob;
import com.norrelor.embarazosemanaasemana.models.weeks.Header;

import java.util.List;

public class WeekContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> feedItemList;
    private BaseActivityAdMob mContext;
    
    public WeekContentAdapter(Context context, List<Object> feedItemList) {
        this.feedItemList = feedItemList;
        // This cast throws ClassCastException if the context is not a BaseActivityAdMob; the
        // holders need it for ads and resources.
        this.mContext = (BaseActivityAdMob) context;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 1:
                View content = LayoutInflater.from(parent.getContext())
                                             .inflate(R.layout.custom_item_content_text, null);
                return new ContentViewHolder(content);
            case 2:
                View publicity = LayoutInflater.from(parent.getContext())
                                               .inflate(R.layout.custom_item_content_publicity, null);
                viewHolder = new PublicityViewHolder(publicity);
                return viewHolder;
            
        }
        // Any view type other than 1 or 2 falls through to the header layout.
        View header = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.custom_item_week_image, null);
        viewHolder = new HeaderViewHolder(header);
        return viewHolder;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder customViewHolder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                String title = (String) this.feedItemList.get(position);
                ((ContentViewHolder) customViewHolder).setTitle(title);
                break;
            
            case 2:
                Admob admob = (Admob) this.feedItemList.get(position);
                PublicityViewHolder adMobViewHolder = (PublicityViewHolder) customViewHolder;
                adMobViewHolder.setAdmob(admob);
                break;
            
            case 3:
                // Type 3 covers every item that is neither a String nor an Admob, so such items
                // must be Header or this cast throws.
                Header header = (Header) this.feedItemList.get(position);
                HeaderViewHolder headerCustom = (HeaderViewHolder) customViewHolder;
                headerCustom.setHeader(header);
                break;
        }
    }
    
    /**
     * Type 1 is a String, type 2 is an Admob, and type 3 is everything else. onCreateViewHolder
     * and onBindViewHolder both depend on this same mapping.
     */
    @Override
    public int getItemViewType(int position) {
        if (feedItemList.get(position) instanceof String) {
            return 1;
        } else if (feedItemList.get(position) instanceof Admob) {
            return 2;
        }
        
        return 3; // Header.class
    }
    
    @Override
    public int getItemCount() {
        return this.feedItemList.size();
    }
    
    class PublicityViewHolder extends RecyclerView.ViewHolder {
        View view;
        LinearLayout adModView;
        
        public PublicityViewHolder(View view) {
            super(view);
            this.view = view;
            this.adModView = (LinearLayout) view.findViewById(R.id.adModView);
        }
        
        
        public void setAdmob(Admob admob) {
            // Width and height are truncated to int before they are passed to the activity's
            // native ad loader.
            mContext.loadAdNative(adModView, admob.getKey(), (int) admob.getWidth(), (int) admob.getHeight());
        }
    }
    
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mWeightBaby;
        TextView mMeasureBaby;
        TextView monthPregnant;
        View view;
        private ImageView imgWeek;
        private TextView description;
        
        public HeaderViewHolder(View view) {
            super(view);
            this.view = view;
            this.imgWeek = view.findViewById(R.id.imgWeek);
            this.mWeightBaby = view.findViewById(R.id.pesoWeek);
            this.monthPregnant = view.findViewById(R.id.mesWeek);
            this.mMeasureBaby = view.findViewById(R.id.medidaWeek);
            this.description = view.findViewById(R.id.description);
        }
        
        public void setHeader(Header header) {
            // Looks up the drawable by the name stored in the header; getIdentifier returns 0 when
            // no drawable has that name.
            int idImg = mContext.getResources()
                                .getIdentifier(header.getImage(), "drawable", mContext.getPackageName());
            this.imgWeek.setImageResource(idImg);
            
            description.setText(Html.fromHtml(updatedText(header.getDescription())));
            // An empty weight or measure is shown as a dash instead of a blank field.
            mWeightBaby.setText(header.getWeight().equals("") ? "-" : header.getWeight());
            mMeasureBaby.setText(header.getMeasure().equals("") ? "-" : header.getMeasure());
            monthPregnant.setText(header.getMonth());
        }
        
        /**
         * Turns the stored description into HTML. The parts before and after the first | are
         * joined with a blank line, literal backslash-n sequences become line breaks, and each *
         * becomes a check mark in the accent color. For example, A|B* yields A<br><br>B followed
         * by a colored check mark.
         */
        public String updatedText(String text) {
            // Masking with 0xffffff drops the alpha byte, so only the RGB part goes into the font
            // color; for 0xFFE91E63 the hex written is e91e63.
            @ColorInt int color = ContextCompat.getColor(mContext, R.color.colorAccent) & 0xffffff;
            StringBuilder description = new StringBuilder();
            String[] stringArray = text.split("\\|");
            
            try {
                // With no |, reading index 1 throws after the first part is already appended, so
                // the result is the whole text. Text after a second | is dropped, so A|B|C gives
                // A<br><br>B.
                description.append(stringArray[0])
                           .append("<br><br>")
                           .append(stringArray[1]);
            } catch (IndexOutOfBoundsException e) {
                Log.e("WeekContentAdapter", "NOT EXIST \"|\": -> " + e.getMessage());
            }
            @SuppressWarnings("WrongConstant")
            String finalDescription = description.toString()
                                                 .replace("\\n\\n", "<br><br>")
                                                 .replace("\\n", "<br>")
                                                 .replace("*", "<font color='#" + Integer.toHexString(color) + "'>✔</font>");
            
            return finalDescription;
        }
    }
    
    class ContentViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView section;
        
        public ContentViewHolder(View view) {
            super(view);
            this.view = view;
            this.section = (TextView) view.findViewById(R.id.section);
        }
        
        public void setTitle(String title) {
            // Only titles containing <br> or <b> are parsed as HTML; all others are set as plain
            // text, so any other angle-bracket text shows literally.
            if (title.contains(("<br>")) || title.contains("<b>")) {
                section.setText(Html.fromHtml(title));
            } else {
                section.setText(title);
            }
        }
    }
}

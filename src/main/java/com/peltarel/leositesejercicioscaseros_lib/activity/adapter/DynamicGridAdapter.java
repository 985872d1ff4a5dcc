/*
 * Grid adapter for routine cards in edit mode. Each cell shows a card's image and title with edit
 * and delete icons, and both icons call back into the hosting BaseEditRoutine with the card's id.
 * Every cell slides up into place over a duration that grows slightly with its position.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseEditRoutine;
import com.peltarel.leositesejercicioscaseros_lib.activity.dynamicGrid.BaseDynamicGridAdapter;
import com.fentaza.exercises.objects.CardRoutine;

import java.util.List;

import util.Utils;

public class DynamicGridAdapter extends BaseDynamicGridAdapter {

    private Context context;
    /**
     * Cast unchecked from the constructor argument, so the list must hold only CardRoutine
     * objects.
     */
    private List<CardRoutine> items;
    /**
     * Shared by all cells and overwritten by init on every getView call. The click listeners are
     * attached right after init, so they always land on the icons of the view just built.
     */
    ImageView imgEdit, imgDelete;

    public DynamicGridAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        this.context = context;
        this.items = (List<CardRoutine>)items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is never reused.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.grid_edit, null);
        // The cell height is 210 dp converted to pixels, and the animation lasts position + 150
        // ms; for example, position 0 takes 150 ms and position 5 takes 155 ms.
        configureGridView(v, Utils.convertDpToPixels(210, context), position + 150);
        init(v, (CardRoutine)getItem(position));

        // The host context must be a BaseEditRoutine or the cast fails on click. The item is
        // looked up from the base adapter at click time, not at bind time.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseEditRoutine)context).deleteExercise(((CardRoutine)getItem(position)).getId());
            }
        });

        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseEditRoutine)context).editExercise(((CardRoutine)getItem(position)).getId());
            }
        });
        return v;
    }


    private void init(View v, CardRoutine card) {
        ImageView imgCard = (ImageView) v.findViewById(R.id.imgCardHome);
        imgCard.setAdjustViewBounds(true);
        TextView txtTitleCardHome = (TextView) v.findViewById(R.id.txtTitleCardHome);

        imgCard.setImageDrawable(card.getImgCard());
        txtTitleCardHome.setText(card.getTitle());

        imgEdit = (ImageView) v.findViewById(R.id.imgEdit);
        imgDelete = (ImageView) v.findViewById(R.id.imgDelete);
        ImageView imgAdd = (ImageView) v.findViewById(R.id.imgAdd);
        View separatCard = v.findViewById(R.id.separator);

        separatCard.setVisibility(View.VISIBLE);
        imgEdit.setVisibility(View.VISIBLE);
        imgDelete.setVisibility(View.VISIBLE);
        // Edit mode shows the separator, edit and delete icons and hides the add icon.
        imgAdd.setVisibility(View.GONE);

    }

    public void configureGridView(View v, int height, int delay){
        v.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Moves the view from 200 px below its place up to its final position. fillBefore applies
        // the starting offset before the animation begins.
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 200.0f,
                Animation.ABSOLUTE, 0.0f);
        // Stops any animation still running on the view before starting the new one.
        v.clearAnimation();
        anim.setDuration(delay);
        anim.setFillBefore(true);
        v.startAnimation(anim);
    }

}

/*
 * Adapter for the exercises of a routine being edited, one row each with image, name and edit,
 * delete and drag icons. Pressing down on the drag icon asks the OnStartDragListener to start a
 * drag. Each resulting onItemMove swaps two entries in the list, updates the RecyclerView and
 * tells the hosting BaseEditRoutine to swap them too, which keeps both orders aligned. Edit and
 * delete clicks pass the bound exercise's id to the same host, so the context must be a
 * BaseEditRoutine.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseEditRoutine;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.ItemTouchHelperAdapter;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.ItemTouchHelperViewHolder;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.OnStartDragListener;
import com.fentaza.exercises.models.Ejercicio;

import java.util.Collections;
import java.util.List;

public class EjerciciosEditRutinaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter
{
    /**
     * Held by reference: reorders change the caller's list, and getItems returns this same list.
     */
    private List<Ejercicio> feedItemList;
    private Context mContext;
    private static final String TAG = "EjerEditRutinaAdapter";
    private final OnStartDragListener mDragListener;

    public EjerciciosEditRutinaAdapter(Context context, List<Ejercicio> feedItemList, OnStartDragListener dragListener) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.mDragListener = dragListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EjercicioHolder(LayoutInflater.from(mContext).inflate(R.layout.item_exercise_drag, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof EjercicioHolder)
        {
            // The exercise is captured at bind time. After a move it travels with its holder, so
            // the click listeners keep the right id.
            final Ejercicio exercise = feedItemList.get(position);
            final EjercicioHolder seriesHolder = (EjercicioHolder) holder;

            seriesHolder.setData(exercise.getImg(),exercise.getName());

            seriesHolder.imgDrag.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Only ACTION_DOWN starts the drag, so dragging begins on first touch of the
                    // handle, not after a long press.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                    {
                        mDragListener.onStartDrag(seriesHolder);
                    }
                    // Returning false leaves the touch unconsumed, so the view still handles the
                    // rest of the gesture.
                    return false;
                }
            });

            seriesHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseEditRoutine)mContext).deleteExercise(exercise.getId());
                }
            });

            seriesHolder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseEditRoutine)mContext).editExercise(exercise.getId());
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * Swaps exactly the two given positions. A one-step move, such as from 2 to 3, exchanges
     * entries 2 and 3; a longer move keeps the other items in order only if it arrives as one call
     * per step.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        Log.e(TAG, "ITEM MOVE:    FROM: " + fromPosition + " TO: " + toPosition);

        try
        {
            // Order matters here. The list is changed first, then the adapter is notified, then
            // the host is told. An out-of-range position throws inside the swap, before either
            // notification, and the method returns false.
            Collections.swap(feedItemList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            ((BaseEditRoutine)mContext).swapEjercicio(fromPosition, toPosition);
            return true;

        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // Dismissal only logs, and the item stays in the list.
        Log.e(TAG, "ITEM DISMISS: " + position);
    }


    public class EjercicioHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        View view;
        TextView title;
        ImageView img;
        ImageView imgEdit, imgDelete,imgDrag;

        public EjercicioHolder(View v)
        {
            super(v);
            view = v;
            img = (ImageView)v.findViewById(R.id.imgCardHome);
            title = (TextView) v.findViewById(R.id.txtTitleCardHome);
            imgEdit = (ImageView) v.findViewById(R.id.imgEdit);
            imgDelete = (ImageView) v.findViewById(R.id.imgDelete);
            imgDrag = (ImageView) v.findViewById(R.id.imgDrag);
        }

        /**
         * The image is found by drawable name in this app's package; getIdentifier gives 0 when
         * the name does not exist.
         */
        public void setData(String imgName,String mTitle)
        {
            title.setText(mTitle);
            img.setImageResource(mContext.getResources().getIdentifier(imgName,"drawable",mContext.getPackageName()));
        }

        /**
         * Row-wide click and long-click hooks; the adapter itself attaches its listeners to the
         * icons instead.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            view.setOnClickListener(onClickListener);
        }

        public void setOnLongClickListener(View.OnLongClickListener onClickListener) {
            view.setOnLongClickListener(onClickListener);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while it is selected for dragging; onItemClear resets it to
            // colour 0, which is fully transparent.
            view.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            view.setBackgroundColor(0);
        }
    }

    public List<Ejercicio> getItems(){
        return feedItemList;
    }
}

/*
 * Swipe callback for the alarm list: a swipe is passed to the listener with its direction and the
 * holder's adapter position. Drawing, selection and clearing go to the default ItemTouchHelper UI
 * utility, applied only to the holder's layoutABorrar view, so only that layer moves while the
 * rest of the row stays in place. Every non-null holder is cast to
 * RecyclerAlarmsAdapter.RecyclerAlarmViewHolder, so the helper works only on a list bound to that
 * adapter.
 */
package com.norrelor.embarazosemanaasemana.adapters;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts any move without changing adapter data, so drags reorder nothing.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1), and the listener receives it
        // unchanged.
        listener.onSwipe(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        RelativeLayout foregroundView = ((RecyclerAlarmsAdapter.RecyclerAlarmViewHolder) viewHolder).layoutABorrar;
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        RelativeLayout foregroundView = ((RecyclerAlarmsAdapter.RecyclerAlarmViewHolder) viewHolder).layoutABorrar;

        getDefaultUIUtil().clearView(foregroundView);

    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        RelativeLayout foregroundView = ((RecyclerAlarmsAdapter.RecyclerAlarmViewHolder) viewHolder).layoutABorrar;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // ItemTouchHelper passes a null holder when the gesture returns to idle, so there is
        // nothing to select then.
        if (viewHolder != null) {
            RelativeLayout foregroundView = ((RecyclerAlarmsAdapter.RecyclerAlarmViewHolder) viewHolder).layoutABorrar;
            getDefaultUIUtil().onSelected(foregroundView);
        }

    }

    public interface RecyclerItemTouchHelperListener {
        void onSwipe(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}

package com.peltarel.leositesejercicioscaseros_lib.activity.objects;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Called by a list row's drag handle so the owner's ItemTouchHelper starts dragging that row.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

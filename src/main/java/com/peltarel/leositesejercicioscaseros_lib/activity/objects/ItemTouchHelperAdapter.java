package com.peltarel.leositesejercicioscaseros_lib.activity.objects;

/**
 * Adapter side of EditItemTouchHelperCallback: told when a row is dragged over another one or
 * swiped away.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}

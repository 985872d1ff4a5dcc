package com.peltarel.leositesejercicioscaseros_lib.activity.objects;

/**
 * View holder side of EditItemTouchHelperCallback: highlight while the row is picked up, clear when
 * it is dropped.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}

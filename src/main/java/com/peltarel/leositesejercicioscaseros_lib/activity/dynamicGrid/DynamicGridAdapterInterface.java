/*
 * Contract letting a grid adapter limit, lay out and apply item reordering.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.dynamicGrid;

public interface DynamicGridAdapterInterface {
    boolean canReorder(int position);
    int getColumnCount();
    void reorderItems(int originalPosition, int newPosition);
}

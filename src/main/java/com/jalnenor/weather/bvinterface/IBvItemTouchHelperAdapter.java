package com.jalnenor.weather.bvinterface;

/**
 * Drag and swipe callbacks from an ItemTouchHelper to its adapter.
 */
public interface IBvItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, int direct);
}

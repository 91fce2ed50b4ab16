package com.jalnenor.weather.bvinterface;

import java.util.List;

/**
 * Item events of the city lists. onItemClick(int, boolean) reports a selection change in edit
 * mode; onRecyclerViewMoved gives the city indices still selected after a drag.
 */
public interface IBvRecyclerViewOperate {
    void onItemClick(int position);

    void onItemClick(int position, boolean isSelected);

    void onItemLongClick(int position);

    void onItemSingleDelete(int position);

    void onRecyclerViewMoved(List<Long> cityIndex);

    void updateDataList();
}

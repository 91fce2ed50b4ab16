/*
 * Binds BvWeatherCity records to city rows showing name, current temperature, weather text and a
 * background chosen from each city's stored weather JSON. Position 0 gets special treatment: it
 * can't be dragged, swiped or selected, and no city can be moved onto it. Outside edit mode a left
 * swipe reveals a per-row delete button and a click opens the city. A long click enters edit mode,
 * where rows show check marks, toggle selection and can be dragged. The ItemTouchHelper callback
 * reads mIsEditable, mSwipePostion and mSwipeDirect to decide which gestures are allowed. On each
 * move it swaps list entries and their _id values, writes both through BvProvider, and reports a
 * finished drag to the listener.
 */
package com.jalnenor.weather.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.bvinterface.IBvItemTouchHelperAdapter;
import com.jalnenor.weather.bvinterface.IBvRecyclerViewOperate;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerCityManagerAdapter extends RecyclerView.Adapter<RecyclerCityManagerAdapter.ViewHolder>
        implements IBvItemTouchHelperAdapter
{
    private static final String TAG = RecyclerCityManagerAdapter.class.getSimpleName();
    final String degree = "\u00B0";

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<BvWeatherCity> mCityList = new ArrayList<BvWeatherCity>();
    IBvRecyclerViewOperate mIBvRecyclerViewOperate;
    /**
     * Chooses between browse mode (swipe and open) and edit mode (select and drag); every change
     * goes with a full rebind.
     */
    private boolean mIsEditable = false;
    /**
     * mSwipePostion and mSwipeDirect together record the last swipe, with -1 meaning none. A row
     * shows its delete button only when its position matches and the direction is LEFT, so at most
     * one row shows it at a time.
     */
    private int mSwipePostion = -1;
    private int mSwipeDirect = -1;
    private String mCityTemperature;
    private boolean mIsMoved = false; // 判断是否发生了拖动事件
    /**
     * Holds the city indexes of the selected cities. It is rebuilt on each long click on a row
     * other than 0 and handed to onRecyclerViewMoved once a drag ends.
     */
    private List<Long> mSelectedCityIndexList = new ArrayList<Long>();

    public RecyclerCityManagerAdapter(Context context, ArrayList<BvWeatherCity> list)
    {
        mContext = context;
        mCityList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = mInflater.inflate(R.layout.layout_city_manager_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position)
    {
        Log.d(TAG, "onBindViewHolder: position = " + position);
        BvWeatherCity weatherCity = mCityList.get(position);
        // 获取天气信息
        if (weatherCity.getJsonCityWeather() != null) {
            // A parse failure is caught here. The row is first reset to placeholders and the
            // default background, so what the failing key leaves unset is not another city's. The
            // city name is still set below.
            try {
                viewHolder.temperature.setText("--");
                viewHolder.weather.setText("--");
                displayBackground(viewHolder, 1, 0);
                // The JSON must be an object whose "current" object has int "temp", string
                // "weather" and int "weather_id", and whose "hourly" array has a first object with
                // int "day". For example, temp 23 is shown as "23°".
                JSONObject jsonObj = new JSONObject(weatherCity.getJsonCityWeather());
                JSONObject weatherObj = jsonObj.getJSONObject("current");
                int temp = weatherObj.getInt("temp");
                String cityTemperature = temp + degree;
                // 显示当前温度
                viewHolder.temperature.setText(cityTemperature);
                String cityWeather = weatherObj.getString("weather");
                // 显示天气
                viewHolder.weather.setText(cityWeather);

                // The background uses weather_id from "current" and the day value from the first
                // hourly entry.
                JSONArray array = jsonObj.getJSONArray("hourly");
                JSONObject hourlyObj = (JSONObject) array.get(0);
                int weatherId = weatherObj.getInt("weather_id");
                int day = hourlyObj.getInt("day");
                displayBackground(viewHolder, weatherId, day);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 显示区域名称
            viewHolder.city.setText(weatherCity.getCityName());
        } else {
            // A city with no stored weather JSON is labelled "Local" and shows placeholders.
            viewHolder.temperature.setText("--");
            viewHolder.weather.setText("--");
            viewHolder.city.setText("Local");
        }

        // Both icons are hidden first and then re-shown below according to state, because a
        // recycled holder keeps the previous row's visibility.
        viewHolder.sort.setVisibility(View.GONE);
        viewHolder.delete.setVisibility(View.GONE);


        // Check marks appear only in edit mode and never on row 0. Outside edit mode the icon is
        // reset to the unselected image, but the entity's selected flag is left as it is.
        if (mIsEditable && position != 0) {
            viewHolder.sort.setVisibility(View.VISIBLE);
            viewHolder.checkValue.setVisibility(View.VISIBLE);
            if (weatherCity.selected) {
                viewHolder.checkValue.setImageResource(R.drawable.icon_selected);
            } else {
                viewHolder.checkValue.setImageResource(R.drawable.icon_select);
            }
        } else {
            viewHolder.sort.setVisibility(View.GONE);
            viewHolder.checkValue.setVisibility(View.GONE);
            viewHolder.checkValue.setImageResource(R.drawable.icon_select);
        }

        // A left swipe on this row swaps the city and weather text for the delete button. Any
        // other stored swipe, including a right swipe back, restores the text.
        if (mSwipePostion == position && mSwipeDirect == ItemTouchHelper.LEFT) {
            // 左滑后隐藏城市和天气，显示删除按钮
            setCityAndWeatherVisibility(viewHolder, View.INVISIBLE);
            viewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            setCityAndWeatherVisibility(viewHolder, View.VISIBLE);
            viewHolder.delete.setVisibility(View.GONE);
        }

        // A swipe is started only outside edit mode, and getMovementFlags then decides which
        // direction, if any, this row may take.
        if (!mIsEditable) {
            mItemTouchHelper.startSwipe(viewHolder);
        }

        viewHolder.root_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long click discards any open swipe first, so the delete button disappears
                // after the rebind.
                mSwipePostion = -1;
                mSwipeDirect = -1;
                // The first long click enters edit mode, tells the listener and rebinds every row;
                // later long clicks in edit mode skip this.
                if (!mIsEditable) {
                    mIsEditable = true;
                    mIBvRecyclerViewOperate.onItemLongClick(position);
                    notifyDataSetChanged();
                }
                TLog.d(TAG, "onLongClick: position = " + position + " mItemTouchHelper = " + mItemTouchHelper);
                // For rows other than 0, the selection is snapshotted before the drag starts, so
                // one long press both enters edit mode and picks the row up.
                if (position != 0) {
                    mSelectedCityIndexList.clear();
                    for (BvWeatherCity city : mCityList) {
                        if (city.selected) {
                            mSelectedCityIndexList.add(city.getCityIndex());
                        }
                    }
                    mItemTouchHelper.startDrag(viewHolder);
                }
                return true;
            }
        });

        viewHolder.root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TLog.i(TAG, "click position = " + position);
                // In edit mode the entity's flag and icon are flipped directly without a rebind,
                // and the new state goes to the listener. Clicking row 0 in edit mode does
                // nothing.
                if (mIsEditable && position != 0) {
                    if (weatherCity.selected) {
                        weatherCity.selected = false;
                        viewHolder.checkValue.setImageResource(R.drawable.icon_select);
                    } else {
                        weatherCity.selected = true;
                        viewHolder.checkValue.setImageResource(R.drawable.icon_selected);
                    }
                    mIBvRecyclerViewOperate.onItemClick(position, weatherCity.selected);
                } else if (!mIsEditable) {
                    mIBvRecyclerViewOperate.onItemClick(position);
                }
            }
        });

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swipe state is cleared before the listener deletes, so the next bind at this
                // position shows a normal row.
                mSwipePostion = -1;
                mSwipeDirect = -1;
                mIBvRecyclerViewOperate.onItemSingleDelete(position);
            }
        });

    }

    private void setCityAndWeatherVisibility(ViewHolder viewHolder, int type) {
        viewHolder.city.setVisibility(type);
        viewHolder.weather.setVisibility(type);
    }

    @Override
    public int getItemCount()
    {
        return mCityList.size();
    }


    /**
     * Replaces the list reference and rebinds all rows; edit mode and swipe state are left
     * unchanged.
     */
    public void setDataList(ArrayList<BvWeatherCity> list) {
        TLog.d(TAG, "setDataList:000000000 list = " + list);
        if (mCityList != null) {
            mCityList = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The entries are swapped and their _id values exchanged, so each id stays with its
        // position. For example, with A(id 5) at 2 and B(id 6) at 3, after a move from 2 to 3, B
        // sits at 2 with id 5 and A sits at 3 with id 6, and both records are written back.
        synchronized (mCityList) {
            TLog.i(TAG, "onItemMove bvNoteTypeList.size : " + mCityList.size() + " , fromPosition : " + fromPosition + " , toPosition : " + toPosition);
            // Positions at or beyond the list size are ignored without touching the list or the
            // store.
            if (fromPosition < mCityList.size() && toPosition < mCityList.size()) {
                Collections.swap(mCityList, fromPosition, toPosition);
                BvWeatherCity fromCity = mCityList.get(fromPosition);
                BvWeatherCity toCity = mCityList.get(toPosition);
                int idIndex = fromCity.get_id();
                fromCity.set_id(toCity.get_id());
                toCity.set_id(idIndex);
                BvProvider.updateWeatherCityRecord(mContext, fromCity);
                BvProvider.updateWeatherCityRecord(mContext, toCity);
                // Each onMove call swaps only the two rows involved and animates that single step.
                notifyItemMoved(fromPosition, toPosition);
            }
        }
    }

    /* 记录滑动的位置和方向，刷新后显示删除按钮 */
    @Override
    public void onItemDismiss(int position, int direct) {
        TLog.i(TAG, "onItemDismiss: position = " + position);
        // A swipe does not remove the city. It only records where and in which direction it
        // happened, and the delete button must be clicked to remove it.
        mSwipePostion = position;
        mSwipeDirect = direct;
        notifyDataSetChanged();
    }

    /**
     * Lets the caller switch mode, and rebinds so check marks, sort icons and allowed gestures
     * follow the new mode.
     */
    public void setEditStatus(boolean status) {
        mIsEditable = status;
        notifyDataSetChanged();
    }

    public boolean getEditStatus() {
        return mIsEditable;
    }

    public void setOnListener(IBvRecyclerViewOperate bvRecyclerViewOperate) {
        mIBvRecyclerViewOperate = bvRecyclerViewOperate;
    }

    /* 通过接收天气状态码动态切换背景 */
    private void displayBackground(ViewHolder viewHolder, int weatherId, int day) {
        // The resource name is the prefix plus the index from WeatherInfoUtils; an index of 3
        // gives "bg_weather_city_3". That name is then resolved to a resource id through
        // ViewUtils.
        String bgName = "bg_weather_city_" + WeatherInfoUtils.getBgIndexByWeatherIdAndTime(weatherId, day);
        TLog.d(TAG, "displayBackground: bgName = " + bgName);
        int resId = ViewUtils.getResourceIdByIdentifier(mContext, bgName);
        viewHolder.root_left_view.setBackgroundResource(resId);
    }

    /**
     * 继承自系统接口 ItemTouchHelper 关于拖拽的处理
     */
    public ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(
            new ItemTouchHelper.Callback() {
                /*
                 * 必须重写的方法，返回拖拽和滑动的方向
                 */
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Drag is allowed only in edit mode and swipe only outside it, and row 0 gets
                    // neither.
                    int dragFlags = 0;
                    if (mIsEditable && viewHolder.getAdapterPosition() != 0) {
                        //排除第一个数据（本地数据）
                        dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    }
                    int swipeFlags = 0;
                    if (!mIsEditable && viewHolder.getAdapterPosition() != 0) {
                        // The row already showing its delete button may only be swiped right. That
                        // swipe reaches onItemDismiss with RIGHT, which clears the button on
                        // rebind; every other row may only be swiped left.
                        if (mSwipeDirect == ItemTouchHelper.LEFT
                                && viewHolder.getAdapterPosition() == mSwipePostion) {
                            swipeFlags = ItemTouchHelper.RIGHT;
                        } else {
                            swipeFlags = ItemTouchHelper.LEFT;
                        }
                    }
                    TLog.d(TAG, "getMovementFlags: ");
                    return makeMovementFlags(dragFlags, swipeFlags);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // 第一个位置数据是本地数据，所以移动除第一个外的其他数据
                    if (target.getAdapterPosition() != 0) {
                        onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    }
                    return true;
                }

                @Override
                public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
                    super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
                    TLog.d(TAG, "onMoved");
                    // Marks that at least one move happened, which clearView checks when the row
                    // is released.
                    mIsMoved = true;
                }

                //滑动后调用
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    onItemDismiss(viewHolder.getAdapterPosition(), direction);
                    TLog.i(TAG, "onSwiped: direction = " + viewHolder.getAdapterPosition());
                }

                //可拖拽被释放时调用
                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    TLog.i(TAG, "clearView");
                    // The listener fires only after a drag that actually moved something, and the
                    // flag is reset so a later swipe or an unmoved release does not fire it again.
                    if (mIsMoved) {
                        mIsMoved = false;
                        // 发生了拖动事件才触发回调
                        mIBvRecyclerViewOperate.onRecyclerViewMoved(mSelectedCityIndexList);
                    }
                }
            }
    );

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView sort;
        TextView city;
        TextView weather;
        TextView temperature;
        RelativeLayout root_view;
        ConstraintLayout root_left_view;
        ImageView delete;
        ImageView checkValue;

        public ViewHolder(View itemView) {
            super(itemView);
            sort = itemView.findViewById(R.id.iv_sort);
            weather = itemView.findViewById(R.id.tv_weather);
            city = itemView.findViewById(R.id.tv_city);

            root_view = itemView.findViewById(R.id.root_relative_view);
            root_left_view = itemView.findViewById(R.id.root_constraint_view);
            delete = itemView.findViewById(R.id.iv_single_delete);
            checkValue = itemView.findViewById(R.id.iv_check);
            temperature = itemView.findViewById(R.id.tv_temperature);
            // This listener only consumes presses until the first bind, because onBindViewHolder
            // installs its own long-click listener on the same view.
            root_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 消费长按事件
                    return true;
                }
            });
        }
    }
}

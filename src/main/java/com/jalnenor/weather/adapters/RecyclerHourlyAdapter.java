/*
 * Binds BvWeatherHourly entries to hourly forecast rows, each showing a time, an icon and a
 * temperature label. The temperature values 200 and 300 are treated as markers and replaced with
 * the localized sunrise and sunset strings; any other value is shown with a degree sign.
 * setDataList swaps the list reference and rebinds every row, and rows have no click handling.
 */
package com.jalnenor.weather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.entity.BvWeatherHourly;
import com.jalnenor.weather.utils.TLog;

import java.util.ArrayList;

public class RecyclerHourlyAdapter extends RecyclerView.Adapter<RecyclerHourlyAdapter.ViewHolder>
{
    private static final String TAG = RecyclerHourlyAdapter.class.getSimpleName();
    final String degree = "\u00B0";

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<BvWeatherHourly> mList = new ArrayList<BvWeatherHourly>();

    public RecyclerHourlyAdapter(Context context, ArrayList<BvWeatherHourly> list)
    {
        mContext = context;
        // The caller's list is kept by reference, not copied, so later changes to it show up on
        // the next bind.
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = mInflater.inflate(R.layout.layout_hourly_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position)
    {
        BvWeatherHourly weatherHourly = mList.get(position);
        viewHolder.hourlyTime.setText(weatherHourly.getHourlyPredictTime());
        // getHourlyIcon is passed straight to setImageResource, so it must hold a drawable
        // resource id.
        viewHolder.hourlyIcon.setImageResource(weatherHourly.getHourlyIcon());
        // 200表示日出，300表示日落
        if (weatherHourly.getHourlyTemp() == 200) {
            viewHolder.hourlyTemp.setText(mContext.getResources().getString(R.string.sun_rise));
        } else if (weatherHourly.getHourlyTemp() == 300) {
            viewHolder.hourlyTemp.setText(mContext.getResources().getString(R.string.sun_down));
        } else {
            viewHolder.hourlyTemp.setText(weatherHourly.getHourlyTemp() + degree);
        }
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    /**
     * Replaces the list and rebinds all rows, since no diff of the entries is made.
     */
    public void setDataList(ArrayList<BvWeatherHourly> list) {
        TLog.i(TAG, "setDataList:000000000 list = " + list.size());
        if (mList != null) {
            mList = list;
        }
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView hourlyTime;
        TextView hourlyTemp;
        ImageView hourlyIcon;
        LinearLayout root_view;

        /**
         * Looks up the row's views once, so binding only sets text and an image.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            hourlyTime = itemView.findViewById(R.id.tv_hourly_time);
            root_view = itemView.findViewById(R.id.layout_hourly_view_item);
            hourlyTemp = itemView.findViewById(R.id.tv_hourly_temp);
            hourlyIcon = itemView.findViewById(R.id.iv_hourly_icon);
        }
    }
}

/*
 * Shows a list of city name strings as RecyclerView rows: each row is inflated from one layout and
 * its name is put into a text view. The adapter holds the caller's list by reference and replaces
 * it wholesale through setDataList, which rebinds every row. Row clicks go by position to the
 * IBvRecyclerViewOperate set through setOnListener, so that listener must be set before the first
 * click.
 */
package com.jalnenor.weather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.bvinterface.IBvRecyclerViewOperate;
import com.jalnenor.weather.utils.TLog;

import java.util.ArrayList;

public class RecyclerCityAddAdapter extends RecyclerView.Adapter<RecyclerCityAddAdapter.ViewHolder>
{
    private static final String TAG = RecyclerCityAddAdapter.class.getSimpleName();
    final String degree = "\u00B0";

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> mCityList = new ArrayList<String>();
    IBvRecyclerViewOperate mIBvRecyclerViewOperate;

    public RecyclerCityAddAdapter(Context context, ArrayList<String> list)
    {
        mContext = context;
        // The list is assigned, not copied, so getItemCount and binding read whatever the caller's
        // list holds at that moment.
        mCityList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = mInflater.inflate(R.layout.layout_city_add_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position)
    {
        String city = mCityList.get(position);
        viewHolder.city.setText(city);
        // The click listener captures the position passed to this bind, and a click hands that
        // index to the listener, which maps it back into its own list.
        viewHolder.root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIBvRecyclerViewOperate starts out null, so setOnListener has to run before any
                // row is clicked.
                mIBvRecyclerViewOperate.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount()
    {
        TLog.i(TAG, " cityaddActivity getItemCount: mCityList.size() = " +mCityList.size());
        return mCityList.size();
    }

    public void setDataList(ArrayList<String> list) {
        TLog.i(TAG, "setDataList:000000000 list = " + list.size());
        if (mCityList != null) {
            mCityList = list;
        }
        // notifyDataSetChanged rebinds every visible row rather than working out which entries
        // changed.
        notifyDataSetChanged();
    }

    public void setOnListener(IBvRecyclerViewOperate bvRecyclerViewOperate) {
        mIBvRecyclerViewOperate = bvRecyclerViewOperate;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView city;
        LinearLayout root_view;
        /**
         * The two views are looked up once per inflated row, so each bind only sets text and a
         * listener.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            city = itemView.findViewById(R.id.tv_add_city);
            root_view = itemView.findViewById(R.id.root_linear_view);
        }
    }
}

/*
 * Supplies grid cells for a list of SearchComPlace entries, each a single TextView showing the
 * place's name, and highlights at most one cell, the one chosen through setSelectedPosition.
 * Inflated views are reused through a holder kept in the view's tag, and the context passed in
 * must be an Activity because inflation goes through its layout inflater.
 */
package com.peltelio.yidaocar.ui.modules.selectarea;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.SearchComPlace;

import java.util.ArrayList;
import java.util.List;

public class PlaceGridAdapter extends BaseAdapter {

    private List<SearchComPlace> places;
    /**
     * -1 matches no position, so no cell is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private Context context;

    public PlaceGridAdapter(Context context, List<SearchComPlace> places) {
        this.setPlaces(places);
        this.context = context;
    }

    class PlaceViewHolder {
        TextView label;

        public PlaceViewHolder(View view) {
            label = (TextView)view.findViewById(R.id.tv_place_item);
        }
    }

    /**
     * A null list becomes an empty one so getCount and getItem never dereference null; the given
     * list is stored by reference, and this setter does not call notifyDataSetChanged itself.
     */
    public void setPlaces(List<SearchComPlace> places) {
        if (places != null) {
            this.places = places;
        }
        else {
            this.places = new ArrayList<SearchComPlace>();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every cell so the old highlight is cleared and the new one drawn in the same
        // pass.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int i) {
        return places.get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaceViewHolder holder = null;
        if (convertView == null) {
            // The cast fails for a non-Activity context; the item is inflated without a parent.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.search_place_gridview_item, null);
            holder = new PlaceViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (PlaceViewHolder) convertView.getTag();
        }

        // Both branches set background and text color because a reused view may still carry the
        // colors of a previously highlighted cell.
        if (selectedPosition == position) {
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.label.setTextColor(Color.WHITE);
        }
        else {
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.com_bg_click_gray_ui));
            holder.label.setTextColor(context.getResources().getColor(R.color.ctv_black_3));
        }

        SearchComPlace place = (SearchComPlace)getItem(position);
        holder.label.setText(place.getName());

        return convertView;
    }
}

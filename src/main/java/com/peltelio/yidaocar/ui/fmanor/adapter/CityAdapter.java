/*
 * Feeds City rows into a ListView and lets the list jump by letter. Each row shows the city name,
 * plus a header with the sort letter when it is the first row carrying that letter.
 * getSectionForPosition gives the character code of a row's letter. getPositionForSection scans
 * for the first row with that code, and getView compares the two to decide whether the header
 * shows. The list can be swapped at any time through updateCities.
 */
package com.peltelio.yidaocar.ui.fmanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 城市列表Adapter
 *
 */
public class CityAdapter extends BaseAdapter implements SectionIndexer {

	private List<City> cities;
	private Context context;

	public CityAdapter(Context context, List<City> cities) {
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if (cities == null)
			this.cities = new ArrayList<City>();
		else
			this.cities = cities;
	}

	public void updateCities(List<City> cities) {
		if (cities == null)
			this.cities = new ArrayList<City>();
		else
			this.cities = cities;
		// The ListView redraws only after this notification.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.cities.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Reused row views keep their holder in the view tag, so findViewById runs only when a new
		// row is inflated.
		City city = this.cities.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = (LayoutInflater.from(this.context)).inflate(
					R.layout.list_item_fmanor_choose_city,null);

			viewHolder.catalogText = (TextView) convertView
					.findViewById(R.id.catalog);

			viewHolder.cityNameText = (TextView) convertView
					.findViewById(R.id.usrName);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		int section = getSectionForPosition(position);
		// A header shows only on the first row of its letter. With keys A, A, B, rows 0 and 2 show
		// headers and row 1 hides its header.
		if (position == getPositionForSection(section)) {
			viewHolder.catalogText.setVisibility(View.VISIBLE);
			viewHolder.catalogText.setText(city.sortLetters);
		} else {
			viewHolder.catalogText.setVisibility(View.GONE);
		}

		// 设置城市名
		viewHolder.cityNameText.setText(this.cities.get(position).getCity_name());
		return convertView;
	}

	public static class ViewHolder {
		public TextView catalogText; // 字母索引
		public TextView cityNameText; // 城市名
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		return this.cities.get(position).sortLetters.charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = this.cities.get(i).sortLetters;
			// The stored key is upper-cased before the comparison, so the sections passed in must
			// be upper-case character codes. The scan is linear and returns the first match, or -1
			// when no row matches.
			char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}

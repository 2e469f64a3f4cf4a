/*
 * Shows a list of cities the user can pick from, and returns the picked name to the caller as the
 * "name" extra with RESULT_OK. onCreate reads an optional "city" extra for the current-city label,
 * then builds the list in initData: database cities plus four added by hand, each given a
 * one-letter sort key and a pinyin name, then sorted with CityComparator. initListeners wires
 * three inputs to the shared CityAdapter: the SideBar jumps to a letter, typing swaps in the
 * results of searchCities, and tapping a row ends the screen. cityList stays the full sorted list,
 * while the adapter may hold a filtered copy.
 */
package com.peltelio.yidaocar.ui.fmanor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.db.helper.AreaDbHelper;
import com.peltelio.yidaocar.entity.City;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.fmanor.adapter.CityAdapter;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.SideBar;
import com.peltelio.yidaocar.utility.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 选择非服务城市
 */
public class ChooseOtherCityActivity extends BaseNetActivity{

	private ComTitleLayout titleLayout;
	private ListView listView;
	private TextView tipText;
	private SideBar sideBar;
	private EditText searchEditText;
	private TextView currentCityText;

	private String currentCity;

	private AreaDbHelper cityRepository;

	private List<City> cityList; // 城市

	// City listViewAdapter
	private CityAdapter adapter;
	// 根据拼音来排列ListView里面的数据类
	private CityComparator comparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without an app context the screen closes before setContentView, so the view setup below
		// never runs.
		if (AppState.context == null) {
			finish();
			return;
		}

		Intent intent = getIntent();
		if (intent != null) {
			// An absent "city" extra leaves currentCity null, and the current-city label then
			// keeps its layout visibility.
			currentCity = intent.getStringExtra("city");
		}

		setContentView(R.layout.activity_fmanor_choose_city);

		cityRepository = new AreaDbHelper(this);

		initViews();

		initData();

		initListeners();

	}

	private void initViews() {
		titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
		titleLayout.getMiddleText().setText("选择城市");

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		listView = (ListView) findViewById(R.id.listView);
		tipText = (TextView) findViewById(R.id.tv);
		tipText.setVisibility(View.GONE);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		// The SideBar shows the touched letter in tipText, which starts hidden.
		sideBar.setTextView(tipText);
		currentCityText = (TextView) findViewById(R.id.tv_now_city);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		if(currentCity != null){
			currentCityText.setVisibility(View.VISIBLE);
			currentCityText.setText("当前城市：" + currentCity);
		}

		cityList = new ArrayList<City>();
		
		// The list returned by getCityList must allow add, because the four cities below are
		// appended to it directly.
		List<City> cities = cityRepository.getCityList();

		cities.add(new City("北京市", null));
		cities.add(new City("天津市", null));
		cities.add(new City("重庆市", null));
		cities.add(new City("上海市", null));

		for (int i = 0; i < cities.size(); i++) {
			City city = cities.get(i);

			// The sort key is the first character of the initials string, so every city name must
			// give non-empty initials or substring throws. The adapter's section headers and the
			// SideBar jump both use this key.
			city.sortLetters = PinyinUtils.getPinyinInitials(city.getCity_name()).substring(0, 1);
			city.setPinYinName(PinyinUtils.getPinyinInitials(city.getCity_name()));

			cityList.add(city);
		}
		
		listView.setEmptyView(LayoutInflater.from(this)
				.inflate(R.layout.com_empty_view, (ViewGroup) listView.getParent(), false));

		comparator = new CityComparator();
		// Sorting must finish before the adapter is built, because section headers appear only at
		// the first row of each key, and that assumes equal keys sit next to each other.
		Collections.sort(cityList, comparator);
		// The adapter keeps this same list object, so clearing the search box can hand cityList
		// back without rebuilding it.
		adapter = new CityAdapter(this, cityList);
		listView.setAdapter(adapter);
	}

	private void initListeners(){

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String letter) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(letter.charAt(0));
				// -1 means no city has that letter as its key, and the list then stays where it
				// is.
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is read from the adapter rather than cityList, so a tap on a filtered
				// list maps to the right city.
				City city = (City) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("name", city.getCity_name());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = searchEditText.getText().toString();
				List<City> matches = null;
				// Non-empty input shows only the matches, and an empty box restores the full
				// sorted list. Either way the list scrolls back to the top.
				if (input.length() > 0) {
					matches = searchCities(input);
					adapter.updateCities(matches);
				} else {
					adapter.updateCities(cityList);
				}

				listView.setSelection(0);
			}
		});

	}
	
	@Override
	public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {
	}

	@Override
	public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
		switch (type) {
		default:
			break;
		}
	}

	/**
	 * 根据输入的值过滤城市数据
	 */
	private List<City> searchCities(String keyword) {
		// A city matches when the keyword is in its pinyin name or in its sort key with spaces
		// removed, both compared in lower case, or when the Chinese name contains the keyword
		// exactly. For example, "bj" matches a pinyin name that contains "bj". The results keep
		// the sorted order of cityList.
		List<City> matches = new ArrayList<City>();
		for (City city : cityList) {
			if (city.getCity_name() != null) {
				// 汉字对应的拼音是否包含输入内容
				if (city.getPinYinName().toLowerCase(Locale.CHINESE)
						.contains(keyword.toLowerCase(Locale.CHINESE)) ||
					// 简拼是否包含输入内容
					city.sortLetters.toLowerCase(Locale.CHINESE)
						.replace(" ", "").contains(keyword.toLowerCase(
								Locale.CHINESE)) ||
					// 名字中是否包含输入内容
					city.getCity_name().contains(keyword)) {
					// Any city equal to one already collected is skipped, so a city appears at
					// most once in the results.
					if(!matches.contains(city)){
						matches.add(city);
					}

				}
			}
		}
		return matches;
	}

	/**
	 * Orders cities by their one-letter sort key. "@" goes before everything, "#" goes after
	 * everything, and any other keys use String.compareTo, so "B" comes before "S".
	 */
	class CityComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareCities((City) o1, (City) o2);
		}

		/*
		 * 按照ABCD...Z #排序，@排在最前，#排在最后
		 */
		public int compareCities(City city1, City city2) {
			int retVal = 0;
			if (city1.sortLetters.equals("@")
					|| city2.sortLetters.equals("#")) {
				return -1;
			} else if (city1.sortLetters.equals("#")
					|| city2.sortLetters.equals("@")) {
				return 1;
			} else {
				retVal = city1.sortLetters.compareTo(city2.sortLetters);
			}
			return retVal;
		}

	}
}

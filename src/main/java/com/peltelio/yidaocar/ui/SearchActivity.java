/*
 * Lets the user pick a place from a list and then either returns it to the caller or forwards it
 * to ShareCarActivity. The list is filled from one of four sources: saved search history, a
 * keyword POI search, POIs near a reverse-geocoded point, or input tips for the typed text.
 * onCreate reads the launch extras and picks the starting source. With no extras it starts
 * location to learn the city and shows the history. Every asynchronous callback hands its data to
 * showResults, which rebuilds the shared results list that PoiAdapter draws and onItemClick
 * indexes into.
 */
package com.peltelio.yidaocar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.nineoldandroids.animation.Animator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.database.PersonalInfoDao;
import com.peltelio.yidaocar.entity.EndLocationSearchHistory;
import com.peltelio.yidaocar.entity.POIBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.fmanor.ChooseOtherCityActivity;
import com.peltelio.yidaocar.ui.share.ShareCarActivity;
import com.peltelio.yidaocar.ui.widget.SearchEditText;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseNetActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, Inputtips.InputtipsListener, LocationHelper.LocationCallback {

	private static String REQ_GET_USER_STORELIST = "REQ_GET_USER_STORELIST";

	/**
	 * Starting point passed in as "currentPos"; it is only used for the reverse-geocode search
	 * when no destination is given.
	 */
	private LatLonPoint currentPoint;
	private PoiSearch poiSearch;// poi搜索
	private GeocodeSearch geocodeSearch;// 逆地理编码搜索
	/**
	 * Set from the extras, from the first location fix or from the city picker. Tip searches are
	 * limited to it, and a selection falls back to it when its own city is null.
	 */
	private String city;
	private String destination; // 启动方传入的目的地

	private SearchEditText searchEdit;// 搜索框
	private TextView cityText;
	private TextView clearRecordText;
	private TextView recordText;
	private RelativeLayout recordLayout;
	private ListView listView;
	private View emptyView;

	/**
	 * One list reused for every search. showResults clears and refills it, and the adapter keeps
	 * this same reference, so onItemClick positions match the rows shown.
	 */
	private List<POIBean> results = new ArrayList<POIBean>();// 用于保存搜索出来的结果
	private PoiAdapter adapter;
	/**
	 * Shared by all rows and overwritten by each getView call.
	 */
	ViewHolder holder;

	/**
	 * When this is non-empty, a selection opens ShareCarActivity instead of returning a result and
	 * saving history.
	 */
	private String mapLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
		initData();
		bindListeners();
	}

	@Override
	protected boolean useComTitleLayout() {
		return false;
	}

	private void initViews() {
		searchEdit = (SearchEditText) findViewById(R.id.et_search);
		cityText = (TextView) findViewById(R.id.tv_city);
		recordText = (TextView) findViewById(R.id.tv_record);
		clearRecordText = (TextView) findViewById(R.id.tv_clear_record);
		recordLayout = (RelativeLayout) findViewById(R.id.ll_record_layout);
		listView = (ListView) findViewById(R.id.lv_location);
		emptyView = findViewById(R.id.mnf_empty_container);
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			currentPoint = extras.getParcelable("currentPos");
			city = extras.getString("city");
			destination = extras.getString("destination");// 目的地,字符串
			mapLocation = extras.getString("maplocation");
			if (city != null) {
				cityText.setText(city);
			}
			if (destination != null) {
				// 有目的地时按目的地搜索, 否则查询当前位置
				searchPois(city, destination);
			} else {
				if (currentPoint != null) {
					// 用坐标进行逆地址解析得到地址，对地址进行展示
					searchAt(currentPoint);
				}
			}
		} else {
			// 没有传入参数时开启定位并展示搜索记录
			LocationHelper.getInstance(this).setLocationListener(this);
			// The listener stays registered only until the first successful fix or onDestroy;
			// either then stops location and removes it.
			LocationHelper.getInstance(this).startLocation();
			// History is read straight away, so it is shown before any location fix arrives.
			List<EndLocationSearchHistory> searchHistoryList = new PersonalInfoDao()
					.getSearchHistoryList();
			showResults(searchHistoryList, null, null);
		}
	}

	/**
	 * 逆地理编码获取地址的方法
	 * 
	 * 按传入的坐标在200米半径内查询, 成功则显示周边的poi点
	 */
	private void searchAt(LatLonPoint point) {
		// The query asks for POIs within 200 metres of the point; "autonavi" marks the point as
		// using AMap's own coordinate system.
		RegeocodeQuery query = new RegeocodeQuery(point, 200f,
				"autonavi");
		// Created once and reused by later calls.
		if (geocodeSearch == null) {
			geocodeSearch = new GeocodeSearch(this);
		}
		geocodeSearch.getFromLocationAsyn(query);
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// AMap's success code is checked by every callback here; any other code leaves the
				// list unchanged.
				if (rCode == AMapException.CODE_AMAP_SUCCESS) {
					// A successful code can still come with no address or no POI list; in that
					// case the list is left unchanged.
					if (result != null && result.getRegeocodeAddress() != null
							&& result.getRegeocodeAddress().getPois() != null) {
						List<PoiItem> poiItems = result.getRegeocodeAddress()
								.getPois();
						// 这里只是为了显示poi点
						showResults(null, poiItems, null);
					}
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}

		});
	}

	/**
	 * 更改ListView的展示数据
	 * 
	 * @param poiItems
	 *            poi的集合
	 */
	private void showResults(List<EndLocationSearchHistory> searchHistoryList,
			List<PoiItem> poiItems, List<Tip> tipLists) {
		// 如果不为空的话先做一次清空
		if (results.size() != 0) {
			// Only the first non-null argument is used, in the order history, POIs, tips. Passing
			// all nulls leaves the list empty.
			results.clear();
		}
		fadeOutEmptyView();
		if (searchHistoryList != null) {
			// 搜索记录的结果显示
			if (searchHistoryList.size() == 0) {
				// The record header, which holds the clear button, is shown only for a non-empty
				// history.
				recordLayout.setVisibility(View.GONE);
			} else {
				recordLayout.setVisibility(View.VISIBLE);
			}

			for (EndLocationSearchHistory entity : searchHistoryList) {
				POIBean bean = new POIBean();
				bean.setLatLonPoint(GeoUtils.parseLatLonPoint(entity
						.getLatLonPoint()));
				bean.setTitle(entity.getTitle());
				bean.setSnippet(entity.getSnippet());
				bean.setCity(entity.getCity());
				results.add(bean);
			}
		} else if (poiItems != null) {
			recordLayout.setVisibility(View.GONE);
			for (PoiItem item : poiItems) {
				POIBean bean = new POIBean();
				bean.setLatLonPoint(item.getLatLonPoint());
				bean.setTitle(item.getTitle());
				bean.setSnippet(item.getSnippet());
				// Only POI entries carry a province, which getView uses when the snippet is
				// missing.
				bean.setProvince(item.getProvinceName());
				bean.setCity(item.getCityName());
				// Entries without coordinates are dropped because a selection sends the point as
				// "latlng" and stores its string form in history.
				if (item.getLatLonPoint() != null)
					results.add(bean);
			}
		} else if (tipLists != null) {
			// 用户输入节点后的ListView显示
			recordLayout.setVisibility(View.GONE);
			for (Tip item : tipLists) {
				POIBean bean = new POIBean();
				bean.setLatLonPoint(item.getPoint());
				bean.setTitle(item.getName());
				bean.setSnippet(item.getAddress());
				// Tips without a point are dropped for the same reason as POIs without
				// coordinates.
				if (item.getPoint() != null)
					results.add(bean);
			}
		}
		// 如果adapter为空的时候则新创建一个
		if (adapter == null) {
			// Created on the first call. Later calls pass the same list object again and only
			// trigger a redraw.
			adapter = new PoiAdapter(this, results);
			listView.setAdapter(adapter);
		} else {
			// 否则刷新listView数据
			adapter.setItems(results);
			adapter.notifyDataSetChanged();
		}
	}

	private void bindListeners() {
		cityText.setOnClickListener(this);
		clearRecordText.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change fires a new asynchronous tip request. Results reach
				// onGetInputtips, and whichever callback runs last fills the list.
				String newText = s.toString().trim();
				InputtipsQuery inputquery = new InputtipsQuery(newText, city);
				// Tips are restricted to the current city.
				inputquery.setCityLimit(true);
				Inputtips inputTips = new Inputtips(SearchActivity.this,
						inputquery);
				inputTips.setInputtipsListener(SearchActivity.this);
				inputTips.requestInputtipsAsyn();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city:
			// 切换城市的操作在这里进行
			Intent intent = new Intent(this, ChooseOtherCityActivity.class);
			intent.putExtra("city", city);
			// Request code 0 is the case handled in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_clear_record:
			// 清除所有的本地的历史记录(本地数据库的)
			new PersonalInfoDao().clearSearchHistory();
			// All-null arguments leave the list empty after the history is deleted; the record
			// header with its clear button goes with it.
			showResults(null, null, null);
			recordLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Location started in initData (no extras) is stopped here when no fix has ended it yet.
		if (getIntent().getExtras() == null) {
			LocationHelper.getInstance(this).stopLocation();
			LocationHelper.getInstance(this).setLocationListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> data, String requestId) {
	}

	@Override
	public void onHttpSuccess(HttpApi.AType type, ResultBean<?> rb, Object obj) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 选中某个条目进行点击
		if (!TextUtils.isEmpty(mapLocation)) {

			// The position indexes results, the same list the adapter draws.
			if (results != null && results.size() > 0) {
				POIBean bean = results.get(position);
				Intent intent = new Intent(this, ShareCarActivity.class);
				intent.putExtra("location", bean.getTitle());// 位置
				intent.putExtra("latlng", bean.getLatLonPoint());// latlng
				// 如果选中item城市为空的时候传入当前的城市, 否则传item的城市
				intent.putExtra("city",
						bean.getCity() != null ? bean.getCity() : city);
				intent.putExtra("flag", "flag");
				startActivity(intent);
				finish();
			}

		} else {
			// The caller gets the title, point and city, and the choice is stored as a history
			// entry with the current time.
			if (results != null && results.size() > 0) {
				POIBean bean = results.get(position);
				Intent intent = new Intent();
				intent.putExtra("location", bean.getTitle());// 位置
				intent.putExtra("latlng", bean.getLatLonPoint());// latlng
				// 如果选中item城市为空的时候传入当前的城市, 否则传item的城市
				intent.putExtra("city",
						bean.getCity() != null ? bean.getCity() : city);
				setResult(RESULT_OK, intent);
				EndLocationSearchHistory endLocationSearchHistory = new EndLocationSearchHistory();
				endLocationSearchHistory.title = bean.getTitle();
				endLocationSearchHistory.snippet = bean.getSnippet();
				// 如果选中item城市为空的时候传入当前的城市, 否则传item的城市
				endLocationSearchHistory.city = bean.getCity() != null ? bean
						.getCity() : city;
				// Stored as text; showResults reads it back with GeoUtils.parseLatLonPoint when
				// history is shown.
				endLocationSearchHistory.latLonPoint = bean.getLatLonPoint()
						.toString();
				endLocationSearchHistory.time = System.currentTimeMillis();
				new PersonalInfoDao()
						.insertSearchHistory(endLocationSearchHistory);
				finish();
			}
		}
	}

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// Tip当中回调的数据集合, 解析成poi返回出去
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			showResults(null, null, tipList);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// An error code of 0 means a valid fix. The first valid fix sets the city, then stops
			// location and drops the listener.
			if (location.getErrorCode() == 0) {
				city = location.getCity();
				if (city != null) {
					fadeOutEmptyView();
				}
				cityText.setText(city);
				LocationHelper.getInstance(this).stopLocation();
				LocationHelper.getInstance(this).setLocationListener(null);
			}
		}
	}

	/**
	 * 根据用户传入的搜索条件搜索结果
	 * 
	 * @param city
	 *            搜索城市
	 * @param keystr
	 *            搜索关键字
	 */
	public void searchPois(String city, String keystr) {
		PoiSearch.Query query = new PoiSearch.Query(keystr, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		// With false, results are not confined to the given city.
		query.setCityLimit(false);// 设置是否只搜索指定的城市
		poiSearch = new PoiSearch(this, query);// 根据搜索构造出来的poiSearch进行异步搜索
		poiSearch.searchPOIAsyn();
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int resultCode) {
				if (resultCode == AMapException.CODE_AMAP_SUCCESS) {// 根据返回码：poi搜索成功
					if (result != null && result.getPois() != null) {
						// Holds at most 10 items, the page size set above.
						ArrayList<PoiItem> poiItems = result.getPois();
						showResults(null, poiItems, null);
					}
				}

			}

			@Override
			public void onPoiItemSearched(PoiItem item, int resultCode) {
			}

		});
	}

	/**
	 * Caches the two text views of a row so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		private TextView descView;
		private TextView titleView;
	}

	/**
	 * Adapts the POIBean list to rows with a title and a description line. setItems swaps the
	 * list, and the caller must then call notifyDataSetChanged.
	 */
	public class PoiAdapter extends BaseAdapter {

		private Context context = null;
		private List<POIBean> items = null;

		public PoiAdapter(Context context, List<POIBean> list) {
			this.context = context;
			this.items = list;
		};

		public void setItems(List<POIBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			POIBean bean = items.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.position_listview_item, null);
				holder.descView = (TextView) convertView
						.findViewById(R.id.tv_location_desc);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_location_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleView.setText(bean.getTitle());
			// When there is no snippet, the province and city are joined with no separator; for
			// example, province "P" and city "C" show as "PC".
			holder.descView.setText(bean.getSnippet() != null ? bean
					.getSnippet() : bean.getProvince() + bean.getCity());
			return convertView;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 0:
				// ChooseOtherCityActivity returns the chosen city under "name".
				city = data.getStringExtra("name");
				cityText.setText(city);
				// After a city change the list is refilled with a fixed-keyword POI search in the
				// new city.
				searchPois(city, "高铁站"); // 切换到其他城市的时候在新城市重新搜索
				break;
			default:
				break;
			}
		}
	}

	private void fadeOutEmptyView() {
		// Runs only while the empty view is visible. It fades over 350 ms after a 250 ms delay,
		// then the view is set to GONE.
		if (emptyView != null && (emptyView.getVisibility() == View.VISIBLE)) {
			YoYo.with(Techniques.FadeOut).duration(350).delay(250)
					.withListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// 动画结束后隐藏空视图
							emptyView.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					}).playOn(emptyView);
		}
	}

}

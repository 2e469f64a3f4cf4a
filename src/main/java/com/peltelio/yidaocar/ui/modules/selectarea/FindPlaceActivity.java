/*
 * Lets the user drill down from province to city to district in a grid, then hands the chosen
 * place back to the caller. Each show method rebuilds the adapter's names and, in step, the codes
 * list, so a clicked grid position maps straight to a code. onItemClick uses level, provinceCode
 * and cityCode to pick the next step, and onBackPressed walks the same levels upward. Candidate
 * codes are generated by arithmetic and kept only when the database returns a name at the wanted
 * level.
 */
package com.peltelio.yidaocar.ui.modules.selectarea;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.db.helper.AreaDbHelper;
import com.peltelio.yidaocar.entity.SearchComPlace;
import com.peltelio.yidaocar.entity.SearchComPlaceResult;
import com.peltelio.yidaocar.ui.base.BaseActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 省 → 市 → 区县 选择。选中后以 RESULT_OK 返回，"place" 为 SearchComPlaceResult。
 * 台湾、香港、澳门选到省一级即返回；直辖市跳过"市辖区"一级，直接列出区县；没有区县的市选到市一级即返回。
 * Codes are the six-digit administrative codes (province XX0000, city XXYY00, area XXYYZZ), so the
 * children of a place are looked up by code through AreaDbHelper.getPlaceByCode.
 */
public class FindPlaceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_AREA = 2;

    private AreaDbHelper areaHelper;
    private PlaceGridAdapter adapter;
    private TextView pathText;

    /**
     * Tells which list is on screen. onItemClick and onBackPressed branch on it, so each show
     * method sets it before filling the grid.
     */
    private int level = LEVEL_PROVINCE;
    /**
     * provinceCode and cityCode hold the picks made so far. showAreas and the path text read them,
     * so they must be set before showAreas runs.
     */
    private int provinceCode;
    private int cityCode;
    /** 当前格子对应的六位代码，与适配器中的条目一一对应 */
    private List<Integer> codes = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_place_activity);
        ComTitleLayout titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText("选择地区");
        pathText = (TextView) findViewById(R.id.tv_place_path);
        GridView gridView = (GridView) findViewById(R.id.gv_places);
        adapter = new PlaceGridAdapter(this, null);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        areaHelper = new AreaDbHelper(this);
        showProvinces();
    }

    private void showProvinces() {
        level = LEVEL_PROVINCE;
        List<SearchComPlace> places = new ArrayList<SearchComPlace>();
        codes.clear();
        // Steps through every XX0000 code from 110000 to 990000, which is 89 database lookups per
        // call. Codes the database does not know, or that have no province name, are skipped.
        for (int code = 110000; code <= 990000; code += 10000) {
            SearchComPlaceResult place = areaHelper.getPlaceByCode(String.valueOf(code));
            if (place != null && !TextUtils.isEmpty(place.getProvinceName())) {
                addPlace(places, code, place.getProvinceName());
            }
        }
        showPlaces(places, "请选择省份");
    }

    private void showCities() {
        level = LEVEL_CITY;
        List<SearchComPlace> places = new ArrayList<SearchComPlace>();
        codes.clear();
        // City codes share the province prefix and end in 00. For province 320000 this tries
        // 320100, 320200 up to 329900, which is 99 lookups, and stops before the next province.
        for (int code = provinceCode + 100; code < provinceCode + 10000; code += 100) {
            SearchComPlaceResult place = areaHelper.getPlaceByCode(String.valueOf(code));
            if (place != null && !TextUtils.isEmpty(place.getCityName())) {
                addPlace(places, code, place.getCityName());
            }
        }
        showPlaces(places, placeName(provinceCode, LEVEL_PROVINCE));
    }

    /** 区县：直辖市列出其下所有市级单位的区县，其他列出所选市的区县 */
    private void showAreas() {
        level = LEVEL_AREA;
        List<SearchComPlace> places = new ArrayList<SearchComPlace>();
        codes.clear();
        // A municipality's districts hang directly under it, so its whole province range is
        // scanned. Otherwise only the chosen city's range is scanned: with cityCode 320100 the
        // loop tries 320101 to 320199.
        int from = CommonUtils.isMunicipality(provinceCode) ? provinceCode : cityCode;
        int to = CommonUtils.isMunicipality(provinceCode) ? provinceCode + 10000 : cityCode + 100;
        for (int code = from + 1; code < to; code++) {
            // Codes ending in 00 are city-level entries, not districts. In a municipality's range
            // they would otherwise be listed as areas.
            if (code % 100 == 0) {
                continue;
            }
            SearchComPlaceResult place = areaHelper.getPlaceByCode(String.valueOf(code));
            if (place != null && !TextUtils.isEmpty(place.getAreaName())) {
                addPlace(places, code, place.getAreaName());
            }
        }
        String path = placeName(provinceCode, LEVEL_PROVINCE);
        // A municipality has no city step, so its path shows only the province name.
        if (!CommonUtils.isMunicipality(provinceCode)) {
            path = path + "-" + placeName(cityCode, LEVEL_CITY);
        }
        showPlaces(places, path);
    }

    /**
     * Keeps the names and codes in the same order. The index a click reports is used on codes, so
     * the two lists must never be filled separately.
     */
    private void addPlace(List<SearchComPlace> places, int code, String name) {
        SearchComPlace place = new SearchComPlace();
        place.setName(name);
        places.add(place);
        codes.add(code);
    }

    /**
     * An unknown code gives an empty string, so that part of the path is left blank.
     */
    private String placeName(int code, int placeLevel) {
        SearchComPlaceResult place = areaHelper.getPlaceByCode(String.valueOf(code));
        if (place == null) {
            return "";
        }
        return placeLevel == LEVEL_PROVINCE ? place.getProvinceName() : place.getCityName();
    }

    private void showPlaces(List<SearchComPlace> places, String path) {
        pathText.setText(path);
        adapter.setPlaces(places);
        // Clears the highlight left from the previous level, because positions restart at 0 for
        // the new list.
        adapter.setSelectedPosition(-1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // codes matches the adapter's items one to one, so the grid position indexes it directly.
        int code = codes.get(position);
        adapter.setSelectedPosition(position);
        switch (level) {
            case LEVEL_PROVINCE:
                provinceCode = code;
                // Order matters here. Special regions return at province level before the
                // municipality check, and only the remaining provinces go on to the city list.
                if (CommonUtils.isSpecialRegion(code)) {
                    returnPlace(code);
                } else if (CommonUtils.isMunicipality(code)) {
                    showAreas();
                } else {
                    showCities();
                }
                break;
            case LEVEL_CITY:
                cityCode = code;
                showAreas();
                // showAreas has already refilled codes, so an empty list means no district was
                // found. In that case the city just picked is returned instead of leaving an empty
                // grid.
                if (codes.isEmpty()) {
                    // 没有下辖区县的市（如东莞）以市为结果
                    returnPlace(code);
                }
                break;
            // Only LEVEL_AREA reaches here, so picking a district always ends the selection.
            default:
                returnPlace(code);
                break;
        }
    }

    private void returnPlace(int code) {
        // The result is whatever record the database holds for the picked code, at whichever level
        // it was picked. The null check elsewhere shows that a lookup may return null.
        SearchComPlaceResult place = areaHelper.getPlaceByCode(String.valueOf(code));
        Intent data = new Intent();
        data.putExtra("place", place);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // 返回上一级；在省一级时关闭
        if (level == LEVEL_AREA && !CommonUtils.isMunicipality(provinceCode)) {
            showCities();
        } else if (level != LEVEL_PROVINCE) {
            showProvinces();
        } else {
            super.onBackPressed();
        }
    }
}

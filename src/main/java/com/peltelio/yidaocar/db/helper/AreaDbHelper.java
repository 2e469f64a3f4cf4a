/*
 * Resolves six-digit administrative codes to province, city and area names read from a bundled
 * text resource. The constructor fills a static, file-ordered map once per process, and every
 * instance shares it. getCityList and getPlaceByCode only read that map, and constructing an
 * instance guarantees the load has run. Parent levels come from arithmetic on the code, not from
 * stored links.
 */
package com.peltelio.yidaocar.db.helper;

import android.content.Context;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.City;
import com.peltelio.yidaocar.entity.SearchComPlaceResult;
import com.peltelio.yidaocar.utility.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区数据（只读）
 *
 * The data ships in res/raw/area_codes.txt, one "code<TAB>name" line per place. Codes are the
 * six-digit administrative codes: a province is XX0000, a city XXYY00 and an area XXYYZZ, so the
 * parents of any code follow from the code itself. The file is read once per process.
 */
public class AreaDbHelper {

    private static final String TAG = "AreaDbHelper";

    // 北京、天津、上海、重庆：城市列表不列出它们的"市辖区"
    private static final int[] MUNICIPALITIES = new int[]{110000, 120000, 310000, 500000};

    /**
     * Assigned once, under the class lock, after reading ends. If reading fails midway, the
     * partial map is still kept and no later instance retries.
     */
    private static Map<Integer, String> places = null;

    private Context context;

    public AreaDbHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        loadPlaces();
    }

    private void loadPlaces() {
        synchronized (AreaDbHelper.class) {
            if (places != null) {
                return;
            }
            // Keeps file order for getCityList. A repeated code overwrites the name but keeps its
            // first position.
            Map<Integer, String> map = new LinkedHashMap<Integer, String>();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(R.raw.area_codes), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    int tab = line.indexOf('\t');
                    // A line with no tab, or with the tab first (no code), is skipped.
                    if (tab <= 0) {
                        continue;
                    }
                    map.put(Integer.parseInt(line.substring(0, tab).trim()), line.substring(tab + 1).trim());
                }
            } catch (IOException e) {
                Logger.error(TAG, "read area data failed: " + e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            places = map;
        }
    }

    private static boolean isMunicipality(int provinceCode) {
        for (int code : MUNICIPALITIES) {
            if (code == provinceCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * 所有地级市（不含四个直辖市），按数据文件中的代码顺序；返回的列表可以修改
     */
    public List<City> getCityList() {
        List<City> cities = new ArrayList<City>();
        for (Map.Entry<Integer, String> entry : places.entrySet()) {
            int code = entry.getKey();
            // City codes end in 00 but not 0000: 440300 passes, 440000 is a province and 440305 an
            // area. 110100 is dropped because 110100 / 10000 * 10000 = 110000 is a municipality.
            if (code % 100 == 0 && code % 10000 != 0 && !isMunicipality(code / 10000 * 10000)) {
                cities.add(new City(entry.getValue(), null));
            }
        }
        return cities;
    }

    /**
     * 根据六位地区代码查出所在的省、市、区
     *
     * @param areaCode 六位代码，例如 "110105"；省级代码（如 "710000"）只得到省名
     * @return 查询结果；代码不是数字时返回 null
     */
    public SearchComPlaceResult getPlaceByCode(String areaCode) {
        int code;
        try {
            // A null code fails at trim() and a non-numeric one at parseInt; both are caught, so
            // either returns null.
            code = Integer.parseInt(areaCode.trim());
        } catch (RuntimeException e) {
            Logger.error(TAG, "bad area code: " + areaCode);
            return null;
        }
        int provinceCode = code / 10000 * 10000;
        // Truncating division: 110105 gives 110000 here and 110100 for the city.
        int cityCode = code / 100 * 100;

        SearchComPlaceResult place = new SearchComPlaceResult();
        place.setProvinceID(provinceCode);
        place.setAreaID(code);
        place.setProvinceName(places.get(provinceCode));
        // A province code like 710000 equals both derived codes, so city and area come out empty.
        // A city code like 440300 leaves only the area empty.
        place.setCityName(cityCode != provinceCode ? places.get(cityCode) : "");
        place.setAreaName(code != cityCode && places.containsKey(code) ? places.get(code) : "");
        return place;
    }
}

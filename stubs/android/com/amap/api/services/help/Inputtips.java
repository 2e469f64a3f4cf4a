/* Stand-in for the AMap input tips (served jar asks AMap's servers): the tips are the places the POI
 * search stand-in finds for the typed text and city (name, address, point), delivered on the main
 * looper to the listener set at delivery time with code 1000. */
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        PoiSearch.Query poiQuery = new PoiSearch.Query(query == null ? null : query.keyword, "",
                query == null ? null : query.city);
        poiQuery.setPageSize(10);
        poiQuery.setPageNum(1);
        PoiSearch search = new PoiSearch(context, poiQuery);
        search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                List<Tip> tips = new ArrayList<Tip>();
                if (result != null && result.getPois() != null) {
                    for (PoiItem poi : result.getPois()) {
                        tips.add(new Tip(poi.getTitle(), poi.getSnippet(), poi.getLatLonPoint()));
                    }
                }
                if (listener != null) {
                    listener.onGetInputtips(tips, rCode);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {
            }
        });
        search.searchPOIAsyn();
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}

/* Stand-in for the AMap search SDK (served jar needs AMap's servers): an input-tips query. */
package com.amap.api.services.help;

public class InputtipsQuery {

    final String keyword;
    final String city;
    private boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    /** Kept; tips are in the query's city anyway. */
    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}

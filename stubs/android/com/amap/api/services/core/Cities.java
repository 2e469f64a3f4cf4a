/* Part of the AMap SDK stand-in (not a class of the real SDK): the stand-in's own small city table, the centres
 * of the provincial capitals and a few large cities, so that the geocoder and the location client can name the
 * city and province of a point (the nearest centre within 150 km), find a city's centre by its name, and read
 * "lat,lon" coordinates written in a text (as the stand-in's own addresses are). */
package com.amap.api.services.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Cities {

    private static final double MAX_KM = 150;
    private static final Pattern COORDINATES =
            Pattern.compile("(?<![\\d.])(-?\\d{1,2}(?:\\.\\d+)?)\\s*,\\s*(-?\\d{1,3}(?:\\.\\d+)?)(?![\\d.])");

    /** name, province, latitude, longitude */
    private static final Object[][] CENTRES = {
            {"北京市", "北京市", 39.9042, 116.4074}, {"天津市", "天津市", 39.0842, 117.2009},
            {"上海市", "上海市", 31.2304, 121.4737}, {"重庆市", "重庆市", 29.5630, 106.5516},
            {"石家庄市", "河北省", 38.0428, 114.5149}, {"太原市", "山西省", 37.8706, 112.5489},
            {"呼和浩特市", "内蒙古自治区", 40.8426, 111.7492}, {"沈阳市", "辽宁省", 41.8057, 123.4315},
            {"大连市", "辽宁省", 38.9140, 121.6147}, {"长春市", "吉林省", 43.8171, 125.3235},
            {"哈尔滨市", "黑龙江省", 45.8038, 126.5350}, {"南京市", "江苏省", 32.0603, 118.7969},
            {"苏州市", "江苏省", 31.2990, 120.5853}, {"杭州市", "浙江省", 30.2741, 120.1551},
            {"宁波市", "浙江省", 29.8683, 121.5440}, {"合肥市", "安徽省", 31.8206, 117.2272},
            {"福州市", "福建省", 26.0745, 119.2965}, {"厦门市", "福建省", 24.4798, 118.0894},
            {"南昌市", "江西省", 28.6820, 115.8579}, {"济南市", "山东省", 36.6512, 117.1201},
            {"青岛市", "山东省", 36.0671, 120.3826}, {"郑州市", "河南省", 34.7466, 113.6254},
            {"武汉市", "湖北省", 30.5928, 114.3055}, {"长沙市", "湖南省", 28.2282, 112.9388},
            {"广州市", "广东省", 23.1291, 113.2644}, {"深圳市", "广东省", 22.5431, 114.0579},
            {"南宁市", "广西壮族自治区", 22.8170, 108.3665}, {"海口市", "海南省", 20.0440, 110.1999},
            {"成都市", "四川省", 30.5728, 104.0668}, {"贵阳市", "贵州省", 26.6470, 106.6302},
            {"昆明市", "云南省", 25.0389, 102.7183}, {"拉萨市", "西藏自治区", 29.6500, 91.1000},
            {"西安市", "陕西省", 34.3416, 108.9398}, {"兰州市", "甘肃省", 36.0611, 103.8343},
            {"西宁市", "青海省", 36.6171, 101.7782}, {"银川市", "宁夏回族自治区", 38.4872, 106.2309},
            {"乌鲁木齐市", "新疆维吾尔自治区", 43.8256, 87.6168}, {"台北市", "台湾省", 25.0330, 121.5654},
            {"香港特别行政区", "香港特别行政区", 22.3193, 114.1694}, {"澳门特别行政区", "澳门特别行政区", 22.1987, 113.5439},
    };

    private Cities() {
    }

    /** {city, province} of the nearest centre within 150 km, or {"", ""}. */
    public static String[] near(double lat, double lon) {
        Object[] best = null;
        double bestKm = MAX_KM;
        for (Object[] c : CENTRES) {
            double km = distanceKm(lat, lon, (Double) c[2], (Double) c[3]);
            if (km <= bestKm) {
                bestKm = km;
                best = c;
            }
        }
        return best == null ? new String[] {"", ""} : new String[] {(String) best[0], (String) best[1]};
    }

    /** The centre of the city the text names (with or without its 市 suffix), or null. */
    public static LatLonPoint centreOf(String text) {
        for (Object[] c : CENTRES) {
            String name = (String) c[0];
            String bare = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
            if (text.contains(bare)) {
                return new LatLonPoint((Double) c[2], (Double) c[3]);
            }
        }
        return null;
    }

    /** The first valid "lat,lon" pair written in the text, or null. */
    public static LatLonPoint pointIn(String text) {
        Matcher m = COORDINATES.matcher(text);
        while (m.find()) {
            double lat = Double.parseDouble(m.group(1));
            double lon = Double.parseDouble(m.group(2));
            if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180) {
                return new LatLonPoint(lat, lon);
            }
        }
        return null;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

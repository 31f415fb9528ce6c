/*
 * Answers region lookups by splitting the pipe-separated rows of STATES and CITIES on every call,
 * with no cache. Field 0 is the code, 1 the English name, 2 the Chinese name, and 3 and 4 latitude
 * and longitude. A five-field province row is both a place and a region with no city level. A
 * city's province is found by keeping the first two digits of its code and appending "0000".
 * getRegions and getState use that rule to list rows and map codes back. findNearest compares the
 * haversine distance to every row that has coordinates.
 */
package com.quarinor.phicare.transaction.region;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The bundled region table: China's provincial divisions ("region_state" of "CN") and their main
 * cities ("region_city" of a province code), with GB/T 2260 codes, English and Chinese names and
 * the coordinates of each place, by which a device position is mapped to the nearest one without
 * a geocoder. Names follow the language of the current locale.
 */
public final class RegionTable {

    /** Division of a country into provinces, regions and municipalities. */
    public static final String TYPE_STATE = "region_state";

    /** Division of a province into cities. */
    public static final String TYPE_CITY = "region_city";

    /**
     * The only regionCode that getRegions accepts for TYPE_STATE.
     */
    public static final String COUNTRY_CODE = "CN";

    /**
     * Uses the same field layout as the rows, so name() can pick the English or Chinese entry from
     * it.
     */
    private static final String[] COUNTRY = {COUNTRY_CODE, "China", "中国"};

    /**
     * code|English|Chinese for a province that has cities below it; a province listed with
     * coordinates (code|English|Chinese|latitude|longitude) is a place of its own.
     */
    private static final String[] STATES = {
            "110000|Beijing|北京|39.90|116.40",
            "120000|Tianjin|天津|39.13|117.20",
            "130000|Hebei|河北",
            "140000|Shanxi|山西",
            "150000|Inner Mongolia|内蒙古",
            "210000|Liaoning|辽宁",
            "220000|Jilin|吉林",
            "230000|Heilongjiang|黑龙江",
            "310000|Shanghai|上海|31.23|121.47",
            "320000|Jiangsu|江苏",
            "330000|Zhejiang|浙江",
            "340000|Anhui|安徽",
            "350000|Fujian|福建",
            "360000|Jiangxi|江西",
            "370000|Shandong|山东",
            "410000|Henan|河南",
            "420000|Hubei|湖北",
            "430000|Hunan|湖南",
            "440000|Guangdong|广东",
            "450000|Guangxi|广西",
            "460000|Hainan|海南",
            "500000|Chongqing|重庆|29.56|106.55",
            "510000|Sichuan|四川",
            "520000|Guizhou|贵州",
            "530000|Yunnan|云南",
            "540000|Tibet|西藏",
            "610000|Shaanxi|陕西",
            "620000|Gansu|甘肃",
            "630000|Qinghai|青海",
            "640000|Ningxia|宁夏",
            "650000|Xinjiang|新疆",
            "710000|Taiwan|台湾|25.03|121.56",
            "810000|Hong Kong|香港|22.32|114.17",
            "820000|Macau|澳门|22.20|113.55",
    };

    /** code|English|Chinese|latitude|longitude; the province is the code's first two digits. */
    private static final String[] CITIES = {
            "130100|Shijiazhuang|石家庄|38.04|114.51",
            "130200|Tangshan|唐山|39.63|118.18",
            "130300|Qinhuangdao|秦皇岛|39.94|119.60",
            "130400|Handan|邯郸|36.61|114.49",
            "130600|Baoding|保定|38.87|115.46",
            "130700|Zhangjiakou|张家口|40.82|114.88",
            "131000|Langfang|廊坊|39.54|116.68",
            "140100|Taiyuan|太原|37.87|112.55",
            "140200|Datong|大同|40.08|113.30",
            "140400|Changzhi|长治|36.20|113.12",
            "140800|Yuncheng|运城|35.03|111.00",
            "150100|Hohhot|呼和浩特|40.84|111.75",
            "150200|Baotou|包头|40.66|109.84",
            "150400|Chifeng|赤峰|42.26|118.89",
            "150600|Ordos|鄂尔多斯|39.60|109.78",
            "150700|Hulunbuir|呼伦贝尔|49.21|119.77",
            "210100|Shenyang|沈阳|41.80|123.43",
            "210200|Dalian|大连|38.91|121.60",
            "210300|Anshan|鞍山|41.11|122.99",
            "210600|Dandong|丹东|40.12|124.38",
            "210700|Jinzhou|锦州|41.10|121.13",
            "220100|Changchun|长春|43.82|125.32",
            "220200|Jilin|吉林|43.84|126.55",
            "222400|Yanbian|延边|42.90|129.50",
            "230100|Harbin|哈尔滨|45.80|126.53",
            "230200|Qiqihar|齐齐哈尔|47.35|123.92",
            "230600|Daqing|大庆|46.59|125.10",
            "231000|Mudanjiang|牡丹江|44.55|129.63",
            "320100|Nanjing|南京|32.06|118.80",
            "320200|Wuxi|无锡|31.57|120.30",
            "320300|Xuzhou|徐州|34.20|117.28",
            "320400|Changzhou|常州|31.81|119.97",
            "320500|Suzhou|苏州|31.30|120.58",
            "320600|Nantong|南通|31.98|120.89",
            "321000|Yangzhou|扬州|32.39|119.41",
            "330100|Hangzhou|杭州|30.27|120.15",
            "330200|Ningbo|宁波|29.87|121.55",
            "330300|Wenzhou|温州|28.00|120.70",
            "330400|Jiaxing|嘉兴|30.75|120.76",
            "330600|Shaoxing|绍兴|30.00|120.58",
            "330700|Jinhua|金华|29.08|119.65",
            "331000|Taizhou|台州|28.66|121.42",
            "340100|Hefei|合肥|31.82|117.23",
            "340200|Wuhu|芜湖|31.35|118.43",
            "340300|Bengbu|蚌埠|32.92|117.39",
            "340500|Ma'anshan|马鞍山|31.67|118.51",
            "341000|Huangshan|黄山|29.71|118.34",
            "350100|Fuzhou|福州|26.07|119.30",
            "350200|Xiamen|厦门|24.48|118.09",
            "350300|Putian|莆田|25.45|119.01",
            "350500|Quanzhou|泉州|24.87|118.68",
            "350600|Zhangzhou|漳州|24.51|117.65",
            "360100|Nanchang|南昌|28.68|115.86",
            "360200|Jingdezhen|景德镇|29.27|117.18",
            "360400|Jiujiang|九江|29.71|116.00",
            "360700|Ganzhou|赣州|25.83|114.93",
            "370100|Jinan|济南|36.65|117.12",
            "370200|Qingdao|青岛|36.07|120.38",
            "370300|Zibo|淄博|36.81|118.05",
            "370600|Yantai|烟台|37.46|121.45",
            "370700|Weifang|潍坊|36.71|119.16",
            "370800|Jining|济宁|35.41|116.59",
            "371000|Weihai|威海|37.51|122.12",
            "371300|Linyi|临沂|35.10|118.36",
            "410100|Zhengzhou|郑州|34.75|113.62",
            "410200|Kaifeng|开封|34.80|114.31",
            "410300|Luoyang|洛阳|34.62|112.45",
            "410700|Xinxiang|新乡|35.30|113.93",
            "411300|Nanyang|南阳|33.00|112.53",
            "420100|Wuhan|武汉|30.59|114.31",
            "420200|Huangshi|黄石|30.20|115.04",
            "420500|Yichang|宜昌|30.69|111.29",
            "420600|Xiangyang|襄阳|32.01|112.14",
            "421000|Jingzhou|荆州|30.33|112.24",
            "430100|Changsha|长沙|28.23|112.94",
            "430200|Zhuzhou|株洲|27.83|113.13",
            "430300|Xiangtan|湘潭|27.83|112.94",
            "430400|Hengyang|衡阳|26.89|112.57",
            "430600|Yueyang|岳阳|29.36|113.13",
            "430800|Zhangjiajie|张家界|29.12|110.48",
            "440100|Guangzhou|广州|23.13|113.26",
            "440300|Shenzhen|深圳|22.54|114.06",
            "440400|Zhuhai|珠海|22.27|113.58",
            "440500|Shantou|汕头|23.35|116.68",
            "440600|Foshan|佛山|23.02|113.12",
            "440700|Jiangmen|江门|22.58|113.08",
            "440800|Zhanjiang|湛江|21.27|110.36",
            "441300|Huizhou|惠州|23.11|114.42",
            "441900|Dongguan|东莞|23.02|113.75",
            "442000|Zhongshan|中山|22.52|113.39",
            "450100|Nanning|南宁|22.82|108.37",
            "450200|Liuzhou|柳州|24.33|109.41",
            "450300|Guilin|桂林|25.27|110.29",
            "450500|Beihai|北海|21.48|109.12",
            "460100|Haikou|海口|20.04|110.20",
            "460200|Sanya|三亚|18.25|109.51",
            "510100|Chengdu|成都|30.57|104.07",
            "510300|Zigong|自贡|29.34|104.78",
            "510400|Panzhihua|攀枝花|26.58|101.72",
            "510600|Deyang|德阳|31.13|104.40",
            "510700|Mianyang|绵阳|31.47|104.68",
            "511100|Leshan|乐山|29.55|103.77",
            "511300|Nanchong|南充|30.84|106.11",
            "513400|Liangshan|凉山|27.88|102.27",
            "520100|Guiyang|贵阳|26.65|106.63",
            "520200|Liupanshui|六盘水|26.59|104.83",
            "520300|Zunyi|遵义|27.73|106.93",
            "520400|Anshun|安顺|26.25|105.95",
            "530100|Kunming|昆明|25.04|102.71",
            "530300|Qujing|曲靖|25.49|103.80",
            "530700|Lijiang|丽江|26.86|100.23",
            "532800|Xishuangbanna|西双版纳|22.00|100.80",
            "532900|Dali|大理|25.60|100.27",
            "540100|Lhasa|拉萨|29.65|91.14",
            "540200|Shigatse|日喀则|29.27|88.88",
            "540400|Nyingchi|林芝|29.65|94.36",
            "610100|Xi'an|西安|34.34|108.94",
            "610300|Baoji|宝鸡|34.36|107.24",
            "610400|Xianyang|咸阳|34.33|108.71",
            "610600|Yan'an|延安|36.59|109.49",
            "610700|Hanzhong|汉中|33.07|107.03",
            "610800|Yulin|榆林|38.29|109.73",
            "620100|Lanzhou|兰州|36.06|103.83",
            "620200|Jiayuguan|嘉峪关|39.77|98.29",
            "620500|Tianshui|天水|34.58|105.72",
            "620700|Zhangye|张掖|38.93|100.45",
            "620900|Jiuquan|酒泉|39.73|98.49",
            "630100|Xining|西宁|36.62|101.78",
            "632800|Haixi|海西|37.37|97.37",
            "640100|Yinchuan|银川|38.49|106.23",
            "640200|Shizuishan|石嘴山|38.98|106.38",
            "640400|Guyuan|固原|36.00|106.24",
            "650100|Urumqi|乌鲁木齐|43.83|87.62",
            "650200|Karamay|克拉玛依|45.58|84.89",
            "650400|Turpan|吐鲁番|42.95|89.19",
            "650500|Hami|哈密|42.82|93.51",
            "652900|Aksu|阿克苏|41.17|80.26",
            "653100|Kashgar|喀什|39.47|75.99",
            "654000|Ili|伊犁|43.92|81.32",
    };

    /**
     * Mean Earth radius. Every distance from distanceKm scales linearly with it.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Never instantiated; all access goes through the static methods.
     */
    private RegionTable() {
    }

    /**
     * The regions of one division: the provinces of "CN" for TYPE_STATE, the cities of a
     * province code for TYPE_CITY; an empty list for anything else.
     */
    public static List<RegionInfo> getRegions(String regionType, String regionCode) {
        // A new list is built on each call, and it is empty, never null, for an unknown type or
        // code.
        List<RegionInfo> regions = new ArrayList<>();
        // The type and the code must both match. For example, TYPE_STATE with "US" gives an empty
        // list.
        if (TYPE_STATE.equals(regionType) && COUNTRY_CODE.equals(regionCode)) {
            for (String line : STATES) {
                // The pipe is escaped because a bare "|" regex would split the row between every
                // character.
                String[] f = line.split("\\|");
                // "110000|Beijing|北京|39.90|116.40" has five fields, so it gets null and shows no
                // city level. "130000|Hebei|河北" has three fields and gets TYPE_CITY.
                regions.add(new RegionInfo(name(f), f[0], f.length > 3 ? null : TYPE_CITY));
            }
        } else if (TYPE_CITY.equals(regionType) && regionCode != null) {
            for (String line : CITIES) {
                String[] f = line.split("\\|");
                // "320500" becomes "320000", so Suzhou is listed under Jiangsu. A city code such
                // as "130100" passed as regionCode matches nothing. A five-field province such as
                // "110000" has no city rows, so it also gives an empty list.
                if (provinceCode(f[0]).equals(regionCode)) {
                    regions.add(new RegionInfo(name(f), f[0], null));
                }
            }
        }
        return regions;
    }

    /** The country's name in the language of the current locale. */
    public static String getCountryName() {
        return name(COUNTRY);
    }

    /** The province (or place of its own) that a region code belongs to, or null. */
    public static RegionInfo getState(String code) {
        // Codes shorter than two characters are rejected here, because provinceCode takes a
        // two-character substring and would throw on them.
        if (code == null || code.length() < 2) {
            return null;
        }
        // "440300" becomes "440000", which is Guangdong. A province code maps to itself.
        String stateCode = provinceCode(code);
        for (String line : STATES) {
            String[] f = line.split("\\|");
            if (f[0].equals(stateCode)) {
                // Uses the same sub-region rule as getRegions, so Beijing comes back with a null
                // sub-region type.
                return new RegionInfo(name(f), f[0], f.length > 3 ? null : TYPE_CITY);
            }
        }
        // Reached when the first two digits match no province row, as with "990000".
        return null;
    }

    /**
     * The place of the table nearest to a position (a city, or a province that is a place of its
     * own), or null when none lies within maxKm.
     */
    public static RegionInfo findNearest(double latitude, double longitude, double maxKm) {
        String[] nearest = null;
        // Starting at maxKm means only places within that radius can ever be chosen. If none is,
        // nearest stays null.
        double nearestKm = maxKm;
        List<String> places = new ArrayList<>();
        for (String line : STATES) {
            // Three-field province rows have no coordinates, so only five-field rows become
            // candidates. Candidates are scanned in order: provinces first, then cities.
            if (line.split("\\|").length > 3) {
                places.add(line);
            }
        }
        for (String line : CITIES) {
            places.add(line);
        }
        for (String line : places) {
            String[] f = line.split("\\|");
            // Fields 3 and 4 are latitude and longitude in degrees, the units distanceKm expects.
            double km = distanceKm(latitude, longitude, Double.parseDouble(f[3]),
                    Double.parseDouble(f[4]));
            // With <=, a place exactly maxKm away is accepted, and on equal distances the later
            // row in the scan wins.
            if (km <= nearestKm) {
                nearestKm = km;
                nearest = f;
            }
        }
        // The result has the name for the current locale and no sub-region type, whether it came
        // from a city or a province row. A position at Shanghai's own coordinates is 0 km from its
        // row, so Shanghai is returned unless a later row is also 0 km away.
        return nearest == null ? null : new RegionInfo(name(nearest), nearest[0], null);
    }

    private static String provinceCode(String code) {
        // "130100" becomes "130000". The code must have at least two characters.
        return code.substring(0, 2) + "0000";
    }

    private static String name(String[] fields) {
        // Any locale whose language is "zh" picks field 2, whatever its region. Every other
        // language picks field 1.
        return "zh".equals(Locale.getDefault().getLanguage()) ? fields[2] : fields[1];
    }

    /** Great-circle distance (haversine). */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // a is the square of half the chord between the points on a unit sphere. It grows from 0
        // for the same point to 1 for antipodes.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The arc angle 2·asin(√a) times the radius gives kilometres. One degree of latitude along
        // a meridian gives 6371·π/180 ≈ 111.2 km.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }
}

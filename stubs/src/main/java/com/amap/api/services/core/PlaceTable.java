package com.amap.api.services.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): the small place data that
 * AMap's servers would search (POI search) and reverse-geocode (the address of a fix).
 * <p>
 * One place a line, fields separated by '|':
 * {@code id|latitude|longitude|name|snippet|type|province|city|cityCode|district|street}; the type
 * is AMap's "big class;middle class" text, e.g. "公司企业;公司". Lines starting with '#' are skipped.
 * The built-in places lie within about 600 m of 22.371993, 113.574035 (珠海市香洲区); the system
 * property {@value #DATA_FILE_PROPERTY} may name a UTF-8 file in the same form to search instead.
 */
public final class PlaceTable {
    public static final String DATA_FILE_PROPERTY = "amap.poi.file";

    /**
     * A fix is given the address of the nearest place no farther than this.
     */
    public static final int GEOCODE_RANGE_METRES = 1000;

    private static final String TAG = "AMapStandIn";

    private static final String[] BUILT_IN = {
            "B0FFA00001|22.372612|113.573411|珠海启明软件有限公司|吉大路18号启明大厦|公司企业;公司|广东省|珠海市|0756|香洲区|吉大路",
            "B0FFA00002|22.371108|113.575262|珠海海纳信息技术有限公司|海滨南路47号|公司企业;公司|广东省|珠海市|0756|香洲区|海滨南路",
            "B0FFA00003|22.373305|113.574810|珠海南屏建设工程有限公司|景山路96号|公司企业;公司|广东省|珠海市|0756|香洲区|景山路",
            "B0FFA00004|22.370874|113.572760|珠海粤海物流有限公司|吉大路3号|公司企业;物流速递|广东省|珠海市|0756|香洲区|吉大路",
            "B0FFA00005|22.372950|113.576105|珠海蓝湾贸易有限公司|景山路120号|公司企业;公司|广东省|珠海市|0756|香洲区|景山路",
            "B0FFA00006|22.369980|113.574402|珠海恒信会计师事务所|海滨南路12号|公司企业;公司|广东省|珠海市|0756|香洲区|海滨南路",
            "B0FFA00007|22.374010|113.573020|珠海智远电子科技有限公司|园林路8号|公司企业;公司|广东省|珠海市|0756|香洲区|园林路",
            "B0FFA00008|22.371702|113.571980|珠海鼎盛置业有限公司|吉大路40号|公司企业;公司|广东省|珠海市|0756|香洲区|吉大路",
            "B0FFA00009|22.373880|113.575640|珠海华拓通信工程有限公司|景山路150号|公司企业;公司|广东省|珠海市|0756|香洲区|景山路",
            "B0FFA00010|22.370310|113.576180|珠海德润企业管理有限公司|海滨南路66号|公司企业;企业|广东省|珠海市|0756|香洲区|海滨南路",
            "B0FFA00011|22.372205|113.577120|珠海东成机电设备有限公司|水湾路21号|公司企业;公司|广东省|珠海市|0756|香洲区|水湾路",
            "B0FFA00012|22.374420|113.574480|珠海新航教育咨询有限公司|园林路30号|公司企业;公司|广东省|珠海市|0756|香洲区|园林路",
            "B0FFA00013|22.369560|113.573150|珠海金湾印务有限公司|海滨南路5号|公司企业;公司|广东省|珠海市|0756|香洲区|海滨南路",
            "B0FFA00014|22.371330|113.570980|珠海吉大第二小学|吉大路52号|科教文化服务;学校|广东省|珠海市|0756|香洲区|吉大路",
            "B0FFA00015|22.373070|113.570990|珠海市景山中学|景山路10号|科教文化服务;学校|广东省|珠海市|0756|香洲区|景山路",
            "B0FFA00016|22.370610|113.577660|珠海吉大社区卫生服务中心|水湾路3号|医疗保健服务;医院|广东省|珠海市|0756|香洲区|水湾路",
            "B0FFA00017|22.372890|113.572240|香洲区吉大街道办事处|吉大路25号|政府机构及社会团体;政府机关|广东省|珠海市|0756|香洲区|吉大路",
            "B0FFA00018|22.374620|113.576720|珠海市图书馆吉大分馆|景山路200号|科教文化服务;图书馆|广东省|珠海市|0756|香洲区|景山路",
            "B0FFA00019|22.371950|113.574620|吉大茶餐厅|海滨南路30号|餐饮服务;中餐厅|广东省|珠海市|0756|香洲区|海滨南路",
            "B0FFA00020|22.372480|113.575480|海景便捷酒店|景山路80号|住宿服务;宾馆酒店|广东省|珠海市|0756|香洲区|景山路",
            "B0FFA00021|22.376900|113.574100|珠海北岭工贸有限公司|园林路90号|公司企业;公司|广东省|珠海市|0756|香洲区|园林路",
            "B0FFA00022|22.371500|113.580300|珠海水湾船务有限公司|水湾路60号|公司企业;公司|广东省|珠海市|0756|香洲区|水湾路"
    };

    private static List<Place> places;

    private PlaceTable() {
    }

    /**
     * One place of the table.
     */
    public static final class Place {
        public final String id;
        public final double latitude;
        public final double longitude;
        public final String name;
        public final String snippet;
        public final String type;
        public final String province;
        public final String city;
        public final String cityCode;
        public final String district;
        public final String street;

        Place(String[] f) {
            id = f[0];
            latitude = Double.parseDouble(f[1]);
            longitude = Double.parseDouble(f[2]);
            name = f[3];
            snippet = f[4];
            type = f[5];
            province = f[6];
            city = f[7];
            cityCode = f[8];
            district = f[9];
            street = f[10];
        }

        /**
         * The address AMap's reverse geocoding gives a point near this place.
         */
        public String formattedAddress() {
            return province + city + district + street;
        }
    }

    /**
     * The places, read once: from the file the system property names, else the built-in lines.
     */
    public static synchronized List<Place> all() {
        if (places == null) {
            List<String> lines = readDataFile(System.getProperty(DATA_FILE_PROPERTY));
            if (lines == null) {
                lines = new ArrayList<>();
                Collections.addAll(lines, BUILT_IN);
            }
            List<Place> list = new ArrayList<>();
            for (String line : lines) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                String[] fields = trimmed.split("\\|", -1);
                if (fields.length < 11) {
                    Log.w(TAG, "place line skipped, 11 fields needed: " + trimmed);
                    continue;
                }
                list.add(new Place(fields));
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    private static List<String> readDataFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            Log.w(TAG, "place file " + path + " not read, built-in places used", e);
            return null;
        }
    }

    /**
     * The place nearest to the point within maxMetres, or null.
     */
    public static Place nearest(double latitude, double longitude, int maxMetres) {
        Place best = null;
        double bestDistance = maxMetres;
        for (Place place : all()) {
            double d = distance(latitude, longitude, place.latitude, place.longitude);
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * Great-circle distance in metres (haversine, earth radius 6371 km).
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000d * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

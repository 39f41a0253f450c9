package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Location sign-in, from the data file's "location" key:
 * <ul>
 * <li>"workingTimes": userID -> {type, forced, start, end, eachTime, beStart, beEnd}, clock times
 * "HH:mm:ss" of every day (sign-in window; automatic upload window and interval in minutes);</li>
 * <li>"subordinates": userID -> the userIDs whose history and track the user may see;</li>
 * <li>"records": userID -> the user's positions {id, date "yyyy-MM-dd" (or daysAgo, counted back
 * from the server's today), time "HH:mm:ss", latitude, longitude, name, address, sendType,
 * photo}. sendType "3" is an automatic upload (track only), "" a location report, any other a
 * sign-in of that working-time type.</li>
 * </ul>
 * Namespaces:
 * <ul>
 * <li>LocationRequest: records the position now. A sign-in whose working time wants a photo
 * (forced "2") without attachmentGUID gets errorCode "2"; a second sign-in of the same type on
 * one day gets "1".</li>
 * <li>LocationLocusRequest, requestType 3: the working time of today with the server's clock;
 * 1: the people (oneself, then the subordinates); 0: one person's track of one day (userId and
 * date; oneself and the latest day with positions of the last 7 when missing), with the people
 * and the last 7 days.</li>
 * <li>ListRequest of requestType 22: the sign-ins and reports of one month (searchKey "yyyy-MM")
 * of oneself or a subordinate (id), newest first, in ListDataLoader's history columns.</li>
 * </ul>
 */
public class LocationPart implements Part {
    private static final String HISTORY_TYPE = "22";
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        if ("LocationRequest".equals(namespace)) {
            return report(query, exchange);
        }
        if ("LocationLocusRequest".equals(namespace)) {
            return locus(query, exchange);
        }
        if ("ListRequest".equals(namespace) && HISTORY_TYPE.equals(Exchange.string(query, "requestType"))) {
            return history(query, exchange);
        }
        return null;
    }

    private JsonObject report(JsonObject query, Exchange exchange) {
        String userId = exchange.userId();
        String sendType = Exchange.string(query, "sendType");
        String guid = Exchange.string(query, "attachmentGUID");
        Date now = new Date();
        String today = day(now);
        JsonArray records = records(exchange.data(), userId);
        boolean signIn = !sendType.isEmpty() && !"3".equals(sendType);
        if (signIn) {
            JsonObject work = workingTime(exchange.data(), userId);
            if (work != null && "2".equals(Exchange.string(work, "forced")) && guid.isEmpty()) {
                return Exchange.error("2", "此次签到需要拍照");
            }
            for (JsonElement element : records) {
                JsonObject record = element.getAsJsonObject();
                if (sendType.equals(Exchange.string(record, "sendType")) && today.equals(date(record))) {
                    return Exchange.error("1", "今天已签到，无需重复签到");
                }
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", "loc-" + userId + "-" + now.getTime() + "-" + records.size());
        record.addProperty("date", today);
        record.addProperty("time", new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(now));
        record.addProperty("latitude", Exchange.string(query, "latitude"));
        record.addProperty("longitude", Exchange.string(query, "longitude"));
        record.addProperty("name", Exchange.string(query, "name"));
        record.addProperty("address", Exchange.string(query, "address"));
        record.addProperty("sendType", sendType);
        record.addProperty("content", Exchange.string(query, "content"));
        record.addProperty("photo", photo(exchange.data(), guid));
        records.add(record);
        return Exchange.ok();
    }

    private JsonObject locus(JsonObject query, Exchange exchange) {
        String type = Exchange.string(query, "requestType");
        JsonObject data = exchange.data();
        String self = exchange.userId();
        JsonObject reply = Exchange.ok();
        reply.addProperty("requestType", type);
        if ("3".equals(type)) {
            JsonArray times = new JsonArray();
            JsonObject work = workingTime(data, self);
            if (work != null) {
                Date now = new Date();
                String today = day(now);
                JsonObject entry = new JsonObject();
                entry.addProperty("times", window(today, work, "start", "end"));
                entry.addProperty("hasSubordinate", subordinates(data, self).size() > 0 ? "1" : "0");
                entry.addProperty("forced", Exchange.string(work, "forced"));
                entry.addProperty("type", Exchange.string(work, "type"));
                entry.addProperty("serviceTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
                entry.addProperty("eachTime", Exchange.string(work, "eachTime"));
                entry.addProperty("beTime", window(today, work, "beStart", "beEnd"));
                times.add(entry);
            }
            reply.add("workingTimes", times);
            return reply;
        }
        reply.add("personList", persons(data, self));
        if ("1".equals(type)) {
            return reply;
        }
        String userId = Exchange.string(query, "userId");
        if (userId.isEmpty()) {
            userId = self;
        }
        if (!userId.equals(self) && !subordinates(data, self).contains(userId)) {
            return Exchange.error("1", "无权查看此人的轨迹");
        }
        JsonArray dates = new JsonArray();
        Calendar day = Calendar.getInstance();
        String latest = null;
        for (int i = 0; i < 7; i++) {
            String value = day(day.getTime());
            JsonObject entry = new JsonObject();
            entry.addProperty("name", new SimpleDateFormat("MM月dd日", Locale.CHINA).format(day.getTime()));
            entry.addProperty("date", value);
            dates.add(entry);
            if (latest == null && !onDay(records(data, userId), value).isEmpty()) {
                latest = value;
            }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        String date = Exchange.string(query, "date");
        if (date.isEmpty()) {
            date = latest == null ? day(new Date()) : latest;
        }
        JsonArray points = new JsonArray();
        for (JsonObject record : onDay(records(data, userId), date)) {
            JsonObject point = new JsonObject();
            point.addProperty("latitude", Exchange.string(record, "latitude"));
            point.addProperty("longitude", Exchange.string(record, "longitude"));
            point.addProperty("address", Exchange.string(record, "address"));
            point.addProperty("time", Exchange.string(record, "time"));
            point.addProperty("whatDay", weekday(date));
            points.add(point);
        }
        JsonObject person = user(data, userId);
        reply.addProperty("userId", userId);
        reply.addProperty("userName", person == null ? "" : Exchange.string(person, "name"));
        reply.addProperty("phone", person == null ? "" : Exchange.string(person, "phone"));
        reply.add("dateList", dates);
        reply.add("locationList", points);
        return reply;
    }

    private JsonObject history(JsonObject query, Exchange exchange) {
        JsonObject data = exchange.data();
        String self = exchange.userId();
        String userId = Exchange.string(query, "id");
        if (userId.isEmpty()) {
            userId = self;
        }
        if (!userId.equals(self) && !subordinates(data, self).contains(userId)) {
            return Exchange.error("1", "无权查看此人的签到记录");
        }
        String month = Exchange.string(query, "searchKey");
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonElement element : records(data, userId)) {
            JsonObject record = element.getAsJsonObject();
            if (!"3".equals(Exchange.string(record, "sendType")) && date(record).startsWith(month)) {
                matching.add(record);
            }
        }
        Collections.sort(matching, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return (date(b) + Exchange.string(b, "time")).compareTo(date(a) + Exchange.string(a, "time"));
            }
        });
        int page = Exchange.number(Exchange.string(query, "page"), 1);
        int perPage = Exchange.number(Exchange.string(query, "perPageNums"), 10);
        JsonObject person = user(data, userId);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < matching.size() && i < page * perPage; i++) {
            JsonObject record = matching.get(i);
            String[] cells = {Exchange.string(record, "id"), Exchange.string(record, "name"),
                    person == null ? "" : Exchange.string(person, "name"), Exchange.string(record, "time"),
                    date(record), weekday(date(record)), Exchange.string(record, "photo")};
            JsonArray row = new JsonArray();
            for (String cell : cells) {
                JsonObject item = new JsonObject();
                item.addProperty("value", cell);
                row.add(item);
            }
            rows.add(row);
        }
        JsonObject table = new JsonObject();
        table.add("tableRows", rows);
        JsonObject reply = Exchange.ok();
        reply.addProperty("totalNums", String.valueOf(matching.size()));
        reply.add("table", table);
        return reply;
    }

    private static JsonObject location(JsonObject data) {
        if (!data.has("location")) {
            data.add("location", new JsonObject());
        }
        return data.getAsJsonObject("location");
    }

    private static JsonObject section(JsonObject data, String key) {
        JsonObject location = location(data);
        if (!location.has(key)) {
            location.add(key, new JsonObject());
        }
        return location.getAsJsonObject(key);
    }

    /** The user's positions, created empty when missing; changed in place. */
    private static JsonArray records(JsonObject data, String userId) {
        JsonObject all = section(data, "records");
        if (!all.has(userId)) {
            all.add(userId, new JsonArray());
        }
        return all.getAsJsonArray(userId);
    }

    private static JsonObject workingTime(JsonObject data, String userId) {
        JsonObject all = section(data, "workingTimes");
        return all.has(userId) ? all.getAsJsonObject(userId) : null;
    }

    private static List<String> subordinates(JsonObject data, String userId) {
        List<String> ids = new ArrayList<String>();
        JsonObject all = section(data, "subordinates");
        if (all.has(userId)) {
            for (JsonElement id : all.getAsJsonArray(userId)) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    private static JsonArray persons(JsonObject data, String self) {
        List<String> ids = new ArrayList<String>();
        ids.add(self);
        ids.addAll(subordinates(data, self));
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject person = user(data, id);
            JsonObject entry = new JsonObject();
            entry.addProperty("userId", id);
            entry.addProperty("userName", person == null ? id : Exchange.string(person, "name"));
            list.add(entry);
        }
        return list;
    }

    /** The person of the address book with the id ({name, phone, ...}), or null. */
    private static JsonObject user(JsonObject data, String id) {
        if (!data.has("addressBook")) {
            return null;
        }
        for (JsonElement element : data.getAsJsonObject("addressBook").getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            if ("1".equals(Exchange.string(item, "type")) && id.equals(Exchange.string(item, "id"))) {
                return item;
            }
        }
        return null;
    }

    /** The positions of one day, by time. */
    private static List<JsonObject> onDay(JsonArray records, String day) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : records) {
            if (day.equals(date(element.getAsJsonObject()))) {
                list.add(element.getAsJsonObject());
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Exchange.string(a, "time").compareTo(Exchange.string(b, "time"));
            }
        });
        return list;
    }

    /** The record's day: its date, or the day daysAgo before the server's today. */
    private static String date(JsonObject record) {
        String date = Exchange.string(record, "date");
        if (!date.isEmpty()) {
            return date;
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -Exchange.number(Exchange.string(record, "daysAgo"), 0));
        return day(day.getTime());
    }

    /** "day start,day end" of two clock times of the working time, "" when they are not set. */
    private static String window(String day, JsonObject work, String start, String end) {
        String from = Exchange.string(work, start);
        String to = Exchange.string(work, end);
        return from.isEmpty() || to.isEmpty() ? "" : day + " " + from + "," + day + " " + to;
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static String weekday(String day) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day));
            return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    /** The download path of the first file filed under the GUID, "" when none. */
    private static String photo(JsonObject data, String guid) {
        if (guid.isEmpty() || !data.has("files")) {
            return "";
        }
        for (Map.Entry<String, JsonElement> file : data.getAsJsonObject("files").entrySet()) {
            if (guid.equals(Exchange.string(file.getValue().getAsJsonObject(), "guid"))) {
                return FilePart.FILE_PATH + "?id=" + file.getKey();
            }
        }
        return "";
    }
}

/*
 * Stub server module (part of the stub server replacement, see StubServer): the weather-data
 * server of the app's cn.com.dallanor tasks, host weather-data.example, computed from
 * stubs/data/weather.json and the index briefs of src/main/res/values/strings_plumbing.xml.
 *   GET /weather?areaId=..&lang=..  one city's weather (see cn.com.dallanor.api.Weather); the
 *       city's base temperature plus the offsets of its weather entry (or "default"); 25 hourly
 *       values up to this hour, seven forecast days from today, warnings dated hours ago.
 *   GET /city/search?areaId=..&name=..&offset=..&count=..  {"data":{"total","records":[{"areaId",
 *       "nameZh"}]}}: by id, else by part of the Chinese name or start of the pinyin, else all.
 *   GET /geoip  {"cityId": ..}: the city of the data's "geoipCity".
 *   GET /bg/<code>.png  a plain background picture, its colour after the weather code.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class WeatherStub {

    static final String HOST = "weather-data.example";

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    static void register(StubServer s) {
        s.get(HOST, "/weather", (path, q) -> {
            JsonObject city = city(s, q.get("areaId"));
            return city == null ? null : json(s, weather(s, city));
        });
        s.get(HOST, "/city/search", (path, q) -> json(s, search(s, q)));
        s.get(HOST, "/geoip", (path, q) -> {
            JsonObject o = new JsonObject();
            o.add("cityId", s.data("weather").get("geoipCity"));
            return json(s, o);
        });
        s.get(HOST, "/bg/", (path, q) -> StubServer.png(240, 400, background(path)));
    }

    private static JsonObject city(StubServer s, String areaId) {
        for (JsonElement e : s.data("weather").getAsJsonArray("cities")) {
            if (e.getAsJsonObject().get("areaId").getAsString().equals(areaId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject weather(StubServer s, JsonObject city) throws Exception {
        JsonObject data = s.data("weather");
        String areaId = city.get("areaId").getAsString();
        JsonObject w = data.getAsJsonObject("weather").getAsJsonObject(areaId);
        if (w == null) {
            w = data.getAsJsonObject("weather").getAsJsonObject("default");
        }
        JsonObject now = w.getAsJsonObject("now");
        int base = city.get("temp").getAsInt();
        // a "dt" of "?" is a station without a temperature reading: its hours come as "?", the
        // feed's mark of a missing value
        boolean noReading = "?".equals(now.get("dt").getAsString());
        int temp = base + (noReading ? 0 : now.get("dt").getAsInt());
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        JsonObject l = new JsonObject();
        List<String> temps = new ArrayList<>();
        for (int k = 0; k <= 24; k++) {
            // a daily swing of about 6 degrees, warmest at 14:00, ending at this hour's value
            temps.add(String.valueOf(temp + swing(hour - 24 + k) - swing(hour)));
        }
        l.addProperty("l1", noReading ? series("?") : String.join("|", temps));
        l.addProperty("l2", series(now.get("humidity").getAsString()));
        l.addProperty("l3", series(now.get("windPower").getAsString()));
        l.addProperty("l4", series(now.get("windDir").getAsString()));
        l.addProperty("l5", series(now.get("code").getAsString()));
        l.addProperty("l7", String.format(Locale.US, "%02d:00", hour));
        l.addProperty("l8", "http://" + HOST + "/bg/" + now.get("bg").getAsString() + ".png");

        JsonObject k = new JsonObject();
        k.addProperty("k3", series(now.get("aqi").getAsString()));

        JsonArray warnings = new JsonArray();
        for (JsonElement e : w.getAsJsonArray("warnings")) {
            JsonObject warn = e.getAsJsonObject().deepCopy();
            Calendar at = Calendar.getInstance();
            at.add(Calendar.HOUR_OF_DAY, -warn.remove("hoursAgo").getAsInt());
            warn.addProperty("w8", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(at.getTime()));
            warnings.add(warn);
        }

        JsonArray f = new JsonArray();
        JsonArray t = new JsonArray();
        Calendar day = Calendar.getInstance();
        for (JsonElement e : w.getAsJsonArray("days")) {
            JsonArray d = e.getAsJsonArray();
            JsonObject fo = new JsonObject();
            fo.addProperty("fa", d.get(0).getAsString());
            fo.addProperty("fb", d.get(1).getAsString());
            fo.addProperty("fc", String.valueOf(base + d.get(2).getAsInt()));
            fo.addProperty("fd", String.valueOf(base + d.get(3).getAsInt()));
            fo.addProperty("fe", now.get("windDir").getAsString());
            fo.addProperty("ff", now.get("windDir").getAsString());
            fo.addProperty("fg", d.get(4).getAsString());
            f.add(fo);
            JsonObject to = new JsonObject();
            to.addProperty("t1", new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime()));
            to.addProperty("t4", WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
            t.add(to);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        Map<String, List<String>> briefs = briefs();
        JsonArray levels = w.getAsJsonArray("levels");
        JsonArray indices = new JsonArray();
        JsonArray defs = data.getAsJsonArray("indices");
        for (int j = 0; j < defs.size(); j++) {
            JsonObject def = defs.get(j).getAsJsonObject();
            List<String> list = briefs.get(def.get("array").getAsString());
            String brief = list.get(Math.min(levels.get(j).getAsInt(), list.size() - 1));
            JsonObject io = new JsonObject();
            io.addProperty("i1", def.get("code").getAsString());
            io.addProperty("i2", def.get("name").getAsString());
            io.addProperty("i4", brief);
            io.addProperty("i5", def.get("name").getAsString() + "：" + brief + "。" + def.get("tip").getAsString() + "。");
            indices.add(io);
        }

        JsonObject o = new JsonObject();
        o.addProperty("areaId", areaId);
        o.add("l", l);
        o.add("k", k);
        o.add("w", warnings);
        o.add("f", f);
        o.add("t", t);
        o.add("i", indices);
        return o;
    }

    private static int swing(int hourOfDay) {
        return (int) Math.round(3 * Math.cos(2 * Math.PI * (hourOfDay - 14) / 24.0));
    }

    private static String series(String value) {
        List<String> values = new ArrayList<>();
        for (int k = 0; k <= 24; k++) {
            values.add(value);
        }
        return String.join("|", values);
    }

    /** The indices_brief_* arrays of the app's resources, by the name after the prefix. */
    private static Map<String, List<String>> briefs() throws Exception {
        File file = new File(System.getProperty("stub.res", "src/main/res"), "values/strings_plumbing.xml");
        NodeList arrays = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getElementsByTagName("string-array");
        Map<String, List<String>> result = new java.util.HashMap<>();
        for (int i = 0; i < arrays.getLength(); i++) {
            Element a = (Element) arrays.item(i);
            List<String> items = new ArrayList<>();
            NodeList nodes = a.getElementsByTagName("item");
            for (int n = 0; n < nodes.getLength(); n++) {
                items.add(nodes.item(n).getTextContent());
            }
            result.put(a.getAttribute("name").replace("indices_brief_", ""), items);
        }
        return result;
    }

    private static JsonObject search(StubServer s, Map<String, String> q) {
        String areaId = q.getOrDefault("areaId", "");
        String name = q.getOrDefault("name", "").trim();
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 20;
        JsonArray found = new JsonArray();
        for (JsonElement e : s.data("weather").getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            boolean match = !areaId.isEmpty() ? c.get("areaId").getAsString().equals(areaId)
                    : name.isEmpty() || c.get("nameZh").getAsString().contains(name)
                    || c.get("nameEn").getAsString().startsWith(name.toLowerCase(Locale.US));
            if (match) {
                JsonObject r = new JsonObject();
                r.add("areaId", c.get("areaId"));
                r.add("nameZh", c.get("nameZh"));
                found.add(r);
            }
        }
        JsonArray records = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + count; i++) {
            records.add(found.get(i));
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", found.size());
        d.add("records", records);
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }

    /** Clear blue, cloudy lighter, overcast grey, rain dark, snow pale, fog/dust/haze brownish. */
    private static int background(String path) {
        String code = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        int c;
        try {
            c = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0x4A90D9;
        }
        if (c == 0) {
            return 0x4A90D9;
        } else if (c == 1) {
            return 0x7FA7CF;
        } else if (c == 2) {
            return 0x8A96A0;
        } else if ((c >= 13 && c <= 17) || (c >= 26 && c <= 28)) {
            return 0xB8C7D1;
        } else if (c == 18 || c == 20 || c >= 29) {
            return 0x9E957E;
        }
        return 0x4F6370;
    }

    private static byte[] json(StubServer s, JsonElement o) {
        return s.gson().toJson(o).getBytes(StandardCharsets.UTF_8);
    }
}

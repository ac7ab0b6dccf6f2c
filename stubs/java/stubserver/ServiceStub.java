/*
 * Stub server module (part of the stub server replacement, see StubServer): the service answers
 * (categories, paged listings, details) and the push messages (paged list, one message), computed
 * from stubs/data/service.json, and the placeholder pictures of its image host.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class ServiceStub {

    static final String IMAGE_HOST = "img.weather-news.example";

    static void register(StubServer s) {
        s.api("service/getcategory", (p, files) -> s.data("service").get("categories"));
        s.api("service/getlisting", (p, files) -> {
            String cat = p.getOrDefault("category", "0");
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.data("service").getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (cat.equals("0") || item.get("category").getAsString().equals(cat)) {
                    rows.add(pick(item, "contentid", "title", "body", "image", "favorite", "collect"));
                }
            }
            return StubServer.page(rows, p);
        });
        s.api("service/getdetail", (p, files) -> {
            JsonObject item = find(s, "items", "contentid", p.get("contentid"));
            JsonObject detail = pick(item, "contentid", "title", "author", "body", "image");
            detail.addProperty("ctime", System.currentTimeMillis() / 1000 - item.get("days").getAsLong() * 86400);
            detail.addProperty("linkurl", "http://" + StubServer.API_HOST + "/service/" + item.get("contentid"));
            detail.addProperty("is_favorite", 0);
            detail.addProperty("is_collect", 0);
            return detail;
        });
        s.api("push/getpushbyuserid", (p, files) -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.data("service").getAsJsonArray("push")) {
                rows.add(pick(e.getAsJsonObject(), "push_content_id", "title", "filepath"));
            }
            return StubServer.page(rows, p);
        });
        s.api("push/getpushbyid", (p, files) -> {
            JsonObject push = find(s, "push", "push_content_id", p.get("push_content_id"));
            JsonObject detail = pick(push, "push_content_id", "title", "content", "from", "filepath");
            detail.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                    new Date(System.currentTimeMillis() - push.get("days").getAsLong() * 86400000L)));
            return detail;
        });
        s.get(IMAGE_HOST, "/", (path, query) -> StubServer.png(120, 90, 0x404040 | (path.hashCode() & 0xBFBFBF)));
    }

    private static JsonObject find(StubServer s, String list, String key, String id) throws StubServer.Refused {
        for (JsonElement e : s.data("service").getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Refused("内容不存在");
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.add(k, from.get(k));
        }
        return o;
    }
}

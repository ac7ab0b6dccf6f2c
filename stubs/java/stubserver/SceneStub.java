/*
 * Stub server module (part of the stub server replacement, see StubServer): the scene answers
 * (areas, scenes per area page by page, a scene's page, adding a scene with its photo, a user's
 * scenes), computed from stubs/data/scene.json, and the placeholder pictures of its image host.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class SceneStub {

    static final String IMAGE_HOST = "scene.weather-news.example";

    static void register(StubServer s) {
        Map<String, byte[]> uploads = new HashMap<>();
        s.get(StubServer.API_HOST, "/upload/scene/", (path, q) -> uploads.get(path));
        s.get(IMAGE_HOST, "/", (path, q) -> StubServer.png(200, 150, 0x406080 | (path.hashCode() & 0x3F3F3F)));

        s.api("common/area", (p, f) -> {
            JsonArray areas = s.data("scene").getAsJsonArray("areas");
            JsonObject o = new JsonObject();
            o.addProperty("count", areas.size());
            o.add("list", areas);
            return o;
        });
        s.api("weather/getscenebyarea", (p, f) -> page(rows(s, "area_id", p.get("area_id")), p));
        s.api("cas/getmyissuelisting", (p, f) -> {
            UserStub.user(s, p);
            return page(rows(s, "userid", p.get("userid")), p);
        });
        s.api("weather/getscenedetail", (p, f) -> {
            for (JsonElement e : s.data("scene").getAsJsonArray("scenes")) {
                JsonObject sc = e.getAsJsonObject();
                if (sc.get("scene_id").getAsString().equals(p.get("id"))) {
                    JsonObject d = pick(sc, "scene_id", "subject", "content", "image", "author");
                    d.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                            new Date(System.currentTimeMillis() - sc.get("days").getAsLong() * 86400000L)));
                    p.put("userid", sc.get("userid").getAsString());
                    d.add("avatar", UserStub.user(s, p).get("avatar"));
                    d.addProperty("linkurl", "http://" + StubServer.API_HOST + "/scene/" + sc.get("scene_id"));
                    return d;
                }
            }
            throw new StubServer.Refused("时景不存在");
        });
        s.api("cas/addissue", (p, f) -> {
            JsonObject u = UserStub.user(s, p);
            boolean knownArea = false;
            for (JsonElement e : s.data("scene").getAsJsonArray("areas")) {
                knownArea |= e.getAsJsonObject().get("id").getAsString().equals(p.get("area_id"));
            }
            if (!knownArea) {
                throw new StubServer.Refused("请选择城市");
            }
            byte[] img = f.get("image");
            if (img == null || img.length == 0) {
                throw new StubServer.Refused("请选择照片");
            }
            JsonArray all = s.data("scene").getAsJsonArray("scenes");
            long id = 1;
            for (JsonElement e : all) {
                id = Math.max(id, e.getAsJsonObject().get("scene_id").getAsLong() + 1);
            }
            String path = "/upload/scene/" + id + ".jpg";
            uploads.put(path, img);
            BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img));
            JsonObject sc = new JsonObject();
            sc.addProperty("scene_id", id);
            sc.addProperty("area_id", Integer.parseInt(p.get("area_id")));
            sc.add("userid", u.get("userid"));
            String author = p.getOrDefault("author", "");
            sc.add("author", author.isEmpty() ? u.get("nickname") : new JsonPrimitive(author));
            sc.addProperty("subject", p.getOrDefault("subject", ""));
            sc.addProperty("content", p.getOrDefault("content", ""));
            sc.addProperty("days", 0);
            sc.addProperty("width", bi == null ? 400 : bi.getWidth());
            sc.addProperty("height", bi == null ? 300 : bi.getHeight());
            sc.addProperty("image", "http://" + StubServer.API_HOST + path);
            JsonArray list = new JsonArray();
            list.add(sc);
            list.addAll(all);
            s.data("scene").add("scenes", list);
            JsonObject answer = new JsonObject();
            answer.addProperty("scene_id", id);
            return answer;
        });
    }

    /** The scenes whose key field equals value, newest first, as list rows. */
    private static JsonArray rows(StubServer s, String key, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.data("scene").getAsJsonArray("scenes")) {
            JsonObject sc = e.getAsJsonObject();
            if (sc.get(key).getAsString().equals(value)) {
                JsonObject row = pick(sc, "scene_id", "subject", "image", "width", "height");
                row.add("image_thumb", sc.get("image"));
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.add(k, from.get(k));
        }
        return o;
    }

    /** One page of rows (StubServer.page); a page past the last is refused. */
    private static JsonObject page(JsonArray rows, Map<String, String> p) throws StubServer.Refused {
        JsonObject o = StubServer.page(rows, p);
        if (o.get("count").getAsInt() == 0 && Integer.parseInt(p.getOrDefault("page", "1")) > 1) {
            throw new StubServer.Refused("没有数据");
        }
        return o;
    }
}

/*
 * Stub server module (part of the stub server replacement, see StubServer): the user answers,
 * computed from stubs/data/user.json (the users). Likes, collections and contributions are read
 * from the news module's articles: an article keeps the users who liked (likers) or collected
 * (collectors) it, and a contribution is published as an article that names its contributor; an
 * uploaded picture (like an avatar) is kept here and served as that article's picture.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class UserStub {

    static void register(StubServer s) {
        Map<String, byte[]> uploads = new HashMap<>();
        s.get(StubServer.API_HOST, "/upload/user/", (path, q) ->
                uploads.getOrDefault(path, StubServer.png(64, 64, 0x4A90D9)));

        s.api("cas/thirdlogin", (p, f) -> {
            for (JsonElement e : s.data("user").getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("username").getAsString().equals(p.get("username"))
                        && u.get("password").getAsString().equals(p.get("password"))) {
                    return open(u);
                }
            }
            throw new StubServer.Refused("用户名或密码错误");
        });
        s.api("cas/resetpwd", (p, f) -> {
            user(s, p).addProperty("password", p.get("password"));
            return "";
        });
        s.api("cas/update", (p, f) -> {
            JsonObject u = user(s, p);
            u.addProperty("nickname", p.get("nickname"));
            if (f.containsKey("avatar")) {
                String path = "/upload/user/avatar" + u.get("userid") + "-" + uploads.size() + ".jpg";
                uploads.put(path, f.get("avatar"));
                u.addProperty("avatar", "http://" + StubServer.API_HOST + path);
            }
            return open(u);
        });
        s.api("cas/favorite", (p, f) -> mine(s, p, "likers"));
        s.api("cas/getmycollectlisting", (p, f) -> mine(s, p, "collectors"));
        s.api("cas/contribute", (p, f) -> mine(s, p, "contributor"));
        s.api("cas/addcontribute", (p, f) -> {
            JsonObject u = user(s, p);
            JsonObject news = s.data("news");
            JsonArray articles = news.getAsJsonArray("articles");
            long id = 1;
            for (JsonElement e : articles) {
                id = Math.max(id, e.getAsJsonObject().get("contentid").getAsLong() + 1);
            }
            JsonObject a = new JsonObject();
            a.addProperty("contentid", id);
            a.add("category", news.getAsJsonArray("categories").get(0).getAsJsonObject().get("category_id"));
            a.addProperty("days", 0);
            a.addProperty("title", p.get("title"));
            a.addProperty("subtitle", p.get("content"));
            a.addProperty("author", p.get("author"));
            a.addProperty("body", "<p>" + p.get("content") + "</p>");
            a.addProperty("favorite", 0);
            a.addProperty("collect", 0);
            a.add("likers", new JsonArray());
            a.add("collectors", new JsonArray());
            a.add("contributor", u.get("userid"));
            if (f.containsKey("image")) {
                String path = "/upload/user/contribute" + id + ".jpg";
                uploads.put(path, f.get("image"));
                a.addProperty("image", "http://" + StubServer.API_HOST + path);
            }
            articles.add(a);
            JsonObject answer = new JsonObject();
            answer.addProperty("contentid", id);
            return answer;
        });
    }

    /** The user named by the userid field; refused when there is none. */
    static JsonObject user(StubServer s, Map<String, String> p) throws StubServer.Refused {
        for (JsonElement e : s.data("user").getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userid").getAsString().equals(p.get("userid"))) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Refused("请先登录");
    }

    /** What the app may see of a user: all but the password. */
    private static JsonObject open(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        return o;
    }

    /**
     * One page (the page field, from 1) of the articles whose users field is or holds this user,
     * newest first, as the app's list rows read them.
     */
    private static JsonObject mine(StubServer s, Map<String, String> p, String users) throws StubServer.Refused {
        JsonElement id = user(s, p).get("userid");
        String host = s.data("news").get("image_host").getAsString();
        JsonArray all = new JsonArray();
        JsonArray articles = s.data("news").getAsJsonArray("articles");
        for (int i = articles.size() - 1; i >= 0; i--) {
            JsonObject a = articles.get(i).getAsJsonObject();
            JsonElement v = a.get(users);
            if (v != null && (v.equals(id) || v.isJsonArray() && v.getAsJsonArray().contains(id))) {
                JsonObject row = new JsonObject();
                for (String k : new String[] {"contentid", "title", "favorite", "collect"}) {
                    row.add(k, a.get(k));
                }
                row.add("body", a.get("subtitle"));
                row.addProperty("image", NewsStub.thumb(host, a));
                all.add(row);
            }
        }
        return StubServer.page(all, p);
    }
}

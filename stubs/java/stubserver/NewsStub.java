/*
 * Stub server module (part of the stub server replacement, see StubServer): the news answers (ads,
 * categories, paged article listings, article pages, likes and collections per user), computed
 * from stubs/data/news.json, and the placeholder pictures of its image host. An article keeps its
 * counts (favorite, collect) and the users who liked (likers) or collected (collectors) it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class NewsStub {

    static void register(StubServer s) {
        String host = s.data("news").get("image_host").getAsString();
        s.api("index/indexad", (p, f) -> s.data("news").get("ads"));
        s.api("article/getcategory", (p, f) -> {
            JsonObject answer = new JsonObject();
            JsonElement chosen = s.data("news").getAsJsonObject("usercategory").get(String.valueOf(p.get("userid")));
            answer.add("categoryid", chosen == null ? JsonNull.INSTANCE : chosen);
            answer.add("list", s.data("news").get("categories"));
            return answer;
        });
        s.api("article/getlisting", (p, f) -> {
            String cat = p.getOrDefault("category", "");
            if (p.containsKey("userid")) {
                // The server keeps a logged-in user's category choice; getcategory gives it back.
                s.data("news").getAsJsonObject("usercategory").addProperty(p.get("userid"), cat);
            }
            List<String> cats = Arrays.asList(cat.split(","));
            JsonArray rows = new JsonArray();
            JsonArray articles = s.data("news").getAsJsonArray("articles");
            // Newest first: the highest contentid leads.
            for (int i = articles.size() - 1; i >= 0; i--) {
                JsonObject a = articles.get(i).getAsJsonObject();
                if (cat.isEmpty() || cats.contains(a.get("category").getAsString())) {
                    JsonObject row = view(host, a, p);
                    row.remove("body");
                    rows.add(row);
                }
            }
            return StubServer.page(rows, p);
        });
        s.api("article/getdetail1", (p, f) -> view(host, article(s, p.get("contentid")), p));
        s.api("cas/addfavorite", (p, f) -> mark(s, p, "likers", "favorite", true, "已经赞过了"));
        s.api("cas/addcollect", (p, f) -> mark(s, p, "collectors", "collect", true, "已经收藏过了"));
        s.api("cas/deletecollect", (p, f) -> mark(s, p, "collectors", "collect", false, "尚未收藏"));
        s.get(host, "/", (path, query) -> StubServer.png(160, 120, 0x406080 | (path.hashCode() & 0x7F7F7F)));
    }

    /** The article as the app reads it: its fields, date, pictures, link and this user's flags. */
    private static JsonObject view(String host, JsonObject a, Map<String, String> p) {
        JsonObject o = a.deepCopy();
        String id = a.get("contentid").getAsString();
        String pics = "http://" + host + "/upload/news/";
        JsonPrimitive user = new JsonPrimitive(Integer.parseInt(p.getOrDefault("userid", "0")));
        o.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000 - o.remove("days").getAsLong() * 86400));
        o.addProperty("image", a.has("image") ? a.get("image").getAsString() : pics + id + ".png");
        o.addProperty("image_thumb", thumb(host, a));
        o.addProperty("linkurl", "http://" + StubServer.API_HOST + "/article/" + id + ".html");
        o.addProperty("is_favorite", o.remove("likers").getAsJsonArray().contains(user) ? 1 : 0);
        o.addProperty("is_collect", o.remove("collectors").getAsJsonArray().contains(user) ? 1 : 0);
        return o;
    }

    /** An article's list picture: a contribution's uploaded picture, else the image host's thumbnail. */
    static String thumb(String host, JsonObject a) {
        return a.has("image") ? a.get("image").getAsString()
                : "http://" + host + "/upload/news/thumb" + a.get("contentid").getAsString() + ".png";
    }

    private static JsonObject article(StubServer s, String id) throws StubServer.Refused {
        for (JsonElement e : s.data("news").getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("contentid").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Refused("文章不存在");
    }

    /** Adds (or removes) the user to an article's likers/collectors and moves its count by one. */
    private static Object mark(StubServer s, Map<String, String> p, String users, String count, boolean add,
            String refusal) throws StubServer.Refused {
        JsonElement user = UserStub.user(s, p).get("userid");
        JsonObject a = article(s, p.get("articleid"));
        JsonArray list = a.getAsJsonArray(users);
        if (list.contains(user) == add) {
            throw new StubServer.Refused(refusal);
        }
        if (add) {
            list.add(user);
        } else {
            list.remove(user);
        }
        a.addProperty(count, a.get(count).getAsInt() + (add ? 1 : -1));
        return "";
    }
}

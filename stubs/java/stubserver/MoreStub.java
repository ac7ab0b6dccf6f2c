/*
 * Stub server module (part of the stub server replacement, see StubServer): the more answers,
 * computed from stubs/data/more.json: the about page, the feedback store (text with the user id)
 * and the video page with its video links.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class MoreStub {

    static void register(StubServer s) {
        s.api("page/getdetail", (p, files) -> s.data("more").get("about"));
        s.api("cas/addfeedback", (p, files) -> {
            JsonObject item = new JsonObject();
            item.addProperty("userid", p.get("userid"));
            item.addProperty("content", p.get("content"));
            s.data("more").getAsJsonArray("feedbacks").add(item);
            return "";
        });
        s.get("m.video.example", "/", (path, query) -> path.startsWith("/app_video/video.html")
                ? s.data("more").get("video_page").getAsString().getBytes(StandardCharsets.UTF_8) : null);
    }
}

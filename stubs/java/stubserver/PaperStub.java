/*
 * Stub server module (part of the stub server replacement, see StubServer): the e-paper host.
 * Serves the issues listed in stubs/data/paper.json (dated days_back days before today) under
 * /phone/<yyyyMMdd>/<yyyyMMdd>/: the page pictures n.jpg, the page XMLs n.xml in the form
 * DuBaoParser reads, and the article pictures the XMLs name; 404 for anything else.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PaperStub {

    private static final Pattern PATH = Pattern.compile(
            "/phone/(\\d{8})/(\\d{8})/(?:(\\d+)\\.(jpg|xml)|p(\\d+)_(\\d+)_(\\d+)\\.jpg)");

    static void register(StubServer s) {
        s.get(s.data("paper").get("host").getAsString(), "/", (path, query) -> {
            JsonObject d = s.data("paper");
            Matcher m = PATH.matcher(path);
            if (!m.matches() || !m.group(1).equals(m.group(2))) {
                return null;
            }
            int issueNo = issueNo(d, m.group(1));
            if (issueNo < 0) {
                return null;
            }
            JsonArray pages = d.getAsJsonArray("pages");
            int pageNo = Integer.parseInt(m.group(3) != null ? m.group(3) : m.group(5));
            if (pageNo < 1 || pageNo > pages.size()) {
                return null;
            }
            JsonObject page = pages.get(pageNo - 1).getAsJsonObject();
            if (m.group(5) != null) {
                JsonArray arts = page.getAsJsonArray("articles");
                int a = Integer.parseInt(m.group(6));
                int p = Integer.parseInt(m.group(7));
                if (a < 1 || a > arts.size() || p < 1 || p > arts.get(a - 1).getAsJsonObject().getAsJsonArray("pics").size()) {
                    return null;
                }
                return StubServer.png(160, 120, 0x3070A0 + pageNo * 0x101000 + a * 0x10);
            }
            if (m.group(4).equals("jpg")) {
                return StubServer.png(d.get("page_width").getAsInt(), d.get("page_height").getAsInt(),
                        Integer.parseInt(page.get("color").getAsString(), 16));
            }
            return pageXml(m.group(1), issueNo, pageNo, page).getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The issue number of the issue dated yyyyMMdd, or -1 when there is none that day. */
    private static int issueNo(JsonObject d, String date) {
        LocalDate today = LocalDate.now();
        int older = 0;
        boolean found = false;
        for (JsonElement e : d.getAsJsonArray("days_back")) {
            LocalDate day = today.minusDays(e.getAsInt());
            int cmp = day.format(DateTimeFormatter.BASIC_ISO_DATE).compareTo(date);
            found |= cmp == 0;
            older += cmp < 0 ? 1 : 0;
        }
        return found ? d.get("first_issue_no").getAsInt() + older : -1;
    }

    private static String pageXml(String date, int issueNo, int pageNo, JsonObject page) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<汇智>\n<版面>\n");
        tag(x, "日期", date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6));
        tag(x, "期号", String.valueOf(issueNo));
        tag(x, "版号", String.valueOf(pageNo));
        tag(x, "版名", page.get("name").getAsString());
        JsonArray arts = page.getAsJsonArray("articles");
        for (int a = 1; a <= arts.size(); a++) {
            JsonObject art = arts.get(a - 1).getAsJsonObject();
            x.append("<文章 标识=\"").append(a).append("\">\n");
            for (String[] f : new String[][] {{"title", "标题"}, {"head", "引题"}, {"subtitle", "副题"}, {"author", "作者"}}) {
                if (art.has(f[0])) {
                    tag(x, f[1], art.get(f[0]).getAsString());
                }
            }
            for (JsonElement p : art.getAsJsonArray("paragraphs")) {
                tag(x, "段落", p.getAsString());
            }
            JsonArray pics = art.getAsJsonArray("pics");
            for (int p = 1; p <= pics.size(); p++) {
                x.append("<图片>\n");
                tag(x, "文件", "p" + pageNo + "_" + a + "_" + p + ".jpg");
                tag(x, "段落", pics.get(p - 1).getAsJsonObject().get("caption").getAsString());
                x.append("</图片>\n");
            }
            JsonArray box = art.getAsJsonArray("box");
            tag(x, "顶点", box.get(0).getAsInt() + "," + box.get(1).getAsInt());
            tag(x, "顶点", box.get(2).getAsInt() + "," + box.get(3).getAsInt());
            x.append("</文章>\n");
        }
        return x.append("</版面>\n</汇智>\n").toString();
    }

    private static void tag(StringBuilder x, String name, String text) {
        x.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append(">\n");
    }
}

/*
 * Stub server: a small working replacement of the app's servers, which can't be had here. A JDK
 * HTTP server on this machine that the app reaches through the JVM's proxy settings
 * (http.proxyHost / http.proxyPort), answering proxy-form requests by Host header and path. Its
 * data is loaded from stubs/data/<area>.json into memory, changed there, and every answer is
 * computed from it.
 */
package stubserver;

import com.allavik.wqqx.utils.MD5;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {

    /** Answers one POST /api call: the form fields and the uploaded files give the data. */
    public interface Api {
        Object handle(Map<String, String> p, Map<String, byte[]> files) throws Exception;
    }

    /** Answers a GET or POST on another host: the bytes, or null for 404. */
    public interface Page {
        byte[] handle(String path, Map<String, String> query) throws Exception;
    }

    /** Thrown by an Api to refuse the call with a message (status 1). */
    public static class Refused extends Exception {
        public Refused(String msg) {
            super(msg);
        }
    }

    public static final String API_HOST = "m.weather-news.example";

    private static final File DATA_DIR = new File(System.getProperty("stub.data", "stubs/data"));

    private final Gson mGson = new Gson();
    private final Map<String, JsonObject> mData = new HashMap<>();
    private final Map<String, Api> mApis = new HashMap<>();
    private final Map<String, Page> mPages = new LinkedHashMap<>();
    private HttpServer mServer;

    /** Starts a stub server with fresh data and points the JVM's HTTP proxy at it. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        WeatherStub.register(s);
        NewsStub.register(s);
        SceneStub.register(s);
        ServiceStub.register(s);
        PaperStub.register(s);
        MoreStub.register(s);
        UserStub.register(s);
        s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.mServer.createContext("/", s::serve);
        s.mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The data of one area, loaded from stubs/data/<area>.json on first use. */
    public synchronized JsonObject data(String area) {
        return mData.computeIfAbsent(area, a -> {
            try {
                return JsonParser.parseString(new String(Files.readAllBytes(
                        new File(DATA_DIR, a + ".json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("no stub data " + a, e);
            }
        });
    }

    public void api(String appAndClass, Api api) {
        mApis.put(appAndClass, api);
    }

    public void get(String host, String pathPrefix, Page page) {
        mPages.put(host + pathPrefix, page);
    }

    public Gson gson() {
        return mGson;
    }

    /**
     * One page (page and perpage, from 1 and 20) of rows as the app's list answers give it: count,
     * totalPages (at least 1), totalRows, list.
     */
    public static JsonObject page(JsonArray rows, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int per = Math.max(1, Integer.parseInt(p.getOrDefault("perpage", "20")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(rows.size(), page * per); i++) {
            list.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", list.size());
        o.addProperty("totalPages", Math.max(1, (rows.size() + per - 1) / per));
        o.addProperty("totalRows", rows.size());
        o.add("list", list);
        return o;
    }

    /** A plain placeholder picture of one colour. */
    public static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = uri.getRawPath();
            byte[] in = readAll(ex.getRequestBody());
            if (host.equals(API_HOST) && path.equals("/api")) {
                body = callApi(ex.getRequestHeaders().getFirst("Content-Type"), in);
            } else {
                body = null;
                Map<String, String> query = parseForm(uri.getRawQuery());
                for (Map.Entry<String, Page> e : mPages.entrySet()) {
                    if ((host + path).startsWith(e.getKey())) {
                        body = e.getValue().handle(path, query);
                        break;
                    }
                }
            }
            if (body == null) {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] callApi(String contentType, byte[] in) throws Exception {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), in, p, files);
        } else {
            p = parseForm(new String(in, StandardCharsets.UTF_8));
        }
        String app = p.get("app");
        String cls = p.get("class");
        JsonObject answer = new JsonObject();
        Api api = mApis.get(app + "/" + cls);
        if (api == null) {
            answer.addProperty("status", 1);
            answer.addProperty("msg", "未知接口");
            answer.addProperty("data", "");
        } else if (!MD5.getMD5(app, cls).equals(p.get("sign"))) {
            answer.addProperty("status", 1);
            answer.addProperty("msg", "签名错误");
            answer.addProperty("data", "");
        } else {
            try {
                Object data;
                synchronized (this) {
                    data = api.handle(p, files);
                }
                answer.addProperty("status", 0);
                answer.addProperty("msg", "ok");
                answer.add("data", data instanceof JsonElement ? (JsonElement) data : mGson.toJsonTree(data));
            } catch (Refused r) {
                answer.addProperty("status", 1);
                answer.addProperty("msg", r.getMessage());
                answer.addProperty("data", "");
            }
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> p = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return p;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void parseMultipart(String boundary, byte[] in, Map<String, String> p, Map<String, byte[]> files) {
        String all = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attr(head, "name");
            if (name == null) {
                continue;
            }
            if (attr(head, "filename") != null) {
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}

/*
 * Runs a JDK HttpServer on the loopback address and a free port, which start() picks. start() also
 * loads api-data.json once as ordered JSON. A GET whose path begins with files/ gets made-up
 * bytes: an 8x8 single-colour GIF for .gif names, otherwise the path's own bytes. Any other
 * request is decoded from its form body by taking the first field whose value parses as a JSON
 * object. That object must hold exactly one key, which chooses the action, and the reply is {code,
 * msg, data}. Every files/ string in the reply is rewritten onto baseUrl() through copies, so the
 * loaded data is never changed. The HTTP status is always 200, and code carries success or
 * failure.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own API server, whose address the app hides. It listens on 127.0.0.1 on a
 * free port and answers what ApiClient.postWithHeader sends: a form whose one field holds
 * {"action": {parameters}}. The answer is {code, msg, data}, worked out from the data file
 * api-data.json (on the test class path): code 200 on success, 400 for a bad or unknown action,
 * 404 for a missing pack. Strings in the data starting with "files/" are served by this server:
 * a GET of such a path returns a small GIF (or a few bytes for other names).
 */
public class ApiStubServer {
    private static final String FILES = "files/";

    private final HttpServer server;
    private final JSONObject store;

    private ApiStubServer(HttpServer server, JSONObject store) {
        this.server = server;
        this.store = store;
    }

    public static ApiStubServer start() {
        try (InputStream in = ApiStubServer.class.getResourceAsStream("/api-data.json")) {
            byte[] bytes = in.readAllBytes();
            JSONObject store = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ApiStubServer stub = new ApiStubServer(http, store);
            http.createContext("/", stub::handle);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(FILES)) {
                send(exchange, path.endsWith(".gif") ? "image/gif" : "application/octet-stream", file(path));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject answer = answer(formJson(body));
            send(exchange, "application/json; charset=utf-8",
                    ((JSONObject) withBase(answer)).toJSONString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // The form's field names are the app's own; the request is the field whose value is a JSON object.
    private static JSONObject formJson(String body) {
        for (String pair : body.split("&")) {
            String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (value.trim().startsWith("{")) {
                try {
                    return JSON.parseObject(value);
                } catch (RuntimeException ignore) {
                }
            }
        }
        return null;
    }

    private JSONObject answer(JSONObject request) {
        if (request == null || request.size() != 1) {
            return result(400, "请求格式错误", null);
        }
        Map.Entry<String, Object> entry = request.entrySet().iterator().next();
        JSONObject params = entry.getValue() instanceof JSONObject ? (JSONObject) entry.getValue() : new JSONObject();
        switch (entry.getKey()) {
            case "version":
                return result(200, "", store.get("version"));
            case "gameConfig":
                JSONObject game = (JSONObject) store.getJSONObject("game").clone();
                game.put("versionInfo", store.get("version"));
                return result(200, "", game);
            case "categories":
                return result(200, "", store.get("categories"));
            case "giftPacks":
                return result(200, "", packPage(params));
            case "giftPack":
                JSONObject pack = findPack(params.getString("id"));
                return pack != null ? result(200, "", pack) : result(404, "礼包不存在", null);
            case "uploadToken":
                return result(200, "", uploadToken());
            default:
                return result(400, "未知的请求", null);
        }
    }

    // Packs whose name, note or description holds the word and whose categories hold the category, one page of them.
    private JSONObject packPage(JSONObject params) {
        String word = params.getString("searchValue");
        String category = params.getString("categoryId");
        int page = Math.max(1, intOr(params.getString("page"), 1));
        int size = Math.max(1, intOr(params.getString("page_size"), store.getIntValue("pageSize")));
        JSONArray matching = new JSONArray();
        for (Object o : store.getJSONArray("packs")) {
            JSONObject pack = (JSONObject) o;
            boolean wordOk = isEmpty(word) || contains(pack, "giftPackName", word)
                    || contains(pack, "giftPackNote", word) || contains(pack, "giftPackDescription", word);
            boolean categoryOk = isEmpty(category)
                    || Arrays.asList(pack.getString("categoryJoinStr").split(",")).contains(category.trim());
            if (wordOk && categoryOk) {
                matching.add(pack);
            }
        }
        int from = Math.min((page - 1) * size, matching.size());
        JSONObject data = new JSONObject();
        data.put("list", new JSONArray(matching.subList(from, Math.min(from + size, matching.size()))));
        return data;
    }

    private JSONObject findPack(String id) {
        for (Object o : store.getJSONArray("packs")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    // A fresh token per call: accessKey:sign:policy, the policy naming the bucket and when the token ends.
    private JSONObject uploadToken() {
        JSONObject upload = store.getJSONObject("upload");
        JSONObject policy = new JSONObject();
        policy.put("scope", upload.getString("bucket"));
        policy.put("deadline", System.currentTimeMillis() / 1000 + upload.getLongValue("tokenSeconds"));
        Base64.Encoder b64 = Base64.getUrlEncoder();
        String encodedPolicy = b64.encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(upload.getString("secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = b64.encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
            JSONObject data = new JSONObject();
            data.put("uploadToken", upload.getString("accessKey") + ":" + sign + ":" + encodedPolicy);
            data.put("domain", upload.getString("domain"));
            data.put("keyPrefix", upload.getString("keyPrefix"));
            return data;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A small solid picture, its colour taken from its name.
    private static byte[] file(String path) throws IOException {
        if (!path.endsWith(".gif")) {
            return path.getBytes(StandardCharsets.UTF_8);
        }
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() & 0xFFFFFF).getRGB();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    // Makes the data's "files/..." strings full URLs on this server.
    private Object withBase(Object value) {
        if (value instanceof String && ((String) value).startsWith(FILES)) {
            return baseUrl() + value;
        }
        if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
                copy.put(e.getKey(), withBase(e.getValue()));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (Object o : (JSONArray) value) {
                copy.add(withBase(o));
            }
            return copy;
        }
        return value;
    }

    private static JSONObject result(int code, String msg, Object data) {
        JSONObject result = new JSONObject(true);
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    private static boolean contains(JSONObject pack, String key, String word) {
        String value = pack.getString(key);
        return value != null && value.toLowerCase().contains(word.trim().toLowerCase());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

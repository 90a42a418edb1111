/*
 * Replacement for the app's own backend, which can't be had here: an HTTP server on loopback
 * answering every URL that beans.Data builds, from the goods data file beside it (goods.json).
 * Lists, search, details, share codes, recommendations, feedback, the privacy switch, user info,
 * version info and text pages; recommendations and feedback are kept in memory while it runs.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Backend implements HttpHandler {
    static final File DIR = new File("stubs/backend");
    static final int PAGE_SIZE = 4;

    private final JsonObject data;
    private final HttpServer server;
    private final List<String> recommended = new ArrayList<>();
    private final List<String[]> suggestions = new ArrayList<>();
    private final Map<String, String> codeOfGoods = new HashMap<>();

    public Backend(JsonObject data) throws IOException {
        this.data = data;
        for (JsonElement id : data.getAsJsonArray("recommend")) {
            recommended.add(id.getAsString());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The data file as it ships. */
    public static JsonObject readData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, "goods.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The base URL to give Data.HostUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("pic")) {
            send(exchange, "image/png", Files.readAllBytes(new File(DIR, "goods.png").toPath()));
            return;
        }
        if (path.equals("detail") || path.equals("download")) {
            JsonObject goods = path.equals("detail") ? goods(q.get("goodsid")) : null;
            String body = goods != null ? goods.get("title").getAsString() + " 券后¥" + goods.get("actualPrice").getAsString()
                    : "查一查 APP " + data.getAsJsonObject("version").get("versionName").getAsString();
            send(exchange, "text/html; charset=utf-8", ("<html><body><h1>" + body + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, "application/json; charset=utf-8", answer(path, q).toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String path, Map<String, String> q) {
        switch (path) {
            case "PrivacySwitch":
                JsonObject privacy = ok(null);
                privacy.addProperty("code", data.get("privacySwitch").getAsInt());
                return privacy;
            case "getuserinfo":
                JsonElement user = data.getAsJsonObject("users").get(String.valueOf(q.get("userid")));
                return user == null ? fail("用户不存在") : ok(user);
            case "version":
                JsonObject version = data.getAsJsonObject("version").deepCopy();
                version.addProperty("url", url() + version.get("url").getAsString());
                return ok(version);
            case "page":
            case "agreement":
                JsonElement page = data.getAsJsonObject("pages").get(path.equals("page") ? String.valueOf(q.get("type")) : "agreement");
                return page == null ? fail("页面不存在") : ok(page);
            case "suggest":
                if (isBlank(q.get("content"))) {
                    return fail("请填写反馈内容");
                }
                suggestions.add(new String[]{q.get("content"), q.get("contact")});
                return ok(null);
            case "GetInitData":
                return list("type", q.get("type"));
            case "wirelessinit":
                return list("rankType", q.get("rankType"));
            case "GetRecommend":
                JsonObject answer = ok(null);
                JsonArray results = new JsonArray();
                for (int i = recommended.size() - 1; i >= 0; i--) {
                    results.add(returnData(goods(recommended.get(i)), false));
                }
                answer.add("results", results);
                return answer;
            case "AddRecommend":
            case "CreateTlj":
                JsonObject goods = goods(q.get("goodid"));
                if (goods == null) {
                    return fail("商品不存在或已下架");
                }
                if (path.equals("CreateTlj")) {
                    return ok(returnData(goods, true));
                }
                recommended.remove(q.get("goodid"));
                recommended.add(q.get("goodid"));
                return ok(null);
            case "GetGoodsDetail":
                JsonObject found = q.containsKey("goodid") ? goods(q.get("goodid")) : byContent(q.get("content"));
                return found == null ? fail("商品不存在或已下架") : ok(returnData(found, "1".equals(q.get("havetkl"))));
            case "search":
                return search(q);
            default:
                return fail("未知的接口 " + path);
        }
    }

    private JsonObject list(String field, String value) {
        if (isBlank(value)) {
            return fail("缺少参数 " + field);
        }
        JsonArray results = new JsonArray();
        for (JsonElement g : data.getAsJsonArray("goods")) {
            if (value.equals(g.getAsJsonObject().get(field).getAsString())) {
                results.add(returnData(g.getAsJsonObject(), false));
            }
        }
        JsonObject answer = ok(null);
        answer.add("results", results);
        return answer;
    }

    /**
     * Goods whose title holds every word of q, sorted by price, sales or commission rate when
     * asked, one page of PAGE_SIZE; a page past the end comes without mapData.
     */
    private JsonObject search(Map<String, String> q) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement g : data.getAsJsonArray("goods")) {
            if (titleHasWords(g.getAsJsonObject(), q.get("q"))) {
                hits.add(g.getAsJsonObject());
            }
        }
        String sort = q.get("sort");
        if (sort != null) {
            Comparator<JsonObject> order;
            if (sort.startsWith("price_")) {
                order = Comparator.comparingDouble(g -> number(g, "actualPrice"));
            } else if (sort.startsWith("total_sales_")) {
                order = Comparator.comparingDouble(g -> number(g, "monthSales"));
            } else if (sort.startsWith("tk_rate_")) {
                order = Comparator.comparingDouble(g -> number(g, "brokerage") / number(g, "actualPrice"));
            } else {
                return fail("未知的排序 " + sort);
            }
            hits.sort(sort.endsWith("_des") ? order.reversed() : order);
        }
        int pageNo;
        try {
            pageNo = Integer.parseInt(String.valueOf(q.get("pageNo")));
        } catch (NumberFormatException e) {
            return fail("缺少参数 pageNo");
        }
        JsonObject resultList = new JsonObject();
        JsonArray mapData = new JsonArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < Math.min(hits.size(), pageNo * PAGE_SIZE); i++) {
            JsonObject g = hits.get(i);
            JsonObject hit = new JsonObject();
            hit.add("item_id", g.get("goodsid"));
            hit.add("title", g.get("title"));
            hit.addProperty("pict_url", url() + "pic?goodsid=" + g.get("goodsid").getAsString());
            hit.add("zk_final_price", g.get("actualPrice"));
            hit.add("coupon_amount", g.get("couponPrice"));
            hit.add("brokerage", g.get("brokerage"));
            mapData.add(hit);
        }
        if (mapData.size() > 0) {
            resultList.add("mapData", mapData);
        }
        JsonObject tbBack = new JsonObject();
        tbBack.add("result_list", resultList);
        return ok(tbBack);
    }

    /** A share code this server issued, anywhere in content, or else the words of a title. */
    private JsonObject byContent(String content) {
        if (isBlank(content)) {
            return null;
        }
        for (Map.Entry<String, String> issued : codeOfGoods.entrySet()) {
            if (content.contains(issued.getValue())) {
                return goods(issued.getKey());
            }
        }
        for (JsonElement g : data.getAsJsonArray("goods")) {
            if (titleHasWords(g.getAsJsonObject(), content)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject returnData(JsonObject goods, boolean withCode) {
        JsonObject d = goods.deepCopy();
        String id = goods.get("goodsid").getAsString();
        d.addProperty("mainPic", url() + "pic?goodsid=" + id);
        d.addProperty("item_url", url() + "detail?goodsid=" + id);
        if (withCode) {
            if (!codeOfGoods.containsKey(id)) {
                codeOfGoods.put(id, String.format(Locale.ROOT, "￥%08X￥", (id + codeOfGoods.size()).hashCode()));
            }
            d.addProperty("goodsTkl", codeOfGoods.get(id));
        }
        return d;
    }

    private JsonObject goods(String id) {
        for (JsonElement g : data.getAsJsonArray("goods")) {
            if (g.getAsJsonObject().get("goodsid").getAsString().equals(id)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean titleHasWords(JsonObject goods, String words) {
        String title = goods.get("title").getAsString().toLowerCase(Locale.ROOT);
        for (String word : String.valueOf(words == null ? "" : words).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!title.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static double number(JsonObject goods, String field) {
        return goods.get(field).getAsDouble();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("success", true);
        answer.addProperty("msg", "ok");
        answer.add("result", result);
        return answer;
    }

    private static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", -1);
        answer.addProperty("success", false);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

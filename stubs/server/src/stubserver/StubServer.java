/*
 * Stand-in for the app maker's servers, which can't be reached here: the installer API (home feed,
 * details, lists, rank, H5 games, collections, gift packs, search), the comment service, the news
 * pages, the account API (/api.html), the update config, the privacy policy, and the file and
 * image servers. It answers on 127.0.0.1 and a free port, routes by path only (whatever host the
 * app's URL names), computes its replies from data.json and its own state, and puts its own base
 * URL into every URL it hands out. Its data is made up.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public final class StubServer {

    private static final int PAGE_SIZE = 10;
    /** Every SMS code the stand-in "sends" is this one. */
    private static final String SMS_CODE = "1234";
    private static final String NO_MORE = "没有更多数据了";
    private static final DateTimeFormatter MINUTES =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of("Asia/Shanghai"));
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Map<String, Function<Request, Reply>> routes = new HashMap<>();

    // data.json, loaded afresh for each server; the lists below are its parts and change with writes
    private final JsonObject data;
    private final List<JsonObject> games;
    private final List<JsonObject> users;
    private final List<JsonObject> comments;
    private final List<JsonObject> collections;
    private final List<JsonObject> giftPacks;
    private final List<JsonObject> giftKeys;
    private final Map<String, JsonObject> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();       // token -> uid
    private final Map<String, String> smsCodes = new HashMap<>();     // phone -> code sent
    private final Set<String> likedComments = new HashSet<>();
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>(); // image path -> uploaded bytes
    private int nextId = 90001;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        games = list(data, "games");
        users = list(data, "users");
        comments = list(data, "comments");
        collections = list(data, "collections");
        giftPacks = list(data, "giftPacks");
        giftKeys = list(data, "giftKeys");
        for (JsonObject f : list(data, "files")) files.put(s(f, "path"), f);
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("tokens").entrySet()) {
            tokens.put(e.getKey(), e.getValue().getAsString());
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        // installer API
        routes.put("/installer/index", this::home);
        routes.put("/installer/indexpcajax", this::evaluations);
        routes.put("/installer/gamedetail", r -> gameDetail(r, false));
        routes.put("/installer/emudetail", r -> gameDetail(r, true));
        routes.put("/installer/taglist", this::tagList);
        routes.put("/installer/hjlistjson", this::findList);
        routes.put("/installer/androidlist", this::gamePageList);
        routes.put("/installer/emulist", this::emulatorList);
        routes.put("/installer/roll", this::rankList);
        routes.put("/installer/search", this::search);
        routes.put("/installer/h5game", this::h5Page);
        routes.put("/installer/h5gamedetail", this::h5Detail);
        routes.put("/installer/opentj", this::firstRunApps);
        routes.put("/installer/collectionstatus", this::collectionStatus);
        routes.put("/installer/collectionadd", r -> collectionChange(r, true));
        routes.put("/installer/collectiondelete", r -> collectionChange(r, false));
        routes.put("/installer/collectionlist", this::collectionList);
        routes.put("/installer/mylibao", this::myGiftPacks);
        routes.put("/installer/drawlibao", this::drawGiftPack);
        // news, privacy policy, the feedback page
        routes.put("/feedearn/indexdatabynav", this::newsList);
        routes.put("/app/m/articledetailN", this::newsDetail);
        routes.put("/feedearn/xwyinsi", r -> Reply.text("text/html", s(data, "privacyPolicy")));
        routes.put("/appabout.html", r -> Reply.text("text/html", s(data, "feedbackPage")));
        // comment service (JSON POST bodies)
        routes.put("/api/List", this::commentList);
        routes.put("/api/Submit", this::commentSubmit);
        routes.put("/api/DingCai", this::commentLike);
        // account API: one path, the "action" parameter says what to do
        routes.put("/api.html", this::account);
        // app update config
        routes.put("/azq/config.xml", this::updateConfig);
    }

    /** Binds 127.0.0.1 on a free port, starts serving and returns the running server. */
    public static StubServer start() {
        try {
            StubServer stub = new StubServer();
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** "http://127.0.0.1:PORT": the value for the app's server setting. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>(); // query and form fields
        final String body;
        final HttpExchange exchange;

        Request(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body, params);
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(p("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        JsonObject json() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private static final class Reply {
        int status = 200;
        String contentType;
        byte[] body = new byte[0];
        boolean text; // may be gzipped
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply text(String type, String body) {
            Reply r = new Reply();
            r.contentType = type + "; charset=utf-8";
            r.body = body.getBytes(StandardCharsets.UTF_8);
            r.text = true;
            return r;
        }

        static Reply status(int code) {
            Reply r = new Reply();
            r.status = code;
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex);
            Reply reply;
            Function<Request, Reply> route = routes.get(r.path);
            if (route != null) {
                synchronized (this) {
                    reply = route.apply(r);
                }
            } else if (files.containsKey(r.path)) {
                reply = download(r, files.get(r.path));
            } else if (r.path.startsWith("/h5/play/")) {
                reply = h5PlayPage(r);
            } else if (r.path.startsWith("/img/") || r.path.matches("(?i).*\\.(png|jpe?g|gif|webp|bmp)$")) {
                reply = image(r);
            } else {
                reply = Reply.status(404);
            }
            send(ex, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, Reply.status(500));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] body = reply.body;
        if (reply.text) {
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
            // HttpURLConnection readers that ask for gzip read the reply through GZIPInputStream
            String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                    gz.write(body);
                }
                body = out.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
        }
        if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Reply json(Object value) {
        return Reply.text("application/json", GSON.toJson(value));
    }

    /** {status: true|false, msg, data} as the installer API answers. */
    private static Reply bool(boolean status, String msg, Object data) {
        return json(m("status", status, "msg", msg, "data", data));
    }

    /** {status: 1|0, msg, data} as the account API answers. */
    private static Reply intStatus(boolean ok, String msg, Object data) {
        return json(m("status", ok ? 1 : 0, "msg", msg, "data", data));
    }

    /** {code: 0 ok | 1 failed, msg, data} as the comment service answers. */
    private static Reply code(boolean ok, String msg, Object data) {
        return json(m("code", ok ? 0 : 1, "msg", msg, "data", data));
    }

    // ---------------------------------------------------------------- home feed

    private Reply home(Request r) {
        JsonObject h = data.getAsJsonObject("home");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("tuijflash", h.get("tuijflash"));
        d.put("diyflash", h.get("diyflash"));
        d.put("snav", h.get("snav"));
        d.put("jqhot", map(ids(h, "jqhot"), this::homeItem));
        d.put("downtop", map(ids(h, "downtop"), this::homeItem));
        d.put("hotApp", map(ids(h, "hotApp"), this::homeItem));
        d.put("original", h.get("original"));
        d.put("dailyfind", map(ids(h, "dailyfind"), this::dailyFindItem));
        for (String key : new String[]{"overseas", "steam", "xbtj"}) {
            JsonObject section = h.getAsJsonObject(key);
            d.put(key, m("title1", s(section, "title1"), "url1", s(section, "url1"),
                    "game", map(ids(section, "game"), this::homeItem)));
        }
        List<Object> timeline = new ArrayList<>();
        for (JsonObject node : list(h, "quickreport")) {
            JsonObject g = game(s(node, "gid"));
            timeline.add(m("gid", s(g, "id"), "ktime", node.get("ktime").getAsLong(), "title", s(g, "title"),
                    "cover", s(g, "icon"), "type", s(g, "cls")));
        }
        d.put("quickreport", timeline);
        d.put("pingce", evaluationsBefore(Long.MAX_VALUE));
        List<Object> typed = new ArrayList<>();
        for (JsonObject line : list(h, "bottomByType")) {
            typed.add(m("bannerName", s(line, "bannerName"), "list", map(ids(line, "list"), this::homeItem)));
        }
        d.put("bottomByType", typed);
        d.put("search", h.get("search"));
        return bool(true, "ok", d);
    }

    /** Evaluations (game reviews) newest first, five a page, paged by the time of the last one shown. */
    private Reply evaluations(Request r) {
        long before;
        try {
            before = Long.parseLong(r.p("time"));
        } catch (NumberFormatException e) {
            return bool(false, "参数错误", null);
        }
        List<JsonObject> page = evaluationsBefore(before);
        return bool(true, page.isEmpty() ? NO_MORE : "ok", page);
    }

    private List<JsonObject> evaluationsBefore(long before) {
        List<JsonObject> all = list(data, "evaluations");
        all.sort(Comparator.comparingLong((JsonObject e) -> e.get("time").getAsLong()).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : all) {
            if (e.get("time").getAsLong() < before && out.size() < 5) out.add(e);
        }
        return out;
    }

    private Reply firstRunApps(Request r) {
        return bool(true, "ok", m("kaipingtj", map(ids(data, "opentj"), this::homeItem)));
    }

    // ---------------------------------------------------------------- game detail and lists

    private Reply gameDetail(Request r, boolean emulator) {
        JsonObject g = game(r.p("id"));
        if (g == null) return bool(false, "游戏不存在", null);
        String id = s(g, "id");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("gameinfo", m("id", id, "title", s(g, "title"), "cover", s(g, "icon"), "type", s(g, "cls"),
                "size", s(g, "size"), "content", s(g, "content"), "score", s(g, "score"), "votors", s(g, "votors"),
                "cutpics", g.get("cutpics"), "free", s(g, "file"), "isdown", isDown(g),
                "shorturl", "{base}/g/" + id));
        if (emulator) {
            d.put("emutj", map(first(where(x -> "emu".equals(s(x, "group")) && !id.equals(s(x, "id"))), 8),
                    this::categoryItem));
        } else {
            String group = s(g, "group");
            d.put("jingpinshouyoutuijian", map(first(where(x -> group.equals(s(x, "group"))
                    && x.get("pro").getAsBoolean() && !id.equals(s(x, "id"))), 6), this::homeItem));
            d.put("otherversion", g.has("otherVersions") ? g.get("otherVersions") : new JsonArray());
            List<Object> tagTabs = new ArrayList<>();
            for (JsonElement tagId : g.getAsJsonArray("tags")) {
                JsonObject tag = tag(tagId.getAsString());
                tagTabs.add(m("id", s(tag, "id"), "path", tagLink(tag), "tag_name", s(tag, "name"),
                        "description", s(tag, "description"),
                        "games", map(first(where(x -> hasTag(x, s(tag, "id")) && !id.equals(s(x, "id"))), 6),
                                this::homeItem)));
            }
            d.put("tagstab", tagTabs);
            List<Object> packs = new ArrayList<>();
            for (JsonObject p : giftPacks) {
                if (id.equals(s(p, "gid"))) {
                    packs.add(m("id", s(p, "id"), "title", s(p, "title"), "totalnum", p.get("totalnum").getAsInt(),
                            "usednum", p.get("usednum").getAsInt(), "content", s(p, "content")));
                }
            }
            d.put("libao", packs);
            d.put("cainixih", map(first(where(x -> group.equals(s(x, "group")) && s(g, "clsid").equals(s(x, "clsid"))
                    && !id.equals(s(x, "id"))), 6), this::homeItem));
            d.put("dajiawan", map(first(sorted(where(x -> group.equals(s(x, "group")) && !id.equals(s(x, "id"))), "hits"), 6),
                    this::homeItem));
        }
        return bool(true, "ok", d);
    }

    private Reply tagList(Request r) {
        JsonObject tag = tag(r.p("id"));
        if (tag == null) return bool(false, "标签不存在", null);
        return pagedBool(where(x -> hasTag(x, s(tag, "id"))), r.page(), this::categoryItem);
    }

    /** The find tab: games by class (tid, empty for all), ordered hot | new | fen (score). */
    private Reply findList(Request r) {
        String tid = r.p("tid");
        String order = r.p("order");
        List<JsonObject> list = where(x -> "game".equals(s(x, "group"))
                && (tid.isEmpty() || "null".equals(tid) || tid.equals(s(x, "clsid"))));
        list = switch (order) {
            case "new" -> sorted(list, "time");
            case "fen" -> sorted(list, "score");
            default -> sorted(list, "hits");
        };
        Map<String, String> classes = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("classes").entrySet()) {
            if (!where(x -> "game".equals(s(x, "group")) && e.getKey().equals(s(x, "clsid"))).isEmpty()) {
                classes.put(e.getKey(), e.getValue().getAsString());
            }
        }
        List<Object> page = map(first(skip(list, r.page()), PAGE_SIZE), this::findItem);
        return json(m("status", true, "msg", page.isEmpty() ? NO_MORE : "ok", "data", page, "clsarr", classes));
    }

    /** The game and app home pages: group game | soft, type pro | new | hot, with banners on page 1. */
    private Reply gamePageList(Request r) {
        String group = r.p("group");
        if (!group.equals("game") && !group.equals("soft")) return bool(false, "参数错误", null);
        List<JsonObject> list = where(x -> group.equals(s(x, "group")));
        list = switch (r.p("type")) {
            case "new" -> sorted(list, "time");
            case "hot" -> sorted(list, "hits");
            default -> sorted(where(x -> group.equals(s(x, "group")) && x.get("pro").getAsBoolean()), "score");
        };
        List<Object> page = map(first(skip(list, r.page()), PAGE_SIZE), this::rankItem);
        Object flash = r.page() == 1 ? data.getAsJsonObject("gameBanners").get(group) : null;
        return bool(true, page.isEmpty() ? NO_MORE : "ok", m("flash", flash, "list", page));
    }

    /** Emulator games of one type (clsid; none or unknown: the first type), with the type map. */
    private Reply emulatorList(Request r) {
        JsonObject types = data.getAsJsonObject("emulatorTypes");
        String clsid = types.has(r.p("clsid")) ? r.p("clsid") : types.keySet().iterator().next();
        List<Object> page = map(first(skip(where(x -> "emu".equals(s(x, "group")) && clsid.equals(s(x, "clsid"))),
                r.page()), PAGE_SIZE), this::categoryItem);
        return bool(true, page.isEmpty() ? NO_MORE : "ok", m("types", types, "list", page));
    }

    /** Rank of the downloadable games: group game | soft, period all | month (downloads of all time or of this month). */
    private Reply rankList(Request r) {
        String group = r.p("group");
        if (!group.equals("game") && !group.equals("soft")) return bool(false, "参数错误", null);
        String by = "month".equals(r.p("period")) ? "monthHits" : "hits";
        return pagedBool(sorted(where(x -> group.equals(s(x, "group")) && isDown(x)), by), r.page(), this::rankItem);
    }

    /** The search screen's games: titles containing the keyword, ten a page. */
    private Reply search(Request r) {
        String keyword = r.p("keyword").trim().toLowerCase();
        if (keyword.isEmpty()) return bool(false, "请输入关键词", null);
        List<JsonObject> found = where(x -> s(x, "title").toLowerCase().contains(keyword));
        if (found.isEmpty()) return bool(true, "没有找到相关游戏", new JsonArray());
        return pagedBool(found, r.page(), this::categoryItem);
    }

    // ---------------------------------------------------------------- H5 games

    /** type sy: H5 games with banners on page 1; type pc: small games with classifications, filtered by clsid. */
    private Reply h5Page(Request r) {
        String type = r.p("type");
        if (!type.equals("sy") && !type.equals("pc")) return bool(false, "参数错误", null);
        JsonObject section = data.getAsJsonObject("h5").getAsJsonObject(type);
        String clsid = r.p("clsid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : list(section, "games")) {
            if (clsid.isEmpty() || clsid.equals(s(g, "clsid"))) list.add(g);
        }
        List<Object> page = map(first(skip(list, r.page()), PAGE_SIZE), this::h5Item);
        return bool(true, page.isEmpty() ? NO_MORE : "ok", m(
                "flash", type.equals("sy") && r.page() == 1 ? section.get("flash") : null,
                "list", page,
                "classifications", section.get("classifications")));
    }

    private Reply h5Detail(Request r) {
        String type = r.p("type");
        if (!type.equals("sy") && !type.equals("pc")) return bool(false, "参数错误", null);
        List<JsonObject> all = list(data.getAsJsonObject("h5").getAsJsonObject(type), "games");
        JsonObject g = null;
        for (JsonObject x : all) if (r.p("id").equals(s(x, "id"))) g = x;
        if (g == null) return bool(false, "游戏不存在", null);
        String id = s(g, "id");
        String cls = s(g, "clsname");
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject x : all) if (!id.equals(s(x, "id"))) others.add(x);
        List<JsonObject> sameClass = new ArrayList<>();
        for (JsonObject x : others) if (cls.equals(s(x, "clsname"))) sameClass.add(x);
        List<JsonObject> hot = new ArrayList<>(others);
        hot.sort(Comparator.comparingInt((JsonObject x) -> Integer.parseInt(s(x, "hits"))).reversed());
        return bool(true, "ok", m("id", id, "cover", s(g, "cover"), "title", s(g, "title"), "clsname", cls,
                "score", s(g, "score"), "cutpics", g.get("cutpics"), "content", s(g, "content"), "url", s(g, "url"),
                "tltj", map(first(sameClass, 6), this::h5Item), "rmyx", map(first(hot, 6), this::h5Item)));
    }

    /** The H5 game page that the detail's "start" opens in a WebView. */
    private Reply h5PlayPage(Request r) {
        String id = r.path.substring("/h5/play/".length()).replace(".html", "");
        for (String type : new String[]{"sy", "pc"}) {
            for (JsonObject g : list(data.getAsJsonObject("h5").getAsJsonObject(type), "games")) {
                if (id.equals(s(g, "id"))) {
                    return Reply.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                            + s(g, "title") + "</title></head><body><h1>" + s(g, "title") + "</h1><p>"
                            + s(g, "brief") + "</p><canvas id=\"game\" width=\"320\" height=\"480\"></canvas></body></html>");
                }
            }
        }
        return Reply.status(404);
    }

    // ---------------------------------------------------------------- collections, reservations, gift packs

    /** type 1 = collected, type 2 = reserved; data 1 when on, 0 when off. */
    private Reply collectionStatus(Request r) {
        JsonObject user = userByToken(r.p("token"));
        if (user == null) return bool(false, "请先登录", null);
        return bool(true, "ok", findCollection(s(user, "uid"), r.p("type"), r.p("gid")) != null ? 1 : 0);
    }

    private Reply collectionChange(Request r, boolean add) {
        JsonObject user = userByToken(r.p("token"));
        if (user == null) return bool(false, "请先登录", null);
        String type = r.p("type");
        if (!type.equals("1") && !type.equals("2")) return bool(false, "参数错误", null);
        if (game(r.p("gid")) == null) return bool(false, "游戏不存在", null);
        JsonObject existing = findCollection(s(user, "uid"), type, r.p("gid"));
        String what = type.equals("1") ? "收藏" : "预约";
        if (add) {
            if (existing == null) {
                JsonObject c = new JsonObject();
                c.addProperty("uid", s(user, "uid"));
                c.addProperty("type", Integer.parseInt(type));
                c.addProperty("gid", r.p("gid"));
                collections.add(c);
            }
            return bool(true, what + "成功", null);
        }
        if (existing == null) return bool(false, "未" + what, null);
        collections.remove(existing);
        return bool(true, "已取消" + what, null);
    }

    /** A bare JSON array, newest first; empty when the token is not a logged-in user's. */
    private Reply collectionList(Request r) {
        JsonObject user = userByToken(r.p("token"));
        List<Object> out = new ArrayList<>();
        if (user != null) {
            for (int i = collections.size() - 1; i >= 0; i--) {
                JsonObject c = collections.get(i);
                if (s(user, "uid").equals(s(c, "uid")) && r.p("type").equals(s(c, "type"))) {
                    out.add(collectItem(game(s(c, "gid"))));
                }
            }
        }
        return json(out);
    }

    private Reply myGiftPacks(Request r) {
        JsonObject user = userByToken(r.p("token"));
        if (user == null) return bool(false, "请先登录", null);
        List<Object> out = new ArrayList<>();
        for (int i = giftKeys.size() - 1; i >= 0; i--) {
            JsonObject k = giftKeys.get(i);
            if (!s(user, "uid").equals(s(k, "uid"))) continue;
            JsonObject pack = giftPack(s(k, "packId"));
            out.add(m("cover", s(game(s(pack, "gid")), "icon"), "title", s(pack, "title"),
                    "receiveTime", s(k, "receiveTime"), "isTimeout", pack.get("expired").getAsBoolean() ? 1 : 0,
                    "code", s(k, "code")));
        }
        return bool(true, "ok", out);
    }

    /** Draws the next key of a gift pack; data is the key, which then shows in the user's gift packs. */
    private Reply drawGiftPack(Request r) {
        JsonObject user = userByToken(r.p("token"));
        if (user == null) return bool(false, "请先登录", null);
        JsonObject pack = giftPack(r.p("id"));
        if (pack == null) return bool(false, "礼包不存在", null);
        if (pack.get("expired").getAsBoolean()) return bool(false, "礼包已过期", null);
        for (JsonObject k : giftKeys) {
            if (s(user, "uid").equals(s(k, "uid")) && s(pack, "id").equals(s(k, "packId"))) {
                return bool(false, "您已领取过该礼包，请到我的礼包查看", null);
            }
        }
        int used = pack.get("usednum").getAsInt();
        if (used >= pack.get("totalnum").getAsInt()) return bool(false, "礼包已领完", null);
        pack.addProperty("usednum", used + 1);
        String key = String.format("XW%s-%04d", s(pack, "id"), used + 1);
        JsonObject k = new JsonObject();
        k.addProperty("uid", s(user, "uid"));
        k.addProperty("packId", s(pack, "id"));
        k.addProperty("code", key);
        k.addProperty("receiveTime", MINUTES.format(Instant.now()));
        giftKeys.add(k);
        return bool(true, "领取成功", key);
    }

    // ---------------------------------------------------------------- news

    /** News: banners and the newest ten on the first page (no eid); then the ten older than item eid. */
    private Reply newsList(Request r) {
        List<JsonObject> articles = list(data.getAsJsonObject("news"), "articles");
        String eid = r.p("eid");
        int from = 0;
        if (!eid.isEmpty()) {
            from = articles.size();
            for (int i = 0; i < articles.size(); i++) if (newsItemId(articles.get(i)).equals(eid)) from = i + 1;
        }
        List<Object> items = new ArrayList<>();
        for (int i = from; i < Math.min(from + PAGE_SIZE, articles.size()); i++) {
            JsonObject a = articles.get(i);
            long seconds = a.get("ktime").getAsLong();
            items.add(m("id", newsItemId(a), "title", s(a, "title"), "time", String.valueOf(seconds),
                    "pic", s(a, "pic"), "sid", s(a, "id")));
        }
        return json(m("status", true, "msg", items.isEmpty() ? NO_MORE : "ok",
                "flash", eid.isEmpty() ? data.getAsJsonObject("news").get("flash") : null, "list", items));
    }

    private Reply newsDetail(Request r) {
        for (JsonObject a : list(data.getAsJsonObject("news"), "articles")) {
            if (r.p("id").equals(s(a, "id"))) {
                return json(m("title", s(a, "title"), "time", s(a, "time"), "resource", s(a, "resource"),
                        "content", s(a, "content")));
            }
        }
        return Reply.status(404);
    }

    // ---------------------------------------------------------------- comments

    /** Comments of one game (conId), newest first, pageSize a page; hotList: the most liked three on page 1. */
    private Reply commentList(Request r) {
        JsonObject q = r.json();
        String conId = s(q, "conId");
        int pageNo = Math.max(1, q.has("pageNo") ? q.get("pageNo").getAsInt() : 1);
        int pageSize = q.has("pageSize") ? q.get("pageSize").getAsInt() : PAGE_SIZE;
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : comments) if (conId.equals(s(c, "conId"))) all.add(c);
        List<JsonObject> page = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(pageNo * pageSize, all.size()); i++) page.add(all.get(i));
        List<JsonObject> hot = new ArrayList<>();
        if (pageNo == 1) {
            hot.addAll(all);
            hot.sort(Comparator.comparingInt((JsonObject c) -> c.get("ding").getAsInt()).reversed());
            hot = first(hot, 3);
        }
        return json(m("status", 1, "msg", page.isEmpty() ? NO_MORE : "ok", "data", m("total", all.size(),
                "pageSize", pageSize, "pageNo", pageNo,
                "hotList", map(hot, this::commentItem), "list", map(page, this::commentItem))));
    }

    /** A new comment (no hfId) or a reply to a comment or to one of its replies (hfId); header authorizationapp = token. */
    private Reply commentSubmit(Request r) {
        JsonObject user = userByToken(r.header("authorizationapp"));
        if (user == null) return code(false, "请先登录", null);
        JsonObject q = r.json();
        String content = s(q, "content").trim();
        if (content.isEmpty()) return code(false, "评论内容不能为空", null);
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextId++));
        c.addProperty("userName", s(user, "nickname"));
        c.addProperty("avatar", s(user, "avatar"));
        c.addProperty("addTime", MINUTES.format(Instant.now()));
        c.addProperty("comment", content);
        c.addProperty("ding", 0);
        String hfId = s(q, "hfId");
        if (hfId.isEmpty()) {
            c.addProperty("conId", s(q, "conId"));
            c.add("replyList", new JsonArray());
            comments.add(0, c);
            return code(true, "发表成功", m("id", s(c, "id")));
        }
        JsonObject parent = topComment(hfId);
        if (parent == null) return code(false, "回复的评论不存在", null);
        if (!parent.has("replyList") || parent.get("replyList").isJsonNull()) parent.add("replyList", new JsonArray());
        parent.getAsJsonArray("replyList").add(c);
        return code(true, "回复成功", m("id", s(c, "id")));
    }

    private Reply commentLike(Request r) {
        String id = s(r.json(), "commentId");
        JsonObject c = anyComment(id);
        if (c == null) return code(false, "评论不存在", false);
        if (!likedComments.add(id)) return code(false, "您已顶踩过该评论", false);
        c.addProperty("ding", c.get("ding").getAsInt() + 1);
        return code(true, "顶成功", true);
    }

    // ---------------------------------------------------------------- account API

    /** POST form or GET query on /api.html; the action parameter picks the operation. */
    private Reply account(Request r) {
        JsonObject user = userByToken(r.p("token"));
        switch (r.p("action")) {
            case "login": {
                JsonObject u = userByName(r.p("username"));
                if (r.p("username").isEmpty() || r.p("passwd").isEmpty()) return intStatus(false, "用户名或密码不能为空", null);
                if (u == null || !s(u, "password").equals(r.p("passwd"))) return intStatus(false, "用户名或密码错误", null);
                return intStatus(true, "登录成功", loginInfo(u, issueToken(u)));
            }
            case "register_sendcode": {
                String phone = r.p("phone");
                if (!isPhone(phone)) return intStatus(false, "请输入正确的手机号", null);
                if (userByPhone(phone) != null) return intStatus(false, "该手机号已注册", null);
                smsCodes.put(phone, SMS_CODE);
                return intStatus(true, "验证码已发送", null);
            }
            case "register": {
                String phone = r.p("phone");
                String password = r.p("password");
                if (!isPhone(phone)) return intStatus(false, "请输入正确的手机号", null);
                if (userByPhone(phone) != null || userByName(phone) != null) return intStatus(false, "该手机号已注册", null);
                if (!checkCode(phone, r.p("code"))) return intStatus(false, "验证码错误", null);
                if (password.length() < 6 || password.length() > 20) return intStatus(false, "密码长度需要在6-20位之间", null);
                JsonObject u = new JsonObject();
                u.addProperty("uid", String.valueOf(nextId++));
                u.addProperty("username", phone);
                u.addProperty("password", password);
                u.addProperty("nickname", "玩家" + phone.substring(7));
                u.addProperty("mobile", phone);
                u.addProperty("birth", "");
                u.addProperty("sex", 0);
                u.addProperty("couldRename", true);
                u.addProperty("avatar", "{base}/img/avatar/" + s(u, "uid") + ".png");
                users.add(u);
                return intStatus(true, "注册成功", loginInfo(u, issueToken(u)));
            }
            case "avatar": {
                if (user == null) return json(m("status", false, "msg", "请先登录"));
                byte[] image;
                try {
                    image = Base64.getMimeDecoder().decode(r.p("img"));
                } catch (IllegalArgumentException e) {
                    image = new byte[0];
                }
                if (image.length == 0) return json(m("status", false, "msg", "图片格式错误"));
                avatars.put(s(user, "avatar").replace("{base}", ""), image);
                return json(m("status", true, "msg", "头像修改成功"));
            }
            case "sendcode": { // type 3: before binding a phone, 6: before unbinding it
                if (user == null) return intStatus(false, "请先登录", null);
                String mobile = r.p("mobile");
                if (!isPhone(mobile)) return intStatus(false, "请输入正确的手机号", null);
                if (r.p("type").equals("3")) {
                    if (userByPhone(mobile) != null) return intStatus(false, "该手机号已被绑定", null);
                } else if (r.p("type").equals("6")) {
                    if (!mobile.equals(s(user, "mobile"))) return intStatus(false, "手机号与绑定的不一致", null);
                } else {
                    return intStatus(false, "参数错误", null);
                }
                smsCodes.put(mobile, SMS_CODE);
                return intStatus(true, "验证码已发送", null);
            }
            case "bindphone": {
                if (user == null) return intStatus(false, "请先登录", null);
                String mobile = r.p("mobile");
                if (!s(user, "mobile").isEmpty()) return intStatus(false, "已绑定手机号，请先解绑", null);
                if (!isPhone(mobile)) return intStatus(false, "请输入正确的手机号", null);
                if (userByPhone(mobile) != null) return intStatus(false, "该手机号已被绑定", null);
                if (!checkCode(mobile, r.p("code"))) return intStatus(false, "验证码错误", null);
                user.addProperty("mobile", mobile);
                return intStatus(true, "绑定成功", null);
            }
            case "unbindphone": {
                if (user == null) return intStatus(false, "请先登录", null);
                String mobile = r.p("mobile");
                if (s(user, "mobile").isEmpty() || !s(user, "mobile").equals(mobile)) {
                    return intStatus(false, "手机号与绑定的不一致", null);
                }
                if (!checkCode(mobile, r.p("code"))) return intStatus(false, "验证码错误", null);
                user.addProperty("mobile", "");
                return intStatus(true, "解绑成功", null);
            }
            case "mobileEmailInterface": { // a code to the phone (identity) of an account, before changing its password
                String phone = r.p("identity");
                if (!isPhone(phone)) return json(m("status", false, "msg", "请输入正确的手机号"));
                if (userByPhone(phone) == null) return json(m("status", false, "msg", "该手机号未注册"));
                smsCodes.put(phone, SMS_CODE);
                return json(m("status", true, "msg", "验证码已发送"));
            }
            case "modifypass": { // username: the account's phone or name; token: the logged-in user's, or empty
                JsonObject u = userByName(r.p("username"));
                if (!r.p("token").isEmpty() && (user == null || user != u)) return intStatus(false, "登录已失效，请重新登录", null);
                if (u == null || s(u, "mobile").isEmpty()) return intStatus(false, "该账号未绑定手机号", null);
                if (!checkCode(s(u, "mobile"), r.p("code"))) return intStatus(false, "验证码错误", null);
                String password = r.p("password");
                if (password.length() < 6 || password.length() > 20) return intStatus(false, "密码长度需要在6-20位之间", null);
                u.addProperty("password", password);
                return intStatus(true, "密码修改成功", null);
            }
            case "userinfo": {
                if (user == null) return intStatus(false, "请先登录", null);
                if (r.p("nickname").trim().isEmpty()) return intStatus(false, "昵称不能为空", null);
                if (!r.p("gender").matches("[012]")) return intStatus(false, "参数错误", null);
                user.addProperty("nickname", r.p("nickname").trim());
                user.addProperty("sex", Integer.parseInt(r.p("gender")));
                user.addProperty("birth", r.p("birth"));
                return intStatus(true, "资料修改成功", null);
            }
            case "rename": {
                if (user == null) return intStatus(false, "请先登录", null);
                String name = r.p("username").trim();
                if (!user.get("couldRename").getAsBoolean()) return intStatus(false, "用户名只能修改一次", null);
                if (name.isEmpty()) return intStatus(false, "用户名不能为空", null);
                if (userByName(name) != null) return intStatus(false, "用户名已存在", null);
                user.addProperty("username", name);
                user.addProperty("couldRename", false);
                return intStatus(true, "用户名修改成功", null);
            }
            default:
                return intStatus(false, "未知操作", null);
        }
    }

    private Object loginInfo(JsonObject u, String token) {
        return m("script", "", "token", token, "userInfo", m("username", s(u, "username"),
                "nickname", s(u, "nickname"), "uid", s(u, "uid"), "avatar", s(u, "avatar"), "mobile", s(u, "mobile"),
                "birth", s(u, "birth"), "sex", u.get("sex").getAsInt(), "couldRename", u.get("couldRename").getAsBoolean()));
    }

    private String issueToken(JsonObject u) {
        String token = "tk" + s(u, "uid") + "x" + (nextId++);
        tokens.put(token, s(u, "uid"));
        return token;
    }

    private boolean checkCode(String phone, String code) {
        if (!SMS_CODE.equals(code) || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    // ---------------------------------------------------------------- update, files, images

    private Reply updateConfig(Request r) {
        JsonObject u = data.getAsJsonObject("update");
        return Reply.text("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n"
                + "  <versionName>" + s(u, "versionName") + "</versionName>\n"
                + "  <versionCode>" + s(u, "versionCode") + "</versionCode>\n"
                + "  <apkUrl>" + s(u, "url") + "</apkUrl>\n</config>\n");
    }

    /** A file of data.json's "files": byte i is (i * 31 + seed) % 251; Range (bytes=start-end) gives 206, a start past the end 416. */
    private Reply download(Request r, JsonObject file) {
        int length = file.get("bytes").getAsInt();
        int seed = file.get("seed").getAsInt();
        int start = 0;
        int end = length - 1;
        Reply reply = new Reply();
        String range = r.header("Range");
        if (range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-");
            start = Integer.parseInt(se[0]);
            end = Math.min(end, Integer.parseInt(se[1]));
            if (start >= length || start > end) {
                reply.status = 416;
                reply.headers.put("Content-Range", "bytes */" + length);
                return reply;
            }
            reply.status = 206;
            reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        byte[] body = new byte[end - start + 1];
        for (int i = start; i <= end; i++) body[i - start] = (byte) ((i * 31L + seed) % 251);
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        reply.body = body;
        reply.contentType = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        reply.headers.put("Accept-Ranges", "bytes");
        reply.headers.put("Content-Disposition", "attachment;filename=" + name + "; filename=\"" + name + "\"");
        return reply;
    }

    /** Any image: one small solid-colour PNG (its colour picked by the path), or an uploaded avatar. */
    private Reply image(Request r) {
        Reply reply = new Reply();
        byte[] uploaded = avatars.get(r.path);
        if (uploaded != null) {
            reply.body = uploaded;
            reply.contentType = (uploaded[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
            return reply;
        }
        int[] colours = {0x4f8ef7, 0xf7a14f, 0x5cc689, 0xe2645a, 0x9b7be0, 0x45b5c4};
        reply.body = png(320, 320, colours[Math.floorMod(r.path.hashCode(), colours.length)]);
        reply.contentType = "image/png";
        return reply;
    }

    private static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, p = 0; y < height; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        pngChunk(out, "IDAT", idat.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] content) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt(content.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- reply shapes of one game

    /** HomeItemData: the feed lines, detail recommendations and first-run apps. */
    private Object homeItem(JsonObject g) {
        return m("id", s(g, "id"), "title", s(g, "title"), "image", s(g, "icon"), "url", s(g, "file"),
                "url2", s(g, "file"), "isdown", isDown(g), "time", s(g, "time"), "size", s(g, "size"),
                "content", s(g, "intro"), "score", s(g, "score"), "type", s(g, "cls"));
    }

    /** GameCategoryItemData: tag lists, emulator lists and recommendations, search. */
    private Object categoryItem(JsonObject g) {
        return m("id", s(g, "id"), "title", s(g, "title"), "clsname", s(g, "cls"), "downurl", s(g, "file"),
                "isdown", isDown(g), "cover", s(g, "icon"), "size", s(g, "size"), "content", s(g, "intro"),
                "lang", s(g, "lang"));
    }

    /** DailyFindItemData. */
    private Object dailyFindItem(JsonObject g) {
        return m("id", s(g, "id"), "title", s(g, "title"), "cover", s(g, "icon"), "indeximg", s(g, "banner"),
                "isdown", isDown(g), "pf", s(g, "score"), "size", s(g, "size"), "type", s(g, "cls"),
                "date", s(g, "date"), "cutpics", g.get("cutpics"), "free", s(g, "file"), "content", s(g, "content"));
    }

    /** RankItemData: rank lists and the game and app home lists. */
    private Object rankItem(JsonObject g) {
        return m("id", s(g, "id"), "icon", s(g, "icon"), "title", s(g, "title"), "type", s(g, "cls"),
                "size", s(g, "size"), "score", s(g, "score"), "url", s(g, "file"), "isdown", isDown(g));
    }

    /** FindGameData: the find tab. */
    private Object findItem(JsonObject g) {
        return m("id", s(g, "id"), "title", s(g, "title"), "intro", s(g, "intro"), "image", s(g, "icon"),
                "size", s(g, "size"), "score", s(g, "score"), "downloadUrl", s(g, "file"), "isdown", isDown(g),
                "type", s(g, "cls"));
    }

    /** GameCollectItemData: my collections and reservations. */
    private Object collectItem(JsonObject g) {
        List<String> names = new ArrayList<>();
        for (JsonElement t : g.getAsJsonArray("tags")) names.add(s(tag(t.getAsString()), "name"));
        return m("id", s(g, "id"), "cover", s(g, "icon"), "title", s(g, "title"), "type", s(g, "cls"),
                "size", s(g, "size"), "tags", String.join(",", names), "free", s(g, "file"),
                "version", s(g, "version"), "isdown", isDown(g));
    }

    /** H5GameSimpleData. */
    private Object h5Item(JsonObject g) {
        return m("id", s(g, "id"), "cover", s(g, "cover"), "title", s(g, "title"), "brief", s(g, "brief"),
                "hits", s(g, "hits"));
    }

    /** GameCommentData, its replies in replyList. */
    private Object commentItem(JsonObject c) {
        List<Object> replies = null;
        if (c.has("replyList") && c.get("replyList").isJsonArray()) {
            replies = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("replyList")) replies.add(commentItem(e.getAsJsonObject()));
        }
        return m("id", s(c, "id"), "userName", s(c, "userName"), "avatar", s(c, "avatar"), "addTime", s(c, "addTime"),
                "comment", s(c, "comment"), "ding", c.get("ding").getAsInt(), "isLiked", false, "replyList", replies);
    }

    private static boolean isDown(JsonObject g) {
        return !s(g, "file").isEmpty();
    }

    // ---------------------------------------------------------------- lookups

    private JsonObject game(String id) {
        for (JsonObject g : games) if (s(g, "id").equals(id)) return g;
        return null;
    }

    private JsonObject tag(String id) {
        for (JsonObject t : list(data, "tags")) if (s(t, "id").equals(id)) return t;
        return null;
    }

    private static String tagLink(JsonObject tag) {
        return "xwlink://page/category?title=" + URLEncoder.encode(s(tag, "name"), StandardCharsets.UTF_8)
                + "&id=" + s(tag, "id");
    }

    private static boolean hasTag(JsonObject g, String tagId) {
        for (JsonElement t : g.getAsJsonArray("tags")) if (t.getAsString().equals(tagId)) return true;
        return false;
    }

    private JsonObject giftPack(String id) {
        for (JsonObject p : giftPacks) if (s(p, "id").equals(id)) return p;
        return null;
    }

    private JsonObject findCollection(String uid, String type, String gid) {
        for (JsonObject c : collections) {
            if (s(c, "uid").equals(uid) && s(c, "type").equals(type) && s(c, "gid").equals(gid)) return c;
        }
        return null;
    }

    private JsonObject userByToken(String token) {
        String uid = tokens.get(token);
        if (uid == null) return null;
        for (JsonObject u : users) if (s(u, "uid").equals(uid)) return u;
        return null;
    }

    private JsonObject userByName(String name) {
        if (name.isEmpty()) return null;
        for (JsonObject u : users) if (s(u, "username").equals(name)) return u;
        return userByPhone(name);
    }

    private JsonObject userByPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (JsonObject u : users) if (s(u, "mobile").equals(phone)) return u;
        return null;
    }

    /** The top-level comment that is, or holds the reply, with this id. */
    private JsonObject topComment(String id) {
        for (JsonObject c : comments) {
            if (s(c, "id").equals(id)) return c;
            if (c.has("replyList") && c.get("replyList").isJsonArray()) {
                for (JsonElement e : c.getAsJsonArray("replyList")) {
                    if (s(e.getAsJsonObject(), "id").equals(id)) return c;
                }
            }
        }
        return null;
    }

    private JsonObject anyComment(String id) {
        JsonObject top = topComment(id);
        if (top == null || s(top, "id").equals(id)) return top;
        for (JsonElement e : top.getAsJsonArray("replyList")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A news list item's own id (the article is its sid). */
    private static String newsItemId(JsonObject article) {
        return String.valueOf(Integer.parseInt(s(article, "id")) - 3000);
    }

    // ---------------------------------------------------------------- small helpers

    private Reply pagedBool(List<JsonObject> all, int page, Function<JsonObject, Object> shape) {
        List<Object> items = map(first(skip(all, page), PAGE_SIZE), shape);
        return bool(true, items.isEmpty() ? NO_MORE : "ok", items);
    }

    private List<JsonObject> where(java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : games) if (test.test(g)) out.add(g);
        return out;
    }

    /** Highest first by a numeric field. */
    private static List<JsonObject> sorted(List<JsonObject> list, String field) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparingDouble((JsonObject g) -> g.get(field).getAsDouble()).reversed());
        return out;
    }

    private static <T> List<T> skip(List<T> list, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, list.size());
    }

    private static <T> List<T> first(List<T> list, int n) {
        return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
    }

    private List<JsonObject> ids(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : o.getAsJsonArray(key)) out.add(game(id.getAsString()));
        return out;
    }

    private static List<Object> map(List<JsonObject> list, Function<JsonObject, Object> shape) {
        List<Object> out = new ArrayList<>();
        for (JsonObject o : list) out.add(shape.apply(o));
        return out;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> m(Object... keyValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) out.put((String) keyValues[i], keyValues[i + 1]);
        return out;
    }
}

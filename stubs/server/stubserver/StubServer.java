/*
 * Stand-in for every outside server the app talks to (none is reachable here): the update
 * servers (updates.example and mirror1..4.example: update index, u.dat, APK), the vendor's open
 * API gateway (see Gateway), the vendor's item, shop, search and click-link pages, the image host,
 * and the b2c sites of the site list. One in-process HTTP server on 127.0.0.1 that is also the
 * JVM's HTTP proxy: start() sets http.proxyHost/http.proxyPort, so the app's http:// requests reach
 * it as absolute URIs and are dispatched on host and path. Replies are computed per request from
 * stubs/data (catalog.txt, sites.txt, update.properties, the APK file). Coupon-square and coin
 * pages, and anything else unknown, answer 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public final class StubServer {

    /** System properties with this prefix override keys of update.properties (shared by all class loaders). */
    static final String OVERRIDE_PREFIX = "stubs.update.";
    static final String UPDATE_BASE = "http://updates.example/shopsites/";
    private static final List<String> UPDATE_HOSTS = List.of(
            "updates.example", "mirror1.example", "mirror2.example", "mirror3.example", "mirror4.example");
    private static final Pattern PIC = Pattern.compile("/pic/(\\d+)\\.jpg(?:_(\\d+)x(\\d+)\\.jpg)?");
    private static final Pattern SHOP_HOST = Pattern.compile("shop(\\d+)(\\.m)?\\.taobao\\.com");

    private static StubServer instance;

    private final HttpServer server;
    private final File dataDir;
    private final List<String> requests = new ArrayList<>();

    private StubServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /**
     * Starts the server once per JVM (per class loader) and returns it; later calls return the same
     * instance. Data folder: system property stubs.data, else stubs/data under the working
     * directory. Port: system property stubs.port, else an ephemeral one. Sets http.proxyHost and
     * http.proxyPort to it and clears http.nonProxyHosts.
     */
    public static synchronized StubServer start() {
        if (instance != null) return instance;
        File dir = new File(System.getProperty("stubs.data", "stubs/data")).getAbsoluteFile();
        if (!new File(dir, "catalog.txt").isFile()) {
            throw new IllegalStateException("stand-in server data not found in " + dir + " (set -Dstubs.data)");
        }
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger("stubs.port", 0)), 64);
            StubServer s = new StubServer(http, dir);
            http.createContext("/", s::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so the server's own dispatcher thread is a daemon too.
            Thread starter = new Thread(http::start, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            System.clearProperty("http.nonProxyHosts");
            instance = s;
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File dataDir() {
        return dataDir;
    }

    /** Offers an APK of this version in the update index (above 20131208 the app downloads it). */
    public void setAppVersion(int ver) {
        set("app.ver", String.valueOf(ver));
    }

    /** Overrides one key of update.properties (null removes the override). */
    public void set(String key, String value) {
        if (value == null) System.clearProperty(OVERRIDE_PREFIX + key);
        else System.setProperty(OVERRIDE_PREFIX + key, value);
    }

    /** Drops every override made with set or setAppVersion. */
    public void resetSettings() {
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(OVERRIDE_PREFIX)) System.clearProperty(key);
        }
    }

    /** The requests served so far, oldest first, as "METHOD http://host/path?query STATUS". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** Runs the server alone, e.g. for curl -x http://127.0.0.1:PORT ... */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("stand-in server on 127.0.0.1:" + start().port());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private static final class Reply {
        int status = 200;
        String type;
        byte[] body = new byte[0];
        String location;

        static Reply of(String type, byte[] body) {
            Reply r = new Reply();
            r.type = type;
            r.body = body;
            return r;
        }

        static Reply text(String type, String body) {
            return of(type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status) {
            Reply r = text("text/plain; charset=utf-8", status + "\n");
            r.status = status;
            return r;
        }

        static Reply redirect(String location) {
            Reply r = status(302);
            r.location = location;
            return r;
        }
    }

    private void handle(HttpExchange ex) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase().replaceFirst(":\\d+$", "");
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            Map<String, String> query = parseForm(uri.getRawQuery());
            Reply reply;
            try {
                reply = route(ex, host, path, query, new Gateway.Data(dataDir));
            } catch (Exception e) {
                System.err.println("stubserver: " + line + ": " + e);
                reply = Reply.status(500);
            }
            synchronized (requests) {
                if (requests.size() >= 2000) requests.remove(0);
                requests.add(line + " " + reply.status);
            }
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String host, String path, Map<String, String> query, Gateway.Data d)
            throws IOException {
        if (UPDATE_HOSTS.contains(host) && path.startsWith("/shopsites/")) {
            String name = path.substring("/shopsites/".length());
            if (name.equals("updateinfo.xml")) return Reply.text("text/xml; charset=utf-8", updateIndex(d));
            if (name.equals("u.dat")) return Reply.of("application/octet-stream", siteData(d));
            File apk = apkFile(d);
            if (apk != null && name.equals(apk.getName())) {
                return Reply.of("application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            }
            return Reply.status(404);
        }
        if (host.equals("gw.api.taobao.com") && path.equals("/router/rest")) {
            Map<String, String> form = new LinkedHashMap<>(query);
            try (InputStream in = ex.getRequestBody()) {
                form.putAll(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            return Reply.text("application/json; charset=utf-8", Gateway.answer(form, d));
        }
        Matcher m;
        if (host.equals("img.example") && (m = PIC.matcher(path)).matches()) {
            long id = Long.parseLong(m.group(1));
            if (!d.byId.containsKey(id)) return Reply.status(404);
            int w = m.group(2) == null ? 400 : Integer.parseInt(m.group(2));
            int h = m.group(3) == null ? 400 : Integer.parseInt(m.group(3));
            // Unlike a real image host, which serves a stored product photo, this stub draws a new
            // JPEG on every request from the item id alone. Ids not in the catalog get 404.
            // Without the _WxH suffix the picture is 400x400, and each side is clamped to 16..800,
            // so /pic/7.jpg_2000x5.jpg gives an 800x16 picture.
            return Reply.of("image/jpeg", picture(id, clamp(w), clamp(h)));
        }
        if ((host.equals("item.taobao.com") || host.equals("detail.tmall.com")) && path.equals("/item.htm")) {
            return itemPage(d, d.byId.get(Gateway.num(query.get("id"), -1)));
        }
        if (host.equals("a.m.taobao.com") && (m = Pattern.compile("/i(\\d+)\\.htm").matcher(path)).matches()) {
            return itemPage(d, d.byId.get(Long.parseLong(m.group(1))));
        }
        if ((m = SHOP_HOST.matcher(host)).matches()) {
            return shopPage(d, d.bySid.get(Long.parseLong(m.group(1))));
        }
        if (host.equals("ma.m.taobao.com")) {
            // short link: the first number in it names a shop (to its mobile shop host) or an item
            Matcher n = Pattern.compile("(\\d+)").matcher(path + "?" + query.values());
            if (n.find()) {
                long num = Long.parseLong(n.group(1));
                if (d.bySid.containsKey(num)) return Reply.redirect("http://shop" + num + ".m.taobao.com/");
                if (d.byId.containsKey(num)) return Reply.redirect("http://a.m.taobao.com/i" + num + ".htm");
            }
            return Reply.status(404);
        }
        if (host.equals("s.click.taobao.com") && path.equals("/t")) {
            Gateway.Item it = d.byId.get(Gateway.num(query.get("iid"), -1));
            if (it != null) return Reply.redirect(Gateway.itemUrl(d, it));
            long sid = Gateway.num(query.get("shop"), -1);
            if (d.bySid.containsKey(sid)) return Reply.redirect(Gateway.shopUrl(sid));
            String q = query.get("q");
            if (q != null) return Reply.redirect("http://s.taobao.com/search?q=" + Gateway.enc(q, StandardCharsets.UTF_8));
            return Reply.status(404);
        }
        if (host.equals("s.taobao.com") && path.equals("/search")) {
            String q = query.getOrDefault("q", "");
            return page("搜索：" + q, "<p>找到 " + d.search(q).size() + " 件商品</p>" + itemList(d, d.search(q)));
        }
        if (host.equals("store.taobao.com") && path.equals("/shop/view_shop.htm")) {
            long sid = Gateway.num(query.get("user_number_id"), -1);
            return d.bySid.containsKey(sid) ? Reply.redirect(Gateway.shopUrl(sid)) : Reply.status(404);
        }
        for (Gateway.Shop s : d.shops) {
            if (sameSite(host + path, s.url) || sameSite(host + path, s.murl)) return shopPage(d, s);
        }
        // The coupon square, coin exchange and coin item pages, and anything else: not served.
        return Reply.status(404);
    }

    private static boolean sameSite(String hostPath, String url) {
        if (url == null) return false;
        String u = url.trim().toLowerCase().replaceFirst("^https?://", "").replaceFirst("\\?.*$", "");
        return strip(u).equals(strip(hostPath));
    }

    private static String strip(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    private static int clamp(int v) {
        return Math.max(16, Math.min(800, v));
    }

    // ---------------------------------------------------------------- update server

    private static File apkFile(Gateway.Data d) {
        File f = new File(d.dir, d.setting("app.file", "ShopSites.apk"));
        return f.isFile() ? f : null;
    }

    /** u.dat: sites.txt without its comment, url and murl hex-custom encoded, gzipped. */
    private static byte[] siteData(Gateway.Data d) throws IOException {
        Matcher m = Pattern.compile("(?s)<(url|murl)>(.+?)</\\1>").matcher(d.sitesText);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, "<" + m.group(1) + ">" + encodeHexCustom(m.group(2).trim()) + "</" + m.group(1) + ">");
        }
        m.appendTail(sb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** As Utils.encodeHexCustom: each byte as two letters whose low four bits are its nibbles. */
    static String encodeHexCustom(String s) {
        String letters = "pAbCdEfGhIjKlMnO";
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(letters.charAt(b >>> 4 & 0xf)).append(letters.charAt(b & 0xf));
        }
        return sb.toString();
    }

    private static String updateIndex(Gateway.Data d) throws IOException {
        StringBuilder sb = new StringBuilder("<update>\n");
        String indexVer = d.setting("index.ver", null);
        if (indexVer != null) sb.append("<index><ver>").append(indexVer).append("</ver></index>\n");
        File apk = apkFile(d);
        if (apk != null) {
            sb.append("<app><ver>").append(d.setting("app.ver", "20131208"))
                    .append("</ver><verstr>").append(d.setting("app.verstr", "1.0"))
                    .append("</verstr><fatal>").append(d.setting("app.fatal", "0"))
                    .append("</fatal><desc>").append(d.setting("app.desc", "-"))
                    .append("</desc><url>").append(UPDATE_BASE).append(apk.getName())
                    .append("</url><md5>").append(md5(Files.readAllBytes(apk.toPath()))).append("</md5></app>\n");
        }
        sb.append("<data><ver>").append(d.setting("data.ver", "20131231"))
                .append("</ver><desc>").append(d.setting("data.desc", "-"))
                .append("</desc><url>").append(UPDATE_BASE).append("u.dat</url><md5>")
                .append(md5(siteData(d))).append("</md5></data>\n");
        List<String> keys = Gateway.split(d.setting("data2.keys", ""));
        sb.append("<data2><ver>").append(d.setting("data2.ver", "20131231")).append("</ver><keys><count>")
                .append(keys.size()).append("</count>");
        for (int i = 0; i < keys.size(); i++) sb.append("<key").append(i).append('>').append(keys.get(i)).append("</key").append(i).append('>');
        sb.append("</keys><items>");
        for (String iid : Gateway.split(d.setting("data2.items", ""))) {
            Gateway.Item it = d.byId.get(Gateway.num(iid, -1));
            if (it == null) continue;
            int idx = 0; // 1 + the first hot keyword the title holds
            for (int i = 0; i < keys.size() && idx == 0; i++) {
                if (it.title.toLowerCase().contains(keys.get(i).toLowerCase())) idx = i + 1;
            }
            sb.append("\n<item><idx>").append(idx).append("</idx><iid>").append(it.id)
                    .append("</iid><title>").append(it.title).append("</title><price>").append(it.promo)
                    .append("</price><oldp>").append(it.price).append("</oldp><cps>")
                    .append(Gateway.clickUrl(it.id, "selitem")).append("</cps><pic>")
                    .append(Gateway.picUrl(it.id)).append("</pic></item>");
        }
        sb.append("</items></data2>\n</update>\n");
        return sb.toString();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- pages and pictures

    private static Reply itemPage(Gateway.Data d, Gateway.Item it) {
        if (it == null) return Reply.status(404);
        Gateway.Shop s = d.bySid.get(it.sid);
        return page(it.title, "<img src=\"" + Gateway.picUrl(it.id) + "\" width=\"200\" height=\"200\">"
                + "<p>价格：￥" + it.promo + "（原价：￥" + it.price + "）</p><p>月销量：" + it.volume + "</p>"
                + (s == null ? "" : "<p>店铺：<a href=\"" + Gateway.shopUrl(s.sid) + "\">" + esc(s.name) + "</a></p>"));
    }

    private static Reply shopPage(Gateway.Data d, Gateway.Shop s) {
        if (s == null) return Reply.status(404);
        List<Gateway.Item> mine = new ArrayList<>();
        for (Gateway.Item it : d.items) if (s.sid != 0 && it.sid == s.sid) mine.add(it);
        return page(s.name, "<p>" + esc(s.type == null ? "" : s.type) + "</p><p>"
                + esc(s.desc == null ? "" : s.desc.replace("\\n", " ")) + "</p>" + itemList(d, mine));
    }

    private static String itemList(Gateway.Data d, List<Gateway.Item> items) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Gateway.Item it : items) {
            sb.append("<li><a href=\"").append(Gateway.itemUrl(d, it)).append("\">").append(esc(it.title))
                    .append("</a> ￥").append(it.promo).append("</li>");
        }
        return sb.append("</ul>").toString();
    }

    private static Reply page(String title, String body) {
        return Reply.text("text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JPEG drawn for one item: a colour from its id, and the id written on it. */
    private static byte[] picture(long id, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(Color.getHSBColor((float) ((id * 0.618033988749895) % 1.0), 0.45f, 0.95f));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(0, 0, w - 1, h - 1);
            try {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                String text = String.valueOf(id);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, w / (text.length() + 1))));
                FontMetrics fm = g.getFontMetrics();
                g.drawString(text, (w - fm.stringWidth(text)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
            } catch (Throwable noFonts) {
                // a machine without fonts still gets the coloured picture
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }
}

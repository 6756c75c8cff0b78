/*
 * Stands in for the app's news server, which can't be had here. A small JDK-only HTTP server on
 * 127.0.0.1 that answers the paths the app calls, computing each answer from the data set in
 * <data>/news.xml and <data>/files (data folder: system property newsserver.data, else
 * "stubs/data" relative to the working directory). Addresses in answers are built from the
 * request's Host header (or this server's own base URL), never fixed.
 */
package newsserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import newsserver.NewsData.Ad;
import newsserver.NewsData.Article;
import newsserver.NewsData.Flash;
import newsserver.NewsData.Paper;
import newsserver.NewsData.Plate;
import newsserver.NewsData.Region;
import newsserver.NewsData.User;
import newsserver.NewsData.Volume;

public final class NewsServer {

    private static final String XML = "text/xml; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String ZIP = "application/zip";
    private static final long ZIP_TIME = 1714521600000L; // 2024-05-01
    /** files/<paper code or id>/<volume id>/<file>: plate pages, zips and images, region archives. */
    private static final Pattern VOLUME_FILE = Pattern.compile("/files/([^/]+)/(\\d+)/([^/]+)");
    /** Searches send "张家口" + topic name as key; the rest is matched against topics and titles. */
    private static final String KEY_PREFIX = "张家口";

    private final HttpServer http;
    private final ExecutorService pool;
    private final NewsData data;
    private final Path files;

    private NewsServer(HttpServer http, ExecutorService pool, NewsData data, Path files) {
        this.http = http;
        this.pool = pool;
        this.data = data;
        this.files = files;
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static NewsServer start(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("newsserver.data", "stubs/data")).toAbsolutePath().normalize();
        NewsData data = NewsData.load(dir.resolve("news.xml"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "newsserver");
            t.setDaemon(true);
            return t;
        });
        NewsServer server = new NewsServer(http, pool, data, dir.resolve("files"));
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private record Reply(int code, String type, byte[] body) {
        static Reply of(String type, String body) {
            return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int code, String why) {
            return new Reply(code, TEXT, why.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), base(ex));
        } catch (Exception e) {
            r = Reply.error(500, "stub news server error: " + e);
        }
        if (Boolean.getBoolean("newsserver.verbose"))
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code());
        ex.getResponseHeaders().set("Content-Type", r.type());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.code(), head ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(r.body());
        }
    }

    /** Base of absolute addresses: the request's Host if it looks like one, else our own. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && host.matches("[A-Za-z0-9.\\-\\[\\]:]+") ? "http://" + host : baseUrl();
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String param(Map<String, List<String>> q, String key, String dflt) {
        List<String> l = q.get(key);
        return l == null || l.isEmpty() ? dflt : l.get(0).trim();
    }

    private Reply route(String path, Map<String, List<String>> q, String base) throws IOException {
        // The preview file root (ip + "/preview/") serves the same files as the plain one.
        if (path.startsWith("/preview/files/")) path = path.substring("/preview".length());
        switch (path) {
            case "/wendao/nav/loadCustomProList.action": return home(q, base);
            case "/wendao/manage/queryAds4CustomPhoneAction.action": return ads(q, base);
            case "/wendao/custombuilt/queryProductByProductCodeAction.action": return product(q);
            case "/wendao/nav/searchRegionAction.action":
            case "/wendao/nav/searchPreviewRegionAction.action": return region(q, base);
            case "/wendao/nav/previewAction.action": return customerAuth(q, base);
            case "/wendao/nav/loadSecondHomeAction.action": {
                Paper p = data.paperById(param(q, "productId", ""));
                return plates(p == null ? null : p.latest(), base);
            }
            case "/wendao/nav/searchPlateAction.action": {
                Volume v = data.volume(param(q, "volumelId", ""));
                return plates(v != null && String.valueOf(v.paper.id).equals(param(q, "productId", "")) ? v : null, base);
            }
            case "/wendao/nav/toSearch.action": return search(q, base);
            case "/wendao/nav/getArticleContentAction.action": return articleContent(q);
            case "/wendao/newsFlashClient/getNewsFlash.action": return flashList(q, base);
            case "/wendao/newsFlashClient/getNewsFlashById.action": return flashDetail(q, base);
            case "/version/updateVersion/getVersionByDitch.action":
                return Reply.of(TEXT, data.ditch.equals(param(q, "ditch", "")) ? data.version : "");
            case "/releaseNote/RN.txt": return releaseNotes();
            case "/version/down.action": return apk(q);
            default: break;
        }
        if (path.startsWith("/customer/") && path.endsWith(".xml")) return previewXml(path, q, base);
        Matcher m = VOLUME_FILE.matcher(path);
        if (m.matches()) {
            Reply r = volumeFile(m.group(1), m.group(2), m.group(3), base);
            if (r != null) return r;
        }
        if (path.startsWith("/files/")) return staticFile(path);
        return Reply.error(404, "not served by the stub news server: " + path);
    }

    // ---------------------------------------------------------------- newspaper paths

    /** loadCustomProList: one product per requested, known productCode (newest volume); serialId echoed. */
    private Reply home(Map<String, List<String>> q, String base) {
        X x = new X().open("contact").el("serialId", param(q, "serialId", "0")).open("products");
        for (String code : new LinkedHashSet<>(q.getOrDefault("productCode", List.of()))) {
            Paper p = data.paperByCode(code.trim());
            Volume v = p == null ? null : p.latest();
            if (v == null || v.plates.isEmpty()) continue;
            String cover = abs(base, v.plates.get(0).image);
            String headline = !v.headline.isEmpty() ? v.headline
                    : v.plates.get(0).articles.isEmpty() ? v.name : v.plates.get(0).articles.get(0).title;
            x.open("product").el("id", p.id).el("name", p.name).el("pay", p.pay).el("volumelId", v.id)
                    .el("volumelName", v.name).el("printingDate", v.date).el("headline", headline)
                    .el("isExistRegion", v.regions().isEmpty() ? 0 : 1).el("plateNum", v.plates.size())
                    .el("type", p.type).el("facepath", cover).el("facepathPhone", cover)
                    .el("facepathIos", cover).el("facepathPad", cover).close("product");
        }
        return Reply.of(XML, x.close("products").close("contact").toString());
    }

    /** queryAds4CustomPhoneAction: the ads of the requested product codes (all ads if none given). */
    private Reply ads(Map<String, List<String>> q, String base) {
        Set<String> codes = new LinkedHashSet<>(q.getOrDefault("productCode", List.of()));
        X x = new X().open("ads");
        for (Ad a : data.ads) {
            if (!codes.isEmpty() && !codes.contains(a.code)) continue;
            x.open("item").el("adId", a.id).el("type", a.type).el("position", a.position)
                    .el("image", abs(base, a.image)).el("productId", a.paper).el("volumeId", a.volume)
                    .el("plateId", a.plate).el("url", a.url.isEmpty() ? "" : abs(base, a.url)).close("item");
        }
        return Reply.of(XML, x.close("ads").toString());
    }

    /** queryProductByProductCodeAction: id and name of one paper; no product element if unknown. */
    private Reply product(Map<String, List<String>> q) {
        Paper p = data.paperByCode(param(q, "productCode", ""));
        X x = new X().open("contact");
        if (p != null) x.open("product").el("id", p.id).el("name", p.name).close("product");
        return Reply.of(XML, x.close("contact").toString());
    }

    /** searchRegionAction / searchPreviewRegionAction: one hot region; an empty root if unknown. */
    private Reply region(Map<String, List<String>> q, String base) {
        Region r = data.regions.get(param(q, "regionId", ""));
        X x = new X().open("regionInfo");
        if (r != null) regionBody(x, r, base);
        return Reply.of(XML, x.close("regionInfo").toString());
    }

    /** A region's <region>, <shadeContent> and <associateContents> (also used in the plate zips' xml). */
    private static void regionBody(X x, Region r, String base) {
        x.open("region").el("region_id", r.id).el("region_height", r.box[3]).el("region_width", r.box[2])
                .el("region_startX", r.box[0]).el("region_startY", r.box[1]).el("region_title", r.title)
                .el("associateType", r.type).el("region_startDate", r.start).el("region_endDate", r.end)
                .close("region");
        if (r.shade != null) {
            String content = r.shade[3];
            if ("link".equalsIgnoreCase(r.shade[1]))
                content = List.of(content.split(";")).stream().map(u -> abs(base, u.trim()))
                        .collect(Collectors.joining(";"));
            x.open("shadeContent").el("shadeContent_id", r.shade[0]).el("shadeContent_isupload", r.shade[2])
                    .el("shadeContent_content", content).el("shadeContent_type", r.shade[1]).close("shadeContent");
        }
        x.open("associateContents");
        for (String[] f : r.files)
            x.open("associateContent").el("associateContent_id", f[0]).el("associateContent_name", f[1])
                    .el("associateContent_path", abs(base, f[2])).close("associateContent");
        x.close("associateContents");
    }

    /**
     * loadSecondHomeAction (v = the paper's newest volume, the one the home list names) and
     * searchPlateAction (v = the requested volume): the paper's volumes with v first, the rest
     * newest first (the readers select the first one), v's plates, region archive, region files
     * and download sizes. Both answers go to the same cache file in the app, so they are equal for
     * the same volume. Unknown paper or volume: 404 with an empty contact (so nothing is cached).
     */
    private Reply plates(Volume v, String base) throws IOException {
        if (v == null || v.plates.isEmpty())
            return new Reply(404, XML, new X().raw("<contact/>").toString().getBytes(StandardCharsets.UTF_8));
        X x = new X().open("contact").open("volumels");
        for (Volume o : v.paper.volumesFrom(v))
            x.open("volumel").el("id", o.id).el("name", o.name).el("publishDate", o.date).close("volumel");
        x.close("volumels").open("plates");
        long fSize = 0;
        for (Plate pl : v.plates) {
            fSize += plateZip(pl, base).length;
            x.open("plate").el("id", pl.id).el("name", pl.name).el("path", base + "/" + v.dir() + pl.name)
                    .el("thumbnail", abs(base, pl.image)).el("productName", v.paper.name)
                    .el("subjectId", pl.subjectId).el("subjectName", pl.subject)
                    .el("isExistRegion", pl.regions.isEmpty() ? 0 : 1).open("regions");
            for (Region r : pl.regions)
                x.open("region").el("id", r.id).el("left", r.box[0]).el("top", r.box[1]).el("width", r.box[2])
                        .el("height", r.box[3]).el("path", base + "/wendao/nav/searchRegionAction.action?regionId="
                        + r.id).close("region");
            x.close("regions").open("articles");
            for (Article a : pl.articles)
                x.open("article").el("serialNo", a.serialNo).el("title", a.title).close("article");
            x.close("articles").close("plate");
        }
        x.close("plates").el("regionSrc", base + "/" + v.dir() + "region_" + v.id + ".zip").open("regionFiles");
        long ttSize = fSize;
        for (Map.Entry<String, Path> f : regionFiles(v).entrySet()) {
            ttSize += Files.size(f.getValue());
            x.el("regionFile", base + "/" + f.getKey());
        }
        x.close("regionFiles").el("ttSize", ttSize).el("fSize", fSize);
        return Reply.of(XML, x.close("contact").toString());
    }

    /** The volume's region files that exist: data path ("files/...") -> file. */
    private Map<String, Path> regionFiles(Volume v) {
        Map<String, Path> m = new LinkedHashMap<>();
        for (Region r : v.regions())
            for (String[] f : r.files) {
                Path p = files.resolve(f[2].substring("files/".length())).normalize();
                if (p.startsWith(files) && Files.isRegularFile(p)) m.put(f[2], p);
            }
        return m;
    }

    /**
     * One volume folder: the region archive (regionFiles/<name> per region file) and per plate
     * the zip (at <name>, <name>.zip and <name>.down.zip), the page (<name>.htm|.html) and its
     * image. The zip holds <name>.htm, the image and <name>.xml (the plate's hot regions in the
     * offline reader's OfflineRegionActionProtocol format). null if none of these.
     */
    private Reply volumeFile(String code, String volumeId, String file, String base) throws IOException {
        Volume v = data.volume(volumeId);
        if (v == null || !(v.paper.code.equals(code) || String.valueOf(v.paper.id).equals(code))) return null;
        if (file.equals("region_" + v.id + ".zip")) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("regionFiles/", new byte[0]);
            for (Path p : regionFiles(v).values()) entries.put("regionFiles/" + p.getFileName(), Files.readAllBytes(p));
            return new Reply(200, ZIP, zip(entries));
        }
        for (Plate pl : v.plates) {
            String n = pl.name;
            if (file.equals(n) || file.equals(n + ".zip") || file.equals(n + ".down.zip"))
                return new Reply(200, ZIP, plateZip(pl, base));
            if (file.equals(n + ".htm") || file.equals(n + ".html"))
                return Reply.of("text/html; charset=utf-8", platePage(pl));
            if (file.equals(imageName(pl))) return staticFile("/" + pl.image);
        }
        return null;
    }

    private byte[] plateZip(Plate pl, String base) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put(pl.name + ".htm", platePage(pl).getBytes(StandardCharsets.UTF_8));
        Path img = files.resolve(pl.image.substring("files/".length())).normalize();
        if (img.startsWith(files) && Files.isRegularFile(img)) entries.put(imageName(pl), Files.readAllBytes(img));
        X x = new X().open("regions");
        for (Region r : pl.regions) {
            x.open("regionData");
            regionBody(x, r, base);
            x.close("regionData");
        }
        entries.put(pl.name + ".xml", x.close("regions").toString().getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    private static String imageName(Plate pl) {
        return pl.image.substring(pl.image.lastIndexOf('/') + 1);
    }

    /**
     * A small plate page: the plate image (relative: beside the page in the zip and in the volume
     * folder; getsrc(fileServerRoot) loads it from the file server if that failed), one clickable
     * area per article (window.demo.clickOnAndroid) and per hot region (window.demo.clickGetHotId).
     */
    private static String platePage(Plate pl) {
        Paper p = pl.volume.paper;
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<!-- Plate page made by the stub that stands in for")
                .append(" the app's news server, which can't be had here. -->\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>").append(X.esc(p.name))
                .append(' ').append(X.esc(pl.name)).append(' ').append(X.esc(pl.subject)).append("</title>\n<style>")
                .append("body{margin:0}#pg{position:relative;width:100%;padding-bottom:133.33%}")
                .append("#pl{position:absolute;left:0;top:0;width:100%;height:100%}")
                .append(".a,.r{position:absolute;overflow:hidden;font:14px sans-serif;border:2px dashed #036}")
                .append(".r{border-color:#c00}</style>\n<script>\nvar A=[");
        for (Article a : pl.articles)
            b.append('[').append(js(a.content)).append(',').append(js(a.id)).append(',').append(js(p.name))
                    .append(',').append(js(a.title)).append("],");
        b.append("];\nfunction art(i){window.demo.clickOnAndroid(A[i][0],A[i][1],A[i][2],A[i][3]);}\n")
                .append("function hot(id){window.demo.clickGetHotId(id);}\n")
                .append("function getsrc(s){var i=document.getElementById('pl');if(!i.naturalWidth)i.src=s+")
                .append(js(pl.image)).append(";}\n</script></head><body><div id=\"pg\"><img id=\"pl\" src=\"")
                .append(X.esc(imageName(pl))).append("\" alt=\"").append(X.esc(pl.name)).append("\">\n");
        for (int i = 0; i < pl.articles.size(); i++)
            b.append(area("a", pl.articles.get(i).box, "art(" + i + ")", pl.articles.get(i).title));
        for (Region r : pl.regions) b.append(area("r", r.box, "hot('" + r.id + "')", r.title));
        return b.append("</div>\n</body></html>\n").toString();
    }

    private static String area(String cls, int[] box, String onclick, String label) {
        return String.format("<div class=\"%s\" style=\"left:%.2f%%;top:%.2f%%;width:%.2f%%;height:%.2f%%\""
                + " onclick=\"%s\">%s</div>%n", cls, box[0] / 6.0, box[1] / 8.0, box[2] / 6.0, box[3] / 8.0, onclick,
                X.esc(label));
    }

    // ---------------------------------------------------------------- enterprise preview

    /** previewAction: password = md5 hex of the plain one; suc = this customer's preview XML. */
    private Reply customerAuth(Map<String, List<String>> q, String base) {
        User u = data.users.get(param(q, "userName", ""));
        X x = new X().open("result");
        if (u != null && md5(u.password).equalsIgnoreCase(param(q, "password", "")))
            x.el("suc", base + "/customer/" + URLEncoder.encode(u.name, StandardCharsets.UTF_8) + ".xml?key="
                    + md5(u.password)).el("ip", base);
        else
            x.el("errorMesg", "用户名或密码错误");
        return Reply.of(XML, x.close("result").toString());
    }

    /** The preview XML of one customer's volume; paths are relative to ip (see PreviewXMLProtocol). */
    private Reply previewXml(String path, Map<String, List<String>> q, String base) {
        User u = data.users.get(path.substring("/customer/".length(), path.length() - ".xml".length()));
        if (u == null || !md5(u.password).equalsIgnoreCase(param(q, "key", "")))
            return Reply.error(403, "unknown customer or wrong key");
        Volume v = data.volume(u.volume);
        if (v == null) return Reply.error(404, "customer volume not in the data set");
        Paper p = v.paper;
        X x = new X().open("contact").raw("<product id=\"" + p.id + "\"/>").open("volumel").el("id", v.id)
                .el("name", v.name).el("publishDate", v.date).close("volumel").open("plates");
        for (Plate pl : v.plates) {
            x.open("plate").el("id", pl.id).el("name", pl.name).el("path", "/preview/" + v.dir() + pl.name + ".zip")
                    .el("thumbnail", abs(base, pl.image)).el("productName", p.name).el("subjectId", pl.subjectId)
                    .el("subjectName", pl.subject).open("regions");
            for (Region r : pl.regions)
                x.open("region").el("id", r.id).el("left", r.box[0]).el("top", r.box[1]).el("width", r.box[2])
                        .el("height", r.box[3]).el("path", "/wendao/nav/searchPreviewRegionAction.action?regionId=" + r.id)
                        .close("region");
            x.close("regions").open("articles");
            for (Article a : pl.articles)
                x.open("article").el("serialNo", a.serialNo).el("title", a.title).close("article");
            x.close("articles").close("plate");
        }
        x.close("plates").el("regionSrc", "/preview/" + v.dir() + "region_" + v.id + ".zip");
        return Reply.of(XML, x.close("contact").toString());
    }

    // ---------------------------------------------------------------- news flashes

    /** getNewsFlash: flashes of productId (paper id) and topicId (both optional), newest first, paged by start/length. */
    private Reply flashList(Map<String, List<String>> q, String base) {
        String paper = param(q, "productId", ""), topic = param(q, "topicId", "");
        int start, length;
        try {
            start = Integer.parseInt(param(q, "start", "0"));
            length = Integer.parseInt(param(q, "length", "20"));
        } catch (NumberFormatException e) {
            return Reply.error(400, "start and length must be numbers");
        }
        if (start < 0 || length < 0) return Reply.error(400, "start and length must not be negative");
        List<Flash> hits = data.flashes.stream()
                .filter(f -> (paper.isEmpty() || f.paper.equals(paper)) && (topic.isEmpty() || f.topic.equals(topic)))
                .sorted(Comparator.comparing((Flash f) -> f.date).reversed()).collect(Collectors.toList());
        X x = new X().open("newsFlash").el("total", hits.size()).open("items");
        for (int i = start; i < hits.size() && i < (long) start + length; i++) {
            Flash f = hits.get(i);
            x.open("item").el("newsFlashId", f.id).el("image", abs(base, f.image)).el("title", f.title).el("abstract", f.abstr)
                    .el("isEnd", i == hits.size() - 1 ? 1 : 0).el("date", f.date).el("source", abs(base, f.source))
                    .close("item");
        }
        return Reply.of(XML, x.close("items").close("newsFlash").toString());
    }

    /** getNewsFlashById: one flash; 404 if unknown. */
    private Reply flashDetail(Map<String, List<String>> q, String base) {
        String id = param(q, "newsFlashId", "");
        Flash f = data.flashes.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
        if (f == null) return new Reply(404, XML, new X().raw("<newsFlash/>").toString().getBytes(StandardCharsets.UTF_8));
        X x = new X().open("newsFlash").el("newsFlashId", f.id).el("title", f.title).el("image", abs(base, f.image))
                .el("contents", f.contents).el("date", f.date)
                .el("source", abs(base, f.source)).close("newsFlash");
        return Reply.of(XML, x.toString());
    }

    // ---------------------------------------------------------------- topic search and article text

    /** One search result: its date (for newest-first order) and its <item> children. */
    private record Hit(String date, java.util.function.Consumer<X> item) {
    }

    /**
     * toSearch: key = "张家口" + topic name (URL-encoded UTF-8). Articles, news flashes and web
     * articles whose topic name equals the rest of the key, or whose title contains it, newest
     * first, paged by start/length; group 4 (the app's 新华网 topic) limits it to web articles.
     * Nothing found (or past the end): an empty <result/>.
     */
    private Reply search(Map<String, List<String>> q, String base) {
        String key = param(q, "key", "");
        String term = (key.startsWith(KEY_PREFIX) ? key.substring(KEY_PREFIX.length()) : key).trim();
        boolean webOnly = "4".equals(param(q, "group", ""));
        int start, length;
        try {
            start = Integer.parseInt(param(q, "start", "0"));
            length = Integer.parseInt(param(q, "length", "20"));
        } catch (NumberFormatException e) {
            return Reply.error(400, "start and length must be numbers");
        }
        if (start < 0 || length < 0) return Reply.error(400, "start and length must not be negative");
        List<Hit> hits = new ArrayList<>();
        for (Article a : webOnly ? List.<Article>of() : data.articles.values()) {
            if (!matches(term, a.topic, a.title)) continue;
            Volume v = a.plate.volume;
            String text = a.content.replaceAll("<[^>]*>", "");
            hits.add(new Hit(v.date, x -> x.el("type", 0).el("Title", a.title)
                    .el("Abstract", text.length() > 60 ? text.substring(0, 60) + "…" : text).el("ArticleId", a.id)
                    .el("Date", v.date).el("PlateId", a.plate.id).el("ProductId", v.paper.id)
                    .el("ProductName", v.paper.name).el("Topic", data.topics.getOrDefault(a.topic, ""))
                    .el("VolumeId", v.id).el("url", base + "/wendao/nav/getArticleContentAction.action?articleId=" + a.id)));
        }
        for (Flash f : webOnly ? List.<Flash>of() : data.flashes) {
            if (!matches(term, f.topic, f.title)) continue;
            Paper p = data.paperById(f.paper);
            // Image stays relative to the file server: the result list puts the file server in front.
            hits.add(new Hit(f.date, x -> x.el("type", 1).el("Title", f.title).el("Date", f.date)
                    .el("ProductId", f.paper).el("ProductName", p == null ? "" : p.name).el("NewsFlashId", f.id)
                    .el("Content", f.contents).el("Image", f.image)));
        }
        for (NewsData.WebArticle w : data.web)
            if (matches(term, w.topic, w.title))
                hits.add(new Hit(w.date, x -> x.el("type", 2).el("Title", w.title).el("Date", w.date)
                        .el("Abstract", w.abstr).el("url", abs(base, w.url))));
        hits.sort(Comparator.comparing(Hit::date).reversed());
        X x = new X().open("search").open("result");
        for (int i = start; i < hits.size() && i < (long) start + length; i++) {
            x.open("item");
            hits.get(i).item().accept(x);
            x.close("item");
        }
        return Reply.of(XML, x.close("result").close("search").toString());
    }

    private boolean matches(String term, String topicId, String title) {
        return !term.isEmpty() && (term.equals(data.topics.get(topicId)) || title.contains(term));
    }

    /** getArticleContentAction: the article's text (HTML paragraphs as XML text); 404 if unknown. */
    private Reply articleContent(Map<String, List<String>> q) {
        Article a = data.articles.get(param(q, "articleId", ""));
        if (a == null) return new Reply(404, XML, new X().raw("<article/>").toString().getBytes(StandardCharsets.UTF_8));
        return Reply.of(XML, new X().open("article").el("content", a.content).close("article").toString());
    }

    // ---------------------------------------------------------------- app update

    private Reply releaseNotes() {
        X x = new X().open("releaseNote").el("version", data.version).open("items");
        data.notes.forEach(n -> x.el("item", n));
        return Reply.of(TEXT, x.close("items").close("releaseNote").toString());
    }

    /** down.action: a tiny placeholder "APK" (a zip with a note) for the known ditch and file name. */
    private Reply apk(Map<String, List<String>> q) throws IOException {
        String name = param(q, "filename", "");
        if (!data.ditch.equals(param(q, "ditch", "")) || !(name.equals(data.apk) || name.equals(data.apk + ".apk")))
            return Reply.error(404, "no such package");
        String note = "Placeholder package standing in for the news server's app download, which can't be had here.\n"
                + "version=" + data.version + "\n" + String.join("\n", data.notes) + "\n";
        return new Reply(200, "application/vnd.android.package-archive",
                zip(Map.of("README.txt", note.getBytes(StandardCharsets.UTF_8))));
    }

    // ---------------------------------------------------------------- helpers

    private Reply staticFile(String path) throws IOException {
        Path f = files.resolve(path.substring("/files/".length())).normalize();
        if (!f.startsWith(files) || !Files.isRegularFile(f)) return Reply.error(404, "no such file: " + path);
        String n = f.getFileName().toString();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".html") || n.endsWith(".htm")
                ? "text/html; charset=utf-8" : n.endsWith(".txt") ? TEXT : n.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f));
    }

    /** A data path ("files/...") made absolute on this server; full URLs are kept. */
    private static String abs(String base, String rel) {
        if (rel == null || rel.isEmpty() || rel.startsWith("http://") || rel.startsWith("https://")) return rel;
        return base + (rel.startsWith("/") ? "" : "/") + rel;
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry ze = new ZipEntry(e.getKey());
                ze.setTime(ZIP_TIME); // same bytes on every request, so ttSize/fSize stay true
                z.putNextEntry(ze);
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JavaScript string literal that is also safe inside a script element. */
    private static String js(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '<' || c == '>' || c == '&' || c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Minimal XML writer. */
    private static final class X {
        private final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        X open(String tag) {
            b.append('<').append(tag).append(">\n");
            return this;
        }

        X close(String tag) {
            b.append("</").append(tag).append(">\n");
            return this;
        }

        X el(String tag, Object value) {
            b.append('<').append(tag).append('>').append(esc(value == null ? "" : value.toString()))
                    .append("</").append(tag).append(">\n");
            return this;
        }

        X raw(String xml) {
            b.append(xml).append('\n');
            return this;
        }

        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        @Override
        public String toString() {
            return b.toString();
        }
    }
}

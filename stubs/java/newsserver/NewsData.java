/*
 * Stands in for the app's news server, which can't be had here: the small data set the stub
 * server answers from, read once from <data>/news.xml. Papers, volumes, plates, articles and hot
 * regions are described there once so every path (present and later) can reuse them.
 */
package newsserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class NewsData {

    static final class Paper {
        int id;
        String code, name, pay, type;
        final List<Volume> volumes = new ArrayList<>();

        /** The newest volume (the last one listed). */
        Volume latest() {
            return volumes.isEmpty() ? null : volumes.get(volumes.size() - 1);
        }

        /** This paper's volumes with {@code first} at the head, then the others newest first. */
        List<Volume> volumesFrom(Volume first) {
            List<Volume> l = new ArrayList<>(List.of(first));
            for (int i = volumes.size() - 1; i >= 0; i--)
                if (volumes.get(i) != first) l.add(volumes.get(i));
            return l;
        }
    }

    static final class Volume {
        int id;
        String name, date, headline;
        Paper paper;
        final List<Plate> plates = new ArrayList<>();

        /** Folder (relative to the file server) holding this volume's plate pages and zips. */
        String dir() {
            return "files/" + paper.code + "/" + id + "/";
        }

        List<Region> regions() {
            List<Region> all = new ArrayList<>();
            plates.forEach(p -> all.addAll(p.regions));
            return all;
        }
    }

    static final class Plate {
        int id;
        String name, subjectId, subject, image;
        Volume volume;
        final List<Article> articles = new ArrayList<>();
        final List<Region> regions = new ArrayList<>();
    }

    static final class Article {
        String id, serialNo, title, content, topic;
        int[] box;
        Plate plate;
    }

    static final class Region {
        String id, type, title, start, end;
        int[] box;
        Plate plate;
        final List<String[]> files = new ArrayList<>(); // {id, name, path}
        String[] shade; // {id, type, isupload, content} or null
    }

    static final class Flash {
        String id, paper, topic, date, title, image, source, abstr, contents;
    }

    static final class WebArticle {
        String id, topic, date, title, url, abstr;
    }

    static final class Ad {
        String id, code, type, position, image, url, paper, volume, plate;
    }

    static final class User {
        String name, password, paper, volume;
    }

    final List<Paper> papers = new ArrayList<>();
    final Map<String, Region> regions = new LinkedHashMap<>();
    final Map<String, Article> articles = new LinkedHashMap<>();
    final List<Flash> flashes = new ArrayList<>();
    final Map<String, String> topics = new LinkedHashMap<>(); // id -> name
    final List<WebArticle> web = new ArrayList<>();
    final List<Ad> ads = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<String> notes = new ArrayList<>();
    String version, ditch, apk;

    Paper paperByCode(String code) {
        return papers.stream().filter(p -> p.code.equals(code)).findFirst().orElse(null);
    }

    Paper paperById(String id) {
        return papers.stream().filter(p -> String.valueOf(p.id).equals(id)).findFirst().orElse(null);
    }

    Volume volume(String id) {
        for (Paper p : papers)
            for (Volume v : p.volumes)
                if (String.valueOf(v.id).equals(id)) return v;
        return null;
    }

    static NewsData load(Path file) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Element root = f.newDocumentBuilder().parse(Files.newInputStream(file)).getDocumentElement();
            NewsData d = new NewsData();
            for (Element pe : kids(first(root, "papers"), "paper")) {
                Paper p = new Paper();
                p.id = Integer.parseInt(pe.getAttribute("id"));
                p.code = pe.getAttribute("code");
                p.name = pe.getAttribute("name");
                p.pay = pe.getAttribute("pay");
                p.type = pe.getAttribute("type");
                d.papers.add(p);
                for (Element ve : kids(pe, "volume")) {
                    Volume v = new Volume();
                    v.id = Integer.parseInt(ve.getAttribute("id"));
                    v.name = ve.getAttribute("name");
                    v.date = ve.getAttribute("date");
                    v.headline = ve.getAttribute("headline");
                    v.paper = p;
                    p.volumes.add(v);
                    for (Element le : kids(ve, "plate")) d.readPlate(le, v);
                }
            }
            for (Element fe : kids(first(root, "flashes"), "flash")) {
                Flash fl = new Flash();
                fl.id = fe.getAttribute("id");
                fl.paper = fe.getAttribute("paper");
                fl.topic = fe.getAttribute("topic");
                fl.date = fe.getAttribute("date");
                fl.title = fe.getAttribute("title");
                fl.image = fe.getAttribute("image");
                fl.source = fe.getAttribute("source");
                fl.abstr = first(fe, "abstract").getTextContent().trim();
                fl.contents = first(fe, "contents").getTextContent().trim();
                d.flashes.add(fl);
            }
            for (Element te : kids(first(root, "topics"), "topic")) d.topics.put(te.getAttribute("id"), te.getAttribute("name"));
            for (Element we : kids(first(root, "webArticles"), "webArticle")) {
                WebArticle w = new WebArticle();
                w.id = we.getAttribute("id");
                w.topic = we.getAttribute("topic");
                w.date = we.getAttribute("date");
                w.title = we.getAttribute("title");
                w.url = we.getAttribute("url");
                w.abstr = we.getTextContent().trim();
                d.web.add(w);
            }
            for (Element ae : kids(first(root, "ads"), "ad")) {
                Ad a = new Ad();
                a.id = ae.getAttribute("id");
                a.code = ae.getAttribute("code");
                a.type = ae.getAttribute("type");
                a.position = ae.getAttribute("position");
                a.image = ae.getAttribute("image");
                a.url = ae.getAttribute("url");
                a.paper = ae.getAttribute("paper");
                a.volume = ae.getAttribute("volume");
                a.plate = ae.getAttribute("plate");
                d.ads.add(a);
            }
            for (Element ue : kids(first(root, "users"), "user")) {
                User u = new User();
                u.name = ue.getAttribute("name");
                u.password = ue.getAttribute("password");
                u.paper = ue.getAttribute("paper");
                u.volume = ue.getAttribute("volume");
                d.users.put(u.name, u);
            }
            Element app = first(root, "app");
            d.version = app.getAttribute("version");
            d.ditch = app.getAttribute("ditch");
            d.apk = app.getAttribute("apk");
            for (Element ne : kids(app, "note")) d.notes.add(ne.getTextContent().trim());
            return d;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad data file " + file + ": " + e, e);
        }
    }

    private void readPlate(Element le, Volume v) {
        Plate pl = new Plate();
        pl.id = Integer.parseInt(le.getAttribute("id"));
        pl.name = le.getAttribute("name");
        pl.subjectId = le.getAttribute("subjectId");
        pl.subject = le.getAttribute("subject");
        pl.image = le.getAttribute("image");
        pl.volume = v;
        v.plates.add(pl);
        for (Element ae : kids(le, "article")) {
            Article a = new Article();
            a.id = ae.getAttribute("id");
            a.serialNo = ae.getAttribute("serialNo");
            a.title = ae.getAttribute("title");
            a.topic = ae.getAttribute("topic");
            a.box = box(ae);
            StringBuilder c = new StringBuilder();
            for (Element para : kids(ae, "p")) c.append("<p>").append(para.getTextContent().trim()).append("</p>");
            a.content = c.toString();
            a.plate = pl;
            pl.articles.add(a);
            articles.put(a.id, a);
        }
        for (Element re : kids(le, "region")) {
            Region r = new Region();
            r.id = re.getAttribute("id");
            r.type = re.getAttribute("type");
            r.title = re.getAttribute("title");
            r.start = re.getAttribute("start");
            r.end = re.getAttribute("end");
            r.box = box(re);
            r.plate = pl;
            for (Element fe : kids(re, "file"))
                r.files.add(new String[] {fe.getAttribute("id"), fe.getAttribute("name"), fe.getAttribute("path")});
            Element se = first(re, "shade");
            if (se != null)
                r.shade = new String[] {se.getAttribute("id"), se.getAttribute("type"), se.getAttribute("isupload"),
                        se.getTextContent().trim()};
            pl.regions.add(r);
            regions.put(r.id, r);
        }
    }

    private static int[] box(Element e) {
        String[] s = e.getAttribute("box").split(",");
        int[] b = new int[4];
        for (int i = 0; i < 4; i++) b[i] = Integer.parseInt(s[i].trim());
        return b;
    }

    private static Element first(Element parent, String tag) {
        List<Element> l = kids(parent, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<Element> kids(Element parent, String tag) {
        List<Element> l = new ArrayList<>();
        if (parent == null) return l;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) l.add((Element) n);
        return l;
    }
}

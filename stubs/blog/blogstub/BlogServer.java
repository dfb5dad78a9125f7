// Stand-in for the recipe blog and the covers feed, which can't be had here: an HTTPS server on
// 127.0.0.1:443 that computes the sitemap, the RSS feed, the covers feed and plain one-colour PNG
// images from the posts and albums in stubs/blog.tsv. Its key is the trust store the JVM is given.
package blogstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BlogServer {

    static final String BLOG = "https://recipes-blog.example";
    static final String COVERS = "https://picasaweb.google.com";

    /** Posts a sitemap page lists; with more posts the sitemap is an index of pages. */
    public int sitemapPageSize = 50;

    private final List<String[]> posts = new ArrayList<>();
    private final Map<String, String> albums = new LinkedHashMap<>();
    private final HttpsServer server;

    public BlogServer() throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/blog.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("post")) {
                posts.add(f);
            } else if (f[0].equals("album")) {
                albums.put(f[1], f[2]);
            }
        }
        posts.sort(Comparator.comparing((String[] p) -> ZonedDateTime.parse(p[1], DateTimeFormatter.RFC_1123_DATE_TIME)).reversed());

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    public static BlogServer start() throws Exception {
        BlogServer blog = new BlogServer();
        blog.server.start();
        return blog;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        byte[] body;
        if (path.equals("/sitemap.xml")) {
            body = utf8(sitemap(query));
        } else if (path.equals("/feeds/posts/default")) {
            // Only max-results is read here, with 25 if absent, and the body is always RSS; other
            // query parameters, such as start-index or alt, are ignored, unlike the Google Data
            // feeds, which honour them.
            body = utf8(feed(Integer.parseInt(parameter(query, "max-results", "25"))));
        } else if (path.startsWith("/data/feed/api/user/")) {
            // Every path under this prefix gets the same album list, whatever user or query it
            // names, while the real covers feed answered with the named user's albums.
            body = utf8(covers());
        } else if (path.startsWith("/img/")) {
            body = image(path.substring(5, path.length() - 4), Integer.parseInt(parameter(query, "size", "120")));
        } else {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
        } else {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String sitemap(String query) {
        String page = parameter(query, "page", null);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        if (page == null && posts.size() > sitemapPageSize) {
            xml.append("<sitemapindex xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">");
            for (int p = 1; (p - 1) * sitemapPageSize < posts.size(); p++) {
                xml.append("<sitemap><loc>").append(BLOG).append("/sitemap.xml?page=").append(p).append("</loc></sitemap>");
            }
            return xml.append("</sitemapindex>").toString();
        }
        int first = page == null ? 0 : (Integer.parseInt(page) - 1) * sitemapPageSize;
        xml.append("<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">");
        for (String[] post : posts.subList(first, Math.min(posts.size(), first + sitemapPageSize))) {
            xml.append("<url><loc>").append(link(post)).append("</loc></url>");
        }
        return xml.append("</urlset>").toString();
    }

    private String feed(int maxResults) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Ricette</title><link>" + BLOG + "</link>");
        for (String[] post : posts.subList(0, Math.min(maxResults, posts.size()))) {
            String description = "<p>" + escape(post[4]) + "</p>" + list(post[5]) + list(post[6]) + "<p>Buon appetito!</p>";
            xml.append("<item><title>").append(escape(post[4])).append("</title>")
                    .append("<link>").append(link(post)).append("</link>")
                    .append(post[2].isEmpty() ? "" : "<category>" + escape(post[2]) + "</category>")
                    .append("<pubDate>").append(post[1]).append("</pubDate>")
                    .append("<description>").append(escape(description)).append("</description>")
                    .append(post[3].isEmpty() ? "" : "<media:thumbnail url=\"" + BLOG + "/img/" + slug(post[4])
                            + ".png?size=72\" height=\"72\" width=\"72\"/>").append("</item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private String covers() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\">");
        for (String album : albums.keySet()) {
            String url = COVERS + "/img/" + slug(album) + ".png";
            xml.append("<entry><title>").append(escape(album)).append("</title><media:group>")
                    .append("<media:content url=\"").append(url).append("?size=240\" medium=\"image\"/>")
                    .append("<media:thumbnail url=\"").append(url).append("?size=64\"/>")
                    .append("<media:title>").append(escape(album)).append("</media:title></media:group></entry>");
        }
        return xml.append("</feed>").toString();
    }

    /** A square PNG of one colour: a post's or an album's, found by the slug of its title. */
    private byte[] image(String slug, int size) throws IOException {
        String colour = null;
        for (String[] post : posts) {
            if (slug(post[4]).equals(slug)) {
                colour = post[3];
            }
        }
        for (Map.Entry<String, String> album : albums.entrySet()) {
            if (slug(album.getKey()).equals(slug)) {
                colour = album.getValue();
            }
        }
        if (colour == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(colour, 16)));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String link(String[] post) {
        return BLOG + "/2026/12/" + slug(post[4]) + ".html";
    }

    private static String list(String items) {
        return "<ul><li>" + escape(items).replace(";", "</li><li>") + "</li></ul>";
    }

    static String slug(String title) {
        return title.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String parameter(String query, String name, String otherwise) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return otherwise;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}

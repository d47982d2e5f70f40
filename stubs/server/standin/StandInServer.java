/*
 * Stand-in server for every address in the app's settings, which cannot be reached here: the two
 * channel lists, the video format list and media API, the web download site, the web ad pages
 * and the YouTube Data API v3 search. Loopback only. It works from the made-up videos in
 * videos.tsv beside it (channel, videoId, title, description, duration).
 *
 * Run from the project root: java stubs/server/standin/StandInServer.java [port]   (default 8765)
 *
 *   GET /list?type=best|new          channel list, JSON array of {title, description, videoId,
 *                                    duration, thumbnails:{url,width,height}}
 *   GET /thumb/ID.png                the video's thumbnail, a small solid image
 *   GET /formats/ID, /formats2/ID    format list, JSON array of {url, format, filesize}
 *   GET /mp3/ID, /mp3mirror/ID       the audio bytes
 *   GET /media/ID.mp4, /file/ID.mp3, /file/ID.mp4   the media bytes
 *   GET /site/mp3/ID, /site/mp4/ID   the download site's page for the video, linking to /file/
 *   GET /ad/popup, /ad/banner        the web ad pages
 *   GET /youtube/v3/search?q=&pageToken=&maxResults=   keyword search, paged with nextPageToken
 * Unknown ids and paths answer 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves canned responses built from videos.tsv, which is read once in the constructor into an
 * in-memory list that every request shares. Each request enters handle, which routes on the URI
 * path and turns every IllegalArgumentException (unknown id, bad extension, unparsable number)
 * into a 404. JSON and HTML are assembled by hand and pass through escape; all replies leave
 * through the byte-array send. URLs inside responses come from baseUrl, so they carry the port
 * actually bound, which also holds when the server is started on port 0.
 */
public class StandInServer {
    public static final Path DATA = Paths.get("stubs", "server", "standin", "videos.tsv");
    static final int DEFAULT_PORT = 8765;
    static final int SEARCH_PAGE_SIZE = 5;

    static final class Video {
        final String channel, id, title, description, duration;

        Video(String[] fields) {
            channel = fields[0];
            id = fields[1];
            title = fields[2];
            description = fields[3];
            duration = fields[4];
        }
    }

    private final HttpServer server;
    private final List<Video> videos = new ArrayList<>();

    private StandInServer(int port, Path data) throws IOException {
        List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        // The first line is a header row and is skipped; every other non-blank line must hold at
        // least five tab-separated fields, or the Video constructor fails on its array index.
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) videos.add(new Video(line.split("\t")));
        }
        // The server binds only to the loopback address, and backlog 0 lets the system choose its
        // default queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, DATA);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // Without an argument the server listens on 8765; start returns once the server is
        // running.
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server on " + s.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/list")) {
                List<Video> channel = channel(query.get("type"));
                // A missing or unmatched type yields an empty list and so a 404 rather than an
                // empty JSON array.
                if (channel.isEmpty()) notFound(exchange);
                else send(exchange, 200, "application/json", channelList(channel).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/youtube/v3/search")) {
                send(exchange, 200, "application/json", search(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/thumb/") && path.endsWith(".png")) {
                // The lookup result is discarded: it only checks that the id exists, so unknown
                // ids answer 404 while every known id gets the same image.
                find(between(path, "/thumb/", ".png"));
                send(exchange, 200, "image/png", thumbnail());
            } else if (path.startsWith("/formats/") || path.startsWith("/formats2/")) {
                // indexOf('/', 1) finds the second slash, so both "/formats/abc" and
                // "/formats2/abc" give the id "abc".
                Video v = find(path.substring(path.indexOf('/', 1) + 1));
                send(exchange, 200, "application/json", formats(v).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/mp3/") || path.startsWith("/mp3mirror/")) {
                send(exchange, 200, "audio/mpeg", media(find(path.substring(path.indexOf('/', 1) + 1)), "mp3"));
            } else if (path.startsWith("/media/") || path.startsWith("/file/")) {
                String name = path.substring(path.indexOf('/', 1) + 1);
                // For "/file/abc.mp3" this gives "abc.mp3" and "mp3"; a name without a dot yields
                // the whole name as ext, which fails the check below and answers 404.
                String ext = name.substring(name.lastIndexOf('.') + 1);
                if (!ext.equals("mp3") && !ext.equals("mp4")) throw new IllegalArgumentException(name);
                send(exchange, 200, ext.equals("mp3") ? "audio/mpeg" : "video/mp4",
                        media(find(name.substring(0, name.lastIndexOf('.'))), ext));
            } else if (path.startsWith("/site/mp3/") || path.startsWith("/site/mp4/")) {
                // Both prefixes are ten characters long, so one substring serves mp3 and mp4
                // alike.
                Video v = find(path.substring("/site/mp3/".length()));
                // These are the three characters after "/site/", that is "mp3" or "mp4".
                String ext = path.substring("/site/".length(), "/site/".length() + 3);
                String link = baseUrl() + "file/" + v.id + "." + ext;
                send(exchange, 200, "text/html", html(escape(v.title) + " (" + ext + ")",
                        "<a href=\"" + link + "\">Download " + ext + "</a>"));
            } else if (path.equals("/ad/popup") || path.equals("/ad/banner")) {
                send(exchange, 200, "text/html", html("HelloMusic", "<a href=\"" + baseUrl()
                        + "ad/popup\">More music</a> <a href=\"https://example.org/\">Sponsor</a>"));
            } else {
                notFound(exchange);
            }
        } catch (IllegalArgumentException e) {
            notFound(exchange);
        }
    }

    private List<Video> channel(String type) {
        List<Video> list = new ArrayList<>();
        // A null type never equals a channel name, so it matches nothing.
        for (Video v : videos) if (v.channel.equals(type)) list.add(v);
        return list;
    }

    private Video find(String id) {
        // This is a linear scan in file order, so with a duplicate id the first row wins.
        for (Video v : videos) if (v.id.equals(id)) return v;
        throw new IllegalArgumentException("unknown video " + id);
    }

    private String thumbnailUrl(Video v) {
        return baseUrl() + "thumb/" + v.id + ".png";
    }

    private String channelList(List<Video> channel) {
        StringBuilder json = new StringBuilder("[");
        for (Video v : channel) {
            // A length above 1 means an entry already follows the opening bracket, so a comma
            // separator is needed.
            if (json.length() > 1) json.append(',');
            json.append("{\"title\":\"").append(escape(v.title))
                    .append("\",\"description\":\"").append(escape(v.description))
                    .append("\",\"videoId\":\"").append(v.id)
                    .append("\",\"duration\":\"").append(v.duration)
                    .append("\",\"thumbnails\":{\"url\":\"").append(thumbnailUrl(v))
                    .append("\",\"width\":\"480\",\"height\":\"360\"}}");
        }
        return json.append(']').toString();
    }

    /**
     * Videos whose title or description holds every word of q, a page at a time; pageToken is the
     * offset of the page.
     */
    private String search(Map<String, String> query) {
        // Trimming first avoids an empty leading word; with no q, words is {""}, which every text
        // contains, so all videos match.
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Video> found = new ArrayList<>();
        for (Video v : videos) {
            String text = (v.title + " " + v.description).toLowerCase(Locale.ROOT);
            boolean all = true;
            // The match is a substring test, so "rock" also matches "rocket".
            for (String w : words) all &= text.contains(w);
            if (all) found.add(v);
        }
        // With 12 matches and size 5, token 5 gives the items at indexes 5 through 9 and a
        // nextPageToken of "10"; token 10 gives indexes 10 and 11 and no nextPageToken.
        int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int size = Integer.parseInt(query.getOrDefault("maxResults", String.valueOf(SEARCH_PAGE_SIZE)));
        int to = Math.min(found.size(), from + size);
        StringBuilder json = new StringBuilder("{\"kind\":\"youtube#searchListResponse\",");
        if (to < found.size()) json.append("\"nextPageToken\":\"").append(to).append("\",");
        json.append("\"pageInfo\":{\"totalResults\":").append(found.size())
                .append(",\"resultsPerPage\":").append(size).append("},\"items\":[");
        for (int i = from; i < to; i++) {
            Video v = found.get(i);
            if (i > from) json.append(',');
            json.append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"")
                    .append(v.id).append("\"},\"snippet\":{\"title\":\"").append(escape(v.title))
                    .append("\",\"description\":\"").append(escape(v.description))
                    .append("\",\"thumbnails\":{\"high\":{\"url\":\"").append(thumbnailUrl(v))
                    .append("\",\"width\":480,\"height\":360}}}}");
        }
        return json.append("]}").toString();
    }

    private String formats(Video v) {
        // Both qualities report the same size because handle routes on the path alone, so the
        // quality query is ignored and both URLs return the same mp4 bytes.
        int filesize = media(v, "mp4").length;
        StringBuilder json = new StringBuilder("[");
        for (String quality : new String[] {"360p", "720p"}) {
            if (json.length() > 1) json.append(',');
            json.append("{\"url\":\"").append(baseUrl()).append("media/").append(v.id).append(".mp4?quality=")
                    .append(quality).append("\",\"format\":\"mp4 ").append(quality)
                    .append("\",\"filesize\":").append(filesize).append('}');
        }
        return json.append(']').toString();
    }

    /**
     * The media bytes of a video: a short header, then its id and title repeated.
     */
    static byte[] media(Video v, String ext) {
        // Only the leading marker differs between mp3 and mp4; the id and title are then appended
        // until there are at least 8192 characters, which means the byte count can exceed that
        // when the title is not ASCII.
        StringBuilder body = new StringBuilder(ext.equals("mp3") ? "ID3" : "....ftypmp42");
        while (body.length() < 8192) body.append(' ').append(v.id).append(' ').append(v.title);
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] thumbnail() throws IOException {
        BufferedImage image = new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB);
        // Every pixel of the 48 by 36 image gets the same RGB colour.
        for (int x = 0; x < 48; x++) for (int y = 0; y < 36; y++) image.setRGB(x, y, new Color(66, 165, 245).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    private static String between(String s, String prefix, String suffix) {
        // For example, between("/thumb/abc.png", "/thumb/", ".png") gives "abc"; the caller has
        // already checked both ends.
        return s.substring(prefix.length(), s.length() - suffix.length());
    }

    private static String escape(String s) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again.
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c");
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are dropped, and for a repeated name the
            // last value wins; URLDecoder also turns '+' into a space.
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * This overload is used for the strings built by html and appends a UTF-8 charset; JSON goes
     * through the byte-array overload without one.
     */
    private static void send(HttpExchange exchange, int status, String type, String html) throws IOException {
        send(exchange, status, type + "; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The exact body length is announced here; no reply here is empty, which matters because a
        // length of 0 would make HttpServer use chunked encoding.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

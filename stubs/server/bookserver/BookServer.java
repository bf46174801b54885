// A stand-in for the app's book content server (the real one cannot be had).
// It answers the app's BookApi requests (GET /baby/bbpic.php?act=...) from the data file it ships
// (books.tsv), records the favlog/playlog reports it receives, and serves the media files the data
// names from /media/, all on 127.0.0.1.
//
// Run from the repository root: java stubs/server/bookserver/BookServer.java [port [dataDir]]
// (defaults: port 8089, data folder stubs/server).
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookServer {

    private record Book(String id, int category, int album, String name, long playCount, String cover,
                        List<String[]> pages) {
    }

    /** An error answered with a 4xx status and a short message. */
    private static final class Reject extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Reject(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final List<String[]> categories = new ArrayList<>();
    private final Map<Integer, String> albums = new HashMap<>();
    private final Map<String, Book> books = new LinkedHashMap<>();
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private final File mediaDir;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private BookServer(int port, File dataDir) throws IOException {
        mediaDir = new File(dataDir, "media");
        load(new File(dataDir, "books.tsv"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/baby/bbpic.php", ex -> handle(ex, this::api));
        http.createContext("/media/", ex -> handle(ex, this::media));
        http.setExecutor(executor);
        http.start();
    }

    public static BookServer start(int port, File dataDir) throws IOException {
        return new BookServer(port, dataDir);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server");
        BookServer server = start(port, dataDir);
        System.out.println("Book server stand-in serving http://127.0.0.1:" + server.http.getAddress().getPort() + "/");
    }

    // ---- data ----

    private void load(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "cat" -> categories.add(new String[]{f[1], f[2]});
                case "album" -> albums.put(Integer.parseInt(f[1]), f[2]);
                case "book" -> books.put(f[1], new Book(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4],
                        Long.parseLong(f[5]), f[6], new ArrayList<>()));
                case "page" -> books.get(f[1]).pages().add(new String[]{f[2], f[3], f[4], f[5]});
                default -> throw new IOException("Unknown record in " + file + ": " + line);
            }
        }
    }

    // ---- routes ----

    private interface Route {
        String answer(HttpExchange ex, Map<String, String> query) throws IOException;
    }

    private void handle(HttpExchange ex, Route route) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                throw new Reject(405, "only GET");
            }
            String json = route.answer(ex, parseQuery(ex.getRequestURI().getRawQuery()));
            if (json != null) {
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Reject e) {
            send(ex, e.status, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain; charset=utf-8", "malformed query".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String api(HttpExchange ex, Map<String, String> q) {
        if (!ex.getRequestURI().getPath().equals("/baby/bbpic.php")) {
            throw new Reject(404, "not found");
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/media/";
        String act = q.getOrDefault("act", "");
        switch (act) {
            case "nav":
                return navigation();
            case "booklist":
                return bookList(base, number(q, "pid"), number(q, "pg"), number(q, "ps"));
            case "bookdetail":
                return bookDetail(base, book(q, "rid"));
            case "favlog":
                book(q, "pid");
                number(q, "timestamp");
                return report(q);
            case "playlog":
                book(q, "rid");
                number(q, "pages");
                number(q, "timestamp");
                if (q.getOrDefault("frm", "").isEmpty()) {
                    throw new Reject(400, "missing frm");
                }
                if (q.containsKey("gid")) {
                    number(q, "gid");
                }
                return report(q);
            default:
                throw new Reject(400, act.isEmpty() ? "missing act" : "unknown act: " + act);
        }
    }

    private String navigation() {
        List<String> items = new ArrayList<>();
        for (String[] c : categories) {
            items.add("{\"id\":" + c[0] + ",\"name\":" + str(c[1]) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private String bookList(String base, long pid, long pg, long ps) {
        if (ps <= 0) {
            throw new Reject(400, "ps must be positive");
        }
        List<Book> matching = new ArrayList<>();
        for (Book b : books.values()) {
            if (b.category() == pid || (b.album() != 0 && b.album() == pid)) {
                matching.add(b);
            }
        }
        int from = pg >= matching.size() ? matching.size() : (int) Math.min(matching.size(), pg * ps);
        int to = (int) Math.min(matching.size(), from + ps);
        List<String> items = new ArrayList<>();
        for (Book b : matching.subList(from, to)) {
            items.add("{\"id\":" + str(b.id()) + ",\"pic\":" + str(base + b.cover()) + ",\"playcnt\":" + b.playCount()
                    + ",\"name\":" + str(b.name()) + ",\"album\":" + str(albums.getOrDefault(b.album(), ""))
                    + ",\"pid\":" + b.album() + "}");
        }
        int more = from < to && to < matching.size() ? 1 : 0;
        return "{\"more\":" + more + ",\"list\":[" + String.join(",", items) + "]}";
    }

    private String bookDetail(String base, Book book) {
        List<String> items = new ArrayList<>();
        for (String[] p : book.pages()) {
            items.add("{\"id\":" + str(p[0]) + ",\"audio\":" + str(p[3].isEmpty() ? "" : base + p[3])
                    + ",\"pic\":" + str(base + p[2]) + ",\"name\":" + str(p[1]) + "}");
        }
        return "{\"list\":[" + String.join(",", items) + "]}";
    }

    private String report(Map<String, String> q) {
        reports.add(Collections.unmodifiableMap(q));
        return "";
    }

    private String media(HttpExchange ex, Map<String, String> q) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        File file = new File(mediaDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            throw new Reject(404, "no such media: " + name);
        }
        send(ex, 200, contentType(name), Files.readAllBytes(file.toPath()));
        return null;
    }

    // ---- helpers ----

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "wav" -> "audio/wav";
            case "mp3" -> "audio/mpeg";
            default -> "application/octet-stream";
        };
    }

    private Book book(Map<String, String> q, String key) {
        number(q, key);
        Book book = books.get(q.get(key));
        if (book == null) {
            throw new Reject(404, "unknown book: " + q.get(key));
        }
        return book;
    }

    private static long number(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || !value.matches("\\d{1,15}")) {
            throw new Reject(400, "missing or non-numeric " + key);
        }
        return Long.parseLong(value);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        return q;
    }

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

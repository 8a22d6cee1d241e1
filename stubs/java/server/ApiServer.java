// A stand-in for the app's API server, which can't be had: written from the app's callers (the form
// ApiHelper.buildRequest posts and the replies the tasks parse). It serves the records of
// server/data.tsv and the audio files in server/audio/, with paging, search and login checks.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ApiServer {

    private static final int PAGE_SIZE = 10;
    private final Map<String, List<String[]>> data = new HashMap<>();
    private final HttpServer http;

    private ApiServer(int port) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("data.tsv"), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.split("\t", -1);
            if (!line.startsWith("#")) data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/api", x -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(read(x.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            send(x, 200, "application/json", answer(form, x.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/audio/", x -> {
            String name = x.getRequestURI().getPath().substring(7);
            InputStream audio = name.matches("[\\w.-]+") ? ApiServer.class.getResourceAsStream("audio/" + name) : null;
            if (audio == null) send(x, 404, "text/plain", "Not found".getBytes());
            else send(x, 200, "audio/wav", read(audio));
        });
        http.start();
    }

    /** Starts the server on the port (0: a free one). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in API server on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).getPort());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reply to one API call: status, code, msg and the lists the method asks for. */
    private String answer(Map<String, String> form, String host) {
        String method = form.getOrDefault("method", ""), id = form.getOrDefault("id", "");
        String search = form.getOrDefault("search", "").replace("%20", " ").toLowerCase();
        String email = form.getOrDefault("email", "").trim();
        String type = form.getOrDefault("type", ""), status = "1", code = "", msg = "", out = "";
        int page;
        try {
            page = Math.max(1, Integer.parseInt(form.get("page")));
        } catch (Exception e) {
            page = 1;
        }
        String[] user = find("user", 1, form.getOrDefault("user_id", ""));
        switch (method) {
            case "app_details":
                String[] app = data.get("app").get(0);
                out = "," + members("version_code", app[1], "update", app[2], "update_url", app[3], "ads_enabled", app[4],
                        "ad_network", app[5], "banner_id", app[6], "interstitial_id", app[7], "native_id", app[8]);
                break;
            case "home_new":
                out = list("banners", where("ban", f -> true), 1, host) + list("songs", where("song", f -> true), 1, host)
                        + list("artists", where("art", f -> true), 1, host) + list("albums", where("alb", f -> true), 1, host);
                break;
            case "latest":
                List<String[]> latest = where("song", f -> true);
                Collections.reverse(latest);
                out = list("songs", latest, page, host);
                break;
            case "all_songs":
                out = list("songs", where("song", f -> true), page, host);
                break;
            case "cat_list":
                out = list("categories", where("cat", f -> true), page, host);
                break;
            case "album_list":
                out = list("albums", where("alb", f -> true), page, host);
                break;
            case "artist_list":
                out = list("artists", where("art", f -> true), page, host);
                break;
            case "artist_album_list":
                out = list("albums", where("alb", f -> f[3].equals(id)), page, host);
                break;
            case "song_search":
                for (String[] t : new String[][]{{"song", "songs", "song"}, {"artist", "artists", "art"}, {"album", "albums", "alb"}}) {
                    if (type.isEmpty() || type.equals(t[0])) {
                        out += list(t[1], where(t[2], f -> f[2].toLowerCase().contains(search)), page, host);
                    }
                }
                break;
            case "get_favourite_post":
            case "profile":
                if (user == null) {
                    code = "-1";
                    msg = "Login required";
                } else {
                    out = method.equals("profile") ? ",\"user\":" + item(user, host) : list("songs", songs(user[5]), page, host);
                }
                break;
            case "song_by_cat":
            case "song_by_album":
            case "song_by_artist":
                int column = method.endsWith("cat") ? 5 : method.endsWith("album") ? 4 : 3;
                out = list("songs", where("song", f -> f[column].equals(id)), page, host);
                break;
            case "song_by_banner":
                String[] banner = find("ban", 1, id);
                out = list("songs", banner == null ? new ArrayList<>() : songs(banner[3]), page, host);
                break;
            case "forgot_pass":
                boolean known = find("user", 3, email) != null;
                status = known ? "1" : "0";
                msg = known ? "A password reset link was mailed to " + email : "No account uses this email";
                break;
            case "login":
                user = find("user", 3, email);
                if (user == null || !user[4].equals(form.get("password"))) {
                    status = "0";
                    msg = "Wrong email or password";
                } else {
                    out = ",\"user\":" + item(user, host);
                }
                break;
            case "suggestion":
                boolean blank = form.getOrDefault("message", "").trim().isEmpty();
                status = blank ? "0" : "1";
                msg = blank ? "Please write your suggestion" : "Thank you for your suggestion";
                break;
            default:
                status = "0";
                msg = "Unknown method";
        }
        return "{" + members("status", status, "code", code, "msg", msg) + out + "}";
    }

    private List<String[]> where(String type, Predicate<String[]> test) {
        return data.getOrDefault(type, Collections.emptyList()).stream().filter(test).collect(Collectors.toList());
    }

    /** The record of the type whose field {@code column} is {@code value} (emails ignore case), or null. */
    private String[] find(String type, int column, String value) {
        List<String[]> found = where(type, f -> f[column].equalsIgnoreCase(value));
        return found.isEmpty() || value.isEmpty() ? null : found.get(0);
    }

    /** The songs whose ids are listed, comma-separated, in that order. */
    private List<String[]> songs(String ids) {
        List<String[]> songs = new ArrayList<>();
        for (String id : ids.split(",")) {
            String[] song = find("song", 1, id);
            if (song != null) songs.add(song);
        }
        return songs;
    }

    /** ,"key":[...] with the records of the page (from 1; size 10). */
    private String list(String key, List<String[]> records, int page, String host) {
        StringJoiner items = new StringJoiner(",", ",\"" + key + "\":[", "]");
        int from = Math.min(records.size(), (page - 1) * PAGE_SIZE);
        for (String[] f : records.subList(from, Math.min(records.size(), from + PAGE_SIZE))) items.add(item(f, host));
        return items.toString();
    }

    private String item(String[] f, String host) {
        switch (f[0]) {
            case "song":
                return "{" + members("id", f[1], "title", f[2], "artist", find("art", 1, f[3])[2],
                        "url", "http://" + host + "/audio/" + f[6], "image", "", "duration", f[7]) + "}";
            case "alb":
                return "{" + members("id", f[1], "name", f[2], "image", "", "thumb", "", "artist", find("art", 1, f[3])[2]) + "}";
            case "art":
                return "{" + members("id", f[1], "name", f[2], "image", "", "thumb", "") + "}";
            case "user":
                return "{" + members("id", f[1], "name", f[2], "email", f[3]) + "}";
            default: // cat, ban
                return "{" + members("id", f[1], "name", f[2], "image", "") + "}";
        }
    }

    /** "key":"value",... as JSON members. */
    private static String members(String... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i++) {
            b.append(i == 0 ? "\"" : i % 2 == 0 ? ",\"" : ":\"");
            for (char c : kv[i].toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            b.append('"');
        }
        return b.toString();
    }
}

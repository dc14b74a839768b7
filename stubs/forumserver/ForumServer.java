// Stand-in for the forum server, which can't be had here: a small working one that answers the
// app's requests from a data file (forum.json beside it) and from the sessions it has open.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/** Serves one forum over plain HTTP, answers as JSON objects. */
public class ForumServer {
    private final HttpServer server;
    private final File folder;
    private final JSONObject forum;
    /** Open sessions: session to member, or to null for a guest. */
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

    public ForumServer(int port, File dataFile) throws Exception {
        folder = dataFile.getAbsoluteFile().getParentFile();
        forum = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Port, default 8080, and data file, default stubs/forumserver/forum.json. */
    public static void main(String[] args) throws Exception {
        ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/forumserver/forum.json"));
        System.out.println("Forum server on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                form.putAll(parse(new String(in.readAllBytes(), "UTF-8")));
            }
        }
        String session = form.get("session");
        JSONObject answer = new JSONObject();
        if (path.equals("config")) {
            answer = forum.getJSONObject("switches");
        } else if (path.equals("signin")) {
            JSONObject member = member("name", form.get("username"));
            String password = form.get("password");
            if (member == null || password == null || password.isEmpty() || !password.equals(member.getString("password"))) {
                answer.put("success", false).put("message", "Wrong user name or password");
            } else {
                answer.put("success", true).put("session", open(member));
            }
        } else if (path.equals("session")) {
            answer.put("success", true).put("session", open(null));
        } else if (path.equals("user")) {
            JSONObject member = sessions.get(session);
            if (member == null) {
                answer.put("success", false).put("message", "Not signed in");
            } else {
                String avatar = member.optString("avatar");
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatars/";
                answer.put("success", true).put("userId", member.getLong("id")).put("userName", member.getString("name"))
                        .put("avatarUrl", avatar.isEmpty() ? "" : base + avatar);
            }
        } else if (path.equals("signout")) {
            answer.put("success", session != null && sessions.containsKey(session));
            sessions.remove(session);
        } else if (path.equals("statistics")) {
            if (session == null || !sessions.containsKey(session)) {
                answer.put("success", false).put("message", "Unknown session");
            } else {
                statistics(answer.put("success", true));
            }
        } else if (path.startsWith("avatars/") && member("avatar", path.substring(8)) != null) {
            byte[] image = Files.readAllBytes(new File(folder, path.substring(8)).toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, image);
            return;
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, answer.toString().getBytes("UTF-8"));
    }

    private void statistics(JSONObject answer) throws Exception {
        JSONArray threads = forum.getJSONArray("threads");
        int posts = 0;
        for (int i = 0; i < threads.length(); i++)
            posts += threads.getJSONObject(i).getJSONArray("posts").length();
        HashSet<Long> active = new HashSet<Long>();
        int guests = 0;
        for (JSONObject member : sessions.values()) {
            if (member == null)
                guests++;
            else
                active.add(member.getLong("id"));
        }
        answer.put("totalThreads", threads.length()).put("totalPosts", posts)
                .put("totalMembers", forum.getJSONArray("members").length()).put("activeMembers", active.size())
                .put("totalOnline", sessions.size()).put("guestOnline", guests);
    }

    private String open(JSONObject member) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, member);
        return session;
    }

    /** The member whose field has the value, or null. */
    private JSONObject member(String field, String value) throws Exception {
        JSONArray members = forum.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).optString(field).equals(value))
                return members.getJSONObject(i);
        }
        return null;
    }

    private static Map<String, String> parse(String pairs) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        if (pairs != null && !pairs.isEmpty()) {
            for (String pair : pairs.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, byte[] body) throws Exception {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

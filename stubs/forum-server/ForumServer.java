package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the forum server that the app talks to, on localhost. Started as
 * {@code java stubs/forum-server/ForumServer.java PORT DATA}, or in-process by tests through start().
 *
 * DATA holds one forum, a line each, fields split by "|": "setting|name|value", "member|id|name|password|avatarUrl",
 * "thread|id|author|title" and "post|threadId|author|text"; "#" starts a comment.
 *
 * Each call is a form POSTed to /config, /signin (name, password), /signout or /statistics, and is answered with
 * a JSON object: "success", and "message" when it failed. A request without a known "Session" header opens a
 * guest session, whose token comes back in the "Session" header; signing in makes it a member's session and
 * signing out closes it. The statistics are counted from the data and the open sessions.
 */
public final class ForumServer
{
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, String[]> members = new HashMap<>();
    private int threads;
    private int posts;
    private final Set<String> postAuthors = new HashSet<>();
    /** Session token to the member's name, or "" for a guest. */
    private final Map<String, String> sessions = new HashMap<>();

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Forum server stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /** Serves the forum in the data file on the given port (0: a free one). */
    public static HttpServer start(int port, Path data) throws IOException
    {
        ForumServer forum = new ForumServer(Files.readAllLines(data, StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", forum::handle);
        server.start();
        return server;
    }

    private ForumServer(List<String> lines)
    {
        for (String line : lines)
        {
            String[] fields = line.split("\\|", -1);
            switch (fields[0])
            {
                case "setting" -> settings.put(fields[1], fields[2]);
                case "member" -> members.put(fields[2], fields);
                case "thread" -> threads++;
                case "post" ->
                {
                    posts++;
                    postAuthors.add(fields[2]);
                }
                default ->
                {
                }
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
        {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
            {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String token = exchange.getRequestHeaders().getFirst("Session");
        if (token == null || !sessions.containsKey(token))
        {
            token = UUID.randomUUID().toString();
            sessions.put(token, "");
            exchange.getResponseHeaders().set("Session", token);
        }

        String answer;
        switch (exchange.getRequestURI().getPath())
        {
            case "/config" ->
            {
                StringBuilder json = new StringBuilder("{\"success\":true");
                settings.forEach((name, value) -> json.append(",").append(quote(name)).append(":").append(quote(value)));
                answer = json + "}";
            }
            case "/signin" ->
            {
                String[] member = members.get(form.get("name"));
                if (member != null && member[3].equals(form.get("password")))
                {
                    sessions.put(token, member[2]);
                    answer = "{\"success\":true,\"userId\":" + quote(member[1]) + ",\"userName\":" + quote(member[2])
                            + ",\"avatarUrl\":" + quote(member[4]) + "}";
                }
                else
                {
                    answer = failure("Wrong user name or password.");
                }
            }
            case "/signout" ->
            {
                if (sessions.get(token).isEmpty())
                {
                    answer = failure("Not signed in.");
                }
                else
                {
                    sessions.remove(token);
                    answer = "{\"success\":true}";
                }
            }
            case "/statistics" ->
            {
                long guests = sessions.values().stream().filter(String::isEmpty).count();
                answer = "{\"success\":true,\"totalThreads\":" + threads + ",\"totalPosts\":" + posts + ",\"totalMembers\":"
                        + members.size() + ",\"activeMembers\":" + postAuthors.size() + ",\"totalOnline\":" + sessions.size()
                        + ",\"guestOnline\":" + guests + "}";
            }
            default -> answer = failure("No such call: " + exchange.getRequestURI().getPath());
        }

        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static String failure(String message)
    {
        return "{\"success\":false,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

/*
 * Stand-in for the conference server, which can't be had here: a small working replacement of its
 * PHP scripts on the JDK's HttpServer. It serves getClubList.php, login.php and the three
 * registration scripts under /saptagiri/ whatever the host, on 127.0.0.1, and points the JVM's
 * http proxy settings at itself, so that the app's URLs reach it and nothing leaves the machine.
 * Clubs come from clubs.csv (id,name), accounts from accounts.csv (email,password,payment; the
 * user id is the line number); a registration must name a listed club, and registrations are kept
 * in memory for the life of the server.
 */
package conference;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceServer {
    private static final String DATA = "stubs/conference/";

    private static class Account {
        String email, password, payment, name, type = "loggedin";
    }

    private final HttpServer server;
    private final List<Account> accounts = new ArrayList<>();
    private final List<Map<String, String>> registrations = new ArrayList<>();

    private ConferenceServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get(DATA + "accounts.csv"))) {
            String[] f = line.split(",");
            Account account = new Account();
            account.email = f[0];
            account.password = f[1];
            account.payment = f[2];
            accounts.add(account);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/saptagiri/", this::handle);
    }

    /** Starts a fresh server and points the JVM's http proxy at it. */
    public static ConferenceServer start() throws IOException {
        ConferenceServer conference = new ConferenceServer();
        conference.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(conference.server.getAddress().getPort()));
        return conference;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String script = path.substring(path.lastIndexOf('/') + 1);
        String body;
        try {
            if (script.equals("getClubList.php")) {
                body = clubs().toString();
            } else if (script.equals("login.php")) {
                body = login(query).toString();
            } else if (script.matches("(rotarian|rotractor|couple)-registration\\.php")) {
                body = register(query).toString();
            } else {
                body = null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONArray clubs() throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (String line : Files.readAllLines(Paths.get(DATA + "clubs.csv"))) {
            String[] f = line.split(",", 2);
            list.put(new JSONObject().put("club_id", f[0]).put("club_name", f[1]));
        }
        return list;
    }

    private JSONArray login(Map<String, String> query) throws JSONException {
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            if (account.email.equalsIgnoreCase(query.get("email"))) {
                if (!account.password.equals(query.get("password"))) {
                    return answer("2", "Wrong password");
                }
                return new JSONArray().put(new JSONObject().put("status", "0")
                        .put("user_id", String.valueOf(i + 1))
                        .put("user_name", account.name == null ? JSONObject.NULL : account.name)
                        .put("payment", account.payment)
                        .put("user_type", account.type));
            }
        }
        return answer("1", "No account with this email");
    }

    private JSONArray register(Map<String, String> query) throws IOException, JSONException {
        int id;
        try {
            id = Integer.parseInt(query.get("id"));
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (id < 1 || id > accounts.size()) {
            return answer("1", "Unknown member id");
        }
        Account account = accounts.get(id - 1);
        if (!account.type.equals("loggedin")) {
            return answer("2", "Already registered as " + account.type);
        }
        // the form sends the club as the list shows it: "id name"
        if (!Files.readAllLines(Paths.get(DATA + "clubs.csv")).contains(String.valueOf(query.get("club")).replaceFirst(" ", ","))) {
            return answer("3", "Unknown club");
        }
        registrations.add(query);
        account.name = query.get("name");
        account.type = query.get("type");
        return answer("0", null);
    }

    private static JSONArray answer(String status, String code) throws JSONException {
        JSONObject reply = new JSONObject().put("status", status);
        return new JSONArray().put(code == null ? reply : reply.put("code", code));
    }
}

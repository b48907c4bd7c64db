// Stand-in for the game's server (not served here): serves the files of a folder on 127.0.0.1 and checks account logins against its accounts.json.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    public static final int DEFAULT_PORT = 8090;

    // A JSON string value: "..." with backslash escapes.
    private static final String STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";
    // One account in accounts.json: "name": { ...fields without nested objects... }
    private static final Pattern ACCOUNT = Pattern.compile(STRING + "\\s*:\\s*\\{([^{}]*)\\}");

    private final File dir;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    private GameServer(File dir, int port) throws IOException {
        this.dir = dir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod()) && "/login".equals(exchange.getRequestURI().getPath())) {
                        login(exchange);
                    } else if ("GET".equals(exchange.getRequestMethod())) {
                        serveFile(exchange);
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static GameServer start(File dir, int port) throws IOException {
        GameServer gameServer = new GameServer(dir, port);
        gameServer.server.start();
        return gameServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/gameserver");
        start(dir, DEFAULT_PORT);
        System.out.println("Game server on http://127.0.0.1:" + DEFAULT_PORT + "/ over " + dir.getAbsolutePath());
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(dir, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".json") ? "application/json"
                : file.getName().endsWith(".html") ? "text/html" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    // Body {"data":{"username","password","version"}}: code 0 with {aid, token}, 4 for a wrong password, 20 for an unknown account.
    private void login(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String username = field(body, "username");
        String password = field(body, "password");
        String accounts = new String(Files.readAllBytes(new File(dir, "accounts.json").toPath()), StandardCharsets.UTF_8);

        String answer = "{\"code\":20}";
        Matcher account = ACCOUNT.matcher(accounts);
        while (account.find()) {
            if (!unescape(account.group(1)).equals(username)) {
                continue;
            }
            String fields = account.group(2);
            if (password != null && password.equals(field(fields, "password"))) {
                answer = "{\"code\":0,\"data\":{\"aid\":\"" + field(fields, "aid") + "\",\"token\":\"" + newToken() + "\"}}";
            } else {
                answer = "{\"code\":4}";
            }
            break;
        }
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    // The string value of the first "name": "..." in json, or null.
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*" + STRING).matcher(json);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                default: out.append(e); // \" \\ \/
            }
        }
        return out.toString();
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

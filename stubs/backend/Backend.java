package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Working replacement for the app's backend server, which is outside code. It listens on
 * 127.0.0.1, keeps its state in memory, and answers the three form POSTs that the app sends:
 * device registration, the version check and the push token upload. Every call must carry the
 * security code the server was started with; the last two also a registered user's id and token.
 *
 * Run: java stubs/backend/Backend.java PORT SECURITY_CODE LOWEST_VERSION_CODE
 */
public class Backend {
    private final String securityCode;
    private final int lowestVersionCode;
    private final Map<String, String> userByDevice = new HashMap<>();
    private final Map<String, String> tokenByUser = new HashMap<>();
    private final Map<String, String> pushTokenByUser = new HashMap<>();

    Backend(String securityCode, int lowestVersionCode) {
        this.securityCode = securityCode;
        this.lowestVersionCode = lowestVersionCode;
    }

    public static HttpServer start(int port, String securityCode, int lowestVersionCode) throws IOException {
        Backend backend = new Backend(securityCode, lowestVersionCode);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/example/api/addUser.php", exchange -> backend.answer(exchange, backend::addUser));
        server.createContext("/endloop/api/checkUserVersion.php", exchange -> backend.answer(exchange, backend::checkUserVersion));
        server.createContext("/endloop/api/update_fcm.php", exchange -> backend.answer(exchange, backend::updateFcm));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
        System.out.println("Backend listening on http://127.0.0.1:" + args[0]);
    }

    private void answer(HttpExchange exchange, Function<Map<String, String>, String> handler) throws IOException {
        String answer;
        synchronized (this) {
            answer = handler.apply(readForm(exchange.getRequestBody()));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private String addUser(Map<String, String> form) {
        String deviceId = form.get("device_id");
        if (!securityCode.equals(form.get("security_code")) || deviceId == null)
            return "{\"state\":false}";
        String userId = userByDevice.computeIfAbsent(deviceId, device -> String.valueOf(userByDevice.size() + 1));
        String userToken = UUID.randomUUID().toString();
        tokenByUser.put(userId, userToken);
        return "{\"state\":true,\"user_profile\":[{\"user_id\":\"" + userId + "\",\"user_token\":\"" + userToken + "\"}]}";
    }

    private String checkUserVersion(Map<String, String> form) {
        if (!isKnownUser(form))
            return "{\"state\":false}";
        int versionCode;
        try {
            versionCode = Integer.parseInt(form.get("versionCode"));
        } catch (NumberFormatException e) {
            return "{\"state\":false}";
        }
        return "{\"state\":true,\"version_status\":" + (versionCode >= lowestVersionCode ? 1 : 0) + "}";
    }

    private String updateFcm(Map<String, String> form) {
        if (!isKnownUser(form) || form.get("fcm_token") == null)
            return "{\"state\":false}";
        pushTokenByUser.put(form.get("user_id"), form.get("fcm_token"));
        return "{\"state\":true}";
    }

    private boolean isKnownUser(Map<String, String> form) {
        String userToken = form.get("user_token");
        return securityCode.equals(form.get("security_code")) && userToken != null
                && userToken.equals(tokenByUser.get(form.get("user_id")));
    }
}

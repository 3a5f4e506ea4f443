// Stand-in for the maker's remote config server, which can't be had here. It answers
// DeviceLevelTools.init's GET /sdkapi/config on 127.0.0.1 only, with the config file it is given.
// Run with the JDK alone: java stubs/ConfigServer.java <port> <appKey> <config.json>
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {
    private static final String[] PARAMS = {"game", "app_id", "package_id", "os", "version", "signature"};

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String appKey = args[1];
        String config = Files.readString(Path.of(args[2]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdkapi/config", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2) {
                    query.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                }
            }
            String error = null;
            for (String name : PARAMS) {
                if (query.getOrDefault(name, "").isEmpty()) {
                    error = "{\"code\":1,\"msg\":\"missing " + name + "\"}";
                }
            }
            String signed = query.get("game") + query.get("app_id") + query.get("package_id")
                + query.get("os") + query.get("version") + appKey;
            if (error == null && !md5(signed).equals(query.get("signature"))) {
                error = "{\"code\":2,\"msg\":\"bad signature\"}";
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
                + (error == null ? "config sent" : error));
            String body = error == null ? "{\"code\":0,\"data\":" + config + "}" : error;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("config server on http://127.0.0.1:" + port + "/");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

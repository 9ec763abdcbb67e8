// Stand-in for the tips backend (https://www.tipsbackend.example/api/bettingtips/), a server that
// can't be had here. It serves getAllDatabases.php, getTips.php and logo/NAME.png from a data file
// (see sample.json beside it), read afresh on each request, and the logo folder beside that file.
// Start: TipsBackend DATA_FILE PORT; the app finds it through -Dtipsbackend.url=http://127.0.0.1:PORT/
package tipsbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class TipsBackend {

    static final DateTimeFormatter REQUEST_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    static final DateTimeFormatter TIP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static HttpServer start(Path dataFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, dataFile);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, Path dataFile) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/logo/")) {
            Path logo = dataFile.resolveSibling("logo").resolve(Paths.get(path).getFileName());
            if (Files.isRegularFile(logo)) {
                send(exchange, 200, "image/png", Files.readAllBytes(logo));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        JsonObject out = new JsonObject();
        if (path.equals("/getAllDatabases.php")) {
            out.add("data", data.get("tipsters"));
        } else if (path.equals("/getTips.php")) {
            JsonObject request = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String tableName = request.get("tableName").getAsString();
            JsonArray table = data.getAsJsonObject("tips").getAsJsonArray(tableName);
            if (table == null) {
                out.addProperty("error", "Table '" + tableName + "' doesn't exist");
            } else {
                LocalDateTime start = LocalDateTime.parse(request.get("startDate").getAsString(), REQUEST_DATE);
                LocalDateTime end = LocalDateTime.parse(request.get("endDate").getAsString(), REQUEST_DATE);
                JsonArray tips = new JsonArray();
                for (JsonElement tip : table) {
                    LocalDateTime date = LocalDateTime.parse(tip.getAsJsonObject().get("date").getAsString(), TIP_DATE);
                    if (!date.isBefore(start) && date.isBefore(end)) {
                        tips.add(tip);
                    }
                }
                out.add("data", tips);
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Tips backend stand-in on http://127.0.0.1:" + args[1] + "/ with " + args[0]);
    }
}

// Replacement for the store server and the pincode service, which can't be had here: one HTTP
// server on 127.0.0.1. <base>/store answers the actions the app sends (storeProductList from
// stubs/data/catalogue.json; StoreOrderPost and Store_Address_Entry are kept in memory);
// <base>/pincode/<pincode> answers from stubs/data/pincodes.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreServer {
    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> addresses = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final String catalogue;
    private final JsonObject pincodes;

    public StoreServer(int port, String dataDir) throws IOException {
        catalogue = new String(Files.readAllBytes(Paths.get(dataDir, "catalogue.json")), StandardCharsets.UTF_8);
        pincodes = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataDir, "pincodes.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/store", this::store);
        server.createContext("/pincode/", this::pincode);
        server.start();
    }

    public String storeUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store";
    }

    public String pincodeUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pincode/";
    }

    public void stop() {
        server.stop(0);
    }

    private void store(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String action = String.valueOf(params.get("action"));
        switch (action) {
            case "storeProductList":
                answer(exchange, 200, catalogue);
                break;
            case "StoreOrderPost":
                orders.add(params);
                answer(exchange, 200, "Order saved");
                break;
            case "Store_Address_Entry":
                addresses.add(params);
                answer(exchange, 200, "Updated successfully...");
                break;
            default:
                answer(exchange, 400, "Unknown action: " + action);
        }
    }

    private void pincode(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring("/pincode/".length());
        JsonElement offices = pincodes.get(code);
        JsonObject result = new JsonObject();
        result.addProperty("Message", offices == null ? "No records found" : "Number of pincode(s) found:" + offices.getAsJsonArray().size());
        result.addProperty("Status", offices == null ? "Error" : "Success");
        result.add("PostOffice", offices);
        JsonArray body = new JsonArray();
        body.add(result);
        answer(exchange, 200, body.toString());
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

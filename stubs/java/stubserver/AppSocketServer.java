// Replacement for the socket server that rssSocketRead asks (port 29971), which can't be had
// here: one JSON line in, one line out. param1 "userAppVer" is answered with appVer and appSer
// from stubs/data/app-settings.json.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AppSocketServer {
    private final ServerSocket serverSocket;
    private final JsonObject settings;

    public AppSocketServer(int port, String dataDir) throws IOException {
        settings = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataDir, "app-settings.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        serverSocket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "app-socket-server");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                String line = in.readLine();
                JsonObject request = line == null ? new JsonObject() : JsonParser.parseString(line).getAsJsonObject();
                JsonObject answer = new JsonObject();
                if (request.has("param1") && request.get("param1").getAsString().equals("userAppVer")) {
                    answer.add("appVer", settings.get("appVer"));
                    answer.add("appSer", settings.get("appSer"));
                } else {
                    answer.addProperty("error", "unknown request");
                }
                out.println(answer);
            } catch (IOException | RuntimeException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }
}

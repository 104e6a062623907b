/*
 * Replacement for the company server that FillRepo talks to (the real one can't be had here).
 * It answers the app's POST form (tipOperator, idOperator, tabela, actiune=get, and codProducator
 * for ingredient tables) with the JSON array of that table's rows, read from its data folder
 * (stubs/server/data/<tabela>.json). It keeps the fills posted with tabela=fill_master&actiune=set
 * (a JSON array in the body), answers the posted fills back, and serves the kept fills for
 * tabela=fill_master&actiune=get. Plain JDK HTTP server; start it with main (port, data folder).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CompanyServer {

    private final File dataDir;
    /** Posted fills by their id: a fill sent again replaces the one kept. */
    private final Map<String, JSONObject> fills = new LinkedHashMap<>();
    private HttpServer server;

    public CompanyServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            boolean jsonBody = body.trim().startsWith("[");
            if (!jsonBody) {
                params.putAll(parseForm(body));
            }
            String tabela = params.get("tabela");
            String actiune = params.get("actiune");
            if ("fill_master".equals(tabela) && "set".equals(actiune) && jsonBody) {
                answer = storeFills(new JSONArray(body)).toString();
            } else if ("get".equals(actiune) && tabela != null) {
                answer = rows(tabela, params.get("codProducator")).toString();
            } else {
                status = 400;
                answer = "[]";
            }
        } catch (JSONException | IOException e) {
            status = 404;
            answer = "[]";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONArray storeFills(JSONArray posted) throws JSONException {
        for (int i = 0; i < posted.length(); i++) {
            JSONObject fill = posted.getJSONObject(i);
            fills.put(fill.getString("id"), fill);
        }
        return posted;
    }

    /** The fills kept so far. */
    public synchronized JSONArray fills() {
        return new JSONArray(fills.values());
    }

    /** A table's rows; with a producer code, rows of another producer are left out. */
    private synchronized JSONArray rows(String tabela, String codProducator) throws IOException, JSONException {
        if ("fill_master".equals(tabela)) {
            return fills();
        }
        if (!tabela.matches("[a-z_]+")) {
            throw new IOException("tabelă necunoscută " + tabela);
        }
        File file = new File(dataDir, tabela + ".json");
        JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (codProducator == null || !row.has("cod_producator")
                    || codProducator.equals(row.getString("cod_producator"))) {
                rows.put(row);
            }
        }
        return rows;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Arguments: port (default 8080) and data folder (default stubs/server/data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        int bound = new CompanyServer(data).start(port);
        System.out.println("Server FillRepo (înlocuitor) pe http://127.0.0.1:" + bound + "/");
    }
}

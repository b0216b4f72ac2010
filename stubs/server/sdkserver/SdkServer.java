/*
 * A replacement of the SDK's REST server, for local runs and tests. It keeps one venue, read from
 * a data file (stubs/server/sdkserver/venue.json), and listens on http://localhost:80, the port
 * RetroConnection appends to the server setting "http://localhost".
 *
 *   GET  /m2b/version                                        "project version: X.Y.Z" (LoadServerVersion)
 *   GET  /m2b/matooi/rest/spheres/{sphere}/model/{model}     the models matching ?query=, e.g.
 *                                                            "itemState == 'ACTIVE'", "lastModification >= <ms>"
 *   GET  .../model/bl_bluloc_device_user/me                  the device user of the Basic-auth token
 *   POST .../model/bl_bluloc_device_user                     registers a device user, its href in "Location"
 *   PUT  .../model/{model}/{id}                              replaces a model (kept, see getPutModels)
 *   POST /m2b/matooi/rest/spheres/{sphere}/analytics         keeps the posted events (see getAnalytics)
 *
 * Errors come as {"error":{"code":..,"message":..}}: 108 unknown sphere, 105 unknown app key
 * (header X-matooi-apikey), 118 app key not activated or illegal query, 308 unknown user token,
 * 900 no such model, 702 model that can't be created. Passwords are not checked.
 * Everything clients write stays in memory until stop().
 */
package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer implements HttpHandler {

    public static final int PORT = 80;
    public static final String DATA_FILE = "stubs/server/sdkserver/venue.json";

    private static final String DEVICE_USER = "bl_bluloc_device_user";
    private static final Pattern REST = Pattern.compile(
            "/m2b/matooi/rest/spheres/([^/]+)/(?:analytics|model/([^/]+)(?:/([^/]+))?)");
    private static final Pattern QUERY = Pattern.compile("(\\w+)\\s*(==|!=|>=|<=|>|<)\\s*'?([^']*)'?");
    /** AbstractDataModel.ItemStatus: ACTIVE=0, DELETED=1, TOBEAPPROVED=2, INACTIVE=3. */
    private static final List<String> ITEM_STATES = Arrays.asList("ACTIVE", "DELETED", "TOBEAPPROVED", "INACTIVE");

    private final HttpServer server;
    private final String sphere;
    private final String version;
    private final JsonObject appKeys;
    /** Model name to its models, each the inner object with its href "<model>/<id>". */
    private final Map<String, List<JsonObject>> models = new LinkedHashMap<>();
    private final List<JsonObject> putModels = new ArrayList<>();
    private final List<JsonObject> analytics = new ArrayList<>();
    private long nextId = 1;

    private SdkServer(int port, File data) throws IOException {
        JsonObject venue;
        try (Reader reader = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            venue = new JsonParser().parse(reader).getAsJsonObject();
        }
        sphere = venue.get("sphere").getAsString();
        version = venue.get("serverVersion").getAsString();
        appKeys = venue.getAsJsonObject("appKeys");
        for (Map.Entry<String, JsonElement> entry : venue.getAsJsonObject("models").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject model = element.getAsJsonObject();
                // Unstated times and states are the data file's
                if (!model.has("createdAt")) {
                    model.addProperty("createdAt", data.lastModified());
                }
                if (!model.has("lastModification")) {
                    model.addProperty("lastModification", data.lastModified());
                }
                if (!model.has("itemState")) {
                    model.addProperty("itemState", 0);
                }
                nextId = Math.max(nextId, idOf(model) + 1);
                list.add(model);
            }
            models.put(entry.getKey(), list);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts on port 80 with the data file stubs/server/sdkserver/venue.json of the project root. */
    public static SdkServer start() throws IOException {
        return start(PORT, new File(DATA_FILE));
    }

    public static SdkServer start(int port, File data) throws IOException {
        return new SdkServer(port, data);
    }

    public void stop() {
        server.stop(0);
    }

    public String getSphere() {
        return sphere;
    }

    /** The analytics events posted so far, in the order they came. */
    public synchronized List<JsonObject> getAnalytics() {
        return new ArrayList<>(analytics);
    }

    /** The bodies of the PUT requests so far, {"<model>":{...}}, in the order they came. */
    public synchronized List<JsonObject> getPutModels() {
        return new ArrayList<>(putModels);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/m2b/version") && method.equals("GET")) {
                send(exchange, 200, "text/plain", "project version: " + version + "\n");
                return;
            }
            Matcher rest = REST.matcher(path);
            if (!rest.matches()) {
                sendError(exchange, 404, 113, "Not found: " + path);
                return;
            }
            if (!rest.group(1).equals(sphere)) {
                sendError(exchange, 404, 108, "Unknown sphere name " + rest.group(1));
                return;
            }
            String appKey = exchange.getRequestHeaders().getFirst("X-matooi-apikey");
            JsonElement active = appKey == null ? null : appKeys.get(appKey);
            if (active == null) {
                sendError(exchange, 403, 105, "Invalid app key");
                return;
            }
            if (!active.getAsBoolean()) {
                sendError(exchange, 403, 118, "The app key is not activated");
                return;
            }
            String model = rest.group(2);
            String id = rest.group(3);
            if (model == null && method.equals("POST")) {
                for (JsonElement event : readBody(exchange).getAsJsonArray()) {
                    analytics.add(event.getAsJsonObject());
                }
                sendJson(exchange, 200, new JsonObject());
            } else if (model != null && id == null && method.equals("GET")) {
                getModels(exchange, model);
            } else if ("me".equals(id) && model.equals(DEVICE_USER) && method.equals("GET")) {
                JsonObject user = authenticatedUser(exchange);
                if (user != null) {
                    sendJson(exchange, 200, wrap(DEVICE_USER, user));
                }
            } else if (model != null && id == null && method.equals("POST")) {
                register(exchange, model);
            } else if (model != null && id != null && method.equals("PUT")) {
                update(exchange, model, model + "/" + id);
            } else {
                sendError(exchange, 405, 113, method + " not allowed on " + path);
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, 119, String.valueOf(e));
        }
    }

    private void getModels(HttpExchange exchange, String model) throws IOException {
        String query = null;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                if (parameter.startsWith("query=")) {
                    query = URLDecoder.decode(parameter.substring(6), "UTF-8").trim();
                }
            }
        }
        Matcher condition = null;
        if (query != null && !query.isEmpty()) {
            condition = QUERY.matcher(query);
            if (!condition.matches()) {
                sendError(exchange, 400, 118, "Illegal query " + query);
                return;
            }
        }
        JsonArray elements = new JsonArray();
        for (JsonObject found : list(model)) {
            if (condition == null || matches(found, condition)) {
                elements.add(wrap(model, found));
            }
        }
        JsonObject generics = new JsonObject();
        generics.add("elements", elements);
        JsonObject result = new JsonObject();
        result.add("generics", generics);
        sendJson(exchange, 200, result);
    }

    private void register(HttpExchange exchange, String model) throws IOException {
        JsonObject user = readBody(exchange).getAsJsonObject().getAsJsonObject(model);
        if (!model.equals(DEVICE_USER)) {
            sendError(exchange, 403, 702, "Models of " + model + " can't be created");
            return;
        }
        if (user == null || !user.has("email")) {
            sendError(exchange, 400, 112, "The device user needs an email");
            return;
        }
        String href = model + "/" + nextId++;
        long now = System.currentTimeMillis();
        user.addProperty("href", href);
        user.addProperty("createdAt", now);
        user.addProperty("lastModification", now);
        list(model).add(user);
        exchange.getResponseHeaders().add("Location", href);
        sendJson(exchange, 201, wrap(model, user));
    }

    private void update(HttpExchange exchange, String model, String href) throws IOException {
        JsonObject body = readBody(exchange).getAsJsonObject();
        if (authenticatedUser(exchange) == null) {
            return;
        }
        List<JsonObject> list = list(model);
        for (int i = 0; i < list.size(); i++) {
            JsonObject old = list.get(i);
            if (href.equals(old.get("href").getAsString())) {
                putModels.add(body);
                // A fresh copy, so that the kept request body stays as it came
                JsonObject updated = new JsonParser().parse(body.get(model).toString()).getAsJsonObject();
                updated.addProperty("href", href);
                updated.add("createdAt", old.get("createdAt"));
                updated.addProperty("lastModification", System.currentTimeMillis());
                list.set(i, updated);
                sendJson(exchange, 200, wrap(model, updated));
                return;
            }
        }
        sendError(exchange, 404, 900, "No " + href);
    }

    /**
     * The device user of the Authorization header, "Basic base64(<token>@devices.example:<sphere>:<password>)",
     * found by the token before the '@' of its email; else answers error 308 and returns null.
     */
    private JsonObject authenticatedUser(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            String token = credentials.split("[@:]", 2)[0];
            for (JsonObject user : list(DEVICE_USER)) {
                JsonElement email = user.get("email");
                if (!token.isEmpty() && email != null && email.getAsString().startsWith(token + "@")) {
                    return user;
                }
            }
        }
        sendError(exchange, 401, 308, "Unknown user token");
        return null;
    }

    private static boolean matches(JsonObject model, Matcher condition) {
        String field = condition.group(1);
        String value = condition.group(3).trim();
        long right = field.equals("itemState") && ITEM_STATES.contains(value) ? ITEM_STATES.indexOf(value) : Long.parseLong(value);
        JsonElement left = model.get(field);
        int compared = Long.compare(left == null || left.isJsonNull() ? 0 : left.getAsLong(), right);
        switch (condition.group(2)) {
            case "==": return compared == 0;
            case "!=": return compared != 0;
            case ">=": return compared >= 0;
            case "<=": return compared <= 0;
            case ">": return compared > 0;
            default: return compared < 0;
        }
    }

    private List<JsonObject> list(String model) {
        List<JsonObject> list = models.get(model);
        if (list == null) {
            list = new ArrayList<>();
            models.put(model, list);
        }
        return list;
    }

    private static long idOf(JsonObject model) {
        String href = model.get("href").getAsString();
        return Long.parseLong(href.substring(href.lastIndexOf('/') + 1));
    }

    private static JsonObject wrap(String model, JsonObject value) {
        JsonObject result = new JsonObject();
        result.add(model, value);
        return result;
    }

    private static JsonElement readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    private static void sendError(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        sendJson(exchange, status, wrap("error", error));
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server standalone until the process ends: a port and a data file may be given. */
    public static void main(String[] args) throws IOException {
        SdkServer server = args.length > 1 ? start(Integer.parseInt(args[0]), new File(args[1])) : start();
        System.out.println("SdkServer: sphere " + server.getSphere() + " on " + server.server.getAddress());
    }
}

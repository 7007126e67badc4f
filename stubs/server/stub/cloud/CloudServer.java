// Stand-in for the cloud API that the app reaches through PosClientApi and KdsSyncApi.
package stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the cloud API behind PosClientApi and KdsSyncApi. It keeps one store's data, its
 * devices and staff, seeded from cloud.json (stubs/data, on the test class path), and does the
 * endpoints' work on that data: binds devices to codes, logs staff in and issues tokens, serves
 * the store's lists with their revisions (bumped when a list changes) and stores the tracking and
 * hub updates it receives.
 *
 * <p>Replies use the app's envelope: {"data": ...} on success; on failure the HTTP status is the
 * error code and the body is {"error": {"code": n, "message": "..."}}. Codes: 400 wrong store id
 * on unbinding, 404 unknown device code/id, 521 unknown device on activation, wrong password or
 * stale token, 523 unknown user, 524 device unbound or deactivated.
 *
 * <pre>
 * CloudServer server = new CloudServer(0); // 0 = a free port
 * server.start();
 * String url = server.baseUrl();          // http://127.0.0.1:PORT/
 * server.stop();
 * </pre>
 */
public class CloudServer extends NanoHTTPD {

    /** List endpoints: path -> {key in the data file, revision name}. */
    private static final String[][] LISTS = {
            {"v1/areas", "areas", "area"},
            {"v1/tables", "tables", "table"},
            {"v1/sources", "sources", "source"},
            {"v1/customizations", "customizations", "customization"},
            {"v1/item-types", "item_types", "item_type"},
            {"v1/items", "items", "item"},
            {"v1/packages", "packages", "package"},
            {"v1/promotions", "promotions", "promotion"},
            {"v1/printers", "printers", "printer"},
            {"v1/bill-templates", "bill_template", "bill_template"},
            {"v1/store", "store", "store"},
    };

    private final Gson gson = new Gson();
    private final JsonObject db;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final List<JsonObject> tracking = new ArrayList<>();
    private final List<JsonObject> hubUpdates = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private int failStatus;
    private int failCount;

    public CloudServer(int port) {
        this(port, "cloud.json");
    }

    public CloudServer(int port, String dataResource) {
        super("127.0.0.1", port);
        InputStream in = CloudServer.class.getClassLoader().getResourceAsStream(dataResource);
        if (in == null) throw new IllegalArgumentException("no data file " + dataResource);
        db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Override
    public void start() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    // ---- test-side access to the server's own data ----

    /** Replaces a list (or object) of the data file and bumps its revision, as a back-office edit does. */
    public synchronized void replace(String key, JsonElement value) {
        db.add(key, value);
        for (String[] l : LISTS) {
            if (l[1].equals(key)) bump(l[2]);
        }
    }

    public synchronized long revision(String name) {
        JsonObject revs = db.getAsJsonObject("revisions");
        return revs.has(name) ? revs.get(name).getAsLong() : 0;
    }

    public synchronized JsonObject device(String code) {
        return findDevice("device_code", code);
    }

    /** Removes a device code, as the back office does when a device is deleted. */
    public synchronized void removeDevice(String code) {
        JsonArray devices = db.getAsJsonArray("devices");
        for (int i = 0; i < devices.size(); i++) {
            if (code.equals(str(devices.get(i).getAsJsonObject(), "device_code"))) devices.remove(i--);
        }
    }

    /** Forgets every token issued, as a server restart or a token lifetime does. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** The paths asked so far, oldest first (e.g. "GET v1/items"). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<JsonObject> trackingReceived() {
        return new ArrayList<>(tracking);
    }

    public synchronized List<JsonObject> hubUpdatesReceived() {
        return new ArrayList<>(hubUpdates);
    }

    /** Answers the next {@code times} requests with {@code status} (an outage of the cloud). */
    public synchronized void failNext(int status, int times) {
        failStatus = status;
        failCount = times;
    }

    // ---- HTTP ----

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri().replaceAll("^/+", "");
        requests.add(session.getMethod() + " " + path);
        try {
            if (failCount > 0) {
                failCount--;
                return error(failStatus, "Service unavailable");
            }
            JsonObject body = null;
            if (session.getMethod() == Method.POST) {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                String raw = files.get("postData");
                if (raw != null && !raw.isEmpty()) body = JsonParser.parseString(raw).getAsJsonObject();
            }
            return route(session, path, body == null ? new JsonObject() : body);
        } catch (Exception e) {
            return error(500, "Server error: " + e);
        }
    }

    private Response route(IHTTPSession s, String path, JsonObject body) {
        switch (path) {
            case "v1/devices/info": {
                JsonObject d = findDevice("device_id", param(s, "device_id"));
                return d == null ? error(404, "Device is not registered") : ok(withStore(d));
            }
            case "v1/devices/register": return registerDevice(body);
            case "v1/devices/update": return updateDevice(body);
            case "v1/devices/activate": return activateDevice(body);
            case "v1/devices": {
                JsonArray out = new JsonArray();
                String type = param(s, "type");
                for (JsonElement e : db.getAsJsonArray("devices")) {
                    JsonObject d = e.getAsJsonObject();
                    if (type == null || type.equals(str(d, "type"))) out.add(withStore(d));
                }
                return ok(out);
            }
            case "v1/devices/revisions": {
                JsonArray out = new JsonArray();
                JsonObject store = db.getAsJsonObject("store");
                for (Map.Entry<String, JsonElement> r : db.getAsJsonObject("revisions").entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", r.getKey());
                    o.addProperty("table_name", r.getKey());
                    o.add("store_uid", store.get("store_uid"));
                    o.add("brand_uid", store.get("brand_uid"));
                    o.add("server_revision", r.getValue());
                    out.add(o);
                }
                return ok(out);
            }
            case "v1/auth/login": return login(body);
            case "v1/auth/refresh-token": {
                JsonObject user = tokenUser(s);
                if (user == null) return error(521, "Token expired");
                tokens.values().remove(user);
                return ok(new JsonPrimitive(issueToken(user)));
            }
            case "v1/auth/token": {
                String token = token(s);
                return tokenUser(s) == null ? error(521, "Token expired") : ok(new JsonPrimitive(token));
            }
            case "v1/printers":
                if (s.getMethod() == Method.POST) return savePrinter(body);
                break;
            case "v1/kds/sync-controller":
                tracking.add(body);
                return ok(body);
            case "v1/kds/order-status":
                if (!body.has("order_id")) return error(400, "No order");
                hubUpdates.add(body);
                return ok(new JsonPrimitive("OK"));
            default:
                if (path.startsWith("v1/printers/") && path.endsWith("/delete")) {
                    return deletePrinter(path.substring("v1/printers/".length(), path.length() - "/delete".length()));
                }
        }
        for (String[] l : LISTS) {
            if (l[0].equals(path)) return ok(db.get(l[1]) == null ? JsonNull.INSTANCE : db.get(l[1]));
        }
        return error(404, "No such endpoint " + path);
    }

    private Response registerDevice(JsonObject body) {
        JsonObject d = findDevice("device_code", str(body, "device_code"));
        if (d == null) return error(404, "Device code not found");
        d.add("device_id", body.get("device_id"));
        d.addProperty("bound", true);
        d.addProperty("active", 1);
        copy(body, d, "device_name", "hardware_info", "software_info", "version_app", "my_ip_local", "push_id");
        return ok(withStore(d));
    }

    /** Unbinds the code from the device; the store id typed on the device must be the store's. */
    private Response updateDevice(JsonObject body) {
        JsonObject d = findDevice("device_code", str(body, "device_code"));
        if (d == null) return error(404, "Device code not found");
        if (!db.getAsJsonObject("store").get("store_id").getAsString().equals(str(body, "store_id"))) {
            return error(400, "Wrong store id");
        }
        d.remove("device_id");
        d.addProperty("bound", false);
        return ok(withStore(d));
    }

    /** The heartbeat: keeps the settings the device sends and tells it when its code is gone. */
    private Response activateDevice(JsonObject body) {
        JsonObject d = findDevice("device_code", str(body, "device_code"));
        if (d == null) return error(521, "Device code not found");
        String boundId = str(d, "device_id");
        boolean bound = boundId != null || (d.has("bound") && d.get("bound").getAsBoolean());
        if (!bound || (boundId != null && !boundId.equals(str(body, "device_id")))
                || (d.has("active") && d.get("active").getAsInt() == 0)) {
            return error(524, "Device is not active");
        }
        copy(body, d, "extra_data", "extra_info", "version_app", "my_ip_local", "device_name");
        d.addProperty("last_seen", System.currentTimeMillis());
        return ok(withStore(d));
    }

    private Response login(JsonObject body) {
        String name = str(body, "phone") != null ? str(body, "phone") : str(body, "username");
        JsonObject user = null;
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (name != null && (name.equals(str(u, "phone")) || name.equals(str(u, "username")))) user = u;
        }
        if (user == null) return error(523, "User not found");
        if (!user.get("password").getAsString().equals(str(body, "password"))) return error(521, "Wrong password");
        JsonObject session = user.deepCopy();
        session.remove("password");
        session.addProperty("token", issueToken(user));
        return ok(session);
    }

    private Response savePrinter(JsonObject printer) {
        JsonArray printers = db.getAsJsonArray("printers");
        String id = str(printer, "printer_device_id");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            printer.addProperty("printer_device_id", id);
        }
        for (int i = 0; i < printers.size(); i++) {
            if (id.equals(str(printers.get(i).getAsJsonObject(), "printer_device_id"))) printers.remove(i--);
        }
        printers.add(printer);
        bump("printer");
        return ok(printer);
    }

    private Response deletePrinter(String id) {
        JsonArray printers = db.getAsJsonArray("printers");
        for (int i = 0; i < printers.size(); i++) {
            JsonObject p = printers.get(i).getAsJsonObject();
            if (id.equals(str(p, "printer_device_id"))) {
                printers.remove(i);
                bump("printer");
                return ok(p);
            }
        }
        return error(404, "Printer not found");
    }

    // ---- helpers ----

    private String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private String token(IHTTPSession s) {
        String t = s.getHeaders().get("authorization");
        if (t == null) t = s.getHeaders().get("access_token");
        if (t == null) t = s.getHeaders().get("token");
        return t == null ? null : t.replaceFirst("^Bearer ", "");
    }

    private JsonObject tokenUser(IHTTPSession s) {
        String t = token(s);
        return t == null ? null : tokens.get(t);
    }

    private void bump(String name) {
        JsonObject revs = db.getAsJsonObject("revisions");
        revs.addProperty(name, (revs.has(name) ? revs.get(name).getAsLong() : 0) + 1);
    }

    private JsonObject findDevice(String key, String value) {
        if (value == null) return null;
        for (JsonElement e : db.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (value.equals(str(d, key))) return d;
        }
        return null;
    }

    /** The device with its store's identity, as the device record carries it. */
    private JsonObject withStore(JsonObject d) {
        JsonObject out = d.deepCopy();
        out.remove("bound");
        JsonObject store = db.getAsJsonObject("store");
        for (String k : new String[]{"company_uid", "brand_uid", "store_uid", "company_id", "brand_id", "store_id", "md_store_id", "city_uid"}) {
            if (store.has(k)) out.add(k, store.get(k));
        }
        return out;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k));
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String param(IHTTPSession s, String key) {
        List<String> v = s.getParameters().get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private Response ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return json(Response.Status.OK, o);
    }

    private Response error(int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", err);
        return json(new Response.IStatus() {
            @Override
            public String getDescription() {
                return code + " " + message;
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        }, o);
    }

    private Response json(Response.IStatus status, JsonObject body) {
        return newFixedLengthResponse(status, "application/json; charset=UTF-8", gson.toJson(body));
    }
}

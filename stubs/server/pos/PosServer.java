package pos;

// Stand-in for the POS that a KDS device serves: its WebSocket server (port 8887, jobs 26/27 of
// shared/JOBS.md) and its local HTTP API (PdaOrderApi). Orders come from pos-orders.json or from
// the caller.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import fi.iki.elonen.NanoHTTPD;

/**
 * {@code PosServer pos = new PosServer(); pos.start(); pos.sendOrder(0); pos.awaitAck(...);
 * pos.received(); pos.stop();}. Everything the app sends over the socket (acknowledgements,
 * CONNECT_ACTION, commands such as KDS_RESPONSE_DEL, KDS_DONE_SALE_DETAIL, DONE_ORDER_CONTROL,
 * CHANGE_STATUS_ITEM) and every HTTP call is recorded; requests carrying an id are answered.
 */
public class PosServer {
    public static final String HOST = "127.0.0.1";
    /** The port KdsSocketClient connects to. */
    public static final int WS_PORT = 8887;
    /** The port of the local HTTP API (the app reads its URL from KEY_LOCAL_API_URL). */
    public static final int HTTP_PORT = 8088;

    private final Gson gson = new Gson();
    private final int wsPort;
    private final int httpPort;
    private final List<JsonObject> received = new ArrayList<>();
    private final JsonObject store;
    private final JsonArray orders;
    private final JsonArray outOfStock;
    private final JsonObject quantityPerDay;
    private String deviceCode;
    private Ws ws;
    private Http http;
    private volatile WebSocket client;
    private Runnable idler = () -> { };

    public PosServer() {
        this(WS_PORT, HTTP_PORT);
    }

    public PosServer(int wsPort, int httpPort) {
        this.wsPort = wsPort;
        this.httpPort = httpPort;
        JsonObject data = loadData();
        deviceCode = data.get("device_code").getAsString();
        store = data.getAsJsonObject("store");
        orders = data.getAsJsonArray("orders");
        outOfStock = data.getAsJsonArray("out_of_stock");
        quantityPerDay = data.getAsJsonObject("quantity_perday");
    }

    private static JsonObject loadData() {
        InputStream in = PosServer.class.getClassLoader().getResourceAsStream("pos-orders.json");
        if (in == null) {
            throw new IllegalStateException("pos-orders.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- life cycle

    /** Starts both servers; returns once the WebSocket server listens. */
    public void start() throws IOException {
        ws = new Ws(new InetSocketAddress(HOST, wsPort));
        ws.setReuseAddr(true);
        ws.start();
        try {
            if (!ws.started.await(5, TimeUnit.SECONDS)) {
                throw new IOException("WebSocket server did not start on " + wsPort);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (ws.failure != null) {
            throw new IOException(ws.failure);
        }
        http = new Http();
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public void stop() {
        try {
            if (ws != null) ws.stop(1000);
        } catch (InterruptedException ignored) {
        }
        if (http != null) http.stop();
        client = null;
    }

    /** The base URL of the HTTP API, for RetrofitClient.getLocalRetrofit. */
    public String getHttpUrl() {
        return "http://" + HOST + ":" + httpPort + "/";
    }

    /** The device code print jobs are addressed to (their printer ip); the data file's by default. */
    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    /** Runs while waiting, e.g. to idle a test's main looper. */
    public void setIdler(Runnable idler) {
        this.idler = idler;
    }

    // ---------------------------------------------------------------- what the POS sends

    /** A copy of order {@code index} of the data file, in the wire format of a Sale. */
    public JsonObject order(int index) {
        return orders.get(index).getAsJsonObject().deepCopy();
    }

    /** Sends order {@code index} of the data file as PRINT_ORDER; returns the message's id_action. */
    public String sendOrder(int index) {
        return sendPrint("PRINT_ORDER", order(index));
    }

    /** Sends the given sale as PRINT_ORDER and keeps it among the POS's orders. */
    public String sendOrder(JsonObject sale) {
        synchronized (orders) {
            orders.add(sale.deepCopy());
        }
        return sendPrint("PRINT_ORDER", sale);
    }

    /**
     * Sends a SEND_PRINT_KDS message: PRINT_ORDER, PRINTER_SWITCH_TABLE, SPLIT_ORDER,
     * PRINTER_REQUEST_DELETE, PUSH_SALE_ON_TOP, PUSH_SALEDETAIL_ON_TOP, PRING_PING, PRINTER_TEST.
     * The sale may be null. Returns the id_action the acknowledgement will carry.
     */
    public String sendPrint(String printAction, JsonObject sale) {
        long idAction = System.nanoTime();
        JsonObject printer = new JsonObject();
        printer.addProperty("ip", deviceCode);
        printer.addProperty("type", "KDS");
        printer.addProperty("printer_name", "KDS " + deviceCode);
        JsonObject job = new JsonObject();
        job.addProperty("id_action", idAction);
        job.addProperty("action", printAction);
        job.add("content", sale == null ? new JsonObject() : sale);
        job.add("printer", printer);
        JsonObject message = new JsonObject();
        message.addProperty("action", "SEND_PRINT_KDS");
        message.addProperty("id_action", String.valueOf(idAction));
        message.addProperty("data", gson.toJson(job));
        send(message);
        return String.valueOf(idAction);
    }

    /** Pushes the out-of-stock item ids (BROAD_OUT_STOCK). */
    public void pushOutOfStock(List<String> itemIds) {
        synchronized (outOfStock) {
            while (outOfStock.size() > 0) outOfStock.remove(0);
            itemIds.forEach(outOfStock::add);
        }
        JsonObject message = new JsonObject();
        message.addProperty("action", "BROAD_OUT_STOCK");
        message.addProperty("data", gson.toJson(itemIds));
        send(message);
    }

    /** Pushes the open orders to order-control screens (BROAD_CONTROL_ORDER). */
    public void pushControlOrders() {
        JsonObject message = new JsonObject();
        message.addProperty("action", "BROAD_CONTROL_ORDER");
        synchronized (orders) {
            message.add("orders", openOrders());
        }
        send(message);
    }

    /** Sends a raw message to the connected app. */
    public void send(JsonObject message) {
        WebSocket c = client;
        if (c == null || !c.isOpen()) {
            throw new IllegalStateException("no app connected to the POS");
        }
        c.send(gson.toJson(message));
    }

    // ---------------------------------------------------------------- what the app sent

    /** Everything received so far, oldest first. */
    public List<JsonObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public boolean awaitClient(long timeoutMs) {
        return await(() -> client != null && client.isOpen(), timeoutMs);
    }

    /** The acknowledgement of the SEND_PRINT_KDS message with this id_action, or null. */
    public JsonObject awaitAck(String idAction, long timeoutMs) {
        return awaitReceived(m -> "SEND_PRINT_KDS".equals(str(m, "action"))
                && idAction.equals(str(m, "id_action")), timeoutMs);
    }

    /** The first received message with this action, or null. */
    public JsonObject awaitAction(String action, long timeoutMs) {
        return awaitReceived(m -> action.equals(str(m, "action")), timeoutMs);
    }

    public JsonObject awaitReceived(Predicate<JsonObject> match, long timeoutMs) {
        JsonObject[] found = new JsonObject[1];
        await(() -> {
            for (JsonObject m : received()) {
                if (match.test(m)) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    private boolean await(java.util.function.BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idler.run();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private void record(JsonObject message) {
        synchronized (received) {
            received.add(message);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---------------------------------------------------------------- the POS's own orders

    /** Orders not finished by order control (DONE_ORDER_CONTROL removes them). */
    private JsonArray openOrders() {
        JsonArray open = new JsonArray();
        for (JsonElement e : orders) {
            if (!"DONE".equals(str(e.getAsJsonObject(), "kds_status"))) open.add(e.deepCopy());
        }
        return open;
    }

    private JsonObject findOrder(String tranId) {
        for (JsonElement e : orders) {
            if (e.getAsJsonObject().has("tran_id") && tranId != null
                    && tranId.equals(str(e.getAsJsonObject(), "tran_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The KDS_RESPONSE answer: every detail of the open orders, as OrderSaleDetail JSON. */
    private JsonArray saleDetails() {
        JsonArray list = new JsonArray();
        for (JsonElement e : openOrders()) {
            JsonObject sale = e.getAsJsonObject();
            for (JsonElement d : sale.getAsJsonArray("sale_detail")) {
                JsonObject detail = d.getAsJsonObject();
                if ("DONE".equals(str(detail, "status"))) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id_order", str(sale, "order_no") + "_" + str(sale, "tran_id"));
                item.addProperty("id_detail_order", str(sale, "order_no") + "_" + str(detail, "id_sale_detail"));
                item.addProperty("id_sale_detail", str(detail, "id_sale_detail"));
                item.addProperty("tran_id", str(sale, "tran_id"));
                item.addProperty("tran_no", str(sale, "tran_no"));
                item.addProperty("order_no", str(sale, "order_no"));
                item.addProperty("table_id", str(sale, "table_id"));
                item.addProperty("table_name", str(sale, "table_name"));
                item.addProperty("source_id", str(sale, "source_deli"));
                item.addProperty("employee_name", str(sale, "employee_name"));
                item.addProperty("name", str(detail, "item_name"));
                item.addProperty("item_id", str(detail, "item_id"));
                item.addProperty("item_type_id", str(detail, "item_type_id"));
                item.addProperty("item_type_name", str(detail, "item_type_name"));
                item.add("quantity", detail.get("quantity"));
                item.addProperty("status", str(detail, "status"));
                item.add("data", detail.deepCopy());
                list.add(item);
            }
        }
        return list;
    }

    /** Applies a command of the app to the POS's orders; returns the answer's data or null. */
    private String handle(JsonObject request) {
        String action = str(request, "action");
        synchronized (orders) {
            if ("KDS_RESPONSE".equals(action)) {
                return gson.toJson(saleDetails());
            } else if ("DONE_ORDER_CONTROL".equals(action) || "WAIT_PICK_UP_ODERCONTROL".equals(action)) {
                JsonObject sale = findOrder(str(request, "tran_id"));
                if (sale == null) return null;
                sale.addProperty("kds_status", "DONE_ORDER_CONTROL".equals(action) ? "DONE" : "WAIT_PICKUP");
            } else if ("KDS_ACTION_PDA".equals(action) || "KDS_DONE_SALE_DETAIL".equals(action)) {
                JsonObject done = JsonParser.parseString(str(request, "data")).getAsJsonObject();
                JsonObject sale = findOrder(str(done, "tran_id"));
                // A queued done report of an order the POS never had is still taken, so the app
                // does not resend it forever.
                if (sale == null) return "KDS_ACTION_PDA".equals(action) ? null : "OK";
                for (JsonElement d : sale.getAsJsonArray("sale_detail")) {
                    if (str(d.getAsJsonObject(), "id_sale_detail").equals(str(done, "id_sale_detail"))) {
                        d.getAsJsonObject().addProperty("status",
                                "KDS_ACTION_PDA".equals(action) ? str(request, "status") : "DONE");
                    }
                }
            } else if ("CHANGE_STATUS_ITEM".equals(action)) {
                Map<String, String> params = new HashMap<>();
                for (String pair : String.valueOf(str(request, "params")).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) params.put(kv[0], kv[1]);
                }
                String item = params.get("item");
                if (item == null) return null;
                synchronized (outOfStock) {
                    outOfStock.remove(new com.google.gson.JsonPrimitive(item));
                    if (!"ACTIVE".equalsIgnoreCase(params.get("status"))) outOfStock.add(item);
                }
            }
        }
        return "OK";
    }

    private class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Ws(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            client = conn;
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            if (client == conn) client = null;
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            record(message);
            // Requests (they carry an id) get an answer with the same id and action.
            if (str(message, "id") == null) return;
            JsonObject reply = new JsonObject();
            reply.addProperty("id", str(message, "id"));
            reply.addProperty("action", str(message, "action"));
            String data;
            try {
                data = handle(message);
            } catch (RuntimeException e) {
                data = null;
            }
            reply.addProperty("code", data == null ? 404 : 200);
            reply.addProperty("data", data == null ? "Not found" : data);
            conn.send(gson.toJson(reply));
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }
    }

    private class Http extends NanoHTTPD {
        Http() {
            super(HOST, httpPort);
        }

        @Override
        public Response serve(IHTTPSession session) {
            Map<String, String> files = new HashMap<>();
            try {
                if (session.getMethod() == Method.POST) session.parseBody(files);
            } catch (Exception e) {
                return json(Response.Status.BAD_REQUEST, error("Bad body"));
            }
            Map<String, String> params = new HashMap<>();
            session.getParameters().forEach((k, v) -> params.put(k, v.isEmpty() ? "" : v.get(0)));
            String path = session.getUri().replaceAll("^/+", "");
            JsonObject call = new JsonObject();
            call.addProperty("action", "HTTP " + session.getMethod() + " /" + path);
            call.add("params", gson.toJsonTree(params));
            record(call);

            JsonObject body = new JsonObject();
            synchronized (orders) {
                if ("pda/config".equals(path) || "pda/configs".equals(path)) {
                    body.add("data", pdaInfo());
                } else if ("pda/item-quantity".equals(path)) {
                    String item = params.get("item_id");
                    if (item == null || params.get("quantity") == null) {
                        return json(Response.Status.BAD_REQUEST, error("item_id and quantity are required"));
                    }
                    synchronized (outOfStock) {
                        quantityPerDay.addProperty(item, Double.parseDouble(params.get("quantity")));
                    }
                    body.addProperty("data", "OK");
                } else if ("kds/order-control".equals(path)) {
                    body.add("data", openOrders());
                } else {
                    return json(Response.Status.NOT_FOUND, error("No route " + path));
                }
            }
            return json(Response.Status.OK, body);
        }

        private JsonObject pdaInfo() {
            JsonObject config = new JsonObject();
            config.add("shift_id_pos", store.get("shift_id_pos"));
            synchronized (outOfStock) {
                config.add("quantity_perday", quantityPerDay.deepCopy());
                config.add("out_of_stock", outOfStock.deepCopy());
            }
            JsonObject tracks = new JsonObject();
            tracks.add("items", config.get("out_of_stock"));
            tracks.add("quantities", config.get("quantity_perday"));
            JsonObject info = new JsonObject();
            info.add("company_uid", store.get("company_uid"));
            info.add("brand_uid", store.get("brand_uid"));
            info.add("store_uid", store.get("store_uid"));
            info.add("config", config);
            info.add("tracks", tracks);
            return info;
        }

        private JsonObject error(String message) {
            JsonObject error = new JsonObject();
            JsonObject body = new JsonObject();
            error.addProperty("message", message);
            body.add("error", error);
            return body;
        }

        private Response json(Response.Status status, JsonObject body) {
            return newFixedLengthResponse(status, "application/json", gson.toJson(body));
        }
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        PosServer pos = new PosServer();
        pos.start();
        System.out.println("POS stand-in: ws://" + HOST + ":" + pos.wsPort + "  " + pos.getHttpUrl());
        Thread.currentThread().join();
    }
}

/*
 * Stand-in for the app's backend server, which cannot be had: a small working server on this
 * machine. It keeps users, tokens and pushed ids in memory, seeded from stubs/data (lines, rule
 * files, versions, client settings, shop data), and answers the app's interfaces with the
 * status values the app branches on (1 ok, -1 unregistered or forced update, -5 bad token).
 * Sign-in is plain and billing answers unpaid: PayVerify never confirms a payment; only a test's
 * own call to makeVip makes a user VIP. The app reaches it through the setting useAsProxy, which
 * sends every plain-HTTP request of the app to it; the lines it serves point at 127.0.0.x.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs an HTTP server on a loopback port picked by the system and routes every request through
 * handle. handle counts the path, parses the body as a JSON object, and then serves a seed file, a
 * zero-filled download or a JSON reply built by answer. Every JSON reply has the shape status, msg
 * and optional fields. Users live in two maps that share the same objects. Register or addAccount
 * fills them, login sets a fresh token, and token-checked calls compare the body's userId and
 * token with that user. Seed data is changed in place, so later answers see the edits.
 */
public class BackendServer {

    /**
     * The path is relative to the working directory, so the server must start from the folder that
     * holds stubs/data; a missing backend.json makes the constructor throw.
     */
    private static final File DATA = new File("stubs/data");

    private final HttpServer server;
    /**
     * The constructor, setVersions and edits through line change this object in place, and every
     * answer reads it live.
     */
    private final JsonObject data;
    /**
     * Both maps hold the same JsonObject for each user, so a token or vip change made through one
     * is seen through the other.
     */
    private final Map<String, JsonObject> usersByAccount = new ConcurrentHashMap<>();
    private final Map<Long, JsonObject> usersById = new ConcurrentHashMap<>();
    /**
     * Keyed by path without the leading slash; merge creates the entry at 1 and adds 1 on each
     * later request.
     */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    /**
     * The last push id sent for each user; a later push for the same user replaces it.
     */
    private final Map<Long, String> pushIds = new ConcurrentHashMap<>();
    /**
     * incrementAndGet is used, so the first user created gets id 1001.
     */
    private final AtomicLong nextUserId = new AtomicLong(1000);

    private BackendServer() throws IOException {
        // The data must be parsed before the lines below are patched, and the port those lines
        // need is only known once create has bound the socket.
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "backend.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each seeded line gets this server's own port, so a client that connects to a served line
        // reaches this same process.
        for (JsonElement line : data.getAsJsonArray("lines")) {
            line.getAsJsonObject().addProperty("port", port());
        }
        // The root context matches every path, so handle does all the routing.
        server.createContext("/", this::handle);
        // The server is started here, so start() returns a server that already answers.
        server.start();
    }

    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The setting that points the app at this server: every plain-HTTP request goes through it.
     */
    public BackendServer useAsProxy() {
        // These are JVM-wide system properties, so afterwards plain-HTTP connections in this
        // process go here whatever host they name; stop does not clear them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        // A delay of 0 closes the server at once, without waiting for exchanges still running.
        server.stop(0);
    }

    /**
     * How many requests reached the given path, e.g. "client/user/login".
     */
    public int requestCount(String path) {
        Integer count = requests.get(path);
        return count == null ? 0 : count;
    }

    public String pushIdOf(long userId) {
        // Gives null until a client/user/push for that user has arrived.
        return pushIds.get(userId);
    }

    /**
     * Test-only: makes the account a VIP member until endTime, as a confirmed payment would.
     */
    public void makeVip(String account, long endTime) {
        // This edits the shared user object, so the next refresh or vpn/authority/vip call sees
        // the change; login keeps these values because it only replaces the token.
        JsonObject user = usersByAccount.get(account);
        user.addProperty("vip", true);
        user.addProperty("vipEndTime", endTime);
    }

    /**
     * Test-only: publishes a new latest and minimum client version.
     */
    public void setVersions(String latest, String min) {
        // Read on each client/version request, so the change applies from the next version check.
        data.addProperty("latestVersion", latest);
        data.addProperty("minVersion", min);
    }

    /**
     * Test-only: the served line at that index, to be changed as the operator would.
     */
    public JsonObject line(int index) {
        // Returns the live object inside the seed data, so edits to it show up in the next
        // vpn/lines answer.
        return data.getAsJsonArray("lines").get(index).getAsJsonObject();
    }

    /**
     * Test-only: adds an account with a password, as a sign-up on the web would.
     */
    public void addAccount(String account, String password) {
        // Goes straight to createUser, without the register interface's checks for an empty or
        // already used account.
        createUser(account, password);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Through the proxy the request line carries an absolute URL, so getPath drops the scheme
        // and host; substring(1) removes the slash, giving keys such as client/user/login.
        String path = exchange.getRequestURI().getPath().substring(1);
        // Counted before routing, so requests that end in 404 or 500 are counted too.
        requests.merge(path, 1, Integer::sum);
        // The body is read before routing, so every path, the file paths included, drains the
        // request body.
        JsonObject body = readBody(exchange);
        try {
            if (path.startsWith("rule_invpn/")) {
                // The rest of the path after rule_invpn/ names a file under stubs/data/rules;
                // sendFile turns a missing file into 404.
                sendFile(exchange, new File(DATA, "rules/" + path.substring("rule_invpn/".length())), "text/plain");
            } else if (path.startsWith("images/line/")) {
                sendFile(exchange, new File(DATA, "icons/line.png"), "image/png");
            } else if (path.equals("speed/test.bin")) {
                // A fixed 256 KiB of zero bytes: the download that client/probe points clients at.
                send(exchange, 200, new byte[256 * 1024], "application/octet-stream");
            } else {
                // The Host header is passed on so client/probe can build its URL with the host the
                // client used.
                JsonObject answer = answer(path, body, exchange.getRequestHeaders().getFirst("Host"));
                if (answer == null) {
                    send(exchange, 404, new byte[0], "text/plain");
                } else {
                    send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures in routing, such as a missing seed key or a non-numeric version,
            // become a 500 whose body is the exception text.
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private JsonObject answer(String path, JsonObject body, String host) {
        JsonObject fields = new JsonObject();
        switch (path) {
            case "client/user/register": {
                // Accounts are keyed by openId; an empty or already used one is refused with
                // status 0.
                String account = str(body, "openId");
                if (account.isEmpty()) return reply(0, "account missing", null);
                if (usersByAccount.containsKey(account)) return reply(0, "account already registered", null);
                createUser(account, str(body, "password"));
                return reply(1, "registered", null);
            }
            case "client/user/login": {
                JsonObject user = usersByAccount.get(str(body, "openId"));
                if (user == null) return reply(-1, "account not registered", null);
                // loginType "4" skips the password check, so such an account signs in with its
                // openId alone.
                boolean deviceAccount = "4".equals(str(body, "loginType"));
                if (!deviceAccount && !str(user, "password").equals(str(body, "password"))) {
                    return reply(0, "wrong account or password", null);
                }
                // Every login makes a new random token, so earlier tokens fail userOf and those
                // sessions get -5.
                user.addProperty("token", UUID.randomUUID().toString());
                return reply(1, "signed in", userFields(user));
            }
            case "client/user/refresh": {
                JsonObject user = userOf(body);
                return user == null ? reply(-5, "signed in elsewhere", null) : reply(1, "", userFields(user));
            }
            case "client/user/bind":
                return userOf(body) == null ? reply(-5, "signed in elsewhere", null) : reply(1, "bound", null);
            case "client/user/push":
                // Both keys are required, and userId must be numeric because getAsLong reads it.
                if (body.has("userId") && body.has("registid")) {
                    pushIds.put(body.get("userId").getAsLong(), str(body, "registid"));
                    return reply(1, "", null);
                }
                return reply(0, "push id missing", null);
            case "client/user/messages":
                fields.add("list", data.get("messages"));
                return reply(1, "", fields);
            case "client/user/share": {
                // An unknown shareType gives an empty array rather than an error.
                JsonElement info = data.getAsJsonObject("share").get(str(body, "shareType"));
                fields.add("info", info == null ? new JsonArray() : info);
                return reply(1, "", fields);
            }
            case "client/config":
                return reply(1, "", data.getAsJsonObject("clientConfig"));
            case "client/version": {
                String version = str(body, "clientVersion");
                fields.addProperty("clientVersion", str(data, "latestVersion"));
                fields.addProperty("url", str(data, "downloadUrl"));
                // Status -1 is given only when the client is below minVersion. For example, with
                // minVersion 2.1 and client 2.0.9, the first parts are equal and then 0 is below
                // 1, so the reply is -1. Equal or newer clients get 1 with the same fields.
                if (compareVersions(version, str(data, "minVersion")) < 0) {
                    return reply(-1, "This version is no longer supported, please update", fields);
                }
                return reply(1, "Version " + str(data, "latestVersion") + " is available", fields);
            }
            case "client/probe":
                fields.addProperty("url", "http://" + host + "/speed/test.bin");
                return reply(1, "", fields);
            case "client/ads":
                return reply(1, "", fields);
            case "vpn/lines":
                fields.add("groups", data.get("groups"));
                fields.add("lines", data.get("lines"));
                return reply(1, "", fields);
            case "vpn/authority/free": {
                String mac = str(body, "mac");
                if (mac.isEmpty()) return reply(0, "device unknown", null);
                // Nothing is stored here, so the same mac always yields the same pair: the account
                // is free- plus the hex hashCode of the mac, and the password is the hex hashCode
                // of that account followed by free.
                String account = "free-" + Integer.toHexString(mac.hashCode());
                fields.addProperty("vpnAccount", account);
                fields.addProperty("vpnPassword", Integer.toHexString((account + "free").hashCode()));
                return reply(1, "", fields);
            }
            case "vpn/authority/vip": {
                JsonObject user = userOf(body);
                if (user == null) return reply(-5, "signed in elsewhere", null);
                // vip is false from createUser and becomes true only through makeVip.
                if (!user.get("vip").getAsBoolean()) return reply(0, "not a VIP member", null);
                fields.addProperty("vpnAccount", "vip-" + str(user, "userId"));
                // The password is the first 8 characters of the current token, so it changes with
                // every login.
                fields.addProperty("vpnPassword", str(user, "token").substring(0, 8));
                return reply(1, "", fields);
            }
            case "shop/category/root": {
                // An unknown rootCategoryName has no entry in the seed's rootCategories, which
                // gives status 0.
                JsonElement id = data.getAsJsonObject("rootCategories").get(str(body, "rootCategoryName"));
                if (id == null) return reply(0, "no such category", null);
                fields.add("rootCategoryId", id);
                return reply(1, "", fields);
            }
            case "shop/category/list":
                // Keeps only the categories whose parentId equals the requested id.
                fields.add("categorys", select(data.getAsJsonArray("categorys"), "parentId", str(body, "parentCategoryId")));
                return reply(1, "", fields);
            case "shop/goods":
                fields.add("goods", select(data.getAsJsonArray("goods"), "categoryId", str(body, "categoryId")));
                return reply(1, "", fields);
            case "shop/home":
                fields.add("blocks", data.get("blocks"));
                return reply(1, "", fields);
            case "shop/cart":
                if (userOf(body) == null) return reply(-5, "signed in elsewhere", null);
                fields.add("cart", data.get("cart"));
                return reply(1, "", fields);
            case "shop/order/cancel":
                return userOf(body) == null ? reply(-5, "signed in elsewhere", null) : reply(1, "order " + str(body, "orderId") + " cancelled", null);
            case "pay/resource":
                return userOf(body) == null ? reply(-5, "signed in elsewhere", null) : reply(1, "", data.getAsJsonObject("payResource"));
            case "pay/verify":
                // A signed-in user still gets status 0, so no payment is ever confirmed here.
                return userOf(body) == null ? reply(-5, "signed in elsewhere", null) : reply(0, "payment not confirmed", null);
            default:
                return null;
        }
    }

    private void createUser(String account, String password) {
        JsonObject user = new JsonObject();
        long id = nextUserId.incrementAndGet();
        user.addProperty("userId", id);
        user.addProperty("userName", account);
        user.addProperty("password", password);
        // An empty token marks an account that has never signed in; userOf refuses it, so a new
        // account must log in before any token-checked call.
        user.addProperty("token", "");
        user.addProperty("vip", false);
        user.addProperty("vipEndTime", 0L);
        usersByAccount.put(account, user);
        usersById.put(id, user);
    }

    private JsonObject userOf(JsonObject body) {
        // A missing userId, an unknown id, or a token that is empty or differs from the current
        // one gives null, and callers turn that into -5.
        if (!body.has("userId")) return null;
        JsonObject user = usersById.get(body.get("userId").getAsLong());
        return user != null && !str(user, "token").isEmpty() && str(user, "token").equals(str(body, "token")) ? user : null;
    }

    private static JsonObject userFields(JsonObject user) {
        JsonObject fields = new JsonObject();
        // Only these keys are copied, so a user's password is not part of any reply.
        for (String key : new String[]{"userId", "token", "userName", "vip", "vipEndTime"}) {
            fields.add(key, user.get(key));
        }
        return fields;
    }

    private static JsonArray select(JsonArray items, String key, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            // Compares string forms, so a seed number 7 matches a request value "7".
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) result.add(item);
        }
        return result;
    }

    /**
     * Compares the dot-separated integer parts from left to right and pads the shorter version
     * with zeros. So 1.2 equals 1.2.0, and 1.10 is above 1.9. A non-numeric part throws
     * NumberFormatException.
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) return Integer.compare(va, vb);
        }
        return 0;
    }

    private static JsonObject reply(int status, String msg, JsonObject fields) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        // A null fields leaves the key out entirely rather than sending a JSON null.
        if (fields != null) reply.add("fields", fields);
        return reply;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) return "";
        // Numbers go through longValue, so a userId sent as 1001.0 matches the stored 1001, and
        // any fraction is dropped.
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            return String.valueOf(value.getAsNumber().longValue());
        }
        return value.getAsString();
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
        }
        String text = out.toString("UTF-8");
        // An empty body, a JSON null or a non-object such as an array all become an empty object,
        // so answer can read keys through str without null checks.
        if (text.isEmpty()) return new JsonObject();
        JsonElement json = new Gson().fromJson(text, JsonElement.class);
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()), type);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // For HttpExchange a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length, so empty replies pass -1.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        // Closing the body stream completes the exchange.
        out.close();
    }
}

// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 (JDK HttpServer + Gson) that
// answers every call of Network/RetroInterface from the accounts, commerces, stores and offers of
// a JSON data file, keeping what the app sends in memory. Run: java backend.Backend [data.json] [port]
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA = "stubs/backend/data.json";

    private static final Pattern OFFER_CALL = Pattern.compile("/customer/v1/offer/(\\d+)/(store|favorite|take|viewed|rating|report|delete)");
    private static final Pattern NOTIFICATION = Pattern.compile("/customer/v1/notification/(\\d+)");
    private static final String[] CODE_TYPES = {"", "Texto", "Código de barras", "Código QR"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request as received: method, path with query, body. */
    public record Request(String method, String path, String body) {
    }

    // What tests read: the request log and the state, per user e-mail where it belongs to a user.
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, Set<Long>> favorites = new ConcurrentHashMap<>();
    public final Map<String, Set<Long>> hidden = new ConcurrentHashMap<>();
    public final Map<String, Set<Long>> viewed = new ConcurrentHashMap<>();
    public final Map<String, Map<Long, String>> taken = new ConcurrentHashMap<>();
    public final Map<String, Map<Long, Integer>> ratings = new ConcurrentHashMap<>();
    public final Map<String, String> deviceIds = new ConcurrentHashMap<>();
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    public final List<JsonObject> heartbeats = new CopyOnWriteArrayList<>();
    public final List<JsonObject> tracking = new CopyOnWriteArrayList<>();
    public final List<JsonObject> shows = new CopyOnWriteArrayList<>();
    public final List<JsonObject> notifications = new CopyOnWriteArrayList<>();

    private final JsonObject data;
    private final Map<Long, JsonObject> offers = new LinkedHashMap<>();
    private final Map<Long, JsonObject> commerces = new HashMap<>();
    private final Map<Long, JsonObject> stores = new HashMap<>();
    private final Map<Long, JsonObject> storeCommerce = new HashMap<>();
    private final Map<Long, JsonObject> categories = new HashMap<>();
    private final Map<Long, Set<Long>> subcategories = new HashMap<>();
    private final List<JsonObject> takes = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String base;

    public static Backend start(int port, String dataFile) throws IOException {
        return new Backend(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT, args.length > 0 ? args[0] : DEFAULT_DATA);
        System.out.println("Backend listening on " + backend.base);
    }

    private Backend(int port, String dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("http://127.0.0.1:8089/", base)).getAsJsonObject();
        for (JsonElement c : arr(data, "categories")) {
            long id = id(c, "idCategory");
            categories.put(id, c.getAsJsonObject());
            subcategories.put(id, new HashSet<>());
            for (JsonElement sub : arr(c.getAsJsonObject(), "categories")) {
                categories.put(id(sub, "idCategory"), sub.getAsJsonObject());
                subcategories.get(id).add(id(sub, "idCategory"));
            }
        }
        for (JsonElement c : arr(data, "commerces")) {
            commerces.put(id(c, "idCommerce"), c.getAsJsonObject());
            for (JsonElement s : arr(c.getAsJsonObject(), "stores")) {
                stores.put(id(s, "idStore"), s.getAsJsonObject());
                storeCommerce.put(id(s, "idStore"), c.getAsJsonObject());
            }
        }
        arr(data, "offers").forEach(o -> offers.put(id(o, "idOffer"), o.getAsJsonObject()));
        arr(data, "users").forEach(u -> users.put(str(u.getAsJsonObject(), "email").toLowerCase(), u.getAsJsonObject()));
        arr(obj(data.get("statistics")), "takes").forEach(t -> takes.add(t.getAsJsonObject()));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private record Reply(int status, JsonElement body) {
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Request(method, exchange.getRequestURI().toString(), body));
            if (method.equals("GET") && path.equals("/barbecue")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                int height = Integer.parseInt(query.getOrDefault("height", "80"));
                send(exchange, 200, "image/png", Images.barcode(query.getOrDefault("data", ""), height, !"false".equals(query.get("drawText"))));
            } else if (method.equals("GET") && path.matches("/img/[^/]+\\.png")) {
                send(exchange, 200, "image/png", Images.placeholder(path.substring(5, path.length() - 4)));
            } else {
                Reply reply;
                try {
                    JsonElement in = body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body);
                    synchronized (this) {
                        reply = route(method, path, in, exchange.getRequestHeaders().getFirst("Authorization"));
                    }
                } catch (JsonSyntaxException | IllegalStateException | NumberFormatException e) {
                    reply = error(400, 400);
                }
                send(exchange, reply.status(), "application/json; charset=utf-8", GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String path, JsonElement in, String authorization) {
        String call = method + " " + path;
        switch (call) {
            case "POST /auth/login":
                return login(obj(in));
            case "POST /customer/v2/signup":
                return signup(obj(in));
            case "POST /customer/v2/password/reset":
                JsonObject customer = obj(in);
                String email = str(obj(customer.get("user")), "email") != null ? str(obj(customer.get("user")), "email") : str(customer, "email");
                return email != null && users.containsKey(email.trim().toLowerCase()) ? ok() : error(404, 404);
            default:
                break;
        }
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        String user = tokens.get(token);
        if (user == null) {
            return error(401, 401);
        }
        Matcher offerCall = OFFER_CALL.matcher(path);
        if (offerCall.matches()) {
            if (!method.equals(offerCall.group(2).equals("store") ? "POST" : "PUT")) {
                return error(405, 405);
            }
            return offerCall(user, Long.parseLong(offerCall.group(1)), offerCall.group(2), obj(in));
        }
        Matcher notification = NOTIFICATION.matcher(path);
        if (notification.matches() && method.equals("PUT")) {
            JsonObject confirmed = obj(in).deepCopy();
            confirmed.addProperty("idNotification", Long.parseLong(notification.group(1)));
            confirmed.addProperty("user", user);
            notifications.add(confirmed);
            return ok();
        }
        switch (call) {
            case "POST /auth/logout":
                tokens.remove(token);
                return ok();
            case "POST /customer/v2/offer":
                return new Reply(200, page(search(user, obj(in), false), obj(obj(in).get("search")), 25));
            case "POST /customer/v2/offer/home":
                return new Reply(200, page(search(user, obj(in), true), obj(obj(in).get("search")), 25));
            case "POST /customer/v1/offer/favorite":
                List<JsonObject> saved = new ArrayList<>();
                for (Long id : set(favorites, user)) {
                    saved.add(offerJson(offers.get(id), user, location(obj(obj(in).get("context")).get("location"))));
                }
                return new Reply(200, page(saved, obj(obj(in).get("search")), 25));
            case "POST /customer/v1/store/search":
                return new Reply(200, nearStores(user, obj(in)));
            case "POST /customer/v1/statistic":
                return new Reply(200, statistics(user, obj(in)));
            case "GET /customer/v1/category":
                return new Reply(200, data.get("categories").deepCopy());
            case "POST /customer/v1/offer/beacon/announcement":
                return new Reply(200, announcements(user, in));
            case "PUT /customer/v1/heartbeat":
                record(heartbeats, user, in);
                return new Reply(200, badge(user));
            case "PUT /customer/v3/beacon/tracking":
                record(tracking, user, in);
                return ok();
            case "PUT /customer/v2/offer/show":
                record(shows, user, in);
                return ok();
            case "PUT /customer/v2/wakeup":
                if (str(obj(in), "deviceId") != null) {
                    deviceIds.put(user, str(obj(in), "deviceId"));
                }
                JsonObject wakeUp = new JsonObject();
                wakeUp.add("androidVersion", data.get("androidVersion"));
                return new Reply(200, wakeUp);
            default:
                return error(404, 404);
        }
    }

    // ---- accounts

    private Reply login(JsonObject in) {
        JsonObject nested = obj(in.get("user"));
        String email = first(str(in, "email"), str(in, "username"), str(nested, "email"));
        String password = first(str(in, "password"), str(nested, "password"));
        JsonObject account = email == null ? null : users.get(email.trim().toLowerCase());
        if (account == null || !str(account, "password").equals(password)) {
            return error(401, 401);
        }
        return new Reply(200, session(account));
    }

    /**
     * New account (user, profile, signup code) or, with a registrationKey, the profile of an
     * incomplete account. Errors: 409 e-mail taken, 1004 device already used for the most accounts,
     * 1002 unknown signup code, 1003 code already used, 1001 code expired.
     */
    private Reply signup(JsonObject in) {
        String key = str(in, "registrationKey");
        JsonObject account = null;
        if (key != null && !key.isEmpty()) {
            for (JsonObject u : users.values()) {
                if (key.equals(str(u, "registrationKey"))) {
                    account = u;
                }
            }
            if (account == null) {
                return error(404, 404);
            }
        } else {
            JsonObject user = obj(in.get("user"));
            String email = str(user, "email");
            String password = str(user, "password");
            if (email == null || email.isBlank() || password == null || password.isEmpty()) {
                return error(400, 400);
            }
            email = email.trim().toLowerCase();
            if (users.containsKey(email)) {
                return error(409, 409);
            }
            String device = str(in, "uniqueDeviceId");
            int sameDevice = 0;
            for (JsonObject u : users.values()) {
                if (device != null && !device.isEmpty() && device.equals(str(obj(u.get("customer")), "uniqueDeviceId"))) {
                    sameDevice++;
                }
            }
            if (sameDevice >= data.get("maxSignupsPerDevice").getAsInt()) {
                return error(400, 1004);
            }
            String code = str(obj(obj(in.get("externalInfo")).get("signupCode")), "idCode");
            JsonObject signupCode = null;
            for (JsonElement c : arr(data, "signupCodes")) {
                if (code != null && str(c.getAsJsonObject(), "idCode").equalsIgnoreCase(code.trim())) {
                    signupCode = c.getAsJsonObject();
                }
            }
            if (signupCode == null) {
                return error(400, 1002);
            }
            if (signupCode.get("used").getAsBoolean()) {
                return error(409, 1003);
            }
            if (signupCode.has("expires") && str(signupCode, "expires").compareTo(LocalDate.now().toString()) < 0) {
                return error(400, 1001);
            }
            signupCode.addProperty("used", true);
            long id = 0;
            for (JsonObject u : users.values()) {
                id = Math.max(id, u.get("idUser").getAsLong());
            }
            account = new JsonObject();
            account.addProperty("idUser", id + 1);
            account.addProperty("email", email);
            account.addProperty("password", password);
            users.put(email, account);
        }
        JsonObject customer = in.deepCopy();
        customer.remove("user");
        customer.remove("externalInfo");
        customer.remove("registrationKey");
        account.add("customer", customer);
        account.addProperty("status", "complete");
        account.remove("registrationKey");
        return new Reply(200, session(account));
    }

    /** A new token for the account, with its status, its profile and, while incomplete, its registrationKey. */
    private JsonObject session(JsonObject account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(account, "email"));
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.addProperty("status", str(account, "status"));
        if (account.has("registrationKey")) {
            session.add("registrationKey", account.get("registrationKey"));
        }
        JsonObject customer = obj(account.get("customer")).deepCopy();
        customer.addProperty("idCustomer", account.get("idUser").getAsLong());
        JsonObject user = new JsonObject();
        user.add("email", account.get("email"));
        customer.add("user", user);
        session.add("customer", customer);
        return session;
    }

    // ---- offers

    private Reply offerCall(String user, long id, String call, JsonObject in) {
        JsonObject offer = offers.get(id);
        if (offer == null) {
            return error(404, 404);
        }
        switch (call) {
            case "store":
                return new Reply(200, storesOf(offer, location(in)));
            case "favorite":
                if (num(in, "favorite") != null && num(in, "favorite") == 0) {
                    set(favorites, user).remove(id);
                } else {
                    set(favorites, user).add(id);
                }
                return ok();
            case "viewed":
                set(viewed, user).add(id);
                return ok();
            case "delete":
                set(hidden, user).add(id);
                return ok();
            case "rating":
                Double score = num(in, "score");
                if (score == null || score < 1 || score > 5) {
                    return error(400, 400);
                }
                ratings.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).put(id, score.intValue());
                return ok();
            case "report":
                if (str(in, "idReportReason") == null || str(in, "idReportReason").isEmpty()) {
                    return error(400, 400);
                }
                JsonObject report = in.deepCopy();
                report.addProperty("idOffer", id);
                report.addProperty("user", user);
                reports.add(report);
                return ok();
            default:
                return take(user, offer);
        }
    }

    /** A code of the offer's take-code type; a second take is refused (409) except for web offers, whose take only opens their site. */
    private Reply take(String user, JsonObject offer) {
        long id = offer.get("idOffer").getAsLong();
        int type = offer.get("takeCodeType").getAsInt();
        Map<Long, String> mine = taken.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        String code = mine.get(id);
        if (code != null && offer.get("virtual").getAsInt() == 0) {
            return error(409, 409);
        }
        if (code == null) {
            long idUser = users.get(user).get("idUser").getAsLong();
            int serial = 10000 + random.nextInt(90000);
            code = type == 2 ? String.format("%03d%04d%05d", id, idUser, serial)
                    : type == 3 ? String.format("OFERTA:%d:CLIENTE:%d:%05d", id, idUser, serial)
                    : String.format("C%d-%s", id, Long.toString(idUser * 100000L + serial, 36).toUpperCase());
            mine.put(id, code);
            JsonObject take = new JsonObject();
            take.addProperty("idOffer", id);
            take.addProperty("email", user);
            take.addProperty("date", LocalDate.now().toString());
            takes.add(take);
        }
        JsonObject codeType = new JsonObject();
        codeType.addProperty("idTakeCodeType", type);
        codeType.addProperty("name", CODE_TYPES[type]);
        JsonObject reply = new JsonObject();
        reply.addProperty("takeCode", code);
        reply.add("takeCodeType", codeType);
        return new Reply(200, reply);
    }

    /** Live offers not hidden by the user that match the search, nearest first (web offers last). */
    private List<JsonObject> search(String user, JsonObject request, boolean homeOnly) {
        JsonObject search = obj(request.get("search"));
        JsonObject context = obj(request.get("context"));
        double[] at = location(context.get("location"));
        Double radius = num(context, "radio");
        Set<Long> wanted = new HashSet<>();
        for (JsonElement c : arr(search, "categories")) {
            long id = c.isJsonObject() ? c.getAsJsonObject().get("idCategory").getAsLong() : c.getAsLong();
            wanted.add(id);
            wanted.addAll(subcategories.getOrDefault(id, Collections.emptySet()));
        }
        Set<Long> ids = new HashSet<>();
        for (JsonElement o : arr(search, "offers")) {
            ids.add(o.getAsLong());
        }
        String[] words = normalize(str(search, "value")).split("\\s+");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject offer : offers.values()) {
            long id = offer.get("idOffer").getAsLong();
            if (!live(offer) || set(hidden, user).contains(id) || (homeOnly && !(offer.has("home") && offer.get("home").getAsBoolean()))
                    || (!ids.isEmpty() && !ids.contains(id)) || (radius != null && at != null && nearest(offer, at) > radius)) {
                continue;
            }
            boolean inCategory = wanted.isEmpty();
            for (JsonElement c : arr(offer, "categories")) {
                inCategory |= wanted.contains(c.getAsLong());
            }
            String text = normalize(str(offer, "title") + " " + str(offer, "description") + " " + str(offer, "conditions") + " "
                    + str(commerces.get(offer.get("commerce").getAsLong()), "name") + " " + categoryNames(offer) + " " + arr(offer, "keywords"));
            boolean matches = true;
            for (String word : words) {
                matches &= text.contains(word);
            }
            if (inCategory && matches) {
                found.add(offer);
            }
        }
        found.sort(Comparator.comparingDouble(o -> at == null ? 0 : nearest(o, at)));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject offer : found) {
            result.add(offerJson(offer, user, at));
        }
        return result;
    }

    /** The offer as the app reads it, for this user, with its stores' distances from the point. */
    private JsonObject offerJson(JsonObject offer, String user, double[] at) {
        long id = offer.get("idOffer").getAsLong();
        JsonObject json = new JsonObject();
        json.addProperty("idOffer", id);
        for (String key : new String[]{"title", "description", "conditions", "websiteURL", "startDate", "endDate"}) {
            if (offer.has(key)) {
                json.add(key, offer.get(key));
            }
        }
        for (String key : new String[]{"virtual", "customerRequired", "permanent"}) {
            json.addProperty(key, offer.has(key) ? offer.get(key).getAsInt() : 0);
        }
        JsonArray images = new JsonArray();
        for (JsonElement url : arr(offer, "images")) {
            JsonObject image = new JsonObject();
            image.add("imageURL", url);
            image.add("s3URL", url);
            images.add(image);
        }
        json.add("images", images);
        if (images.size() > 0) {
            json.add("image", images.get(0));
        }
        JsonArray categoryList = new JsonArray();
        for (JsonElement c : arr(offer, "categories")) {
            JsonObject category = new JsonObject();
            category.add("idCategory", c);
            category.add("name", categories.get(c.getAsLong()).get("name"));
            categoryList.add(category);
        }
        json.add("categories", categoryList);
        JsonArray storeList = storesOf(offer, at);
        JsonObject commerce = commerceJson(commerces.get(offer.get("commerce").getAsLong()));
        JsonArray firstStores = new JsonArray();
        for (int i = 0; i < Math.min(3, storeList.size()); i++) {
            firstStores.add(storeList.get(i));
        }
        commerce.add("stores", firstStores);
        json.add("commerce", commerce);
        json.add("stores", storeList);
        json.addProperty("viewed", set(viewed, user).contains(id) ? 1 : 0);
        json.addProperty("favorite", set(favorites, user).contains(id) ? 1 : 0);
        json.addProperty("taken", taken.getOrDefault(user, Collections.emptyMap()).containsKey(id) ? 1 : 0);
        json.addProperty("deleted", set(hidden, user).contains(id) ? 1 : 0);
        json.addProperty("shares", 0);
        JsonObject rating = new JsonObject();
        rating.addProperty("rating", ratings.getOrDefault(user, Collections.emptyMap()).getOrDefault(id, 0));
        json.add("rating", rating);
        return json;
    }

    private JsonObject commerceJson(JsonObject commerce) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"idCommerce", "name", "logoURL"}) {
            json.add(key, commerce.get(key));
        }
        json.add("s3LogoURL", commerce.get("logoURL"));
        return json;
    }

    /** The offer's stores, nearest first, each with its distance in km when a point is known. */
    private JsonArray storesOf(JsonObject offer, double[] at) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : arr(offer, "stores")) {
            list.add(storeJson(id.getAsLong(), at));
        }
        list.sort(Comparator.comparingDouble(s -> s.has("distance") ? s.get("distance").getAsDouble() : Double.MAX_VALUE));
        JsonArray json = new JsonArray();
        list.forEach(json::add);
        return json;
    }

    private JsonObject storeJson(long id, double[] at) {
        JsonObject json = stores.get(id).deepCopy();
        json.add("virtualCommerce", storeCommerce.get(id).get("virtual"));
        Double distance = distance(stores.get(id), at);
        if (distance != null) {
            json.addProperty("distance", Math.round(distance * 1000) / 1000.0);
        }
        return json;
    }

    /** Stores within the radius (km) of the point that have live offers for the user, nearest first, with their commerce and offers. */
    private JsonArray nearStores(String user, JsonObject request) {
        JsonObject context = obj(request.get("context"));
        double[] at = location(context.get("location"));
        Double radius = num(context, "radio");
        Double rows = num(obj(request.get("search")), "rows");
        List<JsonObject> found = new ArrayList<>();
        for (long id : stores.keySet()) {
            Double distance = distance(stores.get(id), at);
            if (distance == null || (radius != null && distance > radius)) {
                continue;
            }
            JsonArray storeOffers = new JsonArray();
            for (JsonObject offer : offers.values()) {
                if (live(offer) && !set(hidden, user).contains(offer.get("idOffer").getAsLong()) && arr(offer, "stores").contains(stores.get(id).get("idStore"))) {
                    storeOffers.add(offerJson(offer, user, at));
                }
            }
            if (storeOffers.size() > 0) {
                JsonObject store = storeJson(id, at);
                store.add("commerce", commerceJson(storeCommerce.get(id)));
                store.add("offers", storeOffers);
                found.add(store);
            }
        }
        found.sort(Comparator.comparingDouble(s -> s.get("distance").getAsDouble()));
        JsonArray json = new JsonArray();
        found.stream().limit(rows == null ? Long.MAX_VALUE : rows.longValue()).forEach(json::add);
        return json;
    }

    /** Offers announced at the beacons the app reports (same uuid, major, minor), each with its store. */
    private JsonArray announcements(String user, JsonElement in) {
        JsonArray json = new JsonArray();
        for (JsonElement seen : in.isJsonArray() ? in.getAsJsonArray() : new JsonArray()) {
            JsonObject beacon = obj(seen);
            for (JsonObject offer : offers.values()) {
                for (JsonElement b : arr(offer, "beacons")) {
                    JsonObject at = b.getAsJsonObject();
                    if (live(offer) && !set(hidden, user).contains(offer.get("idOffer").getAsLong())
                            && str(at, "uuid").equalsIgnoreCase(String.valueOf(str(beacon, "uuid")))
                            && at.get("major").getAsDouble() == numOr(beacon, "major", Double.NaN) && at.get("minor").getAsDouble() == numOr(beacon, "minor", Double.NaN)) {
                        JsonObject announcement = new JsonObject();
                        announcement.add("offer", offerJson(offer, user, null));
                        announcement.add("store", storeJson(at.get("store").getAsLong(), null));
                        json.add(announcement);
                    }
                }
            }
        }
        return json;
    }

    /** The launcher badge: live offers the user has neither seen in detail nor hidden. */
    private JsonObject badge(String user) {
        int count = 0;
        for (JsonObject offer : offers.values()) {
            long id = offer.get("idOffer").getAsLong();
            if (live(offer) && !set(viewed, user).contains(id) && !set(hidden, user).contains(id)) {
                count++;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("badge", count);
        return json;
    }

    /**
     * Counted from the data for the period from..to: commerces and customers (those in the data
     * plus the data's counts of those not listed in it), offers running in the period and the sum
     * of their savings, takes by everyone and by this user with their savings, and the top taken
     * and top rated offers.
     */
    private JsonObject statistics(String user, JsonObject in) {
        String from = first(str(in, "from"), "0000-00-00");
        String to = first(str(in, "to"), "9999-99-99");
        JsonObject inputs = obj(data.get("statistics"));
        int offerCount = 0;
        double offerSum = 0;
        for (JsonObject offer : offers.values()) {
            boolean endsAfter = offer.get("permanent").getAsInt() == 1 || !offer.has("endDate") || str(offer, "endDate").compareTo(from) >= 0;
            if (str(offer, "startDate").compareTo(to) <= 0 && endsAfter) {
                offerCount++;
                offerSum += offer.get("saving").getAsDouble();
            }
        }
        int all = 0;
        int mine = 0;
        double sumAll = 0;
        double sumMine = 0;
        Map<Long, Integer> takenCount = new HashMap<>();
        for (JsonObject take : takes) {
            String day = str(take, "date");
            if (day.compareTo(from) >= 0 && day.substring(0, 10).compareTo(to) <= 0) {
                long id = take.get("idOffer").getAsLong();
                double saving = offers.get(id).get("saving").getAsDouble();
                all++;
                sumAll += saving;
                takenCount.merge(id, 1, Integer::sum);
                if (user.equals(str(take, "email"))) {
                    mine++;
                    sumMine += saving;
                }
            }
        }
        Map<Long, List<Integer>> scores = new HashMap<>();
        for (JsonElement r : arr(inputs, "ratings")) {
            scores.computeIfAbsent(id(r, "idOffer"), k -> new ArrayList<>()).add(r.getAsJsonObject().get("score").getAsInt());
        }
        ratings.forEach((u, byOffer) -> byOffer.forEach((id, score) -> scores.computeIfAbsent(id, k -> new ArrayList<>()).add(score)));
        JsonObject json = new JsonObject();
        json.add("commerceCount", single("count", commerces.size() + inputs.get("otherCommerces").getAsInt()));
        json.add("userCount", single("count", users.size() + inputs.get("otherCustomers").getAsInt()));
        json.add("offerCount", single("count", offerCount));
        json.add("offerSum", single("sum", offerSum));
        JsonObject offerTaken = single("allUsers", all);
        offerTaken.addProperty("mine", mine);
        json.add("offerTaken", offerTaken);
        JsonObject offerTakenSum = single("sumAllUsers", sumAll);
        offerTakenSum.addProperty("sumMine", sumMine);
        json.add("offerTakenSum", offerTakenSum);
        JsonArray topTaken = new JsonArray();
        takenCount.entrySet().stream().sorted(Map.Entry.<Long, Integer>comparingByValue().reversed()).limit(5).forEach(e -> {
            JsonObject top = single("idOffer", e.getKey());
            top.add("title", offers.get(e.getKey()).get("title"));
            top.addProperty("taken", e.getValue());
            topTaken.add(top);
        });
        json.add("topTaken", topTaken);
        JsonArray topRated = new JsonArray();
        scores.entrySet().stream()
                .sorted(Comparator.comparingDouble((Map.Entry<Long, List<Integer>> e) -> -e.getValue().stream().mapToInt(Integer::intValue).average().orElse(0)))
                .limit(5).forEach(e -> {
                    JsonObject top = single("idOffer", e.getKey());
                    top.add("title", offers.get(e.getKey()).get("title"));
                    top.addProperty("most", e.getValue().size());
                    top.addProperty("best", e.getValue().stream().mapToInt(Integer::intValue).average().orElse(0));
                    topRated.add(top);
                });
        json.add("topRated", topRated);
        return json;
    }

    // ---- helpers

    private boolean live(JsonObject offer) {
        String today = LocalDate.now().toString();
        return (!offer.has("startDate") || str(offer, "startDate").compareTo(today) <= 0)
                && (offer.get("permanent").getAsInt() == 1 || !offer.has("endDate") || str(offer, "endDate").compareTo(today) >= 0);
    }

    private double nearest(JsonObject offer, double[] at) {
        double best = Double.MAX_VALUE;
        for (JsonElement id : arr(offer, "stores")) {
            Double d = distance(stores.get(id.getAsLong()), at);
            best = d == null ? best : Math.min(best, d);
        }
        return best;
    }

    /** Great-circle distance in km, or null without a point or without store coordinates. */
    private static Double distance(JsonObject store, double[] at) {
        Double lat = num(store, "latitude");
        Double lng = num(store, "longitude");
        if (at == null || lat == null || lng == null) {
            return null;
        }
        double dLat = Math.toRadians(lat - at[0]);
        double dLng = Math.toRadians(lng - at[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static double[] location(JsonElement location) {
        Double lat = num(obj(location), "latitude");
        Double lng = num(obj(location), "longitude");
        return lat == null || lng == null ? null : new double[]{lat, lng};
    }

    private String categoryNames(JsonObject offer) {
        StringBuilder names = new StringBuilder();
        for (JsonElement c : arr(offer, "categories")) {
            names.append(str(categories.get(c.getAsLong()), "name")).append(' ');
        }
        return names.toString();
    }

    private static JsonArray page(List<JsonObject> list, JsonObject search, int defaultRows) {
        int page = (int) numOr(search, "page", 1);
        int rows = (int) numOr(search, "rows", defaultRows);
        JsonArray json = new JsonArray();
        for (int i = Math.max(0, (page - 1) * rows); i < Math.min(list.size(), page * rows); i++) {
            json.add(list.get(i));
        }
        return json;
    }

    private static void record(List<JsonObject> into, String user, JsonElement in) {
        for (JsonElement item : in.isJsonArray() ? in.getAsJsonArray() : new JsonArray()) {
            JsonObject copy = obj(item).deepCopy();
            copy.addProperty("user", user);
            into.add(copy);
        }
    }

    private static Set<Long> set(Map<String, Set<Long>> byUser, String user) {
        return byUser.computeIfAbsent(user, u -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private static String normalize(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JsonObject single(String key, Number value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return json;
    }

    private static Reply ok() {
        return new Reply(200, new JsonObject());
    }

    private static Reply error(int status, int code) {
        return new Reply(status, single("code", code));
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.get(key) != null && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.get(key) != null && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static Double num(JsonObject o, String key) {
        try {
            return str(o, key) == null ? null : Double.valueOf(str(o, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double numOr(JsonObject o, String key, double otherwise) {
        return num(o, key) == null ? otherwise : num(o, key);
    }

    private static long id(JsonElement e, String key) {
        return e.getAsJsonObject().get(key).getAsLong();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

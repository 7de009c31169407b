/*
 * Stand-in for the project's own servers (outside services, not reachable here): the dictionaries
 * (hot, cell and user dictionaries, dictionary and settings sync), memes, funny chat, feedback and
 * its messages, account sync, the update check and downloads, cloud candidates, the movie/TV,
 * restaurant and weather look-ups and the DNS backup. One HttpServer on 127.0.0.1 serves every service path;
 * start() points the setting "hiime.server" (the base address every service host is read from) at
 * it, and "dnsbackup.url" / "dnsbackup.ip" at a second, HTTPS listener for the DNS backup, whose
 * client takes HTTPS only. It keeps what it is given in memory (feedback, messages, accounts, user
 * dictionaries, settings) and answers reads from that and from the files under stubs/server-data.
 */
package stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ServiceServer {
    private static final File DATA = new File("stubs/server-data");
    private static final File KEY_STORE = new File("target/service-server.p12");
    private static final String PASS = "service";
    private static final Gson GSON = new Gson();

    private static HttpServer server;
    private static HttpsServer dnsServer;
    private static String base;

    /** Feedback as given, each with its id, account, time and conversation. */
    private static final List<JsonObject> suggestions = new ArrayList<>();
    /** openId to account id. */
    private static final Map<String, Integer> accounts = new HashMap<>();
    /** openId to the uploaded user dictionary. */
    private static final Map<String, String> userWords = new HashMap<>();
    /** openId to its settings, by setting name. */
    private static final Map<String, Map<String, JsonObject>> settings = new HashMap<>();

    private ServiceServer() {
    }

    /**
     * Starts the server if it is not running and returns its base address. A new start binds the
     * ports of the one before, as classes that read the settings keep their first value; the
     * DNS backup and trust store settings are set again on each call, in case a test has cleared them.
     */
    public static synchronized String start() throws Exception {
        if (server == null) {
            server = HttpServer.create(bind(System.getProperty("hiime.server", "")), 0);
            server.createContext("/", ServiceServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("hiime.server", base);

            dnsServer = HttpsServer.create(bind(System.getProperty("dnsbackup.url", "")), 0);
            dnsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            dnsServer.createContext("/dnsbackup/queryHost", ServiceServer::handle);
            dnsServer.start();
        }
        System.setProperty("dnsbackup.url",
                "https://127.0.0.1:" + dnsServer.getAddress().getPort() + "/dnsbackup/queryHost");
        System.setProperty("dnsbackup.ip", "127.0.0.1");
        System.setProperty("javax.net.ssl.trustStore", KEY_STORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            dnsServer.stop(0);
            server = null;
            dnsServer = null;
        }
    }

    private static InetSocketAddress bind(String earlier) throws IOException {
        Matcher port = Pattern.compile("^https?://127\\.0\\.0\\.1:(\\d+)").matcher(earlier);
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port.find() ? Integer.parseInt(port.group(1)) : 0);
        try (ServerSocket probe = new ServerSocket()) {
            probe.setReuseAddress(true);
            probe.bind(address);
        } catch (BindException e) {
            address = new InetSocketAddress("127.0.0.1", 0);
        }
        return address;
    }

    /** A key for 127.0.0.1, made once with keytool into target/; the client trusts it through the trust store settings. */
    private static SSLContext sslContext() throws Exception {
        if (!KEY_STORE.exists()) {
            KEY_STORE.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "RSA", "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", KEY_STORE.getPath(), "-storepass", PASS)
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            keytool.waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS sets up its curves once, from the first provider; Robolectric may put
        // Conscrypt first, which cannot give them, so that set-up runs here without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        Security.removeProvider("Conscrypt");
        ssl.createSSLEngine().getSession();
        if (conscrypt != null) {
            Security.insertProviderAt(conscrypt, position);
        }
        return ssl;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            Object reply;
            synchronized (ServiceServer.class) {
                switch (ex.getRequestMethod() + " " + path) {
                    case "POST /api/stormcommon/v1/version/saveSuggestions":
                        reply = saveSuggestion(parts(ex, body));
                        break;
                    case "GET /api/stormcommon/v1/version/suggestion":
                        reply = suggestionsOf(query.get("acctId"));
                        break;
                    case "DELETE /api/stormcommon/v1/version/suggestion":
                        reply = status(suggestions.remove(suggestion(query.get("id"))) ? 0 : 1);
                        break;
                    case "POST /api/stormcommon/v1/suggestion/conversation":
                        reply = addMessage(parts(ex, body));
                        break;
                    case "GET /api/stormcommon/v1/suggestion/conversation":
                        reply = messagesOf(query.get("suggestionId"));
                        break;
                    case "POST /api/stormacct/v1/acct/syncacct":
                        reply = syncAccount(json(body));
                        break;
                    case "GET /api/stormcommon/v1/version/update":
                        reply = update(query);
                        break;
                    case "POST /wisebrain/input/dict/v1/diff":
                        reply = hotDict(json(body));
                        break;
                    case "POST /wisebrain/input/dict/cell/v1/info":
                        reply = cellDictInfo();
                        break;
                    case "POST /wisebrain/input/dict/cell/v1/diff":
                        reply = cellDict(json(body));
                        break;
                    case "POST /wisebrain/input/dict/funchat":
                        reply = versioned(json(body), load("funchat.json"), "list");
                        break;
                    case "POST /wisebrain/input/dict/v1/uploadIndiWords":
                        userWords.put(string(json(body), "openId"), string(json(body), "dictList"));
                        reply = dictResult(null);
                        break;
                    case "POST /wisebrain/input/dict/v1/deleteIndiWords":
                        reply = dictResult(userWords.remove(string(json(body), "openId")) == null ? "no words" : null);
                        break;
                    case "POST /wisebrain/input/dict/v1/loadIndiWords":
                        reply = loadWords(string(json(body), "openId"));
                        break;
                    case "POST /wisebrain/doutu/v1/getHomeDouTu":
                        reply = versioned(json(body), load("doutu/home.json"), "images");
                        break;
                    case "POST /wisebrain/doutu/v1/getCommonDouTu":
                        reply = versioned(json(body), load("doutu/common.json"), "images");
                        break;
                    case "POST /wisebrain/doutu/v1/getDouTu":
                        reply = doutuPage(json(body));
                        break;
                    case "POST /input/dict/v1/del":
                        userWords.remove(string(json(body), "openId"));
                        settings.remove(string(json(body), "openId"));
                        reply = dictResult(null);
                        break;
                    case "POST /input/setting/v1/get":
                        reply = settingsOf(string(json(body), "openId"));
                        break;
                    case "POST /input/setting/v1/upload":
                        reply = uploadSettings(json(body));
                        break;
                    case "POST /input/cloudinput/v1/getword":
                        reply = cloudWords(string(json(body), "pinyin"));
                        break;
                    case "GET /cloudinput/qwerty":
                        reply = cloudHanzi(query.get("pinyin"));
                        break;
                    case "POST /input/video/v1/hotlist":
                        reply = videos("movie", null, null, "hot");
                        break;
                    case "GET /input/video/v1/hotTvlist":
                        reply = videos("tv", null, null, "hot");
                        break;
                    case "POST /input/video/v1/celebrity/query":
                        reply = celebrityVideos(json(body));
                        break;
                    case "POST /input/lbs/v2/cafe/near":
                        reply = restaurants(json(body));
                        break;
                    case "POST /input/lbs/v2/weather":
                        reply = weather(json(body));
                        break;
                    case "POST /dnsbackup/queryHost":
                        reply = dnsHost(json(body));
                        break;
                    default:
                        File file = new File(DATA, path.substring(1));
                        if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/") && file.isFile()) {
                            String type = URLConnection.guessContentTypeFromName(path);
                            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                        } else {
                            send(ex, 404, "text/plain", ("not served: " + path).getBytes(UTF_8));
                        }
                        return;
                }
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(UTF_8));
        } catch (Exception e) {
            send(ex, e instanceof IOException ? 500 : 400, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    // ---- feedback, messages, account ----

    private static JsonObject saveSuggestion(Map<String, String> parts) {
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("id", suggestions.isEmpty() ? 1
                : suggestions.get(suggestions.size() - 1).get("id").getAsInt() + 1);
        for (String name : new String[] {"appName", "acctId", "channel", "content", "contactWay", "file"}) {
            suggestion.addProperty(name, parts.get(name));
        }
        suggestion.addProperty("gmtCreate", now());
        suggestion.add("messages", new JsonArray());
        suggestions.add(suggestion);
        return status(0);
    }

    private static JsonObject suggestion(String id) {
        for (JsonObject suggestion : suggestions) {
            if (suggestion.get("id").getAsString().equals(id)) {
                return suggestion;
            }
        }
        return null;
    }

    private static JsonObject suggestionsOf(String acctId) {
        JsonArray data = new JsonArray();
        for (JsonObject suggestion : suggestions) {
            if (acctId != null && acctId.equals(string(suggestion, "acctId"))) {
                JsonObject item = new JsonObject();
                for (String name : new String[] {"id", "content", "reply", "gmtCreate"}) {
                    item.add(name, suggestion.get(name));
                }
                data.add(item);
            }
        }
        return with("data", data);
    }

    private static JsonObject addMessage(Map<String, String> parts) {
        JsonObject suggestion = suggestion(parts.get("suggestionId"));
        if (suggestion == null) {
            return status(1);
        }
        suggestion.getAsJsonArray("messages").add(message(0, parts.get("msg"), now()));
        return status(0);
    }

    /** The conversation of one feedback: the feedback itself, then the messages sent about it. */
    private static JsonObject messagesOf(String suggestionId) {
        JsonArray data = new JsonArray();
        JsonObject suggestion = suggestion(suggestionId);
        if (suggestion != null) {
            data.add(message(0, string(suggestion, "content"), string(suggestion, "gmtCreate")));
            data.addAll(suggestion.getAsJsonArray("messages"));
        }
        return with("data", data);
    }

    private static JsonObject message(int role, String content, String time) {
        JsonObject message = with("role", role);
        message.addProperty("content", content);
        message.addProperty("gmtCreate", time);
        return message;
    }

    private static JsonObject syncAccount(JsonObject request) {
        String openId = string(request, "openId");
        if (openId == null) {
            JsonObject reply = with("resultCode", 1);
            reply.addProperty("resultDesc", "openId missing");
            return reply;
        }
        accounts.putIfAbsent(openId, accounts.size() + 1);
        JsonObject reply = with("resultCode", 0);
        reply.addProperty("resultDesc", "success");
        reply.addProperty("acctId", accounts.get(openId));
        return reply;
    }

    private static JsonObject update(Map<String, String> query) throws IOException {
        JsonObject latest = load("update.json");
        boolean known = latest.get("appName").getAsString().equals(query.get("appName"));
        boolean needUpdate = known && Integer.parseInt(query.get("appVersion")) < latest.get("versionCode").getAsInt();
        JsonObject reply = with("needUpdate", needUpdate);
        reply.addProperty("updateUrl", needUpdate ? base + "/files/" + latest.get("file").getAsString() : null);
        reply.addProperty("resultCode", known ? 0 : 1);
        reply.addProperty("resultDesc", known ? "success" : "unknown app");
        reply.addProperty("desc", needUpdate ? latest.get("desc").getAsString() : null);
        return reply;
    }

    // ---- dictionaries, memes, funny chat ----

    /** The held hot dictionary is the one file in hotdict/, named by its version. */
    private static JsonObject hotDict(JsonObject request) throws IOException {
        File file = new File(DATA, "hotdict").listFiles()[0];
        String version = file.getName().replace(".txt", "");
        JsonObject reply = with("status", 0);
        reply.addProperty("dictList", version.equals(string(request, "dictVersion")) ? null : read(file));
        reply.addProperty("dictVersion", version);
        return reply;
    }

    private static JsonObject cellDictInfo() throws IOException {
        JsonArray classes = JsonParser.parseString(read(new File(DATA, "celldict/index.json"))).getAsJsonArray();
        for (JsonElement clazz : classes) {
            JsonArray subclasses = clazz.getAsJsonObject().getAsJsonArray("subclass");
            clazz.getAsJsonObject().addProperty("num", subclasses.size());
            for (JsonElement sub : subclasses) {
                String words = read(new File(DATA, "celldict/" + sub.getAsJsonObject().remove("file").getAsString()));
                sub.getAsJsonObject().addProperty("total", String.valueOf(words.split("\n").length));
            }
        }
        JsonObject reply = with("status", 0);
        reply.add("cellDictInfo", classes);
        return reply;
    }

    private static JsonObject cellDict(JsonObject request) throws IOException {
        JsonArray classes = JsonParser.parseString(read(new File(DATA, "celldict/index.json"))).getAsJsonArray();
        for (JsonElement clazz : classes) {
            if (clazz.getAsJsonObject().get("id").getAsString().equals(string(request, "class"))) {
                for (JsonElement element : clazz.getAsJsonObject().getAsJsonArray("subclass")) {
                    JsonObject sub = element.getAsJsonObject();
                    if (sub.get("id").getAsString().equals(string(request, "subclass"))
                            && sub.get("version").getAsString().equals(string(request, "dictVersion"))) {
                        JsonObject reply = with("status", 0);
                        reply.addProperty("cellDictSource", read(new File(DATA, "celldict/" + sub.get("file").getAsString())));
                        return reply;
                    }
                }
            }
        }
        return status(1);
    }

    /** Held data with a version; the list is left out when the client already has that version. */
    private static JsonObject versioned(JsonObject request, JsonObject held, String list) {
        if (held.get("version").getAsString().equals(string(request, "version"))) {
            held.remove(list);
        }
        JsonObject reply = with("status", "0");
        reply.add("result", held);
        return reply;
    }

    private static JsonObject loadWords(String openId) {
        JsonObject reply = dictResult(null);
        String words = userWords.get(openId);
        reply.addProperty("words", words == null ? "" : words);
        return reply;
    }

    private static JsonObject dictResult(String failure) {
        JsonObject reply = with("code", failure == null ? 0 : 1);
        reply.addProperty("reason", failure == null ? "success" : failure);
        return reply;
    }

    /** Memes whose name or keywords hold the key, a page at a time (pages count from 1). */
    private static JsonObject doutuPage(JsonObject request) throws IOException {
        String key = string(request, "key");
        JsonArray found = new JsonArray();
        for (String name : new String[] {"doutu/home.json", "doutu/common.json"}) {
            for (JsonElement image : load(name).getAsJsonArray("images")) {
                String words = image.getAsJsonObject().get("name") + " " + image.getAsJsonObject().get("keywords");
                if (key != null && words.contains(key)) {
                    found.add(image);
                }
            }
        }
        int size = Math.max(1, request.get("pageSize").getAsInt());
        int page = request.get("page").getAsInt();
        JsonArray images = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(found.size(), page * size); i++) {
            images.add(found.get(i));
        }
        JsonObject result = with("pageCount", (found.size() + size - 1) / size);
        result.add("images", images);
        JsonObject reply = with("status", "0");
        reply.add("result", result);
        return reply;
    }

    // ---- dictionary and settings sync ----

    private static JsonObject settingsOf(String openId) {
        JsonArray list = new JsonArray();
        for (JsonObject setting : settings.getOrDefault(openId, new HashMap<>()).values()) {
            list.add(setting);
        }
        return with("settings", list);
    }

    /** Each setting is one name with its value and "ts"; the newer of two values of a name is kept. */
    private static JsonObject uploadSettings(JsonObject request) {
        Map<String, JsonObject> stored = settings.computeIfAbsent(string(request, "openId"), k -> new LinkedHashMap<>());
        for (JsonElement element : request.getAsJsonArray("settings")) {
            JsonObject setting = element.getAsJsonObject();
            for (String name : setting.keySet()) {
                JsonObject old = stored.get(name);
                if (!name.equals("ts") && (old == null
                        || old.get("ts").getAsLong() <= setting.get("ts").getAsLong())) {
                    stored.put(name, setting);
                }
            }
        }
        return dictResult(null);
    }

    // ---- cloud candidates and look-ups ----

    /** Words held for the pinyin, syllable marks and case left aside. */
    private static JsonObject cloudWords(String pinyin) throws IOException {
        String key = pinyin == null ? "" : pinyin.replaceAll("[' ]", "").toLowerCase();
        for (String line : read(new File(DATA, "cloud-words.txt")).split("\n")) {
            String[] entry = line.split("\t");
            if (entry[0].equals(key)) {
                return with("words", entry[1]);
            }
        }
        return with("words", "");
    }

    /** The words held for the whole pinyin, each taking all of it, scored by their order. */
    private static JsonObject cloudHanzi(String pinyin) throws IOException {
        JsonArray hanzi = new JsonArray();
        JsonArray indices = new JsonArray();
        JsonArray scores = new JsonArray();
        String words = cloudWords(pinyin).get("words").getAsString();
        for (String word : words.isEmpty() ? new String[0] : words.split(",")) {
            hanzi.add(word);
            indices.add(pinyin.length());
            scores.add(1.0 / (hanzi.size() + 1));
        }
        JsonObject reply = with("ret", 0);
        reply.addProperty("pinyin", pinyin);
        reply.add("hanzi", hanzi);
        reply.add("indices", indices);
        reply.add("scores", scores);
        return reply;
    }

    /** A person's videos; "recent" puts the newest first. */
    private static JsonObject celebrityVideos(JsonObject request) throws IOException {
        String order = "true".equals(string(request, "recent")) ? "year" : "hot";
        for (String role : new String[] {"actors", "directors", "celebrity"}) {
            if (request.has(role)) {
                String name = request.getAsJsonArray(role).get(0).getAsString();
                return videos(string(request, "type"), role, name, order);
            }
        }
        return videos(string(request, "type"), "celebrity", "", order);
    }

    /** Videos of the type with the person in the role (a celebrity in either), ordered by "hot" or "year". */
    private static JsonObject videos(String type, String role, String name, String order) throws IOException {
        JsonObject held = load("videos.json");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : held.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            boolean person = role == null
                    || (!role.equals("directors") && video.getAsJsonArray("actors").contains(new JsonPrimitive(name)))
                    || (!role.equals("actors") && video.getAsJsonArray("directors").contains(new JsonPrimitive(name)));
            if (video.get("type").getAsString().equals(type) && person) {
                found.add(video);
            }
        }
        found.sort((a, b) -> b.get(order).getAsInt() - a.get(order).getAsInt());
        JsonArray movieList = new JsonArray();
        for (JsonObject video : found) {
            movieList.add(with("name", video.get("name").getAsString()));
        }
        JsonObject reply = new JsonObject();
        reply.add("movieList", movieList);
        reply.add("link", held.get("link"));
        return reply;
    }

    /** Restaurants within 3 km of lat/lon, nearest first, or in the city whose address holds the given one. */
    private static JsonObject restaurants(JsonObject request) throws IOException {
        JsonObject held = load("restaurants.json");
        List<JsonObject> found = new ArrayList<>();
        Map<JsonObject, Double> distance = new HashMap<>();
        for (JsonElement element : held.getAsJsonArray("businesses")) {
            JsonObject place = element.getAsJsonObject();
            if (request.has("lat")) {
                distance.put(place, km(place, request));
                if (distance.get(place) <= 3) {
                    found.add(place);
                }
            } else if (place.get("city").getAsString().equals(string(request, "city"))
                    && place.get("address").getAsString().contains(String.valueOf(string(request, "address")))) {
                found.add(place);
            }
        }
        found.sort((a, b) -> Double.compare(distance.getOrDefault(a, 0d), distance.getOrDefault(b, 0d)));
        JsonArray businesses = new JsonArray();
        for (JsonObject place : found) {
            businesses.add(with("name", place.get("name").getAsString()));
        }
        JsonObject reply = new JsonObject();
        reply.add("businesses", businesses);
        reply.add("link", held.get("link"));
        return reply;
    }

    /** The forecasts held for the place nearest lat/lon, if one lies within 50 km. */
    private static JsonObject weather(JsonObject request) throws IOException {
        JsonObject held = load("weather.json");
        JsonObject reply = with("forecasts", new JsonArray());
        double nearest = 50;
        for (JsonElement element : held.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            if (km(place, request) <= nearest) {
                nearest = km(place, request);
                reply.add("forecasts", place.get("forecasts"));
            }
        }
        reply.add("link", held.get("link"));
        return reply;
    }

    /** The distance in km between a held place and the lat/lon asked about. */
    private static double km(JsonObject place, JsonObject request) {
        double dLat = Math.toRadians(place.get("lat").getAsDouble() - request.get("lat").getAsDouble());
        double dLon = Math.toRadians(place.get("lon").getAsDouble() - request.get("lon").getAsDouble())
                * Math.cos(Math.toRadians(place.get("lat").getAsDouble()));
        return 6371 * Math.hypot(dLat, dLon);
    }

    /** Addresses held for the domain; an address asked for stands for itself. */
    private static JsonObject dnsHost(JsonObject request) throws IOException {
        String domain = string(request, "DomainName");
        JsonArray addresses = new JsonArray();
        for (String line : read(new File(DATA, "dns-hosts.txt")).split("\n")) {
            String[] entry = line.split("\t");
            if (entry[0].equals(domain)) {
                addresses.add(address(entry[1]));
            }
        }
        if (domain != null && domain.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
            addresses.add(address(domain));
        }
        JsonObject reply = with("atnCode", addresses.size() == 0 ? 1 : 0);
        reply.addProperty("type", "A");
        reply.add("addressList", addresses);
        return reply;
    }

    private static JsonObject address(String ip) {
        JsonObject address = with("type", "A");
        address.addProperty("value", ip);
        address.addProperty("ttl", 600);
        return address;
    }

    // ---- helpers ----

    private static JsonObject with(String name, Object value) {
        JsonObject object = new JsonObject();
        object.add(name, GSON.toJsonTree(value));
        return object;
    }

    private static JsonObject status(int status) {
        return with("status", status);
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static JsonObject json(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    /** A held JSON file, with "{base}" standing for this server's address. */
    private static JsonObject load(String name) throws IOException {
        return JsonParser.parseString(read(new File(DATA, name)).replace("{base}", base)).getAsJsonObject();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** The parts of a multipart/form-data body by name; a file part gives its file name and size. */
    private static Map<String, String> parts(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                byte[] content = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
                parts.put(name.group(1), file.find() ? file.group(1) + " (" + content.length + " bytes)"
                        : new String(content, UTF_8));
            }
        }
        return parts;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

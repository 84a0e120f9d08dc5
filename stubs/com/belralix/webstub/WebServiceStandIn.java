package com.belralix.webstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the maker's web service (its server can't be had): a small HTTP server on
 * localhost (the JDK's com.sun.net.httpserver). It serves the manifest the app asks for first,
 * hands out login tokens and checks them in the AUTH_HEADER_TOKEN header, and answers every
 * operation from what it has been sent (logs, users, registrations, purchases and refunds,
 * serial numbers, uploads) and from what its owner gives it (white list, brands, firmware files).
 */
public final class WebServiceStandIn {
    public static final int PORT = 18923;
    private static final String API = "/api";
    private static final String UPLOAD_PATH = "/bbuploads/api/FileUpload";
    private static final String FILES = "/files/";
    private static final String AUTH_HEADER = "AUTH_HEADER_TOKEN";
    /** The operation keys the manifest maps, each to API + "/" + key. */
    private static final List<String> OPERATIONS = Arrays.asList("login", "logPED", "logVCI",
            "getWhiteListedVcis", "isVciWhiteListed", "uploadBlackBox", "getActiveBrandList",
            "getNewSerialNumber", "allPurchasedProductsForUser", "allProductsForUser", "lookupUser",
            "newUser", "purchaseProduct", "registerUser", "getProduct", "updateFirmware",
            "downloadFirmware", "downloadFile");
    private static final int FIRST_SERIAL = 100000;
    private static final String MANIFEST_VERSION = "1";

    private final Gson mGson = new Gson();
    private final HttpServer mServer;
    private final Set<String> mTokens = new HashSet<String>();
    private final List<String> mCalls = new ArrayList<String>();
    private final Map<String, List<JsonObject>> mReceived = new HashMap<String, List<JsonObject>>();
    private final Map<String, String> mUserByTransaction = new HashMap<String, String>();
    private final Map<String, byte[]> mUploads = new LinkedHashMap<String, byte[]>();
    private final Map<String, String> mFiles = new HashMap<String, String>();
    private List<String> mWhiteList = new ArrayList<String>();
    private String mFirmwareVersion, mProgFlashFile, mRomFile;
    private int mUsers;

    private WebServiceStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public static WebServiceStandIn start() throws IOException {
        return start(PORT);
    }

    public static WebServiceStandIn start(int port) throws IOException {
        WebServiceStandIn standIn = new WebServiceStandIn(port);
        standIn.mServer.start();
        return standIn;
    }

    public void stop() {
        mServer.stop(0);
    }

    // What its owner gives it ----------------------------------------------------------------

    /** Forgets every token handed out, as the real service does when tokens expire. */
    public synchronized void expireTokens() {
        mTokens.clear();
    }

    public synchronized void setWhiteList(String... serials) {
        mWhiteList = new ArrayList<String>(Arrays.asList(serials));
    }

    /** Publishes a firmware version whose two hex files are served under /files/. */
    public synchronized void setFirmware(String version, String progFlashName, String progFlashText,
            String romName, String romText) {
        mFirmwareVersion = version;
        mProgFlashFile = progFlashName;
        mRomFile = romName;
        mFiles.put(progFlashName, progFlashText);
        mFiles.put(romName, romText);
    }

    // What it has been sent -------------------------------------------------------------------

    /** Operation keys in the order the requests arrived (manifest requests too). */
    public synchronized List<String> calls() {
        return new ArrayList<String>(mCalls);
    }

    /** The JSON bodies received for an operation key, in order. */
    public synchronized List<JsonObject> received(String key) {
        return new ArrayList<JsonObject>(bodies(key));
    }

    /** The files uploaded by black-box upload, by file name. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<String, byte[]>(mUploads);
    }

    // Serving ---------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        synchronized (this) {
            String path = exchange.getRequestURI().getPath();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.equals(API + "/manifest") || path.equals(API + "/manifestalternate")) {
                mCalls.add(path.substring(API.length() + 1));
                answer = manifest(exchange.getRequestURI().getQuery(), host);
            } else if (path.equals(UPLOAD_PATH)) {
                mCalls.add("uploadBlackBox");
                answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                String key = path.startsWith(FILES) ? "downloadFile" : path.substring(path.lastIndexOf('/') + 1);
                mCalls.add(key);
                if (!key.equals("login") && !mTokens.contains(exchange.getRequestHeaders().getFirst(AUTH_HEADER))) {
                    status = 401;
                    answer = "";
                } else if (key.equals("downloadFile")) {
                    answer = mFiles.get(path.substring(FILES.length()));
                } else {
                    JsonObject request = body.length == 0 ? new JsonObject()
                            : JsonParser.parseString(new String(body, StandardCharsets.ISO_8859_1)).getAsJsonObject();
                    bodies(key).add(request);
                    JsonElement result = operation(key, request, host);
                    answer = result == null ? null : result.isJsonNull() ? "" : mGson.toJson(result);
                }
            }
        }
        if (answer == null) {
            status = 404;
            answer = "";
        } else if (answer.isEmpty() && status == 200) {
            status = 400;
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String manifest(String query, String host) {
        String brand = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("brand=")) {
                brand = pair.substring("brand=".length());
            }
        }
        if (brand == null || brand.isEmpty()) {
            return "";
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("version", MANIFEST_VERSION);
        manifest.addProperty("brand", brand);
        manifest.addProperty("ttl", 1);
        manifest.addProperty("baseUri", host + API);
        for (String key : OPERATIONS) {
            manifest.addProperty(key, "/" + key);
        }
        return mGson.toJson(manifest);
    }

    /**
     * Answers one JSON operation: null if nothing is known for the request (404), JsonNull if the
     * request lacks what it needs (400).
     */
    private JsonElement operation(String key, JsonObject request, String host) {
        JsonObject result = new JsonObject();
        switch (key) {
        case "login":
            if (string(request, "deviceId") == null) {
                return JsonNull.INSTANCE;
            }
            String token = UUID.randomUUID().toString();
            mTokens.add(token);
            result.addProperty("authToken", token);
            return result;
        case "logPED":
        case "logVCI":
        case "registerUser":
            return result;
        case "getWhiteListedVcis":
        case "isVciWhiteListed":
            result.addProperty("vciIsWhiteListed", mWhiteList.contains(string(request, "vciSerial")));
            result.add("whiteListedVcis", mGson.toJsonTree(mWhiteList));
            return result;
        case "getActiveBrandList":
            result.add("brands", new JsonArray());
            return result;
        case "getNewSerialNumber":
            result.addProperty("serialNumber", String.valueOf(FIRST_SERIAL + bodies(key).size() - 1));
            return result;
        case "newUser":
        case "lookupUser":
        case "purchaseProduct":
            String user = userFor(key, request);
            if (user == null) {
                return null;
            }
            result.addProperty("userID", user);
            return result;
        case "allPurchasedProductsForUser":
        case "allProductsForUser":
            result.add("products", products(string(request, "userID"), null));
            return result;
        case "getProduct":
            JsonArray products = products(string(request, "userID"), string(request, "productID"));
            return products.size() == 0 ? null : products.get(0);
        case "updateFirmware":
            String version = string(request, "version");
            result.addProperty("version", mFirmwareVersion == null ? version : mFirmwareVersion);
            result.addProperty("shouldUpdate", mFirmwareVersion != null && compareVersions(version, mFirmwareVersion) < 0);
            return result;
        case "downloadFirmware":
            if (mFirmwareVersion == null) {
                return null;
            }
            result.addProperty("version", mFirmwareVersion);
            result.addProperty("progflashFileName", mProgFlashFile);
            result.addProperty("romFileName", mRomFile);
            result.addProperty("progFlashDownloadURL", host + FILES + mProgFlashFile);
            result.addProperty("firmwareDownloadURL", host + FILES + mRomFile);
            result.addProperty("forceFlash", false);
            return result;
        default:
            return null;
        }
    }

    /**
     * The user of a purchase, new user or lookup: a purchase keeps the user id it names, or takes
     * the one that owns its transaction, or a new one; a lookup finds the owner of any of its
     * transactions.
     */
    private String userFor(String key, JsonObject request) {
        List<String> transactions = new ArrayList<String>();
        if (key.equals("purchaseProduct")) {
            transactions.add(string(request, "transactionID"));
        } else if (request.has("transactionIDs")) {
            for (JsonElement id : request.getAsJsonArray("transactionIDs")) {
                transactions.add(id.getAsString());
            }
        }
        String user = key.equals("purchaseProduct") ? string(request, "userID") : null;
        for (String transaction : transactions) {
            if (user == null || user.isEmpty()) {
                user = mUserByTransaction.get(transaction);
            }
        }
        if ((user == null || user.isEmpty()) && !key.equals("lookupUser")) {
            user = "user" + (++mUsers);
        }
        for (String transaction : transactions) {
            if (user != null && transaction != null) {
                mUserByTransaction.put(transaction, user);
            }
        }
        if (key.equals("purchaseProduct")) {
            request.addProperty("userID", user);
        }
        return user;
    }

    /** A user's products: each purchase not taken back by a refund (a negative price). */
    private JsonArray products(String user, String productID) {
        Map<String, JsonObject> owned = new LinkedHashMap<String, JsonObject>();
        for (JsonObject purchase : bodies("purchaseProduct")) {
            String price = string(purchase, "price");
            String id = string(purchase, "transactionID") + "/" + string(purchase, "productID");
            if (!String.valueOf(user).equals(string(purchase, "userID"))) {
                continue;
            }
            if (price != null && price.startsWith("-")) {
                owned.remove(id);
            } else if (productID == null || productID.equals(string(purchase, "productID"))) {
                JsonObject product = new JsonObject();
                product.addProperty("productID", string(purchase, "productID"));
                product.addProperty("vehicleID", string(purchase, "vehicleID"));
                product.addProperty("vehicleName", string(purchase, "vehicleName"));
                product.addProperty("cost", price);
                owned.put(id, product);
            }
        }
        JsonArray products = new JsonArray();
        for (JsonObject product : owned.values()) {
            products.add(product);
        }
        return products;
    }

    /** Keeps the part named "file" of a multipart upload under its file name. */
    private String upload(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return "";
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd || !part.contains("name=\"file\"")) {
                continue;
            }
            String fileName = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            mUploads.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
            return "{}";
        }
        return "";
    }

    private List<JsonObject> bodies(String key) {
        List<JsonObject> list = mReceived.get(key);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            mReceived.put(key, list);
        }
        return list;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

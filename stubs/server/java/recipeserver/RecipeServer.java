// Stand-in for the recipe server that the app calls (base_url, base_attachments_url): serves a small catalogue from a data folder.
package recipeserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data folder layout:
 * <ul>
 * <li>catalogue/{company}/{group}/{locale}.json: {"categories":[ProductCategory], "products":[Product]}, without locale,
 * sizes, category and recipesAvailableLocales, which are computed here;</li>
 * <li>files/: everything under /kitchen/files. files/sync/{product}/{locale}/v{n}.json are the recipe version files
 * (SyncFile, without locale and sizes, which are filled in when they are served): each holds what changed since
 * the version before it. A global sync gets one version, the latest, whose file sync/{product}/{locale}/full-v{n}.json
 * is made here by applying v1..vn in turn.</li>
 * </ul>
 */
public class RecipeServer {

    private static final String API = "/kitchen/api/";
    private static final String FILES = "/kitchen/files";
    private static final String AUTHORIZATION = "Basic " + Base64.getEncoder().encodeToString("kitchen:kitchen-dev".getBytes(StandardCharsets.UTF_8));
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_.-]+");
    private static final Pattern VERSION_FILE = Pattern.compile("v(\\d+)\\.json");
    private static final Pattern FULL_FILE = Pattern.compile("full-v(\\d+)\\.json");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File catalogueDir;
    private final File filesDir;
    private final ObjectMapper mapper = new ObjectMapper();
    /** The API paths answered, in order, for tests to read what the app sent. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private RecipeServer(int port, File dataDir) throws IOException {
        catalogueDir = new File(dataDir, "catalogue");
        filesDir = new File(dataDir, "files").getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(API, this::handleApi);
        server.createContext(FILES + "/", this::handleFile);
        server.setExecutor(executor);
        server.start();
    }

    public static RecipeServer start(int port, File dataDir) throws IOException {
        return new RecipeServer(port, dataDir);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dataDir);
        System.out.println("Recipe server on http://localhost:" + port + API + " (data " + dataDir.getAbsolutePath() + ")");
    }

    /** An HTTP error answer. */
    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handleApi(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().getPath());
        try {
            String[] segments = ex.getRequestURI().getPath().substring(API.length()).split("/");
            String action = segments[0];
            Map<String, String> p = pathParams(Arrays.copyOfRange(segments, 1, segments.length));
            JsonNode body;
            switch (action) {
                case "getProductCategories":
                    expect(p, "company-id", "group-id", "locale");
                    body = productCategories(p);
                    break;
                case "getProducts":
                    expect(p, "company-id", "group-id", "category-id", "locale");
                    checkAuth(ex);
                    body = products(p);
                    break;
                case "getProduct":
                    expect(p, "company-id", "group-id", "category-id", "locale", "product-id");
                    checkAuth(ex);
                    body = product(p);
                    break;
                case "synch":
                    expect(p, "company-id", "group-id", "locale", "product-id", "current-version", "token", "device-type");
                    body = versions(p, Integer.parseInt(p.get("current-version")), false);
                    break;
                case "synchGlobal":
                    expect(p, "company-id", "group-id", "locale", "product-id", "token", "device-type");
                    body = versions(p, 0, true);
                    break;
                default:
                    throw new HttpError(404, "Unknown service " + action);
            }
            send(ex, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(body));
        } catch (HttpError e) {
            sendError(ex, e.code, e.getMessage());
        } catch (NumberFormatException e) {
            sendError(ex, 400, "Bad current-version");
        } catch (Exception e) {
            sendError(ex, 500, String.valueOf(e));
        }
    }

    /** Reads "name/value/" pairs; the literal segment "-token" stands for an empty token. */
    private static Map<String, String> pathParams(String[] segments) throws HttpError {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].equals("-token")) {
                params.put("token", "");
            } else if (i + 1 < segments.length) {
                params.put(segments[i], segments[++i]);
            } else {
                throw new HttpError(400, "No value for " + segments[i]);
            }
        }
        return params;
    }

    private static void expect(Map<String, String> params, String... names) throws HttpError {
        if (!new ArrayList<>(params.keySet()).equals(Arrays.asList(names))) {
            throw new HttpError(400, "Expected the path parameters " + Arrays.toString(names));
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getValue().isEmpty() && !ID.matcher(e.getValue()).matches()) {
                throw new HttpError(400, "Bad " + e.getKey());
            }
        }
    }

    private static void checkAuth(HttpExchange ex) throws HttpError {
        if (!AUTHORIZATION.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"kitchen\"");
            throw new HttpError(401, "Unauthorized");
        }
    }

    /** The catalogue of a company, group and locale. */
    private JsonNode catalogue(Map<String, String> p) throws HttpError, IOException {
        File company = new File(catalogueDir, p.get("company-id"));
        File group = new File(company, p.get("group-id"));
        File locale = new File(group, p.get("locale") + ".json");
        if (!company.isDirectory()) throw new HttpError(404, "Unknown company " + p.get("company-id"));
        if (!group.isDirectory()) throw new HttpError(404, "Unknown group " + p.get("group-id"));
        if (!locale.isFile()) throw new HttpError(404, "Unknown locale " + p.get("locale"));
        return mapper.readTree(locale);
    }

    private JsonNode productCategories(Map<String, String> p) throws HttpError, IOException {
        JsonNode catalogue = catalogue(p);
        ObjectNode body = mapper.createObjectNode();
        ArrayNode categories = body.putArray("categories");
        for (JsonNode category : catalogue.path("categories")) {
            if (!productsOf(catalogue, category.path("categoryId").asText()).isEmpty()) {
                categories.add(category(category, p.get("locale")));
            }
        }
        return body;
    }

    private JsonNode products(Map<String, String> p) throws HttpError, IOException {
        JsonNode catalogue = catalogue(p);
        JsonNode category = findCategory(catalogue, p.get("category-id"));
        ObjectNode body = mapper.createObjectNode();
        ArrayNode products = body.putArray("products");
        for (JsonNode product : productsOf(catalogue, p.get("category-id"))) {
            products.add(product(product, category, p.get("locale")));
        }
        return body;
    }

    private JsonNode product(Map<String, String> p) throws HttpError, IOException {
        JsonNode catalogue = catalogue(p);
        JsonNode category = findCategory(catalogue, p.get("category-id"));
        for (JsonNode product : productsOf(catalogue, p.get("category-id"))) {
            if (product.path("productId").asText().equals(p.get("product-id"))) {
                return product(product, category, p.get("locale"));
            }
        }
        throw new HttpError(404, "Unknown product " + p.get("product-id"));
    }

    /** The product's versions in the locale newer than {@code current}, ascending; a global sync gets only the latest, whole. */
    private JsonNode versions(Map<String, String> p, int current, boolean global) throws HttpError, IOException {
        String productId = p.get("product-id");
        boolean known = false;
        for (JsonNode product : catalogue(p).path("products")) {
            known |= product.path("productId").asText().equals(productId);
        }
        if (!known) throw new HttpError(404, "Unknown product " + productId);
        ObjectNode body = mapper.createObjectNode();
        ArrayNode versions = body.putArray("versions");
        TreeMap<Integer, String> files = versionFiles(productId, p.get("locale"));
        if (global && !files.isEmpty()) {
            int latest = files.lastKey();
            files = new TreeMap<>(Map.of(latest, "/sync/" + productId + "/" + p.get("locale") + "/full-v" + latest + ".json"));
        }
        for (Map.Entry<Integer, String> v : files.entrySet()) {
            if (v.getKey() > current) {
                versions.addObject().put("versionNumber", v.getKey()).put("fileLink", v.getValue()).put("locale", p.get("locale"));
            }
        }
        return body;
    }

    /** Version number to file link of files/sync/{product}/{locale}/v{n}.json. */
    private TreeMap<Integer, String> versionFiles(String productId, String locale) {
        TreeMap<Integer, String> versions = new TreeMap<>();
        String[] names = new File(filesDir, "sync/" + productId + "/" + locale).list();
        for (String name : names != null ? names : new String[0]) {
            Matcher m = VERSION_FILE.matcher(name);
            if (m.matches()) {
                versions.put(Integer.valueOf(m.group(1)), "/sync/" + productId + "/" + locale + "/" + name);
            }
        }
        return versions;
    }

    private JsonNode findCategory(JsonNode catalogue, String categoryId) throws HttpError {
        for (JsonNode category : catalogue.path("categories")) {
            if (category.path("categoryId").asText().equals(categoryId)) return category;
        }
        throw new HttpError(404, "Unknown category " + categoryId);
    }

    private static List<JsonNode> productsOf(JsonNode catalogue, String categoryId) {
        List<JsonNode> products = new ArrayList<>();
        for (JsonNode product : catalogue.path("products")) {
            if (product.path("categoryId").asText().equals(categoryId)) products.add(product);
        }
        return products;
    }

    private ObjectNode category(JsonNode source, String locale) {
        ObjectNode category = source.deepCopy();
        category.put("locale", locale);
        putSize(category, "image", "imageSize");
        return category;
    }

    private ObjectNode product(JsonNode source, JsonNode category, String locale) {
        ObjectNode product = source.deepCopy();
        product.put("locale", locale);
        putSize(product, "imageUrl", "imageSize");
        putSize(product, "imageThumbUrl", "imageThumbSize");
        putSize(product, "manualUrl", "manualSize");
        putSize(product, "warrantyUrl", "warrantySize");
        if (product.path("cookNowDetails").isObject()) {
            putSize((ObjectNode) product.get("cookNowDetails"), "imageURL", "imageSize");
        }
        ArrayNode locales = product.putArray("recipesAvailableLocales");
        String[] names = new File(filesDir, "sync/" + product.path("productId").asText()).list();
        names = names != null ? names : new String[0];
        Arrays.sort(names);
        for (String name : names) {
            if (!versionFiles(product.path("productId").asText(), name).isEmpty()) locales.add(name);
        }
        product.set("category", category(category, locale));
        return product;
    }

    /** The categories and recipes that versions 1..n leave, as one version file. */
    private ObjectNode fullVersion(File dir, int n) throws IOException {
        Map<String, JsonNode> categories = new LinkedHashMap<>();
        Map<String, JsonNode> recipes = new LinkedHashMap<>();
        for (int v = 1; v <= n; v++) {
            File file = new File(dir, "v" + v + ".json");
            if (!file.isFile()) continue;
            JsonNode delta = mapper.readTree(file);
            for (JsonNode id : delta.path("categoriesDeleted")) categories.remove(id.asText());
            for (JsonNode id : delta.path("recipesDeleted")) recipes.remove(id.asText());
            for (JsonNode category : delta.path("categories")) categories.put(category.path("categoryId").asText(), category);
            for (JsonNode recipe : delta.path("recipes")) recipes.put(recipe.path("recipeId").asText(), recipe);
        }
        ObjectNode sync = mapper.createObjectNode();
        sync.putArray("categories").addAll(categories.values());
        sync.putArray("recipes").addAll(recipes.values());
        return sync;
    }

    /** A version file with the locale of its folder and the sizes of the images it names. */
    private byte[] versionFile(File file) throws IOException {
        Matcher full = FULL_FILE.matcher(file.getName());
        ObjectNode sync = full.matches() ? fullVersion(file.getParentFile(), Integer.parseInt(full.group(1))) : (ObjectNode) mapper.readTree(file);
        String locale = file.getParentFile().getName();
        for (JsonNode category : sync.path("categories")) {
            ((ObjectNode) category).put("locale", locale);
            putSize((ObjectNode) category, "imageUrl", "imageSize");
        }
        for (JsonNode recipe : sync.path("recipes")) {
            ((ObjectNode) recipe).put("locale", locale);
            putSize((ObjectNode) recipe, "imageUrl", "imageSize");
            putSize((ObjectNode) recipe, "imageThumbUrl", "imageThumbSize");
            for (JsonNode step : recipe.path("preparationSteps")) {
                putSize((ObjectNode) step, "imageURL", "imageURLSize");
                putSize((ObjectNode) step, "videoURL", "videoURLSize");
            }
        }
        return mapper.writeValueAsBytes(sync);
    }

    /** Sets sizeField to the byte length of the file that pathField names under files/, when there is one. */
    private void putSize(ObjectNode node, String pathField, String sizeField) {
        String path = node.path(pathField).asText("");
        File file = new File(filesDir, path);
        if (path.startsWith("/") && file.isFile()) {
            node.put(sizeField, file.length());
        }
    }

    private void handleFile(HttpExchange ex) throws IOException {
        File file = new File(filesDir, ex.getRequestURI().getPath().substring(FILES.length())).getCanonicalFile();
        boolean full = FULL_FILE.matcher(file.getName()).matches() && file.getParentFile().isDirectory();
        if (!file.toPath().startsWith(filesDir.toPath()) || !(file.isFile() || full)) {
            sendError(ex, 404, "Not found");
            return;
        }
        String name = file.getName();
        if (name.endsWith(".json")) {
            send(ex, 200, "application/json; charset=utf-8", versionFile(file));
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream",
                    Files.readAllBytes(file.toPath()));
        }
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }
}

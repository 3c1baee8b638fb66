/*
 * Stand-in for the app's server (the real one can't be had). Not part of the app.
 *
 * StubServer reads src/main/res/values/strings.xml (relative to the working directory, the project
 * root): url_base gives the port and path prefix, each url_<name> the path of one call. It listens
 * on that port on the loopback address. Endpoints are registered by string name, e.g.
 * route("url_login", ...), and answered at <url_base path> + <value of url_login>; a value that is
 * a full URL (url_warranty) is answered at that URL's path.
 *
 * Endpoint areas: each *Endpoints class has `public static void register(StubServer)`, called from
 * registerAreas(). Uploaded files are served back under /files/<name>.
 *
 * Requests are handled one at a time on a single worker thread, so endpoints need no locking.
 */
package com.welsara.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {

    /** One call's handler. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    private static class Route {
        final String path;
        final boolean prefix;
        final boolean checkAuth;
        final Endpoint endpoint;

        Route(String path, boolean prefix, boolean checkAuth, Endpoint endpoint) {
            this.path = path;
            this.prefix = prefix;
            this.checkAuth = checkAuth;
            this.endpoint = endpoint;
        }
    }

    public static final String FILES_PATH = "/files/";

    private final Map<String, String> paths = new LinkedHashMap<>();   // url_<name> -> path
    private final List<Route> routes = new ArrayList<>();
    private final String baseUrl;                                      // http://localhost:PORT
    private final int port;
    private final Store store;
    private HttpServer server;
    private ExecutorService executor;

    private StubServer(Path projectRoot) throws Exception {
        Map<String, String> strings = readUrlStrings(projectRoot.resolve("src/main/res/values/strings.xml"));
        String urlBase = strings.get("url_base");
        if (urlBase == null) {
            throw new IllegalStateException("strings.xml has no url_base");
        }
        URI base = new URI(urlBase);
        port = base.getPort() > 0 ? base.getPort() : 80;
        baseUrl = base.getScheme() + "://" + base.getHost() + ":" + port;
        String basePath = base.getPath().endsWith("/") ? base.getPath() : base.getPath() + "/";
        for (Map.Entry<String, String> e : strings.entrySet()) {
            if (e.getKey().equals("url_base")) {
                continue;
            }
            String value = e.getValue();
            String path = value.startsWith("http://") || value.startsWith("https://")
                    ? new URI(value).getPath() : basePath + value;
            paths.put(e.getKey(), path);
        }
        store = new Store(projectRoot.resolve("stubs/server/data"), baseUrl);
    }

    /** Starts the server from the working directory (the project root). */
    public static StubServer start() throws Exception {
        return start(Paths.get(""));
    }

    public static StubServer start(Path projectRoot) throws Exception {
        StubServer s = new StubServer(projectRoot.toAbsolutePath());
        s.routePrefix(FILES_PATH, false, s::serveFile);
        s.registerAreas();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), s.port), 0);
        s.server.createContext("/", s::dispatch);
        s.executor = Executors.newSingleThreadExecutor();
        s.server.setExecutor(s.executor);
        s.server.start();
        log("listening on " + s.baseUrl + " (loopback), " + s.routes.size() + " routes");
        return s;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            store.deleteFiles();
            log("stopped");
        }
    }

    public Store store() {
        return store;
    }

    /** http://host:port of url_base, without a path. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The path a url_<name> string is served at. */
    public String pathOf(String stringName) {
        String path = paths.get(stringName);
        if (path == null) {
            throw new IllegalArgumentException("strings.xml has no " + stringName);
        }
        return path;
    }

    /** Registers a call that checks an Authorization header when one is sent. */
    public void route(String stringName, Endpoint endpoint) {
        routes.add(new Route(pathOf(stringName), false, true, endpoint));
    }

    /** Registers a call that ignores any Authorization header (master data, login). */
    public void routeOpen(String stringName, Endpoint endpoint) {
        routes.add(new Route(pathOf(stringName), false, false, endpoint));
    }

    /** Registers every path that starts with prefix (e.g. URLs the server hands out itself). */
    public void routePrefix(String prefix, boolean checkAuth, Endpoint endpoint) {
        routes.add(new Route(prefix, true, checkAuth, endpoint));
    }

    public static void log(String message) {
        synchronized (System.out) {
            System.out.println("[stub-server] " + message);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        log("master data: " + s.baseUrl + s.pathOf("url_master_data") + ", login: " + s.baseUrl + s.pathOf("url_login"));
        for (org.json.JSONObject u : s.store.users()) {
            log("user type " + u.optString("user_type") + ": mobile " + u.optString("mobile")
                    + " password " + u.optString("password") + " (" + u.optString("name") + ")");
        }
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = find(path);
            if (route == null) {
                log(exchange.getRequestMethod() + " " + path + " -> no such call");
                reply = Reply.notFound(path);
            } else {
                Request request = Request.read(exchange);
                log(request.describe());
                reply = null;
                if (route.checkAuth) {
                    String token = request.authorization();
                    if (!token.isEmpty()) {
                        Store.Session session = store.session(token);
                        if (session == null) {
                            reply = Reply.fail("Your session has expired, please sign in again");
                        } else {
                            request.signIn(store.findUserById(session.userId));
                        }
                    }
                }
                if (reply == null) {
                    reply = route.endpoint.handle(request);
                }
                log("  -> " + reply.describe());
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            reply = Reply.error(e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Route find(String path) {
        for (Route r : routes) {
            if (r.prefix ? path.startsWith(r.path)
                    : path.equals(r.path) || path.equals(r.path + "/")) {
                return r;
            }
        }
        return null;
    }

    private Reply serveFile(Request request) throws IOException {
        String name = request.path.substring(FILES_PATH.length());
        Path file = store.file(name);
        if (file == null) {
            return Reply.notFound(request.path);
        }
        return Reply.bytes(Files.readAllBytes(file), Store.contentTypeOf(name));
    }

    // ---- set-up ----

    private static Map<String, String> readUrlStrings(Path stringsXml) throws Exception {
        Map<String, String> urls = new LinkedHashMap<>();
        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(stringsXml.toFile()).getElementsByTagName("string");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (e.getAttribute("name").startsWith("url_")) {
                urls.put(e.getAttribute("name"), e.getTextContent().trim());
            }
        }
        return urls;
    }

    /** Each endpoint area registers its calls; a new area adds its line here. */
    private void registerAreas() throws Exception {
        AuthEndpoints.register(this);
        WarrantyEndpoints.register(this);
        ClaimEndpoints.register(this);
        SupportEndpoints.register(this);
        GalleryEndpoints.register(this);
        UpSizeEndpoints.register(this);
    }
}

package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app store's details page that the bypass list reads an app's category from:
 * GET /store/apps/details?id=<package> answers an HTML page whose a[itemprop=genre] holds the
 * package's category, or 404 for a package not in the catalogue. The catalogue is held in memory,
 * empty until a test or a run lists apps with {@link #listApp}.
 */
public final class Store {

    static final Map<String, String> categories = new LinkedHashMap<>();

    private Store() {
    }

    static void register(StandInServer server) {
        server.route("/store/apps/details", Store::handle);
    }

    /** Puts the package in the catalogue under the category (for a test or a run). */
    public static synchronized void listApp(String packageName, String category) {
        categories.put(packageName, category);
    }

    static synchronized StandInServer.Reply handle(StandInServer.Request req) {
        String id = null;
        for (String pair : req.query.split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        String category = categories.get(id);
        if (category == null) {
            return new StandInServer.Reply(404, "text/html", "<html><body>Not found</body></html>");
        }
        return new StandInServer.Reply(200, "text/html", "<html><body><h1>" + id
                + "</h1><a itemprop=\"genre\" href=\"/store/apps/category/" + category + "\">" + category
                + "</a></body></html>");
    }
}

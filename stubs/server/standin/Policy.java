package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's policy service routes, under /policy/:
 * POST enroll {"app_id","hardware_id",...} gives the device (by hardware id) a client id and keeps it;
 * GET policy?app_id=&client_id= serves the app's policy from this stand-in's own data;
 * POST events and POST params record what an enrolled client sends;
 * GET recorded?client_id= shows what was recorded for that client.
 * Unknown app ids get 404, unknown client ids 403.
 */
final class Policy {

    static final String PREFIX = "/policy/";

    /** Each known app id's policy_general_settings items. */
    private static final Map<String, Map<String, String>> APPS = new LinkedHashMap<>();

    static {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("NewVersion", "1.0");
        s.put("Plans", "[{\"PlanID\":\"premium_monthly\"},{\"PlanID\":\"premium_yearly\"}]");
        s.put("renew_url", StandInServer.BASE + "renew");
        s.put("support_url", StandInServer.BASE + "support");
        s.put("myaccount_show_email", "true");
        s.put("myaccount_show_logout", "true");
        s.put("affiliate_name", "Stand-in Partner");
        s.put("carrier_id", "standin_carrier");
        s.put("show_share_app", "1");
        s.put("affiliate_type", "retail");
        s.put("affiliate_icon_mobile", StandInServer.BASE + "partner/logo.png");
        s.put("settings_premium_bycountry", "[{\"Culture\":\"en-US\",\"VPNSetting\":\"2\"}]");
        s.put("settings_default", "3");
        APPS.put("YOUR_CSP_APP_ID", s);
    }

    /** hardware id -> client id, and client id -> what it sent. */
    private static final Map<String, String> CLIENTS = new LinkedHashMap<>();
    private static final Map<String, List<String>> EVENTS = new LinkedHashMap<>();
    private static final Map<String, List<String>> PARAMS = new LinkedHashMap<>();

    private Policy() {
    }

    static void register(StandInServer server) {
        server.route(PREFIX, Policy::handle);
    }

    private static synchronized StandInServer.Reply handle(StandInServer.Request req) {
        String op = req.path.substring(PREFIX.length());
        String appId = "GET".equals(req.method) ? query(req.query, "app_id") : field(req.body, "app_id");
        String clientId = "GET".equals(req.method) ? query(req.query, "client_id") : field(req.body, "client_id");
        if ("recorded".equals(op)) {
            return StandInServer.Reply.json(200, "{\"events\":" + list(EVENTS.get(clientId))
                    + ",\"params\":" + list(PARAMS.get(clientId)) + "}");
        }
        if (!APPS.containsKey(appId)) {
            return StandInServer.Reply.json(404, "{\"error\":\"unknown app id\"}");
        }
        switch (req.method + " " + op) {
            case "POST enroll": {
                String hw = field(req.body, "hardware_id");
                if (hw == null || hw.isEmpty()) {
                    return StandInServer.Reply.json(400, "{\"error\":\"hardware_id missing\"}");
                }
                String id = CLIENTS.computeIfAbsent(hw, k -> UUID.randomUUID().toString());
                return StandInServer.Reply.json(200, "{\"client_id\":\"" + id + "\"}");
            }
            case "GET policy":
            case "POST events":
            case "POST params":
                break;
            default:
                return StandInServer.Reply.json(404, "{\"error\":\"not found\"}");
        }
        if (clientId == null || !CLIENTS.containsValue(clientId)) {
            return StandInServer.Reply.json(403, "{\"error\":\"unknown client id\"}");
        }
        if ("policy".equals(op)) {
            StringBuilder sb = new StringBuilder("{\"policy_general_settings\":{");
            for (Map.Entry<String, String> e : APPS.get(appId).entrySet()) {
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
            }
            return StandInServer.Reply.json(200, sb.append("}}").toString());
        }
        ("events".equals(op) ? EVENTS : PARAMS).computeIfAbsent(clientId, k -> new ArrayList<>()).add(req.body);
        return StandInServer.Reply.json(200, "{\"status\":\"recorded\"}");
    }

    private static String query(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A top-level string field of a flat JSON body. */
    private static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body == null ? "" : body);
        return m.find() ? m.group(1) : null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String list(List<String> items) {
        return items == null ? "[]" : "[" + String.join(",", items) + "]";
    }
}

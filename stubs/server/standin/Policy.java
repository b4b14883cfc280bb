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
 * GET policy?app_id=&client_id= serves the app's policy from this stand-in's own data: its
 * policy_general_settings and its analytics_settings (where and how often to upload events);
 * POST settings?app_id=&<item>=<value>... changes policy_general_settings items, as the service's
 * operator would;
 * POST events, POST params and POST context (context data, {"application_id","client_id",...})
 * record what an enrolled client sends;
 * POST analytics, the upload address analytics_settings names, records each upload (its
 * event-count, csp-eventformat and CSP-EventType headers and its body) under the clientid header;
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

    /** Each known app id's analytics_settings. */
    private static final String ANALYTICS = "{\"upload_url\":\"" + StandInServer.BASE + "policy/analytics\","
            + "\"policy_id\":\"standin-analytics-1\",\"events\":{\"tracking\":{\"upload_interval\":0}}}";

    /** hardware id -> client id, and for each kind of record, client id -> what it sent. */
    private static final Map<String, String> CLIENTS = new LinkedHashMap<>();
    private static final Map<String, Map<String, List<String>>> RECORDS = new LinkedHashMap<>();

    static {
        for (String kind : new String[]{"events", "params", "context", "analytics"}) {
            RECORDS.put(kind, new LinkedHashMap<>());
        }
    }

    private Policy() {
    }

    static void register(StandInServer server) {
        server.route(PREFIX, Policy::handle);
    }

    private static synchronized StandInServer.Reply handle(StandInServer.Request req) {
        String op = req.path.substring(PREFIX.length());
        boolean get = "GET".equals(req.method);
        String appId = get || "settings".equals(op) ? query(req.query, "app_id")
                : field(req.body, "context".equals(op) ? "application_id" : "app_id");
        String clientId = get ? query(req.query, "client_id")
                : "analytics".equals(op) ? req.headers.get("clientid") : field(req.body, "client_id");
        if ("recorded".equals(op)) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Map<String, List<String>>> e : RECORDS.entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(quote(e.getKey())).append(':').append(list(e.getValue().get(clientId)));
            }
            return StandInServer.Reply.json(200, sb.append('}').toString());
        }
        if ("POST analytics".equals(req.method + " " + op)) {
            if (clientId == null || !CLIENTS.containsValue(clientId)) {
                return StandInServer.Reply.json(403, "{\"error\":\"unknown client id\"}");
            }
            RECORDS.get(op).computeIfAbsent(clientId, k -> new ArrayList<>()).add("{\"event-count\":" + quote(req.headers.get("event-count"))
                    + ",\"csp-eventformat\":" + quote(req.headers.get("csp-eventformat"))
                    + ",\"csp-eventtype\":" + quote(req.headers.get("csp-eventtype")) + ",\"body\":" + quote(req.body) + "}");
            return StandInServer.Reply.json(200, "{\"status\":\"recorded\"}");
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
            case "POST settings": {
                for (String pair : req.query.split("&")) {
                    String name = pair.substring(0, Math.max(pair.indexOf('='), 0));
                    if (!name.isEmpty() && !"app_id".equals(name)) {
                        APPS.get(appId).put(name, query(req.query, name));
                    }
                }
                return StandInServer.Reply.json(200, "{\"status\":\"changed\"}");
            }
            case "GET policy":
            case "POST events":
            case "POST params":
            case "POST context":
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
            return StandInServer.Reply.json(200, sb.append("},\"analytics_settings\":").append(ANALYTICS).append('}').toString());
        }
        RECORDS.get(op).computeIfAbsent(clientId, k -> new ArrayList<>()).add(req.body);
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
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static String list(List<String> items) {
        return items == null ? "[]" : "[" + String.join(",", items) + "]";
    }
}

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's VPN API routes, under /vpn/: auth with the app's access token, then (with the
 * session token it answers sent back in the Authorization header) the user, countries, regions, server lists, data
 * usage and plan change. Accounts are keyed by the user id in the access token; free plans have
 * 250 MB a month. The VPN gateways report a device's bytes through POST usage.
 */
final class VpnApi {

    static final long FREE_LIMIT = 250L * 1024 * 1024;
    private static final String[][] COUNTRIES = {
            {"US", "1", "840", "United States", "37.09", "-95.71"},
            {"DE", "2", "276", "Germany", "51.16", "10.45"},
            {"GB", "3", "826", "United Kingdom", "55.37", "-3.43"},
            {"JP", "4", "392", "Japan", "36.20", "138.25"},
            {"CA", "5", "124", "Canada", "56.13", "-106.34"},
    };

    static final class Account {
        final int id;
        final String vpnToken = UUID.randomUUID().toString();
        final Map<String, long[]> devices = new LinkedHashMap<>();
        boolean unlimited;
        int planChangeRequests;

        Account(int id) {
            this.id = id;
        }

        long used() {
            long sum = 0;
            for (long[] d : devices.values()) {
                sum += d[0] + d[1];
            }
            return sum;
        }

        boolean limitReached() {
            return !unlimited && used() >= FREE_LIMIT;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, Account> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Account> BY_DEVICE = new ConcurrentHashMap<>();
    private static int analyticsEvents;

    private VpnApi() {
    }

    static void register(StandInServer server) {
        server.route("/vpn/", VpnApi::handle);
    }

    private static StandInServer.Reply handle(StandInServer.Request req) {
        String path = req.path.substring("/vpn/".length());
        Map<String, String> query = query(req.query);
        switch (path) {
            case "status":
                return ok("{\"status\":\"ok\"}");
            case "auth":
                return auth(req);
            case "usage":
                return usage(req);
            default:
                break;
        }
        Account account = SESSIONS.get(req.headers.getOrDefault("authorization", ""));
        if (account == null) {
            return StandInServer.Reply.json(401, "{\"error\":\"unauthorized\"}");
        }
        synchronized (account) {
            switch (path) {
                case "user":
                    return ok(user(account).toString());
                case "data":
                    return ok(data(account).toString());
                case "countries":
                    return ok(countries().toString());
                case "regions":
                case "regions/all":
                    return ok(regions().toString());
                case "vpns":
                case "vpns/countries":
                case "vpns/regions":
                    return servers(account, query);
                case "planchange":
                    account.planChangeRequests++;
                    return ok("{\"plan\":\"" + (account.unlimited ? "unlimited" : "free") + "\"}");
                case "openvpn/ca-bundle":
                    return new StandInServer.Reply(200, "application/x-pem-file", "# stand-in CA bundle\n");
                case "upload/analytics":
                    analyticsEvents += JsonParser.parseString(req.body).getAsJsonArray().size();
                    return ok("{\"received\":" + analyticsEvents + "}");
                case "upload/ping":
                    return ok("{}");
                default:
                    return StandInServer.Reply.json(404, "{\"error\":\"not found\"}");
            }
        }
    }

    /** Body {token, partner}; the token is base64url("affId-b64(user)-b64(device)-country-product"). */
    private static StandInServer.Reply auth(StandInServer.Request req) {
        String[] fields;
        try {
            String token = JsonParser.parseString(req.body).getAsJsonObject().get("token").getAsString();
            fields = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("-");
            if (fields.length < 5) {
                throw new IllegalArgumentException("fields");
            }
            fields[1] = new String(Base64.getDecoder().decode(fields[1]), StandardCharsets.UTF_8);
            fields[2] = new String(Base64.getDecoder().decode(fields[2]), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return StandInServer.Reply.json(401, "{\"error\":\"invalid token\"}");
        }
        Account account = ACCOUNTS.computeIfAbsent(fields[1], k -> new Account(ACCOUNTS.size() + 1));
        synchronized (account) {
            account.devices.putIfAbsent(fields[2], new long[2]);
        }
        BY_DEVICE.put(fields[2], account);
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, account);
        return ok("{\"token\":\"" + session + "\"}");
    }

    /** A gateway's report: {device_id, up_bytes_used, down_bytes_used} added to the device. */
    private static StandInServer.Reply usage(StandInServer.Request req) {
        JsonObject o = JsonParser.parseString(req.body).getAsJsonObject();
        Account account = BY_DEVICE.get(o.get("device_id").getAsString());
        if (account == null) {
            return StandInServer.Reply.json(404, "{\"error\":\"unknown device\"}");
        }
        synchronized (account) {
            long[] d = account.devices.get(o.get("device_id").getAsString());
            d[0] += o.get("up_bytes_used").getAsLong();
            d[1] += o.get("down_bytes_used").getAsLong();
        }
        return ok("{}");
    }

    private static JsonObject user(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("vpn_token", a.vpnToken);
        o.addProperty("is_data_unlimited", a.unlimited);
        o.addProperty("account_status", a.limitReached() ? "limit_reached" : "active");
        o.addProperty("data_limit_bytes", a.unlimited ? 0 : FREE_LIMIT);
        return o;
    }

    private static JsonObject data(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("account_id", String.valueOf(a.id));
        JsonArray devices = new JsonArray();
        for (Map.Entry<String, long[]> e : a.devices.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("device_id", e.getKey());
            d.addProperty("up_bytes_used", e.getValue()[0]);
            d.addProperty("down_bytes_used", e.getValue()[1]);
            devices.add(d);
        }
        o.add("devices", devices);
        return o;
    }

    private static JsonArray countries() {
        JsonArray list = new JsonArray();
        for (String[] c : COUNTRIES) {
            JsonObject o = new JsonObject();
            o.addProperty("iso", c[0]);
            o.addProperty("id", Integer.parseInt(c[1]));
            o.addProperty("code", Integer.parseInt(c[2]));
            o.addProperty("name", c[3]);
            o.addProperty("lat", Double.parseDouble(c[4]));
            o.addProperty("lon", Double.parseDouble(c[5]));
            list.add(o);
        }
        return list;
    }

    /** Each country has one region of its own (id 100 + country id). */
    private static JsonArray regions() {
        JsonArray list = new JsonArray();
        for (String[] c : COUNTRIES) {
            JsonObject o = region(c);
            JsonObject loc = new JsonObject();
            loc.addProperty("lat", Double.parseDouble(c[4]));
            loc.addProperty("lon", Double.parseDouble(c[5]));
            o.addProperty("dns_prefix", c[0].toLowerCase() + "1");
            o.addProperty("tier", 1);
            o.add("location", loc);
            list.add(o);
        }
        return list;
    }

    private static JsonObject region(String[] c) {
        JsonObject o = new JsonObject();
        o.addProperty("country_iso", c[0]);
        o.addProperty("id", 100 + Integer.parseInt(c[1]));
        o.addProperty("region_name", c[3]);
        return o;
    }

    /** The servers for country_iso, region_id or (neither) the closest country; 403 once the free data is used. */
    private static StandInServer.Reply servers(Account account, Map<String, String> query) {
        if (account.limitReached()) {
            return StandInServer.Reply.json(403, "{\"account_status\":\"limit_reached\"}");
        }
        String[] country = COUNTRIES[0];
        String iso = query.get("country_iso");
        String regionId = query.get("region_id");
        if (iso != null || regionId != null) {
            country = null;
            for (String[] c : COUNTRIES) {
                if (c[0].equalsIgnoreCase(iso) || String.valueOf(100 + Integer.parseInt(c[1])).equals(regionId)) {
                    country = c;
                }
            }
            if (country == null) {
                return StandInServer.Reply.json(404, "{\"error\":\"no such location\"}");
            }
        }
        boolean wireguard = "wireguard".equals(query.get("protocol"));
        JsonObject o = new JsonObject();
        o.addProperty("country_iso", country[0]);
        o.addProperty("region_id", 100 + Integer.parseInt(country[1]));
        o.addProperty("region_name", country[3]);
        o.addProperty("ipsec", "ipsec-" + country[0].toLowerCase() + ".vpn.test");
        JsonArray vpns = new JsonArray();
        for (int n = 1; n <= 2; n++) {
            JsonObject s = new JsonObject();
            s.addProperty("host", country[0].toLowerCase() + n + ".vpn.test");
            if (wireguard) {
                s.addProperty("port", 51820);
                s.addProperty("protocol", "udp");
                s.addProperty("url", "wg://" + country[0].toLowerCase() + n + ".vpn.test");
                s.addProperty("wireguardPublicKey", Base64.getEncoder().encodeToString((country[0] + n + "-public-key-0123456789ab").substring(0, 32).getBytes(StandardCharsets.UTF_8)));
                s.addProperty("_type", "wireguard");
            }
            vpns.add(s);
        }
        o.add("vpns", vpns);
        return ok(o.toString());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static StandInServer.Reply ok(String json) {
        return StandInServer.Reply.json(200, json);
    }
}

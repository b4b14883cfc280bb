/*
 * Answers the routes that register() hooks on the shared server through one synchronized handle(),
 * which trims trailing slashes, turns a leading /api/api/ into /api/, parses a non-empty body as a
 * JSON object and picks the reply by exact path. Its state sits in static maps and lists for as
 * long as the class is loaded, and nothing here clears it. A provision must first come from silent
 * registration, a paid purchase registration or the registration page. Device, info and purchase
 * calls for an unknown provision id get 404, as do the app-side device update for a device not yet
 * on the provision and an info call naming such a device. The fenrivex data route counts only hits
 * recorded through blockTracker at or after the second the status was switched on, grouped by URL
 * in first-seen order; a repeated status 1 keeps the first time, and while the status is off the
 * count is 0. A malformed body, or a missing field that handle() dereferences, throws, and the
 * server turns that into a 500.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the app's registration, product backend, delete-account and feedback servers
 * (bases /registration/, /api/ (its paths begin api/v1, so /api/api/v1/...), /account/; feedback
 * at /feedbackportal/api/v1/user/feedback), plus the ad-blocker settings
 * endpoint (/v1/client/settings). State in memory: provisions with their devices, accounts by
 * email, registered purchases, ad-tracker status and the trackers blocked per device, and what EULA
 * tracking, feedback and delete requests sent. Activation codes are licence keys: every code is
 * refused (403), on register/code and on the registration page. The stand-in cannot ask the store
 * whether an order was paid: every order is refused (402) unless a test replaces {@link #orderPaid}.
 */
public final class Backend {

    /** One provision id and what was registered for it. */
    static final class Provision {
        final String id;
        int affId, pkgId;
        String email = "", purchase;
        final Map<String, JsonObject> devices = new LinkedHashMap<>();

        Provision(String id) {
            this.id = id;
        }
    }

    static final Map<String, Provision> provisions = new LinkedHashMap<>();
    static final Map<String, String> accounts = new LinkedHashMap<>();
    static final Map<String, Long> adTrackerOnSince = new LinkedHashMap<>();
    /** Per provision/device: each blocked tracker request, as {"url", "time" (s)}. */
    static final Map<String, List<JsonObject>> blockedTrackers = new LinkedHashMap<>();
    /** Whether the store was paid for an order; unpaid, as the stand-in cannot ask the store. Tests may replace it. */
    public static Predicate<JsonObject> orderPaid = order -> false;
    public static final List<JsonObject> eulaTracks = new ArrayList<>(), feedback = new ArrayList<>(),
            deleteRequests = new ArrayList<>(), adBlockerSettings = new ArrayList<>();

    private Backend() {
    }

    static void register(StandInServer server) {
        for (String prefix : new String[]{"/registration/", "/api/api/", "/account/",
                "/feedbackportal/", "/v1/client/settings"}) {
            server.route(prefix, Backend::handle);
        }
        Uploads.register(server);
    }

    static synchronized StandInServer.Reply handle(StandInServer.Request req) {
        String path = req.path.replaceAll("/+$", "").replaceFirst("^/api/api/", "/api/");
        JsonObject body = req.body.isEmpty() ? new JsonObject() : JsonParser.parseString(req.body).getAsJsonObject();
        switch (path) {
            case "/registration/api/v1/register/code":
                return StandInServer.Reply.json(403, "{\"error\":\"activation code refused\"}");
            case "/registration/api/v1/register/silent": {
                Provision p = create(body);
                return ok("{\"provision_id\":\"" + p.id + "\",\"aff_id\":" + p.affId + "}");
            }
            case "/registration/api/v1/provision/purchase/register": {
                if (!orderPaid.test(body.getAsJsonObject("order"))) {
                    return unpaid();
                }
                Provision p = create(body);
                p.purchase = body.getAsJsonObject("order").toString();
                return ok("{\"provision_id\":\"" + p.id + "\",\"aff_id\":" + p.affId + "}");
            }
            case "/registration/api/v1/register/device/add":
            case "/api/v1/app/provision/device": {
                Provision p = provisions.get(str(body, "provision_id"));
                JsonObject device = body.getAsJsonObject("device");
                if (p == null || (path.startsWith("/api/") && !p.devices.containsKey(str(device, "device_id")))) {
                    return notFound();
                }
                p.devices.put(str(device, "device_id"), device);
                return ok("{}");
            }
            case "/registration/api/v1/provision/purchase": {
                Provision p = provisions.get(str(body, "provision_id"));
                if (p == null) {
                    return notFound();
                }
                if (!orderPaid.test(body.getAsJsonObject("order"))) {
                    return unpaid();
                }
                p.purchase = body.getAsJsonObject("order").toString();
                return ok("{}");
            }
            case "/registration":
                return registrationPage(body);
            case "/api/v1/app/eula/info":
                return ok(eulaInfo(body));
            case "/api/v1/app/eula/track":
                eulaTracks.add(body);
                return ok("");
            case "/api/v1/app/provision/info": {
                Provision p = provisions.get(str(body, "provision_id"));
                if (p == null || (body.has("device_id") && !p.devices.containsKey(str(body, "device_id")))) {
                    return notFound();
                }
                return ok(info(p));
            }
            case "/api/v1/app/provision/device/remove": {
                Provision p = provisions.get(str(body, "provision_id"));
                if (p == null || p.devices.remove(str(body, "device_id")) == null) {
                    return notFound();
                }
                return ok("{}");
            }
            case "/api/v2/app/provision/device/features/fenrivex": {
                String key = str(body, "provision_id") + "/" + str(body, "device_id");
                if (body.get("status").getAsInt() == 1) {
                    adTrackerOnSince.putIfAbsent(key, System.currentTimeMillis() / 1000);
                } else {
                    adTrackerOnSince.remove(key);
                }
                return ok("{}");
            }
            case "/api/v2/app/provision/device/features/fenrivex/data": {
                String key = str(body, "provision_id") + "/" + str(body, "device_id");
                Long since = adTrackerOnSince.get(key);
                long now = System.currentTimeMillis() / 1000;
                Map<String, Integer> perUrl = new LinkedHashMap<>();
                int count = 0;
                for (JsonObject hit : blockedTrackers.getOrDefault(key, new ArrayList<>())) {
                    if (since != null && hit.get("time").getAsLong() >= since) {
                        perUrl.merge(str(hit, "url"), 1, Integer::sum);
                        count++;
                    }
                }
                JsonArray data = new JsonArray();
                perUrl.forEach((url, n) -> {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("url", url);
                    entry.addProperty("count", n);
                    data.add(entry);
                });
                return ok("{\"count\":" + count + ",\"date_start\":" + (since == null ? now : since) + ",\"date_end\":" + now + ",\"data\":" + data + "}");
            }
            case "/account/Exampleco_gdpr/Custom_API.svc/CreateSR":
                if (str(body, "contact_mail").isEmpty() || str(body, "Type_of_Request").isEmpty()) {
                    return StandInServer.Reply.json(400, "{\"result\":[\"contact_mail and Type_of_Request required\"]}");
                }
                body.addProperty("api_key", req.headers.getOrDefault("x-api-key", ""));
                deleteRequests.add(body);
                return ok("{\"result\":[\"SR-" + deleteRequests.size() + "\"]}");
            case "/feedbackportal/api/v1/user/feedback":
                if (!body.has("fb") || body.getAsJsonArray("fb").size() == 0) {
                    return StandInServer.Reply.json(400, "{\"error\":\"no feedback\"}");
                }
                feedback.add(body);
                return ok("");
            case "/v1/client/settings":
                if ("GET".equals(req.method)) {
                    return ok(adBlockerSettings.isEmpty() ? "{}" : adBlockerSettings.get(adBlockerSettings.size() - 1).toString());
                }
                adBlockerSettings.add(body);
                return ok("{}");
            default:
                return notFound();
        }
    }

    /** Records that the device's ad-tracker blocker stopped a request to url now (for a test or a run). */
    public static synchronized void blockTracker(String provisionId, String deviceId, String url) {
        JsonObject hit = new JsonObject();
        hit.addProperty("url", url);
        hit.addProperty("time", System.currentTimeMillis() / 1000);
        blockedTrackers.computeIfAbsent(provisionId + "/" + deviceId, k -> new ArrayList<>()).add(hit);
    }

    /** A new provision for a registration request, with its device. */
    static Provision create(JsonObject body) {
        Provision p = new Provision(UUID.randomUUID().toString());
        p.affId = body.has("aff_id") ? body.get("aff_id").getAsInt() : 0;
        p.pkgId = body.has("pkg_id") ? body.get("pkg_id").getAsInt() : 558;
        JsonObject device = body.getAsJsonObject("device");
        if (device != null) {
            p.devices.put(str(device, "device_id"), device);
        }
        provisions.put(p.id, p);
        return p;
    }

    static String info(Provision p) {
        JsonObject o = new JsonObject();
        o.addProperty("email", p.email.isEmpty() ? p.id + "@anonymous.invalid" : p.email);
        o.addProperty("sub_type", p.purchase == null ? "Free" : "Premium");
        o.addProperty("sub_expiry", 0);
        o.addProperty("aff_id", p.affId);
        o.addProperty("pkg_id", p.pkgId);
        o.addProperty("is_flex", false);
        o.addProperty("renew_url", "");
        o.addProperty("is_dummy_email", p.email.isEmpty());
        o.addProperty("max_device_count", 5);
        JsonArray devices = new JsonArray();
        p.devices.values().forEach(devices::add);
        o.add("devices", devices);
        return o.toString();
    }

    static String eulaInfo(JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement t : body.getAsJsonArray("LegalTypes")) {
            String type = str(t.getAsJsonObject(), "LegalType");
            JsonObject url = new JsonObject();
            url.addProperty("Value", StandInServer.BASE + "legal/" + type.toLowerCase() + "?culture=" + str(body, "Culture"));
            JsonArray urls = new JsonArray();
            urls.add(url);
            JsonObject value = new JsonObject();
            value.addProperty("LegalVersion", "1.0");
            value.add("LegalUrl", urls);
            JsonObject entry = new JsonObject();
            entry.addProperty("Key", type);
            entry.add("Value", value);
            out.add(entry);
        }
        return out.toString();
    }

    /**
     * The page ActivationWebPage posts to: signs the account in and hands its provision id to the app.
     * An activation code ("type":"code") is refused as on register/code: the page hands no provision id.
     */
    static StandInServer.Reply registrationPage(JsonObject body) {
        if ("code".equals(str(body, "type"))) {
            return page(403, "Activation code refused", "{\"error\":\"activation code refused\"}");
        }
        String email = str(body, "email");
        Provision p = email.isEmpty() ? provisions.get(str(body, "provision_id")) : provisions.get(accounts.get(email));
        if (p == null) {
            p = create(body);
            p.email = email;
            if (!email.isEmpty()) {
                accounts.put(email, p.id);
            }
        } else if (body.has("device")) {
            JsonObject device = body.getAsJsonObject("device");
            p.devices.put(str(device, "device_id"), device);
        }
        return page(200, "Signed in", "{\"provision_id\":\"" + p.id + "\",\"aff_id\":" + p.affId + "}");
    }

    /** A registration page whose script tells the app it has loaded, then hands it the answer. */
    static StandInServer.Reply page(int status, String text, String answer) {
        return new StandInServer.Reply(status, "text/html", "<html><body><p>" + text + "</p><script>"
                + "RegistrationInterface.onEvent(\"page-loaded\");"
                + "RegistrationInterface.sendResponse(" + new Gson().toJson(answer) + ");</script></body></html>");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static StandInServer.Reply ok(String body) {
        return StandInServer.Reply.json(200, body);
    }

    static StandInServer.Reply unpaid() {
        return StandInServer.Reply.json(402, "{\"error\":\"order not paid\"}");
    }

    static StandInServer.Reply notFound() {
        return StandInServer.Reply.json(404, "{\"error\":\"not found\"}");
    }
}

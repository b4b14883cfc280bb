package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stand-in's registration page (ActivationWebPage's POST to /registration/): sign-in and
 * create go to Backend's page; an activation code ("type":"code") is refused, its page handing
 * the app an answer without a provision id. Other /registration/ paths stay with Backend.
 */
final class Registration {

    private Registration() {
    }

    static void register(StandInServer server) {
        server.route("/registration/", Registration::handle);
    }

    static StandInServer.Reply handle(StandInServer.Request req) {
        if (!req.path.replaceAll("/+$", "").equals("/registration")) {
            return Backend.handle(req);
        }
        JsonObject body = req.body.isEmpty() ? new JsonObject() : JsonParser.parseString(req.body).getAsJsonObject();
        if (!"code".equals(Backend.str(body, "type"))) {
            synchronized (Backend.class) {
                return Backend.registrationPage(body);
            }
        }
        return new StandInServer.Reply(403, "text/html", "<html><body><p>Activation code refused</p><script>"
                + "RegistrationInterface.sendResponse(" + new Gson().toJson("{\"error\":\"activation code refused\"}") + ");</script></body></html>");
    }
}

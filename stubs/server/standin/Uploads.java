package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the troubleshooting log store: POST /uploads/<path> with a zip, Base64 in the body.
 * Keeps the names of the files in each zip by path; a body that is not a zip gets 400.
 */
public final class Uploads {

    public static final Map<String, List<String>> received = new LinkedHashMap<>();

    private Uploads() {
    }

    static void register(StandInServer server) {
        server.route("/uploads/", Uploads::handle);
    }

    static synchronized StandInServer.Reply handle(StandInServer.Request req) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(req.body.trim())))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        } catch (IllegalArgumentException e) {
            names.clear();
        }
        if (names.isEmpty()) {
            return StandInServer.Reply.json(400, "{\"error\":\"not a zip\"}");
        }
        received.put(req.path.substring("/uploads/".length()), names);
        return StandInServer.Reply.json(200, "{}");
    }
}

package app.profile;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Reads one stored trusted network, a JSON object {"ssid": ..., "dummyName": ...} where dummyName
 * is the name the user gave it.
 */
public class ServerProfileReader {
    private String ssid = "";
    private String dummyName = "";

    /**
     * An entry that does not parse reads as a network with an empty SSID.
     */
    public static ServerProfileReader fromString(String json) {
        try {
            ServerProfileReader reader = new Gson().fromJson(json, ServerProfileReader.class);
            if (reader != null) {
                return reader;
            }
        } catch (JsonSyntaxException ignored) {
        }
        return new ServerProfileReader();
    }

    public String getSsid() {
        return ssid;
    }

    public String getDummyName() {
        return dummyName;
    }
}

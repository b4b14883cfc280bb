package milarel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for enabling the Ad Blocker feature.
 *
 * This class encapsulates the data required to send an Ad Blocker request to the server.
 * It contains a single field, {@code adBlocker}, which indicates whether the Ad Blocker feature
 * should be enabled.
 *
 * The value of {@code adBlocker} can be:
 * - 1 to enable the Ad Blocker feature.
 * - 0 to disable the Ad Blocker feature.
 *
 */
public class AdBlockerRequest
{
    /**
     * Boxed Integer, so a request whose value was never set carries null rather than 0; Gson
     * leaves null fields out by default.
     */
    @SerializedName("adblocker")
    @Expose
    private Integer adBlocker;

    /**
     * Sets the value of the Ad Blocker feature.
     *
     * @param adBlocker The value of the Ad Blocker feature, which should be 1 to enable or 0 to disable.
     */
    public void setAdBlocker(Integer adBlocker)
    {
        this.adBlocker = adBlocker;
    }
}

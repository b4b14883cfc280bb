/*
 * Holds one device of the account. Its id and platform are fixed at creation, while its shown name
 * and its current-device flag can change later.
 */
package app.account.dialog;

/**
 * One row of the account's device list.
 */
public class DeviceItem {
    private final String deviceId;
    private String displayName;
    private final String platform;
    /**
     * False until set; DeviceListAdapter shows the "Current" label only when it is true.
     */
    private boolean currentDevice;

    public DeviceItem(String deviceId, String displayName, String platform) {
        this.deviceId = deviceId;
        this.displayName = displayName;
        this.platform = platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(boolean currentDevice) {
        this.currentDevice = currentDevice;
    }
}

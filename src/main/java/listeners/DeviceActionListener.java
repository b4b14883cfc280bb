package listeners;

/**
 * Told which row of the device list was tapped.
 */
public interface DeviceActionListener {
    void onDeviceItemClick(int position);
}

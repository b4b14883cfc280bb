package troubleshooting;

/** Whether activation also starts adb troubleshooting logging: a debug-build switch, off in this build. */
public final class TroubleshootingSettings {
    private TroubleshootingSettings() {
    }

    public static boolean isEnabled() {
        return false;
    }
}

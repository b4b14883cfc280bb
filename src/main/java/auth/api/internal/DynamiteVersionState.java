/*
 * Process-wide cache of the two module versions that ModuleLoaderTask probes. A value of -1 in
 * either field means it has not been probed yet. Each setter returns the value it stores.
 */
package auth.api.internal;

public final class DynamiteVersionState {
    public static int authModuleVersion = -1;
    public static int gmsModuleVersion = -1;

    public static int setAuthModuleVersion(int version) {
        authModuleVersion = version;
        return version;
    }

    public static int setGmsModuleVersion(int version) {
        gmsModuleVersion = version;
        return version;
    }

    public static int getAuthModuleVersion() {
        return authModuleVersion;
    }

    public static int getGmsModuleVersion() {
        return gmsModuleVersion;
    }
}

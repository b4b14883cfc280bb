/*
 * Minimum contract for a named store that can react to a version upgrade.
 */
package settings;

public interface StorageItem {
    void onUpgrade(int oldVersion, int newVersion);
    String getName();
}

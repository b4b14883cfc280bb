/*
 * Looks up a storage item by its name.
 */
package settings;

public interface StorageFactory {
    StorageItem getStorage(String name);
}

/*
 * Supplies a group of storage items for registration at once, given a context.
 */
package settings;

import android.content.Context;

import java.util.Collection;

public interface StorageItemProvider {
    Collection<StorageItem> getItems(Context context);
}

/*
 * Process-wide holder of the set of LibraryVersionInfo entries, created lazily by getInstance.
 */
package app.versioning;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryRegistry {
    public final Set<LibraryVersionInfo> libraries = new HashSet();
    public static volatile LibraryRegistry instance = null;

    public static LibraryRegistry getInstance() {
        LibraryRegistry result = instance;
        if (result == null) {
            // Double-checked locking: the second read under the lock stops two threads from both
            // creating an instance.
            synchronized(LibraryRegistry.class) {
                result = instance;
                if (result == null) {
                    instance = result = new LibraryRegistry();
                }
            }
        }

        return result;
    }

    public Set<LibraryVersionInfo> getLibraries() {
        synchronized(this.libraries) {
            // The returned view is read-only but follows later changes to the underlying set.
            return Collections.unmodifiableSet(this.libraries);
        }
    }
}

/*
 * Factories for components that supply a LibraryVersionInfo, either from a fixed name and version
 * or from a version read off the Android Context.
 */
package app.versioning;

import android.content.Context;

import l6.c_2;
import l6.q_2;

public class LibraryVersionComponents {
    public LibraryVersionComponents() {
    }

    public static c_2<?> createVersionComponent(String libraryName, String version) {
        LibraryVersionInfo info = LibraryVersionInfo.create(libraryName, version);
        return c_2.l(info, LibraryVersionInfo.class);
    }

    public static c_2<?> createContextComponent(final String libraryName, final VersionExtractor<Context> extractor) {
        // The extractor runs inside the factory lambda, on the Context obtained from the
        // container, not when this method is called.
        return c_2.m(LibraryVersionInfo.class).b(q_2.i(Context.class)).e((container) -> {
            Context context = (Context)container.a(Context.class);
            String version = extractor.extract(context);
            return LibraryVersionInfo.create(libraryName, version);
        }).c();
    }

    public interface VersionExtractor<T> {
        String extract(T value);
    }
}

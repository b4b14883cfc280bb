/*
 * Builds a user-agent string of name/version pairs: the injected set is formatted once at
 * construction, and the registry singleton's entries are appended on each getUserAgent call.
 */
package app.versioning;

import java.util.Iterator;
import java.util.Set;

import l6.c_2;
import l6.q_2;

public class LibraryUserAgentPublisher implements UserAgentProvider {
    public final String userAgent;
    public final LibraryRegistry registry;
    public LibraryUserAgentPublisher(Set<LibraryVersionInfo> infos, LibraryRegistry registry) {
        this.userAgent = formatLibraries(infos);
        this.registry = registry;
    }

    public static c_2<UserAgentProvider> component() {
        // The factory lambda passes the container's LibraryVersionInfo set and the registry
        // singleton to the constructor.
        return c_2.c(UserAgentProvider.class).b(q_2.m(LibraryVersionInfo.class)).e((container) -> {
            return new LibraryUserAgentPublisher(container.f(LibraryVersionInfo.class), LibraryRegistry.getInstance());
        }).c();
    }

    /**
     * Joins the entries with single spaces in the set's iteration order, e.g. {a 1.0, b 2.0} gives
     * "a/1.0 b/2.0"; an empty set gives an empty string.
     */
    public static String formatLibraries(Set<LibraryVersionInfo> libraries) {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = libraries.iterator();

        while(iterator.hasNext()) {
            LibraryVersionInfo info = (LibraryVersionInfo)iterator.next();
            sb.append(info.getLibraryName()).append('/').append(info.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        Set<LibraryVersionInfo> libraries = this.registry.getLibraries();
        // With an empty registry the fixed string is returned unchanged, so no trailing space is
        // added.
        return libraries.isEmpty() ? this.userAgent : this.userAgent + ' ' + formatLibraries(libraries);
    }
}

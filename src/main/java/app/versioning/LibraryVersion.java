/*
 * Immutable name/version value type for LibraryVersionInfo, with equality and hashing over both
 * fields.
 */
package app.versioning;

public final class LibraryVersion extends LibraryVersionInfo{

    public final String libraryName;
    public final String version;

    /**
     * Both fields are required; libraryName is checked first, so when both are null the message
     * names libraryName.
     */
    public LibraryVersion(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        } else {
            this.libraryName = libraryName;
            if (version == null) {
                throw new NullPointerException("Null version");
            } else {
                this.version = version;
            }
        }
    }

    @Override
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            // Equal to any LibraryVersionInfo, not only this class, whose getLibraryName and
            // getVersion match.
            if (other instanceof LibraryVersionInfo) {
                LibraryVersionInfo that = (LibraryVersionInfo) other;
                if (this.libraryName.equals(that.getLibraryName()) && this.version.equals(that.getVersion())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        byte h = 1;
        // With h = 1 this is (1000003 ^ nameHash) * 1000003 ^ versionHash, wrapping on int
        // overflow; two equal LibraryVersion objects get equal hashes because both methods use the
        // same two fields.
        int hash = (h * 1000003 ^ this.libraryName.hashCode()) * 1000003;
        hash ^= this.version.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}

package descriptors;

/**
 * A base class for toggleable behavior.
 * By default, this returns the value <code>false</code>.
 */
public abstract class BooleanFlagBase extends BooleanFlag {

    /**
     * Subclasses change the result by overriding isDefaultEnabled; left alone, the answer is
     * false.
     */
    @Override
    public boolean isEnabled() {
        return this.isDefaultEnabled();
    }

    public boolean isDefaultEnabled() {
        return false;
    }

}

package descriptors;

/**
 * A toggleable behavior.
 */
public abstract class BooleanFlag {

    public abstract boolean isEnabled();
}

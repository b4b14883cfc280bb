package framework;

/**
 * The name is the registry key in Framework, so two delegables with the same name replace each
 * other.
 */
public interface Delegable {
    /**
     * Return the name of this delegable
     *
     * @return name
     */
    String getName();

    /**
     * Initialize this delegable
     */
    void initialize3();
}

package framework;

import java.util.Collection;

/**
 * Used to resolve some delegable dynamically based on their reference name.
 */
public interface DelegableResolver {

    /**
     * When retrieving a delegable, the framework calls this method to resolve
     * the name it is registered under.
     *
     * @param name service name
     * @return real name
     */
    String resolveDelegableName(String name);

    /**
     * Return list of delegable configurations
     *
     * @return collection
     */
    Collection<Object> getItems();

}

/*
 * Contract for a part that can be initialized and is looked up by the name it returns.
 */
package app.component;

public interface Component {

    void initialize();
    String getName();
}

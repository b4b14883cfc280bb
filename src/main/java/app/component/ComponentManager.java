/*
 * Contract for finding a Component by its name string.
 */
package app.component;

public interface ComponentManager {

    Component getComponent(String name);
}

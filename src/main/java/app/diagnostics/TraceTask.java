/*
 * Trace event with a fixed type, component and name; report begins it and end closes it through
 * DebugEvents, matched by getId.
 */
package app.diagnostics;

public class TraceTask implements DebugEvents.TraceEvent {
    public final String type;
    public final String component;
    public final String name;
    public final String extra;

    public TraceTask(String type, String component, String name, String extra) {
        this.type = type;
        this.component = component;
        this.name = name;
        this.extra = extra;
    }

    public void report() {
        DebugEvents.recordEvent(this);
    }

    public void end() {
        DebugEvents.endEvent(this.getId());
    }

    @Override
    public String getId() {
        // A non-null extra is used verbatim as the id; otherwise type "Load" and name "feed" give
        // "Load-feed", so open tasks with the same pair share an id.
        return extra != null ? extra : type + "-" + name;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public String getComponent() {
        return this.component;
    }

    @Override
    public String getName() {
        return this.name;
    }
}

/*
 * Task event whose id adds the current thread id, e.g. "Task-sync-12", so end must run on the
 * reporting thread.
 */
package app.diagnostics;

public class ThreadTask extends TraceTask {

    public ThreadTask(String component, String name) {
        super("Task", component, name, null);
    }

    @Override
    public String getId() {
        return this.getType() + "-" + this.getName() + "-" + Thread.currentThread().getId();
    }
}

package app.stacktrace;

/**
 * StackTraceFilter implementation that may combine multiple filters
 */
public class ChainedStackTraceFilter implements StackTraceFilter {
    public final StackTraceFilter[] filters;
    public final int maxDepth;
    public final StackTraceTrimmer trimmer;

    /**
     * @param maxDepth the maximum number of elements to keep
     * @param filters the filters tried in order
     */
    public ChainedStackTraceFilter(int maxDepth, StackTraceFilter... filters) {
        this.maxDepth = maxDepth;
        this.filters = filters;
        this.trimmer = new StackTraceTrimmer(maxDepth);
    }

    /**
     * Every filter sees the original trace, not the previous filter's output. The trimmer cuts
     * whatever is still too long.
     */
    @Override
    public StackTraceElement[] filter(StackTraceElement[] stackTrace) {

        // Check initially
        if (stackTrace.length <= maxDepth) {
            return stackTrace;
        }

        // Each filter is applied to the original stack trace until one is short enough
        StackTraceElement[] output = stackTrace;
        for (StackTraceFilter filter : filters) {
            // Example with maxDepth 50 and a 120-element trace: filter A returns 80, filter B
            // returns 40, so B's 40 elements are returned.
            if (output.length <= maxDepth) {
                return output;
            }
            output = filter.filter(stackTrace);
        }

        // Check finally
        if (output.length > maxDepth) {
            output = trimmer.filter(output);
        }
        return output;
    }
}

/*
 * Fans out each log call to every planted tree in plant order. plant edits trees under the
 * object's lock, then publishes a fresh copy as cachedTrees; the level methods read only that
 * volatile array, so logging takes no lock and sees no half-updated list.
 */
package com.zenrivio.android.debug

public object CompositeLogTree : LogTree() {
    @JvmField
    val trees: ArrayList<LogTree> = ArrayList()

    @JvmField
    @Volatile
    var cachedTrees = arrayOf<LogTree>()

    override fun setEnabled(enable: Boolean) {}

    public override fun warnWithThrowable(tag: String, t: Throwable?, message: String?, vararg args: Any?) {
        for (tree in cachedTrees) {
            tree.warnWithThrowable(tag, t, message, *args)
        }
    }

    public override fun info(tag: String, message: String?, vararg args: Any?) {
        for (tree in cachedTrees) {
            tree.info(tag, message, *args)
        }
    }

    public override fun warn(tag: String, message: String?, vararg args: Any?) {
        for (tree in cachedTrees) {
            tree.warn(tag, message, *args)
        }
    }

    public override fun error(tag: String, message: String?, vararg args: Any?) {
        for (tree in cachedTrees) {
            tree.error(tag, message, *args)
        }
    }

    public override fun debug(tag: String, message: String?, vararg args: Any?) {
        for (tree in cachedTrees) {
            tree.debug(tag, message, *args)
        }
    }

    public override fun debugWithThrowable(tag: String, t: Throwable?, message: String?, vararg args: Any?) {
        for (tree in cachedTrees) {
            tree.debugWithThrowable(tag, t, message, *args)
        }
    }

    override fun writeLog(priority: Int, tag: String, message: String, t: Throwable?) {
        throw NotImplementedError()
    }

    public fun getTrees(): Array<LogTree> {
        return cachedTrees
    }

    /**
     * Adds a tree that receives every message from now on, in place of an earlier tree of its class.
     */
    @Synchronized
    public fun plant(tree: LogTree) {
        // Matches the exact runtime class, so a subclass instance does not replace its parent's
        // tree.
        trees.removeAll { it.javaClass == tree.javaClass }
        trees.add(tree)
        // A new array is made each time, so a loop already running keeps its old snapshot.
        cachedTrees = trees.toTypedArray()
    }
}

/*
 * Holds one static int counter that all code shares, starting at 0.
 */
package app.counter;

public class Counter {

    public static int count;
}

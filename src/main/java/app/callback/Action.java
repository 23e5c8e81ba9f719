/*
 * Single-method callback interface: implementers supply a no-argument action with no result.
 */
package app.callback;

public interface Action {
    void run();
}

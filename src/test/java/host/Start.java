/*
 * Runs the Example test from a plain main method and prints the stack trace of each failure to
 * standard error.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: runs the example app in the stand-in host under Robolectric. */
public final class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // System.exit ends the JVM even with non-daemon threads still alive, and gives the caller
        // 0 on success and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

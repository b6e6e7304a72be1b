/*
 * Logging helpers: log writes a line to standard output and err writes one to standard error.
 */
package velretix.q_misc_util;

public class Helper {
    private Helper() {
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void err(String message) {
        System.err.println(message);
    }
}

package velretix.q_misc_util;

public class Helper {
    private Helper() {
    }

    public static void log(Object message) {
        System.out.println(message);
    }

    public static void err(Object message) {
        System.err.println(message);
    }
}

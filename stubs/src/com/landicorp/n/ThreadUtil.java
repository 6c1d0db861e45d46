/* Stand-in for the card-reader maker's helper com.landicorp.n.ThreadUtil, which cannot be had. */
package com.landicorp.n;

public class ThreadUtil {
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

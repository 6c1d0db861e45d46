// Stand-in for the card reader maker's StringUtil (com.landicorp.robert.comm.util): only the
// null-or-empty check the app calls.
package com.landicorp.robert.comm.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}

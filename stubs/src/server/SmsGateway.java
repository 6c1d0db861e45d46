/*
 * Stand-in for the SMS gateway of the gas company's app server. No message leaves this machine:
 * each code it "sends" is written to the log (logger "server.GasServer") and kept here, and the
 * next step of the flow checks the code the user types against it.
 */
package server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

final class SmsGateway {
    /** A code is good for ten minutes and for one successful check. */
    private static final long VALID_MILLIS = 10 * 60 * 1000L;

    private final Logger log;
    private final Random random = new Random();
    private final Map<String, String> pending = new HashMap<String, String>();
    private final Map<String, Long> sentAt = new HashMap<String, Long>();
    private final Map<String, String> lastSent = new HashMap<String, String>();

    SmsGateway(Logger log) {
        this.log = log;
    }

    /** "Sends" a new 6-digit code to the telephone; the newest code replaces any earlier one. */
    synchronized String send(String telephone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        pending.put(telephone, code);
        sentAt.put(telephone, System.currentTimeMillis());
        lastSent.put(telephone, code);
        log.info("SMS to " + telephone + " (" + purpose + "): code " + code);
        return code;
    }

    /** Returns null when the code matches the pending one (which is then used up), else the error. */
    synchronized String check(String telephone, String code) {
        String expected = pending.get(telephone);
        if (expected == null) {
            return "请先获取验证码";
        }
        if (System.currentTimeMillis() - sentAt.get(telephone) > VALID_MILLIS) {
            pending.remove(telephone);
            return "验证码已过期，请重新获取";
        }
        if (code == null || !expected.equals(code.trim())) {
            return "验证码错误";
        }
        pending.remove(telephone);
        return null;
    }

    synchronized String last(String telephone) {
        return lastSent.get(telephone);
    }
}

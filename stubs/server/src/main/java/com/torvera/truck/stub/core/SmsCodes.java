/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * SmsCodes: the verification codes an SMS gateway would send. Each is 4 digits, written to the
 * log as the message the gateway would deliver, and kept under a key of the caller's choosing
 * (a session, a mobile); a mobile asked for another code within 60 s answers 101.
 */
package com.torvera.truck.stub.core;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SmsCodes {
    public static final int TOO_SOON = 101;
    private static final long WAIT_MS = 60_000;

    private final Map<String, Long> lastSent = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Sends a new code to mobile and keeps it under key. */
    public synchronized void send(String key, String mobile) {
        long now = System.currentTimeMillis();
        Long last = lastSent.get(mobile);
        if (last != null && now - last < WAIT_MS) {
            throw new ApiException(TOO_SOON, "验证码获取频繁，请稍后再试");
        }
        String code = String.format("%04d", random.nextInt(10000));
        lastSent.put(mobile, now);
        codes.put(key, code);
        System.out.println("SMS to " + mobile + ": 您的验证码是 " + code);
    }

    /** True when code is the one kept under key; a right code is used up. */
    public synchronized boolean check(String key, String code) {
        String sent = codes.get(key);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        codes.remove(key);
        return true;
    }
}

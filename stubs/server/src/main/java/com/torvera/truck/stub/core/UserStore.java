/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * UserStore: the users, kept in memory, found by their session token (X-Access-Token).
 * It starts with the users of the data files (add); the login endpoint calls createUser(mobile,
 * type) and hands back the token (or byMobile + issueToken for a mobile already known).
 */
package com.torvera.truck.stub.core;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class UserStore {
    private final List<User> users = new CopyOnWriteArrayList<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private final SecureRandom random = new SecureRandom();

    /** Creates a user (type 1 shipper, 2 driver) and returns its new session token. */
    public synchronized String createUser(String mobile, int type) {
        if (mobile == null || mobile.isBlank()) throw new IllegalArgumentException("mobile is empty");
        if (type != User.TYPE_SHIPPER && type != User.TYPE_DRIVER) throw new IllegalArgumentException("type must be 1 or 2: " + type);
        User u = new User();
        u.mobile = mobile;
        u.type = type;
        add(u);
        return issueToken(u);
    }

    /** Adds a user made from a data file with the next id, and returns it; it has no session yet. */
    public synchronized User add(User u) {
        u.id = nextId.getAndIncrement();
        users.add(u);
        return u;
    }

    /** Gives u a fresh token (its old one stops working) and returns it. */
    public synchronized String issueToken(User u) {
        if (u.token != null) byToken.remove(u.token);
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        u.token = token;
        byToken.put(token, u);
        return token;
    }

    /** Ends the session of token; the user stays. */
    public synchronized void endSession(String token) {
        User u = token == null ? null : byToken.remove(token);
        if (u != null && token.equals(u.token)) u.token = null;
    }

    /** The user of a token, or null. */
    public User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** The user with this mobile, or null. */
    public User byMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    /** The user with this id, or null. */
    public User byId(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    /** Every user, oldest first. */
    public List<User> all() {
        return new ArrayList<>(users);
    }
}

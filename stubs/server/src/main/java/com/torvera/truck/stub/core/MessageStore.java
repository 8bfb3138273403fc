/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * MessageStore: the messages written to users (the app's Msg: id, title, body, time, args,
 * readed), kept in memory, newest first. args is the JSON string the app reads ({"act","cid"}).
 */
package com.torvera.truck.stub.core;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class MessageStore {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** One message, as the app reads it. */
    public static class Msg {
        public int id;
        public String title;
        public String body;
        public String time;
        public String args;
        public boolean readed;
        transient long owner;
    }

    private final List<Msg> messages = new ArrayList<>();
    private int nextId = 1;

    /** Writes a message to the user owner; args carries act and, for a car source, cid. */
    public synchronized Msg write(long owner, String title, String body, String act, Long cid) {
        JsonObject args = new JsonObject();
        args.addProperty("act", act);
        if (cid != null) args.addProperty("cid", String.valueOf(cid));
        Msg m = new Msg();
        m.id = nextId++;
        m.owner = owner;
        m.title = title;
        m.body = body;
        m.time = LocalDateTime.now().format(TIME);
        m.args = Json.GSON.toJson(args);
        messages.add(0, m);
        return m;
    }

    /** The user's messages, newest first, from start, at most limit. */
    public synchronized List<Msg> of(long owner, int start, int limit) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : messages) if (m.owner == owner) out.add(m);
        int from = Math.max(0, Math.min(start, out.size()));
        return new ArrayList<>(out.subList(from, Math.max(from, Math.min(from + limit, out.size()))));
    }

    /** The user's message with this id, or null. */
    public synchronized Msg get(long owner, int id) {
        for (Msg m : messages) if (m.owner == owner && m.id == id) return m;
        return null;
    }

    /** Marks the user's message id read, or all of them for id 0; false when there is no such message. */
    public synchronized boolean read(long owner, int id) {
        boolean found = id == 0;
        for (Msg m : messages) {
            if (m.owner == owner && (id == 0 || m.id == id)) {
                m.readed = true;
                found = true;
            }
        }
        return found;
    }
}

/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * DataFiles: reads the JSON files of stubs/server/data/ (copied onto the class path under data/
 * by the build). Each file is an object {"about": "...", "data": ...}; data(name) gives its
 * "data" member, read once and then kept in memory.
 */
package com.torvera.truck.stub.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataFiles {
    private final Map<String, JsonElement> cache = new ConcurrentHashMap<>();

    /** The "data" member of data/{name}; throws IllegalStateException if the file is missing or malformed. */
    public JsonElement data(String name) {
        return cache.computeIfAbsent(name, DataFiles::read);
    }

    private static JsonElement read(String name) {
        String path = "data/" + name;
        try (InputStream in = DataFiles.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("data file not found on the class path: " + path);
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement root = new JsonParser().parse(r);
                if (!root.isJsonObject() || !((JsonObject) root).has("data"))
                    throw new IllegalStateException(path + ": expected an object with a \"data\" member");
                return ((JsonObject) root).get("data");
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }
}

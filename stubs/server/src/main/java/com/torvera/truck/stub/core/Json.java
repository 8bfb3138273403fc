/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * Json: the one plain Gson used for every answer (no naming policy, as the app reads with plain
 * Gson: JSON keys are Java field names; null fields are left out).
 */
package com.torvera.truck.stub.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class Json {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {}
}

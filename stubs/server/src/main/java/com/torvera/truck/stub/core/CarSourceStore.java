/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * CarSourceStore: the published car sources, kept in memory; add() gives each its id.
 */
package com.torvera.truck.stub.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class CarSourceStore {
    private final List<CarSource> sources = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);

    /** Keeps s under a new id. */
    public CarSource add(CarSource s) {
        s.id = nextId.getAndIncrement();
        sources.add(s);
        return s;
    }

    /** Every car source, deleted ones too, oldest first. */
    public List<CarSource> all() {
        return new ArrayList<>(sources);
    }
}

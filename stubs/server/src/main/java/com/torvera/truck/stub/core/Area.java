/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * Area: one group of endpoints (one class per area of the app, e.g. CommonApi). The main class
 * StubServer lists the areas; each one registers its routes on the Router and keeps what it needs
 * from Services (users, uploads, data files).
 */
package com.torvera.truck.stub.core;

public interface Area {
    void register(Router router, Services services);
}

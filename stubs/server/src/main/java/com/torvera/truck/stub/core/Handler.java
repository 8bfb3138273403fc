/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * Handler: what a route runs. It reads the Request and returns a Reply (or throws
 * ApiException for a non-zero code).
 */
package com.torvera.truck.stub.core;

@FunctionalInterface
public interface Handler {
    Reply handle(Request req) throws Exception;
}

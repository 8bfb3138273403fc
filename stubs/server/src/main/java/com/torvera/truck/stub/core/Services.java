/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * Services: the shared in-memory state handed to every Area: the users (by token), the
 * uploaded files, and the JSON files of data/.
 */
package com.torvera.truck.stub.core;

public class Services {
    public final UserStore users;
    public final UploadStore uploads;
    public final DataFiles data;
    public final SmsCodes sms = new SmsCodes();
    public final CarSourceStore carSources = new CarSourceStore();
    public final MessageStore messages = new MessageStore();
    public final OrderStore orders;
    public final TaskStore tasks;

    public Services(UserStore users, UploadStore uploads, DataFiles data) {
        this.users = users;
        this.uploads = uploads;
        this.data = data;
        this.orders = new OrderStore(users);
        this.tasks = new TaskStore(users, orders);
    }
}

/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * StubServer: the main class. It binds the JDK's HttpServer to 127.0.0.1 on the port given by
 * the system property stub.port (default 8787), builds the shared in-memory state, registers the
 * core routes and then every area listed in AREAS, and prints where it listens.
 *
 * Start (from the repo root):  mvn -q -f stubs/server/pom.xml compile exec:java [-Dstub.port=NNNN]
 * Add an area: write a class implementing core.Area under api/, and add one line to AREAS.
 */
package com.torvera.truck.stub;

import com.sun.net.httpserver.HttpServer;
import com.torvera.truck.stub.api.AccountApi;
import com.torvera.truck.stub.api.AuthApi;
import com.torvera.truck.stub.api.CarInfoApi;
import com.torvera.truck.stub.api.CarSourceApi;
import com.torvera.truck.stub.api.CommonApi;
import com.torvera.truck.stub.api.MessageApi;
import com.torvera.truck.stub.api.OperatorApi;
import com.torvera.truck.stub.api.OrderApi;
import com.torvera.truck.stub.api.PayApi;
import com.torvera.truck.stub.api.PublishApi;
import com.torvera.truck.stub.api.TaskApi;
import com.torvera.truck.stub.api.UploadApi;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.DataFiles;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;
import com.torvera.truck.stub.core.UploadStore;
import com.torvera.truck.stub.core.UserStore;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final String PORT_PROPERTY = "stub.port";
    public static final int DEFAULT_PORT = 8787;
    public static final String HOST = "127.0.0.1";

    /** The areas of endpoints, one line each. */
    private static final List<Area> AREAS = List.of(
            new CommonApi(),
            new UploadApi(),
            new PublishApi(),
            new AccountApi(),
            new CarInfoApi(),
            new CarSourceApi(),
            new MessageApi(),
            new OperatorApi(),
            new OrderApi(),
            new PayApi(),
            new AuthApi(),
            new TaskApi()
    );

    private StubServer() {}

    public static void main(String[] args) throws IOException {
        int port = port();
        Services services = new Services(new UserStore(), new UploadStore(), new DataFiles());
        Router router = new Router(services.users);
        services.uploads.routes(router);
        for (Area area : AREAS) area.register(router, services);

        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", router);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Truck backend stand-in listening on http://" + HOST + ":" + port
                + "/ (uploads in " + services.uploads.dir() + ")");
    }

    private static int port() {
        String p = System.getProperty(PORT_PROPERTY);
        if (p == null || p.isBlank()) return DEFAULT_PORT;
        try {
            int n = Integer.parseInt(p.trim());
            if (n >= 1 && n <= 65535) return n;
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new IllegalArgumentException(PORT_PROPERTY + " must be a port number 1..65535, got: " + p);
    }
}

// Stand-in for the app's backend (which can't be had here): a small HTTP server on this machine that keeps
// real state in memory and computes each answer from the request. Each area of the app registers its
// endpoints in its own class (see AllEndpoints).
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer http;
    public final State state = new State();

    private StubServer(int port) throws IOException {
        Router router = new Router();
        for (Endpoints endpoints : AllEndpoints.list()) {
            endpoints.register(router, state);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", router);
        // Each exchange on its own thread, so a client that is slow to send its request holds up no other.
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** The base URL every Retrofit of the app is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stub server listening on " + server.url());
    }
}

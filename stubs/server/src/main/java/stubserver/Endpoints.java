// Part of the backend stand-in: one area's endpoints.
package stubserver;

public interface Endpoints {
    void register(Router router, State state);
}

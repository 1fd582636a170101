// Part of the backend stand-in: the endpoints of issue 11: home, courier pickup, freight estimate.
package stubserver;

final class HomeEndpoints implements Endpoints {
    @Override
    public void register(Router router, State state) {
    }
}

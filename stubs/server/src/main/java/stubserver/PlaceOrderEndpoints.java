// Part of the backend stand-in: the endpoints of issue 6: placing orders, rates.
package stubserver;

final class PlaceOrderEndpoints implements Endpoints {
    @Override
    public void register(Router router, State state) {
    }
}

// Part of the backend stand-in: the endpoints of issue 7: batch orders, printing, insurance, coupons, item types, parcel operations.
package stubserver;

final class OrderEndpoints implements Endpoints {
    @Override
    public void register(Router router, State state) {
    }
}

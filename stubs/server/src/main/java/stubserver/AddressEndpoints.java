// Part of the backend stand-in: the endpoints of issue 8: addresses, locations, parcel data, identity.
package stubserver;

final class AddressEndpoints implements Endpoints {
    @Override
    public void register(Router router, State state) {
    }
}

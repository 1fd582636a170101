// Part of the backend stand-in: the endpoints of issue 10: profile, settings, materials, receipts data.
package stubserver;

final class MineEndpoints implements Endpoints {
    @Override
    public void register(Router router, State state) {
    }
}

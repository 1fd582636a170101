// Part of the backend stand-in: the endpoints of issue 13: enterprise user: warehouses, receivers, tasks.
package stubserver;

final class EnterpriseEndpoints implements Endpoints {
    @Override
    public void register(Router router, State state) {
    }
}
